package com.evroren.celcoin.Views;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;



import com.evroren.celcoin.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting up a PIN: weak PINs are refused, and the confirmation must repeat the first PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinEntryViewTest {

    private PinEntryView view;
    private TextView message;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        view = new PinEntryView(RuntimeEnvironment.getApplication(), null);
        message = view.findViewById(R.id.tvMessage);
        view.setSetupListener(new PinSetupListener() {
            @Override public void onPinConfirmed(String pin) { events.add("first " + pin); }
            @Override public void onPinMismatch(String pin) { events.add("confirmation " + pin); }
            @Override public void onPinEntered(String pin) { events.add("set " + pin); }
            @Override public void onSetupCancelled() { events.add("cancelled"); }
        });
        view.startPinSetup();
    }

    private void type(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            view.onKey(PinKeyboardView.PinKeyboardButton.values()[c - '0']);
        }
    }

    @Test
    public void weakPinsAreRefused() throws Exception {
        type("1234");
        type("7777");
        assertEquals(new ArrayList<String>(), events);
        assertEquals(view.getContext().getString(R.string.pin_weak), message.getText().toString());
    }

    @Test
    public void aConfirmationThatDiffersStartsOverAndAMatchingOneSetsThePin() throws Exception {
        type("2580");
        assertEquals(view.getContext().getString(R.string.confirm_pin), message.getText().toString());
        type("2581");
        assertEquals(view.getContext().getString(R.string.pin_mismatch), message.getText().toString());

        type("3071");
        type("3071");
        assertEquals(List.of("first 2580", "confirmation 2581", "cancelled", "first 3071", "set 3071"), events);
    }

    @Test
    public void deleteClearsTheLastDigit() throws Exception {
        type("25");
        view.onKey(PinKeyboardView.PinKeyboardButton.BUTTON_DELETE);
        type("780");
        assertEquals(List.of("first 2780"), events);
    }
}
