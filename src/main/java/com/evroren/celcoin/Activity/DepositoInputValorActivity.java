/*
 * Takes a deposit amount typed into a money-masked field, checks it against the chosen payment
 * method's rules, and then either asks the server to open a bank-transfer deposit or posts a
 * deposit transaction and opens the screen that shows the returned payment details. Data moves
 * from valueField through validateAmount into one of two network callbacks. Each callback writes
 * response, succeeded and errorMessage on the activity, and its onSuccess then reads them back.
 * depositMethod must be loaded from the launching intent in initViews before any click, and
 * selectedIndex must be set before createDeposit or showDeadlineFragment read it. Every step
 * reports Firebase and Facebook events from the single eventParams bundle, which the fill helpers
 * clear and refill.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.Fragments.DeadlineFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.CurrencyFormatter;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.session.CertificateLoader;
import app.model2.DepositType;
import app.model2.DeviceInfo;
import app.model2.PaymentMethod;
import app.model2.PaymentMethodType;
import app.model2.PendingDeposit;
import app.model2.RequestBuilder;

import java.util.Calendar;
import java.util.Random;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user types a deposit amount for the payment method passed in the launching
 * intent. Bank transfer goes: amount, bank picker, createDeposit, optional pending-deposit dialog,
 * deadline fragment, then onConfirm. The other methods go through a yes/no
 * confirmation first. The shared fields carry state between these steps.
 */
public class DepositoInputValorActivity extends BaseActivity implements DeadlineFragment.DeadlineFragmentListener {

    private TextView subtitleText, instructionText, valueHint, titleText, detailText;
    private EditText valueField;
    private Button confirmButton;
    private FirebaseAnalytics analytics;
    private AppEventsLogger eventLogger;
    /**
     * Shared analytics parameters. Each fill helper clears the bundle and refills it, so an event
     * logs whatever the latest helper or onClick put there.
     */
    private Bundle eventParams = new Bundle();
    /**
     * Last JSON reply from either submitDeposit or createDeposit. Each execute resets it to null
     * before its request, and the matching onSuccess reads it afterwards.
     */
    private JSONObject response;
    private DeadlineFragment deadlineFragment;
    /**
     * Outcome flag for the last request: mensagemErro came back as "null" in submitDeposit, or
     * Status was 0 in createDeposit.
     */
    private boolean succeeded = false;
    private AlertDialog dialog;
    /**
     * configureMethod fills these fields. note holds the method's fee description, and the
     * lotérica branch of submitDeposit passes it on again as tarifaInfo.
     */
    String title = null;
    String message = null;
    String note = null;
    /**
     * Index into depositMethod.getFormsOfDeposit(). The bank picker sets it, and configureMethod
     * sets it to 0 for boleto. It is read by createDeposit, showDeadlineFragment, onConfirm and
     * the boleto extras.
     */
    private int selectedIndex;
    private PaymentMethod depositMethod;
    /**
     * Server error text. sendDepositRequest sets it from mensagemErro and createDeposit's failure
     * branch sets it from Mensagem. The text "null" means no message was sent.
     */
    private String errorMessage;

    private String instruction;

