/*
 * Lets the user choose an emergency aid withdrawal, typed either as the amount to receive or, in a
 * bottom sheet, as the total to debit, and derives the other figures from a percentage fee.
 * onCreate binds the views, and initViews starts two background tasks: loadOperationRules fills
 * rulesFee, rulesMin and rulesMax through fetchOperationRules and applyOperationRules, and
 * simulateDiscount fetches an optional bonus message. Until the rules arrive, the fee and both
 * limits stay 0. onClick validates the typed value against the limits, and sendData computes the
 * withdrawal, fee and total, rounds each up to cents and opens the next screen with them.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.session.CacheManager;
import app.session.CertificateLoader;
import app.session.RequestManager;
import app.session.SessionManager;
import app.network.ConnectionHelper;
import app.network.CurrencyFormatter;
import app.network.DialogHelper;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.AuthCredentials;
import app.model2.CardTransaction;

import java.math.BigDecimal;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of the emergency aid withdrawal. It loads the fee and limit rules, lets the user type
 * either the amount to receive or the total to debit, and passes a CardTransaction to the CPF
 * screen.
 */
public class AuxilioEmergencialValorActivity extends BaseToolbarActivity {
    private Button continueButton;
    private Button balanceContinueButton;
    private FirebaseAnalytics analytics;
    private Bundle eventParams = new Bundle();
    private TextView bonusText, bonusTextSheet, limitText, limitTextSheet, withdrawBalance;
    private EditText withdrawalValueText, balanceText;
    private RequestManager.ProductCode benefitType;
    private ProgressDialog loadingDialog;
    private View rulesDialogView;
    /**
     * Raw rules response, written by fetchOperationRules inside the task and read by
     * applyOperationRules; it stays null if the request or its parsing fails.
     */
    private JSONObject regrasOperacao;

    /**
     * The fee enters sendData's formulas as a fraction, e.g. 0.05 for five percent; min and max
     * are the inclusive bounds used by isWithinLimits.
     */
    private double rulesFee = 0;
    private double rulesMin = 0;
    private double rulesMax = 0;

    /**
     * Last computed amounts; withdrawal is also written by validateValor and balance by
     * validateBalance.
     */
    private Double withdrawal;
    private Double fee;
    private Double total;
    private Double balance;

    private void initViews() {
        analytics.logEvent("INICIOU_CAIXATEM", eventParams);

        getSupportActionBar().setTitle(this.getString(R.string.aux_emerg_titulo_actionbar));
        withdrawalValueText.addTextChangedListener(TextMasks.createMoneyWatcher(withdrawalValueText));
        continueButton.setOnClickListener(this);
        withdrawBalance.setOnClickListener(this);

        // Product requested by simulateDiscount; it must be set before that task starts.
        benefitType = RequestManager.ProductCode.GOVERNMENT_HELP;

        eventParams.clear();

        // Both tasks run concurrently; only the rules task shows and closes the loading dialog.
        loadOperationRules();
        simulateDiscount();
    }

    private void bindViews() {
        analytics = FirebaseAnalytics.getInstance(this);
        withdrawalValueText = (EditText) this.findViewById(R.id.edt_valor_saque);
        bonusText = (TextView) this.findViewById(R.id.txt_valor_bonus);
        limitText = (TextView) this.findViewById(R.id.txt_valor_limite);
        withdrawBalance = (TextView) this.findViewById(R.id.txt_sacar_saldo);
        continueButton = (Button) this.findViewById(R.id.btn_continuar);
    }

    private void dismissLoading() {
        // Closes the dialog most recently created by showLoading, since each call replaces
        // loadingDialog.
        loadingDialog.dismiss();
    }

