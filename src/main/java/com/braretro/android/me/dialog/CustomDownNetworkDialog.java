/*
 * Shows a non-cancelable dialog with a fixed title, a caller-set description and two
 * caller-labelled buttons. The first word of the title is tinted. Each button closes the dialog
 * and then reports the press to an optional listener. Callers fill one fresh instance through the
 * nested builder, or the setters, before showing it. onCreateView inflates the layout, and
 * onActivityCreated then copies the stored strings into the views just once. A text set after that
 * point changes the field but not what is on screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.braretro.android.me.R;

public class CustomDownNetworkDialog extends DialogFragment {
    private String positiveBtnText;
    private String negativeBtnText;
    private String description;
    private ImageView networkImage;

    private CustomDownNetworkDialogListener listener;

    public interface CustomDownNetworkDialogListener {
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
            String title = "네트워크가 감지되지 않습니다.";

            TextView titleText = view.findViewById(R.id.text_title);

            Spannable span = new SpannableString(title);
            // The bounds 0 and 4, with the end excluded, tint characters 0 to 3, which is the
            // first word of the fixed title; the rest keeps the layout's color. Changing the title
            // string means rechecking these bounds, because an end past the string length makes
            // setSpan throw.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#7632FF")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            titleText.setText(span);

            networkImage = view.findViewById(R.id.networkImage);

            TextView descriptionText = view.findViewById(R.id.text_description);
            descriptionText.setText(description);

            Button positiveBtn = view.findViewById(R.id.btn_positive);
            positiveBtn.setText(positiveBtnText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed first and only then is the listener called; with no
                    // listener set, the button just closes the dialog.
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
                    // This mirrors the positive button, so each button press produces exactly one
                    // callback, or none when no listener is set.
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
        View rootView = inflater.inflate(R.layout.dialog_down_network_custom, container, false);
        // With cancel turned off, back presses and touches outside do not close the dialog, so it
        // ends only through one of the buttons or a dismiss call from code.
        setCancelable(false);
        return rootView;
    }

    public void setBtnClickListener(CustomDownNetworkDialogListener listener) { this.listener = listener; }
    public void setPositiveBtnText(String positiveBtnText) { this.positiveBtnText = positiveBtnText; }
    public void setNegativeBtnText(String negativeBtnText) { this.negativeBtnText = negativeBtnText; }
    public void setDescription(String description) { this.description = description; }

    public static class CustomDownNetworkDialogBuilder {
        /**
         * The builder makes one instance and every setter writes into it. create returns that same
         * instance, so calling create twice gives one shared dialog rather than two.
         */
        private CustomDownNetworkDialog dialog = new CustomDownNetworkDialog();

        public CustomDownNetworkDialogBuilder setPositiveBtnText(String positiveText) {
            dialog.setPositiveBtnText(positiveText);
            return this;
        }

        public CustomDownNetworkDialogBuilder setNegativeBtnText(String negativeText) {
            dialog.setNegativeBtnText(negativeText);
            return this;
        }

        public CustomDownNetworkDialogBuilder setDescription(String description) {
            dialog.setDescription(description);
            return this;
        }

        public CustomDownNetworkDialogBuilder setBtnClickListener(CustomDownNetworkDialogListener listener) {
            dialog.setBtnClickListener(listener);
            return this;
        }

        public CustomDownNetworkDialog create() { return dialog; }
    }

    @Override
    public int getTheme() {
        // DialogFragment applies this style when it builds the Dialog window that hosts the
        // inflated layout.
        return R.style.RoundedCornersDialog;
    }

}
