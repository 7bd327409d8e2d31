/*
 * Registers a Pix key for the signed-in user on one screen. The spinner choice sets keyType, and
 * applyKeyTypeInput reshapes the input field to match; submit then validates the input and checks
 * it against keys already saved in SessionManager's stores. PHONE and EMAIL keys first go through
 * a background code request and a code-entry screen, whose RESULT_OK brings up the confirmation
 * dialog; the other types go straight to that dialog. Confirming calls registerKey, whose error
 * reply can open a portability or ownership dialog that sends a claim through sendClaimRequest.
 * keyType, the field's text, progressDialog and validationResponse are shared across these steps
 * and callbacks.
 */
package com.evroren.celcoin.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.ClassesAuxiliares.ExtendedEditText;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model.types.PixKeyType;
import app.model.types.TransferType;
import app.network.DialogHelper;
import app.network.DocumentValidator;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.AdjustTracker;
import app.session.AnalyticsTracker;
import app.session.CertificateLoader;
import app.session.RequestManager;
import app.session.SessionManager;
import app.net.pix.CreateClaimModel;
import app.net.pix.CreateKeyModel;
import app.net.callbacks.JsonResultListener;
import app.model2.TokenRequest;
import app.claims.KeyClaim;
import app.claims.KeyEntry;
import app.pix.ContaDestino;
import app.pix.KeyList;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path that builds the key for a server call or the duplicate check uses the same
 * normalization: stripFormatting for every type except EMAIL, then the txt_codigo_area_br text as
 * a prefix for PHONE.
 */
