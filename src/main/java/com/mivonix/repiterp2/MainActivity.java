/*
 * Shows the app's home page in a WebView and copies the saved app code and user ID into static
 * GCMInfo fields before calling registerGCM, so registration sees those values. A background
 * thread then asks HttpRequestProcess whether a newer version exists. If so, it sets
 * GCMInfo.newVersion and opens PushActivity with CMD "newVersion". A page that PushActivity leaves
 * in GCMInfo.PushURL is loaded on the next resume, once only. Back walks the web history before
 * BackPressCloseHandler decides whether to leave, and the single menu item opens SettingActivity.
 */
package com.mivonix.repiterp2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the ERP's web pages, registers the phone for pushes and checks for a newer app version.
 */
public class MainActivity extends Activity {

    /**
     * Item id given to menu.add and matched in onOptionsItemSelected; MainActivityTest selects it
     * as RoboMenuItem(1).
     */
    private static final int MENU_SETTING = 1;

    private WebView webView;
    private BackPressCloseHandler backPressCloseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        backPressCloseHandler = new BackPressCloseHandler(this);

        // 저장된 앱코드, 사용자 ID
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Both default to "" when nothing has been saved yet.
        GCMInfo.appCode = sharedPref.getString("appCode", "");
        GCMInfo.userID  = sharedPref.getString("userID", "");

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.home_url));

        final HttpRequestProcess httpRequestProcess = new HttpRequestProcess(this);
        try {
            httpRequestProcess.registerGCM();
        } catch (Exception e) {
            // A registration failure is only printed, so the page and the version check still go
            // ahead.
            e.printStackTrace();
        }

        // 네트워크는 메인 쓰레드에서 쓸 수 없다.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // True only when the server reports a version newer than the app: in
                    // HttpRequestProcessTest a server answering 6 gives true, 5 gives false, and a
                    // response without version info gives false.
                    if (httpRequestProcess.checkVersionInfo()) {
                        // Set before PushActivity starts, so GCMInfo.newVersion is already true
                        // when that screen reads the shared state.
                        GCMInfo.newVersion = true;
                        Intent intent = new Intent(MainActivity.this, PushActivity.class);
                        intent.putExtra("CMD", "newVersion");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any network or parse failure is printed and no screen is opened.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 푸시 메세지 보기 (PushActivity): 새 인텐트로 올라와도 onResume 을 거친다.
    @Override
    protected void onResume() {
        super.onResume();
        // PushActivity sets PushSwitch to 1 and PushURL before it restarts this activity. Clearing
        // the switch first means a later resume does not load the same page again.
        if (GCMInfo.PushSwitch == 1) {
            GCMInfo.PushSwitch = 0;
            webView.loadUrl(GCMInfo.PushURL);
        }
    }

    @Override
    public void onBackPressed() {
        // With history, back is a web step and the activity stays open. Otherwise true asks the
        // handler for the two-press exit: a toast first, then leave on a second press within one
        // second.
        if (webView.canGoBack())
            webView.goBack();
        else
            backPressCloseHandler.onBackPressed(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTING, Menu.NONE, "설정");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTING) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
