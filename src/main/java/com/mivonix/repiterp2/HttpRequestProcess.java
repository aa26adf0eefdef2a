/*
 * Registers the device with the app's server and keeps login data in the default
 * SharedPreferences. registerGCM polls Firebase on a background Timer until a token exists, saves
 * it, then calls registerAppCode, which POSTs device and user fields and, the first time, keeps
 * the server's reply as GCMInfo.appCode. settingUseridPWD saves the user ID, an encrypted password
 * and the auto-login flag and can re-register with the server, and checkVersionInfo asks the
 * server for the latest version code. Each HTTP call blocks the calling thread and works through
 * the shared static fields in GCMInfo.
 */
package com.mivonix.repiterp2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestProcess {
    private static final String TAG 	= "HttpRequestProcess" ;
    private              Activity    activity ;

    // 생성자
    public HttpRequestProcess(Activity activity) {
        this.activity = activity ;
    }

    /**
     * The first run is 500 ms after the call, then every 500 ms until getToken returns non-null,
     * and each attempt subscribes to the "news" topic again. registerAppCode then runs on the
     * Timer's thread, so its blocking HTTP call stays off the caller's thread, and any failure is
     * only logged.
     */
    public void registerGCM() throws Exception {
        final Timer mTimer = new Timer ();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().subscribeToTopic("news");
                GCMInfo.RegistrationId = FirebaseInstanceId.getInstance().getToken();
                if(GCMInfo.RegistrationId != null) {
                    // Cancelling stops further runs, but the rest of this run still completes.
                    mTimer.cancel();

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor edit = sharedPref.edit();
                    edit.putString("regID", GCMInfo.RegistrationId);
                    // commit writes synchronously, and regID is saved before the server call, so
                    // it is kept even if registration fails.
                    edit.commit();

                    try {
                        registerAppCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500, 500);
    }


    /**
     * Sends the model, package, token, device UUID, current app code, OS name and user ID as a
     * UTF-8 form POST to home_url plus home_log_url. Network errors reach the caller.
     */
    public void registerAppCode() throws Exception {
        String  urlAddr     = activity.getString(R.string.home_url) + activity.getString(R.string.home_log_url)  ;
        HttpPost httpPost   = new HttpPost(urlAddr);

        List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
        nameValues.add(new BasicNameValuePair("app_modelname", Build.MODEL));
        nameValues.add(new BasicNameValuePair("app_package" , activity.getPackageName()));
        nameValues.add(new BasicNameValuePair("app_reg_id"  , GCMInfo.RegistrationId));
        nameValues.add(new BasicNameValuePair("app_did"     , GCMInfo.getDeviceUUID(activity)));
        nameValues.add(new BasicNameValuePair("app_code"	, GCMInfo.appCode));
		nameValues.add(new BasicNameValuePair("os"			, "Android"));
		nameValues.add(new BasicNameValuePair("app_userID", GCMInfo.userID));

        httpPost.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));
        HttpResponse response = new DefaultHttpClient().execute(httpPost);
        HttpEntity   entity   = response.getEntity();

        if(entity != null) {
            String content = EntityUtils.toString(entity);
            // Only the first reply assigns the app code; later calls send the stored code and
            // ignore the reply body. Only CRLF pairs are removed, so a bare newline in the reply
            // would stay in the code.
            if("".equals(GCMInfo.appCode)) {
                GCMInfo.appCode = content.replaceAll("\r\n", "");

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor edit = sharedPref.edit();
                edit.putString("appCode", GCMInfo.appCode);
                edit.commit();
            }

        }
    }

    /**
     * Sets the shared user ID first so the re-registration POST carries the new value.
     */
    public void updateUserID( String userID ) throws Exception {
        GCMInfo.userID = userID ;
        registerAppCode();
    }

	/**
	 * The userID and useAutoLogin entries are written even if encryption fails; then userPWD keeps
	 * its earlier stored value and the error is only logged.
	 */
	public void settingUseridPWD( boolean isUpdateServer ) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity) ;
		SharedPreferences.Editor edit = sharedPref.edit() ;
		edit.putString ( "userID"  , GCMInfo.userID);
		// 비밀번호는 Android Keystore 의 키(AES/GCM)로 암호화해서 "IV:암호문" (Base64) 으로 저장
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			// The key is generated once for this alias and reused after that; it stays inside the
			// Android Keystore and never appears in preferences.
			if( !keyStore.containsAlias("userPWD") ) {
				KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
				keyGenerator.init(new KeyGenParameterSpec.Builder("userPWD", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
						.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
						.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
						.build());
				keyGenerator.generateKey();
			}
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// Starting encryption without an IV makes the cipher create a fresh random one, which
			// is why cipher.getIV() is saved with the ciphertext.
			cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey("userPWD", null));
			byte[] encrypted = cipher.doFinal(GCMInfo.userPWD.getBytes("UTF-8"));
			edit.putString ( "userPWD" , Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		edit.putBoolean( "useAutoLogin", GCMInfo.autologin) ;
		edit.commit() ;

		// The server update runs after the commit, so local values are saved even if the request
		// throws.
		if( isUpdateServer ) {
			try {
				updateUserID(GCMInfo.userID);
			} catch (Exception e) {
				e.printStackTrace() ;
			}
		}
	}

	/**
	 * Posts an empty form to home_url plus home_ver_url and returns true only when the reply
	 * starts with app_ver_code and its number is greater than the app_ver_code string resource;
	 * any other reply, or no reply body, returns false.
	 */
	public boolean checkVersionInfo() throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		String urlInformation = activity.getString(R.string.home_url) + activity.getString(R.string.home_ver_url);
		HttpPost httpForPost = new HttpPost(urlInformation);
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		httpForPost.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));

		HttpResponse httpResponse = httpClient.execute(httpForPost);
		HttpEntity httpEntity = httpResponse.getEntity();

		if (httpEntity != null) {
			String content = EntityUtils.toString(httpEntity);
			content = content.replaceAll("\r\n", "");
			if (content.startsWith("app_ver_code")) {
				String[] strResult = content.split("&");
				String result = strResult[0];
				// Skips the first 13 characters, the 12-letter prefix plus one separator; e.g.
				// "app_ver_code=7&x=1" splits to "app_ver_code=7" and parses 7. A non-numeric
				// value throws NumberFormatException to the caller.
				int appVerCode = Integer.parseInt(result.substring(13, result.length()));
				if (Integer.parseInt(activity.getString(R.string.app_ver_code)) < appVerCode) {	// 앱버젼 점검코드
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
