/*
 * Shows a non-cancelable notice with a fixed title, a caller-set description and two buttons. The
 * first word of the title is tinted. Each button closes the dialog before calling an optional
 * listener. A nested builder fills a single instance ahead of showing it, and onActivityCreated
 * copies the stored texts into the views that onCreateView inflated. While the view exists, the
 * dialog also sets an input-method flag on the hosting activity's window and clears it again in
 * onDestroyView, so those two steps must stay paired.
 */
package com.braretro.android.me.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.braretro.android.me.R;

public class CustomImageDialog extends DialogFragment {
    private String title;
    private String positiveBtnText;
    private String negativeBtnText;
    private String description;

    private CustomImageDialogListener listener;

    public interface CustomImageDialogListener {
        void onClickPositiveBtn();
        void onClickNegativeBtn();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog the system re-creates has lost its texts and listener, so it closes at once.
        if (savedInstanceState != null) { dismiss(); return; }

        View view = getView();

        if(view != null) {
            TextView titleText = view.findViewById(R.id.text_title);
            Spannable span = new SpannableString("업데이트 알림");
            // The bounds 0 and 4, with the end excluded, tint the first four characters, which is
            // the first word of this fixed title. If the string changes, these bounds must still
            // fit it, or setSpan throws.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#7632FF")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            titleText.setText(span);

            TextView descriptionText = view.findViewById(R.id.text_description);
            descriptionText.setText(description);

            Button positiveBtn = view.findViewById(R.id.btn_positive);
            positiveBtn.setText(positiveBtnText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed before the listener runs; without a listener, a press
                    // only closes the dialog.
                    dismiss();
                    if(listener != null) listener.onClickPositiveBtn();
                }
            });

            Button negativeBtn = view.findViewById(R.id.btn_negative);
            negativeBtn.setText(negativeBtnText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Same order as the positive button, so each press yields at most one
                    // callback.
                    if(listener != null) listener.onClickNegativeBtn();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because DialogFragment attaches the returned view to its own
        // dialog.
        View rootView = inflater.inflate(R.layout.dialog_image_custom, container, false);

        // Sets the flag on the host activity window, not on the dialog; onDestroyView clears it
        // when the dialog closes.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Back presses and outside touches are ignored, so only a button press or code can close
        // this dialog.
        setCancelable(false);
        return rootView;
    }

    /**
     * This runs on every view teardown, including a re-created dialog that onActivityCreated
     * closes at once. That way each flag set in onCreateView gets a matching clear here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clearFlags removes only this bit and leaves the activity window's other flags as they
        // were.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void setBtnClickListener(CustomImageDialogListener listener) { this.listener = listener; }
    public void setTitle(String title) { this.title = title; }
    public void setPositiveBtnText(String positiveBtnText) { this.positiveBtnText = positiveBtnText; }
    public void setNegativeBtnText(String negativeBtnText) { this.negativeBtnText = negativeBtnText; }
    public void setDescription(String description) { this.description = description; }

    public static class CustomImageDialogBuilder {
        /**
         * One instance is created with the builder and every setter mutates it. create hands back
         * that same object each time it is called.
         */
        private CustomImageDialog dialog = new CustomImageDialog();

        public CustomImageDialogBuilder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public CustomImageDialogBuilder setPositiveBtnText(String positiveText) {
            dialog.setPositiveBtnText(positiveText);
            return this;
        }

        public CustomImageDialogBuilder setNegativeBtnText(String negativeText) {
            dialog.setNegativeBtnText(negativeText);
            return this;
        }

        public CustomImageDialogBuilder setDescription(String description) {
            dialog.setDescription(description);
            return this;
        }

        public CustomImageDialogBuilder setBtnClickListener(CustomImageDialogListener listener) {
            dialog.setBtnClickListener(listener);
            return this;
        }

        public CustomImageDialog create() { return dialog; }
    }

    @Override
    public int getTheme() {
        // DialogFragment uses this style for the Dialog window it creates.
        return R.style.RoundedCornersDialog;
    }

}
