package com.teltevio.androidapp.rcpeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.browser.RecipeBrowserActivity;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.RecipeQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecipeEditorTest {

  private RecipeBrowserActivity browser;
  private Intent editorIntent;
  static long t0 = System.currentTimeMillis();
  static void log(String m) { System.err.println("T+" + (System.currentTimeMillis() - t0) + " " + m); }

  @Before
  public void startBrowser() {
    log("before");
    browser = Robolectric.buildActivity(RecipeBrowserActivity.class).setup().get();
    log("browser");
    TestSupport.startMainService();
    log("service");
  }

  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  /** Opens the editor from a browser menu item, as the host starts the activity the browser asked for. */
  private ActivityController<RecipeEditorActivity> openEditor(int menuItem) {
    shadowOf(browser).clickMenuItem(menuItem);
    editorIntent = shadowOf(browser).getNextStartedActivityForResult().intent;
    log("open");
    ActivityController<RecipeEditorActivity> controller = Robolectric.buildActivity(RecipeEditorActivity.class, editorIntent).setup();
    log("setup");
    TestSupport.idleUntil(() -> controller.get().findViewById(R.id.recipe_editor_input_title).isEnabled());
    log("loaded");
    return controller;
  }

  /** Saves, waits for the editor to close and hands its result back to the browser; returns the saved id. */
  private int save(RecipeEditorActivity editor) {
    shadowOf(editor).clickMenuItem(R.id.rcpeditor_bt_save);
    log("save");
    TestSupport.idleUntil(editor::isFinishing);
    log("saved");
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    Intent result = shadowOf(editor).getResultIntent();
    shadowOf(browser).receiveResult(editorIntent, Activity.RESULT_OK, result);
    return result.getIntExtra("recipeId", -1);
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

  private static Dialog dialog(Activity activity, String tag) {
    TestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
    return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  private static void pickTime(RecipeEditorActivity editor, int button, int hours, int minutes) {
    editor.findViewById(button).performClick();
    TimePickerDialog picker = (TimePickerDialog) dialog(editor, TimePickerFragment.FRAGMENT_TAG);
    picker.updateTime(hours, minutes);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestSupport.idleUntil(() -> editor.getFragmentManager().findFragmentByTag(TimePickerFragment.FRAGMENT_TAG) == null);
    log("picked");
  }

  @Test
  public void newRecipeIsSavedWithEveryFieldAndShownByTheBrowser() throws Exception {
    RecipeEditorActivity editor = openEditor(R.id.recipe_browser_menu_new).get();

    type(editor, R.id.recipe_editor_input_title, "Pea soup");
    type(editor, R.id.rcpeditor_editor_presentation, "A green soup.");
    type(editor, R.id.rcpeditor_txt_portions, "4 bowls");
    Spinner folders = (Spinner) editor.findViewById(R.id.recipe_editor_input_cb_folders);
    int soups = -1;
    for (int i = 0; i < folders.getCount(); i++) {
      if (((Folder) folders.getItemAtPosition(i)).getLabel().equals("Soups")) {
        soups = i;
      }
    }
    folders.setSelection(soups);
    ((RatingBar) editor.findViewById(R.id.recipe_editor_rating)).setRating(3.5f);
    editor.findViewById(R.id.recipe_editor_favorite).performClick();
    editor.findViewById(R.id.recipe_editor_tried).performClick();
    type(editor, R.id.recipe_editor_tbPrepTime, "10 min");
    AutoCompleteTextView cookTime = (AutoCompleteTextView) editor.findViewById(R.id.recipe_editor_tbCookTime);
    cookTime.setText(cookTime.getAdapter().getItem(6).toString());
    pickTime(editor, R.id.bt_select_marintime, 1, 15);
    pickTime(editor, R.id.bt_select_coolingtime, 2, 15);

    editor.findViewById(R.id.rcpeditor_select_source).performClick();
    AlertDialog sourceDialog = (AlertDialog) dialog(editor, "SourceDialog");
    ((EditText) sourceDialog.findViewById(R.id.dlg_source_tbUrlSource)).setText("https://www.peas.example/soup");
    sourceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestSupport.idleUntil(() -> text(editor, R.id.rcpeditor_select_source).equals("https://www.peas.example/soup"));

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
    assertEquals("peas.example", saved.getSourceLink().getName());
    assertEquals("https://www.peas.example/soup", saved.getSourceLink().getUrl());
    assertEquals("1 bowl", saved.getDetails().getServingSize());
    assertEquals("210", saved.getDetails().getCalories());
    assertEquals("12 g", saved.getDetails().getProtein());
    assertEquals("30 g", saved.getDetails().getCarbohydrates());
    assertEquals("4 g", saved.getDetails().getFat());
    assertEquals("0 mg", saved.getDetails().getCholesterol());
    assertEquals("9 g", saved.getDetails().getFiber());

    RecipeQuery query = new RecipeQuery();
    query.setKeywords("pea");
    assertTrue(ServiceRegistry.getDataStore().search(query).getRecipes().stream().anyMatch(r -> r.getRecipeId() == id));

    View page = openInBrowser(id);
    assertEquals("Pea soup", text(page, R.id.recipe_page_title));
    assertEquals("A green soup.", text(page, R.id.recipe_page_presentation));
    assertTrue(text(page, R.id.recipe_page_portion).contains("4 bowls"));
    assertTrue(text(page, R.id.recipe_page_portion).contains("75 minutes"));
    assertEquals("peas.example", text(page, R.id.recipe_page_source));
  }

  /** Taps the recipe in the browser's grid and returns its page once shown. */
  private View openInBrowser(int id) {
    GridView grid = (GridView) browser.findViewById(R.id.rcpListView);
    TestSupport.idleUntil(() -> position(grid, id) >= 0);
    int position = position(grid, id);
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, id);
    View panel = browser.findViewById(R.id.activity_recipe_browser_recipeviewmainpanel);
    TestSupport.idleUntil(() -> panel.findViewWithTag(id) != null
        && !text(panel.findViewWithTag(id), R.id.recipe_page_title).isEmpty());
    return panel.findViewWithTag(id);
  }

  private static int position(GridView grid, int id) {
    for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
      if (grid.getAdapter().getItemId(i) == id) {
        return i;
      }
    }
    return -1;
  }
}
