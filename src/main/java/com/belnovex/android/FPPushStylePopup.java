/*
 * Shows a campaign message as a short-lived banner dialog at the top of the screen, filled from
 * the fragment's argument Bundle. After layout it jumps the dialog window's decor view above the
 * screen and slides it down. Once it is in place, a main-thread Handler message (what 1000)
 * dismisses it after 3 seconds unless a touch or onPause removes that message. Dragging moves the
 * window with the finger. Releasing after a short drag counts as a click and calls the listener,
 * while a longer upward drag only dismisses. Both touch outcomes and the timer end in
 * dismissWithAnimation, which slides the window up before dismiss().
 */
package com.belnovex.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.belnovex.android.dataset.Campaign;
import com.belnovex.android.dataset.CampaignMessage;
import com.belnovex.android.interfaces.OnCampaignClickListener;

import org.json.JSONObject;

public class FPPushStylePopup extends DialogFragment {

    public static final int DEFAULT_ID = 0;

    public CardView container;

    /**
     * Last drag distance as a fraction of the container's height; ACTION_UP compares it with 0.3
     * to tell a swipe from a click.
     */
    public float dragRatio = 0.0f;
    /**
     * Difference between the view's Y and the raw screen Y at ACTION_DOWN, so a move keeps the
     * finger on the same point of the view.
     */
    public float touchOffsetY = 0.0f;
    public OnCampaignClickListener listener;

    @SuppressLint("ClickableViewAccessibility")
    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning false leaves the event to the view's own handling; the container is
            // clickable, so it keeps getting the MOVE and UP events of the gesture.
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    touchOffsetY = v.getY() - event.getRawY();

