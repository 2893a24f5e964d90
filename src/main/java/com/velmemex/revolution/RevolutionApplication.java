package com.velmemex.revolution;

import android.app.Application;

import com.velmemex.revolution.cache.SessionManager;

/**
 * Opens the session store before any screen asks it for the user.
 */
public class RevolutionApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    // Application.onCreate runs before any activity of the process is created.
    SessionManager.initInstance(this);
  }

}
