package com.evroren.celcoin.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The PIN asked before a transaction: four digits at least, and a warning when it uses the post-paid limit. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmaPinDialogTest {

    /** Stands for a payment screen that asks for the PIN before paying. */
    public static class PaymentScreen extends FragmentActivity implements ConfirmaPinDialogFragment.PinConfirmListener {
        Boolean confirmed;
        String pin;

        @Override
        public void onPinEntered(boolean confirmPin, String strPin) {
            confirmed = confirmPin;
            pin = strPin;
        }
    }

    private ConfirmaPinDialogFragment open(PaymentScreen screen, double value) {
        screen.setTheme(R.style.AppTheme);
        ConfirmaPinDialogFragment dialog = new ConfirmaPinDialogFragment();
        dialog.titleText = "Pagamento de conta";
        dialog.transactionValue = value;
        dialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
        dialog.show(screen.getSupportFragmentManager(), "pin");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void aShortPinIsRefusedAndAFullOneReachesTheScreen() {
        PaymentScreen screen = Robolectric.buildActivity(PaymentScreen.class).setup().get();
        ConfirmaPinDialogFragment dialog = open(screen, 35.0);
        EditText pin = dialog.getView().findViewById(R.id.txt_your_name);

        pin.setText("482");
        dialog.getView().findViewById(R.id.pin_confirm_button).performClick();
        assertEquals("O PIN deve possuir 4 dígitos", pin.getError().toString());
        assertNull(screen.confirmed);

        pin.setText("4821");
        dialog.getView().findViewById(R.id.pin_confirm_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.confirmed);
        assertEquals("4821", screen.pin);
    }

    @Test
    public void aServiceBeyondTheBalanceWarnsOfThePostPaidLimit() {
        PaymentScreen screen = Robolectric.buildActivity(PaymentScreen.class).setup().get();
        screen.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgSaldoDisplay", "20.00").putString("CfgLimitePosPagoDisplay", "100.00").commit();

        assertEquals(View.GONE, open(screen, 10.0).getView().findViewById(R.id.txt_mensagem_pos_pago).getVisibility());
        assertEquals(View.VISIBLE, open(screen, 35.0).getView().findViewById(R.id.txt_mensagem_pos_pago).getVisibility());
    }
}
