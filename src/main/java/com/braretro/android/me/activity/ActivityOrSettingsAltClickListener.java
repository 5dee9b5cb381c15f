/*
 * Forwards a click to a handler picked by the kind fixed at construction, casting the untyped
 * target to the class that handler takes.
 */
package com.braretro.android.me.activity;

import android.view.View;

public final class ActivityOrSettingsAltClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActivityOrSettingsAltClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 need a HomeActivity target and every other kind a SettingFragment; a
        // mismatched target throws ClassCastException only when the view is clicked.
        switch (this.kind) {
            case 0:
                HomeActivity.forwardTopSettingClick((HomeActivity) this.target, view);
                return;
            case 1:
                HomeActivity.forwardNavVoiceClick((HomeActivity) this.target, view);
                return;
            default:
                ((SettingFragment) this.target).onLastViewClick(view);
                return;
        }
    }
}
