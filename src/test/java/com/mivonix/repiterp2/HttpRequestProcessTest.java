/*
 * Runs HttpRequestProcess against an in-process ErpServer on port 8088. The server records each
 * registered phone's fields by app code in its phones map and reports the version number given as
 * its second argument. Registration keeps an existing app code. User fields go to local
 * preferences always, and to the server only on request. checkVersionInfo is true only for a newer
 * version. setUp installs the keystore provider so that password encryption finds an
 * "AndroidKeyStore" keystore.
 */
package com.mivonix.repiterp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import androidkeystore.AndroidKeyStore;
import erpserver.ErpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestProcessTest {
    private ErpServer server;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b");
        GCMInfo.RegistrationId = "token-1";
        GCMInfo.userID = "";
        // Security.addProvider ignores a provider whose name is already installed, so later tests
        // keep using the first instance and the keys it made.
        Security.addProvider(new AndroidKeyStore()); // 폰의 Keystore
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    @Test
    public void appWithACodeKeepsIt() throws Exception {
        // Version 5 is not newer than the app, as newerVersionOnlyIsNew shows, so only the
        // registration matters here.
        server = new ErpServer(8088, 5);
        GCMInfo.appCode = "A00042";

        new HttpRequestProcess(activity).registerAppCode();
        assertEquals("A00042", GCMInfo.appCode);
        assertEquals("token-1", server.phones.get("A00042").get("app_reg_id"));
        // A code already held in GCMInfo is sent but not written to preferences, which stay empty.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("appCode", ""));
    }

    @Test
    public void userFieldsAreSavedAndSentOnlyWhenAsked() throws Exception {
        server = new ErpServer(8088, 5);
        GCMInfo.appCode = "A00042";
        GCMInfo.userID = "hong";
        GCMInfo.userPWD = "pw";
        GCMInfo.autologin = true;
        HttpRequestProcess process = new HttpRequestProcess(activity);

        process.settingUseridPWD(false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("hong", prefs.getString("userID", ""));
        // 비밀번호는 평문이 아니라 Keystore 의 키로 암호화되어 저장된다.
        String[] saved = prefs.getString("userPWD", "").split(":");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The keystore must be loaded before getKey, as on the phone.
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("userPWD", null), new GCMParameterSpec(128, Base64.decode(saved[0], Base64.NO_WRAP)));
        assertEquals("pw", new String(cipher.doFinal(Base64.decode(saved[1], Base64.NO_WRAP)), "UTF-8"));
        assertTrue(prefs.getBoolean("useAutoLogin", false));
        // With false, nothing is sent, so the server has no entry for A00042.
        assertNull(server.phones.get("A00042"));

        process.settingUseridPWD(true);
        // With true, the same values are sent and the server records the user ID under the app
        // code.
        assertEquals("hong", server.phones.get("A00042").get("app_userID"));
    }

    @Test
    public void newerVersionOnlyIsNew() throws Exception {
        HttpRequestProcess process = new HttpRequestProcess(activity);
        server = new ErpServer(8088, 6);
        // The server reports 6, newer than the app's version, so the result is true.
        assertTrue(process.checkVersionInfo());
        server.stop();

        server = new ErpServer(8088, 5);
        assertFalse(process.checkVersionInfo());
        server.stop();
        // Cleared so @After does not stop an already stopped server.
        server = null;

        // 버전 정보가 아닌 응답
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 8088), 0);
        other.createContext("/", exchange -> {
            // An empty 200 body carries no version number, and checkVersionInfo must answer false
            // rather than throw.
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
        });
        other.start();
        try {
            assertFalse(process.checkVersionInfo());
        } finally {
            other.stop(0);
        }
    }
}
