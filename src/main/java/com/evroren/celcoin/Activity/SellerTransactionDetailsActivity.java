package com.evroren.celcoin.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;

/**
 * Target of CELCOIN_SELLER_TRANSACTION_DETAILS (a row of the seller's receivables): the sale's
 * transaction and the amount received for it.
 */
public class SellerTransactionDetailsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.seller_transaction_details);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ((TextView) findViewById(R.id.seller_transaction_details_transacao)).setText(extras.getString("SellerTransaction"));
            ((TextView) findViewById(R.id.seller_transaction_details_valor)).setText(String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(extras.getDouble("SellerValorRecebido"))));
        }
    }
}
