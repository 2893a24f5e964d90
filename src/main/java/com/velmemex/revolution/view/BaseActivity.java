package com.velmemex.revolution.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.velmemex.revolution.R;
import com.velmemex.revolution.cache.SessionManager;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.ui.info_message.ISnackbarActionHandler;
import com.velmemex.revolution.model.ui.info_message.SnackbarActionHandler;

/**
 * Base of every screen. onCreate inflates getContentView, binds the views, reads the session user
 * and the screen's state (onActivityLoad), then sets up the action bar and the title, in that
 * order, so getActivityTitle may read both appUser and what onActivityLoad restored.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * This activity, for the calls that need a Context or an Activity.
     */
    protected BaseActivity instance;
    /**
     * The session user; never null after onCreate.
     */
    protected User appUser;

    /**
     * Created on first use and reused, so a screen shows at most one progress dialog.
     */
    private ProgressDialog progressDialog;

    public abstract int getContentView();

    public abstract void bindViews();

    /**
     * Null leaves the title as it is.
     */
    public abstract String getActivityTitle();

    /**
     * Reads the screen's state from the intent or, on re-creation, from savedInstanceState. Runs
     * after bindViews and before the title is read.
     */
    public void onActivityLoad(Bundle savedInstanceState) {
    }

    /**
     * By default the action bar shows the up arrow, which goes back.
     */
    public void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * A screen that needs a signed-in user; without one it opens the splash screen and closes.
     */
    public boolean authMandatory() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so subclass code called later in onCreate can use it.
        instance = this;
        appUser = SessionManager.getInstance().getUser();
        // authMandatory is read before setContentView, so it must not depend on views.
        if (appUser == null && authMandatory()) {
            // The splash routes to login. An empty user stands in meanwhile, so the screen's own
            // setup still runs while it closes.
            appUser = new User();
            startActivityClearTop(SplashScreenActivity.class, new Bundle());
            // finish does not stop onCreate; the rest below still runs on this closing screen.
            finish();
        }

        setContentView(getContentView());
        // The screens with an action bar carry it in their layout.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Screens without R.id.toolbar keep the theme's own action bar, if the theme has one.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // bindViews runs before onActivityLoad, so restored state can be written into the views.
        bindViews();
        onActivityLoad(savedInstanceState);
        // Runs after onActivityLoad, so an override can base the bar on the loaded state.
        setupToolbar();
        String title = getActivityTitle();
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back, returning to the previous screen rather than to a fixed
            // parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen with the bundle as its intent extras, clearing any screens above an
     * existing instance of it.
     */
    public void startActivityClearTop(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // setFlags replaces any flags set before; with CLEAR_TOP alone, a standard-mode target
        // that already exists is recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Shows a modal progress dialog, or changes the message of the one already shown.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so back does not close it; hideProgressDialog must be called.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // A second call while the dialog is shown only changes its message.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A long toast, so it stays readable after the screen finishes.
     */
    public void showImportantMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A snackbar on the given view that stays until its action is tapped; the tap calls the
     * handler with the snackbar.
     */
    public void showImportantMessageWithAction(String message, String actionText, View view, ISnackbarActionHandler actionHandler) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionText, new SnackbarActionHandler(snackbar, actionHandler) {
        });
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes, so a dialog still open does not leak the window.
        hideProgressDialog();
        super.onDestroy();
    }
}
