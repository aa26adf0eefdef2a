/*
 * Starts MainActivity under Robolectric against one ErpServer for the whole class, which reports a
 * newer version, so every start also takes the new-version path. Registration and the version
 * check run on threads that outlive each activity, so the tests sleep or poll instead of assuming
 * those threads have finished. The tests cover the first load and registration, a pushed page on
 * resume, back inside the web history, the menu, and the two-press exit through
 * BackPressCloseHandler.
 */
package com.mivonix.repiterp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import erpserver.ErpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // 서버는 앱보다 새 버전(6)을 알린다.
    private static ErpServer server;

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ErpServer(8088, 6);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Thread.sleep(1000); // 마지막으로 띄운 앱의 등록이 끝나기를 기다린다.
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the same device UUID on every start.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b");
        // PushSwitch is static and shared by all tests; resetting it keeps onResume from loading a
        // push URL left over from another test.
        GCMInfo.PushSwitch = 0;
    }

    @Test
    public void startShowsHomeRegistersAndNoticesNewVersion() throws Exception {
        Thread.sleep(1000); // 앞선 테스트가 띄운 등록이 끝나기를 기다린다.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so onCreate already reads "hong".
        prefs.edit().putString("userID", "hong").commit();
        // The flag is static; clearing it means the final assertion proves that this start set it.
        GCMInfo.newVersion = false;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("http://localhost:8088/", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("hong", GCMInfo.userID);
        Intent started = null;
        // Polls at most 50 times 100 ms, about 5 s, until both the PushActivity start has been
        // seen and an app code has been saved, since the two background jobs finish in either
        // order.
        for (int i = 0; i < 50 && (started == null || prefs.getString("appCode", "").isEmpty()); i++) {
            Thread.sleep(100);
            if (started == null)
                started = shadowOf(app).getNextStartedActivity();
        }
        // Registration is expected to subscribe to the "news" topic and to save the FCM token
        // under "regID".
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("regID", ""));
        assertEquals(prefs.getString("appCode", ""), GCMInfo.appCode);
        // The server holds the saved user ID under the app code that was stored in preferences.
        assertEquals("hong", server.phones.get(GCMInfo.appCode).get("app_userID"));
        assertNotNull(started);
        assertEquals(PushActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("newVersion", started.getStringExtra("CMD"));
        assertTrue(GCMInfo.newVersion);
    }

    @Test
    public void pushedPageLoadsOnceAndBackGoesBackInTheWeb() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = controller.get().findViewById(R.id.webView);

        GCMInfo.PushURL = "http://localhost:8088/board?id=7&appcode1=A00001";
        GCMInfo.PushSwitch = 1;
        // pause, newIntent and resume mimic PushActivity bringing MainActivity back; onResume must
        // load PushURL and clear the switch.
        controller.pause().newIntent(new Intent(app, MainActivity.class)).resume();
        assertEquals(GCMInfo.PushURL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, GCMInfo.PushSwitch);

        shadowOf(webView).setCanGoBack(true); // 두 페이지를 본 웹 기록
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Back was used by the web history, so the activity stays open.
        assertFalse(controller.get().isFinishing());

        // Id 1 is MENU_SETTING.
        controller.get().onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinOneSecondLeaves() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onBackPressed();
        assertEquals(app.getString(R.string.title_backbutton_press), ShadowToast.getTextOfLatestToast());
        // More than the one-second window, so the next press counts as a first press again.
        Thread.sleep(1100);
        activity.onBackPressed(); // 1초가 지나면 다시 안내만 한다.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // Second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutAskingLeavesAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With false, the handler finishes at once and shows no toast.
        new BackPressCloseHandler(activity).onBackPressed(false);
        assertTrue(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
