/*
 * Holds one lazily created instance of each application service in static fields and hands it out
 * through one getter per service. Each getter is synchronized on the class, so concurrent first
 * calls still create only one instance. Nothing in this class replaces or clears an instance once
 * it is made, so each instance lasts as long as the process. Each getter returns the concrete type
 * it names, typed as its interface or base class.
 */
package com.teltevio.androidapp.services;

import com.teltevio.androidapp.data.DataProvider;
import com.teltevio.androidapp.data.jdbc.H2Database;
import com.teltevio.androidapp.services.results.IndexTransaction;
import com.teltevio.androidapp.services.results.LuceneIndex;
import com.teltevio.androidapp.services.results.LuceneSearcher;
import com.teltevio.androidapp.services.results.SearchEngine;
import com.teltevio.androidapp.services.results.SearchFilters;
import com.teltevio.androidapp.services.results.SearchManager;
import com.teltevio.androidapp.synch.SynchReplicator;
import com.teltevio.androidapp.websearch.SearchFilter;
import com.teltevio.androidapp.websearch.SitesInitLoader;

/**
 * A simple container of all the services. Other modules can call the methods here to get the service instances.
 */
public class ServiceRegistry {

	/**
	 * The single data store that DefaultTagManager and the startup tasks reach through
	 * getDataManager for DAOs and commits.
	 */
	private static DataProvider dataManager;
	private static FolderManager folderManager;
	private static CategoryService tagManager;
	private static RecipeService recipeManager;
	private static RecipePictureFileService pictureFileService;
	private static MealPlanService mealPlanService;
	private static SearchEngine searchEngine;
	private static IndexTransaction indexer;
	private static SearchFilters searchFilters;
	/**
	 * Filter for the web search, separate from the results SearchFilters held in searchFilters.
	 */
	private static SearchFilter webSearchFilter;
	/**
	 * Written fully qualified because this class also imports the results SearchManager; the two
	 * are different types.
	 */
	private static com.teltevio.androidapp.websearch.SearchManager webSearchManager;
	private static SearchManager searchManager;
    private static SyncDataSource synchronizer;
    private static WebSearchService webSearchService;

	/**
	 * Creating the H2Database here does not prepare it; the startup tasks call isReady on it
	 * before its data is used.
	 */
	public static synchronized DataProvider getDataManager() {
		if (dataManager == null) {
			dataManager = new H2Database();
		}
		return dataManager;
	}

	public static synchronized FolderManager getFolderManager() {
		if (folderManager == null) {
			folderManager = new FolderService();
		}
		return folderManager;
	}

	public static synchronized CategoryService getTagManager() {
		if (tagManager == null) {
			// The new tag manager has a null root and an empty lookup until reloadCategories is
			// called, which InitializeAppTask does during startup.
			tagManager = new DefaultTagManager();
		}
		return tagManager;
	}

	public static synchronized RecipeService getRecipeManager() {
		if (recipeManager == null) {
			recipeManager = new RecipeServiceImpl();
		}
		return recipeManager;
	}

	public static synchronized RecipePictureFileService getPictureFileService() {
		if (pictureFileService == null) {
			pictureFileService = new RecipePictureFileServiceImpl();
		}
		return pictureFileService;
	}

	public static synchronized MealPlanService getMealPlanService() {
		if (mealPlanService == null) {
			mealPlanService = new MealPlanServiceImpl();
		}
		return mealPlanService;
	}

    /**
     * The searcher and the indexer are separate objects, and this class makes no link between
     * them.
     */
    public static synchronized SearchEngine getSearchEngine() {
        if (searchEngine == null) {
            searchEngine = new LuceneSearcher();
        }
        return searchEngine;
    }

    public static synchronized IndexTransaction getIndexer() {
        if (indexer == null) {
            indexer = new LuceneIndex();
        }
        return indexer;
    }

	public static synchronized SearchFilters getSearchFilters() {
    	if (searchFilters == null) {
    		searchFilters = new SearchFilters();
    	}
		return searchFilters;
	}
    
    /**
     * Built on top of getSearchEngine(), so calling this also creates the searcher if it did not
     * exist yet; both getters share the class lock, so the nested call cannot deadlock.
     */
    public static synchronized SearchManager getSearchManager() {
        if (searchManager == null) {
            searchManager = new SearchManager(getSearchEngine());
        }
        return searchManager;
    }
    
    public static synchronized SyncDataSource getSynchronizer() {
        if (synchronizer == null) {
        	synchronizer = new SynchReplicator();
        }
        return synchronizer;
    }

    public static synchronized WebSearchService getWebSearchService() {
        if (webSearchService == null) {
        	webSearchService = new SitesInitLoader();
        }
        return webSearchService;
    }
    
    public static synchronized SearchFilter getWebSearchFilter() {
        if (webSearchFilter == null) {
        	webSearchFilter = new SearchFilter();
        }
        return webSearchFilter;
    }

    /**
     * Returns the websearch SearchManager, not the results SearchManager returned by
     * getSearchManager().
     */
    public static synchronized com.teltevio.androidapp.websearch.SearchManager getWebSearchManager() {
        if (webSearchManager == null) {
        	webSearchManager = new com.teltevio.androidapp.websearch.SearchManager();
        }
        return webSearchManager;
    }

}
