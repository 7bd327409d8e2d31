package com.evroren.celcoin.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evroren.celcoin.Fragments.InputAgenciaContaFragment;
import com.evroren.celcoin.R;

import app.model2.DepositType;
import app.model2.PaymentMethod;
import app.network.ToastHelper;

/**
 * Bank-transfer deposit (action CELCOIN_DEPOSITO_BANCO): shows the amount and the instructions of
 * the chosen form of deposit, and asks for the agency and account the user transfers from. The
 * deposit is kept in the preferences as pending, under the keys DepositoActivity reads to reopen
 * this screen, until the origin account is confirmed.
 */
public class DepositoBancoActivity extends BaseToolbarActivity implements InputAgenciaContaFragment.OnReferenceConfirmedListener {

    private PaymentMethod depositMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposito_banco);
        getSupportActionBar().setTitle(getString(R.string.deposito_banco_toolbar));

        Bundle extras = getIntent().getExtras();
        depositMethod = extras.getParcelable("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA");
        int formIndex = extras.getInt("com.evroren.celcoin.ws.FORMA_DEPOSITO_INDEX_ID_EXTRA", -1);
        String amount = extras.getString("valor", "");
        DepositType form = formIndex >= 0 ? depositMethod.getFormsOfDeposit().get(formIndex) : null;

        ((TextView) findViewById(R.id.deposito_banco_txt_titulo)).setText(depositMethod.getName());
        ((TextView) findViewById(R.id.deposito_banco_txt_valor)).setText("R$ " + amount);
        if (form != null && form.getInstructions() != null) {
            ((TextView) findViewById(R.id.deposito_banco_txt_instrucao)).setText(Html.fromHtml(form.getInstructions()));
        }

        getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit()
                .putString("CfgDepositoPendente", "true")
                .putInt("com.evroren.celcoin.ws.MEIO_DEPOSITO_MEIO_PAGAMENTO_ID_EXTRA", depositMethod.getPaymentMediaId())
                .putInt("com.evroren.celcoin.ws.FORMA_DEPOSITO_INDEX_ID_EXTRA", formIndex)
                .putString("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA", new Gson().toJson(depositMethod))
                .putString("CfgValor", amount)
                .apply();

        if (savedInstanceState == null) {
            InputAgenciaContaFragment fragment = new InputAgenciaContaFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("com.evroren.celcoin.ws.MEIO_DEPOSITO_ID_EXTRA", depositMethod.getBank().getId());
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.deposito_banco_conta_origem, fragment).commit();
        }
    }

    /**
     * Keeps the origin account under the bank's keys, which the fragment reads back the next time,
     * and ends the pending state.
     */
    @Override
    public void onReferenceConfirmed(String agencia, String conta, String digito) {
        int bankId = depositMethod.getBank().getId();
        SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit();
        editor.putString("CfgDepositoAgenciaOrigem" + bankId, agencia);
        editor.putString("CfgDepositoContaOrigem" + bankId, conta);
        editor.putString("CfgDepositoDigitoOrigem" + bankId, digito);
        editor.putString("CfgDepositoPendente", "false");
        editor.apply();

        ToastHelper.show(this, getString(R.string.deposito_banco_conta_origem_salva));
        finish();
    }
}
