/*
 * Exercises folder and tag management through the side pane and the folder manager: adding,
 * renaming, moving and deleting through the trees' context menus and edit dialogs, the grid and
 * recipe counts that follow, and the cascade when a folder is deleted. The UI tests launch the
 * activity and the main service, then drive the trees, dialogs and grid. The later tests start
 * only the service and call FolderManager directly. Most tests end with restart, so what they
 * assert must have been read back from storage.
 */
package com.teltevio.androidapp.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.browser.filter.SideFilterFragment;
import com.teltevio.androidapp.data.jdbc.H2Database;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.TreeNode;
import com.teltevio.androidapp.services.FolderManager;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.RecipeQuery;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FolderTagTest {

  /**
   * Set by launch; restart replaces both with the new activity's objects.
   */
  private RecipeBrowserActivity activity;
  private SideFilterFragment side;

  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  private void launch() {
    activity = Robolectric.buildActivity(RecipeBrowserActivity.class).setup().get();
    TestSupport.startMainService();
    side = (SideFilterFragment) activity.getFragmentManager().findFragmentById(R.id.activity_recipe_browser_SideFilterFragment);
  }

  private void restart() throws Exception {
    // The reset closes the database and the index and clears the registry, so the new launch reads
    // everything back from disk.
    TestSupport.reset();
    launch();
  }

  private ListView folderTree() {
    return side.getFolderFilterView().getFolderTreeView();
  }

  private ListView tagTree() {
    ((TabHost) side.getView()).setCurrentTab(1);
    return side.getTagFilterView().getTagTreeView();
  }

  private static int rowOf(ListView list, String name) {
    // Searches the adapter, which holds only the rows the tree shows, so a child of a collapsed
    // node gives -1 just like a missing name.
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      if (((TreeNode) adapter.getItem(i)).getName().equals(name)) {
        return i;
      }
    }
    return -1;
  }

  /** Waits until the row is laid out and returns its view. */
  private static View row(ListView list, String name) {
    // Waits until the adapter has the row and the list has laid out more children than its index,
    // then turns the adapter index into a child index.
    TestSupport.idleUntil(() -> rowOf(list, name) >= 0 && list.getChildCount() > rowOf(list, name));
    return list.getChildAt(rowOf(list, name) - list.getFirstVisiblePosition());
  }

  private AlertDialog shownDialog(String tag) {
    // show commits a fragment transaction; running the pending transactions lets findFragmentByTag
    // find the dialog.
    activity.getFragmentManager().executePendingTransactions();
    return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  /** Fills the folder or tag dialog: name, parent picked by its label in the spinner, then Save. */
  private static void fillAndSave(AlertDialog dialog, int nameId, String name, int spinnerId, String parent) {
    ((EditText) dialog.findViewById(nameId)).setText(name);
    // With a null parent the spinner keeps the dialog's own choice, which is why those callers
    // pass 0 as its id.
    if (parent != null) {
      Spinner spinner = (Spinner) dialog.findViewById(spinnerId);
      // Every matching label is selected in turn, so if labels repeat, the last match wins.
      for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
        if (((TreeNode) spinner.getAdapter().getItem(i)).getName().equals(parent)) {
          spinner.setSelection(i);
        }
      }
    }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
  }

  /** The recipe count a row of a side pane tree shows. */
  private static String count(View row) {
    // The count is read as the displayed text, for example "1" for Main dishes before a move.
    return ((TextView) row.findViewById(R.id.item_tree_view_count)).getText().toString();
  }

  private static int count(String sql, Object... values) throws Exception {
    // Binds the values as 1-based parameters and returns the integer in the first column of the
    // first row.
    PreparedStatement st = ((H2Database) ServiceRegistry.getDataManager()).getConnection().prepareStatement(sql);
    for (int i = 0; i < values.length; i++) {
      st.setObject(i + 1, values[i]);
    }
    ResultSet rs = st.executeQuery();
    rs.next();
    return rs.getInt(1);
  }

  private static int recipesInFolder(int folderId) {
    // Counts through the search engine, so the result reflects the index rather than the tree.
    RecipeQuery query = new RecipeQuery();
    query.setFolderId(folderId);
    return ServiceRegistry.getSearchEngine().search(query).getNbrRecipes();
  }

  @Test
  public void addFolderUnderAParent() throws Exception {
    launch();
    ListView tree = folderTree();
    BrowserScreen.longPressAndPick(row(tree, "Soups"), activity.getString(R.string.folder_context_menu_add));
    // No spinner and no parent: the dialog opened from the Soups row's add item must supply Soups
    // as the parent, as the check after the restart shows.
    fillAndSave(shownDialog("FolderEditDialog"), R.id.dlg_edit_folder_tbFolderName, "Cold soups", 0, null);

    // The tree is rebuilt at once: the parent gets an arrow that opens onto the new folder.
    View arrow = row(tree, "Soups").findViewById(R.id.item_tree_view_arrow);
    TestSupport.idleUntil(() -> arrow.getVisibility() == View.VISIBLE);
    arrow.performClick();
    // Once Soups is expanded, the new child sits on the row just after it.
    assertEquals(rowOf(tree, "Soups") + 1, rowOf(tree, "Cold soups"));

    restart();
    // The test treats id 2 as Soups; after the restart the new folder must be its only child.
    Folder soups = ServiceRegistry.getFolderManager().getFolder(2);
    assertEquals(1, soups.getChildren().size());
    assertEquals("Cold soups", soups.getChildren().get(0).getLabel());
  }

  @Test
  public void renameAndMoveAFolderKeepsItsRecipesUnderTheFolderFilter() throws Exception {
    launch();
    ListView tree = folderTree();
    BrowserScreen.longPressAndPick(row(tree, "Soups"), activity.getString(R.string.folder_context_menu_edit));
    fillAndSave(shownDialog("FolderEditDialog"), R.id.dlg_edit_folder_tbFolderName, "Soups and broths",
        R.id.dlg_edit_folder_cbParentFolder, "Main dishes");

    // The tree shows it under its new parent.
    TestSupport.idleUntil(() -> rowOf(tree, "Soups and broths") < 0 && tree.getCount() == 2);
    row(tree, "Main dishes").findViewById(R.id.item_tree_view_arrow).performClick();
    assertEquals(rowOf(tree, "Main dishes") + 1, rowOf(tree, "Soups and broths"));

    // Tapping the new parent filters the grid on it and its sub-folders: the moved soup is found.
    View mainDishes = row(tree, "Main dishes");
    tree.performItemClick(mainDishes, rowOf(tree, "Main dishes"), tree.getItemIdAtPosition(rowOf(tree, "Main dishes")));
    GridView grid = (GridView) activity.findViewById(R.id.rcpListView);
    // Two recipes: the one already in Main dishes plus the soup that moved under it.
    TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2);

    restart();
    assertEquals("Soups and broths", ServiceRegistry.getFolderManager().getFolder(2).getLabel());
    // After the restart, folder 2 keeps the new label and its parent is folder 1, Main dishes.
    assertEquals(1, ServiceRegistry.getFolderManager().getFolder(2).getParent().getId());
  }

  @Test
  public void deleteAFolderFromTheSidePane() throws Exception {
    launch();
    ListView tree = folderTree();
    GridView grid = (GridView) activity.findViewById(R.id.rcpListView);
    TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
    BrowserScreen.longPressAndPick(row(tree, "Desserts"), activity.getString(R.string.folder_context_menu_delete));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

    TestSupport.idleUntil(() -> tree.getCount() == 2);
    TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2);
    assertEquals(-1, rowOf(tree, "Desserts"));
    // Three pictures before the delete and two after: the deleted dessert's picture file goes with
    // it.
    assertEquals(2, AppSettings.getPicsDir().list().length);
  }

  @Test
  public void aMovedFolderCountsUnderItsNewParentAtOnceAndStartsNoSynch() throws Exception {
    launch();
    ListView tree = folderTree();
    TestSupport.idleUntil(() -> count(row(tree, "Main dishes")).equals("1"));
    // Clearing the recorded service starts lets the final null check show that the edit started no
    // service, such as a synch.
    shadowOf(activity.getApplication()).clearStartedServices();
    BrowserScreen.longPressAndPick(row(tree, "Soups"), activity.getString(R.string.folder_context_menu_edit));
    fillAndSave(shownDialog("FolderEditDialog"), R.id.dlg_edit_folder_tbFolderName, "Soups",
        R.id.dlg_edit_folder_cbParentFolder, "Main dishes");

    // With no other filter tapped, the new parent counts the soup; no synch is asked for.
    TestSupport.idleUntil(() -> tree.getCount() == 2 && count(row(tree, "Main dishes")).equals("2"));
    assertNull(shadowOf(activity.getApplication()).getNextStartedService());
  }

  @Test
  public void deletingTheFilteredFolderClearsItsFilter() throws Exception {
    launch();
    ListView tree = folderTree();
    GridView grid = (GridView) activity.findViewById(R.id.rcpListView);
    tree.performItemClick(row(tree, "Desserts"), rowOf(tree, "Desserts"), tree.getItemIdAtPosition(rowOf(tree, "Desserts")));
    // The folder filter narrows the grid to the one dessert before the delete.
    TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    BrowserScreen.longPressAndPick(row(tree, "Desserts"), activity.getString(R.string.folder_context_menu_delete));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

    // The grid lists every recipe left, with no folder chip.
    TestSupport.idleUntil(() -> tree.getCount() == 2 && grid.getAdapter().getCount() == 2);
    TestSupport.idleUntil(() -> !activity.findViewById(R.id.frag_recipe_list_view_folder).isShown());
  }

  @Test
  public void tagsAreAddedMovedAndDeletedFromTheSidePane() throws Exception {
    launch();
    ListView tree = tagTree();
    BrowserScreen.longPressAndPick(row(tree, "Main ingredients"), activity.getString(R.string.tag_context_menu_add));
    fillAndSave(shownDialog("TagDialog"), R.id.dlg_edit_tag_tbTagName, "Fish", 0, null);
    // The test treats category 3 as Main ingredients; five children means Fish has joined the four
    // it had before.
    TestSupport.idleUntil(() -> ServiceRegistry.getTagManager().getCategory(3).getChildren().size() == 5);

    row(tree, "Main ingredients").findViewById(R.id.item_tree_view_arrow).performClick();
    BrowserScreen.longPressAndPick(row(tree, "Vegetables"), activity.getString(R.string.tag_context_menu_edit));
    fillAndSave(shownDialog("TagDialog"), R.id.dlg_edit_tag_tbTagName, "Greens", R.id.dlg_edit_tag_cbParentTag,
        "Diets and characteristics");
    // The renamed tag now sits under another category, so Vegetables is gone from the expanded
    // list while Fish is still shown.
    TestSupport.idleUntil(() -> rowOf(tree, "Vegetables") < 0 && rowOf(tree, "Fish") > 0);

    BrowserScreen.longPressAndPick(row(tree, "Main ingredients"), activity.getString(R.string.tag_context_menu_delete));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Deleting Main ingredients leaves two top-level tag rows.
    TestSupport.idleUntil(() -> tree.getCount() == 2);

    restart();
    assertNull(ServiceRegistry.getTagManager().getCategory(3));
    assertNull(ServiceRegistry.getTagManager().getCategory(10));
    // No Fish row is left in TAGS, so the child added under the deleted category went with it.
    assertEquals(0, count("select count(*) from TAGS where LABEL_EN = ?", "Fish"));
    assertEquals("Greens", ServiceRegistry.getTagManager().getCategory(9).getLabel());
    // The renamed tag, id 9, now hangs under category 1.
    assertEquals(1, ServiceRegistry.getTagManager().getCategory(9).getParent().getId());
  }

  @Test
  public void aBlankNameSavesNothing() throws Exception {
    launch();
    ListView folders = folderTree();
    BrowserScreen.longPressAndPick(row(folders, "Soups"), activity.getString(R.string.folder_context_menu_add));
    // A folder name of only spaces and an empty tag name must both be refused.
    fillAndSave(shownDialog("FolderEditDialog"), R.id.dlg_edit_folder_tbFolderName, "   ", 0, null);
    ListView tags = tagTree();
    BrowserScreen.longPressAndPick(row(tags, "Preparation methods"), activity.getString(R.string.tag_context_menu_edit));
    fillAndSave(shownDialog("TagDialog"), R.id.dlg_edit_tag_tbTagName, "", 0, null);

    restart();
    // After the restart nothing has changed: three folders, twelve tags, and category 2 keeps its
    // label.
    assertEquals(3, count("select count(*) from FOLDERS"));
    assertEquals(12, count("select count(*) from TAGS"));
    assertEquals("Preparation methods", ServiceRegistry.getTagManager().getCategory(2).getLabel());
  }

  @Test
  public void aMovedFolderReindexesTheRecipesOfItsSubFolders() throws Exception {
    TestSupport.startMainService();
    FolderManager folders = ServiceRegistry.getFolderManager();
    folders.updateFolder(2, "Soups", folders.getFolder(1));
    // The moves build the chain Desserts (3) > Main dishes (1) > Soups (2); a folder query counts
    // its whole subtree, giving 3, 2 and 1 recipes.
    folders.updateFolder(1, "Main dishes", folders.getFolder(3));

    // The soup sits two levels under Desserts now, and no more under the root level only.
    assertEquals(3, recipesInFolder(3));
    assertEquals(2, recipesInFolder(1));
    assertEquals(1, recipesInFolder(2));
  }

  @Test
  public void deletingAFolderDeletesItsSubFoldersRecipesPicturesAndIndexEntries() throws Exception {
    TestSupport.startMainService();
    FolderManager folders = ServiceRegistry.getFolderManager();
    // With Desserts under Soups, deleting Soups must take both folders, their recipes and their
    // pictures, so the folders, recipes and pictures each drop from 3 to 1.
    folders.updateFolder(3, "Desserts", folders.getFolder(2));
    folders.deleteFolder(2);

    assertNull(folders.getFolder(3));
    assertEquals(1, count("select count(*) from FOLDERS"));
    assertEquals(1, count("select count(*) from RECIPES"));
    assertEquals(1, count("select count(*) from RECIPE_PICTURES"));
    assertEquals(1, AppSettings.getPicsDir().list().length);
    // The index must agree: folder -1 finds the one recipe left, and the deleted Desserts finds
    // none.
    assertEquals(1, recipesInFolder(-1));
    assertEquals(0, recipesInFolder(3));
    assertTrue(folders.getRootFolder().getChildren().size() == 1);
  }

  @Test
  public void aFolderWhoseParentASynchDeletedStaysInTheTree() throws Exception {
    TestSupport.startMainService();
    FolderManager folders = ServiceRegistry.getFolderManager();
    // Sweets becomes the new parent of Desserts, so deleteIfUnreferenced runs on a folder that
    // still has a child.
    Folder sweets = folders.createFolder("Sweets", folders.getRootFolder());
    folders.updateFolder(3, "Desserts", sweets);
    // The server deleted the empty parent; the synch then reloads the folders.
    folders.deleteIfUnreferenced(sweets.getEntityId());
    // After the reload, Desserts must hang under the root folder.
    folders.loadFolders();

    assertTrue(folders.getRootFolder().getChildren().contains(folders.getFolder(3)));
  }
}
