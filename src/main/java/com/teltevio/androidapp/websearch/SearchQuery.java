/*
 * Holds the criteria of one web search. SearchFilter builds it, SearchManager sends it as request
 * parameters and stores it in the result it produced, and compareWith decides whether a new query
 * needs to run.
 */
package com.teltevio.androidapp.websearch;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery {
	
	private String keywords;
	private boolean withPics;
	private int sort;
	/**
	 * Owned by the query; setSiteFilters copies ids into it instead of keeping the caller's list.
	 */
	private List<Integer> siteFilters = new ArrayList<Integer>();
	private boolean withComments;
	/**
	 * False by default; refresh sets it on an existing query to ask for all hits.
	 */
	private boolean fullLoad = false;

	public boolean isFullLoad() {
		return fullLoad;
	}

	public void setFullLoad(boolean fullLoad) {
		this.fullLoad = fullLoad;
	}
	
	public String getKeywords() {
		return keywords;
	}
	
	public boolean isWithPics() {
		return withPics;
	}

	public void setWithPics(boolean withPics) {
		this.withPics = withPics;
	}

	public boolean isWithComments() {
		return withComments;
	}

	public void setWithComments(boolean withComments) {
		this.withComments = withComments;
	}

	public int getSort() {
		return sort;
	}

	public List<Integer> getSiteFilters() {
		return siteFilters;
	}
	
	// 1: same query, -2: only the sort differs, -1: otherwise
	public int compareWith(SearchQuery query){
		int result = -1;
		if(query != null && normalizeKeywords(keywords).compareTo(normalizeKeywords(query.getKeywords())) == 0 && sameSiteFilters(getSiteFilters(), query.getSiteFilters()) 
				&& query.isWithPics() == isWithPics() && query.isWithComments() == isWithComments()){
			if(this.sort != query.getSort()){
				result = -2;
			}else if(this.fullLoad == query.isFullLoad()){
				result = 1;
			}
		}
		return result;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	
	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setSiteFilters(List<Integer> siteIdsFilters) {
		siteFilters.clear();
		// Throws NullPointerException on a null list; an empty list clears the filters.
		for(Integer id : siteIdsFilters){
			siteFilters.add(id);
		}
	}
	
	/**
	 * Order-sensitive, comparing elementwise with Integer.equals; lists of different sizes are
	 * never the same.
	 */
	private boolean sameSiteFilters(List<Integer> sites1, List<Integer> sites2){
		boolean same = false;
		if(sites1.size() == sites2.size()){
			same = true;
			for(int i = 0; i< sites1.size(); ++i){
				if(!sites1.get(i).equals(sites2.get(i))){
					same = false;
					break;
				}
			}
		}
		return same;
	}
	
	public static String normalizeKeywords(String val) {
		return normalizeString(val, false);
	}

	/**
	 * Null becomes an empty string; other values are trimmed only when the flag is set.
	 */
	public static String normalizeString(String val, boolean trimmed) {
		if (val == null) {
			val = "";
		} else if (trimmed) {
			val = val.trim();
		}
		return val;
	}

}
