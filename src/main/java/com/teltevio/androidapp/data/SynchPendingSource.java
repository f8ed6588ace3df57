package com.teltevio.androidapp.data;

import com.teltevio.androidapp.synch.SynchEntityRef;

import java.util.List;

/**
 * Source of entity references recorded as awaiting synchronisation.
 */
public interface SynchPendingSource {
	
	/**
	 * List all pending synch entity reference.
	 */
	public List<SynchEntityRef> listPending() throws Exception;

	/**
	 * Clear the pending synch list.
	 */
	public void clearPending() throws Exception;

}
