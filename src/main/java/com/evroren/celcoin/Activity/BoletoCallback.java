/*
 * Runs the deposit-boleto request for DepositoBoleto1Activity and turns its reply into the next
 * screen or an error dialog. ConfirmClickListener builds one per confirmation and hands it to a
 * TransactionTask, and the callback reaches the activity and the typed amount only through that
 * listener. execute calls the activity's sendDepositRequest, which leaves response, errorMessage
 * and success on the activity. onSuccess then reads those fields, so it depends on execute having
 * finished first. Each analytics event here goes to both the Firebase and Facebook loggers through
 * the activity's shared eventParams bundle.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;

import app.network.TransactionCallback;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.network.ToastHelper;

import com.utils.CrashlyticsLogger;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;

/**
 * TransactionCallback for the boleto request. onTaskStart shows a blocking progress dialog, execute
 * sends the request, and onSuccess reads the result left on the activity.
 */
class BoletoCallback implements TransactionCallback {

    /**
     * Gives access to both the activity whose fields are read and written and the amount string
     * shown in the confirm dialog.
     */
    final ConfirmClickListener listener;
    ProgressDialog progressDialog;

    BoletoCallback(ConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void closeProgress() {
        // progressDialog is only set in onTaskStart, so this relies on onTaskStart having run first.
        this.progressDialog.dismiss();
    }

    @Override
    public void onError() {
        ToastHelper.showToast(this.listener.activity, "Erro ao gerar boleto de depósito");
    }

    @Override
    public void execute() throws Exception {
        try {
            listener.activity.sendDepositRequest();
        } catch (Exception e) {
            // Only an SSLPeerUnverifiedException triggers refresh on a CertificateLoader for the
            // activity; every exception is still logged and rethrown.
            if (e instanceof SSLPeerUnverifiedException) {
                CertificateLoader.create(listener.activity).refresh();
            }
            CrashlyticsLogger.logException(e);
            // Rethrown so the task ends in onError, not in onSuccess with an earlier reply.
            throw e;
        }
    }

    @Override
    public void onSuccess() {
        // success is true only when the reply's mensagemErro read as the text "null", as set in
        // sendDepositRequest.
        if (listener.activity.success) {

            try{
                listener.activity.eventParams.clear();
                // Display amount converted to dot-decimal, e.g. "1.234,56" becomes "1234,56" and
                // then "1234.56".
                listener.activity.eventParams.putString("Valor", listener.value.replace(".", "").replace(",", "."));
                listener.activity.analytics.logEvent("BOLETO_GERADO", listener.activity.eventParams);
                listener.activity.eventTracker.logEvent("BOLETO_GERADO", listener.activity.eventParams);
                // A missing key or any other exception in this block is only logged, so no screen
                // opens and no error is shown.
                String pardigitableLine = listener.activity.response.getString("linhaDigitavel");
                String dueDate = listener.activity.response.getString("dataVencimento");
                int transactionId = listener.activity.response.getInt("transactionId");

                // "valor" carries the field's current display text unconverted, while the event
                // above got the dot-decimal form.
                listener.activity.startActivity(new Intent("CELCOIN_DEPOSITO_BOLETO_2").putExtra("linhaDigitavel", pardigitableLine).
                        putExtra("valor", listener.activity.valueInput.getText().toString()).
                        putExtra("dataVencimento", dueDate).
                        putExtra("transactionId", transactionId));

            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
            }

        } else {

            try {
                int statusBoleto;
                int errorId;

                // statusResposta is read first; if it is absent the JSONException is logged and
                // neither a dialog nor a cancel event happens.
                statusBoleto = listener.activity.response.getInt("statusResposta");

                // When the server sent no message (the text "null"), the generic message is shown
                // and logged as the reason; otherwise the server's own text is used for both.
                if ("null".equals(listener.activity.errorMessage)) {
                    DialogHelper.showError(listener.activity, statusBoleto, "Erro ao gerar boleto de depósito");
                    listener.activity.eventParams.clear();
                    listener.activity.eventParams.putString("Motivo", "Erro ao gerar boleto de depósito");
                    listener.activity.eventParams.putString("Valor", listener.value.replace(".", "").replace(",", "."));
                    listener.activity.analytics.logEvent("BOLETO_CANCELADO", listener.activity.eventParams);
                    listener.activity.eventTracker.logEvent("BOLETO_CANCELADO", listener.activity.eventParams);
                } else {
                    // ErroId is optional in the reply; -1 is passed when it is missing.
                    errorId = listener.activity.response.has("ErroId") ? listener.activity.response.getInt("ErroId") : -1;
                    DialogHelper.showErrorWithIcon(listener.activity, statusBoleto, listener.activity.errorMessage, errorId);
                    listener.activity.eventParams.clear();
                    listener.activity.eventParams.putString("Motivo", listener.activity.errorMessage);
                    listener.activity.eventParams.putString("Valor", listener.value.replace(".", "").replace(",", "."));
                    listener.activity.analytics.logEvent("BOLETO_CANCELADO", listener.activity.eventParams);
                    listener.activity.eventTracker.logEvent("BOLETO_CANCELADO", listener.activity.eventParams);
                }

            } catch (JSONException e) {
                CrashlyticsLogger.logException(e);
            }
        }
    }

    @Override
    public void onTaskStart() {
        // Neither a touch outside nor the back key can dismiss it, so it stays up until
        // closeProgress runs.
        progressDialog = ProgressDialog.show(listener.activity, "", "Aguarde...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

}
