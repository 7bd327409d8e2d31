package com.evroren.celcoin.Activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.evroren.celcoin.Fragments.BilheteTemporalFragment;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.TicketTransportFragment;
import com.evroren.celcoin.R;

import app.inappmessage.actions.RechargeReceipt;
import app.network.CurrencyFormatter;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.payment.PaymentData;
import app.session.CertificateLoader;
import app.session.RequestManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Transport ticket recharge for the card code and phone typed on the entry screen: the common
 * ticket (a value per tap) and the time ticket (period, mode and quotas), one tab each. The
 * ticket's discount comes from its product; the chosen recharge is paid once the transaction PIN
 * is confirmed.
 */
public class BilheteTransporteActivity extends BaseToolbarActivity implements TicketTransportFragment.TicketTransportListener,
        BilheteTemporalFragment.BilheteTemporalListener, ConfirmaPinDialogFragment.PinConfirmListener, TabLayout.OnTabSelectedListener {

    /** Operator id of the transport ticket recharge. */
    private static final int TICKET_OPERATOR = 2142;

    /** Key of the ticket looked up first: a period and a mode joined by "_". */
    public enum TicketPeriodType {
        DIARIO_ONIBUS;

        public String getValue() {
            return name();
        }
    }

    public enum PeriodFrequency {
        UNDEFINED, DIARIO, MENSAL;

        public String getValue() {
            return name();
        }
    }

    public enum TransportMode {
        UNDEFINED, ONIBUS, TRILHO, INTEGRADO;

        public String getValue() {
            return name();
        }
    }

    /** Keys of a ticket's characteristics. */
    public enum CharacteristicType {
        TIPO_BILHETE, MODELO;

        public String getValue() {
            return name();
        }
    }

    private String customerCode;
    private String customerPhone;
    private String discount = "";
    private PaymentData pending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bilhete_transporte);
        getSupportActionBar().setTitle(getString(R.string.bilhete_transporte_tittle));
        customerCode = getIntent().getStringExtra("CodigoCliente");
        customerPhone = getIntent().getStringExtra("TelefoneCliente");

        TabLayout tabs = (TabLayout) findViewById(R.id.bilhete_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.bilhete_aba_comum));
        tabs.addTab(tabs.newTab().setText(R.string.bilhete_temporal_titulo));
        tabs.addOnTabSelectedListener(this);
        loadProduct();
    }

    /**
     * Asks for the ticket product, whose discount message the ticket screens show, and then opens
     * the selected tab.
     */
    private void loadProduct() {
        new TransactionTask(new TransactionCallback() {
            JSONObject response;

            @Override
            public void execute() {
                try {
                    response = RequestManager.getInstance(BilheteTransporteActivity.this).requestProduct(RequestManager.ProductCode.TICKET_RECHARGE);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(BilheteTransporteActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                if (response != null && response.optInt("Status", -1) == 0 && response.optJSONObject("DescontoAplicado") != null) {
                    discount = response.optJSONObject("DescontoAplicado").optString("MensagemDesconto");
                }
                showTab(((TabLayout) findViewById(R.id.bilhete_tabs)).getSelectedTabPosition());
            }

            @Override
            public void onError() {
                showTab(((TabLayout) findViewById(R.id.bilhete_tabs)).getSelectedTabPosition());
            }

            @Override
            public void onTaskStart() {
            }

            @Override
            public void closeProgress() {
            }
        }).execute();
    }

    private void showTab(int position) {
        Fragment fragment = position == 1 ? new BilheteTemporalFragment() : new TicketTransportFragment();
        Bundle args = new Bundle();
        args.putString("com.evroren.codigoCliente", customerCode);
        args.putString("com.evroren.telefoneCliente", customerPhone);
        args.putString("com.evroren.desconto", discount);
        fragment.setArguments(args);
        pending = null;
        getSupportFragmentManager().beginTransaction().replace(R.id.bilhete_fl_fragment, fragment).commitNow();
    }

    private void confirm(int productId, String description, double unitValue, int quantity, double total) {
        pending = new PaymentData(TICKET_OPERATOR);
        pending.setCustomerCode(customerCode);
        pending.setProductCode(productId);
        pending.setDescription(description);
        pending.setRechargeQuantity(quantity);
        pending.setAmount(total);

        ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
        pinDialog.show(getSupportFragmentManager(), "bilhete_confirma_pin");
        pinDialog.titleText = getString(R.string.bilhete_transporte_tittle);
        pinDialog.messageHtml = description + " - " + quantity + " x " + CurrencyFormatter.format(unitValue);
        pinDialog.transactionValue = total;
        pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
    }

    @Override
    public void onRechargeConfirmed(int productId, String productName, double amount) {
        confirm(productId, productName, amount, 1, amount);
    }

    @Override
    public void onConfirmar(int codigo, String numero, String descricao, String valor, int qtd, double total) {
        confirm(codigo, descricao, Double.parseDouble(valor), qtd, total);
    }

    @Override
    public void onPinEntered(boolean confirmed, String pin) {
        if (confirmed && pending != null) {
            RechargeReceipt recharge = RechargeReceipt.create(this, pending);
            recharge.setReady(true);
            RequestManager.forTransaction(this, recharge).start();
        }
    }

    @Override
    public void onCancelRequested() {
        pending = null;
    }

    @Override
    public void onOtherValueSelected() {
        pending = null;
    }

    @Override
    public void onEstudanteChecked() {
        pending = null;
    }

    @Override
    public void onReloadRequested() {
        loadProduct();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
