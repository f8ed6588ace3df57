package com.teltevio.androidapp.websearch;

/**
 * Two mutable flags of a page load: reload allowed by default, progress not faded yet.
 */
class SearchFlags {
	public boolean reloadAllowed = true;
	public boolean progressFaded = false;
}
