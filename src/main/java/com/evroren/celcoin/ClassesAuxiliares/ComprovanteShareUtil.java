/*
 * Sends a transaction receipt by e-mail or SMS, or fetches it and passes it to the com.whatsapp
 * package, and opens the dialog that asks for the destination. Each sender wraps its work in a
 * TransactionCallback run by a TransactionTask. execute posts the request and keeps the parsed
 * JSON in the callback's response field, onSuccess reads that same field, and onTaskStart and
 * closeProgress show and hide a ProgressDialog. A failed post leaves response null and ends in
 * onError. Any other status opens an error dialog with the server's Mensagem and its ErroId, or -1
 * when ErroId is absent.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import com.evroren.celcoin.Fragments.ReceiptSendDialog;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import java.io.File;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Every request sends the stored token and access token with the transaction id. The answer is
 * read in onSuccess, where Status 0 means success.
 */
public class ComprovanteShareUtil {

    public static void sendReceiptEmail(final Context context, final int transactionId, final String email) {
        try {
            // The progress dialog is created here, outside the callback, and captured by
            // onTaskStart and closeProgress. A failure at this point is caught at the end, logged
            // and shown as a generic send-error toast.
            ProgressDialog dialog = ProgressDialogFactory.createDialog(context,
                "Aguarde...\n" + "Enviando email para " + email);

            new TransactionTask(new TransactionCallback() {
                // Written by execute and read by onSuccess; if it is still null, the request
                // failed.
                JSONObject response = null;
                SessionManager session = new SessionManager(context);
                @Override public void onError() {
                    ToastHelper.show(context, "Erro ao enviar e-mail");
                }

                @Override public void execute() {
                    try {
                        JSONObject at = new JSONObject();
                        JSONObject params = new JSONObject();

                        String token    = session.getSettings().get("CfgToken");
                        String authToken= session.getSettings().get("CfgAccessToken");
                        // Integer.parseInt throws on a missing or non-numeric CfgToken. The catch
                        // below swallows that, response stays null, and the user sees the e-mail
                        // error toast.
                        at.put("Token",       Integer.parseInt(token));
                        at.put("AccessToken", authToken);

                        params.put("AuthenticationToken",at);
                        params.put("TransacaoId",        transactionId);
                        params.put("EmailDestino",       email);

                        CertificateLoader.reportSavedList(context);
                        String resp = HttpRequests.httpPostSimple(AppUtils.EMAIL_URL, params.toString());
                        response = new JSONObject(resp);
                    } catch (Exception ex) {
                        // Only a certificate mismatch makes the loader refresh. Every other
                        // exception is dropped here and shows up only as the null response.
                        if (ex instanceof SSLPeerUnverifiedException) {
                            CertificateLoader certLoader = CertificateLoader.create(context);
                            certLoader.refresh();
                        }
                    }
                }

                @Override public void closeProgress() { dialog.dismiss(); }

                @Override public void onSuccess() {
                    // A failed request leaves response null; onError reports it to the user.
                    if (response == null) {
                        onError();
                        return;
                    }
                    try {
                        int status = response.getInt("Status");
                        if (status == 0) {
                            ToastHelper.show(context, "E-mail enviado com sucesso");
                        } else {
                            String msg = response.getString("Mensagem");
                            // ErroId is optional; -1 is passed when the reply has none.
                            int errorId = response.has("ErroId") ? response.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(context, status, msg, errorId);
                        }
                    } catch (Exception ex) {
                        // A reply without Status, or an error reply without Mensagem, ends here:
                        // it is logged and the user gets no message.
                        CrashlyticsLogger.logException(ex);
                       Log.e("SharedUtil", "sucesso: ", ex);
                    }
                }

                @Override public void onTaskStart() { dialog.show(); }
            }).execute();
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            ToastHelper.show(context, context.getString(R.string.view_sucesso_erro_envio_comprovante));
            Log.e("SharedUtil", "SharedComprovanteEmail: ", ex);
        }
    }


