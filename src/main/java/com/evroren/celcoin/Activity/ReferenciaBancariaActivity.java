/*
 * Lets the user register a new bank account reference or edit an existing one. onCreate reads the
 * session tokens, binds and wires the form, and starts a background load of the bank list. When
 * that reply arrives, the banks fill the autocomplete and the form is filled from the stored
 * values. Confirming runs validarFormulario, which also copies the form into fields, then posts
 * them in a background task that opens the account list on status 0 or shows an error dialog.
 * Background work writes its reply into the shared resposta field, which the matching onSuccess
 * reads on completion.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.google.android.material.textfield.TextInputLayout;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.DocumentValidator;
import app.network.HttpRequests;
import app.core.network.validation.AccountValidator;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state is kept in fields: the edit-mode extras, a fetched reference and lerFormulario all
 * write the same members that enviarReferencia sends.
 */
public class ReferenciaBancariaActivity extends BaseToolbarActivity {

    /**
     * Session token read from config key CfgToken; it is kept as text but sent as an int in every
     * request, so it must hold digits only.
     */
    private String token;
    private String accessToken;

    //Dados da referencia bancaria
    private EditText apelidoEditText;
    private AutoCompleteTextView bancoAutoComplete;
    private EditText agenciaEditText;
    private EditText contaEditText;
    private EditText digitoEditText;
    private CheckBox digitoCheckBox;
    private ToggleButton tipoContaToggle;
    private Button confirmarButton;

    /*Dados usados na transaçao rest*/
    private JSONObject resposta;
    /**
     * Created by each onTaskStart and dismissed by the matching closeProgress; the three task
     * callbacks in this class share this one field.
     */
    private ProgressDialog progressDialog;
    private String bancoSelecionado;
    private ArrayAdapter<String> bancosAdapter;

    /**
     * Code of the chosen bank: the first three characters of the picked list item, -1 after the
     * bank text is edited, and 0 until anything sets it; validarFormulario accepts only values
     * above 0.
     */
    private short bancoId;
    private int agencia;
    private int conta;
    private String digitoVerificador;
    /**
     * 1 when the account-type toggle is checked and 2 when not; preencherCampos maps 2 to
     * unchecked and any other value to checked.
     */
    private byte tipoConta;
    private int cadastroId;
    private String descricao;

    private int referenciaBancariaId;
    private String descricaoBanco;

    private String mensagem;

    private TextInputLayout input_layout_referencia_bancaria_edt_apelido;
    private TextInputLayout input_layout_referencia_bancaria_edt_banco;
    private TextInputLayout input_layout_referencia_bancaria_edt_agencia;
    private TextInputLayout input_layout_referencia_bancaria_edt_conta;
    private TextInputLayout input_layout_referencia_documento_terceiro;

    private RadioGroup radio_titular_terceiro;

    private EditText referencia_bancaria_edt_documento_terceiro;
    private String documentoTitular;

    /**
     * sucesso and status are set by processarResposta and read by onSuccess to decide whether to
     * show the error dialog.
     */
    private boolean sucesso = false;
    private int status;

