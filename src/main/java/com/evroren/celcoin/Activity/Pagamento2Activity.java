/*
 * Lets the user pay a bill from its barcode, amount and due date. When the launching Intent flags
 * CIP data, it also shows the payer, the beneficiary, the amount breakdown and the amount limits,
 * all read from the same Intent. onCreate reads the extras, bindViews finds the views, and
 * initViews fills them, attaches the input masks and requests the payment rules that decide
 * whether a card option is offered. Cash goes through validateInput and then a PIN dialog, whose
 * onPinEntered callback turns the PIN into a token and sends the transaction built by
 * buildPaymentRequest. Card goes through validateInput and hands the card flow a request with the
 * debit option applied. The value field holds comma-decimal text without thousand dots, and every
 * parser here turns that text into a double.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;

import app.model.types.AccountKind;
import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.RequestBuilder;
import app.session.RequestManager;
import app.session.AbstractTransaction;
import app.inappmessage.actions.BillPaymentModel;
import app.net.callbacks.JsonResultListener;
import app.model.DataModel;
import app.model2.PaymentRuleList;
import app.model2.LabelValue;
import app.model2.PaymentOption;
import app.payment.BoletoPayment;
import com.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class Pagamento2Activity extends BaseToolbarActivity implements View.OnClickListener, ConfirmaPinDialogFragment.PinConfirmListener {


/**
 * Reused for every analytics event: cleared before each use, and nulled by clearBundle in
 * onDestroy.
 */
private Bundle analyticsBundle;
private FirebaseAnalytics analytics;
private AppEventsLogger logger;
/**
 * Rules from the last successful rules response; read by the card button and passed whole to the
 * card payment flow.
 */
private ArrayList<PaymentOption> paymentRules;

private EditText valueEdit, dueDateEdit, barcodeEdit;

private TextView barcodeText, acceptLabel, bankText, beneficiaryNameView, beneficiaryTaxIdView, payerNameView, payerTaxIdView, originalValueView, interestValueView, fineValueView, discountValueView, calculatedValueView;


private RelativeLayout barcodeLayout, acceptLayout;

private TableLayout valuesTable;

private CheckBox acceptCheckBox;

private TextWatcher valueWatcher;

private Button cashButton, cardButton;

private LinearLayout paymentMethodsPanel, loadingPanel, errorPanel;

private double amount;

private String phone, payee, dueDateText, barcode;

/**
 * Token derived from the PIN in onPinEntered; it stays "" until a PIN is confirmed, and
 * buildPaymentRequest passes its current value into every request.
 */
private String paymentToken;
/**
 * Chooses the CIP layout, the FC account type, the FC rules operation and the extra amount checks
 * in validateInput; set from the "TemDadosCIP" extra.
 */
private boolean hasCipData;
/**
 * When false under CIP data, the value field is locked and a positive updatedAmount must be
 * matched exactly.
 */
public boolean canEditAmount;
public int queryProtocolId;

public String payerTaxIdText;
public String payerNameText;

public String beneficiaryTaxIdText;
public String beneficiaryNameText;

public double interestAmount;
public double maxAmount;
public double minAmount;
public double fineAmount;
public double nominalAmount;
public double updatedAmount;
public double totalDeduction;


public String allows24x7;
public String settlementDate;

/**
 * retryCount counts user-triggered reloads; once it reaches retryLimit, a failed rules load falls
 * back to the payment methods without the card button instead of the error panel.
 */
private int retryLimit, retryCount;

/**
 * Defaults used until onCreate reads the extras: no CIP data, editable amount and no protocol id.
 * A retry limit of 1 allows one reload before falling back.
 */
public Pagamento2Activity() {
	analyticsBundle = new Bundle();
	paymentToken = "";
	hasCipData = false;
	canEditAmount = true;
	queryProtocolId = 0;
	retryLimit = 1;
	retryCount = 0;
}


/**
 * Clears and releases the analytics bundle on destroy; any exception is reported to Crashlytics
 * rather than thrown out of onDestroy.
 */
private void clearBundle() {
	try {
		if(analyticsBundle != null) {
			analyticsBundle.clear();
			analyticsBundle = null;
		}
	} catch (Exception e) {
		FirebaseCrashlytics.getInstance().recordException(e);
		FirebaseCrashlytics.getInstance().log("clearBundle: erro ao limpar bundle | onDestroy ");
	}
}

/**
 * Label/value pairs describing the bill for the card payment flow, in an FC or CC variant
 * depending on hasCipData.
 */
private ArrayList<LabelValue> buildDetails() {
	if (hasCipData)
		return buildFcDetails();

	return buildCcDetails();
}

