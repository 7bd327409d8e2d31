package com.evroren.celcoin.Activity;

import android.os.Bundle;

/**
 * Target of CELCOIN_COMPROVANTE (the statement's receipt menu): shows the receipt dialog of the
 * transaction in the TransacaoId extra.
 */
public class ComprovanteActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ReceiptDialogFragment dialog = ReceiptDialogFragment.newInstance("Comprovante");
            dialog.setTransactionId(getIntent().getIntExtra("TransacaoId", -1));
            dialog.show(getSupportFragmentManager(), "fragment_comprovante");
        }
    }
}
