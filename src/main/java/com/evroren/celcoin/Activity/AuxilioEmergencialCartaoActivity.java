/*
 * Collects card number, expiry and CVV for a withdrawal whose amounts arrive in the
 * "auxilioEmergencial" extra, validates them, and sends an EmergencyAidOperation. onCreate wires
 * the inputs and masks, then shows the three amounts. A continuar click checks connectivity and
 * runs the field checks in order, stopping at the first failure, which gets an error and focus.
 * When all pass, the typed fields plus CPF, action, reason and amounts from auxilio are copied
 * into dadosCartao, and enviarDados executes the request built by criarRequisicao. The info icon
 * opens a fee explanation dialog closed by its own button.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.DialogHelper;
import app.network.ConnectionHelper;
import app.network.TextMasks;
import app.model2.CardTransaction;
import app.payment.Consumer;
import app.session.AbstractTransaction;
import app.session.RequestManager;
import app.inappmessage.actions.EmergencyAidOperation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AuxilioEmergencialCartaoActivity extends BaseToolbarActivity {

    private FirebaseAnalytics analytics;
    private Button continuarButton;
    private EditText numeroCartao;
    private EditText vencimento;
    private EditText cvv;
    private TextView valorSaque;
    private TextView valorTaxa;
    private TextView valorDebito;
    private Bundle extras;
    private CardTransaction auxilio;
    private Bundle analyticsParams = new Bundle();
    /**
     * Request payload, created once in initViews and refilled on each valid continuar click, so a
     * later click overwrites the earlier values.
     */
    private app.payment.CardTransaction dadosCartao;
    private ImageView infoTaxaIcon;

    /**
     * Forces the soft keyboard open only when the view actually took focus.
     */
    private void focarCampo(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initViews(){
        getSupportActionBar().setTitle(getString(R.string.aux_emerg_titulo_actionbar));

        numeroCartao.addTextChangedListener(TextMasks.createMaskWatcher("9999 9999 9999 9999", numeroCartao));
        // The "99/99" pattern gives the "MM/YY" shape that validarVencimento slices, month at
        // indices 0-1 and year from index 3.
        vencimento.addTextChangedListener(TextMasks.createMaskWatcher("99/99", vencimento));
        cvv.addTextChangedListener(TextMasks.createMaskWatcher("999", cvv));

        continuarButton.setOnClickListener(this);
        infoTaxaIcon.setOnClickListener(this);

        dadosCartao = new app.payment.CardTransaction();
    }

    private void bindViews(){
        analytics = FirebaseAnalytics.getInstance(this);

        numeroCartao = findViewById(R.id.edt_numero_cartao);
        vencimento = findViewById(R.id.edt_vencimento);
        cvv = findViewById(R.id.edt_cvv);
        continuarButton = findViewById(R.id.btn_continuar);
        infoTaxaIcon = findViewById(R.id.ic_info_taxa_processamento);
    }

    /**
     * Calendar.add carries month overflow into the year, so adding one to the first day of month
     * 12 gives the first day of month 1 of the next year.
     */
    public static Date addMonths(Date date, int nMonths)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, nMonths);
        return c.getTime();
    }
    private void enviarDados(){
        analyticsParams.clear();
        analytics.logEvent("AVANÇOU_CAIXATEM_BTN4_CONTINUAR", analyticsParams);
        // criarRequisicao reads dadosCartao, so this must run only after onClick has copied the
        // form and amounts into it.
        RequestManager.forTransaction(this, criarRequisicao()).executeTransaction();
    }

    private void preencherValores(){
        // "%.2f" follows the default locale and the replace then turns a dot into a comma: a
        // withdrawal of 600.5 shows as "600,50".
        valorSaque.setText(String.format("%.2f",auxilio.getWithdrawalValue()).replace(".",","));
        valorTaxa.setText(String.format("%.2f",auxilio.getFeeValue()).replace(".",","));
        valorDebito.setText(String.format("%.2f",auxilio.getChargedAmount()).replace(".",","));
    }

    private void initValorViews(){
        valorSaque = findViewById(R.id.txt_valor_saque);
        valorTaxa = findViewById(R.id.txt_valor_taxa_conveniencia);
        valorDebito = findViewById(R.id.txt_valor_debito);
    }

    private boolean validarFormulario(){
        // && stops at the first failing check, so only that field gets an error and focus.
        boolean valido = validarNumeroCartao() &&
            validarVencimento() &&
            validarCvv();

        return valido;
    }

    public boolean validarNumeroCartao() {
        try {

            if (TextUtils.isEmpty(numeroCartao.getText())) {
                numeroCartao.setError(getString(R.string.aux_emerg_numero_cartao_obrigatorio));
                focarCampo(numeroCartao);
                return false;
            }

        } catch (Exception ex){
            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergencialCartao ValidaNumeroCartao: ");
            return false;
        }
        return true;
    }

    public boolean validarVencimento() {
        try {

            if (TextUtils.isEmpty(vencimento.getText())) {
                vencimento.setError(getString(R.string.aux_emerg_vencimento_obrigatorio));
                focarCampo(vencimento);
                return false;
            }

            // Fewer than five characters means an incomplete "MM/YY"; the substrings below rely on
            // this length.
            if (vencimento.getText().length() < 5) {
                vencimento.setError(getString(R.string.aux_emerg_vencimento_obrigatorio));
                focarCampo(vencimento);
                return false;
            }

            final String venc = vencimento.getText().toString();
            String mes = venc.substring(0, 2);
            String ano = venc.substring(3);

            // A non-numeric month makes parseInt throw; the catch returns false without setting a
            // field error.
            final int nmes = Integer.parseInt(mes);

            if (nmes < 1 || nmes > 12){
                vencimento.setError(getString(R.string.aux_emerg_cartao_mes_invalido));
                focarCampo(vencimento);
                return false;
            }

            Date date = new Date();

            // Compares two-digit years only, e.g. an entered year 23 against a current yy of 24
            // fails here.
            if (Integer.parseInt(ano) < Integer.parseInt(new SimpleDateFormat("yy").format(date))){
                vencimento.setError(getString(R.string.aux_emerg_cartao_ano_invalido));
                focarCampo(vencimento);
                return false;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
            // Parses the first day of the entered month: "05/30" becomes day 01 of month 05, year
            // 30, and one month later is day 01 of month 06. The card fails only once the current
            // time passes that point. SimpleDateFormat maps "yy" to the century within 80 years
            // before and 20 after the present.
            Date data = sdf.parse("01/" + venc);

            // the card stays valid through the whole expiry month
            Date dataVendimento = addMonths(data,1);

            if (dataVendimento.before(date)) {
                vencimento.setError(getString(R.string.aux_emerg_cartao_vencimento_invalido));
                focarCampo(vencimento);
                return false;
            }

        } catch (Exception ex){
            Log.e("AuxEmergencialCartao","ValidaVencimento: ",ex);
            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergencialCartaoValidaVencimento: ");
            return false;
        }
        return true;
    }

    public boolean validarCvv() {
        try {

            if (TextUtils.isEmpty(cvv.getText())) {
                cvv.setError(getString(R.string.aux_emerg_cvv_obrigatorio));
                focarCampo(cvv);
                return false;
            }

            // Fewer than three characters fails the same way as an empty field.
            if (cvv.getText().length() < 3) {
                cvv.setError(getString(R.string.aux_emerg_cvv_obrigatorio));
                focarCampo(cvv);
                return false;
            }

        } catch (Exception ex){
            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergencialCartaoValidaCvv: ");
            return false;
        }
        return true;
    }

    /**
     * Builds the request from the filled card data; a missing "CfgTelefoneCadastro" preference
     * makes telefone null and substring throws.
     */
    public AbstractTransaction criarRequisicao() {

        String telefone = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).getString("CfgTelefoneCadastro", null);

        // The amount passed here is the withdrawal value set in onClick; the charged total travels
        // inside dadosCartao.
        EmergencyAidOperation operation = EmergencyAidOperation.create(this, dadosCartao.getAmount(), dadosCartao);
        operation.setCardTransaction(dadosCartao);
        // the stored number is sent without its first three characters
        operation.setPhoneNumber(telefone.substring(3, telefone.length()));

        return operation;
    }

    @Override
    public void onClick(View v) {
        if (v == continuarButton) {
            // Goes on when connected, or when promptEnableWifi returns true; otherwise the click
            // does nothing.
            if (!ConnectionHelper.isNetworkConnected(this) && !ConnectionHelper.promptEnableWifi(this))
                return;

            if (validarFormulario()) {

                analyticsParams.clear();
                analytics.logEvent("INFORMOU_DADOSDOCARTAO_CAIXATEM",analyticsParams);

                // The form values are copied only after all three checks pass.
                dadosCartao.setCardNumber(numeroCartao.getText().toString());
                dadosCartao.setSecurityCode(cvv.getText().toString());
                dadosCartao.setExpiry(vencimento.getText().toString());

                // amount carries the withdrawal value and chargedAmount the total debited shown in
                // valorDebito.
                dadosCartao.setAmount(auxilio.getWithdrawalValue());

                dadosCartao.setChargedAmount(auxilio.getChargedAmount());


                Consumer consumer = new Consumer();
                // The CPF entered on the CPF screen travels inside auxilio and is sent as the
                // consumer document.
                consumer.setDocument(auxilio.getCpf());

                dadosCartao.setConsumer(consumer);

                dadosCartao.setAction(auxilio.getAction());
                dadosCartao.setReason(auxilio.getReason());

                enviarDados();
            }

        }
        else if (v == infoTaxaIcon) {
            // Shows the fee explanation layout; the builder sets no buttons, so the layout's own
            // continuar button closes the dialog.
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
        setContentView(R.layout.activity_auxilio_emergencial_cartao);

        try {
            extras = getIntent().getExtras();

            // Without extras nothing is bound and no listeners exist; a null auxilio makes
            // preencherValores throw into the catch below.
            if (extras != null) {
                auxilio = extras.getParcelable("auxilioEmergencial");

                getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
                bindViews();
                initViews();
                initValorViews();
                preencherValores();

            }
        } catch (Exception ex) {
            CrashlyticsLogger.logExceptionWithMessage(ex, "AuxEmergencialCartao onCreate: ");
            DialogHelper.show(this, null, "Erro inesperado", "OK", -1);
        }
    }
}
