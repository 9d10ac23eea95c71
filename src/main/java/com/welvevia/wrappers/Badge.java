/*
 * A static helper that hands a count to ShortcutBadger and logs whether the launcher applied it.
 */
package com.welvevia.wrappers;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The launcher icon's badge: the count of unread items, 0 for none.
 */
public class Badge {

    /**
     * ShortcutBadger finds the launcher and hands it the count; a launcher without badges is left
     * as it is.
     */
    public static void setBadge(Context context, int count) {
        // applyCount reports an unsupported launcher by returning false rather than throwing.
        boolean applied = ShortcutBadger.applyCount(context, count);
        MASCLog.w(context, "setBadge count:" + count + "|applied:" + applied + "***");
    }
}
