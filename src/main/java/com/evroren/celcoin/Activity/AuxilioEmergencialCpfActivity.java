/*
 * Collects a CPF and a reason, validates both, sends the CPF to a wallet request and picks the
 * next screen from the response. onCreate reads the "auxilioEmergencial" transaction, wires the
 * CPF mask and the reason spinner, and shows the amounts. A continuar click checks connectivity,
 * runs validarCpf then validarMotivo, logs analytics and calls enviarDados. enviarDados shows a
 * blocking progress dialog and sends the digits-only CPF. On Status 0, acao "PROSSEGUIR" stores
 * card number and expiry and opens the CVV screen, and "GRAVAR_DADOS" opens the card-entry screen.
 * Either way auxilio, now holding CPF, action and reason, goes on as the same extra.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.DialogHelper;
import app.network.ConnectionHelper;
import app.network.DocumentValidator;
import app.network.TextMasks;
import app.model2.CardTransaction;
import app.net.callbacks.JsonResultListener;
import app.session.RequestManager;
import app.model.KeyedRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AuxilioEmergencialCpfActivity extends BaseToolbarActivity {

    private EditText cpf;
    private Button continuarButton;
    private FirebaseAnalytics analytics;
    private Bundle analyticsParams = new Bundle();
    /**
     * Transaction from the intent; enviarDados writes CPF, action, reason and sometimes card data
     * into it before passing it on.
     */
    private CardTransaction auxilio;
    private TextView valorSaque;
    private TextView valorTaxa;
    private TextView valorDebito;
    /**
     * Created by mostrarProgresso and closed by ocultarProgresso, so ocultarProgresso only works
     * after a show.
     */
    private ProgressDialog progressDialog;
    private Spinner motivo;
    private ImageView infoTaxaIcon;

    private boolean validarMotivo() {

        // ArrayAdapter reports an item's position as its id, so id 0 is the first entry of the
        // reason array, treated as no reason chosen.
        if (motivo.getSelectedItemId() == 0) {
            mostrarErroSpinner("Escolha um Motivo", motivo);
            return false;
        }
        else {
            mostrarErroSpinner(null, motivo);
            return true;
        }
    }

    private void ocultarProgresso() {
        progressDialog.dismiss();
    }

    private void focarCampo(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void mostrarProgresso() {
        // Not cancelable by touch or back, so it stays up until a response handler calls
        // ocultarProgresso.
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    private void initViews(){
        getSupportActionBar().setTitle(getString(R.string.aux_emerg_titulo_actionbar));

        cpf.addTextChangedListener(TextMasks.createMaskWatcher("999.999.999-99", cpf));
        continuarButton.setOnClickListener(this);
        infoTaxaIcon.setOnClickListener(this);

        // Entries come from the saque_caixa_tem_motivo_array resource, whose first item
        // validarMotivo rejects.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.saque_caixa_tem_motivo_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(R.layout.custon_simple_dropdown_item_1);

        motivo.setAdapter(adapter);
    }

    private void bindViews(){
        analytics = FirebaseAnalytics.getInstance(this);

        cpf = findViewById(R.id.edt_cpf);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        continuarButton = findViewById(R.id.btn_continuar);
        infoTaxaIcon = findViewById(R.id.ic_info_taxa_processamento);
        motivo = (Spinner)findViewById(R.id.spn_motivo_saque_caixa_tem);
    }

    private void enviarDados(){
        try{
            // The progress dialog opens before the request and is closed by the response handlers.
            mostrarProgresso();

            // Strips the mask so only digits are sent: "123.456.789-09" becomes "12345678909".
            final String cpfValue = cpf.getText().toString().replace("-", "").replace(".", "");
            // The reason is the label in the spinner's selected view, not its position.
            String motivoValue = ((TextView)motivo.getSelectedView()).getText().toString();

            analyticsParams.clear();
            analytics.logEvent("AVANÇOU_CAIXATEM_BTN2_CONTINUAR", analyticsParams);

            // Final copy that the anonymous listener captures; its text is stored as the reason in
            // auxilio.
            final String motivoFinal = motivoValue;

            RequestManager.forWallet(this, KeyedRequestModel.create(this,cpfValue,new JsonResultListener() {
                @Override
                public void onFailure(JSONObject jsonObject) {
                    // If "Mensagem" is missing, res stays empty and the dialog shows a blank
                    // message.
                    String res = "";
                    try {
                        res = jsonObject.getString("Mensagem");
                    } catch (JSONException e) {
                        CrashlyticsLogger.logExceptionWithMessage(e,"AuxEmergencialCpf EnviaDados: OnError ");
                        e.printStackTrace();
                    }

                    DialogHelper.show(AuxilioEmergencialCpfActivity.this, null, res, "OK", -1);
                    Log.e("AuxEmergencialCpf",res);

                    ocultarProgresso();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            // getString and getInt throw when "acao" or "Status" is absent, which
                            // goes to the catch below and shows the exception text.
                            String acao = jsonObject.getString("acao");
                            int resposta = jsonObject.getInt("Status");

                            // Status 0 lets acao decide the next screen; upper-casing makes the
                            // match ignore case, so "prosseguir" still routes to the CVV screen.
                            if (resposta == 0) {
                                if (acao.toUpperCase().equals("PROSSEGUIR")) {
                                    // The response supplies card number and expiry here, so the
                                    // next screen asks only for the CVV.
                                    String numeroCartao = jsonObject.getString("numeroCartao");
                                    String dataVenc = jsonObject.getString("validade");

                                    auxilio.setCpf(cpfValue);
                                    auxilio.setCardNumber(numeroCartao);
                                    auxilio.setExpiry(dataVenc);
                                    auxilio.setAction(acao);
                                    auxilio.setReason(motivoFinal);
                                    abrirTela("CELCOIN_AUXILIO_EMERGENCIAL_CVV");
                                } else if (acao.toUpperCase().equals("GRAVAR_DADOS")) {
                                    // No card data comes back for this action, so the card-entry
                                    // screen collects number, expiry and CVV.
                                    auxilio.setCpf(cpfValue);
                                    auxilio.setAction(acao);
                                    auxilio.setReason(motivoFinal);

                                    abrirTela("CELCOIN_AUXILIO_EMERGENCIAL_CARTAO");
                                } else
                                    DialogHelper.show(AuxilioEmergencialCpfActivity.this, null, getString(R.string.aux_emerg_cpf_invalido), "OK", -1);

                            } else {
                                // A non-zero Status shows the server's "Mensagem" instead of
                                // moving on.
                                String descrErro = jsonObject.getString("Mensagem");
                                if (descrErro == null)
                                    descrErro = "";

                                DialogHelper.show(AuxilioEmergencialCpfActivity.this, null,descrErro, "OK", -1);
                                Log.e("AuxEmergencialCpf",descrErro);

                                ocultarProgresso();
                            }
                            ocultarProgresso();
                        } catch (Exception ex){
                            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergencialCpf EnviaDados: OnSucesso ");
                            DialogHelper.show(AuxilioEmergencialCpfActivity.this, null,ex.getMessage(), "OK", -1);
                            ocultarProgresso();
                        }
                    }
                }
            })).executeWalletRequest();

        } catch (Exception ex){
            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergencialCpf EnviaDados: ");
        }
    }

    private void preencherValores(){
        valorSaque.setText(String.format("%.2f",auxilio.getWithdrawalValue()).replace(".",","));
        valorTaxa.setText(String.format("%.2f",auxilio.getFeeValue()).replace(".",","));
        valorDebito.setText(String.format("%.2f",auxilio.getChargedAmount()).replace(".",","));
    }

    private void initValorViews(){
        valorSaque = findViewById(R.id.txt_valor_saque);
        valorTaxa = findViewById(R.id.txt_valor_taxa_conveniencia);
        valorDebito = findViewById(R.id.txt_valor_debito);
    }

    /**
     * Starts the screen registered for the given action and passes auxilio under
     * "auxilioEmergencial", the key the card screen reads in onCreate.
     */
    private void abrirTela(String nomeTela){
        Intent intent = new Intent(nomeTela);
        intent.putExtra("auxilioEmergencial",auxilio);

        startActivity(intent);
        // Called right after starting the next screen, so that screen slides in.
        ActivityHelper.applyTransition(this);
    }

    private boolean validarFormulario(){

        // && stops at the first failure, so the reason is checked only when the CPF is valid.
        boolean valido = validarCpf() &&
            validarMotivo();

        return valido;
    }
    /**
     * With a message, sets the error on the selected item's TextView, turns it red, replaces its
     * label with the message and requests focus; with null it clears only the error mark.
     */
    public void mostrarErroSpinner(String mensagem, Spinner spinner) {
        TextView selectedTextView = (TextView) spinner.getSelectedView();
        if (mensagem != null) {
            selectedTextView.setError(mensagem);
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setText(mensagem);
            selectedTextView.requestFocus();
        }
        else
        {
            selectedTextView.setError(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == continuarButton) {
            if (!ConnectionHelper.isNetworkConnected(this) && !ConnectionHelper.promptEnableWifi(this))
                return;

            if (validarFormulario()) {
                analyticsParams.clear();
                analytics.logEvent("INFORMOU_CPF_CAIXATEM",analyticsParams);

                // Read for the MOTIVO_CAIXATEM event parameter; enviarDados reads the same label
                // again for the request.
                String motivoValue = ((TextView)motivo.getSelectedView()).getText().toString();

                analyticsParams.clear();
                analyticsParams.putString("MOTIVO_CAIXATEM",motivoValue);
                analytics.logEvent("MOTIVO_CAIXATEM",analyticsParams);
                enviarDados();
            }

        }
        else if (v == infoTaxaIcon) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_taxa_processamento_saque_caixa_tem, null);
            dialogBuilder.setView(dialogView);

            Button btnContinue = (Button) dialogView.findViewById(R.id.btn_continuar);

            final AlertDialog alertDialog = dialogBuilder.create();

            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auxilio_emergencial_cpf);

        try {
            Bundle extras = getIntent().getExtras();

            // Without extras nothing is bound; a null auxilio makes preencherValores throw into
            // the catch, which shows a generic error.
            if (extras != null) {
                auxilio = extras.getParcelable("auxilioEmergencial");

                getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
                bindViews();
                initViews();
                initValorViews();
                preencherValores();

            }
        } catch (Exception ex) {
            CrashlyticsLogger.logExceptionWithMessage(ex, "AuxEmergencialCpf onCreate: ");
            DialogHelper.show(this, null, "Erro inesperado", "OK", -1);
        }
    }

    /**
     * An empty field fails first; otherwise the masked text is reduced to digits and checked by
     * DocumentValidator.isValidCpf. Any exception counts as invalid without a field error.
     */
    public boolean validarCpf() {
        try {

            if (TextUtils.isEmpty(cpf.getText())) {
                cpf.setError(getString(R.string.aux_emerg_cpf_obrigatorio));
                focarCampo(cpf);
                return false;
            }

            String value = cpf.getText().toString().replace("-", "").replace(".", "");

            if (!DocumentValidator.isValidCpf(value))
            {
                cpf.setError(getString(R.string.aux_emerg_cpf_invalido));
                focarCampo(cpf);
                return false;
            }
        } catch (Exception ex){
            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergencialCpfValidaCpf: ");
            return false;
        }
        return true;
    }
}
