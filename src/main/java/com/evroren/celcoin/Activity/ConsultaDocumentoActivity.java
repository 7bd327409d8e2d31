/*
 * Runs the purchase of a document lookup product in this activity's own frame. The screen first
 * lists one partner's products. When a product is picked and passes the lookup check, a form
 * fragment opens. The submitted form opens a PIN dialog, and a confirmed PIN starts the request.
 * The selected product, the form values and the transaction id live in fields shared by these
 * callbacks, so they must arrive in order: product selected, then form submitted, then PIN
 * entered. Each later step reads produto without a null check.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.DocumentQueryFragment;
import com.evroren.celcoin.Fragments.ProdutoParceiroFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.CurrencyFormatter;
import app.network.DialogHelper;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.model2.PersonType;
import app.pix.favorite.ProductInfo;
import app.session.AbstractTransaction;
import app.session.RequestManager;
import app.inappmessage.actions.DocumentConsultModel;

public class ConsultaDocumentoActivity extends BaseActivity
        implements ProdutoParceiroFragment.OnProductSelectedListener,
        DocumentQueryFragment.DocumentQueryListener,
        ConfirmaPinDialogFragment.PinConfirmListener {

    /**
     * Person type reported by the form; buildPaymentRequest passes it on as the identifier type.
     */
    private PersonType clienteInfo;
    /**
     * Set by onProductSelected; buildMessage, the dialog amount, the analytics events and the
     * request all read it.
     */
    private ProductInfo produto;
    private int produtoId;
    private int parceiroId;
    private String documento;
    private String telefone;
    /**
     * Built only after a successful PIN; buildPaymentRequest reads it, so checkout must not start
     * before onPinEntered sets it.
     */
    private String transacaoId;
    /**
     * Mirrors the form's description visibility; while false, back re-shows the description
     * instead of navigating.
     */
    private boolean backEnabled = true;
    /**
     * One bundle reused for every analytics event and cleared before each use; clearBundle sets it
     * to null on destroy.
     */
    private Bundle eventBundle = new Bundle();
    private FirebaseAnalytics analytics;
    private AppEventsLogger eventLogger;


    /**
     * The product list is shown before the listener is registered, and that first transaction is
     * not added to the back stack. The listener then resets the action bar title whenever the back
     * stack changes, for example when back pops the form and the list returns.
     */
    private void setupBackStackListener() {
        showProdutoFragment();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getCurrentFragment() instanceof ProdutoParceiroFragment) {
                    getSupportActionBar().setTitle(getString(R.string.produto_consulta_spc_tittle_actionBar));
                } else if (produto != null) {
                    // Any fragment other than the product list is titled with the selected
                    // product's code; before a product is chosen the title is left unchanged.
                    getSupportActionBar().setTitle(produto.getCode());
                }
            }
        });
    }

    private void initServices() {
        ConstraintLayout container = findViewById(R.id.content_frame);
        // The partner id is a resource integer and the product type comes from AppUtils; both are
        // passed to the product list fragment.
        parceiroId = getResources().getInteger(R.integer.parceiro_id_spc);
        produtoId = AppUtils.ProductType.CONSULTA_DOCUMENTO.getId();
        analytics = FirebaseAnalytics.getInstance(this);
        eventLogger = AppEventsLogger.newLogger(this);
    }

    /**
     * True when the id equals any of four integer resources: the simple and full CPF ids and the
     * simple and full CNPJ ids.
     */
    private boolean isProdutoConsulta(int produtoId) {
        return produtoId == getResources().getInteger(R.integer.produto_id_consulta_cpf)
                || produtoId == getResources().getInteger(R.integer.produto_id_consulta_cpf_simples)
                || produtoId == getResources().getInteger(R.integer.produto_id_consulta_cnpj)
                || produtoId == getResources().getInteger(R.integer.produto_id_consulta_cnpj_simples);
    }

    /**
     * The form is added to the back stack, so one back press returns to the product list instead
     * of closing the activity.
     */
    private void showConsultaFragment(ProductInfo productInfo) {
        DocumentQueryFragment fragment = DocumentQueryFragment.newInstance(
                productInfo.getPartnerId(),
                productInfo.getAmount(),
                null,
                productInfo.getDescription(),
                productInfo.getStatus(),
                productInfo.getNote()
        );
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        getSupportActionBar().setTitle(productInfo.getCode());
    }

    /**
     * Replaces the frame without adding to the back stack, so this list is the root that back
     * returns to.
     */
    private void showProdutoFragment() {
        ProdutoParceiroFragment fragment = ProdutoParceiroFragment.newInstance(parceiroId, produtoId, null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
        getSupportActionBar().setTitle(getString(R.string.produto_consulta_spc_tittle_actionBar));
    }

    /**
     * Opens the PIN dialog with the HTML summary and the amount, tagged as a service transaction;
     * its answer comes back through onPinEntered.
     */
    private void showConfirmationDialog(String message, double amount) {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
        pinDialog.show(fm, "fragment_edit_name");
        pinDialog.transactionValue = amount;
        pinDialog.titleText = "Confirmação";
        pinDialog.messageHtml = message;
        pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
    }

    /**
     * Exceptions here are reported to Crashlytics so that cleanup in onDestroy continues.
     */
    private void clearBundle() {
        try {
            if (eventBundle != null) {
                eventBundle.clear();
                eventBundle = null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            FirebaseCrashlytics.getInstance().log("clearBundle: erro ao limpar bundle | onDestroy ");
        }
    }

    /**
     * Builds the request from the current fields and hands it to RequestManager to run.
     */
    private void startCheckout() {
        AbstractTransaction request = buildPaymentRequest();
        RequestManager fcheckout = RequestManager.forTransaction(this, request);
        fcheckout.start();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Joins three labelled lines with the HTML line-break resource, for display in the PIN dialog.
     */
    private String buildMessage(String documento, String telefone) {
        String produtoLabel = "Produto: " + produto.getCode();
        String quebraLinha = getString(R.string.quebra_linha_html);
        String docLabel = "Documento Cliente: " + documento;
        String telefoneLabel = "Telefone Cliente: " + telefone;
        return produtoLabel + quebraLinha + docLabel + getString(R.string.quebra_linha_html) + telefoneLabel;
    }

    public AbstractTransaction buildPaymentRequest() {
        SharedPreferences prefs = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        String stringTelefone = prefs.getString("CfgTelefoneCadastro", null);
        DocumentConsultModel consulta = DocumentConsultModel.create(this, transacaoId);
        // The registered phone is read from preferences, and its first three characters are
        // dropped before it is set as the holder phone.
        consulta.setPhoneHolder(stringTelefone.substring(3, stringTelefone.length()));
        consulta.setPhoneConsumer(telefone);
        consulta.setDocument(documento);
        consulta.setProduct(produto);
        consulta.setIdentifierType(clienteInfo);
        consulta.setFacebookLogger(eventLogger);
        consulta.setAnalytics(analytics);
        return consulta;
    }


    @Override
    public void onProductSelected(ProductInfo produto) {
        this.produto = produto;
        // The selected product's partner id is checked against the lookup ids; a product that
        // fails the check only gets the unavailable dialog.
        if (isProdutoConsulta(produto.getPartnerId())) {
            showConsultaFragment(produto);
        } else {
            DialogHelper.show(
                    this,
                    getString(R.string.produto_indisponivel_titulo),
                    getString(R.string.produto_indisponivel_descricao),
                    getString(R.string.produto_ententi),
                    R.drawable.ic_celcoin_thin_gradient
            );
        }
    }

    @Override
    public void onDescriptionToggled(boolean visible) {
        backEnabled = visible;
    }

    @Override
    public void onFormSubmitted(int productId, String documento, PersonType clienteUtil, String telefone) {
        // The stored values have their formatting removed for the request, while the confirmation
        // message shows them as the form sent them.
        this.documento = TextMasks.stripFormatting(documento);
        this.telefone = TextMasks.stripFormatting(telefone);
        this.clienteInfo = clienteUtil;
        showConfirmationDialog(buildMessage(documento, telefone), produto.getAmount());
    }

    @Override
    public void onPinEntered(boolean success, String pin) {
        // Both branches log the product code and amount; only a successful PIN builds the
        // transaction id from the PIN with AppUtils.PIN_KEY and PIN_IV, and starts checkout.
        if (success) {
            transacaoId = new RequestBuilder(AppUtils.PIN_KEY, AppUtils.PIN_IV, pin).build();
            eventBundle.clear();
            eventBundle.putString("Produto", produto.getCode());
            // Commas become dots, so a formatted "10,50" is logged as "10.50".
            eventBundle.putString("Valor", CurrencyFormatter.format(produto.getAmount()).replace(",", "."));
            analytics.logEvent("CONFIRMOU_COMPRA_DE_PRODUTO", eventBundle);
            eventLogger.logEvent("CONFIRMOU_COMPRA_DE_PRODUTO", eventBundle);
            startCheckout();
        } else {
            eventBundle.clear();
            eventBundle.putString("Produto", produto.getCode());
            eventBundle.putString("Valor", CurrencyFormatter.format(produto.getAmount()).replace(",", "."));
            analytics.logEvent("CANCELOU_COMPRA_DE_PRODUTO", eventBundle);
            eventLogger.logEvent("CANCELOU_COMPRA_DE_PRODUTO", eventBundle);
        }
    }

    @Override
    public void onBackPressed() {
        // While back is disabled, a press on the form re-shows its description; on any other
        // fragment the press is ignored.
        if (!backEnabled) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof DocumentQueryFragment) {
                ((DocumentQueryFragment) fragment).showDescription();
            }
        } else {
            super.onBackPressed();
            ActivityHelper.transitionBack(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_documento_activity);

        // A setup failure is printed and the activity stays on the inflated layout.
        try {
            initServices();
            setupBackStackListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the references held by the activity; failures are recorded, and super.onDestroy
        // still runs from finally.
        try {
            clearBundle();
            parceiroId = 0;
            produtoId = 0;
            produto = null;
            clienteInfo = null;
            transacaoId = null;
            documento = null;
            telefone = null;
            analytics = null;
            eventLogger = null;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            String msg = ex.getMessage() != null ? ex.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
