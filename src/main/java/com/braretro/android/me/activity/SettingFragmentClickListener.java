/*
 * Forwards a click to one of three handlers chosen by the stored kind, casting the shared Object
 * target per branch.
 */
package com.braretro.android.me.activity;

import android.view.View;

public final class SettingFragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SettingFragmentClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Here the mapping is reversed: kinds 0 and 1 expect a SettingFragment and every other
        // kind a HomeActivity, or the cast throws ClassCastException on click.
        switch (this.kind) {
            case 0:
                ((SettingFragment) this.target).onExperimentClick(view);
                return;
            case 1:
                ((SettingFragment) this.target).onEventNotiClick(view);
                return;
            default:
                HomeActivity.forwardTopExitClick((HomeActivity) this.target, view);
                return;
        }
    }
}
