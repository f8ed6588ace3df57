package com.teltevio.androidapp.items.rest;

import java.util.HashMap;
import java.util.Map;

/*
 * Holder for error information (form invalid fields) in REST web service result. 
 */
public class InvalidFields {
    private Map<String, String> _errors;

    public InvalidFields() {
        _errors = new HashMap<String, String>();
    }

    /**
     * Add an invalid field to internal list.
     *
     * @param fieldName   field name that is invalid
     * @param messageKey  Error message key
     */
    public void addInvalidField(String fieldName, String messageKey) {
        // A second call for the same field overwrites its earlier message key.
        _errors.put(fieldName, messageKey);
    }

    /**
     * Replaces an error message key with a localized message
     *
     * @param fieldName   field name whose message is replaced
     * @param message    Final text
     */
    public void replaceMessageKeyWithLocalizesMessage(String fieldName, String message) {
        if (_errors.containsKey(fieldName)) {
            _errors.put(fieldName, message);
        }
    }

    /**
     * Returns the live map, so changes made by callers show up in hasErrors.
     */
    public Map<String, String> getErrors() {
        return _errors;
    }

    public boolean hasErrors() {
        return _errors.size() > 0;
    }
}
