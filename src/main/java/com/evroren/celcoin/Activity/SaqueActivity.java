/*
 * Withdrawal screen that sends money to a saved bank account after PIN confirmation. onCreate
 * reads the tokens, binds views, sets up analytics and the money mask, then checks feature
 * permissions while a progress bar hides the form. onResume reloads the chosen account from the
 * "CfgConfigGeral" preferences each time, so the button text updates after returning from the
 * account list. The confirm button validates the input, builds an HTML summary and opens a PIN
 * dialog. onPinEntered logs a confirm or cancel event, and on confirm it derives transactionId
 * from the PIN and submits the WithdrawalReceipt built by createWithdrawRequest.
 */
package com.evroren.celcoin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.CurrencyFormatter;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.model2.DeviceInfo;
import i.l.feature.request.ServiceRequest;
import app.payment.WithdrawalRequest;
import app.net.callbacks.JsonResultListener;
import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.PermissionManager;
import app.session.RequestManager;
import app.session.SessionManager;
import app.inappmessage.actions.WithdrawalReceipt;

import org.json.JSONObject;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterConfiguration;

public class SaqueActivity extends BaseToolbarActivity implements ConfirmaPinDialogFragment.PinConfirmListener
{
    private EditText amountField;
    private Button bankButton;
    private Button confirmButton;
    /**
     * A value above zero means a saved account exists. loadBankPreferences reads the remaining
     * bank fields only in that case.
     */
    private int bankReferenceId;
    private String agency;
    private String account;
    private String accountDigit;
    private int accountType;
    private String nickname;
    private AppEventsLogger logger;
    private FirebaseAnalytics analytics;
    /**
     * One Bundle reused for every analytics event, cleared before each use so earlier keys don't
     * leak into the next event.
     */
    private Bundle eventParams;
    private PermissionManager authService;
    private ProgressBar progressBar;
    private String accessToken;
    private int bankCode;
    private String bankName;
    private String phone;
    private String token;
    /**
     * Empty until a PIN is confirmed. onPinEntered sets it before createWithdrawRequest passes it
     * to the receipt.
     */
    private String transactionId;
    /**
     * Set by onResume and checked by validateAmount before a withdrawal can proceed.
     */
    private boolean accountSelected;
    /**
     * Created with new in initViews and given the tokens. It supplies the bank description and
     * account type for event parameters.
     */
    private ReferenciaBancariaActivity bankReference;

    public SaqueActivity() {
        this.eventParams = new Bundle();
        this.transactionId = "";
    }

    /**
     * Reverses showLoading by hiding the progress bar and revealing the withdrawal form.
     */
    private void showContent()
    {
        this.progressBar.setVisibility(View.GONE);
        this.findViewById(R.id.rl_saque_ui).setVisibility(View.VISIBLE);
    }

