/*
 * Describes one searchable site as read from the initial-data JSON: id, name, language, URL,
 * recipe total, flags and client user agent. Only the name, id, language and recipe total can be
 * read back through getters.
 */
package com.teltevio.androidapp.websearch;

public class SiteInfo {

	private String name;
	private int siteId;
	private String language;
	/**
	 * Public, so it can also be read or written directly, besides the getter and setter.
	 */
	public int totalRecipes;
	private String url;
	private int flags;
	private String userAgent;

	public String getName() {
		return name;
	}

	public void setName(String siteName) {
		this.name = siteName;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTotalRecipes() {
		return totalRecipes;
	}

	public void setTotalRecipes(int totalNbrRecipes) {
		this.totalRecipes = totalNbrRecipes;
	}

	public void setUserAgent(String clientUserAgent) {
		this.userAgent = clientUserAgent;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

}
