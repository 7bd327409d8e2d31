/*
 * Validates the address typed in the e-mail dialog against the platform e-mail pattern. An invalid
 * address gets a toast and a new dialog. A valid one starts a TransactionTask with an
 * EmailRegisterCallback, which reads this listener's activity and input.
 */
package com.evroren.celcoin.Activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Patterns;
import android.widget.EditText;

import app.network.ToastHelper;
import app.network.TransactionTask;

/**LISTENER*/
class EmailClickListener implements DialogInterface.OnClickListener {

    final ProdutoComprarActivity activity;
    final EditText input;

    EmailClickListener(ProdutoComprarActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Confirmação de email
        if (!Patterns.EMAIL_ADDRESS.matcher(input.getText().toString()).matches()) {
            ToastHelper.show(this.activity, "E-mail inválido");
            // The clicked dialog is already closing, so a new one with an empty field is opened.
            activity.showEmailDialog();
        }else {
            //Resgistrar o email;
            AsyncTask<Void, Void, Boolean> asyncTask = new TransactionTask(new EmailRegisterCallback(this));
            asyncTask.execute();
        }
    }
}
