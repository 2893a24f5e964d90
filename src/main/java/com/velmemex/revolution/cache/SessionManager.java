/*
 * Keeps one process-wide SessionManager that stores the signed-in User as Gson JSON under the USER
 * key of the private shared_prefs file. initInstance must run with a Context before saveUser,
 * getUser, clearSession or logoutUser, because those use the preferences and editor fields it
 * fills, which stay null until then. logoutUser clears the whole file, not just the user, then
 * restarts at the splash screen.
 */
package com.velmemex.revolution.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.view.SplashScreenActivity;

public class SessionManager {

  private static SessionManager sessionManager;

  private SharedPreferences sharedPreferences;
  private SharedPreferences.Editor editor;

  protected SessionManager() {

  }

  public static SessionManager getInstance() {
    if (sessionManager == null) {
      sessionManager = new SessionManager();
    }
    return sessionManager;
  }

  public static void initInstance(Context context) {
    getInstance().sharedPreferences = context.getSharedPreferences(SharedPrefUtils.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    getInstance().editor = getInstance().sharedPreferences.edit();
  }

  public void saveUser(User user) {
    editor.putString(SharedPrefUtils.USER, new Gson().toJson(user)).commit();
  }

  public User getUser() {
    Gson gson = new Gson();
    try {
      // Stored text that Gson cannot parse is caught and reported as null.
      return gson.fromJson(sharedPreferences.getString(SharedPrefUtils.USER, ""), User.class);
    } catch (Exception e) {
      return null;
    }
  }

  public void clearSession() {
    editor.clear().commit();
  }

  public void logoutUser(Context context) {
    clearSession();
    Intent intent = new Intent(context, SplashScreenActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

}