private ArrayList<LabelValue> buildCcDetails() {
	ArrayList<LabelValue> list = new ArrayList<LabelValue>();

	// Field text such as "537,12" becomes "537.12" and then the double 537.12. Text that isn't a
	// number throws NumberFormatException here, because no catch surrounds it.
	double paymentValue = Double.parseDouble(valueEdit.getText().toString().replace(".", "").replace(",", "."));
	String formattedValue = CurrencyFormatter.format(paymentValue);

	list.add(new LabelValue(getString(R.string.pagamento_detalhes_tipo_conta), getString(R.string.pagamento_detalhes_tipo_conta_cc)));
	// The CC variant labels the beneficiary with payee from the Intent, while the FC variant shows
	// the text of bankText.
	list.add(new LabelValue(getString(R.string.pagamento_detalhes_cedente), payee));
	list.add(new LabelValue(getString(R.string.pagamento_detalhes_linha_digitavel), barcodeText.getText().toString()));
	list.add(new LabelValue(getString(R.string.pagamento_detalhes_data_vencimento), dueDateEdit.getText().toString()));
	list.add(new LabelValue(getString(R.string.pagamento_detalhes_valor), formattedValue));

	return list;
}

private ArrayList<LabelValue> buildFcDetails() {
	ArrayList<LabelValue> list = new ArrayList<LabelValue>();

	double paymentValue = Double.parseDouble(valueEdit.getText().toString().replace(".", "").replace(",", "."));
	String formattedValue = CurrencyFormatter.format(paymentValue);

	list.add(new LabelValue(getString(R.string.pagamento_detalhes_tipo_conta), getString(R.string.pagamento_detalhes_tipo_conta_fc)));
	list.add(new LabelValue(getString(R.string.pagamento_detalhes_banco_emissor), bankText.getText().toString()));
	list.add(new LabelValue(getString(R.string.pagamento_detalhes_linha_digitavel), barcodeText.getText().toString()));
	list.add(new LabelValue(getString(R.string.pagamento_detalhes_data_vencimento), dueDateEdit.getText().toString()));
	list.add(new LabelValue(getString(R.string.pagamento_detalhes_valor), formattedValue));

	return list;
}

private void hideCardButton() {
	cardButton.setVisibility(View.GONE);
}

private void hideErrorPanel() {
	errorPanel.setVisibility(View.GONE);
}

private void hidePaymentMethods() {
	paymentMethodsPanel.setVisibility(View.GONE);
}

private void hideLoadingPanel() {
	loadingPanel.setVisibility(View.GONE);
}

/**
 * Scrolls the whole form so the payment methods panel below it comes into view.
 */
private void scrollToPaymentMethods() {
	NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll_pagamento_2);
	scrollView.fullScroll(130);
}

/**
 * Both payment buttons follow the acceptance checkbox: enabled only while it is checked.
 */
private void updateButtonsEnabled() {
	boolean checked = acceptCheckBox.isChecked();

	cardButton.setEnabled(checked);
	cashButton.setEnabled(checked);
}

/**
 * Shows the loading panel, then asks the server for payment rules with the FC or CC operation code
 * chosen by hasCipData. The response decides between the methods panel and onRulesFailed.
 */
private void loadPaymentRules() {
	try {
		showLoadingPanel();

		DataModel model = DataModel.create(this, new JsonResultListener() {

		@Override
		public void onSuccess(JSONObject json) {
			onRulesFailed();
		}

		@Override
		public void onFailure(JSONObject json) {
			// Rules are used only when the response holds a non-empty "ListaRegraPagamentos"
			// array. A missing key makes org.json throw, which the catch below turns into
			// onRulesFailed, like an empty array.
			try {

				if (json != null
						&&
						(json.getJSONArray("ListaRegraPagamentos") != null) &&
						json.getJSONArray("ListaRegraPagamentos").length() > 0) {

					showPaymentMethods();

					PaymentRuleList rulesArray = new PaymentRuleList(json.getJSONArray("ListaRegraPagamentos"));
					paymentRules = rulesArray.getRules();

					// The card button appears only if at least one loaded rule allows card
					// payment; otherwise only cash is offered.
					if(AppUtils.hasCardPaymentRule(paymentRules))
						showCardButton();
					else
						hideCardButton();
				} else {
					onRulesFailed();
				}

			} catch (Exception e) {
				Log.e("PagamentoConta",e.getMessage());
				onRulesFailed();
			}
		}

		}, hasCipData ? RequestManager.OperationCode.BILL_PAYMENTFC : RequestManager.OperationCode.BILL_PAYMENTCC);

		RequestManager.forRequest(this, model).start();

	} catch (Exception e) {
		Log.e("PagamentoConta", e.getMessage());
	}
}

/**
 * The keyboard mode is changed only when the view actually took focus.
 */
