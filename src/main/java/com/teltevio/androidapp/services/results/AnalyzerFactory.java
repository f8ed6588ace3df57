package com.teltevio.androidapp.services.results;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.ASCIIFoldingFilter;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.ReusableAnalyzerBase;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.util.Version;

import com.teltevio.androidapp.utils.analysis.FrenchAnalyzer;

/**
 * Builds the index analyzer: tags and folderId are split on whitespace only, so numeric ids stay
 * intact (tag labels are also folded to ASCII), while every other field goes through the French
 * analyzer.
 */
public class AnalyzerFactory {

	public static Analyzer createAnalyzer(boolean useElisionFilder) {
		Map<String, Analyzer> analyzerPerField= new HashMap<String, Analyzer>();
		analyzerPerField.put("tags", new FoldingWhitespaceAnalyzer());
		analyzerPerField.put("folderId", new WhitespaceAnalyzer(Version.LUCENE_35));
		FrenchAnalyzer frenchAnalyzer = new FrenchAnalyzer(useElisionFilder);
		PerFieldAnalyzerWrapper aWrapper = new PerFieldAnalyzerWrapper(frenchAnalyzer, analyzerPerField);
		return aWrapper;
	}

	/**
	 * Whitespace split plus ASCII folding, so that the tag labels match the keyword terms, which
	 * the French analyzer folds ("légumes" gives "legumes").
	 */
	private static final class FoldingWhitespaceAnalyzer extends ReusableAnalyzerBase {
		@Override
		protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
			Tokenizer source = new WhitespaceTokenizer(Version.LUCENE_35, reader);
			return new TokenStreamComponents(source, new ASCIIFoldingFilter(source));
		}
	}


}
