/*
 * A list of recipe lines that can drop its blank entries; removal runs after the scan, because
 * removing while iterating would throw ConcurrentModificationException.
 */
package com.teltevio.androidapp.items;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RecipeItemList extends ArrayList<RecipeLine> {

	public void removeBlankItems () {
		List<RecipeLine> itemsToRemove = new ArrayList<RecipeLine>();
		for (RecipeLine item : this) {
			if (StringUtils.isBlank(item.getText()))
				itemsToRemove.add(item);
		}
		for (RecipeLine itemToRemove : itemsToRemove) {
			this.remove(itemToRemove);
		}
	}

}
