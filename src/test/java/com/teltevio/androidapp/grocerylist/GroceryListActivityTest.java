/*
 * Robolectric tests of the grocery list screen in view mode and edit mode: stored items shown
 * under their categories, checked items struck and kept, sharing as e-mail or plain text, adding,
 * moving, editing, deleting and clearing lines, managing the category set, adding a recipe's
 * ingredients from a side pane, the phone-sized meal-plan pane and the navigation spinner. start
 * and restart keep the current activity in the controller field, and startWithList seeds the
 * stored list through the DAO before restarting. touch, tap and drag build MotionEvents that go
 * through the window as a finger's would, and the other helpers poll with TestSupport.idleUntil
 * because views fill in asynchronously.
 */
package com.teltevio.androidapp.grocerylist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.data.GroceryListDao;
import com.teltevio.androidapp.services.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GroceryListActivityTest {

  /**
   * The current screen's controller; restart and the recipe test destroy it, and start replaces
   * it.
   */
  private ActivityController<GroceryListActivity> controller;

  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  /** Starts the screen as the browser does; the host starts the main service it asked for. */
  private GroceryListActivity start(Intent intent) {
    // setup runs create, start and resume; the main service is started afterwards only if it is
    // not already running, so a restart does not start it twice.
    controller = Robolectric.buildActivity(GroceryListActivity.class, intent).setup();
    if (!CollectionneurApp.isMainServiceRunning()) {
      TestSupport.startMainService();
    }
    return controller.get();
  }

  /** Closes the screen and opens it again. */
  private GroceryListActivity restart(Intent intent) {
    // The old screen is destroyed before the new one starts, so the new one reads state from
    // storage rather than from the old views.
    controller.pause().stop().destroy();
    return start(intent);
  }

  /** Opens the screen on a stored list. */
  private GroceryListActivity startWithList(String listContent, Intent intent) throws Exception {
    // A first start gets the main service running before ServiceRegistry's data manager is used to
    // write the list.
    start(new AppCommands.StartGroceryListIntent());
    GroceryListDao dao = ServiceRegistry.getDataManager().getGroceryListDao();
    GroceryList list = dao.loadGroceryList();
    // The text uses one line per item, with "[Name]" lines as categories; the commit stores it,
    // and the restart shows it.
    list.setFromText(listContent);
    dao.saveGroceryList(list);
    ServiceRegistry.getDataManager().commit();
    return restart(intent);
  }

  private static String storedList() throws Exception {
    return ServiceRegistry.getDataManager().getGroceryListDao().loadGroceryList().toText();
  }

  private static ListView viewList(GroceryListActivity activity, int rows) {
    TestSupport.idleUntil(() -> {
      ListView listView = (ListView) activity.findViewById(R.id.grocery_view_mode_listitems);
      // Waits until both the adapter count and the laid-out child count equal rows, so
      // getChildAt(position) later returns a real row.
      return listView != null && listView.getAdapter().getCount() == rows && listView.getChildCount() == rows;
    });
    return (ListView) activity.findViewById(R.id.grocery_view_mode_listitems);
  }

  private static TextView label(ListView listView, int position) {
    View row = listView.getChildAt(position);
    // A category row can be a bare TextView, while an item row holds its text in a child view.
    return row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.item_ingredient_realisation_text);
  }

  private static boolean struck(TextView label) {
    // Struck means exactly one StrikethroughSpan over the whole label; a plain String label counts
    // as not struck.
    return label.getText() instanceof Spanned
        && ((Spanned) label.getText()).getSpans(0, label.length(), StrikethroughSpan.class).length == 1;
  }

  private static void welcomeShown(GroceryListActivity activity) {
    TestSupport.idleUntil(() -> {
      View welcome = activity.findViewById(R.id.grocery_view_mode_welcome_root);
      return welcome != null && welcome.getVisibility() == View.VISIBLE;
    });
    // The welcome and the list are exclusive: with the welcome visible, the list must be GONE.
    assertEquals(View.GONE, activity.findViewById(R.id.grocery_view_mode_listitems).getVisibility());
  }

  private static GroceryListEditor enterEditMode(GroceryListActivity activity, int lines) {
    shadowOf(activity).clickMenuItem(R.id.grocery_menuitem_edit);
    return editor(activity, lines);
  }

  private static GroceryListEditor editor(GroceryListActivity activity, int lines) {
    TestSupport.idleUntil(() -> {
      GroceryListEditor editor = (GroceryListEditor) activity.findViewById(R.id.grocery_list_editor);
      return editor != null && editor.getChildCount() == lines;
    });
    return (GroceryListEditor) activity.findViewById(R.id.grocery_list_editor);
  }

  private static List<String> lines(GroceryListEditor editor) {
    List<String> lines = new ArrayList<String>();
    for (int i = 0; i < editor.getChildCount(); i++) {
      GroceryItemEditor line = (GroceryItemEditor) editor.getChildAt(i);
      // Category lines are wrapped in brackets so the expected lists read like the stored text
      // format.
      lines.add((line.isCategory() ? "[" : "") + line.getText() + (line.isCategory() ? "]" : ""));
    }
    return lines;
  }

  private static void leaveEditMode(GroceryListActivity activity) {
    ViewGroup selectionActions = (ViewGroup) activity.getActionBar().getCustomView().findViewById(R.id.actionbar_selection_actions);
    // The selection actions must be visible, which holds only in edit mode; their first child is
    // the button that leaves it.
    assertEquals(View.VISIBLE, selectionActions.getVisibility());
    selectionActions.getChildAt(0).performClick();
  }

  private static AlertDialog latestDialog() {
    // Polls until a dialog exists and is showing, because the menu action opens it asynchronously.
    TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** The category picker of a category line: what it offers; picks the given one. */
  private static List<String> pickCategory(GroceryItemEditor categoryLine, String category) {
    // Clearing the shadow first keeps latestDialog from returning a picker opened earlier in the
    // test.
    ShadowAlertDialog.reset();
    categoryLine.getSelectCategButton().performClick();
    AlertDialog dialog = latestDialog();
    List<String> offered = new ArrayList<String>();
    for (CharSequence item : shadowOf(dialog).getItems()) {
      offered.add(item.toString());
    }
    if (category != null) {
      // The category must be among the offered items for its index to be picked.
      shadowOf(dialog).clickOnItem(offered.indexOf(category));
    }
    dialog.dismiss();
    return offered;
  }

  private static void touch(View window, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // A single-pointer event with no meta state; recycle hands it back to the pool once it has
    // been dispatched.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    window.dispatchTouchEvent(event);
    event.recycle();
  }

  /** Taps the view's middle as a finger does, through its window. */
  private static void tap(View view) {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    // Window coordinates of the view's centre, dispatched from the root view so hit testing finds
    // the view as a real touch would; the looper is then idled to run the posted click.
    touch(view.getRootView(), MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    touch(view.getRootView(), MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Drags a line by its handle over the given number of lines (downwards when positive). */
  private static void drag(GroceryListActivity activity, GroceryItemEditor line, float lines) {
    View window = activity.getWindow().getDecorView();
    int[] at = new int[2];
    line.getDragButton().getLocationInWindow(at);
    float x = at[0] + line.getDragButton().getWidth() / 2f;
    float y = at[1] + line.getDragButton().getHeight() / 2f;
    touch(window, MotionEvent.ACTION_DOWN, x, y);
    // Two moves, halfway and then the full distance, so the drag goes in steps: with lines = 1 and
    // a 48 px line it moves by 24 px and then by 48 px.
    touch(window, MotionEvent.ACTION_MOVE, x, y + line.getHeight() * lines / 2);
    touch(window, MotionEvent.ACTION_MOVE, x, y + line.getHeight() * lines);
    touch(window, MotionEvent.ACTION_UP, x, y + line.getHeight() * lines);
  }

  private static List<CheckBox> ingredientRows(ViewGroup parent, List<String> texts) {
    List<CheckBox> boxes = new ArrayList<CheckBox>();
    collectRows(parent, texts, boxes);
    return boxes;
  }

  private static void collectRows(ViewGroup parent, List<String> texts, List<CheckBox> boxes) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      View box = child.findViewById(R.id.item_ingredient_checkbox);
      // A row is a child tagged with an ItemRowHolder whose checkbox is visible; anything else is
      // searched recursively, and texts and boxes are appended together so that the same index
      // pairs a text with its box.
      if (child.getTag() instanceof ItemRowHolder && box.getVisibility() == View.VISIBLE) {
        texts.add(((TextView) child.findViewById(R.id.item_ingredient_checkbox_text)).getText().toString());
        boxes.add((CheckBox) box);
      } else if (child instanceof ViewGroup) {
        collectRows((ViewGroup) child, texts, boxes);
      }
    }
  }

  private static View row(CheckBox box) {
    // The row is the checkbox's parent, and clicking the row toggles the box.
    return (View) box.getParent();
  }

  @Test
  public void viewShowsTheStoredItemsUnderTheirCategoriesOrTheWelcome() throws Exception {
    GroceryListActivity activity = start(new AppCommands.StartGroceryListIntent());
    // With nothing stored yet, the screen shows the welcome instead of the list.
    welcomeShown(activity);

    // Four stored lines give four rows: "bread" with no category, the Dairy heading, milk, and
    // eggs shown without its leading "- ".
    activity = startWithList("bread\n[Dairy]\nmilk\n- eggs", new AppCommands.StartGroceryListIntent());

    ListView listView = viewList(activity, 4);
    assertEquals(View.GONE, activity.findViewById(R.id.grocery_view_mode_welcome_root).getVisibility());
    assertEquals("bread", label(listView, 0).getText().toString());
    TextView category = label(listView, 1);
    assertEquals("Dairy", category.getText().toString());
    assertTrue(category.isAllCaps());
    assertEquals("milk", label(listView, 2).getText().toString());
    assertEquals("eggs", label(listView, 3).getText().toString());
    assertFalse(label(listView, 2).isAllCaps());
  }

  @Test
  public void checkingAnItemStrikesItAndKeepsItAfterARestart() throws Exception {
    GroceryListActivity activity = startWithList("[Dairy]\nmilk\neggs", new AppCommands.StartGroceryListIntent());
    ListView listView = viewList(activity, 3);

    // Position 1 is milk, because position 0 is the Dairy heading.
    listView.getChildAt(1).performClick();

    // A final copy so the idle lambda can capture the list view.
    ListView shown = listView;
    TestSupport.idleUntil(() -> struck(label(shown, 1)));
    assertFalse(struck(label(listView, 2)));
    TestSupport.idleUntil(() -> {
      try {
        // Only milk is stored as checked; the check is polled because the save happens
        // asynchronously.
        return ServiceRegistry.getDataManager().getGroceryListDao().loadCheckedItems().equals(Arrays.asList("milk"));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });

    activity = restart(new AppCommands.StartGroceryListIntent());
    listView = viewList(activity, 3);
    assertTrue(struck(label(listView, 1)));
    assertFalse(struck(label(listView, 2)));
  }

  @Test
  public void shareSendsTheListByEmailOrToAnyTextApp() throws Exception {
    GroceryListActivity activity = startWithList("bread\n[Dairy]\nmilk\n- eggs", new AppCommands.StartGroceryListIntent());
    viewList(activity, 4);
    // Expected shared text: an item with no category gets a "-" prefix, a category follows a blank
    // line in upper case, and its items are tab-indented with "-", so eggs' own "- " is not
    // doubled.
    String text = "-bread\n\nDAIRY\n\t-milk\n\t-eggs\n";

    shadowOf(activity).clickMenuItem(R.id.grocery_menuitem_sendemail);
    // Each share action starts a chooser that wraps the real intent in EXTRA_INTENT.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, email.getAction());
    assertEquals("mailto", email.getData().getScheme());
    assertEquals("Grocery list", email.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));

    shadowOf(activity).clickMenuItem(R.id.grocery_menuitem_sharelist);
    chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("text/plain", share.getType());
    assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void editModeChangesTheListAndLeavingItSavesIt() throws Exception {
    GroceryListActivity activity = startWithList("[Dairy]\nmilk\neggs", new AppCommands.StartGroceryListIntent());
    viewList(activity, 3);
    GroceryListEditor editor = enterEditMode(activity, 3);

    // A new category line appears at the top (child 0) and is named with the picker; the new item
    // then lands above it, as the next assertion shows.
    shadowOf(activity).clickMenuItem(R.id.grocery_menuitem_add_categ);
    pickCategory((GroceryItemEditor) editor.getChildAt(0), "Fruits and vegetables");
    shadowOf(activity).clickMenuItem(R.id.grocery_menuitem_add_item);
    GroceryItemEditor apples = (GroceryItemEditor) editor.getChildAt(0);
    ((EditText) apples.findViewById(R.id.item_edit_grocery_tv)).setText("apples");
    assertEquals(Arrays.asList("apples", "[Fruits and vegetables]", "[Dairy]", "milk", "eggs"), lines(editor));
    TestSupport.idleUntil(() -> apples.getHeight() > 0);
    // Drags apples one line down, below the new category; the wait before it makes sure the line
    // has a height to drag by.
    drag(activity, apples, 1);
    ((EditText) editor.getChildAt(3).findViewById(R.id.item_edit_grocery_tv)).setText("2 l milk");
    ((GroceryItemEditor) editor.getChildAt(4)).getDeleteButton().performClick();
    assertEquals(Arrays.asList("[Fruits and vegetables]", "apples", "[Dairy]", "2 l milk"), lines(editor));

    leaveEditMode(activity);

    ListView listView = viewList(activity, 4);
    assertEquals("apples", label(listView, 1).getText().toString());
    assertEquals("2 l milk", label(listView, 3).getText().toString());
    // Rolling back before reading makes the check depend only on what leaving edit mode stored.
    ServiceRegistry.getDataManager().rollback();
    assertEquals("[Fruits and vegetables]\napples\n[Dairy]\n2 l milk", storedList());

    editor = enterEditMode(activity, 4);
    shadowOf(activity).clickMenuItem(R.id.grocery_menuitem_clear);
    // Clearing asks for confirmation first; the positive button empties the editor.
    latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    GroceryListEditor cleared = editor;
    TestSupport.idleUntil(() -> cleared.getChildCount() == 0);
    leaveEditMode(activity);
    welcomeShown(activity);
    ServiceRegistry.getDataManager().rollback();
    // An emptied list is stored as the empty string, and the screen falls back to the welcome.
    assertEquals("", storedList());
  }

  @Test
  public void categoriesAreEditedOnePerLineAndOfferedByThePicker() throws Exception {
    GroceryListActivity activity = start(new AppCommands.StartGroceryListIntent());
    enterEditMode(activity, 0);

    shadowOf(activity).clickMenuItem(R.id.grocery_menuitem_manage_categ);
    TestSupport.idleUntil(() -> activity.findViewById(R.id.grocery_categ_editor) != null
        && ((EditText) activity.findViewById(R.id.grocery_categ_editor)).length() > 0);
    EditText categories = (EditText) activity.findViewById(R.id.grocery_categ_editor);
    // The default categories, sorted, each ended by a newline.
    assertEquals("Bakery\nDairy\nFrozen food\nFruits and vegetables\nGroceries\nMeat and fish\n", categories.getText().toString());
    assertEquals("Categories", activity.getActionBar().getTitle().toString());
    // The two new categories are typed out of order; they are saved as a string set, hence the
    // unordered HashSet comparison, and the picker offers them sorted.
    categories.setText("Spices\nBakery\n");
    shadowOf(activity).clickMenuItem(R.id.grocery_menuitem_confirm_add_categ);

    GroceryListEditor editor = editor(activity, 0);
    assertEquals(new HashSet<String>(Arrays.asList("Spices", "Bakery")),
        activity.getSharedPreferences("grocery_categs_pref", 0).getStringSet("grocery_categs_key", null));
    shadowOf(activity).clickMenuItem(R.id.grocery_menuitem_add_categ);
    assertEquals(Arrays.asList("Bakery", "Spices"), pickCategory((GroceryItemEditor) editor.getChildAt(0), null));
  }

  @Test
  public void aRecipesIngredientsAreAddedAndTakenOutOfTheList() throws Exception {
    // ID_RECIPE_TO_ADD opens the editor with the recipe side pane open; the onion line is already
    // stored, so its box starts checked.
    GroceryListActivity activity = startWithList("[Vegetables]\n1 onion, chopped",
        new AppCommands.StartGroceryListIntent().putExtra("ID_RECIPE_TO_ADD", 2));
    GroceryListEditor editor = editor(activity, 2);
    SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.grocery_list_editor_edit_mode_sliding_root);
    assertTrue(pane.isOpen());
    TextView title = (TextView) activity.findViewById(R.id.grocery_list_editor_recipesideview_title);
    ViewGroup ingredients = (ViewGroup) activity.findViewById(R.id.grocery_list_editor_recipesideview_ingredients);
    // Waits for all eight of the soup's ingredient rows before reading them.
    TestSupport.idleUntil(() -> ingredients.getChildCount() == 8);
    assertEquals("Lentil soup", title.getText().toString());
    List<String> texts = new ArrayList<String>();
    List<CheckBox> boxes = ingredientRows(ingredients, texts);
    // Looked up by text, because the order of the rows is not part of the check.
    int onion = texts.indexOf("1 onion, chopped");
    int carrots = texts.indexOf("2 carrots, diced");
    assertTrue(boxes.get(onion).isChecked());
    assertFalse(boxes.get(carrots).isChecked());

    // Checking carrots adds them to the editor and unchecking the onion removes it, while the
    // category line stays.
    row(boxes.get(carrots)).performClick();
    TestSupport.idleUntil(() -> boxes.get(carrots).isChecked());
    row(boxes.get(onion)).performClick();
    TestSupport.idleUntil(() -> !boxes.get(onion).isChecked());
    assertEquals(Arrays.asList("[Vegetables]", "2 carrots, diced"), lines(editor));

    leaveEditMode(activity);
    // When opened to add a recipe, leaving edit mode finishes the screen; the stored list is then
    // polled, since saving completes around the teardown.
    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
    TestSupport.idleUntil(() -> {
      try {
        return storedList().equals("[Vegetables]\n2 carrots, diced");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  @Test
  @Config(qualifiers = "w320dp-h640dp")
  public void onAPhoneASwipeOpensTheMealPlanWhoseTappedIngredientsAreAdded() throws Exception {
    GroceryListActivity activity = start(new AppCommands.StartGroceryListIntent());
    // Plans recipe 3 for today, so the calendar shows it under "Today".
    ServiceRegistry.getMealPlanService().addRecipe(3, Calendar.getInstance());
    GroceryListEditor editor = enterEditMode(activity, 0);
    MenuCalendarListView calendar = (MenuCalendarListView) activity.findViewById(R.id.grocery_list_editor_sideview);

    // A one-element array carries the found view out of the lambda, which can only capture
    // effectively final locals.
    RecipeIngredientsCalendarView[] recipe = new RecipeIngredientsCalendarView[1];
    TestSupport.idleUntil(() -> {
      for (int i = 0; i < calendar.getChildCount(); i++) {
        ViewGroup day = (ViewGroup) calendar.getChildAt(i);
        TextView dayTitle = (TextView) day.findViewById(R.id.item_calendar_day_daytitle);
        if ("Today".equals(dayTitle.getText().toString()) && day.getChildCount() > 3) {
          // The planned recipe's view is child 3 of the day group; the wait lasts until its title
          // reads the mousse.
          recipe[0] = (RecipeIngredientsCalendarView) day.getChildAt(3);
          TextView text = (TextView) recipe[0].findViewById(R.id.item_calendar_day_daydate_recipe_text);
          return "Chocolate mousse".equals(text.getText().toString());
        }
      }
      return false;
    });
    SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.grocery_list_editor_edit_mode_sliding_root);
    assertFalse(pane.isOpen());
    float y = pane.getHeight() / 2f;
    // A drag from near the left edge to mid-width, dispatched to the pane itself, opens it.
    touch(pane, MotionEvent.ACTION_DOWN, 10, y);
    touch(pane, MotionEvent.ACTION_MOVE, 60, y);
    touch(pane, MotionEvent.ACTION_MOVE, pane.getWidth() / 2f, y);
    touch(pane, MotionEvent.ACTION_UP, pane.getWidth() / 2f, y);
    TestSupport.idleUntil(pane::isOpen);

    // Tapping the toggle row expands the recipe's ingredient rows.
    tap(recipe[0].findViewById(R.id.item_calendar_day_daydate_recipe_toggle_row));
    List<String> texts = new ArrayList<String>();
    List<CheckBox> boxes = ingredientRows(recipe[0], texts);
    assertEquals(Arrays.asList("200 g (7 oz) dark chocolate", "6 eggs, separated", "30 ml (2 tbsp) sugar", "1 pinch salt"), texts);

    // The wait for layout gives the row a non-zero size, which tap needs because it aims at the
    // row's centre.
    TestSupport.idleUntil(() -> row(boxes.get(1)).getHeight() > 0);
    tap(row(boxes.get(1)));
    TestSupport.idleUntil(() -> boxes.get(1).isChecked());
    // Only the tapped ingredient is added, with no category line, and the other boxes stay
    // unchecked.
    assertEquals(Arrays.asList("6 eggs, separated"), lines(editor));
    assertFalse(boxes.get(0).isChecked());
  }

  @Test
  public void navigationOpensTheBrowserAndTheWebSearch() throws Exception {
    GroceryListActivity activity = start(new AppCommands.StartGroceryListIntent());
    viewList(activity, 0);
    Spinner navigation = (Spinner) activity.getActionBar().getCustomView().findViewById(R.id.actionbar_spinner_nav);
    assertEquals(View.VISIBLE, ((View) navigation.getParent()).getVisibility());
    // Position 2 of the navigation spinner stands for this screen; 0 and 1 start the other two
    // screens.
    assertEquals(2, navigation.getSelectedItemPosition());

    navigation.setSelection(0);
    // peek waits without consuming; getNextStartedActivity then takes the intent so the next wait
    // sees only the following one.
    TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.teltevio.androidapp.browser.RecipeBrowserActivity", browser.getComponent().getClassName());
    // FLAG_ACTIVITY_CLEAR_TOP must be set on the intent that returns to the browser.
    assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

    navigation.setSelection(1);
    TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent webSearch = shadowOf(activity).getNextStartedActivity();
    assertNotNull(webSearch);
    assertEquals("com.teltevio.androidapp.websearch.WebSearchActivity", webSearch.getComponent().getClassName());
  }
}