private void focusAndShowKeyboard(final View view) {
	if(view.requestFocus()) {
		getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}

/**
 * With retryLimit 1: the first failure (retryCount 0) shows the error panel with its reload
 * action. After one reload retryCount is 1, so a second failure shows the methods with the card
 * hidden and leaves cash available.
 */
private void onRulesFailed() {
	if(retryCount >= retryLimit) {
		hideCardButton();
		showPaymentMethods();
	}
	else {
		showErrorPanel();
	}
}

/**
 * Explains the late-payment case when the acceptance label is tapped; the single button just
 * cancels the dialog.
 */
private void showLateWarning() {

	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
	builder.setTitle("Pagamento fora do horário de recebimento");
	builder.setMessage("O horário de pagamento para essa conta foi excedido.\nO pagamento será efetuado na data informada.");

	builder.setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int wich) {
			dialog.cancel();
		}
	});

	Dialog dialog = builder.create();
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.show();
}

/**
 * Opens the PIN dialog, whose result comes back through onPinEntered. The fields are set right
 * after show(), whose fragment transaction is committed asynchronously and so has not run yet when
 * they are assigned.
 */
private void showConfirmation(String message, Double transactionValue) {
	FragmentManager fm = getSupportFragmentManager();
	ConfirmaPinDialogFragment confirmaPinDialog = new ConfirmaPinDialogFragment();

	confirmaPinDialog.show(fm, "fragment_edit_name");

	confirmaPinDialog.transactionValue = transactionValue;
	confirmaPinDialog.titleText = "Confirmação";
	confirmaPinDialog.messageHtml = message;
	confirmaPinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
}

private void showCardButton() {
	cardButton.setVisibility(View.VISIBLE);
}

/**
 * Each of the three show methods for the loading, error and methods panels hides the other two, so
 * after any of them exactly one panel is visible.
 */
private void showErrorPanel() {
	hideLoadingPanel();
	hidePaymentMethods();
	errorPanel.setVisibility(View.VISIBLE);
}

private void showPaymentMethods() {

	hideLoadingPanel();
	hideErrorPanel();
	paymentMethodsPanel.setVisibility(View.VISIBLE);

	// The scroll is posted with a 1000 ms delay on a Handler of the current thread, so it runs
	// after this visibility change rather than inside it.
	new Handler().postDelayed(new Runnable() {
		public void run() {
			scrollToPaymentMethods();
		}
	}, 1000);
}

private void showLoadingPanel() {
	hidePaymentMethods();
	hideErrorPanel();
	loadingPanel.setVisibility(View.VISIBLE);
}

/**
 * Fills the form from the fields read in onCreate and installs the date and value masks. It ends
 * by starting the rules request, so it must run after bindViews.
 */
