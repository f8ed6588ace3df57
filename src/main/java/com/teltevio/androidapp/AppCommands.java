package com.teltevio.androidapp;

import android.content.Intent;

/**
 * Commands posted on the event bus, and the intents that start the screens (named by class name, so
 * that the commands do not depend on the screens).
 */
public class AppCommands {

  /** Cancels the running synchronization. */
  public static class NoOpCommandOne {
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
      setClassName(CollectionneurApp.getInstance(), "com.teltevio.androidapp.browser.RecipeBrowserActivity");
      if (bringToFront) {
        setFlags(FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP);
      }
    }
  }

  public static class StartWebSearchActivityIntent extends Intent {
    public StartWebSearchActivityIntent() {
      setClassName(CollectionneurApp.getInstance(), "com.teltevio.androidapp.websearch.WebSearchActivity");
    }
  }

  public static class StartGroceryListIntent extends Intent {
    public StartGroceryListIntent() {
      setClassName(CollectionneurApp.getInstance(), "com.teltevio.androidapp.grocerylist.GroceryListActivity");
    }
  }

  public static class OpenRecipeEditorIntent extends Intent {
    public OpenRecipeEditorIntent(byte[] recipeData) {
      setClassName(CollectionneurApp.getInstance(), "com.teltevio.androidapp.rcpeditor.RecipeEditorActivity");
      putExtra("autoImportedRecipe", recipeData);
    }
  }
}
