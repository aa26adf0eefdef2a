/*
 * Shows and clears the app's single push notification. NotificationSomethins_41 makes sure a
 * high-importance channel exists on Android 8.0+, wraps the push's URL, subject and body into a
 * PendingIntent that opens PushActivity, and posts the notification under a fixed ID, so each new
 * push replaces the one before. NotificationDelete removes it by that same ID. On 8.0+ sound and
 * vibration come from the channel; on older versions they come from the default SharedPreferences.
 */
package com.mivonix.repiterp2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

public class GCMNotificationProcess {
    /**
     * Shared by notify and cancel; changing it in only one place would leave notifications that
     * NotificationDelete cannot remove.
     */
    private int        noti_ID  = 2469 ;
    private Context    context ;

    // 생성자
    public GCMNotificationProcess(Context context) {
        this.context = context ;
    }

    // --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---
    // 노티 정보 표시
    // --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---
    public void NotificationSomethins_40 (String action, String subject, String content) {

    }
    public void NotificationSomethins_41 (String action, String subject, String content) {
        CharSequence       channelName = context.getString(R.string.app_name);
        // The channel ID comes from the home_name string resource, so changing that resource
        // creates a new channel instead of editing the existing one.
        String             channelId   = context.getString(R.string.home_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not reset its lights, vibration or
            // sound, so the settings below apply only the first time the channel is made on a
            // device.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Android reads this as alternating wait and vibrate durations in milliseconds,
            // starting with a 100 ms wait.
            long[] vibrate = new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 };
            notificationChannel.setVibrationPattern(vibrate);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationChannel.setSound(uri,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(context, PushActivity.class);
        // NEW_TASK is needed because the context here need not be an activity; SINGLE_TOP reuses a
        // PushActivity already on top, and NO_HISTORY keeps it off the back stack once the user
        // leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("url", action);
        intent.putExtra("title" , subject);
        intent.putExtra("data"  , content);
        // PushActivity receives the push under url, title and data, with CMD set to Notify.
        intent.putExtra("CMD" , "Notify");
        // The millisecond time truncated to int usually gives each call its own request code, so
        // successive PendingIntents stay distinct; if a code repeats, FLAG_UPDATE_CURRENT replaces
        // the old extras.
        int        requestID = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification 객체를생성해서 표시하기

        // OS 버전에 따라서 처리기법이 다르다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder.setSmallIcon( R.mipmap.ic_launcher );
            builder.setTicker( subject );
            builder.setWhen(System.currentTimeMillis());
            // Shows the shared badge count as the notification's number.
            builder.setNumber( GCMInfo.badgeCount);
            builder.setContentTitle (subject);
            builder.setContentText( content );
            builder.setContentIntent(pendingIntent);
            // Auto-cancel removes the notification when the user taps it.
            builder.setAutoCancel(true);
            notificationManager.notify(noti_ID, builder.build());

        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon( R.mipmap.ic_launcher );
            builder.setTicker( subject );
            builder.setWhen(System.currentTimeMillis());
            builder.setNumber( GCMInfo.badgeCount);
            builder.setContentTitle ( subject );
            builder.setContentText( content );

            // With no channel before 8.0, vibration and sound are chosen here from user
            // preferences, each on by default; the ringtone falls back to the system's default
            // notification sound URI.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean useNofiti_vibrate = prefs.getBoolean("useNofiti_vibrate", true);
            if (useNofiti_vibrate) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            boolean useNofiti_ringtone = prefs.getBoolean("useNofiti_ringtone", true);
            String useNofiti_ringtone_kind = prefs.getString("useNofiti_ringtone_kind", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
            if (useNofiti_ringtone) {
                builder.setSound(Uri.parse(useNofiti_ringtone_kind));
            }

            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // PRIORITY_MAX matches the high importance given to the channel on 8.0+.
            builder.setPriority(Notification.PRIORITY_MAX);
            notificationManager.notify(noti_ID, builder.build());
        }
    }

    /**
     * Cancels only the notification posted under noti_ID and does nothing if none is showing.
     */
    public void NotificationDelete() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(noti_ID);
    }

}
