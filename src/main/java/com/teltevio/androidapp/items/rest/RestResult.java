package com.teltevio.androidapp.items.rest;

import org.apache.commons.lang3.StringUtils;

/**
 * Used to provide result of a REST call on the web service
 *
 */
public abstract class RestResult {
	
	/**
     * Exception message, if an exception occurred.
     */
    private String _exception;

    /**
     * List of invalid fields.
     */
    private InvalidFields _invalidFields;

    public String getException() {
        return _exception;
    }

    public void setException(String exception) {
        _exception = exception;
    }

    public InvalidFields getInvalidFields() {
        return _invalidFields;
    }

    public void setInvalidFields(InvalidFields invalidFields) {
        _invalidFields = invalidFields;
    }


    /**
     * Delegates to StringUtils.isNotBlank with the stored exception message.
     */
    public boolean hasException() {
        return StringUtils.isNotBlank(_exception);
    }

    /**
     * A result with no InvalidFields object counts as having no invalid fields.
     */
    public boolean hasInvalidFields() {
        return _invalidFields != null && _invalidFields.hasErrors();
    }
}
