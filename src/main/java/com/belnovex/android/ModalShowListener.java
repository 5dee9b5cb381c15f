/*
 * Expands the modal popup's bottom sheet to full height as soon as its dialog is shown, rather
 * than leaving it at its peek height.
 */
package com.belnovex.android;

import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Opens the modal popup's sheet fully expanded once it is shown. */
public class ModalShowListener implements DialogInterface.OnShowListener {

    public final FPModalStylePopup popup;

    public ModalShowListener(FPModalStylePopup popup) {
        this.popup = popup;
    }

    /**
     * Works only for a BottomSheetDialog; any other dialog fails the cast.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        ((BottomSheetDialog) dialog).getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
