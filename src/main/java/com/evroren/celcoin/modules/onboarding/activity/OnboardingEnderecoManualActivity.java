/*
 * Collects a Brazilian postal address typed by hand during onboarding, checks it, and submits it
 * together with the onboarding model received from the previous screen. onCreate binds the views,
 * wires the listeners, starts loading the state list and then reads the model from the intent. The
 * state and city dropdowns write their picks into that model, and text watchers clear those picks
 * whenever the field is edited. Continue validates the fields, copies them into the model and
 * sends it through RequestManager. On success the address is also passed to the InLoco address
 * validation and the next screen opens; on failure an error message is shown.
 */
package com.evroren.celcoin.modules.onboarding.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.nornera.android.common.InLoco;
import com.nornera.android.engagement.InLocoAddressValidation;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.DesEncryptor;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.net.callbacks.ResponseListener;
import app.onboarding.request.PersonalInfoRequest;
import app.session.AnalyticsTracker;
import app.session.RequestManager;
import api.errors.ApiError;
import api.errors.ErrorInfo;
import api.errors.OnboardingData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class OnboardingEnderecoManualActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Its clicks are routed through onClick, which tells it apart from the checkbox by comparing
     * view references.
     */
    private Button continuarButton;
    /**
     * Spinner shown while the state list loads; it is created in onTaskStart and dismissed in
     * closeProgress.
     */
    private ProgressDialog loadingDialog;
    private String selectedCidade;
    /**
     * Package-visible and only cleared in this class, when the state text changes.
     */
    String selectedEstado;
    /**
     * Shared by all listeners and the submit callbacks. It is only assigned when the intent
     * carries the "OnboardingModel" extra, so every path that writes to it relies on the caller
     * passing it.
     */
    OnboardingData onboardingModel;


    private TextInputEditText cepField, logradouroField, numeroField,
            complementoField, bairroField;

    private AutoCompleteTextView estadoField, cidadeField;
    private CheckBox semNumeroCheckBox;

    /**
     * Holds the cities of the chosen state. Each item's toString is the city name and getMessage
     * is its code.
     */
    private ArrayAdapter<ErrorInfo> cidadeAdapter;
    ArrayAdapter<String> estadoAdapter;
    /**
     * Blocking spinner for the submit request; it is shown before the request and dismissed by
     * either response callback or by onDestroy.
     */
    private ProgressDialog submitDialog;

    /**
     * Fixed country values used to fill the Address built after a successful submit.
     */
    private static String countryName = "Brasil";
    private static String countryCode = "BR";


    /**
     * Reads the state names off the UI thread through TransactionTask and builds the state
     * dropdown from them in onSuccess.
     */
    private void loadEstados() {
        new TransactionTask(new TransactionCallback() {

            private String[] states;

            @Override
            public void closeProgress() {
                loadingDialog.dismiss();
            }

            @Override
            public void execute() {
                try {
                    // If reading the resource throws, the error is only recorded and states stays
                    // null.
                    states = readEstadosArray();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onSuccess() {
                try {
                    // Wrapped separately so that a failure while building the dropdown is logged
                    // instead of escaping the callback.
                    setupEstados(states);
                } catch (Exception e) {
                    Log.e("OnEndManualActivity", "sucesso: ", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }


            @Override
            public void onError() {

            }

            @Override
            public void onTaskStart() {
                loadingDialog = ProgressDialog.show(OnboardingEnderecoManualActivity.this, "", "Aguarde...");
            }
        }).execute();
    }


    private String[] readEstadosArray() {
        return getResources().getStringArray(R.array.cfg_estado_array);
    }

    /**
     * Assumes showSubmitDialog ran first; both response callbacks call it.
     */
    private void hideSubmitDialog() {
        submitDialog.dismiss();
    }


    /**
     * Looks up the list for the state currently held in the model, so the state must be set in
     * onboardingModel before this runs. A state with no entry gives a null list to the adapter.
     */
    final void showCidades(HashMap<String, List<ErrorInfo>> cities) {
        List cityList = cities.get(onboardingModel.getEstado());

        cidadeAdapter = new ArrayAdapter<>(this, R.layout.custon_simple_dropdown_item_1, cityList);

        cidadeField.setAdapter(cidadeAdapter);
        cidadeField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long l) {
                // The field's text is replaced before this listener runs, so cidadeTextWatcher has
                // already cleared the city and code; this sets them back from the picked item.
                selectedCidade = cidadeAdapter.getItem(itemPosition).toString();
                onboardingModel.setCidade(selectedCidade);
                onboardingModel.setCidadeCodigo(cidadeAdapter.getItem(itemPosition).getMessage());
            }
        });

        cidadeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cidadeField.showDropDown();
                // Returning false lets the normal touch handling go on, so the field still takes
                // focus and the cursor.
                return false;
            }
        });

        // Cleared before the watcher is attached, so this reset does not trigger it. Attaching it
        // again on each call adds another watcher.
        cidadeField.setText("");
        cidadeField.addTextChangedListener(cidadeTextWatcher);
    }

    /**
     * Any edit of the state text, typed or picked, drops the chosen state and the city code, so a
     * stale code is never sent for a changed state.
     */
    private TextWatcher estadoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            selectedEstado = null;
            onboardingModel.setEstado("");
            onboardingModel.setCidadeCodigo("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same rule for the city: a typed name that is not picked from the list leaves the code empty,
     * and onClick then sends "0".
     */
    private TextWatcher cidadeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            selectedCidade = null;
            onboardingModel.setCidade("");
            onboardingModel.setCidadeCodigo("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds the state dropdown from the names read in loadEstados. The empty list and map are
     * passed to StateSelectionListener, which handles a state pick.
     */
    private void setupEstados(String[] states) {
        try {
            HashMap cityMap = new HashMap<>();
            ArrayList cityList = new ArrayList<>();

            estadoAdapter = new ArrayAdapter<>(this, R.layout.custon_simple_dropdown_item_1, states);

            estadoField.setAdapter(estadoAdapter);
            estadoField.setOnItemClickListener(new StateSelectionListener(this, cityList, cityMap));

            estadoField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    estadoField.showDropDown();
                    return false;
                }
            });

            // As with the city field, the text is reset before the watcher is added so that setup
            // does not clear the model.
            estadoField.setText("");
            estadoField.addTextChangedListener(estadoTextWatcher);
        } catch (Exception e) {
            Log.e("OnEndManualActivity", "initAutoCompleteTextViewEstado: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows a dialog with the close icon whose positive button only dismisses it.
     */
    final void showErrorDialog(final String message, final String title) {

        View content = AppUtils.inflateLayout(this, R.layout.onboarding_info_screen_dialog);
        final Dialog dialog = AlertDialogHelper.showAlertWithIcon(this, content, message, title, R.drawable.close_circular_button);

        Button mPositiveButton = (Button) content.findViewById(R.id.btn_positive);
        mPositiveButton.setOnClickListener(v -> dialog.dismiss());
    }

    private void showSubmitDialog() {
        submitDialog = ProgressDialog.show(this, "", "Aguarde...");
        // Both flags keep the user from dismissing the spinner while the request is in flight, so
        // Continue cannot be pressed again.
        submitDialog.setCanceledOnTouchOutside(false);
        submitDialog.setCancelable(false);
    }


    /**
     * Called from onCreate after bindViews, because it uses the bound views; a failure anywhere
     * here is logged and the rest of the setup is skipped.
     */
    private void setupActions() {
        try {
            continuarButton.setOnClickListener(this);
            semNumeroCheckBox.setOnClickListener(this);

            // A threshold of 1 makes suggestions appear after the first typed character.
            estadoField.setThreshold(1);
            cidadeField.setThreshold(1);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.onboarding_toolbar_title));

            loadEstados();

            // The mask is attached before loadModelFromIntent sets the CEP, so the prefilled value
            // passes through the mask watcher too.
            cepField.addTextChangedListener(
                    TextMasks.createMaskWatcher("99999-999", cepField));
        } catch (Exception e) {
            Log.e("OnEndManualActivity", "InitAction: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Copies only the CEP into the form; the other model fields are left for the user to fill.
     */
    private void loadModelFromIntent() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OnboardingModel")) {
            onboardingModel = (OnboardingData) getIntent().getExtras().getParcelable("OnboardingModel");
            cepField.setText(onboardingModel.getCep());
        }
    }


    private void bindViews() {
        cepField = (TextInputEditText) findViewById(R.id.edt_cep_manual_screen);
        logradouroField = (TextInputEditText) findViewById(R.id.edt_endereco_manual_screen_logradouro);
        numeroField = (TextInputEditText) findViewById(R.id.edt_endereco_manual_screen_numero);
        complementoField = (TextInputEditText) findViewById(R.id.edt_endereco_manual_screen_complemento);
        cidadeField = (AutoCompleteTextView) findViewById(R.id.act_endereco_manual_screen_cidade);
        estadoField = (AutoCompleteTextView) findViewById(R.id.act_endereco_manual_screen_estado);
        bairroField = (TextInputEditText) findViewById(R.id.edt_endereco_manual_screen_bairro);

        continuarButton = (Button) findViewById(R.id.btn_endereco_manual_screen_continuar);

        semNumeroCheckBox = (CheckBox) findViewById(R.id.cb_endereco_manual_screen_sem_numero);
    }


    /**
     * Checks the fields in screen order and stops at the first failure, focusing that field and
     * setting its error. An exception also yields false.
     */
    private boolean validateFields() {
        try {

            if (TextUtils.isEmpty(cepField.getText()) || cepField.getText().toString().trim().equals("")) {
                AppUtils.focusField(this, cepField);
                cepField.setError(getString(R.string.onboarding_cep_obrigatorio));
                return false;
            }

            // The masked CEP "99999-999" has nine characters, so "12345-67" (eight) is rejected
            // while "12345-678" passes.
            if (cepField.getText().length() < 9) {
                cepField.setError("CEP inválido");
                AppUtils.focusField(this, cepField);
                return false;
            }

            if (TextUtils.isEmpty(estadoField.getText()) || estadoField.getText().toString().trim().equals("")) {
                AppUtils.focusField(this, estadoField);
                estadoField.setError(getString(R.string.onboarding_estado_obrigatorio));
                return false;
            }

            if (TextUtils.isEmpty(cidadeField.getText()) || cidadeField.getText().toString().trim().equals("")) {
                AppUtils.focusField(this, cidadeField);
                cidadeField.setError(getString(R.string.onboarding_cidade_obrigatorio));
                return false;
            }

            if (bairroField.getText().toString().trim().equals("") || TextUtils.isEmpty(bairroField.getText())) {
                AppUtils.focusField(this, bairroField);
                bairroField.setError(getString(R.string.onboarding_bairro_obrigatorio));
                return false;
            }

            if (logradouroField.getText().toString().trim().equals("") || TextUtils.isEmpty(logradouroField.getText())) {
                AppUtils.focusField(this, logradouroField);
                logradouroField.setError(getString(R.string.onboarding_logradouro_obrigatorio));
                return false;
            }


            // The number is only required when the "no number" box is unchecked; checking it fills
            // and disables the field.
            if (!semNumeroCheckBox.isChecked() && numeroField.getText().toString().trim().equals("")) {
                numeroField.setError(getString(R.string.onboarding_numero_obrigatorio));
                AppUtils.focusField(this, numeroField);
                return false;
            }


            return true;
        } catch (Exception e) {
            Log.e("OnEndManualActivity", "ValidarCampos: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }


    /*
    * VIEW.ONCLICK
    * */

    @Override
    public void onClick(View v) {
        try {

            if (v == continuarButton) {
                // Goes on only when a network is connected or promptEnableWifi returns true;
                // otherwise the click is ignored.
                if (!ConnectionHelper.isNetworkConnected(this) &&
                        !ConnectionHelper.promptEnableWifi(this))
                    return;

                if (validateFields()) {
                    AnalyticsTracker.create(this).trackOnboardingManualCepContinue();

                    // Stores the CEP as digits only, for example "01234-567" becomes "01234567".
                    onboardingModel.setCep(cepField.getText().toString().replace("-", "").replace(".", ""));
                    // State and city are taken from the field text, so a typed value is sent even
                    // when nothing was picked from the list.
                    onboardingModel.setEstado(estadoField.getText().toString());
                    onboardingModel.setCidade(cidadeField.getText().toString());
                    onboardingModel.setBairro(bairroField.getText().toString());
                    onboardingModel.setLogradouro(logradouroField.getText().toString());

                    // An empty code means the city was typed rather than picked, so "0" is sent in
                    // its place.
                    if (TextUtils.isEmpty(onboardingModel.getCidadeCodigo())) {
                        onboardingModel.setCidadeCodigo("0");
                    }

                    if (!semNumeroCheckBox.isChecked()) {
                        onboardingModel.setNumero(numeroField.getText().toString());
                    } else {
                        // With the box checked the field shows a label text, so "0" is stored
                        // instead of that text.
                        onboardingModel.setNumero("0");
                    }

                    onboardingModel.setComplemento(complementoField.getText().toString());
                    showSubmitDialog();

                    RequestManager.forOnboarding(this, PersonalInfoRequest.create(OnboardingEnderecoManualActivity.this,
                            onboardingModel, new ResponseListener() {
                                @Override
                                public void onSuccess(JSONObject result, HttpResponse response) {
                                    // The reply can arrive after the screen is gone; onDestroy has
                                    // then nulled the model and views, so the callback stops here.
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    try {

                                        hideSubmitDialog();

                                        // Builds an encrypted form of the CPF from the key and IV
                                        // held in AppUtils and uses it as the InLoco user id.
                                        DesEncryptor encryptor = new DesEncryptor(
                                                AppUtils.encryptionKey,
                                                AppUtils.encryptionIv, onboardingModel.getCpf(), 1);
                                        String encrypted = encryptor.encrypt();

                                        InLoco.setUserId(OnboardingEnderecoManualActivity.this, encrypted);

                                        // Sets the address in NorneRa
                                        Locale locale = new Locale("pt", "BR");
                                        Address newAddress = new Address(locale);

                                        newAddress.setCountryName(countryName);
                                        newAddress.setCountryCode(countryCode);

                                        newAddress.setAdminArea(onboardingModel.getEstado());
                                        newAddress.setLocality(onboardingModel.getCidade());
                                        newAddress.setSubLocality(onboardingModel.getBairro());
                                        newAddress.setThoroughfare(onboardingModel.getLogradouro());
                                        // String.valueOf keeps this working whatever type
                                        // getNumero returns, and "0" is sent for addresses without
                                        // a number.
                                        newAddress.setSubThoroughfare(String.valueOf(onboardingModel.getNumero()));
                                        newAddress.setPostalCode(onboardingModel.getCep());

                                        InLocoAddressValidation.setAddress(OnboardingEnderecoManualActivity.this, newAddress);

                                        // Opens the next step through an implicit intent action
                                        // and passes the updated model along.
                                        startActivity(new Intent("CELCOIN_ONBOARDING_SENHA").putExtra("OnboardingModel",
                                                onboardingModel));
                                    } catch (Exception e) {
                                        showErrorDialog(e.getMessage(), getString(R.string.generic_microservice_erro_titulo));
                                        Log.e("OnEndManualActivity", e.getMessage());
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject result, HttpResponse httpResponse) {
                                    if (isDestroyed()) {
                                        return;
                                    }

                                    hideSubmitDialog();

                                    try {
                                        String errorMessage;
                                        ApiError error = null;

                                        // A present but null "error" value is treated as absent,
                                        // and the generic address message is used.
                                        if (result != null && result.has("error") && !result.isNull("error")) {
                                            try {
                                                // A parse failure is swallowed on purpose, leaving
                                                // error null so the generic message below applies.
                                                error = (ApiError) AppUtils.fromJson(result.getJSONObject("error").toString(), new TypeToken<ApiError>() {
                                                }.getType());
                                            } catch (Exception ignored) {
                                            }

                                            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                                // The server's code and message are formatted into
                                                // the generic subtitle only when the message is
                                                // non-empty.
                                                errorMessage = getString(R.string.generic_microservice_erro_subtitulo, error.getErrorCode(), error.getMessage());
                                            } else {
                                                errorMessage = getString(R.string.onboarding_endereco_erro_check);
                                            }

                                        } else {
                                            errorMessage = getString(R.string.onboarding_endereco_erro_check);
                                        }

                                        AppUtils.showMessage(OnboardingEnderecoManualActivity.this, errorMessage, getString(R.string.generic_microservice_erro_titulo));
                                    } catch (Exception e) {
                                        showErrorDialog(e.getMessage(), getString(R.string.generic_microservice_erro_titulo));
                                        Log.e("OnEndManualActivity", e.getMessage());
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            })).executeOnboarding();

                }
            }

            // Toggles the number field between a fixed disabled label and an empty editable field;
            // clearing the error stops a previous "required" mark from staying on the label.
            if (v == semNumeroCheckBox) {
                if (semNumeroCheckBox.isChecked()) {
                    numeroField.setText(getString(R.string.cartao_endereco_02_check_sem_numero_checked));
                    numeroField.setEnabled(false);
                    numeroField.setError(null);
                } else {
                    numeroField.setEnabled(true);
                    numeroField.setText("");
                }
            }

        } catch (Exception e) {
            Log.e("OnEndManualActivity", "onClick: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /*
    * LIFECYCLE
    * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before bindViews and setupActions, and the model is loaded last; the
        // order matters because each step uses what the previous one set.
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.onboarding_endereco_manual_screen_activity);

            AnalyticsTracker.create(this).trackOnboardingManualCepScreen();

            bindViews();
            setupActions();

            loadModelFromIntent();

        } catch (Exception e) {
            Log.e("OnEndManualActivity", "onCreate: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // A submit still pending closes its progress with the screen; its reply is dropped.
            if (submitDialog != null) {
                submitDialog.dismiss();
            }

            // Views and the model are dropped so a late callback cannot reach them; the callbacks
            // check isDestroyed before touching any of them.
            logradouroField = null;
            numeroField = null;
            complementoField = null;
            cidadeField = null;
            estadoField = null;
            bairroField = null;

            semNumeroCheckBox = null;
            continuarButton = null;

            onboardingModel = null;
        } catch (Exception e) {
            Log.e("OnEndManualActivity", "onDestroy: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Goes back when the toolbar's home button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                // Any other menu item goes to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
