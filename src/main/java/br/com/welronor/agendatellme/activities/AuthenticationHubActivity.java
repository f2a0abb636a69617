/*
 * Shows a hub login page in a WebView and hands the resulting token URL back to LoginActivity.
 * onCreate builds the WebView and loads containerLoginUrl + "/hub-login?mobile=True". The WebView
 * client watches every navigation. When a URL contains "oauth/v1/hub-login-token?token=", it
 * cancels that load, clears WebView cookies and label resources, and starts LoginActivity on a
 * cleared task with the whole URL as data and the action "agendatellme.action.LOGIN_HUB". Camera
 * and video-capture requests from the page are handled the same way as in AuthenticationActivity.
 */
package br.com.welronor.agendatellme.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.LabelResourceStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.util.AssetsFileReader;

import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class AuthenticationHubActivity extends AppCompatActivity {
    private static final String TAG = "AuthenticationHub";
    private WebView webView;
    private TellMeAPI mApi;
    private UserCredentialsStorage credentialsStorage;
    private UserLoginsStorage userLoginsStorage;
    private ContainerStorage containerStorage;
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
        createdWebView();
        requestAuthorizationUser(properties);
    }

    private void requestAuthorizationUser(Properties properties){
        // The URL is fixed. Unlike the PKCE flow, it carries no redirect URI or challenge.
        String loginUrl = mApi.containerLoginUrl + "/hub-login?mobile=True";
        webView.loadUrl(loginUrl);
    }

    private void createdWebView(){
        webView = new WebView(appContext);
        setContentView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The page receives the WebView's default user agent with " TellMeMobile" appended.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " TellMeMobile");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("URL_LOADING", url);
                // This is a substring test, not a prefix test, so any host whose URL contains that
                // path and query start triggers it. goBack keeps the WebView on the previous page,
                // and returning true stops the token URL from loading.
                if(url.contains("oauth/v1/hub-login-token?token=")){
                    webView.goBack();
                    handleAuthorizationCode(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only camera or video-capture requests reach the grant logic, and all other
                // resources are denied.
                Log.d(TAG, "onPermissionRequest");
                String cameraPermission = Manifest.permission.CAMERA;
                String videoCaptureResource = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
                List<String> permissions = Arrays.asList(request.getResources());
                if (permissions.contains(cameraPermission) || permissions.contains(videoCaptureResource)) {
                    if (ContextCompat.checkSelfPermission(appContext, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onPermissionRequest: camera permission denied");
                        // With no CAMERA runtime permission, the page is granted nothing here and
                        // a snackbar is shown before the base handler runs.
                        showCameraNoPermissionSnackBar();
                    } else {
                        if (ContextCompat.checkSelfPermission(appContext, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "onPermissionRequest: request permission video capture");
                            String[] permissionsCameraGranted = new String[] {videoCaptureResource};
                            // Requests the runtime permission under code 1000 and grants video
                            // capture to the page immediately, returning before the base handler.
                            ActivityCompat.requestPermissions(AuthenticationHubActivity.this, new String[] {cameraPermission}, LoginActivity.REQUEST_PERMISSION_CAMERA);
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

    private void clearCookiesLogin(){
        // Uses both the legacy and current CookieManager removal calls, then flush, clearing every
        // WebView cookie in the app. The stored label resources are wiped too.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieManager.flush();
        cookieManager.removeAllCookies(null);

        LabelResourceStorage labelResourceStorage = new LabelResourceStorage(appContext);
        labelResourceStorage.clear();
    }

    private void handleAuthorizationCode(String tokenUrl){
        // The whole intercepted URL is passed on, so the token stays in its query string inside
        // the intent data. Cookies are cleared before leaving.
        clearCookiesLogin();
        Uri data = Uri.parse(tokenUrl);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setData(data);
        intent.setAction("agendatellme.action.LOGIN_HUB");
        // NEW_TASK with CLEAR_TASK removes this activity from the back stack, so back from
        // LoginActivity does not return to the hub page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
