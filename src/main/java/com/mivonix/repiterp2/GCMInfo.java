/*
 * Holds process-wide static state for push registration and login (credentials, the Firebase
 * token, the server-issued app code, Android version parts, flags and the badge count), which
 * other classes read and write directly, plus small helpers for intent extras and a device
 * identifier. Nothing here is saved by this class; callers copy values to SharedPreferences
 * themselves.
 */
package com.mivonix.repiterp2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.UUID;

public class GCMInfo {
	public static String userID   = "" ;
	public static String userPWD  = "" ;

    public static String RegistrationId = "";
    public static String PushURL = "";
    public static int PushSwitch = 0;
    /**
     * Stays empty until the server assigns a code; registerAppCode stores a server reply only
     * while this is still empty.
     */
    public static String appCode = "";
    public static String loginID = "";

    public static int verMajor   = 0;
    public static int verMinor   = 0;
    public static int verPatch   = 0;

    public static boolean newVersion = false;
    public static boolean autologin = false;

    /**
     * Read when building notifications and badge broadcasts; nothing in this class changes it.
     */
    public static int badgeCount = 0 ;

    /**
     * Splits Build.VERSION.RELEASE on dots into the three version fields, e.g. "8.1.0" gives 8, 1
     * and 0, while "11" sets only verMajor and leaves the other two at their earlier values. A
     * non-numeric token makes Integer.parseInt throw NumberFormatException, and tokens after the
     * third are parsed but ignored.
     */
    public static void getAndroidVersionInfo() {
        String verInfo = Build.VERSION.RELEASE ;
        String version = "";
        int value = 0;
        int num = 0;

        StringTokenizer st = new StringTokenizer(verInfo, ".");
        while (st.hasMoreTokens()) {
            num++;
            version = st.nextToken();
            value = Integer.parseInt(version);
            switch (num) {
                case 1 : verMajor = value ;
                    break ;
                case 2 : verMinor = value ;
                    break ;
                case 3 : verPatch = value ;
                    break ;
            }


        }
    }

    /**
     * Returns an empty string instead of null when the extra is missing, so callers can compare or
     * concatenate without null checks.
     */
    public static String getStringExtra(Intent intent, String valueName) {
        String checkValue = intent.getStringExtra(valueName);

        if(checkValue == null){
            checkValue = "";
        }
        return checkValue;
    }

    /**
     * Builds a name-based UUID from the UTF-8 bytes of the Android ID, so the same ID always gives
     * the same string. For one particular fixed Android ID it uses the telephony device ID
     * instead, or a random UUID when that is null, which then differs on every call.
     */
    public static String getDeviceUUID(Context context) {
        UUID uuid = null;

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            if (!"9774d56d682e549c".equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                // 실패 했을 경우 IMEI 사용
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                final String deviceId = tm.getDeviceId();
                final String tmLine1Number = tm.getLine1Number();
                uuid = (deviceId != null) ? UUID.nameUUIDFromBytes(deviceId
                        .getBytes("utf8")) : UUID.randomUUID();
            }
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is rethrown unchecked so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
        return uuid.toString();
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber ="";
        return phoneNumber ;
    }
}
