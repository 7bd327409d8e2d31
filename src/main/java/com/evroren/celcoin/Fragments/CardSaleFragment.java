/*
 * Runs one card charge on a card terminal: a product sale (cardSale) is registered with the
 * backend through PaymentApi, while a service payment (baseDto) goes through a RequestManager
 * flow, and each path then calls ChargeTransaction.charge with the backend's transaction code and
 * id. The terminal SDK reports back through the listener methods here: approval leads to
 * confirmPayment and failure to cancelSale, which reverses the backend transaction. saleType, set
 * once in startPayment, steers every later branch, and the fields transactionId, saleCode,
 * receiptMessage and response carry data between the asynchronous steps. The host activity must
 * implement PaymentListener; onAttach rejects it otherwise. The order is onAttach, onCreate (reads
 * arguments), then onCreateView, which binds views before initFragment posts startPayment.
 */
package com.evroren.celcoin.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.UppercaseEnumTypeAdapterFactory;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import com.welvetix.zoopandroidsdk.ChargeTransaction;
import com.welvetix.zoopandroidsdk.TerminalDiscovery;
import com.welvetix.zoopandroidsdk.terminal.DisplayAction;
import com.welvetix.zoopandroidsdk.terminal.DisplayListener;
import com.welvetix.zoopandroidsdk.terminal.PaymentHandler;
import com.welvetix.zoopandroidsdk.terminal.TerminalCallback;

import app.model.types.OfferType;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.session.RequestManager;
import app.session.PaymentApi;
import app.session.SessionManager;
import app.session.AbstractTransaction;
import app.inappmessage.actions.ConfirmationModel;
import app.inappmessage.actions.BillPaymentModel;
import app.inappmessage.actions.RechargeReceipt;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.net.callbacks.JsonResultListener;
import app.payment.BoletoPayment;
import app.payment.PaymentData;
import app.payment.Reversal;
import app.model2.TipoLancamento;
import app.model2.Transaction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the SDK's display listener, payment handler, terminal-discovery callback
 * and click listener, so startTerminalTransaction and initFragment pass `this` for each role.
 */
