package com.teltevio.androidapp.data;

import com.teltevio.androidapp.synch.IdMapping;

/**
 * Operations every synchronised DAO must provide.
 */
public interface BaseDao {

	/**
	 * Apply the given id mapping after a synch.
	 * 
	 * @param mapping : the id mapping to apply. 
	 */
	public void applySynch(IdMapping mapping) throws Exception;
	
	/** 
	 * Clear the synch state.
	 */
	public void clearSynch() throws Exception;

}
