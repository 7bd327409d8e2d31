/*
 * Runs the purchase of a vehicle plate lookup. A partner's product list is shown first. Picking
 * any product opens the plate form, the submitted form opens a PIN dialog, and a confirmed PIN
 * sends a vehicle request. The selected product, the plate, the phone and the transaction id are
 * fields filled by these callbacks in that order, and each later step reads produto without a null
 * check. Analytics events for confirming or cancelling go to both Firebase and the Facebook logger
 * through one reused bundle.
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
import com.evroren.celcoin.Fragments.ConsultaVeicularFragment;
import com.evroren.celcoin.Fragments.ProdutoParceiroFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.CurrencyFormatter;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.pix.favorite.ProductInfo;
import app.session.AbstractTransaction;
import app.session.RequestManager;
import app.inappmessage.actions.VehicleConsultModel;

public class ConsultaVeicularActivity extends BaseActivity
        implements ProdutoParceiroFragment.OnProductSelectedListener,
        ConsultaVeicularFragment.ConsultaVeicularListener,
        ConfirmaPinDialogFragment.PinConfirmListener {

    /**
     * Chosen in the product list and read by every later step, so no step after selection works
     * until it is set.
     */
    private ProductInfo produto;
    private int produtoId;
    private int parceiroId;
    private String placaVeiculo;
    private String telefone;
    /**
     * Filled from the PIN in onPinEntered and read by buildPaymentRequest.
     */
    private String transacaoId;
    /**
     * Follows the form's description visibility; while false, back on the form re-shows the
     * description.
     */
    private boolean backEnabled = true;
    /**
     * Shared by both analytics events and cleared before each; becomes null after onDestroy.
     */
    private Bundle eventBundle = new Bundle();
    private FirebaseAnalytics analytics;
    private AppEventsLogger eventLogger;


    /**
     * The product list is committed as the untracked root before the listener is added. When back
     * pops the form, the listener restores the list title; other fragments take the product code
     * once a product exists.
     */
    private void setupBackStackListener() {
        showProdutoFragment();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getCurrentFragment() instanceof ProdutoParceiroFragment) {
                    getSupportActionBar().setTitle(getString(R.string.consulta_veicular_tittle));
                } else if (produto != null) {
                    getSupportActionBar().setTitle(produto.getCode());
                }
            }
        });
    }

    private void initServices() {
        ConstraintLayout container = findViewById(R.id.content_frame_consulta_veicular);
        // Partner id from resources and product type from AppUtils select which products the list
        // fragment shows.
        parceiroId = getResources().getInteger(R.integer.parceiro_id_spc);
        produtoId = AppUtils.ProductType.CONSULTA_VEICULAR.getId();
        analytics = FirebaseAnalytics.getInstance(this);
        eventLogger = AppEventsLogger.newLogger(this);
    }

    /**
     * The form goes onto the back stack so back returns to the product list.
     */
    private void showConsultaFragment(ProductInfo productInfo) {
        ConsultaVeicularFragment fragment = ConsultaVeicularFragment.newInstance(
                productInfo.getPartnerId(),
                productInfo.getAmount(),
                null,
                productInfo.getDescription(),
                productInfo.getStatus(),
                productInfo.getNote()
        );
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame_consulta_veicular, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        getSupportActionBar().setTitle(productInfo.getCode());
    }

    /**
     * No back stack entry, so this list is what remains when the form is popped.
     */
    private void showProdutoFragment() {
        ProdutoParceiroFragment fragment = ProdutoParceiroFragment.newInstance(parceiroId, produtoId, null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame_consulta_veicular, fragment);
        transaction.commit();
        getSupportActionBar().setTitle(getString(R.string.consulta_veicular_tittle));
    }

    /**
     * The dialog shows the HTML summary and the amount as a service transaction; the result
     * arrives in onPinEntered.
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
     * Reports failures to Crashlytics instead of throwing, so onDestroy can finish its cleanup.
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

    private void startCheckout() {
        AbstractTransaction request = buildPaymentRequest();
        RequestManager fcheckout = RequestManager.forTransaction(this, request);
        fcheckout.start();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame_consulta_veicular);
    }

    /**
     * Three labelled lines joined by the HTML line-break resource.
     */
    private String buildMessage(String placaVeiculo, String telefone) {
        String produtoLabel = "Produto: " + produto.getCode();
        String quebraLinha = getString(R.string.quebra_linha_html);
        String placaLabel = "Placa Veiculo: " + placaVeiculo;
        String telefoneLabel = "Telefone Cliente: " + telefone;
        return produtoLabel + quebraLinha + placaLabel + getString(R.string.quebra_linha_html) + telefoneLabel;
    }

    public AbstractTransaction buildPaymentRequest() {
        SharedPreferences prefs = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        String stringTelefone = prefs.getString("CfgTelefoneCadastro", null);
        VehicleConsultModel consulta = VehicleConsultModel.create(this, transacaoId);
        // The first three characters of the stored registration phone are removed before it
        // becomes the holder phone.
        consulta.setPhoneHolder(stringTelefone.substring(3, stringTelefone.length()));
        consulta.setPhoneConsumer(telefone);
        consulta.setPlate(placaVeiculo);
        consulta.setProduct(produto);
        consulta.setFacebookLogger(eventLogger);
        consulta.setAnalytics(analytics);
        return consulta;
    }

    @Override
    public void onProductSelected(ProductInfo produto) {
        // Every product from the list opens the form; no product id check is made here.
        this.produto = produto;
        showConsultaFragment(produto);
    }

    @Override
    public void onDescriptionToggled(boolean visible) {
        backEnabled = visible;
    }

    @Override
    public void onConsultationRequested(int productId, String placaVeiculo, String telefone) {
        // Formatting is stripped for the request, but the confirmation message uses the values as
        // received.
        this.placaVeiculo = TextMasks.stripFormatting(placaVeiculo);
        this.telefone = TextMasks.stripFormatting(telefone);
        showConfirmationDialog(buildMessage(placaVeiculo, telefone), produto.getAmount());
    }

    @Override
    public void onPinEntered(boolean success, String pin) {
        // Cancel and confirm both log code and amount; confirm also derives the transaction id
        // from the PIN and the AppUtils PIN constants, then starts checkout.
        if (success) {
            transacaoId = new RequestBuilder(AppUtils.PIN_KEY, AppUtils.PIN_IV, pin).build();
            eventBundle.clear();
            eventBundle.putString("Produto", produto.getCode());
            // The comma-to-dot swap turns a formatted "25,90" into "25.90" in the event.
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
        // While back is disabled, the form re-shows its description; any other fragment gets
        // normal back handling with the transition.
        if (!backEnabled) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof ConsultaVeicularFragment) {
                ((ConsultaVeicularFragment) fragment).showDescription();
            } else {
                super.onBackPressed();
                ActivityHelper.transitionBack(this);
            }
        } else {
            super.onBackPressed();
            ActivityHelper.transitionBack(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_veicular_activity);

        // If setup throws, the trace is printed and the screen keeps the bare layout.
        try {
            initServices();
            setupBackStackListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets state after the bundle is cleared; errors go to Crashlytics, and super.onDestroy
        // runs from finally regardless.
        try {
            clearBundle();
            parceiroId = 0;
            produtoId = 0;
            produto = null;
            transacaoId = null;
            placaVeiculo = null;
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
