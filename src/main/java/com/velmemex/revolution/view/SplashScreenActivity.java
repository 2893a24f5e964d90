/*
 * Decides at app start whether to send the user to sign-in or to refresh their stored profile
 * before the main screen opens. Each resume starts a background task that sleeps one second while
 * a progress bar shows. When it finishes, a missing session user leads to the authentication
 * screen. Otherwise the user record is fetched and saved, then its company is fetched, attached
 * and saved, and the main overview opens. The task and the two requests are kept in fields so each
 * step can cancel a stale run before starting again, and so onPause and onStop can cut the chain
 * short; a failed step offers a retry that repeats only that step.
 */
package com.velmemex.revolution.view;

import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.velmemex.revolution.R;
import com.velmemex.revolution.cache.SessionManager;
import com.velmemex.revolution.model.Company;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.ui.info_message.ISnackbarActionHandler;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.UserRequests;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.view.authentication.AuthenticationActivity;
import com.velmemex.revolution.view.overview.MainOverviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {

    private static final String TAG = "SplashScreen";
    private ContentLoadingProgressBar mProgress;
    private CoordinatorLayout containerLayout;

    /**
     * Held so a retry or onStop can cancel the request in flight; Volley does not deliver a
     * cancelled request's response, so its callbacks never run.
     */
    private Request fetchUserRequest;
    private Request fetchCompanyRequest;

    /**
     * The current delay task; it is replaced on each resume and cancelled on pause, so at most one
     * delay is pending.
     */
    private SyncDataTask syncDataTask;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA surface for this window.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_splash_screen;
    }

    @Override
    public String getActivityTitle() {
        return "";
    }

    @Override
    public boolean authMandatory() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because a theme only affects views created after it is
        // applied.
        setTheme(R.style.AppTheme_System);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindViews() {
        mProgress = findViewById(R.id.loadingView);
        containerLayout = findViewById(R.id.root_view);

    }

    @Override
    public void setupToolbar() {
        // no toolbar needed on this screen
    }


    private boolean shouldAuthenticate() {
        // check if there is a logged in user
        User user = SessionManager.getInstance().getUser();
        // A null session user means no login is stored; any stored user, even one holding only its
        // external id, counts as logged in.
        return user == null;
    }

    private void loadContent() {
        // Cancelling the old task first keeps two delays from both reaching onPostExecute and
        // opening the next screen twice.
        if (syncDataTask != null) {
            syncDataTask.cancel(true);
        }
        syncDataTask = new SyncDataTask();
        syncDataTask.execute();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Started here rather than in onCreate, so coming back after onPause (which cancels the
        // task) or onStop (which cancels the requests) restarts the whole check from the delay.
        loadContent();
    }

    @Override
    protected void onPause() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no navigation or
        // fetch happens after the screen leaves the foreground.
        if (syncDataTask != null) {
            syncDataTask.cancel(true);
        }
        super.onPause();
    }

    private class SyncDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The branch depends only on the session: a null user goes to sign-in, and any other
            // user starts the fetch chain.
            if (shouldAuthenticate()) {
                startAuthentication();
            } else {
                // fetch user and company data and then main
                fetchUserData();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // wait one second
                Thread.sleep(1000);
                return true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private void showLoading() {
        mProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mProgress.setVisibility(View.GONE);
    }

    private void startAuthentication() {
        // Finishing before the next screen starts keeps the splash off the back stack, so Back
        // from sign-in does not return here.
        finish();
        startActivityClearTop(AuthenticationActivity.class, new Bundle());
    }

    private void fetchUserData() {
        showLoading();
        // Get user external id
        User appUser = SessionManager.getInstance().getUser();
        if (fetchUserRequest != null) {
            fetchUserRequest.cancel();
        }
        // appUser is non-null here because onPostExecute calls this only when shouldAuthenticate
        // is false; its externalId keys the request.
        fetchUserRequest = UserRequests.getUser(instance, appUser.externalId, new CloudAPIUtils.APIResult() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                try {
                    User user = new User(new JSONObject(response));
                    // The saved user replaces the session user, so onFetchCompany reads this fresh
                    // record and its company id.
                    SessionManager.getInstance().saveUser(user);
                    onFetchCompany();

                } catch (JSONException e) {
                    hideLoading();
                    // A body that is not valid JSON gets its message through the same lookup as a
                    // server error code, using BAD_FORMAT_ERROR, and the retry repeats only the
                    // user fetch.
                    showImportantMessageWithAction(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")), getString(R.string.action_retry), containerLayout, new ISnackbarActionHandler() {
                        @Override
                        public void onAction(Snackbar snackbar) {
                            fetchUserData();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode) {
                hideLoading();
                showImportantMessageWithAction(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorCode)), getString(R.string.action_retry), containerLayout, new ISnackbarActionHandler() {
                    @Override
                    public void onAction(Snackbar snackbar) {
                        fetchUserData();
                    }
                });
            }

            @Override
            public void onFatal(VolleyError error) {
                hideLoading();
                showImportantMessageWithAction(CloudAPIUtils.getVolleyErrorMessage(instance, error), getString(R.string.action_retry), containerLayout, new ISnackbarActionHandler() {
                    @Override
                    public void onAction(Snackbar snackbar) {
                        fetchUserData();
                    }
                });
            }
        });
    }

    private void onFetchCompany() {
        showLoading();
        // Get user external id
        User appUser = SessionManager.getInstance().getUser();

        if (fetchCompanyRequest != null) {
            fetchCompanyRequest.cancel();
        }
        // Needs appUser.company to be set, which the user JSON parsed in fetchUserData supplies;
        // the user and company ids together pick the company to load.
        fetchCompanyRequest = UserRequests.getCompany(instance, appUser.externalId, appUser.company.externalId, new CloudAPIUtils.APIResult() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                try {
                    // The callback changes the appUser captured above, replacing its company with
                    // the full record before saving it back.
                    appUser.company = new Company(new JSONObject(response));
                    SessionManager.getInstance().saveUser(appUser);
                    goToMain();

                } catch (JSONException e) {
                    hideProgressDialog();
                    showImportantMessageWithAction(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")), getString(R.string.action_retry), containerLayout, new ISnackbarActionHandler() {
                        @Override
                        public void onAction(Snackbar snackbar) {
                            onFetchCompany();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode) {
                hideLoading();
                showImportantMessageWithAction(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorCode)), getString(R.string.action_retry), containerLayout, new ISnackbarActionHandler() {
                    @Override
                    public void onAction(Snackbar snackbar) {
                        onFetchCompany();
                    }
                });
            }

            @Override
            public void onFatal(VolleyError error) {
                hideLoading();
                // The retry repeats only the company step and reuses the already saved user rather
                // than fetching it again.
                showImportantMessageWithAction(CloudAPIUtils.getVolleyErrorMessage(instance, error), getString(R.string.action_retry), containerLayout, new ISnackbarActionHandler() {
                    @Override
                    public void onAction(Snackbar snackbar) {
                        onFetchCompany();
                    }
                });
            }
        });
    }

    private void goToMain() {
        finish();
        startActivityClearTop(MainOverviewActivity.class, new Bundle());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops pending callbacks from acting on a stopped screen; the next
        // onPostResume restarts from the delay.
        if (fetchUserRequest != null) {
            fetchUserRequest.cancel();
        }
        if (fetchCompanyRequest != null) {
            fetchCompanyRequest.cancel();
        }
    }
}
