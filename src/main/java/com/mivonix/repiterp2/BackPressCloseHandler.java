/*
 * Implements press-back-twice-to-exit: the first back press shows a hint toast and opens a
 * one-second window, and a second press inside that window finishes the activity.
 */
package com.mivonix.repiterp2;

import android.app.Activity;
import android.widget.Toast;

public class BackPressCloseHandler{
    /**
     * Time of the last hint in milliseconds; starting at 0 means the first press always shows the
     * hint.
     */
    private long backKeyPressedTime = 0;
    private Toast toast;

    private Activity activity;
    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    /**
     * Example: a press at 5000 ms opens a window until 6000; a press at 5800 finishes the
     * activity, while one at 6200 shows the hint again and restarts the window. When CAN_GOBACK is
     * false the activity finishes at once with no hint.
     */
    public void onBackPressed(boolean CAN_GOBACK) {
        if(CAN_GOBACK == true) {
            if (System.currentTimeMillis() > backKeyPressedTime + 1000) {
                backKeyPressedTime = System.currentTimeMillis();
                showGuide();
                return;
            }

            if (System.currentTimeMillis() <= backKeyPressedTime + 1000) {
                activity.finish();
                toast.cancel();
            }
        } else {
            activity.finish();
        }
    }

    public void showGuide() {
        toast = Toast.makeText(activity,
                R.string.title_backbutton_press ,Toast.LENGTH_SHORT);
        toast.show();
    }
}
