/*
 * Builds the main menu list and turns each tapped entry into an action, mostly starting a feature
 * activity chosen by the entry's functionalityId. Some entries ask for confirmation and then open
 * a URL or another app, and the payment entry opens a Flutter screen. Constructing the adapter
 * starts a Flutter engine running the default Dart entrypoint and caches it under ENGINE_ID,
 * destroying any engine already cached there. It also registers a channel through which the Dart
 * side asks the activity for the cookie value, base URL, primary color and SDK level. openFlutter
 * later looks up that cached engine, sends the route over a second channel and starts a
 * FlutterActivity on it.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.AbsenceReportActivity;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.activities.CheckInActivity;
import br.com.welronor.agendatellme.activities.ContractActivity;
import br.com.welronor.agendatellme.activities.CoordinatorReportActivity;
import br.com.welronor.agendatellme.activities.DailyRoutineActivity;
import br.com.welronor.agendatellme.activities.DocumentsActivity;
import br.com.welronor.agendatellme.activities.EventsCalendarActivity;
import br.com.welronor.agendatellme.activities.FavoriteActivity;
import br.com.welronor.agendatellme.activities.FinancialActivity;
import br.com.welronor.agendatellme.activities.GeneralReportActivity;
import br.com.welronor.agendatellme.activities.MediaGalleryActivity;
import br.com.welronor.agendatellme.activities.OccurrenceActivity;
import br.com.welronor.agendatellme.activities.OpinionPollActivity;
import br.com.welronor.agendatellme.activities.PedagogicalReportActivity;
import br.com.welronor.agendatellme.activities.ReportCardActivity;
import br.com.welronor.agendatellme.activities.ReportsActivity;
import br.com.welronor.agendatellme.activities.ServiceChannelReportActivity;
import br.com.welronor.agendatellme.activities.TeacherReportActivity;
import br.com.welronor.agendatellme.entities.MobileMenuEntry;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;
import br.com.welronor.agendatellme.entities.SchoolIcons;
import br.com.welronor.agendatellme.holders.MenuItemHolder;
import br.com.welronor.agendatellme.util.UriBuilder;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.HttpCookie;
import java.util.ArrayList;

public class MenuItemAdapter extends RecyclerView.Adapter implements MenuItemHolder.ItemMenuClickListener {
    private final ApiActivity mActivity;
    private ArrayList<MobileMenuEntry> menuData;
    /**
     * The key under which the pre-started engine is stored in FlutterEngineCache. openFlutter and
     * FlutterActivity.withCachedEngine find the engine by this key.
     */
    private final String ENGINE_ID = "ENGINE_ID_FEATURE_CHARGES";
    /**
     * Holds the engine created by startFlutterEngine. openFlutter reassigns it to whatever engine
     * the cache holds under ENGINE_ID at that moment, which may belong to a later adapter.
     */
    private FlutterEngine flutterEngine;

    public MenuItemAdapter(ApiActivity mActivity) {
        this.mActivity = mActivity;
        this.menuData = new ArrayList<>();

        // The engine is started at construction, so the Dart code is already running when the
        // payment entry is tapped. Each new adapter replaces the engine cached by the previous
        // one.
        startFlutterEngine();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.main_menu_item, parent, false);
        MenuItemHolder viewHolder = new MenuItemHolder(view);
        // Clicks on each row come back to onItemMenuClick with the row's position and entry.
        viewHolder.setOnItemMenuClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MenuItemHolder)holder).bind(getItem(position));


    }

    private MobileMenuEntry getItem(int index) {
        return menuData.get(index);
    }

    @Override
    public int getItemCount() {
        return menuData.size();
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes show up here, and redraws
     * every row.
     */
    public void setData(ArrayList<MobileMenuEntry> menuData) {
        this.menuData = menuData;
        notifyDataSetChanged();
    }

    @Override
    public void onItemMenuClick(int position, final MobileMenuEntry entry) {
        // Site and FilhoSemFilaAndroid ask for confirmation before leaving the app; OpinionPoll and
        // DailyPoll open the same poll screen and differ only by the Functionality extra.
        switch(entry.functionalityId) {
            // An entry whose functionalityId matches no case does nothing, since the switch has no
            // default.
            case SchoolFunctionalities.Routine:
                Intent intent_daily_routine = new Intent(mActivity, DailyRoutineActivity.class);
                mActivity.startActivity(intent_daily_routine);
                break;
            case SchoolFunctionalities.Teacher:
                Intent intent_teacher_report = new Intent(mActivity, TeacherReportActivity.class);
                mActivity.startActivity(intent_teacher_report);
                break;
            case SchoolFunctionalities.Coord:
                Intent intent_coordinator_report = new Intent(mActivity, CoordinatorReportActivity.class);
                mActivity.startActivity(intent_coordinator_report);
                break;
            case SchoolFunctionalities.Absence:
                Intent intent_absence_report = new Intent(mActivity, AbsenceReportActivity.class);
                mActivity.startActivity(intent_absence_report);
                break;
            case SchoolFunctionalities.Media:
                Intent intent_image_gallery = new Intent(mActivity, MediaGalleryActivity.class);
                mActivity.startActivity(intent_image_gallery);
                break;
            case SchoolFunctionalities.Entradasaida:
                Intent intent_shift_check = new Intent(mActivity, CheckInActivity.class);
                mActivity.startActivity(intent_shift_check);
                break;
            case SchoolFunctionalities.Notas:
                Intent intent_report_card = new Intent(mActivity, ReportCardActivity.class);
                mActivity.startActivity(intent_report_card);
                break;
            case SchoolFunctionalities.Financial:
                Intent intent_budget = new Intent(mActivity, FinancialActivity.class);
                mActivity.startActivity(intent_budget);
                break;
            case SchoolFunctionalities.Site:
                // openUrl runs only when Confirmar is pressed; Cancelar has no listener and just
                // closes the dialog. The entry is final so the anonymous listener can read it.
                new AlertDialog.Builder(mActivity)
                        .setTitle("Redirecionamento")
                        .setMessage("Você será redirecionado para "+entry.label+".\nVocê deseja continuar com esta ação?")
                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                openUrl(entry.resource, entry.iconId);
                            }})
                        .setNegativeButton("Cancelar", null).show();
                break;
            case SchoolFunctionalities.FilhoSemFilaAndroid:
                // Same confirmation as the site entry, but the resource is treated as a package
                // name and handed to launchApp.
                new AlertDialog.Builder(mActivity)
                        .setTitle("Redirecionamento")
                        .setMessage("Você será redirecionado para "+entry.label+".\nVocê deseja continuar com esta ação?")
                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                launchApp(entry.resource);
                            }})
                        .setNegativeButton("Cancelar", null).show();
                break;
            case SchoolFunctionalities.Favorite:
                Intent intent_favorites = new Intent(mActivity, FavoriteActivity.class);
                mActivity.startActivity(intent_favorites);
                break;
            case SchoolFunctionalities.Calendario:
                Intent intent_event_calendar = new Intent(mActivity, EventsCalendarActivity.class);
                mActivity.startActivity(intent_event_calendar);
                break;
            case SchoolFunctionalities.Contract:
                Intent intent_contracts = new Intent(mActivity, ContractActivity.class);
                mActivity.startActivity(intent_contracts);
                break;
            case SchoolFunctionalities.OpinionPoll:
                Intent intent_questionnaire = new Intent(mActivity, OpinionPollActivity.class);
                intent_questionnaire.putExtra("Functionality", SchoolFunctionalities.OpinionPoll);
                mActivity.startActivity(intent_questionnaire);
                break;
            case SchoolFunctionalities.DailyPoll:
                Intent intent_technical_assistance = new Intent(mActivity, OpinionPollActivity.class);
                intent_technical_assistance.putExtra("Functionality", SchoolFunctionalities.DailyPoll);
                mActivity.startActivity(intent_technical_assistance);
                break;
            case SchoolFunctionalities.Pedagogical:
                Intent intent_pedagogical_report = new Intent(mActivity, PedagogicalReportActivity.class);
                mActivity.startActivity(intent_pedagogical_report);
                break;
            case SchoolFunctionalities.GeneralNotice:
                Intent intent_general_report = new Intent(mActivity, GeneralReportActivity.class);
                mActivity.startActivity(intent_general_report);
                break;
            case SchoolFunctionalities.Documents:
                Intent intent_documents = new Intent(mActivity, DocumentsActivity.class);
                mActivity.startActivity(intent_documents);
                break;
            case SchoolFunctionalities.ServiceChannel:
                Intent intent_service_channel = new Intent(mActivity, ServiceChannelReportActivity.class);
                mActivity.startActivity(intent_service_channel);
                break;
            case SchoolFunctionalities.Pagamento:
                // Payment is the only entry served by the Flutter screen; the route name is passed
                // through to the Dart side.
                openFlutter("/list_of_charges");
                break;
            case SchoolFunctionalities.Occurrence:
                Intent intent_occurrence = new Intent(mActivity, OccurrenceActivity.class);
                mActivity.startActivity(intent_occurrence);
                break;
            case SchoolFunctionalities.InfirmaryHealth:
                Intent intent_reports = new Intent(mActivity, ReportsActivity.class);
                // ReportsActivity learns which functionality opened it through the
                // functionalityType extra, unlike the plain activity launches above.
                intent_reports.putExtra("functionalityType", entry.functionalityId);
                mActivity.startActivity(intent_reports);
                break;
        }
    }

    /**
     * A null resource does nothing; the Cashless icon goes straight to the web view, ahead of the
     * integration and interpolation checks.
     */
    private void openUrl(String resource, int iconId) {
        if(resource != null) {
            if(iconId == SchoolIcons.Cashless) {
                mActivity.openWebView(resource, true, true);
                return;
            }
            // Order matters: integration resources open in the web view with the first flag set,
            // interpolated site URLs open with both flags cleared, and only the rest leave the
            // app.
            if(mActivity.isIntegration(resource)) {
                mActivity.openWebView(resource, true, false);
            } else {
                if(mActivity.isSiteUrlInterpolation(resource)) {
                    mActivity.openWebView(resource, false, false);
                } else {
                    // Anything else is turned into a Uri by UriBuilder and handed to whichever app
                    // handles ACTION_VIEW for it.
                    Uri url = UriBuilder.buildUriForIntent(resource);
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    private void launchApp(String resource) {
        PackageManager manager = mActivity.getPackageManager();
        // getLaunchIntentForPackage returns null when no launchable app with that package name is
        // installed, and that null triggers the market details fallback below.
        Intent intent = manager.getLaunchIntentForPackage(resource);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + resource));
        }
        // NEW_TASK starts the launched app in its own task rather than on top of this app's back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    public void openFlutter(String routeName) {
        // Looks the engine up again instead of using the field, so a missing cache entry makes the
        // call return without opening anything.
        flutterEngine = FlutterEngineCache
                .getInstance()
                .get(ENGINE_ID);

        if(flutterEngine == null) {
            return;
        }

        // The route is sent on channelForInitialRoute before the activity starts, so the Dart side
        // receives it on the engine that is already running.
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "channelForInitialRoute");
        // Passa como argumento a rota que queremos abrir

        channel.invokeMethod("", routeName);

        // withCachedEngine reuses the pre-warmed engine instead of starting a new one. If nothing
        // were cached under ENGINE_ID, the lookup above would already have returned.
        Intent intent = FlutterActivity.withCachedEngine(ENGINE_ID).build(mActivity);

        mActivity.startActivity(intent);

    }

    private void startFlutterEngine() {
        // Instantiate a FlutterEngine.
        flutterEngine = new FlutterEngine(mActivity);
        // Start executing Dart code to pre-warm the FlutterEngine.
        flutterEngine.getNavigationChannel();
        flutterEngine
                .getDartExecutor()
                .executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        // Cache the FlutterEngine to be used by FlutterActivity or FlutterFragment. The engine that
        // an earlier adapter cached under the same id is destroyed first.
        FlutterEngine cachedEngine = FlutterEngineCache.getInstance().get(ENGINE_ID);
        if (cachedEngine != null) {
            cachedEngine.destroy();
        }
        FlutterEngineCache
                .getInstance()
                .put(ENGINE_ID, flutterEngine);

        // Must come after flutterEngine is assigned above, because the channel is created on that
        // engine's binary messenger.
        createMethodChannelToFlutter();
    }

    private void createMethodChannelToFlutter() {
        // Requests from Dart arrive on methodChannelToFlutter. Each handled name answers once
        // through result.success, and a name that matches no case gets no reply from this handler.
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "methodChannelToFlutter");

        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
                String androidMethod = methodCall.method;

                switch (androidMethod) {
                    case "getCookie":
                        // Only the cookie's value is sent, not its name or attributes. A null
                        // cookie is logged and answered with null rather than an error.
                        HttpCookie cookies = mActivity.getCookies();
                        if(cookies != null) {
                            result.success(cookies.getValue());
                        } else {
                            Log.w("MenuItemAdapter.Cookie", "Cookie is null");
                            result.success(null);
                        }

                        break;
                    case "getBaseUrl":
                        result.success(mActivity.getBaseUrl());
                        break;
                    case "getPrimaryColor":
                        result.success(mActivity.getPrimaryColor());
                        break;
                    case "getAndroidVersion":
                        // Answered as the integer API level, for example 33 on Android 13.
                        int currentApiVersion = Build.VERSION.SDK_INT;
                        result.success(currentApiVersion);
                        break;
                }
            }
        });
    }
}
