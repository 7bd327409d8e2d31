package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.RecargaFixoFragment;
import com.evroren.celcoin.R;

import app.payment.MobileRecharge;

/**
 * Landline recharge: the number and operator on RecargaFixoFragment, the operator's values below
 * it, and the recharge paid from the balance once the transaction PIN is confirmed.
 */
public class RecargaFixoActivity extends BaseToolbarActivity implements RecargaFixoFragment.RecargaFixoListener,
        ConfirmaPinDialogFragment.PinConfirmListener, RechargeValues.ValuePickedListener {

    private RecargaFixoFragment recharge;
    private RechargeValues values;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recarga_fixo);
        getSupportActionBar().setTitle(getString(R.string.recarga_fixo_titulo));
        values = new RechargeValues(this, (ListView) findViewById(R.id.recarga_lista_valores), this);
        recharge = new RecargaFixoFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.recarga_fl_fragment, recharge).commitNow();
    }

    @Override
    public void selecionarOperadora(int operadoraId, int ddd) {
        values.load(new MobileRecharge(operadoraId));
    }

    @Override
    public void onValuePicked(double value) {
        recharge.escolherValor(value);
    }

    @Override
    public void selecionarRecarga(String telefone, double valor, String operadora) {
        ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
        pinDialog.show(getSupportFragmentManager(), "recarga_fixo_confirma_pin");
        pinDialog.titleText = getString(R.string.recarga_fixo_titulo);
        pinDialog.messageHtml = operadora + " " + telefone;
        pinDialog.transactionValue = valor;
        pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
    }

    @Override
    public void onPinEntered(boolean confirmed, String pin) {
        recharge.confirmarRecarga(confirmed, pin);
    }

    @Override
    public void abrirContatos() {
        startActivityForResult(new Intent(this, ContactsListActivity.class), 32765);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32765 && resultCode == RESULT_OK) {
            recharge.restaurarEstado(data.getExtras());
        }
    }
}
