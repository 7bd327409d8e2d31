/*
 * Lets the user ask for a new phone number on the account. On creation it hides the form and asks
 * a permission service whether the feature named CELCOIN_TROCA_NUMERO may be used, then shows the
 * form or a blocking dialog. Either button validates the new number and opens a PIN dialog with a
 * summary; that dialog answers through onPinEntered, which builds the pin field and starts
 * requestNumberChange. That task posts the new number, tokens and pin, leaves the parsed reply in
 * response, and onSuccess reads its Status to show an error or move on to a confirmation screen. A
 * single Bundle, eventParams, is cleared and refilled before each event sent to both the Firebase
 * and Facebook loggers.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model2.DeviceInfo;
import i.l.feature.request.ServiceRequest;
import app.net.callbacks.JsonResultListener;
import app.network.ConnectionHelper;
import app.network.HttpRequests;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.PermissionManager;
import app.session.SessionManager;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class TrocaNumeroActivity extends BaseActivity implements View.OnClickListener, ConfirmaPinDialogFragment.PinConfirmListener {
    /**
     * Mensagem of the latest non-zero reply; set only in onSuccess and used there to choose which
     * dialog and event follow.
     */
    private String errorMessage;
    private FirebaseAnalytics analytics;
    /**
     * Shared by every event: each logging site clears it first, so keys from an earlier event,
     * such as Motivo, don't carry over into the next.
     */
    private Bundle eventParams = new Bundle();
    private AppEventsLogger facebookLogger;
    private ProgressBar progressBar;
    private Button confirmButton;
    private EditText newPhoneField;
    private EditText oldPhoneField;
    private ProgressDialog progressDialog;
    /**
     * Kept as a field so the failure callback in checkService can call canAccessByName after
     * requestFeatures has answered.
     */
    private PermissionManager authService;
    /**
     * Output of RequestBuilder for the PIN typed in the dialog; set in onPinEntered just before
     * requestNumberChange and read by execute.
     */
    private String pin;
    /**
     * Stored number with its first three characters removed; shown, masked, in the read-only old
     * number field.
     */
    private String currentPhone;
    private Button btnChangeNumber;
    /**
     * Written by execute and read by onSuccess; it holds the parsed reply of the latest attempt
     * and is cleared when that attempt fails.
     */
    JSONObject response;

    /**
     * Reverse of showLoading: hides the spinner and reveals the form container.
     */
    private void showContent() {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.rl_troca_numero_ui).setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard is forced visible only when the view took focus, so it opens on the field whose
     * error the caller just set.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Starts hidden behind the spinner; the form appears only through showContent in one of the
     * callbacks below, so if neither runs it stays hidden.
     */
    private void checkService(final Context context) {
        showLoading();
        ServiceRequest r = new ServiceRequest();
        r.setDevice(DeviceInfo.create(AppUtils.getDeviceId(), context));
        r.setAuthData(new SessionManager(this).getAuthToken());
        authService = PermissionManager.newInstanceWithProgress(this, r, progressBar);
        authService.requestFeatures(true, new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // A success reply from requestFeatures leads to the session-expired dialog, and
                // the form is still revealed behind it.
                DialogHelper.showAccountClosedDialog(context, getString(R.string.sessao_expirada));
                showContent();
            }

            @Override
            public void onFailure(JSONObject err) {
                // Access is decided by feature name after the failure reply; when refused, the
                // form stays hidden and the only way out is the dialog's button, which leaves the
                // screen.
                if (!authService.canAccessByName("CELCOIN_TROCA_NUMERO")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Not cancelable, so back or an outside touch can't close it and leave the
                    // user on the empty screen.
                    builder.setMessage("Serviço não autorizado.").setCancelable(false).setPositiveButton(R.string.recharge_descr_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                        }
                    });
                    builder.show();
                } else {
                    showContent();
                }
            }
        });
    }

    /**
     * The text is HTML: callers join its lines with the quebra_linha_html string resource.
     */
    private void showConfirmation(String texto) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            ConfirmaPinDialogFragment editNameDialogFragment = new ConfirmaPinDialogFragment();
            editNameDialogFragment.show(fm, "fragment_edit_name");
            // These fields are assigned after show, which only schedules the fragment transaction,
            // so they are already set when the dialog builds its view.
            editNameDialogFragment.titleText = "Confirmação";
            editNameDialogFragment.messageHtml = texto;
            editNameDialogFragment.showBalloon = false;
        } catch (Exception e) {
            Log.e("TrocaNumeroActivity", e.toString());
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_troca_numero_ui).setVisibility(View.GONE);
    }

    /**
     * The old number field gets its mask watcher before setText, so the stored number appears
     * masked; it is then disabled, leaving only the new number editable.
     */
    private void initViews() {
        getSupportActionBar().setTitle(getString(R.string.troca_numero_titulo_tolbar));
        btnChangeNumber.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // drop the "+55" country code prefix
        currentPhone = SessionManager.getCadastroUsuario().getPhone().substring(3);
        oldPhoneField.addTextChangedListener(TextMasks.createPhoneWatcher(oldPhoneField));
        oldPhoneField.setText(currentPhone);
        oldPhoneField.setEnabled(false);
        newPhoneField.addTextChangedListener(TextMasks.createPhoneWatcher(newPhoneField));
        newPhoneField.requestFocus();
    }

    private void bindViews() {
        btnChangeNumber = findViewById(R.id.troca_numero_btn_trocar);
        oldPhoneField = findViewById(R.id.troca_numero_antigo);
        newPhoneField = findViewById(R.id.troca_numero_novo);
        confirmButton = findViewById(R.id.btn_trocar_numero);
        progressBar = findViewById(R.id.troca_numero_progressbar_loading);
        analytics = FirebaseAnalytics.getInstance(this);
        // bindViews must run before initViews, which uses the views and the loggers it assigns.
        facebookLogger = AppEventsLogger.newLogger(this);
    }

    /**
     * Builds a TransactionTask whose callbacks share state through fields: execute fills response,
     * onSuccess reads it, and the progress dialog opened in onTaskStart is closed in
     * closeProgress.
     */
    private void requestNumberChange() {

        TransactionTask transactionTask = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                    progressDialog = ProgressDialog.show(TrocaNumeroActivity.this, "Solicitando troca de telefone", "Aguarde...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void execute() {
                try {
                    JSONObject object = new JSONObject();
                    SessionManager sess = new SessionManager(TrocaNumeroActivity.this);
                    // A missing token gives null, and org.json's put with a null value leaves that
                    // key out of autenticacao.
                    String token = sess.getTokensMap().get("CfgToken");
                    String accesToken = sess.getTokensMap().get("CfgAccessToken");

                    JSONObject autenticacao = new JSONObject();

                    autenticacao.put("Token", token);
                    autenticacao.put("AccessToken", accesToken);
                    object.put("AuthenticationToken", autenticacao);
                    // Same form as the stored number: +55 followed by the field's text with the
                    // mask stripped; goToConfirmation sends the number in this form too.
                    object.put("NovoNumeroTelefone", "+55" + TextMasks.stripFormatting(newPhoneField.getText().toString()));
                    object.put("Pin", pin);
                    CertificateLoader.reportSavedList(TrocaNumeroActivity.this);
                    JSONObject responsea = null;
                    // This is a blocking network call; it runs in execute, apart from the start
                    // and finish callbacks.
                    String resp = HttpRequests.httpPostSimple(AppUtils.URL_TROCA_NUMERO, object.toString());
                    responsea = new JSONObject(resp);
                    response = responsea;
                } catch (Exception e) {
                    response = null;
                    // Peer verification failure makes CertificateLoader refresh; the failed
                    // attempt is not retried here.
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(TrocaNumeroActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                try {
                    if (response != null) {
                        // getInt throws if Status is missing, which lands in the catch at the end
                        // and shows nothing.
                        int status = response.getInt("Status");
                        boolean success = status == 0;
                        if (success) {
                            // DataGeracao is saved under DataGeracaoTrocaNumero in CfgConfigGeral
                            // before any event or dialog; if the key is absent, getString throws
                            // and no dialog opens.
                            SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", BaseActivity.MODE_PRIVATE).edit();
                            editor.putString("DataGeracaoTrocaNumero", response.getString("DataGeracao"));
                            editor.apply();

                            eventParams.clear();
                            eventParams.putString("Telefone origem", oldPhoneField.getText().toString());
                            eventParams.putString("Telefone destino", newPhoneField.getText().toString());

                            analytics.logEvent("TELEFONE_DESTINO_VALIDADO", eventParams);
                            facebookLogger.logEvent("TELEFONE_DESTINO_VALIDADO",  eventParams);

                            // goToConfirmation runs only once this dialog's button is pressed, and
                            // it reads the new number from the field again at that time.
                            app.network.DialogHelper.showWithCallback(TrocaNumeroActivity.this, getResources().getString(R.string.app_name), getString(R.string.troca_numero_msg_sucesso_validacao), "OK", -1, new Callable<Integer>() {
                                @Override
                                public Integer call() {
                                    goToConfirmation();
                                    return null;
                                }
                            });

                        } else {
                            // getString throws when Mensagem is absent, so such a reply ends in
                            // the catch with no dialog; the last branch below covers a message
                            // that is present but blank.
                            errorMessage = response.getString("Mensagem");

                            // Codes that DialogHelper treats as blocking get the icon dialog with
                            // ErroId, or -1 when the reply has none, and no event is logged for
                            // them.
                            if (DialogHelper.isBlockingCode(status)) {

                                int errorId = -1;
                                if (response.has("ErroId")) {
                                    errorId = response.getInt("ErroId");
                                }

                                DialogHelper.showErrorWithIcon(TrocaNumeroActivity.this,
                                        status, errorMessage, errorId);

                            } else if (!TextUtils.isEmpty(errorMessage)) {
                                DialogHelper.showSimpleDialog(TrocaNumeroActivity.this, errorMessage);

                                eventParams.clear();
                                eventParams.putString("Telefone origem", oldPhoneField.getText().toString());
                                eventParams.putString("Telefone destino", newPhoneField.getText().toString());
                                eventParams.putString("Motivo", errorMessage);

                                analytics.logEvent("TELEFONE_DESTINO_NAO_VALIDADO", eventParams);
                                facebookLogger.logEvent("TELEFONE_DESTINO_NAO_VALIDADO",  eventParams);
                            } else {

                                DialogHelper.showSimpleDialog(TrocaNumeroActivity.this, getString(R.string.troca_numero_msg_erro));

                                eventParams.clear();
                                eventParams.putString("Telefone origem", oldPhoneField.getText().toString());
                                eventParams.putString("Telefone destino", newPhoneField.getText().toString());
                                eventParams.putString("Motivo",getString(R.string.troca_numero_msg_erro));

                                analytics.logEvent("TELEFONE_DESTINO_NAO_VALIDADO", eventParams);
                                facebookLogger.logEvent("TELEFONE_DESTINO_NAO_VALIDADO",  eventParams);
                            }
                        }
                    } else {
                        // Reached when execute left response null after any exception; Motivo then
                        // carries the generic error text.
                        app.network.DialogHelper.show(TrocaNumeroActivity.this, null, getString(R.string.troca_numero_msg_erro), "OK", R.drawable.ic_celcoin_thin_gradient);
                        eventParams.clear();
                        eventParams.putString("Telefone origem", oldPhoneField.getText().toString());
                        eventParams.putString("Telefone destino", newPhoneField.getText().toString());
                        eventParams.putString("Motivo",getString(R.string.troca_numero_msg_erro));

                        analytics.logEvent("TELEFONE_DESTINO_NAO_VALIDADO", eventParams);
                        facebookLogger.logEvent("TELEFONE_DESTINO_NAO_VALIDADO",  eventParams);
                    }
                } catch (Exception e) {
                    Log.e("TrocaNumeroActivity", "sucesso: " + e.getMessage(), e.getCause());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });
        transactionTask.execute();

    }

    /**
     * Returns true only when the stripped new number has at least ten characters and differs from
     * the stripped old one; for example, nine characters gets validacao_2, and a number equal to
     * the current one only shows a toast, with no field error.
     */
    private boolean validateInputs() {
        boolean result = false;

        // Both tests catch the same empty field; the next check catches text that strips down to
        // nothing.
        if ((newPhoneField.length() == 0) || (TextUtils.isEmpty(newPhoneField.getText()))) {
            newPhoneField.setError(getString(R.string.troca_numero_validacao_1));
            focusView(newPhoneField);
            result = false;
        } else {
            boolean isEmpty = TextUtils.isEmpty(TextMasks.stripFormatting(newPhoneField.getText().toString()));
            if (isEmpty) {
                newPhoneField.setError(getString(R.string.troca_numero_validacao_1));
                focusView(newPhoneField);
                result = false;
            } else if (TextMasks.stripFormatting(newPhoneField.getText().toString()).length() < 10) {
                newPhoneField.setError(getString(R.string.troca_numero_validacao_2));
                focusView(newPhoneField);
                result = false;
            } else {
                // Compared after stripping on both sides, so the mask does not make equal numbers
                // look different.
                if (TextMasks.stripFormatting(oldPhoneField.getText().toString()).equalsIgnoreCase(TextMasks.stripFormatting(newPhoneField.getText().toString()))) {
                    Toast.makeText(this, getString(R.string.troca_numero_validacao_3), Toast.LENGTH_SHORT).show();
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * hasEntered false means the dialog ended without a PIN; then only a cancel event is logged
     * and nothing is sent.
     */
    @Override
    public void onPinEntered(boolean hasEntered, String pinInput) {
        if (hasEntered) {

            // pinInput itself is not stored: only the string built from it with AppUtils.PIN_KEY
            // and PIN_IV goes into the pin field.
            RequestBuilder requestBuilder = new RequestBuilder(AppUtils.PIN_KEY, AppUtils.PIN_IV, pinInput);
            pin = requestBuilder.build();

            eventParams.clear();
            eventParams.putString("Telefone origem", oldPhoneField.getText().toString());
            eventParams.putString("Telefone destino", newPhoneField.getText().toString());

            analytics.logEvent("CONFIRMOU_TROCA_TELEFONE", eventParams);
            facebookLogger.logEvent("CONFIRMOU_TROCA_TELEFONE",  eventParams);

            requestNumberChange();

        } else {
            eventParams.clear();
            eventParams.putString("Telefone origem", oldPhoneField.getText().toString());
            eventParams.putString("Telefone destino", newPhoneField.getText().toString());

            analytics.logEvent("CANCELOU_TROCA_TELEFONE", eventParams);
            facebookLogger.logEvent("CANCELOU_TROCA_TELEFONE",  eventParams);
        }
    }

    /**
     * Runs the back transition after super; also serves as the exit from the unauthorized dialog
     * in checkService.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }

    /**
     * Both buttons take the same path. Without Wi-Fi or mobile data the click does nothing and
     * shows no message; on failed validation, the errors set by validateInputs are the only
     * feedback.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == confirmButton) {
                if (ConnectionHelper.isWifiConnected(this) || ConnectionHelper.isMobileConnected(this)) {
                    if (validateInputs()) {
                        // Summary for the PIN dialog: name, old and new numbers, in the masked
                        // form the user sees.
                        StringBuilder sb = new StringBuilder();
                        sb.append("Nome: " + SessionManager.getCadastroUsuario().getName());
                        sb.append(getString(R.string.quebra_linha_html));
                        sb.append("Telefone origem: " + oldPhoneField.getText().toString());
                        sb.append(getString(R.string.quebra_linha_html));
                        sb.append("Telefone destino: " + newPhoneField.getText().toString());
                        showConfirmation(sb.toString());
                    }
                }
            } else if (view == btnChangeNumber) {
                if (ConnectionHelper.isWifiConnected(this) || ConnectionHelper.isMobileConnected(this)) {
                    if (validateInputs()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Nome: " + SessionManager.getCadastroUsuario().getName());
                        sb.append(getString(R.string.quebra_linha_html));
                        sb.append("Telefone origem: " + oldPhoneField.getText().toString());
                        sb.append(getString(R.string.quebra_linha_html));
                        sb.append("Telefone destino: " + newPhoneField.getText().toString());
                        showConfirmation(sb.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TrocaNumeroActivity", "onClick: " + e.getMessage(), e.getCause());
            e.printStackTrace();
        }
    }

    /**
     * bindViews, initViews and checkService run in that order inside one try; an exception in any
     * of them is only logged, and the later steps are skipped.
     */
    @Override
    protected void onCreate(Bundle bundle ) {
        super.onCreate(bundle);
        setContentView(R.layout.troca_numero);
        try {
            bindViews();
            initViews();
            checkService(this);
        } catch (Exception e) {
            Log.w("TrocaNumeroActivity", e.getMessage());
        }
    }

    /**
     * Runs after onCreate and on each return to the screen, so an access event with the old number
     * is logged every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        eventParams.clear();
        eventParams.putString("Telefone_origem", oldPhoneField.getText().toString());

        analytics.logEvent("ACESSOU_TROCA_TELEFONE", eventParams);
        facebookLogger.logEvent("ACESSOU_TROCA_TELEFONE",  eventParams);
    }

    /**
     * Opens the next screen by intent action, not by class, passing the new number as +55 plus the
     * stripped field text under NovoNumeroTroca.
     */
    protected void goToConfirmation() {
        startActivity(new Intent("CELCOIN_TROCA_NUMERO_CONFIRMACAO").putExtra("NovoNumeroTroca", "+55" + TextMasks.stripFormatting(newPhoneField.getText().toString())));
        ActivityHelper.applyTransition(this);
    }
}
