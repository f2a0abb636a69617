/*
 * Gives every screen subclass one setup order in onCreate: first the theme, then the platform
 * onCreate and the layout from getLayoutId. After that come the API client and storages built on
 * the application context, then the toolbar, and finally changeTitle. attachBaseContext runs
 * before all of that and wraps the context in the locale saved in the credentials storage.
 * notificationReceiver is registered in onResume and unregistered in onPause, so a subclass must
 * assign it before onResume to receive anything. The other helpers use the fields made in onCreate
 * and need onCreate to have run first.
 */
package br.com.welronor.agendatellme.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.fcm.Constants;
import br.com.welronor.agendatellme.fcm.LocalBroadcastReceiver;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.services.DownloadService;
import br.com.welronor.agendatellme.sharedpreferences.LabelResourceStorage;
import br.com.welronor.agendatellme.sharedpreferences.SchoolConfigStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserPreferenceStorage;
import br.com.welronor.agendatellme.util.ApiHelper;
import br.com.welronor.agendatellme.util.LocaleHelper;
import br.com.welronor.agendatellme.util.ThemeHelper;

import com.google.gson.Gson;

import java.net.HttpCookie;

/**
 * Base of the app's screens: applies the school theme and locale, sets the layout, the toolbar
 * and the title, and gives the API client, the storages and the helpers that open the shared
 * screens. A screen's notificationReceiver, when it sets one, gets the notification broadcasts
 * while the screen is in front.
 */
public abstract class ApiActivity extends AppCompatActivity {

    /**
     * These fields are null until onCreate, and every one is built on the application context, not
     * on the activity.
     */
    protected TellMeAPI mApi;
    protected Gson gson;
    protected LabelResourceStorage resourceStorage;
    protected UserCredentialsStorage credentialsStorage;
    protected UserLoginsStorage userLoginsStorage;
    protected SchoolConfigStorage schoolConfigStorage;
    protected UserPreferenceStorage userPreferenceStorage;
    /**
     * Never assigned here; a subclass sets it to receive notifications while resumed.
     */
    protected LocalBroadcastReceiver notificationReceiver;

    /**
     * Created on the first progressShow and reused after that.
     */
    private ProgressDialog progressDialog;

    /**
     * Called at the end of onCreate, after the action bar is set up.
     */
    protected abstract void changeTitle();

    /**
     * Inflated in onCreate right after the theme and the super call.
     */
    protected abstract int getLayoutId();

    /**
     * The view whose bottom margin takes the navigation-bar inset.
     */
    protected abstract int getBottomViewId();

    /**
     * Runs before super.onCreate, since the theme has to be in place before any view is created.
     */
    protected void setAppTheme() {
        setTheme(ThemeHelper.getAppTheme(getActivityContext()));
    }

    /**
     * Subclasses return true to show the up arrow, which onOptionsItemSelected routes to
     * onBackPressed.
     */
    protected boolean getSupportHomeAsUp() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses a new storage here because the fields are not set yet when the base context is
        // attached.
        String locale = new UserCredentialsStorage(newBase.getApplicationContext()).getUserAppLocale();
        super.attachBaseContext(LocaleHelper.updateContextLocale(newBase, locale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        Context context = getApplicationContext();
        mApi = new TellMeAPI(context);
        gson = new ApiHelper().getGsonInstance();
        resourceStorage = new LabelResourceStorage(context);
        credentialsStorage = new UserCredentialsStorage(context);
        userLoginsStorage = new UserLoginsStorage(context);
        schoolConfigStorage = new SchoolConfigStorage(context);
        userPreferenceStorage = new UserPreferenceStorage(context);

        // A layout's Toolbar becomes the action bar unless the theme already has one.
        View toolbar = findViewById(R.id.toolbar);
        // Only a real Toolbar with id toolbar is used; if the theme already gives an action bar,
        // the layout's toolbar is left alone.
        if (toolbar instanceof Toolbar && getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(getSupportHomeAsUp());
        }
        changeTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (notificationReceiver != null) {
            IntentFilter filter = new IntentFilter(Constants.ACTION_NOTIFICATION);
            // From Android 13 a runtime receiver must state whether it is exported; NOT_EXPORTED
            // keeps it from receiving broadcasts sent by other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(notificationReceiver, filter);
            }
        }
    }

