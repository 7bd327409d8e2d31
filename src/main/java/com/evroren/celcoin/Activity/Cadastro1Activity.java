/*
 * First step of registration: the user types a mobile number, which is masked while typing and
 * checked locally before it is sent to the server. A tap on the next button checks connectivity
 * and the number, then runs a TransactionTask on the AsyncTask thread pool. That task calls back
 * into this activity through the TransactionCallback methods: onTaskStart opens a progress dialog
 * and execute posts the number. execute stores the parsed reply in serverResponse, verificationOk
 * and serverMessage. onSuccess reads them to choose between an already-registered dialog, the
 * server's message, or saving the number and opening the e-mail step.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.network.ConnectionHelper;
import app.network.DialogHelper;
import app.network.HttpRequests;
import app.network.PhoneNumberValidator;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class Cadastro1Activity extends BaseActivity implements View.OnClickListener, TransactionCallback, View.OnKeyListener, TextWatcher {

    private Button nextButton;
    private EditText phoneField;
    private TextView titleView;
    private AppEventsLogger eventLogger;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;
    /**
     * Written by checkPhoneRegistered during execute and read by onSuccess. verificationOk is true
     * when the reply's Status is 0, and serverMessage holds its Mensagem text.
     */
    private JSONObject serverResponse;

    private boolean verificationOk;
    private String serverMessage;

    private String savedPhone;

    /**
     * verificationOk starts true and serverMessage holds a generic error text. These stay in
     * effect until a server reply overwrites them.
     */
    public Cadastro1Activity() {
        new Bundle();
        verificationOk = true;
        serverMessage = "Erro ao efetuar cadastro";
    }


    private void initViews() {
        nextButton.setOnClickListener(this);
        eventLogger = AppEventsLogger.newLogger(this);
        phoneField.addTextChangedListener(this);
        phoneField.setOnKeyListener(this);
        getSupportActionBar().setTitle("Cadastro celular");
    }

    private void bindViews() {
        nextButton = (Button) findViewById(R.id.cadastro1_btn_avancar);
        phoneField = (EditText) findViewById(R.id.cadastro1_ed_telefone);
        titleView = (TextView) findViewById(R.id.cadastro1_txt_titulo_1);
    }

    /**
     * The text is stripped of mask characters and must then be 11 characters long, have "9" as its
     * third character and start with an area code from cfg_ddd_validos. For example,
     * "(11)98765-4321" strips to "11987654321", which passes the length and "9" checks. Each
     * failed check shows its own toast, while an exception only reports to Crashlytics and returns
     * false.
     */
    private boolean isPhoneValid() {

        boolean valid = true;

        try {
            String phone = TextMasks.stripFormatting(phoneField.getText().toString());
            if (phone.length() != 11) {
                valid = false;
                ToastHelper.show(this, getString(R.string.cadastro_1_numero_celular_invalido));
            } else if (!"9".equals(phone.substring(2, 3))) {
                valid = false;
                ToastHelper.show(this, getString(R.string.cadastro_1_numero_celular_invalido));
            } else if (!PhoneNumberValidator.hasValidAreaCode(phone, getResources().getStringArray(R.array.cfg_ddd_validos))) {
                valid = false;
                ToastHelper.show(this, getString(R.string.cadastro_1_ddd_invalido));
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            valid = false;
        }

        return valid;
    }

    private void checkPhoneRegistered() throws Exception {
        try {
            // removendo formatação caso exista
            String onlyNumberStripped = TextMasks.stripFormatting(phoneField.getText().toString());

            // Non-digits are removed and only the last 11 digits are kept, so an entered country
            // code is dropped. For example, "5511987654321" becomes "11987654321" and then
            // "+5511987654321".
            String phone = onlyNumberStripped.replaceAll("[^0-9]", "");

            if (phone.length() > 11)
                phone = phone.substring(phone.length() - 11);

            phone = "+55" + phone;

            JSONObject params = new JSONObject();

            // Analytics gets both the text as typed and the normalised number.
            Bundle stats = new Bundle();
            stats.putString("FONE_UTILIZADO", "Dig:" + phoneField.getText() + " | For:" + phone);
            analytics.logEvent("CADASTRO_FONE_UTILIZADO", stats);

            params.put("Telefone", phone);
            params.put("Email", null);
            params.put("AparelhoCadastro", getDeviceInfo());

            CertificateLoader.reportSavedList(this);

            String response = HttpRequests.httpPostSimple(AppUtils.VERIFY_REGISTRATION_URL, params.toString());

            // The reply must be a JSON object with Mensagem and Status keys. A missing key throws
            // JSONException, which ends in the catch below.
            serverResponse = new JSONObject(response);
            serverMessage = serverResponse.getString("Mensagem");
            verificationOk = serverResponse.getInt("Status") == 0;

            if (verificationOk) {
                analytics.logEvent("VALIDOU_CADASTRO_TELEFONE", null);
            } else {
                analytics.logEvent("ERROU_CADASTRO_TELEFONE", null);
            }

        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "Cadastro1VerificarCadastro: ");
            analytics.logEvent("ERROU_CADASTRO_TELEFONE", null);

            // Failures are rethrown as a plain Exception carrying the original message, or the
            // original's toString when it has no message.
            throw new Exception((e.getMessage() == null) ? e.toString() : e.getMessage());
        }

    }

    @Override
    public void closeProgress() {
        // Depends on onTaskStart having created progressDialog first.
        progressDialog.dismiss();
    }

    @Override
    public void onError() {
        ToastHelper.show(this, getString(R.string.cadastro_1_erro_efetuar_cadastro));
    }

    @Override
    public void execute() {

        // A failed check does not throw out of execute. It is only logged and counted.
        try {
            checkPhoneRegistered();
        } catch (Exception e) {
            analytics.logEvent("ERROU_CADASTRO_TELEFONE", null);
            if (e instanceof SSLPeerUnverifiedException) {
                CertificateLoader.create(this).refresh();
            }

            CrashlyticsLogger.logExceptionWithMessage(e, "Cadastro1executar: ");
        }

    }

    @Override
    public void onSuccess() {
        try {
            // Status 0 with LoginLiberado true shows the already-registered dialog. Status 0 with
            // LoginLiberado false saves the number and opens CadastroTrocaEmailActivity. Any other
            // Status shows the server's Mensagem.
            if (verificationOk) {
                boolean ja_cadastrado = serverResponse.getBoolean("LoginLiberado");
                if (ja_cadastrado) {
                    DialogHelper.show(this, null, "Já existe um cadastro com esse número de telefone ", "Ok", -1);
                } else {
                    SharedPreferences prefs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The masked text is stored as typed, e.g. "(11)98765-4321". onCreate strips
                    // and reformats it when it prefills the field later.
                    String phoneValue = phoneField.getText().toString();
                    editor.putString("CfgNumeroTelefone", phoneValue);
                    editor.commit();
                    startActivity(new Intent(this, CadastroTrocaEmailActivity.class));
                }
            } else
                DialogHelper.show(this, null, serverMessage, "Ok", -1);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.show(this, "Erro ao verificar cadastro");
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(this, "Erro ao verificar cadastro");
        }
    }

    @Override
    public void onTaskStart() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.cadastro_1_aguarde));
    }

    /**
     * super.onBackPressed is not called, so back only opens this confirmation. Leaving happens
     * through the activity started on "Sim".
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PinDialogStyle);
        analytics.logEvent("PEDIU_PARA_CANCELAR_CADASTRO", null);

        builder.setTitle(getString(R.string.cadastro_1_cancelar_criacao_conta));
        builder.setMessage(getString(R.string.cadastro_1_cancelar_criacao_conta_body));
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no extras, or with Login true (the default), "Sim" goes to LoginActivity.
                // With Login false and CELCOIN_VERIFICAR_CADASTRO true (the default), it goes to
                // VerificarCadastroActivity. With both false it starts nothing. CLEAR_TOP removes
                // the activities above the target when it is already in the task.
                Bundle bundle = getIntent().getExtras();

                analytics.logEvent("CANCELOU_CADASTRO", null);
                if (bundle != null) {
                    if (bundle.getBoolean("Login", true)) {
                        startActivity(new Intent(Cadastro1Activity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        if (bundle.getBoolean("CELCOIN_VERIFICAR_CADASTRO", true)) {
                            startActivity(new Intent(Cadastro1Activity.this, VerificarCadastroActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                } else {
                    startActivity(new Intent(Cadastro1Activity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                analytics.logEvent("NEGOU_CANCELAR_CADASTRO", null);
            }
        });
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    public void onClick(View v) {
        if (v != this.nextButton)
            return;

        // Without a connection the user is prompted to enable Wi-Fi, and the flow stops unless
        // promptEnableWifi returns true.
        if (!ConnectionHelper.isNetworkConnected(this))
            if (!ConnectionHelper.promptEnableWifi(this))
                return;

        analytics.logEvent("ENTROU_CADASTRO_TELEFONE", null);

        // The task starts only after local validation passes, and a failed check has already shown
        // its toast.
        if (isPhoneValid())
            new TransactionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_1);

        try {

            analytics = FirebaseAnalytics.getInstance(this);

            bindViews();
            initViews();

            Bundle bundle = getIntent().getExtras();
            SharedPreferences prefs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);

            // Prefill runs only when extras exist and Login is false (default false). A saved
            // value containing "@" is shown unchanged; otherwise it is cut to its last 11 digits
            // and passed through TextMasks.formatPhone.
            if (bundle != null) {
                if (!bundle.getBoolean("Login", false)) {
                    savedPhone = prefs.getString("CfgNumeroTelefone", "");
                    if (!TextUtils.isEmpty(savedPhone)) {
                        String formattedPhone = savedPhone;
                        if (!savedPhone.contains("@")) {
                            String onlyNumberStripped = TextMasks.stripFormatting(savedPhone);

                            String justNumbers = onlyNumberStripped.replaceAll("[^0-9]", "");

                            if (justNumbers.length() > 11)
                                justNumbers = justNumbers.substring(justNumbers.length() - 11);

                            formattedPhone = TextMasks.formatPhone(justNumbers);
                        }

                        phoneField.setText(formattedPhone);
                    }
                }
                // HabilitaEdicao false (default true) locks the field and switches the title to a
                // confirmation prompt. Both branches clear the saved e-mail, but the no-extras
                // path below leaves it as it is.
                if (!bundle.getBoolean("HabilitaEdicao", true)) {
                    titleView.setText(getString(R.string.cadastro_1_confirme_telefone));
                    phoneField.setEnabled(false);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("CfgEnderecoEmail", "");
                    editor.commit();
                } else {
                    phoneField.setEnabled(true);
                    phoneField.requestFocus();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("CfgEnderecoEmail", "");
                    editor.commit();
                }
            } else {
                phoneField.setEnabled(true);
                phoneField.requestFocus();
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("Cadastro1", "onCreate: ", e);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        String phoneText;
        String menosQuatro;
        String formatado;

        // On delete, when the field holds 13 characters, the dash is moved to stand before the
        // last four digits: "(11)98765-432" becomes "(11)9876-5432". Returning false lets the key
        // event continue to the field.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (phoneField.getText().length() == 13) {
                phoneText = phoneField.getText().toString().replace("-", "");
                menosQuatro = phoneText.substring(Math.max(phoneText.length() - 4, 0));
                phoneText = phoneText.substring(0, phoneText.length() - 4);
                phoneText = phoneText.replace("-", "");
                formatado = phoneText + "-" + menosQuatro;

                phoneField.setText("" + formatado);
                phoneField.setSelection(phoneField.getText().length());
            }

        }

        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Only this one item id is routed to the onBackPressed confirmation; every other item goes
        // to the superclass.
        if (item.getItemId() != 16908332)
            return super.onOptionsItemSelected(item);
        else {
            onBackPressed();
        }

        return true;
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground is logged to both Firebase Analytics and the Facebook
        // event logger.
        analytics.logEvent("CADASTRO_ENTRAR_TELEFONE", null);
        eventLogger.logEvent("CADASTRO_ENTRAR_TELEFONE", null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Inserts mask characters as the user types, chosen by the new text length. At 1 character "1"
     * becomes "(1", at 4 "(119" becomes "(11)9", and at 9 "(11)98765" becomes "(11)9876-5". Each
     * setText re-enters this method, but setText("") has count 0 and the new lengths 2, 5 and 10
     * match no case, so it does not loop.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String telText;
        String phoneText;
        String ultimo;
        String menosUltimo;
        String menosQuatro;
        String formatado;
        if (count > 0) {
            switch (s.toString().length() - 1) {

                case 0:

                    phoneField.setText("");
                    ultimo = "" + s.toString().charAt(s.toString().length() - 1);
                    menosUltimo = removeLastChar(s.toString());
                    phoneField.setText(menosUltimo + "(" + ultimo);
                    phoneField.setSelection(phoneField.getText().length());

                    break;

                case 3:

                    phoneField.setText(
                            //Apagar texto digitado
                            ""
                    );
                    ultimo = "" + s.toString().charAt(s.toString().length() - 1);
                    menosUltimo = removeLastChar(s.toString());
                    phoneField.setText(menosUltimo + ")" + ultimo);
                    phoneField.setSelection(phoneField.getText().length());

                    break;

                case 8:

                    phoneField.setText("");
                    ultimo = "" + s.toString().charAt(s.toString().length() - 1);
                    menosUltimo = removeLastChar(s.toString());
                    phoneField.setText(menosUltimo + "-" + ultimo);
                    phoneField.setSelection(phoneField.getText().length());
                    break;

                // At 14 characters the dash is moved before the last four digits: "(11)9876-54321"
                // becomes "(11)98765-4321". The listener is removed around setText because the
                // result is still 14 long and would be reformatted again.
                case 13:
                    phoneText = phoneField.getText().toString();
                    try {
                        menosQuatro = phoneText.substring(Math.max(phoneText.length() - 4, 0));
                        telText = phoneText.substring(0, phoneText.length() - 4);
                        telText = telText.replace("-", "");
                        formatado = telText + "-" + menosQuatro;
                        phoneField.removeTextChangedListener(this);
                        phoneField.setText(formatado);
                        phoneField.addTextChangedListener(this);
                        phoneField.setSelection(phoneField.getText().length());
                    } catch (Exception exception) {
                    }

                    break;
            }
        }

    }

    /**
     * Returns null when building the device summary fails; the failure is only reported to
     * Crashlytics.
     */
    public JSONObject getDeviceInfo() {

        JSONObject jsonObject = null;

        try {

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setDevice(DeviceInfo.create(null, this));
            jsonObject = requestBuilder.toDeviceSummaryJson();
        } catch (Exception exception) {
            CrashlyticsLogger.logExceptionWithMessage(exception, "Cadastro1getAparelho: ");
        }

        return jsonObject;
    }

    /**
     * Empty text is returned unchanged.
     */
    public String removeLastChar(String texto) {

        if (texto.length() > 0)
            return texto.substring(0, texto.length() - 1);

        return texto;

    }

}
