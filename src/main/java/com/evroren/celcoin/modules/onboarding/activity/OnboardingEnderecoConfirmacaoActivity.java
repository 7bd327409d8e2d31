/*
 * Shows the address already gathered in the shared OnboardingData and lets the user complete it
 * with the number, the complement, and the neighborhood or street when the model lacks them.
 * onCreate loads the model from the intent, binds the views and fills the read-only labels. For
 * neighborhood and street it shows either a label or an editable input. On continue, onClick
 * copies any visible inputs into the model, validates it and sends a personal-info request. On
 * success it registers the encrypted CPF and the address with InLoco, then forwards the model to
 * the next onboarding screen.
 */
package com.evroren.celcoin.modules.onboarding.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.nornera.android.common.InLoco;
import com.nornera.android.engagement.InLocoAddressValidation;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.DesEncryptor;
import app.session.AnalyticsTracker;
import app.session.RequestManager;
import app.net.callbacks.ResponseListener;
import app.onboarding.request.PersonalInfoRequest;
import api.errors.ApiError;
import api.errors.OnboardingData;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class OnboardingEnderecoConfirmacaoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView cepTextView;
    private TextView numberTextView;
    private Button continueButton;
    private CheckBox noNumberCheckBox;
    private TextView complementTextView;
    private TextView stateTextView;
    private TextView cityTextView;
    private TextView neighborhoodTextView;
    private TextInputEditText neighborhoodInput;
    private TextView streetTextView;
    private TextInputEditText streetInput;
    private ProgressDialog progressDialog;
    private OnboardingData onboardingModel;
    private TextInputLayout neighborhoodInputLayout;
    private TextInputLayout streetInputLayout;

    /**
     * Fixed country values written into the Address built for validation. They are static and not
     * final, so all instances share them.
     */
    private static String countryName = "Brasil";
    private static String countryCode = "BR";

    private void initActions() {
        continueButton.setOnClickListener(this);
        noNumberCheckBox.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.onboarding_toolbar_title));
    }

    /**
     * The model is read only when the extras contain the key; otherwise it stays null, and the
     * later calls on it throw into their catch blocks.
     */
    private void loadOnboardingModel() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OnboardingModel")) {
            onboardingModel = getIntent().getExtras().getParcelable("OnboardingModel");
        }
    }

    private void bindViews() {
        cepTextView = findViewById(R.id.edt_endereco_confirmacao_screen_cep);
        numberTextView = findViewById(R.id.edt_endereco_confirmacao_screen_numero);
        complementTextView = findViewById(R.id.edt_endereco_confirmacao_screen_complemento);
        stateTextView = findViewById(R.id.edt_endereco_confirmacao_screen_estado);
        cityTextView = findViewById(R.id.edt_endereco_confirmacao_screen_cidade);
        neighborhoodTextView = findViewById(R.id.edt_endereco_confirmacao_screen_bairro);
        neighborhoodInput = findViewById(R.id.edt_confirmacao_endereco_manual_screen_bairro);
        streetTextView = findViewById(R.id.edt_endereco_confirmacao_screen_logradouro);
        streetInput = findViewById(R.id.edt_confirmacao_endereco_manual_screen_logradouro);
        continueButton = findViewById(R.id.btn_endereco_confirmacao_screen_continuar);
        noNumberCheckBox = findViewById(R.id.cb_endereco_confirmacao_screen_sem_numero);
        neighborhoodInputLayout = findViewById(R.id.input_confirmacao_endereco_manual_screen_bairro);
        streetInputLayout = findViewById(R.id.input_confirmacao_endereco_manual_screen_logradouro);
    }

    /**
     * Neighborhood and street are read from the model, not from the inputs, so onClick must copy
     * the visible inputs into the model first. The number is required only while the no-number box
     * is unchecked, and it is trimmed, so "  " counts as empty.
     */
    private boolean validateFields() {
        try {

            if (TextUtils.isEmpty(onboardingModel.getBairro())) {
                neighborhoodInput.setError(getString(R.string.onboarding_bairro_obrigatorio));
                AppUtils.hideKeyboard(this, neighborhoodInput);
                return false;
            }
            if (TextUtils.isEmpty(onboardingModel.getLogradouro())) {
                streetInput.setError(getString(R.string.onboarding_logradouro_obrigatorio));
                AppUtils.hideKeyboard(this, streetInput);
                return false;
            }
            if (!noNumberCheckBox.isChecked() && numberTextView.getText().toString().trim().equals("")) {
                numberTextView.setError(getString(R.string.onboarding_numero_obrigatorio));
                AppUtils.hideKeyboard(this, numberTextView);
                return false;
            }
            return true;

        } catch (Exception ex) {
            Log.e("OnEnderecoActivity", "ValidarCampos: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    /**
     * Neighborhood and street each show either their read-only label, when the model has a value,
     * or their input layout, when it is empty. onClick later uses that visibility to decide which
     * inputs to copy into the model.
     */
    private void fillAddressFields() {
        if (onboardingModel != null) {
            cepTextView.setText("CEP: " + onboardingModel.getCep());
            stateTextView.setText("Estado: " + onboardingModel.getEstado());
            cityTextView.setText("Cidade: " + onboardingModel.getCidade());
            if (TextUtils.isEmpty(onboardingModel.getBairro())) {
                neighborhoodTextView.setVisibility(View.GONE);
                neighborhoodInputLayout.setVisibility(View.VISIBLE);
            } else {
                neighborhoodTextView.setVisibility(View.VISIBLE);
                neighborhoodInputLayout.setVisibility(View.GONE);
            }
            neighborhoodTextView.setText("Bairro: " + onboardingModel.getBairro());
            if (TextUtils.isEmpty(onboardingModel.getLogradouro())) {
                streetTextView.setVisibility(View.GONE);
                streetInputLayout.setVisibility(View.VISIBLE);
            } else {
                streetTextView.setVisibility(View.VISIBLE);
                streetInputLayout.setVisibility(View.GONE);
            }
            streetTextView.setText("Logradouro: " + onboardingModel.getLogradouro());
        }
    }

    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * A fresh dialog layout is inflated on each call, and its positive button is wired to dismiss
     * the returned dialog. That button id must exist in the inflated layout.
     */
    private void showErrorDialog(String message, String title) {
        View dialogView = AppUtils.inflateView(this, R.layout.onboarding_info_screen_dialog);
        Dialog errorAlertDialog = AlertDialogHelper.showAlertWithIcon(this,
                    dialogView,
                    message,
                    title,
                    R.drawable.close_circular_button);

        Button btn_positive = dialogView.findViewById(R.id.btn_positive);
        btn_positive.setOnClickListener((view) -> {
            errorAlertDialog.dismiss();
        });
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(OnboardingEnderecoConfirmacaoActivity.this, "", "Aguarde...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == noNumberCheckBox) {
                // Checking the box fills the number with a fixed string, locks the field and
                // clears any pending error. Unchecking re-enables and empties the field so a
                // number must be typed.
                if (noNumberCheckBox.isChecked()) {
                    numberTextView.setText(getString(R.string.cartao_endereco_02_check_sem_numero_checked));
                    numberTextView.setEnabled(false);
                    numberTextView.setError(null);
                } else {
                    numberTextView.setEnabled(true);
                    numberTextView.setText("");
                }
            }

            // A separate if rather than an else-if; a view can match only one field, so a single
            // tap still runs one branch.
            if (v == continueButton) {
                // The request goes ahead only if the device is connected or promptEnableWifi
                // returns true.
                if (!ConnectionHelper.isNetworkConnected(this) && !ConnectionHelper.promptEnableWifi(this)) {
                    return;
                }
                // Only inputs that are shown are copied, so a neighborhood or street the model
                // already had isn't overwritten by an empty hidden input.
                if (neighborhoodInputLayout.getVisibility() == View.VISIBLE) {
                    onboardingModel.setBairro(neighborhoodInput.getText().toString());
                }
                if (streetInputLayout.getVisibility() == View.VISIBLE) {
                    onboardingModel.setLogradouro(streetInput.getText().toString());
                }

                if (validateFields()) {
                    // While the box is checked the field holds placeholder text, so the model gets
                    // "0" instead.
                    if (!noNumberCheckBox.isChecked()) {
                        onboardingModel.setNumero(numberTextView.getText().toString());
                    } else {
                        onboardingModel.setNumero("0");
                    }

                    // The complement is optional and copied as typed; an empty field stores an
                    // empty string.
                    onboardingModel.setComplemento(complementTextView.getText().toString());
                    showProgressDialog();

                    // The request carries the updated model; the success handler reads the same
                    // object to build the Address.
                    RequestManager.forOnboarding(this, PersonalInfoRequest.create(this, onboardingModel, new ResponseListener() {


                        @Override
                        public void onSuccess(JSONObject jsonResposta, HttpResponse httpResposta) {
                            try {
                                // The dialog is dismissed first so it closes even if the InLoco
                                // setup below throws.
                                dismissProgressDialog();
                                AnalyticsTracker.create(OnboardingEnderecoConfirmacaoActivity.this).trackOnboardingCepContinue();

                                // InLoco ID and Address validation

                                DesEncryptor desEncryptKey =
                                        new DesEncryptor(AppUtils.encryptionKey, AppUtils.encryptionIv,
                                                         onboardingModel.getCpf(), 1);

                                // The CPF from the model is encrypted with the app-wide key and IV
                                // before it becomes the InLoco user id.
                                String encryptedCPF = desEncryptKey.encrypt();
                                InLoco.setUserId(OnboardingEnderecoConfirmacaoActivity.this, encryptedCPF);

                                // The Address combines a pt-BR locale, the fixed country fields,
                                // and the state, city, neighborhood, street, number and postal
                                // code from the model.
                                Locale locale = new Locale("pt","BR");
                                Address address = new Address(locale);

                                address.setCountryName(countryName);
                                address.setCountryCode(countryCode);
                                address.setAdminArea(onboardingModel.getEstado());
                                address.setLocality(onboardingModel.getCidade());
                                address.setSubLocality(onboardingModel.getBairro());
                                address.setThoroughfare(onboardingModel.getLogradouro());
                                address.setSubThoroughfare(String.valueOf(onboardingModel.getNumero()));
                                address.setPostalCode(onboardingModel.getCep());

                                // Navigation happens only after this call returns. If any step
                                // throws, the catch shows the exception message and the user stays
                                // on this screen.
                                InLocoAddressValidation.setAddress(OnboardingEnderecoConfirmacaoActivity.this, address);

                                // AddressValidation ends here
                                startActivity(new Intent("CELCOIN_ONBOARDING_SENHA")
                                        .putExtra("OnboardingModel", onboardingModel));
                            } catch (Exception ex) {
                                showErrorDialog(ex.getMessage(), getString(R.string.generic_microservice_erro_titulo));
                                Log.e("OnEnderecoActivity", ex.getMessage());
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }

                        }

                        @Override
                        public void onFailure(JSONObject jsonResposta, HttpResponse httpResposta) {
                            // Dismissed before the try so the loading dialog closes even if
                            // building the message throws.
                            dismissProgressDialog();
                            try {
                                String msg;
                                // A parsed ApiError with a non-empty message gives the formatted
                                // code-and-message text. Anything else falls back to the generic
                                // address-check error.
                                if (jsonResposta != null && jsonResposta.has("error") && !jsonResposta.isNull("error")) {
                                    ApiError error = null;
                                    try {
                                        error = (ApiError) AppUtils.fromJson(jsonResposta.getJSONObject("error").toString(), new TypeToken<ApiError>() {
                                        }.getType());
                                    } catch (Exception e) {
                                    }
                                    msg = (error != null && !TextUtils.isEmpty(error.getMessage()))
                                            ? getString(R.string.generic_microservice_erro_subtitulo, error.getErrorCode(), error.getMessage())
                                            : getString(R.string.onboarding_endereco_erro_check);
                                } else {
                                    msg = getString(R.string.onboarding_endereco_erro_check);
                                }
                                AppUtils.showAlert(OnboardingEnderecoConfirmacaoActivity.this, msg, getString(R.string.generic_microservice_erro_titulo));
                            } catch (Exception ex) {
                                // If building or showing the alert throws, the raw exception
                                // message is shown in the icon dialog instead.
                                showErrorDialog(ex.getMessage(), getString(R.string.generic_microservice_erro_titulo));
                                Log.e("OnEnderecoActivity", ex.getMessage());
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    })).executeOnboarding();
                }
            }
        } catch (Exception ex) {
            Log.e("OnEnderecoActivity", "onClick: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView is outside the try, so a layout failure propagates, while loading,
        // binding and filling are caught and reported. fillAddressFields needs both the model and
        // the views, so it runs last.
        setContentView(R.layout.onboarding_endereco_confirmacao_screen_activity);
        try {
            loadOnboardingModel();
            bindViews();
            initActions();
            fillAddressFields();
        } catch (Exception ex) {
            Log.e("OnEnderecoActivity", "onCreate: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears some view references after the base teardown.
        super.onDestroy();
        try {
            numberTextView = null;
            complementTextView = null;
            noNumberCheckBox = null;
            continueButton = null;
        } catch (Exception ex) {
            Log.e("OnEnderecoActivity", "onDestroy: ", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled, as a back press; every other item goes to the base
        // class.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        this.onBackPressed();
        return true;
    }
}
