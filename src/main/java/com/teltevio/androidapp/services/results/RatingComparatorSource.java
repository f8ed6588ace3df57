/*
 * Supplies Lucene's custom sort with a RatingComparator holding numHits slots when the sort field
 * is named rating, and null for any other field name.
 */
package com.teltevio.androidapp.services.results;

import java.io.IOException;

import org.apache.lucene.search.FieldComparator;
import org.apache.lucene.search.FieldComparatorSource;

import com.teltevio.androidapp.items.ItemData;

public class RatingComparatorSource extends FieldComparatorSource {

	private ItemData[] recipeLookup;

	@Override
	public FieldComparator<Integer> newComparator(String fieldname,
			int numHits, int sortPos, boolean reversed) throws IOException {
		
		return fieldname.equals("rating") ? new RatingComparator(recipeLookup, numHits) :null;
	}

}
