/*
 * Shows a campaign image in a centred, title-less dialog with three tappable areas: "not today",
 * close, and the image itself. The caller sets a bitmap and an optional listener through the
 * setters, then shows the fragment. Its arguments carry c_idx and m_idx. In onViewCreated the
 * bitmap is scaled to the usable width, and a campaign view is reported through BelnoVexManager.
 * onClick turns the arguments into JSON, records history or reports the click depending on the
 * tapped view, notifies the listener and always dismisses. onResume then sizes the window to the
 * shorter screen side.
 */
package com.belnovex.android;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.belnovex.android.interfaces.OnCampaignClickListener;

import org.json.JSONObject;

public class FPCenterPopup extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    /**
     * Read in onViewCreated, so setImage must run before the view is created; there it is replaced
     * by the scaled copy.
     */
    public Bitmap image;
    /**
     * Optional; every callback to it is guarded by a null check, so a missing listener only skips
     * notification.
     */
    public OnCampaignClickListener listener;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns the empty extras, so view models created for this fragment receive no creation
        // extras.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fp_center_style_layout, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Removing the title bar and giving the window a transparent background leaves only the
        // inflated layout visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void onClick(View v) {
        FPUtility fpUtil = FPUtility.getInstance();
        // Built once per click; the same JSON object goes to whichever listener method the tapped
        // view selects.
        JSONObject jsonObject = fpUtil.bundleToJson(getArguments());

        int compareId = v.getId();
        if (v.getId() == R.id.btn_today_close) {
            FPUtility.getInstance().addToHistory(getArguments().getString("m_idx"));
            if (listener != null) listener.onNotToday(jsonObject);
        } else if (v.getId() == R.id.btn_close) {
            if (listener != null) listener.onClose(jsonObject);
        } else if (compareId == R.id.imgv_image) {
            if (getArguments() != null) {
                FPUtility.getInstance().addToHistory(getArguments().getString("m_idx"));
                // The click report's result is ignored, since both callbacks are empty; history is
                // written before the report is sent.
                BelnoVexManager.getInstance(getContext()).reportCampaignClick(getArguments().getString("c_idx"),
                        getArguments().getString("m_idx"), new BelnoVexManager.OnApiListener() {
                            @Override
                            public void onReady(JSONObject result) { }

                            @Override
                            public void onFailure(Throwable e) { }

                        });
            }
            if (listener != null) listener.onClick(jsonObject);
        }

        // Runs for every click, including ids that match no branch, so any handled tap closes the
        // dialog.
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View btnTodayClose = view.findViewById(R.id.btn_today_close);
        View btnClose = view.findViewById(R.id.btn_close);
        View rlContainer = view.findViewById(R.id.container);
        ImageView imgvImage = view.findViewById(R.id.imgv_image);

        btnTodayClose.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        imgvImage.setOnClickListener(this);

        if (getArguments() != null) {
            // Usable width is the shorter screen side minus the container's left and right
            // margins, e.g. 1080 - (40 + 40) = 1000.
            int marginX = 0;
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) rlContainer.getLayoutParams();
            if (lp != null) {
                marginX = lp.leftMargin;
                marginX += lp.rightMargin;
            }
            int minSize = FPUtility.getInstance().getMinScreenSize(getActivity());
            minSize -= marginX;

            // With no bitmap the dialog closes before any sizing or view report happens.
            if (image == null) {
                this.dismiss();
                return;
            }

            // Scales keeping the aspect ratio so the width becomes minSize, e.g. a 500x250 bitmap
            // with minSize 1000 gives scale 2.0 and 1000x500.
            if (minSize != image.getWidth()) {
                float scale = (float) minSize / (float) image.getWidth();
                image = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), true);
            }

            // Height is recomputed from the scaled bitmap, e.g. 500 * 1000 / 1000 = 500. The
            // view's height thus matches a minSize-wide image even if the float cast truncated the
            // width.
            int adjHeight = image.getHeight() * minSize / image.getWidth();
            ViewGroup.LayoutParams imgvImageLayoutParms = imgvImage.getLayoutParams();
            imgvImageLayoutParms.height = adjHeight;

            imgvImage.setImageBitmap(image);

            if(getArguments() != null) {
                // Sent once per view creation; success and failure are both ignored.
                BelnoVexManager.getInstance(getContext()).reportCampaignView(
                		getArguments().getString("c_idx"), getArguments().getString("m_idx"), new BelnoVexManager.OnApiListener() {
							
							@Override
							public void onReady(JSONObject result) {
								
							}
							
							@Override
							public void onFailure(Throwable e) {
								
							}
						});
            }
        }
    }

    public void setCampaignListener(OnCampaignClickListener listener) {
        this.listener = listener;
    }

    /**
     * Has to be called before the fragment is shown, because onViewCreated dismisses when no
     * bitmap is set.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog when the fragment is destroyed, also after the state was saved.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, after onViewCreated, so the window width follows the shorter
        // screen side while the height fills the screen.
        Window window = getDialog().getWindow();
        int minSize = FPUtility.getInstance().getMinScreenSize(getActivity());
        window.setLayout(minSize, WindowManager.LayoutParams.MATCH_PARENT);
    }

}
