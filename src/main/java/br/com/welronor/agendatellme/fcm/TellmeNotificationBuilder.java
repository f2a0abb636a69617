/*
 * Turns a parsed push into a system notification, but only after two gates: the message must be
 * addressed to a stored login, and it must come from this app's school. handleNotification checks
 * both gates, makes sure the channel exists, and folds new pushes into an already shown
 * notification by reusing its id and a running count. It then asks buildNotification for the
 * content. buildNotification gets its tap action from buildIntentsStack. In container mode,
 * buildIntentsStack also switches the stored credentials, school settings and API base URL to the
 * addressed login.
 */
package br.com.welronor.agendatellme.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.AbsenceReportActivity;
import br.com.welronor.agendatellme.activities.CheckInActivity;
import br.com.welronor.agendatellme.activities.ContractActivity;
import br.com.welronor.agendatellme.activities.CoordinatorReportActivity;
import br.com.welronor.agendatellme.activities.DailyRoutineActivity;
import br.com.welronor.agendatellme.activities.DailyRoutineDetailActivity;
import br.com.welronor.agendatellme.activities.EventsCalendarActivity;
import br.com.welronor.agendatellme.activities.EventsCalendarDetailActivity;
import br.com.welronor.agendatellme.activities.GeneralReportActivity;
import br.com.welronor.agendatellme.activities.MainActivity;
import br.com.welronor.agendatellme.activities.MediaGalleryActivity;
import br.com.welronor.agendatellme.activities.MessageChatActivity;
import br.com.welronor.agendatellme.activities.OccurrenceActivity;
import br.com.welronor.agendatellme.activities.OpinionPollActivity;
import br.com.welronor.agendatellme.activities.OpinionPollItemActivity;
import br.com.welronor.agendatellme.activities.PedagogicalReportActivity;
import br.com.welronor.agendatellme.activities.ReportsActivity;
import br.com.welronor.agendatellme.activities.ServiceChannelReportActivity;
import br.com.welronor.agendatellme.activities.TeacherReportActivity;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.entities.UserLogin;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.sharedpreferences.TellmeNotificationStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;
import br.com.welronor.agendatellme.util.AssetsFileReader;
import br.com.welronor.agendatellme.util.ConfigHelper;
import br.com.welronor.agendatellme.util.ThemeHelper;

import java.util.List;
import java.util.Properties;

class TellmeNotificationBuilder {

    private Context mContext;
    private final String channelId;
    private final String channelName;
    /**
     * Its isLoginContainer flag picks, in every check below, between the saved UserLogin list
     * (multi-login) and the single stored credential.
     */
    private ConfigHelper configHelper;
    private UserLoginsStorage userLoginsStorage;

    TellmeNotificationBuilder(Context context) {
        this.mContext = context;
        // The same channel id is used to create the channel and to build the notification; the two
        // must match or the notification has no channel on API 26+.
        this.channelId = this.mContext.getString(R.string.tellme_channel_id);
        this.channelName = this.mContext.getString(R.string.tellme_channel_name);
        this.configHelper = new ConfigHelper(context);
        this.userLoginsStorage = new UserLoginsStorage(this.mContext);
    }

    void handleNotification(TellmeMessageData data) {
        // If either gate fails, the push is dropped and nothing is shown.
        if (!isToAuthenticatedUser(data) || !isFromAppSchool(data)) {
            return;
        }

        NotificationManager manager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        // Channels exist only from Android O. Recreating an existing channel id on every push
        // leaves the user's channel settings unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            manager.createNotificationChannel(notificationChannel);
        }

        TellmeNotificationStorage notificationStorage = new TellmeNotificationStorage(mContext);

        // The defaults describe a fresh notification: count 1, and 0 meaning no shown id to reuse.
        int messageNumber = 1;
        int currentNotificationId = 0;
        // For each notification of this app that is still shown, the loop remembers its id and
        // takes the stored message count, advancing it. So a push that arrives while one is on
        // screen gets a count instead of 1.
        for (StatusBarNotification lastNotification : manager.getActiveNotifications()) {
            if (mContext.getPackageName().equals(lastNotification.getPackageName())) {
                currentNotificationId = lastNotification.getId();
                messageNumber = notificationStorage.getAndIncrementMessageCount();
            }
        }

