/*
 * Drives the real screens in Robolectric against the local backend. Every screen change is
 * observed by idling the main looper until the current activity has started another, then building
 * the next one from that intent where the test follows it. Sessions are set up through
 * TestBackend.signIn and read back from the SessionManager singleton. Network loss is simulated by
 * stopping the server and starting it again on the same port. The sign-out tests reach the
 * confirmation popup through the overview's fragment manager, and one test wraps the popup's
 * listener to see the cancel callback.
 */
package com.velmemex.revolution.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.velmemex.revolution.R;
import com.velmemex.revolution.TestBackend;
import com.velmemex.revolution.cache.SessionManager;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.view.authentication.AuthenticationActivity;
import com.velmemex.revolution.view.overview.MainOverviewActivity;
import com.velmemex.revolution.view.popups.ConfirmationPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Splash routing, sign in and sign out, through the real screens against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionFlowTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    TestBackend.start();
  }

  /** Waits until the activity starts another one, and returns its intent. */
  private static Intent awaitNextActivity(Activity activity) throws Exception {
    // A one-element array lets the lambda store the intent it found, since a lambda cannot assign
    // a local variable.
    Intent[] next = new Intent[1];
    // getNextStartedActivity removes the intent it returns, so the lambda must keep the value it
    // polled rather than ask again.
    TestBackend.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
    return next[0];
  }

  private static String className(Intent intent) {
    return intent.getComponent().getClassName();
  }

  /**
   * Depth-first search that returns the first text view whose text equals the given string;
   * contentEquals compares characters, so styled text also matches.
   */
  private static TextView findText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void splashWithoutUserOpensLogin() throws Exception {
    Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    assertEquals(AuthenticationActivity.class.getName(), className(awaitNextActivity(splash)));
  }

  @Test
  public void splashWithStoredUserRefreshesThenOpensTheOverview() throws Exception {
    // Clearing the stored company name lets the test show that the splash refreshes it from the
    // backend before opening the overview.
    User stored = TestBackend.signIn();
    stored.company.name = null;
    SessionManager.getInstance().saveUser(stored);
    Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    Intent next = awaitNextActivity(splash);
    assertEquals(MainOverviewActivity.class.getName(), className(next));

    // The overview is built with the splash's intent and shows the company name that the refresh
    // stored.
    Activity overview = Robolectric.buildActivity(MainOverviewActivity.class, next).setup().get();
    assertEquals("Velmemex Gaming SRL", ((TextView) overview.findViewById(R.id.tv_name)).getText().toString());
  }

  @Test
  public void splashOffersRetryWhileTheBackendIsDown() throws Exception {
    TestBackend.signIn();
    // The server is stopped after signing in, so the splash finds a stored user but gets no answer
    // and shows retry and no_internet.
    TestBackend.down();
    Activity splash;
    try {
      splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
      View root = splash.findViewById(R.id.root_view);
      TestBackend.await(() -> findText(root, app.getString(R.string.action_retry)) != null);
      assertNotNull(findText(root, app.getString(R.string.no_internet)));
    } finally {
      // Restarting in finally keeps the backend reachable for later tests, because the server is
      // shared by every test in the JVM.
      TestBackend.up();
    }
    // With the backend back up, a tap on retry repeats the refresh and opens the overview.
    findText(splash.findViewById(R.id.root_view), app.getString(R.string.action_retry)).performClick();
    assertEquals(MainOverviewActivity.class.getName(), className(awaitNextActivity(splash)));
  }

  /**
   * The controller is kept so that a test can drive the activity's lifecycle after the tap.
   */
  private ActivityController<AuthenticationActivity> loginController;

  private AuthenticationActivity signInWith(String username, String password) {
    loginController = Robolectric.buildActivity(AuthenticationActivity.class).setup();
    AuthenticationActivity login = loginController.get();
    ((MaterialEditText) login.findViewById(R.id.et_username)).setText(username);
    ((MaterialEditText) login.findViewById(R.id.et_password)).setText(password);
    // The tap runs validation and, when the fields pass, sends the login request.
    login.findViewById(R.id.btn_login).performClick();
    return login;
  }

  @Test
  public void signInStoresUserAndCompanyThenOpensTheOverview() throws Exception {
    AuthenticationActivity login = signInWith("operator", "casino2026");
    assertEquals(MainOverviewActivity.class.getName(), className(awaitNextActivity(login)));
    assertEquals("7", SessionManager.getInstance().getUser().company.externalId);
    assertEquals("Velmemex Gaming SRL", SessionManager.getInstance().getUser().company.name);
  }

  @Test
  public void leavingWhileSigningInClosesTheWaitDialogAndLoginWorksOnReturn() throws Exception {
    AuthenticationActivity login = signInWith("operator", "casino2026");
    // Leaves the screen and returns while the login is pending; the wait dialog must be closed,
    // and no user is stored at the moment this is checked, before the looper is idled.
    loginController.pause().stop().restart().start().resume();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertNull(SessionManager.getInstance().getUser());

    // A second tap after returning must still sign in and open the overview.
    login.findViewById(R.id.btn_login).performClick();
    assertEquals(MainOverviewActivity.class.getName(), className(awaitNextActivity(login)));
  }

  @Test
  public void invalidFieldsShowTheValidatorErrorAndSendNothing() throws Exception {
    // A short username and an empty password both fail validation, so each field shows its own
    // error string.
    AuthenticationActivity login = signInWith("op", "");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(app.getString(R.string.err_input_invalid_username),
        ((MaterialEditText) login.findViewById(R.id.et_username)).getError().toString());
    assertEquals(app.getString(R.string.err_input_invalid_pass),
        ((MaterialEditText) login.findViewById(R.id.et_password)).getError().toString());
    // The pause and the second idle give any request time to be answered, so an empty session and
    // no next activity show that nothing was sent.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(SessionManager.getInstance().getUser());
    assertNull(shadowOf(login).getNextStartedActivity());
  }

  @Test
  public void wrongPasswordShowsTheMappedMessage() throws Exception {
    signInWith("operator", "wrong-password");
    // A refused login is reported only through a toast holding the auth_error text, and no user is
    // stored.
    TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals(app.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
    assertNull(SessionManager.getInstance().getUser());
  }

  /** Taps sign out on the overview, which shows the confirmation popup. */
  private static ConfirmationPopup signOutPopup(MainOverviewActivity overview) {
    shadowOf(overview).clickMenuItem(R.id.action_signout);
    shadowOf(Looper.getMainLooper()).idle();
    // The sign-out popup is looked up under the tag "RationalePermissionPopup".
    return (ConfirmationPopup) overview.getSupportFragmentManager().findFragmentByTag("RationalePermissionPopup");
  }

  @Test
  public void backOnTheSignOutPopupCancelsItAndKeepsTheUser() throws Exception {
    TestBackend.signIn();
    MainOverviewActivity overview = Robolectric.buildActivity(MainOverviewActivity.class).setup().get();
    ConfirmationPopup popup = signOutPopup(overview);
    // The screen's own listener is kept and wrapped, so the wrapper records that onCancel ran and
    // still forwards both callbacks.
    ConfirmationPopup.ConfirmationActionHandler screen = popup.mListener;
    boolean[] cancelled = new boolean[1];
    popup.mListener = new ConfirmationPopup.ConfirmationActionHandler() {
      @Override
      public void onCancel(ConfirmationPopup p) {
        cancelled[0] = true;
        screen.onCancel(p);
      }

      @Override
      public void onConfirm(ConfirmationPopup p) {
        screen.onConfirm(p);
      }
    };
    // Back on the dialog takes the cancel path; the popup must be removed and the stored user
    // kept.
    popup.getDialog().onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(cancelled[0]);
    assertNull(overview.getSupportFragmentManager().findFragmentByTag("RationalePermissionPopup"));
    assertNotNull(SessionManager.getInstance().getUser());
  }

  @Test
  public void signOutAfterConfirmingReturnsToLogin() throws Exception {
    TestBackend.signIn();
    MainOverviewActivity overview = Robolectric.buildActivity(MainOverviewActivity.class).setup().get();
    ConfirmationPopup popup = signOutPopup(overview);
    // button2 is the confirming button: the user is cleared and the overview opens the splash.
    popup.getDialog().findViewById(R.id.button2).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertNull(SessionManager.getInstance().getUser());
    Intent splashIntent = awaitNextActivity(overview);
    assertEquals(SplashScreenActivity.class.getName(), className(splashIntent));
    Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
    // The splash, now finding no stored user, opens the login screen.
    assertEquals(AuthenticationActivity.class.getName(), className(awaitNextActivity(splash)));
  }
}