private void initViews() {
	String acceptText = getString(R.string.pagamento_desc_aceita24x7);

	barcodeText.setText(barcode);

	if (!payee.equalsIgnoreCase("null") || !payee.equalsIgnoreCase(""))
		bankText.setText(payee);

	// dueDateText is taken as yyyyMMdd, for example "12345678" becomes "78/56/1234". The text is
	// set before the date watcher is attached, so the mask does not reformat it.
	dueDateEdit.setText(dueDateText.substring(6) + "/" + dueDateText.substring(4, 6) + "/" + dueDateText.substring(0, 4));
	dueDateEdit.setSelection(dueDateEdit.getText().toString().length());

	// Configuração da ToolBar
	getSupportActionBar().setTitle("Pagar conta");

	// Manipulação do campo Data
	dueDateEdit.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {


			// Only insertions are handled (count > 0); deletions leave the text as typed.
			if (count > 0) {

				// Index of the last character. The cases 1, 2, 4 and 5 react when the text reaches
				// 2, 3, 5 or 6 characters, around the day and month separators.
				int length = s.toString().length() - 1;

				String formattedStr = s.toString();
				String lastCharStr = "";

				lastCharStr = lastCharStr + formattedStr.charAt(length);

				// remove text change
				switch (length) {
					case 1: {

						// The watcher detaches itself before rewriting the text, because its own
						// setText would otherwise call onTextChanged again. It reattaches
						// afterwards and puts the cursor at the end.
						dueDateEdit.removeTextChangedListener(this);
						//deleta o texto anterior
						dueDateEdit.setText("");
						//chama o metodo que formata e recebe o retorno
						formattedStr = AppUtils.formatDateInput(formattedStr);
						// adiciona / ao texto
						formattedStr = formattedStr + lastCharStr + "/";
						dueDateEdit.setText(formattedStr);
						dueDateEdit.setSelection(dueDateEdit.getText().length());
						dueDateEdit.addTextChangedListener(this);
						break;
					}
					case 2: {

						dueDateEdit.removeTextChangedListener(this);
						//deleta o texto anterior
						dueDateEdit.setText("");
						//chama o metodo que formata e recebe o retorno
						formattedStr = AppUtils.formatDateInput(formattedStr);
						// adiciona / ao texto
						formattedStr = formattedStr + "/" + lastCharStr;
						dueDateEdit.setText(formattedStr);
						dueDateEdit.setSelection(dueDateEdit.getText().length());
						dueDateEdit.addTextChangedListener(this);
						break;
					}
					case 4: {

						dueDateEdit.removeTextChangedListener(this);
						dueDateEdit.setText("");
						formattedStr = AppUtils.formatDateInput(formattedStr);
						formattedStr = formattedStr + lastCharStr + "/";
						dueDateEdit.setText(formattedStr);
						dueDateEdit.setSelection(dueDateEdit.getText().length());
						dueDateEdit.addTextChangedListener(this);
						break;
					}
					case 5:
						dueDateEdit.removeTextChangedListener(this);
						dueDateEdit.setText("");
						formattedStr = AppUtils.formatDateInput(formattedStr);
						dueDateEdit.setText(formattedStr + "/" + lastCharStr);
						dueDateEdit.setSelection(dueDateEdit.getText().length());
						dueDateEdit.addTextChangedListener(this);
						break;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}


	});

	// Listeners
	cashButton.setOnClickListener(this);
	cardButton.setOnClickListener(this);
	acceptCheckBox.setOnClickListener(this);
	acceptLabel.setOnClickListener(this);
	// Initial focus goes to the bank/description field, the first field validateInput checks.
	bankText.requestFocus();


	// Checkbox e label "Aceita 24x7"
	if (allows24x7.equals("S")) {
		acceptLayout.setVisibility(View.VISIBLE);
		acceptLabel.setText(acceptText + " " + settlementDate);
	} else {
		acceptLayout.setVisibility(View.GONE);
	}


	// Dados exclusivos do pagamento com dados CIP
	if (hasCipData) {

		// CIP layout: the amount breakdown table replaces the barcode row, and the due date is
		// fixed by the data.
		barcodeLayout.setVisibility(View.GONE);
		valuesTable.setVisibility(View.VISIBLE);

		beneficiaryNameView.setText(beneficiaryNameText);
		beneficiaryTaxIdView.setText(beneficiaryTaxIdText);
		payerNameView.setText(payerNameText);
		payerTaxIdView.setText(payerTaxIdText);

		dueDateEdit.setEnabled(false);
		dueDateEdit.setFocusable(false);

		// Each breakdown amount is written only when positive, so zero amounts keep whatever the
		// layout shows.
		if(nominalAmount > 0.0)
		originalValueView.setText(CurrencyFormatter.format(nominalAmount));

		if(interestAmount > 0.0)
		interestValueView.setText(CurrencyFormatter.format(interestAmount));

		if(fineAmount > 0.0)
		fineValueView.setText(CurrencyFormatter.format(fineAmount));

		if(totalDeduction > 0.0)
		discountValueView.setText(CurrencyFormatter.format(totalDeduction));

		if (!canEditAmount) {
			valueEdit.setEnabled(false);
			valueEdit.setFocusable(false);
		} else {
			valueEdit.setEnabled(true);
			valueEdit.setFocusable(true);
		}

		// The prefill prefers the updated CIP amount and otherwise uses the Intent amount. The
		// dots are stripped so the text has the comma-decimal form that formatValueInput and the
		// parsers expect.
		if(updatedAmount > 0.0) {
			calculatedValueView.setText(CurrencyFormatter.format(updatedAmount));
			valueEdit.setText(CurrencyFormatter.format(updatedAmount).replace(".", ""));
			valueEdit.setSelection(valueEdit.getText().length());
		}
		else {
			valueEdit.setText(CurrencyFormatter.format(amount).replace(".", ""));
			valueEdit.setSelection(valueEdit.getText().length());
		}
	}

	// Dados exclusivos do pagamento sem dados CIP
	else {

		// Non-CIP layout: the barcode is shown but locked, the due date is editable and the
		// breakdown table is hidden.
		barcodeEdit.setText(barcode);
		barcodeEdit.setEnabled(false);
		barcodeEdit.setFocusable(false);

		dueDateEdit.setEnabled(true);
		dueDateEdit.setFocusable(true);

		valuesTable.setVisibility(View.GONE);
		barcodeLayout.setVisibility(View.VISIBLE);

		valueEdit.setText(CurrencyFormatter.format(amount).replace(".", ""));
		valueEdit.setSelection(valueEdit.getText().length());
	}

	// Attached only after the value field has been prefilled, so the prefill is not reshaped by
	// formatValueInput.
	valueWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Cálculo Dinâmico de formatação do Valor (real) do pagamento
			formatValueInput();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	valueEdit.addTextChangedListener(valueWatcher);

	// Carrega regras de pagamento
	loadPaymentRules();
}

/**
 * Looks up every view used later and creates the analytics loggers; it must run before initViews,
 * which dereferences these fields.
 */
