/*
 * A preference screen loaded from R.layout.activity_setting. Three preferences share one listener
 * that writes their value into the summary. That listener is also called once by hand at start, so
 * the stored values show before any edit. Which notification options appear depends on the Android
 * version. From O on, the vibration, ringtone and ringtone-kind entries are removed and
 * "notiSetting" opens the system notification settings for this app. Below O, "notiSetting" is
 * removed instead.
 */
package com.mivonix.repiterp2;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;

public class SettingActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.activity_setting);

        setOnPreferenceChange(findPreference("appCode"));
        setOnPreferenceChange(findPreference("userID"));
        setOnPreferenceChange(findPreference("useNofiti_ringtone_kind"));

        // From Android O the system controls sound and vibration per notification channel, so the
        // in-app switches are hidden there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PreferenceCategory pushNoti = (PreferenceCategory) findPreference("pushNoti");
            pushNoti.removePreference(findPreference("useNofiti_vibrate"));
            pushNoti.removePreference(findPreference("useNofiti_ringtone"));
            pushNoti.removePreference(findPreference("useNofiti_ringtone_kind"));
        }
        else {
            PreferenceCategory pushNoti = (PreferenceCategory) findPreference("pushNoti");
            pushNoti.removePreference(findPreference("notiSetting"));
        }
    }

    private void setOnPreferenceChange(Preference pref) {
        pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
        // Seeds the summary with the stored string, using "" when nothing is saved, since the
        // listener otherwise fires only on a user change.
        onPreferenceChangeListener.onPreferenceChange(
                pref, PreferenceManager.getDefaultSharedPreferences(pref.getContext()).getString(pref.getKey(), ""));
    }

    private Preference.OnPreferenceChangeListener onPreferenceChangeListener =  new Preference.OnPreferenceChangeListener() {

        @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {

        String val = newValue.toString();

        if (pref instanceof EditTextPreference) {
            pref.setSummary(val);
        } else if (pref instanceof ListPreference) {
            ListPreference list = (ListPreference) pref;
            int index = list.findIndexOfValue(val);
            // findIndexOfValue gives -1 when the stored value is not one of the list's values, and
            // the summary is then cleared.
            pref.setSummary((index >= 0) ? list.getEntries()[index] : null);
        } else if (pref instanceof RingtonePreference) {
            // An empty ringtone value means silence was chosen, so a fixed silent label is shown.
            if (TextUtils.isEmpty(val)) {
                pref.setSummary("무음으로 설정됨");
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(pref.getContext(), Uri.parse(val));
                // getRingtone gives null when the URI cannot be resolved to a ringtone, and the
                // summary is then cleared.
                if (ringtone == null)
                    pref.setSummary(null);
                else
                    pref.setSummary(ringtone.getTitle(pref.getContext()));
            }
        }
        // Returning true lets the preference store the new value; false would reject the change.
        return true;
        }
    };

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals("notiSetting")) {

            Intent intent = new Intent();
            // These literal strings match the platform's app notification settings action and its
            // package extra, so the screen opens for this app.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", preference.getContext().getPackageName());//현재 App의 PackageName.
            preference.getContext().startActivity(intent);
        }
        // The superclass is still called for every click, including "notiSetting", so normal
        // preference handling goes on.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

}
