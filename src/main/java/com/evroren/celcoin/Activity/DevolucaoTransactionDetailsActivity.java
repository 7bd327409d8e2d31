/*
 * Shows the details of a received transaction passed in the intent and lets the user refund all or
 * part of it. onCreate binds the views, reads the Transacao parcelable, sets up the amount field
 * and fills the read-only labels. The continue button validates the typed amount and opens a PIN
 * dialog. When the PIN is confirmed, onPinEntered builds a request id, then a Cancellation from
 * the typed amount, the description and the transaction id label, and hands it to RequestManager.
 * The shared transactionDetails field must be loaded before any method that reads its amount.
 */
package com.evroren.celcoin.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.Transacao;
import app.network.CurrencyFormatter;
import app.network.DialogHelper;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.payment.Cancellation;
import app.inappmessage.actions.RefundPix;
import app.session.AbstractTransaction;
import app.session.RequestManager;
import app.session.SessionManager;

public class DevolucaoTransactionDetailsActivity extends BaseActivity implements ConfirmaPinDialogFragment.PinConfirmListener {
    private Transacao transactionDetails;
    private Button continueButton;
    private EditText amountEdit, descriptionEdit;
    private TextView transactionIdText, descriptionText, dateTimeText, institutionText, documentText, amountText, nameText;
    /**
     * Set only in onPinEntered, just before buildRefundRequest passes it into the Cancellation; it
     * stays empty until a PIN is confirmed.
     */
    private String requestId = "";

    private void focusAndShowKeyboard(View view){
        // The soft keyboard is forced visible only when the view actually took focus.
        if(view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Opens the PIN dialog with the amount to refund; the dialog reports back through
     * onPinEntered. Its fields are assigned on the dialog object after show is called.
     */
    private void showConfirmation(String titulo, double valor){
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        ConfirmaPinDialogFragment confirmationDialog = new ConfirmaPinDialogFragment();
        confirmationDialog.show(supportFragmentManager, "fragment_edit_name");
        confirmationDialog.transactionValue = valor;
        confirmationDialog.titleText = "Confirmação";
        confirmationDialog.messageHtml = titulo;
        confirmationDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.RETIRADA;
    }

    private void initViews() {
        setupContinueButton();

        // The parsing elsewhere in this class assumes the field holds text like 1.234,56, with
        // dots as thousand separators and a comma for decimals.
        amountEdit.addTextChangedListener(TextMasks.createMoneyWatcher(amountEdit));

        // Prefills the full original amount, so the default is a full refund; a zero or negative
        // amount leaves the field empty.
        if (transactionDetails.getValor() > 0) {
            amountEdit.setText(CurrencyFormatter.format(transactionDetails.getValor()));
        }

        focusAndShowKeyboard(amountEdit);
    }

    private void loadTransactionDetails() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            transactionDetails = extras.getParcelable("TRANSACTION_DETAILS");
        }
    }

    private void setupContinueButton() {
        continueButton.setOnClickListener(this);
    }

    private void populateFields() {
        // A non-positive amount is treated as a load failure, and the user is asked to reload the
        // screen instead of seeing the amount.
        if (transactionDetails.getValor() > 0.0) {
            amountText.setText(String.format(getResources().getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(transactionDetails.getValor())));
        } else {
            DialogHelper.show(this, "Erro ao carregar valor",
                    "Por favor, recarregue a tela", "Entendi", 0);
        }

        // Shows the ISPB and the institution name joined by a dash, or only the ISPB when the name
        // is empty.
        if (!TextUtils.isEmpty(transactionDetails.getInstituicaoDebito())) {
            institutionText.setText(transactionDetails.getIspbDebito() + "-" + transactionDetails.getInstituicaoDebito());
        } else {
            institutionText.setText(String.valueOf(transactionDetails.getIspbDebito()));
        }

        if (!TextUtils.isEmpty(transactionDetails.getCpfCnpjDebito())) {
            // Documents of up to 11 characters are treated as CPF: characters 3 to 8 are kept and
            // the rest masked, so 12345678901 becomes ***456789** before formatting, with more
            // asterisks added around the result. Longer documents are masked by AppUtils instead.
            if (transactionDetails.getCpfCnpjDebito().length() <= 11) {
                StringBuilder dados = new StringBuilder();
                CharSequence chararray = transactionDetails.getCpfCnpjDebito().subSequence(3, 9);
                dados.append("***").append(chararray).append("**");
                documentText.setText("***" + TextMasks.formatCpf(dados.toString()) + "**");
            } else {
                documentText.setText(AppUtils.maskDocument(TextMasks.formatDocument(transactionDetails.getCpfCnpjDebito())));
            }
        }

        // String.valueOf turns a null value into the text null rather than throwing.
        dateTimeText.setText(String.valueOf(transactionDetails.getData()));
        transactionIdText.setText(String.valueOf(transactionDetails.getTransacaoId()));
        descriptionText.setText(String.valueOf(transactionDetails.getDescricao()));
        nameText.setText(String.valueOf(transactionDetails.getNomeDebito()));
    }

