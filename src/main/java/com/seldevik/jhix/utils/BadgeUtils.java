package com.seldevik.jhix.utils;

import android.content.Context;

public class BadgeUtils {

    /**
     * Clears the launcher badge with the same BADGE_COUNT_UPDATE broadcast as
     * Utility.setBadgeIconApp, sending a count of 0. Launchers that ignore it keep their badge.
     */
    public static void clearBadge(Context context) {
        try {
            Utility.setBadgeIconApp(context, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