    /**
     * Follows the same flow as sendReceiptEmail, but posts TelefoneDestino to the SMS address. The
     * phone number is formatted into the progress message.
     */
    public static void sendReceiptSms(final Context context, final int transactionId, final String phone) {
        try {
            new TransactionTask(new TransactionCallback() {
                JSONObject response = null;
                // Built when the callback object is created, before execute, so onTaskStart and
                // closeProgress use the same dialog.
                ProgressDialog progressDialog = ProgressDialogFactory.createDialog(context,
                    String.format(context.getString(R.string.view_sucesso_aguarde_enviando_sms), phone));
                SessionManager session = new SessionManager(context);
                @Override public void closeProgress() { progressDialog.dismiss(); }
                @Override public void onError() {
                    ToastHelper.show(context, "Erro ao enviar comprovante via SMS");
                }

                @Override public void execute() {
                    try {
                        JSONObject at  = new JSONObject();
                        JSONObject params  = new JSONObject();

                        String token     = session.getSettings().get("CfgToken");
                        String authToken = session.getSettings().get("CfgAccessToken");
                        at.put("Token",       Integer.parseInt(token));
                        at.put("AccessToken", authToken);

                        params.put("AuthenticationToken",at);
                        params.put("TransacaoId",        transactionId);
                        params.put("TelefoneDestino",    phone);

                        CertificateLoader.reportSavedList(context);
                        String resp = HttpRequests.httpPostSimple(AppUtils.SMS_URL, params.toString());
                        response = new JSONObject(resp);
                    } catch (Exception ex) {
                        if (ex instanceof SSLPeerUnverifiedException) {
                            CertificateLoader certLoader = CertificateLoader.create(context);
                            certLoader.refresh();
                        }
                    }
                }

                @Override public void onSuccess() {
                    if (response == null) {
                        onError();
                        return;
                    }
                    try {
                        int status = response.getInt("Status");
                        // Here Mensagem is read for every status, and on success the server's own
                        // text becomes the toast.
                        String msg = response.getString("Mensagem");
                        if (status == 0) {
                            ToastHelper.show(context, msg);
                        } else {
                            String errorMsg = response.getString("Mensagem");
                            int errorId = response.has("ErroId") ? response.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(context, status, errorMsg, errorId);
                        }
                    } catch (Exception ex) {
                        CrashlyticsLogger.logException(ex);
                       Log.e("SharedUtil", "sucesso: ", ex);
                    }
                }

                @Override public void onTaskStart() { progressDialog.show(); }
            }).execute();
        } catch (Exception ex) {
            // Unlike the e-mail path, a failure at this level is only logged and reported; no
            // toast is shown.
            CrashlyticsLogger.logException(ex);
           Log.e("SharedUtil", "SharedComprovanteSMS: ", ex);
        }
    }

