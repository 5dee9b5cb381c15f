/*
 * Lets the banner popup close through its own animated dismissal when the back key is used,
 * instead of the dialog's default handling.
 */
package com.belnovex.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** The back key closes the banner popup with its slide-up animation. */
public class BackKeyListener implements DialogInterface.OnKeyListener {

    public final FPPushStylePopup popup;

    public BackKeyListener(FPPushStylePopup popup) {
        this.popup = popup;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // The back press is consumed as well, so only the release triggers the animated close.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            popup.dismissWithAnimation();
        }
        return true;
    }
}
