package com.velmemex.revolution;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velmemex.revolution.cache.SessionManager;
import com.velmemex.revolution.model.User;

import java.util.function.BooleanSupplier;

import backend.Backend;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the stand-in backend once per test JVM and points the app's base URL at it; and lets the
 * main looper run until Volley has delivered an answer.
 */
public final class TestBackend {

  private TestBackend() {
  }

  /**
   * Null until the first start(). A single server serves every test in the JVM.
   */
  private static HttpServer server;

  public static synchronized void start() throws Exception {
    if (server == null) {
      // Port 0 lets the system choose a free port, which is read back for the base URL.
      server = Backend.start(0);
      System.setProperty("revolution.base_url", "http://127.0.0.1:" + server.getAddress().getPort());
    }
  }

  /**
   * Takes the backend off the network; up() brings it back on the same port.
   */
  public static synchronized void down() throws Exception {
    // start() first, so down() also works as the very first call.
    start();
    server.stop(0);
  }

  public static synchronized void up() throws Exception {
    // Reusing the port keeps the base URL set at the first start valid. Call only after down().
    server = Backend.start(server.getAddress().getPort());
  }

  /**
   * Stores the stand-in's operator of company 7 as the session user, as a sign in leaves it.
   */
  public static User signIn() throws Exception {
    start();
    User user = new User();
    user.externalId = "101";
    user.name = "operator";
    user.status = "active";
    user.company.externalId = "7";
    user.company.name = "Velmemex Gaming SRL";
    SessionManager.getInstance().saveUser(user);
    return user;
  }

  public static void await(BooleanSupplier done) throws InterruptedException {
    // After 20 seconds the test fails instead of hanging.
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      assertTrue("no answer in time", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // One more idle, so work posted by the answer's own callback also runs before the caller
    // asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
