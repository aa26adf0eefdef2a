/*
 * Opens PopupActivity with a title and HTML data and checks its behaviour. The title becomes the
 * window title and the message is shown with tags rendered. The window is full width and half the
 * screen height. Close finishes. View opens MainActivity, removes the notification and finishes.
 * The back key and taps outside the window neither close it nor pass through.
 */
package com.mivonix.repiterp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
    private Application app;
    private PopupActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PopupActivity.class);
        intent.putExtra("title", "공지");
        intent.putExtra("data", "회의 <b>3시</b>");
        activity = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleAndMessageInHalfTheScreen() {
        assertEquals("공지", activity.getTitle().toString());
        // "회의 <b>3시</b>" is rendered as HTML, so the shown text has no tags.
        assertEquals("회의 3시", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        assertEquals(display.widthPixels, activity.getWindow().getAttributes().width);
        // Integer half of the screen height, e.g. 1920 pixels gives 960.
        assertEquals(display.heightPixels / 2, activity.getWindow().getAttributes().height);
    }

    @Test
    public void closeFinishes() {
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewOpensMainActivityAndRemovesTheNotification() {
        // A notification is posted first so that the test can see the view button remove it.
        new GCMNotificationProcess(app).NotificationSomethins_41("", "공지", "내용");

        activity.findViewById(R.id.btn_view).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadowOf((android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndTapsOutsideAreIgnored() {
        // True means the back key was consumed; the popup stays open, as checked below.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // A point at -10, -10 lies outside the window.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10, -10, 0);
        // The outside touch returns false, and the popup must still be open afterwards.
        assertFalse(activity.dispatchTouchEvent(outside));
        assertFalse(activity.isFinishing());
    }
}
