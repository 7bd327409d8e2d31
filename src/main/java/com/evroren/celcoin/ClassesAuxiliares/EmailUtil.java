/*
 * Asks the user for an e-mail address in a dialog and sends it to the backend's user-update
 * endpoint through a TransactionTask. The task callback builds the request in execute and keeps
 * the parsed result in a field. onSuccess reads that field. A status of 0 updates the cached user
 * record and the stored display e-mail, then runs the caller's callback. Failures are shown as
 * toasts or logged.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import com.evroren.celcoin.R;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Shared helper for registering e-mail in backend.
 */
public class EmailUtil {
	
	/**
	 * The context is cast to Activity, so it must be one.
	 */
	public static void showEmailDialog(final Context context, final Runnable callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(((Activity)context).getLayoutInflater().inflate(R.layout.cadastrar_email_layout, null));
        final EditText txtEmail = new EditText(context);

        txtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        txtEmail.setHint(context.getString(R.string.view_sucesso_digite_email));
        builder.setView(txtEmail);
        // Add the buttons
        builder.setPositiveButton(context.getString(R.string.view_sucesso_ok), (dialog, which) -> {
            String email = txtEmail.getText().toString();
            // An address that fails the platform e-mail pattern shows a toast and sends no
            // request.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                ToastHelper.show(context, context.getString(R.string.view_sucesso_email_invalido));
                return;
            }
            registerEmail(context, email, callback);
            dialog.dismiss();
        });
        builder.setNegativeButton(context.getString(R.string.view_sucesso_cancelar), (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    /**
     * The callback runs only after a status-0 response; it does not run on error.
     */
    public static void registerEmail(final Context context, final String email, final Runnable callback) {
        try {
            new TransactionTask(new TransactionCallback() {

                // These fields are set when the callback object is built, so the progress dialog
                // exists before the task starts; result carries data from execute to onSuccess.
                JSONObject result = null;
                SessionManager session = new SessionManager(context);
                ProgressDialog progressDialog = ProgressDialogFactory.createDialog(context, String.format(context.getString(R.string.aguarde_cadastrando_email), email));

                @Override
                public void onTaskStart() {
                    progressDialog.show();
                }

                @Override
                public void closeProgress() {
                    progressDialog.dismiss();
                }

                @Override
                public void onError() {
                    ToastHelper.show(context, context.getString(R.string.erro_cadastro_email));
                }

                @Override
                public void execute() {
                    try {
                        JSONObject jsonRequest = new JSONObject();
                        JSONObject jsonParams = new JSONObject();
                        JSONObject oAuth = new JSONObject();

                        // Integer.parseInt throws when the token is missing or not numeric; the
                        // catch below then leaves result null.
                        String strConfigConf = session.getTokensMap().get("CfgToken");
                        String strConfigAccessToken = session.getTokensMap().get("CfgAccessToken");

                        oAuth.put("Token", Integer.parseInt(strConfigConf));
                        oAuth.put("AccessToken", strConfigAccessToken);

                        // Body shape: {"oAuth": {"Token", "AccessToken"}, "cadastro": {"Email"},
                        // "indEmailConfirmado": false}.
                        jsonParams.put("oAuth", oAuth);

                        JSONObject params = new JSONObject();
                        params.put("Email", email);

                        jsonParams.put("cadastro", params);
                        jsonParams.put("indEmailConfirmado", false);
                        CertificateLoader.reportSavedList(context);
                        String resultStr = HttpRequests.httpPostSimple(AppUtils.URL_ATUALIZA_CADASTRO_USUARIO, jsonParams.toString());

                        JSONObject httpResponse = new JSONObject(resultStr);
                        this.result = httpResponse.getJSONObject("AtualizaCadastroUsuarioResult");

                    } catch (Exception ex) {
                        if (ex instanceof SSLPeerUnverifiedException) {
                            CertificateLoader.create(context).refresh();
                        }
                    }
                }
                @Override
                public void onSuccess() {
                    try {
                        if (result == null) {
                            onError();
                            return;
                        }
                        int status = result.getInt("Status");
                        String mensagem = result.getString("Mensagem");
                        // Status 0 means success; any other status shows the server's Mensagem
                        // text.
                        if (status == 0) {
                            if(SessionManager.getCadastroUsuario()!=null) {
                                SessionManager.getCadastroUsuario().setEmail(email);
                            }
                            // commit writes synchronously, so the display e-mail is stored before
                            // the callback runs.
                            SharedPreferences.Editor editor = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit();
                            editor.putString("CfgEmailDisplay", email);
                            editor.commit();
                            if (callback != null) {
                                callback.run();
                            }
                            ToastHelper.show(context, String.format(context.getString(R.string.sucesso_cadastro_email),email));
                        } else {
                            ToastHelper.show(context, mensagem);
                        }
                    } catch (Exception ex) {
                        CrashlyticsLogger.logException(ex);
                        Log.e("EmailUtil", "sucesso: ", ex);
                    }
                }

            }).execute();
        } catch (Exception ex) {
            // Catches failures in building or starting the task itself, such as creating the
            // progress dialog.
            CrashlyticsLogger.logException(ex);
            Log.e("EmailUtil", "InserirEmail: ", ex);
        }
    }

}
