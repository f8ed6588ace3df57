package com.teltevio.androidapp.websearch;

/**
 * Two mutable flags, enabled by default and not pending.
 */
class SearchFlags {
	public boolean enabled = true;
	public boolean pending = false;
}
