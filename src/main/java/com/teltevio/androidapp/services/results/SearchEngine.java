package com.teltevio.androidapp.services.results;

import java.io.IOException;

/**
 * Opens, queries and closes the recipe search index.
 */
public interface SearchEngine {

	void open() throws IOException;

	void close();

	SearchResult search(RecipeQuery query);

}