public class PixCadastrarChaveActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Holds the dialog from showProgress or onTaskStart. It is null until one of them runs, so
     * hideProgress and closeProgress must only follow them.
     */
    private ProgressDialog progressDialog;
    /**
     * Loaded in setupScreen from the array resource whose entry order the spinner listener depends
     * on.
     */
    ArrayAdapter<CharSequence> keyTypeAdapter;
    /**
     * Set only by the spinner listener. Every validation, normalization and branch in the screen
     * reads it.
     */
    PixKeyType keyType;
    /**
     * Written by runValidation on the background thread and read by the task's onSuccess
     * afterwards.
     */
    private JSONObject validationResponse;
    /**
     * Stays UNDEFINED unless the key type is EMAIL or PHONE. Its code is passed to the code-entry
     * screen, so it must be set before onSuccess runs.
     */
    private TokenRequest.TokenType validationType = TokenRequest.TokenType.UNDEFINED;
    /**
     * Read from the intent extra in readIntentExtras. When true, back and cancel both fire the
     * CELCOIN_PRINCIPAL action intent instead of simply closing the screen.
     */
    private boolean skipSuggestion = false;

    /**
     * Each case calls clearWatchers before it adds a mask, so switching types does not stack masks
     * on the field. Each case also empties the text, so a value typed under one type is never
     * carried over to another.
     */
    private void applyKeyTypeInput() {
        switch (keyType) {
            case CPF: {
                this.keyInputLayout.setHint("Digite o CPF");
                this.keyInputLayout.setVisibility(View.VISIBLE);
                this.keyEditText.clearWatchers();
                this.keyEditText.addTextChangedListener(TextMasks.createMaskWatcher("999.999.999-99", keyEditText));
                this.keyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                this.keyEditText.setText("");
                submitButton.setEnabled(true);
                break;
            }
            // The phone watcher comes from TextMasks.createPhoneWatcher, not from a fixed pattern
            // like the CPF and CNPJ cases.
            case PHONE: {
                this.keyInputLayout.setHint("Digite o número do telefone");
                this.keyInputLayout.setVisibility(View.VISIBLE);
                this.keyEditText.clearWatchers();
                this.keyEditText.addTextChangedListener(TextMasks.createPhoneWatcher(keyEditText));
                this.keyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                this.keyEditText.setText("");
                submitButton.setEnabled(true);
                break;
            }
            case CNPJ: {
                this.keyInputLayout.setHint("Digite o CNPJ");
                this.keyInputLayout.setVisibility(View.VISIBLE);
                this.keyEditText.clearWatchers();
                this.keyEditText.addTextChangedListener(TextMasks.createMaskWatcher("99.999.999/9999-99", keyEditText));
                this.keyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                this.keyEditText.setText("");
                submitButton.setEnabled(true);
                break;
            }
            // EMAIL gets no mask watcher, which is also why the normalization steps never strip
            // formatting from an e-mail value.
            case EMAIL: {
                this.keyInputLayout.setHint("Digite um endereço de e-mail");
                this.keyInputLayout.setVisibility(View.VISIBLE);
                this.keyEditText.clearWatchers();
                this.keyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                this.keyEditText.setText("");
                submitButton.setEnabled(true);
                break;
            }
            // EVP hides the field, so the key sent in registerKey is the empty text. The
            // confirmation dialog shows a fixed label instead of a key.
            case EVP: {
                this.keyEditText.clearWatchers();
                this.keyInputLayout.setVisibility(View.GONE);
                this.keyEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                submitButton.setEnabled(true);
                this.keyEditText.setText("");
                break;
            }
            // INDEFINIDO is the only case that disables submit. validateInput also rejects it, in
            // case the click still arrives.
            case INDEFINIDO: {
                this.keyInputLayout.setVisibility(View.GONE);
                this.keyEditText.clearWatchers();
                this.keyEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                this.keyEditText.setText("");
                submitButton.setEnabled(false);
                break;
            }
        }
    }

    private void hideProgress() {
        this.progressDialog.dismiss();
    }

    /**
     * Must run after bindViews, because it uses the buttons and the spinner that bindViews
     * assigns. Submit stays disabled until the spinner picks a type.
     */
    private void setupScreen() {
        this.getSupportActionBar().setTitle("Cadastro de chave");
        this.submitButton.setEnabled(false);
        this.submitButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        this.keyTypeAdapter = ArrayAdapter.createFromResource(this, R.array.cfg_tipo_chave_pix_array_cadastro, android.R.layout.simple_spinner_item);
        this.keyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.keyTypeSpinner.setAdapter(this.keyTypeAdapter);
        this.keyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Position 0 and any position above 5 map to INDEFINIDO. Positions 1 to 5 must
                // match the order of entries in cfg_tipo_chave_pix_array_cadastro; for example,
                // picking position 3 sets EMAIL.
                if (i == 1) {
                    keyType = PixKeyType.CPF;
                } else if (i == 2) {
                    keyType = PixKeyType.PHONE;
                } else if (i == 3) {
                    keyType = PixKeyType.EMAIL;
                } else if (i == 4) {
                    keyType = PixKeyType.EVP;
                } else if (i == 5) {
                    keyType = PixKeyType.CNPJ;
                } else {
                    keyType = PixKeyType.INDEFINIDO;
                }
                applyKeyTypeInput();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Shows a dialog built from alerta_menu_dialog that has only its positive button wired. It is
     * used for code-request errors and for cancelled results.
     */
    private void showErrorDialog(String message) {
        View view = AppUtils.inflate(PixCadastrarChaveActivity.this, R.layout.alerta_menu_dialog);
        com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper.buildAndShowDialog(this,
                view,
                R.id.btn_positive,
                message,
                getString(R.string.txt_title_alert),
                R.drawable.close_circular_button_filled);
    }

    /**
     * Makes the negative button visible, so the user can back out. The positive button dismisses
     * the dialog and sends an OWNERSHIP claim for the current key.
     */
    private void showOwnershipDialog() {
        View view = AppUtils.inflate(PixCadastrarChaveActivity.this, R.layout.alerta_menu_dialog);
        Dialog dialog = AlertDialogHelper.buildAndShowDialog(this,
                view,
                R.id.btn_negative,
                getString(R.string.pix_cadastro_chave_alert_ownership),
                getString(R.string.txt_title_alert),
                R.drawable.error_outline_24px_rounded);
        ((View) view.findViewById(R.id.btn_negative)).setVisibility(View.VISIBLE);

        view.findViewById(R.id.btn_positive)
                .setOnClickListener(innerView -> requestOwnershipClaim(dialog, innerView));
    }

    /**
     * Same layout and flow as the ownership dialog, but the positive button sends a PORTABILITY
     * claim.
     */
    private void showPortabilityDialog() {
        View view = AppUtils.inflate(PixCadastrarChaveActivity.this, R.layout.alerta_menu_dialog);
        Dialog dialog = AlertDialogHelper.buildAndShowDialog(this,
                view,
                R.id.btn_negative,
                getString(R.string.pix_cadastro_chave_alert_portability),
                getString(R.string.txt_title_alert),
                R.drawable.error_outline_24px_rounded);
        ((View) view.findViewById(R.id.btn_negative)).setVisibility(View.VISIBLE);

        view.findViewById(R.id.btn_positive)
                .setOnClickListener(innerView -> requestPortabilityClaim(dialog, innerView));
    }

    /**
     * The flag is read only if the extras contain the key; otherwise skipSuggestion keeps its
     * false default.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("com.utils.Global.EXTRA_PIX_PULA_SUGESTAO_CAD_CHAVE")) {
            this.skipSuggestion = getIntent().getExtras().getBoolean("com.utils.Global.EXTRA_PIX_PULA_SUGESTAO_CAD_CHAVE");
        }
    }

    /**
     * Returns false if the normalized key matches, ignoring case, any key in any store from
     * SessionManager.getLojas. A null or empty store list means nothing is registered, so it
     * returns true.
     */
    private boolean checkKeyNotRegistered() {
        List<KeyList> cadastrosPix = SessionManager.getLojas();
        boolean notRegistered = true;

        //Verifica se existe um array com as chaves cadastradas
        if (cadastrosPix != null && SessionManager.getLojas().size() > 0) {
            String targetKey = keyEditText.getText().toString();
            if (keyType != PixKeyType.EMAIL) {
                targetKey = TextMasks.stripFormatting(targetKey);
            }

            // Stored phone keys are compared with the area-code prefix added, matching the form
            // that registerKey sends.
            if (keyType == PixKeyType.PHONE) {
                targetKey = getString(R.string.txt_codigo_area_br) + targetKey;
            }

            //percorre as chaves cadastradas anteriormentes verificando se a mesma
            //ja foi cadastrada por esse usuario em alguma loja cadastrada
            for (int i = 0; i < SessionManager.getLojas().size(); i++) {
                //Percorre todas as chaves cadastradas dentro de cada loja do usuario.
                for (ContaDestino chave : SessionManager.getLojas().get(i).getKeys()) {
                    // On a match it shows a toast, focuses the field and sets the result to false.
                    // The break only ends the scan of the current store's keys; the result cannot
                    // turn back to true.
                    if (chave.getKey().equalsIgnoreCase(targetKey)) {
                        ToastHelper.show(this, "Você já possui essa chave cadastrada. Tente outra chave.");
                        focusView(keyEditText);
                        notRegistered = false;
                        break;
                    }
                }
            }
        }

        return notRegistered;
    }

    /**
     * Chooses the check by digit count after stripping: 11 digits go to isValidCpf, 14 to
     * isValidCnpj, and 0 is an error. Any other length, such as 8, falls through and returns true.
     * The CPF and CNPJ masks in applyKeyTypeInput limit what can be typed.
     */
    private boolean validateDocument() {
        String documentDigits = TextMasks.stripFormatting(keyEditText.getText().toString());
        if (documentDigits.length() == 11) {
            if (!DocumentValidator.isValidCpf(documentDigits)) {
                keyInputLayout.setError(getString(R.string.cpf_invalido));
                focusView(keyEditText);
                return false;
            }
        } else if (documentDigits.length() == 14) {
            if (!DocumentValidator.isValidCnpj(documentDigits)) {
                keyInputLayout.setError(getString(R.string.cnpj_invalido));
                focusView(keyEditText);
                return false;
            }
        } else if (documentDigits.isEmpty()) {
            keyInputLayout.setError("O número do documento é obrigatório");
            focusView(keyEditText);
            return false;
        }

        return true;
    }

    /**
     * An empty value and a value that fails Patterns.EMAIL_ADDRESS both set an error on the layout
     * and return false.
     */
    private boolean validateEmail() {
        String email = keyEditText.getText().toString();

        if (!email.isEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                keyInputLayout.setError("E-mail inválido");
                focusView(keyEditText);
                return false;
            } else {
                return true;
            }
        } else {
            keyInputLayout.setError("O e-mail é obrigatório");
            focusView(keyEditText);
            return false;
        }
    }

    /**
     * Needs at least 10 digits after stripping and sets no upper limit here. For example, 9 digits
     * shows telefone_invalido, while 10 or 11 digits pass.
     */
    private boolean validatePhone() {
        if (keyEditText.length() == 0 || TextUtils.isEmpty(keyEditText.getText())) {
            keyInputLayout.setError("Número do telefone é obrigatório");
            focusView(keyEditText);
            return false;
        }
        String input = TextMasks.stripFormatting(keyEditText.getText().toString());
        if (TextUtils.isEmpty(input)) {
            keyInputLayout.setError(this.getString(R.string.informe_telefone));
            focusView(keyEditText);
            return false;
        }
        if (input.length() < 10) {
            keyInputLayout.setError(this.getString(R.string.telefone_invalido));
            focusView(keyEditText);
            return false;
        }
        return true;
    }

    /**
     * Starts the registration request before tracking and dismissing the dialog. The tracked value
     * is the raw field text, mask characters included, not the normalized key.
     */
    private void confirmKeyRegistration(Dialog dialog, View button) {
        registerKey();
        AnalyticsTracker.create(this).trackPixKeyEnrollRegistration(keyType.getCode(), keyEditText.getText().toString());
        dialog.dismiss();
    }

    /**
     * Dismisses the dialog first and shows progress, which the claim listener hides. It then
     * normalizes the key the same way registerKey does, so the claim names the same key the
     * registration tried.
     */
    private void requestOwnershipClaim(Dialog dialog, View button) {
        dialog.dismiss();
        showProgress();
        String targetKeyPlain = keyEditText.getText().toString();
        if (keyType != PixKeyType.EMAIL) {
            targetKeyPlain = TextMasks.stripFormatting(targetKeyPlain);
        }
        String finalKeyValue = targetKeyPlain;
        if (keyType == PixKeyType.PHONE) {
            finalKeyValue = getString(R.string.txt_codigo_area_br) + targetKeyPlain;
        }
        sendClaimRequest(finalKeyValue, TransferType.OWNERSHIP);
    }

    private void requestPortabilityClaim(Dialog dialog, View button) {
        dialog.dismiss();
        showProgress();
        String targetKeyPlain = keyEditText.getText().toString();
        if (keyType != PixKeyType.EMAIL) {
            targetKeyPlain = TextMasks.stripFormatting(targetKeyPlain);
        }
        String finalKeyValue = targetKeyPlain;
        if (keyType == PixKeyType.PHONE) {
            finalKeyValue = getString(R.string.txt_codigo_area_br) + targetKeyPlain;
        }
        sendClaimRequest(finalKeyValue, TransferType.PORTABILITY);
    }

    /**
     * Sends a claim with the key, keyType's string form and the transfer type's code. Both
     * listener branches hide the progress dialog that the claim methods opened.
     */
    private void sendClaimRequest(String keyValue, TransferType transferType) {
        CreateClaimModel executor = CreateClaimModel.create(this,
                new KeyClaim(keyValue, keyType.toString(), transferType.getCode()),
                new JsonResultListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            hideProgress();
                            String msg = response.getString("message");
                            if (!TextUtils.isEmpty(msg)) {
                                DialogHelper.show(PixCadastrarChaveActivity.this, null, msg, "OK", -1);
                            } else {
                                if (transferType == TransferType.PORTABILITY) {
                                    msg = getString(R.string.pix_cadastro_chave_request_portability_error);
                                } else {
                                    msg = getString(R.string.pix_cadastro_chave_request_ownership_error);
                                }

                                DialogHelper.show(PixCadastrarChaveActivity.this, null, msg, "OK", -1);
                            }
                        } catch (Exception ex) {
                            Log.e("PixCadastrarChave", ex.toString());
                            CrashlyticsLogger.logException(ex);
                        }
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        hideProgress();

                        String message;
                        if (transferType == TransferType.PORTABILITY) {
                            message = getString(R.string.pix_cadastro_chave_request_portability_success);
                        } else {
                            message = getString(R.string.pix_cadastro_chave_request_ownership_success);
                        }

                        ToastHelper.show(PixCadastrarChaveActivity.this, message);
                        startActivity(new Intent("CELCOIN_PRINCIPAL"));
                    }
                });

        RequestManager.prepare(this, executor).executeUserRequest();
    }

    /**
     * The soft keyboard is forced visible for the window only when requestFocus reports that the
     * view actually took focus.
     */
    private void focusView(View viewToFocus) {
        if (viewToFocus.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Each call replaces progressDialog with a new dialog that cannot be cancelled by a touch or
     * by back, so only hideProgress or closeProgress can close it.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    private Button cancelButton;
    private TextInputLayout keyInputLayout;
    private ExtendedEditText keyEditText;
    private Spinner keyTypeSpinner;
    private Button submitButton;
    /**
     * The local progress bar is looked up but never stored.
     */
    private void bindViews() {
        this.submitButton = (Button) this.findViewById(R.id.pix_btn_cadastrar_chave);
        this.cancelButton = (Button) this.findViewById(R.id.pix_btn_cancelar);

        this.keyInputLayout = (TextInputLayout) this.findViewById(R.id.input_layout_pix_cadastrar_chave_edt_chave);
        this.keyEditText = (ExtendedEditText) this.findViewById(R.id.pix_cadastrar_chave_edt_chave);
        this.keyTypeSpinner = (Spinner) this.findViewById(R.id.pix_cadastrar_chave_sp_tipo);
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
    }

    /**
     * The dialog's cancel button is passed to showDialogWithButton, and the confirm button is
     * wired to confirmKeyRegistration.
     */
    private void showConfirmationDialog() {
        View view = AppUtils.inflate(this, R.layout.pix_cadastro_chave_confirmacao_dialog);
        Dialog dialog = AlertDialogHelper.showDialogWithButton(this, view, R.id.btn_pix_cadastro_chave_cancel);
        String userName;
        // With a stored user registration, the message takes the name and a masked CPF. Otherwise
        // a fixed consent text is shown.
        if (SessionManager.getCadastroUsuario() != null) {
            userName = SessionManager.getCadastroUsuario().getName();
            // Characters 3 to 8 of the document are kept and the rest becomes asterisks. For
            // example, document 12345678901 gives "***456789**", which goes through maskCpf and
            // then gets three asterisks in front and two behind. The document needs at least 9
            // characters, or subSequence throws.
            String cpfMasked = "***" + TextMasks.maskCpf("***" + SessionManager.getCadastroUsuario().getDocument().subSequence(3, 9) + "**") + "**";
            ((TextView) view.findViewById(R.id.txt_pix_cadastro_confirmacao_msg)).setText(getString(R.string.pix_cadastro_confirmacao_msg, userName, cpfMasked));
        } else {
            ((TextView) view.findViewById(R.id.txt_pix_cadastro_confirmacao_msg)).setText("Aceito que usuários pagadores que tenham conhecimento da chave terão visibilidade dos seguintes dados: \n\n-Nome completo; \n-CPF; \nNome do prestador de serviços: Exemplo Pagamentos.");
        }

        // EVP shows a fixed label because its field is hidden and empty. Every other type shows
        // the field's masked text, not the normalized key.
        if (keyType == PixKeyType.EVP) {
            ((TextView) view.findViewById(R.id.txt_key)).setText("Chave gerada pelo Banco Central");
        } else {
            String key = keyEditText.getText().toString();
            ((TextView) view.findViewById(R.id.txt_key)).setText(key);
        }

        view.findViewById(R.id.btn_pix_cadastro_chave_confirmar).setOnClickListener(
                confirmationButton -> confirmKeyRegistration(dialog, confirmationButton)
        );
    }

    /**
     * Opens progress before the request. Both listener branches and the outer catch call
     * hideProgress.
     */
    private void registerKey() {
        try {
            this.showProgress();
            String keyValue = keyEditText.getText().toString();
            if (keyType != PixKeyType.EMAIL) {
                keyValue = TextMasks.stripFormatting(keyValue);
            }

            if (keyType == PixKeyType.PHONE) {
                keyValue = getString(R.string.txt_codigo_area_br) + keyValue;
            }

            JsonResultListener listener = new JsonResultListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    int status = -1;
                    String errorMessage = "Não conseguimos realizar o cadastro de chave. Tente novamente mais tarde";
                    try {
                        hideProgress();
                        AnalyticsTracker.create(PixCadastrarChaveActivity.this).trackPixKeyRegisterError();
                        if (response != null) {
                            if (!response.isNull("message")) errorMessage = response.getString("message");
                            if (!response.isNull("status")) status = response.getInt("status");
                        }

                        // Status 1, or a message containing the portability error text, opens the
                        // portability dialog. Status 2, or the ownership error text, opens the
                        // ownership dialog. For example, status -1 with an unrelated message just
                        // shows that message.
                        if (status == 1 || errorMessage.contains(getString(R.string.pix_cadastro_chave_erro_portability))) {
                            PixCadastrarChaveActivity.this.showPortabilityDialog();
                        } else if (status == 2 || errorMessage.contains(getString(R.string.pix_cadastro_chave_erro_ownership))) {
                            PixCadastrarChaveActivity.this.showOwnershipDialog();
                        } else {
                            DialogHelper.show(PixCadastrarChaveActivity.this, null, errorMessage, "OK", -1);
                        }
                    } catch (JSONException ex) {
                        DialogHelper.show(PixCadastrarChaveActivity.this, null, errorMessage, "OK", -1);
                        Log.e("PixCadastrarChave", "OnError: ", ex);
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }

                @Override
                public void onFailure(JSONObject response) {
                    try {
                        hideProgress();
                        if (response == null || response.getInt("status") != 0) {
                            return;
                        }

                        // Only when the user has no stores yet, it sends a first event with the
                        // registration id and document. A failure there is reported and does not
                        // stop the screen from finishing.
                        if (SessionManager.getLojas() == null || SessionManager.getLojas().size() == 0) {
                            try {
                                List<JSONObject> adjustParameters = new ArrayList<>();

                                JSONObject idParameter = new JSONObject();
                                idParameter.put("key", "cadastro_id");
                                idParameter.put("valor", SessionManager.getCadastroUsuario().getRegistrationId());
                                adjustParameters.add(idParameter);

                                JSONObject cpfParameter = new JSONObject();
                                cpfParameter.put("key", "cpf");
                                cpfParameter.put("valor", SessionManager.getCadastroUsuario().getDocument());
                                adjustParameters.add(cpfParameter);

                                AdjustTracker.trackFirstEvent(adjustParameters);
                            } catch (Exception adjEx) {
                                CrashlyticsLogger.logExceptionWithMessage(adjEx, "PixCadastrarChave");
                            }
                        }

                        // RESULT_OK is set before finish, so the calling screen sees the new key
                        // as registered.
                        setResult(RESULT_OK);
                        finish();
                        ToastHelper.show(PixCadastrarChaveActivity.this, getString(R.string.pix_cadastrar_chave_sucesso));
                    } catch (Exception ex) {
                        Log.e("PixCadastrarChave", ex.getMessage());
                        DialogHelper.show(PixCadastrarChaveActivity.this, null, ex.getMessage(), "OK", -1);
                        CrashlyticsLogger.logException(ex);
                        hideProgress();
                    }
                }
            };

            CreateKeyModel executor = CreateKeyModel.create(this, new KeyEntry(keyType.toString(), keyValue), listener);
            RequestManager.prepare(this, executor).executeUserRequest();
        } catch (Exception ex) {
            Log.e("PixCadastrarChave", ex.toString());
            CrashlyticsLogger.logException(ex);
            hideProgress();
        }
    }

    /**
     * Runs the token request off the main thread. onTaskStart shows an e-mail or SMS progress text
     * depending on the key type. onSuccess reads validationResponse, and only Status 0 opens the
     * code-entry screen.
     */
    private void requestValidationCode() {
        // The callback's methods share the activity's fields. execute stores the reply in
        // validationResponse, and onSuccess reads it.
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void execute() {
                try {
                    // Only EMAIL and PHONE change validationType. onClick only starts this task
                    // for those two types.
                    if (keyType == PixKeyType.EMAIL) {
                        validationType = TokenRequest.TokenType.VALIDA_CHAVE_PIX_EMAIL;
                    } else if (keyType == PixKeyType.PHONE) {
                        validationType = TokenRequest.TokenType.VALIDA_CHAVE_PIX_TELEFONE;
                    }

                    runValidation(validationType);
                } catch (Exception ex) {
                    // A certificate error makes CertificateLoader refresh. Any other exception is
                    // dropped here, and onSuccess then reacts to whatever validationResponse
                    // holds.
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(PixCadastrarChaveActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onTaskStart() {
                // Replaces progressDialog with a dialog whose text depends on the key type: the
                // e-mail text for EMAIL, the SMS text otherwise. closeProgress dismisses it.
                progressDialog = ProgressDialog.show(PixCadastrarChaveActivity.this, "",
                        (keyType == PixKeyType.EMAIL) ? getString(R.string.pix_cadastro_chave_enviando_codigo_email) : getString(R.string.pix_cadastro_chave_enviando_codigo_sms));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }

            @Override
            public void onSuccess() {
                try {
                    String msg;
                    if (validationResponse != null) {
                        // getString throws if "Mensagem" is missing. The empty catch below then
                        // swallows it and shows nothing.
                        msg = validationResponse.getString("Mensagem");
                        boolean success = false;
                        int status = validationResponse.getInt("Status");
                        if (status == 0) {
                            success = true;
                        }

                        if (success) {
                            // Sends the token code, the normalized key and a flag to the
                            // code-entry screen. The request code must equal the one
                            // onActivityResult checks before it shows the confirmation dialog.
                            startActivityForResult(new Intent("CELCOIN_CADASTRO_SENHA_SMS")
                                            .putExtra("TipoToken", validationType.getCode())
                                            .putExtra("TelefonePix", getKeyValue())
                                            .putExtra("com.utils.Global.EXTRA_PIX_CADASTRO_CHAVE", true),
                                    32774);
                        } else {
                            // An empty message from the server falls back to the generic
                            // pix_cadastro_chave_erro text.
                            if (TextUtils.isEmpty(msg)) {
                                msg = getString(R.string.pix_cadastro_chave_erro);
                            }
                            showErrorDialog(msg);
                        }
                    } else {
                        msg = getString(R.string.pix_cadastro_chave_erro);
                        showErrorDialog(msg);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // Uses the thread-pool executor, so the task is not queued behind other AsyncTasks on the
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * If the request throws, validationResponse keeps its earlier value. The task's onSuccess then
     * shows the generic error when that value is still null.
     */
    private void runValidation(TokenRequest.TokenType tokenType) {
        String keyValue = getKeyValue();
        try {
            validationResponse = TokenRequest.requestTokenOfType(this, keyValue, tokenType.getCode());
        } catch (Exception ex) {
            Log.e("PixCadastrarChave", ex.getMessage());
        }
    }

    /**
     * Applies the shared normalization. For example, if stripping a phone leaves 11987654321, the
     * result is the txt_codigo_area_br text followed by those digits; an e-mail is returned
     * exactly as typed.
     */
    private String getKeyValue() {
        String keyValue = keyEditText.getText().toString();
        if (keyType != PixKeyType.EMAIL) {
            keyValue = TextMasks.stripFormatting(keyValue);
        }
        if (keyType == PixKeyType.PHONE) {
            keyValue = getString(R.string.txt_codigo_area_br) + keyValue;
        }
        return keyValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the code-entry screen's request code with RESULT_OK moves on to the confirmation
        // dialog. RESULT_CANCELED from any request shows the error dialog.
        if (requestCode == 32774 && resultCode == RESULT_OK) {
            showConfirmationDialog();
        } else if (resultCode == RESULT_CANCELED) {
            String errorMessage = getString(R.string.pix_cadastro_chave_erro);
            // An "erro" extra is appended on a new line. For example, "falha" gives the generic
            // text, a newline and "Erro: falha".
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("erro")) {
                errorMessage = errorMessage + "\nErro: " + data.getExtras().getString("erro");
            }
            showErrorDialog(errorMessage);
        }
    }

    @Override
    public void onBackPressed() {
        // With skipSuggestion set, back fires the CELCOIN_PRINCIPAL action intent and does not
        // call super, so this screen is not finished by the back press.
        if (this.skipSuggestion) {
            startActivity(new Intent("CELCOIN_PRINCIPAL"));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel tracks the event and then either goes through onBackPressed, when skipSuggestion
        // is set, or finishes the screen.
        if (view == this.cancelButton) {
            AnalyticsTracker.create(this).trackPixKeyRegisterCancel();
            if (this.skipSuggestion) {
                this.onBackPressed();
            } else {
                this.finish();
            }
            return;
        }

        // The && order matters: checkKeyNotRegistered only runs after validateInput passes, so the
        // duplicate check never sees input that failed validation.
        if (view == this.submitButton && this.validateInput() && this.checkKeyNotRegistered()) {
            AnalyticsTracker.create(this).trackPixKeyRegisterContinue();

            // PHONE and EMAIL must prove control of the key through the code-entry screen first.
            // CPF, CNPJ and EVP go straight to confirmation.
            if (keyType == PixKeyType.PHONE || keyType == PixKeyType.EMAIL) {
                requestValidationCode();
            } else {
                showConfirmationDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_pix_cadastrar_chave);

        // bindViews must come before setupScreen, which uses the views it assigns. Any exception
        // here is only logged, and the layout stays shown.
        try {
            this.bindViews();
            this.readIntentExtras();
            this.setupScreen();
        } catch (Exception ex) {
            Log.e("PixCadastrarChave", "onCreate: ", ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks run by type, and each failing check sets an error and focuses the field. EVP has no
     * check and returns true.
     */
    public boolean validateInput() {
        if (keyType == PixKeyType.INDEFINIDO) {
            ((TextView) keyTypeSpinner.getSelectedView()).setError("Selecione o tipo de chave");
            return false;
        }

        if (keyType == PixKeyType.PHONE) {
            if (!validatePhone()) {
                return false;
            }
        }

        if (keyType == PixKeyType.CPF) {
            if (!validateDocument()) {
                return false;
            }
        }

        if (keyType == PixKeyType.CNPJ) {
            if (!validateDocument()) {
                return false;
            }
        }

        if (keyType == PixKeyType.EMAIL) {
            return validateEmail();
        }

        return true;
    }
}
