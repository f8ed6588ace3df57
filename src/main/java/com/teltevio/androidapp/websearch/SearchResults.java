/*
 * Builds SearchHit objects from the parallel column arrays that SearchManager decodes, and keeps
 * the server's grand total and per-site counts. The query that produced the result is attached
 * afterwards through setQuery.
 */
package com.teltevio.androidapp.websearch;

import com.teltevio.androidapp.util.PicBitSet;

import java.util.Map;

public class SearchResults {

	private SearchHit[] hits;
	/**
	 * The server's grand total, which can exceed the hits held here; ResultsPagerAdapter derives
	 * its page count from it.
	 */
	private int total;
	private int hitCount;
	private PicBitSet hasPicBits;
	private int withPicsCount;
	private int withCommentsCount;
	private Map<Integer, Integer> siteCounts;
	private SearchQuery query;
	
	public SearchResults(int totalHits, int nbrResult, int[] rcpIds, String[] titles,
			String[] urls, byte[] ratings, short[] nbrRatings, short[] nbrComments, short[] siteIds, PicBitSet hasPicBits, Map<Integer, Integer>recipesInSiteCount, int withPicsCount, int withCommentsCount) {
		super();
		this.total = totalHits;
		hits = new SearchHit[nbrResult];
		// Loops over rcpIds.length, which matches nbrResult for arrays built by parseResponse. Hit
		// i takes its picture flag from bit i of the bitset.
		for (int i = 0; i < rcpIds.length; i++) {
			hits[i] = new SearchHit(rcpIds[i], titles[i], urls[i], siteIds[i],
					ratings[i], nbrRatings[i], nbrComments[i], hasPicBits.get(i));
		}
		this.hitCount = nbrResult;
		this.hasPicBits = hasPicBits;
		this.siteCounts = recipesInSiteCount;
		this.withPicsCount = withPicsCount;
		this.withCommentsCount = withCommentsCount;
	}
	
	public SearchQuery getQuery() {
		return query;
	}

	/**
	 * Set by SearchManager right after parsing; until then getQuery returns null.
	 */
	public void setQuery(SearchQuery query) {
		this.query = query;
	}

	public int getTotal(){
		return total;
	}
	
	public SearchHit[] getHits() {
		return hits;
	}

	public Map<Integer, Integer> getSiteCounts() {
		return siteCounts;
	}
}
