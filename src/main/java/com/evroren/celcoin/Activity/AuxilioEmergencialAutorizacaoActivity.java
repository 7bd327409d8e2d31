/*
 * Shows the amounts of the card transaction passed in the "auxilioEmergencial" extra and lets the
 * user either confirm or cancel it. onCreate reads that transaction, then binds views, sets
 * listeners, looks up the amount views and fills them. The continuar button checks connectivity,
 * then sends a Reversal for the transaction id and charged amount through RequestManager and opens
 * the "CELCOIN_SUCESSO" screen on success. The cancel button asks for confirmation, then sends a
 * Refund for the same id and returns to MainActivity on success. Both requests show server errors
 * through DialogHelper, falling back to a string resource when "mensagemErro" is empty.
 */
package com.evroren.celcoin.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.network.CurrencyFormatter;
import app.network.ToastHelper;
import app.model2.CardTransaction;
import app.model2.FeeType;
import app.payment.Refund;
import app.payment.Reversal;
import app.net.callbacks.JsonResultListener;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.inappmessage.actions.ConfirmationModel;
import app.inappmessage.actions.ReverseOperation;

import org.json.JSONObject;

/**
 * The class does not name View.OnClickListener itself, so setOnClickListener(this) and the onClick
 * override compile only because BaseToolbarActivity supplies that interface.
 */
public class AuxilioEmergencialAutorizacaoActivity extends BaseToolbarActivity {

    private Button entregarButton;
    private Button cancelarButton;
    private Bundle extras;
    private FirebaseAnalytics analytics;
    /**
     * One bundle is shared by every analytics event here; each log call clears it first so no
     * parameter carries over into the next event.
     */
    private Bundle analyticsParams = new Bundle();
    /**
     * Transaction read from the intent; the amounts shown and both requests take its transaction
     * id and values.
     */
    private CardTransaction auxilio;
    private TextView valorSaque;
    private TextView valorTaxa;
    private TextView valorDebito;
    private TextView valorCentavos;


    /**
     * Matches DialogInterface.OnClickListener so the dialog's "Sim" button can call it; both
     * arguments are ignored.
     */
    private void confirmarCancelamento(DialogInterface dialog, int which){
        cancelarTransacao();
    }

    private void initViews(){
        getSupportActionBar().setTitle(getString(R.string.aux_emerg_titulo_actionbar));
        // Listeners must be set after bindViews has looked the buttons up, otherwise these
        // fields are still null.
        entregarButton.setOnClickListener(this);
        cancelarButton.setOnClickListener(this);

        // Up navigation is hidden and disabled, so the toolbar offers no way back either.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    private void bindViews(){
        analytics = FirebaseAnalytics.getInstance(this);

        entregarButton = findViewById(R.id.btn_entregar_dinheiro);
        cancelarButton = findViewById(R.id.btn_cancelar);
    }

