/*
 * Holds a server reply's raw body, status code and message in public fields.
 */
package com.teltevio.androidapp.synch;

class ServerResponse {

    public ServerResponse(byte[] data, int statusCode, String statusMsg) {
        this.data = data;
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
    }

    public int statusCode;
    public String statusMsg;
    public byte[] data;

    /**
     * A null message reads as an empty string.
     */
    public String getStatusMsg() {
        return this.statusMsg == null ? "" : this.statusMsg;
    }
}
