/*
 * Fetches the receipt for a transaction id from the server. The receipt comes back either as JSON
 * handed to a callback, or as a base64 PDF that is decoded, saved under external storage and
 * opened with a viewer intent. Each fetch wraps an anonymous TransactionCallback in a
 * TransactionTask run on AsyncTask's thread pool. Its execute posts the session tokens and the
 * transaction id, then parses the reply into the callback's result field, which onSuccess reads. A
 * "Status" of 0 means success, and any other status shows the server's "Mensagem" with its
 * optional "ErroId". The progress dialog shown in onTaskStart is closed in closeProgress.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.net.callbacks.JsonCallback;
import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class ComprovanteUtils {

    /**
     * Busca comprovante como JSON.
     */
    public static void fetchComprovante(Context context, int transactionId, JsonCallback callback) {
        // The callback's onResult only receives replies whose Status is 0. Error statuses show a
        // dialog instead, and parse failures end in a toast, so the caller is not notified in
        // those cases.
        try {
            // The progress dialog and session manager are created as fields while this anonymous
            // callback is built, on the calling thread, before the task starts.
            new TransactionTask(new TransactionCallback() {
                // Stays null when execute fails before the response is parsed; onSuccess then
                // throws on result.getInt, and that is caught and logged.
                JSONObject result = null;
                ProgressDialog progressDialog = ProgressDialogFactory.createDialog(context, context.getString(R.string.view_sucesso_aguarde));
                SessionManager sessionManager = new SessionManager(context);

                @Override
                public void closeProgress() {
                    progressDialog.dismiss();
                }

                @Override
                public void onError() {
                    ToastHelper.show(context, context.getString(R.string.view_sucesso_erro_busca_comprovante));
                }

                @Override
                public void onSuccess() {
                    try {
                        int status = result.getInt("Status");
                        if (status == 0) {
                            callback.onResult(result);
                        } else {
                            String mensagem = result.getString("Mensagem");
                            // ErroId is optional; -1 is passed when the reply has none.
                            int erroId = (result.has("ErroId") ? result.getInt("ErroId") : -1);
                            DialogHelper.showErrorWithIcon(context, status, mensagem, erroId);
                        }
                    } catch (Exception ex) {
                        CrashlyticsLogger.logException(ex);
                        Log.e("ComprovanteUtil", "sucesso: ", ex);
                        // A malformed reply or missing key falls back to the same toast that
                        // onError shows.
                        onError();
                    }
                }

                @Override
                public void execute() {
                    try {
                        JSONObject authToken = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        // CfgToken is sent as an integer, so Integer.parseInt throws on a missing
                        // or non-numeric token. The catch below then swallows that, and result
                        // stays null.
                        String CfgToken = sessionManager.getTokensMap().get("CfgToken");
                        String CfgAccessToken = sessionManager.getTokensMap().get("CfgAccessToken");
                        authToken.put("Token", Integer.parseInt(CfgToken));
                        authToken.put("AccessToken", CfgAccessToken);
                        jsonObject.put("AuthenticationToken", authToken);
                        jsonObject.put("TransacaoId", transactionId);
                        CertificateLoader.reportSavedList(context);
                        String rs = HttpRequests.httpPostSimple(AppUtils.URL_COMPROVANTE, jsonObject.toString());
                        result = new JSONObject(rs);
                    } catch (Exception ex) {
                        // Only a peer-verification failure causes the certificate loader to be
                        // refreshed; every other exception is dropped here, and this call makes no
                        // second request.
                        if (ex instanceof javax.net.ssl.SSLPeerUnverifiedException) {
                            CertificateLoader.create(context).refresh();
                        }
                    }
                }

                @Override
                public void onTaskStart() {
                    progressDialog.show();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // This catch only covers building and starting the task; anything thrown inside the
            // task happens later, on a pool thread or in the callbacks.
            Log.e("ComprovanteUtil", "GetComprovante: ", e);
        }
    }

    /**
     * Busca comprovante PDF, salva no armazenamento externo e abre com um app de PDF do sistema.
     */
    public static void openComprovantePdf(Context context, int transactionId) {
        // The file name depends only on the transaction id, so the same id always maps to the same
        // cached file.
        try {
            // Caching the receipt in the phone
            File file = new File(getComprovanteDir(context), getComprovanteFileName(context, transactionId));
            // When the file already exists, no request is made and the saved PDF is opened
            // directly.
            if (!file.exists()) {
                // Same request flow as fetchComprovante, but posted to the PDF endpoint. The reply
                // is written to disk instead of being handed to a callback.
                new TransactionTask(new TransactionCallback() {
                    JSONObject result = null;
                    ProgressDialog progressDialog = ProgressDialogFactory.createDialog(context, "Aguarde...");
                    SessionManager sessionManager = new SessionManager(context);

                    @Override
                    public void closeProgress() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError() {
                        ToastHelper.show(context, context.getString(R.string.view_sucesso_erro_busca_comprovante));
                    }

                    @Override
                    public void onSuccess() {
                        try {
                            int status = result.getInt("Status");
                            if (status == 0) {
                                // ComprovanteShare carries the PDF as base64. It is written to the
                                // same file that the existence check looks for, so the next call
                                // for this id opens it without a request.
                                String base64 = result.getString("ComprovanteShare");
                                saveBase64ToFile(context, file, transactionId, base64);
                                Uri path = android.net.Uri.fromFile(file);
                                Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW)
                                        .setDataAndType(path, "application/pdf");
                                context.startActivity(pdfOpenIntent);
                            } else {
                                String msg = result.getString("Mensagem");
                                int erroId = (result.has("ErroId") ? result.getInt("ErroId") : -1);
                                DialogHelper.showErrorWithIcon(context, status, msg, erroId);
                                ToastHelper.show(context, msg);
                            }
                        } catch (Exception ex) {
                            CrashlyticsLogger.logException(ex);
                            Log.e("ComprovanteUtil", "sucesso: ", ex);
                            onError();
                        }
                    }

                    @Override
                    public void execute() {
                        try {
                            JSONObject authToken = new JSONObject();
                            JSONObject jsonObject = new JSONObject();
                            String CfgToken = sessionManager.getTokensMap().get("CfgToken");
                            String CfgAccessToken = sessionManager.getTokensMap().get("CfgAccessToken");
                            authToken.put("Token", Integer.parseInt(CfgToken));
                            authToken.put("AccessToken", CfgAccessToken);
                            jsonObject.put("AuthenticationToken", authToken);
                            jsonObject.put("TransacaoId", transactionId);
                            CertificateLoader.reportSavedList(context);
                            String rs = HttpRequests.httpPostSimple(AppUtils.URL_COMPROVANTE_PDF, jsonObject.toString());
                            result = new JSONObject(rs);
                        } catch (Exception ex) {
                            if (ex instanceof javax.net.ssl.SSLPeerUnverifiedException) {
                                CertificateLoader.create(context).refresh();
                            }
                        }
                    }

                    @Override
                    public void onTaskStart() {
                        progressDialog.show();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Cached branch: opens the saved PDF directly with no network call or progress
                // dialog.
                context.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(file), "application/pdf"));
            }
        } catch (Exception error) {
            // Also catches failures on the cached path; for example, startActivity throws
            // ActivityNotFoundException when no app handles application/pdf.
            CrashlyticsLogger.logException(error);
            Log.e("ComprovanteUtil", "OpenComprovantePDF: ", error);
        }
    }

    /**
     * External storage root, then a folder named by a string resource, ending with a separator.
     */
    public static String getComprovanteDir(Context context) {
        return String.valueOf(Environment.getExternalStorageDirectory()) + File.separator
                + context.getString(R.string.comprovante_celcoin_filename_default)
                + File.separator;
    }

    /**
     * The file-name resource is a format string whose placeholder receives the id as text; for
     * example, id 42 is substituted as "42".
     */
    public static String getComprovanteFileName(Context context, int transactionId) {
        return String.format(context.getString(R.string.comprovante_filename_pdf),
                String.valueOf(transactionId));
    }

    /**
     * mkdirs creates any missing parent folders. If the folder still cannot be created, the
     * FileOutputStream constructor throws the IOException declared here.
     */
    public static void saveBase64ToFile(Context context, File file, int transactionId, String base64) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        out.write(decode);
        out.close();
    }

}
