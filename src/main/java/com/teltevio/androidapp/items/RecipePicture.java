/*
 * A recipe's picture, stored as a synced entity that can cross Android component boundaries as a
 * Parcelable. The image is found either through a full external Uri or through a file name plus a
 * PictureLocation, from which getUri builds and caches an internal Uri under the pictures or
 * import directory. The Parcel form packs every field into one Bundle keyed by the FIELD_
 * constants, using -1 for a missing date or location and null strings for missing Uris and entity
 * id. An entity UUID is created the first time getEntityId finds none.
 */
package com.teltevio.androidapp.items;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.teltevio.androidapp.AppSettings;

import java.util.Date;
import java.util.UUID;

public class RecipePicture extends SyncedEntity implements Parcelable {

    /**
     * Each location maps to a fixed int so it can be written to a Bundle and read back with
     * fromValue.
     */
    public enum PictureLocation {
        INTERNAL (1),
        EXTERNAL (2),
        WEB_IMPORTED (3),
        ASSETS (4);

        private final int value;

        private PictureLocation(int value) {
            this.value = value;
        }

        public int  getValue() {
            return value;
        }

        /**
         * Unknown values return null. The -1 written for a null location therefore reads back as
         * null.
         */
        public static PictureLocation fromValue(int val) {
            PictureLocation location = null;
            if (val == INTERNAL.getValue()) {
                location = INTERNAL;
            } else if (val == EXTERNAL.getValue()) {
                location = EXTERNAL;
            } else if (val == WEB_IMPORTED.getValue()) {
                location = WEB_IMPORTED;
            } else if (val == ASSETS.getValue()) {
                location = ASSETS;
            }
            return location;
        }
    }

    /**
     * Bundle keys shared by writeToParcel and the Parcel constructor; renaming one on only one
     * side silently loses that field.
     */
    private static final String FIELD_ID = "_id";
    private static final String FIELD_ID_RECIPE = "_idRecipe";
    private static final String FIELD_FILENAME = "_fileName";
    private static final String FIELD_MAIN_PIC = "_mainPic";
    private static final String FIELD_DATE = "_date";
    private static final String FIELD_LOCATION = "_location";
    private static final String FIELD_EMBEDDED = "_embedded";
    private static final String FIELD_PICTURE_INDEX = "_picNdx";
    private static final String FIELD_EXTERNAL_URI = "_externalUri";
    private static final String FIELD_INTERNAL_URI = "_internalUri";
    private static final String FIELD_ENTITY_ID = "_entityId";

