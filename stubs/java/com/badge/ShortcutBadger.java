/*
 * Stand-in for com.badge.ShortcutBadger, the old ShortcutBadger API (with(Context).count(int))
 * under another package. It hands the count on to the served me.leolin:ShortcutBadger.
 */
package com.badge;

import android.content.Context;

public final class ShortcutBadger {

    private final Context context;

    private ShortcutBadger(Context context) {
        this.context = context;
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context);
    }

    /** Sets the launcher badge; 0 removes it. Launchers without badge support ignore it. */
    public void count(int badgeCount) {
        me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, badgeCount);
    }
}