    @Override
    protected void onPause() {
        // Must unregister the instance that onResume registered; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, so a screen's own back handling also runs for it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the window edge to edge: the toolbar grows by the status-bar inset and the bottom
     * view's margin takes the navigation-bar inset.
     */
    protected void setupSystemBarInsets() {
        // The window no longer fits the system bars, so the listener below has to add the space
        // the bars take.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        final View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Captured once so each inset pass adds to the original height, not to an already
            // enlarged one; e.g. 56 + 24 gives 80 on every pass.
            final int toolbarHeight = toolbar.getLayoutParams().height;
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                ViewGroup.LayoutParams params = v.getLayoutParams();
                // Negative heights are MATCH_PARENT or WRAP_CONTENT and stay as they are.
                params.height = toolbarHeight < 0 ? toolbarHeight : toolbarHeight + statusBars.top;
                v.setLayoutParams(params);
                // Top padding equal to the status bar keeps the toolbar's content below it.
                v.setPadding(v.getPaddingLeft(), statusBars.top, v.getPaddingRight(), v.getPaddingBottom());

                Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                // Looked up on each inset pass; its layout params must be margin params, or the
                // cast throws.
                final View bottomView = findViewById(getBottomViewId());
                if (bottomView != null) {
                    ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
                    bottomParams.bottomMargin = bars.bottom;
                    bottomView.setLayoutParams(bottomParams);
                }

                // Returned unconsumed so other views still receive the insets.
                return insets;
            });
        }
    }

    public ApiActivity getActivityContext() {
        return this;
    }

    /**
     * Message and non-cancelable state are set only when the dialog is created; later calls just
     * show it again.
     */
    public void progressShow() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loading_message));
        }
        progressDialog.show();
    }

    public void progressDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected String getStringExtras(String key) {
        return getIntent().getStringExtra(key);
    }

    protected boolean areTermsAccepted() {
        return userPreferenceStorage.areTermsAccepted();
    }

    protected void acceptTerms(boolean accepted) {
        userPreferenceStorage.acceptTerms(accepted);
    }

    protected void logout() {
        logout(null);
    }

    /**
     * Drops the push token and the session, then opens the sign-in screen in a new task, showing
     * the message when one is given.
     */
    protected void logout(String message) {
        // The push token is unregistered before the stored credentials are cleared.
        mApi.unregister();
        credentialsStorage.clear();

        Bundle extras = new Bundle();
        if (message != null) {
            extras.putString("message", message);
        }
        new ApiHelper().startLoginForResult(this, extras);
    }

    public boolean isIntegration(String url) {
        // True when the URL contains the integration marker text from string resources.
        return url.contains(getString(R.string.school_integration_url));
    }

    public boolean isSiteUrlInterpolation(String url) {
        return url.contains(getString(R.string.school_sites_url_interpolation));
    }

    public void openWebView(String url) {
        openWebView(url, false, false);
    }

    public void openWebView(String url, boolean isIntegration, boolean isCashless) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(WebViewActivity.IS_INTEGRATION, isIntegration);
        intent.putExtra(WebViewActivity.IS_CASHLESS, isCashless);
        // Site interpolation is worked out from the URL itself, not passed in by callers.
        intent.putExtra(WebViewActivity.IS_SITE_INTERPOLATION, isSiteUrlInterpolation(url));
        startActivity(intent);
    }

    public void openImageGallery(String fileName, String url) {
        // Defaults: no message, plain text, and saving allowed.
        openImageGallery(fileName, url, null, false, true);
    }

    public void openImageGallery(String fileName, String url, String message, boolean isHtml, boolean hasSaveMedia) {
        Intent intent = new Intent(this, MediaGalleryDetailActivity.class);
        intent.putExtra(MediaGalleryDetailActivity.EXTRA_FILENAME, fileName);
        intent.putExtra(MediaGalleryDetailActivity.EXTRA_URL, url);
        intent.putExtra(MediaGalleryDetailActivity.EXTRA_MESSAGE, message);
        intent.putExtra(MediaGalleryDetailActivity.EXTRA_IS_HTML, isHtml);
        intent.putExtra(MediaGalleryDetailActivity.EXTRA_ALLOW_DOWNLOAD, hasSaveMedia);
        startActivity(intent);
    }

    public void openPdfGallery(String fileName, String url) {
        Intent intent = new Intent(this, DocumentsDetailActivity.class);
        intent.putExtra(DocumentsDetailActivity.EXTRA_PDF_NAME, fileName);
        intent.putExtra(DocumentsDetailActivity.EXTRA_PDF_URL, url);
        startActivity(intent);
    }

    public void openMediaGroup(int mediaGroupId) {
        startActivity(new Intent(this, MediaGalleryActivity.class).putExtra("mediaGroupId", mediaGroupId));
    }

    public void openMediaGroupDocuments(int mediaGroupId) {
        startActivity(new Intent(this, DocumentsActivity.class).putExtra("mediaGroupId", mediaGroupId));
    }

    public void startDownload(String url, String fileName) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra(DownloadService.DOWNLOAD_URL_MESSAGE, url);
        intent.putExtra(DownloadService.DOWNLOAD_FILE_NAME, fileName);
        // Hands the URL and the target file name to DownloadService as a started service.
        startService(intent);
    }

    /**
     * The session cookie, or null when there is none.
     */
    public HttpCookie getCookies() {
        // Returns the first cookie whose name equals the auth cookie name.
        for (HttpCookie cookie : mApi.getCookies()) {
            if (cookie.getName().equals(TellMeAPI.AUTH_COOKIE_NAME)) {
                return cookie;
            }
        }
        return null;
    }

    public String getBaseUrl() {
        return mApi.getBaseUrl();
    }

    public int getPrimaryColor() {
        return ThemeHelper.getSchoolPrimaryColor(this);
    }
}
