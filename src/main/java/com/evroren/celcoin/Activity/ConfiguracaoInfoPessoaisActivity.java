/*
 * Shows the user's personal registration (name, birth date, CPF, sex, e-mail, referral code,
 * mother's name, politically exposed flag) and sends edits to the API. On creation it reads the
 * config tokens, binds the views, fills them from the session registration or offers a retry that
 * fetches it in the background, and checks a feature permission that decides whether the confirm
 * button is visible. Confirming validates the form, then posts it on a thread pool. On status 0 it
 * logs analytics, copies the form back into the session and shows a success dialog. Both
 * background tasks share the responseJson field.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.DateUtils;
import app.network.ConnectionHelper;
import app.network.DocumentValidator;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.session.PermissionManager;
import app.session.CertificateLoader;
import app.session.SessionManager;
import app.session.DialogHelper;
import app.net.callbacks.JsonResultListener;
import i.l.feature.request.ServiceRequest;
import app.model2.DeviceInfo;
import app.model2.RegistrationLoader;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields locked in fillFieldsFromSession stay read-only. canEditSensitiveData decides whether
 * birth date and mother's name can be edited and whether the typed date or the stored one is sent.
 */
public class ConfiguracaoInfoPessoaisActivity extends BaseActivity implements View.OnClickListener {

    private EditText motherNameEdit;
    private RadioGroup politicalExposureGroup;

  private EditText nameEdit, birthEdit, cpfEdit;
  private Spinner sexSpinner;

    private EditText emailEdit, referralCodeEdit;
    private TextInputLayout emailLayout,promoCodeLayout;
  /**
   * Written only by handleUpdateResponse and read nowhere else in this class.
   */
  private boolean requestSucceeded = false;
  /**
   * Holds the parsed body of the last network call, from either the registration fetch or the
   * update post.
   */
  private JSONObject responseJson;
  private String cfgToken;
  private String cfgAccessToken;
  private ProgressDialog progressDialog;
  private Button confirmButton;
  /**
   * documentCpf holds the unformatted CPF, from the session or stripped from the field in
   * validateFields. maskedCpf and maskedBirth are only what the locked fields display.
   */
  private String documentCpf, maskedCpf, maskedBirth;
  /**
   * Stored birth date in compact year-month-day digits, e.g. "19900715". It stays null when the
   * session had none.
   */
  private String birthDate;
  private String errorMessage;
  private TextInputLayout nameLayout;
  private TextInputLayout cpfLayout;
  private TextInputLayout birthLayout;
  ArrayAdapter<CharSequence> sexAdapter;
  /**
   * True once the form was filled from session data. submitUpdate uses it to choose between the
   * completed-registration and updated-settings events.
   */
  private boolean isUpdate;

  private FirebaseAnalytics analytics; // Firebase Analytics
  /**
   * Reused across submissions. Only the first-registration event puts a "Tela" entry in it.
   */
  private Bundle eventParams = new Bundle();

  /**
   * Taken from the session in fillFieldsFromSession and echoed back unchanged in the request,
   * since nothing on this screen assigns it otherwise.
   */
  private boolean marketingOptIn = false;
  /**
   * Set when the launching intent has a CALLBACK_ACTIVITY extra. finishOrGoHome then closes with
   * RESULT_CANCELED instead of opening the main screen.
   */
  private boolean fromCallback = false;

    private boolean canEditSensitiveData = false;
  private AppEventsLogger appEventsLogger;
  /**
   * Disables only the yes and no radio buttons and leaves any other child untouched, so the stored
   * answer cannot be changed from this screen.
   */
  private void disablePoliticalRadios() {
    for (int i = 0; i < politicalExposureGroup.getChildCount(); i++) {
      View v = politicalExposureGroup.getChildAt(i);
      switch (v.getId()) {
        case R.id.rb_pessoa_politica_nao:
        case R.id.rb_pessoa_politica_sim:
          ((RadioButton) v).setEnabled(false);
          break;
        default:
          break;
      }
    }
  }

