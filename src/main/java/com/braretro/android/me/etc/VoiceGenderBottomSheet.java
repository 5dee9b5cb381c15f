/*
 * Bottom sheet that lets the user pick a text-to-speech voice from three buttons. On creation it
 * marks the button matching the stored ttsVoice preference. A tap marks that button, passes its
 * label to the hosting activity through OnVoiceSelectedListener, and dismisses the sheet.
 * Checkmark views are found through rootView, so onViewCreated must store it before any checkmark
 * is updated.
 */
package com.braretro.android.me.etc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braretro.android.me.R;

public class VoiceGenderBottomSheet extends BottomSheetDialogFragment {

    private View rootView;
    /**
     * Set in onAttach from the host context, which must implement the interface.
     */
    private OnVoiceSelectedListener listener;
    /**
     * Replaced in onViewCreated by the button for the stored preference before any click can
     * happen.
     */
    private int selectedButtonId = R.id.button_female;

    public interface OnVoiceSelectedListener {
        void onVoiceSelected(String voice);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with
        // ClassCastException, not later on the first click.
        if (context instanceof OnVoiceSelectedListener) {
            listener = (OnVoiceSelectedListener) context;
        } else {
            throw new ClassCastException(context + " must implement OnVoiceSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_gender_bottom_sheet, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(com.braretro.android.me.R.id.design_bottom_sheet);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);

            // The sheet opens fully expanded and stays there, because it cannot be swiped away or
            // dragged. The peek height is given in pixels.
            behavior.setPeekHeight(600);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
            behavior.setDraggable(false);

            // Set the background dim color if needed
            bottomSheet.setBackgroundColor(0x66000000); // 60% transparent black
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        setUpButtons(view);
        setInitialSelection(view);

        view.findViewById(R.id.button_cancel).setOnClickListener(v -> onCancelClicked(v));
    }

    private void setUpButtons(View view) {
        // Each label is both the value reported to the listener and the value setInitialSelection
        // compares against the preference, so the strings in the two places must match.
        setUpButton(view, R.id.button_female, "여자");
        setUpButton(view, R.id.button_male, "남자");
        setUpButton(view, R.id.button_system, "시스템");
    }

    /**
     * Binds one click handler per button; the handler closes the sheet after reporting, so each
     * choice takes a single tap.
     */
    private void setUpButton(View view, int buttonId, String voiceOption) {
        view.findViewById(buttonId).setOnClickListener(v -> {
            selectedButtonId = buttonId;
            updateCheckmark(view, buttonId);
            sendResultToActivity(voiceOption);
        });
    }

    private void setInitialSelection(View view) {
        // Reads ttsVoice from the preference file named "test"; this sheet only reads it. A
        // missing key counts as the female label, and any value other than the female or male
        // label selects the system button.
        SharedPreferences prefs = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
        String ttsVoice = prefs.getString("ttsVoice", "여자");
        int initialSelection;

        if (ttsVoice.equals("여자")) {
            initialSelection = R.id.button_female;
        } else if (ttsVoice.equals("남자")) {
            initialSelection = R.id.button_male;
        } else {
            initialSelection = R.id.button_system;
        }

        // selectedButtonId is assigned before updateCheckmark, so the hide and the show both
        // target this button, and its checkmark ends visible.
        selectedButtonId = initialSelection;
        updateCheckmark(view, initialSelection);
    }

    /**
     * Hides the checkmark of whichever button selectedButtonId holds at call time, then shows the
     * checkmark for buttonId.
     */
    private void updateCheckmark(View view, int buttonId) {
        hideCheckmark(selectedButtonId);
        showCheckmark(buttonId);
    }

    private void hideCheckmark(int buttonId) {
        setCheckmarkVisibility(buttonId, View.GONE);
    }

    private void showCheckmark(int buttonId) {
        setCheckmarkVisibility(buttonId, View.VISIBLE);
    }

    /**
     * The lookup goes through rootView, the view saved in onViewCreated.
     */
    private void setCheckmarkVisibility(int buttonId, int visibility) {
        int checkmarkId = getCheckmarkId(buttonId);
        if (checkmarkId != View.NO_ID) {
            rootView.findViewById(checkmarkId).setVisibility(visibility);
        }
    }

    /**
     * Maps each voice button to its checkmark view; View.NO_ID means no checkmark and is skipped by
     * setCheckmarkVisibility.
     */
    private int getCheckmarkId(int buttonId) {
        if (buttonId == R.id.button_female) {
            return R.id.checkmark_female;
        } else if (buttonId == R.id.button_male) {
            return R.id.checkmark_male;
        } else if (buttonId == R.id.button_system) {
            return R.id.checkmark_system;
        }
        return View.NO_ID; // Invalid ID
    }

    private void sendResultToActivity(String selectedOption) {
        // The listener is called before dismiss(), so the host gets the choice while the sheet is
        // still attached.
        if (listener != null) {
            listener.onVoiceSelected(selectedOption);
        }
        dismiss();
    }

    /**
     * Cancelling only dismisses the sheet; no selection is reported.
     */
    private void onCancelClicked(View view) {
        dismiss();
    }
}
