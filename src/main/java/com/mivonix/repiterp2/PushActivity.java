/*
 * A transparent activity that reacts to a push according to its "CMD" extra. "newVersion" shows an
 * upgrade dialog that opens the store listing, and "Notify" goes straight to the message. Any
 * other value shows a dialog offering to view or close. Viewing removes the posted notification
 * and sets the static GCMInfo.PushSwitch and PushURL before bringing MainActivity forward. All
 * extras are read through GCMInfo.getStringExtra.
 */
package com.mivonix.repiterp2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

public class PushActivity extends Activity {

    String title = "";
    String url = "";
    String data = "";
    String cmd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_push);

        Intent intent = getIntent();

        if (intent != null) {
            title = GCMInfo.getStringExtra(intent, "title");
            url = GCMInfo.getStringExtra(intent, "url");
            data = GCMInfo.getStringExtra(intent, "data");
            cmd = GCMInfo.getStringExtra(intent, "CMD");

            // Backticks in the payload are turned into single quotes before the text is rendered
            // as HTML in the dialog.
            data = data.replace("`", "'");

            // Matching is exact and case-sensitive; any other command, including an empty one,
            // takes the default dialog.
            if (cmd.equals("newVersion"))
                newVersionProcess();
            else if (cmd.equals("Notify"))
                OnViewMessage();
            else
                OnPushProcess();
        }


    }

    void OnPushProcess() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle(title);
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setMessage(Html.fromHtml(data));

        // The negative button views the message and the positive one closes without viewing; only
        // viewing clears the notification.
        alert.setNegativeButton("보기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnViewMessage();
            }
        });
        alert.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alert.setCancelable(false);         //Back 버튼금지.
        alert.show();
    }

    void OnViewMessage() {

        GCMNotificationProcess gcmNotificationProcess = new GCMNotificationProcess(getApplicationContext());
        // The notification is removed before switching screens, so it no longer shows once the
        // message is opened.
        gcmNotificationProcess.NotificationDelete();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes an existing MainActivity instance receive the intent
        // instead of a new instance being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The static fields are set before startActivity, so they are already in place when
        // MainActivity handles the intent.
        GCMInfo.PushSwitch = 1;
        // The suffix is joined with "&", so url is expected to carry a query already; for example
        // "view?id=5" with appCode "A1" becomes "view?id=5&appcode1=A1".
        GCMInfo.PushURL = url + "&appcode1=" + GCMInfo.appCode;
        startActivity(intent);
        finish();
    }

    void newVersionProcess() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        alert.setTitle("업그레이드 알림");
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setMessage("새 버젼이 등록되었습니다.\n업그레이드 후 이용 하세요...");

        alert.setNegativeButton("업그레이드하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme asks a store app to open the listing for this app's own
                // package name.
                intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {   // 마켓 앱이 없는 기기
                    e.printStackTrace();
                }
                // Finishes whether or not a store app opened, so the dialog never stays behind.
                finish();
            }
        }).setCancelable(false);
        alert.show();
    }

}