    /**
     * Handles the registration fetched by fetchUserData. A Status of 0 stores the JSON in the
     * session and refills the form. Any other status shows the server's Mensagem with its ErroId,
     * or -1 when absent. A null response only clears isUpdate and shows no dialog.
     */
    private void handleUpdateResponse() {
        if (responseJson != null) {
          try {
            int status = responseJson.getInt("Status");
            requestSucceeded = status == 0;

            if(requestSucceeded) {
              SessionManager.setCadastroFromJson(responseJson);

              fillFieldsFromSession();
            } else {
                DialogHelper.showErrorWithIcon(ConfiguracaoInfoPessoaisActivity.this, status, responseJson.getString("Mensagem"), responseJson.has("ErroId") ? responseJson.getInt("ErroId") : -1);

            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
            isUpdate = false;
        }
    }

  /**
   * Returns true if the yes button is checked and false if the no button is checked or neither is.
   * When yes is unchecked its case runs on into the no check for that same view, which is also
   * unchecked, and then breaks.
   */
  private boolean isPoliticallyExposed() {
    try {
      for (int i = 0; i < politicalExposureGroup.getChildCount(); i++) {
        View v = politicalExposureGroup.getChildAt(i);
        switch (v.getId()) {
          case R.id.rb_pessoa_politica_sim:
            if (((RadioButton) v).isChecked()) {
              return true;
            }
          case R.id.rb_pessoa_politica_nao:
            if (((RadioButton) v).isChecked()) {
              return false;
            }
          default:
            break;
        }
      }
    } catch (Exception e) {
      Log.e("Configurações", "getIndPessoaPoliticamenteExposta: ", e);
    }
    return false;
  }

  /**
   * Both values come from the BaseActivity config. cfgToken must hold integer text for the update
   * request to be built.
   */
  private void readTokens() {
    cfgToken = getConfig().get("CfgToken");
    cfgAccessToken = getConfig().get("CfgAccessToken");
  }

  private void hideConfirmButton() {
    confirmButton.setVisibility(View.GONE);
  }

  /**
   * The keyboard is forced visible only when the view actually accepted focus. Views made
   * non-focusable in fillFieldsFromSession do not raise it.
   */
  private void focusView(View view) {
    if (view.requestFocus()) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }

  /**
   * Runs sendUpdateRequest off the main thread. onSuccess reads the nested
   * AtualizaCadastroUsuarioResult object rather than the top-level Status. Any exception from
   * execute takes the onError path, which sends the user to LoginActivity.
   */
  private void submitUpdate() {
    TransactionTask updateTask = new TransactionTask(new TransactionCallback() {
      @Override
      public void execute() throws Exception {
        try {
          // An SSLPeerUnverifiedException also refreshes the certificates; every failure goes on
          // to onError.
          sendUpdateRequest(ConfiguracaoInfoPessoaisActivity.this);
        } catch (Exception e) {
          if (e instanceof SSLPeerUnverifiedException) {
            CertificateLoader.create(ConfiguracaoInfoPessoaisActivity.this).refresh();
          }
          throw e;
        }
    }

      @Override
      public void onTaskStart() {
        // The dialog is created in onTaskStart and dismissed in closeProgress, so closeProgress must
        // not run before onTaskStart.
        progressDialog = ProgressDialog.show(ConfiguracaoInfoPessoaisActivity.this, "", "Aguarde...");
      }

      @Override
      public void onError() {
          // CLEAR_TOP removes any activities stacked above an existing LoginActivity instance,
          // this screen included.
          startActivity(new Intent(ConfiguracaoInfoPessoaisActivity.this,
                  LoginActivity.class).addFlags(
                  Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }

      @Override
      public void closeProgress() {
          progressDialog.dismiss();
      }

      @Override
      public void onSuccess() {
        try {

          // Any exception in this block, including a missing key, is logged and shows no dialog to
          // the user.
          JSONObject updateJson = responseJson.getJSONObject("AtualizaCadastroUsuarioResult");

          int status = updateJson.getInt("Status");
          boolean success = status == 0;
          if (success) {


            if (!isUpdate) {
                eventParams.putString("Tela", "Configurações");
                analytics.logEvent("COMPLETOU_CADASTRO", eventParams);
                appEventsLogger.logEvent("COMPLETOU_CADASTRO", eventParams);

            } else {
                analytics.logEvent("ATUALIZOU_CONFIGURACOES", null);
                appEventsLogger.logEvent("ATUALIZOU_CONFIGURACOES", null);
            }

            // The session is updated before the dialog, so anything opened from finishOrGoHome
            // sees the new values.
            saveSessionData();

            app.network.DialogHelper.showDialog(ConfiguracaoInfoPessoaisActivity.this, null, getString(R.string.cadastro_sucesso), "OK", -1, new Callable<Integer>() {
              @Override
              public Integer call() throws Exception {
                finishOrGoHome();
                    return null;
                  }
            }, false);

          } else {
                errorMessage = updateJson.getString("Mensagem");
                int erroId = updateJson.has("ErroId") ? updateJson.getInt("ErroId") : -1;
                DialogHelper.showErrorWithIcon(ConfiguracaoInfoPessoaisActivity.this, status, errorMessage, erroId);
          }
        } catch (Exception e) {
          Log.e("Configurações", "sucesso: ", e);
        }
      }
    });
    updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Builds a body of the form {oAuth:{Token, AccessToken}, cadastro:{...}} and posts it to
   * AppUtils.API_URL. Sexo, CodigoIdentificadorIndicacao and the e-mail flag depend on the current
   * form state. Exceptions are logged and rethrown so the task reports an error.
   */
  private void sendUpdateRequest(Context context) throws Exception {
    try {
      JSONObject jsonObject = new JSONObject();
      JSONObject oAuthObject = new JSONObject();
      JSONObject cadastroObject = new JSONObject();
      // The Token has to parse as an int. If it does not, the exception is logged and rethrown
      // below, so onSuccess never reads a previous responseJson.
      oAuthObject.put("Token", Integer.parseInt(cfgToken));
      oAuthObject.put("AccessToken", cfgAccessToken);
      jsonObject.put("oAuth", oAuthObject);
      cadastroObject.put("Nome", nameEdit.getText().toString());
      // An editable date is sent as typed, in the compact form saveSessionData stores; a locked
      // one is the stored date.
      cadastroObject.put("DataNascimento", canEditSensitiveData ? DateUtils.toCompactDate(birthEdit.getText().toString()) : birthDate);
      // The spinner's item id equals its position. Position 0 sends no Sexo, 1 sends "M" and any
      // higher position sends "F".
      if (sexSpinner.getSelectedItemId() > 0) {
        cadastroObject.put("Sexo", sexSpinner.getSelectedItemId() == 1 ? "M" : "F");

      }

      cadastroObject.put("RecargaAutomatica", false);
      cadastroObject.put("Documento", documentCpf);

        if(!referralCodeEdit.getText().toString().isEmpty()) {
            cadastroObject.put("CodigoIdentificadorIndicacao", referralCodeEdit.getText());
        }

        // Email is always sent, possibly empty. indEmailConfirmado is true exactly when the field
        // is non-empty.
        if(!emailEdit.getText().toString().isEmpty()){
            cadastroObject.put("Email", emailEdit.getText().toString());
            cadastroObject.put("indEmailConfirmado", true);
        }else{
            cadastroObject.put("Email", emailEdit.getText().toString());
            cadastroObject.put("indEmailConfirmado", false);
        }

        cadastroObject.put("MailMarketing", marketingOptIn);

        cadastroObject.put("NomeMae", String.valueOf(motherNameEdit.getText()));
        cadastroObject.put("IndPessoaPoliticamenteExposta", isPoliticallyExposed());
        cadastroObject.put("Versao", "2");

      jsonObject.put("cadastro", cadastroObject);

      CertificateLoader.reportSavedList(context);
      String response = HttpRequests.httpPostSimple(AppUtils.API_URL, jsonObject.toString());

      // This field is shared with fetchUserData. onSuccess reads whatever the last request stored
      // here.
      responseJson = new JSONObject(response);
    } catch (Exception e) {
      Log.e("Configurações", e.getMessage());
      throw e;
    }
  }

  /**
   * Acts only when value is true, checking yes and unchecking no. With false it changes nothing,
   * so a yes already checked stays checked.
   */
  private void setPoliticallyExposed(boolean value) {
    try {
      for (int i = 0; i < politicalExposureGroup.getChildCount(); i++) {
        View v = politicalExposureGroup.getChildAt(i);

        if (v instanceof RadioButton) {
          if (v.getId() == R.id.rb_pessoa_politica_sim && value) {
            ((RadioButton) v).setChecked(value);
          }
          if (v.getId() == R.id.rb_pessoa_politica_nao && value) {
            ((RadioButton) v).setChecked(false);
          }
        }
      }
    } catch (Exception e) {
      Log.e("Configurações", "getIndPessoaPoliticamenteExposta: ", e);
    }
  }

  private PermissionManager permissionManager;

  /**
   * The confirm button is hidden first and shown again only from the listener. In onFailure it
   * appears only if the CELCOIN_CONFIGURACAO_INFO_PESSOAIS feature is allowed. In onSuccess the
   * session-expired dialog is shown and the button is shown too.
   */
  private void loadUserData(final Context context) {
    hideConfirmButton();
    ServiceRequest serviceRequest = new ServiceRequest();
    serviceRequest.setDevice(DeviceInfo.create(AppUtils.getApplicationId(), context));
    serviceRequest.setAuthData(new SessionManager(this).getAuthToken());
    permissionManager = PermissionManager.newInstanceWithProgress(this, serviceRequest, null);
    permissionManager.requestFeatures(true, new JsonResultListener() {
      @Override
      public void onSuccess(JSONObject result) {
        DialogHelper.showAccountClosedDialog(context, getString(R.string.sessao_expirada));
        showConfirmButton();
      }

      @Override
      public void onFailure(JSONObject result) {
        if (permissionManager.canAccessByName("CELCOIN_CONFIGURACAO_INFO_PESSOAIS")) {
          showConfirmButton();
        }
      }
    });
  }

  private void showConfirmButton() {
    confirmButton.setVisibility(View.VISIBLE);
  }

  /**
   * Called after every edit of the date field. It only checks for emptiness; validateFields checks
   * the length on submit.
   */
  private boolean validateBirthDate() {
    if (birthEdit.getText().toString().trim().equals("")) {
      birthLayout.setError("Preencha a sua data de nascimento");
      focusView(birthEdit);
      return false;
    } else {
      birthLayout.setErrorEnabled(false);
    }

    return true;
  }

  /**
   * Called after every edit of the name field, so clearing the field shows the error at once.
   */
  private boolean validateName() {
    if (nameEdit.getText().toString().trim().isEmpty()) {
      nameLayout.setError("Preencha o seu nome");
      focusView(nameEdit);
      return false;
    } else{
      nameLayout.setErrorEnabled(false);
    }

    return true;
  }

  /**
   * Expects setupToolbar to have bound every view first. The form is filled from the session only
   * when a registration is already loaded and the network is up; otherwise the retry dialog opens.
   */
  private void initViews() {
    confirmButton.setOnClickListener(this);

    sexAdapter = ArrayAdapter.createFromResource(this, R.array.cfg_sexo_array, android.R.layout.simple_spinner_item);
    sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    sexSpinner.setAdapter(sexAdapter);

      emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

      if (SessionManager.getCadastroUsuario() == null || !ConnectionHelper.isNetworkConnected(this)) {
      isUpdate = false;
      showRetryDialog();
    } else {
      fillFieldsFromSession();
    }

      emailEdit.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override
          public void afterTextChanged(Editable s) {
              emailLayout.setErrorEnabled(false);
          }
      });

    nameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) { }

      @Override
      public void afterTextChanged(Editable s) {
      validateName();
  }
    });
    // The date mask watcher is added before the validating watcher, so validation sees the masked
    // text.
    birthEdit.addTextChangedListener(TextMasks.createDateWatcher(birthEdit));
    birthEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) { }

