package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evroren.celcoin.R;

import app.payment.BoletoPayment;
import app.session.AbstractCachedRequest;
import app.session.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A bank slip's line typed digit by digit is masked as it goes and checked before the query. */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

    /** Bank 001, value 100,00, due factor 9000; its three field digits and general digit are right. */
    private static final String LINE = "00190000090123456789701234567897190000000010000";

    private static EditText type(String digits) {
        Intent intent = new Intent("CELCOIN_PAGAMENTO_CONTAS_1");
        assertEquals(Pagamento1Activity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Pagamento1Activity bill = Robolectric.buildActivity(Pagamento1Activity.class, intent).setup().get();
        EditText field = bill.findViewById(R.id.pagamentos1_edt_linha_digitavel);
        for (char digit : digits.toCharArray()) {
            field.append(String.valueOf(digit));
        }
        return field;
    }

    @Test
    public void aTypedLineIsMaskedIntoItsFields() {
        EditText field = type(LINE);
        assertEquals("00190.00009 01234.567897\n01234.567897 1 90000000010000", field.getText().toString());
    }

    @Test
    public void aWrongCheckDigitIsRefusedBeforeTheQuery() {
        EditText field = type(LINE.substring(0, 9) + "5" + LINE.substring(10));
        ((android.app.Activity) field.getContext()).findViewById(R.id.pagamentos1_btn_confirmar).performClick();
        assertEquals("Código de barras inválido", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAmountLeftWithTwoCharactersKeepsItsCents() {
        Pagamento2Activity bill = Robolectric.buildActivity(Pagamento2Activity.class, new Intent().putExtra("valor", 100.0)
                .putExtra("cedente", "Banco do Brasil").putExtra("dataVencimento", "20300110").putExtra("codigoBarras", LINE)).setup().get();
        EditText amount = bill.findViewById(R.id.pagamentos2_edt_valor);
        amount.setText("0,");
        assertEquals("0,00", amount.getText().toString());
        amount.setText("10");
        assertEquals("0,10", amount.getText().toString());
    }

    @Test
    public void theCardPaymentStartsWithTheDebitOption() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgTelefoneCadastro", "+5511987654321").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Pagamento2Activity bill = Robolectric.buildActivity(Pagamento2Activity.class, new Intent().putExtra("valor", 100.0)
                .putExtra("cedente", "Banco do Brasil").putExtra("dataVencimento", "20300110").putExtra("codigoBarras", LINE)).setup().get();
        // the payment rules as the server sends them: debit, paid by the merchant
        AbstractCachedRequest rules = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(RequestManager.class, "instance"), "walletRequest");
        rules.onResponse(new JSONObject().put("", 0).put("ListaRegraPagamentos", new JSONArray().put(new JSONObject("{\"formaPagamentoId\":2,"
                + "\"formaPagamento\":\"Débito\",\"id\":7,\"taxaPagamento\":[],\"regraPagamentoTaxa\":[{\"tipoTaxaPagamentoId\":2,\"maxParcela\":1}]}"))));

        bill.findViewById(R.id.btn_pagamento_cartao).performClick();
        BoletoPayment payment = shadowOf(bill).getNextStartedActivity().getParcelableExtra("com.evroren.celcoin.model.BASE_DTO_EXTRA");
        assertEquals(7, payment.getSource().getId());
        assertEquals(2, payment.getExtra().getCostType().getPaymentTypeId());
    }
}
