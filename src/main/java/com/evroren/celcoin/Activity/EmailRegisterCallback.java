/*
 * Registers the e-mail address typed in the dialog. onTaskStart stores a progress dialog on the
 * activity, and execute calls the activity's registerEmail with the typed text. onSuccess then
 * reads the JSON reply that registerEmail left in the activity's response field: Status 0 shows a
 * success toast and saves the address in the session, and any other Status shows the server's
 * message through DialogHelper.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;

import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import javax.net.ssl.SSLPeerUnverifiedException;

class EmailRegisterCallback implements TransactionCallback {

    /**
     * Gives access to the activity, whose response and progressDialog fields this callback writes
     * and reads, and to the input holding the address.
     */
    final EmailClickListener emailClickListener;

    EmailRegisterCallback(EmailClickListener listener){
        this.emailClickListener = listener;
    }

    @Override
    public void onTaskStart() {
        // Kept on the activity so that onSuccess and closeProgress can dismiss it later; its title
        // is empty.
        this.emailClickListener.activity.progressDialog = ProgressDialog.show(this.emailClickListener.activity, "", "Aguarde...");
    }

    @Override
    public void execute() {
        // registerEmail catches its own failures, so a reply that never came leaves response null.
        this.emailClickListener.activity.response = null;
        try {
            //Cadastrar o e-mail
            this.emailClickListener.activity.registerEmail(this.emailClickListener.input.getText().toString());

        } catch (Exception ex) {
            // A failed peer certificate check triggers CertificateLoader.refresh; any other
            // exception is dropped, leaving response as set above.
            if (ex instanceof SSLPeerUnverifiedException) {
                CertificateLoader manager = CertificateLoader.create(this.emailClickListener.activity);
                manager.refresh();
            }
        }
    }

    @Override
    public void onError() {
        ToastHelper.show(this.emailClickListener.activity, "Erro ao cadastrar e-mail");

    }

    @Override
    public void onSuccess() {
        if (this.emailClickListener.activity.response == null) {
            // The dialog is closed before onError shows the generic toast, since onError does not
            // close it.
            this.emailClickListener.activity.progressDialog.dismiss();
            onError();
            return;
        }
        try {
            // response is read only when registerEmail parsed a reply, so Status belongs to that reply.
            Boolean status = this.emailClickListener.activity.response.getInt("Status") == 0;
            // Status 0 means success; any other value goes to DialogHelper with Mensagem and the
            // optional ErroId, which stays -1 when absent.
            if (status) {
                this.emailClickListener.activity.progressDialog.dismiss();
                ToastHelper.show(this.emailClickListener.activity, "E-mail Cadastrado com sucesso");
                // showPurchaseConfirmation checks the session e-mail through getEmail to decide
                // whether to ask for registration again.
                SessionManager.getInstance().setEmail(this.emailClickListener.input.getText().toString());
            } else {
                this.emailClickListener.activity.progressDialog.dismiss();
                String errorMsg = this.emailClickListener.activity.response.getString("Mensagem");
                int errorId = -1;

                if (this.emailClickListener.activity.response.has("ErroId")) {
                    errorId = this.emailClickListener.activity.response.getInt("ErroId");
                }

                DialogHelper.showErrorWithIcon(this.emailClickListener.activity, this.emailClickListener.activity.response.getInt("Status"), errorMsg, errorId);
            }

        } catch (Exception ex) {
            // A reply lacking Status or Mensagem ends here with only a printed stack trace.
            ex.printStackTrace();
        }
    }

    @Override
    public void closeProgress() {
        // The dialog is also dismissed in onSuccess, and dismissing it twice has no effect.
        this.emailClickListener.activity.progressDialog.dismiss();
    }
}