    /**
     * Logs the cancel event, then wraps a Refund of the current transaction id in a
     * ReverseOperation and executes it; the outcome arrives later in one of the listener's two
     * methods.
     */
    private void cancelarTransacao(){
        analyticsParams.clear();
        analytics.logEvent("CANCELOU_CAIXATEM_BTN5",analyticsParams);
        RequestManager.forTransaction(this, ReverseOperation.create(this,
                new Refund(auxilio.getTransactionId()), new JsonResultListener() {
                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        try{
                            int codigoErro = 0;

                            // getInt and getString throw JSONException when a key is absent; that
                            // lands in the catch below, which only logs, so the user then sees no
                            // dialog.
                            codigoErro = jsonObject.getInt("statusResposta");
                            String descrErro = jsonObject.getString("mensagemErro");
                            // An empty server message is replaced by the string resource so the
                            // error dialog does not show blank text.
                            if ((descrErro == null) || TextUtils.isEmpty(descrErro))
                                descrErro = getString(R.string.aux_emerg_nao_foi_possivel_confirmar_o_saque);

                            DialogHelper.showError(AuxilioEmergencialAutorizacaoActivity.this,codigoErro,descrErro);

                        } catch (Exception ex){
                            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergAutorizacaoCancelaTransacao OnError: ");
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try{
                            ToastHelper.showToast(AuxilioEmergencialAutorizacaoActivity.this, "Depósito cancelado com sucesso!");
                            // FLAG_ACTIVITY_CLEAR_TOP: when MainActivity is already in the task,
                            // the activities above it, this one included, are finished, so the
                            // user cannot go back to the cancelled summary.
                            startActivity(new Intent(AuxilioEmergencialAutorizacaoActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } catch (Exception ex){
                            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergAutorizacaoCancelaTransacao onSucesso: ");
                        }
                    }
                })).executeTransaction();
    }
    private void confirmarSaque(){
        analyticsParams.clear();
        analytics.logEvent("AVANÇOU_CAIXATEM_BTN5_CONTINUAR", analyticsParams);
        // Sends a Reversal built from the transaction id and the charged amount, the total debited
        // rather than the withdrawal value, with fee type INDEFINIDO and null in the other two
        // positions.
        RequestManager.forTransaction(this, ConfirmationModel.create(this,
                new Reversal(auxilio.getTransactionId(),null,
                        auxilio.getChargedAmount(),
                        FeeType.INDEFINIDO,null), new JsonResultListener() {

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        try{
                            int codigoErro = 0;

                            codigoErro = jsonObject.getInt("statusResposta");
                            String descrErro = jsonObject.getString("mensagemErro");

                            if ((descrErro == null) || TextUtils.isEmpty(descrErro))
                                descrErro = getString(R.string.aux_emerg_nao_foi_possivel_confirmar_o_saque);

                            app.session.DialogHelper.showError(AuxilioEmergencialAutorizacaoActivity.this, codigoErro, descrErro);

                        } catch (Exception ex){
                            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergAutorizacaoConfirmaTransacao: erro no OnError. ");
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try{
                            analyticsParams.clear();
                            analytics.logEvent("FINALIZOU_SAQUE_CAIXATEM",analyticsParams);
                            // Opens the success screen by the implicit action "CELCOIN_SUCESSO";
                            // the extra keys are literal strings the receiving screen must read
                            // with the same spelling.
                            startActivity(new Intent("CELCOIN_SUCESSO")
                                    .putExtra("com.utils.Global.EXTRA_MENSAGEM_HEADER",getString(R.string.aux_emerg_titulo_sucesso_saque))
                                    .putExtra("com.utils.Global.EXTRA_SUCESSO_TITULO1","Depósito")
                                    .putExtra("com.utils.Global.EXTRA_SUCESSO_TITULO2","realizado")
                                    .putExtra("com.utils.Global.EXTRA_MENSAGEM_WEB",auxilio.getWebMessage())
                                    .putExtra("com.utils.Global.EXTRA_TRANSACAOID",auxilio.getTransactionId()));
                        } catch (Exception ex){
                            CrashlyticsLogger.logExceptionWithMessage(ex,"AuxEmergAutorizacaoConfirmaTransacao: erro no OnSucesso ");
                        }
                    }
                })).executeTransaction();
    }

    /**
     * Splits the formatted withdrawal value at the comma so whole units and cents go to separate
     * views; a formatted "600,00" puts "600" in valorSaque and ",00" in valorCentavos, the comma
     * being re-added because split drops it.
     */
    private void preencherValores(){
        String val = CurrencyFormatter.formatCurrency(auxilio.getWithdrawalValue());
        String[] centavos = val.split("[,]");

        valorSaque.setText(centavos[0]);
        valorCentavos.setText("," + centavos[1]);
        valorTaxa.setText(CurrencyFormatter.formatCurrency(auxilio.getFeeValue()));
        valorDebito.setText(CurrencyFormatter.formatCurrency(auxilio.getChargedAmount()));
    }

    private void initTextViews(){
        valorSaque = findViewById(R.id.txt_valor_saque);
        valorCentavos = findViewById(R.id.txt_centavos_saque);
        valorTaxa = findViewById(R.id.txt_valor_taxa_conveniencia);
        valorDebito = findViewById(R.id.txt_valor_debito);
    }

    public void mostrarDialogoCancelamento() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
        builder.setTitle("Cancelar Depósito");
        builder.setMessage("Tem certeza de que deseja cancelar este depósito?");

        // "Sim" runs the refund request through confirmarCancelamento; "Não" only closes the
        // dialog.
        builder.setPositiveButton("Sim", (dialog, which) -> confirmarCancelamento(dialog, which));
        builder.setNegativeButton("Não", (dialog, which) -> { });

        Dialog dialog = builder.create();

        // Requested before show, since window features have to be set before the dialog installs
        // its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    @Override
    public void onClick(View v) {
        if (v == entregarButton) {
            // Goes on when the device is connected, or when it is not but promptEnableWifi returns
            // true; otherwise the click does nothing.
            if (!ConnectionHelper.isNetworkConnected(this) && !ConnectionHelper.promptEnableWifi(this))
                return;

            confirmarSaque();
        }
        else if (v == cancelarButton){
            mostrarDialogoCancelamento();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auxilio_emergencial_autorizacao);

        try {
            extras = getIntent().getExtras();

            if (extras != null) {
                auxilio = extras.getParcelable("auxilioEmergencial");

                getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);

                // Order matters: bindViews and initTextViews fill the fields that initViews and
                // preencherValores use. A missing extra skips all four and leaves the buttons
                // without listeners, and a null auxilio makes preencherValores throw into the
                // catch below.
                bindViews();
                initViews();
                initTextViews();
                preencherValores();

            }
        } catch (Exception ex) {
            CrashlyticsLogger.logExceptionWithMessage(ex, "AuxEmergAutorizacaoonCreate: ");
            app.network.DialogHelper.show(this, null, "Erro inesperado", "OK", -1);
        }
    }

    /**
     * With no call to super the back key does nothing, and Up is disabled in initViews, so this
     * screen is left through the flows its two buttons start.
     */
    @Override
    public void onBackPressed()
    {

    }
}
