/*
 * Checks that onUpdateBadge sends the count in GCMInfo.badgeCount as a BADGE_COUNT_UPDATE
 * broadcast, naming this package and MainActivity as the class the badge belongs to.
 */
package com.mivonix.repiterp2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeUpdateProcessTest {

    @Test
    public void broadcastsCountForMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        GCMInfo.badgeCount = 4;

        new BadgeUpdateProcess(app).onUpdateBadge();
        // get(0) relies on this being the first broadcast the application recorded in this test.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(4, badge.getIntExtra("badge_count", 0));
        assertEquals("com.mivonix.repiterp2", badge.getStringExtra("badge_count_package_name"));
        assertEquals("com.mivonix.repiterp2.MainActivity", badge.getStringExtra("badge_count_class_name"));
    }
}
