package com.teltevio.androidapp.websearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.stubs.server.StandInServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The screen qualifier fixes which layout resources Robolectric inflates, so every view id looked
 * up below must exist in that layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
public class WebSearchActivityTest {

  private StandInServer server;
  private ActivityController<WebSearchActivity> controller;
  private WebSearchActivity activity;
  /**
   * Both list fields are filled by open() and read by the helpers; sites holds the site rows plus
   * one header row, and results holds the hit rows.
   */
  private ListView sites;
  private ListView results;

  @Before
  public void setUp() throws Exception {
    server = StandInServer.start();
    // The base URL must point at this test's server before open() starts the service, or the first
    // site and search requests would go elsewhere.
    AppSettings.setServerBaseUrl(server.baseUrl());
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
    TestSupport.reset();
  }

  /** Opens the screen as navigation does, lets the host start the main service and waits for the site list. */
  private void open() {
    // setup() takes the activity through create, start, resume and visible, and the intent is the
    // one navigation uses to open the screen.
    controller = Robolectric.buildActivity(WebSearchActivity.class, new AppCommands.StartWebSearchActivityIntent()).setup();
    activity = controller.get();
    sites = (ListView) activity.findViewById(R.id.activity_recipe_browser_SideFilterFragment);
    results = (ListView) activity.findViewById(R.id.websearch_recipe_listview);
    TestSupport.startMainService();
    // Four rows means one English site, the French header and two French sites, so the site list
    // is complete before any test reads it.
    TestSupport.idleUntil(() -> sites.getChildCount() == 4);
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /**
   * Rows without a site name view, such as the header, are skipped, and an unknown name fails the
   * test with the name it looked for.
   */
  private View siteRow(String name) {
    for (int i = 0; i < sites.getChildCount(); i++) {
      View row = sites.getChildAt(i);
      if (row.findViewById(R.id.item_website_filter_sitename) != null && text(row, R.id.item_website_filter_sitename).equals(name)) {
        return row;
      }
    }
    throw new AssertionError("no site row " + name);
  }

  /**
   * The position and item id come from the list itself, so the click listener gets the same
   * arguments a real tap would give.
   */
  private void tapSite(String name) {
    View row = siteRow(name);
    int position = sites.getPositionForView(row);
    sites.performItemClick(row, position, sites.getItemIdAtPosition(position));
  }

  /**
   * Each row becomes "name=count", with "*" appended when its checkbox is checked, for example
   * "Cuisine Facile=3*"; the header row has no count view and is left out.
   */
  private String siteCounts() {
    StringBuilder counts = new StringBuilder();
    for (int i = 0; i < sites.getChildCount(); i++) {
      View row = sites.getChildAt(i);
      if (row.findViewById(R.id.item_website_filter_count) != null) {
        counts.append(text(row, R.id.item_website_filter_sitename)).append('=').append(text(row, R.id.item_website_filter_count))
            .append(((android.widget.CheckBox) row.findViewById(R.id.item_website_filter_checkbox)).isChecked() ? "*" : "").append(' ');
      }
    }
    return counts.toString().trim();
  }

  /**
   * Only rows currently on screen are read, each title followed by '|', so two visible hits give
   * "A|B|".
   */
  private String titles() {
    StringBuilder titles = new StringBuilder();
    for (int i = 0; i < results.getChildCount(); i++) {
      titles.append(text(results.getChildAt(i), R.id.item_websearch_recipe_title)).append('|');
    }
    return titles.toString();
  }

  /**
   * The search view can appear after the activity is built, so the helper waits for it; submit is
   * false, so any search that follows comes from the query text alone.
   */
  private void type(String keywords) {
    TestSupport.idleUntil(() -> activity.getSearchView() != null);
    SearchView searchView = activity.getSearchView();
    searchView.setIconified(false);
    searchView.setQuery(keywords, false);
  }

  @Test
  public void opensWithTheSitesOfTheServerAndTellsWhenOffline() {
    open();
    // English device: the English site first, then the header, then the French sites, with their counts
    assertEquals("Web sites in french", ((TextView) sites.getChildAt(1)).getText().toString());
    assertEquals("Home Kitchen=3 Cuisine Facile=3 Recettes du Marché=3", siteCounts());
    for (String name : new String[] {"Home Kitchen", "Cuisine Facile", "Recettes du Marché"}) {
      TextView siteName = (TextView) siteRow(name).findViewById(R.id.item_website_filter_sitename);
      // Each site's icon is the left compound drawable of its name, loaded asynchronously, so the
      // test waits for all three.
      TestSupport.idleUntil(() -> siteName.getCompoundDrawables()[0] != null);
    }
    View welcome = activity.findViewById(R.id.websearch_recipe_welcome_root);
    View noInternet = activity.findViewById(R.id.websearch_recipe_list_nointernet);
    assertEquals(View.VISIBLE, welcome.getVisibility());
    assertEquals(View.GONE, noInternet.getVisibility());

    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the device look offline, and the pause/resume cycle gives the
    // activity a chance to check connectivity again.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    controller.pause().resume();
    assertEquals(View.VISIBLE, noInternet.getVisibility());
  }

  @Test
  public void searchesByKeywords() {
    open();
    type("pommes");
    TestSupport.idleUntil(() -> results.getChildCount() == 2);
    assertEquals("Tarte aux pommes|Gratin dauphinois|", titles());
    assertEquals("Cuisine Facile", text(results.getChildAt(0), R.id.item_websearch_site));
    assertEquals("Recettes du Marché", text(results.getChildAt(1), R.id.item_websearch_site));
    // The counts follow the search: "pommes" matches one recipe on each French site and none on
    // the English one.
    assertEquals("Home Kitchen=0 Cuisine Facile=1 Recettes du Marché=1", siteCounts());
    // the thumbnail comes from the images host (the placeholder is 64 pixels wide)
    ImageView thumbnail = (ImageView) results.getChildAt(0).findViewById(R.id.item_websearch_recipe_img);
    TestSupport.idleUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 120);
    View header = activity.findViewById(R.id.websearch_recipe_listview_search_header);
    TextView keywords = (TextView) activity.findViewById(R.id.websearch_recipe_listview_keywords);
    TestSupport.idleUntil(() -> header.getVisibility() == View.VISIBLE);
    assertEquals("pommes", keywords.getText().toString());

    keywords.performClick();
    // Tapping the keywords clears them in the filter at once, but the new result list and the
    // hidden header only arrive later.
    assertEquals("", ServiceRegistry.getWebSearchFilter().getKeywords());
    // 9 is the unfiltered total, three recipes for each of the three sites.
    TestSupport.idleUntil(() -> results.getAdapter().getCount() == 9 && header.getVisibility() == View.GONE);
    assertEquals("Home Kitchen=3 Cuisine Facile=3 Recettes du Marché=3", siteCounts());
  }

