/*
 * Orders recipe snapshots by title using a Collator.
 */
package com.teltevio.androidapp.data.jdbc;

import java.text.Collator;
import java.util.Comparator;

import com.teltevio.androidapp.items.RecipeSnapshot;

// orders recipe summaries by title using the collator
class RecipeNameComparator implements Comparator {
	/**
	 * Must be assigned before compare is called; nothing in this class sets it.
	 */
	Collator collator;

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareSummaries((RecipeSnapshot) obj1, (RecipeSnapshot) obj2);
	}

	public int compareSummaries(RecipeSnapshot obj1, RecipeSnapshot obj2) {
		return collator.compare(obj1.getTitle(), obj2.getTitle());
	}

}
