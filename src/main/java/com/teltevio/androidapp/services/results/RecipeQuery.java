/*
 * Holds the criteria of one recipe search: keywords, folder, flag filters, a menu day, tag lists,
 * sort code and page. It stores values without checking or copying them; toRecipeList reads page
 * and pageSize from it.
 */
package com.teltevio.androidapp.services.results;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.teltevio.androidapp.items.Tag;

public class RecipeQuery {
	
    private String keywords;
	/**
	 * Starts at 0, which toRecipeList treats as page 1.
	 */
	private int page;
	private int sort;
	// dossier
	private int folderId = -1;
	
	// filtres
	private boolean favorites =  false;
	private boolean blogged = false;
	private boolean tried =  false;
	private boolean notTried =  false;
	private boolean withPics = false;
	
	private Calendar menuDay =  null;

	// mots-clés
	private List<Tag> andTags = new ArrayList<Tag>();
	private List<Tag> orTags = new ArrayList<Tag>();;
	
	// pagination 
	private int pageSize = 1000000;
	
	
	public int getFolderId() {
		return folderId;
	}
	
	public String getKeywords() {
		return keywords;
	}
	
	public int getPage() {
		return page;
	}
	
	public int getSort() {
		return sort;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	

	public boolean isFavorites() {
		return favorites;
	}

	public boolean isBlogged() {
		return blogged;
	}

	public boolean isTried() {
		return tried;
	}

	public boolean isNotTried() {
		return notTried;
	}

	public boolean isWithPics() {
		return withPics;
	}

	public Calendar getMenuDay() {
		return menuDay;
	}

	public List<Tag> getAndTags() {
		return andTags;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show through getAndTags; null
	 * replaces the empty default.
	 */
	public void setAndTags(List<Tag> set) {
		andTags=set;
	}
	
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}


	public void setFavorites(boolean favorites) {
		this.favorites = favorites;
	}

	public void setBlogged(boolean blogged) {
		this.blogged = blogged;
	}

	public void setTried(boolean tried) {
		this.tried = tried;
	}

	public void setNotTried(boolean notTried) {
		this.notTried = notTried;
	}

	public void setWithPics(boolean withPics) {
		this.withPics = withPics;
	}

	public void setMenuDay(Calendar menuDay) {
		this.menuDay = menuDay;
	}

	
	


}
