/*
 * Forwards a click to one of two SettingFragment handlers chosen by the stored kind; the target is
 * already typed, so no cast is needed.
 */
package com.braretro.android.me.activity;

import android.view.View;

public final class SettingFragmentDualClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingFragment target;

    public SettingFragmentDualClickListener(SettingFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 deletes cookies; any other value, such as 1 or 5, runs the night
        // notification handler.
        switch (this.kind) {
            case 0:
                this.target.onCookieDeleteClick(view);
                return;
            default:
                this.target.onNightNotiClick(view);
                return;
        }
    }
}
