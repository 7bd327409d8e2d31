/*
 * Collects a customer's CPF and phone number for a Tele Sena capitalization title sale, shows the
 * product and its total, and submits the sale once the seller confirms with a PIN. onCreate reads
 * the CapitalizationPrize from the "mTelesena" extra, then binds and fills the views. The sell
 * button's click validates the form, fills the shared SaleRequest with campaign, quantity, total
 * and consumer, and opens ConfirmaPinDialogFragment. onPinEntered encrypts the PIN and runs
 * createPaymentRequest through RequestManager. The phone field is formatted by onTextChanged and
 * onKey, which rewrite the text with parentheses and a hyphen as digits are typed or deleted.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.network.CurrencyFormatter;
import app.network.DialogHelper;
import app.network.DocumentValidator;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.model2.CapitalizationPrize;
import app.payment.Consumer;
import app.payment.SaleRequest;
import app.session.AbstractTransaction;
import app.session.RequestManager;
import app.inappmessage.actions.TelesenaModel;

public class TelesenaClienteActivity extends BaseToolbarActivity implements View.OnKeyListener, TextWatcher, ConfirmaPinDialogFragment.PinConfirmListener {
    private Bundle intentExtras;
    /**
     * Created in initViews and filled in onClick. createPaymentRequest reads it, so it must be
     * filled before the PIN dialog returns.
     */
    private SaleRequest sale;
    /**
     * Set in onPinEntered just before createPaymentRequest copies it into the model's label.
     */
    private String encryptedPin = "";

    //Componentes View
    private TextView titleView;
    private TextView unitView;
    private TextView totalView;
    private TextView campaignNoteView;
    private TextView susepView;
    private EditText cpfInput;
    private EditText phoneInput;
    private Button sellButton;

    //Firebase Analytics
    private FirebaseAnalytics analytics;
    /**
     * One bundle is reused for every analytics event and cleared before each log, so no parameters
     * carry over between events.
     */
    private Bundle eventParams = new Bundle();

    //Modelo
    private CapitalizationPrize telesena;


    /**
     * The encryption must come before the request is built, because createPaymentRequest reads
     * encryptedPin. Any exception, including one thrown while building the request, is only
     * logged, and no transaction runs.
     */
    @Override
    public void onPinEntered(boolean isConfirmed, String pin) {
        try {
            if (isConfirmed) {
                encryptedPin = new RequestBuilder(AppUtils.PIN_KEY, AppUtils.PIN_IV, pin).build();
                RequestManager
                        .forTransaction(this, createPaymentRequest())
                        .executeTransaction();
            } else {
                eventParams.clear();
                analytics.logEvent("CANCELOU_TELESENA_PIN", eventParams);
            }
        } catch (Exception e) {
            Log.e("TelesenaClientActivity", e.getMessage());
        }
    }

    /**
     * Also creates the analytics instance. It must run before initViews and before any logEvent
     * call.
     */
    private void bindViews() {
        analytics = FirebaseAnalytics.getInstance(this);
        cpfInput = (EditText) findViewById(R.id.edt_cpf_telesena);
        phoneInput = (EditText) findViewById(R.id.edt_telefone_telesena);
        titleView = (TextView) findViewById(R.id.txt_titulo_dinamico);
        unitView = (TextView) findViewById(R.id.txt_unidade_telesena_cliente);
        totalView = (TextView) findViewById(R.id.txt_total_pagar);
        campaignNoteView = (TextView) findViewById(R.id.txt_importante_campanha);
        susepView = (TextView) findViewById(R.id.txt_importante_susep);
        sellButton = (Button) findViewById(R.id.btn_vender);
    }

    /**
     * Requires telesena to be loaded and bindViews to have run.
     */
    private void initViews() {
        getSupportActionBar().setTitle(getString(R.string.telesena_titulo_actionbar));
        cpfInput.addTextChangedListener(TextMasks.createMaskWatcher("999.999.999-99", cpfInput));
        // This activity is both the TextWatcher and the key listener for the phone field; see
        // onTextChanged and onKey.
        phoneInput.addTextChangedListener(this);
        phoneInput.setOnKeyListener(this);

        String telesenaInfo = "<b>Tele Sena</b><br />"+telesena.getName();

        titleView.setText(Html.fromHtml(telesenaInfo));
        unitView.setText(telesena.getQuantityLabel());
        // Quantity times unit value, for example 2 titles at 10.0 gives 20.0 before formatting.
        // onClick uses the same product through calculateTotal.
        totalView.setText(CurrencyFormatter.format(telesena.getQuantity() * telesena.getValue()));
        campaignNoteView.setText(telesena.getValidityText());
        susepView.setText(telesena.getSusep());
        // The activity is the click listener, and onClick reacts only to the sell button.
        sellButton.setOnClickListener(this);
        sale = new SaleRequest();
    }

    /**
     * For example, 3 titles at 5.0 each gives 15.0. The int is widened to double before
     * multiplying.
     */
    private double calculateTotal(int quantity, double unitValue) {
        return quantity * unitValue;
    }

    /**
     * Removes the mask characters so only digits reach the consumer: "123.456.789-09" becomes
     * "12345678909" and "(11)91234-5678" becomes "11912345678".
     */
    private String stripFormatting(String value) {
        return value.replace("-", "").replace(".", "").replace("(", "").replace(")", "").replace(" ", "");
    }

    /**
     * Short-circuit evaluation means only the first failing field gets an error and focus.
     */
    private boolean validateForm() {
        return validateCpf() && validatePhone() && validateQuantity();
    }

    /**
     * Checks that the field is not empty, then runs the CPF check on the text with "-" and "."
     * removed, so the mask does not affect it. Any exception counts as invalid.
     */
    private boolean validateCpf() {
        try {
            if (TextUtils.isEmpty(cpfInput.getText())) {
                cpfInput.setError(getString(R.string.telesena_cpf_obrigatorio));
                focusAndShowInput(cpfInput);
                return false;
            }

            if (!DocumentValidator.isValidCpf(cpfInput.getText().toString().replace("-", "").replace(".", ""))) {
                cpfInput.setError(getString(R.string.telesena_cpf_invalido));
                focusAndShowInput(cpfInput);
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e("TelesenaClientActivity", "ValidaCpf: ", e);
            CrashlyticsLogger.logException(e);
            return false;
        }
    }

    /**
     * Fails silently; no error message is shown when the quantity is zero or negative.
     */
    private boolean validateQuantity() {
        return telesena.getQuantity() > 0;
    }

    /**
     * The dialog fields are assigned just after show(). Any exception is only logged, and then no
     * confirmation appears.
     */
    private void showConfirmationDialog(String message, double value) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
            pinDialog.show(fm, "fragment_edit_name");
            pinDialog.transactionValue = value;
            pinDialog.titleText = "Confirmação";
            pinDialog.messageHtml = message;
            pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
        } catch (Exception e) {
            Log.e("TelesenaClientActivity", e.toString());
        }
    }

    /**
     * Only checks that the field is not empty; the length of the number is not validated.
     */
    private boolean validatePhone() {
        try {
            if (TextUtils.isEmpty(phoneInput.getText())) {
                phoneInput.setError(getString(R.string.telesena_telefone_obrigatorio));
                focusAndShowInput(phoneInput);
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e("TelesenaClientActivity", "ValidaTelefone: ", e);
            CrashlyticsLogger.logException(e);
            return false;
        }
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private void focusAndShowInput(final View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The event is logged before super, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        eventParams.clear();
        analytics.logEvent("VOLTOU_CONFIRMAR_VENDA_TELESENA", eventParams);

        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }

    @Override
    public void onClick(View v) {

        if (v == sellButton) {
            // Continues when a network is connected, or when promptEnableWifi returns true;
            // otherwise the click is dropped.
            if (!ConnectionHelper.isNetworkConnected(this) && !ConnectionHelper.promptEnableWifi(this)) {
                return;
            }


            if (validateForm()) {
                eventParams.clear();
                analytics.logEvent("INICIOU_CONFIRMAR_VENDA_TELESENA", eventParams);

                sale.setCapitalizationCampaignId(telesena.getCapitalizationCampaignId());
                sale.setQuantity(telesena.getQuantity());

                double valorTotal = calculateTotal(telesena.getQuantity(), telesena.getValue());
                sale.setAmount(valorTotal);

                Consumer consumer = new Consumer();
                // Only digits are stored, while the confirmation message below shows the masked
                // text as typed.
                consumer.setDocument(stripFormatting(cpfInput.getText().toString()));
                consumer.setPhone(stripFormatting(phoneInput.getText().toString()));
                sale.setConsumer(consumer);

                // Lines are joined with the HTML break from R.string.quebra_linha_html, because
                // the dialog receives this as messageHtml.
                String message = "Produto: Tele Sena "+telesena.getName()+getString(R.string.quebra_linha_html)+"Quantidade de títulos: "+telesena.getQuantity()+getString(R.string.quebra_linha_html)+"Valor: R$ "+CurrencyFormatter.format(valorTotal)+getString(R.string.quebra_linha_html)+"CPF do cliente: "+cpfInput.getText().toString()+getString(R.string.quebra_linha_html)+"Telefone para SMS: "+phoneInput.getText().toString();

                showConfirmationDialog(message, valorTotal);
            }
        }
    }

    /**
     * static_count is the index of the last character, and the separator goes before it. Typing
     * 11912345678 gives "(1", then "(11)9", then "(11)9123-4", and at the 14th character
     * "(11)91234-5678". The nested setText calls re-enter this method. In cases 0, 3 and 8 the new
     * length puts the last index past the trigger, so nothing more happens. The setText("") call
     * re-enters with count 0, which is ignored.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (count > 0) {
            int static_count = s.toString().length() - 1;
            String mString = "" + s.toString().charAt(static_count);
            String aux = s.toString();
            switch(static_count) {

                case 0:
                    phoneInput.setText("");
                    phoneInput.setText(removeLastChar(aux) + "(" + mString);
                    phoneInput.setSelection(phoneInput.getText().length());

                    break;

                case 3:
                    phoneInput.setText("");
                    phoneInput.setText(removeLastChar(aux) + ")" + mString);
                    phoneInput.setSelection(phoneInput.getText().length());

                    break;

                case 8:
                    phoneInput.setText("");
                    phoneInput.setText(removeLastChar(aux) + "-" + mString);
                    phoneInput.setSelection(phoneInput.getText().length());

                    break;

                // Moves the hyphen so the last four digits follow it. The listener is removed
                // first: the rewritten text also ends at index 13 and would otherwise re-run this
                // case without end.
                case 13:
                    String var = phoneInput.getText().toString();
                    try {
                        String ultimos = var.substring(Math.max(var.length() - 4, 0));
                        String primeiros = var.substring(0, var.length() - 4).replace("-", "");
                        phoneInput.removeTextChangedListener(this);
                        phoneInput.setText(primeiros + "-" + ultimos);
                        phoneInput.addTextChangedListener(this);
                        phoneInput.setSelection(phoneInput.getText().length());
                    } catch (Exception e) {
                    }

                    break;
            }
        }
    }

    /**
     * Drops the character just typed so it can be put back after the separator. An empty string is
     * returned unchanged.
     */
    public String removeLastChar(String s) {
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }

        return s;
    }

    /**
     * On delete at length 13, the hyphen is moved back before the last four digits, for example
     * "(11)91234-567" becomes "(11)9123-4567". The rewrite re-enters onTextChanged at index 12,
     * where no case applies. Returning false lets the key still be handled normally.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (phoneInput.length() == 13) {
                String var = phoneInput.getText().toString().replace("-", "");
                String ultimos = var.substring(Math.max(var.length() - 4, 0));
                String primeiros = var.substring(0, var.length() - 4).replace("-", "");
                phoneInput.setText("" + primeiros + "-" + ultimos);
                phoneInput.setSelection(phoneInput.getText().length());
            }
        }

        return false;
    }

    /**
     * Views are bound and filled only when extras exist. Any failure during setup shows an "Erro
     * inesperado" dialog instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telesena_cliente);

        try {
            intentExtras = getIntent().getExtras();

            if (intentExtras != null) {
                telesena = intentExtras.getParcelable("mTelesena");

                getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

                bindViews();

                initViews();

                eventParams.clear();
                analytics.logEvent("INICIOU_CONFIRMAR_VENDA_TELESENA", eventParams);
            }
        } catch (Exception e) {
            Log.e("TelesenaClientActivity", e.getMessage());
            CrashlyticsLogger.logException(e);
            DialogHelper.show(this, null, "Erro inesperado", "OK", -1);
        }
    }

    /**
     * Required by TextWatcher; formatting is done in onTextChanged only.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Required by TextWatcher; nothing is needed before a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Reads the registration phone and drops its first three characters before storing it as the
     * holder phone. If the preference is missing, the null substring call throws, onPinEntered's
     * catch logs it, and no transaction runs.
     */
    public AbstractTransaction createPaymentRequest() {
        SharedPreferences sharedPreferences = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        String celular = sharedPreferences.getString("CfgTelefoneCadastro", null);

        TelesenaModel model = TelesenaModel.create(this, sale.getAmount(), sale);
        model.setLabel(encryptedPin);
        model.setSale(sale);
        model.setHolderPhone(celular.substring(3, celular.length()));

        return model;
    }
}
