package com.teltevio.androidapp.services.results;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.util.Version;

import com.teltevio.androidapp.utils.analysis.FrenchAnalyzer;

/**
 * Builds the index analyzer: tags and folderId are split on whitespace only, so numeric ids stay
 * intact, while every other field goes through the French analyzer.
 */
public class AnalyzerFactory {

	public static Analyzer createAnalyzer(boolean useElisionFilder) {
		Map<String, Analyzer> analyzerPerField= new HashMap<String, Analyzer>();
		analyzerPerField.put("tags", new WhitespaceAnalyzer(Version.LUCENE_35));
		analyzerPerField.put("folderId", new WhitespaceAnalyzer(Version.LUCENE_35));
		FrenchAnalyzer frenchAnalyzer = new FrenchAnalyzer(useElisionFilder);
		PerFieldAnalyzerWrapper aWrapper = new PerFieldAnalyzerWrapper(frenchAnalyzer, analyzerPerField);
		return aWrapper;
	}


}
