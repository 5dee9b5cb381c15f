/*
 * Bottom sheet offering thirteen speech-rate buttons, from 0.6x to 3.0x in steps of 0.2.
 * onViewCreated stores rootView, wires each button to its speed through two parallel arrays, then
 * marks the button matching the stored ttsSpeed preference. A tap marks the new button, reports
 * the float speed to the hosting activity through OnSpeedSelectedListener, and dismisses the
 * sheet. The speed list appears both in onViewCreated and in getButtonIdBySpeed, and
 * getCheckmarkId pairs each button with its checkmark, so adding a speed means changing all three
 * places.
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

public class VoiceSpeedBottomSheet extends BottomSheetDialogFragment {

    private View rootView;
    /**
     * Set in onAttach; the host activity must implement the interface.
     */
    private OnSpeedSelectedListener listener;
    private int selectedButtonId = R.id.button_speed_1_0; // Default to 1.0

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(float selectedSpeed);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host without the listener fails at attach time with ClassCastException.
        if (context instanceof OnSpeedSelectedListener) {
            listener = (OnSpeedSelectedListener) context;
        } else {
            throw new ClassCastException(context + " must implement OnSpeedSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_speed_bottom_sheet, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(com.braretro.android.me.R.id.design_bottom_sheet);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);

            // The sheet is shown fully expanded and fixed in place, because it cannot be swiped
            // away or dragged. The peek height is given in pixels.
            behavior.setPeekHeight(600);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
            behavior.setDraggable(false);

            // Set the background dim color if needed
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(0x66000000); // 60% transparent black
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must be set before the loop below, because setUpButton and the checkmark helpers
        // look views up through rootView.
        rootView = view;

        // speeds[i] pairs with buttonIds[i]. The loop runs over speeds.length, so both arrays must
        // keep the same order and length.
        float[] speeds = {0.6f, 0.8f, 1.0f, 1.2f, 1.4f, 1.6f, 1.8f, 2.0f, 2.2f, 2.4f, 2.6f, 2.8f, 3.0f};
        int[] buttonIds = {
                R.id.button_speed_0_6, R.id.button_speed_0_8, R.id.button_speed_1_0, R.id.button_speed_1_2,
                R.id.button_speed_1_4, R.id.button_speed_1_6, R.id.button_speed_1_8, R.id.button_speed_2_0,
                R.id.button_speed_2_2, R.id.button_speed_2_4, R.id.button_speed_2_6, R.id.button_speed_2_8,
                R.id.button_speed_3_0
        };

        // Set up all buttons
        for (int i = 0; i < speeds.length; i++) {
            int buttonId = buttonIds[i];
            float speed = speeds[i];
            setUpButton(buttonId, speed);
        }

        SharedPreferences prefs = requireActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
        // A missing preference gives 1.0, which maps to the 1.0x button.
        float ttsSpeed = prefs.getFloat("ttsSpeed", 1.0f);
        int initialSelection = getButtonIdBySpeed(ttsSpeed);

        // Assigning selectedButtonId first means updateCheckmark hides and then shows the same
        // checkmark, leaving it visible.
        selectedButtonId = initialSelection;
        updateCheckmark(initialSelection);

        view.findViewById(R.id.button_cancel).setOnClickListener(v -> onCancelClicked(v));
    }

    /**
     * Finds the button by exact float equality against the same literals used above. A stored
     * value written from one of these literals matches; for example, 1.4f hits index 4 and returns
     * button_speed_1_4. Any other value, such as 1.5f or a computed float that differs slightly
     * from a literal, falls back to the 1.0x button.
     */
    private int getButtonIdBySpeed(float speed) {
        float[] speeds = {0.6f, 0.8f, 1.0f, 1.2f, 1.4f, 1.6f, 1.8f, 2.0f, 2.2f, 2.4f, 2.6f, 2.8f, 3.0f};
        int[] buttonIds = {
                R.id.button_speed_0_6, R.id.button_speed_0_8, R.id.button_speed_1_0, R.id.button_speed_1_2,
                R.id.button_speed_1_4, R.id.button_speed_1_6, R.id.button_speed_1_8, R.id.button_speed_2_0,
                R.id.button_speed_2_2, R.id.button_speed_2_4, R.id.button_speed_2_6, R.id.button_speed_2_8,
                R.id.button_speed_3_0
        };

        for (int i = 0; i < speeds.length; i++) {
            if (speeds[i] == speed) {
                return buttonIds[i];
            }
        }
        return R.id.button_speed_1_0; // Default to 1.0x if not found
    }


    /**
     * Each lambda captures its own buttonId and speedValue, so a tap reports the speed of the
     * button that was tapped.
     */
    private void setUpButton(int buttonId, float speedValue) {
        rootView.findViewById(buttonId).setOnClickListener(v -> {
            selectedButtonId = buttonId;
            updateCheckmark(buttonId);
            sendResultToActivity(speedValue);
        });
    }

    private void updateCheckmark(int buttonId) {
        // View.NO_ID is never assigned here, since selectedButtonId always holds a button ID, so
        // the previous selection is always hidden.
        if (selectedButtonId != View.NO_ID) {
            hideCheckmark(selectedButtonId);
        }
        showCheckmark(buttonId);
    }

    /**
     * IDs without a checkmark map to View.NO_ID and are skipped, so no view lookup is made for
     * them.
     */
    private void hideCheckmark(int buttonId) {
        int checkmarkId = getCheckmarkId(buttonId);
        if (checkmarkId != View.NO_ID) {
            rootView.findViewById(checkmarkId).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same NO_ID guard as hideCheckmark.
     */
    private void showCheckmark(int buttonId) {
        int checkmarkId = getCheckmarkId(buttonId);
        if (checkmarkId != View.NO_ID) {
            rootView.findViewById(checkmarkId).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps each speed button to its checkmark view; any other ID gives View.NO_ID, which the show
     * and hide helpers skip.
     */
    private int getCheckmarkId(int buttonId) {
        switch (buttonId) {
            case R.id.button_speed_0_6: return R.id.checkmark_0_6;
            case R.id.button_speed_0_8: return R.id.checkmark_0_8;
            case R.id.button_speed_1_0: return R.id.checkmark_1_0;
            case R.id.button_speed_1_2: return R.id.checkmark_1_2;
            case R.id.button_speed_1_4: return R.id.checkmark_1_4;
            case R.id.button_speed_1_6: return R.id.checkmark_1_6;
            case R.id.button_speed_1_8: return R.id.checkmark_1_8;
            case R.id.button_speed_2_0: return R.id.checkmark_2_0;
            case R.id.button_speed_2_2: return R.id.checkmark_2_2;
            case R.id.button_speed_2_4: return R.id.checkmark_2_4;
            case R.id.button_speed_2_6: return R.id.checkmark_2_6;
            case R.id.button_speed_2_8: return R.id.checkmark_2_8;
            case R.id.button_speed_3_0: return R.id.checkmark_3_0;
            default: return View.NO_ID;
        }
    }

    /**
     * Reports the speed before dismiss(), so the host receives it while the sheet is still
     * attached; this class never writes ttsSpeed itself.
     */
    private void sendResultToActivity(float selectedSpeed) {
        if (listener != null) {
            listener.onSpeedSelected(selectedSpeed);
        }
        dismiss();
    }

    /**
     * Cancel closes the sheet without reporting a speed.
     */
    private void onCancelClicked(View view) {
        dismiss();
    }
}
