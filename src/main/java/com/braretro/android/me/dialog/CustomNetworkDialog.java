/*
 * Shows a non-cancelable dialog with a caller-set title, description and single button label.
 * Pressing the button closes the dialog and then calls the optional listener. Values go in through
 * the nested builder or the setters before the dialog is shown. onActivityCreated then copies
 * them, once, into the views that onCreateView inflated.
 */
package com.braretro.android.me.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.braretro.android.me.R;

public class CustomNetworkDialog extends DialogFragment {
    private String title;
    private String positiveBtnText;
    private String description;
    private ImageView networkImage;

    private CustomNetworkDialogListener listener;

    public interface CustomNetworkDialogListener {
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
            // The title is set as plain text, with no tint span, unlike the dialogs that have a
            // fixed title.
            titleText.setText(title);

            networkImage = view.findViewById(R.id.networkImage);

            TextView descriptionText = view.findViewById(R.id.text_description);
            descriptionText.setText(description);

            Button positiveBtn = view.findViewById(R.id.btn_positive);
            positiveBtn.setText(positiveBtnText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing comes first, then the single callback; because the dialog cannot be
                    // cancelled, this press is the only way a user closes it.
                    dismiss();
                    if(listener != null) listener.onClickPositiveBtn();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because DialogFragment adds the view to its dialog itself.
        View rootView = inflater.inflate(R.layout.dialog_network_custom, container, false);
        // Back presses and outside touches are ignored, so the dialog stays until the button is
        // pressed or code dismisses it.
        setCancelable(false);
        return rootView;
    }

    public void setBtnClickListener(CustomNetworkDialogListener listener) { this.listener = listener; }
    public void setTitle(String title) { this.title = title; }
    public void setPositiveBtnText(String positiveBtnText) { this.positiveBtnText = positiveBtnText; }
    public void setDescription(String description) { this.description = description; }

    public static class CustomNetworkDialogBuilder {
        /**
         * Every builder setter writes into this one instance, and create returns it unchanged, so
         * repeated create calls share one dialog.
         */
        private CustomNetworkDialog dialog = new CustomNetworkDialog();

        public CustomNetworkDialogBuilder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public CustomNetworkDialogBuilder setPositiveBtnText(String positiveText) {
            dialog.setPositiveBtnText(positiveText);
            return this;
        }

        public CustomNetworkDialogBuilder setDescription(String description) {
            dialog.setDescription(description);
            return this;
        }

        public CustomNetworkDialogBuilder setBtnClickListener(CustomNetworkDialogListener listener) {
            dialog.setBtnClickListener(listener);
            return this;
        }

        public CustomNetworkDialog create() { return dialog; }
    }

    @Override
    public int getTheme() {
        // DialogFragment builds its Dialog window with this style.
        return R.style.RoundedCornersDialog;
    }

}
