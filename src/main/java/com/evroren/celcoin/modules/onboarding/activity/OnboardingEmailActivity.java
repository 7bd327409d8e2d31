/*
 * Collects and checks the user's email as one onboarding step. onCreate reads the OnboardingData
 * passed in the intent, binds the views and, through initActions, starts an asynchronous load of
 * the current terms of use. onClick routes taps from the four registered views. The continue
 * button validates the email and the terms checkbox, then sends a register-check request. On
 * success, the handler stores the email and the terms id on the shared model and forwards the
 * model to the next screen. The model and the loaded terms are fields shared by the lifecycle
 * methods and the network callbacks, and the terms checkbox decides whether continue is enabled.
 */
package com.evroren.celcoin.modules.onboarding.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.ToastHelper;
import app.session.AbstractRequest;
import app.session.AnalyticsTracker;
import app.session.RequestManager;
import app.model.TermsOfUseModel;
import app.net.callbacks.JsonResultListener;
import app.net.callbacks.ResponseListener;
import app.onboarding.request.RegisterCheckRequest;
import api.errors.ApiError;
import api.errors.OnboardingData;
import app.pix.favorite.TermsOfUse;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick tells views apart by comparing the clicked
 * view with the bound fields.
 */
public class OnboardingEmailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputEditText emailField;
    private Button continueButton;
    private Button infoButton;
    private TextView termsText;
    private CheckBox termsCheckBox;
    private ProgressDialog progressDialog;
    /**
     * Filled later by the loadTermsOfUse callback and null until then, or for good if that request
     * fails. Both showTermsDialog and the register-check success handler read it.
     */
    private TermsOfUse termsOfUse;
    /**
     * Shared record that travels between onboarding screens as the "OnboardingModel" extra. It
     * stays null when the starting intent lacks that extra.
     */
    private OnboardingData onboardingModel;

    /**
     * The loading dialog can't be closed by back or an outside touch, so it stays up until a
     * request callback calls dismissProgressDialog. Each call assigns a new dialog to the field.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(OnboardingEmailActivity.this, "", "Aguarde...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * The terms page opens in a WebView inside an alert only when a non-empty path has been
     * loaded. Before the terms request completes, or if it produced no path, a toast is shown
     * instead.
     */
    private void showTermsDialog() {
        if (termsOfUse != null && termsOfUse.getTermsPath() != null && !TextUtils.isEmpty(termsOfUse.getTermsPath())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(OnboardingEmailActivity.this);
            builder.setTitle(getString(R.string.configuracao_opc_termo_uso));
            WebView webView = new WebView(OnboardingEmailActivity.this);
            webView.loadUrl(termsOfUse.getTermsPath());
            // Loading the URL in the same view and returning true keeps followed links inside the
            // dialog rather than handing them to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            builder.setView(webView);
            builder.setNegativeButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
            builder.show();
        } else {
            ToastHelper.showToast(this, getString(R.string.erro_termo_de_uso_indisponivel));
        }
    }

    /**
     * Must run after bindViews, because every view field used here is set there. Any exception is
     * logged and reported, so a failure here does not stop onCreate.
     */
    private void initActions() {
        try {
            continueButton.setOnClickListener(this);
            infoButton.setOnClickListener(this);
            termsText.setOnClickListener(this);
            termsCheckBox.setOnClickListener(this);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.onboarding_toolbar_title));
            termsText.setText(Html.fromHtml(getString(R.string.esteira_aceite_termos)));
            // Only starts the request; termsOfUse is assigned later by its callback, not by this
            // call.
            loadTermsOfUse();
            // The box starts checked, and updateContinueButton runs right after so the button's
            // look matches that state before any click.
            termsCheckBox.setChecked(true);
            updateContinueButton();
        }catch (Exception ex){
            Log.e("OnboardingEmailActivity", "InitAction: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void bindViews() {
        emailField = findViewById(R.id.edt_email_screen);
        continueButton = findViewById(R.id.btn_email_screen_continuar);
        infoButton = findViewById(R.id.btn_email_screen_info);
        termsText = findViewById(R.id.txt_email_screen_ver_termo_uso);
        termsCheckBox = findViewById(R.id.check_email_screen_termo_uso);
    }

    /**
     * The checks run in order: empty email, then email pattern, then terms acceptance. The first
     * failure shows a field error or a toast and returns false. An exception is reported and also
     * yields false, so onClick sends no request unless every check passed.
     */
    private boolean validateFields() {
        try{

            String email = emailField.getText().toString();
            if (TextUtils.isEmpty(email)) {
                AppUtils.hideKeyboard(this, emailField);
                emailField.setError(getString(R.string.onboarding_email_obrigatorio));
                return false;
            } else if (!isValidEmail(email)) {
                AppUtils.hideKeyboard(this, emailField);
                emailField.setError(getString(R.string.onboarding_email_invalido));
                return false;
            }
            if (!termsCheckBox.isChecked()) {
                ToastHelper.showToast(this, "\u00e9 necess\u00e1rio aceitar o termo de uso");
                return false;
            }
            return true;
        }catch (Exception ex){
            Log.e("OnboardingEmailActivity", "ValidarCampos: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    /**
     * Precondition: showProgressDialog has already set progressDialog.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * The model is read only when the extras contain the key; otherwise the field keeps its
     * previous value, null on a fresh activity.
     */
    private void loadOnboardingModel() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OnboardingModel")) {
            onboardingModel = getIntent().getExtras().getParcelable("OnboardingModel");
        }
    }

    private void showInfoDialog() {
        AlertDialogHelper.showDialogWithMessage(OnboardingEmailActivity.this,
            AppUtils.inflateView(this, R.layout.onboarding_info_screen_dialog),
                R.id.btn_positive,
                getString(R.string.onboarding_email_dialog_info_msg),
                getString(R.string.onboarding_email_dialog_info_titulo));
    }

    private boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Mirrors the checkbox onto the continue button. Checked enables it with the accent background
     * and white text; unchecked disables it with the grey background and black text.
     */
    private void updateContinueButton() {
        if (termsCheckBox.isChecked()) {
            continueButton.setEnabled(true);
            continueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_rounded_colored_accessibility));
            continueButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            continueButton.setEnabled(false);
            continueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_rounded_cinza));
            continueButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    @Override
    public void onClick(View v) {

        try {
            // The continue analytics event fires before any check, so it is recorded even when the
            // network check or validation stops the flow.
            if (v == continueButton) {
                AnalyticsTracker.create(this).trackOnboardingEmailContinue();
                // The flow goes on only if the device is already connected or promptEnableWifi
                // returns true; otherwise the tap ends with no request sent.
                if (!ConnectionHelper.isNetworkConnected(this) && !ConnectionHelper.promptEnableWifi(this)) {
                    return;
                }
                if (validateFields()) {
                    showProgressDialog();
                    RequestManager.forOnboarding(this,
                            RegisterCheckRequest.create(this, AbstractRequest.keyHeadTwo, emailField.getText().toString(), new ResponseListener() {
                                @Override
                                public void onSuccess(JSONObject jsonResposta, HttpResponse httpResposta) {
                                    try {
                                        dismissProgressDialog();
                                        // If onboardingModel or termsOfUse is still null, this or
                                        // the next line throws. The catch below then shows the
                                        // check-error toast instead of navigating.
                                        onboardingModel.setEmail(emailField.getText().toString());
                                        onboardingModel.setTermsId(termsOfUse.getTermsId());

                                        AnalyticsTracker.create(OnboardingEmailActivity.this).trackOnboardingEmailContinueSucceeded();

                                        // The next screen is reached through an implicit intent
                                        // action, and the same model object travels on under the
                                        // "OnboardingModel" key.
                                        startActivity(new Intent("CELCOIN_ONBOARDING_CHECK_TELEFONE")
                                                .putExtra("OnboardingModel", onboardingModel));
                                    }catch (Exception ex){
                                        Log.e("OnboardingEmailActivity", "OnSucesso: ", ex);
                                        ToastHelper.showToast(OnboardingEmailActivity.this, getString(R.string.onboarding_email_erro_check));
                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject jsonResposta, HttpResponse httpResposta) {
                                    // Dismissed before the try so the loading dialog closes even
                                    // if building the message throws.
                                    dismissProgressDialog();
                                    try {
                                        AnalyticsTracker.create(OnboardingEmailActivity.this).trackOnboardingEmailContinueFailed();

                                        String msg;
                                        // A parsed ApiError with a non-empty message gives the
                                        // formatted string with its code and message. A missing or
                                        // null "error" key, an object that fails to parse, or an
                                        // empty message falls back to the generic check-error
                                        // text.
                                        if (jsonResposta != null && jsonResposta.has("error") && !jsonResposta.isNull("error")) {
                                            ApiError error = null;
                                            try {
                                                error = (ApiError) AppUtils.fromJson(jsonResposta.getJSONObject("error").toString(), new TypeToken<ApiError>() {}.getType());
                                            } catch (Exception ignored) {}
                                            msg = (error != null
                                                        && !TextUtils.isEmpty(error.getMessage()))
                                                            ? getString(R.string.generic_microservice_erro_subtitulo, error.getErrorCode(), error.getMessage())
                                                            : getString(R.string.onboarding_email_erro_check);
                                        } else {
                                            msg = getString(R.string.onboarding_email_erro_check);
                                        }
                                        AppUtils.showAlert(OnboardingEmailActivity.this, msg, getString(R.string.generic_microservice_erro_titulo));
                                    }catch (Exception ex){
                                        Log.e("OnboardingEmailActivity", "OnError: ", ex);
                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                    }
                                }
                            })).executeOnboarding();
                }
            } else if (v == infoButton) {
                // The FAQ analytics event is logged before the info dialog is shown.
                AnalyticsTracker.create(this).trackOnboardingFaqEmail();
                showInfoDialog();
            } else if (v == termsText) {
                showTermsDialog();
            } else if (v == termsCheckBox) {
                // A tap on the checkbox only restyles continue; validateFields checks the box
                // again when continue is pressed.
                updateContinueButton();
            }
        }catch (Exception ex){
            Log.e("OnboardingEmailActivity", "onClick: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the model is loaded and the views bound before initActions, which uses
        // the views and starts the terms request.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.onboarding_email_screen_activity);
            AnalyticsTracker.create(this).trackOnboardingEmailScreen();
            loadOnboardingModel();
            bindViews();
            initActions();
        }catch (Exception ex){
            Log.e("OnboardingEmailActivity", "onCreate: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the references to views, terms and model after the base teardown.
        super.onDestroy();
        try{
            emailField = null;
            continueButton = null;
            infoButton = null;
            termsText = null;
            termsCheckBox = null;
            termsOfUse = null;
            onboardingModel = null;
        }catch (Exception ex){
            Log.e("OnboardingEmailActivity", "onDestroy: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled here, as a back press; every other item goes to the
        // base class.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        this.onBackPressed();
        return true;
    }

    /**
     * Fetches the current terms through the wallet request path. On success it stores them in
     * termsOfUse; each failure path shows the same error toast.
     */
    public void loadTermsOfUse() {
        try {
            RequestManager.forWallet(this,
                    TermsOfUseModel.create(this, new JsonResultListener() {
                        @Override
                        public void onFailure(JSONObject jsonResposta) {
                            ToastHelper.showToast(OnboardingEmailActivity.this, getString(R.string.onboarding_email_erro_consultar_termo_uso));
                        }

                        @Override
                        public void onSuccess(JSONObject jsonResposta) {
                            try {
                                // A TermsOfUse is built only from a present, non-null "TermoDeUso"
                                // object. Its response field then replaces it, so termsOfUse ends
                                // up holding that inner object.
                                if (jsonResposta.has("TermoDeUso") && !jsonResposta.isNull("TermoDeUso")) {
                                    termsOfUse = new TermsOfUse(jsonResposta.getJSONObject("TermoDeUso"));
                                }
                                if (termsOfUse != null) {
                                    // When response is null, termsOfUse still holds the outer
                                    // object after the toast.
                                    if (termsOfUse.response != null) {
                                        termsOfUse = termsOfUse.response;
                                    } else {
                                        ToastHelper.showToast(OnboardingEmailActivity.this, getString(R.string.onboarding_email_erro_consultar_termo_uso));
                                    }
                                } else {
                                    ToastHelper.showToast(OnboardingEmailActivity.this, getString(R.string.onboarding_email_erro_consultar_termo_uso));
                                }
                            } catch (Exception ex) {
                                Log.e("OnboardingEmailActivity", ex.getMessage());
                                CrashlyticsLogger.logException(ex);
                                ToastHelper.showToast(OnboardingEmailActivity.this, getString(R.string.onboarding_email_erro_consultar_termo_uso));

                            }
                        }
                    })).executeWalletRequest();
        }catch (Exception ex){
            Log.e("OnboardingEmailActivity", "getTermoDeUsoVigente: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
