/*
 * Runs a three-step screen for receiving a customer deposit: the user picks an amount, then the
 * payee account, then the origin customer. Each step opens a dialog fragment that reports back
 * through one of the listener interfaces this activity implements, and each callback copies the
 * chosen fields into the shared depositData object and redraws that step's summary card. On
 * creation the operation rules (fee, minimum, maximum) come from a cached config or from a
 * background request, while a second background request fetches discount messages. The confirm
 * button either forwards to whichever fragment sits in the content frame or, when none does,
 * validates all three steps and opens a PIN dialog; a confirmed PIN builds a transaction token and
 * then submits a transaction built from depositData.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.DepositConsumerFragment;
import com.evroren.celcoin.Fragments.DepositValueBottomSheet;
import com.evroren.celcoin.Fragments.DepositoClienteDadosContaFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import com.welvetix.zoopandroidsdk.commons.AppContext;

import app.network.CurrencyFormatter;
import app.network.HttpRequests;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.AuthCredentials;
import app.model2.PersonType;
import app.payment.BankAccountTransfer;
import app.session.AbstractTransaction;
import app.session.CacheManager;
import app.session.CertificateLoader;
import app.session.RequestManager;
import app.session.SessionManager;
import app.inappmessage.actions.ReceiveDeposit;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the confirm button and the three data buttons, and as the receiver
 * for the value, account, consumer and PIN dialog callbacks, so every step's result returns here
 * before it is shown.
 */
public class DepositoClienteActivity extends BaseToolbarActivity implements DepositValueBottomSheet.SellerStep1Listener, DepositoClienteDadosContaFragment.OnContaSelectedListenerDepositoCliente, DepositConsumerFragment.ConsumerSelectedListener, ConfirmaPinDialogFragment.PinConfirmListener {
    private FirebaseAnalytics analytics;
    private AppEventsLogger facebookLogger;
    private RelativeLayout selectOriginLayout, favorecidoDataLayout, originDataLayout, selectValueLayout, valueDataLayout, contentLayout, originDataButton, favorecidoDataButton, valueDataButton;
    private Button confirmButton, btnReload;
    private TextView discountMessageView, discountNoteView, valueDescView, costDescView, totalDescView, bankTitleView,
            agencyView, accountView, nameTitleView, documentTitleView, originDocumentView, originPhoneView, originEmailView, valueTitleView;
    private LinearLayout defaultContentLayout, errorContentLayout, depositSummaryLayout, favorecidoBulletLayout, originBulletLayout;
    /**
     * Single deposit record shared by all steps: it is passed to each dialog as an argument, its
     * fields are overwritten by the callbacks, and it is read to build the summary and the
     * transaction. It is created in setupListeners and set to null in onDestroy.
     */
    private BankAccountTransfer depositData;
    /**
     * Holds the operation-rule response. It is written either by requestDepositHistory on the
     * background task or by loadCachedConfig, and it is read by applyConfig. A null value after a
     * request means the request failed.
     */
    private JSONObject configJson;
    /**
     * Reused for every analytics event; it is cleared before each use so keys from an earlier
     * event do not carry over.
     */
    private Bundle sessionBundle = new Bundle();
    /**
     * Set only in onPinEntered, just before submitDeposit, and read by buildPaymentRequest; it
     * stays null until a PIN is confirmed.
     */
    private String transactionToken;
    /**
     * One timestamp shared by the three data buttons, so a tap on any of them within 1000 ms of a
     * tap on another is also ignored.
     */
    private long lastClickTime = 0;
    /**
     * All three stay 0 until applyConfig reads the config. A minValue or maxValue of 0 turns that
     * bound off in validateAmount, and a feeRate of 0 gives a zero fee in showValueData.
     */
    private double feeRate = 0, minValue = 0, maxValue = 0;
    private NestedScrollView scrollView;
    private RelativeLayout selectFavorecidoLayout;