    private void requestFocusAndShowKeyboard(View view) {
        boolean gotFocus = view.requestFocus();
        if (gotFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showError() {
        DialogHelper.show(
                AuxilioEmergencialValorActivity.this,
                null,
                "Não foi possível processar algumas informações",
                "OK",
                -1
        );
    }

    private void showLoading() {
        // Not cancelable by touch or back, so it stays up until dismissLoading runs.
        loadingDialog = ProgressDialog.show(this, "", "Aguarde...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    private void sendData(boolean fromBalance) {
        try {
            showLoading();

            // Para trabalhar com o valor de saque, faz as seguintes contas:

            //Valor total (vALOR DÉBITO) = (valor de saque / (1 - tarifaPercentual))
            //Vantagem = (valor total) x tarifaPercentual
            //Valor do saque: (valor total) – (vantagem)

            if (fromBalance) {
                eventParams.clear();
                analytics.logEvent("AVANÇOU_CAIXATEM_VLR_TOTAL", eventParams);

                // Balance path: the typed value is the total; the fee is rounded to three places
                // half-even, then up to cents, e.g. a total of 150 with rulesFee 0.03 gives fee
                // 4.50 and withdrawal 145.50.
                total = Double.parseDouble(balanceText.getText().toString().trim().replace(",", ".")); //valor total do saque é = ao valor digitado
                fee = (total * rulesFee);
                fee = BigDecimal.valueOf(fee).setScale(3, BigDecimal.ROUND_HALF_EVEN).setScale(2, BigDecimal.ROUND_UP).doubleValue();
                withdrawal = total - fee;
            } else {
                eventParams.clear();
                analytics.logEvent("AVANÇOU_CAIXATEM_BTN1_CONTINUAR", eventParams);

                // Amount path: the total is grossed up so that the fee is rulesFee's share of it,
                // e.g. a withdrawal of 100 with rulesFee 0.05 gives total 105.263... and fee
                // 5.263...
                withdrawal = Double.parseDouble(withdrawalValueText.getText().toString().trim().replace(",", "."));
                total = withdrawal / (1 - rulesFee);
                fee = total - withdrawal;
            }

            //round
            withdrawal = BigDecimal.valueOf(withdrawal).setScale(2, BigDecimal.ROUND_UP).doubleValue();
            fee = BigDecimal.valueOf(fee).setScale(2, BigDecimal.ROUND_UP).doubleValue();
            total = BigDecimal.valueOf(total).setScale(2, BigDecimal.ROUND_UP).doubleValue();

            // Uses the same extra key that AuxilioEmergencialCvvActivity reads its data from.
            CardTransaction transaction = CardTransaction.create(0, withdrawal, fee, total);
            Intent intent = new Intent("CELCOIN_AUXILIO_EMERGENCIAL_CPF");
            intent.putExtra("auxilioEmergencial", transaction);
            startActivity(intent);
            // The next screen slides in before the loading dialog is dismissed.
            ActivityHelper.applyTransition(this);

            dismissLoading();
        } catch (Exception e) {
            // A parse failure on the typed text lands here; it is logged and the loading dialog is
            // closed.
            CrashlyticsLogger.logExceptionWithMessage(e, "AuxEmergencialValorEnviaDados: ");
            dismissLoading();
        }
    }

    /**
     * Rules are fetched in the background. If the certificate is not accepted, the stored
     * certificates are refreshed, and regrasOperacao stays null, so applyOperationRules shows
     * the generic error.
     */
    private void loadOperationRules() {
        // onTaskStart shows the loading dialog, and execute performs the request; onSuccess then
        // interprets whatever fetchOperationRules stored.
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void closeProgress() {
                dismissLoading();
            }

            @Override
            public void onError() {
                showError();
            }

            @Override
            public void execute() {
                try {
                    fetchOperationRules(AuxilioEmergencialValorActivity.this);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader cert = CertificateLoader.create(AuxilioEmergencialValorActivity.this);
                        cert.refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                applyOperationRules(AuxilioEmergencialValorActivity.this);
            }

            @Override
            public void onTaskStart() {
                showLoading();
            }
        });
        // THREAD_POOL_EXECUTOR lets this run in parallel with simulateDiscount instead of queueing
        // behind it on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts the session's token, parsed as an int, and its access token, together with fixed
     * historicoId and meioPagamentoId values. The parsed reply is kept in regrasOperacao.
     */
    private void fetchOperationRules(Context owner) {
        try {
            JSONObject message = new JSONObject();
            JSONObject oAuth = new JSONObject();

            SessionManager session = new SessionManager(owner);
            AuthCredentials auth = session.getAuthToken();

            // A non-numeric token throws here; the catch below logs it, and regrasOperacao is not
            // assigned.
            oAuth.put("Token", Integer.parseInt(auth.getToken()));
            oAuth.put("AccessToken", auth.getAccessToken());

            message.put("oAuth", oAuth);
            message.put("historicoId", 137);
            message.put("meioPagamentoId", 24);


            CertificateLoader.reportSavedList(owner);
            String response = HttpRequests.httpPostSimple(AppUtils.OPERATION_RULES_URL, message.toString());
            regrasOperacao = new JSONObject(response);
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "AuxEmergencialValorConsultaRegraOperacao: ");
            // On a certificate rejection the stored certificates are refreshed; the request is not
            // retried here.
            if (e instanceof SSLPeerUnverifiedException) {
                CertificateLoader cert = CertificateLoader.create(owner);
                cert.refresh();
            }
        }
    }

    /**
     * Takes the rules only when Status is 0 and RegraOperacao is present and non-null. Every other
     * case, including a null response or a JSON error, ends in showError.
     */
    private void applyOperationRules(Context owner) {
        try {
            if (regrasOperacao != null) {
                if (regrasOperacao.getInt("Status") == 0) {
                    if (regrasOperacao.has("RegraOperacao") && !regrasOperacao.isNull("RegraOperacao")) {
                        JSONObject rules = new JSONObject();
                        rules = regrasOperacao.getJSONObject("RegraOperacao");
                        CacheManager cache = null;

                        try {
                            cache = CacheManager.getInstance();
                            cache.init(this);
                            // Written only when the key is absent, so an existing entry is not
                            // replaced by a newer response; the whole response is kept for eight
                            // times the ONE_HOUR duration.
                            if (!cache.contains("configuracoesAuxilioEmergencial")) {
                                cache.put("configuracoesAuxilioEmergencial", regrasOperacao.toString(), CacheManager.CacheDuration.ONE_HOUR.getSeconds() * 8);
                            }
                        } catch (Exception e) {
                            // A cache failure is logged and does not stop the rules from being
                            // applied below.
                            CrashlyticsLogger.logExceptionWithMessage(e, "AuxEmergencialValorSucessoRegraOperacao: cache Manager ");
                        }

                        // A missing key throws into the outer catch, which shows the generic
                        // error.
                        rulesFee = rules.getDouble("tarifaPercentual");
                        rulesMin = rules.getDouble("valorMinOperacao");
                        rulesMax = rules.getDouble("valorMaxOperacao");

                        // setupBalanceViews later copies this range text when the sheet opens.
                        limitText.setText("Escolha um valor entre R$ " + CurrencyFormatter.format(rulesMin) + " e R$ " + CurrencyFormatter.format(rulesMax));
                    } else showError();
                } else {
                    if (regrasOperacao.has("ErroId")) {
                        int errorId = regrasOperacao.getInt("ErroId");
                    }
                    showError();
                }
            } else {
                showError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsLogger.logException(e);
            showError();
        }
    }

    private void setupBalanceViews() {
        // Needs bindBalanceViews first, since it fills the fields that call just found.
        bonusTextSheet.setText(bonusText.getText());
        balanceText.addTextChangedListener(TextMasks.createMoneyWatcher(balanceText));
        limitTextSheet.setText(limitText.getText());
        balanceContinueButton.setOnClickListener(this);
    }

    private void bindBalanceViews() {
        bonusTextSheet = (TextView) rulesDialogView.findViewById(R.id.txt_valor_bonus);
        balanceText = (EditText) rulesDialogView.findViewById(R.id.edt_valor_saque_saldo);
        balanceContinueButton = (Button) rulesDialogView.findViewById(R.id.btn_continuar_saldo);
        limitTextSheet = (TextView) this.findViewById(R.id.txt_valor_limite);
    }

    /**
     * Requests the product configuration for benefitType; on Status 0 it saves DescontoAplicado
     * through RequestManager and shows its texts in the bonus area. A failed request is silent
     * apart from a certificate refresh, while a non-zero Status shows the server's Mensagem or a
     * default toast.
     */
    private void simulateDiscount() {
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            // Hold the reply between execute and onSuccess in this one callback instance.
            JSONObject response = null;
            JSONObject config = null;

            @Override
            public void closeProgress() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void execute() {
                try {
                    RequestManager manager = RequestManager.getInstance(AuxilioEmergencialValorActivity.this);
                    this.response = manager.requestProduct(benefitType);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader cert = CertificateLoader.create(AuxilioEmergencialValorActivity.this);
                        cert.refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                try {
                    if (this.response != null) {
                        boolean success = this.response.getInt("Status") == 0;
                        String errorMsg = this.response.getString("Mensagem");

                        if (success) {
                            if (this.response.getJSONObject("DescontoAplicado") != null) {
                                this.config = this.response.getJSONObject("DescontoAplicado");

                                RequestManager manager = RequestManager.getInstance(AuxilioEmergencialValorActivity.this);
                                manager.saveConfig(this.config);

                                // getString returns the text "null" for a JSON null, so that text
                                // also counts as absent.
                                if (!TextUtils.isEmpty(this.config.getString("MensagemDesconto")) && !this.config.getString("MensagemDesconto").equalsIgnoreCase("null")) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.rl_valor_bonus).setVisibility(View.VISIBLE);
                                            try {
                                                bonusText.setText(Html.fromHtml(config.getString("MensagemDesconto")));
                                            } catch (JSONException jsonEx) {
                                                CrashlyticsLogger.logExceptionWithMessage(jsonEx, "AuxEmergencialValorSimulaDesconto sucesso: error on runOnUiThread");
                                            }
                                        }
                                    });

                                }

                                // Posted after the discount message, so when both are present the
                                // observation text is what bonusText ends up showing.
                                if (!TextUtils.isEmpty(this.config.getString("ObservacaoDesconto")) && !this.config.getString("ObservacaoDesconto").equalsIgnoreCase("null")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.rl_valor_bonus).setVisibility(View.VISIBLE);
                                            try {
                                                bonusText.setText(Html.fromHtml(config.getString("ObservacaoDesconto")));
                                            } catch (JSONException jsonEx) {
                                                CrashlyticsLogger.logExceptionWithMessage(jsonEx, "AuxEmergencialValorSimulaDesconto sucesso: error on runOnUiThread");
                                            }
                                        }
                                    });
                                }
                            }

                        } else {
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastHelper.showMessage(AuxilioEmergencialValorActivity.this, errorMsg);
                            } else {
                                ToastHelper.showMessage(AuxilioEmergencialValorActivity.this, getString(R.string.msg_erro_simula_desconto));
                            }
                        }

                    } else {
                        ToastHelper.showMessage(AuxilioEmergencialValorActivity.this, getString(R.string.msg_erro_simula_desconto));
                    }

                } catch (Exception e) {
                    CrashlyticsLogger.logExceptionWithMessage(e, "AuxEmergencialValorSimulaDesconto: erro no sucesso. ");
                    e.printStackTrace();
                }
            }

            @Override
            public void onTaskStart() {

            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rejects empty text and "0,00" before parsing; the parsed value must then lie in [rulesMin,
     * rulesMax], e.g. with limits 50 and 600, "49,99" fails and "50,00" passes. A parse failure is
     * logged and returns false.
     */
    public boolean validateValor() {

        try {
            if (withdrawalValueText.getText().toString().trim().equals("")) {
                withdrawalValueText.setError(getString(R.string.aux_emerg_informe_valor_saque));
                requestFocusAndShowKeyboard(withdrawalValueText);
                return false;
            } else if (withdrawalValueText.getText().toString().trim().equals("0,00")) {
                withdrawalValueText.setError(getString(R.string.aux_emerg_valor_fora_dos_limites));
                requestFocusAndShowKeyboard(withdrawalValueText);
                return false;
            }

            withdrawal = Double.parseDouble(withdrawalValueText.getText().toString().trim().replace(",", "."));

            if (!isWithinLimits(withdrawal)) {
                withdrawalValueText.setError(getString(R.string.aux_emerg_valor_fora_dos_limites));
                requestFocusAndShowKeyboard(withdrawalValueText);
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e("AuxEmergencialValor", "ValidaValor: ", e);
            CrashlyticsLogger.logException(e);
        }

        return false;
    }

    /**
     * Same checks as validateValor, applied to the sheet's value, which sendData treats as the
     * total to debit.
     */
    public boolean validateBalance() {
        try {
            if (balanceText.getText().toString().trim().equals("")) {
                balanceText.setError(getString(R.string.aux_emerg_informe_valor_saldo));
                requestFocusAndShowKeyboard(balanceText);
                return false;
            } else if (balanceText.getText().toString().trim().equals("0,00")) {
                balanceText.setError(getString(R.string.aux_emerg_saldo_fora_dos_limites));
                requestFocusAndShowKeyboard(balanceText);
                return false;
            }

            balance = Double.parseDouble(balanceText.getText().toString().trim().replace(",", "."));

            if (!isWithinLimits(balance)) {
                balanceText.setError(getString(R.string.aux_emerg_saldo_fora_dos_limites));
                requestFocusAndShowKeyboard(balanceText);
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e("AuxEmergencialValor", "ValidaValorSaldo: ", e);
            CrashlyticsLogger.logException(e);
        }

        return false;
    }

    private boolean isWithinLimits(Double value) {
        // Inclusive at both ends; with the default 0 limits, any positive value fails, so a value
        // can only pass once the rules have loaded.
        return value >= rulesMin && value <= rulesMax;
    }

    public void showBalanceSheet() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(AuxilioEmergencialValorActivity.this);
        mBottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        rulesDialogView = getLayoutInflater().inflate(R.layout.activity_auxilio_emergencial_bottomsheet_sacar_saldo, null);
        final CoordinatorLayout contentView = (CoordinatorLayout) rulesDialogView.findViewById(R.id.root);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) contentView.getLayoutParams();
        // The sheet's content is stretched to the full screen height.
        layoutParams.height = BaseToolbarActivity.getScreenHeight();
        contentView.setLayoutParams(layoutParams);

        mBottomSheetDialog.setContentView(rulesDialogView);

        // The behavior belongs to the sheet's parent container, which exists only after
        // setContentView; the sheet opens fully expanded and cannot be dragged away.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) rulesDialogView.getParent());
        int SHEET_HEIGHT = 100;
        mBehavior.setPeekHeight(SHEET_HEIGHT);
        mBehavior.setHideable(false);
        mBehavior.setSkipCollapsed(true);
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        //encontra os campos
        bindBalanceViews();
        setupBalanceViews();

        rulesDialogView.findViewById(R.id.btn_close_dialog).setOnClickListener(view ->
                mBottomSheetDialog.dismiss()
        );
        mBottomSheetDialog.show();
    }

    @Override
    public void onBackPressed() {
        eventParams.clear();
        // The cancellation is logged before the screen closes.
        analytics.logEvent("CANCELOU_CAIXATEM", eventParams);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == continueButton) {

            // Order: network check, then validation, then the analytics event, then sendData.
            boolean hasNetwork = ConnectionHelper.isNetworkConnected(this);
            if (!hasNetwork && !ConnectionHelper.promptEnableWifi(this)) {
                return;
            }

            if (validateValor()) {
                eventParams.clear();
                analytics.logEvent("INFORMOU_VALOR", eventParams);
                sendData(false);
            }

        } else if (view == withdrawBalance) {
            // The sheet's continue button is routed back to this same onClick.
            showBalanceSheet();
        } else if (view == balanceContinueButton) {
            // Only a valid sheet value reaches sendData, which reads it as the total.
            if (validateBalance())
                sendData(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_auxilio_emergencial_valor);

        // bindViews must come first because initViews uses the views and the analytics instance it
        // sets.
        bindViews();
        initViews();

    }

}
