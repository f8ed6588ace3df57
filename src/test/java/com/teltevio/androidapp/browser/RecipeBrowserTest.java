/*
 * Robolectric tests drive the recipe browser through a BrowserScreen helper and check the grid,
 * search, side-pane filters with their chips and counts, the navigation to other screens and the
 * round trip through the editor. Each test builds a fresh BrowserScreen and acts either on real
 * views or on the SearchFilters and search engine taken from ServiceRegistry. Most results arrive
 * asynchronously, so the tests hand TestSupport.idleUntil the condition that must hold before they
 * assert. The private helpers read side-pane tree rows as "label count" strings and tap rows by
 * label. saveInEditor plays the host's lifecycle around a separately built editor activity.
 */
package com.teltevio.androidapp.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.rcpeditor.RecipeEditorActivity;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.RecipeQuery;
import com.teltevio.androidapp.services.results.SearchFilters;
import com.teltevio.androidapp.services.results.SearchResult;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecipeBrowserTest {

  /**
   * JUnit runs this after every test, whether it passed or failed. The tests change shared objects
   * reached through ServiceRegistry, such as filters and recipes, and TestSupport.reset is the
   * only call made between tests.
   */
  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  /**
   * Looks the id up under the given view and casts it to TextView, so a wrong id fails with a
   * NullPointerException or ClassCastException instead of an assertion message.
   */
  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /**
   * The SearchView is the action view of the search menu item, so the screen's options menu must
   * already have been built.
   */
  private static SearchView searchView(BrowserScreen screen) throws Exception {
    return (SearchView) screen.menu().findItem(R.id.recipe_browser_menu_search).getActionView();
  }

  /** The rows of a side pane tree as "label count". */
  private static List<String> rows(ListView tree) {
    List<String> rows = new ArrayList<>();
    // Each row is built afresh from the adapter with a null convertView, so the text reflects the
    // adapter's current data even if the list is not laid out. For example, a folder row comes out
    // as "Soups 1".
    for (int i = 0; i < tree.getAdapter().getCount(); i++) {
      View row = tree.getAdapter().getView(i, null, tree);
      rows.add(text(row, R.id.item_tree_view_text) + " " + text(row, R.id.item_tree_view_count));
    }
    return rows;
  }

  /**
   * Returns the first row whose text starts with the label plus a space. If no row matches, it
   * fails with an AssertionError that lists all rows, which makes a wrong expectation easy to
   * read.
   */
  private static int rowPosition(ListView tree, String label) {
    List<String> rows = rows(tree);
    for (int i = 0; i < rows.size(); i++) {
      if (rows.get(i).startsWith(label + " ")) {
        return i;
      }
    }
    throw new AssertionError("no row " + label + " in " + rows);
  }

  /** Taps a row of a side pane tree, which checks or unchecks it. */
  private static void clickRow(ListView tree, String label) {
    int i = rowPosition(tree, label);
    // The click goes through the ListView's item click path with a freshly built row view, the
    // position and the adapter's item id, as a real tap would.
    tree.performItemClick(tree.getAdapter().getView(i, null, tree), i, tree.getAdapter().getItemId(i));
  }

  /** Taps the expand arrow of a row of a side pane tree. */
  private static void expandRow(ListView tree, String label) {
    int i = rowPosition(tree, label);
    // The click lands on the arrow of a freshly built row view, not a row on screen, so it reaches
    // whatever click handling the adapter attaches to that arrow.
    tree.getAdapter().getView(i, null, tree).findViewById(R.id.item_tree_view_arrow).performClick();
  }

  @Test
  public void gridListsEveryRecipeWithStarsHeartAndThumbnail() {
    BrowserScreen screen = new BrowserScreen();
    assertEquals(List.of("Chocolate mousse", "Leek quiche", "Lentil soup"), screen.titles());

    GridView grid = screen.grid();
    // Waits until three children exist and the first and third thumbnails report a loaded picture.
    // Otherwise the children read below might not yet exist.
    TestSupport.idleUntil(() -> grid.getChildCount() == 3
        && BrowserScreen.pictureLoaded((ImageView) grid.getChildAt(0).findViewById(R.id.recipe_list_item_img))
        && BrowserScreen.pictureLoaded((ImageView) grid.getChildAt(2).findViewById(R.id.recipe_list_item_img)));
    View mousse = grid.getChildAt(0);
    View soup = grid.getChildAt(2);
    // Ratings are floats, so they are compared within 0.01.
    assertEquals(4.5f, ((RatingBar) mousse.findViewById(R.id.recipe_list_item_rating)).getRating(), 0.01);
    assertEquals(3.5f, ((RatingBar) soup.findViewById(R.id.recipe_list_item_rating)).getRating(), 0.01);
    // The heart follows the favourite flag: the mousse is a favourite, the (tried) soup is not.
    assertNotNull(((TextView) mousse.findViewById(R.id.recipe_list_item_title)).getCompoundDrawables()[2]);
    assertNull(((TextView) soup.findViewById(R.id.recipe_list_item_title)).getCompoundDrawables()[2]);
  }

  @Test
  public void searchViewShowsOnlyMatchesBestFirstAndItsChipClearsThem() throws Exception {
    BrowserScreen screen = new BrowserScreen();
    // The added recipe has "leek" only in its ingredients, not in its title.
    BrowserScreen.addRecipe("Braised chicken", 1, "<ingLine>1 leek, sliced</ingLine>", "<insLine>Braise.</insLine>");

    // Passing false sets the text without submitting, so the list update has to come from the
    // query text change alone.
    searchView(screen).setQuery("leek", false);

    // The title match ranks before the ingredient match, though the title order is the reverse.
    screen.waitForTitles("Leek quiche", "Braised chicken");
    View chip = screen.view(R.id.frag_recipe_list_view_keywords);
    TestSupport.idleUntil(() -> screen.view(R.id.frag_recipe_list_view_search_header).getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, chip.getVisibility());
    assertEquals("leek", ((TextView) chip).getText().toString());

    // Tapping the keyword chip must clear the query, bring back all four recipes in title order
    // and hide the search header.
    chip.performClick();

    screen.waitForTitles("Braised chicken", "Chocolate mousse", "Leek quiche", "Lentil soup");
    TestSupport.idleUntil(() -> screen.view(R.id.frag_recipe_list_view_search_header).getVisibility() == View.GONE);
  }

  @Test
  @Config(qualifiers = "fr")
  public void accentedAndElidedFrenchWordsMatch() throws Exception {
    BrowserScreen screen = new BrowserScreen();
    SearchView search = searchView(screen);

    // The four queries test, in turn: an unaccented word, an elided word with a capital, an
    // accented word in upper case, and two words together, where the second pair matches only one
    // recipe.
    search.setQuery("creme", false);
    screen.waitForTitles("Quiche aux poireaux");
    search.setQuery("l'Huile", false);
    screen.waitForTitles("Soupe aux lentilles");
    search.setQuery("ÉBULLITION", false);
    screen.waitForTitles("Soupe aux lentilles");
    search.setQuery("d'oeufs chocolat", false);
    screen.waitForTitles("Mousse au chocolat");
  }

  @Test
  public void sidePaneFiltersTheGridAndShowsTheirChips() {
    BrowserScreen screen = new BrowserScreen();
    ListView folders = (ListView) screen.view(R.id.frag_filter_recipes_folderFilterTreeView);
    // Each folder holds one of the three recipes at the start.
    TestSupport.idleUntil(() -> rows(folders).equals(List.of("Desserts 1", "Main dishes 1", "Soups 1")));

    // Tapping a folder row checks it and tapping it again unchecks it, so the second tap below
    // brings back all three recipes.
    clickRow(folders, "Soups");
    screen.waitForTitles("Lentil soup");
    TestSupport.idleUntil(() -> screen.view(R.id.frag_recipe_list_view_folder).getVisibility() == View.VISIBLE);
    assertEquals("Soups", text(screen.activity.getWindow().getDecorView(), R.id.frag_recipe_list_view_folder));
    clickRow(folders, "Soups");
    screen.waitForTitles("Chocolate mousse", "Leek quiche", "Lentil soup");

    ((TabHost) screen.view(R.id.activity_recipe_browser_SideFilterFragment)).setCurrentTab(1);
    ListView tags = (ListView) screen.view(R.id.frag_filter_recipes_tagFilterTreeView);
    // A category row counts 0 itself. Its count only shows up on its children once the row is
    // expanded.
    TestSupport.idleUntil(() -> rows(tags).contains("Main ingredients 0"));
    expandRow(tags, "Main ingredients");
    // Expanding inserts the four children directly under their category and before the next
    // category.
    assertEquals(List.of("Diets and characteristics 0", "Main ingredients 0", "Chocolate 1", "Eggs 2", "Legumes 1",
        "Vegetables 1", "Preparation methods 0"), rows(tags));
    clickRow(tags, "Legumes");
    screen.waitForTitles("Lentil soup");
    assertEquals("Legumes", text(screen.activity.getWindow().getDecorView(), R.id.frag_recipe_list_view_tags));
    screen.view(R.id.frag_recipe_list_view_tags).performClick();
    screen.waitForTitles("Chocolate mousse", "Leek quiche", "Lentil soup");

    ((TabHost) screen.view(R.id.activity_recipe_browser_SideFilterFragment)).setCurrentTab(0);
    View pane = screen.view(R.id.recipe_browser_side_filter_FoltersFilterView);
    ToggleButton favorites = (ToggleButton) pane.findViewById(R.id.frag_filter_recipes_favoriteToggle);
    // The badge is taken as the second child of the toggle's parent. It shows 2 because two of the
    // three recipes are favourites.
    BadgeView badge = (BadgeView) ((ViewGroup) favorites.getParent()).getChildAt(1);
    TestSupport.idleUntil(() -> "2".equals(badge.getText().toString()));
    favorites.performClick();
    screen.waitForTitles("Chocolate mousse", "Leek quiche");
    assertEquals(View.VISIBLE, screen.view(R.id.frag_recipe_list_view_fav).getVisibility());

    Spinner tried = (Spinner) pane.findViewById(R.id.frag_filter_recipes_togglesTried);
    // Positions 1 and 2 of the tried spinner each count 1, because with the favourites filter on,
    // one of the two favourites is tried and one is not.
    assertEquals("1", text(tried.getAdapter().getView(1, null, tried), R.id.item_tree_view_count));
    assertEquals("1", text(tried.getAdapter().getView(2, null, tried), R.id.item_tree_view_count));
    // Selecting position 2 leaves only the untried favourite and shows its "Not tried" chip.
    tried.setSelection(2);
    screen.waitForTitles("Chocolate mousse");
    assertEquals("Not tried", text(screen.activity.getWindow().getDecorView(), R.id.frag_recipe_list_view_triednottried));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void favouritesCountIsDrawnOnASolidBackground() {
    BrowserScreen screen = new BrowserScreen();
    View favorites = screen.view(R.id.recipe_browser_side_filter_FoltersFilterView).findViewById(R.id.frag_filter_recipes_favoriteToggle);
    BadgeView badge = (BadgeView) ((ViewGroup) favorites.getParent()).getChildAt(1);
    // A width above zero is also awaited, because Bitmap.createBitmap rejects a zero width or
    // height.
    TestSupport.idleUntil(() -> "2".equals(badge.getText().toString()) && badge.getWidth() > 0);

    Bitmap drawn = Bitmap.createBitmap(badge.getWidth(), badge.getHeight(), Bitmap.Config.ARGB_8888);
    badge.draw(new Canvas(drawn));
    // The pixel 2 px in from the left at half height must be fully opaque, so the count sits on a
    // solid background.
    assertEquals(0xFF, Color.alpha(drawn.getPixel(2, badge.getHeight() / 2)));
  }

  @Test
  public void navigationSpinnerStartsTheOtherScreensAndShowsTheBrowserOnReturn() {
    BrowserScreen screen = new BrowserScreen();
    Spinner navigation = (Spinner) screen.view(R.id.actionbar_spinner_nav);
    assertEquals(0, navigation.getSelectedItemPosition());

    // Passing false for animation makes the selection change without an animation. The listener
    // should then start the web search activity.
    navigation.setSelection(1, false);
    // peek leaves the started intent in place; the getNextStartedActivity below then takes it out.
    TestSupport.idleUntil(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
    assertEquals("com.teltevio.androidapp.websearch.WebSearchActivity",
        shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    // Plays the browser leaving and coming back. The main looper is then idled so that the resume
    // work runs before the spinner is expected back at position 0.
    screen.controller.pause().stop().restart().start().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, navigation.getSelectedItemPosition());

    navigation.setSelection(2, false);
    TestSupport.idleUntil(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
    assertEquals("com.teltevio.androidapp.grocerylist.GroceryListActivity",
        shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    screen.controller.pause().stop().restart().start().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, navigation.getSelectedItemPosition());
    // Resetting the spinner to 0 on return must not start an activity of its own. The earlier
    // intents were already taken out, so this is null only if none was started.
    assertNull(shadowOf(screen.activity).getNextStartedActivity());
  }

  /**
   * The host's part while the editor is on top: the browser is stopped, the editor built from the Intent it
   * fired saves the title, its result reaches the browser's onActivityResult, then the browser resumes.
   */
  private static int saveInEditor(BrowserScreen screen, String title) {
    // The request intent is kept so that the result can later be delivered for that same request.
    Intent intent = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
    // The browser is paused before the editor is built and stopped only after the editor is set
    // up, which is the order Android uses when one activity starts another.
    screen.controller.pause();
    RecipeEditorActivity editor = Robolectric.buildActivity(RecipeEditorActivity.class, intent).setup().get();
    screen.controller.stop();
    // The title field is only filled in once it is enabled.
    TestSupport.idleUntil(() -> editor.findViewById(R.id.recipe_editor_input_title).isEnabled());
    ((TextView) editor.findViewById(R.id.recipe_editor_input_title)).setText(title);
    shadowOf(editor).clickMenuItem(R.id.rcpeditor_bt_save);
    TestSupport.idleUntil(editor::isFinishing);
    // receiveResult hands the editor's result code and intent to the browser's onActivityResult
    // for the original request.
    shadowOf(screen.activity).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    screen.controller.restart().start().resume();
    // Returns the saved recipe's id from the result, or -1 if the extra is missing.
    return shadowOf(editor).getResultIntent().getIntExtra("recipeId", -1);
  }

  @Test
  public void newAndEditItemsStartTheEditorAndItsResultOpensTheRecipe() throws Exception {
    BrowserScreen screen = new BrowserScreen();
    assertTrue(screen.clickMenuItem(R.id.recipe_browser_menu_new));
    Intent newRecipe = shadowOf(screen.activity).getNextStartedActivity();
    assertEquals("com.teltevio.androidapp.rcpeditor.RecipeEditorActivity", newRecipe.getComponent().getClassName());
    // A new recipe is started without a recipeId extra, while editing passes the recipe's id.
    assertFalse(newRecipe.hasExtra("recipeId"));
    // The saved new recipe is listed, its page opens and the action bar shows the recipe items.
    int pie = saveInEditor(screen, "Rhubarb pie");
    // "Rhubarb pie" sorts last by title among the four.
    screen.waitForTitles("Chocolate mousse", "Leek quiche", "Lentil soup", "Rhubarb pie");
    screen.waitForPage(pie);
    assertTrue(screen.isRecipeOpen());
    assertTrue(screen.menu().findItem(R.id.recipe_browser_menu_edit).isVisible());
    screen.activity.onBackPressed();

    screen.openRecipe(1);
    assertTrue(screen.clickMenuItem(R.id.recipe_browser_menu_edit));
    assertEquals(1, shadowOf(screen.activity).getNextStartedActivity().getIntExtra("recipeId", -1));
    // Editing keeps the id, so the result carries 1 again.
    assertEquals(1, saveInEditor(screen, "Leek and bacon quiche"));

    // The pager page tagged with id 1 must show the new title, not only the grid.
    TestSupport.idleUntil(() -> "Leek and bacon quiche".equals(
        ((TextView) screen.pager().findViewWithTag(1).findViewById(R.id.recipe_page_title)).getText().toString()));
    screen.waitForTitles("Chocolate mousse", "Leek and bacon quiche", "Lentil soup", "Rhubarb pie");
  }

  @Test
  public void deleteItemAsksThenRemovesTheOpenRecipe() throws Exception {
    BrowserScreen screen = new BrowserScreen();
    // Opens the recipe with id 2, which is the one that drops from the grid once deletion is
    // confirmed.
    screen.openRecipe(2);

    assertTrue(screen.clickMenuItem(R.id.recipe_browser_menu_delete));
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    // Deletion only happens after the positive button of the confirmation dialog is pressed.
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    screen.waitForTitles("Chocolate mousse", "Leek quiche");
    TestSupport.idleUntil(() -> !screen.isRecipeOpen());
    // The deleted recipe must also be gone from the recipe manager's cache.
    assertNull(ServiceRegistry.getRecipeManager().getCachedRecipe(2));
  }

  @Test
  public void groceryAndSynchItemsStartTheirScreens() throws Exception {
    BrowserScreen screen = new BrowserScreen();
    screen.openRecipe(1);

    assertTrue(screen.clickMenuItem(R.id.recipe_browser_menu_grocery));
    Intent grocery = shadowOf(screen.activity).getNextStartedActivity();
    assertEquals("com.teltevio.androidapp.grocerylist.GroceryListActivity", grocery.getComponent().getClassName());
    // The grocery list receives the open recipe's id as ID_RECIPE_TO_ADD.
    assertEquals(1, grocery.getIntExtra("ID_RECIPE_TO_ADD", -1));

    // Earlier started services are cleared so that the next started service can only be the one
    // from the synch item.
    shadowOf(screen.activity.getApplication()).clearStartedServices();
    assertTrue(screen.clickMenuItem(R.id.recipe_browser_menu_synch));
    Intent synch = shadowOf(screen.activity.getApplication()).getNextStartedService();
    assertEquals("com.teltevio.androidapp.synch.SynchService", synch.getComponent().getClassName());
    // Idling lets the progress dialog fragment be added before it is looked up by tag.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(screen.activity.getFragmentManager().findFragmentByTag("SynchProgressDialog") instanceof SynchProgressDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  @Config(qualifiers = "sw600dp")
  public void tabletLayoutShowsTabsAndTheNarrowListBesideTheRecipe() {
    BrowserScreen screen = new BrowserScreen();
    assertTrue(screen.view(R.id.activity_recipe_browser_RecipeBrowserLayout) instanceof RecipeBrowserTabletLayout);
    assertEquals(View.VISIBLE, screen.view(R.id.actionbar_title).getVisibility());
    ViewGroup tabs = (ViewGroup) screen.view(R.id.actionbar_tabs_nav);
    assertEquals(3, tabs.getChildCount());
    assertTrue(tabs.getChildAt(0).isSelected());

    RecipePage page = screen.openRecipe(0);
    assertEquals("Chocolate mousse", ((TextView) page.findViewById(R.id.recipe_page_title)).getText().toString());
    View recipeView = screen.view(R.id.activity_recipe_browser_tablet_layout_recipeViewParent);
    assertEquals(View.VISIBLE, recipeView.getVisibility());
    GridView narrowList = (GridView) screen.view(R.id.activity_recipe_browser_tablet_layout_RecipeListFragment)
        .findViewById(R.id.rcpListView);
    // The narrow list beside the open recipe must still hold all three recipes.
    TestSupport.idleUntil(() -> narrowList.getAdapter().getCount() == 3);

    // The third tab starts the grocery list, like position 2 of the phone spinner.
    tabs.getChildAt(2).performClick();
    assertEquals("com.teltevio.androidapp.grocerylist.GroceryListActivity",
        shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  @Config(qualifiers = "sw600dp")
  public void tabletNarrowListTapShowsAnotherRecipeWhileOneIsOpen() {
    BrowserScreen screen = new BrowserScreen();
    screen.openRecipe(0);
    GridView narrowList = (GridView) screen.view(R.id.activity_recipe_browser_tablet_layout_RecipeListFragment)
        .findViewById(R.id.rcpListView);
    TestSupport.idleUntil(() -> narrowList.getAdapter().getCount() == 3);

    narrowList.performItemClick(narrowList.getAdapter().getView(2, null, narrowList), 2, narrowList.getAdapter().getItemId(2));
    // The page is awaited by the item id of position 2, not by the position, so the check holds
    // whatever ids the recipes have.
    assertEquals("Lentil soup", text(screen.waitForPage((int) narrowList.getAdapter().getItemId(2)), R.id.recipe_page_title));
  }

  @Test
  public void sortIsByTitleIgnoringAccentsThenBestWhileKeywordsAreSet() throws Exception {
    BrowserScreen screen = new BrowserScreen();
    // Both added recipes go into folder 3. Their titles test how case and accents affect the
    // order.
    BrowserScreen.addRecipe("Éclairs", 3, "<ingLine>4 eggs</ingLine>", "<insLine>Bake.</insLine>");
    BrowserScreen.addRecipe("apple crumble", 3, "<ingLine>6 apples</ingLine>", "<insLine>Bake.</insLine>");
    SearchFilters filters = ServiceRegistry.getSearchFilters();

    // A filter change runs the search again, now with the added recipes.
    filters.setFavorite(false);
    // In title order, lower-case "apple crumble" comes first and "Éclairs" sits between C and L,
    // so neither case nor the accent moves them.
    screen.waitForTitles("apple crumble", "Chocolate mousse", "Éclairs", "Leek quiche", "Lentil soup");
    filters.setKeywords("eggs");
    // A keyword query uses sort 1. The query with no keywords further down uses sort 2.
    assertEquals(1, filters.toQuery().getSort());
    // Of the five recipes, only one matches both words.
    filters.setKeywords("eggs chocolate");
    assertEquals(1, filters.toQuery().getSort());
    screen.waitForTitles("Chocolate mousse");
    // Clearing the keywords goes back to the title order, even with another filter left.
    filters.setFolder(ServiceRegistry.getFolderManager().getFolder(3));
    filters.setKeywords("");
    assertEquals(2, filters.toQuery().getSort());
    // With folder 3 left on, the three recipes in that folder come back in title order.
    screen.waitForTitles("apple crumble", "Chocolate mousse", "Éclairs");
  }

  @Test
  public void countsLeaveOutTheirOwnFilterAndFollowTheOthers() {
    // The screen is created but not kept; the queries below go straight to the search engine.
    new BrowserScreen();
    RecipeQuery query = new RecipeQuery();
    query.setKeywords("eggs");
    SearchResult eggs = ServiceRegistry.getSearchEngine().search(query);
    // Two recipes match "eggs", split 1, 0 and 1 over folders 1 to 3, and both carry tag 11.
    assertEquals(2, eggs.getNbrRecipes());
    assertEquals(List.of(1, 0, 1), List.of(eggs.getNbrRecipesInFolder(1), eggs.getNbrRecipesInFolder(2), eggs.getNbrRecipesInFolder(3)));
    assertEquals(2, eggs.getNbrRecipesWithTag(11));
    // Of the two matches, both are favourites, one is tried and one is not.
    assertEquals(List.of(2, 1, 1), List.of(eggs.getNbrFavorites(), eggs.getNbrTried(), eggs.getNbrNotTried()));

    // A folder leaves the folder counts as they were, and narrows the tag counts.
    query.setFolderId(3);
    SearchResult desserts = ServiceRegistry.getSearchEngine().search(query);
    // With folder 3 added, one recipe matches. The folder counts stay 1, 0, 1 because they ignore
    // the folder filter, while the tag and favourite counts shrink to that single recipe.
    assertEquals(1, desserts.getNbrRecipes());
    assertEquals(List.of(1, 0, 1), List.of(desserts.getNbrRecipesInFolder(1), desserts.getNbrRecipesInFolder(2),
        desserts.getNbrRecipesInFolder(3)));
    assertEquals(1, desserts.getNbrRecipesWithTag(11));
    assertEquals(List.of(1, 0, 1), List.of(desserts.getNbrFavorites(), desserts.getNbrTried(), desserts.getNbrNotTried()));

    // A tag leaves the tag counts as they were, and narrows the folder counts.
    RecipeQuery tagged = new RecipeQuery();
    tagged.setAndTags(List.of(ServiceRegistry.getTagManager().getCategory(12)));
    SearchResult chocolate = ServiceRegistry.getSearchEngine().search(tagged);
    // One recipe carries tag 12. Tag 11 still counts 2 because tag counts ignore the tag filter,
    // and folder 1 drops to 0 because folder counts follow it.
    assertEquals(1, chocolate.getNbrRecipes());
    assertEquals(2, chocolate.getNbrRecipesWithTag(11));
    assertEquals(0, chocolate.getNbrRecipesInFolder(1));
  }

  @Test
  public void eachChipClearsOnlyItsOwnFilter() {
    BrowserScreen screen = new BrowserScreen();
    SearchFilters filters = ServiceRegistry.getSearchFilters();
    // Every kind of filter is set at once, so each chip can be checked for clearing only its own
    // filter.
    filters.setKeywords("e");
    filters.setFolder(ServiceRegistry.getFolderManager().getFolder(3));
    filters.setCheckedTags(List.of(ServiceRegistry.getTagManager().getCategory(11)));
    // Only the first match, in title order, is asserted to be listed.
    filters.setFilters(true, false, false, true, false);
    screen.waitForTitles("Chocolate mousse");
    View header = screen.view(R.id.frag_recipe_list_view_search_header);
    TestSupport.idleUntil(() -> header.getVisibility() == View.VISIBLE
        && screen.view(R.id.frag_recipe_list_view_triednottried).getVisibility() == View.VISIBLE);
    ToggleButton favorites = (ToggleButton) screen.view(R.id.recipe_browser_side_filter_FoltersFilterView)
        .findViewById(R.id.frag_filter_recipes_favoriteToggle);
    // The favourites toggle in the side pane follows the filter that was set in code.
    assertTrue(favorites.isChecked());

    screen.view(R.id.frag_recipe_list_view_triednottried).performClick();
    // Clearing the tried chip keeps the favourite flag on.
    assertEquals(List.of(true, false, false), List.of(filters.isFavorite(), filters.isTried(), filters.isNotTried()));
    screen.view(R.id.frag_recipe_list_view_folder).performClick();
    assertNull(filters.getFolder());
    // Dropping the folder lets the second recipe back in.
    screen.waitForTitles("Chocolate mousse", "Leek quiche");
    screen.view(R.id.frag_recipe_list_view_fav).performClick();
    assertFalse(filters.isFavorite());
    // Clearing the favourites chip also unchecks the side-pane toggle.
    TestSupport.idleUntil(() -> !favorites.isChecked());
    screen.view(R.id.frag_recipe_list_view_tags).performClick();
    assertTrue(filters.getCheckedTags().isEmpty());
    // After the three other chips are cleared, the keywords "e" remain, and only the keyword chip
    // is still shown.
    assertEquals("e", filters.getKeywords());
    TestSupport.idleUntil(() -> screen.view(R.id.frag_recipe_list_view_keywords).getVisibility() == View.VISIBLE
        && screen.view(R.id.frag_recipe_list_view_folder).getVisibility() == View.GONE
        && screen.view(R.id.frag_recipe_list_view_tags).getVisibility() == View.GONE
        && screen.view(R.id.frag_recipe_list_view_fav).getVisibility() == View.GONE);
    screen.view(R.id.frag_recipe_list_view_keywords).performClick();
    // With the keywords cleared too, no criteria remain, so all recipes return and the header
    // hides.
    assertFalse(filters.hasCriteria());
    screen.waitForTitles("Chocolate mousse", "Leek quiche", "Lentil soup");
    TestSupport.idleUntil(() -> header.getVisibility() == View.GONE);
  }
}
