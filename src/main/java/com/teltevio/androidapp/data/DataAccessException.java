/*
 * Checked exception for data-access failures, with an optional cause.
 */
package com.teltevio.androidapp.data;

public class DataAccessException extends Exception {
	public DataAccessException() {}
	
	public DataAccessException(Throwable cause) {
		super(cause);
	}
}
