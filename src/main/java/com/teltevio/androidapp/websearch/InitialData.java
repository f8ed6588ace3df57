/*
 * Holds the web-search startup data as parsed from the server: the known sites, recipe totals with
 * pictures and with comments, and two load-size limits.
 */
package com.teltevio.androidapp.websearch;

public class InitialData {

	private SiteInfo[] sites;
	private int totalRecipesWithPics;
	private int totalRecipesWithComment;
	private int partialLoadSize;
	private int maxLoad;

	public void setSites(SiteInfo[] sites) {
		this.sites = sites;
	}

	public void setTotalRecipesWithPics(int totalRecipeWithPics) {
		this.totalRecipesWithPics = totalRecipeWithPics;
	}

	public void setTotalRecipesWithComment(int totalRecipeWithComment) {
		this.totalRecipesWithComment = totalRecipeWithComment;
	}

	public SiteInfo[] getSites() {
		return sites;
	}

	public int getPartialLoadSize() {
		return partialLoadSize;
	}

	public void setPartialLoadSize(int partialLoadSize) {
		this.partialLoadSize = partialLoadSize;
	}

	public int getMaxLoad() {
		return maxLoad;
	}

	public void setMaxLoad(int maxLoad) {
		this.maxLoad = maxLoad;
	}

	/**
	 * Linear scan by id that returns the first site with a matching id. It returns null when
	 * setSites was never called or was given null, and when no site has that id.
	 */
	public SiteInfo getSiteById(int siteId) {
		if (sites != null) {
			for (SiteInfo site : sites) {
				if (site.getSiteId() == siteId) {
					return site;
				}
			}
		}
		return null;
	}

}
