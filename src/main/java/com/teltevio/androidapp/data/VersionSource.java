package com.teltevio.androidapp.data;

/**
 * Read the version of the data source. 
 */
public interface VersionSource {

	/**
	 * Return the version number of the data source.
	 * 
	 * @throws Exception : if the version number cannot be read, there 
	 *                     is an error querying the data source. 
	 */
	public int readVersion() throws Exception;
}
