/*
 * Signs a user in and loads the profile needed before the main screen opens. Tapping login runs
 * the mandatory-field validators, then sends the trimmed username and password. The returned id is
 * stored as a bare session user, whose full record is then fetched and saved, followed by its
 * company, after which the main overview opens. Each of the three steps keeps its request in a
 * field, so a repeat of that step or onStop can cancel it. One progress dialog stays up across the
 * chain until the last step ends or fails. When the screen starts with a session user already
 * stored, the chain resumes at the user fetch without logging in again.
 */
package com.velmemex.revolution.view.authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;
import com.velmemex.revolution.R;
import com.velmemex.revolution.cache.SessionManager;
import com.velmemex.revolution.model.Company;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.UserRequests;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.utils.UIUtils;
import com.velmemex.revolution.utils.ValidationHelper;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.overview.MainOverviewActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends BaseActivity {


    private MaterialEditText etUsername;
    private MaterialEditText etPassword;
    private MaterialButton btnLogin;
    private ImageView btnClose;
    private Request authenticationRequest;
    private Request fetchUserRequest;
    private Request fetchCompanyRequest;
    /**
     * The fields that validateForm checks together; setupUI fills it with the username and
     * password inputs, in that order.
     */
    private ArrayList<MaterialEditText> mandatoryFormInputFields;

    @Override
    public int getContentView() {
        return R.layout.activity_authentication;
    }

    @Override
    public String getActivityTitle() {
        return null;
    }

    @Override
    public boolean authMandatory() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme covers every view created afterwards.
        setTheme(R.style.AppTheme_System);
        super.onCreate(savedInstanceState);
        // setupUI and setupActions use etUsername, etPassword and both buttons, so they must run
        // only after those views are bound.
        setupUI();
        setupActions();
    }

    @Override
    public void bindViews() {
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
        btnClose = findViewById(R.id.btn_close);
    }

    @Override
    public void setupToolbar() {
        // no toolbar needed on this screen
    }

    private void setupUI() {
        // fix input field labels
        UIUtils.fixInputFieldsLabel(findViewById(R.id.parentView));
        // init mandatory form fields
        mandatoryFormInputFields = ValidationHelper.initMandatoryFormFields(mandatoryFormInputFields);
        // setup validators
        etUsername.addValidator(new METValidator(getString(R.string.err_input_invalid_username)) {
            @Override
            public boolean isValid(CharSequence text, boolean isEmpty) {
                // When this returns false the field shows the message passed to the constructor;
                // the isEmpty flag is not used, and the whole text goes to the helper.
                return ValidationHelper.checkUsernameInput(text.toString());
            }
        });
        etPassword.addValidator(new METValidator(getString(R.string.err_input_invalid_pass)) {
            @Override
            public boolean isValid(CharSequence text, boolean isEmpty) {
                return ValidationHelper.checkPassword(text.toString());
            }
        });
        // add all mandatory fields
        mandatoryFormInputFields.add(etUsername);
        mandatoryFormInputFields.add(etPassword);
    }

    private void setupActions() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onLogin runs only when validateMandatoryFields returns true for the listed
                // fields; otherwise nothing is sent.
                if (validateForm()) {
                    onLogin();
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseApp();
            }
        });
    }

    private boolean validateForm() {
        return ValidationHelper.validateMandatoryFields(mandatoryFormInputFields);
    }

    private void onLogin() {
        // The keyboard is closed first so it does not stay open over the progress dialog.
        UIUtils.hideKeyboard(this);
        showProgressDialog(getString(R.string.plase_wait_authenticating));

        // Cancel any previous request
        if (authenticationRequest != null) {
            authenticationRequest.cancel();
        }

        // Both inputs are trimmed, so surrounding spaces are not sent; the request is kept so a
        // repeated tap or onStop can cancel it.
        authenticationRequest = UserRequests.login(this, etUsername.getText().toString().trim(), etPassword.getText().toString().trim(), new CloudAPIUtils.APIResult() {
            @Override
            public void onSuccess(String userId) {
                // The login reply carries only the user id, so a bare User holding just externalId
                // is saved; onFetchUser reads it back from the session. The dialog stays open
                // because onFetchUser shows it again with a new message.
                User user = new User();
                user.externalId = userId;
                SessionManager.getInstance().saveUser(user);
                onFetchUser();

            }

            @Override
            public void onError(String errorCode) {
                hideProgressDialog();
                showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorCode)));
            }

            @Override
            public void onFatal(VolleyError error) {
                hideProgressDialog();
                showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
            }
        });
    }

    private void onFetchUser() {
        // Called after login and from onStart, and only when a session user is stored; that user
        // may hold nothing but an external id.
        showProgressDialog(getString(R.string.please_wait_fetching_data));
        // Get user external id
        User appUser = SessionManager.getInstance().getUser();

        if (fetchUserRequest != null) {
            fetchUserRequest.cancel();
        }
        fetchUserRequest = UserRequests.getUser(instance, appUser.externalId, new CloudAPIUtils.APIResult() {
            @Override
            public void onSuccess(String response) {
                try {
                    User user = new User(new JSONObject(response));
                    // Replacing the bare user with the parsed one gives onFetchCompany the company
                    // id it needs.
                    SessionManager.getInstance().saveUser(user);
                    onFetchCompany();

                } catch (JSONException e) {
                    // A reply that is not JSON is shown as a BAD_FORMAT_ERROR message with no
                    // retry action; a new login tap or the next onStart starts the chain again.
                    hideProgressDialog();
                    showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                }
            }

            @Override
            public void onError(String errorCode) {
                hideProgressDialog();
                showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorCode)));
            }

            @Override
            public void onFatal(VolleyError error) {
                hideProgressDialog();
                showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
            }
        });
    }

    private void onFetchCompany() {
        showProgressDialog(getString(R.string.please_wait_fetching_data));
        // Get user external id
        User appUser = SessionManager.getInstance().getUser();

        if (fetchCompanyRequest != null) {
            fetchCompanyRequest.cancel();
        }
        // appUser.company comes from the user JSON saved in onFetchUser, and the captured appUser
        // is updated in place on success.
        fetchCompanyRequest = UserRequests.getCompany(instance, appUser.externalId, appUser.company.externalId, new CloudAPIUtils.APIResult() {
            @Override
            public void onSuccess(String response) {
                hideProgressDialog();
                try {
                    // The full company replaces the one nested in the user record before the user
                    // is saved again.
                    appUser.company = new Company(new JSONObject(response));
                    SessionManager.getInstance().saveUser(appUser);
                    goToMain();

                } catch (JSONException e) {
                    hideProgressDialog();
                    showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                }
            }

            @Override
            public void onError(String errorCode) {
                hideProgressDialog();
                showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorCode)));
            }

            @Override
            public void onFatal(VolleyError error) {
                hideProgressDialog();
                showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
            }
        });
    }

    private void onCloseApp() {
        // The keyboard is hidden before finish closes this screen.
        UIUtils.hideKeyboard(this);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // check if there is a logged in user, then fetch everything
        User user = SessionManager.getInstance().getUser();
        // Any stored user, including the bare one saved right after login, restarts the fetch
        // chain; with no user, the form waits for input.
        if (user != null) {
            onFetchUser();
        }
    }

    @Override
    protected void onStop() {
        // Cancelling all three requests on stop keeps callbacks away from a hidden activity, and
        // their progress dialog is hidden with them. onStart fetches a stored user again; a cut
        // short login waits for the next tap on login. Each later fetch cancels its own stale
        // request before starting a new one.
        super.onStop();
        hideProgressDialog();
        if (authenticationRequest != null) {
            authenticationRequest.cancel();
        }
        if (fetchUserRequest != null) {
            fetchUserRequest.cancel();
        }
        if (fetchCompanyRequest != null) {
            fetchCompanyRequest.cancel();
        }
    }

    private void goToMain() {
        // Finished first so Back from the main overview does not return to sign-in.
        finish();
        startActivityClearTop(MainOverviewActivity.class, new Bundle());
    }
}
