/*
 * Forwards a click to a handler picked by the constructor's kind, casting the untyped target to
 * the class that handler takes.
 */
package com.braretro.android.me.activity;

import android.view.View;

public final class ActivityOrSettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActivityOrSettingsClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 need a HomeActivity; all other values, negatives included, reach the
        // SettingFragment cast, so a mismatched target throws ClassCastException on click.
        switch (this.kind) {
            case 0:
                HomeActivity.forwardTopHomeClick((HomeActivity) this.target, view);
                return;
            case 1:
                HomeActivity.forwardNavSettingClick((HomeActivity) this.target, view);
                return;
            default:
                ((SettingFragment) this.target).onViewrDarkModeClick(view);
                return;
        }
    }
}
