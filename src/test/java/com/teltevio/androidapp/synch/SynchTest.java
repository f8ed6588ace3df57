/*
 * Runs whole synch jobs against a StandInServer started fresh for each test, with Robolectric and
 * an H2 database standing in for the device. Two devices are simulated by swapping the app's files
 * dir and its "settings" preferences in switchDevice. The usual sequence is: openBrowser binds the
 * main service and registers a Results on the EventBus, the menu click queues a SynchService
 * start, startSynchService plays the host's part and builds it, runSynchService waits for a new
 * SynchResultEvent, and pressOk closes the progress dialog. Results can also block the synch
 * thread on a given progress message, so a test can interrupt at a chosen point. Outcomes are read
 * from the database with rows(), from collection() snapshots, and from the grid, side pane and
 * dialogs.
 */
package com.teltevio.androidapp.synch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.grocerylist.GroceryListActivity;
import com.teltevio.androidapp.EventMessages.ServiceRunningEvent;
import com.teltevio.androidapp.EventMessages.ProgressEvent;
import com.teltevio.androidapp.EventMessages.SynchResultEvent;
import com.teltevio.androidapp.EventMessages.SynchResultEvent.SynchError;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.SynchUiHelper;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.browser.RecipeBrowserActivity;
import com.teltevio.androidapp.browser.SynchProgressDialog;
import com.teltevio.androidapp.browser.filter.CalendarFilterView;
import com.teltevio.androidapp.browser.filter.SideFilterFragment;
import com.teltevio.androidapp.data.jdbc.H2Database;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.TreeNode;
import com.teltevio.androidapp.services.AppMainService;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.stubs.server.StandInServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The synch jobs against the stand-in server. A device is the app's data (files dir and settings):
 * switchDevice() puts the current one aside and starts the app on the other, the server runs on.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchTest {

  /**
   * The account every test synchs with; access code 1234 is the one that succeeds in these tests.
   */
  private static final String EMAIL = "cook@example.org";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * A new server per test, started in setUp and stopped in tearDown, so accounts and data never
   * carry over between tests.
   */
  private StandInServer server;
  /**
   * One stash directory per device, indexed by device, holding that device's files dir while the
   * other device runs.
   */
  private File[] stash = new File[2];
  /**
   * Each device's settings snapshot, also indexed by device; setUp adds two empty maps so
   * set(device, ...) has a slot to replace.
   */
  private List<Map<String, ?>> stashedSettings = new ArrayList<Map<String, ?>>();
  /**
   * Index of the running device, 0 or 1, starting at 0.
   */
  private int device;
  /**
   * One Results instance for the whole test, so events from every device and every synch pile up
   * in order.
   */
  private final Results results = new Results();

  /** Records the synch results, to know when a synch ended; holds the synch at the progress holdAt until gate opens. */
  public static class Results {
    /**
     * Appended under the lock from whichever thread posts the event; tests read size() to tell a
     * new result from an earlier one.
     */
    public final List<SynchResultEvent> events = new ArrayList<SynchResultEvent>();
    /**
     * Progress messages in the order they arrive, so a test can check which steps a synch went
     * through.
     */
    public final List<String> progress = new ArrayList<String>();
    /**
     * Prefix of the progress message at which the posting thread is held; null means no hold.
     * Volatile because the test thread writes it and the synch thread reads it.
     */
    volatile String holdAt;
    /**
     * Set just before the wait, so the test can see the synch thread is parked and later join it.
     */
    volatile Thread held;
    /**
     * A count of one, so a single countDown releases the held thread.
     */
    final CountDownLatch gate = new CountDownLatch(1);

    /**
     * Synchronized because results may come from a thread other than the test thread that reads
     * them.
     */
    public synchronized void onEvent(SynchResultEvent event) {
      events.add(event);
    }

    public void onEvent(ProgressEvent event) throws InterruptedException {
      // The lock covers only the append, not the wait below; if it also covered the wait, the
      // cancel result could not be recorded while the thread sat on the gate, and the interrupt
      // test would never finish.
      synchronized (this) {
        progress.add(event.getMessage());
      }
      // A prefix match, because messages carry a counter. For example, holdAt set to the
      // receiving-recipe text plus " (2 " matches the second recipe's message and not the first.
      if (holdAt != null && event.getMessage().startsWith(holdAt)) {
        held = Thread.currentThread();
        gate.await();
      }
    }

    synchronized SynchResultEvent last() {
      // Returns null before any result, which the interrupt test polls for.
      return events.isEmpty() ? null : events.get(events.size() - 1);
    }
  }

  @Before
  public void setUp() throws Exception {
    server = StandInServer.start();
    // Points the app at this test's server before any synch can start.
    AppSettings.setServerBaseUrl(server.baseUrl());
    // The stashes live under the cache dir, outside the files dir, so cleaning the files dir in
    // switchDevice leaves them alone.
    stash[0] = new File(app.getCacheDir(), "deviceA");
    stash[1] = new File(app.getCacheDir(), "deviceB");
    // Device 1 starts with an empty map, so its first start restores no settings and behaves like
    // a new install.
    stashedSettings.add(new HashMap<String, Object>());
    stashedSettings.add(new HashMap<String, Object>());
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
    TestSupport.reset();
  }

  private SharedPreferences settings() {
    // Mode 0 is private mode; this is the preference file that switchDevice saves and restores.
    return app.getSharedPreferences("settings", 0);
  }

  /** Puts this device's data aside and starts the app on the other's (a fresh install the first time). */
  private void switchDevice() throws Exception {
    TestSupport.reset();
    // The running device's files are copied to its stash, then removed, so the other device starts
    // from its own files only.
    FileUtils.copyDirectory(app.getFilesDir(), stash[device]);
    FileUtils.cleanDirectory(app.getFilesDir());
    // The running device's settings are saved under its index before the preferences are cleared
    // below.
    stashedSettings.set(device, new HashMap<String, Object>(settings().getAll()));
    // Flips between 0 and 1.
    device = 1 - device;
    // On the first switch to device 1 no stash exists yet, so its files dir stays empty and the
    // app starts as a new install.
    if (stash[device].exists()) {
      FileUtils.copyDirectory(stash[device], app.getFilesDir());
    }
    SharedPreferences.Editor editor = settings().edit().clear();
    for (Map.Entry<String, ?> setting : stashedSettings.get(device).entrySet()) {
      // Longs are put back as longs and every other value as a string.
      if (setting.getValue() instanceof Long) {
        editor.putLong(setting.getKey(), (Long) setting.getValue());
      } else {
        editor.putString(setting.getKey(), (String) setting.getValue());
      }
    }
    // commit writes synchronously, so the app started next reads the restored values.
    editor.commit();
    // Set again after the restore, so either device targets this test's server whatever its
    // stashed settings held.
    AppSettings.setServerBaseUrl(server.baseUrl());
  }

  /** Builds the browser and does the host's part: starts the main service and binds it. */
  private RecipeBrowserActivity openBrowser() {
    RecipeBrowserActivity browser = Robolectric.buildActivity(RecipeBrowserActivity.class).setup().get();
    ServiceController<AppMainService> main = TestSupport.startMainService();
    // Robolectric does not bind services by itself; this hands the started main service's binder
    // to any bindService call for AppMainService.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMainService.class), main.get().onBind(null));
    // Registered only after the browser is up, so events from startup before this point are not
    // recorded.
    EventBus.getDefault().register(results);
    return browser;
  }

  /** The host's part: starts the SynchService the app asked for. */
  private void startSynchService() {
    // Takes queued start requests in order and skips those for other services until it reaches the
    // SynchService one.
    Intent intent = shadowOf(app).getNextStartedService();
    while (!intent.getComponent().getClassName().equals(SynchService.class.getName())) {
      intent = shadowOf(app).getNextStartedService();
    }
    // Builds the service from the app's own intent and delivers one start command, with flags 0
    // and start id 1.
    Robolectric.buildService(SynchService.class, intent).create().startCommand(0, 1);
  }

  /** Starts the SynchService the app asked for and waits for its result and the screens' handling of it. */
  private void runSynchService() {
    // The count is taken first, so the wait ends on a result from this synch and not one from an
    // earlier synch.
    int before = results.events.size();
    startSynchService();
    TestSupport.idleUntil(() -> results.events.size() > before);
    // Results may reach the screens through the main looper, so it is drained before the test
    // checks toasts, dialogs or lists.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static ProgressDialog progressDialog(Activity activity) {
    Fragment dialog = activity.getFragmentManager().findFragmentByTag("SynchProgressDialog");
    // The dialog fragment wraps a ProgressDialog; with no fragment under that tag, null means no
    // dialog is showing.
    return dialog == null ? null : (ProgressDialog) ((SynchProgressDialog) dialog).getDialog();
  }

  /** Waits until the progress dialog ends at 100% with Ok, and presses Ok. */
  private static void pressOk(Activity activity) {
    // Progress 100 alone is not enough: the neutral button also serves to interrupt, so its text
    // has to read Ok before it is pressed.
    TestSupport.idleUntil(() -> progressDialog(activity) != null && progressDialog(activity).getProgress() == 100
        && "Ok".equals(progressDialog(activity).getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString()));
    progressDialog(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    // Waits for the dismissal, so the next synch starts with no dialog left over.
    TestSupport.idleUntil(() -> progressDialog(activity) == null);
  }

  /** The synchronize menu item of the browser, to the end of the synch. */
  private void synchronize(RecipeBrowserActivity browser) {
    // The menu click only asks for the SynchService; runSynchService then plays the host's part.
    shadowOf(browser).clickMenuItem(R.id.recipe_browser_menu_synch);
    runSynchService();
  }

  /**
   * Fills the account form the activity asked for and returns it as the result.
   *
   * @return the e-mail the form showed
   */
  private static String enterAccount(Activity activity, String email, String accessCode) {
    // The next activity started for a result must be the account form; the assert fails otherwise.
    Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(SynchAccountActivity.class.getName(), form.getComponent().getClassName());
    Activity account = Robolectric.buildActivity(SynchAccountActivity.class, form).setup().get();
    EditText emailField = (EditText) account.findViewById(R.id.synch_account_email);
    // Read before it is overwritten, so the caller can see what the form filled in: empty on a new
    // install, the e-mail after a refused code.
    String shown = emailField.getText().toString();
    emailField.setText(email);
    ((EditText) account.findViewById(R.id.synch_account_access_code)).setText(accessCode);
    ((Button) account.findViewById(R.id.synch_account_ok)).performClick();
    assertTrue(account.isFinishing());
    // Passes the form's result back as if it had returned. The activity's answer queues the
    // SynchService start that the tests run next.
    shadowOf(activity).receiveResult(form, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
    return shown;
  }

  /**
   * Maps column 1 to column 2, both as strings; a later row with the same key replaces the earlier
   * one.
   */
  private static Map<String, String> rows(String sql) throws Exception {
    ResultSet rs = ((H2Database) ServiceRegistry.getDataManager()).getConnection().createStatement().executeQuery(sql);
    Map<String, String> rows = new HashMap<String, String>();
    while (rs.next()) {
      rows.put(rs.getString(1), rs.getString(2));
    }
    return rows;
  }

  private static FullRecipe recipe(String title) throws Exception {
    for (FullRecipe recipe : ServiceRegistry.getRecipeManager().getAllRecipes()) {
      if (recipe.getTitle().equals(title)) {
        // The list entry is reloaded by id to get the full recipe. The first exact title match
        // wins, and null means no such title.
        return ServiceRegistry.getRecipeManager().getRecipe(recipe.getId());
      }
    }
    return null;
  }

  private static void planMeal(String title, int year, int month, int day) throws Exception {
    Calendar date = Calendar.getInstance();
    // clear() zeroes every field, so the date is midnight of that day; months are Calendar's
    // zero-based constants.
    date.clear();
    date.set(year, month, day);
    ServiceRegistry.getMealPlanService().addRecipe(recipe(title).getId(), date);
  }

  @Test
  public void firstSynchAsksForTheAccountAndUploadsTheCollection() throws Exception {
    RecipeBrowserActivity browser = openBrowser();
    planMeal("Lentil soup", 2024, Calendar.MAY, 6);

    synchronize(browser);
    // With no account stored, the first synch ends with a request for credentials and uploads
    // nothing.
    assertEquals(SynchError.SYNCH_CREDENTIALS_REQUESTED, results.last().getError());
    enterAccount(browser, EMAIL, "1234");
    assertEquals(EMAIL, AppSettings.getSynchAccount().email);
    assertEquals("1234", AppSettings.getSynchAccount().accessCode);
    runSynchService();
    pressOk(browser);

    assertNull(results.last().getError());
    assertNotEquals(0, AppSettings.getLongSetting("SERVER_SYNCH_DATA_TIMESTAMP"));
    // every row got the server's stamps: the server holds them
    for (String table : new String[] {"FOLDERS", "TAGS", "RECIPES", "RECIPE_PICTURES", "MENU"}) {
      // count(*) is the key and the count of unstamped or locally changed rows is the value. For
      // example, 3 rows that all have server times give {"3": "0"}, while an empty table gives the
      // key "0", which the first assert rejects.
      Map<String, String> count = rows("select count(*), sum(case when SERVER_INSERTED_ON = 0 or LOCAL_CHANGE_SINCE_LAST_SYNCH"
          + " then 1 else 0 end) from " + table);
      assertFalse(table, count.containsKey("0"));
      assertEquals(table, "0", count.values().iterator().next());
    }
  }

  /** The user gives the account, synchs from the browser's menu and confirms the result. */
  private void synchWithAccount(RecipeBrowserActivity browser) throws Exception {
    AppSettings.setSynchAccount(new SynchCredentials(EMAIL, "1234"));
    synchronize(browser);
    pressOk(browser);
  }

  /** What a device holds, by synch id: recipes with their fields, folders, tags, pictures and meal-plan days. */
  private static List<Map<String, String>> collection() throws Exception {
    // Index 0 holds recipes, 1 folders, 2 tags, 3 pictures and 4 meal-plan days, each keyed by
    // synch id, because local ids differ between devices.
    List<Map<String, String>> collection = new ArrayList<Map<String, String>>();
    collection.add(rows("select SYNCH_ENTITY_ID, concat(TITLE, '|', PRESENTATION, '|', NOTES, '|', NUTRITION_DESCRIPTION, '|',"
        + " NUTRITION_CALORIES, '|', RATING, '|', TAGS) from RECIPES"));
    collection.add(rows("select SYNCH_ENTITY_ID, TITLE from FOLDERS"));
    collection.add(rows("select SYNCH_ENTITY_ID, LABEL_EN from TAGS"));
    Map<String, String> pictures = rows("select SYNCH_ENTITY_ID, FILENAME from RECIPE_PICTURES");
    for (Map.Entry<String, String> picture : pictures.entrySet()) {
      // Each picture's file name is replaced by the CRC32 of its file, so devices compare on
      // picture content even if file names differ.
      picture.setValue(String.valueOf(FileUtils.checksumCRC32(new File(AppSettings.getPicsDir(), picture.getValue()))));
    }
    collection.add(pictures);
    // Meal days are keyed by their recipe's synch id through the join, since CIDRECIPE is local to
    // each device.
    collection.add(rows("select r.SYNCH_ENTITY_ID, m.DAY from MENU m join RECIPES r on r.CIDRECIPE = m.CIDRECIPE"));
    return collection;
  }

  /** The user empties the sample collection of a new install. */
  private static void deleteAllRecipes() throws Exception {
    for (FullRecipe recipe : ServiceRegistry.getRecipeManager().getAllRecipes()) {
      ServiceRegistry.getRecipeManager().deleteRecipe(ServiceRegistry.getRecipeManager().getRecipe(recipe.getId()), true);
    }
  }

  @Test
  public void secondDeviceReceivesTheCollection() throws Exception {
    RecipeBrowserActivity deviceA = openBrowser();
    AppSettings.setSynchAccount(new SynchCredentials(EMAIL, "1234"));
    planMeal("Lentil soup", 2024, Calendar.MAY, 6);
    synchronize(deviceA);
    pressOk(deviceA);
    List<Map<String, String>> collectionA = collection();

    switchDevice();
    RecipeBrowserActivity deviceB = openBrowser();
    // Device B drops its own samples so that only what came from A can be on it afterwards.
    deleteAllRecipes();
    assertEquals(0, ServiceRegistry.getRecipeManager().getAllRecipes().size());
    synchWithAccount(deviceB);

    assertTrue(results.last().isChangesOccured());
    assertEquals(collectionA, collection());
    // A's snapshot holds three pictures and one meal day, so the equality above covers real
    // content.
    assertEquals(3, collectionA.get(3).size());
    assertEquals(1, collectionA.get(4).size());
    // The search result refreshes after the synch in the background, so it is awaited rather than
    // read at once.
    TestSupport.idleUntil(() -> ServiceRegistry.getSearchManager().getLastResult().getNbrRecipes() == 3);
  }

  @Test
  public void changesGoBothWaysAndANeedlessSynchEndsAtOnce() throws Exception {
    RecipeBrowserActivity deviceA = openBrowser();
    synchWithAccount(deviceA);
    switchDevice();
    RecipeBrowserActivity deviceB = openBrowser();
    deleteAllRecipes();
    synchWithAccount(deviceB);

    // B renames a recipe and adds a folder, then A deletes a recipe; each change must reach the
    // other device.
    FullRecipe soup = recipe("Lentil soup");
    soup.setTitle("Red lentil soup");
    ServiceRegistry.getRecipeManager().saveRecipe(soup);
    ServiceRegistry.getFolderManager().createFolder("Breads", ServiceRegistry.getFolderManager().getRootFolder());
    synchronize(deviceB);
    pressOk(deviceB);
    switchDevice();
    deviceA = openBrowser();
    ServiceRegistry.getRecipeManager().deleteRecipe(recipe("Chocolate mousse"), true);
    synchronize(deviceA);
    pressOk(deviceA);

    // The renamed title maps to the same synch id as B's recipe, so the rename arrived as an
    // update and not as a new recipe.
    assertEquals(soup.getEntityId().toString(), rows("select TITLE, SYNCH_ENTITY_ID from RECIPES").get("Red lentil soup"));
    // Three samples minus the deleted mousse.
    assertEquals(2, ServiceRegistry.getRecipeManager().getAllRecipes().size());
    assertTrue(rows("select TITLE, ID_FOLDER_PARENT from FOLDERS").containsKey("Breads"));

    // Marks where this synch's progress starts, so only its messages are searched for the sending
    // step.
    int progressBefore = results.progress.size();
    synchronize(deviceA);
    pressOk(deviceA);
    assertFalse(results.last().isChangesOccured());
    assertFalse(results.progress.subList(progressBefore, results.progress.size())
        .contains(app.getString(R.string.synch_sending_modif)));

    List<Map<String, String>> collectionA = collection();
    switchDevice();
    deviceB = openBrowser();
    synchronize(deviceB);
    pressOk(deviceB);
    // Only recipes and folders are compared between the two devices.
    assertEquals(collectionA.subList(0, 2), collection().subList(0, 2));
  }

  private static boolean lists(ListView tree, String name) {
    for (int i = 0; i < tree.getAdapter().getCount(); i++) {
      // Compares the node names of every row the tree's adapter holds.
      if (((TreeNode) tree.getAdapter().getItem(i)).getName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void theSidePaneShowsTheFolderTagAndPlanASynchBrought() throws Exception {
    RecipeBrowserActivity deviceA = openBrowser();
    AppSettings.setSynchAccount(new SynchCredentials(EMAIL, "1234"));
    ServiceRegistry.getFolderManager().createFolder("Breads", ServiceRegistry.getFolderManager().getRootFolder());
    ServiceRegistry.getTagManager().createCategory("Fish", ServiceRegistry.getTagManager().getRootCategory());
    Calendar today = Calendar.getInstance();
    planMeal("Lentil soup", today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    synchronize(deviceA);
    pressOk(deviceA);

    switchDevice();
    RecipeBrowserActivity deviceB = openBrowser();
    SideFilterFragment side = (SideFilterFragment) deviceB.getFragmentManager().findFragmentById(R.id.activity_recipe_browser_SideFilterFragment);
    // Waits until the tree shows a known folder, so it is already loaded before the synch and the
    // checks below test its refresh.
    TestSupport.idleUntil(() -> lists(side.getFolderFilterView().getFolderTreeView(), "Soups"));
    synchWithAccount(deviceB);

    assertTrue(lists(side.getFolderFilterView().getFolderTreeView(), "Breads"));
    assertTrue(lists(side.getTagFilterView().getTagTreeView(), "Fish"));
    CalendarFilterView calendar = side.getCalendarFilterView();
    // The day cell at this adapter position is expected to show the plan for today, which was set
    // before the synch.
    View day = calendar.getAdapter().getView(50000, null, calendar);
    assertEquals("Lentil soup", ((TextView) day.findViewById(R.id.item_calendar_day_item1)).getText().toString());
  }

  @Test
  public void aTagAddedUnderATagTheOtherDeviceDeletedMovesToTheTop() throws Exception {
    RecipeBrowserActivity deviceA = openBrowser();
    ServiceRegistry.getTagManager().createCategory("Fish", ServiceRegistry.getTagManager().getRootCategory());
    synchWithAccount(deviceA);
    switchDevice();
    RecipeBrowserActivity deviceB = openBrowser();
    synchWithAccount(deviceB);
    // B deletes Fish by the local id it holds and then synchs the deletion.
    ServiceRegistry.getTagManager().deleteCategoryById(Integer.parseInt(rows("select LABEL_EN, CIDTAG from TAGS").get("Fish")));
    synchronize(deviceB);
    pressOk(deviceB);
    switchDevice();
    deviceA = openBrowser();
    // A still holds Fish and creates Salmon under it before learning of the deletion.
    int fish = Integer.parseInt(rows("select LABEL_EN, CIDTAG from TAGS").get("Fish"));
    ServiceRegistry.getTagManager().createCategory("Salmon", ServiceRegistry.getTagManager().getCategory(fish));
    synchronize(deviceA);

    assertNull(results.last().getError());
    Map<String, String> parents = rows("select LABEL_EN, CIDTAGPARENT from TAGS");
    assertFalse(parents.containsKey("Fish"));
    // With its parent gone, Salmon is kept as a top-level tag, marked by -1, and the synch reports
    // no error.
    assertEquals("-1", parents.get("Salmon"));
  }

  /** The titles the grid lists, sorted, once it lists as many recipes as the device holds. */
  private static List<String> gridTitles(Activity browser) throws Exception {
    GridView grid = (GridView) browser.findViewById(R.id.rcpListView);
    int held = ServiceRegistry.getRecipeManager().getAllRecipes().size();
    // Waits until the grid lists as many recipes as the database holds, so titles are read only
    // after the list has refreshed.
    TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == held);
    List<String> titles = new ArrayList<String>();
    for (int i = 0; i < held; i++) {
      titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.recipe_list_item_title)).getText().toString());
    }
    Collections.sort(titles);
    return titles;
  }

  @Test
  public void twoFreshDevicesEachShowEachSampleRecipeOnce() throws Exception {
    List<String> samples = Arrays.asList("Chocolate mousse", "Leek quiche", "Lentil soup");
    RecipeBrowserActivity deviceA = openBrowser();
    synchWithAccount(deviceA);
    switchDevice();
    RecipeBrowserActivity deviceB = openBrowser();
    synchWithAccount(deviceB);
    // Both new installs start from the same samples, and each title must appear once and not twice
    // after the merge.
    assertEquals(samples, gridTitles(deviceB));

    switchDevice();
    deviceA = openBrowser();
    synchronize(deviceA);
    pressOk(deviceA);
    assertEquals(samples, gridTitles(deviceA));
  }

  @Test
  public void anInterruptedDownloadShowsTheRecipesItSaved() throws Exception {
    RecipeBrowserActivity deviceA = openBrowser();
    synchWithAccount(deviceA);
    switchDevice();
    RecipeBrowserActivity deviceB = openBrowser();
    deleteAllRecipes();
    AppSettings.setSynchAccount(new SynchCredentials(EMAIL, "1234"));
    // the first recipe is saved, the user interrupts while the second downloads
    results.holdAt = app.getString(R.string.synch_receiving_recipe) + " (2 ";
    int before = results.events.size();
    shadowOf(deviceB).clickMenuItem(R.id.recipe_browser_menu_synch);
    startSynchService();
    // held being set means the synch thread is parked inside onEvent, after the first recipe was
    // saved.
    TestSupport.idleUntil(() -> results.held != null);
    progressDialog(deviceB).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    TestSupport.idleUntil(() -> results.events.size() > before);
    // The gate opens only after the cancel result is recorded, so the download resumes after the
    // cancel, and the join makes sure the thread ends before the asserts.
    results.gate.countDown();
    results.held.join();

    assertEquals(SynchError.SYNCH_CANCELLED_BY_USER, results.last().getError());
    // The grid shows exactly the one recipe that was saved before the interrupt.
    assertEquals(1, gridTitles(deviceB).size());
  }

  @Test
  public void wrongAccessCodeAsksForTheAccountAgain() throws Exception {
    RecipeBrowserActivity deviceA = openBrowser();
    synchWithAccount(deviceA);
    switchDevice();
    RecipeBrowserActivity deviceB = openBrowser();

    synchronize(deviceB);
    // A new install shows an empty e-mail, and the wrong code must be refused by the server.
    assertEquals("", enterAccount(deviceB, EMAIL, "4321"));
    runSynchService();

    assertEquals(SynchError.AUTHENTICATION_FAILED, results.last().getError());
    assertEquals(app.getString(R.string.synch_authentication_failed), ShadowToast.getTextOfLatestToast());
    TestSupport.idleUntil(() -> progressDialog(deviceB) == null);
    // The form comes back filled with the e-mail from the refused try.
    assertEquals(EMAIL, enterAccount(deviceB, EMAIL, "1234"));
    runSynchService();
    pressOk(deviceB);
    assertNull(results.last().getError());
    assertEquals("1234", AppSettings.getSynchAccount().accessCode);
  }

  @Test
  public void interruptCancelsTheSynchAndTheServerReleasesTheSession() throws Exception {
    RecipeBrowserActivity browser = openBrowser();
    AppSettings.setSynchAccount(new SynchCredentials(EMAIL, "1234"));
    shadowOf(browser).clickMenuItem(R.id.recipe_browser_menu_synch);
    startSynchService();
    // the recipes are sent, the server saves them
    TestSupport.idleUntil(() -> progressDialog(browser).getProgress() >= 40);
    progressDialog(browser).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

    TestSupport.idleUntil(() -> results.last() != null);
    assertEquals(SynchError.SYNCH_CANCELLED_BY_USER, results.last().getError());
    assertFalse(results.progress.contains(app.getString(R.string.synch_receiving_recipe)));
    TestSupport.idleUntil(() -> progressDialog(browser) == null);
    // the server session was killed: the next synch is not refused as one already in progress
    synchronize(browser);
    pressOk(browser);
    // Two results in all: the cancel and then a successful synch, with no refusal in between.
    assertEquals(2, results.events.size());
    assertNull(results.last().getError());
  }

  @Test
  public void groceryListHooksShowTheProgressAndResult() throws Exception {
    // The grocery list is built from the app's own start intent, and the main service is started
    // and bound as openBrowser does.
    Activity groceryList = Robolectric.buildActivity(GroceryListActivity.class, new AppCommands.StartGroceryListIntent()).setup().get();
    ServiceController<AppMainService> main = TestSupport.startMainService();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMainService.class), main.get().onBind(null));
    EventBus.getDefault().register(results);

    // a synch started while the grocery list shows
    groceryList.startService(new Intent(groceryList, SynchService.class));
    runSynchService();
    assertEquals(SynchError.SYNCH_CREDENTIALS_REQUESTED, results.last().getError());
    enterAccount(groceryList, EMAIL, "1234");
    runSynchService();
    pressOk(groceryList);
    assertNull(results.last().getError());
    assertTrue(results.last().isChangesOccured());
  }
}
