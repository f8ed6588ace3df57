/*
 * Adds a download URL to a recipe picture, held as a plain string with a getter and a setter.
 */
package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.items.RecipePicture;

public class SynchedRecipePicture extends RecipePicture {

    private String url;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String urlFileToDownload) {
        this.url = urlFileToDownload;
    }
}
