/*
 * Builds and refreshes the app's main menu screen. Each resume resets a notification counter and
 * calls loadViewData. That method requests the term-acceptance state, the menu, the school configs
 * and the school logo, each as an independent async request. Menu entries pass through
 * checkMenuAndClear, which drops some, turns others into top-bar link buttons, stores their labels
 * and fills a badge count before the grid adapter gets the rest. A LocalBroadcastReceiver reruns
 * the whole load whenever a notification broadcast arrives, and onCreate sends the user to
 * LoginActivity when no stored login exists.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MenuItemAdapter;
import br.com.welronor.agendatellme.entities.MobileMenuEntry;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;
import br.com.welronor.agendatellme.entities.SchoolConfig;
import br.com.welronor.agendatellme.fcm.LocalBroadcastReceiver;
import br.com.welronor.agendatellme.fcm.TellmeMessageData;
import br.com.welronor.agendatellme.fcm.TellmeMessageType;
import br.com.welronor.agendatellme.fcm.TellmeNotificationRegister;
import br.com.welronor.agendatellme.holders.MenuItemHolder;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerImageViewHack;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.SchoolConfigStorage;
import br.com.welronor.agendatellme.util.BitmapHelper;
import br.com.welronor.agendatellme.util.ChangeBackgroudListener;
import br.com.welronor.agendatellme.util.ConfigHelper;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.ThemeHelper;
import br.com.welronor.agendatellme.util.UriBuilder;

import com.google.gson.reflect.TypeToken;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends ApiActivity {

    /**
     * Column count of the GridLayoutManager that lays out the menu items.
     */
    private static final int COLUMNS_MENU_COUNT = 3;
    /**
     * Functionality ids removed from the menu before any other entry handling; filled once by the
     * static block below.
     */
    private static final HashSet<Integer> EXCLUDED_FUNCTIONALITIES = new HashSet<>();
    private MenuItemAdapter menuItemAdapter;
    private AppCompatButton reloadMenuButton;

    private ImageView facebookButton;
    private ImageView instagramButton;
    private ImageView siteButton;
    private ImageView schoolLogo;
    private ImageView settingsButton;

    private SchoolConfigStorage schoolConfigStorage;
    private ContainerStorage containerStorage;

    /**
     * Number of InfoMessage broadcasts received since the last onResume, which resets it to 0;
     * checkMenuAndClear uses it as the badge count for Media when the server reports
     * none.
     */
    private int currentMediaCount;
    private ConfigHelper configHelper;

    static {
        EXCLUDED_FUNCTIONALITIES.add(SchoolFunctionalities.FilhoSemFilaIOs);
    }

    @Override
    protected void setAppTheme() {
        setTheme(ThemeHelper.getFullscreenTheme(getActivityContext()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.main_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        setupTheme();

        // pdfbox-android needs its resource loader initialised with a context before any of its
        // classes are used, so this runs once when the screen is created.
        PDFBoxResourceLoader.init(getApplicationContext());

        Context appContext = getApplicationContext();

        // The success callback ignores the body, so any reaction to the installation check comes
        // from the AsyncHttpResponseHandlerUnauthorized base class.
        forceLogout();

        schoolConfigStorage = new SchoolConfigStorage(appContext);
        containerStorage = new ContainerStorage(appContext);
        this.configHelper = new ConfigHelper(appContext);

        // The three link buttons start hidden; checkMenuAndClear shows each one only when the menu
        // contains a matching entry.
        facebookButton = findViewById(R.id.facebook_button);
        facebookButton.setVisibility(View.GONE);
        instagramButton = findViewById(R.id.instagram_button);
        instagramButton.setVisibility(View.GONE);
        siteButton = findViewById(R.id.site_button);
        siteButton.setVisibility(View.GONE);

        registerNotificationMessage();

        menuItemAdapter = new MenuItemAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS_MENU_COUNT));
        recyclerView.setAdapter(menuItemAdapter);

        schoolLogo = findViewById(R.id.school_logo);

        settingsButton = findViewById(R.id.config_button);
        settingsButton.setOnClickListener((v) -> {
            startActivity(new Intent(this, SettingsActivity.class));
        });

        // Draws the window edge to edge, so the insets listener below must reserve room for the
        // system bars itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        final View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Adds the status-bar inset to the toolbar height and top padding, and sets the bottom
            // view's margin to the navigation-bar inset. For example, a 56px toolbar with a 24px
            // status bar becomes 80px tall with 24px top padding, however often the insets come. A
            // wrap or match height stays as it is.
            final int toolbarHeight = toolbar.getLayoutParams().height;
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = toolbarHeight < 0 ? toolbarHeight : toolbarHeight + statusBars.top;
                v.setLayoutParams(params);
                v.setPadding(v.getPaddingLeft(), statusBars.top, v.getPaddingRight(), v.getPaddingBottom());

                Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                final View bottomView = findViewById(getBottomViewId());
                if (bottomView != null) {
                    ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
                    bottomParams.bottomMargin = bars.bottom;
                    bottomView.setLayoutParams(bottomParams);
                }

                return insets;
            });
        }

        reloadMenuButton = findViewById(R.id.send_button);
        reloadMenuButton.setOnClickListener(onClickReloadButton);

        // Each received broadcast triggers a full reload, so the menu badges and labels track
        // incoming notifications while this screen exists.
        notificationReceiver = new LocalBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);

                Bundle bundle = intent.getExtras();
                TellmeMessageData notificationData = new TellmeMessageData(bundle);

                // The message type arrives as an int and is compared with the enum ordinal, so the
                // order of TellmeMessageType constants must match what the sender encodes.
                if (notificationData.getMessageTypeAsInt() == TellmeMessageType.InfoMessage.ordinal()) {
                    currentMediaCount++;
                }

                loadViewData();
            }
        };

        // This check runs after the installation check and the notification registration have
        // already started. With no stored logins, it clears the task and opens LoginActivity so
        // that pressing back cannot return here.
        if (userLoginsStorage.getListUserLogins().isEmpty()) {
            Intent intent = new Intent(getActivityContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Resolves colorPrimary from the current theme with references followed, so typedValue.data
     * holds the final colour int used for the status bar.
     */
    private void setupTheme() {
        Window window = getWindow();
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true);
        window.setStatusBarColor(typedValue.data);
    }

    @Override
    protected void changeTitle() {}

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting here means the media badge fallback counts only the notifications that arrive
        // after the screen becomes visible again.
        currentMediaCount = 0;
        forceLogout();
        loadViewData();
    }

    private void registerNotificationMessage() {
        try {
            new TellmeNotificationRegister(mApi, getApplicationContext()).register();
        } catch (Exception e) {
            // Any exception from registration is reported in a dialog with its message, and the
            // screen keeps loading.
            DialogBuilder.showDialog(getActivityContext(), "Error!", e.getMessage());
        }
    }

    private final View.OnClickListener onClickReloadButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadViewData();
        }
    };

    /**
     * Starts up to four requests in parallel: terms (only while not accepted locally), menu,
     * school configs and logo. Their responses can arrive in any order, and calling this again,
     * from the reload button or a broadcast, repeats all of them.
     */
    private void loadViewData() {
        if (!areTermsAccepted()) {
            mApi.get("v2/terms/get-accepted-terms", new AsyncHttpResponseHandlerUnauthorized(getActivityContext()) {
                @Override
                public void onSuccess(String content) {
                    // Only the exact body "true" marks the terms as accepted, and the saved flag
                    // lets later loads skip this request. Any other body opens TermsActivity, once
                    // per load, for as long as the terms stay unaccepted.
                    if (content.equals("true")) {
                        userPreferenceStorage.acceptTerms(true);
                    } else {
                        Intent intent = new Intent(getActivityContext(), TermsActivity.class);
                        getActivityContext().startActivity(intent);
                    }
                }
            });
        }

        HttpRequestParams request = new HttpRequestParams();
        request.put("f", 33);
        request.put("v", 9);

        // The menu request carries the query parameters f=33 and v=9. Progress is shown in onStart
        // and always dismissed in onFinish, whatever the outcome.
        mApi.get("v2/Menu", request, new AsyncHttpResponseHandlerUnauthorized(getActivityContext()) {
            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                TypeToken<ArrayList<MobileMenuEntry>> token = new TypeToken<ArrayList<MobileMenuEntry>>() {};
                // Gson parses the body into the entry list, and checkMenuAndClear then rebuilds
                // the top buttons from that list before the adapter receives the filtered list.
                ArrayList<MobileMenuEntry> menu = gson.fromJson(content, token.getType());
                ArrayList<MobileMenuEntry> menuClear = checkMenuAndClear(menu);

                // A successful menu load hides the reload button that a failed menu load or logo
                // download may have shown.
                reloadMenuButton.setVisibility(View.GONE);
                menuItemAdapter.setData(menuClear);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                //se for 401, nao exibe popup
                if (statusCode != 401) {
                    // A non-401 failure shows a toast and reveals the reload button, whose click
                    // listener reruns loadViewData.
                    Toast.makeText(getActivityContext(), R.string.error_internet, Toast.LENGTH_LONG).show();
                    reloadMenuButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        });

        getSchoolConfigs();
        loadSchoolLogo();
    }

    /**
     * Only parses the configs and stores them in SchoolConfigStorage. Nothing on this screen reads
     * them back, and failures get no handling of their own here.
     */
    private void getSchoolConfigs() {
        mApi.get("/v2/timeline/schoolConfigs", new AsyncHttpResponseHandlerUnauthorized(this) {
            @Override
            public void onSuccess(int statusCode, String content) {
                TypeToken<SchoolConfig> token = new TypeToken<SchoolConfig>() {
                };
                SchoolConfig schoolConfig = gson.fromJson(content, token.getType());

                schoolConfigStorage.setSchoolConfig(schoolConfig);
            }
        });
    }

    /**
     * Resolves the url at click time. Integration urls open in the in-app web view through
     * openWebView(url, true, false), other urls go to an ACTION_VIEW intent built by UriBuilder,
     * and a null url makes the click do nothing.
     */
    private ChangeBackgroudListener getClickUrlListener(String url) {
        return new ChangeBackgroudListener(new Runnable() {
            public void run() {
        if (url != null) {
            if (isIntegration(url)) {
                openWebView(url, true, false);
            } else {
                Uri uri = UriBuilder.buildUriForIntent(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
            }
        });
    }

    /**
     * Only runs when configHelper.isLoginContainer is true, showing the bundled logo first. A
     * SchoolName of "Alpha" maps to the cache file "SchoolLogoAlpha.png". The cached file is used
     * only when it exists and the SchoolUrlLoaded flag is set; otherwise the image is downloaded
     * from SchoolUrl.
     */
    private void loadSchoolLogo() {
        if(configHelper.isLoginContainer == false) {
            return;
        }
        schoolLogo.setImageResource(R.drawable.school_logo);

        final Context appContext = getApplicationContext();

        String schoolName = containerStorage.get("SchoolName");

        if (schoolName == null || schoolName.equals("")) {
            return;
        }

        final String fileName = "SchoolLogo" + schoolName + ".png";

        if (containerStorage.getBoolean("SchoolUrlLoaded") && BitmapHelper.exist(getApplicationContext(), fileName)) {
            Bitmap bitmap = BitmapHelper.load(appContext, fileName);
            schoolLogo.setImageBitmap(bitmap);
        } else {
            String url = containerStorage.get("SchoolUrl");

            if (url == null || url.equals("")) {
                return;
            }

            // The image is cleared while the download runs, and the success or failure callback
            // then fills it.
            schoolLogo.setImageBitmap(null);

            mApi.getOutsideApi(url, new AsyncHttpResponseHandlerImageViewHack(schoolLogo) {
                @Override
                public void onSuccess(int statusCode, byte[] binaryData, List<String> cookies) {
                    super.onSuccess(statusCode, binaryData, cookies);

                    // Data that cannot be decoded gives a null bitmap, which leaves the image
                    // empty and the flag unset, so the next load tries the download again.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                    if (bitmap != null) {
                        this.imageView.setImageBitmap(bitmap);

                        BitmapHelper.save(appContext, bitmap, fileName);
                        // The flag is set only after the file is saved, so later loads read the
                        // cached file instead of downloading.
                        containerStorage.put("SchoolUrlLoaded", true);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // On a failed download the bundled logo is restored and the reload button is
                    // offered, as for a failed menu request.
                    schoolLogo.setImageResource(R.drawable.school_logo);

                    Toast.makeText(getActivityContext(), R.string.error_internet, Toast.LENGTH_LONG).show();
                    reloadMenuButton.setVisibility(View.VISIBLE);

                    super.onFailure(error, content);
                }
            });
        }
    }

    /**
     * Called on every menu load, so it first resets the favourite flag and hides the link buttons
     * before the entries can turn them back on. For each entry, in order: excluded ids are
     * dropped, Site entries whose label starts with "Novo App" are dropped, the label is stored,
     * and configButtonsTopMenu decides whether the entry stays.
     */
    private ArrayList<MobileMenuEntry> checkMenuAndClear(ArrayList<MobileMenuEntry> menu) {
        ArrayList<MobileMenuEntry> newMenu = new ArrayList<MobileMenuEntry>();

        FavoriteActivity.hasFavoriteFunctionaty = false;

        facebookButton.setVisibility(View.GONE);
        instagramButton.setVisibility(View.GONE);
        siteButton.setVisibility(View.GONE);

        for (MobileMenuEntry entry : menu) {
            if (!EXCLUDED_FUNCTIONALITIES.contains(entry.functionalityId)) {
                if (entry.functionalityId == SchoolFunctionalities.Site && entry.label.startsWith("Novo App")) {
                    continue;
                } else {
                    // Runs before configButtonsTopMenu, so labels are stored even for entries that
                    // end up as top buttons rather than grid items.
                    setLabelTitle(entry);

                    if (configButtonsTopMenu(entry)) {
                        newMenu.add(entry);
                    }

                    // Changes the entry object that may already be in newMenu. For example, a
                    // server uncheckCount of 0 with two InfoMessage broadcasts since the last
                    // resume shows 2. Any nonzero server value is kept as is.
                    if (entry.functionalityId == SchoolFunctionalities.Media && entry.uncheckCount == 0) {
                        entry.uncheckCount = this.currentMediaCount;
                    }
                }
            }
        }

        return newMenu;
    }

    // Returns false for entries shown as top buttons instead of menu items.
    private boolean configButtonsTopMenu(MobileMenuEntry entry) {
        // Facebook and Instagram become the facebookButton and instagramButton and leave the grid,
        // Configuracao is dropped, and Favorite stays in the grid and sets the favourite flag. A
        // Site entry whose iconId is also 0 becomes siteButton only if siteButton is still hidden,
        // so only the first such entry takes it and later ones stay in the grid.
        switch (entry.functionalityId) {
            case SchoolFunctionalities.Facebook:
                facebookButton.setVisibility(View.VISIBLE);
                facebookButton.setOnClickListener(getClickUrlListener(entry.resource));
                return false;
            case SchoolFunctionalities.Instagram:
                instagramButton.setVisibility(View.VISIBLE);
                instagramButton.setOnClickListener(getClickUrlListener(entry.resource));
                return false;
            case SchoolFunctionalities.Configuracao:
                //This case is only here to be excluded
                return false;
            case SchoolFunctionalities.Favorite:
                FavoriteActivity.hasFavoriteFunctionaty = true;
                break;
            case SchoolFunctionalities.Site:
                if(entry.iconId != entry.functionalityId){
                    return true;
                }
                else {
                    if (siteButton.getVisibility() != View.VISIBLE) {
                        siteButton.setVisibility(View.VISIBLE);
                        siteButton.setOnClickListener(getClickUrlListener(entry.resource));
                        return false;
                    } else {
                        return true;
                    }
                }
        }

        return true;
    }

    private void setLabelTitle(MobileMenuEntry entry) {
        // Stores the label under one fixed key per functionality id. Ids without a case store
        // nothing.
        String name = MenuItemHolder.getLabel(this, entry);
        switch (entry.functionalityId) {
            case SchoolFunctionalities.Routine:
                resourceStorage.put("daily_routine_title", name);
                break;
            case SchoolFunctionalities.Teacher:
                resourceStorage.put("teacher_title", name);
                break;
            case SchoolFunctionalities.Coord:
                resourceStorage.put("coordinator_title", name);
                break;
            case SchoolFunctionalities.Absence:
                resourceStorage.put("absence_title", name);
                break;
            case SchoolFunctionalities.Media:
                resourceStorage.put("media_title", name);
                break;
            case SchoolFunctionalities.Entradasaida:
                resourceStorage.put("checkin_title", name);
                break;
            case SchoolFunctionalities.Notas:
                resourceStorage.put("reportCard_title", name);
                break;
            case SchoolFunctionalities.Financial:
                resourceStorage.put("financial_title", name);
                break;
            case SchoolFunctionalities.Calendario:
                resourceStorage.put("calendar_title", name);
                break;
            case SchoolFunctionalities.OpinionPoll:
                resourceStorage.put("opinion_poll_title", name);
                break;

            case SchoolFunctionalities.Favorite:
                resourceStorage.put("favorities_title", name);
                break;
            case SchoolFunctionalities.Contract:
                resourceStorage.put("contract_title", name);
                break;

            case SchoolFunctionalities.DailyPoll:
                resourceStorage.put("title_activity_daily_poll", name);
                break;
            case SchoolFunctionalities.Pedagogical:
                resourceStorage.put("pedagogical_title", name);
                break;
            case SchoolFunctionalities.GeneralNotice:
                resourceStorage.put("general_title", name);
                break;
            case SchoolFunctionalities.Documents:
                resourceStorage.put("documents_title", name);
                break;
            case SchoolFunctionalities.ServiceChannel:
                resourceStorage.put("service_channel_title", name);
                break;
            case SchoolFunctionalities.Occurrence:
                resourceStorage.put("occurrence_title", name);
                break;
            case SchoolFunctionalities.InfirmaryHealth:
                resourceStorage.put("reports_title", name);
                break;
            case SchoolFunctionalities.Configuracao:
                resourceStorage.put("settings_title", name);
                break;
        }
    }

    /**
     * Sends the installation id as a query parameter on every onCreate and onResume.
     */
    private void forceLogout() {
        mApi.get("/v2/authentication/checkInstallation/?installation=" + mApi.getInstalation(), new AsyncHttpResponseHandlerUnauthorized(this) {
            @Override
            public void onSuccess(int statusCode, String content) {
                //Deixa continuar o fluxo normal.
            }
        });
    }
}
