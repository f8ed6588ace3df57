/*
 * Robolectric tests that import a web page's recipe into the editor in two ways: through the web
 * search screen's import menu, and through text shared by another app to SharedUrlImportActivity.
 * setUp starts a local recipe server and points AppSettings at its base URL; tearDown clears any
 * held executor, stops the server and resets state. The helpers replay what the host would do,
 * such as resolving a share through the manifest or building the editor from the intent an
 * activity started. Paused executors hold import tasks so the progress dialog can be inspected,
 * rotated or cancelled before the request runs.
 */
package com.teltevio.androidapp.rcpeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.browser.RecipeBrowserActivity;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.websearch.WebSearchActivity;
import com.teltevio.stubs.server.StandInServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Importing a recipe of a web page into the editor: from the web search and from a URL shared by another app. */
@RunWith(RobolectricTestRunner.class)
public class RecipeImportTest {

  private StandInServer server;

  @Before
  public void setUp() throws Exception {
    server = StandInServer.start();
    AppSettings.setServerBaseUrl(server.baseUrl());
  }

  @After
  public void tearDown() throws Exception {
    ShadowPausedAsyncTask.overrideExecutor(null);
    server.stop();
    TestSupport.reset();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Waits for the activity to start the editor, as the host does, and for the editor's form to fill. */
  private static RecipeEditorActivity editorStartedBy(Activity activity) {
    Intent[] started = new Intent[1];
    // A lambda cannot assign a local, so the one-slot array keeps the intent.
    // getNextStartedActivity consumes the intent, so it must be captured on the same poll that
    // finds it.
    TestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
    assertEquals(RecipeEditorActivity.class.getName(), started[0].getComponent().getClassName());
    RecipeEditorActivity editor = Robolectric.buildActivity(RecipeEditorActivity.class, started[0]).setup().get();
    // The editor counts as ready only once its title field is enabled, which happens when the
    // imported recipe has been loaded.
    TestSupport.idleUntil(() -> editor.findViewById(R.id.recipe_editor_input_title).isEnabled());
    return editor;
  }

  private static DialogFragment progressDialog(Activity activity) {
    // Gives null once the dialog fragment is gone; tests use that to check the progress dialog was
    // dismissed.
    return (DialogFragment) activity.getFragmentManager().findFragmentByTag("WebImportProgressDialog");
  }

  /** Another app's share of the text, resolved through the manifest as the host does. */
  private ActivityController<SharedUrlImportActivity> share(String text) {
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    // Resolving through the package manager checks that the manifest really routes a plain-text
    // SEND to the importer.
    ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
    assertEquals(SharedUrlImportActivity.class.getName(), target.activityInfo.name);
    // The intent is made explicit with the resolved component before the activity is built from
    // it.
    send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    return Robolectric.buildActivity(SharedUrlImportActivity.class, send).setup();
  }

  /** The launcher, started as the host does, once its grid lists the collection. */
  private static ActivityController<RecipeBrowserActivity> launcher() {
    ActivityController<RecipeBrowserActivity> browser = Robolectric.buildActivity(RecipeBrowserActivity.class).setup();
    TestSupport.startMainService();
    // The grid fills asynchronously, so the launcher is returned only once it lists the
    // collection.
    TestSupport.idleUntil(() -> grid(browser).getAdapter().getCount() > 0);
    return browser;
  }

  private static GridView grid(ActivityController<RecipeBrowserActivity> browser) {
    return (GridView) browser.get().findViewById(R.id.rcpListView);
  }

  /** Waits until the launcher's grid lists a recipe of this title. */
  private static void waitForGridTitle(ActivityController<RecipeBrowserActivity> browser, String title) {
    GridView grid = grid(browser);
    // Builds each row's view to read its title, because the adapter exposes ids and not titles.
    TestSupport.idleUntil(() -> IntStream.range(0, grid.getAdapter().getCount()).anyMatch(i -> title.equals(
        ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.recipe_list_item_title)).getText().toString())));
  }

  @Test
  @Config(qualifiers = "w640dp-h360dp")
  public void importFromTheWebSearchOpensTheFilledEditorAndTheSavedRecipeIsInTheGridOnReturn() throws Exception {
    ActivityController<RecipeBrowserActivity> browser = launcher();
    ((Spinner) browser.get().findViewById(R.id.actionbar_spinner_nav)).setSelection(1, false);
    TestSupport.idleUntil(() -> shadowOf(browser.get()).peekNextStartedActivity() != null);
    WebSearchActivity search = Robolectric.buildActivity(WebSearchActivity.class, shadowOf(browser.get()).getNextStartedActivity()).setup().get();
    // The browser is paused and stopped only after the search activity is set up, matching the
    // host's order.
    browser.pause().stop();
    TestSupport.idleUntil(() -> search.getSearchView() != null);
    SearchView searchView = search.getSearchView();
    searchView.setIconified(false);
    searchView.setQuery("pommes", false);
    ListView results = (ListView) search.findViewById(R.id.websearch_recipe_listview);
    // The query "pommes" is expected to list two results, and the first one opens recipe 101.
    TestSupport.idleUntil(() -> results.getChildCount() == 2);
    results.performItemClick(results.getChildAt(0), 0, results.getItemIdAtPosition(0));
    TestSupport.idleUntil(() -> search.getRecipeViewFragment().getCurrentRecipeId() == 101);

    PausedExecutorService background = new PausedExecutorService();
    // Holding the import task keeps the progress dialog on screen long enough to read its message.
    ShadowPausedAsyncTask.overrideExecutor(background);
    shadowOf(search).clickMenuItem(R.id.websearch_menu_import);
    TestSupport.idleUntil(() -> progressDialog(search) != null && progressDialog(search).getDialog() != null);
    assertEquals("Importing Tarte aux pommes from 127.0.0.1…",
        shadowOf((ProgressDialog) progressDialog(search).getDialog()).getMessage().toString());
    ShadowPausedAsyncTask.overrideExecutor(null);
    background.runAll();

    RecipeEditorActivity editor = editorStartedBy(search);
    // The progress dialog must be gone once the editor has started.
    assertNull(progressDialog(search));
    assertEquals("Tarte aux pommes", text(editor, R.id.recipe_editor_input_title));
    assertEquals("Une tarte simple aux pommes fondantes.", text(editor, R.id.rcpeditor_editor_presentation));
    assertEquals("6 parts", text(editor, R.id.rcpeditor_txt_portions));
    assertEquals("20 minutes", text(editor, R.id.recipe_editor_tbPrepTime));
    assertEquals("35 minutes", text(editor, R.id.recipe_editor_tbCookTime));
    assertTrue(text(editor, R.id.rcpeditor_editor_ingredients).contains("4 pommes"));
    assertTrue(text(editor, R.id.rcpeditor_editor_instructions).contains("Disposer les pommes en lamelles."));
    String pageUrl = server.baseUrl() + "/recipes/1/101.html";
    // The source field holds the page URL of the imported recipe on the server.
    assertEquals(pageUrl, text(editor, R.id.rcpeditor_select_source));
    PictureSelectorV2 pictures = (PictureSelectorV2) editor.findViewById(R.id.recipe_editor_pictures);
    // The recipe's picture downloads asynchronously, and saving before it shows would store no
    // picture.
    TestSupport.idleUntil(() -> pictures.getChildCount() == 1);

    shadowOf(editor).clickMenuItem(R.id.rcpeditor_bt_save);
    TestSupport.idleUntil(editor::isFinishing);
    // Gives -1 when the result carries no id.
    int id = shadowOf(editor).getResultIntent().getIntExtra("recipeId", -1);
    FullRecipe saved = ServiceRegistry.getRecipeManager().getRecipe(id);
    assertEquals("Tarte aux pommes", saved.getTitle());
    assertEquals(pageUrl, saved.getSourceLink().getUrl());
    assertEquals(1, saved.getPictures().size());
    assertTrue(new File(AppSettings.getPicsDir(), saved.getPictures().getPicture(0).getFileName()).length() > 0);

    // Recipes in the navigation brings the launcher back to the front, its grid listing the import
    ((Spinner) search.findViewById(R.id.actionbar_spinner_nav)).setSelection(0, false);
    TestSupport.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
    Intent back = shadowOf(search).getNextStartedActivity();
    // The flags must be exactly these two, so the existing launcher is brought back rather than a
    // second one stacked on top.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    // newIntent hands the intent to the existing browser instance, which then restarts and
    // resumes.
    browser.newIntent(back).restart().resume();
    waitForGridTitle(browser, "Tarte aux pommes");
  }

  @Test
  public void aSharedUrlOfAnyPageInTheFormIsImportedAndTheSavedRecipeIsInTheGridOnReturn() throws Exception {
    // A page with only plain HTML tags and no recipe markup, served by its own server.
    byte[] page = ("<html><body><h1>Pain perdu</h1><p>Le goûter des restes.</p><p>4 tranches - PT5M + PT10M</p>"
        + "<ul><li>4 tranches de pain</li><li>2 oeufs</li></ul><ol><li>Tremper le pain.</li><li>Dorer à la poêle.</li></ol>"
        + "</body></html>").getBytes(StandardCharsets.UTF_8);
    // Port 0 lets the system choose a free port, and the URL below reads it back from the server's
    // address.
    HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    site.createContext("/pain-perdu.html", exchange -> {
      // The content length is given as the exact byte count of the UTF-8 page, not its character
      // count.
      exchange.sendResponseHeaders(200, page.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(page);
      }
    });
    site.start();
    try {
      ActivityController<RecipeBrowserActivity> browser = launcher();
      browser.pause().stop();
      // The URL sits among other words and before a parenthesis, so the importer must pick it out
      // of free text.
      SharedUrlImportActivity importer = share("Regarde ça : http://127.0.0.1:" + site.getAddress().getPort() + "/pain-perdu.html (la meilleure)").get();

      RecipeEditorActivity editor = editorStartedBy(importer);
      // The share screen finishes itself once it has started the editor.
      assertTrue(importer.isFinishing());
      assertEquals("4 tranches", text(editor, R.id.rcpeditor_txt_portions));
      assertTrue(text(editor, R.id.rcpeditor_editor_instructions).contains("Dorer à la poêle."));
      shadowOf(editor).clickMenuItem(R.id.rcpeditor_bt_save);
      TestSupport.idleUntil(editor::isFinishing);

      browser.restart().resume();
      waitForGridTitle(browser, "Pain perdu");
    } finally {
      // Stops the page server with no delay, even when an assertion fails.
      site.stop(0);
    }
  }

  @Test
  public void anUnknownPageFailsWithAMessage() {
    // Page 399 is expected not to exist on the server, so the import must fail.
    SharedUrlImportActivity importer = share(server.baseUrl() + "/recipes/3/399.html").get();
    // The service is started only after the share screen, which must still cope.
    TestSupport.startMainService();
    TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals(importer.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
    // After the failure, no progress dialog is left and no editor was started.
    assertNull(progressDialog(importer));
    assertNull(shadowOf(importer).getNextStartedActivity());
  }

  @Test
  public void backOnTheImportDialogAfterARotationCancelsTheImportAndClosesTheShareScreen() {
    TestSupport.startMainService();
    PausedExecutorService background = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(background);
    // The paused executor holds the request, so the import is still running when the screen
    // rotates.
    ActivityController<SharedUrlImportActivity> importer = share(server.baseUrl() + "/recipes/3/301.html");
    TestSupport.idleUntil(() -> progressDialog(importer.get()) != null);

    // Adding the land qualifier and recreating rotates the activity.
    RuntimeEnvironment.setQualifiers("+land");
    importer.recreate();
    SharedUrlImportActivity rotated = importer.get();
    TestSupport.idleUntil(() -> progressDialog(rotated) != null && progressDialog(rotated).getDialog() != null
        && progressDialog(rotated).getDialog().isShowing());
    progressDialog(rotated).getDialog().onBackPressed();
    // Back on the dialog cancels the import and also closes the share screen.
    TestSupport.idleUntil(rotated::isFinishing);
    assertNull(progressDialog(rotated));

    // the request goes on to the end, but a cancelled task opens nothing
    background.runAll();
    // Idling the main looper delivers whatever the finished task posts, so a wrongly started
    // editor would show up in the check below.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(rotated).getNextStartedActivity());
  }
}
