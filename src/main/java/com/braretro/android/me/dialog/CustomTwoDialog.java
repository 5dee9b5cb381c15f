/*
 * Shows a non-cancelable dialog with a caller-set title and description and two caller-labelled
 * buttons. Each button closes the dialog and then calls the matching method of an optional
 * listener. Callers fill one instance through the nested builder or the setters before showing it.
 * onActivityCreated copies the stored values into the views that onCreateView inflated, and does
 * so only once. Setter calls made after that update the fields but not the screen.
 */
package com.braretro.android.me.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.braretro.android.me.R;

public class CustomTwoDialog extends DialogFragment {
    private String title;
    private String positiveBtnText;
    private String negativeBtnText;
    private String description;

    private CustomTwoDialogListener listener;

    public interface CustomTwoDialogListener {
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
            // Plain text with no span, so the whole title uses the layout's color.
            titleText.setText(title);

            TextView descriptionText = view.findViewById(R.id.text_description);
            descriptionText.setText(description);

            Button positiveBtn = view.findViewById(R.id.btn_positive);
            positiveBtn.setText(positiveBtnText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissal is requested before the callback, so the listener sees a dialog
                    // that is already closing. Without a listener, the press only closes it.
                    dismiss();
                    if(listener != null) listener.onClickPositiveBtn();
                }
            });

            Button negativeBtn = view.findViewById(R.id.btn_negative);
            negativeBtn.setText(negativeBtnText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This mirrors the positive path: one press, one close, then at most one call
                    // to onClickNegativeBtn.
                    dismiss();
                    if(listener != null) listener.onClickNegativeBtn();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because DialogFragment puts the returned view into its dialog
        // itself.
        View rootView = inflater.inflate(R.layout.dialog_two_custom, container, false);
        // Back press and outside touches do not dismiss, so the caller always gets one of the two
        // callbacks when a listener is set, unless the system re-creates the dialog.
        setCancelable(false);
        return rootView;
    }

    public void setBtnClickListener(CustomTwoDialogListener listener) { this.listener = listener; }
    public void setTitle(String title) { this.title = title; }
    public void setPositiveBtnText(String positiveBtnText) { this.positiveBtnText = positiveBtnText; }
    public void setNegativeBtnText(String negativeBtnText) { this.negativeBtnText = negativeBtnText; }
    public void setDescription(String description) { this.description = description; }

    public static class CustomTwoDialogBuilder {
        /**
         * The builder owns one instance from the start, and every setter mutates it. create
         * returns that same object each time, so two create calls share one dialog.
         */
        private CustomTwoDialog dialog = new CustomTwoDialog();

        public CustomTwoDialogBuilder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public CustomTwoDialogBuilder setPositiveBtnText(String positiveText) {
            dialog.setPositiveBtnText(positiveText);
            return this;
        }

        public CustomTwoDialogBuilder setNegativeBtnText(String negativeText) {
            dialog.setNegativeBtnText(negativeText);
            return this;
        }

        public CustomTwoDialogBuilder setDescription(String description) {
            dialog.setDescription(description);
            return this;
        }

        public CustomTwoDialogBuilder setBtnClickListener(CustomTwoDialogListener listener) {
            dialog.setBtnClickListener(listener);
            return this;
        }

        public CustomTwoDialog create() { return dialog; }
    }

    @Override
    public int getTheme() {
        // DialogFragment creates its Dialog window with this style.
        return R.style.RoundedCornersDialog;
    }

}
