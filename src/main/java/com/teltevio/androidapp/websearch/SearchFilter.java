/*
 * Holds the user's current web-search criteria (keywords, selected sites, picture and comment
 * flags, sort) and turns them into a SearchQuery through buildQuery. Each change that takes effect
 * posts a ChangesTypeEvent whose bit flags say what changed: 1 for keywords, 16 for sites, 8 when
 * the sort moved, and every bit on reset. SearchManager answers that event by submitting a freshly
 * built query.
 */
package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.StringUtils;

import com.teltevio.androidapp.EventMessages.ChangesTypeEvent;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter {

	private String keywords;
	private boolean withPics;
	private boolean autoSort;
	private int sort;
	private int defaultSort;
	private List<Integer> siteFilters = new ArrayList<Integer>();
	private boolean withComments;
	private boolean hasKeywords;

	public SearchFilter() {
		reset(false);
	}

	/**
	 * The constructor passes false, so building a filter posts no event. Sort 2 is also recorded
	 * as the default that auto sort returns to.
	 */
	public void reset(boolean fireEvent) {
		this.keywords = null;
		this.withPics = false;
		this.withComments = false;
		this.autoSort = true;
		siteFilters.clear();
		this.sort = 2;
		this.defaultSort = sort;
		if (fireEvent) {
			fireChange(Integer.MAX_VALUE);
		}
	}

	private void fireChange(int changesType) {
		EventBus.getDefault().post(new ChangesTypeEvent(changesType));
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		// Null, empty and blank keywords all count as "no keywords", so changing from null to "  "
		// posts nothing.
		if (StringUtils.equals(keywords, this.keywords)
				|| (StringUtils.isBlank(keywords) && StringUtils.isBlank(this.keywords))) {
			return;
		}
		this.keywords = keywords;
		applyChange(1);
	}

	/**
	 * Example: with auto sort on and sort 2, setting "soup" switches sort to 1, so change type 1
	 * becomes 9 and auto sort turns off. Clearing the keywords then turns sort 1 into 4, adds bit
	 * 8, turns auto sort back on and restores sort to the default 2.
	 */
	private void applyChange(int changeType) {
		boolean hasKeywords = StringUtils.isNotBlank(keywords);
		int currentSort = this.sort;
		if (autoSort && hasKeywords) {
			sort = 1;
		}
		if (sort == 1 && !hasKeywords) {
			sort = 4;
		}
		if(sort != currentSort){
			//explicit change type to notify sort order changed
			changeType = changeType | 8;
		}
		this.hasKeywords = hasKeywords;
		autoSort = !hasKeywords;
		if (autoSort) {
			sort = defaultSort;
		}
		fireChange(changeType);
	}

	public SearchQuery buildQuery() {
		SearchQuery query = new SearchQuery();
		query.setKeywords(keywords);
		// SearchQuery copies the ids into its own list, so later site changes do not alter a query
		// already built.
		query.setSiteFilters(siteFilters);
		query.setWithPics(withPics);
		query.setWithComments(withComments);
		query.setSort(sort);
		return query;
	}

	public void setSiteChecked(int siteId, boolean check) {
		if (check) {
			if (!isSiteChecked(siteId)) {
				siteFilters.add(siteId);
				applyChange(16);
			}
		} else if (isSiteChecked(siteId)) {
			// Boxing makes this remove(Object), which removes the id by value rather than the
			// element at index siteId.
			siteFilters.remove(new Integer(siteId));
			applyChange(16);
		}
	}

	public boolean isSiteChecked(int siteIdToCheck) {
		for (Integer siteId : siteFilters) {
			if (siteId == siteIdToCheck) {
				return true;
			}
		}
		return false;
	}
}
