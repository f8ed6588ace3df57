/*
 * Checked exception raised by the index code, offering the four standard Exception constructors,
 * message and cause optional.
 */
package com.teltevio.androidapp.services.results;

public class SearchException extends Exception {

	public SearchException() {
		super();
	}

	public SearchException(String message) {
		super(message);
	}

	public SearchException(Throwable cause) {
		super(cause);
	}

	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}

}