        Notification notification = buildNotification(data, messageNumber);
        if (notification == null) {
            return;
        }

        // Reusing the shown id makes notify replace the existing notification rather than stack a
        // second one. A new id comes from storage only when none was found.
        int notificationId = currentNotificationId == 0 ? notificationStorage.getNewNotificationId()
                : currentNotificationId;

        manager.notify(notificationId, notification);
    }

    /**
     * Accepts the push only if someone is signed in and the push targets a usable login. In
     * container mode, any valid saved login of the push's school accepts it. In single mode, the
     * stored credentials must be valid and match the push's user name.
     */
    private boolean isToAuthenticatedUser(TellmeMessageData messageData) {

        new TellMeAPI(mContext);
        UserCredentialsStorage credentialsStorage = new UserCredentialsStorage(mContext);
        String token = credentialsStorage.getUserCredentials().getToken();
        String authorization = credentialsStorage.getAuthorization();

        // With neither a stored token nor a stored authorization value, nobody is signed in, so
        // the push is refused before any login is compared.
        if (TextUtils.isEmpty(token) && TextUtils.isEmpty(authorization)) {
            return false;
        }

        credentialsStorage = new UserCredentialsStorage(this.mContext);
        if (configHelper.isLoginContainer) {
            List<UserLogin> userLogins = this.userLoginsStorage.getListUserLogins();
            String schoolName;

            for (int i = 0; i < userLogins.size(); i++) {
                UserLogin userLogin = userLogins.get(i);
                schoolName = userLogin.getUserCredentials().getSchool();

                // Only the school is compared here, not the user name.
                if (userLogin.getUserCredentials().isValid() && schoolName.equals(messageData.getSchoolName())) {
                    return true;
                }
            }
        } else {
            final UserCredentials userCredentials = credentialsStorage.getUserCredentials();

            // For example, stored user "s1/u1" or "u1" both accept a push with School s1 and User
            // u1.
            if (userCredentials.isValid() && messageData.equalsCredentialUserName(userCredentials.getUserName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks that the push's school belongs to this install. In container mode, it looks for a
     * saved login with that school. Otherwise it compares against the current SchoolName in
     * ContainerStorage, falling back to the "school" key of assets/api.properties.
     */
    private boolean isFromAppSchool(TellmeMessageData messageData) {
        if (configHelper.isLoginContainer) {
            List<UserLogin> userLogins = this.userLoginsStorage.getListUserLogins();
            String schoolName;

            for (int i = 0; i < userLogins.size(); i++) {
                UserLogin userLogin = userLogins.get(i);
                schoolName = userLogin.getUserCredentials().getSchool();
                // Saved logins with a null or empty school never match.
                if(schoolName != null && !schoolName.equals("") && schoolName.equals(messageData.getSchoolName())){
                    return true;
                }
            }
        } else {
            // This is the same key that buildIntentsStack overwrites when it switches to another
            // login.
            final String defaultSchool = new ContainerStorage(mContext).get("SchoolName");

            if (defaultSchool != null && !defaultSchool.equals("")) {
                return defaultSchool.equals(messageData.getSchoolName());
            } else {

                Properties properties = AssetsFileReader.getProperties(this.mContext, "api.properties");
                if (properties.containsKey("school")) {
                    return properties.getProperty("school").equals(messageData.getSchoolName());
                }
            }
        }
        // Reached when container mode has no login of that school, or when single mode has no
        // school configured at all.
        return false;
    }

    private Notification buildNotification(TellmeMessageData messageData, int messageNumber) {
        String contentTitle = mContext.getString(R.string.new_gcm_message);
        // The vibration pattern reads as wait 0 ms, vibrate 100, pause 200, vibrate 300.
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setContentTitle(contentTitle)
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 100, 200, 300})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_gcm);

        // With more than one pending message, the content is a "you have n messages" summary with
        // a badge count. Otherwise it shows the push text, expandable through BigTextStyle.
        if (messageNumber > 1) {
            builder.setContentText(this.mContext.getString(R.string.you_have_n_message, messageNumber)).setNumber(messageNumber);
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageData.getMessage())).setContentText(messageData.getMessage());
        }

        builder.setColor(ThemeHelper.getSchoolPrimaryColor(this.mContext));

        TaskStackBuilder stackBuilder = buildIntentsStack(messageData, messageNumber);
        if (stackBuilder != null) {
            // The entity id is the PendingIntent request code, so pushes for different items get
            // separate pending intents. FLAG_UPDATE_CURRENT refreshes the extras of one with the
            // same code. A non-numeric ItemId throws here.
            builder.setContentIntent(stackBuilder.getPendingIntent(messageData.getEntityIdAsInt(),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return builder.build();
        }

        return null;
    }

    /**
     * Builds the back stack that opens on tap, always starting at MainActivity. In container mode,
     * it first switches the stored login to the push's user and school; this happens while the
     * notification is built, not when it is tapped. Summaries and unknown types stop at
     * MainActivity. Otherwise an optional list screen and then the item screen are pushed.
     */
    private TaskStackBuilder buildIntentsStack(TellmeMessageData messageData, int messageNumber) {
        TaskStackBuilder builder = TaskStackBuilder.create(mContext);
        Intent intent = new Intent(mContext, MainActivity.class);
        builder.addNextIntent(intent);

        if(this.configHelper.isLoginContainer){
            String newMessageUserName = messageData.getUserName();
            String newMessageSchool = messageData.getSchoolName();

            UserCredentialsStorage credentialsStorage = new UserCredentialsStorage(this.mContext);
            final UserCredentials userCredentials = credentialsStorage.getUserCredentials();

            String userName = userCredentials.getUserName();
            String schoolName = userCredentials.getSchool();

            // Switch the stored credentials to the login the message is addressed to
            if(!userName.equals(newMessageUserName) || !schoolName.equals(newMessageSchool)){

                UserLogin userLogin = userLoginsStorage.getUserLogin(newMessageUserName, newMessageSchool);
                // A push for a user/school pair with no saved login leaves the current credentials
                // untouched.
                if(userLogin != null){

                    credentialsStorage.saveUserCredentials(
                                    userLogin.getUserCredentials().getUserName(),
                            userLogin.getUserCredentials().getPassword(),
                            userLogin.getUserCredentials().getSchool(),
                            userLogin.getUserCredentials().getSchoolLocale(),
                            userLogin.getUserCredentials().getSchoolFullname());

                    // Points the shared school settings (logo URL, name, color) at the addressed
                    // login, and clears the loaded flag alongside the new logo URL.
                    ContainerStorage containerStorage = new ContainerStorage(this.mContext);

                    containerStorage.put("SchoolUrlLoaded", false);
                    containerStorage.put("SchoolUrl", userLogin.getSchoolLogoUrl());
                    containerStorage.put("SchoolName", userLogin.getUserCredentials().getSchool());
                    containerStorage.put("SchoolColor", userLogin.getSchoolColor());

                    // Moves the API client to that school's base URL and restores the login's
                    // saved cookie for its URI.
                    TellMeAPI tellMeAPI = new TellMeAPI(this.mContext);
                    tellMeAPI.setBaseUrlBySchool(userLogin.getUserCredentials().getSchool());
                    tellMeAPI.saveCookie(userLogin.getUri(), userLogin.getCookie());
                }
            }
        }

        // A summary of several messages has no single target, so tapping only opens MainActivity.
        if (messageNumber > 1) {
            return builder;
        }

        // This guard keeps getTellmeMessageType from returning null, which the switches below
        // would fail on.
        if (messageData.getMessageTypeAsInt() >= TellmeMessageType.values().length) {
            return builder;
        }

        // The list screen goes between MainActivity and the item, so Back from the item returns to
        // that list.
        Class parentClass = getParentIntentClass(messageData.getTellmeMessageType());
        if (parentClass != null) {
            intent = new Intent(mContext, parentClass);
            builder.addNextIntent(intent);
        }

        intent = getMessageIntent(messageData);
        if (intent != null) {
            // For example, ItemId 42 adds replyAction "Notice/42/StudentTopic", whatever the
            // message type.
            intent.putExtra("replyAction", MessageTypeHack.getReplyAction(messageData.getEntityId()));
            builder.addNextIntent(intent);
        }

        return builder;
    }

    /**
     * InfoMessage, CheckIn, NewContract, Sale, Popup and IntranetMessage have no list screen. For
     * these, the item screen, if any, sits directly on MainActivity.
     */
    private Class getParentIntentClass(TellmeMessageType messageType) {
        switch (messageType) {
            case AbsenceMessage:
                return AbsenceReportActivity.class;
            case ClassActivityMessage:
            case ClassActivityMessageThread:
            case DailyEating:
            case AdditionalInfo:
                return DailyRoutineActivity.class;
            case TeacherMessage:
                return TeacherReportActivity.class;
            case NoticeMessage:
                return CoordinatorReportActivity.class;
            case CalendarEventReminder:
                return EventsCalendarActivity.class;
            case OpinionPoll:
                return OpinionPollActivity.class;
            case PedagogicalMessage:
                return PedagogicalReportActivity.class;
            case GeneralMessage:
                return GeneralReportActivity.class;
            case ServiceChannelMessage:
                return ServiceChannelReportActivity.class;
            case OccurrenceMessage:
                return OccurrenceActivity.class;
            case InfirmaryMessage:
                return ReportsActivity.class;
            default:
                return null;
        }
    }

    /**
     * Sale, Popup and IntranetMessage get no screen here, so tapping them opens only MainActivity.
     */
    private Intent getMessageIntent(TellmeMessageData messageData) {
        TellmeMessageType messageType = messageData.getTellmeMessageType();
        switch (messageType) {
            case ClassActivityMessage:
            case DailyEating:
            case AdditionalInfo:
                return createDailyRoutineIntent(messageData);
            case CalendarEventReminder:
                return createCalendarEventIntent(messageData);
            case OpinionPoll:
                return createOpinionPollItemIntent(messageData);
            case AbsenceMessage:
            case TeacherMessage:
            case NoticeMessage:
            case ClassActivityMessageThread:
                return new Intent(mContext, MessageChatActivity.class);
            case PedagogicalMessage:
                return new Intent(mContext, PedagogicalReportActivity.class);
            case GeneralMessage:
                return new Intent(mContext, GeneralReportActivity.class);
            case ServiceChannelMessage:
                return new Intent(mContext, ServiceChannelReportActivity.class);
            case OccurrenceMessage:
                return new Intent(mContext, OccurrenceActivity.class);
            case InfirmaryMessage:
                Intent intent = new Intent(mContext, ReportsActivity.class);
                intent.putExtra("functionalityType", 34);
                return intent;
            case InfoMessage:
                return new Intent(mContext, MediaGalleryActivity.class);
            case CheckIn:
                return new Intent(mContext, CheckInActivity.class);
            case NewContract:
                return new Intent(mContext, ContractActivity.class);
            default:
                return null;
        }
    }

    /**
     * Each detail screen takes the raw ItemId string under its own extra key: itemId, extra_id or
     * opinion_poll_id.
     */
    private Intent createDailyRoutineIntent(TellmeMessageData messageData) {
        Intent intent = new Intent(mContext, DailyRoutineDetailActivity.class);
        intent.putExtra("itemId", messageData.getEntityId());
        return intent;
    }

    private Intent createCalendarEventIntent(TellmeMessageData messageData) {
        Intent intent = new Intent(mContext, EventsCalendarDetailActivity.class);
        intent.putExtra("extra_id", messageData.getEntityId());
        return intent;
    }

    private Intent createOpinionPollItemIntent(TellmeMessageData messageData) {
        Intent intent = new Intent(mContext, OpinionPollItemActivity.class);
        intent.putExtra("opinion_poll_id", messageData.getEntityId());
        return intent;
    }
}
