/*
 * Starts PushActivity with a title, HTML data, a URL and an optional CMD, then follows each path.
 * Without CMD, an AlertDialog shows title and message; its negative button views the page and its
 * positive one just closes. "Notify" views at once without a dialog. The "newVersion" dialog's
 * negative button opens the store page for this package. Viewing clears notifications, sets
 * GCMInfo.PushSwitch to 1 and PushURL to the URL plus "&appcode1=" and the app code, starts
 * MainActivity and finishes. MainActivity.onResume then picks up that state.
 */
package com.mivonix.repiterp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
    private static final String URL = "http://localhost:8088/board?id=7";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fixed app code makes the expected PushURL end in "&appcode1=A00001".
        GCMInfo.appCode = "A00001";
        GCMInfo.PushSwitch = 0;
    }

    private PushActivity start(String cmd) {
        Intent intent = new Intent(app, PushActivity.class);
        intent.putExtra("title", "공지");
        // Rendered in the dialog as "it's ok": the tags are dropped and the backtick shows as an
        // apostrophe.
        intent.putExtra("data", "it`s <b>ok</b>");
        intent.putExtra("url", URL);
        if (cmd != null)
            intent.putExtra("CMD", cmd);
        return Robolectric.buildActivity(PushActivity.class, intent).setup().get();
    }

    private void click(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        // Runs work queued on the main looper, so the button's effects are complete before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertViewsMessage(PushActivity activity) {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, GCMInfo.PushSwitch);
        // The URL already has a query (?id=7), so the app code is appended with "&".
        assertEquals(URL + "&appcode1=A00001", GCMInfo.PushURL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushDialogShowsHtmlAndViewOpensThePage() {
        // Posted first so that assertViewsMessage can check that viewing removed it.
        new GCMNotificationProcess(app).NotificationSomethins_41(URL, "공지", "it`s ok");
        PushActivity activity = start(null);

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("공지", dialog.getTitle().toString());
        assertEquals("it's ok", dialog.getMessage().toString());
        click(AlertDialog.BUTTON_NEGATIVE); // 보기
        assertViewsMessage(activity);
    }

    @Test
    public void closeOpensNothing() {
        PushActivity activity = start(null);

        click(AlertDialog.BUTTON_POSITIVE); // 닫기
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Closing leaves PushSwitch at 0, so MainActivity loads nothing on resume.
        assertEquals(0, GCMInfo.PushSwitch);
    }

    @Test
    public void tappedNotificationViewsAtOnce() {
        PushActivity activity = start("Notify");

        // No dialog was created on the "Notify" path.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertViewsMessage(activity);
    }

    @Test
    public void newVersionOpensTheMarket() {
        PushActivity activity = start("newVersion");

        click(AlertDialog.BUTTON_NEGATIVE); // 업그레이드하기
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store page is the market: URI for this app's package id.
        assertEquals("market://details?id=com.mivonix.repiterp2", market.getDataString());
        assertTrue(activity.isFinishing());
    }
}