    public static void shareToWhatsApp(final Context context, final int transactionId) {
        try {
            // Stops early when the com.whatsapp package is missing: getPackageInfo throws
            // NameNotFoundException, which the first catch turns into its own toast, before any
            // request is made.
            context.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

            new TransactionTask(new TransactionCallback() {
                JSONObject response = null;
                SessionManager session = new SessionManager(context);

                ProgressDialog progressDialog = ProgressDialogFactory.createTitledDialog(context,
                    context.getString(R.string.comprovante_dialog_titulo_aguarde),
                    context.getString(R.string.comprovante_dialog_msg_aguarde));


                @Override public void closeProgress() {
                    // The isShowing check means a dialog that never appeared, or was already
                    // closed, is not dismissed again.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                @Override public void onError() {
                    ToastHelper.show(context, context.getString(R.string.view_sucesso_erro_busca_comprovante));
                }

                @Override public void execute() {
                    try {
                        JSONObject at  = new JSONObject();
                        JSONObject params  = new JSONObject();

                        String token      = session.getSettings().get("CfgToken");
                        String authToken  = session.getSettings().get("CfgAccessToken");
                        at.put("Token",         Integer.parseInt(token));
                        at.put("AccessToken",   authToken);

                        params.put("AuthenticationToken",at);
                        // Only the transaction id is sent with the tokens; the receipt itself
                        // comes back in the reply.
                        params.put("TransacaoId",transactionId);

                        CertificateLoader.reportSavedList(context);
                        String resp = HttpRequests.httpPostSimple(AppUtils.FETCH_RECEIPT_URL, params.toString());
                        response = new JSONObject(resp);
                    } catch (Exception ex) {
                        if (ex instanceof SSLPeerUnverifiedException) {
                            CertificateLoader certLoader = CertificateLoader.create(context);
                            certLoader.refresh();
                        }
                    }
                }

                @Override public void onSuccess() {
                    if (response == null) {
                        onError();
                        return;
                    }
                    try {
                        File file;
                        int status = response.getInt("Status");
                        if (status == 0) {
                            // The package is checked again at share time. If it was removed in the
                            // meantime, NameNotFoundException falls into the catch below and is
                            // only logged.
                            context.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            // Creates the receipt folder on first use, then names the file after
                            // the transaction.
                            File dir = new File(ComprovanteUtils.getComprovanteDir(context));
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            file = new File(dir, ComprovanteUtils.getComprovanteFileName(context,transactionId));

                            String comprovanteShare = response.getString("ComprovanteShare");
                            // The reply's ComprovanteShare text is written to that file, which is
                            // the attachment used below.
                            ComprovanteUtils.saveBase64ToFile(context, file, transactionId, comprovanteShare);

                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }

                            // The read grant lets the receiving app open the content Uri.
                            Intent intent = new Intent().setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setAction(Intent.ACTION_SEND);

                            // A non-null UrlComprovanteRelatorio switches to sending plain text
                            // with the link formatted into the message; otherwise the saved PDF is
                            // attached. In the text case the file is still written, but it is not
                            // sent.
                            if (response.has("UrlComprovanteRelatorio") && !response.isNull("UrlComprovanteRelatorio")) {
                                String url = response.getString("UrlComprovanteRelatorio");
                                String msg = String.format(context.getString(R.string.comprovante_msg_whatsapp), url);

                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);

                            } else {
                                intent.setType("application/pdf");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                            }

                            // Setting the package sends the intent directly to that app instead of
                            // offering a chooser.
                            intent.setPackage("com.whatsapp");
                            context.startActivity(intent);
                        } else {
                            String errorMsg = response.getString("Mensagem");
                            int errorId = response.has("ErroId") ? response.getInt("ErroId") : -1;
                            DialogHelper.showErrorWithIcon(context, status, errorMsg, errorId);
                        }
                    } catch (Exception ex) {
                        CrashlyticsLogger.logException(ex);
                       Log.e("SharedUtil", "sucesso: ", ex);
                    }
                }

                @Override public void onTaskStart() { progressDialog.show(); }
            }).execute();

        } catch (PackageManager.NameNotFoundException ex) {
            CrashlyticsLogger.logException(ex);
            ToastHelper.show(context, context.getString(R.string.view_sucesso_erro_whatsApp_nao_instalado));
           Log.e("SharedUtil", "shareToWhatsApp: ", ex);
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            ToastHelper.show(context, context.getString(R.string.view_sucesso_erro_envio_comprovante));

           Log.e("SharedUtil", "shareToWhatsApp: ", ex);
        }
    }
    /**
     * Abre dialog para enviar o comprovante por email ou SMS
     */
    public static void showShareReceiptDialog(Context context, FragmentManager fragmentManager, AppUtils.ShareMethod method) {
        // Presets the field with the signed-in user's e-mail or phone. For any other method the
        // title and preset stay unset, while contactType is still assigned.
        try {
            ReceiptSendDialog dialog = new ReceiptSendDialog();
            if (method == AppUtils.ShareMethod.EMAIL) {
                dialog.dialogTitle = context.getString(R.string.view_sucesso_enviar_via_email);
                dialog.presetValue = SessionManager.getCadastroUsuario().getEmail();
            } else if (method == AppUtils.ShareMethod.SMS) {
                dialog.dialogTitle = context.getString(R.string.view_sucesso_enviar_via_sms);
                dialog.presetValue = SessionManager.getCadastroUsuario().getPhone();
            }
            dialog.contactType = method;
            dialog.show(fragmentManager, "fragment_transaction_envia_comprovante");
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
           Log.e("SharedUtil", "showDialogSharedComprovante: ", e);
        }
    }
}
