/*
 * Shows a push message in a small floating window sized to part of the screen. onCreate sizes the
 * window and wires a close button and a view button. The view button opens MainActivity and
 * removes the posted notification. onCreate then hands the launching intent to processIntent,
 * which sets the activity title and renders the "data" extra as HTML in the message view. The back
 * key is swallowed and touches outside the window are dropped, leaving the two buttons as the way
 * to leave.
 */
package com.mivonix.repiterp2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class PopupActivity extends Activity {

    private String titl;
    private String urll;
    private String data;
    private String from;

    private TextView message;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popup);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = (int) (display.getWidth() * 1); // Display 너비 전체
        int height = (int) (display.getHeight() * 0.5);  // Display 높이의 50%
        // In landscape the split flips, for example 2000 by 1000 gives a window of 1000 by 1000
        // instead of 2000 by 500.
        if (display.getOrientation() == Surface.ROTATION_90 || display.getOrientation() == Surface.ROTATION_270) {
            width = (int) (display.getWidth() * 0.5); // Display 너비의 50%
            height = (int) (display.getHeight() * 1);  // Display 높이 전체
        }
        getWindow().getAttributes().width = width;
        getWindow().getAttributes().height = height;


        // Must be looked up before processIntent runs below, because processIntent writes the
        // message text into this view.
        message = findViewById(R.id.message);

        ImageView imageClose = findViewById(R.id.btn_close);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imageView = findViewById(R.id.btn_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopupActivity.this, MainActivity.class);
                startActivity(intent);
                // The notification is removed only after MainActivity has been started, so the
                // message counts as viewed.
                new GCMNotificationProcess(getApplicationContext()).NotificationDelete();
                finish();
            }
        });

        Intent intent = getIntent();
        if(intent != null)
            processIntent(intent);
    }

    private void processIntent(Intent intent) {
        // Reads the "title" extra; a missing extra leaves the title empty.
        titl = intent.getStringExtra("title");
        if (titl == null)
            titl = "";
        // This sets the activity's window title, not a view in the layout.
        setTitle(titl);

        data = intent.getStringExtra("data");
        if (data == null)
            data = "";
        // HTML tags in the payload are rendered as formatting; an absent extra becomes an empty
        // string and shows nothing.
        message.setText(Html.fromHtml(data));
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the popup cannot be dismissed with it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);

        // Events whose point lies outside the decor view's hit rectangle return false without
        // being dispatched, so they reach no view.
        if (rect.contains((int)ev.getX(), (int)ev.getY())) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }
}