    /**
     * Typing in the bank field drops the earlier pick, so a bank must be chosen from the list
     * again; for example, after picking an item and deleting one character bancoId is -1 and
     * validation rejects the bank.
     */
    private TextWatcher bancoTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // when the typed text changes, the selected bank is reset
            bancoSelecionado = null;
            bancoId = -1;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onClick(View v) {

        // Validation runs first and, when it passes, has already copied the form into the fields
        // that salvarReferencia sends.
        if ((v == confirmarButton) && validarFormulario()) {
            salvarReferencia();
        }

        // The click has already toggled the box, so its new state decides whether the digit field
        // is locked to 0 or cleared for input.
        if (v == digitoCheckBox) {

            setSemDigitoVerificador(digitoCheckBox.isChecked());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referencia_bancaria);

        try {

            lerTokens();
            bindViews();
            initViews();

            Bundle extras = getIntent().getExtras();
            boolean mudarVisualizacao = false;

            // Without extras, or with modo_edicao false, the screen registers a new account; only
            // edit mode reads the stored account from the extras.
            if (extras == null) {

                getSupportActionBar().setTitle("Cadastrar conta bancária");

            } else {

                mudarVisualizacao = extras.getBoolean("modo_edicao", false);

                if (mudarVisualizacao) {

                    confirmarButton.setText("Confirmar");
                    getSupportActionBar().setTitle("Editar conta bancária");
                    // Runs after initViews has started the bank list load; the values stored here
                    // are what preencherCampos writes into the form when the list is shown.
                    lerArgumentos(extras);
                } else {

                    getSupportActionBar().setTitle("Cadastrar conta bancária");

                }

            }

        } catch (Exception ex) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called only from validarFormulario after every check passes, so agency and account hold
     * non-empty text; they are parsed as int, so "0012" is stored and sent as 12.
     */
    private void lerFormulario() {

        descricao = apelidoEditText.getText().toString();
        agencia = Integer.parseInt(agenciaEditText.getText().toString());
        conta = Integer.parseInt(contaEditText.getText().toString());
        digitoVerificador = digitoEditText.getText().toString();

        if (tipoContaToggle.isChecked()) {
            tipoConta = 1;
        } else {
            tipoConta = 2;
        }
    }

    /**
     * Fetches the bank list into resposta for processarListaBancos; it runs inside the background
     * task started by carregarListaBancos.
     */
    private void carregarBancos(Context applicationCont) throws Exception {

        try {

            JSONObject cmd = new JSONObject();

            // The stored token is text but is sent as a number, so a non-numeric token throws; like
            // a failed request, it is logged and rethrown.
            cmd.put("Token", Integer.parseInt(token));
            cmd.put("AccessToken", accessToken);

            CertificateLoader.reportSavedList(applicationCont);

            String resp = HttpRequests.httpPostSimple(AppUtils.URL_LISTA_BANCOS, cmd.toString());

            resposta = new JSONObject(resp);

        } catch (Exception ex) {

            Log.e("ContaBancaria", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Posts the form in the background: onTaskStart opens the wait dialog, execute sends the
     * request, then onSuccess checks the reply's Status.
     */
    private void salvarReferencia() {

        new TransactionTask(new TransactionCallback() {

            @Override
            public void execute() {

                try {

                    enviarReferencia(ReferenciaBancariaActivity.this);

                } catch (Exception e) {
                    // A peer-verification failure refreshes the certificate loader; other errors
                    // are dropped here.
                    if (e instanceof SSLPeerUnverifiedException) {

                        CertificateLoader rl = CertificateLoader.create(ReferenciaBancariaActivity.this);
                        rl.refresh();
                    }

                }

            }

            @Override
            public void onSuccess() {

                try {
                    // Verificando o status

                    int status = resposta.getInt("Status");

                    // Status 0 opens the account list screen by its intent action; any other
                    // status shows Mensagem with ErroId, or -1 when the reply carries no ErroId.
                    if (status == 0) {

                        Intent i = new Intent("CELCOIN_REFERENCIA_BANCARIA_LISTA");

                        startActivity(i);
                    } else {
                        mensagem = resposta.getString("Mensagem");
                        int erroId = -1;
                        if (resposta.has("ErroId")) {
                            erroId = resposta.getInt("ErroId");}
                        DialogHelper.showErrorWithIcon(ReferenciaBancariaActivity.this, status, mensagem, erroId);
                    }
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

            }

            @Override
            public void closeProgress() {
                // The dialog is created in onTaskStart, so this relies on onTaskStart having run first.
                progressDialog.dismiss();

            }

            @Override
            public void onError() {
                // Sends the user back to the login screen, clearing the activities above it if it
                // is already on the stack.
                Intent intent = new Intent(ReferenciaBancariaActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(ReferenciaBancariaActivity.this, "", "Aguarde...");

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the bank list in the background; on success the reply in resposta is parsed by
     * processarListaBancos.
     */
    private void carregarListaBancos() {

        new TransactionTask(new TransactionCallback() {

            @Override
            public void execute() throws Exception {

                try {

                    carregarBancos(ReferenciaBancariaActivity.this);

                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {

                        CertificateLoader rl = CertificateLoader.create(ReferenciaBancariaActivity.this);
                        rl.refresh();
                    }
                    // Rethrown so the task ends in onError instead of reading no reply.
                    throw e;
                }

            }

            @Override
            public void onSuccess() {

                processarListaBancos(ReferenciaBancariaActivity.this);

            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();

            }

            @Override
            public void onError() {
                Intent intent = new Intent(ReferenciaBancariaActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }

            @Override
            public void onTaskStart() {

                progressDialog = ProgressDialog.show(ReferenciaBancariaActivity.this, "", "Aguarde...");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void lerTokens() {

        // Both values come from the config map under CfgToken and CfgAccessToken and are used by
        // every request this class sends.
        this.token = this.getConfig().get("CfgToken");
        this.accessToken = this.getConfig().get("CfgAccessToken");

    }

    /**
     * Attaches the list to the autocomplete and turns a tapped item into bancoId; the reset
     * watcher is added only here, after the list exists.
     */
    private void exibirBancos(String[] arr) {

        bancosAdapter = new ArrayAdapter<String>(this, R.layout.custon_simple_dropdown_item_1, arr);

        bancoAutoComplete.setAdapter(bancosAdapter);
        bancoAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // User clicked on an item
                bancoSelecionado = bancosAdapter.getItem(position).toString();
                // The first three characters must be digits: an item starting "123" gives bancoId
                // 123, and non-numeric characters throw in the click handler.
                bancoId = Short.parseShort(bancoSelecionado.subSequence(0, 3).toString());

            }
        });

        // Add text changed listener (to detect when plain text is being changed)
        bancoAutoComplete.addTextChangedListener(this.bancoTextWatcher);

        // Fill the fields from the current values unless the bank selection was reset
        if (bancoId >= 0) {
            // Because bancoId starts at 0, a new registration also reaches preencherCampos, which
            // then writes empty text into the name fields and checks the account-type toggle.
            preencherCampos();
        }

    }

    /**
     * Reached only when the account-type toggle is checked and AppUtils.exigeValidacaoConta flags
     * the bank; it hands the raw agency, account and digit text with bancoId to AccountValidator.
     */
    private boolean validarContaBancaria() {

        String ag = agenciaEditText.getText().toString();
        String cc = contaEditText.getText().toString();

        return AccountValidator.checkAccount(bancoId, ag, cc, digitoEditText.getText().toString()).isValid();
    }

    private void preencherCampos() {

        apelidoEditText.setText(descricao);
        // The reset watcher is detached while the bank name is written, so filling the form does
        // not set bancoId back to -1.
        bancoAutoComplete.removeTextChangedListener(bancoTextWatcher);
        bancoAutoComplete.setText(descricaoBanco);
        bancoAutoComplete.addTextChangedListener(bancoTextWatcher);

        if (agencia > 0) {

            agenciaEditText.setText(String.valueOf(agencia));
        }

        if (agencia > 0) {

            contaEditText.setText(String.valueOf(conta));
        }

        // A stored digit of null or the text "null" leaves the digit field as it is, for example
        // the "0" set by setSemDigitoVerificador in lerArgumentos.
        if ((digitoVerificador != null) && (digitoVerificador != "null") && (!digitoVerificador.equals("null"))) {

            digitoEditText.setText(digitoVerificador);
        }

        if (tipoConta == 2) {

            tipoContaToggle.setChecked(false);
        } else {

            tipoContaToggle.setChecked(true);
        }

    }

    /*Funçoes para tela de cadastro*/
    private void setSemDigitoVerificador(boolean digitoNulo) {

        // Checked locks the digit field at "0", which passes the empty-digit check in
        // validarFormulario and is sent as the digit; unchecked reopens and clears the field.
        if (digitoNulo) {
            digitoCheckBox.setChecked(true);
            digitoEditText.setEnabled(false);
            digitoEditText.setText("0");
        } else {
            digitoCheckBox.setChecked(false);
            digitoEditText.setEnabled(true);
            digitoEditText.setText("");
        }
    }

    private void focarCampo(View campo) {
        // The soft keyboard is forced visible only when the view actually takes focus.
        if (campo.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the save request from the fields filled by lerFormulario, with the token pair nested
     * under AuthenticationToken.
     */
    private void enviarReferencia(Context appContext) {

        try {

            JSONObject cmd = new JSONObject();

            JSONObject hc = new JSONObject();

            hc.put("Token", Integer.parseInt(token));
            hc.put("AccessToken", accessToken);

            cmd.put("AuthenticationToken", hc);
            cmd.put("BancoId", bancoId);
            cmd.put("Agencia", agencia);
            cmd.put("Conta", conta);

            // The digit is left out when it is null, empty or the text "null"; the "0" from the
            // no-digit box is sent.
            if ((digitoVerificador != null) && (!digitoVerificador.isEmpty()) && (!digitoVerificador.equals("null"))) {
                cmd.put("DigitoVerificador", digitoVerificador);
            }
            cmd.put("Descricao", descricao);
            cmd.put("TipoContaBancaria", tipoConta);
            cmd.put("CadastroId", cadastroId);

            // An id above 0 updates that reference; otherwise NovoCadastroReferencia marks a new
            // one.
            if (this.referenciaBancariaId > 0) {
                cmd.put("ReferenciaBancariaId", this.referenciaBancariaId);
            } else {
                cmd.put("NovoCadastroReferencia", true);
            }

            // validarFormulario overwrites this field before every save, so only a CPF typed on
            // screen, reduced to digits, is sent.
            if ((this.documentoTitular != null) && (!this.documentoTitular.isEmpty()) && (!this.documentoTitular.equals("null"))) {
                cmd.put("DocumentoTitular", this.documentoTitular);
            }

            CertificateLoader.reportSavedList(appContext);

            String resp = HttpRequests.httpPostSimple(AppUtils.URL_SALVAR_REFERENCIA_BANCARIA, cmd.toString());

            // The reply is kept in the shared resposta field, which onSuccess reads; a failed
            // post clears it so no earlier reply is read as this one.
            resposta = new JSONObject(resp);

        } catch (Exception ex) {

            resposta = null;
            Log.e("ContaBancaria", ex.getMessage());
        }
    }

    /**
     * Runs once from onCreate: it wires the clicks, sets the account-type toggle to checked (type
     * 1), and adds the CPF mask and the error-clearing watchers. It starts the bank list load
     * last, after every view is set up.
     */
    private void initViews() {

        confirmarButton.setOnClickListener(this);
        digitoCheckBox.setOnClickListener(this);

        tipoContaToggle.setChecked(true);

        //adiciona mascara para o campo CPF
        EditText documentField = this.referencia_bancaria_edt_documento_terceiro;
        // The mask formats typed digits as a CPF; validarFormulario strips its dots and dash
        // again.
        documentField.addTextChangedListener(TextMasks.createMaskWatcher("999.999.999-99", documentField));

        //Sempre que o campo for alterado o erro é ocultado
        apelidoEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                input_layout_referencia_bancaria_edt_apelido.setErrorEnabled(false);
            }
        });

        //Sempre que o campo for alterado o erro é ocultado
        bancoAutoComplete.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                input_layout_referencia_bancaria_edt_banco.setErrorEnabled(false);
            }
        });

        //Sempre que o campo for alterado o erro é ocultado
        agenciaEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                input_layout_referencia_bancaria_edt_agencia.setErrorEnabled(false);
            }
        });

        //Sempre que o campo for alterado o erro é ocultado
        contaEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                input_layout_referencia_bancaria_edt_conta.setErrorEnabled(false);
            }
        });

        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                group.indexOfChild(findViewById(group.getCheckedRadioButtonId()));
                checkedRadioButton.isChecked();
            }
        };

        radio_titular_terceiro.setOnCheckedChangeListener(radioListener);


        //Sempre que o campo for alterado o erro é ocultado
        referencia_bancaria_edt_documento_terceiro.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                input_layout_referencia_documento_terceiro.setErrorEnabled(false);
            }
        });

        carregarListaBancos();

    }

    /**
     * Runs when the list load succeeds. With Status 0 it copies ListaString into a String array
     * and shows it, while an empty list shows nothing, so preencherCampos is not reached either.
     * Any other status shows the error dialog, and a missing key is caught and printed.
     */
    private void processarListaBancos(Context appContext) {

        try {
            // Verificando o status

            int status = resposta.getInt("Status");

            if (status == 0) {

                JSONArray arr = null;

                arr = resposta.getJSONArray("ListaString");

                String[] listaBancos = null;

                if (arr != null) {
                    if (arr.length() > 0) {


                        listaBancos = new String[arr.length()];

                        for (int i = 0; i < arr.length(); i++) {

                            listaBancos[i] = arr.getString(i);
                        }

                        exibirBancos(listaBancos);

                    }

                }
            } else {
                mensagem = resposta.getString("Mensagem");
                int erroId = -1;
                if (resposta.has("ErroId")) {
                    erroId = resposta.getInt("ErroId");}
                DialogHelper.showErrorWithIcon(this, status,mensagem, erroId);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    /**
     * Must run before initViews, which attaches listeners to these views.
     */
    private void bindViews() {

        apelidoEditText = (EditText) findViewById(R.id.referencia_bancaria_edt_apelido);
        bancoAutoComplete = (AutoCompleteTextView) findViewById(R.id.referencia_bancaria_edt_banco);
        agenciaEditText = (EditText) findViewById(R.id.referencia_bancaria_edt_agencia);
        contaEditText = (EditText) findViewById(R.id.referencia_bancaria_edt_conta);
        digitoEditText = (EditText) findViewById(R.id.referencia_bancaria_edt_digito);
        digitoCheckBox = (CheckBox) findViewById(R.id.referencia_bancaria_check_dv);
        tipoContaToggle = (ToggleButton) findViewById(R.id.referencia_bancaria_edt_tipoconta);
        confirmarButton = (Button) findViewById(R.id.referencia_bancaria_btn_confirmar);

        input_layout_referencia_bancaria_edt_apelido = (TextInputLayout) findViewById(R.id.input_layout_referencia_bancaria_edt_apelido);
        input_layout_referencia_bancaria_edt_banco = (TextInputLayout) findViewById(R.id.input_layout_referencia_bancaria_edt_banco);
        input_layout_referencia_bancaria_edt_agencia = (TextInputLayout) findViewById(R.id.input_layout_referencia_bancaria_edt_agencia);
        input_layout_referencia_bancaria_edt_conta = (TextInputLayout) findViewById(R.id.input_layout_referencia_bancaria_edt_conta);
        input_layout_referencia_documento_terceiro = (TextInputLayout) findViewById(R.id.input_layout_referencia_documento_terceiro);

        radio_titular_terceiro = (RadioGroup) findViewById(R.id.radio_titular_terceiro);

        referencia_bancaria_edt_documento_terceiro = (EditText) findViewById(R.id.referencia_bancaria_edt_documento_terceiro);
    }

    /**
     * Reads the edited account from the extras: agenciaRef and contaRef arrive as text and are
     * parsed to int, and bancoId is narrowed from int to short.
     */
    public void lerArgumentos(Bundle extras) {

        bancoId = (short) extras.getInt("bancoId");
        agencia = Integer.parseInt(extras.getString("agenciaRef"));
        conta = Integer.parseInt(extras.getString("contaRef"));

        String digito = extras.getString("digitoVerificador");

        digitoVerificador = digito;

        tipoConta = (byte) extras.getInt("tipoContaBancariaId");
        descricao = extras.getString("descricao");
        descricaoBanco = extras.getString("descricaoBanco");
        referenciaBancariaId = extras.getInt("referenciaBancariaId");
        this.documentoTitular = extras.getString("documentoTitularContaBancaria");
        extras.getBoolean("ehTitular");

        // A missing digit, an empty digit or the text "null" means the account has none, so the
        // no-digit box is checked and the field shows "0".
        if ((digitoVerificador == null) || (digitoVerificador.equals("null")) || (TextUtils.isEmpty(digitoVerificador))) {
            //digito nulo
            setSemDigitoVerificador(true);
        }

    }

    /**
     * These overrides make the activity its own transaction callback: onTaskStart opens the dialog
     * that closeProgress dismisses, execute fetches the stored reference into resposta and
     * onSuccess applies it.
     */
    @Override
    public void closeProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onError() {
        Intent intent = new Intent(ReferenciaBancariaActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Posts the token pair and returns the parsed reply, or null when the request or the parsing
     * fails.
     */
    public JSONObject consultarReferencia() {
        JSONObject r = null;

        try {

            JSONObject cmd = new JSONObject();

            cmd.put("Token", Integer.parseInt(this.token));
            cmd.put("AccessToken", this.accessToken);

            CertificateLoader.reportSavedList(this);

            String resp = HttpRequests.httpPostSimple(AppUtils.URL_CONSULTAR_REFERENCIA_BANCARIA, cmd.toString());

            r = new JSONObject(resp);

        } catch (Exception ex) {

            Log.e("ContaBancaria", ex.getMessage());

            r = null;
        }
        return r;

    }

    /**
     * Runs as the background step; the reply, possibly null, waits in resposta for onSuccess.
     */
    @Override
    public void execute() {

        resposta = consultarReferencia();
    }

    public String getDescricaoBanco() {
        return descricaoBanco;
    }

    public byte getTipoConta() {
        return tipoConta;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAgencia(int agencia) {
        this.agencia = agencia;
    }

    public void setBancoId(short bancoId) {
        this.bancoId = bancoId;
    }

    public void setConta(int conta) {
        this.conta = conta;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setDescricaoBanco(String descricaoBanco) {
        this.descricaoBanco = descricaoBanco;
    }

    /**
     * processarResposta updates status, sucesso and mensagem from the reply; only a failed status
     * shows the error dialog here.
     */
    @Override
    public void onSuccess() {

        try {

            processarResposta(resposta);

            if (!sucesso) {
                int erroId = -1;
                if (resposta.has("ErroId")) {
                    erroId = resposta.getInt("ErroId");}
                DialogHelper.showErrorWithIcon(ReferenciaBancariaActivity.this, status, mensagem, erroId);
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    public void setDigitoVerificador(String digitoVerificador) {
        this.digitoVerificador = digitoVerificador;
    }

    @Override
    public void onTaskStart() {

        progressDialog = ProgressDialog.show(this, "", "Aguarde...");


    }

    public void setReferenciaBancariaId(int referenciaBancariaId) {
        this.referenciaBancariaId = referenciaBancariaId;
    }

    public void setTipoConta(byte tipoConta) {
        this.tipoConta = tipoConta;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * On Status 0 it copies the ReferenciaBancaria object into the form fields through the
     * setters; otherwise it keeps Mensagem for the error dialog. A missing key throws, which is
     * printed and leaves the remaining fields unchanged.
     */
    public void processarResposta(final JSONObject resposta) {

        try {

            // Verificando o status

            status = resposta.getInt("Status");
            sucesso = (status == 0);

            if (sucesso) {

                JSONObject jsEstrangeiro = resposta.getJSONObject("ReferenciaBancaria");

                setBancoId((short) jsEstrangeiro.getInt("BancoId"));
                setAgencia(jsEstrangeiro.getInt("Agencia"));
                setConta(jsEstrangeiro.getInt("Conta"));
                setDigitoVerificador(jsEstrangeiro.getString("DigitoVerificador"));
                setDescricao(jsEstrangeiro.getString("Descricao"));
                setDescricaoBanco(jsEstrangeiro.getString("DescricaoBanco"));
                setTipoConta((byte) jsEstrangeiro.getInt("TipoContaBancaria"));
                setReferenciaBancariaId(jsEstrangeiro.getInt("ReferenciaBancariaId"));
            } else {

                mensagem = resposta.getString("Mensagem");
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, marking that field and
     * focusing it; only a full pass calls lerFormulario and returns true.
     */
    public boolean validarFormulario() {

        if (apelidoEditText.getText().toString().trim().equals("")) {
            apelidoEditText.setError("Preencha o apelido da sua conta");
            focarCampo(apelidoEditText);
            return false;
        }

        // The bank must be picked from the list: a bancoId at or below 0 fails even when text is
        // typed.
        if ((bancoAutoComplete.getText().toString().trim().equals("")) || (bancoId <= 0)) {
            bancoAutoComplete.setError("Preencha o seu Banco");
            focarCampo(bancoAutoComplete);
            return false;
        }

        if (agenciaEditText.getText().toString().trim().equals("")) {
            agenciaEditText.setError("Preencha a agencia da sua conta");
            focarCampo(agenciaEditText);
            return false;
        }

        if (contaEditText.getText().toString().trim().equals("")) {
            contaEditText.setError("Preencha o número da sua conta");
            focarCampo(contaEditText);
            return false;
        }

        if ((digitoCheckBox.isChecked() == false) && (digitoEditText.getText().toString().trim().equals(""))) {
            digitoEditText.setError("Preencha o dígito verificador da sua conta. Caso ela não tenha, clique em \"conta sem dígito\"");
            focarCampo(digitoEditText);
            return false;
        }

        // Agency and account are checked against the bank rules only when the toggle is checked
        // and AppUtils.exigeValidacaoConta accepts bancoId.
        if (tipoContaToggle.isChecked()) {

            if (AppUtils.exigeValidacaoConta(this.bancoId)) {

                if (!validarContaBancaria()) {

                    contaEditText.setError("Agencia/Conta inválida, Caso o digito for letra, favor digitar \"0\"");
                    focarCampo(contaEditText);
                    return false;
                }

            }
        }

        // Drops the mask, so "123.456.789-09" becomes "12345678909", before the checks and the
        // request.
        this.documentoTitular = referencia_bancaria_edt_documento_terceiro.getText().toString().replace("-", "").replace(".", "");

        int id = radio_titular_terceiro.getCheckedRadioButtonId();
        View radioButton = findViewById(id);
        int radioId = radio_titular_terceiro.indexOfChild(radioButton);

        // The second radio button (index 1) makes the CPF mandatory; any typed CPF must also pass
        // DocumentValidator.isValidCpf.
        if (radioId == 1 && this.documentoTitular.isEmpty()) {
            referencia_bancaria_edt_documento_terceiro.setError("O CPF do titular da conta bancária deve ser informado");
            focarCampo(referencia_bancaria_edt_documento_terceiro);
            return false;
        }

        if (!this.documentoTitular.isEmpty() && !DocumentValidator.isValidCpf(this.documentoTitular)) {
            referencia_bancaria_edt_documento_terceiro.setError("CPF inválido");
            focarCampo(referencia_bancaria_edt_documento_terceiro);
            return false;
        }

        lerFormulario();
        return true;
    }

}
