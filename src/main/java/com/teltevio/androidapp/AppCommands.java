package com.teltevio.androidapp;

import android.content.Intent;

import com.teltevio.androidapp.browser.RecipeBrowserActivity;
import com.teltevio.androidapp.grocerylist.GroceryListActivity;
import com.teltevio.androidapp.rcpeditor.RecipeEditorActivity;
import com.teltevio.androidapp.websearch.WebSearchActivity;

/**
 * Commands posted on the event bus, and the intents that start the screens.
 */
public class AppCommands {

  /** Cancels the running synchronization. */
  public static class CancelSynchCommand {
  }

  /** Opens a recipe of the list. */
  public static class RecipeReference {
    private int recipeId;

    public RecipeReference(int recipeId) {
      this.recipeId = recipeId;
    }

    public int getRecipeId() {
      return recipeId;
    }
  }

  public static class StartRecipeBrowserActivityIntent extends Intent {
    /**
     * @param bringToFront brings back the running recipe browser instead of starting another one
     */
    public StartRecipeBrowserActivityIntent(boolean bringToFront) {
      super(CollectionneurApp.getInstance(), RecipeBrowserActivity.class);
      if (bringToFront) {
        setFlags(FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP);
      }
    }
  }

  public static class StartWebSearchActivityIntent extends Intent {
    public StartWebSearchActivityIntent() {
      super(CollectionneurApp.getInstance(), WebSearchActivity.class);
    }
  }

  public static class StartGroceryListIntent extends Intent {
    public StartGroceryListIntent() {
      super(CollectionneurApp.getInstance(), GroceryListActivity.class);
    }
  }

  public static class OpenRecipeEditorIntent extends Intent {
    public OpenRecipeEditorIntent(byte[] recipeData) {
      super(CollectionneurApp.getInstance(), RecipeEditorActivity.class);
      putExtra("autoImportedRecipe", recipeData);
    }
  }
}
