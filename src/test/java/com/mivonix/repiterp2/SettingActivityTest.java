/*
 * Opens SettingActivity with a saved app code and user ID and checks that they appear as
 * preference summaries. On API 26 and later, the push category holds only a link to the system
 * notification settings, and clicking it starts APP_NOTIFICATION_SETTINGS for this package.
 */
package com.mivonix.repiterp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsSavedValuesAndOpensSystemNotificationSettings() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("appCode", "A00001").putString("userID", "hong").commit();

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("A00001", activity.findPreference("appCode").getSummary());
        assertEquals("hong", activity.findPreference("userID").getSummary());

        // API 26 부터는 시스템 알림 설정 링크만 남는다.
        PreferenceCategory pushNoti = (PreferenceCategory) activity.findPreference("pushNoti");
        // The vibration and ringtone toggles are removed from the category.
        assertNull(pushNoti.findPreference("useNofiti_vibrate"));
        assertNull(pushNoti.findPreference("useNofiti_ringtone"));
        Preference notiSetting = pushNoti.findPreference("notiSetting");
        assertNotNull(notiSetting);

        // Calling onPreferenceTreeClick directly stands for the user tapping the entry.
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), notiSetting);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        // The package is passed in the extra named by Settings.EXTRA_APP_PACKAGE.
        assertEquals("com.mivonix.repiterp2", intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
