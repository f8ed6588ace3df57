/*
 * Robolectric tests that drive RecipeEditorActivity as a user would, each starting from a
 * RecipeBrowserActivity menu item, then reading back what the recipe manager, the search engine
 * and the browser show. The helpers replay the host's lifecycle order: openEditor pauses the
 * browser, builds the editor from the intent the browser asked for, stops the browser and waits
 * for the form to load. save then hands the editor's result back to that stopped browser and
 * restarts it. The browser controller, the browser and editorIntent are shared between helpers, so
 * save must follow an openEditor, or a test that sets editorIntent itself. The seeded recipes 1, 2
 * and 3 are expected to exist.
 */
package com.teltevio.androidapp.rcpeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.browser.RecipeBrowserActivity;
import com.teltevio.androidapp.browser.RecipeViewListener;
import com.teltevio.androidapp.browser.RecipeViewMainPanel;
import com.teltevio.androidapp.data.jdbc.H2Database;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.rcpeditor.texteditor.Paragraph;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeTextEditor;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.RecipeQuery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The recipe editor's jobs, each started from the recipe browser's menu. */
@RunWith(RobolectricTestRunner.class)
public class RecipeEditorTest {

  private ActivityController<RecipeBrowserActivity> browserController;
  private RecipeBrowserActivity browser;
  /**
   * Set by openEditor and read by save to route the editor's result back to the browser; it holds
   * the last editor's intent only.
   */
  private Intent editorIntent;

  @Before
  public void startBrowser() {
    // setup runs create, start and resume, so the browser is in the foreground before the service
    // starts.
    browserController = Robolectric.buildActivity(RecipeBrowserActivity.class).setup();
    browser = browserController.get();
    TestSupport.startMainService();
  }

  @After
  public void tearDown() throws Exception {
    // Clears any paused executor a test installed, so held AsyncTasks do not carry into the next
    // test.
    ShadowPausedAsyncTask.overrideExecutor(null);
    TestSupport.reset();
  }

  /**
   * Opens the editor from a browser menu item, as the host starts the activity the browser asked for: the
   * browser is paused, the editor comes on top, then the browser is stopped.
   */
  private ActivityController<RecipeEditorActivity> openEditor(int menuItem) {
    shadowOf(browser).clickMenuItem(menuItem);
    // Takes the intent the menu click recorded. The editor must be built from this same intent so
    // the result can later be matched to it.
    editorIntent = shadowOf(browser).getNextStartedActivityForResult().intent;
    browserController.pause();
    ActivityController<RecipeEditorActivity> controller = Robolectric.buildActivity(RecipeEditorActivity.class, editorIntent).setup();
    browserController.stop();
    // The editor loads the recipe in the background, so tests would otherwise read an empty form.
    waitForForm(controller.get());
    return controller;
  }

  private static void waitForForm(RecipeEditorActivity editor) {
    // The title field stays disabled until the recipe has loaded; the rotation test checks this
    // state before the load runs.
    TestSupport.idleUntil(() -> editor.findViewById(R.id.recipe_editor_input_title).isEnabled());
  }

  /**
   * Saves, waits for the editor to close and hands its result back to the stopped browser, which then
   * resumes; returns the saved id.
   */
  private int save(RecipeEditorActivity editor) {
    shadowOf(editor).clickMenuItem(R.id.rcpeditor_bt_save);
    // Saving finishes the activity asynchronously, so the looper is run until it finishes rather
    // than checked at once.
    TestSupport.idleUntil(editor::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    Intent result = shadowOf(editor).getResultIntent();
    shadowOf(browser).receiveResult(editorIntent, Activity.RESULT_OK, result);
    // The browser was stopped by openEditor, so it goes through restart, start and resume before
    // the test reads its grid or opens another editor.
    browserController.restart().start().resume();
    // Gives -1 when the result carries no recipeId extra.
    return result.getIntExtra("recipeId", -1);
  }

  /** Taps the recipe in the browser's grid, going back to it first if a recipe is open. */
  private void openInBrowser(int id) {
    RecipeViewListener layout = (RecipeViewListener) browser.findViewById(R.id.activity_recipe_browser_RecipeBrowserLayout);
    // A recipe page covers the grid, so back is pressed and the test waits for the layout to close
    // before the grid is clicked.
    if (layout.isOpen()) {
      browser.onBackPressed();
      TestSupport.idleUntil(() -> !layout.isOpen());
    }
    GridView grid = (GridView) browser.findViewById(R.id.rcpListView);
    // The grid fills asynchronously, so the test polls until the recipe's row exists before
    // reading its position.
    TestSupport.idleUntil(() -> position(grid, id) >= 0);
    int position = position(grid, id);
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, id);
    RecipeViewMainPanel panel = (RecipeViewMainPanel) browser.findViewById(R.id.activity_recipe_browser_recipeviewmainpanel);
    // The click opens the recipe through the panel, and the wait ends only once the panel reports
    // this id as current.
    TestSupport.idleUntil(() -> panel.getCurrentRecipeId() == id);
  }

