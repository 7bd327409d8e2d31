package com.evroren.celcoin.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The PIN dialogs refuse a missing PIN and hand a typed one to the screen that opened them. */
@RunWith(RobolectricTestRunner.class)
public class PinDialogTest {

    /** Stands for the card screen that opens the PIN dialog and receives the PIN. */
    public static class CardScreen extends FragmentActivity implements PinDialogFragment.PinListener {
        Boolean confirmed;
        String pin;

        @Override
        public void onPinEntered(boolean ok, String pin) {
            this.confirmed = ok;
            this.pin = pin;
        }
    }

    private PinDialogFragment open(CardScreen screen) {
        screen.setTheme(R.style.AppTheme);
        PinDialogFragment dialog = new PinDialogFragment();
        dialog.title = "Alterar PIN";
        dialog.message = "Digite o PIN atual";
        dialog.show(screen.getSupportFragmentManager(), "pin");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void anEmptyPinIsRefusedAndATypedOneReachesTheScreen() {
        CardScreen screen = Robolectric.buildActivity(CardScreen.class).setup().get();
        PinDialogFragment dialog = open(screen);
        EditText pin = dialog.getView().findViewById(R.id.edt_pin_celcoin);

        dialog.getView().findViewById(R.id.cartao_pin_confirm_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(pin.getError());
        assertNull(screen.confirmed);
        assertTrue(dialog.getDialog().isShowing());

        pin.setText("4821");
        dialog.getView().findViewById(R.id.cartao_pin_confirm_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.confirmed);
        assertEquals("4821", screen.pin);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("pin"));
    }

    @Test
    public void cancelReportsNoPin() {
        CardScreen screen = Robolectric.buildActivity(CardScreen.class).setup().get();
        PinDialogFragment dialog = open(screen);
        ((EditText) dialog.getView().findViewById(R.id.edt_pin_celcoin)).setText("12");

        dialog.getView().findViewById(R.id.cartao_pin_cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.confirmed);
    }
}