private void bindViews() {
	// Inicialização dos componentes visuais PRINCIPAIS da Activity
	barcodeText = (TextView) findViewById(R.id.pagamentos2_txt_linha_digitavel);
	bankText = (TextView) findViewById(R.id.pagamentos2_txt_banco_recebedor);
	barcodeEdit = (EditText) findViewById(R.id.pagamentos2_edt_linha_digitavel);
	dueDateEdit = (EditText) findViewById(R.id.pagamentos2_edt_venct);
	valueEdit = (EditText) findViewById(R.id.pagamentos2_edt_valor);
	cashButton = (Button) findViewById(R.id.btn_pagamento_dinheiro);
	cardButton = (Button) findViewById(R.id.btn_pagamento_cartao);

	beneficiaryNameView = (TextView) findViewById(R.id.pagamentos2_nome_beneficiario);
	beneficiaryTaxIdView = (TextView) findViewById(R.id.pagamentos2_cpf_cnpj_beneficiario);
	payerNameView = (TextView) findViewById(R.id.pagamentos2_nome_sacado);
	payerTaxIdView = (TextView) findViewById(R.id.pagamentos2_cpf_cnpj_sacado);

	barcodeLayout = (RelativeLayout) findViewById(R.id.pagamentos2_rl_linha_digitavel);

	originalValueView = (TextView) findViewById(R.id.pagamentos2_valor_original);
	interestValueView = (TextView) findViewById(R.id.pagamentos2_valor_juros);
	fineValueView = (TextView) findViewById(R.id.pagamentos2_valor_multa);
	discountValueView = (TextView) findViewById(R.id.pagamentos2_valor_desconto);
	calculatedValueView = (TextView) findViewById(R.id.pagamentos2_valor_calculado);

	valuesTable = (TableLayout) findViewById(R.id.pagamentos2_tableLayout);

	acceptCheckBox = (CheckBox) findViewById(R.id.pagamento2_check_aceita24x7);
	acceptLayout = (RelativeLayout) findViewById(R.id.pagamentos2_rl_aceita24x7);
	acceptLabel = (TextView) findViewById(R.id.lbl_aceita24x7);

	paymentMethodsPanel = (LinearLayout) findViewById(R.id.painel_formas_pagamento);
	loadingPanel = (LinearLayout) findViewById(R.id.painel_load_pagamento);
	errorPanel = (LinearLayout) findViewById(R.id.painel_erro_forma_pagamento);

	analytics = FirebaseAnalytics.getInstance(this);

	logger = AppEventsLogger.newLogger(this);
}

@SuppressLint({ "NewApi", "InlinedApi" })
private void showCashConfirmation() {
	// Parsed from the field the same way as in buildDetails, so the PIN dialog shows the exact
	// amount that will be sent.
	double transactionValue = Double.parseDouble(valueEdit.getText().toString().replace(".", "").replace(",", "."));

	String message = "Cedente: " + payee + getString(R.string.quebra_linha_html) + "Valor: R$ " + CurrencyFormatter.format(transactionValue);

	showConfirmation(message, transactionValue);
}

/**
 * Checks in order: description present, value positive, CIP amount limits, then a strict due date.
 * It stops at the first failure, marking that field and focusing it. Any unexpected exception,
 * such as unparseable value text, makes it return false.
 */
@SuppressLint("SimpleDateFormat")
private boolean validateInput()
{
	try
	{
		double value = Double.parseDouble(valueEdit.getText().toString().replace(".", "").replace(",", "."));
		String description = bankText.getText().toString();
		String dueDate = dueDateEdit.getText().toString();

		if(description.length() <= 0)
		{
			bankText.setError("Descrição inválida");
			focusAndShowKeyboard(bankText);

			return false;
		}

		if(value <= 0)
		{
			valueEdit.setError("Valor inválido");
			focusAndShowKeyboard(valueEdit);

			return false;
		}


		if(hasCipData)
		{
			// An editable CIP amount that differs from the updated amount must stay within the
			// bounds, and a bound of zero means none. For example, with min 10 and max 100,
			// entering 120 or 5 is rejected, while 50 passes.
			if(canEditAmount && (value != updatedAmount))
			{
				if( (maxAmount > 0.0) && (value > maxAmount))
				{
					valueEdit.setError("Valor não permitido");
					focusAndShowKeyboard(valueEdit);

					return false;
				}

				if( (minAmount > 0.0) && (value < minAmount))
				{
					valueEdit.setError("Valor não permitido");
					focusAndShowKeyboard(valueEdit);

					return false;
				}
			}

			// A locked CIP amount must equal the positive updated amount exactly (double
			// comparison).
			if(!canEditAmount && (updatedAmount > 0.0) && (value != updatedAmount))
			{
				valueEdit.setError("Valor não permitido");
				focusAndShowKeyboard(valueEdit);

				return false;
			}
		}


		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		// Strict parsing rejects dates that don't exist, such as 31/02, instead of rolling them
		// over.
		sdf.setLenient(false);

		try
		{
			sdf.parse(dueDate);
		}
		catch (ParseException e)
		{
			dueDateEdit.setError("Data inválida");
			focusAndShowKeyboard(dueDateEdit);

			return false;
		}

		return true;
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}

	return false;
}

