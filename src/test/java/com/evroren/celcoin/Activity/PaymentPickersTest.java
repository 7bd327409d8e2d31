package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;
import com.google.gson.Gson;

import app.model2.PaymentFee;
import app.model2.PaymentOption;
import app.payment.Transaction;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment method and cost type pickers hand the choice back to the confirmation screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPickersTest {

    private static final Gson GSON = new Gson();

    private static PaymentFee fee(int id, String name) {
        return GSON.fromJson("{\"tipoTaxaPagamentoId\":" + id + ",\"tipoTaxaPagamento\":\"" + name + "\",\"maxParcela\":12,\"disclaimer\":\"\"}", PaymentFee.class);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theCostPickerReturnsTheTappedCostType() {
        ArrayList<PaymentFee> fees = new ArrayList<>();
        fees.add(fee(1, "Cliente paga as taxas"));
        fees.add(fee(2, "Lojista paga as taxas"));
        Intent intent = new Intent("CELCOIN_PAGAMENTO_TIPO_CUSTO")
                .putExtra("com.evroren.celcoin.ws.TIPO_CUSTO_ID_EXTRA", 1)
                .putExtra("com.evroren.celcoin.ws.LISTA_TIPO_CUSTO_EXTRA", fees);
        assertEquals(PagamentoTipoCustoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        PagamentoTipoCustoActivity picker = Robolectric.buildActivity(PagamentoTipoCustoActivity.class, intent).setup().get();
        row(picker.findViewById(R.id.rv_lista_tipo_custo), 1).findViewById(R.id.btn_tipo_custo_item).performClick();
        picker.findViewById(R.id.btn_tipo_custo_configurar).performClick();

        assertEquals(11, shadowOf(picker).getResultCode());
        PaymentFee chosen = shadowOf(picker).getResultIntent().getParcelableExtra("com.evroren.celcoin.ws.TIPO_CUSTO_EXTRA");
        assertEquals(2, chosen.getPaymentTypeId());
    }

    @Test
    public void aDebitChoiceGoesBackToTheConfirmationWithItsCostType() {
        ArrayList<PaymentOption> options = new ArrayList<>();
        options.add(GSON.fromJson("{\"formaPagamentoId\":2,\"formaPagamento\":\"Débito\",\"id\":7,\"taxaPagamento\":[],"
                + "\"regraPagamentoTaxa\":[{\"tipoTaxaPagamentoId\":2,\"tipoTaxaPagamento\":\"Lojista paga as taxas\",\"maxParcela\":1}]}", PaymentOption.class));
        Transaction payment = new Transaction();
        payment.setAmount(80.0);
        Intent intent = new Intent("CELCOIN_PAGAMENTO_FORMA_PAGAMENTO")
                .putExtra("com.evroren.celcoin.ws.LISTA_REGRA_PAGAMENTO_EXTRA", options)
                .putExtra("com.evroren.celcoin.model.BASE_DTO_EXTRA", payment)
                .putExtra("FormaPagamentoResult", true);

        PagamentoFormaPagamentoActivity picker = Robolectric.buildActivity(PagamentoFormaPagamentoActivity.class, intent).setup().get();
        row(picker.findViewById(R.id.rv_lista_forma_pagamento), 0).findViewById(R.id.btn_forma_pagamento_item).performClick();

        assertEquals(10, shadowOf(picker).getResultCode());
        Transaction chosen = shadowOf(picker).getResultIntent().getParcelableExtra("com.evroren.celcoin.model.BASE_DTO_EXTRA");
        assertEquals(7, chosen.getSource().getId());
        assertEquals(2, chosen.getExtra().getCostType().getPaymentTypeId());
        assertEquals(80.0, chosen.getExtra().getTypedValue(), 0.001);
    }
}
