/*
 * Forwards a click either to a HomeActivity forward or to a SettingFragment handler, chosen by the
 * stored kind.
 */
package com.braretro.android.me.activity;

import android.view.View;

public final class HomeOrSettingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public HomeOrSettingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 expects a HomeActivity; every other value, such as 1 or -1, casts the target
        // to SettingFragment.
        switch (this.kind) {
            case 0:
                HomeActivity.forwardTopVoiceClick((HomeActivity) this.target, view);
                return;
            default:
                ((SettingFragment) this.target).onCommentClick(view);
                return;
        }
    }
}
