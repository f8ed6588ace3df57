/*
 * Carries the outcome of one search back with the query that produced it: the recipes of the page,
 * the hit totals, per-folder and per-tag counts and per-flag counts. setResults fills the main
 * values and separate setters fill the flag counts; setError instead resets every value to empty
 * or zero and keeps the exception.
 */
package com.teltevio.androidapp.services.results;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import com.teltevio.androidapp.items.RecipeSnapshot;

public class SearchResult {

	private int nbrRecipes;
	private List<RecipeSnapshot> recipes;
	private SparseIntArray nbrRecipesByFolder;
	private SparseIntArray nbrRecipesByTag;
	private Exception error;
	private int grandTotal;

	private RecipeQuery query;
	private int nbrFavorites;
	private int nbrWithoutPics;
	private int nbrWithPics;
	private int nbrNotTried;
	private int nbrTried;

	public SearchResult(RecipeQuery query) {
		super();
		this.query = query;
	}

	/**
	 * total goes to grandTotal and nbrResults to nbrRecipes; the list and both arrays are kept by
	 * reference.
	 */
	public void setResults(int total, int nbrResults,
			List<RecipeSnapshot> results, SparseIntArray nbrRecipesByFolders,
			SparseIntArray nbrRecipesByTags) {
		this.nbrRecipes = nbrResults;
		recipes = results;
		nbrRecipesByFolder = nbrRecipesByFolders;
		nbrRecipesByTag = nbrRecipesByTags;
		grandTotal = total;
	}

	public void setError(Exception e) {
		// New empty containers, so callers reading a failed result get empty lists and zero counts
		// rather than null.
		recipes = new ArrayList<RecipeSnapshot>();
		nbrRecipesByFolder = new SparseIntArray();
		nbrRecipesByTag = new SparseIntArray();
		nbrRecipes = 0;
		grandTotal = 0;
		error = e;
		nbrFavorites = 0;
		nbrWithoutPics = 0;
		nbrWithPics = 0;
		nbrNotTried = 0;
		nbrTried = 0;
	}

	public void setNbrWithPics(int i) {
		nbrWithPics = i;
	}

	public void setNbrNotTried(int i) {
		nbrNotTried = i;
	}

	public void setNbrTried(int i) {
		nbrTried = i;
	}

	public int getNbrNotTried() {
		return nbrNotTried;
	}

	public int getNbrTried() {
		return nbrTried;
	}

	public int getNbrRecipes() {
		return nbrRecipes;
	}
	
	public List<RecipeSnapshot> getRecipes() {
		return recipes;
	}

	/**
	 * Returns 0 when no counts were set; SparseIntArray.get also gives 0 for an id it does not
	 * hold.
	 */
	public int getNbrRecipesInFolder(int id) {
		int nbr = 0;
		if (nbrRecipesByFolder != null) {
			Integer nbrAux = nbrRecipesByFolder.get(id);
			if (nbrAux != null) {
				nbr = nbrAux;
			}
		}
		return nbr;
	}

	public int getNbrRecipesWithTag(int id) {
		int nbr = 0;
		if (nbrRecipesByTag != null) {
			Integer nbrAux = nbrRecipesByTag.get(id);
			if (nbrAux != null) {
				nbr = nbrAux;
			}
		}
		return nbr;
	}

	public RecipeQuery getQuery() {
		return query;
	}

	public int getNbrFavorites() {
		return nbrFavorites;
	}

	public void setNbrFavorites(int nbrFav) {
		nbrFavorites = nbrFav;
	}

}