      @Override
      public void afterTextChanged(Editable s) {
        validateBirthDate();
      }
    });

    // Formats digits as a CPF, e.g. "12345678901" becomes "123.456.789-01". validateFields strips
    // this formatting again.
    cpfEdit.addTextChangedListener(TextMasks.createMaskWatcher("999.999.999-99", cpfEdit));

      referralCodeEdit.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) { }

          @Override
          public void afterTextChanged(Editable s) {
            promoCodeLayout.setErrorEnabled(false);
          }
      });

      if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("CALLBACK_ACTIVITY")){
            fromCallback = true;
      }
  }

  /**
   * Besides the action bar title, this binds every view field and creates the analytics loggers.
   * onResume and submitUpdate use those loggers, so this must run during onCreate.
   */
  private void setupToolbar() {
    nameEdit = (EditText) findViewById(R.id.cfg_edt_nome_usuario);

    birthEdit = (EditText) findViewById(R.id.cfg_edt_nascimento);
    sexSpinner = (Spinner) findViewById(R.id.cfg_edt_sexo);
    cpfEdit = (EditText) findViewById(R.id.cfg_edt_cpf);
    confirmButton = (Button) findViewById(R.id.cfg_btn_confirmar);
    emailEdit = (EditText) findViewById(R.id.cfg_edt_email);
    nameLayout = (TextInputLayout) findViewById(R.id.input_layout_cfg_edt_nome_usuario);
    cpfLayout = (TextInputLayout) findViewById(R.id.input_layout_cfg_edt_cpf);
    birthLayout = (TextInputLayout) findViewById(R.id.input_layout_cfg_edt_nascimento);
    emailLayout = (TextInputLayout) findViewById(R.id.input_layout_cfg_edt_email);
    promoCodeLayout = (TextInputLayout)findViewById(R.id.input_layout_cfg_edt_codigo_promocional);
    referralCodeEdit = (EditText)findViewById(R.id.cfg_edt_codigo_Identificador_Indicacao);

      motherNameEdit = (EditText) findViewById(R.id.edt_nome_mae);
      politicalExposureGroup = (RadioGroup) findViewById(R.id.rg_pessoa_policita);

      getSupportActionBar().setTitle("Informações Pessoais");

    analytics = FirebaseAnalytics.getInstance(this);
    appEventsLogger = AppEventsLogger.newLogger(this);
  }

  @SuppressLint("NewApi")
  private void showRetryDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle("Erro");
    builder.setMessage("Houve um erro ao consultar seu dados cadastrais, deseja tentar novamente?");

    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        fetchUserData();
      }
    });

    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        exitScreen();
      }
    });

    AlertDialog alertDialog = builder.create();
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    alertDialog.show();
  }

  /**
   * Calls the superclass directly, skipping this class's onBackPressed and its back transition.
   */
  private void exitScreen() {
    super.onBackPressed();
  }

  /**
   * Loads the registration on the thread pool, with the inflated progress_popup layout handed to
   * TransactionTask. On an SSL peer failure the certificates are refreshed before the error is
   * rethrown, and onError shows the retry dialog again.
   */
  public void fetchUserData() {
    try {
      View layout = getLayoutInflater().inflate(R.layout.progress_popup, null);

      TransactionTask fetchTask = new TransactionTask(new TransactionCallback() {
        @Override
        public void execute() throws Exception {
          try {
            responseJson = RegistrationLoader.fetchRegistration(ConfiguracaoInfoPessoaisActivity.this);

          } catch (Exception e) {
            if (e instanceof SSLPeerUnverifiedException) {
              CertificateLoader.create(ConfiguracaoInfoPessoaisActivity.this).refresh();
            }
            throw e;
          }
        }

        @Override
        public void closeProgress() {

        }

        @Override
        public void onTaskStart() {

        }

        @Override
        public void onSuccess() {
          handleUpdateResponse();
        }

        @Override
        public void onError() {
          showRetryDialog();
        }
      }, ConfiguracaoInfoPessoaisActivity.this, layout);
      fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } catch (Exception e) {
      Log.e("Configurações", e.getMessage());
    }
  }

  public void saveSessionData() {
    try {
        if (!birthEdit.getText().toString().equalsIgnoreCase("**/**/****")) {
            String digits = DateUtils.toCompactDate(birthEdit.getText().toString());
            SessionManager.getCadastroUsuario().setBirthDate(digits);
        }

      SessionManager.getCadastroUsuario().setNome(nameEdit.getText().toString());
      if (sexSpinner.getSelectedItemId() > 0) {
        SessionManager.getCadastroUsuario().setSexo(sexSpinner.getSelectedItemId() == 1 ? "M" : "F");

      }

        SessionManager.getCadastroUsuario().setEmail(emailEdit.getText().toString());

        if(!referralCodeEdit.getText().toString().isEmpty()){
            SessionManager.getCadastroUsuario().setCodigoIndicacao(referralCodeEdit.getText().toString());
        }

        if(!TextUtils.isEmpty(motherNameEdit.getText())){
            SessionManager.getCadastroUsuario().setMotherName(String.valueOf(motherNameEdit.getText()));
        }

      SessionManager.getCadastroUsuario().setPoliticallyExposed(isPoliticallyExposed());

    } catch (Exception e) {
      Log.e("Configurações", "setCadastroUsuarioSession: ", e);
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Runs the superclass back behaviour first, then applies the ActivityHelper back transition.
   */
  public void onBackPressed() {
    super.onBackPressed();
    ActivityHelper.transitionBack(this);
  }

  @Override
  public void onClick(View v) {
    // Submission starts only after every check in validateFields passes.
    if (v == confirmButton) {
      if(validateFields()) {
        submitUpdate();
      }
    }
  }

  /**
   * The setup order matters: tokens, then view binding, then listeners and form filling, then the
   * permission check. An exception in any step is logged, and the remaining steps are skipped.
   */
  @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      setContentView(R.layout.configuracao_info_pessoais);

    try {
      readTokens();
      setupToolbar();
      initViews();
      loadUserData(this);
    } catch (Exception e) {
      Log.e("Configurações", "onCreate: ", e);
    }
  }

  @Override
  protected void onResume() {
    analytics.logEvent("INICIO_CONFIRM_ENDERECO2_NUMERO_INVÁLIDO", null);
    super.onResume();
  }

  protected void onStart() {
    super.onStart();
  }

  public void onStop() {
    super.onStop();
  }

  /**
   * Sets isUpdate and locks each field the session already holds. Values equal to the literal text
   * "null" are treated as missing.
   */
  public void fillFieldsFromSession() {
      isUpdate = true;

          // registration state 4 unlocks editing of birth date and mother's name
          if (SessionManager.getCadastroUsuario() != null) {
              this.canEditSensitiveData = SessionManager.getCadastroUsuario().getKycStatusId() == 4;
          }

    String nome = SessionManager.getCadastroUsuario().getName();

    if (nome != null && !nome.equals("null")) {
      nameEdit.setText(nome);
      nameEdit.setEnabled(false);
      nameEdit.setFocusable(false);
    }

    String dtNasc = SessionManager.getCadastroUsuario().getBirthDate();
    if (dtNasc != null && !dtNasc.equals("null")) {
      birthDate = dtNasc;
      maskedBirth = "**/**/****";
        if (this.canEditSensitiveData) {
            // Turns the compact stored date into day/month/year, e.g. "19900715" becomes
            // "15/07/1990". It assumes at least eight characters.
            birthEdit.setText(birthDate.subSequence(6, 8) + "/" + birthDate.subSequence(4, 6) + "/" + birthDate.subSequence(0, 4));
        }else {
            birthEdit.setText(maskedBirth);
        }
    }

    String doc = SessionManager.getCadastroUsuario().getDocument();
    if (doc != null && !doc.equals("null") && doc.length() > 0) {
      documentCpf = doc;
      // Keeps only the last five digits visible, e.g. "12345678901" shows as "***.***.789-01". It
      // assumes at least eleven characters.
      maskedCpf = "***.***." + doc.subSequence(6, 9) + "-" + doc.subSequence(9, 11);
      cpfEdit.setText(maskedCpf);
      cpfEdit.setEnabled(false);
      cpfEdit.setFocusable(false);
    }

    String sexo = SessionManager.getCadastroUsuario().getGender(); // campo Sexo
    if (sexo != null && !sexo.equals("null") && !sexo.equalsIgnoreCase("")) {
      // The spinner position is found by label text. Any value other than "M" selects "Feminino".
      int spinnerPosition = (sexo.equals("M") ? sexAdapter.getPosition("Masculino") : sexAdapter.getPosition("Feminino"));
      sexSpinner.setSelection(spinnerPosition);
    }

      String indicacao = SessionManager.getCadastroUsuario().getCodigoIndicacao();
      if (indicacao != null && !indicacao.equals("null") && !indicacao.equalsIgnoreCase("")) {
          referralCodeEdit.setText(indicacao);
          referralCodeEdit.setEnabled(false);
          referralCodeEdit.setFocusable(false);
      }

      String email = SessionManager.getCadastroUsuario().getEmail();
      if (email != null && !email.equals("null") && !email.equalsIgnoreCase("")) {
          emailEdit.setText(email);
          emailEdit.setEnabled(false);
          emailEdit.setFocusable(false);
      }

      marketingOptIn = SessionManager.getCadastroUsuario().getMailMarketing();

      if (!TextUtils.isEmpty(SessionManager.getCadastroUsuario().getMotherName())) {
            motherNameEdit.setText(SessionManager.getCadastroUsuario().getMotherName());
        }

      motherNameEdit.setEnabled(canEditSensitiveData);
      motherNameEdit.setFocusable(canEditSensitiveData);

      birthEdit.setEnabled(canEditSensitiveData);
      birthEdit.setFocusable(canEditSensitiveData);

      // The stored flag is applied before the radios are disabled, so only a stored yes is shown
      // as checked.
      setPoliticallyExposed(SessionManager.getCadastroUsuario().isPoliticallyExposed());
      disablePoliticalRadios();
  }

  /**
   * The main screen is opened by the "CELCOIN_PRINCIPAL" intent action. This activity is not
   * finished on that path.
   */
  protected void finishOrGoHome() {
        if(fromCallback){
            setResult(RESULT_CANCELED);
            finish();
        }else {
            Intent p = new Intent("CELCOIN_PRINCIPAL");
            startActivity(p);
        }
  }

  /**
   * Checks run in order and stop at the first failure, which sets an error and moves focus to that
   * field. The order is name, surname, CPF, birth date, date length, sex, e-mail and mother's
   * name.
   */
  public boolean validateFields() {
    boolean isValid = true;

    try {
      if (nameEdit.getText().toString().trim().equals("")) {
        nameLayout.setError("Preencha o seu nome");
        focusView(nameEdit);
        return false;
      } else if (!TextUtils.isEmpty(nameEdit.getText()) && nameEdit.getText().toString().split(" ").length == 1) {
        nameEdit.setError("Informe o seu sobrenome");
        focusView(nameEdit);
        return false;
      }

        // A CPF the session did not give stays editable, and the one typed is checked and sent.
        if (cpfEdit.isEnabled()) {
            documentCpf = TextMasks.stripFormatting(cpfEdit.getText().toString());
        }

        if (!DocumentValidator.isValidCpf(documentCpf)) {
            cpfLayout.setError("CPF inválido");
            focusView(cpfEdit);
            return false;
        }


    // With no stored date, the date in the field is the one checked.
    if ((birthDate != null ? birthDate : birthEdit.getText().toString()).trim().equals("")) {
      birthLayout.setError("Preencha a sua data de nascimento");
      focusView(birthEdit);
      return false;
    } else if (birthEdit.getText().toString().trim().length() != 10) {
      birthLayout.setError("Data inválida.\nA data teve ter o formato dd/MM/aaaa.");
      focusView(birthEdit);
      return false;
    }
     else if (sexSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("Selecione o seu sexo")) {
        ToastHelper.showMessage(this, "Escolha o seu sexo");
        return false;
      }

        // Validate E-mail
        if(!emailEdit.getText().toString().isEmpty()){
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            if(!pattern.matcher(emailEdit.getText().toString()).matches()){
                emailLayout.setError("E-mail inválido");
                focusView(emailEdit);
                return false;
            }
        }

      // The trimmed text is written back into the field, so the trimmed value is also what gets
      // sent and saved.
      motherNameEdit.setText(motherNameEdit.getText().toString().trim());

      // Mother's name is optional, but when present it needs at least two space-separated words,
      // e.g. "Maria" fails and "Maria Souza" passes.
      if(motherNameEdit.getText().toString().length() > 0 && motherNameEdit.getText().toString().split(" ").length <= 1){
          motherNameEdit.setError("Informe o nome completo da mãe");
          focusView(motherNameEdit);
          return false;
      }

    } catch (Exception e) {
      Log.e("Configurações", "ValidarCampos: ", e);
    }
    return isValid;
  }
}
