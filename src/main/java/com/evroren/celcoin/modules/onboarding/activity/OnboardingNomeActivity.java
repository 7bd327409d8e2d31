package com.evroren.celcoin.modules.onboarding.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.TextMasks;
import app.session.RequestManager;
import app.net.callbacks.ResponseListener;
import app.onboarding.request.CepRequest;
import api.errors.OnboardingData;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Name step of the sign-up, opened once the code is validated: name, birth date, mother's name and
 * the CEP. The CEP is looked up; an address the server knows goes to the address confirmation,
 * any other answer to the manual address screen with the CEP filled in.
 */
public class OnboardingNomeActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputEditText nameField;
    private TextInputEditText birthDateField;
    private TextInputEditText motherNameField;
    private TextInputEditText cepField;
    private Button continueButton;
    private ProgressDialog progressDialog;
    private OnboardingData onboardingModel;

    private void loadOnboardingModel() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OnboardingModel")) {
            onboardingModel = getIntent().getExtras().getParcelable("OnboardingModel");
        }
    }

    private void bindViews() {
        nameField = findViewById(R.id.edt_nome_screen);
        birthDateField = findViewById(R.id.edt_nome_screen_data_nascimento);
        motherNameField = findViewById(R.id.edt_nome_screen_nome_mae);
        cepField = findViewById(R.id.edt_nome_screen_cep);
        continueButton = findViewById(R.id.btn_nome_screen_continuar);
    }

    private void initActions() {
        continueButton.setOnClickListener(this);
        birthDateField.addTextChangedListener(TextMasks.createMaskWatcher("99/99/9999", birthDateField));
        cepField.addTextChangedListener(TextMasks.createMaskWatcher("99999-999", cepField));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.onboarding_toolbar_title));
    }

    /**
     * The name needs a surname, the date all of dd/mm/aaaa and the CEP its eight digits; the
     * mother's name may stay empty.
     */
    private boolean validateFields() {
        String name = nameField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.onboarding_nome_obrigatorio));
            AppUtils.focusField(this, nameField);
            return false;
        }
        if (name.split(" ").length == 1) {
            nameField.setError(getString(R.string.onboarding_sobrenome_obrigatorio));
            AppUtils.focusField(this, nameField);
            return false;
        }
        if (birthDateField.getText().length() != 10) {
            birthDateField.setError(getString(R.string.onboarding_data_nascimento_invalida));
            AppUtils.focusField(this, birthDateField);
            return false;
        }
        if (TextUtils.isEmpty(cepField.getText())) {
            cepField.setError(getString(R.string.onboarding_cep_obrigatorio));
            AppUtils.focusField(this, cepField);
            return false;
        }
        if (cepField.getText().length() < 9) {
            cepField.setError("CEP inválido");
            AppUtils.focusField(this, cepField);
            return false;
        }
        return true;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == continueButton) {
                if (!ConnectionHelper.isNetworkConnected(this) && !ConnectionHelper.promptEnableWifi(this)) {
                    return;
                }
                if (validateFields()) {
                    onboardingModel.setName(nameField.getText().toString().trim());
                    onboardingModel.setBirthDate(birthDateField.getText().toString());
                    onboardingModel.setMotherName(motherNameField.getText().toString().trim());
                    onboardingModel.setCep(TextMasks.stripFormatting(cepField.getText().toString()));

                    progressDialog = ProgressDialog.show(this, "", "Aguarde...");
                    RequestManager.forOnboarding(this, CepRequest.create(this, onboardingModel.getCep(), new ResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response, HttpResponse httpResponse) {
                            dismissProgressDialog();
                            JSONObject address = response != null ? response.optJSONObject("body") : null;
                            if (address != null) {
                                onboardingModel.setEstado(address.optString("state"));
                                onboardingModel.setCidade(address.optString("city"));
                                onboardingModel.setCidadeCodigo(address.optString("city_id"));
                                onboardingModel.setBairro(address.optString("neighborhood"));
                                onboardingModel.setLogradouro(address.optString("street"));
                                startActivity(new Intent(OnboardingNomeActivity.this, OnboardingEnderecoConfirmacaoActivity.class)
                                        .putExtra("OnboardingModel", onboardingModel));
                            } else {
                                openManualAddress();
                            }
                        }

                        @Override
                        public void onFailure(JSONObject response, HttpResponse httpResponse) {
                            dismissProgressDialog();
                            openManualAddress();
                        }
                    })).executeOnboarding();
                }
            }
        } catch (Exception e) {
            Log.e("OnNomeActivity", "onClick: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void openManualAddress() {
        startActivity(new Intent(this, OnboardingEnderecoManualActivity.class)
                .putExtra("OnboardingModel", onboardingModel));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_nome_screen_activity);
        try {
            loadOnboardingModel();
            bindViews();
            initActions();
        } catch (Exception e) {
            Log.e("OnNomeActivity", "onCreate: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
