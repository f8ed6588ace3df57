/*
 * Robolectric tests of the recipe page shown by the browser screen, driven through the
 * BrowserScreen helper, which opens a recipe, swipes the pager and waits for pages and pictures to
 * load. The tests check the fields the page fills in, the order in which Back closes the recipe
 * view, then the side pane, then the screen, and that notes typed in the editor reach the recipe
 * manager and survive a full restart. They also check the full-screen activity, whose lines are
 * checkboxes that strike through and keep their state across a recreate, and a recipe with a
 * source link. The text and lines helpers read the page's views.
 */
package com.teltevio.androidapp.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.NamedLink;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeTextEditorContainer;
import com.teltevio.androidapp.services.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecipeViewTest {

  /**
   * Calls TestSupport.reset after every test; the notes test also calls it in the middle, between
   * the two screens.
   */
  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  /**
   * Fails with a ClassCastException if the id does not name a TextView, so a wrong id breaks the
   * test loudly.
   */
  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /** The text lines of a panel of the page (ingredients or instructions), separators left out. */
  private static List<TextView> lines(View page, int panelId) {
    LinearLayout panel = (LinearLayout) page.findViewById(panelId);
    List<TextView> lines = new ArrayList<>();
    for (int i = 0; i < panel.getChildCount(); i++) {
      // A CheckBox is a TextView subclass, so the checklist lines of the full-screen page are
      // collected by the same filter.
      if (panel.getChildAt(i) instanceof TextView) {
        lines.add((TextView) panel.getChildAt(i));
      }
    }
    return lines;
  }

  @Test
  public void tappedRecipeOpensItsPageSwipesAndBackClosesViewThenPane() {
    BrowserScreen screen = new BrowserScreen();
    RecipePage page = screen.openRecipe(1);

    assertTrue(screen.isRecipeOpen());
    assertEquals("Leek quiche", text(page, R.id.recipe_page_title));
    assertEquals("For: 6 servings   Prep: 30 minutes   Cook: 40 minutes", text(page, R.id.recipe_page_portion));
    assertTrue(text(page, R.id.recipe_page_presentation).startsWith("A creamy leek and cheese quiche"));
    List<TextView> ingredients = lines(page, R.id.recipe_page_ingredients);
    assertEquals("PASTRY", ingredients.get(0).getText().toString());
    // Masks the BOLD bit so that a BOLD_ITALIC heading would also pass.
    assertEquals(Typeface.BOLD, ingredients.get(0).getTypeface().getStyle() & Typeface.BOLD);
    assertEquals("250 g (2 cups) all-purpose flour", ingredients.get(1).getText().toString());
    // Lines under a heading are indented, seen as a positive left margin, while the heading itself
    // is not checked for one.
    assertTrue(((LinearLayout.LayoutParams) ingredients.get(1).getLayoutParams()).leftMargin > 0);
    // Headings and lines share one index space because lines() drops only separators: PASTRY at 0
    // and four pastry lines at 1 to 4 put FILLING at 5.
    assertEquals("FILLING", ingredients.get(5).getText().toString());
    List<TextView> steps = lines(page, R.id.recipe_page_instructions);
    assertEquals(5, steps.size());
    assertEquals("1. Preheat the oven to 375 °F (190 °C).", steps.get(0).getText().toString());
    assertTrue(steps.get(4).getText().toString().startsWith("5. Pour into the crust"));
    assertEquals(4f, ((RatingBar) page.findViewById(R.id.recipe_page_rating)).getRating(), 0.01);
    assertEquals(View.VISIBLE, page.findViewById(R.id.recipe_page_favorite).getVisibility());
    assertEquals(View.VISIBLE, page.findViewById(R.id.recipe_page_tried_indicator).getVisibility());
    ImageView photo = (ImageView) page.findViewById(R.id.recipe_page_mainphoto);
    // The photo arrives asynchronously, so the test waits for it instead of asserting straight
    // away.
    TestSupport.idleUntil(() -> BrowserScreen.pictureLoaded(photo));

    // A swipe to the next result: the soup, which is no favourite and was tried.
    screen.pager().setCurrentItem(2, true);
    RecipePage soup = screen.waitForPage(2);
    assertEquals("Lentil soup", text(soup, R.id.recipe_page_title));
    assertEquals(View.GONE, soup.findViewById(R.id.recipe_page_favorite).getVisibility());
    RecipeViewMainPanel panel = (RecipeViewMainPanel) screen.view(R.id.activity_recipe_browser_recipeviewmainpanel);
    assertEquals(2, panel.getCurrentRecipeId());

    // The first Back only hides the recipe panel, as INVISIBLE rather than GONE, and the screen
    // stays open.
    screen.activity.onBackPressed();
    TestSupport.idleUntil(() -> panel.getVisibility() == View.INVISIBLE);
    assertFalse(screen.isRecipeOpen());
    // The drawer button opens the side pane; Back closes it, then leaves the screen.
    screen.view(R.id.actionbar_backbutton).performClick();
    TestSupport.idleUntil(() -> screen.activity.getSlidingPane().isOpen());
    screen.activity.onBackPressed();
    TestSupport.idleUntil(() -> !screen.activity.getSlidingPane().isOpen());
    // Back with the pane open closes only the pane; a further Back with nothing open finishes the
    // activity.
    assertFalse(screen.activity.isFinishing());
    screen.activity.onBackPressed();
    assertTrue(screen.activity.isFinishing());
  }

  @Test
  public void notesTypedOnThePageAreSavedAloneAndKeptAfterARestart() throws Exception {
    BrowserScreen screen = new BrowserScreen();
    RecipePage page = screen.openRecipe(2);
    EditText notes = ((RecipeTextEditorContainer) page.findViewById(R.id.recipe_page_notes)).getEditor();

    // Nothing else is pressed: the text change alone must reach the recipe manager, which is
    // polled until the saved notes match.
    notes.setText("Add a bay leaf.");
    TestSupport.idleUntil(() -> {
      try {
        return "Add a bay leaf.".equals(ServiceRegistry.getRecipeManager().getRecipe(2).getNotes());
      } catch (Exception e) {
        // The idle condition cannot throw checked exceptions, so a failed lookup is rethrown
        // unchecked and fails the test.
        throw new RuntimeException(e);
      }
    });

    // Runs the whole lifecycle teardown, resets test state and builds a new screen, so the
    // reopened notes can only come from storage.
    screen.controller.pause().stop().destroy();
    TestSupport.reset();
    BrowserScreen restarted = new BrowserScreen();
    RecipePage reopened = restarted.openRecipe(2);
    assertEquals("Add a bay leaf.", ((RecipeTextEditorContainer) reopened.findViewById(R.id.recipe_page_notes)).getText().toString());
    assertEquals("Lentil soup", text(reopened, R.id.recipe_page_title));
    assertEquals(8, lines(reopened, R.id.recipe_page_ingredients).size());
    assertEquals(3.5f, ((RatingBar) reopened.findViewById(R.id.recipe_page_rating)).getRating(), 0.01);
  }

  @Test
  public void fullScreenItemShowsTheRecipeAsAChecklist() {
    BrowserScreen screen = new BrowserScreen();
    screen.openRecipe(0);

    assertTrue(screen.clickMenuItem(R.id.recipe_browser_menu_fullscreen));
    // Robolectric only records the started intent; the test launches FullScreenActivity itself
    // with that same intent.
    Intent intent = shadowOf(screen.activity).getNextStartedActivity();
    assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
    ActivityController<FullScreenActivity> fullScreen = Robolectric.buildActivity(FullScreenActivity.class, intent).setup();
    RecipePage page = (RecipePage) fullScreen.get().findViewById(R.id.recipe_page_full_screen);
    // The recipe fills in asynchronously, so the title is polled before the lines are read.
    TestSupport.idleUntil(() -> text(page, R.id.recipe_page_title).equals("Chocolate mousse"));

    List<TextView> ingredients = lines(page, R.id.recipe_page_ingredients);
    List<TextView> steps = lines(page, R.id.recipe_page_instructions);
    assertEquals(4, ingredients.size());
    assertEquals(5, steps.size());
    assertTrue(ingredients.get(0) instanceof CheckBox);
    assertTrue(steps.get(0) instanceof CheckBox);
    // The full-screen checklist hides the rating row.
    assertEquals(View.GONE, page.findViewById(R.id.recipe_page_ratingrow).getVisibility());
    CheckBox chocolate = (CheckBox) ingredients.get(0);
    chocolate.performClick();
    // Index 0 of getCheckedIngredients matches the first checkbox, the one just clicked.
    assertTrue(page.getCheckedIngredients().get(0));
    assertTrue((chocolate.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    // Only the clicked line gets the strike-through flag; its neighbour stays plain.
    assertEquals(0, ingredients.get(1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    // A rotation keeps what was checked.
    fullScreen.recreate();
    RecipePage recreated = (RecipePage) fullScreen.get().findViewById(R.id.recipe_page_full_screen);
    TestSupport.idleUntil(() -> lines(recreated, R.id.recipe_page_ingredients).size() == 4);
    CheckBox restored = (CheckBox) lines(recreated, R.id.recipe_page_ingredients).get(0);
    assertTrue(restored.isChecked());
    restored.performClick();
    assertEquals(0, restored.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
  }

  @Test
  public void fullScreenOpenedBeforeTheServiceRunsShowsTheRecipeOnceItIsUp() {
    // The recipe id goes straight into the extra, and the activity is set up before the main
    // service starts, so the page can only fill in after startMainService.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("recipeId", 3);
    FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    TestSupport.startMainService();
    RecipePage page = (RecipePage) activity.findViewById(R.id.recipe_page_full_screen);
    TestSupport.idleUntil(() -> text(page, R.id.recipe_page_title).equals("Chocolate mousse"));
  }

  @Test
  public void pageShowsTheSourceSiteAndOpensItsAddress() throws Exception {
    BrowserScreen screen = new BrowserScreen();
    FullRecipe pie = new FullRecipe();
    pie.setTitle("Apple pie");
    pie.setCategoryId(3);
    pie.setTags("");
    // ISO 8601 durations: PT1H30M becomes "1 hour 30 minutes" and P1D becomes "1 day" in the
    // portion line checked below.
    pie.setPrepTime("PT1H30M");
    pie.setCoolTime("P1D");
    NamedLink link = new NamedLink();
    link.url = "http://www.example.com/apple-pie";
    pie.setSourceLink(link);
    pie.setCreationDate(new java.util.Date());
    pie.setModificationDate(new java.util.Date());
    ServiceRegistry.getRecipeManager().saveRecipe(pie);
    // The keyword filter narrows the results to the new pie, so waitForTitles holds once it is
    // listed and it opens at position 0.
    ServiceRegistry.getSearchFilters().setKeywords("apple");
    screen.waitForTitles("Apple pie");

    RecipePage page = screen.openRecipe(0);
    TextView source = (TextView) page.findViewById(R.id.recipe_page_source);
    assertEquals("example.com", source.getText().toString());
    assertEquals(1, ((Spanned) source.getText()).getSpans(0, 11, UnderlineSpan.class).length);
    // With no servings the line starts with the three-space separator, and the fields with no
    // value are left out.
    assertEquals("   Prep: 1 hour 30 minutes   Cool: 1 day", text(page, R.id.recipe_page_portion));
    assertEquals(View.GONE, page.findViewById(R.id.recipe_page_ingredients).getVisibility());
    assertEquals(View.GONE, page.findViewById(R.id.recipe_page_ratingrow).getVisibility());
    assertEquals(View.GONE, page.findViewById(R.id.recipe_page_mainphoto).getVisibility());

    source.performClick();
    // The browse intent is read from the application's shadow rather than the activity's.
    Intent browse = shadowOf(screen.activity.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browse.getAction());
    assertEquals("http://www.example.com/apple-pie", browse.getDataString());
  }
}
