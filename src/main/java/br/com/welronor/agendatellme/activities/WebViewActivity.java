/*
 * Shows a web page, given as the launching intent's data URI, in an embedded WebView, and picks
 * how to load it from three boolean extras read in onCreate. In integration mode the URI is either
 * loaded directly or first sent to the API, which returns the page URL to load. In site
 * interpolation mode the page is loaded with credential headers after web storage and cookies are
 * wiped. Otherwise clicked links leave for external apps. A page's file picker goes through
 * startActivityForResult, and the WebView's pending callback waits in a field until
 * onActivityResult answers it, while Back walks page history before closing.
 */
package br.com.welronor.agendatellme.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class WebViewActivity extends ApiActivity {
    /**
     * Keys of boolean intent extras read in onCreate; an absent extra counts as false.
     */
    public static String IS_INTEGRATION = "IS_INTEGRATION";
    public static String IS_CASHLESS = "IS_CASHLESS";
    public static String IS_SITE_INTERPOLATION = "IS_SITE_INTERPOLATION";
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Ties the picker launched in onShowFileChooser to its result in onActivityResult.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * The WebView's pending file-picker callback, kept from onShowFileChooser until
     * onActivityResult delivers a result and clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void changeTitle() {
        setTitle(R.string.title_webview);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressbar);

        Intent intent = getIntent();
        // Final because the WebViewClient below reads it each time a link is clicked.
        final boolean isIntegration = intent.getBooleanExtra(IS_INTEGRATION, false);
        boolean isCashless = intent.getBooleanExtra(IS_CASHLESS, false);
        boolean isSiteInterpolation = intent.getBooleanExtra(IS_SITE_INTERPOLATION, false);

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In integration mode links stay in this WebView. Otherwise the link goes to an
                // external app, and returning true stops the WebView from loading it itself.
                if (isIntegration) {
                    view.loadUrl(url);
                    return false;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A link that no installed app handles shows an error instead.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(webView, getString(R.string.error_url), Snackbar.LENGTH_LONG).show();
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                       FileChooserParams fileChooserParams) {
                // Stored so that onActivityResult, which runs after the picker closes, can hand
                // the chosen file back to the page.
                WebViewActivity.this.filePathCallback = filePathCallback;
                // Asks for any openable file of any type through the system chooser.
                Intent intentChooser = new Intent(Intent.ACTION_GET_CONTENT);
                intentChooser.addCategory(Intent.CATEGORY_OPENABLE);
                intentChooser.setType("*/*");
                try {
                    startActivityForResult(Intent.createChooser(intentChooser, getString(R.string.label_select_file)), FILE_CHOOSER_REQUEST_CODE);
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(webView,
                            getString(R.string.label_error_no_file_selection_apps_found), Snackbar.LENGTH_LONG
                    ).show();
                    // Returning false tells the WebView that no picker was shown.
                    return false;
                }

                return true;
            }
        });

        // Downloads are not saved by the app. The URL is opened in whichever app handles
        // ACTION_VIEW, or an error is shown when none does.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent intentDownload = new Intent(Intent.ACTION_VIEW);
            intentDownload.setData(Uri.parse(url));
            try {
                startActivity(intentDownload);
            } catch (ActivityNotFoundException ex) {
                Snackbar.make(webView, getString(R.string.could_not_open_file), Snackbar.LENGTH_LONG).show();
            }
        });

        // Nothing is loaded when the intent carries no data URI. In integration mode a
        // non-cashless URI is not the page itself: the API is asked for the page URL instead.
        Uri data = intent.getData();
        if (data != null) {
            if (isIntegration) {
                if(!isCashless)
                    getExternalUrlRequest(data.toString());
                else
                    webView.loadUrl(data.toString());
            } else if (isSiteInterpolation) {
                HashMap<String, String> cookies = getCookiesToRequest();

                // Invalid credentials leave the WebView empty.
                if (cookies == null)
                    return;

                webView.loadUrl(data.toString(), cookies);
            } else {
                webView.loadUrl(data.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri[] results = null;

        // The callback is answered once: with null on cancel or when no intent came back,
        // otherwise with a one-element array holding the chosen URI. Clearing it afterwards keeps
        // a later result from reaching a request that is already answered.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            if (intent == null || resultCode != Activity.RESULT_OK)
                filePathCallback.onReceiveValue(null);
            else {
                results = new Uri[]{intent.getData()};
                filePathCallback.onReceiveValue(results);
            }

            filePathCallback = null;
        }
    }

    /**
     * Builds request headers after wiping web storage and cookies, and puts the stored token in
     * the Cookie header. When the credentials are not valid it stores an empty authorization and
     * returns null.
     */
    private HashMap<String, String> getCookiesToRequest() {
        clearWebView();

        HashMap<String, String> headers = new HashMap<>();

        UserCredentials credentials = credentialsStorage.getUserCredentials();

        if (!credentials.isValid()) {
            credentialsStorage.saveAuthorization("");
            return null;
        }

        headers.put("Cookie", credentials.getToken());
        headers.put("Authorization", "");
        headers.put("Installation", mApi.getInstalation());
        headers.put("DeviceType", "3");

        return headers;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps back through page history first and closes the activity only from the first
        // page; returning true consumes the key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes all web storage and cookies, so the next load carries only what is sent with it.
     */
    private void clearWebView() {
        WebStorage.getInstance().deleteAllData();
        CookieSyncManager.createInstance(WebViewActivity.this);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Fetches the given URL through the API and expects a JSON string body that holds the page URL
     * to load.
     */
    private void getExternalUrlRequest(String url) {
        mApi.get(url, new AsyncHttpResponseHandlerUnauthorized(getActivityContext()) {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (response == null) {
                    hideProgressBarAndShowError();
                    return;
                }

                Type type = new TypeToken<String>(){}.getType();

                // A body that is a quoted JSON string parses to that string without quotes. A null
                // body, or a result that is not a valid URL, shows the URL error and loads
                // nothing.
                String urlThirdPartyResponse = gson.fromJson(response, type);

                if(URLUtil.isValidUrl(urlThirdPartyResponse)) {
                    clearWebView();
                    webView.loadUrl(urlThirdPartyResponse);
                } else {
                    hideProgressBarAndShowError();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse, Throwable e) {
                // 401 and 404 are reported as a bad URL, and any other failure as a connection
                // error.
                if(statusCode == 401 || statusCode == 404)
                    hideProgressBarAndShowError();
                else
                    Snackbar.make(webView, getString(R.string.error_internet), Snackbar.LENGTH_LONG).show();
            }

            private void hideProgressBarAndShowError() {
                progressBar.setVisibility(View.INVISIBLE);
                Snackbar.make(webView, getString(R.string.error_url), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected boolean getSupportHomeAsUp() {
        return true;
    }
}
