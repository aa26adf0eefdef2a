/*
 * Feeds messages into MyFirebaseMessagingService the way FCM hands them, as a service start intent
 * whose extras are the payload. A message raises GCMInfo.badgeCount and broadcasts it, starts
 * PushActivity with title, data and url, and posts a notification. Preferences can switch off the
 * popup and the notification but never the badge. Other cases cover an empty body falling back to
 * "data" and gcm.notification.* keys.
 */
package com.mivonix.repiterp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // badgeCount is static; starting each test from 0 makes the first message give 1.
        GCMInfo.badgeCount = 0;
    }

    // FCM 이 메세지를 서비스에 넘기는 그대로: 인텐트의 extra 가 payload 다.
    private void deliver(String... extras) {
        Intent message = new Intent(app, MyFirebaseMessagingService.class);
        // Extras come as key, value pairs, so the argument count must be even.
        for (int i = 0; i < extras.length; i += 2)
            message.putExtra(extras[i], extras[i + 1]);
        // Creates the service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void dataPushShowsDialogNotificationAndBadge() {
        deliver("title", "공지", "body", "회의 <b>3시</b>", "url", "http://localhost:8088/board?id=7");

        assertEquals(1, GCMInfo.badgeCount);
        Intent push = shadowOf(app).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("공지", push.getStringExtra("title"));
        // The body is passed on unchanged, tags included; PushActivityTest and PopupActivityTest
        // show those screens rendering it as HTML.
        assertEquals("회의 <b>3시</b>", push.getStringExtra("data"));
        assertEquals("http://localhost:8088/board?id=7", push.getStringExtra("url"));
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", broadcasts.get(0).getAction());
        assertEquals(1, broadcasts.get(0).getIntExtra("badge_count", 0));
    }

    @Test
    public void settingsOffSkipDialogAndNotificationButNotTheBadge() {
        // With the popup off, no PushActivity is started. With only vibration off, the ringtone
        // setting still allows the notification.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("useUpdatePopup", false).putBoolean("useNofiti_vibrate", false).commit();
        deliver("title", "공지", "body", "내용");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size()); // 알림음은 켜져 있다.

        notificationManager.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useNofiti_ringtone", false).commit();
        deliver("title", "공지", "body", "내용");
        // With both sound and vibration off, no notification is posted.
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
        // The badge still counted both messages, 2, with one broadcast each.
        assertEquals(2, GCMInfo.badgeCount);
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void emptyBodyFallsBackToData() {
        // An empty "body" makes the service use the "data" extra as the message.
        deliver("title", "공지", "body", "", "data", "본문", "url", "http://localhost:8088/");

        assertEquals("본문", shadowOf(app).getNextStartedActivity().getStringExtra("data"));
    }

    @Test
    public void notificationPayloadGoesOnWithoutUrl() {
        // Title and body come from the gcm.notification.* keys; a missing url reaches PushActivity
        // as "" rather than null.
        deliver("gcm.notification.title", "알림", "gcm.notification.body", "내용");

        assertEquals(1, GCMInfo.badgeCount);
        Intent push = shadowOf(app).getNextStartedActivity();
        assertEquals("알림", push.getStringExtra("title"));
        assertEquals("내용", push.getStringExtra("data"));
        assertEquals("", push.getStringExtra("url"));
    }
}
