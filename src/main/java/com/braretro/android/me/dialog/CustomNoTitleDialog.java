/*
 * Shows a non-cancelable message made of only a description and one button. Pressing the button
 * closes the dialog and then notifies an optional listener. The nested builder stores both texts
 * and the listener in a single instance. onActivityCreated writes them into the layout that
 * onCreateView inflated, so setter calls made later do not reach views that are already filled.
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

public class CustomNoTitleDialog extends DialogFragment {
    private String positiveBtnText;
    private String description;

    private CustomNoTitleListener listener;

    public interface CustomNoTitleListener {
        void onClickPositiveBtn();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog the system re-creates has lost its texts and listener, so it closes at once.
        if (savedInstanceState != null) { dismiss(); return; }

        View view = getView();

        if(view != null) {
            TextView descriptionText = view.findViewById(R.id.text_description);
            descriptionText.setText(description);

            Button positiveBtn = view.findViewById(R.id.btn_positive);
            positiveBtn.setText(positiveBtnText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the listener runs; if no listener was set,
                    // the press just closes it.
                    dismiss();
                    if(listener != null) listener.onClickPositiveBtn();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because DialogFragment places the view in its dialog itself.
        View rootView = inflater.inflate(R.layout.dialog_no_title_one_custom, container, false);
        // With cancel disabled, the button or a dismiss call from code is the only way out.
        setCancelable(false);
        return rootView;
    }

    public void setBtnClickListener(CustomNoTitleListener listener) { this.listener = listener; }
    public void setPositiveBtnText(String positiveBtnText) { this.positiveBtnText = positiveBtnText; }
    public void setDescription(String description) { this.description = description; }

    public static class CustomNoTitleBuilder {
        /**
         * One instance per builder; the setters mutate it and create returns that same object
         * every time.
         */
        private CustomNoTitleDialog dialog = new CustomNoTitleDialog();

        public CustomNoTitleBuilder setPositiveBtnText(String positiveText) {
            dialog.setPositiveBtnText(positiveText);
            return this;
        }

        public CustomNoTitleBuilder setDescription(String description) {
            dialog.setDescription(description);
            return this;
        }

        public CustomNoTitleBuilder setBtnClickListener(CustomNoTitleListener listener) {
            dialog.setBtnClickListener(listener);
            return this;
        }

        public CustomNoTitleDialog create() { return dialog; }
    }

    @Override
    public int getTheme() {
        // This style is applied by DialogFragment when it creates the Dialog window.
        return R.style.RoundedCornersDialog;
    }

}
