/*
 * Tests three static GCMInfo helpers. One splits Build.VERSION.RELEASE into major, minor and patch
 * numbers. One reads a string extra, giving "" rather than null when the extra is missing. One
 * derives a device UUID from ANDROID_ID, or from the IMEI when ANDROID_ID is the value that many
 * devices share.
 */
package com.mivonix.repiterp2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GCMInfoTest {

    @Test
    public void splitsTheAndroidVersion() {
        // RELEASE is a static final field, so it is replaced by reflection; "8.1.2" must split
        // into 8, 1 and 2.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "8.1.2");

        GCMInfo.getAndroidVersionInfo();
        assertEquals(8, GCMInfo.verMajor);
        assertEquals(1, GCMInfo.verMinor);
        assertEquals(2, GCMInfo.verPatch);
    }

    @Test
    public void missingExtraIsEmpty() {
        Intent intent = new Intent().putExtra("title", "공지");

        assertEquals("공지", GCMInfo.getStringExtra(intent, "title"));
        assertEquals("", GCMInfo.getStringExtra(intent, "url"));
    }

    @Test
    public void deviceUUIDComesFromAndroidIdOrElseImei() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b");
        // The expected value is a name-based UUID over the UTF-8 bytes of the ID, so the same
        // ANDROID_ID gives the same UUID on every call.
        assertEquals(UUID.nameUUIDFromBytes("1a2b3c4d5e6f7a8b".getBytes("utf8")).toString(), GCMInfo.getDeviceUUID(app));

        // 여러 기기가 같이 쓰는 잘못된 ANDROID_ID 면 IMEI 를 쓴다.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The IMEI path reads the device ID from TelephonyManager, which needs these phone-state
        // permissions granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals(UUID.nameUUIDFromBytes("356938035643809".getBytes("utf8")).toString(), GCMInfo.getDeviceUUID(app));
    }
}
