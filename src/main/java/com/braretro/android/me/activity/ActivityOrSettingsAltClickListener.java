package com.braretro.android.me.activity;

import android.view.View;

/**
 * kind 0 and kind 1 expect a HomeActivity target. The default expects a SettingFragment and
 * handles the last-view click.
 */
public final class ActivityOrSettingsAltClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActivityOrSettingsAltClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The target is cast per branch, so its runtime type must fit the kind passed to the
        // constructor.
        switch (this.kind) {
            case 0:
                HomeActivity.forwardClick3((HomeActivity) this.target, view);
                return;
            case 1:
                HomeActivity.forwardClick10((HomeActivity) this.target, view);
                return;
            default:
                ((SettingFragment) this.target).onLastViewClick(view);
                return;
        }
    }
}
