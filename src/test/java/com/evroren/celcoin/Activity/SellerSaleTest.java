package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evroren.celcoin.Fragments.CardSaleFragment;
import com.evroren.celcoin.R;

import app.model2.TipoLancamento;
import app.model2.Transaction;
import app.session.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The seller types the sale amount on the keypad and the sale goes on to the card payment. */
@RunWith(RobolectricTestRunner.class)
public class SellerSaleTest {

    private static void press(View keyboard, String key) {
        ViewGroup rows = (ViewGroup) keyboard;
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                Button button = (Button) row.getChildAt(k);
                if (button.getText().toString().equals(key)) {
                    button.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no key " + key);
    }

    @Test
    public void theTypedAmountBecomesTheCardSale() {
        SellerMainActivity seller = Robolectric.buildActivity(SellerMainActivity.class,
                MainActivityTest.fromHomeMenu(R.id.main_menu_vender)).setup().get();
        View keyboard = seller.findViewById(R.id.sellerKeyboardView);
        View continueButton = seller.findViewById(R.id.button_continuar);

        press(keyboard, "5");
        assertFalse(continueButton.isEnabled());
        press(keyboard, "1");
        press(keyboard, "2");
        press(keyboard, "5");
        press(keyboard, "0");
        press(keyboard, "<");
        View amount = seller.findViewById(R.id.sellAmountEntryView);
        assertEquals("51", ((TextView) amount.findViewById(R.id.amount_integer_part)).getText().toString());
        assertEquals("25", ((TextView) amount.findViewById(R.id.amount_decimal_part)).getText().toString());
        assertTrue(continueButton.isEnabled());

        continueButton.performClick();

        Intent next = shadowOf(seller).getNextStartedActivity();
        assertEquals(SellerMeioPagamentoActivity.class.getName(), next.getComponent().getClassName());
        Transaction sale = next.getParcelableExtra("com.ws.VendaCartao");
        assertEquals(51.25, sale.getValue(), 0.001);
    }

    @Test
    public void aCreditSaleBelowTheInstallmentMinimumGoesToTheCardInOneInstallment() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the terminal's configuration as the last load kept it: installments of at least 10,00
        CacheManager.getInstance().init(RuntimeEnvironment.getApplication()).put("ConfiguracaoMaquineta", "{\"Status\":0,"
                + "\"ConfiguracaoMaquineta\":{\"valor_minimo_parcela\":10.0,\"numero_maximo_parcelas\":12},\"ConfiguracaoTaxasPagamentoBase\":[]}", 3600);
        Transaction sale = Transaction.create(5.0, "");
        sale.setPaymentMethod(TipoLancamento.CREDITO);
        SellerMeioPagamentoActivity payment = Robolectric.buildActivity(SellerMeioPagamentoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SellerMeioPagamentoActivity.class).putExtra("com.ws.VendaCartao", sale)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the merchant pays the installment fees
        ShadowDialog.getLatestDialog().findViewById(R.id.parcelamento_logista).performClick();
        payment.getSupportFragmentManager().executePendingTransactions();
        assertTrue(payment.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CardSaleFragment);
    }
}
