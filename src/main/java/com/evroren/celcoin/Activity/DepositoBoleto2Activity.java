package com.evroren.celcoin.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evroren.celcoin.R;

import app.model2.PaymentMethodType;
import app.network.ToastHelper;

/**
 * The boleto generated for a deposit (action CELCOIN_DEPOSITO_BOLETO_2): digitable line, amount,
 * due date and fee, with a button that copies the line. The boleto is kept in the preferences as
 * the pending deposit, under the keys DepositoActivity reads to show it again.
 */
public class DepositoBoleto2Activity extends BaseToolbarActivity {

    private String digitableLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposito_boleto_2);
        getSupportActionBar().setTitle(getString(R.string.deposito_input_valor_boleto_titulo));

        Bundle extras = getIntent().getExtras();
        digitableLine = extras.getString("linhaDigitavel");
        String amount = extras.getString("valor");
        String dueDate = extras.getString("dataVencimento");
        // An int from a new boleto, a String when reopened from the preferences.
        String transactionId = String.valueOf(extras.get("transactionId"));
        String fee = extras.getString("valorTarifa");
        String instruction = extras.getString("com.evroren.celcoin.ws.FORMA_DEPOSITO_INSTRUCAO_EXTRA");

        ((TextView) findViewById(R.id.deposito_boleto_2_txt_linha_digitavel)).setText(digitableLine);
        ((TextView) findViewById(R.id.deposito_boleto_2_txt_valor)).setText("R$ " + amount);
        ((TextView) findViewById(R.id.deposito_boleto_2_txt_vencimento)).setText(String.format(getString(R.string.deposito_data_vencimento), dueDate));
        if (fee != null) {
            ((TextView) findViewById(R.id.deposito_boleto_2_txt_tarifa)).setText(fee);
        }
        if (instruction != null) {
            ((TextView) findViewById(R.id.deposito_boleto_2_txt_instrucao)).setText(Html.fromHtml(instruction));
        }
        findViewById(R.id.deposito_boleto_2_btn_copiar).setOnClickListener(this);

        getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit()
                .putString("CfgDepositoPendente", "true")
                .putInt("com.evroren.celcoin.ws.MEIO_DEPOSITO_MEIO_PAGAMENTO_ID_EXTRA", PaymentMethodType.BOLETO.getCode())
                .putString("CfgJaPagouCancelouBoleto", "false")
                .putString("CfgLinhaDigitavel", digitableLine)
                .putString("CfgValor", amount)
                .putString("CfgVencimento", dueDate)
                .putString("CfgTransacaoIdBoleto", transactionId)
                .putString("CfgTarifaBoleto", fee)
                .putString("CfgInstrucaoBoleto", extras.getString("instrucao"))
                .putString("com.evroren.celcoin.ws.FORMA_DEPOSITO_INSTRUCAO_EXTRA", instruction)
                .apply();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.deposito_boleto_2_btn_copiar) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("LinhaDigitavel", digitableLine));
            ToastHelper.show(this, getString(R.string.deposito_boleto_linha_copiada));
        }
    }
}