  private View page(int id) {
    View panel = browser.findViewById(R.id.activity_recipe_browser_recipeviewmainpanel);
    // Pages are tagged with their recipe id. The test waits for both the page and a non-empty
    // title, so the page is filled and not just created.
    TestSupport.idleUntil(() -> panel.findViewWithTag(id) != null && !text(panel.findViewWithTag(id), R.id.recipe_page_title).isEmpty());
    return panel.findViewWithTag(id);
  }

  private static int position(GridView grid, int id) {
    // Checking for a null adapter in the loop condition makes a grid with no adapter yet return -1
    // instead of failing, so idleUntil can keep polling.
    for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
      if (grid.getAdapter().getItemId(i) == id) {
        return i;
      }
    }
    return -1;
  }

  private static void idle() {
    // Runs every task queued on the main looper, such as the work posted by a dialog's button.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  private static String text(Activity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private static boolean checked(Activity activity, int id) {
    return ((CompoundButton) activity.findViewById(id)).isChecked();
  }

  private static Dialog dialog(Activity activity, String tag) {
    // The dialog fragment is added in a later looper turn, so the test waits for it before taking
    // its dialog.
    TestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
    return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  private static void pickTime(RecipeEditorActivity editor, int button, int hours, int minutes) {
    editor.findViewById(button).performClick();
    TimePickerDialog picker = (TimePickerDialog) dialog(editor, TimePickerFragment.FRAGMENT_TAG);
    // The picker's own setter is used, because the picker widget cannot be dragged here. The
    // positive button then reports the chosen time.
    picker.updateTime(hours, minutes);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Waits for the fragment to leave, so a second pickTime finds a new picker under the same tag
    // rather than the closing one.
    TestSupport.idleUntil(() -> editor.getFragmentManager().findFragmentByTag(TimePickerFragment.FRAGMENT_TAG) == null);
  }

  private static Spinner folders(Activity editor) {
    return (Spinner) editor.findViewById(R.id.recipe_editor_input_cb_folders);
  }

  private static void selectFolder(Activity editor, String label) {
    Spinner folders = folders(editor);
    // Matches on the folder label. If several labels match, the last one is selected; if none
    // matches, the selection is left unchanged.
    for (int i = 0; i < folders.getCount(); i++) {
      if (((Folder) folders.getItemAtPosition(i)).getLabel().equals(label)) {
        folders.setSelection(i);
      }
    }
  }

  /** Types the text into a rich editor, then makes its first line a group header with the indent button. */
  private static void typeGroup(Activity editor, int editorId, int containerId, String text) {
    RecipeTextEditor textEditor = (RecipeTextEditor) editor.findViewById(editorId);
    textEditor.setText(text);
    textEditor.requestFocus();
    // Puts the cursor inside the first line, so the indent button acts on that paragraph and turns
    // it into the group header.
    textEditor.setSelection(1);
    editor.findViewById(containerId).findViewWithTag("indentbutton").performClick();
  }

  /** Each written paragraph as H (header), G (in a group) or - with its number, e.g. "H G1 -2". */
  private static String layout(Activity editor, int editorId) {
    // For example, "Batter\nflour\n\neggs\n\n\nbutter" with Batter as header gives "H G1 G2 -3".
    // Blank paragraphs are skipped, and numbering runs on past the end of the group.
    StringBuilder b = new StringBuilder();
    for (Paragraph p = ((RecipeTextEditor) editor.findViewById(editorId)).getFirstParagraph(); p != null; p = p.getNext()) {
      if (!p.isBlank()) {
        // A number of 0, as a header has, prints nothing after the letter.
        b.append(b.length() > 0 ? " " : "").append(p.isGroupHeader() ? "H" : p.isInGroup() ? "G" : "-")
            .append(p.getNumber() > 0 ? String.valueOf(p.getNumber()) : "");
      }
    }
    return b.toString();
  }

  private static String compact(String xml) {
    // Only whitespace between a closing and an opening angle bracket is removed, so indentation is
    // ignored while spaces inside line text stay.
    return xml.replaceAll(">\\s+<", "><").trim();
  }

  /** Opens the picture menu with the add button and chooses an item, as a user does. */
  private static Intent choosePictureMenuItem(RecipeEditorActivity editor, int index) {
    // In the picture test, menu item 0 starts a camera capture and item 1 a gallery chooser.
    editor.findViewById(R.id.rcpeditor_bt_add_picture).performClick();
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    shadowOf(menu.getListView()).performItemClick(index);
    idle();
    // Taking the next intent for result also removes it, so each call returns the intent of its
    // own menu choice.
    return shadowOf(editor).getNextStartedActivityForResult().intent;
  }

  private static void writePicture(File file, int color, Bitmap.CompressFormat format) throws Exception {
    // Filling the bitmap with one colour means any pixel read later shows which source picture a
    // stored file came from.
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // The quality value only matters for JPEG; PNG is lossless.
      bitmap.compress(format, 90, out);
    }
  }

  @Test
  public void newRecipeIsSavedWithEveryFieldAndShownByTheBrowser() throws Exception {
    RecipeEditorActivity editor = openEditor(R.id.recipe_browser_menu_new).get();

    type(editor, R.id.recipe_editor_input_title, "Pea soup");
    type(editor, R.id.rcpeditor_editor_presentation, "A green soup.");
    type(editor, R.id.rcpeditor_txt_portions, "4 bowls");
    // The Soups folder is expected to be saved as category id 2.
    selectFolder(editor, "Soups");
    ((RatingBar) editor.findViewById(R.id.recipe_editor_rating)).setRating(3.5f);
    // On a new recipe both boxes start unchecked, so one click each turns them on.
    editor.findViewById(R.id.recipe_editor_favorite).performClick();
    editor.findViewById(R.id.recipe_editor_tried).performClick();
    type(editor, R.id.recipe_editor_tbPrepTime, "10 min");
    AutoCompleteTextView cookTime = (AutoCompleteTextView) editor.findViewById(R.id.recipe_editor_tbCookTime);
    // Entry 6 of the suggestions is expected to be saved as "1 hour".
    cookTime.setText(cookTime.getAdapter().getItem(6).toString());
    // 1 h 15 is expected to be saved as "75 minutes", but 2 h 15 for cooling as "2 hours, 15
    // minutes", so the two fields are written differently.
    pickTime(editor, R.id.bt_select_marintime, 1, 15);
    pickTime(editor, R.id.bt_select_coolingtime, 2, 15);

    editor.findViewById(R.id.rcpeditor_select_source).performClick();
    AlertDialog sourceDialog = (AlertDialog) dialog(editor, "SourceDialog");
    ((EditText) sourceDialog.findViewById(R.id.dlg_source_tbUrlSource)).setText("https://www.peas.example/soup");
    sourceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The positive button posts its result, so the looper must run before the source button shows
    // the URL.
    idle();
    assertEquals("https://www.peas.example/soup", text(editor, R.id.rcpeditor_select_source));

    type(editor, R.id.recipe_editor_tbNutritionFor, "1 bowl");
    type(editor, R.id.recipe_editor_tbNutritionCalories, "210");
    type(editor, R.id.recipe_editor_tbNutritionProteins, "12 g");
    type(editor, R.id.recipe_editor_tbNutritionGlucides, "30 g");
    type(editor, R.id.recipe_editor_tbNutritionLipides, "4 g");
    type(editor, R.id.recipe_editor_tbNutritionCholest, "0 mg");
    type(editor, R.id.recipe_editor_tbNutritionFibers, "9 g");

    int id = save(editor);

    FullRecipe saved = ServiceRegistry.getRecipeManager().getRecipe(id);
    assertEquals("Pea soup", saved.getTitle());
    assertEquals("A green soup.", saved.getPresentation());
    assertEquals("4 bowls", saved.getPortionName());
    assertEquals(2, saved.getCategoryId());
    assertEquals(7, saved.getRating());
    assertTrue(saved.isFavorite());
    assertTrue(saved.isTried());
    assertEquals("10 min", saved.getPrepTime());
    assertEquals("1 hour", saved.getCookTime());
    assertEquals("75 minutes", saved.getMarinadeTime());
    assertEquals("2 hours, 15 minutes", saved.getCoolTime());
    // The link name is expected to be the URL's host without its www prefix.
    assertEquals("peas.example", saved.getSourceLink().getName());
    assertEquals("https://www.peas.example/soup", saved.getSourceLink().getUrl());
    assertEquals(Arrays.asList("1 bowl", "210", "12 g", "30 g", "4 g", "0 mg", "9 g"),
        Arrays.asList(saved.getDetails().getServingSize(), saved.getDetails().getCalories(), saved.getDetails().getProtein(),
            saved.getDetails().getCarbohydrates(), saved.getDetails().getFat(), saved.getDetails().getCholesterol(),
            saved.getDetails().getFiber()));
    RecipeQuery query = new RecipeQuery();
    // A lower-case prefix of the title is enough for the keyword search to find the new recipe.
    query.setKeywords("pea");
    assertTrue(ServiceRegistry.getSearchEngine().search(query).getRecipes().stream().anyMatch(r -> r.getRecipeId() == id));

    GridView grid = (GridView) browser.findViewById(R.id.rcpListView);
    // The browser's grid reloads after the save, so the test waits for the new id to appear before
    // it reads the row title.
    TestSupport.idleUntil(() -> position(grid, id) >= 0);
    assertEquals("Pea soup", text(grid.getAdapter().getView(position(grid, id), null, grid), R.id.recipe_list_item_title));
  }

  @Test
  public void blankTitleIsRefusedAndCancelSavesNothing() throws Exception {
    int count = ServiceRegistry.getRecipeManager().getAllRecipes().size();
    RecipeEditorActivity editor = openEditor(R.id.recipe_browser_menu_new).get();
    // A title of only a space, a newline and a tab must count as blank.
    type(editor, R.id.recipe_editor_input_title, " \n\t");
    type(editor, R.id.rcpeditor_txt_portions, "2 plates");

    shadowOf(editor).clickMenuItem(R.id.rcpeditor_bt_save);
    TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals(editor.getString(R.string.rcpeditor_validate_title), ShadowToast.getTextOfLatestToast());
    // A refused save shows the validation toast and leaves the editor open.
    assertFalse(editor.isFinishing());

    shadowOf(editor).clickMenuItem(R.id.rcpeditor_bt_cancel);
    // Cancel finishes at once and needs no idling; the recipe count taken before shows nothing was
    // stored.
    assertTrue(editor.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    assertEquals(count, ServiceRegistry.getRecipeManager().getAllRecipes().size());
  }

  @Test
  public void editedRecipeOpensFilledAndIsSavedOverWithoutLosingAField() throws Exception {
    FullRecipe before = ServiceRegistry.getRecipeManager().getRecipe(1);
    openInBrowser(1);
    RecipeEditorActivity editor = openEditor(R.id.recipe_browser_menu_edit).get();

    assertEquals("Leek quiche", text(editor, R.id.recipe_editor_input_title));
    assertEquals(before.getPresentation(), text(editor, R.id.rcpeditor_editor_presentation));
    assertEquals("6 servings", text(editor, R.id.rcpeditor_txt_portions));
    assertEquals("Main dishes", ((Folder) folders(editor).getSelectedItem()).getLabel());
    assertEquals(4f, ((RatingBar) editor.findViewById(R.id.recipe_editor_rating)).getRating(), 0f);
    assertTrue(checked(editor, R.id.recipe_editor_favorite));
    assertTrue(checked(editor, R.id.recipe_editor_tried));
    assertEquals("30 minutes", text(editor, R.id.recipe_editor_tbPrepTime));
    assertEquals("40 minutes", text(editor, R.id.recipe_editor_tbCookTime));
    assertEquals("Vegetarian, Baked, Vegetables, Eggs", text(editor, R.id.rcpeditor_tags));
    assertEquals("1 slice", text(editor, R.id.recipe_editor_tbNutritionFor));
    assertEquals("380", text(editor, R.id.recipe_editor_tbNutritionCalories));
    // Recipe 1 has two ingredient groups, and the item numbers run on from 4 to 5 across the
    // second header.
    assertEquals("H G1 G2 G3 G4 H G5 G6 G7 G8 G9 G10", layout(editor, R.id.rcpeditor_editor_ingredients));
    PictureSelectorV2 pictures = (PictureSelectorV2) editor.findViewById(R.id.recipe_editor_pictures);
    // Pictures load asynchronously, and saving before the existing picture shows could store the
    // recipe without it.
    TestSupport.idleUntil(() -> pictures.getChildCount() == 1);

    type(editor, R.id.recipe_editor_input_title, "Leek and cheese quiche");
    assertEquals(1, save(editor));

    FullRecipe after = ServiceRegistry.getRecipeManager().getRecipe(1);
    assertEquals("Leek and cheese quiche", after.getTitle());
    // Only the saved side is compacted, so the editor must write the same XML as the seed once
    // whitespace between tags is dropped.
    assertEquals(Arrays.asList(before.getPresentation(), before.getPortionName(), before.getCategoryId(), before.getRating(),
        before.isFavorite(), before.isTried(), before.getTagsString(), before.getFreeTags(), before.getNotes(),
        before.getDetails().getServingSize(), before.getDetails().getCalories(), before.getMainPictureFileName(),
        before.getPictures().getPicture(0).getFileName(), before.getIngredients(), before.getInstructions()),
        Arrays.asList(after.getPresentation(), after.getPortionName(), after.getCategoryId(), after.getRating(),
        after.isFavorite(), after.isTried(), after.getTagsString(), after.getFreeTags(), after.getNotes(),
        after.getDetails().getServingSize(), after.getDetails().getCalories(), after.getMainPictureFileName(),
        after.getPictures().getPicture(0).getFileName(), compact(after.getIngredients()), compact(after.getInstructions())));
    assertEquals(1, after.getPictures().size());
    assertEquals("30 minutes", after.getPrepTime());
    // The open page in the browser is expected to pick up the new title after the save.
    TestSupport.idleUntil(() -> text(page(1), R.id.recipe_page_title).equals("Leek and cheese quiche"));
  }

  @Test
  public void ingredientsAndInstructionsAreStoredAsGroupedXmlAndReadBack() throws Exception {
    openInBrowser(2);
    RecipeEditorActivity editor = openEditor(R.id.recipe_browser_menu_edit).get();
    typeGroup(editor, R.id.rcpeditor_editor_ingredients, R.id.rcpeditor_txt_ingredients, "Batter\nflour\n\neggs\n\n\nbutter");
    typeGroup(editor, R.id.rcpeditor_editor_instructions, R.id.rcpeditor_txt_instructions, "Batter\nMix.\n\n\nRest.\n\n\n\nCook.");
    assertEquals(2, save(editor));

    FullRecipe saved = ServiceRegistry.getRecipeManager().getRecipe(2);
    // The blank lines are dropped. Batter keeps its two lines in a group, and the last typed line
    // is stored after the group.
    assertEquals("<ingredients><group title=\"Batter\"><ingLine>flour</ingLine><ingLine>eggs</ingLine></group>"
        + "<ingLine>butter</ingLine></ingredients>", compact(saved.getIngredients()));
    assertEquals("<instructions><group title=\"Batter\"><insLine>Mix.</insLine><insLine>Rest.</insLine></group>"
        + "<insLine>Cook.</insLine></instructions>", compact(saved.getInstructions()));

    openInBrowser(2);
    editor = openEditor(R.id.recipe_browser_menu_edit).get();
    // Reopening rebuilds the same layout from the XML for both editors.
    assertEquals("H G1 G2 -3", layout(editor, R.id.rcpeditor_editor_ingredients));
    assertEquals("H G1 G2 -3", layout(editor, R.id.rcpeditor_editor_instructions));
    shadowOf(editor).clickMenuItem(R.id.rcpeditor_bt_cancel);
    // The browser was stopped when this editor opened, so it is restarted before openInBrowser
    // uses it again.
    browserController.restart().start().resume();

    FullRecipe plain = ServiceRegistry.getRecipeManager().getRecipe(3);
    // Plain text without XML is written straight through the manager, to check how the editor
    // reads old-style text.
    plain.setIngredients("200 g chocolate\n6 eggs");
    plain.setInstructions("Melt.\nFold.\nChill.");
    ServiceRegistry.getRecipeManager().saveRecipe(plain);
    openInBrowser(3);
    editor = openEditor(R.id.recipe_browser_menu_edit).get();
    // Each text line becomes one numbered paragraph outside any group.
    assertEquals("-1 -2", layout(editor, R.id.rcpeditor_editor_ingredients));
    assertEquals("-1 -2 -3", layout(editor, R.id.rcpeditor_editor_instructions));
    // Saving from the editor turns the plain lines into XML.
    save(editor);
    assertEquals("<ingredients><ingLine>200 g chocolate</ingLine><ingLine>6 eggs</ingLine></ingredients>",
        compact(ServiceRegistry.getRecipeManager().getRecipe(3).getIngredients()));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void picturesFromTheGalleryAndTheCameraAreStoredAsJpegAndTheFirstIsTheThumbnail() throws Exception {
    RecipeEditorActivity editor = openEditor(R.id.recipe_browser_menu_new).get();
    type(editor, R.id.recipe_editor_input_title, "Tomato salad");
    PictureSelectorV2 pictures = (PictureSelectorV2) editor.findViewById(R.id.recipe_editor_pictures);

    File red = new File(editor.getCacheDir(), "red.png");
    writePicture(red, Color.RED, Bitmap.CompressFormat.PNG);
    Intent gallery = choosePictureMenuItem(editor, 1);
    assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
    assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    // The result holds a content Uri, as a gallery returns.
    shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));

    Intent camera = choosePictureMenuItem(editor, 0);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The camera is given an output file instead of returning data. The test writes a picture
    // there before it sends the empty result, as a camera app would.
    File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    assertEquals(AppSettings.getCameraPictureFile(), shot);
    writePicture(shot, Color.BLUE, Bitmap.CompressFormat.JPEG);
    shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);

    File green = new File(editor.getCacheDir(), "green.png");
    writePicture(green, Color.GREEN, Bitmap.CompressFormat.PNG);
    shadowOf(editor).receiveResult(choosePictureMenuItem(editor, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
    TestSupport.idleUntil(() -> pictures.getChildCount() == 3);
    // The third picture is deleted before saving, so only the red and the blue picture should be
    // stored, in the order added.
    pictures.getChildAt(2).findViewById(R.id.recipe_editor_picture_delete).performClick();
    assertEquals(2, pictures.getChildCount());

    int id = save(editor);

    FullRecipe saved = ServiceRegistry.getRecipeManager().getRecipe(id);
    List<RecipePicture> stored = saved.getPictures().getPictures();
    assertEquals(2, stored.size());
    int[] colors = {Color.RED, Color.BLUE};
    for (int i = 0; i < 2; i++) {
      File file = new File(AppSettings.getPicsDir(), stored.get(i).getFileName());
      // Stored files are expected to be named from the recipe id with a .jpeg suffix, even when
      // the source was a PNG.
      assertTrue(file.getName().startsWith(id + "_") && file.getName().endsWith(".jpeg"));
      try (FileInputStream in = new FileInputStream(file)) {
        assertEquals(0xFF, in.read());
        // FF D8 is the JPEG start-of-image marker, which shows the file was re-encoded as JPEG.
        assertEquals(0xD8, in.read());
      }
      int pixel;
      try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
        pixel = BitmapFactory.decodeStream(in).getPixel(10, 10);
      }
      // JPEG is lossy, so each channel may be up to 15 off the colour written.
      assertTrue(Math.abs(Color.red(pixel) - Color.red(colors[i])) < 16 && Math.abs(Color.blue(pixel) - Color.blue(colors[i])) < 16);
    }
    // The first stored picture is expected to become the main picture.
    assertEquals(stored.get(0).getFileName(), saved.getMainPictureFileName());
  }

  @Test
  public void chosenTagsFollowTheTreeRulesAndTheTagFilterFindsTheRecipe() throws Exception {
    H2Database db = (H2Database) ServiceRegistry.getDataManager();
    // A new tag is written straight into the TAGS table and committed, and reloadCategories makes
    // the tag manager see it.
    java.sql.PreparedStatement insert = db.getConnection().prepareStatement(
        "insert into TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN) values (?, ?, ?, ?)");
    insert.setInt(1, 13);
    insert.setInt(2, 10);
    insert.setString(3, "Lentilles");
    insert.setString(4, "Lentils");
    insert.executeUpdate();
    db.getConnection().commit();
    ServiceRegistry.getTagManager().reloadCategories();

    RecipeEditorActivity editor = openEditor(R.id.recipe_browser_menu_new).get();
    type(editor, R.id.recipe_editor_input_title, "Lentil salad");
    editor.findViewById(R.id.rcpeditor_tags).performClick();
    AlertDialog dialog = (AlertDialog) dialog(editor, "TagSelectorDialog");
    ListView tree = (ListView) dialog.findViewById(R.id.dlg_tag_selector_treeview);
    ViewGroup chips = (ViewGroup) dialog.findViewById(R.id.dlg_tag_selector_taglist);

    // Each row click opens that node, so the new tag's checkbox exists only after both clicks.
    clickRow(tree, "Main ingredients");
    clickRow(tree, "Legumes");
    checkBox(tree, 13).performClick();
    // Checking the child is expected to add its parent as a chip too.
    assertEquals(Arrays.asList("Legumes", "Lentils"), labels(chips));
    chips.getChildAt(0).performClick();
    // Removing the parent chip is expected to remove its child as well, leaving no chips.
    assertEquals(Arrays.asList(), labels(chips));
    clickRow(tree, "Diets and characteristics");
    checkBox(tree, 4).performClick();
    // Checking tag 4 is expected to leave tag 13 unchecked.
    assertFalse(checkBox(tree, 13).isChecked());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("Vegetarian", text(editor, R.id.rcpeditor_tags));

    int id = save(editor);
    // The saved ids are expected to be 1 and 4, though the field shows only Vegetarian.
    assertEquals(Arrays.asList(1, 4), ServiceRegistry.getRecipeManager().getRecipe(id).getTagIds().stream().sorted().toList());
    RecipeQuery query = new RecipeQuery();
    // An AND filter on tag 4 alone must find the new recipe.
    query.setAndTags(Arrays.asList(ServiceRegistry.getTagManager().getCategory(4)));
    assertTrue(ServiceRegistry.getSearchEngine().search(query).getRecipes().stream().anyMatch(r -> r.getRecipeId() == id));
  }

  @Test
  @Config(qualifiers = "w320dp-h640dp")
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void tagChipsThatWrapShowBothRowsOnAPhone() throws Exception {
    openInBrowser(1);
    RecipeEditorActivity editor = openEditor(R.id.recipe_browser_menu_edit).get();
    editor.findViewById(R.id.rcpeditor_tags).performClick();
    ViewGroup chips = (ViewGroup) dialog(editor, "TagSelectorDialog").findViewById(R.id.dlg_tag_selector_taglist);
    // Tags and layout arrive in later looper turns, so the test waits for all four chips and a
    // measured height.
    TestSupport.idleUntil(() -> chips.getChildCount() == 4 && chips.getHeight() > 0);
    View last = chips.getChildAt(3);
    // The last chip is expected to sit on a second row.
    assertTrue(last.getTop() >= chips.getChildAt(0).getBottom());
    // The second row must fit above the bottom padding, so it is not clipped.
    assertTrue(last.getBottom() <= chips.getHeight() - chips.getPaddingBottom());
  }

  @Test
  @Config(qualifiers = "w320dp-h640dp")
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void ratingFavouriteAndTriedEachReadWholeOnAPhone() throws Exception {
    RecipeEditorActivity editor = openEditor(R.id.recipe_browser_menu_new).get();
    for (int id : new int[] {R.id.recipe_editor_rating, R.id.recipe_editor_favorite, R.id.recipe_editor_tried}) {
      View control = editor.findViewById(id);
      int width = control.getWidth();
      // The unconstrained measure gives the width each control asks for, which is compared with
      // the width it was laid out at.
      control.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      assertTrue(width >= control.getMeasuredWidth());
    }
  }

  private static void clickRow(ListView tree, String label) {
    // populateItems makes the ListView create its row views, so clicks and tag lookups reach real
    // rows.
    shadowOf(tree).populateItems();
    for (int i = 0; i < tree.getCount(); i++) {
      if (((Tag) tree.getItemAtPosition(i)).getLabel().equals(label)) {
        shadowOf(tree).performItemClick(i);
        return;
      }
    }
    // Fails clearly when the row is absent, for example when a parent node was not opened first.
    throw new AssertionError("no row " + label);
  }

  private static CheckBox checkBox(ListView tree, int tagId) {
    shadowOf(tree).populateItems();
    // Rows carry their checkbox tagged with the tag id; this gives null if that row has not been
    // created.
    return (CheckBox) tree.findViewWithTag(tagId);
  }

  private static List<String> labels(ViewGroup chips) {
    String[] labels = new String[chips.getChildCount()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = ((TextView) chips.getChildAt(i)).getText().toString();
    }
    return Arrays.asList(labels);
  }

  @Test
  public void rotationKeepsWhatWasTypedAndARotationBeforeTheLoadSavesNoBlanks() throws Exception {
    openInBrowser(2);
    // The paused executor holds the editor's load task, so the editor can be rotated before the
    // recipe loads.
    PausedExecutorService background = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(background);
    shadowOf(browser).clickMenuItem(R.id.recipe_browser_menu_edit);
    editorIntent = shadowOf(browser).getNextStartedActivityForResult().intent;
    browserController.pause();
    // openEditor is not used here, because it would wait for a load that is being held.
    ActivityController<RecipeEditorActivity> controller = Robolectric.buildActivity(RecipeEditorActivity.class, editorIntent).setup();
    browserController.stop();
    assertFalse(controller.get().findViewById(R.id.recipe_editor_input_title).isEnabled());
    // Recreating before the load checks that the new activity still gets the recipe, not an empty
    // form.
    controller.recreate();
    // Clearing the override first lets tasks started from now on run with the normal executor,
    // while runAll releases the held ones.
    ShadowPausedAsyncTask.overrideExecutor(null);
    background.runAll();
    waitForForm(controller.get());
    assertEquals("Lentil soup", text(controller.get(), R.id.recipe_editor_input_title));

    RecipeEditorActivity editor = controller.get();
    type(editor, R.id.recipe_editor_input_title, "Green lentil soup");
    selectFolder(editor, "Main dishes");
    ((TextView) editor.findViewById(R.id.rcpeditor_editor_ingredients)).append("\n1 bay leaf");
    File yellow = new File(editor.getCacheDir(), "yellow.png");
    writePicture(yellow, Color.YELLOW, Bitmap.CompressFormat.PNG);
    shadowOf(editor).receiveResult(choosePictureMenuItem(editor, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(yellow)));
    // This second rotation comes after edits, so typed text, the folder choice and the new picture
    // must survive it.
    controller.recreate();
    editor = controller.get();
    waitForForm(editor);
    assertEquals("Green lentil soup", text(editor, R.id.recipe_editor_input_title));
    assertEquals("Main dishes", ((Folder) folders(editor).getSelectedItem()).getLabel());
    assertEquals("Vegetarian, Gluten-free, Simmered, Legumes", text(editor, R.id.rcpeditor_tags));

    assertEquals(2, save(editor));
    FullRecipe saved = ServiceRegistry.getRecipeManager().getRecipe(2);
    assertEquals("Green lentil soup", saved.getTitle());
    assertEquals(1, saved.getCategoryId());
    // The presentation never typed is expected unchanged, so the rotation before the load saved no
    // blank fields.
    assertEquals("A hearty, comforting soup, ready in under an hour.", saved.getPresentation());
    assertTrue(saved.getIngredients().contains("<ingLine>1 bay leaf</ingLine>"));
    // The recipe's existing picture plus the one added before rotation.
    assertEquals(2, saved.getPictures().size());
  }
}
