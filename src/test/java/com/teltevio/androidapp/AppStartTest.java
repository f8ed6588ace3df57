/*
 * Checks the app's start in three cases: a fresh install, an older database already on disk, and a
 * service that stops and then starts again. Each test plays the host's part by starting the main
 * service through TestSupport. It then checks the result through ServiceRegistry, direct SQL on
 * the H2 connection, the pictures folder and the sticky query result on the EventBus. tearDown
 * resets the statics after each test, so the next test starts with none of the previous services.
 */
package com.teltevio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teltevio.androidapp.EventMessages.QueryResultEvent;
import com.teltevio.androidapp.browser.RecipeBrowserActivity;
import com.teltevio.androidapp.data.jdbc.H2Database;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.services.AppLifecycle;
import com.teltevio.androidapp.services.AppMainService;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.RecipeQuery;
import com.teltevio.androidapp.services.results.SearchResult;

import de.greenrobot.event.EventBus;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  /**
   * Runs a keyword-only query straight on the search engine, without going through the UI.
   */
  private static SearchResult search(String keywords) {
    RecipeQuery query = new RecipeQuery();
    query.setKeywords(keywords);
    return ServiceRegistry.getSearchEngine().search(query);
  }

  /**
   * Binds the values as 1-based parameters and returns the first column of the first row; if the
   * query returns no row, getString throws and the test fails.
   */
  private static String queryString(String sql, Object... values) throws Exception {
    PreparedStatement st = ((H2Database) ServiceRegistry.getDataManager()).getConnection().prepareStatement(sql);
    for (int i = 0; i < values.length; i++) {
      st.setObject(i + 1, values[i]);
    }
    ResultSet rs = st.executeQuery();
    rs.next();
    return rs.getString(1);
  }

  @Test
  public void freshInstallCreatesTheSampleCollectionAndRuns() throws Exception {
    Robolectric.buildActivity(RecipeBrowserActivity.class).setup();
    // Robolectric records the service start the launcher asks for but does not create the service,
    // so the test checks the intent and then starts the service itself.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(AppMainService.class.getName(), started.getComponent().getClassName());
    TestSupport.startMainService();

    assertEquals(3, ServiceRegistry.getRecipeManager().getAllRecipes().size());
    assertEquals("17", queryString("select CONF_VALUE from CONFIG where CONF_KEY = ?", "VERSION"));
    assertEquals(3, AppSettings.getPicsDir().list().length);
    SearchResult found = search("lentil");
    assertEquals(1, found.getNbrRecipes());
    assertEquals("Lentil soup", found.getRecipes().get(0).getTitle());
    // The list query's result arrives later as a sticky event, so the test waits for it before
    // checking that all three recipes are listed.
    TestSupport.idleUntil(() -> EventBus.getDefault().getStickyEvent(QueryResultEvent.class) != null);
    SearchResult all = EventBus.getDefault().getStickyEvent(QueryResultEvent.class).getQueryResult();
    assertEquals(3, all.getNbrRecipes());
  }

  @Test
  public void oldDatabaseIsUpgradedToVersion17() throws Exception {
    // A collection of version 1.7.1: no synch columns on the grocery lists and entity-encoded labels.
    Connection old = DriverManager.getConnection("jdbc:h2:" + AppSettings.getH2DbDir().getAbsolutePath() + "/collector");
    RunScript.execute(old, new InputStreamReader(CollectionneurApp.getInstance().getAssets().open("database_en.sql"), "UTF-8"));
    RunScript.execute(old, new java.io.StringReader("alter table GROCERY_LISTS drop column SERVER_INSERTED_ON;"
        + "alter table GROCERY_LISTS drop column SERVER_UPDATED_ON;"
        + "alter table GROCERY_LISTS drop column LOCAL_CHANGE_SINCE_LAST_SYNCH;"
        + "alter table GROCERY_LISTS drop column CHECKED_ITEMS;"));
    PreparedStatement label = old.prepareStatement("update TAGS set LABEL_EN = ? where CIDTAG = ?");
    label.setString(1, "Pr&eacute;paration");
    label.setInt(2, 2);
    label.executeUpdate();
    PreparedStatement version = old.prepareStatement("update CONFIG set CONF_VALUE = ? where CONF_KEY = ?");
    version.setString(1, "1.7.1");
    version.setString(2, "VERSION");
    version.executeUpdate();
    // Closing the connection releases H2's lock on the file, so the service can open the database.
    old.close();

    TestSupport.startMainService();

    assertEquals("17", queryString("select CONF_VALUE from CONFIG where CONF_KEY = ?", "VERSION"));
    assertEquals("Preparation methods", queryString("select LABEL_EN from TAGS where CIDTAG = ?", 2));
    // count on a column counts only non-null values, so "0" shows that the column was added back
    // with no values set; the query would throw if the column were still missing.
    assertEquals("0", queryString("select count(CHECKED_ITEMS) from GROCERY_LISTS"));
    assertEquals(3, ServiceRegistry.getRecipeManager().getAllRecipes().size());
  }

  @Test
  public void serviceStopsWhenUnusedAndResumesWithItsData() throws Exception {
    ServiceController<AppMainService> first = TestSupport.startMainService();
    // Binding and then unbinding leaves the service with no clients, which the test expects to
    // make it call stopSelf; destroy then runs onDestroy, so the state reads STOPPED.
    first.get().onBind(null);
    first.get().onUnbind(null);
    TestSupport.idleUntil(() -> shadowOf(first.get()).isStoppedBySelf());
    first.destroy();
    assertEquals(AppLifecycle.Status.STOPPED, AppMainService.state);

    // No reset happens between the two starts, so the second service opens the same stored files
    // the first one left behind.
    TestSupport.startMainService();

    assertEquals(3, ServiceRegistry.getRecipeManager().getAllRecipes().size());
    RecipeSnapshot found = search("chocolate").getRecipes().get(0);
    assertEquals("Chocolate mousse", found.getTitle());
    assertTrue(AppSettings.getPicsDir().list().length == 3);
  }
}
