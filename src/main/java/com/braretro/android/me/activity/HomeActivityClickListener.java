package com.braretro.android.me.activity;

import android.view.View;

/**
 * The target is always a HomeActivity. kind 0 calls forwardClick1, and any other value calls
 * forwardClick7.
 */
public final class HomeActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final HomeActivity target;

    public HomeActivityClickListener(HomeActivity homeActivity, int i) {
        this.kind = i;
        this.target = homeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every value other than 0 falls to the default, so unexpected kinds run forwardClick7.
        switch (this.kind) {
            case 0:
                HomeActivity.forwardClick1(this.target, view);
                return;
            default:
                HomeActivity.forwardClick7(this.target, view);
                return;
        }
    }
}
