/*
 * Runs a four-slot PIN setup in two stages, entry and then confirmation. startPinSetup must run
 * first: it sets mode 2 and stage 1, and onKey throws while mode is still -1. Each digit key fills
 * the next slot of firstPin or confirmPin, depending on the stage, and the fourth digit runs
 * processPin. Stage 1 accepts only a strong PIN before moving to stage 2. Stage 2 compares both
 * PINs, reports the result to the PinSetupListener and returns to stage 1 on a mismatch.
 */
package com.evroren.celcoin.Views;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.celcoin.R;

/**
 * Uma view personalizada que processa entradas PIN.
 */
public class PinEntryView extends LinearLayout {

    // -1 = not set, 2 = setup
    private int mode = -1;

    /**
     * 1 while entering the new PIN, 2 while confirming it.
     */
    private int stage;
    private int[] firstPin = new int[4];
    private int[] confirmPin = new int[4];

    private TextView messageView;

    private PinImageView[] pinViews = new PinImageView[4];
    /**
     * Index of the last filled slot, from -1 when none is filled to 3 when all four are.
     */
    private int selectedIndex = -1;
    private PinSetupListener setupListener;

    public PinEntryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Concatenates the digits, so {1,3,5,7} gives "1357".
     */
    private String joinDigits(int[] digits) {
        String code = "";
        for (int i = 0; i < digits.length; i++) {
            code += digits[i];
        }
        return code;
    }

    private void initViews() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        View view = inflate(getContext(), R.layout.pin_entry, null);
        pinViews[0] = (PinImageView) view.findViewById(R.id.pe0);
        pinViews[1] = (PinImageView) view.findViewById(R.id.pe1);
        pinViews[2] = (PinImageView) view.findViewById(R.id.pe2);
        pinViews[3] = (PinImageView) view.findViewById(R.id.pe3);
        messageView = (TextView) view.findViewById(R.id.tvMessage);
        addView(view, params);
    }

    /**
     * Also vibrates; it runs on the weak-PIN and mismatch paths.
     */
    private void clearPinViews() {
        for (PinImageView pinView : pinViews) {
            pinView.clearState();
        }
        vibrateError();
    }

    private void handleKey(PinKeyboardView.PinKeyboardButton key) {
        if (mode == 2) {
            handleKeyInput(key);
        }
    }

    private void processPin() {
        switch (mode) {
            case 2:
                if (stage == 1) {
                    // A weak PIN clears the slots with a vibration, resets the stored digits to -1
                    // and stays in stage 1 with the weak-PIN message. A strong PIN is sent to the
                    // listener through onPinConfirmed, and entry restarts for confirmation.
                    if (isStrongPin(joinDigits(firstPin))) {
                        messageView.setText(R.string.confirm_pin);
                        stage = 2;
                        if (setupListener != null) {
                            setupListener.onPinConfirmed(joinDigits(firstPin));
                        }
                    } else {
                        clearPinViews();
                        stage = 1;
                        messageView.setText(R.string.pin_weak);
                        resetPins();
                    }
                    clearSelection();

                } else if(stage == 2){
                    String pinConfirm = "";
                    boolean pinDigitsMatch = true;
                    // pinConfirm collects firstPin's digits one by one. It is complete only when
                    // all four match, which is the only case in which it is passed on.
                    for (int i = 0; i < 4; i++) {
                        pinConfirm += firstPin[i];

                        if (firstPin[i] != confirmPin[i]) {
                            pinDigitsMatch = false;
                            break;
                        }
                    }

                    if (pinDigitsMatch) {
                        if (setupListener != null) {
                            setupListener.onPinEntered(pinConfirm);
                        }
                    } else {
                        // On a mismatch the listener receives the confirmation digits and then
                        // onSetupCancelled, and setup restarts from stage 1.
                        clearPinViews();
                        if (setupListener != null) {
                            setupListener.onPinMismatch(joinDigits(confirmPin));
                            setupListener.onSetupCancelled();
                        }
                        stage = 1;
                        messageView.setText(R.string.pin_mismatch);
                        clearSelection();
                        resetPins();
                    }

                }
                break;
        }
    }

    private void handleKeyInput(final PinKeyboardView.PinKeyboardButton key) {
        switch (key) {
            case BUTTON_0:
            case BUTTON_1:
            case BUTTON_2:
            case BUTTON_3:
            case BUTTON_4:
            case BUTTON_5:
            case BUTTON_6:
            case BUTTON_7:
            case BUTTON_8:
            case BUTTON_9:
                // clear error message for first pin selection
                if (selectedIndex == -1 && stage == 1) {
                    messageView.setText("");
                }
                // The pre-increment inside this guard keeps selectedIndex at most 3; from 1, for
                // example, it becomes 2 and the digit is stored at index 2.
                if (selectedIndex >= -1 && selectedIndex <= 2) {
                    pinViews[++selectedIndex].setSelected(true);

                    if (stage == 1)
                        firstPin[selectedIndex] = key.ordinal();
                    else if (stage == 2)
                        confirmPin[selectedIndex] = key.ordinal();
                }
                if (selectedIndex == 3) {
                    processPin();
                }
                break;
            case BUTTON_DELETE:
                // Delete only unmarks the last slot; its stored digit stays until the next key
                // overwrites it.
                if (selectedIndex > -1) {
                    pinViews[selectedIndex].setSelected(false);
                    selectedIndex--;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the selected index and, after a slight delay, clears the
     * selected state of all entries.
     */
    private void clearSelection() {
        selectedIndex = -1;
        // The 120 ms delay keeps the fourth slot marked briefly after processPin has run.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                for (PinImageView pinView : pinViews) {
                    pinView.setSelected(false);
                }
            }
        }, 120);
    }

    private void resetPins() {
        for (int i = 0; i < 4; i++) {
            // -1 marks a slot as unset.
            firstPin[i] = -1;
            confirmPin[i] = -1;
        }
    }

    //método para verificar se uma senha é forte ou não.
    private boolean isStrongPin(String pin) {
        // Rejects four equal digits and any run of four consecutive digits, ascending or
        // descending, including 7890 and 0987. So "1111" and "3456" fail, while "1357" passes.
        return pin.matches("^(?!(.)\\1{3})(?!0123|1234|2345|3456|4567|5678|6789|7890|0987|9876|8765|7654|6543|5432|4321|3210)\\d{4}$");
    }

    /**
     * Handles a key from the PIN keyboard.
     *
     * @param button The key selected.
     */
    public void onKey(PinKeyboardView.PinKeyboardButton button) throws Exception {
        if (mode == -1) {
            throw new Exception("Mode is not set");
        }
        handleKey(button);
    }

    public void startPinSetup() {
        resetPins();
        messageView.setText("");
        mode = 2;
        stage = 1;
    }

    public void vibrateError() {
        // For Vibrator, the first value is a wait and the second a vibration time, both in
        // milliseconds; -1 means the pattern does not repeat.
        long[] pattern = {100, 200};
        Vibrator vibrator = (Vibrator) getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
    }

    public void setSetupListener(PinSetupListener setupListener) {
        this.setupListener = setupListener;
    }
}
