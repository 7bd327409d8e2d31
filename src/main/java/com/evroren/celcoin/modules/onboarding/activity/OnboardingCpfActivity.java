package com.evroren.celcoin.modules.onboarding.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.DocumentValidator;
import app.network.TextMasks;
import app.session.AbstractRequest;
import app.session.RequestManager;
import app.net.callbacks.ResponseListener;
import app.onboarding.request.RegisterCheckRequest;
import api.errors.OnboardingData;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * First step of the sign-up: the CPF is checked against the registered ones, then the sign-up
 * goes on to the e-mail step with the CPF in its OnboardingModel. A returning user goes from here to
 * the login menu.
 */
public class OnboardingCpfActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputEditText cpfField;
    private Button continueButton;
    private ProgressDialog progressDialog;

    private void bindViews() {
        cpfField = findViewById(R.id.edt_cpf_screen);
        continueButton = findViewById(R.id.btn_cpf_screen_continuar);
        cpfField.addTextChangedListener(TextMasks.createCpfCnpjWatcher(cpfField));
        continueButton.setOnClickListener(this);
        findViewById(R.id.tv_cpf_screen_ja_tenho_conta).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cpf_screen_ja_tenho_conta) {
            startActivity(new Intent(this, OnboardingLoginMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        final String cpf = TextMasks.stripFormatting(cpfField.getText().toString());
        if (!DocumentValidator.isValidCpf(cpf)) {
            cpfField.setError(getString(R.string.onboarding_cpf_invalido));
            return;
        }
        progressDialog = ProgressDialog.show(this, "", getString(R.string.onboarding_cpf_aguarde));
        RequestManager.forOnboarding(this,
                RegisterCheckRequest.create(this, AbstractRequest.keyHeadFour, cpf, new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonResposta, HttpResponse httpResposta) {
                        progressDialog.dismiss();
                        OnboardingData onboardingModel = new OnboardingData();
                        onboardingModel.setCpf(cpf);
                        startActivity(new Intent(OnboardingCpfActivity.this, OnboardingEmailActivity.class)
                                .putExtra("OnboardingModel", onboardingModel));
                    }

                    @Override
                    public void onFailure(JSONObject jsonResposta, HttpResponse httpResposta) {
                        progressDialog.dismiss();
                        AppUtils.showAlert(OnboardingCpfActivity.this, getString(R.string.onboarding_cpf_erro_check),
                                getString(R.string.onboarding_cpf_erro_titulo));
                    }
                })).executeOnboarding();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.onboarding_cpf_screen_activity);
            getSupportActionBar().setTitle(R.string.onboarding_cpf_titulo);
            bindViews();
        } catch (Exception ex) {
            Log.e("OnboardingCpfActivity", "onCreate: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
