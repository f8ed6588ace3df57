package com.teltevio.androidapp.services;

import com.teltevio.androidapp.websearch.InitialData;

/**
 * The initial data (site list and counts) comes from this service; reset fetches it again.
 */
public interface WebSearchService {
    void reset();

    InitialData getInitialData();
}
