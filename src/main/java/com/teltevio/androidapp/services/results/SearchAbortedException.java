/*
 * Checked exception that adds no message, fields or constructors.
 */
package com.teltevio.androidapp.services.results;

public class SearchAbortedException extends Exception {


}
