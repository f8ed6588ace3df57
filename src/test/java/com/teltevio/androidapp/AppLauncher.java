package com.teltevio.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevio.androidapp.browser.RecipeBrowserActivity;
import com.teltevio.stubs.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as the host does on a fresh install, prints what the screen lists, opens
 * a recipe and saves screenshots to target/screens/. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

  @Test
  public void launch() throws Exception {
    StandInServer server = StandInServer.start();
    AppSettings.setServerBaseUrl(server.baseUrl());
    try {
      ActivityController<RecipeBrowserActivity> launcher = Robolectric.buildActivity(RecipeBrowserActivity.class).setup();
      // The host's part: the launcher asked for the main service, the host creates and starts it.
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      System.out.println("started service: " + started.getComponent().getClassName());
      // Robolectric only records the start request, so the test creates and starts the service
      // itself, as the host would.
      TestSupport.startMainService();

      GridView grid = (GridView) launcher.get().findViewById(R.id.rcpListView);
      // The list fills in after the service starts, so the adapter may still be null on the first
      // checks.
      TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
      System.out.println("The recipe list shows:");
      for (int i = 0; i < grid.getAdapter().getCount(); i++) {
        // With a null convertView, getView inflates a fresh cell, so titles can be read for
        // positions that are not laid out.
        View cell = grid.getAdapter().getView(i, null, grid);
        System.out.println("  " + ((TextView) cell.findViewById(R.id.recipe_list_item_title)).getText());
      }
      // The thumbnails arrive through Picasso, whose deliveries wait on the clock.
      TestSupport.idleUntil(() -> grid.getChildCount() > 0 && loaded((ImageView) grid.getChildAt(0).findViewById(R.id.recipe_list_item_img)));
      saveScreenshot(launcher.get().getWindow().getDecorView().getRootView(), "recipe_browser.png");

      // A tap on the second recipe opens the recipe view on its page.
      grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
      View panel = launcher.get().findViewById(R.id.activity_recipe_browser_recipeviewmainpanel);
      // The page counts as shown once the panel has slid fully in (translation 0) and its main
      // photo has loaded. Pages are tagged with their recipe id as an Integer.
      TestSupport.idleUntil(() -> {
        View page = panel.findViewWithTag((int) grid.getAdapter().getItemId(1));
        return page != null && panel.getTranslationX() == 0
            && loaded((ImageView) page.findViewById(R.id.recipe_page_mainphoto));
      });
      System.out.println("The recipe view shows: "
          + ((TextView) panel.findViewWithTag((int) grid.getAdapter().getItemId(1)).findViewById(R.id.recipe_page_title)).getText());
      saveScreenshot(launcher.get().getWindow().getDecorView().getRootView(), "recipe_view.png");
    } finally {
      server.stop();
      // Runs even on failure, so open stores and statics do not carry over into the next test in
      // this JVM.
      TestSupport.reset();
    }
  }

  /** Whether Picasso has put a loaded picture into the view (its placeholders are plain drawables). */
  static boolean loaded(ImageView view) {
    return view.getDrawable() instanceof BitmapDrawable && view.getDrawable().getClass() != BitmapDrawable.class;
  }

  static void saveScreenshot(View view, String name) throws Exception {
    // The view must be laid out first: a width or height of zero makes createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new android.graphics.Canvas(bitmap));
    File dir = new File("target/screens");
    dir.mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + new File(dir, name).getAbsolutePath());
  }
}