    /**
     * Forces the soft keyboard only when the view actually took focus.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Hides the form, then requests features with a ServiceRequest carrying device data and the
     * stored auth token. The success callback shows the session-expired dialog and reveals the
     * form. The failure callback reveals the form only if the "CELCOIN_SAQUE" permission is
     * present. Otherwise a non-cancelable dialog sends the user back.
     */
    private void startAuthorization()
    {
        this.showLoading();
        final ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.setDevice(DeviceInfo.create(AppUtils.getAppId(), this));
        serviceRequest.setAuthData(new SessionManager(this).getAuthToken());
        (this.authService = PermissionManager.newInstanceWithProgress(this, serviceRequest, this.progressBar)).requestFeatures(true, new JsonResultListener() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                Activity activity = SaqueActivity.this;
                DialogHelper.showAccountClosedDialog(activity, activity.getString(R.string.sessao_expirada));
                SaqueActivity.this.showContent();
            }

            @Override
            public void onFailure(final JSONObject jsonObject) {
                if (!SaqueActivity.this.authService.canAccessByName("CELCOIN_SAQUE")) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaqueActivity.this);
                    alertDialog.setMessage("Serviço não autorizado.").setCancelable(false).setPositiveButton(R.string.recharge_descr_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            SaqueActivity.this.onBackPressed();
                        }
                    });
                    alertDialog.show();
                }
                else {
                    SaqueActivity.this.showContent();
                }
            }
        });
    }

    /**
     * The summary text is HTML, since its line breaks come from the quebra_linha_html string. The
     * amount is passed separately as a number.
     */
    private void showConfirmation(final String s, final double transactionValue) {
        final FragmentManager getSupportParentFragmentManger = this.getSupportFragmentManager();
        final ConfirmaPinDialogFragment confirmaPinDialogFragment = new ConfirmaPinDialogFragment();
        confirmaPinDialogFragment.show(getSupportParentFragmentManger, "fragment_edit_name");
        confirmaPinDialogFragment.transactionValue = transactionValue;
        confirmaPinDialogFragment.titleText = "Confirmação";
        confirmaPinDialogFragment.messageHtml = s;
    }

    /**
     * Hides the form while a request is pending, so it can't be used in the meantime.
     */
    private void showLoading()
    {
        this.progressBar.setVisibility(View.VISIBLE);
        this.findViewById(R.id.rl_saque_ui).setVisibility(View.GONE);
    }

    private void initViews()
    {
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.logger = AppEventsLogger.newLogger(this);
        this.confirmButton.setOnClickListener(this);
        this.bankButton.setOnClickListener(this);
        // The money mask formats the input with a dot for thousands and a comma for decimals,
        // which the parsers below undo.
        this.amountField.addTextChangedListener(TextMasks.createMoneyWatcher(this.amountField));
        this.getSupportActionBar().setTitle("Saque");
        this.bankReference = new ReferenciaBancariaActivity();
        this.bankReference.setAccessToken(this.accessToken);
        this.bankReference.setToken(this.token);
    }

    private void bindViews()
    {
        this.amountField = findViewById(R.id.saque_edt_valor);
        this.confirmButton = findViewById(R.id.saque_btn_confirmar);
        this.bankButton = findViewById(R.id.saque_edt_conta_banco);
        this.progressBar = findViewById(R.id.saque_progressbar_loading);
    }

    /**
     * Reads only when an account id is stored. A preference of the wrong type throws, and the
     * catch resets the button to the "Selecionar conta" prompt.
     */
    private void loadBankPreferences()
    {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
        this.bankReferenceId = sharedPreferences.getInt("CfgRefBankId", 0);
        if (this.bankReferenceId > 0) {
            try {
                this.bankCode = sharedPreferences.getInt("CfgBanco", 0);
                this.agency = sharedPreferences.getString("CfgAgencia", "");
                this.account = sharedPreferences.getString("CfgConta", "");
                this.accountDigit = sharedPreferences.getString("CfgContaDV", "");
                this.accountType = sharedPreferences.getInt("CfgTipoConta", 0);
                this.nickname = sharedPreferences.getString("CfgApelidoConta", null);
                this.bankName = sharedPreferences.getString("CfgDescricaoBanco", null);
            } catch (Exception e) {
                this.bankButton.setText("Selecionar conta");
                this.accountSelected = false;
            }
        }
    }

    private void confirmWithdraw() {
        // Converts the masked text to a double. "1.234,56" loses its dot to become "1234,56", and
        // the comma becomes a dot, giving 1234.56.
        double amount = Double.parseDouble(this.amountField.getText().toString().replace(".", "").replace(",", "."));
        this.showConfirmation(this.buildDetailsText() + this.getString(R.string.quebra_linha_html) + "Valor: R$ " + CurrencyFormatter.formatValue(amount), amount);
    }

    /**
     * Requires transactionId to be set first and the registered phone preference to exist.
     * substring(3) drops the phone's first three characters, so a null or shorter phone throws.
     */
    public AbstractTransaction createWithdrawRequest()
    {
        final double amount = Double.parseDouble(this.amountField.getText().toString().replace(".", "").replace(",", "."));
        this.phone = this.getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).getString("CfgTelefoneCadastro", null);
        final WithdrawalRequest withdrawalRequest = new WithdrawalRequest();
        withdrawalRequest.setBankCode(this.bankCode);
        withdrawalRequest.setAgency(this.agency);
        withdrawalRequest.setAccount(this.account);
        withdrawalRequest.setAccountDigit(this.accountDigit);
        withdrawalRequest.setAccountType(this.accountType);
        withdrawalRequest.setPhone(this.phone.substring(3, this.phone.length()));
        final WithdrawalReceipt receipt = WithdrawalReceipt.create(this, amount, withdrawalRequest, this.transactionId);
        // The protocol receives the same normalized amount text, such as "1234.56".
        receipt.setProtocol(this.amountField.getText().toString().replace(".", "").replace(",", "."));
        receipt.setFacebookLogger(this.logger);
        receipt.setAnalytics(this.analytics);
        return receipt;
    }

    /**
     * Both branches log the same bank, account type and amount fields, differing only in the event
     * name. Only confirmation builds and executes the transaction.
     */
    @Override
    public void onPinEntered(boolean confirm, String pin) {
        if (confirm) {
            // Combines the app key, the app secret and the entered PIN into the id attached to the
            // receipt.
            this.transactionId = new RequestBuilder(AppUtils.appKey, AppUtils.appSecret, pin).build();
            this.eventParams.clear();
            this.eventParams.putString("Banco", this.bankReference.getDescricaoBanco());
            // Account type 1 is labeled as a checking account; any other value is labeled as
            // savings.
            if (this.bankReference.getTipoConta() == 1) {
                this.eventParams.putString("TipoContaBancaria", "Conta Corrente");
            }
            else {
                this.eventParams.putString("TipoContaBancaria", "Conta Poupanca");
            }
            this.eventParams.putString("Valor", this.amountField.getText().toString().replace(".", "").replace(",", "."));
            this.analytics.logEvent("CONFIRMOU_SAQUE", this.eventParams);
            this.logger.logEvent("CONFIRMOU_SAQUE", this.eventParams);
            RequestManager.forTransaction(this, this.createWithdrawRequest()).executeTransaction();
        }
        else {
            this.eventParams.clear();
            this.eventParams.putString("Banco", this.bankReference.getDescricaoBanco());
            if (this.bankReference.getTipoConta() == 1) {
                this.eventParams.putString("TipoContaBancaria", "Conta Corrente");
            }
            else {
                this.eventParams.putString("TipoContaBancaria", "Conta Poupanca");
            }
            this.eventParams.putString("Valor", this.amountField.getText().toString().replace(".", "").replace(",", "."));
            this.analytics.logEvent("CANCELOU_SAQUE", this.eventParams);
            this.logger.logEvent("CANCELOU_SAQUE", this.eventParams);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Adds nothing beyond the default handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Opens the main screen by the "CELCOIN_PRINCIPAL" action instead of calling super, so the
        // usual back handling does not run here.
        final Intent startPrincipalActivityAction = new Intent("CELCOIN_PRINCIPAL");
        // FLAG_ACTIVITY_CLEAR_TOP: returning to the main screen removes the
        // activities above it.
        startPrincipalActivityAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(startPrincipalActivityAction);
        ActivityHelper.transitionBack(this);
    }

    @Override
    public void onClick(View view) {
        if (view == this.confirmButton) {
            if (this.validateAmount()) {
                this.confirmWithdraw();
            }
        }
        else if (view == this.bankButton) {
            // Opens the account list by action, passing the current account id under
            // "referenciaBancariaIdAtual".
            this.startActivity(new Intent("CELCOIN_REFERENCIA_BANCARIA_LISTA").putExtra("referenciaBancariaIdAtual", this.bankReferenceId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.saque);
        try {
            final SharedPreferences sharedPreferences = this.getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
            // bindViews and initViews must run before startAuthorization and logging, which use
            // progressBar, analytics and logger; any failure is only printed.
            this.token = this.getConfig().get("CfgToken");
            this.accessToken = this.getConfig().get("CfgAccessToken");
            this.bindViews();
            this.initViews();
            this.startAuthorization();
            this.eventParams.clear();
            // Logs the balance shown in preferences, normalized with the same dot and comma swap
            // as the amount field.
            this.eventParams.putString("Saldo", CurrencyFormatter.cleanValue(sharedPreferences.getString("CfgSaldoDisplay", "")).replace(".", "").replace(",", "."));
            this.analytics.logEvent("ACESSOU_MENU_SAQUE", this.eventParams);
            this.logger.logEvent("ACESSOU_MENU_SAQUE", this.eventParams);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_suporte_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.nav_suporte) {
            // The section id comes from a string resource, so non-numeric text throws
            // NumberFormatException.
            final long sectionId = Long.parseLong(this.getResources().getString(R.string.zendesk_suporte_saque_id));
            new HelpCenterActivity();
            final HelpCenterConfiguration.Builder builder = HelpCenterActivity.builder();
            // Opens the Zendesk help center limited to that single withdrawal article section.
            builder.withArticlesForSectionIds(new Long[] { sectionId });
            builder.show(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so an account picked in the list screen is reflected
        // here.
        this.loadBankPreferences();
        if (this.bankReferenceId > 0) {
            // The button shows the bank name and nickname, for example "Bank (Savings)".
            this.bankButton.setText(this.bankName + " (" + this.nickname + ")");
            this.accountSelected = true;
        }
        else {
            this.bankButton.setText("Selecionar conta");
            this.accountSelected = false;
        }
    }

    /**
     * Checks in order for an empty amount, then "0,00" (the mask's text for zero), then a selected
     * account. The amount checks put an error on the field and raise the keyboard, while a missing
     * account shows a toast.
     */
    public boolean validateAmount() {
        if (this.amountField.getText().toString().trim().equals("")) {
            this.amountField.setError("Valor para saque não preenchido");
            this.focusAndShowKeyboard(this.amountField);
            return false;
        }
        if (this.amountField.getText().toString().trim().equals("0,00")) {
            this.amountField.setError("Informe o valor para o saque");
            this.focusAndShowKeyboard(this.amountField);
            return false;
        }
        if (!this.accountSelected) {
            ToastHelper.show(this, "Selecione uma conta de destino para continuar");
            return false;
        }
        return true;
    }

    /**
     * Builds one HTML block with the bank name, nickname, agency and account, then the account
     * type. Each part is separated by the line-break resource. The check digit is appended after
     * "-" unless it is the text "null", so account "123" with digit "4" reads "Conta: 123-4".
     */
    public String buildDetailsText() {
        String s = this.getString(R.string.quebra_linha_html);
        final String s2 = s + this.bankName + this.getString(R.string.quebra_linha_html);
        final String s3 = (s = s2 + "Apelido da conta: " + this.nickname + this.getString(R.string.quebra_linha_html));
        final String s4 = (s = s3 + "Agencia: " + this.agency + this.getString(R.string.quebra_linha_html));
        final String s5 = (s = s4 + "Conta: " + this.account);
        if (this.accountDigit != "null" && !this.accountDigit.equals("null")) {
            s = s5 + "-" + this.accountDigit + this.getString(R.string.quebra_linha_html);
        }
        else {
            s = s5 + this.getString(R.string.quebra_linha_html);
        }
        final String s6 = (s = s + "Tipo: ");
        // Type 1 is shown as a checking account; every other value is shown as savings.
        if (this.accountType == 1) {
            s = s6 + "Conta Corrente";
        }
        else {
            s = s6 + "Conta Poupança";
        }
        return s;
    }

}
