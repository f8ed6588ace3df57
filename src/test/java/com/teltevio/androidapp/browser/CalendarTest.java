/*
 * Exercises the calendar tab of the browser's side pane and the meal plan service behind it: drops
 * on day rows, removal from a day's context menu, filtering the grid by day, cleanup when recipes
 * are deleted, the per-day limit and the date keys. UI tests go through launch, while the last two
 * use only the service. Results are read from the day rows, the grid and the MENU table. Several
 * tests reset and relaunch to prove the plan was stored, and tearDown restores the default time
 * zone.
 */
package com.teltevio.androidapp.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.browser.filter.CalendarFilterView;
import com.teltevio.androidapp.browser.filter.SideFilterFragment;
import com.teltevio.androidapp.data.jdbc.H2Database;
import com.teltevio.androidapp.items.TreeNode;
import com.teltevio.androidapp.services.MealPlanService;
import com.teltevio.androidapp.services.MealPlanServiceImpl;
import com.teltevio.androidapp.services.ServiceRegistry;

import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

  /**
   * The adapter position the tests treat as today's row; dayRow, day and the item clicks all take
   * it as a position, not as a date.
   */
  private static final int TODAY = 50000;
  /**
   * Read when the class loads, before any test changes the default zone, so tearDown can put it
   * back.
   */
  private static final TimeZone HOST_ZONE = TimeZone.getDefault();

  private RecipeBrowserActivity activity;
  private SideFilterFragment side;
  private CalendarFilterView calendar;
  private GridView grid;

  @After
  public void tearDown() throws Exception {
    TimeZone.setDefault(HOST_ZONE);
    TestSupport.reset();
  }

  /** Starts the launcher and opens the Calendar tab of the side pane. */
  private void launch() {
    activity = Robolectric.buildActivity(RecipeBrowserActivity.class).setup().get();
    TestSupport.startMainService();
    side = (SideFilterFragment) activity.getFragmentManager().findFragmentById(R.id.activity_recipe_browser_SideFilterFragment);
    ((TabHost) side.getView()).setCurrentTab(2);
    // Fetched after the side pane's TabHost has been switched to index 2, the tab these tests use
    // as the calendar.
    calendar = side.getCalendarFilterView();
    grid = (GridView) activity.findViewById(R.id.rcpListView);
    // A filled grid shows that the service has delivered its first query before the test acts.
    TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
  }

  private View dayRow(int position) {
    // Converts an adapter position into a child index; the result is null when the row is not laid
    // out, so today's row must be on screen.
    return calendar.getChildAt(position - calendar.getFirstVisiblePosition());
  }

  private Calendar day(int position) {
    return ((CalendarFilterView.CalendarAdapter) calendar.getAdapter()).getDateAt(position);
  }

  /** The recipe titles a day row lists. */
  private String titlesOf(int position) {
    StringBuilder titles = new StringBuilder();
    // A row shows at most three titles and hidden cells are skipped, so an empty day gives "" and
    // two recipes give, for example, "Lentil soup;Chocolate mousse;".
    int[] cells = {R.id.item_calendar_day_item1, R.id.item_calendar_day_item2, R.id.item_calendar_day_item3};
    for (int cell : cells) {
      TextView text = (TextView) dayRow(position).findViewById(cell);
      if (text.getVisibility() == View.VISIBLE) {
        titles.append(text.getText()).append(';');
      }
    }
    return titles.toString();
  }

  private View gridCell(String title) {
    for (int i = 0; i < grid.getChildCount(); i++) {
      TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.recipe_list_item_title);
      if (text.getText().toString().equals(title)) {
        return grid.getChildAt(i);
      }
    }
    throw new AssertionError("no recipe " + title + " in the grid");
  }

  /** Long-presses a recipe of the grid, then drops what the drag carries at (x, y) of the calendar. */
  private void dragAndDrop(String title, long recipeId, float x, float y) {
    // The long press starts the app's drag, and the test then sends the STARTED and DROP events to
    // the calendar itself. The clip carries the recipe id as plain text, and x and y are in the
    // calendar's own coordinates.
    gridCell(title).performLongClick();
    ClipData clip = ClipData.newPlainText("drag recipe", String.valueOf(recipeId));
    calendar.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
        .setClipDescription(clip.getDescription()).build());
    calendar.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(x).setY(y)
        .setClipData(clip).setClipDescription(clip.getDescription()).build());
  }

  private static int count(String sql) throws Exception {
    ResultSet rs = ((H2Database) ServiceRegistry.getDataManager()).getConnection().createStatement().executeQuery(sql);
    rs.next();
    return rs.getInt(1);
  }

  @Test
  public void aRecipeDroppedOnADayIsPlannedThere() throws Exception {
    launch();
    View today = dayRow(TODAY);
    // A drop on the divider below today's row falls on no day.
    dragAndDrop("Chocolate mousse", 3, 10, today.getBottom() + calendar.getDividerHeight() / 2f);
    // Only this drop, at the middle of today's row, should plan anything; a MENU count of 1 proves
    // the drop on the divider planned nothing.
    dragAndDrop("Lentil soup", 2, 10, today.getTop() + today.getHeight() / 2f);

    TestSupport.idleUntil(() -> titlesOf(TODAY).equals("Lentil soup;"));
    assertEquals(1, count("select count(*) from MENU"));

    // The reset clears every service, so the relaunched calendar can show only the plan read back
    // from the database.
    TestSupport.reset();
    launch();
    TestSupport.idleUntil(() -> titlesOf(TODAY).equals("Lentil soup;"));
  }

  @Test
  public void aDayRecipeIsRemovedFromItsContextMenu() throws Exception {
    launch();
    MealPlanService plan = ServiceRegistry.getMealPlanService();
    for (int id = 1; id <= 3; id++) {
      // Ids 1 to 3 are the three recipes the tests expect, and the row lists them in the order
      // they were added.
      plan.addRecipe(id, day(TODAY));
    }
    TestSupport.idleUntil(() -> titlesOf(TODAY).equals("Leek quiche;Lentil soup;Chocolate mousse;"));

    // The day's context menu offers each planned title as an item, and picking one removes only
    // that recipe.
    BrowserScreen.longPressAndPick(dayRow(TODAY), "Lentil soup");
    TestSupport.idleUntil(() -> titlesOf(TODAY).equals("Leek quiche;Chocolate mousse;"));
    BrowserScreen.longPressAndPick(dayRow(TODAY), activity.getString(R.string.calendar_frag_remove_all_rcp));
    TestSupport.idleUntil(() -> dayRow(TODAY).findViewById(R.id.item_calendar_day_norecipe).getVisibility() == View.VISIBLE);
    assertEquals(0, count("select count(*) from MENU"));
  }

  @Test
  public void tappingADayFiltersTheGridUntilItsChipIsTapped() throws Exception {
    launch();
    ServiceRegistry.getMealPlanService().addRecipe(3, day(TODAY));
    TestSupport.idleUntil(() -> titlesOf(TODAY).equals("Chocolate mousse;"));

    // Clicking the day row filters the grid down to the one recipe planned that day and shows the
    // day chip.
    calendar.performItemClick(dayRow(TODAY), TODAY, TODAY);
    TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 1);
    TextView chip = (TextView) activity.findViewById(R.id.frag_recipe_list_view_menuday);
    assertTrue(chip.isShown());
    assertTrue(chip.getText().length() > 0);
    gridCell("Chocolate mousse");

    // Tapping the chip clears the day filter, so the grid lists all three recipes again and the
    // chip hides.
    chip.performClick();
    TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 3);
    assertFalse(chip.isShown());
  }

  @Test
  public void aDayFilteredGridFollowsThePlanOfItsDay() throws Exception {
    launch();
    MealPlanService plan = ServiceRegistry.getMealPlanService();
    plan.addRecipe(2, day(TODAY));
    plan.addRecipe(3, day(TODAY));
    TestSupport.idleUntil(() -> titlesOf(TODAY).equals("Lentil soup;Chocolate mousse;"));
    calendar.performItemClick(dayRow(TODAY), TODAY, TODAY);
    TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2);

    // Removing a recipe from the filtered day must also narrow the grid, from 2 to 1, without the
    // day being tapped again.
    BrowserScreen.longPressAndPick(dayRow(TODAY), "Lentil soup");
    TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 1);
    gridCell("Chocolate mousse");
  }

  @Test
  public void deletedRecipesLeaveTheirDays() throws Exception {
    launch();
    MealPlanService plan = ServiceRegistry.getMealPlanService();
    plan.addRecipe(2, day(TODAY));
    plan.addRecipe(3, day(TODAY));
    TestSupport.idleUntil(() -> titlesOf(TODAY).equals("Lentil soup;Chocolate mousse;"));

    // Lentil soup from the recipe view's menu, Chocolate mousse with its folder from the side pane.
    grid.performItemClick(gridCell("Lentil soup"), 2, 2);
    // The delete menu item acts on the open recipe, so the test waits for the recipe view to open
    // first.
    TestSupport.idleUntil(() -> ((RecipeViewListener) activity.findViewById(R.id.activity_recipe_browser_RecipeBrowserLayout)).isOpen());
    shadowOf(activity).clickMenuItem(R.id.recipe_browser_menu_delete);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestSupport.idleUntil(() -> titlesOf(TODAY).equals("Chocolate mousse;"));
    ((TabHost) side.getView()).setCurrentTab(0);
    ListView folders = side.getFolderFilterView().getFolderTreeView();
    TestSupport.idleUntil(() -> folders.getChildCount() == 3);
    int desserts = 0;
    // The earlier wait for three children means every folder row is laid out before this scan.
    while (!((TreeNode) folders.getItemAtPosition(desserts)).getName().equals("Desserts")) {
      desserts++;
    }
    // Deleting the folder that holds the mousse must clear the mousse from today as well.
    BrowserScreen.longPressAndPick(folders.getChildAt(desserts), activity.getString(R.string.folder_context_menu_delete));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ((TabHost) side.getView()).setCurrentTab(2);
    TestSupport.idleUntil(() -> titlesOf(TODAY).isEmpty());

    // The launch after a restart shows the day empty.
    TestSupport.reset();
    launch();
    // The plan loads after start, so the test checks isLoaded before it trusts the empty row.
    TestSupport.idleUntil(() -> ServiceRegistry.getMealPlanService().isLoaded()
        && dayRow(TODAY).findViewById(R.id.item_calendar_day_norecipe).getVisibility() == View.VISIBLE);
  }

  @Test
  public void aDayTakesTenRecipesOnceEach() throws Exception {

    TestSupport.startMainService();
    MealPlanService plan = ServiceRegistry.getMealPlanService();
    Calendar day = Calendar.getInstance();
    // Only year, month and day are set; the hour stays at whatever the clock gave, and the day key
    // ignores it.
    day.set(2031, Calendar.MARCH, 9);
    // One at a time, as a user plans them: each add waits for the plan to be read back.
    for (int id = 1; id <= 10; id++) {
      plan.addRecipe(id, day);
      final int planned = id;
      // getRecipeIds keeps the order of the adds, so after id n is added, index n-1 must hold n;
      // after the third add, for example, the array reads 1, 2, 3.
      TestSupport.idleUntil(() -> plan.getRecipeIds(day) != null && plan.getRecipeIds(day)[planned - 1] == planned);
    }
    // Adding a recipe that is already on the day throws nothing and stores nothing, as the final
    // counts show.
    plan.addRecipe(4, day);
    try {
      plan.addRecipe(11, day);
      fail("an eleventh recipe was planned");
    } catch (MealPlanServiceImpl.MealPlanFullException expected) {
    }
    // The drop's task tells the user.
    new CalendarFilterView.ApplyDateFilterTask().execute(12, day);
    TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.calendar_frag_too_many_recipes), ShadowToast.getTextOfLatestToast());

    // Ten MENU rows and ten distinct ids show that the second add of recipe 4 was not stored.
    assertEquals(10, count("select count(*) from MENU"));
    assertEquals(10, Arrays.stream(plan.getRecipeIds(day)).distinct().count());
  }

  @Test
  public void dayKeysFollowTheCalendarAcrossMonthEndsAndClockChanges() throws Exception {
    // Planned on the last day of a month and the first of the next, read back from the database.
    TestSupport.startMainService();
    MealPlanService plan = ServiceRegistry.getMealPlanService();
    Calendar monthEnd = Calendar.getInstance();
    // 23:30 on 31 January; adding one DATE gives 23:30 on 1 February, so the two adds fall in
    // different months.
    monthEnd.set(2031, Calendar.JANUARY, 31, 23, 30);
    Calendar nextMonth = (Calendar) monthEnd.clone();
    nextMonth.add(Calendar.DATE, 1);
    plan.addRecipe(1, monthEnd);
    plan.addRecipe(2, nextMonth);
    // The lookup maps a yyyymmdd integer to the day's recipe ids, for example 2031*10000 + 1*100 +
    // 31 = 20310131.
    TestSupport.idleUntil(() -> plan.getLookup().size() == 2);
    assertEquals(1, plan.getLookup().get(20310131)[0]);
    assertEquals(2, plan.getLookup().get(20310201)[0]);

    // The calendar's rows, one day each, midnight to midnight, in a zone with clock changes (the
    // database is not used meanwhile: it keeps the zone it started with).
    TimeZone.setDefault(TimeZone.getTimeZone("America/Montreal"));
    CalendarFilterView.CalendarAdapter days = new CalendarFilterView.CalendarAdapter();
    // The 400 consecutive rows cover more than a year, so both of the zone's yearly clock changes
    // fall inside the range.
    for (int position = TODAY - 200; position < TODAY + 200; position++) {
      Calendar date = days.getDateAt(position);
      LocalDate next = LocalDate.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE)).plusDays(1);
      assertEquals(0, date.get(Calendar.HOUR_OF_DAY));
      // The next row's key must equal this row's date plus one day, computed separately with
      // LocalDate; a row for 28 February 2031, for example, must be followed by key 20310301.
      assertEquals(next.getYear() * 10000 + next.getMonthValue() * 100 + next.getDayOfMonth(),
          MealPlanServiceImpl.toDateKey(days.getDateAt(position + 1)));
    }
  }
}
