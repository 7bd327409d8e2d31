/*
 * Runs a seller's card sale screen. It loads the machine and fee configuration, from a cache or
 * from the payment API, and attaches it to the sale passed in the launching Intent. It then walks
 * the user through choosing debit or credit, the fee type and installments, Bluetooth and pinpad
 * pairing, and finally the card sale. Each step is a fragment placed in one container, and the
 * fragments call back into this activity through the listener interfaces it implements. The shared
 * Transaction in vendaCartao carries the typed value, the charged value, the method, the fee type
 * and the installment plan between steps, and configuration must load before any payment step
 * reads configuracao or taxTable.
 */
package com.evroren.celcoin.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.Fragments.BluetoothDeviceFragment;
import com.evroren.celcoin.Fragments.CardSaleFragment;
import com.evroren.celcoin.Fragments.HabilitaBluetoothFragment;
import com.evroren.celcoin.Fragments.PaymentMethodFragment;
import com.evroren.celcoin.Fragments.SellerInstallmentsFragment;
import com.evroren.celcoin.R;
import com.evroren.celcoin.Views.SellerAmountEntryView;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import com.utils.UppercaseEnumTypeAdapterFactory;
import com.welvetix.zoopandroidsdk.TerminalDiscovery;
import com.welvetix.zoopandroidsdk.ZoopSdk;

import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.ToastHelper;
import app.network.TransactionTask;
import app.network.TransactionCallback;
import app.model2.FeeType;
import app.model2.Installment;
import app.model2.InstallmentConfig;
import app.model2.OfferList;
import app.model2.PaymentPlan;
import app.model2.TipoLancamento;
import app.model2.Transaction;
import app.session.CacheManager;
import app.session.CertificateLoader;
import app.session.PaymentApi;
import app.session.SessionManager;
import app.session.DialogHelper;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts every step in R.id.fragment_container and receives the steps' callbacks. Most callbacks
 * update vendaCartao, refresh amountEntryView and then pick the next fragment, either directly or
 * through proceedWithPayment.
 */
public class SellerMeioPagamentoActivity extends AppCompatActivity implements PaymentMethodFragment.OnPagamentoListener, CardSaleFragment.PaymentListener, BluetoothDeviceFragment.TerminalSelectedListener, HabilitaBluetoothFragment.BluetoothFragmentListener, SellerInstallmentsFragment.OnInstallmentChosenListener {

    /**
     * Static and assigned in onCreate before loadConfiguracao starts the config task. The
     * task and onConfiguracaoSuccess read it, so it must be set before they run. onDestroy sets it
     * to null for every instance, not just this one.
     */
    public static CacheManager cache;

    private Toolbar toolbar;

    //pagamento zoop
    private TerminalDiscovery zoopApi;
    /**
     * The sale being charged, read from the "com.ws.VendaCartao" extra. getTypedValue keeps the
     * amount as entered. getValue holds the amount to charge, which applyTaxes raises and
     * resetAmountValues sets back to the typed value.
     */
    private Transaction vendaCartao;
    private JSONObject configJson;
    /**
     * Machine settings parsed from the "ConfiguracaoMaquineta" object. They supply the minimum
     * installment value and the minimum receivable value, and stay null until
     * onConfiguracaoSuccess parses them.
     */
    private InstallmentConfig configuracao;
    /**
     * Fee plans parsed from the "ConfiguracaoTaxasPagamentoBase" array. applyTaxes reads the plan
     * whose payment type id matches the sale's payment method.
     */
    private OfferList taxTable;

    private LinearLayout errorPanel;
    private LinearLayout mainPanel;
    private Button reloadButton;

    private TextView amountIntegerText;
    private TextView amountDecimalText;
    private TextView descriptionText;
    private TextView totalText;
    private SellerAmountEntryView amountEntryView;
    /**
     * Set in onActivityResult when the user accepts the Bluetooth enable request. onPostResume
     * runs after the result is delivered and opens pinpad pairing while the flag is true, and
     * showPinpadSyncFragment clears it.
     */
    private boolean bluetoothJustEnabled = false;
    /**
     * True while a fragment reports progress through setProgressVisible. While it is set,
     * onBackPressed neither pops the back stack nor closes the screen.
     */
    private boolean fragmentHandlesBack = false;

    /**
     * Requested with code 6 before pinpad pairing. onRequestPermissionsResult handles the answer
     * under the same code and checks this same array.
     */
    protected String[] locationPermissions =
            {
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };


