/*
 * Tracks a recipe's pictures together with those removed from it, so storage code can split them
 * into new, updated and deleted sets. An id of -1 marks a picture as new: getNewPictures returns
 * those pictures and getUpdatedPictures returns the rest. removePicture moves only pictures with
 * another id into the deleted list.
 */
package com.teltevio.androidapp.items;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureList {

	private List<RecipePicture> pictures;

	private List<RecipePicture> deletedPictures;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	public PictureList () {
		pictures = new ArrayList<RecipePicture>();
		deletedPictures = new ArrayList<RecipePicture>();
	}
	
	/**
	 * Uses the given list itself rather than a copy, so later changes to that list show here; the
	 * deleted list starts empty.
	 */
	public PictureList (List<RecipePicture> pictures) {
		this.pictures = pictures;
		deletedPictures = new ArrayList<RecipePicture>();
	}
	
	public List<RecipePicture> getPictures() {
		return pictures;
	}

	public List<RecipePicture> getNewPictures() {
		List<RecipePicture> newPics = new ArrayList<RecipePicture>();
		for (RecipePicture pic : pictures) {
			if (pic.getId() == -1)
				newPics.add(pic);
		}
		return newPics;
	}

	public List<RecipePicture> getUpdatedPictures() {
		List<RecipePicture> updatedPics = new ArrayList<RecipePicture>();
		for (RecipePicture pic : pictures) {
			if (pic.getId() != -1)
				updatedPics.add(pic);
		}
		return updatedPics;
	}

	public List<RecipePicture> getDeletedPictures() {
		return deletedPictures;
	}

	/**
	 * Picks the first picture flagged as main, else the first picture, else null when the list is
	 * empty.
	 */
	public RecipePicture getMainPicture() {
		RecipePicture picture = null;
		for (RecipePicture pic : pictures) {
			if (pic.isMainPicture()) {
				picture = pic;
				break;
			}
		}
		if (picture == null) {
			if (pictures.size() > 0)
			picture = pictures.get(0);
		}
		return picture;
	}

	public void addInternalPicture (String file) {
		RecipePicture pic = new RecipePicture();
		pic.setFileLocation(file, RecipePicture.PictureLocation.INTERNAL);
		pic.setDate(new Date());
		pictures.add(pic);
	}

	public void addWebPicture (String file) {
		RecipePicture pic = new RecipePicture();
		pic.setFileLocation(file, RecipePicture.PictureLocation.WEB_IMPORTED);
		pic.setDate(new Date());
		pictures.add(pic);
	}

	/**
	 * Unlike the two file-based adders, returns the picture it creates.
	 */
	public RecipePicture addExternalPicture (Uri externalUri) {
		RecipePicture pic = new RecipePicture();
		pic.setExternalUri(externalUri);
		pic.setDate(new Date());
		pictures.add(pic);
		return pic;
	}

	public RecipePicture getPicture(int ndx) {
		return pictures.get(ndx);
	}

	public int size() {
		return pictures.size();
	}

	/**
	 * Throws when ndx is out of range, as List.remove does; removing a picture with id 12 lists it
	 * as deleted, while one with id -1 just disappears.
	 */
	public void removePicture(int ndx) {
		RecipePicture pic = pictures.remove(ndx);
		if (pic.getId() != -1)
			deletedPictures.add(pic);
	}

	/**
	 * Builds a new list by calling copy on every picture and every deleted picture; clone returns
	 * this same result.
	 */
	public PictureList copy() {
		PictureList clone = new PictureList();
		for (RecipePicture pic : pictures)
			clone.pictures.add(pic.copy());
		for (RecipePicture pic : deletedPictures)
			clone.deletedPictures.add(pic.copy());
		return clone;
	}
}
