/*
 * A light copy of a recipe's listing fields (title, presentation, creation date, main picture,
 * rating, flags and ids) exposed through ItemData. Several interface methods share a field under
 * another name: getPosition and getCategoryId read folderId, getQuantity and getRating read
 * rating, isChecked and isFavorite read favorite, and isArchived and isTried read hasBeenTried.
 * getNote, setDescription and the main-picture accessors share mainPictureFileName.
 */
package com.teltevio.androidapp.items;

import java.util.Date;

public class RecipeSnapshot implements ItemData {

	private String title;
	private String presentation;
	private Date creationDate;
	private String mainPictureFileName;
	private int rating;
	private boolean favorite;
	private boolean hasBeenTried;
	private boolean blogged;
	private int folderId = -1;
	private int recipeId = -1;

	/**
	 * Copies each field through the other snapshot's interface getters. Presentation goes through
	 * getName, so a null presentation arrives here as an empty string. blogged has no setter, so
	 * this is the only place that sets it.
	 */
	public void copyFrom (RecipeSnapshot recipe) {
		this.recipeId = recipe.getId();
		this.folderId = recipe.getPosition();

		this.title = recipe.getDescription();
		this.presentation = recipe.getName();
		this.creationDate = recipe.getCreationDate();
		this.rating = recipe.getQuantity();
		this.favorite = recipe.isChecked();
		this.hasBeenTried = recipe.isArchived();
		this.blogged = recipe.isBlogged();
		setDescription(recipe.getNote());
	}

	@Override
	public int getId() {
		return recipeId;
	}

	/**
	 * Returns the same value as getId.
	 */
	public int getRecipeId() {
		return recipeId;
	}

	@Override
	public void setId(int id) {
		this.recipeId = id;
	}
	
	@Override
	public int getPosition() {
		return folderId;
	}	

	@Override
	public void setCategoryId(int idFolder) {
		this.folderId = idFolder;
	}	

	/**
	 * A null presentation reads as an empty string; getPresentation returns the raw value.
	 */
	@Override
	public String getName() {
		return presentationOrEmpty(presentation);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDescription() {
		return title;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public String getNote() {
		return mainPictureFileName;
	}

	@Override
	public void setDescription(String mainPictureFileName) {
		this.mainPictureFileName = mainPictureFileName;
	}

	private String presentationOrEmpty (String val) {
		return (val == null ? "" : val);
	}

	@Override
	public int getQuantity() {

		return rating;
	}

	/**
	 * Writes rating, the field that getQuantity and getRating return.
	 */
	@Override
	public void setPosition(int rating) {
		this.rating = rating;
	}

	@Override
	public boolean isChecked() {
		return favorite;
	}

	@Override
	public void setChecked(boolean isFavorite) {
		this.favorite = isFavorite;
	}

	@Override
	public boolean isArchived() {
		return hasBeenTried;
	}

	@Override
	public void setArchived(boolean hasBeenTried) {
		this.hasBeenTried = hasBeenTried;
	}

	public boolean isBlogged() {
		return blogged;
	}

	@Override
	public int getCategoryId() {
		return folderId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getPresentation() {
		return presentation;
	}

	@Override
	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}

	@Override
	public String getMainPictureFileName() {
		return mainPictureFileName;
	}

	@Override
	public void setMainPictureFileName(String mainPictureFileName) {
		this.mainPictureFileName = mainPictureFileName;
	}

	@Override
	public int getRating() {
		return rating;
	}

	@Override
	public void setRating(int rating) {
		this.rating = rating;
	}

	@Override
	public boolean isFavorite() {
		return favorite;
	}

	@Override
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	@Override
	public boolean isTried() {
		return hasBeenTried;
	}

	@Override
	public void setTried(boolean tried) {
		this.hasBeenTried = tried;
	}
}
