/*
 * Declares storing a recipe picture's file into app storage and deleting that file.
 */
package com.teltevio.androidapp.services;

import com.teltevio.androidapp.items.RecipePicture;

public interface RecipePictureFileService {

    void storePicture(RecipePicture pic) throws Exception;
    void deletePicture(RecipePicture pic);

}
