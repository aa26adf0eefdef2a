/*
 * Posts a notification through GCMNotificationProcess and checks four things: the channel named by
 * home_name exists, the notification under id 2469 carries the badge count and title, and its tap
 * intent opens PushActivity with CMD "Notify" and the pushed URL. NotificationDelete then leaves
 * no notifications posted.
 */
package com.mivonix.repiterp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMNotificationProcessTest {

    @Test
    public void postsNotificationThatOpensPushActivityAndDeletesIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // notification.number is expected to equal this badge count, 3.
        GCMInfo.badgeCount = 3;
        GCMNotificationProcess process = new GCMNotificationProcess(app);

        process.NotificationSomethins_41("http://localhost:8088/board?id=7", "공지", "내용");
        assertNotNull(notificationManager.getNotificationChannel(app.getString(R.string.home_name)));
        Notification notification = shadowOf(notificationManager).getNotification(2469);
        assertEquals(3, notification.number);
        assertEquals("공지", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is what the system would start when the user taps the notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Notify", tap.getStringExtra("CMD"));
        assertEquals("http://localhost:8088/board?id=7", tap.getStringExtra("url"));

        process.NotificationDelete();
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }
}
