/*
 * Declares loading and saving of the grocery list, with its checked items saved separately and
 * loaded back as strings.
 */
package com.teltevio.androidapp.data;

import com.teltevio.androidapp.grocerylist.GroceryList;

import java.util.ArrayList;

public interface GroceryListDao {

	public GroceryList loadGroceryList() throws Exception;

	public void saveGroceryList(GroceryList groceryList) throws Exception;

	public void saveCheckedItems(GroceryList groceryList) throws Exception;

	/**
	 * List the checked items of the grocery list
	 */
	public ArrayList<String> loadCheckedItems() throws Exception;
	
}
