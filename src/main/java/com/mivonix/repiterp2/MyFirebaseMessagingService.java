/*
 * Turns each incoming Firebase Cloud Messaging push into app-side effects. onMessageReceived takes
 * the title, body and url from the data payload, or the title and body from the notification
 * payload when there is no data, and hands them to GCMPushProcess. GCMPushProcess reads three
 * default-preference switches and increments the static GCMInfo.badgeCount. Depending on those
 * switches, it starts PushActivity and posts a notification through GCMNotificationProcess, then
 * refreshes the badge. The popup and the notification are switched separately, so either, both or
 * neither may appear.
 */
package com.mivonix.repiterp2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data payload, or else a notification payload, is passed on to GCMPushProcess.

        String tit = "";
        String msg = "";
        String urlT = "";

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> msgData = remoteMessage.getData();
            tit = msgData.get("title");
            msg = msgData.get("body");
            // A missing or empty "body" falls back to the "data" key, so senders may use either
            // name for the message text.
            if (msg == null || msg.isEmpty())
                msg = msgData.get("data");
            // Map.get gives null when the key is absent, and that null is passed on as the URL
            // unchanged.
            urlT = msgData.get("url");
            GCMPushProcess(getApplicationContext(), urlT, tit, msg);
        } else if (remoteMessage.getNotification() != null) {
            // Only a message without a data payload gets here, so one holding both is processed once.
            tit = remoteMessage.getNotification().getTitle();
            msg = remoteMessage.getNotification().getBody();
            GCMPushProcess(getApplicationContext(), "", tit, msg);
        }

    }

    public void GCMPushProcess(Context context, String pushURL, String title, String message) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each switch defaults to true when never stored, so before the user opens the settings
        // the popup, vibration and ringtone are all on.
        boolean gcm = preferences.getBoolean("useUpdatePopup", true);
        boolean vibrate = preferences.getBoolean("useNofiti_vibrate", true);
        boolean ringtone = preferences.getBoolean("useNofiti_ringtone", true);

        // Incremented before anything is shown, so the badge refresh at the end already counts
        // this message.
        GCMInfo.badgeCount++;

        if (gcm)
            sendToActivity(context, pushURL, title, message);
        // One notification is posted if either vibration or ringtone is enabled; with both off the
        // message shows no notification at all.
        if (vibrate || ringtone)
            new GCMNotificationProcess(context).NotificationSomethins_41(pushURL, title, message);

        BadgeUpdateProcess badgeUpdateProcess = new BadgeUpdateProcess(context);
        badgeUpdateProcess.onUpdateBadge();
    }

    private void sendToActivity(Context context, String url, String title, String data) {
        Intent intent = new Intent(context, PushActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("data", data);
        // NEW_TASK is needed because the start comes from a service context, and NO_HISTORY keeps
        // PushActivity out of the back stack once it is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); // 앱의 상태에 관계없이 Activity를 화면 상위로 나오게 함
        context.startActivity(intent);
    }

}
