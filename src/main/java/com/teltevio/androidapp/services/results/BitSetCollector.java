/*
 * Runs a Lucene query and records the number of each matching document as a set bit, ignoring
 * scores. Lucene hands a collector one segment at a time, with document numbers relative to that
 * segment, so both methods store the segment's docBase and add it to turn every hit into an
 * index-wide document number.
 */
package com.teltevio.androidapp.services.results;

import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;

public class BitSetCollector {
	
	
	public static BitSet toBitSet(Query query, IndexSearcher searcher) throws IOException {

		// Sized to maxDoc, which bounds every index-wide document number.
		final BitSet bits = new BitSet(searcher.getIndexReader().maxDoc());
		searcher.search(query, new Collector() {

			private int docBase;

			// ignore scorer
			@Override
			public void setScorer(Scorer scorer) {
			}

			// accept docs out of order (for a BitSet it doesn't matter)
			@Override
			public boolean acceptsDocsOutOfOrder() {
				return true;
			}

			@Override
			public void collect(int doc) {
				bits.set(docBase + doc);
			}

			@Override
			public void setNextReader(IndexReader reader, int docBase) {
				this.docBase = docBase;
			}

		});
		return bits;
	}

	/**
	 * Only sets bits, so hits are added to whatever the caller's set already holds, giving a union
	 * across calls.
	 */
	public static void collectInto(Query query, IndexSearcher searcher, final BitSet into) throws IOException {

		searcher.search(query, new Collector() {

			private int docBase;

			// ignore scorer
			@Override
			public void setScorer(Scorer scorer) {
			}

			// accept docs out of order (for a BitSet it doesn't matter)
			@Override
			public boolean acceptsDocsOutOfOrder() {
				return true;
			}

			@Override
			public void collect(int doc) {
				into.set(docBase + doc);
			}

			@Override
			public void setNextReader(IndexReader reader, int docBase) {
				this.docBase = docBase;
			}

		});
	}


}
