package com.velmemex.revolution.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
    Intent[] next = new Intent[1];
    TestBackend.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
    return next[0];
  }

  private static String className(Intent intent) {
    return intent.getComponent().getClassName();
  }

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
    User stored = TestBackend.signIn();
    stored.company.name = null;
    SessionManager.getInstance().saveUser(stored);
    Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    Intent next = awaitNextActivity(splash);
    assertEquals(MainOverviewActivity.class.getName(), className(next));

    Activity overview = Robolectric.buildActivity(MainOverviewActivity.class, next).setup().get();
    assertEquals("Velmemex Gaming SRL", ((TextView) overview.findViewById(R.id.tv_name)).getText().toString());
  }

  @Test
  public void splashOffersRetryWhileTheBackendIsDown() throws Exception {
    TestBackend.signIn();
    TestBackend.down();
    Activity splash;
    try {
      splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
      View root = splash.findViewById(R.id.root_view);
      TestBackend.await(() -> findText(root, app.getString(R.string.action_retry)) != null);
      assertNotNull(findText(root, app.getString(R.string.no_internet)));
    } finally {
      TestBackend.up();
    }
    findText(splash.findViewById(R.id.root_view), app.getString(R.string.action_retry)).performClick();
    assertEquals(MainOverviewActivity.class.getName(), className(awaitNextActivity(splash)));
  }

  private AuthenticationActivity signInWith(String username, String password) {
    AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    ((MaterialEditText) login.findViewById(R.id.et_username)).setText(username);
    ((MaterialEditText) login.findViewById(R.id.et_password)).setText(password);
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
  public void invalidFieldsShowTheValidatorErrorAndSendNothing() throws Exception {
    AuthenticationActivity login = signInWith("op", "");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(app.getString(R.string.err_input_invalid_username),
        ((MaterialEditText) login.findViewById(R.id.et_username)).getError().toString());
    assertEquals(app.getString(R.string.err_input_invalid_pass),
        ((MaterialEditText) login.findViewById(R.id.et_password)).getError().toString());
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(SessionManager.getInstance().getUser());
    assertNull(shadowOf(login).getNextStartedActivity());
  }

  @Test
  public void wrongPasswordShowsTheMappedMessage() throws Exception {
    signInWith("operator", "wrong-password");
    TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals(app.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
    assertNull(SessionManager.getInstance().getUser());
  }

  @Test
  public void signOutAfterConfirmingReturnsToLogin() throws Exception {
    TestBackend.signIn();
    MainOverviewActivity overview = Robolectric.buildActivity(MainOverviewActivity.class).setup().get();
    shadowOf(overview).clickMenuItem(R.id.action_signout);
    shadowOf(Looper.getMainLooper()).idle();
    ConfirmationPopup popup = (ConfirmationPopup) overview.getSupportFragmentManager().findFragmentByTag("RationalePermissionPopup");
    popup.getDialog().findViewById(R.id.button2).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertNull(SessionManager.getInstance().getUser());
    Intent splashIntent = awaitNextActivity(overview);
    assertEquals(SplashScreenActivity.class.getName(), className(splashIntent));
    Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
    assertEquals(AuthenticationActivity.class.getName(), className(awaitNextActivity(splash)));
  }
}