/**
 * Assembles the bill request from the current form and state. The barcode loses spaces, line
 * breaks and dots, and the date is converted to compact form. The phone drops its first three
 * characters, and the account type is FC with CIP data, CC otherwise.
 */
public BoletoPayment buildPaymentRequest() {
	//Aqui já preenche o param a ser passado para a conclusão da transacao.
	SharedPreferences settings = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
	phone = settings.getString("CfgTelefoneCadastro", null);

	String barcodeValue = barcodeText.getText().toString().replaceAll(" ", "").replaceAll("\n", "").replace(".", "");

	double value = Double.parseDouble(valueEdit.getText().toString().replace(".", "").replace(",", "."));
	String dueDate = DateUtils.toCompactDate(dueDateEdit.getText().toString());

	BoletoPayment request = new BoletoPayment(value, paymentToken);

	request.setBarcode(barcodeValue);
	request.setDueDate(dueDate);
	request.setHolderPhone(phone.substring(3, phone.length()));

	request.setQueryProtocolId(queryProtocolId);

	request.setAccountTypeId((hasCipData ? AccountKind.FC : AccountKind.CC).getValue());

	return request;
}

/**
 * Wraps a fresh payment request in a transaction marked ready; onPinEntered calls it only after
 * setting paymentToken, so the token is included.
 */
public AbstractTransaction buildTransaction() {

	AbstractTransaction transaction = BillPaymentModel.createFromTag(this, buildPaymentRequest(), "v3.0");
	transaction.setReady(true);
	return transaction;
}

@Override
public void onPinEntered(boolean success, String pin) {
	if (success) {
		// Gera o Token do PIN que será utilizado na conclusão da transacao
		RequestBuilder pinRequest = new RequestBuilder(AppUtils.pinKey, AppUtils.pinIv, pin);
		paymentToken = pinRequest.build();

		// ----------- Bloco de eventos de analytics
		analyticsBundle.clear();
		analyticsBundle.putString("Cedente", payee);
		analyticsBundle.putString("Valor", valueEdit.getText().toString().replace(".", "").replace(",", "."));
		analytics.logEvent("CONFIRMOU_PAGAMENTO_DE_CONTA", analyticsBundle);
		logger.logEvent("CONFIRMOU_PAGAMENTO_DE_CONTA", analyticsBundle);
		// ---------------------------

		RequestManager.forTransaction(this, buildTransaction()).execute();
	}
	else {
		// ----------- Bloco de eventos de analytics
		analyticsBundle.clear();
		analyticsBundle.putString("Cedente", payee);
		analyticsBundle.putString("Valor", valueEdit.getText().toString().replace(".", "").replace(",", "."));
		analytics.logEvent("CANCELOU_PAGAMENTO_DE_CONTA", analyticsBundle);
		logger.logEvent("CANCELOU_PAGAMENTO_DE_CONTA", analyticsBundle);
		// ---------------------------
	}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
}

@Override
public void onClick(View view)
{
	// The checks are independent ifs, so each click runs only the branch matching its view. Both
	// payment branches require validateInput to pass first.
	if(view == cashButton && validateInput())
		showCashConfirmation();


	if(view == cardButton && validateInput())
	{
		if (AppUtils.isCardPaymentAvailable())
		{
			// buildPaymentRequest builds a new object on each call, so the request the debit option
			// is applied to is kept and passed to startCardPayment.
			PaymentOption option = PaymentOption.findDebit(paymentRules);
			BoletoPayment request = buildPaymentRequest();
			PaymentOption.applyToBuilder(request, option);

			AppUtils.startCardPayment(this, request, paymentRules, buildDetails());
		}
		else
			AppUtils.showCardPaymentUnavailable(this);
	}

	if(view == acceptCheckBox)
		updateButtonsEnabled();


	if(view == acceptLabel)
		showLateWarning();

}

