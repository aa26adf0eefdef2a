/*
 * Broadcasts the shared unread count in GCMInfo.badgeCount as a badge update, naming this app's
 * package and its MainActivity as the target.
 */
package com.mivonix.repiterp2;

import android.content.Context;
import android.content.Intent;

public class BadgeUpdateProcess {

    private Context    context ;

    // 생성자
    public BadgeUpdateProcess(Context context) {
        this.context = context ;
    }

    public void onUpdateBadge( ) {
        String packageName = context.getPackageName();
        // For package com.mivonix.repiterp2 this gives com.mivonix.repiterp2.MainActivity.
        String className = packageName + ".MainActivity";

        Intent intent1 = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent1.putExtra("badge_count", GCMInfo.badgeCount );
        intent1.putExtra("badge_count_package_name", packageName);
        intent1.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intent1);
    }
}
