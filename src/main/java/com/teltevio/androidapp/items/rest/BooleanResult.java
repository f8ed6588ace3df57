package com.teltevio.androidapp.items.rest;

/**
 * Used to Get REST Web service result as a boolean
 *
 */
public class BooleanResult extends RestResult {
    private boolean _result;

    /**
     * A default-constructed result reads as false until setResult is called.
     */
    public BooleanResult() {
        _result = false;
    }

    public BooleanResult(boolean result) {
        _result = result;
    }

    /**
     * Returns the result of the rest call
     */
    public boolean getResult() {
        return _result;
    }

    public void setResult(boolean result) {
        _result = result;
    }
}
