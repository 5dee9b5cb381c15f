/*
 * Shows a campaign image in a material bottom sheet with "not today" and close controls. The vmode
 * argument picks a top ("ba") or bottom button group. Callers set the bitmap and listener through
 * the setters before showing the sheet. onViewCreated stores the container and image views in
 * fields, rounds the image's top corners and sizes the image. In portrait it scales to the shorter
 * screen side at once. In landscape it posts fitImageToHeight to run after layout. Each click
 * records history or reports the click through BelnoVexManager, notifies the optional listener and
 * dismisses.
 */
package com.belnovex.android;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.belnovex.android.interfaces.OnCampaignClickListener;

import org.json.JSONObject;

public class FPModalStylePopup extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Its only use is as the heightMargins argument to fitImageToHeight, where 0 means nothing is
     * subtracted from the screen height.
     */
    public final static int STYLE_DEFAULT = 0;
    public Bitmap image;
    public OnCampaignClickListener listener;

    /**
     * These three fields are only filled in onViewCreated, so fitImageToHeight must not run before
     * that.
     */
    public View rlContainer;
    public View llContainer;
    public ImageView imageView;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fp_modal_style_layout, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // ModalShowListener receives this fragment and is invoked when the dialog is shown.
        dialog.setOnShowListener(new ModalShowListener(this));

        return dialog;
    }

    public void onClick(View v) {
        FPUtility fpUtil = FPUtility.getInstance();
        // The arguments are converted once, and the same JSON goes to whichever listener method
        // the clicked view selects.
        JSONObject jsonObject = fpUtil.bundleToJson(getArguments());

        int compareId = v.getId();
        // Each action has two ids, one in the top group and one in the bottom group, because vmode
        // decides which group is visible.
        if (v.getId() == R.id.txtv_today_close || v.getId() == R.id.btn_today_close) {
            FPUtility.getInstance().addToHistory(getArguments().getString("m_idx"));
            if (listener != null) listener.onNotToday(jsonObject);
        } else if (v.getId() == R.id.imgv_close || v.getId() == R.id.btn_close) {
            if (listener != null) listener.onClose(jsonObject);
        } else if (compareId == R.id.imgv_image) {
            if (getArguments() != null) {
                FPUtility.getInstance().addToHistory(getArguments().getString("m_idx"));
                // The report's outcome is ignored; m_idx is added to history before the request is
                // made.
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

        // Every click that reaches here closes the sheet, including views matching no branch.
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Group grpTopButtons = view.findViewById(R.id.grp_top);
        Group grpBottomButtons = view.findViewById(R.id.grp_bottom);
        View txtvTodayClose = view.findViewById(R.id.txtv_today_close);
        View imgvClose = view.findViewById(R.id.imgv_close);
        View btnTodayClose = view.findViewById(R.id.btn_today_close);
        View btnClose = view.findViewById(R.id.btn_close);
        rlContainer = view.findViewById(R.id.rl_container);
        llContainer = view.findViewById(R.id.ll_container);
        imageView = view.findViewById(R.id.imgv_image);

        txtvTodayClose.setOnClickListener(this);
        imgvClose.setOnClickListener(this);
        btnTodayClose.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        imageView.setOnClickListener(this);
        //모서리 round 설정
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int cornerSize = (int) getContext().getResources().getDimension(R.dimen.fp_24dp);
                // The outline extends cornerSize below the view's bottom edge, so after clipping
                // only the two top corners appear rounded. The bottom corners fall outside the
                // view bounds.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + cornerSize, cornerSize);
            }
        });
        imageView.setClipToOutline(true);

        if (getArguments() != null) {
            // Only one group is made visible here. The other keeps whatever visibility the layout
            // gives it.
            if("ba".equalsIgnoreCase(getArguments().getString("vmode"))) {
                grpTopButtons.setVisibility(View.VISIBLE);
            } else {
                grpBottomButtons.setVisibility(View.VISIBLE);
            }

            // The sheet cannot be shown without a bitmap (a re-created sheet has none), so it
            // closes at once.
            if (image == null) {
                this.dismiss();
                return;
            }

            // In portrait the width becomes the shorter screen side, e.g. a 540x300 bitmap with
            // minSize 1080 scales by 2.0 to 1080x600. The image view and both containers are then
            // set to that width.
            if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
                int minSize = FPUtility.getInstance().getMinScreenSize(getActivity());

                if (minSize != image.getWidth()) {
                    float scale = (float) minSize / (float) image.getWidth();
                    image = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), true);
                }

                // Derived from the scaled bitmap so the height matches a minSize-wide image even
                // if the float cast truncated the width.
                int adjHeight = image.getHeight() * minSize / image.getWidth();
                ViewGroup.LayoutParams imgvImageLayoutParms = imageView.getLayoutParams();
                imgvImageLayoutParms.width = image.getWidth();
                imgvImageLayoutParms.height = adjHeight;

                rlContainer.getLayoutParams().width = image.getWidth();
                llContainer.getLayoutParams().width = image.getWidth();

                imageView.setImageBitmap(image);
            } else {
                //landscape일 때에는 image 사이즈에 맞춰서 width를 잡는다.
                if("ba".equalsIgnoreCase(getArguments().getString("vmode"))) {
                    // Posting defers the sizing until the container has been attached and laid
                    // out; the lambda runs on the view's message queue after onViewCreated
                    // returns.
                    rlContainer.post(() -> { fitImageToHeight(FPModalStylePopup.STYLE_DEFAULT); });
                } else {
                    llContainer.post(() -> { fitImageToHeight(FPModalStylePopup.STYLE_DEFAULT); });
                }
            }

            if(getArguments() != null) {
                // Reported once per view creation, after sizing in portrait but before the posted
                // landscape sizing runs.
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

    /**
     * Scales the bitmap so its height equals the screen height minus heightMargins. For example,
     * screen height 720 and a 600x400 bitmap give scale 1.8 and 1080x720, then adjWidth = 1080 *
     * 720 / 720 = 1080. Both containers take the scaled bitmap's width.
     */
    public final void fitImageToHeight(int heightMargins){
        int minSize = FPUtility.getInstance().getScreenHeight(getActivity());
        minSize -= heightMargins;

        if (minSize != image.getHeight()) {
            float scale = (float) minSize / (float) image.getHeight();
            image = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), true);
        }

        int adjWidth = image.getWidth() * minSize / image.getHeight();
        ViewGroup.LayoutParams imgvImageLayoutParms = imageView.getLayoutParams();
        imgvImageLayoutParms.width = adjWidth;
        imgvImageLayoutParms.height = image.getHeight();

        rlContainer.getLayoutParams().width = image.getWidth();
        llContainer.getLayoutParams().width = image.getWidth();

        imageView.setImageBitmap(image);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setCampaignListener(OnCampaignClickListener listener) {
        this.listener = listener;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