    private void bindViews() {
        continueButton = (Button) findViewById(R.id.devolucao_btn_continuar);
        amountEdit = (EditText) findViewById(R.id.devolucao_edt_valor_devolucao_pix);
        transactionIdText = (TextView) findViewById(R.id.devolucao_txt_transacaoid);
        descriptionText = (TextView) findViewById(R.id.devolucao_txt_descricao);
        dateTimeText = (TextView) findViewById(R.id.devolucao_txt_data_hora);
        documentText = (TextView) findViewById(R.id.devolucao_txt_documento);
        institutionText = (TextView) findViewById(R.id.devolucao_txt_instituicao);
        amountText = (TextView) findViewById(R.id.devolucao_txt_valor);
        nameText = (TextView) findViewById(R.id.devolucao_txt_nome);
        descriptionEdit = (EditText) findViewById(R.id.devolucao_edt_descricao);
    }

    private boolean validateAmount() {
        if (TextUtils.isEmpty(amountEdit.getText().toString())) {
            amountEdit.setError(getString(R.string.devolucao_erro_valor_vazio));
            focusAndShowKeyboard(amountEdit);
            return false;
        }

        // Converts the Brazilian format to a double: 1.234,56 loses its dots to become 1234,56,
        // then the comma becomes a point, giving 1234.56. Malformed text throws
        // NumberFormatException, which onContinueClicked catches.
        double value = Double.parseDouble(amountEdit.getText().toString().replace(".","").replace(",","."));

        if (value <= 0) {
            amountEdit.setError("Valor inválido");
            AppUtils.requestFieldFocus(DevolucaoTransactionDetailsActivity.this, amountEdit);
            return false;
        } else if (value > transactionDetails.getValor()){
            amountEdit.setError(getString(R.string.devolucao_erro_valor_limite));
            focusAndShowKeyboard(amountEdit);
            return false;
        } else {
            return true;
        }
    }

    private void onContinueClicked() {
        try {
            if (validateAmount()) {
                showConfirmation("Devolução", Double.parseDouble(amountEdit.getText().toString().replace(".","").replace(",",".")));
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("DEVOLUCAO_DETAILS", "onClickContinuar: ", e);
        }
    }

    public AbstractTransaction buildRefundRequest() {
        // The id is read back from the label that populateFields filled, so that label must hold a
        // plain integer or parseInt throws.
        int transactionId = Integer.parseInt(transactionIdText.getText().toString());
        String description = descriptionEdit.getText().toString();
        double valorTransacao = Double.parseDouble(amountEdit.getText().toString().replace(".","").replace(",","."));

        // requestId must already have been set by onPinEntered, because it is passed into the
        // Cancellation here.
        Cancellation refundRequest = new Cancellation(valorTransacao, requestId);
        refundRequest.setTransactionId(transactionId);
        refundRequest.setReason(description);
        refundRequest.setOriginalAmount(transactionDetails.getValor());

        return RefundPix.create(DevolucaoTransactionDetailsActivity.this, refundRequest);
    }

    @Override
    public void onClick(View v) {
        // The button's listener is this activity, set in setupContinueButton, so its clicks arrive
        // here.
        if(v == continueButton) {
            onContinueClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews must run first because every later step uses the bound fields.
        // loadTransactionDetails must come before initViews and populateFields, which read the
        // amount. If the intent has no extras, transactionDetails stays null and the resulting
        // exception is logged by the catch.
        setContentView(R.layout.activity_devolucao_transaction_details);
        super.onCreate(savedInstanceState);
        try{
            bindViews();
            loadTransactionDetails();
            initViews();
            populateFields();
        } catch (Exception e){
            CrashlyticsLogger.logException(e);
            Log.e("DEVOLUCAO_DETAILS", "onCreate", e);
        }
    }

    /*
     * PinConfirmListener implementation.
     */
    @Override
    public void onPinEntered(boolean result, String userPin) {
        // A false result means the PIN was not confirmed, and nothing is sent.
        if (result) {
            RequestBuilder session = new RequestBuilder(AppUtils.encryptionKey, AppUtils.encryptionIv, userPin);
            // The id is built from the app key, the IV and the PIN before buildRefundRequest runs,
            // because the request reads this field.
            this.requestId = session.build();

            RequestManager requestManager = RequestManager.forTransaction(DevolucaoTransactionDetailsActivity.this, buildRefundRequest());
            requestManager.executeTransaction();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// A new SessionManager is created for this activity on every resume.
    	new SessionManager(this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
