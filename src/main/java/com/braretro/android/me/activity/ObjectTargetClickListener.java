package com.braretro.android.me.activity;

import android.view.View;

/**
 * One listener class serves two targets. kind 0 expects a HomeActivity, and any other kind expects
 * a SettingFragment.
 */
public final class ObjectTargetClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ObjectTargetClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The target is cast according to kind, so a mismatched pair throws ClassCastException
        // when clicked.
        switch (this.kind) {
            case 0:
                HomeActivity.forwardClick5((HomeActivity) this.target, view);
                return;
            default:
                ((SettingFragment) this.target).onSystemNotiClick(view);
                return;
        }
    }
}
