/*
 * Shows a non-cancelable dialog with a title, a body text and a progress bar that the caller
 * drives while work runs. It has no buttons, so code must dismiss it. The builder fills one
 * instance before it is shown. onActivityCreated copies the title and body into the views and
 * keeps a reference to the bar. After that, setBody and setProgress change the visible dialog
 * directly.
 */
package com.braretro.android.me.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.braretro.android.me.R;

public class CustomProgressDialog extends DialogFragment {
    private String title;
    private String body;
    private ProgressBar progressBar;

    private CustomProgressDialogBuilder listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog the system re-creates has lost its texts and listener, so it closes at once.
        if (savedInstanceState != null) { dismiss(); return; }

        View view = getView();

        if(view != null) {
            TextView titleText = view.findViewById(R.id.text_title);
            titleText.setText(title);

            TextView bodyText = view.findViewById(R.id.text_description);
            bodyText.setText(body);

            // The bar is stored only here, so until this runs setProgress is ignored and
            // getProgressBar returns null. The same holds for a re-created dialog that closes
            // early.
            progressBar = view.findViewById(R.id.loading_progress_bar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_progress_custom, container, false);
        // With cancel off and no button, the dialog stays until code calls dismiss.
        setCancelable(false);
        return rootView;
    }
    
    /**
     * Unlike setBody, this only stores the value, so a title set after the dialog is shown never
     * appears.
     */
    public void setTitle(String title) { this.title = title; }
    /**
     * Before the view exists, only the field changes and onActivityCreated shows it later.
     * Afterwards, the text view is updated in place as well. The builder calls this before
     * showing, so it takes the first path.
     */
    public void setBody(String body) {
        this.body = body;
        if (getView() == null) return;

        // update the text of a dialog that is already showing
        TextView bodyTextView = getView().findViewById(R.id.text_description);
        if (bodyTextView != null) bodyTextView.setText(this.body);
    }

    @Override
    public int getTheme() {
        return R.style.RoundedCornersDialog;
    }

    public static class CustomProgressDialogBuilder {
        /**
         * All builder setters write into this one instance, and create returns it unchanged.
         */
        private CustomProgressDialog dialog = new CustomProgressDialog();

        public CustomProgressDialogBuilder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public CustomProgressDialogBuilder setBody(String body) {
            dialog.setBody(body);
            return this;
        }
        
        public CustomProgressDialogBuilder setBtnClickListener(CustomProgressDialogBuilder listener) {
            dialog.listener = listener;
            return this;
        }

        public CustomProgressDialog create() {
            return dialog;
        }
    }

    /**
     * The value goes straight to the bar, which applies its own range. Calls made before the view
     * is set up are dropped, not queued.
     */
    public void setProgress(int progress) {
        if (progressBar != null) progressBar.setProgress(progress);
    }
    public ProgressBar getProgressBar() { return progressBar; }
}
