/*
 * Forwards the action of each received broadcast to the running HomeActivity through its static
 * getInstance(); when that returns null, the broadcast is ignored.
 */
package com.braretro.android.me.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braretro.android.me.activity.HomeActivity;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        HomeActivity homeActivity = HomeActivity.getInstance();
        if (homeActivity != null) {
            homeActivity.handleAction(action);
        }
    }
}
