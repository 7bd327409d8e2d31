package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.google.gson.Gson;

import app.model2.Transacao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A credit received by Pix is refunded up to its value, after the PIN. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    private DevolucaoTransactionDetailsActivity open() {
        Transacao received = new Gson().fromJson("{\"TransacaoId\":4512,\"Valor\":50.0,\"Data\":\"12/12/2026 10:00\",\"Descricao\":\"Pix recebido\","
                + "\"IndDebitoCredito\":\"C\",\"NomeDebito\":\"Maria\",\"IspbDebito\":\"0001\",\"InstituicaoDebito\":\"Banco\"}", Transacao.class);
        Intent intent = new Intent("CELCOIN_DEVOLUCAO_TRANSACTION_DETAILS").putExtra("TRANSACTION_DETAILS", received);
        return Robolectric.buildActivity(DevolucaoTransactionDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void theRefundIsCheckedAgainstTheReceivedValueBeforeThePin() {
        DevolucaoTransactionDetailsActivity refund = open();
        EditText amount = refund.findViewById(R.id.devolucao_edt_valor_devolucao_pix);
        assertEquals("4512", ((TextView) refund.findViewById(R.id.devolucao_txt_transacaoid)).getText().toString());

        amount.setText("60,00");
        refund.findViewById(R.id.devolucao_btn_continuar).performClick();
        assertEquals(refund.getString(R.string.devolucao_erro_valor_limite), amount.getError().toString());
        assertNull(refund.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));

        amount.setText("20,00");
        refund.findViewById(R.id.devolucao_btn_continuar).performClick();
        ShadowLooper.idleMainLooper();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) refund.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertEquals(20.0, pin.transactionValue, 0.001);
        assertTrue(pin.isAdded());
    }
}
