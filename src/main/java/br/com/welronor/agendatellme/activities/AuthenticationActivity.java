/*
 * Runs a PKCE sign-in inside a WebView and turns the returned authorization code into a stored
 * login. onCreate builds the WebView, generates a code verifier and challenge, and loads the
 * container login page with a redirect URI picked from the "school" asset property. When the page
 * navigates to that redirect URI, the URL is handed to a Custom Tab; onNewIntent later expects an
 * intent whose data carries a "code" query parameter. handleAuthorizationCode posts that code with
 * the verifier, saves school data, the .ASPXAUTH cookie and credentials, then opens MainActivity
 * on a cleared task. The back key, any missing value and any server failure go through
 * redirectToLogin, which wipes WebView cookies and label resources and restarts LoginActivity.
 */
package br.com.welronor.agendatellme.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.DataUserLogin;
import br.com.welronor.agendatellme.entities.SchoolData;
import br.com.welronor.agendatellme.fcm.Constants;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.LabelResourceStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.util.AssetsFileReader;
import br.com.welronor.agendatellme.util.Installation;
import br.com.welronor.agendatellme.util.PkceUtil;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends AppCompatActivity {
    private static final String TAG = "AuthenticationActivity";
    private WebView webView;
    private TellMeAPI mApi;
    private UserCredentialsStorage credentialsStorage;
    private UserLoginsStorage userLoginsStorage;
    private ContainerStorage containerStorage;
    /**
     * Set once by getRedirectUriToSchool as "<scheme>:/oauth2redirect/lex". The same value is used
     * to spot the redirect in the WebView and is sent as redirect_uri in the token exchange, so
     * the two always match.
     */
    private String redirectUri;
    /**
     * Holds the authorization code from the most recent intent that reached onNewIntent.
     */
    private String code;
    /**
     * Derived from codeVerifier and sent in the login URL. The verifier itself is sent only in the
     * token POST. If generation throws, both fields stay null.
     */
    private String codeChallenge;
    private String codeVerifier;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this.getApplicationContext();
        mApi = new TellMeAPI(appContext);
        containerStorage = new ContainerStorage(appContext);
        credentialsStorage = new UserCredentialsStorage(appContext);
        userLoginsStorage = new UserLoginsStorage(appContext);
        Properties properties = AssetsFileReader.getApiProperties(this);
        // Order matters here. The WebView must exist before requestAuthorizationUser calls loadUrl
        // on it, and generatedCodePkce must run first because codeChallenge is concatenated into
        // the login URL.
        createdWebView();
        generatedCodePkce();
        requestAuthorizationUser(properties);
    }

    private void createdWebView(){
        webView = new WebView(appContext);
        setContentView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // redirectUri is assigned before the first loadUrl, so it is set whenever
                // navigation happens. goBack leaves the WebView on the login page, the redirect
                // URL opens in a Custom Tab, and cookies are cleared. Returning true stops the
                // WebView from loading the custom-scheme URL itself.
                if(url.startsWith(redirectUri)){
                    webView.goBack();
                    redirectedCodeToCustomTab(url);
                    clearCookiesLogin();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Log.d(TAG, "onPermissionRequest");
                String cameraPermission = Manifest.permission.CAMERA;
                String videoCaptureResource = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
                List<String> permissions = Arrays.asList(request.getResources());
                if (permissions.contains(cameraPermission) || permissions.contains(videoCaptureResource)) {
                    // Without the app's CAMERA runtime permission, the page is given nothing here.
                    // A snackbar explains why, and control falls through to the base handler.
                    if (ContextCompat.checkSelfPermission(appContext, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onPermissionRequest: camera permission denied");
                        showCameraNoPermissionSnackBar();
                    } else {
                        if (ContextCompat.checkSelfPermission(appContext, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "onPermissionRequest: request permission video capture");
                            String[] permissionsCameraGranted = new String[] {videoCaptureResource};
                            // Asks for the runtime permission under request code 1000, grants
                            // video capture to the page at the same moment, and returns before
                            // reaching the base handler.
                            ActivityCompat.requestPermissions(AuthenticationActivity.this, new String[] {cameraPermission}, LoginActivity.REQUEST_PERMISSION_CAMERA);
                            request.grant(permissionsCameraGranted);
                            return;
                        }
                        Log.d(TAG, "onPermissionRequest: camera permission granted");
                        request.grant(new String[] {cameraPermission, videoCaptureResource});
                        // The base handler denies, and a request may be answered only once.
                        return;
                    }
                    super.onPermissionRequest(request);
                } else {
                    Log.d(TAG, "onPermissionRequest: not camera permission");
                    request.deny();
                }
            }
        });
    }

    private void showCameraNoPermissionSnackBar(){
        Snackbar.make(webView,
                R.string.label_error_camera_login_qrcode_lex_permission,
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always abandons the flow. The empty message makes redirectToLogin show the generic
        // authentication error, and returning true keeps the WebView from walking its own history.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK )) {
            redirectToLogin("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // A null intent, null data or missing "code" parameter each lead to the login screen with
        // the generic error.
        if(intent == null) {
            redirectToLogin("");
            return;
        }

        Uri uri = intent.getData();
        if(uri == null) {
            redirectToLogin("");
            return;
        }

        code = uri.getQueryParameter("code");
        if(code == null) {
            redirectToLogin("");
            return;
        }
        handleAuthorizationCode(code);
    }

    private void requestAuthorizationUser(Properties properties){
        // The "school" property must be present, because toString on a missing value throws.
        String schoolName = properties.get("school").toString();
        redirectUri = getRedirectUriToSchool(schoolName);
        // Example: for "hellosphere" the URL becomes containerLoginUrl +
        // "/lex-oidc?redirect_uri=tellme778:/oauth2redirect/lex&code_challenge=<challenge>&code_challenge_method=S256".
        // The values are concatenated as they are.
        String loginUrl = mApi.containerLoginUrl + "/lex-oidc?redirect_uri=" + redirectUri +
                "&code_challenge=" + codeChallenge + "&code_challenge_method=" + "S256";
        webView.loadUrl(loginUrl);
    }

    private void redirectedCodeToCustomTab(String redirectUrl){
        // A default Custom Tab with no toolbar color or other options.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();

        Uri uriUrl = Uri.parse(redirectUrl);
        customTabsIntent.launchUrl(this, uriUrl);
    }

    private String getRedirectUriToSchool(String schoolName) {
        // Writes the redirectUri field directly as well as returning it, and the caller assigns
        // the same value back. Unknown school names send the user to the login screen.
        switch (schoolName){
            case "hellocarolinapatricio":
                redirectUri = Constants.REDIRECT_URI_PATRICIO;
                break;
            case "hellopuericandanguinho":
                redirectUri = Constants.REDIRECT_URI_CANDANGUINHO;
                break;
            case "hellopueridomus":
                redirectUri = Constants.REDIRECT_URI_DOMUS;
                break;
            case "binoculobytellme":
                redirectUri = Constants.REDIRECT_URI_BINOCULO;
                break;
            case "hellosphere":
                redirectUri = Constants.REDIRECT_URI_SPHERE;
                break;
            case "hellomaplebear":
                redirectUri = Constants.REDIRECT_URI_HELLO_MAPLE_BEAR;
                break;
            default:
                redirectToLogin("");
        }
        // Example: "tellme774" becomes "tellme774:/oauth2redirect/lex".
        redirectUri = redirectUri + ":/oauth2redirect/lex";
        return redirectUri;
    }

    private void handleAuthorizationCode(String code){
        HttpRequestParams params = new HttpRequestParams();
        // redirect_uri must equal the one in the login URL, and code_verifier must be the one
        // whose challenge was sent there. Both are read from fields set during onCreate.
        params.put("code", code);
        params.put("code_verifier", codeVerifier);
        params.put("redirect_uri", redirectUri);
        params.put("Installation", Installation.id(getApplicationContext()));
        params.put("DeviceType", "3");

        mApi.post("v2/auth/lex-oidc", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content, List<String> cookies) {
                // The same JSON body is parsed twice, once per entity type, and each type reads
                // only its own fields.
                SchoolData schoolData = new Gson().fromJson(content, SchoolData.class);
                DataUserLogin dataUserLogin = new Gson().fromJson(content, DataUserLogin.class);
                String schoolFullName = schoolData.fullName;
                String schoolShortName = schoolData.shortName;
                String fullUserName = dataUserLogin.userFullName;
                // Falls back to "pt-BR" when the school locale is null or empty.
                String locale = !TextUtils.isEmpty(schoolData.schoolLocale) ? schoolData.schoolLocale : "pt-BR";

                // Only a non-empty short name stores the school's logo link, name and color,
                // resets "SchoolUrlLoaded" to false, and switches the API base URL.
                // getLoginBaseUrl is read after this step, so it sees any switch.
                if(!TextUtils.isEmpty(schoolData.shortName)){
                    schoolShortName = schoolData.shortName;
                    containerStorage.put("SchoolUrlLoaded", false);
                    containerStorage.put("SchoolUrl", schoolData.schoolLogoLink);
                    containerStorage.put("SchoolName", schoolData.shortName);
                    containerStorage.put("SchoolColor", schoolData.schoolColor);
                    mApi.setBaseUrlBySchool(schoolShortName);
                }


                String loginUrl = mApi.getLoginBaseUrl();
                URI loginUri = URI.create(loginUrl);
                HttpCookie aspxAuthCookie = null;

                List<HttpCookie> cookiesList = new ArrayList<>();

                // A single header string may hold several cookies, and HttpCookie.parse returns
                // all of them.
                for (String cookieStr: cookies) {
                    cookiesList.addAll(HttpCookie.parse(cookieStr));
                }

                // The last ".ASPXAUTH" cookie found is kept as the login cookie
                for (HttpCookie cookie : cookiesList) {
                    if (cookie.getName().equals(".ASPXAUTH")) {
                        // A cookie with no domain is given the login host, so it is saved against
                        // the same host that loginUri names.
                        if (cookie.getDomain() == null){
                            cookie.setDomain(loginUri.getHost());
                        }
                        aspxAuthCookie = cookie;
                        mApi.saveCookie(loginUri, cookie);
                    }
                }

                // The cookie's string form plus ";" is stored with the school names, locale, user
                // name and the "LEX" tag.
                credentialsStorage.saveCredentialsLoginExternal(
                        aspxAuthCookie.toString() + ";",
                        schoolFullName,
                        schoolShortName,
                        locale,
                        fullUserName,
                "LEX");

                // Read back from storage so the object reflects what was just saved. Authorization
                // is set only when those credentials are valid.
                UserCredentials userCredentials = credentialsStorage.getUserCredentials();

                if (userCredentials.isValid()){
                    mApi.createAuthorization(userCredentials);
                }

                // The login entry is saved whether or not the credentials passed isValid.
                userLoginsStorage.saveUserLogin(userCredentials, schoolFullName,
                        schoolData.schoolLogoLink, schoolData.schoolColor, false, loginUri, aspxAuthCookie);

                Intent intent = new Intent(AuthenticationActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops this activity and the rest of the back stack, so
                // back cannot return into the sign-in flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }


            @Override
            public void onFailure(Throwable error, String content) {
                // Expects a body like {"modelState":{"":["msg",...]}} and keeps the first message.
                // Any JSON error leaves the message empty, which makes redirectToLogin show the
                // generic error text.
                String message = "";
                try{
                    JSONObject json = new JSONObject(content);
                    json = json.getJSONObject("modelState");
                    JSONArray array = json.getJSONArray("");
                    message = array.getString(0);
                }catch (JSONException exception){
                    //NOOP
                }
                redirectToLogin(message);
            }
        });
    }

    private void generatedCodePkce(){
        PkceUtil pkceUtil = new PkceUtil();

        try {
            codeVerifier = pkceUtil.generateCodeVerifier();
            codeChallenge = pkceUtil.generateCodeChallange(codeVerifier);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // Failure is only printed. The verifier and challenge stay null, and the flow
            // continues with them.
            e.printStackTrace();
        }
    }

    private void redirectToLogin(String message){
        clearCookiesLogin();
        // An empty message is replaced by R.string.error_authentication_lex. Cookies are cleared
        // before the toast and the restart.
        Toast.makeText(this, message.equals("") ? getString(R.string.error_authentication_lex) : message, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void clearCookiesLogin(){
        // Uses both the legacy and the current CookieManager calls, and flush writes the removal
        // to storage. This clears every WebView cookie in the app, not only the login's, and also
        // wipes the stored label resources.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieManager.flush();
        cookieManager.removeAllCookies(null);

        LabelResourceStorage labelResourceStorage = new LabelResourceStorage(appContext);
        labelResourceStorage.clear();
    }
}
