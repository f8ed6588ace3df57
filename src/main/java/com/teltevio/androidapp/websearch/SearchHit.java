/*
 * One search result: recipe id, title, URL, site id and whether the recipe has a picture. Rating
 * and comment counts are stored too, but have no getters, and the class has no setters.
 */
package com.teltevio.androidapp.websearch;

public class SearchHit {

	private int recipeId;
	private String title;
	private String url;
	private short siteId;
	/**
	 * Filled from bit i of the result's picture bitset when SearchResults builds its hits.
	 */
	private boolean hasPic;

	public SearchHit(int recipeId, String title, String url, short siteId,
			byte rating, short nbrRatings, short nbrComments, boolean hasPic) {
		super();
		this.recipeId = recipeId;
		this.title = title;
		this.url = url;
		this.siteId = siteId;
		this.rating = rating;
		this.nbrRatings = nbrRatings;
		this.nbrComments = nbrComments;
		this.hasPic = hasPic;
	}

	public int getRecipeId() {
		return recipeId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public short getSiteId() {
		return siteId;
	}

	public boolean hasPic() {
		return hasPic;
	}

	private byte rating;
	private short nbrRatings;
	private short nbrComments;

}
