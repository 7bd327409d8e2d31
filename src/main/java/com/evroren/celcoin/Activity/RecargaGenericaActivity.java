package com.evroren.celcoin.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;

import app.inappmessage.actions.RechargeReceipt;
import app.model2.OperatorInfo;
import app.payment.MobileRecharge;
import app.payment.PaymentData;
import app.session.RequestManager;

/**
 * Recharge values of one operator, from the operator list (the "operadora" extra) or from a home
 * shortcut that names only its id ("operadoraId"): a gift card, game, streaming or TV recharge.
 * A TV recharge also takes the subscriber's customer code. The value picked is paid from the
 * balance once the transaction PIN is confirmed.
 */
public class RecargaGenericaActivity extends BaseToolbarActivity implements RechargeValues.ValuePickedListener,
        ConfirmaPinDialogFragment.PinConfirmListener {

    private PaymentData recharge;
    private EditText customerCode;
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recarga_generica);
        OperatorInfo operator = getIntent().getParcelableExtra("operadora");
        int operatorId;
        if (operator != null) {
            operatorId = operator.getId();
            name = operator.getDisplayName();
            recharge = new PaymentData(operatorId, operator.getCategory());
            ((TextView) findViewById(R.id.recarga_generica_txt_instrucoes)).setText(operator.getInstructions());
        } else {
            operatorId = getIntent().getIntExtra("operadoraId", 0);
            name = getString(R.string.recarga_generica_titulo);
            recharge = new PaymentData(operatorId);
        }
        getSupportActionBar().setTitle(name);
        customerCode = (EditText) findViewById(R.id.recarga_generica_edt_codigo_cliente);
        customerCode.setVisibility(recharge.isTvRecharge() ? View.VISIBLE : View.GONE);
        new RechargeValues(this, (ListView) findViewById(R.id.recarga_lista_valores), this).load(new MobileRecharge(operatorId));
    }

    @Override
    public void onValuePicked(double value) {
        if (recharge.isTvRecharge() && customerCode.getText().toString().trim().isEmpty()) {
            customerCode.setError(getString(R.string.recarga_generica_codigo_cliente_obrigatorio));
            return;
        }
        recharge.setCustomerCode(customerCode.getText().toString().trim());
        recharge.setAmount(value);

        ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
        pinDialog.show(getSupportFragmentManager(), "recarga_generica_confirma_pin");
        pinDialog.titleText = name;
        pinDialog.messageHtml = name;
        pinDialog.transactionValue = value;
        pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
    }

    @Override
    public void onPinEntered(boolean confirmed, String pin) {
        if (confirmed) {
            RechargeReceipt transaction = RechargeReceipt.create(this, recharge);
            transaction.setReady(true);
            RequestManager.forTransaction(this, transaction).start();
        }
    }
}