                    // Cancels the pending auto-dismiss so the banner does not close under the
                    // finger.
                    handler.removeMessages(1000);
                }
                break;

                case MotionEvent.ACTION_UP: {

                    // Example: a drag to 35% of the height (0.35 > 0.3) clears the timer and only
                    // dismisses; a drag kept at or below 0.3 is handled as a click.
                    if(Math.abs(dragRatio) > 0.3)
                        handler.removeCallbacksAndMessages(null);
                    else{
                        // Snaps back to the resting position y = -statusBarHeight before the click
                        // is reported.
                        getDecorView().animate().y(-(FPUtility.getInstance().getStatusBarHeight(getContext()))).setDuration(200).start();

                        if(listener != null){

                            if(getArguments() != null) {
                                // History and the server click report happen only when arguments
                                // exist; the server result is ignored.
                                FPUtility.getInstance().addToHistory(getArguments().getString(CampaignMessage.IDX));
                                BelnoVexManager.getInstance(getContext()).sendCampaignClick(getArguments().getString(Campaign.IDX), getArguments().getString(CampaignMessage.IDX), new FPApiResponseInterface() {
                                    @Override
                                    public void onResponse(JSONObject result) {
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                    }
                                });
                            }
                            // The listener receives the argument Bundle converted to JSON.
                            listener.onClick(FPUtility.getInstance().bundleToJson(getArguments()));
                        }
                    }
                    // Both branches end by sliding the banner away.
                    dismissWithAnimation();
                }
                break;

                case MotionEvent.ACTION_MOVE: {

                    // newY is where the view's top would be with the grip offset kept. Example:
                    // height 200, offset -100 and rawY 30 give newY -70 and dragRatio 0.35.
                    float newY = event.getRawY() + touchOffsetY;
                    dragRatio = Math.abs(newY / v.getHeight());

                    // With a status bar of 60, newY -70 gives targetY -130, which is below -79 and
                    // is applied; newY -10 gives -70, which is clamped to -60 with ratio 0.
                    float targetY = newY - FPUtility.getInstance().getStatusBarHeight(getContext());

                    // Do not let the popup be dragged down past its resting position
                    if(targetY > -79){
                        targetY = -(FPUtility.getInstance().getStatusBarHeight(getContext()));
                        dragRatio = 0;
                    }

                    // Duration 0 makes the window follow the finger without easing.
                    getDecorView().animate().y(targetY).setDuration(0).start();
                }
                break;
            }
            return false;
        }
    };

    /**
     * Runs on the main looper so dismissWithAnimation may touch views; message 1000 is the
     * auto-dismiss timer queued by SlideInEndListener and onResume.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if(msg.what == 1000)
                dismissWithAnimation();
        }
    };

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty creation extras instead of the defaults the fragment would build.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not touch-modal, so touches outside the window go to the windows behind and the app
        // stays usable; the window is also undimmed, transparent and pinned to the top.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.TOP);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fp_push_style_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        getDialog().setOnKeyListener(new BackKeyListener(this));

        container = view.findViewById(R.id.container);

        TextView tvTitle = view.findViewById(R.id.txtv_title);
        TextView tvMessage = view.findViewById(R.id.txtv_message);
        ImageView imageView = view.findViewById(R.id.imgv_image);

        container.setClickable(true);
        // Drag and click are both handled in touchListener, not by an OnClickListener.
        container.setOnTouchListener(touchListener);

        // Posted so that container has been laid out and getHeight() returns its real height.
        container.post(new Runnable() {
            @Override
            public void run() {
                // Two steps: jump at once fully above the screen (status bar plus container
                // height), then slide down to rest over 300 ms.
                getDecorView().animate()
                        .y(-(FPUtility.getInstance().getStatusBarHeight(getContext()) + container.getHeight()))
                        .setDuration(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                // Setting SlideInEndListener replaces this listener on the view's
                                // animator, so this callback runs only for the instant jump.
                                getDecorView().animate()
                                        .y(-FPUtility.getInstance().getStatusBarHeight(getContext()))
                                        .setDuration(300)
                                        .setListener(new SlideInEndListener(FPPushStylePopup.this))
                                        .start();
                            }
                        }).start();
            }
        });

        if(getArguments() != null){

            // Keys come from the CampaignMessage and Campaign constants; a missing key gives null.
            String fontColor = getArguments().getString(CampaignMessage.FONT_COLOR);
            String bgColor = getArguments().getString(CampaignMessage.BG_COLOR);
            String imageLink = getArguments().getString(CampaignMessage.IMAGE_LINK);

            String title = FPUtility.initWithContext(getContext()).unescapeHtml(getArguments().getString(CampaignMessage.TITLE));
            String message = FPUtility.initWithContext(getContext()).unescapeHtml(getArguments().getString(CampaignMessage.MESSAGE));

            tvTitle.setText(title);
            tvMessage.setText(message);

            // Colors are applied only when present; a value Color.parseColor cannot read keeps the
            // layout's color.
            try {
                if(!TextUtils.isEmpty(fontColor)) {
                    tvTitle.setTextColor(Color.parseColor(fontColor));
                    tvMessage.setTextColor(Color.parseColor(fontColor));
                }
            } catch (IllegalArgumentException e) { }

            try {
                if(!TextUtils.isEmpty(bgColor))
                    container.setCardBackgroundColor(Color.parseColor(bgColor));
            } catch (IllegalArgumentException e) { }

            // The image loads asynchronously; on failure the view keeps what the layout gives it,
            // and with no link it is set to GONE and takes no space.
            if(!TextUtils.isEmpty(imageLink))
                BelnoVexManager.getInstance(getContext()).getAttachedImageURL(imageLink, new FPImageRequestInterface() {
                    @Override
                    public void onResponse(Bitmap bitmap) {

                        imageView.setImageBitmap(bitmap);
                    }
                    @Override
                    public void onFailure(Exception e) { }
                });
            else
                imageView.setVisibility(View.GONE);

            if(getArguments() != null) {
                // An impression is reported each time the view is created; the response is
                // ignored.
                BelnoVexManager.getInstance(getContext()).sendCampaignImpression(getArguments().getString(Campaign.IDX), getArguments().getString(CampaignMessage.IDX), new FPApiResponseInterface() {
                    @Override
                    public void onResponse(JSONObject result) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }

            // The message idx is added to history on display as well as on click.
            FPUtility.getInstance().addToHistory(getArguments().getString(CampaignMessage.IDX));
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Drops the pending auto-dismiss; onResume queues a fresh 3 s timer.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Width comes from getMinScreenSize and height wraps the content; this is applied on every
        // resume.
        getDialog().getWindow().setLayout(
                FPUtility.getInstance().getMinScreenSize(getActivity()),
                WindowManager.LayoutParams.WRAP_CONTENT
        );

        // hasMessages stops a second timer from being queued while one is pending.
        if(handler != null && !handler.hasMessages(1000))
            handler.sendEmptyMessageDelayed(1000, 3000);
    }

    public void setCampaignListener(OnCampaignClickListener listener){

        this.listener = listener;
    }

    /**
     * Slides the window up until it is fully above the top edge (container height plus status bar)
     * in 100 ms, then dismisses; container must already be set by onViewCreated.
     */
    public final void dismissWithAnimation() {

        int height = container.getHeight();

        getDecorView().animate()
                .y(-(height + FPUtility.getInstance().getStatusBarHeight(getContext())))
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dismiss();
                    }
                }).start();
    }

    /**
     * Every animation moves the dialog window's decor view, so the whole window slides, not only
     * the card.
     */
    public final View getDecorView() {

        return getDialog().getWindow().getDecorView();
    }

    /**
     * Ends the slide-in: clears the listener on the view's reused animator so later drag and snap
     * animations do not fire it again, then queues the 3 s auto-dismiss.
     */
    static class SlideInEndListener extends AnimatorListenerAdapter {
        public final FPPushStylePopup popup;

        public SlideInEndListener(FPPushStylePopup popup) {
            this.popup = popup;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            this.popup.getDecorView().animate().setListener(null);
            this.popup.handler.sendEmptyMessageDelayed(1000, 3000L);
        }
    }
}
