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
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.Activity.LoginActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.session.RequestManager;
import app.net.callbacks.ResponseListener;
import app.onboarding.request.PasswordRequest;
import api.errors.ApiError;
import api.errors.OnboardingData;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Last step of the sign-up, opened once the address is saved: the password, typed twice, is sent
 * with the onboarding id, and the new account then signs in from the login screen.
 */
public class OnboardingSenhaActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputEditText passwordField;
    private TextInputEditText confirmationField;
    private Button continueButton;
    private ProgressDialog progressDialog;
    private OnboardingData onboardingModel;

    private void loadOnboardingModel() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OnboardingModel")) {
            onboardingModel = getIntent().getExtras().getParcelable("OnboardingModel");
        }
    }

    private boolean validateFields() {
        String password = passwordField.getText().toString();
        if (password.length() < 6) {
            passwordField.setError(getString(R.string.esqueci_senha_alerta_erro_senha_curta));
            AppUtils.focusField(this, passwordField);
            return false;
        }
        if (!password.equals(confirmationField.getText().toString())) {
            confirmationField.setError(getString(R.string.esqueci_senha_alerta_erro_senha_n_confere));
            AppUtils.focusField(this, confirmationField);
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
                    onboardingModel.setPassword(passwordField.getText().toString());
                    progressDialog = ProgressDialog.show(this, "", "Aguarde...");
                    RequestManager.forOnboarding(this, PasswordRequest.create(this, onboardingModel, new ResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response, HttpResponse httpResponse) {
                            dismissProgressDialog();
                            startActivity(new Intent(OnboardingSenhaActivity.this, LoginActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }

                        @Override
                        public void onFailure(JSONObject response, HttpResponse httpResponse) {
                            dismissProgressDialog();
                            String msg = getString(R.string.onboarding_senha_erro_check);
                            if (response != null && response.has("error") && !response.isNull("error")) {
                                try {
                                    ApiError error = (ApiError) AppUtils.fromJson(response.getJSONObject("error").toString(),
                                            new TypeToken<ApiError>() {}.getType());
                                    if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                        msg = getString(R.string.generic_microservice_erro_subtitulo, error.getErrorCode(), error.getMessage());
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            AppUtils.showAlert(OnboardingSenhaActivity.this, msg, getString(R.string.generic_microservice_erro_titulo));
                        }
                    })).executeOnboarding();
                }
            }
        } catch (Exception e) {
            Log.e("OnSenhaActivity", "onClick: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_senha_screen_activity);
        try {
            loadOnboardingModel();
            passwordField = findViewById(R.id.edt_senha_screen);
            confirmationField = findViewById(R.id.edt_senha_screen_confirmacao);
            continueButton = findViewById(R.id.btn_senha_screen_continuar);
            continueButton.setOnClickListener(this);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.onboarding_toolbar_title));
        } catch (Exception e) {
            Log.e("OnSenhaActivity", "onCreate: ", e);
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
