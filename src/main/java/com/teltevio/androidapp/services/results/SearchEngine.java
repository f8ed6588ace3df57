package com.teltevio.androidapp.services.results;

/**
 * Queries and closes the recipe search index.
 */
public interface SearchEngine {

	/**
	 * Drops the current view of the index, so the next search reopens it and sees the last commit.
	 */
	void refresh();

	void close();

	SearchResult search(RecipeQuery query);

}
