/*
 * Signs a user in to the school agenda back end and then opens the main screen. onCreate reads the
 * launching intent to decide whether a deep-link token or stored credentials should be used
 * without user input, wires up the form and the integration buttons, and onResume then fires a
 * forced attempt when that flag is set. attemptLogin sends either a token request or a
 * user/password request through the shared API object. Its inline response handler stores school
 * branding, the ".ASPXAUTH" cookie and the credentials on success, or maps failure codes 418, 401
 * and 400 to a dialog or a field error. The trySavedLogin flag is shared by onCreate, onResume,
 * the choice of login source and every handler outcome.
 */
package br.com.welronor.agendatellme.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ErrorSchoolData;
import br.com.welronor.agendatellme.entities.SchoolData;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.fcm.TellmeNotificationRegister;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.util.ConfigHelper;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.Installation;
import br.com.welronor.agendatellme.util.NetworkConnection;
import br.com.welronor.agendatellme.util.SoftKeyboardHelper;
import br.com.welronor.agendatellme.util.StringHelper;
import br.com.welronor.agendatellme.util.ThemeHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LoginActivity extends ApiActivity {

    public static final String TAG = "LoginActivity";

    /**
     * Request code sent with the camera permission request; the notification permission request in
     * onCreate uses 1 instead.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 1000;

    /**
     * Boolean intent extra key; when true, showMessageFromIntentExtras shows the new-device
     * information dialog.
     */
    public static final String DIALOG_ACTION = "show_credentials_dialog";

    private TextInputLayout loginLayout;
    private TextInputEditText loginField;

    private TextInputLayout passwordLayout;
    private TextInputEditText passwordField;

    private View loginView;
    private View alertIcon;

    private ContainerStorage containerStorage;
    private Context appContext;


    /**
     * True when the next attempt should run without the user, taking stored credentials or the
     * deep-link token instead of the form fields; it is set in onCreate, acted on in onResume and
     * cleared by the response handler.
     */
    boolean trySavedLogin;

    /**
     * Token query parameter from the launching URI; when it and loginSchool are both non-null, the
     * token endpoint is used and the user/password form is ignored.
     */
    private String loginToken;

    /**
     * Empty unless the activity was started with the LOGIN_HUB action; a non-empty value makes a
     * successful token login save external credentials instead of token credentials.
     */
    private String loginExternal;

    private String loginSchool;

    private ConfigHelper configHelper;

    /**
     * School sent with container logins and saved with credentials; it starts as the API's school
     * and may be replaced by the stored credentials' school or by the response's shortName.
     */
    private String mSchool;
    @Override
    protected void setAppTheme() {
        setTheme(ThemeHelper.getFullscreenTheme(getActivityContext()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.main_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this.getApplicationContext();
        credentialsStorage = new UserCredentialsStorage(appContext);
        containerStorage = new ContainerStorage(appContext);
        configHelper = new ConfigHelper(appContext);
        userLoginsStorage = new UserLoginsStorage(appContext);
        // mApi comes from the base class and is read right after super.onCreate, so it must be
        // ready by then.
        mSchool = mApi.getApiSchool();

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        Bundle extras = intent.getExtras();

        trySavedLogin = false;
        loginToken = null;
        loginExternal = "";
        // The hub action marks the login as external even when the intent carries no URI.
        if (action != null && action.equals("agendatellme.action.LOGIN_HUB")) {
            loginExternal = "agendatellme.action.LOGIN_HUB";

        }
        // A URI on a LOGIN_HUB or VIEW intent supplies the token and school; for example
        // ?token=abc&schoolName=x sets loginToken to "abc" and loginSchool to "x". If the token
        // parameter is absent loginToken stays null and the automatic attempt falls back to stored
        // credentials.
        if (action != null && data != null && (action.equals("agendatellme.action.LOGIN_HUB") || action.equals(Intent.ACTION_VIEW))) {
            loginToken = data.getQueryParameter("token");
            loginSchool = data.getQueryParameter("schoolName");
            trySavedLogin = true;
        } else {
            // Any extras, such as a "message" from another screen, keep the form manual; only a
            // bare launch with valid stored credentials logs in automatically.
            if (extras == null){
                UserCredentials credentials = credentialsStorage.getUserCredentials();
                trySavedLogin = credentials.isValid();
            }
        }

        loginLayout = findViewById(R.id.user_field_layout);
        loginField = findViewById(R.id.user_field);

        passwordLayout = findViewById(R.id.password_field_layout);
        passwordField = findViewById(R.id.password_field);

        alertIcon = findViewById(R.id.alert_icon);

        View signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new AttemptLoginClickListener());

        View loginForgotPassword = findViewById(R.id.login_forgot_password);
        loginForgotPassword.setOnClickListener(new ForgetPasswordClickListener());

        // Must run after the form views are looked up, because Lex mode hides them.
        isSchoolLexIntegration(signInButton, loginForgotPassword);

        loginView = findViewById(R.id.login_view);

        // Runs after loginView is set, since the Snackbar is anchored to it.
        showMessageFromIntentExtras();

        // With notifications off, both the system permission prompt and a dialog pointing to the
        // app settings are shown.
        if (!NotificationManagerCompat.from(getActivityContext()).areNotificationsEnabled()) {
            ActivityCompat.requestPermissions(getActivityContext(),
                    new String[] { "android.permission.POST_NOTIFICATIONS" },
                    1);
            showNotificationEnableDialog();
        }
    }

    /**
     * The positive button opens this package's application details settings page; the negative
     * button only closes the dialog.
     */
    private void showNotificationEnableDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivityContext());

        dialog.setTitle(R.string.notification_enable_title);
        dialog.setMessage(R.string.notification_enable_message);

        dialog.setPositiveButton(R.string.label_enable, (dialogInterface, i) -> {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivityContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });

        dialog.setNegativeButton(R.string.label_no_enable, null);

        dialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the user returns to this screen, but the handler clears
        // trySavedLogin, so a finished attempt is not repeated. The automatic attempt always sends
        // forceNewDevice as true.
        if (trySavedLogin) {
            forceAttemptLogin();
        }
    }

    /**
     * Lex mode hides the whole username/password form and leaves only the Lex button; Hub mode
     * adds the hub button next to the normal form. Each enabled mode shows the camera permission
     * dialog when the permission is not yet granted.
     */
    private void isSchoolLexIntegration(View signInButton, View loginForgotPassword){
        View signInLexIntegrationButton = findViewById(R.id.sign_lex_integration_button);
        signInLexIntegrationButton.setOnClickListener(new AttemptIntegrationLexClickListener());
        // Hidden by default and shown only when Lex integration is configured.
        signInLexIntegrationButton.setVisibility(View.INVISIBLE);
        if (configHelper.hasIntegrationLex) {
            if(!hasPermissionCamera()){
                showRequestPermissionCameraDialog();
            }
            signInLexIntegrationButton.setVisibility(View.VISIBLE);
            loginField.setVisibility(View.INVISIBLE);
            passwordField.setVisibility(View.INVISIBLE);
            passwordLayout.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
            signInButton.setVisibility(View.INVISIBLE);
            loginForgotPassword.setVisibility(View.INVISIBLE);
        }

        if(configHelper.hasIntegrationHub) {
            View signInHubIntegrationButton = findViewById(R.id.sign_hub_integration_button);
            signInHubIntegrationButton.setOnClickListener(new AttemptIntegrationHubClickListener());
            signInHubIntegrationButton.setVisibility(View.INVISIBLE);

            if (!hasPermissionCamera()) {
                showRequestPermissionCameraDialog();
            }

            signInHubIntegrationButton.setVisibility(View.VISIBLE);
        }

    }

    private void requestPermissionCamera() {

        Log.d(TAG, "requestPermissionCamera: request permission camera to login with Lex integration via QRCode");

        // The outcome is delivered to the activity's permission callback under
        // REQUEST_PERMISSION_CAMERA.
        ActivityCompat.requestPermissions(this,
                new String[] { "android.permission.CAMERA", "android.webkit.resource.VIDEO_CAPTURE" },
                REQUEST_PERMISSION_CAMERA);

    }

    private void showRequestPermissionCameraDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivityContext());
        dialog.setTitle(R.string.label_camera_enable_title);
        dialog.setMessage(R.string.camera_login_qr_code_lex_enable_message);

        dialog.setPositiveButton(R.string.label_enable, (dialogInterface, i) -> requestPermissionCamera());
        dialog.setNegativeButton(R.string.label_no_enable, null);

        dialog.show();

    }

    private boolean hasPermissionCamera() {
        Log.d(TAG, "checkPermissionCamera: check permission camera to login with Lex integration via QRCode");
        return ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * A non-empty "message" extra appears as a long Snackbar; the DIALOG_ACTION extra adds the
     * new-device information dialog.
     */
    private void showMessageFromIntentExtras() {
        String message = getStringExtras("message");
        if (!TextUtils.isEmpty(message)) {
            Snackbar.make(loginView, message, Snackbar.LENGTH_LONG).show();
        }

        if(getIntent().getBooleanExtra(DIALOG_ACTION, false)){
            DialogBuilder.showInfoDialog(getActivityContext(), getString(R.string.title_login_new_device_alert), getString(R.string.message_login_new_device_auth));
        }
    }

    private void attemptLogin() {
        attemptLogin(false);
    }

    private void forceAttemptLogin() {
        attemptLogin(true);
    }

    /**
     * forceNewDevice reaches only the user/password request, as ShouldForceNewDevice; the token
     * request does not send it.
     */
    private void attemptLogin(final boolean forceNewDevice) {

        clearFormErrors();

        // Offline, no request is made and trySavedLogin is left as it was, so a later onResume
        // tries the automatic login again.
        if (!NetworkConnection.isActive(getApplicationContext())) {
            progressDismiss();
            Snackbar.make(loginView, getString(R.string.error_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Old cookies are cleared so only the cookies from this response end up in the store.
        mApi.clearCookies();

        String login = loginField.getText().toString();
        String password = passwordField.getText().toString();

        // An automatic attempt skips the form and its validation, using the stored user name and
        // password; in container mode the school also comes from the stored credentials.
        if (trySavedLogin) {
            UserCredentials credentials = credentialsStorage.getUserCredentials();
            login = credentials.getUserName();
            password = credentials.getPassword();
            if(configHelper.isLoginContainer)
                mSchool  = credentials.getSchool();
            else
                mSchool  = mApi.getApiSchool();

        } else if (notValid()) {
            return;
        }
        final String finalLogin = login;
        final String finalPassword = password;

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // onStart hides the keyboard and shows progress; onFinish dismisses it.
                SoftKeyboardHelper.hideSoftKeyboard(loginView, getActivityContext());
                progressShow();
            }

            @Override
            public void onSuccess(int code, String body, List<String> cookiesHeader) {
                trySavedLogin = false;
                String nameSchool;
                Gson gson = new Gson();
                // A missing or empty schoolLocale falls back to "pt-BR" before being saved with
                // the credentials.
                SchoolData schoolData = gson.fromJson(body, SchoolData.class);
                String locale = schoolData.schoolLocale;
                if(TextUtils.isEmpty(locale))
                    locale = "pt-BR";

                // With a shortName, the school's logo link, name and color are cached, the logo is
                // marked as not yet loaded, and the API base URL is pointed at that school. This
                // must come before the login base URL is read just below.
                if(!TextUtils.isEmpty(schoolData.shortName)){
                    nameSchool = schoolData.shortName;
                    mSchool = nameSchool;
                    containerStorage.put("SchoolUrlLoaded", false);
                    containerStorage.put("SchoolUrl", schoolData.schoolLogoLink);
                    containerStorage.put("SchoolName", schoolData.shortName);
                    containerStorage.put("SchoolColor", schoolData.schoolColor);
                    mApi.setBaseUrlBySchool(nameSchool);
                }

                // Host of the login base URL, used as the store key and as the domain for cookies
                // that arrive without one.
                final URI uri = URI.create(mApi.getLoginBaseUrl());
                final List<HttpCookie> cookies = new ArrayList<>();
                HttpCookie cookieLogin = null;
                // A single Set-Cookie header can hold several cookies, so each header is parsed
                // into a list and merged.
                for (final String cookieHeader : cookiesHeader) {
                    cookies.addAll(HttpCookie.parse(cookieHeader));
                }

                // Keep only the auth cookie; the last one found is used for the stored login
                for (final HttpCookie cookie : cookies) {
                    if (!cookie.getName().equals(".ASPXAUTH")) {
                        continue;
                    }
                    if (cookie.getDomain() == null) {
                        cookie.setDomain(uri.getHost());
                    }
                    cookieLogin = cookie;
                    mApi.saveCookie(uri, cookie);
                }

                // Three storage paths: a token without the hub action saves token credentials; a
                // token with the hub action saves the auth cookie text plus ";" and the token's
                // part before its first ";" (a token "abc;def" stores "abc"); otherwise the user
                // name, password and mSchool are saved.
                if (loginToken != null && loginSchool != null) {
                    if(TextUtils.isEmpty(loginExternal)){
                        credentialsStorage.saveUserTokenCredentials(loginToken, loginSchool, locale);
                    } else {
                        credentialsStorage.saveCredentialsLoginExternal(cookieLogin.toString() + ";", schoolData.fullName, schoolData.shortName, locale, loginToken.split(";")[0], loginExternal);
                    }
                } else {
                    credentialsStorage.saveUserCredentials(finalLogin, finalPassword, mSchool, locale, schoolData.fullName);
                }

                // Credentials are read back from storage so the authorization header is built from
                // what was saved; invalid ones leave it unset, but the login is still recorded and
                // the main screen still opens.
                UserCredentials userCredentials = credentialsStorage.getUserCredentials();
                if(userCredentials.isValid())
                    mApi.createAuthorization(userCredentials);

                userLoginsStorage.saveUserLogin(userCredentials, schoolData.fullName, schoolData.schoolLogoLink, schoolData.schoolColor, false, uri, cookieLogin);
                Intent intent = new Intent(getActivityContext(), MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops this screen from the back stack, so Back from the
                // main screen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }

            @Override
            public void onFailure(int statusCode, String body, Throwable error) {
                // 418: session opened on another device
                if (statusCode == 418) {
                    // The dialog's Yes button retries with forceNewDevice true; No only closes it.
                    showDialogNewDevice();
                    trySavedLogin = false;
                    return;
                }

                // 401 means rejected credentials: the error goes under the password field with the
                // alert icon.
                if (statusCode == 401) {
                    passwordField.requestFocus();
                    showLoginError(R.string.error_authentication, true);
                    trySavedLogin = false;
                    return;
                }

                // A 400 body may hold a modelState map of field names to message arrays, and every
                // message is joined with StringHelper.EOL; for example
                // {"UserName":["a"],"Password":["b","c"]} shows three lines, in the map's
                // iteration order.
                if (statusCode == 400){
                    Gson gson = new Gson();
                    ErrorSchoolData errorSchoolData = null;
                    try {
                        errorSchoolData = gson.fromJson(body, ErrorSchoolData.class);
                    } catch (JsonParseException e) {}
                    passwordField.requestFocus();
                    List<String> messages = new ArrayList<>();
                    // An empty or non-JSON body, or one with no field errors, shows the plain sign-in error.
                    if (errorSchoolData != null && errorSchoolData.modelState != null) {
                        for (Map.Entry<String, String[]> entry : errorSchoolData.modelState.entrySet()) {
                            String[] listMessages = entry.getValue();
                            Collections.addAll(messages, listMessages);
                        }
                    }
                    String message = messages.isEmpty() ? getString(R.string.error_authentication_lex) : TextUtils.join(StringHelper.EOL, messages);
                    showLoginError(message, true);
                    trySavedLogin = false;
                    return;
                }

                // Any other failure during an automatic attempt is silent and leaves the form for
                // manual entry.
                if (trySavedLogin) {
                    trySavedLogin = false;
                    return;
                }
                passwordField.requestFocus();
                // Remaining failures are reported as a connection error, without the alert icon.
                showLoginError(R.string.error_internet, false);

            }

            @Override
            public void onFinish() {
                // The flag is cleared here as well, besides the failure branches and onSuccess.
                trySavedLogin = false;
                progressDismiss();
            }

        };

        // The token path sends token, school, installation id and device type only; the form
        // fields are not sent.
        if (loginToken != null && loginSchool != null) {
            HttpRequestParams params = new HttpRequestParams();
            // HttpRequestParams URL-encodes the token.
            params.put("token", loginToken);
            params.put("schoolName", loginSchool);
            // The installation id identifies this device to the server in both request types.
            params.put("Installation", Installation.id(getApplicationContext()));
            params.put("DeviceType", "3");
            mApi.loginNewAppTokenPost(params, responseHandler);
        } else {

            HttpRequestParams params = new HttpRequestParams();
            params.put("UserName", login);
            params.put("Password", password);
            params.put("Installation", Installation.id(getApplicationContext()));
            params.put("ShouldForceNewDevice", forceNewDevice);
            params.put("DeviceType", "3");
            // Container mode adds the School parameter and uses the container endpoint; otherwise
            // the request goes to the relative path "v2/auth".
            if(configHelper.isLoginContainer)
                params.put("School", mSchool);

            if(configHelper.isLoginContainer) {
                mApi.loginContainerPost(params, responseHandler);
            } else {
                mApi.post("v2/auth", params, responseHandler);
            }
        }
    }

    private void startRegistration() {
        TellmeNotificationRegister notificationRegister = new TellmeNotificationRegister(mApi, getApplicationContext());
        notificationRegister.register(true);
    }

    private void showDialogNewDevice() {
        String title = getString(R.string.title_login_new_device_alert);
        String message = getString(R.string.message_login_new_device_alert);

        DialogInterface.OnClickListener positiveClickListener = new PositiveNewDeviceClickListener();
        DialogInterface.OnClickListener negativeClickListener = new NegativeNewDeviceClickListener();

        DialogBuilder.showDialog(getActivityContext(), title, message, positiveClickListener, negativeClickListener);
    }

    private void showLoginError(final int id, boolean withAlert) {
        showLoginError(getString(id), withAlert);
    }

    /**
     * Earlier errors are cleared first, so only this message shows, always on the password field.
     */
    private void showLoginError(String message, boolean withAlert) {
        clearFormErrors();
        passwordLayout.setError(message);
        if (withAlert) {
            alertIcon.setVisibility(View.VISIBLE);
        } else {
            alertIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Both fields are checked, so an empty login and an empty password are flagged together; the
     * result is true when either is empty.
     */
    private boolean notValid() {

        String login = loginField.getText().toString();
        String password = passwordField.getText().toString();
        boolean notValid = false;

        if (TextUtils.isEmpty(login)) {
            loginLayout.setError(getString(R.string.error_field_required));
            notValid = true;
        }

        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(getString(R.string.error_field_required));
            notValid = true;
        }

        return notValid;
    }

    private void clearFormErrors() {
        passwordLayout.setError(null);
        loginLayout.setError(null);
        alertIcon.setVisibility(View.GONE);
    }

    @Override
    protected void changeTitle() {}

    /**
     * Dismisses the dialog and retries with forceNewDevice true.
     */
    private final class PositiveNewDeviceClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            forceAttemptLogin();
        }
    }

    private final class NegativeNewDeviceClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private final class AttemptLoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            attemptLogin();
        }
    }

    /**
     * Lex and Hub logins continue in their own authentication activities; this screen receives no
     * result from them.
     */
    private final class AttemptIntegrationLexClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivityContext(), AuthenticationActivity.class));
        }
    }

    private final class AttemptIntegrationHubClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivityContext(), AuthenticationHubActivity.class));
        }
    }

    /**
     * Opens the password reset screen without changing anything on this one.
     */
    private final class ForgetPasswordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivityContext(), ResetPasswordActivity.class));
        }
    }
}
