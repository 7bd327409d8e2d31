/*
 * Collects the card's CVV for an emergency aid withdrawal and submits the payment. onCreate reads
 * a model2 CardTransaction from the "auxilioEmergencial" extra, labels the screen with the card's
 * last four digits and shows the withdrawal, fee and debit amounts. When continue is pressed with
 * a network and a non-empty CVV, onClick copies the card data, CVV, amounts, reason, CPF and
 * action into a payment CardTransaction. goToNextScreen then wraps that transaction, through
 * createPayment, in an EmergencyAidOperation that RequestManager executes. The fee info icon opens
 * a dialog that its own button dismisses.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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

import app.session.AbstractTransaction;
import app.session.RequestManager;
import app.inappmessage.actions.EmergencyAidOperation;
import app.network.ConnectionHelper;
import app.network.DialogHelper;
import app.network.TextMasks;
import app.model2.CardTransaction;
import app.payment.Consumer;

public class AuxilioEmergencialCvvActivity extends BaseToolbarActivity {
    private Button continueButton;
    private EditText cvvEdit;
    private Bundle intentExtras;
    private FirebaseAnalytics analytics;
    private Bundle eventParams = new Bundle();
    private TextView benefitText, cvvHintText, withdrawalValueText, feeText, debitText;
    private ImageView feeInfoIcon;
    /**
     * Data received from the previous screen; read for the labels, for the amounts shown and for
     * the fields copied on continue.
     */
    private CardTransaction auxilioData;
    /**
     * Payment-side transaction created in initViews and filled only in onClick, just before
     * createPayment reads it.
     */
    private app.payment.CardTransaction transaction;

    private void initViews() {
        getSupportActionBar().setTitle(this.getString(R.string.aux_emerg_titulo_actionbar));

        // Empty when the card number is null or empty; otherwise its last four characters, e.g.
        // "1234567890123456" gives "3456".
        String fourDigits = lastDigits(auxilioData.getCardNumber());

        // Appends to whatever text the layout already gives these labels.
        benefitText.setText(benefitText.getText()+" "+fourDigits);
        cvvHintText.setText(cvvHintText.getText()+" "+fourDigits);

        // The "999" mask is applied as the user types; validateCvv itself checks only that the
        // field is not empty.
        cvvEdit.addTextChangedListener(TextMasks.createMaskWatcher("999", cvvEdit));

        transaction = new app.payment.CardTransaction();
        continueButton.setOnClickListener(this);

        feeInfoIcon.setOnClickListener(this);
    }

    private void bindViews() {
        analytics = FirebaseAnalytics.getInstance(this);
        benefitText = (TextView) this.findViewById(R.id.txt_beneficio_localizado);
        cvvHintText = (TextView) this.findViewById(R.id.txt_entre_cvv);
        cvvEdit = (EditText) this.findViewById(R.id.edt_cvv);
        continueButton = (Button) this.findViewById(R.id.btn_continuar);
        feeInfoIcon = (ImageView) this.findViewById(R.id.ic_info_taxa_processamento);
    }

    private void goToNextScreen() {
        eventParams.clear();
        analytics.logEvent("AVANÇOU_CAIXATEM_BTN3", eventParams);
        RequestManager
                .forTransaction(this, createPayment())
                .executeTransaction();
    }

    private void showValues() {
        // Two decimals with the dot swapped for a comma, e.g. 105.27 becomes "105,27".
        withdrawalValueText.setText(String.format("%.2f", auxilioData.getWithdrawalValue()).replace(".",","));
        feeText.setText(String.format("%.2f", auxilioData.getFeeValue()).replace(".",","));
        debitText.setText(String.format("%.2f", auxilioData.getChargedAmount()).replace(".",","));
    }

    private void bindValueViews() {
        withdrawalValueText = (TextView) this.findViewById(R.id.txt_valor_saque);
        feeText = (TextView) this.findViewById(R.id.txt_valor_taxa_conveniencia);
        debitText = (TextView) this.findViewById(R.id.txt_valor_debito);
    }


    /**
     * Returns true only for a non-empty CVV; on empty it marks the field with an error and focuses
     * it, and any exception is logged and treated as invalid.
     */
    private boolean validateCvv() {

        try {
            if (TextUtils.isEmpty(cvvEdit.getText())) {
                cvvEdit.setError(getString(R.string.aux_emerg_cvv_obrigatorio));
                requestFocusAndShowKeyboard(cvvEdit);
                return false;
            }

            return true;
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "AuxEmergencialCvvValidarCvv: ");
        }
        return false;
    }

    private String lastDigits(String str){
        if(!TextUtils.isEmpty(str))
            return str.substring(str.length() - 4);
        return "";
    }

    private void requestFocusAndShowKeyboard(View view) {
        boolean gotFocus = view.requestFocus();
        if (gotFocus) {
            // The keyboard is forced visible only when the field actually took focus.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Called by goToNextScreen after onClick has filled transaction; the phone comes from the
     * "CfgConfigGeral" preferences under "CfgTelefoneCadastro".
     */
    public AbstractTransaction createPayment() {
        SharedPreferences configs = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        String phone = configs.getString("CfgTelefoneCadastro", null);

        // The amount is the withdrawal value onClick copied into the transaction.
        EmergencyAidOperation aidOperation = EmergencyAidOperation.create(this, transaction.getAmount(), transaction);
        aidOperation.setCardTransaction(transaction);
        // Drops the first three characters of the stored phone, e.g. a 14-character value keeps
        // its last 11.
        aidOperation.setPhoneNumber(phone.substring(3, phone.length()));

        return aidOperation;
    }

    @Override
    public void onClick(View view) {
        if (view == continueButton) {
            // Offline, the click stops here unless promptEnableWifi returns true.
            boolean hasNetwork = ConnectionHelper.isNetworkConnected(this);
            if (!hasNetwork && !ConnectionHelper.promptEnableWifi(this)) {
                return;
            }

            if(!validateCvv()) return;

            eventParams.clear();
            analytics.logEvent("INFORMOU_CVV_CAIXATEM", eventParams);

            // These fields must be set before goToNextScreen, because createPayment builds the
            // operation from this object and its amount.
            transaction.setCardNumber(auxilioData.getCardNumber());
            transaction.setSecurityCode(cvvEdit.getText().toString());
            transaction.setExpiry(auxilioData.getExpiry());
            transaction.setAmount(auxilioData.getWithdrawalValue());
            transaction.setChargedAmount(auxilioData.getChargedAmount());
            transaction.setReason(auxilioData.getReason());

            // The CPF from the received data travels as the consumer's document.
            Consumer consumer = new Consumer();
            consumer.setDocument(auxilioData.getCpf());

            transaction.setConsumer(consumer);
            transaction.setAction(auxilioData.getAction());

            goToNextScreen();
        } else if (view == feeInfoIcon) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_taxa_processamento_saque_caixa_tem, null);
            dialogBuilder.setView(dialogView);

            Button buttonContinuar = (Button) dialogView.findViewById(R.id.btn_continuar);
            final AlertDialog alertDialog = dialogBuilder.create();

            // The dialog's own continue button only closes it.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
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
        this.setContentView(R.layout.activity_auxilio_emergencial_cvv);
        try {
            intentExtras = getIntent().getExtras();
            // Without extras nothing is bound, so the buttons get no listeners and the amounts
            // stay as the layout defines them.
            if (intentExtras != null) {
                auxilioData = intentExtras.getParcelable("auxilioEmergencial");

                SharedPreferences configs = this.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

                // bindViews must run before initViews, which uses those views and auxilioData; the
                // value views are bound separately just before showValues fills them.
                bindViews();
                initViews();

                bindValueViews();
                showValues();
            }
        } catch (Exception e) {
            // Any failure during setup is logged and a generic error dialog is shown.
            CrashlyticsLogger.logExceptionWithMessage(e,"AuxEmergencialCvvonCreate: ");
            DialogHelper.show(this, null, "Erro inesperado", "OK", -1);
        }
    }

}