  @Test
  public void filtersBySite() {
    open();
    tapSite("Cuisine Facile");
    TestSupport.idleUntil(() -> results.getAdapter().getCount() == 3 && results.getChildCount() == 3);
    assertEquals("Quiche lorraine|Tarte aux pommes|Soupe de potiron|", titles());
    assertEquals("Home Kitchen=3 Cuisine Facile=3* Recettes du Marché=3", siteCounts());
    SitesSearchHeader header = (SitesSearchHeader) activity.findViewById(R.id.websearch_recipe_listview_search_header);
    // With only a site filter active, the header shows two children, and the keywords view stays
    // hidden.
    TestSupport.idleUntil(() -> header.getVisibility() == View.VISIBLE && header.getChildCount() == 2);
    assertEquals(View.GONE, activity.findViewById(R.id.websearch_recipe_listview_keywords).getVisibility());

    // Clicking the header's second child removes the Cuisine Facile filter, whose site id is 1.
    header.getChildAt(1).performClick();
    TestSupport.idleUntil(() -> results.getAdapter().getCount() == 9);
    assertEquals("Home Kitchen=3 Cuisine Facile=3 Recettes du Marché=3", siteCounts());
    assertFalse(ServiceRegistry.getWebSearchFilter().isSiteChecked(1));
  }

  @Test
  public void scrollingPastThePartialLoadFetchesTheFullListAndKeepsTheRowsInView() {
    open();
    tapSite("Cuisine Facile");
    tapSite("Recettes du Marché");
    TestSupport.idleUntil(() -> results.getAdapter().getCount() == 6);
    SearchManager search = ServiceRegistry.getWebSearchManager();
    // With two sites checked, the adapter already counts 6 rows from the reply's total while only
    // 5 hits are loaded.
    assertEquals(5, search.getResult().getHits().length);

    // Selecting row 5 reaches past the loaded hits, which is what makes the manager request the
    // full list.
    results.setSelection(5);
    TestSupport.idleUntil(() -> search.getResult().getHits().length == 6);
    assertTrue(search.getResult().getQuery().isFullLoad());
    TestSupport.idleUntil(() -> "Soupe de potiron".equals(((SearchHit) results.getAdapter().getItem(5)).getTitle()));
    TestSupport.idleUntil(() -> text(results.getChildAt(results.getChildCount() - 1), R.id.item_websearch_recipe_title).equals("Soupe de potiron")
        || results.getFirstVisiblePosition() == 0);
    // After the reload, the list must still show row 5 instead of jumping back to the top.
    assertEquals(5, results.getLastVisiblePosition());
  }

  @Test
  public void readsARecipeInThePager() {
    open();
    type("pommes");
    TestSupport.idleUntil(() -> results.getChildCount() == 2);
    results.performItemClick(results.getChildAt(0), 0, results.getItemIdAtPosition(0));

    WebRecipeViewPager pager = (WebRecipeViewPager) activity.findViewById(R.id.websearch_viewpager);
    // The first hit for "pommes" is recipe 101 of site 1, so page 0 of the pager loads that URL.
    TestSupport.idleUntil(() -> server.baseUrl().concat("/recipes/1/101.html").equals(loadedUrl(pager, 0)));
    assertEquals(View.VISIBLE, activity.getRecipeViewFragment().getView().getVisibility());

    pager.beginFakeDrag();
    // Dragging left by 60% of the pager width moves it to the next page, the second hit, which is
    // recipe 203 of site 2.
    pager.fakeDragBy(-pager.getWidth() * 0.6f);
    pager.endFakeDrag();
    TestSupport.idleUntil(() -> server.baseUrl().concat("/recipes/2/203.html").equals(loadedUrl(pager, 1)));
    assertEquals(203, activity.getRecipeViewFragment().getCurrentRecipeId());

    activity.onBackPressed();
    // Going back hides the recipe view as INVISIBLE rather than GONE.
    TestSupport.idleUntil(() -> activity.getRecipeViewFragment().getView().getVisibility() == View.INVISIBLE);
  }

  /**
   * Pages are matched by the position in their tag because child order need not follow page order;
   * this returns the last URL loaded into that page's WebView, or null when the page is not
   * attached.
   */
  private static String loadedUrl(WebRecipeViewPager pager, int position) {
    for (int i = 0; i < pager.getChildCount(); i++) {
      View page = pager.getChildAt(i);
      if (((ResultsPagerAdapter.PageTag) page.getTag()).position == position) {
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.websearch_webview)).getLastLoadedUrl();
      }
    }
    return null;
  }
}