    /**
     * Reads the sale from the Intent and binds the views. It must run before loadConfiguracao,
     * which checks vendaCartao, and it binds errorPanel before setupReloadButton searches inside
     * it.
     */
    private void initViews() {
        //Inicia a ToolBar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.escolhe_meio_pagamento_actionBar));

        // Without this extra vendaCartao stays null, and loadConfiguracao then backs out of the
        // screen.
        if (getIntent().hasExtra("com.ws.VendaCartao")) {
            vendaCartao = getIntent().getExtras().getParcelable("com.ws.VendaCartao");
        }

        amountEntryView = findViewById(R.id.sellAmountEntryView);

        amountIntegerText = findViewById(R.id.amount_integer_part);
        amountDecimalText = findViewById(R.id.amount_decimal_part);
        TextView monetaryUnitView = findViewById(R.id.unidade_monetaria);

        descriptionText = findViewById(R.id.text_descricao);
        totalText = findViewById(R.id.tv_total_cobrar);

        errorPanel = findViewById(R.id.main_panel_load_erro);
        mainPanel = findViewById(R.id.main_panel);

        setupReloadButton();
    }

    /**
     * Exibe dialogo para tipo de parcelamento
     */
    private void showInstallmentTypeDialog() {
        // Each choice sets the fee type through setPaymentType, which continues the payment flow,
        // and then dismisses the sheet. Closing the sheet without a choice leaves the fee type as
        // it was.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_tipo_parcelamento);

        View ivCliente = bottomSheetDialog.findViewById(R.id.parcelamento_cliente);
        View ivLojista = bottomSheetDialog.findViewById(R.id.parcelamento_logista);

        ivCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPaymentType(FeeType.PARCELADO_CLIENTE);
                bottomSheetDialog.dismiss();
            }
        });

        ivLojista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPaymentType(FeeType.CUSTO_LOJISTA);
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }


    /**
     * Pushed onto the back stack so back returns to the earlier step. The listener registered in
     * onConfiguracaoSuccess restores the typed value whenever this fragment comes back on top.
     */
    private void showInstallmentsFragment(Transaction vendaCartao) {
        SellerInstallmentsFragment fragment = SellerInstallmentsFragment.newInstance(vendaCartao);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack("installments");
        ft.commit();

        getSupportActionBar().setTitle(getString(R.string.efetiva_venda_cartao_actionBar));

    }

    /**
     * Inicia {@link PaymentMethodFragment}
     */
    private void showPaymentMethodFragment(Transaction vendaCartao) {
        CrashlyticsLogger.logWithLevel(android.util.Log.INFO, "MeioPagamentoActivity", "onStartMeioPagamentoFragment", "pVendaCartao " + AppUtils.toJson(vendaCartao, new UppercaseEnumTypeAdapterFactory()));
        PaymentMethodFragment fragment = PaymentMethodFragment.newInstance(vendaCartao);

        // Placed without a back stack entry, so this is the root step and back from here leaves
        // the activity.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();

        getSupportActionBar().setTitle(getString(R.string.escolhe_meio_pagamento_actionBar));

        // Credit sales with any fee type other than CUSTO_CLIENTE, INDEFINIDO included, ask for
        // the installment type at once. The answer arrives through setPaymentType.
        if (vendaCartao.getPaymentMethod() == TipoLancamento.CREDITO && vendaCartao.getFeeType() != FeeType.CUSTO_CLIENTE) {
            showInstallmentTypeDialog();
        }

    }

    /**
     * Exibe dialogo de seleção de dispositivos bluetooth
     */
    private void showPinpadSyncFragment() {
        // Without location permission, the request is made with code 6 and nothing else happens
        // here. onRequestPermissionsResult calls this method again once the permission is granted.
        if (!BaseActivity.hasPermissions(this, locationPermissions)) {
            // Solicita as permissões
            ActivityCompat.requestPermissions(this, locationPermissions, 6);
        } else {
            // Cleared so the next onPostResume does not open pairing a second time.
            bluetoothJustEnabled = false;
            BluetoothDeviceFragment pDialog = BluetoothDeviceFragment.newInstance(BluetoothDeviceFragment.DeviceType.PINPAD_CELCOIN);

            FragmentManager manager = getSupportFragmentManager();
            Fragment currentFragment = getCurrentFragment();

            // Coming from the enable-Bluetooth step, that step is replaced without a back stack
            // entry, so back skips it. From any other step, pairing is pushed under
            // "meio_pagamento" so back returns to that step.
            if (currentFragment instanceof HabilitaBluetoothFragment) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                ft.replace(R.id.fragment_container, pDialog);
                ft.commit();
            } else {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                ft.replace(R.id.fragment_container, pDialog);
                ft.addToBackStack("meio_pagamento");
                ft.commit();
            }
            getSupportActionBar().setTitle(getString(R.string.sincroniza_pinpad_cartao_actionBar));

        }
    }

    /**
     * Pushed under "meio_pagamento" so back returns to the step before it. While the sale runs,
     * the fragment can block back through setProgressVisible.
     */
    private void showCardSaleFragment(Transaction vendaCartao) {
        CardSaleFragment fragment = CardSaleFragment.newInstanceFromCardSale(vendaCartao);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack("meio_pagamento");
        ft.commit();

        getSupportActionBar().setTitle(getString(R.string.efetiva_venda_cartao_actionBar));
    }

    /**
     * Replaces the current step without a back stack entry. Its continue button reaches
     * onContinuarClicked, which asks the system to turn Bluetooth on.
     */
    private void showBluetoothFragment() {
        final HabilitaBluetoothFragment btFragment = HabilitaBluetoothFragment.newInstance();
        String msgBluetooth = String.format(getString(R.string.bluetooth_subtitulo), getString(R.string.bluetooth_subtitulo_maquina_celcoin));
        btFragment.setSubtitulo(msgBluetooth);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        ft.replace(R.id.fragment_container, btFragment);
        ft.commit();

        getSupportActionBar().setTitle(getString(R.string.ativar_bluetooth_actionBar));
    }

    private void showBluetoothUnsupported() {

    }

    /**
     * The button lives inside errorPanel, so errorPanel must already be bound. A tap reruns the
     * whole configuration load, including the cache lookup.
     */
    private void setupReloadButton() {
        reloadButton = (Button) errorPanel.findViewById(R.id.main_btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConfiguracao();
            }
        });
    }

    /**
     * errorPanel and mainPanel are shown one at a time, and these two methods are the only places
     * that switch them.
     */
    private void showErrorPanel() {
        errorPanel.setVisibility(View.VISIBLE);
        mainPanel.setVisibility(View.GONE);
    }

    private void showMainPanel() {
        errorPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the value, rounded to two decimals in plain notation, for example 12.5 gives "12"
     * and "50", so a value like 1.0E7 or 0.125 splits as "10000000" and "00" or "0" and "13".
     */
    private void updateAmountText() {
        String[] split;
        String amountInString = BigDecimal.valueOf(vendaCartao.getValue()).setScale(2, RoundingMode.HALF_UP).toPlainString();

        split = amountInString.split("[.]");

        amountIntegerText.setText(split[0]);
        // With scale 2 the fraction part already has two digits. This suffix is then empty and
        // would only pad a shorter part.
        String cents = "00".substring(split[1].length(), 2);
        amountDecimalText.setText(split[1] + cents);
    }

    /**
     * Gate before any payment step. No adapter stops the flow, a disabled adapter shows the enable
     * step, and an enabled one leads to pairing only when no terminal is stored.
     */
    private void checkBluetoothAndDevice() {
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            showBluetoothUnsupported();
            CrashlyticsLogger.logWithLevel(android.util.Log.INFO, "MeioPagamentoActivity", "stepBluetoohConnection", "Device does not support Bluetooth");
        } else if (!btAdapter.isEnabled()) {
            showBluetoothFragment();
            CrashlyticsLogger.logWithLevel(android.util.Log.INFO, "MeioPagamentoActivity", "stepBluetoohConnection", "Bluetooth is not enable");
        } else {
            // A null from TerminalDiscovery.loadSelectedTerminal() sends the flow to pinpad pairing first. Otherwise it goes straight
            // on with the payment.
            if (TerminalDiscovery.loadSelectedTerminal() == null) {
                showPinpadSyncFragment();
            } else {
                proceedWithPayment(vendaCartao);
            }
        }
    }

    /**
     * Cria task para carregar as configurações do usuário
     */
    private TransactionTask createConfigTask() {
        // The progress layout is inflated here and handed to TransactionTask, which decides when
        // it appears.
        View progress = getLayoutInflater().inflate(R.layout.progress_popup, null);
        return new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void closeProgress() {
            }

            @Override
            public void execute() {
                try {
                    CrashlyticsLogger.logWithLevel(android.util.Log.INFO, "MeioPagamentoActivity", "getConfiguracoesMaquineta", "vai pegar as configuracoes");
                    // A cached configuration string wins, and the API is asked only when the key
                    // is missing. Either way the result lands in configJson for
                    // onConfiguracaoSuccess to read.
                    String configStr = cache.get("ConfiguracaoMaquineta");
                    if (configStr != null) {
                        configJson = new JSONObject(configStr);
                        CrashlyticsLogger.logWithLevel(android.util.Log.INFO, "MeioPagamentoActivity", "getConfiguracoesMaquineta",
                                "getConfiguracaoPoderoza from Cache: " + configStr + "[" + DateUtils.currentDateTimeMillis() + "]");
                    }
                    if (configStr == null) {
                        configJson = PaymentApi.getInstance(getBaseContext()).getAccountData();
                    }
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) CertificateLoader.create(SellerMeioPagamentoActivity.this).refresh();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError() {
                showErrorPanel();
            }

            @Override
            public void onSuccess() {
                onConfiguracaoSuccess();
            }
        }, this, progress);
    }

    /**
     * Returns whichever fragment occupies the container, or null before the first step is placed.
     */
    private Fragment getCurrentFragment() {
        final FragmentManager manager = getSupportFragmentManager();
        return manager.findFragmentById(R.id.fragment_container);
    }

    /**
     * Requires vendaCartao. Without it, back is pressed instead, which closes the activity when
     * nothing is on the back stack.
     */
    private void loadConfiguracao() {
        if (vendaCartao != null) {
            createConfigTask().execute();
        } else {
            onBackPressed();
        }
    }

    /**
     * Non-empty descriptions go through the descricao_venda format, and null or empty ones are set
     * unformatted.
     */
    private void updateDescription() {
        if (vendaCartao.getDescription() != null && !TextUtils.isEmpty(vendaCartao.getDescription())) {
            descriptionText.setText(String.format(getResources().getString(R.string.descricao_venda), vendaCartao.getDescription()));
        } else {
            descriptionText.setText(vendaCartao.getDescription());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seller_meio_pagamento_activity);

        //Inicia a ToolBar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Bla bla bla");

        try {
            initViews();

            // This runs before loadConfiguracao starts the task, so cache is set before the
            // background work reads it.
            if (getApplication() != null) {
                // The local variable hides the static field, so the field is assigned through the
                // class name.
                CacheManager cache = CacheManager.getInstance();
                cache.init(getApplication());
                SellerMeioPagamentoActivity.cache = cache;
            }
            loadConfiguracao();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            android.util.Log.e("MeioPagamentoActivity", e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Drops the references this instance holds. super.onDestroy runs in finally whatever
        // happens while clearing them.
        try {
            this.vendaCartao = null;
            this.cache = null;
            this.zoopApi = null;
            this.amountIntegerText = null;
            this.amountDecimalText = null;
            this.descriptionText = null;
            this.totalText = null;
            this.amountEntryView = null;
            this.toolbar = null;
            this.configJson = null;
            this.configuracao = null;
            this.taxTable = null;
            this.errorPanel = null;
            this.mainPanel = null;
            this.reloadButton = null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String msg = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        } finally {
            super.onDestroy();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button, including the progress
        // guard in onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a fragment reports progress, back never pops the stack. A CardSaleFragment on top
        // is asked to abort the payment, and a press on any other fragment has no effect.
        if (fragmentHandlesBack) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof CardSaleFragment) {
                ((CardSaleFragment) currentFragment).abortPayment();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Fragments report their progress state here, and onBackPressed reads the flag.
        this.fragmentHandlesBack = visible;
    }

    /**
     * Verifica configuraões postas no cache
     */
    public void onConfiguracaoSuccess() {
        try {
            CrashlyticsLogger.logWithLevel(android.util.Log.INFO, "MeioPagamentoActivity", "getConfiguracaoMaquinetaSucesso", "jsonResponse " + configJson.toString());
            if (configJson != null) {
                // A Status of 0 means success. Any other status shows the server's "Mensagem" with
                // its optional "ErroId", which defaults to -1, and then shows the error panel.
                int status = configJson.getInt("Status");
                boolean ok = status == 0;
                if (ok) {
                    // Only a response that is not yet cached is written. The stored copy lasts
                    // eight times the ONE_HOUR duration, and a configuration read from the cache
                    // is not written again.
                    if (!cache.contains("ConfiguracaoMaquineta")) {
                        cache.put("ConfiguracaoMaquineta", configJson.toString(), CacheManager.CacheDuration.ONE_HOUR.getSeconds() * 8);
                    }
                    JSONObject config = configJson.getJSONObject("ConfiguracaoMaquineta");
                    JSONArray taxes = configJson.getJSONArray("ConfiguracaoTaxasPagamentoBase");

                    // Gson maps the config object to InstallmentConfig and the taxes array to a
                    // list of PaymentPlan. The TypeToken carries the generic list type, which Gson
                    // cannot infer from a plain class.
                    configuracao = new Gson().fromJson(config.toString(), InstallmentConfig.class);
                    Type listType = new TypeToken<List<PaymentPlan>>() {
                    }.getType();
                    List<PaymentPlan> paymentPlanList = new Gson().fromJson(taxes.toString(), listType);

                    taxTable = new OfferList();
                    taxTable.setItems(paymentPlanList);

                    vendaCartao.setMachineConfig(configuracao);
                    vendaCartao.setFeeConfig(taxTable);

                    // The first step is shown before the amount views are filled, and
                    // showPaymentMethodFragment may open the installment type dialog right away.
                    showPaymentMethodFragment(vendaCartao);
                    amountEntryView.setAmount(vendaCartao.getValue());
                    updateAmountText();
                    updateDescription();

                    // Keeps the title and amounts in step with whichever fragment is on top after
                    // each back stack change. Returning to the payment method step undoes both
                    // fees and fee type. Returning to installments restores the typed value but
                    // keeps the fee type.
                    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                        @Override
                        public void onBackStackChanged() {
                            Fragment fragment = getCurrentFragment();
                            if (fragment instanceof PaymentMethodFragment) {
                                getSupportActionBar().setTitle(getString(R.string.escolhe_meio_pagamento_actionBar));
                                amountEntryView.hideInstallmentsAndFees();
                                resetAmountValues();
                            } else if (fragment instanceof HabilitaBluetoothFragment) {
                                getSupportActionBar().setTitle(getString(R.string.ativar_bluetooth_actionBar));
                            } else if (fragment instanceof SellerInstallmentsFragment) {
                                getSupportActionBar().setTitle(getString(R.string.parcelamento_escolhe_actionBar));
                                amountEntryView.hideInstallmentsAndFees();
                                vendaCartao.setValue(vendaCartao.getTypedValue());
                                amountEntryView.setAmount(vendaCartao.getValue());
                            } else if (fragment instanceof BluetoothDeviceFragment) {
                                getSupportActionBar().setTitle(getString(R.string.sincroniza_pinpad_cartao_actionBar));
                            } else if (fragment instanceof CardSaleFragment) {
                                getSupportActionBar().setTitle(getString(R.string.efetiva_venda_cartao_actionBar));
                            }
                        }
                    });

                    // Pinpad SDK setup catches its own errors, so the main panel is shown even
                    // when that setup fails.
                    initZoopApi();
                    showMainPanel();
                } else {
                    String message = configJson.getString("Mensagem");
                    int errorId = -1;
                    if (configJson.has("ErroId")) {
                        errorId = configJson.getInt("ErroId");
                    }
                    DialogHelper.showErrorWithIcon(this, status, message, errorId);
                    showErrorPanel();
                }
                // Cleared after use, so a later reload reads the cache or the API again.
                this.configJson = null;
            } else {
                showErrorPanel();
            }
        } catch (Exception e) {
            // A missing key or malformed JSON ends here and shows the error panel, from which
            // reload can try again.
            showErrorPanel();
            android.util.Log.e("MeioPagamentoActivity", "consultaExtratoSucesso: " + e.getMessage(), e.getCause());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPaymentSelected(TipoLancamento meioPagamento, FeeType planoTaxa) {
        // Records the method, relabels the total and shows the current value. A fee type of
        // INDEFINIDO keeps the sale's current fee type and skips showing a plan.
        vendaCartao.setPaymentMethod(meioPagamento);
        updateTotalLabel(meioPagamento);
        amountEntryView.setAmount(vendaCartao.getValue());

        if (planoTaxa != FeeType.INDEFINIDO) {
            vendaCartao.setFeeType(planoTaxa);
            // Without a loaded configuration, the plan is shown against a minimum of 0.
            double minInstallmentValue = 0;
            if (configuracao != null) {
                minInstallmentValue = configuracao.getMinInstallmentValue();
            }
            amountEntryView.showPlan(planoTaxa, vendaCartao.getPaymentMethod(), vendaCartao.getValue(), minInstallmentValue, this);
        }
        CrashlyticsLogger.logWithLevel(android.util.Log.INFO, "MeioPagamentoActivity", "onMeioPagamentoSelected", "mVendaCartao " + AppUtils.toJson(vendaCartao, new UppercaseEnumTypeAdapterFactory()));
        // Bluetooth and the pinpad are checked first, and proceedWithPayment picks the next step
        // only once both are ready.
        checkBluetoothAndDevice();
    }

    public void updateTotalLabel(TipoLancamento meioPagamento) {
        if (meioPagamento == TipoLancamento.CREDITO) {
            // Credit and debit fill the shared total format with their own label. Any other method
            // shows the plain total text.
            totalText.setText(String.format(getResources().getString(R.string.total_cobrar_meio_pagto), getResources().getString(R.string.total_cobrar_credito)));
        } else if (meioPagamento == TipoLancamento.DEBITO) {
            totalText.setText(String.format(getResources().getString(R.string.total_cobrar_meio_pagto), getResources().getString(R.string.total_cobrar_debito)));
        } else {
            totalText.setText(getResources().getString(R.string.total_cobrar));
        }
    }

    public void resetAmountValues() {
        // Undoes applyTaxes: the fee type goes back to INDEFINIDO and the value to the typed
        // amount. The installment plan set earlier is not touched.
        this.vendaCartao.setFeeType(FeeType.INDEFINIDO);
        amountEntryView.hidePlanAndFees();
        vendaCartao.setValue(vendaCartao.getTypedValue());
        amountEntryView.setAmount(vendaCartao.getValue());
    }

    @Override
    public void onTerminalSelected(JSONObject terminalSelected) {
        try {
            // Pairing is done, so the flow continues from proceedWithPayment with the current
            // sale.
            proceedWithPayment(vendaCartao);
        } catch (Exception e) {
            android.util.Log.e("MeioPagamentoActivity", e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onContinuarClicked() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // A disabled adapter triggers a system enable request with code 32761, which
        // onActivityResult answers. An enabled one opens pairing at once, and with no adapter
        // nothing happens.
        if (btAdapter != null) {
            if (!btAdapter.isEnabled()) {
                Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(btIntent, 32761);
            } else {
                showPinpadSyncFragment();
            }
        }
    }

    @Override
    public void onTerminalRetry() {
        // Makes the same checks as checkBluetoothAndDevice, but an enabled adapter always leads
        // back to pairing, even when a terminal is stored.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter == null) {
            showBluetoothUnsupported();
        } else if (!btAdapter.isEnabled()) {
            showBluetoothFragment();
        } else {
            showPinpadSyncFragment();
        }
    }

    @Override
    public void onInstallmentChosen(int pInstallmentCount, BigDecimal pInstallmentValue, double pTotalAmount) {
        // The count is cast to byte, so it must fit in a byte, up to 127. The plan is stored and
        // displayed before the card sale opens.
        vendaCartao.setInstallmentPlan(new Installment((byte) pInstallmentCount, pInstallmentValue.doubleValue()));

        amountEntryView.showInstallments(pInstallmentCount, CurrencyFormatter.format(pInstallmentValue.doubleValue()));
        amountEntryView.setAmount(vendaCartao.getValue());
        // The value is not changed here, so the fee line compares whatever applyTaxes left in the
        // value with the typed amount.
        amountEntryView.showFees(vendaCartao.getValue(), vendaCartao.getTypedValue());

        CrashlyticsLogger.logWithLevel(android.util.Log.INFO, "MeioPagamentoActivity", "onInstallmentSelected", "mVendaCartao " +
                AppUtils.toJson(vendaCartao, new UppercaseEnumTypeAdapterFactory()));
        showCardSaleFragment(vendaCartao);
    }

    @Override
    public void onPaymentError(JSONObject pResult) {

    }

    /**
     * Chooses the next screen from the payment method, the fee type and the minimum installment
     * value. Debit with CUSTO_CLIENTE gets fees added, then the card sale. Credit with a known fee
     * type goes to installments when at or above the minimum. Below the minimum, CUSTO_CLIENTE
     * pays in one installment with fees added, and the other fee types in one installment without
     * them. Credit with no fee type asks for the type at or above the minimum, and below it
     * charges one installment at merchant cost. Debit with
     * CUSTO_LOJISTA goes straight to the card sale. Any other combination does nothing.
     * configuracao must be loaded before any credit path runs.
     */
    public void proceedWithPayment(Transaction pVendaCartao) {
        // Débito com custo do cliente: aplica as taxas e segue para a venda
        if (pVendaCartao.getFeeType() == FeeType.CUSTO_CLIENTE && pVendaCartao.getPaymentMethod() == TipoLancamento.DEBITO) {
            applyTaxes(pVendaCartao);
            showCardSaleFragment(pVendaCartao);

        } else if (vendaCartao.getFeeType() != FeeType.INDEFINIDO ? pVendaCartao.getPaymentMethod() == TipoLancamento.CREDITO : false) {
            // At or above the minimum, the user picks installments. For example, with a minimum of
            // 10.00, a 50.00 credit sale goes to installments, while a 5.00 sale falls through to
            // the branches below.
            if (pVendaCartao.getValue() >= configuracao.getMinInstallmentValue() && pVendaCartao.getPaymentMethod() == TipoLancamento.CREDITO) {
                showInstallmentsFragment(pVendaCartao);
            } else if (pVendaCartao.getFeeType() == FeeType.CUSTO_CLIENTE) {
                applyTaxes(pVendaCartao);
                // This check uses the value after applyTaxes. Fees that lift the value to the
                // minimum or above leave no one-installment plan set here.
                if (pVendaCartao.getValue() < configuracao.getMinInstallmentValue()) {
                    vendaCartao.setInstallmentPlan(new Installment((byte) 1, vendaCartao.getValue()));
                }
                showCardSaleFragment(pVendaCartao);
            } else {
                // Below the minimum without CUSTO_CLIENTE, the sale is one installment of the full
                // value with no fees added.
                vendaCartao.setInstallmentPlan(new Installment((byte) 1, vendaCartao.getValue()));
                showCardSaleFragment(pVendaCartao);
            }

        } else if (pVendaCartao.getPaymentMethod() == TipoLancamento.CREDITO && vendaCartao.getFeeType() == FeeType.INDEFINIDO) {
            // Acima do mínimo pergunta o tipo de parcelamento, abaixo cobra à vista com custo do lojista
            if (pVendaCartao.getValue() >= configuracao.getMinInstallmentValue()) {
                showInstallmentTypeDialog();
            } else {
                // setPaymentType calls back into this method with CUSTO_LOJISTA, which below the
                // minimum charges one installment and moves the sale forward.
                setPaymentType(FeeType.CUSTO_LOJISTA);
            }
        } else if (pVendaCartao.getPaymentMethod() == TipoLancamento.DEBITO && vendaCartao.getFeeType() == FeeType.CUSTO_LOJISTA) {
            showCardSaleFragment(pVendaCartao);
        }
    }

    @Override
    public void onFeeReset() {
        amountEntryView.setAmount(vendaCartao.getValue());
    }

    public void setPaymentType(FeeType plan) {
        vendaCartao.setFeeType(plan);
        proceedWithPayment(vendaCartao);
        double minInstallmentValue = 0;
        if (configuracao != null) {
            minInstallmentValue = configuracao.getMinInstallmentValue();
        }
        amountEntryView.showPlan(plan, vendaCartao.getPaymentMethod(), vendaCartao.getValue(), minInstallmentValue, this);
    }

    /**
     * rateValue is amount times markup, and baseRateValue is amount times baseRate. When one of
     * them is below the minimum receivable, the minimum takes its place, and the result is
     * grossAmout plus the minimum plus the other part rounded up to cents. Example with minimum
     * 0.50, amount 103.09, baseRate 0.01 and markup 0.002: rateValue 0.206 is below 0.50, so the
     * result is 100 + 0.50 + 1.04 = 101.54.
     */
    public BigDecimal calculateAmountWithFees(double amount, double baseRate, double markup, double grossAmout) {
        BigDecimal transactionAmount = null;
        double rateValue = amount * markup;
        double baseRateValue = amount * baseRate;
        BigDecimal minReceivableValue = null;
        BigDecimal transactionRateAmount = null;
        BigDecimal transactionBaseRate = null;
        BigDecimal result = null;

        if (rateValue < configuracao.getMinReceivableValue()) {
            minReceivableValue = new BigDecimal(configuracao.getMinReceivableValue());
            transactionBaseRate = new BigDecimal(baseRateValue).setScale(2, BigDecimal.ROUND_UP);
            // ROUND_UP rounds away from zero at the cent. The sum is built from doubles and is not
            // rescaled, so it can carry more than two decimals.
            result = new BigDecimal(grossAmout + minReceivableValue.doubleValue() + transactionBaseRate.doubleValue());
        } else if (baseRateValue < configuracao.getMinReceivableValue()) {
            minReceivableValue = new BigDecimal(configuracao.getMinReceivableValue());
            transactionRateAmount = new BigDecimal(rateValue).setScale(2, BigDecimal.ROUND_UP);
            result = new BigDecimal(grossAmout + transactionRateAmount.doubleValue() + minReceivableValue.doubleValue());
        } else {
            // Both parts reach the minimum, so the grossed-up amount itself is charged rounded up
            // to cents, for example 103.0928 becomes 103.10.
            transactionAmount = new BigDecimal(amount);
            result = transactionAmount.setScale(2, BigDecimal.ROUND_UP);
        }
        return result;
    }

    public void applyTaxes(Transaction pVendaCartao) {
        // Valor total sem taxas aplicadas
        double grossAmout = pVendaCartao.getTypedValue();

        double baseRate = 0;
        double markup = 0;
        double intermediationRate = 0;
        // taxTable is set only in onConfiguracaoSuccess, so this method must not run before the
        // configuration loads.
        List<PaymentPlan> offerList = taxTable.getItems();

        for (int i = 0; i < offerList.size(); i++) {
            if (offerList.get(i).getPaymentTypeId() == pVendaCartao.getPaymentMethod().getValor()) {
                // The getters are mapped to different names here: intermediation rate to baseRate,
                // base rate to markup, and markup to intermediationRate. The mapping relies on
                // these exact names. Percentages become fractions, for example 2.5
                // gives 0.025. When several plans match the method, the last one wins. When none
                // match, all rates stay 0.
                baseRate = offerList.get(i).getIntermediationRate() / 100.0;
                markup = offerList.get(i).getBaseRate() / 100.0;
                intermediationRate = offerList.get(i).getMarkup() / 100.0;
            }
        }

        // Grossing up divides by one minus the rate held in baseRate, so the fee comes out of the
        // charged amount. With 3 percent, 100.00 / 0.97 gives about 103.09.
        double methodRate = 1 - baseRate;
        double transactionFeeAmount = grossAmout / methodRate;

        // markup is passed as the baseRate parameter and intermediationRate as the markup
        // parameter.
        BigDecimal result = calculateAmountWithFees(transactionFeeAmount, markup, intermediationRate, grossAmout);

        // The result replaces the value to charge, while getTypedValue keeps the entered amount
        // that showFees compares against.
        vendaCartao.setValue(result.doubleValue());
        amountEntryView.setAmount(vendaCartao.getValue());
        amountEntryView.showFees(vendaCartao.getValue(), vendaCartao.getTypedValue());
    }

    private void initZoopApi() {
        try {
            // Inicializa SDK da zoop
            String mToken = AppUtils.zoopToken;
            String pZoopSellerID = AppUtils.zoopSecret;

            // The SDK is initialized only when a registered user is present in the session.
            if (SessionManager.getCadastroUsuario() != null) {
                ZoopSdk.initialize(getApplication());
            }

            // A terminal stored from an earlier pairing is selected again, so
            // checkBluetoothAndDevice can skip pairing.
            JSONObject TerminalSelected = TerminalDiscovery.loadSelectedTerminal();

            if (TerminalSelected != null) {
                zoopApi.selectTerminal(TerminalSelected);
            }
        } catch (Exception e) {
            android.util.Log.e("initPagZoopApi", e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 32761:
                if (resultCode == RESULT_OK) {
                    ToastHelper.show(getApplicationContext(), "Bluetooth ativado...");
                    bluetoothJustEnabled = true;
                } else {
                    ToastHelper.show(getApplicationContext(), "É precisso ativar o bluetooth para continuar. :(");
                    bluetoothJustEnabled = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Runs after onActivityResult, so a freshly enabled adapter leads straight to pairing.
        if (bluetoothJustEnabled) {
            showPinpadSyncFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 6:
                // Uses this class's hasPermissions. While the permission is denied, a dialog that
                // cannot be cancelled asks again with the same code when OK is pressed.
                if (!hasPermissions(this, locationPermissions)) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.bluetooth_permissoes_necessarias_titulo))
                            .setCancelable(false)
                            .setMessage(getString(R.string.bluetooth_permissoes_necessarias))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(SellerMeioPagamentoActivity.this, locationPermissions, 6);
                                }
                            })
                            .show();
                } else {
                    showPinpadSyncFragment();
                }
                break;
        }
    }

    /**
     * Returns true if all the given permissions are granted.
     */
    public static boolean hasPermissions(Context pContext, String... pPermissions) {
        // Before Android 6.0, permissions are granted at install, so the result is true. It is
        // also true for a null context, a null array or an empty one, and otherwise false at the
        // first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pContext != null && pPermissions != null) {
            for (String permission : pPermissions) {
                if (ContextCompat.checkSelfPermission(pContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
