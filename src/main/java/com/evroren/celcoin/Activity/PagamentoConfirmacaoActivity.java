/*
 * Drives a payment confirmation screen. It reads the transaction, payment rules and product
 * details from the launching intent, shows an amount fragment, and recomputes the charged value
 * from the typed value and fee plans on each resume. Choosing a payment method, cost type or
 * installments opens another screen for a result; that result rewrites the shared transaction
 * field before onResume recalculates. The pay button runs checks on the Bluetooth adapter,
 * location permission and selected pinpad, swapping fragments in one container. A back-stack
 * listener then retitles the toolbar and toggles panels for whichever fragment is on top, and a
 * bonus request on each resume fills or hides the bonus panel.
 */
package com.evroren.celcoin.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.BluetoothDeviceFragment;
import com.evroren.celcoin.Fragments.HabilitaBluetoothFragment;
import com.evroren.celcoin.Fragments.PaymentConfirmationFragment;
import com.evroren.celcoin.Fragments.CardSaleFragment;
import com.evroren.celcoin.R;
import com.evroren.celcoin.Views.CustomAmountView;
import com.evroren.celcoin.Views.PagamentoAmountEntryView;
import com.utils.AppUtils;
import com.welvetix.zoopandroidsdk.TerminalDiscovery;

import app.model.types.PaymentType;
import app.network.CurrencyFormatter;
import app.network.ToastHelper;
import app.session.RequestManager;
import app.model.BonusModel;
import app.net.callbacks.JsonResultListener;
import app.model2.Installment;
import app.model2.PaymentPlan;
import app.model2.PaymentFee;
import app.model2.FeeType;
import app.model2.LabelValue;
import app.model2.PaymentOption;
import app.payment.Transaction;
import app.payment.BoletoPayment;
import i.l.feature.request.PaymentData;
import app.pix.favorite.BonusInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PagamentoConfirmacaoActivity extends BaseToolbarActivity implements View.OnClickListener, PaymentConfirmationFragment.PaymentConfirmationListener, BluetoothDeviceFragment.TerminalSelectedListener, HabilitaBluetoothFragment.BluetoothFragmentListener, CardSaleFragment.PaymentListener {
    /**
     * Requested with code 6 before the pinpad sync fragment is shown; onRequestPermissionsResult
     * checks the same array again when the answer arrives.
     */
    private String[] permissaoObrigatoria = {Manifest.permission.ACCESS_COARSE_LOCATION};
    private ArrayList<LabelValue> detalhesProduto;
    private LinearLayout productDetailsContainer;
    private Button payButton;
    private RelativeLayout bonusPanel;
    private ProgressBar bonusProgressBar;
    private TextView bonusValueText;
    private TextView paymentDetailTitle;
    private LinearLayout serviceDetailsPanel;
    private LinearLayout confirmationHeaderPanel;
    private PagamentoAmountEntryView amountEntryView;
    private CustomAmountView customAmountView;
    private TextView feesText;
    private RelativeLayout payPanel;
    /**
     * True while the card sale fragment reports progress through setProgressVisible. While it is
     * set, a back press tries to abort the sale instead of leaving the screen.
     */
    private boolean aguardandoPagamento = false;
    /**
     * Smallest fee amount charged in calculateGrossAmount. It is also passed to the amount entry
     * view's plan display so both use the same floor.
     */
    private double roundingStep = 0.01;
    /**
     * Set by showPinpadSyncFragment, which already applies the sync layout. The next back-stack
     * callback for BluetoothDeviceFragment therefore skips redoing the layout and clears the flag.
     */
    private boolean sincronizando = false;
    /**
     * Read once from the intent, then handed unchanged to the amount fragment and to the payment
     * method screen.
     */
    private ArrayList<PaymentOption> paymentRules;
    /**
     * The transaction being confirmed. It is created from the intent and replaced whole by the
     * payment method result. Cost type, installment and fee recalculation then mutate it in place.
     */
    private Transaction baseDto;

    /**
     * Order of checks: no adapter, then adapter disabled, then pinpad state. The card sale screen
     * opens only when Bluetooth is on and TerminalDiscovery.loadSelectedTerminal() is not null.
     */
    private void onPayClicked() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            showBluetoothUnsupported();
        } else if (!adapter.isEnabled()) {
            showBluetoothEnableFragment();
        } else {
            if (TerminalDiscovery.loadSelectedTerminal() == null) {
                showPinpadSyncFragment();
            } else {
                showPaymentConfirmFragment();
            }
        }
    }

    /**
     * Returns whichever fragment was last placed in the single container. The instanceof checks
     * elsewhere use it to pick the layout and to decide which fragment receives updates.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container_pagamento);
    }

    private void showBonusText() {
        if (bonusValueText != null && bonusValueText.getVisibility() != View.VISIBLE) {
            bonusValueText.setVisibility(View.VISIBLE);
        }
    }

    private void onPermissionDialogOk(DialogInterface dialog, int which) {
        // Asks again with the same code 6. The dialog that calls this can't be cancelled, so the
        // user keeps being asked until the permission is granted.
        ActivityCompat.requestPermissions(this, permissaoObrigatoria, 6);
    }

    private void openBluetoothSettings(DialogInterface dialog, int which) {
        // Request code 32761 is the one onActivityResult routes to onBluetoothActivityResult.
        startActivityForResult(new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE), 32761);
    }

    private void startBonusQuery() {
        // The progress bar shows before the request goes out; showBonusPanel hides it. The request
        // body is built from the current baseDto, so it reflects the last chosen payment form.
        showBonusProgress();
        RequestManager.of(this, BonusModel.create(this, buildTransactionRequest(), createTransactionCallback())).execute();
    }

    private FragmentManager.OnBackStackChangedListener createFragmentListener() {
        // Registered once in loadExtras and runs after each push or pop of a back-stack
        // transaction. It does not run after showAmountFragment, whose replacements skip the back
        // stack.
        return () -> refreshCurrentFragment();
    }

    private void onBluetoothActivityResult(int resultCode) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // RESULT_OK alone is not enough: the adapter must also report enabled before moving on to
        // pinpad sync.
        if (adapter != null && adapter.isEnabled() && resultCode == Activity.RESULT_OK) {
            ToastHelper.show(getApplicationContext(), getString(R.string.bluetooth_ativado));
            showPinpadSyncFragment();
        } else {
            // The dialog can't be cancelled, and its button relaunches the enable request. The
            // screen therefore keeps asking until Bluetooth is on.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.bluetooth_permissoes_necessarias_titulo))
                    .setCancelable(false)
                    .setMessage(getString(R.string.bluetooth_necessario_ativar))
                    .setPositiveButton(getString(R.string.btn_entendi), (dialog, which) -> openBluetoothSettings(dialog, which))
                    .show();
        }
    }

    private JsonResultListener createTransactionCallback() {
        return new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideBonusPanel();
            }

            @Override
            public void onFailure(JSONObject response) {
                try {
                    // Bonus data is read from the "Bonus" object of the failure response. A
                    // missing key or malformed JSON throws, and the catch block hides the panel.
                    BonusInfo apiResponse = new Gson().fromJson(response.getJSONObject("Bonus").toString(), BonusInfo.class);
                    // An applied bonus of zero or less hides the panel. When it is positive, the
                    // percentage wording wins over the fixed wording. Fixed wording is used only
                    // when the percentage is zero and the fixed bonus is positive.
                    if (apiResponse != null && apiResponse.getAppliedBonus() > 0.0d) {
                        if (apiResponse.getPercentBonus() > 0.0d) {
                            bonusValueText.setText(String.format(getString(R.string.pagamento_confirmacao_bonus_aplicado_percentual), CurrencyFormatter.format(apiResponse.getAppliedBonus()), apiResponse.getFormattedPercent()));
                        } else {
                            if (!(apiResponse.getFixedBonus() > 0.0d)) {
                                hideBonusPanel();
                                return;
                            }
                            bonusValueText.setText(String.format(getString(R.string.pagamento_confirmacao_bonus_aplicado_fixo), CurrencyFormatter.format(apiResponse.getAppliedBonus())));
                        }
                        // Besides showing the panel, this hides the progress bar, which in turn
                        // reveals the text just set.
                        showBonusPanel();
                    } else {
                        hideBonusPanel();
                    }
                } catch (Exception e) {
                    Log.e("ConfirmacaoPagamento", e.getMessage());
                    hideBonusPanel();
                }
            }
        };
    }

    private void setToolbarTitle() {
        getSupportActionBar().setTitle(getString(R.string.pagamento_confirmacao_toolbar_titulo));
    }

    @Override
    protected void onActivityResult(int activityRequestCode, int activityResultCode, Intent data) {
        super.onActivityResult(activityRequestCode, activityResultCode, data);

        // Codes 10, 11 and 12 match the startActivityForResult calls in onPaymentMethodClick,
        // onCostTypeClick and onInstallmentsClick, and they need result extras. Code 32761 is
        // checked without data because the Bluetooth enable result may carry none. Android calls
        // this before onResume, so refreshPaymentValues recomputes amounts from the updated
        // baseDto.
        if (data != null && data.getExtras() != null && activityRequestCode == 11) {
            applyCostType((PaymentFee) data.getExtras().getParcelable("com.evroren.celcoin.ws.TIPO_CUSTO_EXTRA"));
        } else if (data != null && data.getExtras() != null && activityRequestCode == 10) {
            applyPaymentMethodResult(data.getExtras());
        } else if (data != null && data.getExtras() != null && activityRequestCode == 12) {
            applyInstallmentResult(data.getExtras());
        } else if (activityRequestCode == 32761) {
            onBluetoothActivityResult(activityResultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // While a payment is in progress, back never pops the stack. If the top fragment is not a
        // card sale, the press is simply ignored.
        if (aguardandoPagamento) {
            Fragment fragment = getCurrentFragment();

            if (fragment instanceof CardSaleFragment) {
                ((CardSaleFragment) fragment).abortPayment();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == payButton) {
            onPayClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged, and the activity stays open with whatever was
        // bound before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pagamento_confirmacao);
            bindViews();
            loadExtras();
        } catch (Exception e) {
            Log.e("ConfirmacaoPagamento", "onCreate", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Views and data are released here. The show and hide helpers return early on null views,
        // so late calls do nothing.
        super.onDestroy();
        paymentRules = null;
        baseDto = null;
        productDetailsContainer = null;
        payButton = null;
        detalhesProduto = null;
        bonusPanel = null;
        bonusValueText = null;
        serviceDetailsPanel = null;
        confirmationHeaderPanel = null;
        amountEntryView = null;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 6 is handled. If the permission was granted, showPinpadSyncFragment rechecks
        // it through BaseToolbarActivity.hasPermissions before committing the fragment.
        if (requestCode == 6) {
            if (!AppUtils.hasPermissions(this, permissaoObrigatoria)) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.bluetooth_permissoes_necessarias_titulo))
                        .setCancelable(false)
                        .setMessage(getString(R.string.bluetooth_permissoes_necessarias))
                        .setPositiveButton("OK", (dialog, which) -> onPermissionDialogOk(dialog, which))
                        .show();
            } else {
                showPinpadSyncFragment();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The order matters: the bonus query starts first, then values are recalculated, then the
        // amount entry view reads the recalculated value.
        startBonusQuery();
        refreshPaymentValues();
        configureAmountEntry();
    }

    @Override
    public void setProgressVisible(boolean progressVisible) {
        // Only the flag is stored; onBackPressed reads it.
        aguardandoPagamento = progressVisible;
    }

    private void refreshCurrentFragment() {
        // Each branch sets the toolbar title and panel visibility for the fragment now on top. Any
        // other fragment type leaves both unchanged.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof PaymentConfirmationFragment) {
            getSupportActionBar().setTitle(getString(R.string.pagamento_confirmacao_toolbar_titulo));
            showDefaultPanels();
            updateRemainingAmount();
            // Returning to the amount fragment re-renders it from baseDto, because activity
            // results may have changed the transaction while another fragment was on top.
            updateAmountView(baseDto.getExtra().getValue());
            ((PaymentConfirmationFragment) currentFragment).bindData(baseDto);
        } else if (currentFragment instanceof HabilitaBluetoothFragment) {
            getSupportActionBar().setTitle(getString(R.string.ativar_bluetooth_actionBar));
            showBluetoothLayout();
        } else if (currentFragment instanceof BluetoothDeviceFragment) {
            getSupportActionBar().setTitle(getString(R.string.sincroniza_pinpad_cartao_actionBar));
            // Example: showPinpadSyncFragment sets the flag and lays out, and the resulting
            // back-stack change arrives here. The layout is skipped once and the flag is reset, so
            // a later return to this fragment lays out normally.
            if (!sincronizando) {
                showPinpadSyncLayout();
            }
            sincronizando = false;
        } else if (currentFragment instanceof CardSaleFragment) {
            getSupportActionBar().setTitle(getString(R.string.efetiva_venda_cartao_actionBar));
            showCardConfirmLayout();
        }
    }

    private void showBluetoothUnsupported() {
        ToastHelper.show(this, getString(R.string.dipositivo_bluetooth_nao_possui));
        showNoBluetoothLayout();
    }

    private void showBluetoothEnableFragment() {
        try {
            HabilitaBluetoothFragment bluetoothFragment = HabilitaBluetoothFragment.newInstance();
            // The generic Bluetooth subtitle format is filled with this screen's device name
            // before the fragment is pushed.
            bluetoothFragment.setSubtitulo(String.format(getString(R.string.bluetooth_subtitulo), getString(R.string.bluetooth_subtitulo_maquina_celcoin)));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.fragment_container_pagamento, bluetoothFragment);
            transaction.addToBackStack(getString(R.string.habilita_bluetooth_back_stack));
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("ConfirmacaoPagamento", e.getMessage());
        }
    }

    private void applyPaymentMethodResult(Bundle extras) {
        // The whole baseDto is replaced by the returned copy, so earlier in-place edits give way
        // to what the method screen sent back.
        baseDto = extras.getParcelable("com.evroren.celcoin.model.BASE_DTO_EXTRA");
        setPaymentMethodOnFragment(baseDto.getSource().getId());
        setCostTypeOnFragment(baseDto.getExtra().getCostType().getPaymentTypeId());

        if (getCurrentFragment() instanceof PaymentConfirmationFragment) {
            ((PaymentConfirmationFragment) getCurrentFragment()).updateCostTypeVisibility(baseDto.getSource().getPaymentFormId());
        }

        // For credit, the installment plan is rebuilt from the returned count and value. Any other
        // form clears it; configureAmountEntry depends on this, since it reads the plan only for
        // credit.
        if (baseDto.getSource().getPaymentFormId() == PaymentType.CREDITO.getValue()) {
            double parcelValue = baseDto.getExtra().getInstallmentPlan().getInstallmentValue();
            byte installmentCount = baseDto.getExtra().getInstallmentPlan().getInstallmentCount();
            baseDto.getExtra().setInstallmentPlan(new Installment(installmentCount, parcelValue));
            setInstallmentOnFragment(installmentCount, parcelValue);
        } else {
            baseDto.getExtra().setInstallmentPlan(null);
        }
    }

    private void applyInstallmentResult(Bundle extras) {
        double parcelValue = extras.getDouble("PagamentoParcelamentoValorParcela");
        // The count arrives as an int and is stored narrowed to byte in the Installment, so counts
        // above 127 wrap.
        int installmentCount = extras.getInt("PagamentoParcelamentoParcelaId");

        // The cost type is optional in this result. When it is present, the fee type is derived
        // from its id, as in applyCostType.
        if (extras.containsKey("com.evroren.celcoin.ws.TIPO_CUSTO_EXTRA")) {
            baseDto.getExtra().setCostType(extras.getParcelable("com.evroren.celcoin.ws.TIPO_CUSTO_EXTRA"));
            baseDto.getExtra().setFeeType(FeeType.fromCode(baseDto.getExtra().getCostType().getPaymentTypeId()));
            setCostTypeOnFragment(baseDto.getExtra().getCostType().getPaymentTypeId());
        }

        baseDto.getExtra().setInstallmentPlan(new Installment((byte) installmentCount, parcelValue));
        // The total is taken from the installment screen. On resume, refreshPaymentValues may
        // overwrite it again for merchant-cost or debit transactions.
        baseDto.getExtra().setValue(extras.getDouble("PagamentoParcelamentoTotalValor"));
        setInstallmentOnFragment(installmentCount, parcelValue);
    }

    private void applyCostType(PaymentFee paymentFee) {
        // A null result leaves the cost type and fee type unchanged.
        if (paymentFee != null) {
            baseDto.getExtra().setCostType(paymentFee);
            baseDto.getExtra().setFeeType(FeeType.fromCode(baseDto.getExtra().getCostType().getPaymentTypeId()));
            setCostTypeOnFragment(baseDto.getExtra().getCostType().getPaymentTypeId());
        }
    }

    private void showAmountFragment() {
        // Not added to the back stack: it is the root, and popping the back stack eventually
        // returns to it.
        PaymentConfirmationFragment paymentConfirmationFragment = PaymentConfirmationFragment.newInstance(baseDto, paymentRules);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.fragment_container_pagamento, paymentConfirmationFragment);
        transaction.commitAllowingStateLoss();
    }

    private void showPinpadSyncFragment() {
        try {
            // Without the permission, the flag is cleared and a request goes out. The result
            // handler calls this method again once the permission is granted.
            if (!BaseToolbarActivity.hasPermissions(this, permissaoObrigatoria)) {
                sincronizando = false;
                ActivityCompat.requestPermissions(this, permissaoObrigatoria, 6);
            } else {
                // The flag is set before the commit so the back-stack callback knows the layout
                // was already applied.
                sincronizando = true;
                showPinpadSyncLayout();
                BluetoothDeviceFragment bluetoothFragment = BluetoothDeviceFragment.newInstance(BluetoothDeviceFragment.DeviceType.PINPAD_CELCOIN);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                transaction.replace(R.id.fragment_container_pagamento, bluetoothFragment);
                transaction.addToBackStack(getString(R.string.sincroniza_bluetooth_back_stack));
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e("ConfirmacaoPagamento", e.getMessage());
        }
    }

    private void showPaymentConfirmFragment() {
        try {
            // Built from the current baseDto, so the card sale uses the values from the last
            // recalculation.
            CardSaleFragment cardSaleFragment = CardSaleFragment.newInstanceFromBaseDto(baseDto);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.fragment_container_pagamento, cardSaleFragment);
            transaction.addToBackStack(getString(R.string.pagamento_confirmacao_back_stack));
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("ConfirmacaoPagamento", e.getMessage());
        }
    }

    private void refreshPaymentValues() {
        // Merchant cost charges exactly the typed value, and debit grosses it up with fees. Other
        // forms, such as credit, keep the value set by the installment screen.
        if (baseDto.getExtra().getCostType().getPaymentTypeId() == FeeType.CUSTO_LOJISTA.getCode()) {
            applyMerchantCost();
        } else if (baseDto.getSource().getPaymentFormId() == PaymentType.DEBITO.getValue()) {
            applyDebitFees();
        }

        updateRemainingAmount();
        updateAmountView(baseDto.getExtra().getValue());
    }

    private void applyMerchantCost() {
        baseDto.getExtra().setValue(baseDto.getExtra().getTypedValue());
    }

    private void applyDebitFees() {
        double totalAmount = baseDto.getExtra().getTypedValue();
        List<PaymentPlan> paymentPlans = baseDto.getExtra().getFeeConfig().getItems();
        BigDecimal grossAmount = BigDecimal.valueOf(0L);
        double feePercentage = 0.0f;
        double plusFeeValue = 0.0f;
        double fallbackFeeValue = 0.0f;

        // There is no break, so the last plan whose type matches the payment method supplies the
        // rates. With no match, all three rates stay zero and the result is the typed value plus
        // the roundingStep minimum.
        for (int i = 0; i < paymentPlans.size(); i++) {
            if (paymentPlans.get(i).getPaymentTypeId() == baseDto.getExtra().getPaymentMethod().getValor()) {
                // Rates are stored as percentages; dividing by 100 gives fractions, for example 2
                // becomes 0.02.
                plusFeeValue = paymentPlans.get(i).getBaseRate() / 100.0;
                fallbackFeeValue = paymentPlans.get(i).getMarkup() / 100.0;
                feePercentage = paymentPlans.get(i).getIntermediationRate() / 100.0;
            }
        }

        // Grosses up so that taking the intermediation rate from the total leaves the typed value.
        // Example: typed 100 at 2% gives 100 / 0.98 ≈ 102.0408. With a base rate and markup of 1%
        // each, both fee amounts exceed 0.01. calculateGrossAmount then returns 102.0408, and
        // rounding up gives 102.05.
        double feeAmount = (totalAmount / (1 - feePercentage));
        // Rounds up to two decimals, so any sub-cent remainder raises the charge by a cent.
        grossAmount = calculateGrossAmount(feeAmount, plusFeeValue, fallbackFeeValue, totalAmount).setScale(2, BigDecimal.ROUND_UP);

        baseDto.getExtra().setValue(grossAmount.doubleValue());
    }

    private void setPaymentMethodOnFragment(int idMetodoPagamento) {
        if (getCurrentFragment() instanceof PaymentConfirmationFragment) {
            ((PaymentConfirmationFragment) getCurrentFragment()).updatePaymentMethod(idMetodoPagamento);
        }
    }

    private void setInstallmentOnFragment(int parcela, double valor) {
        if (getCurrentFragment() instanceof PaymentConfirmationFragment) {
            ((PaymentConfirmationFragment) getCurrentFragment()).showInstallments(parcela, String.valueOf(valor));
        }
    }

    private void showFees(double taxa, double restante) {
        feesText.setText(String.format(getString(R.string.pagamento_confirmacao_taxas), CurrencyFormatter.format(taxa), CurrencyFormatter.format(restante)));
    }

    private void setCostTypeOnFragment(int tipoCusto) {
        if (getCurrentFragment() instanceof PaymentConfirmationFragment) {
            ((PaymentConfirmationFragment) getCurrentFragment()).showCostType(tipoCusto);
        }
    }

    private double calculateBalance(double valorTotal, double taxa) {
        return valorTotal - taxa;
    }

    // A fee below roundingStep is charged as roundingStep
    public BigDecimal calculateGrossAmount(double defaultAmount, double feeRate, double additionalFeeRate, double netAmount) {
        // Both are amounts, not rates: the markup fraction and the base-rate fraction from
        // applyDebitFees, each multiplied by the grossed-up amount.
        double fixedFee = (additionalFeeRate * defaultAmount);
        double feePercentage = (feeRate * defaultAmount);
        BigDecimal grossAmount;

        // Only one floor is applied. A markup amount under 0.01 becomes 0.01, and the base-rate
        // amount is rounded up to cents. Example: net 100, gross-up 102.0408, base 1%, markup 0
        // gives 100 + 0.01 + 1.03, about 101.04. Otherwise, a base-rate amount under 0.01 gets the
        // floor instead.
        if (fixedFee < roundingStep) {
            BigDecimal minimalFee = new BigDecimal(roundingStep);
            BigDecimal percentedFeeValue = new BigDecimal(feePercentage).setScale(2, BigDecimal.ROUND_UP);
            grossAmount = new BigDecimal(netAmount + minimalFee.doubleValue() + percentedFeeValue.doubleValue());
        } else if (feePercentage < roundingStep) {
            BigDecimal minimalFee = new BigDecimal(roundingStep);
            BigDecimal fixedFeeValue = new BigDecimal(fixedFee).setScale(2, BigDecimal.ROUND_UP);
            grossAmount = new BigDecimal(netAmount + fixedFeeValue.doubleValue() + minimalFee.doubleValue());
        } else {
            // When both amounts reach 0.01, the grossed-up amount is returned as is, and neither
            // fee is added on top.
            grossAmount = new BigDecimal(defaultAmount);
        }

        return grossAmount;
    }

    @Override
    public void onPaymentError(JSONObject response) {
        // This replacement skips the back stack and so does not trigger the listener; that is why
        // the title and panels are set here. A fresh amount fragment built from the current
        // baseDto replaces the fragment only if a card sale is on top.
        getSupportActionBar().setTitle(getString(R.string.pagamento_confirmacao_toolbar_titulo));

        if (getCurrentFragment() instanceof CardSaleFragment)
            showAmountFragment();

        showDefaultPanels();
    }

    /**
     * Same adapter checks as the pay button, but always goes to pinpad sync instead of checking
     * TerminalDiscovery.loadSelectedTerminal().
     */
    @Override
    public void onTerminalRetry() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            showBluetoothUnsupported();
        } else if (!adapter.isEnabled()) {
            showBluetoothEnableFragment();
        } else {
            showPinpadSyncFragment();
        }
    }

    @Override
    public void onContinuarClicked() {
        // A null adapter does nothing. A disabled adapter gets the system enable request, whose
        // result comes back through code 32761; an enabled one goes straight to sync.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE), 32761);
            } else {
                showPinpadSyncFragment();
            }
        }
    }

    @Override
    public void onTerminalSelected(JSONObject response) {
        // The response is not read; a selection only moves on to the card sale fragment.
        showPaymentConfirmFragment();
    }

    @Override
    public void onPaymentMethodClick() {
        // The result returns to onActivityResult with code 10 and replaces baseDto.
        startActivityForResult(new Intent("CELCOIN_PAGAMENTO_FORMA_PAGAMENTO")
                .putExtra("com.evroren.celcoin.ws.LISTA_REGRA_PAGAMENTO_EXTRA", this.paymentRules)
                .putExtra("com.evroren.celcoin.model.BASE_DTO_EXTRA", this.baseDto)
                .putExtra("FormaPagamentoResult", true), 10);

        ActivityHelper.applyTransition(this);
    }

    @Override
    public void onCostTypeClick() {
        // Sends the current cost type id and the source's rules; the result returns with code 11.
        startActivityForResult(new Intent("CELCOIN_PAGAMENTO_TIPO_CUSTO")
                .putExtra("com.evroren.celcoin.ws.TIPO_CUSTO_ID_EXTRA", this.baseDto.getExtra().getCostType().getPaymentTypeId())
                .putExtra("com.evroren.celcoin.ws.LISTA_TIPO_CUSTO_EXTRA", this.baseDto.getSource().getRules()), 11);

        ActivityHelper.applyTransition(this);
    }

    @Override
    public void onInstallmentsClick() {
        // The result returns with code 12 and carries the installment count, installment value and
        // total.
        startActivityForResult(new Intent("CELCOIN_PAGAMENTO_PARCELAMENTO")
                .putExtra("com.evroren.celcoin.model.BASE_DTO_EXTRA", this.baseDto)
                .putExtra("PagamentoParcelamentoResult", true), 12);

        ActivityHelper.applyTransition(this);
    }

    public void updateRemainingAmount() {
        // Example: value 102.05 and typed 100 give 2.05, which is shown alongside 100. When the
        // difference is zero or negative, the fee line is hidden.
        double restante = calculateBalance(this.baseDto.getExtra().getValue(), this.baseDto.getExtra().getTypedValue());

        if (restante <= 0d) {
            hideFeesText();
        } else {
            showFees(this.baseDto.getExtra().getTypedValue(), restante);
            showFeesView();
        }
    }

    private void updateAmountView(double amount) {
        customAmountView.setAmount(amount);
    }

    private void bindViews() {
        this.productDetailsContainer = findViewById(R.id.ll_detalhes_produto_pagamento);
        this.payButton = findViewById(R.id.btn_pagar);
        this.bonusPanel = findViewById(R.id.rl_bonus_painel);
        this.bonusProgressBar = findViewById(R.id.progressbar_bonus);
        this.bonusValueText = findViewById(R.id.txt_bonus_valor);
        this.serviceDetailsPanel = findViewById(R.id.painel_detalhes_servico);
        LinearLayout detailsContainer = findViewById(R.id.painel_detalhes_pagamento);
        this.paymentDetailTitle = findViewById(R.id.txt_detalhe_pagamento_titulo);
        this.confirmationHeaderPanel = findViewById(R.id.ll_painel_confirmacao_pagamento_header);
        this.amountEntryView = findViewById(R.id.pagamentoAmountEntryView);
        TextView no_selecionada = findViewById(R.id.text_descricao_venda_header);
        this.customAmountView = findViewById(R.id.pagamento_confirmacao_customAmountView);
        this.feesText = findViewById(R.id.txt_detalhe_taxas);
        this.payPanel = findViewById(R.id.painel_efetua_pagamento);
    }

    private void configureAmountEntry() {
        amountEntryView.setAmount(baseDto.getExtra().getValue());

        // The installment plan is read only for credit; applyPaymentMethodResult clears it for
        // other forms.
        if (baseDto.getSource().getPaymentFormId() == PaymentType.CREDITO.getValue())
            amountEntryView.showInstallments(baseDto.getExtra().getInstallmentPlan().getInstallmentCount(), CurrencyFormatter.format(baseDto.getExtra().getInstallmentPlan().getInstallmentValue()));
        else
            amountEntryView.hideInstallmentsAndFees();

        amountEntryView.showFees(baseDto.getExtra().getValue(), baseDto.getExtra().getTypedValue());
        // Receives the same roundingStep that calculateGrossAmount uses as its minimum fee.
        amountEntryView.showPlan(baseDto.getExtra().getFeeType(), baseDto.getExtra().getPaymentMethod(), baseDto.getExtra().getValue(), roundingStep, this);
    }

    private void showServiceDetails() {
        if (this.serviceDetailsPanel == null)
            return;

        if (this.serviceDetailsPanel.getVisibility() != View.VISIBLE)
            this.serviceDetailsPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Only the pay panel is shown; every other panel keeps its current visibility.
     */
    private void showNoBluetoothLayout() {
        showPayPanel();
    }

    private void hideDetailTitle() {
        if (this.paymentDetailTitle == null)
            return;

        if (this.paymentDetailTitle.getVisibility() == View.VISIBLE)
            this.paymentDetailTitle.setVisibility(View.GONE);
    }

    private void hideConfirmationHeader() {
        if (this.confirmationHeaderPanel == null)
            return;

        if (this.confirmationHeaderPanel.getVisibility() == View.VISIBLE)
            this.confirmationHeaderPanel.setVisibility(View.GONE);
    }

    private void hideBonusText() {
        if (this.bonusValueText == null)
            return;

        if (this.bonusValueText.getVisibility() == View.VISIBLE)
            this.bonusValueText.setVisibility(View.GONE);
    }

    private void showDetailTitle() {
        if (this.paymentDetailTitle == null)
            return;

        if (this.paymentDetailTitle.getVisibility() != View.VISIBLE)
            this.paymentDetailTitle.setVisibility(View.VISIBLE);
    }

    private void showConfirmationHeader() {
        if (this.confirmationHeaderPanel == null)
            return;

        if (this.confirmationHeaderPanel.getVisibility() != View.VISIBLE)
            this.confirmationHeaderPanel.setVisibility(View.VISIBLE);
    }

    private void showDefaultPanels() {
        // Layout for the amount fragment, the inverse of showCardConfirmLayout.
        hideConfirmationHeader();
        showServiceDetails();
        showDetailTitle();
        showPayPanel();
    }

    private void showCardConfirmLayout() {
        hideServiceDetails();
        hideDetailTitle();
        hidePayPanel();
        showConfirmationHeader();
    }

    private void addProductDetailViews(ArrayList<LabelValue> detalhes) {
        for (LabelValue labelValue : detalhes) {
            // Each label/value pair becomes one inflated row, appended in list order. No rows are
            // removed, so a second call adds the rows again.
            View view = getLayoutInflater().inflate(R.layout.pagamento_confirmacao_detalhes_transacao, null);
            TextView description = view.findViewById(R.id.txt_descricao);
            TextView value = view.findViewById(R.id.txt_value);
            description.setText(labelValue.getKey());
            value.setText(labelValue.getValue());
            productDetailsContainer.addView(view);
        }
    }

    private void loadExtras() {
        setToolbarTitle();

        Bundle extras = getIntent().getExtras();

        // Without extras nothing is set up: baseDto stays null and the pay button gets no
        // listener.
        if (extras != null) {
            this.paymentRules = extras.getParcelableArrayList("com.evroren.celcoin.ws.LISTA_REGRA_PAGAMENTO_EXTRA");
            this.detalhesProduto = extras.getParcelableArrayList("com.evroren.celcoin.ws.LISTA_DETALHES_PRODUTO_PAGAMENTO_EXTRA");
            this.baseDto = extras.getParcelable("com.evroren.celcoin.model.BASE_DTO_EXTRA");
            this.payButton.setOnClickListener(this);
            addProductDetailViews(detalhesProduto);
            showAmountFragment();

            // Added after the root fragment's commit. That commit skips the back stack, so the
            // initial panels come from the layout itself.
            getSupportFragmentManager().addOnBackStackChangedListener(createFragmentListener());

            updateAmountView(this.baseDto.getExtra().getValue());
        }
    }

    /**
     * Hides the same panels as showBluetoothLayout, leaving only the fragment visible.
     */
    private void showPinpadSyncLayout() {
        hideConfirmationHeader();
        hideServiceDetails();
        hideDetailTitle();
        hidePayPanel();
    }

    private void showBluetoothLayout() {
        hideConfirmationHeader();
        hideServiceDetails();
        hideDetailTitle();
        hidePayPanel();
    }

    private void hideServiceDetails() {
        if (serviceDetailsPanel == null)
            return;

        if (serviceDetailsPanel.getVisibility() == View.VISIBLE)
            serviceDetailsPanel.setVisibility(View.GONE);
    }

    private void showPayPanel() {
        if (payPanel == null)
            return;

        if (payPanel.getVisibility() != View.VISIBLE)
            payPanel.setVisibility(View.VISIBLE);
    }

    private void hidePayPanel() {
        if (payPanel == null)
            return;

        if (payPanel.getVisibility() == View.VISIBLE)
            payPanel.setVisibility(View.GONE);
    }

    private void showBonusPanel() {
        // Hiding the progress bar also shows the bonus text, so the text appears together with the
        // panel.
        hideBonusProgress();

        if (bonusPanel == null)
            return;

        if (bonusPanel.getVisibility() != View.VISIBLE)
            bonusPanel.setVisibility(View.VISIBLE);
    }

    private void hideBonusPanel() {
        if (bonusPanel == null)
            return;

        if (bonusPanel.getVisibility() == View.VISIBLE)
            bonusPanel.setVisibility(View.GONE);
    }

    private void showBonusProgress() {
        if (this.bonusProgressBar == null)
            return;

        // The text is hidden only when the bar was not already visible. hideBonusProgress reverses
        // this only when the bar was visible, which keeps the bar and the text from showing at
        // once.
        if (this.bonusProgressBar.getVisibility() != View.VISIBLE) {
            this.bonusProgressBar.setVisibility(View.VISIBLE);
            hideBonusText();
        }
    }

    private void hideBonusProgress() {
        if (bonusProgressBar == null)
            return;

        if (bonusProgressBar.getVisibility() == View.VISIBLE) {
            bonusProgressBar.setVisibility(View.GONE);
            showBonusText();
        }
    }

    private void showFeesView() {
        if (feesText == null)
            return;

        if (feesText.getVisibility() != View.VISIBLE)
            feesText.setVisibility(View.VISIBLE);
    }

    private void hideFeesText() {
        if (feesText == null)
            return;

        if (feesText.getVisibility() == View.VISIBLE)
            feesText.setVisibility(View.GONE);
    }

    private PaymentData buildTransactionRequest() {
        // The local named baseDto is the outgoing request type from the request package and
        // shadows the field, while this.baseDto is the transaction. The amount comes from
        // getAmount(), not from the extra's recalculated value.
        PaymentData baseDto = new PaymentData(this.baseDto.getSource().getProductId(), this.baseDto.getSource().getPaymentFormId(), this.baseDto.getAmount());

        // Only recharges send their operator and only boleto payments their account type. Other
        // types send neither.
        if (this.baseDto instanceof app.payment.PaymentData)
            baseDto.setOperatorId(((app.payment.PaymentData) this.baseDto).getOperatorId());
        else if (this.baseDto instanceof BoletoPayment)
            baseDto.setAccountTypeId(((BoletoPayment) this.baseDto).getAccountTypeId());

        // The fee type is set only when payment info exists.
        if (this.baseDto.getExtra() != null)
            baseDto.setFeeTypeId(this.baseDto.getExtra().getFeeType().getCode());

        return baseDto;
    }
}
