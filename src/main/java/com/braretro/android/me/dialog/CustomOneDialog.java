/*
 * Shows a non-cancelable dialog with a caller-set title, description and one button. Pressing the
 * button closes the dialog and then calls the optional listener. Values are stored through the
 * nested builder or the setters before showing. They reach the views only in onActivityCreated,
 * after onCreateView has inflated the layout, so later setter calls do not change a dialog that is
 * already on screen.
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

public class CustomOneDialog extends DialogFragment {
    private String title;
    private String positiveBtnText;
    private String description;

    private CustomOneDialogListener listener;

    public interface CustomOneDialogListener {
        void onClickPositiveBtn();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog the system re-creates has lost its texts and listener, so it closes at once.
        if (savedInstanceState != null) { dismiss(); return; }

        View view = getView();

        if(view != null) {
            TextView titleText = view.findViewById(R.id.text_title);
            // The title is plain text taken from the field; if it was never set, null is passed
            // on.
            titleText.setText(title);

            TextView descriptionText = view.findViewById(R.id.text_description);
            descriptionText.setText(description);

            Button positiveBtn = view.findViewById(R.id.btn_positive);
            positiveBtn.setText(positiveBtnText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed first and the callback follows; with no listener, the
                    // press only closes the dialog.
                    dismiss();
                    if(listener != null) listener.onClickPositiveBtn();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because DialogFragment attaches the returned view to its dialog.
        View rootView = inflater.inflate(R.layout.dialog_one_custom, container, false);
        // Back presses and outside touches do not close it, so the only ways out are the button or
        // dismiss from code.
        setCancelable(false);
        return rootView;
    }

    public void setBtnClickListener(CustomOneDialogListener listener) { this.listener = listener; }
    public void setTitle(String title) { this.title = title; }
    public void setPositiveBtnText(String positiveBtnText) { this.positiveBtnText = positiveBtnText; }
    public void setDescription(String description) { this.description = description; }

    public static class CustomOneDialogBuilder {
        /**
         * The builder wraps one instance created here. Each setter changes it, and create returns
         * it, so two create calls give the same dialog.
         */
        private CustomOneDialog dialog = new CustomOneDialog();

        public CustomOneDialogBuilder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public CustomOneDialogBuilder setPositiveBtnText(String positiveText) {
            dialog.setPositiveBtnText(positiveText);
            return this;
        }

        public CustomOneDialogBuilder setDescription(String description) {
            dialog.setDescription(description);
            return this;
        }

        public CustomOneDialogBuilder setBtnClickListener(CustomOneDialogListener listener) {
            dialog.setBtnClickListener(listener);
            return this;
        }

        public CustomOneDialog create() { return dialog; }
    }

    @Override
    public int getTheme() {
        // DialogFragment uses this style for the Dialog it builds.
        return R.style.RoundedCornersDialog;
    }

}