    /**
     * Empties the analytics bundle and drops the reference. Any exception is recorded to
     * Crashlytics so that teardown carries on.
     */
    private void clearSessionBundle() {
        try {
            if (sessionBundle != null) {
                sessionBundle.clear();
                sessionBundle = null;
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            String msg = "clearBundle: erro ao limpar bundle | onDestroy ";
            FirebaseCrashlytics.getInstance().log(msg);
        }
    }


    /**
     * Runs synchronously on the task's background step. It posts the OAuth token pair plus a fixed
     * historicoId and parses the reply into configJson. Any failure leaves configJson null, which
     * onSuccess turns into the error state.
     */
    private void requestDepositHistory(Context context) {
        try {
            JSONObject requestJson = new JSONObject();
            JSONObject oAuthJson = new JSONObject();
            AuthCredentials authSession = new SessionManager(context).getAuthToken();
            // The stored token is sent as a number, so a non-numeric token throws
            // NumberFormatException here; the catch below handles it and the request is never
            // sent.
            oAuthJson.put("Token", Integer.parseInt(authSession.getToken()));
            oAuthJson.put("AccessToken", authSession.getAccessToken());

            requestJson.put("oAuth", oAuthJson);
            requestJson.put("historicoId", 112);

            CertificateLoader.reportSavedList(context);

            String result = HttpRequests.httpPostSimple(AppUtils.depositHistoryUrl, requestJson.toString());

            // A body that is not valid JSON throws here, which also lands in the catch and nulls
            // configJson.
            configJson = new JSONObject(result);


        } catch (Exception exception) {
            CrashlyticsLogger.logException(exception);
            configJson = null;
            // A peer-verification failure makes the certificate loader refresh, so a later retry
            // through btnReload can pick up the new certificates.
            if (exception instanceof SSLPeerUnverifiedException) {
                CertificateLoader.create(context).refresh();
            }
        }

    }


    /**
     * Depends on transactionToken already being set, because buildPaymentRequest passes it to
     * ReceiveDeposit.create.
     */
    private void submitDeposit() {
        RequestManager requestManager = RequestManager.getInstance(this, buildPaymentRequest());
        requestManager.executeTransaction();
    }

    /**
     * Shows the normal content first, so a retry from the error screen hides the error layout
     * before the request runs. The network work happens in execute, and the result is applied in
     * onSuccess or onError.
     */
    private void fetchDepositConfig() {
        showDefaultContent();

        View progressView = getLayoutInflater().inflate(R.layout.progress_popup, null);
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void execute() {
                try {
                    requestDepositHistory(DepositoClienteActivity.this);
                } catch (Exception exception) {
                    if (exception instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(DepositoClienteActivity.this).refresh();
                    }
                }
            }

            @Override
            public void closeProgress() {

            }

            @Override
            public void onError() {
                // Request failures at the task level lead to the same error layout as a bad or
                // null response.
                showErrorState();
            }

            @Override
            public void onSuccess() {
                // Applies whatever configJson holds after the request. If the request failed
                // inside requestDepositHistory, configJson is null and the error state is shown.
                if (configJson == null) {
                    showErrorState();
                } else {
                    applyConfig(DepositoClienteActivity.this);
                }
            }
        }, this, progressView);
        task.execute();
    }

    /**
     * Returns null when the frame is empty; every instanceof check then fails, so callers take
     * their final else branch.
     */
    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame_deposito_cliente);
    }

    private String buildSummaryText() {
        // Account type 1 is labelled as checking and any other value as savings. In the lines
        // below, the check digit is added after " - " only when it is non-empty, and the holder
        // document is masked as a CPF when the holder type matches the CPF code and as a CNPJ
        // otherwise.
        String accountTypeText = depositData.getAccountTypeId() == 1 ? "Conta Corrente" : "Conta Poupança";
        // The lines are joined with the quebra_linha_html string resource, so the result is HTML
        // text for the PIN dialog's messageHtml.
        return "Produto: Receber Depósito" + getString(R.string.quebra_linha_html) + "" +
                "Banco: " + depositData.getBankName() + " - " + accountTypeText + "" +
                getString(R.string.quebra_linha_html) + "Agencia: " + depositData.getStatusNote() + "" +
                getString(R.string.quebra_linha_html) + "Conta: " + depositData.getNotes() + (depositData.getCheckDigit().isEmpty() ? "" : " - " + depositData.getCheckDigit()) + "" +
                getString(R.string.quebra_linha_html) + "Documento Titular: " + (depositData.getHolderType() == PersonType.CPF.getCode() ? TextMasks.maskCpf(depositData.getHolderDocument()) : TextMasks.maskCnpj(depositData.getHolderDocument())) + "" +
                getString(R.string.quebra_linha_html) + "Tarifa: R$" + CurrencyFormatter.format(depositData.getDeductionAmount()) + "" +
                getString(R.string.quebra_linha_html) + "Valor do Depósito: R$" + CurrencyFormatter.format(depositData.getAmount());
    }

    /**
     * Order matters: depositData must exist before fetchDiscount and before any dialog can open,
     * and the views must already be bound by bindViews.
     */
    private void setupListeners() {
        confirmButton.setOnClickListener(this);
        originDataButton.setOnClickListener(this);
        favorecidoDataButton.setOnClickListener(this);
        valueDataButton.setOnClickListener(this);
        depositData = new BankAccountTransfer();
        // The discount request runs in parallel with the config load below; each one writes only
        // its own views and fields.
        fetchDiscount();

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDepositConfig();
            }
        });

        // A cached config skips the network call completely; only a cache miss starts
        // fetchDepositConfig.
        boolean isOnCache = loadCachedConfig();
        if (isOnCache) {
            showDefaultContent();
            applyConfig(this);
        } else {
            fetchDepositConfig();
        }

        getSupportActionBar().setTitle(getString(R.string.main_deposito_cliente));
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Any frame content other than the three step fragments, including an empty frame,
                // switches the button to the "realizar depósito" text.
                Fragment fragment = currentFragment();
                // Alterando o texto do botão conforme o Fragment que está sendo exibido
                if (fragment instanceof DepositValueBottomSheet) {
                    confirmButton.setText(getString(R.string.deposito_cliente_continuar));
                } else if (fragment instanceof DepositoClienteDadosContaFragment) {
                    confirmButton.setText(getString(R.string.deposito_cliente_continuar));
                } else if (fragment instanceof DepositConsumerFragment) {
                    confirmButton.setText(getString(R.string.deposito_cliente_continuar));
                } else {
                    confirmButton.setText(getString(R.string.deposito_cliente_realizar_deposito));
                }
            }
        });

    }


    /**
     * Must run after setContentView and before setupListeners, because every field used later is
     * taken from the inflated layout here.
     */
    private void bindViews() {
        confirmButton = (Button) findViewById(R.id.deposito_cliente_btn_confirmar_valor);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.deposito_cliente_ll_principal);
        defaultContentLayout = (LinearLayout) findViewById(R.id.ll_default_content);
        errorContentLayout = (LinearLayout) findViewById(R.id.ll_content_erro_deposito_cliente);

        valueDescView = (TextView) findViewById(R.id.deposito_cliente_desc_valor);
        costDescView = (TextView) findViewById(R.id.deposito_cliente_desc_custo);
        totalDescView = (TextView) findViewById(R.id.deposito_cliente_desc_total);

        selectFavorecidoLayout = (RelativeLayout) findViewById(R.id.deposito_cliente_btn_selecionar_favorecido);
        favorecidoDataLayout = (RelativeLayout) findViewById(R.id.deposito_cliente_rl_dados_favorecido);
        bankTitleView = (TextView) findViewById(R.id.deposito_cliente_titulo_desc_banco);
        agencyView = (TextView) findViewById(R.id.deposito_cliente_desc_agencia);
        accountView = (TextView) findViewById(R.id.deposito_cliente_tv_desc_conta);
        nameTitleView = (TextView) findViewById(R.id.deposito_cliente_titulo_desc_nome);
        documentTitleView = (TextView) findViewById(R.id.deposito_cliente_titulo_desc_documento);
        contentLayout = (RelativeLayout) findViewById(R.id.ll_content);
        selectOriginLayout = (RelativeLayout) findViewById(R.id.deposito_cliente_btn_selecionar_origem);
        originDataLayout = (RelativeLayout) findViewById(R.id.deposito_cliente_rl_dados_origem);
        originDocumentView = (TextView) findViewById(R.id.deposito_cliente_tv_documento_origem);
        originPhoneView = (TextView) findViewById(R.id.deposito_cliente_tv_telefone_origem);
        originEmailView = (TextView) findViewById(R.id.deposito_cliente_tv_email_origem);

        LinearLayout principalTitleLayout = (LinearLayout) findViewById(R.id.deposito_cliente_ll_titulo_principal);
        depositSummaryLayout = (LinearLayout) findViewById(R.id.deposito_cliente_ll_resumo_deposito);
        selectValueLayout = (RelativeLayout) findViewById(R.id.deposito_cliente_btn_selecionar_valor);
        valueDataLayout = (RelativeLayout) findViewById(R.id.deposito_cliente_rl_dados_valor);
        valueTitleView = (TextView) findViewById(R.id.deposito_cliente_titulo_desc_valor);
        favorecidoBulletLayout = (LinearLayout) findViewById(R.id.deposito_cliente_bullet_favorecido);

        originBulletLayout = (LinearLayout) findViewById(R.id.deposito_cliente_bullet_origem);
        discountNoteView = (TextView) findViewById(R.id.deposito_cliente_txt_observacao_desconto);
        discountMessageView = (TextView) findViewById(R.id.deposito_cliente_txt_mensagem_desconto);

        scrollView = (NestedScrollView) findViewById(R.id.scrollView_deposito_cliente);
        btnReload = (Button) findViewById(R.id.btn_reload_deposito_cliente);


        originDataButton = (RelativeLayout) findViewById(R.id.deposito_cliente_btn_dados_origem);
        favorecidoDataButton = (RelativeLayout) findViewById(R.id.deposito_cliente_btn_dados_favorecido);
        valueDataButton = (RelativeLayout) findViewById(R.id.deposito_cliente_btn_dados_valor);

        // Both loggers receive the same event names and bundles in onPinEntered.
        analytics = FirebaseAnalytics.getInstance(this);
        facebookLogger = AppEventsLogger.newLogger(this);
    }


    /**
     * The dialog gets the current depositData under the shared extra key; the chosen consumer
     * comes back through onConsumerSelected.
     */
    private void showCustomerDataDialog() {
        Bundle bundle = new Bundle();
        DepositConsumerFragment dialog = new DepositConsumerFragment();
        bundle.putParcelable("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_EXTRA", depositData);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "DEPOSITO_CLIENTE_DADOS_CONSUMIDOR");
    }


    /**
     * Opens the payee-account dialog with the current depositData; its result comes back through
     * saveDepositData.
     */
    private void showAccountDataDialog() {
        Bundle bundle = new Bundle();
        DepositoClienteDadosContaFragment dialog = new DepositoClienteDadosContaFragment();
        bundle.putParcelable("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_EXTRA", depositData);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "DEPOSITO_CLIENTE_DADOS_CONTA");
    }


    /**
     * Passes the configured bounds as well, so the value sheet gets 0 for both when the config has
     * not been applied yet.
     */
    private void showValueDialog() {
        Bundle bundle = new Bundle();
        DepositValueBottomSheet dialog = new DepositValueBottomSheet();
        bundle.putParcelable("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_EXTRA", depositData);
        bundle.putDouble("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_VALOR_MIN_EXTRA", minValue);
        bundle.putDouble("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_VALOR_MAX_EXTRA", maxValue);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "DEPOSITO_CLIENTE_DADOS_VALOR");
    }


    //           <----- Métodos de lógica do DepositClientActivity --->


    private boolean loadCachedConfig() {

        // A failure while getting or initialising the cache is logged and treated as a cache miss,
        // so the config is fetched from the network instead.
        CacheManager cacheManager = null;
        try {
            cacheManager = CacheManager.getInstance();
            cacheManager.init(DepositoClienteActivity.this);
        } catch (Exception e) {
            Log.e("DepositClient", e.getMessage());
            CrashlyticsLogger.logException(e);
            cacheManager = null;
        }
        if (cacheManager != null) {
            // Returns true whenever the key exists, even if parsing fails below; configJson then
            // keeps its earlier value, which is null on first load, and applyConfig does nothing
            // with a null value.
            if (cacheManager.get("configuracoesReceberDeposito") != null) {
                try {
                    configJson = new JSONObject(cacheManager.get("configuracoesReceberDeposito"));

                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }

                return true;
            }
        }
        return false;
    }


    /**
     * Faz scroll até a view passada como parâmetro
     *
     * @param view
     */
    private void scrollToView(final View view) {
        // Posting defers the scroll until after pending layout, so the target's position reflects
        // visibility changes made just before this call.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls vertically to the view's bottom edge, measured in its parent's
                // coordinates, and keeps the horizontal position at 0.
                scrollView.scrollTo(0, view.getBottom());
            }
        });
    }


    @Override
    public void onDepositValueConfirmed(BankAccountTransfer bankAccountTransfer) {
        // Only the amount and interest are copied; the payee and consumer fields stay untouched.
        // showValueData then validates against min and max and either shows or hides the value
        // card.
        depositData.setAmount(bankAccountTransfer.getAmount());
        depositData.setInterestAmount(bankAccountTransfer.getInterestAmount());
        showValueData();

    }

    @Override
    public void onConsumerSelected(BankAccountTransfer bankAccountTransfer) {
        // Replaces only the consumer; showOriginData decides whether the origin card or the
        // selector is shown.
        depositData.setConsumer(bankAccountTransfer.getConsumer());
        showOriginData();
    }

    /**
     * The fields are assigned after show(), but show() only schedules the fragment transaction, so
     * they are in place before the fragment's lifecycle callbacks run. vl is the amount plus the
     * fee.
     */
    private void showConfirmation(String message, double vl) {

        FragmentManager fm = getSupportFragmentManager();
        ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
        pinDialog.show(fm, "fragment_edit_name");
        pinDialog.transactionValue = vl;
        pinDialog.titleText = "Confirmação";
        pinDialog.messageHtml = message;
        pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;

    }

    // Monta a transação de recebimento de depósito com os dados preenchidos
    public AbstractTransaction buildPaymentRequest() {
        // The phone number saved at registration; it must be present and longer than three
        // characters for the substring below.
        String userPhone = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).getString("CfgTelefoneCadastro", null);
        ReceiveDeposit receiveDeposit = ReceiveDeposit.create(this, depositData.getAmount(), depositData, transactionToken);
        receiveDeposit.setRequest(depositData);
        // Drops the first three characters of the stored phone; for example, a 14-character value
        // becomes its last 11 characters.
        receiveDeposit.setHolderPhone(userPhone.substring(3, userPhone.length()));
        return receiveDeposit;
    }

    @Override
    public void saveDepositData(BankAccountTransfer bankAccountTransfer) {
        // The account dialog also returns the amount and interest, so these are refreshed together
        // with the payee fields.
        depositData.setAmount(bankAccountTransfer.getAmount());
        depositData.setInterestAmount(bankAccountTransfer.getInterestAmount());

        // Favorecido
        depositData.setAgency(bankAccountTransfer.getAgency());
        depositData.setBankId(bankAccountTransfer.getBankId());
        depositData.setAccount(bankAccountTransfer.getAccount());
        depositData.setCheckDigit(bankAccountTransfer.getCheckDigit());
        depositData.setBankName(bankAccountTransfer.getBankName());
        depositData.setAccountTypeId(bankAccountTransfer.getAccountTypeId());
        // The document is stored without formatting and masked again only for display in
        // showFavorecidoData and buildSummaryText.
        depositData.setHolderDocument(TextMasks.stripFormatting(bankAccountTransfer.getHolderDocument()));
        depositData.setHolderName(bankAccountTransfer.getHolderName());
        depositData.setHolderType(bankAccountTransfer.getHolderType());

        showFavorecidoData();
    }


    // Consulta o desconto aplicado ao produto e exibe as mensagens de desconto
    private void fetchDiscount() {
        View progressView = getLayoutInflater().inflate(R.layout.progress_popup, null);
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            // Shared between the background execute step and onSuccess; response stays null when
            // the request throws.
            JSONObject response = null;
            JSONObject appliedDiscount = null;

            @Override
            public void onTaskStart() {

            }

            @Override
            public void execute() {
                try {
                    // Runs on the background step; any exception is logged and leaves response
                    // null, which onSuccess reports with the generic discount-error toast.
                    response = RequestManager.getInstance(DepositoClienteActivity.this)
                            .requestProduct(RequestManager.ProductCode.DEPOSITTOCUSTOMERS);

                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        // A peer-verification failure refreshes the certificates through the
                        // application context, not through the activity.
                        CertificateLoader.create(AppContext.getContext()).refresh();
                    }

                    CrashlyticsLogger.logException(e);
                }

            }

            @Override
            public void closeProgress() {

            }

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                try {
                    if (response != null) {
                        // getInt and getString throw when a key is missing; the outer catch only
                        // logs the error, so no toast appears in that case.
                        int status = response.getInt("Status");
                        String statusMsg = response.getString("Mensagem");

                        // Status 0 is success; any other status shows the server's Mensagem, or
                        // the generic error string when Mensagem is empty.
                        if (status == 0) {
                            if (response.getJSONObject("DescontoAplicado") != null) {

                                appliedDiscount = response.getJSONObject("DescontoAplicado");

                                // The applied discount is handed to RequestManager before the
                                // messages are shown.
                                RequestManager.getInstance(DepositoClienteActivity.this).saveConfig(appliedDiscount);
                                // The message is shown only when it is neither empty nor the
                                // literal text "null". Otherwise the view keeps the visibility it
                                // has in the layout.
                                if (!TextUtils.isEmpty(appliedDiscount.getString("MensagemDesconto")) && !appliedDiscount.getString("MensagemDesconto").equalsIgnoreCase("null")) {

                                    // View updates are posted to the UI thread, which works
                                    // whichever thread onSuccess runs on.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            discountMessageView.setVisibility(View.VISIBLE);
                                            try {
                                                discountMessageView.setText(Html.fromHtml(appliedDiscount.getString("MensagemDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("DepositClient", e.getMessage());
                                            }
                                        }
                                    });
                                }

                                // Follows the same rule as the discount message: empty text or the
                                // literal "null" leaves the note view as it is.
                                if (!TextUtils.isEmpty(appliedDiscount.getString("ObservacaoDesconto")) && !appliedDiscount.getString("ObservacaoDesconto").equalsIgnoreCase("null")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            discountNoteView.setVisibility(View.VISIBLE);

                                            try {
                                                discountNoteView.setText(Html.fromHtml(appliedDiscount.getString("ObservacaoDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("DepositClient", e.getMessage());
                                            }

                                        }
                                    });
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(statusMsg)) {
                                ToastHelper.show(DepositoClienteActivity.this, statusMsg);
                            } else {
                                ToastHelper.show(DepositoClienteActivity.this, getString(R.string.msg_erro_simula_desconto));
                            }
                        }
                    } else {
                        ToastHelper.show(DepositoClienteActivity.this, getString(R.string.msg_erro_simula_desconto));
                    }
                } catch (Exception e) {
                    Log.e("DepositClient", e.getMessage());
                    e.printStackTrace();

                }
            }
        }, this, progressView);

        task.execute();
    }


    /**
     * Valida se o valor do depósito é aceitável
     */
    private boolean validateAmount() {
        // The amount comes from a double, so amountStr is never empty and 0 becomes "0.0". Checks
        // run in order (zero, below minimum, above maximum), and each failure shows a Snackbar and
        // scrolls to the value button. An exception returns false without a Snackbar.
        try {
            String amountStr = depositData != null ? String.valueOf(depositData.getAmount()) : "0";
            double amountValue = 0;
            if (amountStr.length() <= 0) {
                Snackbar.make(contentLayout, getString(R.string.deposito_input_valor_obrigatorio), Snackbar.LENGTH_SHORT).show();
                scrollToView(valueDataButton);
                return false;
            }

            amountValue = Double.parseDouble(amountStr);
            if (amountValue == 0) {
                Snackbar.make(contentLayout, getString(R.string.deposito_input_valor_obrigatorio), Snackbar.LENGTH_SHORT).show();
                scrollToView(valueDataButton);
                return false;
            }

            // For example, with minValue 10 an amount of 5.0 fails here, while with minValue 0
            // this check is skipped.
            if (minValue > 0 && amountValue < minValue) {
                Snackbar.make(contentLayout, "Valor menor que o permitido,o valor minimo é R$" + CurrencyFormatter.format(minValue), Snackbar.LENGTH_SHORT).show();
                scrollToView(valueDataButton);
                return false;
            }
            // With maxValue 500, an amount of 500.0 passes because the check is strictly
            // greater-than, while 500.01 fails.
            if (maxValue > 0 && amountValue > maxValue) {
                Snackbar.make(contentLayout, "Valor maior que o permitido,o valor maximo é R$" + CurrencyFormatter.format(maxValue), Snackbar.LENGTH_SHORT).show();
                scrollToView(valueDataButton);
                return false;
            }


        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("DepositClient", e.getMessage());
            return false;
        }


        return true;
    }


    /**
     * Esconde os dados da origem e mostra o campo para seleção dos dados da origem
     */
    public void hideOriginData() {
        originDataLayout.setVisibility(View.GONE);
        selectOriginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Esconde os dados do favorecido e mostra o campo para seleção dos dados do favorecido
     */
    public void hideFavorecidoData() {
        favorecidoDataLayout.setVisibility(View.GONE);
        selectFavorecidoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Esconde os dados do valor e mostra o campo para seleção do mesmo
     */
    public void hideValueData() {
        valueDataLayout.setVisibility(View.GONE);
        selectValueLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Preenche os dados do botão para seleção dos dados do favorecido
     */
    public void showFavorecidoData() {
        // When the payee is incomplete, the selector is shown again instead of a partly filled
        // card.
        if (isFavorecidoComplete()) {
            selectFavorecidoLayout.setVisibility(View.GONE);
            depositSummaryLayout.setVisibility(View.VISIBLE);
            // The origin bullet takes the accent colour to mark it as the next step after the
            // payee.
            originBulletLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bullet_point_bg_accent_color_orange, null));
            favorecidoDataLayout.setVisibility(View.VISIBLE);

            bankTitleView.setText(depositData.getBankName());
            // The agency label shows getStatusNote() and the account line shows getNotes(), the
            // same getters used in buildSummaryText.
            agencyView.setText("Ag." + depositData.getStatusNote());
            String accountstr = String.valueOf(depositData.getAccount());
            // Gets the "CC." prefix when the account type equals the CHECKING code and "CP."
            // otherwise; "-" plus the check digit is added only when the digit is non-empty.
            accountView.setText(((depositData.getAccountTypeId() == AppUtils.AccountType.CHECKING.getCode() ? "CC." : "CP.") + depositData.getNotes()) + (TextUtils.isEmpty(depositData.getCheckDigit()) ? "" : "-" + depositData.getCheckDigit()));
            nameTitleView.setText("Nome: " + depositData.getHolderName());
            documentTitleView.setText(
                    depositData.getHolderType() == PersonType.CPF.getCode() ?
                            "CPF: " + TextMasks.maskCpf(depositData.getHolderDocument()) :
                            "CNPJ: " + TextMasks.maskCnpj(depositData.getHolderDocument())
            );

            // Moves the user toward the origin step, which comes after the payee.
            scrollToView(originDataButton);
        } else {
            hideFavorecidoData();
        }

    }

    /**
     * Preenche os dados do botão para seleção dos dados da origem
     */
    public void showOriginData() {
        // Both the document and the phone must be present; the email is optional and shown as an
        // empty string when blank.
        if (isOriginComplete()) {
            selectOriginLayout.setVisibility(View.GONE);
            originDataLayout.setVisibility(View.VISIBLE);
            originPhoneView.setText("Telefone: " + TextMasks.formatPhone(depositData.getConsumer().getPhone()));
            originDocumentView.setText(
                    depositData.getConsumer().getDocumentType() == PersonType.CPF.getCode() ?
                            "CPF: " + TextMasks.maskCpf(depositData.getConsumer().getDocument()) :
                            "CNPJ: " + TextMasks.maskCnpj(depositData.getConsumer().getDocument())
            );
            originEmailView.setText(TextUtils.isEmpty(depositData.getConsumer().getEmail()) ? "" : depositData.getConsumer().getEmail());
        } else {
            hideOriginData();
        }
    }

    /**
     * Preenche os dados do botão para seleção de valor do depósito
     */
    public void showValueData() {
        // Success shows the value card, colours the payee bullet as the next step and scrolls to
        // it; failure shows the selector again.
        if (validateAmount()) {
            selectValueLayout.setVisibility(View.GONE);
            valueDataLayout.setVisibility(View.VISIBLE);
            favorecidoBulletLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bullet_point_bg_accent_color_orange, null));

            // The fee is the configured tarifa as a flat amount, independent of the deposit; for
            // example, amount 100.00 with tarifa 2.50 shows a cost of 2.50 and a total of 102.50.
            depositData.setDeductionAmount(feeRate);

            valueTitleView.setText("R$ " + CurrencyFormatter.format(depositData.getAmount()));
            valueDescView.setText("R$ " + CurrencyFormatter.format(depositData.getAmount()));
            costDescView.setText("R$ " + CurrencyFormatter.format(depositData.getDeductionAmount()));
            totalDescView.setText("R$ " + CurrencyFormatter.format((depositData.getAmount() + depositData.getDeductionAmount())));
            depositSummaryLayout.setVisibility(View.VISIBLE);
            scrollToView(favorecidoDataButton);
        } else {
            hideValueData();
        }
    }

    /**
     * Verifica se os dados da origem estão preenchidos, para permitir exibição correta dos dados na tela e previnir o envio de
     * dados faltantes para a operação de depósito
     *
     * @return FALSE casa algum dos campos de origem esteja em branco
     */
    public boolean isOriginComplete() {
        // A null record or consumer counts as incomplete, so the getters below never see a null
        // consumer.
        if (depositData == null || depositData.getConsumer() == null) {
            return false;
        } else if (TextUtils.isEmpty(depositData.getConsumer().getDocument())) {
            return false;
        } else if (TextUtils.isEmpty(depositData.getConsumer().getPhone())) {
            return false;
        }
        return true;
    }

    /**
     * Verifica se os dados do favorecido estão preenchidos, para permitir exibição correta dos dados na tela e previnir o envio de
     * dados faltantes para a operação de depósito
     *
     * @return FALSE casa algum dos campos do favorecido esteja em branco
     */
    public boolean isFavorecidoComplete() {
        // The bank, agency and account must be positive and the check digit, holder name and
        // document non-empty; the holder type is not checked.
        if (depositData == null) {
            return false;
        } else if (depositData.getBankId() <= 0) {
            return false;
        } else if (depositData.getAgency() <= 0) {
            return false;
        } else if (depositData.getAccount() <= 0) {
            return false;
        } else if (TextUtils.isEmpty(depositData.getCheckDigit())) {
            return false;
        } else if (TextUtils.isEmpty(depositData.getHolderName())) {
            return false;
        } else if (TextUtils.isEmpty(depositData.getHolderDocument())) {
            return false;
        }
        return true;
    }

    /**
     * Hides the confirm button as well, so from here only btnReload, through fetchDepositConfig,
     * brings the form back.
     */
    public void showErrorState() {
        defaultContentLayout.setVisibility(View.GONE);
        errorContentLayout.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
    }

    @Override
    public void onPinEntered(boolean confirmed, String pin) {
        // The token must be built from the entered PIN before submitDeposit, because
        // buildPaymentRequest reads transactionToken.
        if (confirmed) {
            transactionToken = new RequestBuilder(AppUtils.apiUrl, AppUtils.apiKey, pin).build();

            // The bundle is cleared before new keys are added, so an earlier event's values are
            // not sent again.
            sessionBundle.clear();
            sessionBundle.putString("Produto", "Receber Deposito");
            sessionBundle.putString("Valor", CurrencyFormatter.format(depositData.getAmount()));
            analytics.logEvent("CONFIRMOU_RECEBER_DEPOSITO", sessionBundle);
            facebookLogger.logEvent("CONFIRMOU_RECEBER_DEPOSITO", sessionBundle);

            submitDeposit();
        } else {
            // A cancelled PIN only logs the cancel event; nothing is submitted and
            // transactionToken is left unchanged.
            sessionBundle.clear();
            sessionBundle.putString("Produto", "Receber Deposito");
            sessionBundle.putString("Valor", CurrencyFormatter.format(depositData.getAmount()));
            analytics.logEvent("CANCELOU_RECEBER_DEPOSITO", sessionBundle);
            facebookLogger.logEvent("CANCELOU_RECEBER_DEPOSITO", sessionBundle);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving, then slides back after the normal back handling.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }


    @Override
    public void onClick(View view) {
        // When a step fragment is in the content frame, the tap is forwarded to it; only an empty
        // or unrelated frame runs the final checks and opens the PIN dialog.
        if (view == confirmButton) {
            Fragment fragment = currentFragment();
            if (fragment instanceof DepositValueBottomSheet) {
                confirmButton.setText(getString(R.string.deposito_cliente_continuar));
                ((DepositValueBottomSheet) fragment).confirmDeposit();
            } else if (fragment instanceof DepositoClienteDadosContaFragment) {
                confirmButton.setText(getString(R.string.deposito_cliente_continuar));
                ((DepositoClienteDadosContaFragment) fragment).onConfirm();
            } else if (fragment instanceof DepositConsumerFragment) {
                // The consumer fragment is treated as the last step, so the button switches to the
                // "realizar depósito" text here.
                confirmButton.setText(getString(R.string.deposito_cliente_realizar_deposito));
                ((DepositConsumerFragment) fragment).submit();
            } else {

                // Final checks follow the screen order (value, payee, origin); each failure stops
                // at the first missing step and scrolls to it.
                if (validateAmount() == false) {
                    return;
                }

                if (isFavorecidoComplete() == false) {
                    Snackbar.make(contentLayout, "Selecione os dados do favorecido", Snackbar.LENGTH_SHORT).show();
                    scrollToView(favorecidoDataButton);
                    return;
                }

                if (isOriginComplete() == false) {
                    Snackbar.make(contentLayout, "Selecione os dados da origem", Snackbar.LENGTH_SHORT).show();
                    scrollToView(originDataButton);
                    return;
                }

                // The PIN dialog receives the HTML summary and the amount plus the fee.
                showConfirmation(buildSummaryText(), depositData.getAmount() + depositData.getDeductionAmount());
            }
        } else if (view == favorecidoDataButton) {
            // Debounce: for example, taps at 5000 ms and 5600 ms of elapsed time mean the second
            // is dropped, because 600 < 1000.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The payee can only be chosen after a valid amount.
            if (validateAmount() == false) {
                Snackbar.make(contentLayout, getString(R.string.deposito_input_valor_obrigatorio), Snackbar.LENGTH_SHORT).show();
                return;
            }

            showAccountDataDialog();
        } else if (view == originDataButton) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (validateAmount() == false) {
                Snackbar.make(contentLayout, getString(R.string.deposito_input_valor_obrigatorio), Snackbar.LENGTH_SHORT).show();
                return;
            }

            // The origin can only be chosen after a valid amount and a complete payee.
            if (isFavorecidoComplete() == false) {
                Snackbar.make(contentLayout, "Selecione os dados do favorecido", Snackbar.LENGTH_SHORT).show();
                scrollToView(favorecidoDataButton);
                return;
            }

            showCustomerDataDialog();
        } else if (view == valueDataButton) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The value step has no prerequisite, only the debounce.
            showValueDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews, because all the lookups search it.
        setContentView(R.layout.deposito_cliente_activity);

        try {
            // An exception in binding or setup is logged, and the activity stays open with
            // whatever parts were already wired.
            bindViews();
            setupListeners();

        } catch (Exception err) {
            CrashlyticsLogger.logException(err);
        }
    }

    @Override
    public void onDestroy() {

        try {

            // sessionBundle becomes null here, so onPinEntered must not run after this point.
            clearSessionBundle();
            // Every field reference is dropped and the numeric fields are reset to their initial
            // values.
            analytics = null;
            facebookLogger = null;


            confirmButton = null;
            discountMessageView = null;
            discountNoteView = null;
            valueDescView = null;
            costDescView = null;
            totalDescView = null;
            bankTitleView = null;
            agencyView = null;
            accountView = null;
            nameTitleView = null;
            documentTitleView = null;
            originDocumentView = null;
            originPhoneView = null;
            originEmailView = null;
            valueTitleView = null;
            defaultContentLayout = null;
            errorContentLayout = null;
            depositSummaryLayout = null;
            favorecidoBulletLayout = null;
            originBulletLayout = null;
            lastClickTime = 0;
            configJson = null;
            btnReload = null;

            selectFavorecidoLayout = null;
            selectOriginLayout = null;
            favorecidoDataLayout = null;
            originDataLayout = null;
            selectValueLayout = null;
            valueDataLayout = null;
            contentLayout = null;
            originDataButton = null;
            favorecidoDataButton = null;
            valueDataButton = null;
            depositData = null;
            transactionToken = null;
            feeRate = 0;
            minValue = 0;
            maxValue = 0;

            scrollView = null;


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String msg = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        }

        // Called after the cleanup and outside the try, so it runs even when the cleanup throws.
        super.onDestroy();
    }

    /**
     * The inverse of showErrorState: it brings back the form and the confirm button.
     */
    public void showDefaultContent() {
        errorContentLayout.setVisibility(View.GONE);
        defaultContentLayout.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * A null configJson does nothing. Status 0 with a non-null RegraOperacao caches the response
     * and reads the fee and bounds; every other case, including a thrown exception such as a
     * missing tarifa key, shows the error state.
     */
    private void applyConfig(Context context) {
        try {
            if (configJson != null) {
                boolean isValid = configJson.getInt("Status") == 0;
                if (isValid) {
                    if (!configJson.has("RegraOperacao") || configJson.isNull("RegraOperacao")) {
                        showErrorState();
                    } else {
                        JSONObject configRegra = new JSONObject();
                        configRegra = configJson.getJSONObject("RegraOperacao");

                        try {
                            CacheManager cacheManager = CacheManager.getInstance();
                            cacheManager.init(DepositoClienteActivity.this);
                            if (!cacheManager.contains("configuracoesReceberDeposito")) {
                                // Stores the config for eight times the ONE_HOUR duration, and
                                // only when no entry exists, so an existing entry is not
                                // overwritten and its expiry is not extended.
                                cacheManager.put("configuracoesReceberDeposito", configJson.toString(), (8 * CacheManager.CacheDuration.ONE_HOUR.getSeconds()));
                            }
                        } catch (Exception e) {
                            CrashlyticsLogger.logException(e);
                        }

                        feeRate = configRegra.getDouble("tarifa");
                        // The cost line shows the fee as soon as the config loads, before any
                        // amount is chosen.
                        costDescView.setText("R$" + CurrencyFormatter.format(feeRate));
                        minValue = configRegra.getDouble("valorMinOperacao");
                        maxValue = configRegra.getDouble("valorMaxOperacao");
                    }

                } else {
                    if (configJson.has("ErroId")) {
                        configJson.getInt("ErroId");
                    }

                    // Any non-zero status leads to the error screen, whether or not an ErroId is
                    // present.
                    showErrorState();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsLogger.logException(e);

            showErrorState();
        }

    }
}
