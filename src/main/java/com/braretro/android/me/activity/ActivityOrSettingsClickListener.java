package com.braretro.android.me.activity;

import android.view.View;

/**
 * kind 0 and kind 1 route to HomeActivity handlers. Any other value routes to SettingFragment's
 * viewer dark mode handler.
 */
public final class ActivityOrSettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActivityOrSettingsClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A mismatched target type for the given kind fails at click time with ClassCastException.
        switch (this.kind) {
            case 0:
                HomeActivity.forwardClick2((HomeActivity) this.target, view);
                return;
            case 1:
                HomeActivity.forwardClick9((HomeActivity) this.target, view);
                return;
            default:
                ((SettingFragment) this.target).onViewrDarkModeClick(view);
                return;
        }
    }
}