    /**
     * Filled from the reply only in the Brinks Pay and lotérica branches. The boleto and Bitcoin
     * branches declare a local int transactionId that hides this field.
     */
    private String transactionId, barCode, agreement, orderNumber, product, qrCode, transactionToken;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during layout or view setup is only logged, so the activity stays open
        // with whatever views were bound.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_deposito_input_valor);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            bindViews();
            initViews();
        } catch (Exception e) {
            Log.e("DepositoInputValor", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the activity's references to views, loggers, the event bundle, the last reply, the
        // fragment and the payment method once the activity is destroyed.
        super.onDestroy();

        subtitleText = null;
        instructionText = null;
        valueHint = null;
        valueField = null;
        confirmButton = null;
        analytics = null;
        eventLogger = null;
        eventParams = null;
        response = null;
        deadlineFragment = null;
        depositMethod = null;
        dialog = null;
    }

    /**
     * DeadlineFragment calls this after the user accepts the deadline. Bank transfer and Tecban
     * hand the amount text (still masked, e.g. "1.234,56"), selectedIndex and the method to the
     * next screen by intent action. Every other method posts the deposit through submitDeposit.
     */
    @Override
    public void onConfirm() {
        if (depositMethod.getPaymentMediaId() == PaymentMethodType.COMPENSACAO_BANCARIA.getCode()) {
            Bundle bundle = new Bundle();
            bundle.putString("valor", valueField.getText().toString());
            bundle.putInt("com.evroren.celcoin.ws.FORMA_DEPOSITO_INDEX_ID_EXTRA", selectedIndex);
            bundle.putParcelable("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA", depositMethod);

            startActivity(new Intent("CELCOIN_DEPOSITO_BANCO").putExtras(bundle));

            // The field is emptied after handing off, so returning to this screen shows the "0,00"
            // hint rather than the old amount.
            valueField.setText(null);
            valueField.setHint("0,00");

            // Logs with the parameters fillDepositParams set when the deposit was created.
            analytics.logEvent("CONFIRMOU_OPCAO_DE_DEPOSITO", eventParams);
            eventLogger.logEvent("CONFIRMOU_OPCAO_DE_DEPOSITO", eventParams);
        } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.TECBAN.getCode()) {
            Bundle bundle = new Bundle();
            bundle.putString("valor", valueField.getText().toString());
            bundle.putInt("com.evroren.celcoin.ws.FORMA_DEPOSITO_INDEX_ID_EXTRA", selectedIndex);
            bundle.putParcelable("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA", depositMethod);

            startActivity(new Intent("CELCOIN_DEPOSITO_BANCO24HORAS").putExtras(bundle));

            valueField.setText(null);
            valueField.setHint("0,00");

            analytics.logEvent("CONFIRMOU_OPCAO_DE_DEPOSITO", eventParams);
            eventLogger.logEvent("CONFIRMOU_OPCAO_DE_DEPOSITO", eventParams);
        } else {
            submitDeposit();
        }
    }

    @Override
    public void onCancel() {
        // Only closes the deadline dialog. No cancellation event is logged here.
        deadlineFragment.dismiss();

    }

    @Override
    public void onClick(View v) {
        // The button runs validateAmount first. Nothing happens if the amount is rejected, because
        // validateAmount has already shown its own toast.
        if (v == confirmButton) {
            if (validateAmount()) {

                // Bank transfer skips the yes/no dialog and goes to the bank picker. Its event
                // parameters are filled later, in createDeposit's onSuccess or in cancelDeposit.
                if (depositMethod.getPaymentMediaId() == PaymentMethodType.COMPENSACAO_BANCARIA.getCode()) {
                    showBankPicker();
                } else {
                    eventParams.clear();
                    // Only the comma is swapped, so "1.234,56" is logged as "1.234.56".
                    eventParams.putString("Valor", valueField.getText().toString().replace(",", "."));
                    eventParams.putString("Tipo_Deposito", depositMethod.getPaymentMedia());

                    analytics.logEvent("ESCOLHEU_OPCAO_DEPOSITO", eventParams);
                    eventLogger.logEvent("ESCOLHEU_OPCAO_DE_DEPOSITO", eventParams);

                    showConfirmDialog(valueField.getText().toString());
                }
            }
        }
    }

    private void submitDeposit() {

        // Posts the deposit transaction. On success it routes the reply to a screen chosen by the
        // payment method; on failure it shows an error dialog and logs a cancellation.
        new TransactionTask(new TransactionCallback() {
            ProgressDialog progressDialog;

            @Override
            public void onTaskStart() {
                // The wait dialog cannot be dismissed by the user. Only closeProgress removes it.
                progressDialog = ProgressDialog.show(DepositoInputValorActivity.this, "", "Aguarde...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }

            // Exceptions are caught here, so the result handler still runs and sees whatever
            // response and succeeded this request left, or null and false.
            @Override
            public void execute() {
                try {
                    // Resetting first means onSuccess sees null and false, not an earlier
                    // attempt's values, if sendDepositRequest throws before it assigns them.
                    response = null;
                    succeeded = false;
                    sendDepositRequest();
                } catch (Exception e) {
                    // A peer verification failure triggers a reload of the saved certificates
                    // before the exception is logged.
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(DepositoInputValorActivity.this).refresh();
                    }
                    CrashlyticsLogger.logException(e);
                }
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void onError() {
                ToastHelper.show(DepositoInputValorActivity.this, getString(R.string.deposito_input_valor_erro_gerar_boleto));
            }

            @Override
            public void onSuccess() {
                // Three outcomes: no reply at all (error code -1), a reply with an error message,
                // or a success that opens the method's next screen.
                if (response != null) {

                    if (succeeded) {
                        // A missing key in the reply throws here and jumps to the catch, which
                        // skips the field reset below, so the amount stays in the field.
                        try {
                            fillConfirmParams();

                            analytics.logEvent("CONFIRMOU_OPCAO_DE_DEPOSITO", eventParams);
                            eventLogger.logEvent("CONFIRMOU_OPCAO_DE_DEPOSITO", eventParams);

                            // Boleto opens the slip screen with the typed line, due date, fee, the
                            // server's instruction, and the instruction of the selected deposit
                            // form.
                            if (depositMethod.getPaymentMediaId() == PaymentMethodType.BOLETO.getCode()) {
                                String linhaDigitavel = response.getString("linhaDigitavel");
                                String vencimento = response.getString("dataVencimento");
                                int transactionId = response.getInt("transactionId");
                                instruction = response.getString("instrucao");
                                String tarifa = response.getString("tarifa");

                                startActivity(new Intent("CELCOIN_DEPOSITO_BOLETO_2").putExtra("linhaDigitavel", linhaDigitavel)
                                        .putExtra("valor", valueField.getText().toString())
                                        .putExtra("dataVencimento", vencimento)
                                        .putExtra("transactionId", transactionId)
                                        .putExtra("valorTarifa", tarifa)
                                        .putExtra("instrucao", instruction)
                                        .putExtra("com.evroren.celcoin.ws.FORMA_DEPOSITO_INSTRUCAO_EXTRA", depositMethod.getFormsOfDeposit().get(selectedIndex).getInstructions()));
                            } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.BITCOIN.getCode()) {
                                // The time when the reply is handled is passed, with waitingTime,
                                // as the start of the payment window. All numbers go out as
                                // strings.
                                Calendar calendar = Calendar.getInstance();
                                String cryptoAddress = response.getString("address");
                                String btcAmount = response.getString("btcAmount");
                                String qrCodeURL = response.getString("qrcodeUrl");
                                int waitingTime = response.getInt("waitingTime");
                                int transactionId = response.getInt("transactionId");
                                long initialTimeinMS = calendar.getTimeInMillis();

                                startActivity(new Intent("CELCOIN_DEPOSITO_BITCOIN").putExtra("targetWallet", cryptoAddress)
                                        .putExtra("btcAmount", btcAmount)
                                        .putExtra("qrcodeUrl", qrCodeURL)
                                        .putExtra("waitingTime", String.valueOf(waitingTime))
                                        .putExtra("transactionId", String.valueOf(transactionId))
                                        .putExtra("valor", valueField.getText().toString())
                                        .putExtra("initialTimeinMS", String.valueOf(initialTimeinMS)));
                            }  else if (depositMethod.getPaymentMediaId() == PaymentMethodType.BRINKS_PAY.getCode()) {
                                // Brinks Pay values are kept in the activity's fields and sent on
                                // to the partner-store map screen.
                                transactionId = response.getString("transactionId");
                                barCode = response.getString("barCodeBase64");
                                agreement = response.getString("convenio");
                                orderNumber = response.getString("numeroPedido");
                                product = response.getString("produto");
                                qrCode = response.getString("qRCodeBase64");
                                transactionToken = response.getString("token");
                                startActivity(new Intent("CELCOIN_MAPA_LOJAS_CONVENIADAS")
                                        .putExtra("barCodeBase64", barCode)
                                        .putExtra("convenio", agreement)
                                        .putExtra("numeroPedido", orderNumber)
                                        .putExtra("produto", product)
                                        .putExtra("qRCodeBase64", qrCode)
                                        .putExtra("tokenTransacao", transactionToken)
                                        .putExtra("transacaoId", transactionId)
                                        .putExtra("valorTransacao", valueField.getText().toString())
                                        .putExtra("parceiroPecRecId", "1"));

                            } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.LOTERICA.getCode()) {

                                // The lotérica reply has no QR code, so this screen gets only the
                                // agreement, identifier and transaction id, plus the fee note from
                                // configureMethod.
                                transactionId = response.getString("transactionId");
                                agreement = response.getString("convenio");
                                orderNumber = response.getString("identificador");

                                startActivity(new Intent("CELCOIN_TRANSACAO_REDE_CONVENIADA_FINAL_SEM_QR")
                                        .putExtra("convenio", agreement)
                                        .putExtra("numeroPedido", orderNumber)
                                        .putExtra("produto", "45")
                                        .putExtra("transacaoId", transactionId)
                                        .putExtra("valorTransacao", valueField.getText().toString())
                                        .putExtra("parceiroPecRecId", "2")
                                        .putExtra("tarifaInfo", note));
                            }

                            // Runs only when every key needed above was present.
                            valueField.setText(null);
                            valueField.setHint("0,00");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // statusResposta is the error code shown in the dialog. If it is
                            // missing, the JSONException is only printed and no dialog appears.
                            int err = response.getInt("statusResposta");
                            // Android's getString turns a JSON null into the text "null", so this
                            // picks the generic message when the server sent no error text.
                            if (errorMessage.equals("null")) {
                                DialogHelper.showError(DepositoInputValorActivity.this, err, getString(R.string.deposito_input_valor_erro_gerar_boleto));
                                fillCancelParams();
                                eventParams.putString("Motivo", getString(R.string.deposito_input_valor_erro_gerar_boleto));
                                analytics.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
                                eventLogger.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
                            } else {
                                DialogHelper.showError(DepositoInputValorActivity.this, err, errorMessage);
                                fillCancelParams();
                                eventParams.putString("Motivo", errorMessage);
                                analytics.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
                                eventLogger.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No reply was parsed, either because the request threw or because the body
                    // was not JSON, so -1 is shown as the error code.
                    DialogHelper.showError(DepositoInputValorActivity.this, -1, getString(R.string.deposito_input_valor_erro_gerar_boleto));
                    fillCancelParams();
                    eventParams.putString("Motivo", getString(R.string.deposito_input_valor_erro_gerar_boleto));
                    analytics.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
                    eventLogger.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
                }
            }
        }).execute();
    }

    /**
     * Bank-transfer step after a bank is picked. It asks PendingDeposit to open a deposit for the
     * chosen form, the method's bank and the parsed amount, then shows the pending-deposit dialog
     * or goes straight to the deadline fragment.
     */
    private void createDeposit() {

        new TransactionTask(new TransactionCallback() {
            // The progress dialog appears as soon as this callback object is built, so
            // onTaskStart is left empty.
            final ProgressDialog progressDialog = ProgressDialog.show(DepositoInputValorActivity.this, "", "Aguarde...");

            @Override
            public void onTaskStart() {
            }

            @Override
            public void execute() {
                try {
                    response = null;
                    // Dots are removed first and the comma then becomes the decimal point:
                    // "1.234,56" turns into "1234,56" and then 1234.56.
                    response = PendingDeposit.createDeposit(DepositoInputValorActivity.this, depositMethod.getFormsOfDeposit().get(selectedIndex).getId(), depositMethod.getBank().getId(), Double.parseDouble(valueField.getText().toString().replace(".", "").replace(",", ".")));
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(DepositoInputValorActivity.this).refresh();
                    }
                    CrashlyticsLogger.logException(e);
                }
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void onError() {
                ToastHelper.show(DepositoInputValorActivity.this, "Erro ao solicitar depósito");
            }

            @Override
            public void onSuccess() {
                // A null reply means the request or its parsing failed, and the exception was
                // already logged in execute.
                if (response == null) {
                    ToastHelper.show(DepositoInputValorActivity.this, "Erro ao solicitar depósito");
                    return;
                }
                try {
                    int err = response.getInt("Status");
                    // Status 0 is success. Any other value is passed to the error dialog as the
                    // code.
                    succeeded = err == 0;
                    if (succeeded) {
                        // When the server reports an existing pending deposit, the user picks
                        // between viewing it and starting a new one before the deadline fragment
                        // is shown.
                        if (response.getBoolean("IndExisteDepositoPendente")) {
                            showPendingDialog();
                        } else {
                            fillDepositParams();
                            showDeadlineFragment();
                        }
                    } else {
                        try {
                            // ErroId is optional and defaults to -1. A "null" Mensagem falls back
                            // to the fixed error text.
                            errorMessage = response.getString("Mensagem");
                            int errId = -1;
                            if (response.has("ErroId")) {
                                errId = response.getInt("ErroId");
                            }
                            if (errorMessage.equals("null")) {
                                DialogHelper.showErrorWithIcon(DepositoInputValorActivity.this, err, "Erro ao solicitar depósito", errId);
                            } else {
                                DialogHelper.showErrorWithIcon(DepositoInputValorActivity.this, err, errorMessage, errId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }
        }).execute();
    }

    /**
     * The action bar gets a fixed resource title, the header says "Depósito", and the second line
     * shows the method name passed in.
     */
    private void setTitles(String subtitle) {
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_deposito_input_toolbar_gerundio));
        titleText.setText("Depósito");
        detailText.setText(subtitle);
    }

    private void showDeadlineFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is built for the deposit form at selectedIndex, so that index must already
        // point at a valid entry.
        deadlineFragment = DeadlineFragment.newInstance(depositMethod.getFormsOfDeposit().get(selectedIndex));
        deadlineFragment.show(fm, "alerta_prazo_fragment");
    }

    private void initViews() {
        // The money watcher formats typing in the field, and the activity itself handles the
        // button through onClick.
        confirmButton.setOnClickListener(this);
        valueField.addTextChangedListener(TextMasks.createMoneyWatcher(valueField));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without this extra, depositMethod stays null and validateAmount rejects every
            // amount.
            if (bundle.containsKey("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA")) {
                depositMethod = bundle.getParcelable("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA");
                configureMethod(depositMethod);
            }
        }
    }

    private void configureMethod(PaymentMethod method) {
        // Only bank transfer shows the extra hint under the field. A method matching none of these
        // branches keeps the previous title, which starts as null.
        if (method.getPaymentMediaId() == PaymentMethodType.COMPENSACAO_BANCARIA.getCode()) {
            title = getResources().getString(R.string.deposito_input_valor_banco_titulo);
            valueHint.setText(R.string.deposito_banco_valor_hint);
            valueHint.setVisibility(View.VISIBLE);
        } else if (method.getPaymentMediaId() == PaymentMethodType.BOLETO.getCode()) {
            // Boleto always uses the first deposit form.
            selectedIndex = 0;
            title = getResources().getString(R.string.deposito_input_valor_boleto_titulo);
        } else if (method.getPaymentMediaId() == PaymentMethodType.BITCOIN.getCode()) {
            title = getResources().getString(R.string.deposito_input_valor_bitcoin_titulo);
        } else if (method.getPaymentMediaId() == PaymentMethodType.TECBAN.getCode()) {
            title = getResources().getString(R.string.deposito_input_valor_banco24horas);
        } else if (method.getPaymentMediaId() == PaymentMethodType.LOTERICA.getCode()) {
            title = getResources().getString(R.string.deposito_input_valor_loterica_titulo);
        } else if (method.getPaymentMediaId() == PaymentMethodType.BRINKS_PAY.getCode()) {
            title = getResources().getString(R.string.deposito_input_valor_brinkspay_titulo);
        }

        String messageLabel = getResources().getString(R.string.deposito_input_valor_importante_lbl);
        note = method.getFeeDescription();
        // With a fee description this becomes label + fee + "<br /><br />" + disclaimer, and
        // without one it is label + disclaimer. It is rendered as HTML below.
        message = messageLabel + (note == null ? method.getDisclaimer() : note + "<br /><br />" + method.getDisclaimer());
        subtitleText.setText(title);
        instructionText.setText(Html.fromHtml(message));

        setTitles(method.getName());
    }

    private void bindViews() {
        subtitleText = findViewById(R.id.deposito_input_subtitulo);
        instructionText = findViewById(R.id.deposito_input_instrucao);
        valueField = findViewById(R.id.deposito_edt_valor);
        confirmButton = findViewById(R.id.deposito_btn_confirmar);
        valueHint = findViewById(R.id.deposito_edt_valor_hint);
        titleText = findViewById(R.id.txt_depositar_titulo_1);
        detailText = findViewById(R.id.txt_depositar_titulo_2);
        // Both loggers are created here, so bindViews must run before any event is logged.
        analytics = FirebaseAnalytics.getInstance(this);
        eventLogger = AppEventsLogger.newLogger(this);
    }

    private void showBankPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.deposito_titulo_forma_deposito_banco);
        // The click listener is null because each row sets its own listener in getView.
        builder.setAdapter(createMethodAdapter(), null);
        // Dismissing the picker without choosing a bank is logged as a user cancellation.
        builder.setOnCancelListener(dialogInterface -> onBankPickerCancel(dialogInterface));
        dialog = builder.create();
        dialog.show();
    }

    private ListAdapter createMethodAdapter() {
        // Lists the method's deposit forms by name. A tap stores the row position and starts
        // createDeposit.
        return new ArrayAdapter<DepositType>(getApplicationContext(), R.layout.tipo_deposito_item, depositMethod.getFormsOfDeposit()) {
            ViewHolder holder;

            private void onItemClick(int position, View v) {
                // The index is stored before createDeposit, because createDeposit reads it to find
                // the form id.
                selectedIndex = position;
                createDeposit();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Title and click handler are bound for the current position every time a row is shown.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.tipo_deposito_item, null);
                    holder = new ViewHolder();
                    holder.title = convertView.findViewById(R.id.txt_tipo_deposito_titulo);
                    holder.container = convertView.findViewById(R.id.btn_meio_deposito_item);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setText(depositMethod.getFormsOfDeposit().get(position).getDepositTypeName());
                // A new listener is bound on every call, so a recycled row always reports its
                // current position.
                holder.container.setOnClickListener(v -> onItemClick(position, v));
                return convertView;
            }

            class ViewHolder {
                TextView title;
                RelativeLayout container;
            }
        };
    }

    /**
     * Boleto goes through the deadline fragment, which comes back through onConfirm.
     * Tecban opens its screen at once without a form index. Other methods post straight away.
     */
    private void onConfirmYes(DialogInterface dialog, int id) {
        // The dialog is closed before branching, so the boleto deadline fragment or the progress
        // dialog is not shown over it.
        dialog.dismiss();
        if (depositMethod.getPaymentMediaId() == PaymentMethodType.BOLETO.getCode()) {
            showDeadlineFragment();
        } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.TECBAN.getCode()) {
            Bundle bundle = new Bundle();
            bundle.putString("valor", valueField.getText().toString());
            bundle.putParcelable("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA", depositMethod);

            startActivity(new Intent("CELCOIN_DEPOSITO_BANCO24HORAS").putExtras(bundle));

            valueField.setText(null);
            valueField.setHint("0,00");

            analytics.logEvent("CONFIRMOU_OPCAO_DE_DEPOSITO", eventParams);
            eventLogger.logEvent("CONFIRMOU_OPCAO_DE_DEPOSITO", eventParams);
        } else {
            submitDeposit();
        }
    }

    private void onConfirmNo(DialogInterface dialog, int id) {
        // "Não" only logs the cancellation. The amount stays in the field.
        fillCancelParams();
        eventParams.putString("Motivo", "Operacao cancelada pelo usuario");
        analytics.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
        eventLogger.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
    }

    private void onBankPickerCancel(DialogInterface dialog) {
        // Logs with the generic method name from fillDepositParams, not the boleto/Bitcoin labels
        // used by fillCancelParams.
        cancelDeposit();
        dialog.dismiss();
    }

    private void fillDepositParams() {
        // Works for any method, because the type comes from getPaymentMedia rather than a fixed
        // label.
        eventParams.clear();
        eventParams.putString("Valor", valueField.getText().toString().replace(",", "."));
        eventParams.putString("Tipo_Deposito", depositMethod.getPaymentMedia());
    }

    private void openPendingDeposits(DialogInterface dialog, int id) {
        // The flag is passed as the text "true", not as a boolean extra.
        startActivity(new Intent(this, DepositoActivity.class).putExtra("visualizasDepositoPendentes", "true"));
    }

    private void fillCancelParams() {
        // Only boleto and Bitcoin get a Tipo_Deposito value here. Other methods log just the
        // amount.
        eventParams.clear();
        eventParams.putString("Valor", valueField.getText().toString().replace(",", "."));

        if (depositMethod.getPaymentMediaId() == PaymentMethodType.BOLETO.getCode()) {
            eventParams.putString("Tipo_Deposito", "Boleto");
        } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.BITCOIN.getCode()) {
            eventParams.putString("Tipo_Deposito", "Bitcoin");
        }
    }

    private void fillConfirmParams() {
        // As in fillCancelParams, Metodo and Tipo_Deposito are set only for boleto and Bitcoin.
        eventParams.clear();
        eventParams.putString("Valor", valueField.getText().toString().replace(",", "."));

        if (depositMethod.getPaymentMediaId() == PaymentMethodType.BOLETO.getCode()) {
            eventParams.putString("Metodo", "Boleto");
            eventParams.putString("Tipo_Deposito", "Boleto");
        } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.BITCOIN.getCode()) {
            eventParams.putString("Metodo", "Bitcoin");
            eventParams.putString("Tipo_Deposito", "Bitcoin");
        }
    }

    private void onNewDepositChosen(DialogInterface dialog, int id) {
        // Continues as if there were no pending deposit: event parameters are set and the deadline
        // fragment opens.
        fillDepositParams();
        showDeadlineFragment();
    }

    private void showConfirmDialog(String amount) {
        // Each method picks its own title and a message with the typed amount put into the format
        // string. A method outside these branches gets only the buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);

        if (depositMethod.getPaymentMediaId() == PaymentMethodType.BOLETO.getCode()) {
            builder.setTitle(getString(R.string.deposito_input_valor_dialog_confirma_titulo_boleto));
            builder.setMessage(String.format(getString(R.string.deposito_input_valor_dialog_message_boleto), amount));
        } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.BITCOIN.getCode()) {
            builder.setTitle(getString(R.string.deposito_input_valor_dialog_confirma_titulo_bitcoin));
            builder.setMessage(String.format(getString(R.string.deposito_input_valor_dialog_message_bitcoin), amount));
        } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.BRINKS_PAY.getCode()) {
            builder.setTitle(getString(R.string.deposito_input_valor_dialog_confirma_titulo_deposito));
            builder.setMessage(String.format(getString(R.string.deposito_input_valor_dialog_message_brinkspay), amount));
        } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.LOTERICA.getCode()) {
            builder.setTitle(getString(R.string.deposito_input_valor_dialog_confirma_titulo_deposito));
            builder.setMessage(String.format(getString(R.string.deposito_input_valor_dialog_message_loterica), amount));
        } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.TECBAN.getCode()) {
            builder.setTitle(getString(R.string.deposito_input_valor_dialog_confirma_titulo_deposito));
            builder.setMessage(String.format(getString(R.string.deposito_input_valor_dialog_message_tecban), amount));
        }

        // "Sim" runs onConfirmYes and "Não" runs onConfirmNo.
        builder.setPositiveButton("Sim", (dialogInterface, i) -> onConfirmYes(dialogInterface, i));
        builder.setNegativeButton("Não", (dialogInterface, i) -> onConfirmNo(dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void sendDepositRequest() throws Exception {
        try {
            // The OAuth pair comes from the stored config and is sent inside the oAuth object.
            String token = getConfig().get("CfgToken");
            String accessToken = getConfig().get("CfgAccessToken");

            // Same parse as createDeposit: "50,00" becomes 50.0.
            double value = Double.parseDouble(valueField.getText().toString().replace(".", "").replace(",", "."));
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The address is taken from the current Wi-Fi connection and formatted as dotted text.
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setDevice(DeviceInfo.create(null, this));
            JSONObject aparelho = requestBuilder.toLegacyDeviceJson();

            Random r = new Random();
            // nextInt(999999) returns 0 to 999998, so the external id ranges from 1 to 999999.
            int id = r.nextInt(999999) + 1;

            JSONObject object = new JSONObject();
            JSONObject oauth = new JSONObject();
            oauth.put("Token", token);
            oauth.put("AccessToken", accessToken);
            object.put("oAuth", oauth);
            object.put("enderecoIp", ip);
            object.put("transacaoIdExterno", String.valueOf(id));
            object.put("tipoTransacao", "DEPOSIT");
            object.put("versao", "v1.0");
            object.put("codigoMoeda", "986");
            object.put("codigoLoja", "APPUSUARIO");
            object.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());
            // Only boleto and Bitcoin get a short description. The other methods send none.
            if (depositMethod.getPaymentMediaId() == PaymentMethodType.BOLETO.getCode()) {
                object.put("descricaoCurta", "Dep. Boleto");
            } else if (depositMethod.getPaymentMediaId() == PaymentMethodType.BITCOIN.getCode()) {
                object.put("descricaoCurta", "Dep. Bitcoin");
            }
            object.put("meioPagamentoId", String.valueOf(depositMethod.getPaymentMediaId()));
            object.put("valor", value);

            // The device block is added only when it has at least one field.
            if (aparelho.length() > 0) {
                object.put("Aparelho", aparelho);
            }

            CertificateLoader.reportSavedList(DepositoInputValorActivity.this);
            String reposta = HttpRequests.httpPostSimple(AppUtils.DEPOSIT_URL, object.toString());

            // response is set before mensagemErro is read. If that key is missing, response stays
            // non-null with succeeded false, and onSuccess takes the failure branch.
            response = new JSONObject(reposta);

            errorMessage = response.getString("mensagemErro");
            // Success means the server sent mensagemErro as null, which Android's getString
            // returns as "null".
            succeeded = errorMessage.equals("null");
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            // Rethrows with the message only, so execute's SSLPeerUnverifiedException
            // check does not match exceptions coming through here.
            throw new Exception(e.getMessage());
        }
    }

    private void cancelDeposit() {
        // Called when the bank picker is cancelled. It uses the same amount and type parameters as
        // a new deposit, plus the cancellation reason.
        fillDepositParams();
        eventParams.putString("Motivo", "Operacao cancelada pelo usuario");
        analytics.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
        eventLogger.logEvent("CANCELOU_OPCAO_DE_DEPOSITO", eventParams);
    }

    private boolean validateAmount() {
        try {
            // Returns true only for a non-empty amount, a loaded method, a non-zero value and a
            // value at or above the method's minimum. Tecban adds its own cash rules. Any parse
            // error returns false.
            String amount = valueField.getText().toString();

            if (amount.length() <= 0) {
                ToastHelper.show(this, getString(R.string.deposito_input_valor_obrigatorio));
                return false;
            }

            // The masked text "1.234,56" becomes 1234.56 before the checks.
            double value = Double.parseDouble(amount.replace(".", "").replace(",", "."));

            // Without a method, the flow skips every check and reaches the final return false.
            if (depositMethod != null) {
                if (value == 0) {
                    ToastHelper.show(this, getString(R.string.deposito_input_valor_obrigatorio));
                    return false;
                }

                if (value < depositMethod.getMinimumValue()) {
                    ToastHelper.show(this, String.format(getString(R.string.deposito_input_valor_menor_minimo), CurrencyFormatter.format(depositMethod.getMinimumValue())));
                    return false;
                }

                if (depositMethod.getPaymentMediaId() == PaymentMethodType.TECBAN.getCode()) {

                    // Cash-in accepts only whole amounts that are multiples of 10, at least 20 and not 30
                    if (Math.round(value) != value) {
                        ToastHelper.show(this, String.format(getString(R.string.deposito_input_valor_cashin_erro_valor_quebrado)));
                        return false;
                    }
                    int valor = (int) value;
                    if (valor < 20 || valor == 30) {
                        ToastHelper.show(this, String.format(getString(R.string.deposito_input_valor_cashin_valor_nao_permitido)));
                        return false;
                    }

                    // Being divisible by both 5 and 2 means the amount is a multiple of 10. For
                    // example, 45 fails because 45 % 2 is 1.
                    int resto5 = valor % 5;
                    int resto2 = valor % 2;
                    if (resto5 != 0 || resto2 != 0) {
                        ToastHelper.show(this, String.format(getString(R.string.deposito_input_valor_cashin_valor_nao_permitido)));
                        return false;
                    }
                }

                return true;
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("DepositoInputValor", e.getMessage());
        }
        return false;
    }

    private void showPendingDialog() throws JSONException {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
        builder.setTitle(getString(R.string.deposito_input_valor_dialog_deposito_pendente_titulo));

        // The server's Mensagem is shown when it is not empty. Otherwise the dialog uses the
        // built-in pending-deposit text.
        if (!response.getString("Mensagem").isEmpty() && !response.getString("Mensagem").equalsIgnoreCase("")) {
            builder.setMessage(response.getString("Mensagem"));
        } else {
            builder.setMessage(getString(R.string.deposito_input_valor_dialog_depoisto_pendente_message));
        }
        // "Visualizar depósitos" opens the pending list, and "Novo depósito" continues with this
        // deposit through onNewDepositChosen.
        builder.setPositiveButton("Visualizar depósitos", (dialogInterface, i) -> openPendingDeposits(dialogInterface, i));
        builder.setNegativeButton("Novo depósito", (dialogInterface, i) -> onNewDepositChosen(dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
}
