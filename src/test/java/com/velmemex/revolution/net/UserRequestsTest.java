/*
 * Checks the request layer against the local backend that setUp starts. Each network test passes a
 * lambda that sends one request with a fresh Answer, then idles the main looper until one of the
 * Answer's three callbacks has set done, failing after twenty seconds. The last two tests need no
 * network: one parses raw API bodies and one round-trips a cache date through DateHelper.
 */
package com.velmemex.revolution.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velmemex.revolution.R;
import com.velmemex.revolution.TestBackend;
import com.velmemex.revolution.model.Company;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.utils.DateHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserRequestsTest {

  private final Context context = RuntimeEnvironment.getApplication();

  /** What one request answered. */
  private static class Answer extends CloudAPIUtils.APIResult {
    String result, error;
    VolleyError fatal;
    boolean done;

    @Override
    public void onSuccess(String object) {
      result = object;
      done = true;
    }

    @Override
    public void onError(String msg) {
      error = msg;
      done = true;
    }

    @Override
    public void onFatal(VolleyError e) {
      fatal = e;
      done = true;
    }
  }

  @Before
  public void setUp() throws Exception {
    TestBackend.start();
  }

  /**
   * Relies on the callbacks being delivered during the looper idles that TestBackend.await
   * performs.
   */
  private Answer await(Answer answer) throws Exception {
    TestBackend.await(() -> answer.done);
    return answer;
  }

  @Test
  public void loginThenUserThenCompany() throws Exception {
    // A lambda cannot be an Answer, so this resolves to the Call overload, which creates the
    // Answer and sends the request.
    Answer login = await(answer -> UserRequests.login(context, "operator", "casino2026", answer));
    assertNull(login.error);

    // The login result is used as the user id, and the assertion below checks that it matches the
    // id of the fetched user.
    Answer userAnswer = await(answer -> UserRequests.getUser(context, login.result, answer));
    User user = new User(new JSONObject(userAnswer.result));
    assertEquals(login.result, user.externalId);

    // The company is looked up with both the user's id and the company id taken from the user's
    // own record.
    Answer companyAnswer = await(answer -> UserRequests.getCompany(context, user.externalId, user.company.externalId, answer));
    Company company = new Company(new JSONObject(companyAnswer.result));
    assertEquals(user.company.externalId, company.externalId);
    assertFalse(company.name.isEmpty());
  }

  @Test
  public void refusedLoginGivesTheMappedMessage() throws Exception {
    Answer login = await(answer -> UserRequests.login(context, "operator", "wrong", answer));
    // A refused login reaches onError with the AUTH_ERROR code, and getVolleyErrorMessage maps
    // that code to the auth_error string.
    assertEquals(CloudAPIError.AUTH_ERROR, login.error);
    assertEquals(context.getString(R.string.auth_error),
        CloudAPIUtils.getVolleyErrorMessage(context, new CloudAPIError(login.error)));
  }

  @Test
  public void unknownUserIsAnError() throws Exception {
    Answer user = await(answer -> UserRequests.getUser(context, "999999", answer));
    // An unknown id is answered through onError, so result stays null and the message is not
    // empty.
    assertNull(user.result);
    assertTrue(user.error != null && !user.error.isEmpty());
  }

  @Test
  public void apiResponseReadsErrorsAndMalformedBodies() {
    // An error status exposes its code, a body that is not JSON reads as BAD_FORMAT_ERROR, and an
    // OK status puts its result into response.
    APIResponse error = new APIResponse("{\"status\":\"error\",\"error\":\"API_ACCESS_ERROR\"}");
    assertTrue(error.hasErrorOfType(CloudAPIError.API_ACCESS_ERROR));
    assertEquals(CloudAPIError.BAD_FORMAT_ERROR, new APIResponse("<html>").getMainError());
    assertEquals("7", new APIResponse("{\"status\":\"OK\",\"result\":\"7\"}").response);
  }

  @Test
  public void cacheDatesRoundTrip() throws Exception {
    // Parsing in the dd_MM_yyyy pattern and formatting back must give the same string, which pins
    // formatCacheDate to that pattern.
    Date day = DateHelper.parse("14_03_2026", "dd_MM_yyyy");
    assertEquals("14_03_2026", DateHelper.formatCacheDate(day));
  }

  /**
   * Lets each test write its request as a lambda that receives the Answer to fill.
   */
  private interface Call {
    void send(Answer answer);
  }

  private Answer await(Call call) throws Exception {
    Answer answer = new Answer();
    call.send(answer);
    return await(answer);
  }
}
