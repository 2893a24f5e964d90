package com.velmemex.revolution;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the stand-in backend once per test JVM and points the app's base URL at it; and lets the
 * main looper run until Volley has delivered an answer.
 */
public final class TestBackend {

  private TestBackend() {
  }

  public static synchronized void start() throws Exception {
    if (System.getProperty("revolution.base_url") == null) {
      int port = Backend.start(0).getAddress().getPort();
      System.setProperty("revolution.base_url", "http://127.0.0.1:" + port);
    }
  }

  public static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      assertTrue("no answer in time", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
