package com.teltevio.androidapp;

import android.graphics.Bitmap;

import com.teltevio.androidapp.browser.BaseRecipeViewPanel.RecipeViewState;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.services.results.SearchResult;
import com.teltevio.androidapp.tasks.ChangeType;
import com.teltevio.androidapp.websearch.InitialData;
import com.teltevio.androidapp.websearch.SearchHit;
import com.teltevio.androidapp.websearch.SearchResults;

/**
 * The events posted on the event bus, one class per event.
 */
public class EventMessages {

  /** The main service is running: screens waiting for it reload. */
  public static class ServiceRunningEvent {
  }

  public static class MealPlanLoadedEvent {
  }

  public static class MealPlanChangedEvent {
  }

  public static class BackButtonEvent {
  }

  public static class ChangesEvent {
    private int changesType;
    public ChangesEvent(int changesType) { this.changesType = changesType; }
    public int getChangesType() { return changesType; }
  }

  public static class ChangesTypeEvent {
    private int changesType;
    public ChangesTypeEvent(int changesType) { this.changesType = changesType; }
    public int getChangesType() { return changesType; }
  }

  public static class FolderEditEvent {
    private Folder folder;
    private ChangeType changeType;
    public FolderEditEvent(Folder folder, ChangeType changeType) { this.folder = folder; this.changeType = changeType; }
    public Folder getFolder() { return folder; }
    public ChangeType getChangeType() { return changeType; }
  }

  public static class TagEditEvent {
    private Tag tag;
    private ChangeType changeType;
    public TagEditEvent(Tag tag, ChangeType changeType) { this.tag = tag; this.changeType = changeType; }
    public Tag getTag() { return tag; }
    public ChangeType getChangeType() { return changeType; }
  }

  public static class QueryResultEvent {
    private SearchResult queryResult;
    public QueryResultEvent(SearchResult queryResult) { this.queryResult = queryResult; }
    public SearchResult getQueryResult() { return queryResult; }
  }

  public static class RecipeSavedEvent {
    private int recipeSavedId;
    public RecipeSavedEvent(int recipeSavedId) { this.recipeSavedId = recipeSavedId; }
    public int getRecipeSavedId() { return recipeSavedId; }
  }

  /** Posted when a recipe was deleted. */
  public static class RecipeDeletedEvent {
    private int recipeId;
    public RecipeDeletedEvent(int recipeId) { this.recipeId = recipeId; }
    public int getRecipeId() { return recipeId; }
  }

  public static class RecipeEvent {
    private FullRecipe recipe;
    public RecipeEvent(FullRecipe recipe) { this.recipe = recipe; }
    public FullRecipe getRecipe() { return recipe; }
  }

  public static class RecipePositionEvent {
    private int recipeId;
    private int position;
    public RecipePositionEvent(int recipeId, int position) { this.recipeId = recipeId; this.position = position; }
    public int getRecipeId() { return recipeId; }
    public int getPosition() { return position; }
  }

  public static class RecipeVisibilityEvent {
    private RecipeViewState state;
    public RecipeVisibilityEvent(RecipeViewState state) { this.state = state; }
    public RecipeViewState getState() { return state; }
    public boolean isRecipeViewOpening() { return state == RecipeViewState.RECIPE_VIEW_OPENING; }
  }

  public static class RecipeIdEvent {
    private int recipeId;
    public RecipeIdEvent(int recipeId) { this.recipeId = recipeId; }
    public int getRecipeId() { return recipeId; }
  }

  public static class ScrollingEvent {
    private boolean scrolling;
    public ScrollingEvent(boolean scrolling) { this.scrolling = scrolling; }
    public boolean isScrolling() { return scrolling; }
  }

  public static class RecipeImportEvent {
    public enum ImportStatus { SUCCESS, FAILED, CANCELLED }
    private byte[] recipeData;
    private String url;
    private ImportStatus importStatus;
    public RecipeImportEvent(byte[] recipeData, String url, ImportStatus importStatus) {
      this.recipeData = recipeData;
      this.url = url;
      this.importStatus = importStatus;
    }
    public byte[] getRecipeData() { return recipeData; }
    public String getUrl() { return url; }
    public ImportStatus getImportStatus() { return importStatus; }
  }

  public static class ProgressEvent {
    private String message;
    private int percent;
    private boolean done;
    public ProgressEvent(String message, int percent, boolean done) { this.message = message; this.percent = percent; this.done = done; }
    public String getMessage() { return message; }
    public int getPercent() { return percent; }
    public boolean isDone() { return done; }
  }

  public static class SynchResultEvent {
    public enum SynchError {
      SYNCH_GENERIC_ERROR, AUTHENTICATION_FAILED, SYNCH_ALREADY_IN_PROGRESS_ON_SERVER, SYNCH_CANCELLED_BY_USER,
      SYNCH_CREDENTIALS_REQUESTED
    }
    private SynchError error;
    private boolean changesOccured;
    public SynchResultEvent(SynchError error) { this.error = error; }
    public SynchResultEvent(boolean changesOccured) { this.changesOccured = changesOccured; }
    public SynchError getError() { return error; }
    public boolean isChangesOccured() { return changesOccured; }
  }

  public static class FavIconEvent {
    private int siteId;
    private Bitmap image;
    public FavIconEvent(int siteId, Bitmap image) { this.siteId = siteId; this.image = image; }
    public int getSiteId() { return siteId; }
    public Bitmap getImage() { return image; }
  }

  public static class WebSearchDataEvent {
    private InitialData data;
    public WebSearchDataEvent(InitialData data) { this.data = data; }
    public InitialData getData() { return data; }
  }

  public static class WebSearchResultEvent {
    private SearchResults result;
    public WebSearchResultEvent(SearchResults result) { this.result = result; }
    public SearchResults getResult() { return result; }
  }

  public static class WebRecipeEvent {
    private SearchHit recipe;
    public WebRecipeEvent(SearchHit recipe) { this.recipe = recipe; }
    public SearchHit getRecipe() { return recipe; }
  }
}
