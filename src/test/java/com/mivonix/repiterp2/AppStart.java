package com.mivonix.repiterp2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: does the host's part (a phone's ANDROID_ID, the launcher starting MainActivity and
 * the screens it asks for) and prints what the app showed. Not in the default test run:
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is a fixed ANDROID_ID, so the device UUID built from it is the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check runs on its own thread. Only this fixed wait lets its PushActivity
        // start show up below; a slow server means nothing is printed.
        Thread.sleep(3000); // 등록과 버전 확인

        System.out.println("page shown: " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        System.out.println("GCMInfo.appCode: " + GCMInfo.appCode);
        Intent started;
        // Each started screen is drained and built in turn, so that any dialog it shows can be
        // printed.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started.getComponent().getShortClassName()
                    + " CMD=" + started.getStringExtra("CMD"));
            Robolectric.buildActivity(PushActivity.class, started).setup();
            // The latest dialog can belong to an earlier screen if this one showed none.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null)
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
