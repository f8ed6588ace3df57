package com.teltevio.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltevio.androidapp.services.AppLifecycle;
import com.teltevio.androidapp.services.AppMainService;
import com.teltevio.androidapp.services.ServiceRegistry;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * What the tests share: the host's part in starting the main service, waiting on the app, and the reset
 * of the statics that outlive a test.
 */
public class TestSupport {

  /**
   * Runs the main looper, letting its clock move on (animations, delayed posts, Picasso's batched
   * deliveries wait on it), until the condition holds.
   */
  public static void idleUntil(BooleanSupplier condition) {
    // A 60-second wall-clock limit, so a condition that never holds fails the test instead of
    // hanging it.
    long end = System.currentTimeMillis() + 60000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for the app");
      }
      // Each round moves the looper clock on by 10 ms and sleeps 10 ms of real time, so background
      // threads can post their results.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Creates and starts the main service as the host does, and waits until it is RUNNING. */
  public static ServiceController<AppMainService> startMainService() {
    // startCommand with no flags and start id 1.
    ServiceController<AppMainService> controller = Robolectric.buildService(AppMainService.class).create().startCommand(0, 1);
    idleUntil(() -> AppMainService.state == AppLifecycle.Status.RUNNING);
    return controller;
  }

  /** Closes the stores and forgets every service, subscription and sticky event. */
  public static void reset() throws Exception {
    // The stores are only open while the service runs. Closing them here lets the next test open
    // the same files again.
    if (AppMainService.state == AppLifecycle.Status.RUNNING) {
      ServiceRegistry.getDataManager().close();
      ServiceRegistry.getSearchEngine().close();
      ServiceRegistry.getIndexer().begin();
      ServiceRegistry.getIndexer().closeWriter();
      ServiceRegistry.getIndexer().end();
    }
    // Nulls every static of ServiceRegistry, so the next start builds fresh services.
    for (Field field : ServiceRegistry.class.getDeclaredFields()) {
      if (Modifier.isStatic(field.getModifiers())) {
        field.setAccessible(true);
        field.set(null, null);
      }
    }
    // Dropping EventBus's default instance forgets every subscriber and sticky event; the next
    // getDefault builds a new bus.
    Field bus = EventBus.class.getDeclaredField("defaultInstance");
    bus.setAccessible(true);
    bus.set(null, null);
    // Puts the state back to APP_STARTING for the next start.
    AppMainService.state = AppLifecycle.Status.APP_STARTING;
  }
}