@Override
public void onCreate(Bundle bundle ) {
	super.onCreate(bundle);
	setContentView(R.layout.pagamentos_2);

	try {
		String cfgToken = getConfig().get("CfgToken");
		String cfgAcessToken = getConfig().get("CfgAccessToken");

		//recupera os parametros da activity anterior
		Bundle extras = getIntent().getExtras();

		amount = extras.getDouble("valor");
		payee = extras.getString("cedente");
		dueDateText = extras.getString("dataVencimento");
		barcode = extras.getString("codigoBarras");
		// hasCipData and the CIP amounts must be read before bindViews and initViews, which
		// depend on them for layout and validation.
		hasCipData = extras.getBoolean("TemDadosCIP");
		queryProtocolId = extras.getInt("protocoloIdConsulta", 0);
		allows24x7 = extras.getString("indPermite24x7", "N");
		settlementDate = extras.getString("dataLiquidacao");

		if (hasCipData) {

			payerTaxIdText = extras.getString("CpfCnpjSacado");
			payerNameText = extras.getString("NomeSacado");

			beneficiaryTaxIdText = extras.getString("CpfCnpjBeneficiario");
			beneficiaryNameText = extras.getString("NomeBeneficiario");

			extras.getDouble("ValorDescontoCalculado");
			interestAmount = extras.getDouble("ValorJurosCalculado");
			maxAmount = extras.getDouble("ValorMaximoPagamento");
			minAmount = extras.getDouble("ValorMinimoPagamento");
			fineAmount = extras.getDouble("ValorMultaCalculado");
			nominalAmount = extras.getDouble("ValorNominal");
			updatedAmount = extras.getDouble("ValorPagamentoAtualizado");
			totalDeduction = extras.getDouble("ValorTotalAbatimento");
			extras.getDouble("ValorTotalAcrescimo");

			canEditAmount = extras.getBoolean("IndPermiteAlterarValor");
		}

		bindViews();
		initViews();

	} catch (Exception e) {

	}
}

@Override
protected void onDestroy()
{
	// desvincula views, etc..
	try
	{
		// Releases the analytics objects and view references. super.onDestroy runs in finally, so
		// it is reached even if clearing throws.
		clearBundle();

		analytics = null;
		logger = null;
		paymentRules = null;

		valueEdit = null;
		dueDateEdit = null;
		barcodeEdit = null;

		barcodeText = null;
		acceptLabel = null;
		bankText = null;

		barcodeLayout = null;

		beneficiaryNameView = null;
		beneficiaryTaxIdView = null;
		payerNameView = null;
		payerTaxIdView = null;

		originalValueView = null;
		interestValueView = null;
		fineValueView = null;
		discountValueView = null;
		calculatedValueView = null;
		valuesTable = null;
		acceptCheckBox = null;
		acceptLayout = null;
		valueWatcher = null;
		cashButton = null;
		cardButton = null;
		paymentMethodsPanel = null;
		loadingPanel = null;
		errorPanel = null;
	}
	catch(Exception e)
	{
		FirebaseCrashlytics.getInstance().recordException(e);
		FirebaseCrashlytics.getInstance().log("onDestroy: erro ao limpar variaveis ");
	}
	finally
	{
		super.onDestroy();
	}
}

@Override
protected void onPause() {
	super.onPause();
}

@Override
protected void onResume() {
	super.onResume();
}

/**
 * Reload action from the error panel. Counting the retry first lets a further failure reach the
 * fallback in onRulesFailed. Its public (View) signature fits a layout click handler.
 */
public void recarregarRegraPagamento(View view) {
	retryCount++;
	loadPaymentRules();
}

/**
 * Keeps the value field as a cents mask, with the comma always two digits from the end. The case
 * is the text length minus one, so only lengths 1 to 10 are reshaped. Empty or longer text falls
 * to default and is left as it is. Each case detaches valueWatcher before setText so the rewrite
 * doesn't re-enter, then reattaches it and moves the cursor to the end.
 */
