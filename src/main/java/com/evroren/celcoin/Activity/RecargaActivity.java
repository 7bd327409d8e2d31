package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.RecargaRecentesFragment;
import com.evroren.celcoin.Fragments.RechargeFragment;
import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.payment.MobileRecharge;
import app.payment.Transaction;

/**
 * Mobile phone recharge: the number (typed, picked from the contacts or from the recent
 * recharges tab) and its operator on RechargeFragment, the operator's values below it, and the
 * recharge paid from the balance once the transaction PIN is confirmed.
 */
public class RecargaActivity extends BaseToolbarActivity implements RechargeFragment.RechargeListener,
        RecargaRecentesFragment.OnRecargaSelectedListener, ConfirmaPinDialogFragment.PinConfirmListener,
        RechargeValues.ValuePickedListener, TabLayout.OnTabSelectedListener {

    private RechargeFragment recharge;
    private RecargaRecentesFragment recent;
    private RechargeValues values;
    private TabLayout tabs;
    private String phone;
    private double amount;
    private String operator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recarga);
        getSupportActionBar().setTitle(getString(R.string.recarga_titulo));
        recharge = new RechargeFragment();
        recent = new RecargaRecentesFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.recarga_fl_fragment, recharge)
                .add(R.id.recarga_fl_fragment, recent)
                .hide(recent)
                .commitNow();

        tabs = (TabLayout) findViewById(R.id.recarga_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.recarga_aba_recarga));
        tabs.addTab(tabs.newTab().setText(R.string.recarga_aba_recentes));
        tabs.addOnTabSelectedListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The values are listed in the panel RechargeFragment shows once the operator is known;
        // the fragment's view is there once the activity has started.
        values = new RechargeValues(this, (ListView) findViewById(R.id.list_fragment), this);
    }

    @Override
    public void onOperatorChosen(int operatorId, int areaCode) {
        values.load(new MobileRecharge(operatorId));
    }

    @Override
    public void onValuePicked(double value) {
        recharge.updatePaymentOptions(value, true);
    }

    @Override
    public void onAmountSelected(String formattedPhone, double amount, String operator) {
        this.phone = formattedPhone;
        this.amount = amount;
        this.operator = operator;
    }

    @Override
    public void onCashPaymentSelected() {
        ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
        pinDialog.show(getSupportFragmentManager(), "recarga_confirma_pin");
        pinDialog.titleText = getString(R.string.recarga_titulo);
        pinDialog.messageHtml = operator + " " + phone;
        pinDialog.transactionValue = amount;
        pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
    }

    @Override
    public void onCardPaymentSelected(Transaction rechargeData) {
        // The card button is offered only after setCardEnabled(true), which this screen never calls.
    }

    @Override
    public void onPinEntered(boolean confirmed, String pin) {
        recharge.onFinishEditDialog(confirmed, pin);
    }

    @Override
    public void onContactsAccessGranted() {
        startActivityForResult(new Intent(this, ContactsListActivity.class), 32765);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32765 && resultCode == RESULT_OK) {
            recharge.restoreState(data.getExtras());
        }
    }

    @Override
    public void onPhoneReady() {
    }

    @Override
    public void onRecargaSelected(String telnumber, String operadoraid, String operadoraname) {
        tabs.getTabAt(0).select();
        recharge.setPhoneData(telnumber, operadoraid, operadoraname);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            getSupportFragmentManager().beginTransaction().hide(recent).show(recharge).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(recharge).show(recent).commit();
            recent.fetchRecargas(false);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
