package com.teltevio.androidapp.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.services.ServiceRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The recipe browser as the tests drive it: the launcher started as the host does, and what its
 * screen shows.
 */
class BrowserScreen {

  final ActivityController<RecipeBrowserActivity> controller;
  final RecipeBrowserActivity activity;

  /** Starts the launcher, then the main service it asked for, and waits until the grid lists recipes. */
  BrowserScreen() {
    controller = Robolectric.buildActivity(RecipeBrowserActivity.class).setup();
    activity = controller.get();
    TestSupport.startMainService();
    // The grid fills in only after the service is RUNNING, so a screen built here always has
    // recipes listed.
    TestSupport.idleUntil(() -> grid().getAdapter().getCount() > 0);
  }

  GridView grid() {
    return (GridView) activity.findViewById(R.id.rcpListView);
  }

  List<String> titles() {
    List<String> titles = new ArrayList<>();
    GridView grid = grid();
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      // A null convertView gives a freshly inflated cell, so every position can be read, even one
      // that is off screen.
      View cell = grid.getAdapter().getView(i, null, grid);
      titles.add(((TextView) cell.findViewById(R.id.recipe_list_item_title)).getText().toString());
    }
    return titles;
  }

  /** Waits until the grid lists exactly these titles. */
  void waitForTitles(String... titles) {
    // Order matters: List.equals compares the titles element by element.
    TestSupport.idleUntil(() -> titles().equals(List.of(titles)));
  }

  /** The options menu the activity built for its action bar. */
  Menu menu() throws Exception {
    // The name must match the activity's field, or getDeclaredField throws NoSuchFieldException.
    Field field = RecipeBrowserActivity.class.getDeclaredField("optionsMenu");
    field.setAccessible(true);
    return (Menu) field.get(activity);
  }

  boolean clickMenuItem(int id) {
    return shadowOf(activity).clickMenuItem(id);
  }

  View view(int id) {
    return activity.findViewById(id);
  }

  boolean isRecipeOpen() {
    return ((RecipeViewListener) view(R.id.activity_recipe_browser_RecipeBrowserLayout)).isOpen();
  }

  ViewPager pager() {
    return (ViewPager) view(R.id.recipe_viewpager);
  }

  /** Taps the grid cell at this position and waits until the page of its recipe is shown. */
  RecipePage openRecipe(int position) {
    GridView grid = grid();
    // The adapter's item id is the recipe id. Pages are found by that id boxed as an Integer,
    // since findViewWithTag compares with equals.
    int recipeId = (int) grid.getAdapter().getItemId(position);
    grid.performItemClick(grid.getChildAt(position), position, recipeId);
    return waitForPage(recipeId);
  }

  /** Waits until the pager's current page shows the given recipe. */
  RecipePage waitForPage(int recipeId) {
    TestSupport.idleUntil(() -> {
      RecipePage page = (RecipePage) pager().findViewWithTag(recipeId);
      // A page can exist before the pager has moved to it, and its title fills in later, so all
      // three conditions must hold.
      return page != null && ((RecipeViewPager.RecipePagerAdapter) pager().getAdapter()).getRecipe(pager().getCurrentItem())
          .getRecipeId() == recipeId && ((TextView) page.findViewById(R.id.recipe_page_title)).length() > 0;
    });
    return (RecipePage) pager().findViewWithTag(recipeId);
  }

  /** Whether Picasso has put a loaded picture into this view (its placeholders are plain drawables). */
  static boolean pictureLoaded(ImageView view) {
    Drawable drawable = view.getDrawable();
    return drawable instanceof BitmapDrawable && drawable.getClass() != BitmapDrawable.class;
  }

  /** Adds a recipe through the app's recipe service, as the editor saves one. */
  static FullRecipe addRecipe(String title, int folderId, String ingredients, String instructions) throws Exception {
    FullRecipe recipe = new FullRecipe();
    recipe.setTitle(title);
    recipe.setCategoryId(folderId);
    // The ingredients and instructions are wrapped in their root tags, as the recipe stores them.
    recipe.setIngredients("<ingredients>" + ingredients + "</ingredients>");
    recipe.setInstructions("<instructions>" + instructions + "</instructions>");
    recipe.setTags("");
    recipe.setCreationDate(new java.util.Date());
    recipe.setModificationDate(new java.util.Date());
    ServiceRegistry.getRecipeManager().saveRecipe(recipe);
    return recipe;
  }

  /** Long-presses a row and picks an item of the context menu that opens. */
  static void longPressAndPick(View row, String item) {
    row.performLongClick();
    // The context menu opens as an AlertDialog. The latest one is taken, so no other dialog may
    // open between the press and this call.
    AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    ListAdapter items = menu.getListView().getAdapter();
    for (int i = 0; i < items.getCount(); i++) {
      // Matches each item by its string form, and only the first equal item is clicked.
      if (items.getItem(i).toString().equals(item)) {
        shadowOf(menu).clickOnItem(i);
        return;
      }
    }
    throw new AssertionError("no menu item " + item);
  }
}