public void formatValueInput() {
	String amountText;
	switch (valueEdit.getText().toString().length() - 1) {
		case 0: {
			amountText = valueEdit.getText().toString().replace(".", "");
			StringBuffer valor = new StringBuffer(amountText);
			// One character, for example "5": ",0" is inserted before it, giving ",05", which is
			// shown as "0,05".
			valor.insert(amountText.length() - 1, ",0");
			amountText = valor.toString();
			valueEdit.removeTextChangedListener(valueWatcher);
			valueEdit.setText("0" + amountText);
			valueEdit.setSelection(valueEdit.getText().length());
			valueEdit.addTextChangedListener(valueWatcher);
			break;
		}
		// Two characters, for example "05" or "0," after the cents are deleted: the separators are
		// stripped, a single digit left gets a leading zero, and the comma goes two from the end.
		case 1: {
			amountText = valueEdit.getText().toString().replace(".", "").replace(",", "");
			if (amountText.length() < 2) amountText = "0" + amountText;
			StringBuffer valor = new StringBuffer(amountText);
			valor.insert(amountText.length() - 2, ",");
			amountText = valor.toString();
			valueEdit.removeTextChangedListener(valueWatcher);
			valueEdit.setText("0" + amountText);
			valueEdit.setSelection(valueEdit.getText().length());
			valueEdit.addTextChangedListener(valueWatcher);
			break;
		}
		case 2: {
			// Three characters, for example "0,5" after deleting from "0,53": without the comma it
			// is "05", the comma goes at index 0 giving ",05", and a leading zero makes "0,05".
			amountText = valueEdit.getText().toString().replace(",", "");
			StringBuffer valor = new StringBuffer(amountText);
			valor.insert(amountText.length() - 2, ",");
			amountText = valor.toString();
			valueEdit.removeTextChangedListener(valueWatcher);
			valueEdit.setText("0" + amountText);
			valueEdit.setSelection(valueEdit.getText().length());
			valueEdit.addTextChangedListener(valueWatcher);
			break;
		}
		case 3: {
			// Four characters, for example "5,3" → "53" → "0,53", or "53,7" → "537" → "5,37". No
			// leading zero is added here.
			amountText = valueEdit.getText().toString().replace(",", "");
			StringBuffer valor = new StringBuffer(amountText);
			valor.insert(amountText.length() - 2, ",");
			amountText = valor.toString();
			valueEdit.removeTextChangedListener(valueWatcher);
			valueEdit.setText("" + amountText);
			valueEdit.setSelection(valueEdit.getText().length());
			valueEdit.addTextChangedListener(valueWatcher);
			break;
		}
		case 4: {
			String firstChar;

			// Five characters, for example "0,053" after typing 3 into "0,05": without the comma
			// it is "0053".
			amountText = valueEdit.getText().toString().replace(",", "");
			firstChar = "" + amountText.charAt(0);
			// A leading zero is dropped before the comma moves, so "0053" becomes "053" and then
			// "0,53". Without a leading zero, "5,371" becomes "5371" and then "53,71".
			if (firstChar.equals("0")) {

				amountText = amountText.substring(1, amountText.length());
				StringBuffer valor = new StringBuffer(amountText);
				valor.insert(amountText.length() - 2, ",");
				amountText = valor.toString();

				valueEdit.removeTextChangedListener(valueWatcher);
				valueEdit.setText("" + amountText);
				valueEdit.setSelection(valueEdit.getText().length());
				valueEdit.addTextChangedListener(valueWatcher);
			} else {
				amountText = valueEdit.getText().toString().replace(",", "");
				StringBuffer valor = new StringBuffer(amountText);
				valor.insert(amountText.length() - 2, ",");
				amountText = valor.toString();
				valueEdit.removeTextChangedListener(valueWatcher);
				valueEdit.setText("" + amountText);
				valueEdit.setSelection(valueEdit.getText().length());
				valueEdit.addTextChangedListener(valueWatcher);
			}
			break;
		}
		case 5: {
			// Six characters and up, for example "53,712" → "53712" → "537,12"; the comma simply
			// moves two places from the end.
			amountText = valueEdit.getText().toString().replace(",", "");
			StringBuffer valor = new StringBuffer(amountText);
			valor.insert(amountText.length() - 2, ",");
			amountText = valor.toString();
			valueEdit.removeTextChangedListener(valueWatcher);
			valueEdit.setText("" + amountText);
			valueEdit.setSelection(valueEdit.getText().length());
			valueEdit.addTextChangedListener(valueWatcher);
			break;
		}
		case 6: {
			amountText = valueEdit.getText().toString().replace(",", "");
			StringBuffer valor = new StringBuffer(amountText);
			valor.insert(amountText.length() - 2, ",");
			amountText = valor.toString();
			valueEdit.removeTextChangedListener(valueWatcher);
			valueEdit.setText("" + amountText);
			valueEdit.setSelection(valueEdit.getText().length());
			valueEdit.addTextChangedListener(valueWatcher);
			break;
		}
		case 7: {
			amountText = valueEdit.getText().toString().replace(",", "");
			StringBuffer valor = new StringBuffer(amountText);
			valor.insert(amountText.length() - 2, ",");
			amountText = valor.toString();
			valueEdit.removeTextChangedListener(valueWatcher);
			valueEdit.setText("" + amountText);
			valueEdit.setSelection(valueEdit.getText().length());
			valueEdit.addTextChangedListener(valueWatcher);
			break;
		}
		case 8: {
			amountText = valueEdit.getText().toString().replace(",", "");
			StringBuffer valor = new StringBuffer(amountText);
			valor.insert(amountText.length() - 2, ",");
			amountText = valor.toString();
			valueEdit.removeTextChangedListener(valueWatcher);
			valueEdit.setText("" + amountText);
			valueEdit.setSelection(valueEdit.getText().length());
			valueEdit.addTextChangedListener(valueWatcher);
			break;
		}
		case 9: {
			amountText = valueEdit.getText().toString().replace(",", "");
			StringBuffer valor = new StringBuffer(amountText);
			valor.insert(amountText.length() - 2, ",");
			amountText = valor.toString();
			valueEdit.removeTextChangedListener(valueWatcher);
			valueEdit.setText("" + amountText);
			valueEdit.setSelection(valueEdit.getText().length());
			valueEdit.addTextChangedListener(valueWatcher);
			break;
		}
		// Covers empty text (length minus one is -1) and text longer than ten characters.
		default: {
			break;
		}
	}
}

}
