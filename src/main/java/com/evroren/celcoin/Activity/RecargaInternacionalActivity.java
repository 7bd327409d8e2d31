package com.evroren.celcoin.Activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.CountryRechargeFragment;
import com.evroren.celcoin.R;

import app.model2.InternationalRecharge;
import app.model2.ResultMessage;
import app.network.CurrencyFormatter;
import app.payment.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * International phone recharge: the country and number on CountryRechargeFragment, the values the
 * destination operator offers (what arrives there, and its price here) in the fragment's list, and
 * the recharge paid from the balance once the transaction PIN is confirmed.
 */
public class RecargaInternacionalActivity extends BaseToolbarActivity implements CountryRechargeFragment.RechargeListener,
        ConfirmaPinDialogFragment.PinConfirmListener {

    private CountryRechargeFragment recharge;
    private String summary;
    private double value;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recarga_internacional);
        getSupportActionBar().setTitle(getString(R.string.recarga_internacional_titulo));
        recharge = new CountryRechargeFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.recarga_fl_fragment, recharge).commitNow();
    }

    /**
     * The operator's fields carry the reply's values under other names: the country in the label,
     * the number in the operator, the operator's name in the country name, the currencies in the
     * phone number and country code; each value is priced in its description and worth its title
     * at the destination.
     */
    @Override
    public void onOperatorSelected(final InternationalRecharge operator) {
        final List<ResultMessage> offers = operator.getValues();
        List<String> labels = new ArrayList<>();
        for (ResultMessage offer : offers) {
            labels.add(offer.title + " " + operator.getCountryCode() + " - " + CurrencyFormatter.format(offer.description));
        }
        ListView list = (ListView) findViewById(R.id.list_internacional_fragment);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ResultMessage offer = offers.get(position);
            recharge.showPaymentOptions(operator.getLabel(), operator.getOperator(), Double.parseDouble(offer.description),
                    Double.parseDouble(offer.title), operator.getPhoneNumber(), operator.getCountryCode(),
                    operator.getCountryName(), offer.code, true);
        });
    }

    @Override
    public void onRechargeConfirmed(String pais, String countryCode, String phone, double value, double destinationValue,
                                    String currency, String currencyProduct, String operatorName) {
        this.value = value;
        this.summary = operatorName + " " + countryCode + " " + phone + " - " + destinationValue + " " + currencyProduct;
    }

    @Override
    public void onCashSelected() {
        ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
        pinDialog.show(getSupportFragmentManager(), "recarga_internacional_confirma_pin");
        pinDialog.titleText = getString(R.string.recarga_internacional_titulo);
        pinDialog.messageHtml = summary;
        pinDialog.transactionValue = value;
        pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
    }

    @Override
    public void onPinEntered(boolean confirmed, String pin) {
        recharge.onPaymentResult(confirmed, pin);
    }

    @Override
    public void onCardSelected(Transaction request) {
        // The card button is offered only after setCardEnabled(true), which this screen never calls.
    }

    @Override
    public void onReady() {
    }
}
