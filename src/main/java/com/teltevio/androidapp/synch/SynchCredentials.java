/*
 * Holds the login email, access code and optional registered email that are sent to start a synch.
 */
package com.teltevio.androidapp.synch;

public class SynchCredentials {
    public String registeredEmail;
    public String email;
    public String accessCode;
    
    public SynchCredentials(String email, String accessCode) {
        this.email = email;
        this.accessCode = accessCode;
    }
}
