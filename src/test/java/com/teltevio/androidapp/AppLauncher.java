package com.teltevio.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.teltevio.androidapp.browser.RecipeBrowserActivity;
import com.teltevio.androidapp.services.AppMainService;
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
 * The start: launches the app as the host does on a fresh install, prints what the screen lists and
 * saves a screenshot to target/screens/. Run with: mvn -q test -Dtest=AppLauncher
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
      TestSupport.startMainService();

      GridView grid = (GridView) launcher.get().findViewById(R.id.rcpListView);
      TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
      System.out.println("The recipe list shows:");
      for (int i = 0; i < grid.getAdapter().getCount(); i++) {
        View cell = grid.getAdapter().getView(i, null, grid);
        System.out.println("  " + ((TextView) cell.findViewById(R.id.recipe_list_item_title)).getText());
      }
      saveScreenshot(launcher.get().getWindow().getDecorView().getRootView(), "recipe_browser.png");
    } finally {
      server.stop();
      TestSupport.reset();
    }
  }

  static void saveScreenshot(View view, String name) throws Exception {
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