public class CardSaleFragment
        extends Fragment
        implements DisplayListener, PaymentHandler, TerminalCallback, View.OnClickListener {

    /**
     * Created in initFragment and used to enable Bluetooth, stop discovery and select the chosen
     * terminal.
     */
    private TerminalDiscovery terminalController;
    /**
     * Rows backing deviceAdapter. onTerminalListLoaded replaces the list; onTerminalFound and
     * onTerminalSelected assume it already exists, and if it does not, the exception is caught and
     * logged.
     */
    private ArrayList<HashMap<String, Object>> deviceList;
    SimpleAdapter deviceAdapter;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so every use checks it for null or
     * goes through setLoading.
     */
    private PaymentListener listener;
    /**
     * Both loggers are created in the runnable that initFragment posts, just before startPayment,
     * so every result handler that uses them runs after they are set.
     */
    private FirebaseAnalytics analytics;
    private AppEventsLogger eventLogger;

    /**
     * Kept from onAttach so the redirect countdown can format its text without calling getString
     * on the fragment.
     */
    private Context context;

    private Button reconnectButton;

    private TextView terminalMessageView;

    private TextView commentView;
    private TextView finalMessageView;
    /**
     * Non-null only when the fragment was built with newInstanceFromCardSale; its presence selects
     * the product path.
     */
    private Transaction cardSale;
    /**
     * Written by the background execute() of registerSale and read afterwards in its onSuccess.
     */
    private JSONObject response;
    /**
     * Null until the first startTerminalTransaction; abortPayment calls restart on whatever
     * instance is current.
     */
    private ChargeTransaction paymentSdk = null;

    /**
     * Backend transaction id as text, passed as the last argument of charge. It comes from the
     * registration response or from the service flow's pending callback.
     */
    private String transactionId;
    /**
     * Transaction id of the service flow built in buildPaymentDialog; confirmPayment later puts it
     * into the Reversal sent for confirmation.
     */
    private String saleCode;
    /**
     * A single Bundle reused for every analytics event, so each use clears it first to avoid
     * carrying keys from an earlier event.
     */
    private Bundle eventParams = new Bundle();

    /**
     * Service payment; its runtime type (PaymentData or BoletoPayment) decides which flow
     * buildPaymentDialog creates. Its getExtra() transaction is the sale that is charged,
     * confirmed or reversed.
     */
    private app.payment.Transaction baseDto;
    /**
     * Receipt text taken from the registration response. handleSaleResult overwrites it only when
     * it is still empty, and it travels as an extra of the success intent.
     */
    private String receiptMessage;
    /**
     * Stays UNDEFINED until startPayment. SERVICO or PRODUTO then selects the seller id, the sale
     * object reversed in cancelSale and the confirmation route.
     */
    private OfferType saleType = OfferType.UNDEFINED;

    /**
     * Header text for the success screen: a recharge (PaymentData) gets the first text and every
     * other case, including no baseDto, gets the second.
     */
    private String successMessage() {
        if (baseDto != null && baseDto instanceof PaymentData) {
            return "Recarga efetuada com sucesso";
        }

        return "Cobrança efetuada com sucesso";
    }

    /**
     * Maps the payment method to a ChargeTransaction option constant. Credit yields optionCredit
     * whatever the installment count, debit yields optionDebit, and any other value, null
     * included, throws. Each caller calls this inside a try, so a throw here means the charge is
     * not started and only a log entry remains.
     */
    private int resolveModality(TipoLancamento paymentMethod, int installments) throws Exception {
        int modality = 0;

        if (paymentMethod == TipoLancamento.CREDITO) {
            if (installments > 1) {
                modality = ChargeTransaction.optionCredit;
            } else {
                modality = ChargeTransaction.optionCredit;
            }
        } else if (paymentMethod == TipoLancamento.DEBITO) {
            modality = ChargeTransaction.optionDebit;
        } else {
            throw new Exception("Metodo Pagamento Invalido");
        }

        return modality;
    }

    /**
     * Factory for the service path. The argument key must match the one onCreate looks for.
     */
    public static CardSaleFragment newInstanceFromBaseDto(app.payment.Transaction baseDto) {
        CardSaleFragment fragment = new CardSaleFragment();
        Bundle args = new Bundle();
        args.putParcelable(
                "com.evroren.celcoin.model.BASE_DTO_EXTRA",
                baseDto
        );
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for the product path, stored under the key that onCreate reads into cardSale.
     */
    public static CardSaleFragment newInstanceFromCardSale(Transaction cardSale) {
        CardSaleFragment fragment = new CardSaleFragment();
        Bundle args = new Bundle();
        args.putParcelable(
                "com.ws.VendaCartao",
                cardSale
        );
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * First step of the product path. The sale is posted to the backend on the thread pool.
     * statusResposta 0 logs a registration event and starts the terminal charge with the returned
     * transaction code and id. Any other status shows a blocking error dialog or an inline
     * message, depending on DialogHelper.isBlockingCode.
     */
    private void registerSale() {
        try {
            final TransactionTask task = new TransactionTask(new TransactionCallback() {
                @Override
                public void closeProgress() {
                }

                @Override
                public void onError() {
                    // Callbacks can arrive after the fragment is detached; getResources would then
                    // throw, so they return early.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    showMessage(getResources().getString(R.string.cobranca_cartao_falha_registro),
                            getResources().getString(R.string.cobranca_cp_pagamento_falhou));
                }

                @Override
                public void execute() {
                    try {
                        // This runs off the main thread. On any exception, response keeps its
                        // previous value, which is null on the first attempt, and onSuccess then
                        // shows the communication-failure message.
                        response = PaymentApi.getInstance(getActivity()).saleWithCard(cardSale);
                    } catch (Exception ex) {
                        // An SSLPeerUnverifiedException makes CertificateLoader refresh before the
                        // error is recorded; the current attempt still ends with no response.
                        if (ex instanceof SSLPeerUnverifiedException) {
                            CertificateLoader.create(getContext()).refresh();
                        }
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        Log.e("EfetivaVendaFragment", ex.getMessage());
                    }
                }

                @Override
                public void onTaskStart() {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    // Passing null as the comment also clears any earlier final message.
                    showMessage(getResources().getString(R.string.cobranca_cp_aguarde), null);
                }

                @Override
                public void onSuccess() {
                    // The activity is read once here and reused by the isAdded checks below.
                    FragmentActivity activity = getActivity();
                    try {
                        if (response != null) {
                            // getString and getInt throw JSONException when a key is missing. The
                            // outer catch below then only logs, and nothing is shown to the user.
                            receiptMessage = response.getString("mensagemComprovante");
                            int statusResposta = response.getInt("statusResposta");

                            // The backend reports success as status 0; any other value is an error
                            // code.
                            boolean success = statusResposta == 0;

                            if (success) {
                                eventParams.clear();
                                eventParams.putString("Valor", String.valueOf(cardSale.getValue()));
                                eventParams.putString("Descricao", cardSale.getDescription());
                                eventParams.putString("MeioPagamento", cardSale.getPaymentMethod().name());

                                analytics.logEvent("COBRACA_CP_REGISTRADA", eventParams);
                                eventLogger.logEvent("COBRACA_CP_REGISTRADA", eventParams);

                                // With org.json, putting a null value removes the key, so the
                                // receipt text stays only in receiptMessage once it has been
                                // copied.
                                response.put("mensagemComprovante", null);

                                // Both values go through String.valueOf so numeric fields become
                                // text; for example, a transactionId of 12345 is sent to the SDK
                                // as "12345".
                                JSONObject mensagemAdquirente = new JSONObject()
                                        .put("transactionCode", String.valueOf(response.get("transactionCode")))
                                        .put("transactionId", String.valueOf(response.get("transactionId")));
                                transactionId = response.getString("transactionId");

                                // Stays 0 when the sale has no installment plan. The count is only
                                // passed to resolveModality here.
                                int parcelas = 0;

                                if (cardSale.getInstallmentPlan() != null)
                                    parcelas = cardSale.getInstallmentPlan().getInstallmentCount();

                                // The charge is started from this callback; the SDK then answers
                                // through onSuccess or onError.
                                startTerminalTransaction(cardSale, resolveModality(cardSale.getPaymentMethod(), parcelas), mensagemAdquirente);
                            } else {
                                String mensagemErro = response.getString("mensagemErro");
                                // A blocking code opens a modal error through DialogHelper; other
                                // codes show the backend message inline in the fragment.
                                boolean blocking = DialogHelper.isBlockingCode(statusResposta);

                                if (blocking) {
                                    DialogHelper.showError(getActivity(), statusResposta, mensagemErro);
                                } else if (activity != null && isAdded()) {
                                    // Caso ocorra falha no registro de venda:
                                    showMessage(
                                            getResources().getString(R.string.cobranca_cartao_falha_registro),
                                            mensagemErro);
                                }
                            }
                        } else {
                            // Caso a propria comunicaçao falhe com o PAYMENT:
                            if (activity != null && isAdded()) {
                                showMessage(getResources().getString(R.string.cobranca_cartao_falha_registro),
                                        getString(R.string.cobranca_cartao_falha_registro_detalhe));
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("EfetivaVendaFragment", ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            });
            // Runs on the shared thread pool, so the request can proceed alongside other
            // AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("EfetivaVendaFragment", e.getMessage());
        }
    }

    /**
     * First step of the service path. The flow from buildPaymentDialog is executed by
     * RequestManager, and its pending callback from createPendingCallback starts the terminal
     * charge once the backend accepts the request.
     */
    private void showServiceCheckout() {
        RequestManager.forTransaction(getActivity(), buildPaymentDialog()).executeTransaction();
    }

    /**
     * Reverses the backend transaction after a terminal failure or a confirmation that got no
     * answer. data is the SDK's JSON and is sent along with the reversal; reason appears only in
     * the analytics event. Success logs a cancellation event, a non-zero status opens an error
     * dialog, and no result shows an inline failure.
     */
    private void cancelSale(final JSONObject data, final String reason) {
        // Progress is hidden first because this reversal task shows no progress of its own.
        setLoading(false);

        // For a service payment the reversed sale is the Transaction inside baseDto, whose id was
        // set by the pending callback.
        final Transaction sale = saleType == OfferType.SERVICO ? baseDto.getExtra() : cardSale;

        TransactionTask task = new TransactionTask(new TransactionCallback() {

            JSONObject result;

            @Override
            public void onTaskStart() {

            }

            @Override
            public void execute() {
                try {
                    // Runs off the main thread; any exception leaves result null, which onSuccess
                    // reports as a failed reversal.
                    result = PaymentApi.getInstance(getActivity()).reverseSale(sale.getTransactionId(), data);
                } catch (Exception ex) {
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(getContext()).refresh();
                    }
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            @Override
            public void onSuccess() {
                if (result == null) {
                    if (getActivity() != null && isAdded()) {
                        showMessage(getResources().getString(R.string.cobranca_cp_pagamento_falhou),
                                "Não foi possível estornar a cobrança.");
                    }
                    return;
                }
                try {
                    String mensagemComprovante = result.getString("mensagemComprovante");
                    int statusResposta = result.getInt("statusResposta");
                    // Same convention as registration: status 0 means the reversal was accepted.
                    boolean sucesso = statusResposta == 0;

                    if (sucesso) {
                        eventParams.clear();
                        eventParams.putString("Motivo", reason);
                        eventParams.putString("Valor", String.valueOf(sale.getValue()));
                        eventParams.putString("Descricao", sale.getDescription());
                        eventParams.putString("MeioPagamento", sale.getPaymentMethod().name());

                        analytics.logEvent("COBRACA_CP_CANCELADA", eventParams);
                        eventLogger.logEvent("COBRACA_CP_CANCELADA", eventParams);
                    } else {
                        String mensagemErro = result.getString("mensagemErro");
                        DialogHelper.showError(getActivity(), statusResposta, mensagemErro);
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e("EfetivaVendaFragment", ex.getMessage());
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void closeProgress() {

            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Chooses the path from the arguments. cardSale takes precedence if both are present; with
     * neither, nothing starts and saleType stays UNDEFINED.
     */
    private void startPayment() {
        if (cardSale != null) {
            saleType = OfferType.PRODUTO;
            registerSale();
        } else if (baseDto != null) {
            saleType = OfferType.SERVICO;
            showServiceCheckout();
        }
    }

    /**
     * Runs after the terminal approves. For a service payment the SDK JSON is wrapped in a
     * Reversal with saleCode and sent through ConfirmationModel and RequestManager. For a product
     * sale it goes to PaymentApi.confirmSale, and getting no result at all triggers a reversal of
     * the charge.
     */
    private void confirmPayment(final JSONObject data) {
        setLoading(false);

        if (saleType == OfferType.SERVICO) {
            final Transaction sale = baseDto.getExtra();
            AbstractTransaction flow = ConfirmationModel.create(
                    getActivity(),
                    new Reversal(sale.getTransactionId(), saleCode, sale.getTypedValue(), sale.getFeeType(), data.toString()),
                    new JsonResultListener() {
                        @Override
                        public void onFailure(JSONObject response) {
                            try {
                                int statusResposta = response.getInt("statusResposta");
                                String mensagemErro = response.getString("mensagemErro");

                                DialogHelper.showError(getActivity(), statusResposta, mensagemErro);
                            } catch (Exception ex) {
                                Log.e("EfetivaVendaFragment", ex.getMessage());
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                handleSaleResult(sale, json);
                            } catch (Exception ex) {
                                Log.e("EfetivaVendaFragment", ex.getMessage());
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    }
            );
            // Marks the flow as the confirmation stage, the same stage showState records when the
            // terminal reports WAIT_PROCESSING.
            flow.setConfirmationType(RequestManager.PendingStage.CONFIRMACAO);
            RequestManager.forTransaction(getActivity(), flow).executeTransaction();
        } else {
            final Transaction sale = cardSale;
            TransactionTask task = new TransactionTask(new TransactionCallback() {
                JSONObject result;

                @Override
                public void onTaskStart() {
                }

                @Override
                public void execute() {
                    try {
                        // Sends the id, fee type and typed value of the registered sale together
                        // with the SDK's approval JSON.
                        result = PaymentApi.getInstance(getActivity()).confirmSale(
                                sale.getTransactionId(),
                                sale.getFeeType(),
                                sale.getTypedValue(),
                                data
                        );
                    } catch (Exception ex) {
                        if (ex instanceof SSLPeerUnverifiedException) {
                            CertificateLoader.create(getContext()).refresh();
                        }
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }

                @Override
                public void onSuccess() {
                    // A null result means the request threw or got nothing back; the approved
                    // terminal charge is then reversed with the same SDK data and reason
                    // "confirmationFailed".
                    if (result == null) {
                        if (getActivity() != null && isAdded()) {
                            showMessage(getResources().getString(R.string.cobranca_cp_pagamento_falhou), null);
                        }
                        cancelSale(data, "confirmationFailed");
                        return;
                    }
                    try {
                        handleSaleResult(sale, result);
                    } catch (Exception ex) {
                        Log.e("EfetivaVendaFragment", ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }

                @Override
                public void onError() {
                }

                @Override
                public void closeProgress() {
                }
            });
            // Unlike the other tasks, this one uses AsyncTask's default serial executor.
            task.execute();
        }
    }

    /**
     * Shared by both confirmation routes. On status 0 it logs a purchase to Firebase (value and
     * BRL) and to AppEventsLogger, logs the charge event, then counts down and opens the success
     * screen. Any other status opens an error dialog. Missing JSON keys throw JSONException to the
     * caller, which catches it.
     */
    private void handleSaleResult(final Transaction sale, JSONObject result) throws JSONException {
        String mensagemComprovante = result.getString("mensagemComprovante");

        // The registration receipt takes precedence. On the service path receiptMessage is never
        // set during registration, so the confirmation's receipt is used.
        if (TextUtils.isEmpty(receiptMessage)) {
            receiptMessage = mensagemComprovante;
        }

        int statusResposta = result.getInt("statusResposta");
        boolean sucesso = statusResposta == 0;

        if (sucesso) {
            eventParams.clear();
            eventParams.putDouble("value", sale.getValue());
            eventParams.putString("currency", "BRL");
            analytics.logEvent("purchase", eventParams);

            eventLogger.logPurchase(BigDecimal.valueOf(sale.getValue()), Currency.getInstance("BRL"));

            eventParams.clear();
            eventParams.putString("Valor", String.valueOf(sale.getValue()));
            eventParams.putString("Descricao", sale.getDescription());
            eventParams.putString("MeioPagamento", sale.getPaymentMethod().name());

            analytics.logEvent("COBRACA_CP_EFETUADA", eventParams);
            eventLogger.logEvent("COBRACA_CP_EFETUADA", eventParams);

            // Shows 3 at once; the runnable below lowers it each second.
            commentView.setText(getString(R.string.msg_redirecionando_segundos, 3));
            if (commentView.getVisibility() == View.GONE)
                commentView.setVisibility(View.VISIBLE);

            // The Handler is created on the calling thread's looper. This method runs from
            // onSuccess() or onSuccess(JSONObject) callbacks, which deliver on that thread.
            final Handler handler = new Handler();
            // Countdown trace: the first run after 1 s lowers 3 to 2 and shows 2, the second
            // lowers it to 1, and the third reaches 0 and takes the else branch. The success
            // screen therefore opens about 3 s after the result.
            final Runnable runnable = new Runnable() {
                int secondsLeft = 3;

                @Override
                public void run() {
                    if (--secondsLeft > 0) {
                        // Without a context, or if formatting fails, a fixed redirect text
                        // replaces the formatted count.
                        if (context != null) {
                            try {
                                commentView.setText(context.getString(R.string.msg_redirecionando_segundos, secondsLeft));
                            } catch (Exception ex) {
                                commentView.setText("Você está sendo redirecionado.");

                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        } else
                            commentView.setText("Você está sendo redirecionado.");

                        if (commentView.getVisibility() == View.GONE)
                            commentView.setVisibility(View.VISIBLE);
                        handler.postDelayed(this, 1000);
                    } else {
                        try {
                            // Implicit intent by action name, carrying the header from
                            // successMessage, the receipt text and the sale's transaction id.
                            Intent it = new Intent("CELCOIN_SUCESSO")
                                    .putExtra("com.utils.Global.EXTRA_MENSAGEM_HEADER", successMessage())
                                    .putExtra("com.utils.Global.EXTRA_MENSAGEM_WEB", receiptMessage)
                                    .putExtra("com.utils.Global.EXTRA_TRANSACAOID", sale.getTransactionId());

                            startActivity(it);
                        } catch (IllegalStateException ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            };

            handler.postDelayed(runnable, 1000);
        } else {
            String mensagemErro = result.getString("mensagemErro");
            // A non-zero confirmation status is shown as an error dialog; no reversal is started
            // from here.
            DialogHelper.showError(getActivity(), statusResposta, mensagemErro);
        }
    }

    /**
     * Triggered by the reconnect button: restarts the SDK and then lets the host decide how to
     * retry the terminal.
     */
    private void reconnectTerminal() {
        abortPayment();
        listener.onTerminalRetry();
    }

    /**
     * Pending callback for both service flows. On success it stores the backend id as text and on
     * the baseDto transaction, then starts the charge. On failure it shows a toast and hands the
     * JSON to the host, but only while a listener is attached.
     */
    private JsonResultListener createPendingCallback() {
        return new JsonResultListener() {
            @Override
            public void onFailure(JSONObject json) {
                if (listener != null) {
                    ToastHelper.show(getActivity(), getString(R.string.msg_erro_pendencia));
                    listener.onPaymentError(json);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Here getString is used, so the fields must be present or this throws into
                    // the catch and no charge starts.
                    JSONObject mensagemAdquirente = new JSONObject()
                            .put("transactionCode", result.getString("transactionCode"))
                            .put("transactionId", result.getString("transactionId"));
                    transactionId = result.getString("transactionId");

                    // getInt parses a numeric string; a non-numeric id throws, and the charge is
                    // not started. The id set here is what cancelSale and confirmPayment later
                    // send.
                    baseDto.getExtra().setTransactionId(result.getInt("transactionId"));

                    // Zero when the service transaction has no installment plan.
                    int parcelas = 0;

                    if (baseDto.getExtra().getInstallmentPlan() != null)
                        parcelas = baseDto.getExtra().getInstallmentPlan().getInstallmentCount();

                    startTerminalTransaction(baseDto.getExtra(), resolveModality(baseDto.getExtra().getPaymentMethod(), parcelas), mensagemAdquirente);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e("EfetivaVendaFragment", ex.getMessage());
                }
            }
        };
    }

    /**
     * Starts the terminal charge. The terminal serial and id come from AppUtils static fields, and
     * the seller id depends on saleType. A new ChargeTransaction is created for each call with
     * this fragment as listener and terminal. The installment count goes to the SDK only when
     * above 1; otherwise 1 is sent, so a plan of 3 sends 3, while a plan of 1 or no plan sends 1.
     */
    private void startTerminalTransaction(Transaction transaction, int modality, JSONObject msgAdquirente) {
        try {
            String terminalSerialNo = AppUtils.terminalSerialNo;
            String id = AppUtils.terminalId;

            String userId;

            // The seller id differs by path: owner seller for services, the other seller id for
            // products.
            if (saleType == OfferType.SERVICO) {
                // serviço
                userId = SessionManager.getCadastroUsuario().getOwnerSellerId();
            } else {
                userId = SessionManager.getCadastroUsuario().getPagzoopSellerId();
            }

            CrashlyticsLogger.logWithLevel(Log.INFO, "EfetivaVendaFragment", "processaPagamento", "mVendaCartao " + AppUtils.toJson(cardSale, new UppercaseEnumTypeAdapterFactory()));

            // The progress shown here is hidden again by showMessage, cancelSale, confirmPayment
            // or abortPayment.
            setLoading(true);

            // Replaces any earlier instance, so abortPayment restarts only the latest charge.
            paymentSdk = new ChargeTransaction();
            paymentSdk.setTerminalListener(this);
            paymentSdk.setTerminal(this);
            // The SDK gets this fragment as terminal listener and terminal, and verifyInitialized
            // runs before charge.
            paymentSdk.verifyInitialized(this);

            if (transaction.getInstallmentPlan() != null && transaction.getInstallmentPlan().getInstallmentCount() > 1) {
                paymentSdk.charge(BigDecimal.valueOf(transaction.getValue()), modality,
                        transaction.getInstallmentPlan().getInstallmentCount(), terminalSerialNo, userId, id, msgAdquirente,
                        transactionId);
            } else {
                paymentSdk.charge(BigDecimal.valueOf(transaction.getValue()), modality, 1, terminalSerialNo, userId, id,
                        msgAdquirente, transactionId);
            }
        } catch (Exception ex) {
            Log.e("onClick exception", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Updates the main and final texts on the UI thread and hides progress. getActivity() must be
     * non-null, which is why callers check getActivity and isAdded first.
     */
    private void showMessage(final String msg, final String comment) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                terminalMessageView.setText(msg);
                finalMessageView.setText(comment);
                if (finalMessageView.getVisibility() == View.GONE)
                    finalMessageView.setVisibility(View.VISIBLE);

                setLoading(false);
            }
        });
    }

    /**
     * Clears the three texts and posts the analytics setup and startPayment to the main looper, so
     * they run after onCreateView returns. terminalController is assigned below, before that
     * posted runnable runs. The reconnect button is hidden and shown again after 15 s.
     */
    public void initFragment() {
        terminalMessageView.setText(null);
        commentView.setText(null);
        finalMessageView.setText(null);

        // Created during onCreateView on the main thread, so the posted runnable runs on the UI
        // thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
                    eventLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());
                    startPayment();
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.i("EfetivaVendaFragment", ex.getMessage());
                }
            }
        });

        terminalController = new TerminalDiscovery(this, getActivity());

        // The reconnect button only appears after 15 seconds
        reconnectButton.setVisibility(View.GONE);
        reconnectButton.setOnClickListener(this);
        // Not cancelled when the view is destroyed; the runnable keeps a reference to the button
        // until it fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reconnectButton.setVisibility(View.VISIBLE);
            }
        }, 15000);
    }

    /**
     * Must run before initFragment, which writes to these views immediately.
     */
    public void bindViews(View view) {
        terminalMessageView = (TextView) view.findViewById(R.id.textViewTerminalMessage);
        commentView = (TextView) view.findViewById(R.id.textViewMessageComment);
        finalMessageView = (TextView) view.findViewById(R.id.textViewMensagemFinal);

        ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumbnail_instrucao);

        reconnectButton = (Button) view.findViewById(R.id.btn_reconectarTerminal);
    }

    /**
     * Restarts the current SDK charge on the UI thread and hides progress one second later.
     * Without an activity nothing happens. If no charge was ever started, the restart throws, the
     * error is only logged, and progress is left as it was.
     */
    public void abortPayment() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        paymentSdk.restart();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setLoading(false);
                            }
                        }, 1000);
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        Log.i("EfetivaVendaFragment", ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The SDK reports Bluetooth off, and TerminalDiscovery is asked to turn it on.
     */
    @Override
    public void onBluetoothDisabled() {
        terminalController.enableBluetooth();
    }

    /**
     * Marks only the row at selectedDeviceIndex as selected, so deviceList must follow the order
     * of the SDK's collection. A missing list or an index out of range is caught and logged.
     */
    @Override
    public void onTerminalSelected(final JSONObject selectedDevice, final Vector<JSONObject> deviceCollection, final int selectedDeviceIndex) {
        if (selectedDevice != null) {
            try {
                for (HashMap<String, Object> device : deviceList) {
                    device.put("selected", false);
                }

                deviceList.get(selectedDeviceIndex).put("selected", true);

                deviceAdapter.notifyDataSetChanged();

                // Discovery is stopped once a terminal has been chosen.
                terminalController.stopMonitoring();
            } catch (Exception ex) {
                Log.e("EfetivaVendaFragment", "deviceSelectedResult", ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    @Override
    public void showMessage(final String message, DisplayAction displayAction, final String comment) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    terminalMessageView.setText(message);

                    if (commentView.getVisibility() == View.GONE)
                        commentView.setVisibility(View.VISIBLE);

                    commentView.setText(comment);
                }
            });
        }
    }

    @Override
    public void onOpen() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }

        });
    }

    /**
     * The terminal payment failed: the failure text is shown if an activity exists, and the
     * backend transaction is reversed with reason "paymentFailed" in either case.
     */
    @Override
    public void onError(final JSONObject errorJSON) {
        Log.i("paymentFailed", errorJSON.toString());

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    finalMessageView.setText(R.string.cobranca_cp_pagamento_falhou);
                    if (finalMessageView.getVisibility() == View.GONE)
                        finalMessageView.setVisibility(View.VISIBLE);
                }
            });
        }

        cancelSale(errorJSON, "paymentFailed");
    }

    /**
     * Delegates progress to the host and does nothing after onDetach clears the listener.
     */
    public void setLoading(boolean loading) {
        if (listener != null)
            listener.setProgressVisible(loading);
    }

    @Override
    public void showState(final String message, DisplayAction displayAction) {
        if (getActivity() != null) {
            if (displayAction == DisplayAction.WAIT_PROCESSING) {
                RequestManager.getInstance(getActivity()).updatePendingStage(RequestManager.PendingStage.CONFIRMACAO);
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    terminalMessageView.setText(message.trim());
                }
            });
        }
    }

    /**
     * Builds the service flow: a recharge for PaymentData or a bill payment for BoletoPayment.
     * Both are marked ready and enabled, get stage FAZIMENTO, and are left inactive, with saleCode
     * taken from the flow. Any other type, or an exception, returns null.
     */
    public AbstractTransaction buildPaymentDialog() {
        AbstractTransaction result = null;

        try {
            if (baseDto instanceof PaymentData) {
                result = RechargeReceipt.createWithListener(getActivity(), (PaymentData) baseDto, createPendingCallback());
                result.setReady(true);
                result.setEnabled(true);
                result.setConfirmationType(RequestManager.PendingStage.FAZIMENTO);
                result.setActive(false);

                saleCode = result.getTransactionId();
            } else if (baseDto instanceof BoletoPayment) {
                result = BillPaymentModel.createWithListener(getActivity(), (BoletoPayment) baseDto, createPendingCallback());
                result.setReady(true);
                result.setEnabled(true);
                result.setConfirmationType(RequestManager.PendingStage.FAZIMENTO);
                result.setActive(false);

                saleCode = result.getTransactionId();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("EfetivaVendaFragment", ex.getMessage());
        }

        return result;
    }

    @Override
    public void onTerminalFound(JSONObject deviceJSON, Vector<JSONObject> terminalDeviceObjects, int objIndex) {
        try {
            HashMap<String, Object> m = new HashMap<>();
            m.put("name", deviceJSON.getString("name"));
            m.put("address", deviceJSON.getString("address"));
            m.put("dateTimeDetected", deviceJSON.getString("dateTimeDetected"));
            m.put("selected", deviceJSON.getBoolean("selected"));

            deviceList.add(m);

            deviceAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e("EfetivaVendaFragment", "updateDeviceListForUserSelecion", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onTerminalListLoaded(final Vector<JSONObject> deviceCollection) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Escolha um Terminal");

            // These rows have no "address", so the adapter's binder hides the subtitle view for
            // them.
            deviceList = new ArrayList<HashMap<String, Object>>();

            final Vector<JSONObject> devices = deviceCollection;

            for (JSONObject device : devices) {
                    HashMap<String, Object> m = new HashMap<>();
                    m.put("name", device.getString("name"));
                    m.put("dateTimeDetected", device.getString("dateTimeDetected"));

                    deviceList.add(m);
            }

            // Maps name, address and detection time to three text views in pin_pad_list_view.
            deviceAdapter = new SimpleAdapter(getActivity(), deviceList, R.layout.pin_pad_list_view,
                    new String[]{"name", "address", "dateTimeDetected"},
                    new int[]{R.id.tv_MainText, R.id.tv_SubText, R.id.tvBtDeviceLastTimeDetected});

            deviceAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    boolean viewDataSet = false;
                    if (data == null) {
                        view.setVisibility(View.GONE);
                        viewDataSet = true;
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                    return viewDataSet;
                }
            });

            // Item 0 is preselected. A tap passes the matching device JSON to selectTerminal and
            // closes the dialog.
            builder.setSingleChoiceItems(deviceAdapter, 0, new DialogInterface.OnClickListener() {

                @Override
                // Selected Device...
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        terminalController.selectTerminal(devices.get(which));
                        dialog.cancel();
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        Log.i("EfetivaVendaFragment", ex.getMessage());
                    }
                }
            });

            builder.setCancelable(true);
            builder.show();
        } catch (Exception ex) {
            Log.e("EfetivaVendaFragment", "showDeviceListForUserSelection", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onClose() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    finalMessageView.setText(R.string.cobraca_cp_pagamento_abortado);
                    if (finalMessageView.getVisibility() == View.GONE)
                        finalMessageView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onSuccess(JSONObject successJSON) {
        Log.i("paymentSuccessful", successJSON.toString());

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    finalMessageView.setText(R.string.cobranca_cp_pagamento_aprovado);
                    if (finalMessageView.getVisibility() == View.GONE)
                        finalMessageView.setVisibility(View.VISIBLE);
                }
            });
        }

        confirmPayment(successJSON);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        if (context instanceof PaymentListener) {
            listener = (PaymentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == reconnectButton) {
            reconnectTerminal();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("com.ws.VendaCartao")) {
                this.cardSale = getArguments().getParcelable("com.ws.VendaCartao");
            }

            if (getArguments().containsKey("com.evroren.celcoin.model.BASE_DTO_EXTRA")) {
                this.baseDto = getArguments().getParcelable("com.evroren.celcoin.model.BASE_DTO_EXTRA");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seller_efetiva_venda_fragment, container, false);

        bindViews(view);
        initFragment();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    //----------------------------------------------------------------
    // Interfaces
    //----------------------------------------------------------------
    public interface PaymentListener {
        /**
         * Called through setLoading to show or hide progress in the host.
         */
        void setProgressVisible(boolean visible);

        /**
         * Called after abortPayment when the reconnect button is pressed.
         */
        void onTerminalRetry();

        /**
         * Receives the failure JSON of the pending service request.
         */
        void onPaymentError(JSONObject payload);
    }
}