    public int id;
    private int recipeId;
    private PictureLocation location;
    private boolean mainPicture;
    private String fileName;
    private Date date;
    private boolean embedded;
    private int pictureIndex;
    private Uri externalUri;
    private Uri internalUri;


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * id starts at -1. Location, file name, date and both Uris stay null until set.
     */
    public RecipePicture() {
        super();
        this.embedded = false;
        this.mainPicture = false;
        this.id = -1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable Serialization
    ///////////////////////////////////////////////////////////////////////////

    public RecipePicture(Parcel in) {
        // Reads the single Bundle that writeToParcel writes, so both sides must keep to one
        // bundle.
        Bundle bundle = in.readBundle();
        id = bundle.getInt(FIELD_ID);
        recipeId = bundle.getInt(FIELD_ID_RECIPE);
        fileName = bundle.getString(FIELD_FILENAME);
        mainPicture = bundle.getBoolean(FIELD_MAIN_PIC);

        long dateVal = bundle.getLong(FIELD_DATE);
        // -1 stands for no date, so date stays null when none was written.
        if (dateVal != -1) {
            date = new Date(dateVal);
        }
        location = PictureLocation.fromValue(bundle.getInt(FIELD_LOCATION));
        embedded = bundle.getBoolean(FIELD_EMBEDDED);
        pictureIndex = bundle.getInt(FIELD_PICTURE_INDEX);
        String externalUriText = bundle.getString(FIELD_EXTERNAL_URI);
        if (externalUriText != null) {
            externalUri = Uri.parse(externalUriText);
        }
        String internalUriText = bundle.getString(FIELD_INTERNAL_URI);
        if (internalUriText != null) {
            internalUri = Uri.parse(internalUriText);
        }
        String entityIdText = bundle.getString(FIELD_ENTITY_ID);
        if (entityIdText != null) {
            // Only restored when present; otherwise the next getEntityId generates a new UUID.
            setEntityId(UUID.fromString(entityIdText));
        }
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putInt(FIELD_ID, id);
        bundle.putInt(FIELD_ID_RECIPE, recipeId);
        bundle.putString(FIELD_FILENAME, fileName);
        bundle.putBoolean(FIELD_MAIN_PIC, mainPicture);
        bundle.putLong(FIELD_DATE, (date != null) ? date.getTime() : -1);
        // -1 for a null location, which fromValue turns back into null on reading.
        bundle.putInt(FIELD_LOCATION, (location != null) ? location.getValue() : -1);
        bundle.putBoolean(FIELD_EMBEDDED, embedded);
        bundle.putInt(FIELD_PICTURE_INDEX, pictureIndex);
        bundle.putString(FIELD_EXTERNAL_URI, (externalUri != null) ? externalUri.toString() : null);
        bundle.putString(FIELD_INTERNAL_URI, (internalUri != null) ? internalUri.toString() : null);
        // Reads through super so that writing never generates a UUID. An object without one is
        // written without one.
        bundle.putString(FIELD_ENTITY_ID, (super.getEntityId() != null) ? super.getEntityId().toString() : null);

        dest.writeBundle(bundle);
    }

    // creator monte un recipe-picture à partir d'un Parcel
    public static final Parcelable.Creator<RecipePicture> CREATOR = new Parcelable.Creator<RecipePicture>() {
        @Override
        public RecipePicture createFromParcel(Parcel source) {
            return createRecipePicture(source);
        }

        @Override
        public RecipePicture[] newArray(int size) {
            return newRecipePictureArray(size);
        }

        public RecipePicture createRecipePicture(Parcel source) {
            return new RecipePicture(source);
        }

        public RecipePicture[] newRecipePictureArray(int size) {
            return new RecipePicture[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int idRecipe) {
        recipeId = idRecipe;
    }

    // returns the external Uri if set, otherwise builds the internal one from the directory prefix + fileName
    public Uri getUri() {

        // An external Uri always wins. Otherwise the internal Uri is built once and cached, and
        // setFileLocation clears the cache. For example, location INTERNAL with file name a.jpg
        // gives the pictures directory plus "/a.jpg". Any other location, null included, uses the
        // import directory.
        if (externalUri != null) {
            return externalUri;
        } else {
            if (internalUri == null) {
                if (this.location == PictureLocation.INTERNAL) {
                    internalUri = Uri.parse(AppSettings.getPicsDir() + "/" + fileName);
                } else {
                    // other locations use the import directory
                    internalUri = Uri.parse(AppSettings.getImportDir() + "/" + fileName);
                }
            }

            return internalUri;
        }
    }

    // provide internal building blocks to make full path
    public void setFileLocation(String aFileName, PictureLocation aLocation) {
        // External pictures carry a full Uri rather than a file name, so they must go through
        // setExternalUri.
        if (aLocation == PictureLocation.EXTERNAL) {
            throw new RuntimeException("call setFullExternalUri");
        }

        this.location = aLocation;
        this.fileName = aFileName;
        // Both Uris are cleared so getUri rebuilds the path from the new name and location.
        this.externalUri = null;
        this.internalUri = null;
    }

    // provide the full external Uri
    public void setExternalUri(Uri uri) {
        // internalUri is left as it was, but getUri ignores it while externalUri is non-null.
        this.location = PictureLocation.EXTERNAL;
        this.fileName = null;
        this.externalUri = uri;
    }

    public String getFileName() {
        return fileName;
    }

    public PictureLocation getLocation() {
        return location;
    }

    public boolean isMainPicture() {
        return mainPicture;
    }

    public void setMainPicture(boolean mainPic) {
        this.mainPicture = mainPic;
    }

    public void setDate(Date aDate) {
        this.date = aDate;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public int getPictureIndex() {
        return pictureIndex;
    }

    public void setPictureIndex(int ndx) {
        this.pictureIndex = ndx;
    }

    public boolean hasExternalUri() {
        return externalUri != null;
    }

    public RecipePicture copy() {
        RecipePicture recipePicture = new RecipePicture();

        recipePicture.setId(id);
        recipePicture.setRecipeId(recipeId);
        // copy the external URI, or otherwise the file location
        if (this.hasExternalUri()) {
            recipePicture.setExternalUri(externalUri);
        } else {
            recipePicture.setFileLocation(fileName, location);
        }
        recipePicture.setEmbedded(embedded);
        recipePicture.setMainPicture(mainPicture);
        recipePicture.setDate(date);
        recipePicture.setPictureIndex(pictureIndex);
        // The raw value is copied, so a null entity id stays null and each object later generates
        // its own, different UUID.
        recipePicture.setEntityId(super.getEntityId());

        return recipePicture;
    }

    @Override
    public UUID getEntityId() {
        // Created lazily, so every caller of this method gets a non-null id and later calls return
        // the same one. Calls go to super to avoid recursing into this method.
        if (super.getEntityId() == null) {
            super.setEntityId(UUID.randomUUID());
        }
        return super.getEntityId();
    }
}
