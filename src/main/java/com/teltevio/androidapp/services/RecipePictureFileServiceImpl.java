/*
 * Copies a recipe picture from its source into the pictures directory under a fresh unique name,
 * then repoints the picture at that internal file. The source is a bundled asset, an external URI,
 * or the web import directory. Assets and external images are decoded to a Bitmap and re-encoded
 * as JPEG at quality 95, while web-imported files are copied as they are. deletePicture removes a
 * file from the pictures directory by the picture's file name.
 */
package com.teltevio.androidapp.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.tasks.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class RecipePictureFileServiceImpl implements RecipePictureFileService {

    /**
     * Writes to destDir/fileName. A FileOutputStream replaces any existing file of that name.
     */
    private void saveJpeg(Bitmap image, File destDir, String fileName, int quality) throws Exception {
        File destFile = new File(destDir, fileName);

        FileOutputStream fos = new FileOutputStream(destFile);
        image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        fos.close();
    }

    private void copyWebPicture(RecipePicture picture, String newFileName) throws Exception {
        // Only WEB_IMPORTED pictures are accepted, and their file name is taken as relative to the
        // import directory.
        if (picture.getLocation() != RecipePicture.PictureLocation.WEB_IMPORTED)
            throw new Exception("not an imported image");

        String destFilePath = AppSettings.getPicsDir().toString() + "/" + newFileName;
        String srcFilePath = AppSettings.getImportDir().toString() + "/" + picture.getFileName();
        org.apache.commons.io.FileUtils.copyFile(new File(srcFilePath), new File(destFilePath));
    }

    @Override
    public void storePicture(RecipePicture picture) throws Exception {
        // The bundledpics: prefix marks a bundled asset. The prefix is stripped and the location
        // switched to ASSETS, so bundledpics:x.jpg becomes x.jpg, read from assets.
        if (picture.getFileName() != null && picture.getFileName().startsWith("bundledpics:")) {
            String fileName = picture.getFileName().substring("bundledpics:".length());
            picture.setFileLocation(fileName, RecipePicture.PictureLocation.ASSETS);
        }

        // A picture already INTERNAL is left untouched, so a second call does not copy the file
        // again.
        if (picture.getLocation() != RecipePicture.PictureLocation.INTERNAL) {
            String newFileName = newPictureFileName(picture);
            InputStream stream;
            Bitmap originalImage = null;
            if (picture.getLocation() == RecipePicture.PictureLocation.ASSETS) {
                stream = CollectionneurApp.getInstance().getAssets().open(picture.getFileName());
                originalImage = BitmapFactory.decodeStream(stream);
                stream.close();
            } else if (picture.getLocation() == RecipePicture.PictureLocation.EXTERNAL) {
                Uri uri = picture.getUri();
                // 1024 by 1024 is passed to the loader as the target size.
                originalImage = BitmapLoader.loadScaledBitmap(CollectionneurApp.getInstance(), uri, 1024, 1024);
            } else if (picture.getLocation() == RecipePicture.PictureLocation.WEB_IMPORTED) {
                originalImage = BitmapFactory.decodeFile(picture.getUri().toString());
            }
            // Web-imported files are copied byte for byte instead of being re-encoded.
            if (picture.getLocation() == RecipePicture.PictureLocation.WEB_IMPORTED) {
                copyWebPicture(picture, newFileName);
            } else {
                saveJpeg(originalImage, AppSettings.getPicsDir(), newFileName, 95);
            }

            // From here on the picture refers to the new file in the pictures directory, which is
            // where deletePicture looks.
            picture.setFileLocation(newFileName, RecipePicture.PictureLocation.INTERNAL);
        }
    }

    public static String newPictureFileName(RecipePicture picture) {
        // The name is built from the recipe id, an underscore, a random UUID and .jpeg, for
        // example 42_<uuid>.jpeg. Names stay distinct even for one recipe, and the recipe id must
        // be set before this is called.
        return picture.getRecipeId() + "_" + UUID.randomUUID() + ".jpeg";
    }

    @Override
    public void deletePicture(RecipePicture pic) {
        File file = new File(AppSettings.getPicsDir() + "/" + pic.getFileName());
        // Missing files and directories are ignored, and the result of delete is not checked.
        if (file.exists() && ! file.isDirectory()) {
            file.delete();
        }
    }

}
