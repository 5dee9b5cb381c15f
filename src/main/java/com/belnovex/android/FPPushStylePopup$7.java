package com.belnovex.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener for the end of the slide-in animation that starts the auto-dismiss timer.
 */
class FPPushStylePopup$7 extends AnimatorListenerAdapter {
   public final FPPushStylePopup popup;

   public FPPushStylePopup$7(FPPushStylePopup popup) {
      this.popup = popup;
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      super.onAnimationEnd(animation);
      // The listener is cleared so later animations on the decor view, such as drag moves, do not
      // restart the timer.
      this.popup.getDecorView().animate().setListener((Animator.AnimatorListener)null);
      this.popup.handler.sendEmptyMessageDelayed(1000, 3000L);
   }
}
