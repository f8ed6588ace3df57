package com.teltevio.androidapp.services;

import com.teltevio.androidapp.websearch.InitialData;

/**
 * Search results come from this service; reset clears them before a new search.
 */
public interface WebSearchService {
    void reset();

    InitialData getSearchResults();
}
