package com.braretro.android.me.activity;

import android.view.View;

/**
 * The target is always a HomeActivity. kind 0 calls forwardTopBackClick, and any other value calls
 * forwardNavBackClick.
 */
public final class HomeActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final HomeActivity target;

    public HomeActivityClickListener(HomeActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Every value other than 0 falls to the default, so unexpected kinds run
        // forwardNavBackClick.
        switch (this.kind) {
            case 0:
                HomeActivity.forwardTopBackClick(this.target, view);
                return;
            default:
                HomeActivity.forwardNavBackClick(this.target, view);
                return;
        }
    }
}
