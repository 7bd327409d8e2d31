/*
 * Handles the "Sim" button of the boleto confirm dialog: it logs the confirmation with the
 * dot-decimal amount, then starts a TransactionTask with a new BoletoCallback on the thread-pool
 * executor.
 */
package com.evroren.celcoin.Activity;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.network.TransactionTask;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final String value;
    final DepositoBoleto1Activity activity;

    ConfirmClickListener(DepositoBoleto1Activity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.eventParams.clear();
        this.activity.eventParams.putString("Valor", this.value.replace(".", "").replace(",", "."));
        this.activity.analytics.logEvent("CONFIRMOU_DEPOSITO_BOLETO", this.activity.eventParams);
        this.activity.eventTracker.logEvent("CONFIRMOU_DEPOSITO_BOLETO", this.activity.eventParams);

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them serially.
        new TransactionTask(new BoletoCallback(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
