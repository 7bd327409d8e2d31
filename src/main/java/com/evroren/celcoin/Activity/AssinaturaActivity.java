/*
 * Runs the subscription screen. It chooses between an activation fragment and a cancellation
 * fragment, either from a Subscription passed in the launching intent or, for one partner/product
 * pair, from a server lookup parsed after a background task. The fragments report back through
 * listener callbacks, which store the price and rule id and lead to a PIN dialog. A valid PIN
 * yields a token from which a SignatureOperation is built and handed to RequestManager. A
 * registered e-mail is required before the PIN dialog opens, so an e-mail prompt can post the
 * address to the server first. The shared response field carries each network result from the
 * background step to its UI callback, and analytics events are logged at each confirm or cancel.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.AssinaturaAtivacaoFragment;
import com.evroren.celcoin.Fragments.AssinaturaCancelamentoFragment;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.SubscriberRegistrationDialog;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.inappmessage.actions.SignatureOperation;
import app.model2.Subscription;
import app.model2.SubscriptionSubscriber;
import app.network.CurrencyFormatter;
import app.network.HttpRequests;
import app.network.RequestBuilder;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.AbstractTransaction;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.session.SessionManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each implemented listener is a callback from something this activity shows: the activation and
 * cancellation fragments report the user's choice, the PIN dialog reports the entered PIN, and the
 * subscriber dialog reports a new dependent or asks for a contact.
 */
public class AssinaturaActivity extends BaseActivity implements AssinaturaAtivacaoFragment.OnAssinaturaAtivacaoListener,
        AssinaturaCancelamentoFragment.OnAssinaturaCancelamentoListener, AssinaturaAtivacaoFragment.OnAssinaturaExpandedListener,
        ConfirmaPinDialogFragment.PinConfirmListener, SubscriberRegistrationDialog.RegisterListener, SubscriberRegistrationDialog.ContactsRequestListener{

    /**
     * Holds the last parsed server reply. It is written in a task's execute step by saveEmail or
     * requestSubscriptionData and then read in that task's onSuccess, so a second task started
     * before the first one's onSuccess would replace it.
     */
    JSONObject response;
    private ProgressBar progressBar;
    private LinearLayout fllyt_erro;
    private TextView lbl_erro;
    private Button btn_reload;
    private ImageView imgv_fornecedor;
    private Subscription assinatura;
    /**
     * Picks the PIN dialog title and whether the amount is passed to it. It starts true and turns
     * false only when an existing subscription leads to the cancellation fragment.
     */
    private boolean isConfirmacao = true;
    /**
     * Sent to the checkout operation through setSigned. Like isConfirmacao, it turns false only on
     * the paths that add the cancellation fragment.
     */
    private boolean isAtivacao = true;
    private String dataProximaCobranca, periodicidadeDescricao, tituloProdutoAssinatura, informacoesAdicionais, termoUso;
    private boolean possuiAssinatura;
    /**
     * produtoIdAssinatura comes from the intent only when no Subscription extra is given, and it
     * selects the server lookup. partnerId and produtoId describe the subscription actually shown
     * and feed the logo, the analytics and the checkout.
     */
    private int partnerId, produtoId, regraId, produtoIdAssinatura;
    private double valorAssinatura;
    /**
     * Boxed price set by onAtivacaoConfirmed or onCancelarAssinatura. It must be set before any
     * confirmation text or analytics value is formatted from it.
     */
    private Double valor;
    private int periodicidadeID;
    /**
     * Controls onBackPressed: while true, back leaves the screen; while false, it only resets the
     * activation fragment's expansion. onExpanded stores the flag exactly as given.
     */
    private boolean voltarParaTelaAnteriorNoBack = true;
    /**
     * possuiDesconto and valorDesconto keep these initial values throughout this class and are
     * passed as they are into each Subscription parsed from the server.
     */
    private boolean possuiDesconto = false;
    private int valorDesconto = 0;
    /**
     * Built from the client credentials and the entered PIN in onPinEntered, and read right after
     * that by buildCheckoutRequest.
     */
    private String tokenObtido;
    /**
     * Read from preferences in onCreate. buildCheckoutRequest drops its first three characters, so
     * it must be non-null and at least that long whenever a checkout is built.
     */
    private String dddComSepador;
    /**
     * Set from intent extras in initViews. They choose the subscriber label in onAtivacaoConfirmed
     * and are passed into the checkout operation.
     */
    private boolean assinarDependente = false,  assinarTitular = false;
    private SubscriptionSubscriber assinaturaAssinante;
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger analyticsTracker;
    /**
     * Reused for every analytics event. fillAnalyticsParams clears it only for four product ids,
     * so for any other id the entries from an earlier event stay in place.
     */
    private Bundle params = new Bundle();
    ProgressDialog progressDialog;
    /**
     * Maps a partner and product, by the names AppUtils returns for their ids, to an action bar
     * title. Any other pair yields an empty string, which leaves the title blank.
     */
    private String getProductDescription(int partnerId, int productId){
        String descricao = "";
        if(AppUtils.getPartnerName(partnerId).equalsIgnoreCase("SERASA")){
            if(AppUtils.getProductName(productId).equalsIgnoreCase("MONITORAMENTO_SERASA")){
                descricao ="Serasa AntiFraude";
            }
        }else if(AppUtils.getPartnerName(partnerId).equalsIgnoreCase("MAPFRE")){
            if(AppUtils.getProductName(productId).equalsIgnoreCase("MAPFRE_BEM_ESTAR_SAUDE")){
                descricao ="Bem estar e saúde";
            }else if(AppUtils.getProductName(productId).equalsIgnoreCase("MAPFRE_FUNERAL_FAMILIAR")){
                descricao ="Funeral familiar";
            }else if(AppUtils.getProductName(productId).equalsIgnoreCase("MAPFRE_RESIDENCIAL")){
                descricao ="Residencial";
            }
        }
        return  descricao;
    }

    /**
     * Prompts for an e-mail in an alert dialog. When the input passes the platform's e-mail
     * pattern, it sends the address to the server on a pool thread through saveEmail and judges
     * the result in onSuccess from the shared response.
     */
    final void showEmailDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater li = this.getLayoutInflater();
        builder.setCustomTitle(li.inflate(R.layout.cadastrar_email_layout, null));

        final EditText text = new EditText(this);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        text.setHint("Digite seu e-mail");
        builder.setView(text); //Display the input to insert text
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An address that fails the pattern shows a toast and opens a fresh dialog, so the
                // prompt repeats until a valid address is entered or the user cancels.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(text.getText().toString()).matches())
                {
                        ToastHelper.show(AssinaturaActivity.this, "E-mail inválido");
                        showEmailDialog();

                }
                else
                {


                    new TransactionTask(new TransactionCallback() {

                        @Override
                        public void onTaskStart() {
                            // Kept in the field so that onSuccess and closeProgress can dismiss
                            // it. A second submission replaces the reference.
                            progressDialog = ProgressDialog.show(AssinaturaActivity.this, "", "Aguarde...");

                        }

                        @Override
                        public void execute() {
                            // Errors are swallowed here; response is cleared first, so after an
                            // error it is null and onSuccess reports the failure from its catch.
                            response = null;
                            try {
                                // The boolean result is not used. Success is read back from
                                // response, which saveEmail assigns once the server has replied.
                                saveEmail(text.getText().toString());
                            } catch (Exception ex) {
                                // A peer-verification failure refreshes the stored certificates;
                                // any other exception is dropped here.
                                if (ex instanceof SSLPeerUnverifiedException)
                                    CertificateLoader.create(AssinaturaActivity.this).refresh();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            try {
                                // Status 0 means success. Updating the session profile, and not
                                // only the preferences, is what lets showConfirmationDialog's
                                // empty-e-mail check pass on the next attempt.
                                int status = response.getInt("Status");

                                if (status == 0) {
                                    progressDialog.dismiss();
                                    ToastHelper.show(AssinaturaActivity.this, "E-mail Cadastrado com sucesso");

                                    SessionManager.getCadastroUsuario().setEmail(text.getText().toString());
                                } else {
                                    progressDialog.dismiss();
                                    String errorMsg = response.getString("Mensagem");
                                    // ErroId is optional; -1 is passed when the reply lacks it.
                                    int errorId = response.has("ErroId") ? response.getInt("ErroId") : -1;
                                    DialogHelper.showErrorWithIcon(AssinaturaActivity.this, status, errorMsg, errorId);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                progressDialog.dismiss();
                                ToastHelper.show(AssinaturaActivity.this,  "Erro ao cadastrar e-mail");
                            }
                        }

                        @Override
                        public void onError() {
                            // Only a toast is shown here; progressDialog is not dismissed in this
                            // callback.
                            ToastHelper.show(AssinaturaActivity.this,  "Erro ao cadastrar e-mail");
                        }

                        @Override
                        public void closeProgress() {
                            progressDialog.dismiss();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Void[]{});
                }
            }
        });//End of listener
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });//End of negative button
        builder.show(); //Show the dialog
    }


    /**
     * Opens the PIN dialog with the given HTML summary. If the session has no e-mail, only the
     * e-mail prompt appears instead, and the user must confirm again after registering.
     */
    private void showConfirmationDialog(String htmlSpanned, double amount){

        if(SessionManager.getCadastroUsuario().getEmail().isEmpty()){
            showEmailRequiredDialog();
        }else{

            FragmentManager fragmentManager = getSupportFragmentManager();
            ConfirmaPinDialogFragment alterarNomeDialogFragment = new ConfirmaPinDialogFragment();
            // The dialog's fields are assigned after show(), which commits the fragment
            // transaction without running it at once.
            alterarNomeDialogFragment.show(fragmentManager, "fragment_edit_name");

            // For a cancellation, transactionValue is left untouched, so only a confirmation
            // passes the amount to the dialog.
            if(isConfirmacao){
                alterarNomeDialogFragment.transactionValue = amount;
                alterarNomeDialogFragment.titleText = "Confirmação";
            }else{
                alterarNomeDialogFragment.titleText = "Cancelamento";
            }
            alterarNomeDialogFragment.messageHtml = htmlSpanned;
            alterarNomeDialogFragment.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
        }
    }

    
    /**
     * Parses the subscription lookup held in response. On Status 0 with exactly one entry in
     * ProdutosAssinatura, it rebuilds assinatura and adds the cancellation fragment when a
     * subscription exists, or the activation fragment otherwise. Every other outcome ends in
     * showError, or in DialogHelper's dialog for blocking status codes.
     */
    private void handleSubscriptionResponse() {
        boolean sucesso;
        try {
            int status = response.getInt("Status");
            sucesso = status == 0 ? true : false;
            String msg = response.getString("Mensagem");
            if(sucesso){

                JSONArray produtosAssinaturaJSONArray = response.getJSONArray("ProdutosAssinatura");
                // Any count other than one is treated as an error. For example, an empty array and
                // a two-entry array both fall to the default error message.
                if(produtosAssinaturaJSONArray.length() == 1){
                    dataProximaCobranca = produtosAssinaturaJSONArray.getJSONObject(0).getString("DataProximaCobranca");
                    possuiAssinatura = produtosAssinaturaJSONArray.getJSONObject(0).getBoolean("PossuiAssinatura");
                    produtoId = produtosAssinaturaJSONArray.getJSONObject(0).getInt("ProdutoId");
                    partnerId = produtosAssinaturaJSONArray.getJSONObject(0).getInt("ParceiroId");
                    regraId = produtosAssinaturaJSONArray.getJSONObject(0).getInt("RegraAssinaturaId");
                    valorAssinatura = produtosAssinaturaJSONArray.getJSONObject(0).getDouble("Valor");

                    // Optional text fields are read only when the key is present.
                    if(produtosAssinaturaJSONArray.getJSONObject(0).has("Periodicidade")){
                        // When the key is absent, this field keeps whatever an earlier load or the
                        // intent left in it, because nothing resets it before parsing. The same
                        // holds for the three checks below.
                        periodicidadeDescricao = produtosAssinaturaJSONArray.getJSONObject(0).getString("Periodicidade");
                    }
                    if(produtosAssinaturaJSONArray.getJSONObject(0).has("TituloProdutoAssinatura")){
                        tituloProdutoAssinatura = produtosAssinaturaJSONArray.getJSONObject(0).getString("TituloProdutoAssinatura");
                    }
                    if(produtosAssinaturaJSONArray.getJSONObject(0).has("InformacaoAdicional")) {
                        informacoesAdicionais = produtosAssinaturaJSONArray.getJSONObject(0).getString("InformacaoAdicional");
                    }
                    if(produtosAssinaturaJSONArray.getJSONObject(0).has("TermoUso")){
                        termoUso = produtosAssinaturaJSONArray.getJSONObject(0).getString("TermoUso");
                    }

                    // PeriodicidadeId, like StatusAssinaturaId below, is required: if it is
                    // missing, getInt throws and the catch shows the default error.
                    periodicidadeID = produtosAssinaturaJSONArray.getJSONObject(0).getInt("PeriodicidadeId");

                    // Unlike the fields above, these three are locals, so each is null whenever
                    // its key is absent.
                    String tituloAuxiliar = null;
                    String descricaoAuxiliar = null;
                    String dtAgendamentoCancelamento = null;

                    if(produtosAssinaturaJSONArray.getJSONObject(0).has("TituloAuxiliar")){
                        tituloAuxiliar = produtosAssinaturaJSONArray.getJSONObject(0).getString("TituloAuxiliar");
                    }
                    if(produtosAssinaturaJSONArray.getJSONObject(0).has("DescricaoAuxiliar")){
                        descricaoAuxiliar = produtosAssinaturaJSONArray.getJSONObject(0).getString("DescricaoAuxiliar");
                    }
                    if(produtosAssinaturaJSONArray.getJSONObject(0).has("DataAgendamentoCancelamento")){
                        dtAgendamentoCancelamento = produtosAssinaturaJSONArray.getJSONObject(0).getString("DataAgendamentoCancelamento");
                    }

                    int categoriaFonteId = produtosAssinaturaJSONArray.getJSONObject(0).getInt("StatusAssinaturaId");

                    // The discount arguments are the class defaults and are not read from this
                    // reply.
                    assinatura = new Subscription(dataProximaCobranca, possuiAssinatura, partnerId, produtoId, regraId, valorAssinatura,
                            periodicidadeID, periodicidadeDescricao, tituloProdutoAssinatura, informacoesAdicionais, termoUso, possuiDesconto,
                            valorDesconto, tituloAuxiliar, descricaoAuxiliar, dtAgendamentoCancelamento, categoriaFonteId);

                    // Inside this branch hasSubscription() is true, so both flags below become
                    // false. As a result the PIN dialog reads Cancelamento and the checkout is
                    // sent with setSigned(false).
                    if(assinatura.hasSubscription()){
                        isConfirmacao = !assinatura.hasSubscription() ? true : false;
                        isAtivacao = !assinatura.hasSubscription() ? true : false;
                        AssinaturaCancelamentoFragment fragment = new AssinaturaCancelamentoFragment();
                        fragment.setAssinatura(assinatura);
                        // Content fragments go through the platform FragmentManager, while the
                        // dialogs in this class use the support manager.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(R.id.assinatura_fl_fragment, fragment, "AssinaturaCancelamentoFragment");
                        transaction.commit();
                        hideLoading();
                        loadProviderLogo();
                    }else{
                        AssinaturaAtivacaoFragment fragment = new AssinaturaAtivacaoFragment();
                        fragment.setAssinatura(assinatura);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(R.id.assinatura_fl_fragment, fragment, "AssinaturaAtivacaoFragment");
                        transaction.commit();
                        hideLoading();
                        loadProviderLogo();
                    }
                }else{
                    showError(getString(R.string.assinatura_resposta_default_erro));
                }

            }else{
                // Blocking status codes, as DialogHelper judges them, get its icon dialog instead
                // of the inline error panel.
                if(DialogHelper.isBlockingCode(status)) {
                    int errorId = response.has("ErroId") ? response.getInt("ErroId") : -1;
                    DialogHelper.showErrorWithIcon(this, status, msg, errorId);
                } else if(!msg.equalsIgnoreCase(null)){
                    showError(msg);
                }else{
                    showError(getString(R.string.assinatura_resposta_default_erro));
                }
            }
        }catch(Exception e){
            // Any JSON error, including a null response after a failed request, shows the default
            // message.
            showError(getString(R.string.assinatura_resposta_default_erro));
        }
    }

    /**
     * Asks whether the activation is for the user or for someone else. The first choice goes
     * straight to PIN confirmation with the user as holder. The second opens
     * SubscriberRegistrationDialog, whose onRegister callback continues the flow for a dependent.
     */
    private void showSubscriberChoiceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
        builder.setTitle("Confirmação Assinatura");
        builder.setMessage("Essa assinatura será para você ou para outra pessoa?");
        builder.setPositiveButton("Para mim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The summary joins the holder's name, two HTML line breaks and the formatted
                // price between fixed strings. valor was set by onAtivacaoConfirmed just before
                // this dialog opened.
                String htmlSpanned = "Assinante: " + SessionManager.getCadastroUsuario().getName() +
                        " - Titular" + getString(R.string.quebra_linha_html) + getString(R.string.quebra_linha_html) +
                        getString(R.string.assinatura_desc_valor_cobranca) + CurrencyFormatter.format(valor) + getString(R.string.assinatura_confirmacao_desc);

                showConfirmationDialog(htmlSpanned ,valor);
            }
        });

        builder.setNegativeButton("Para outra", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                SubscriberRegistrationDialog fragment = SubscriberRegistrationDialog.newInstance("Cadastrar novo assinante");
                // Seeds the registration dialog with the current subscription.
                fragment.setSubscriberInfo(assinatura);
                fragment.show(fragmentManager, "fragment_edit_name");
            }
        });

        Dialog dialog = builder.create();
        // requestWindowFeature has to run before show(), which is why the dialog is created first
        // instead of calling builder.show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void hideError(){
        lbl_erro.setText(null);
        fllyt_erro.setVisibility(View.GONE);
    }

    /**
     * isShown() also requires every ancestor to be visible, so the bar is hidden only when it is
     * actually on screen.
     */
    private void hideLoading(){
        if(progressBar.isShown()){
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the spinner with the error panel. The reload button in that panel calls
     * fetchSubscriptionData again through onClick.
     */
    private void showError(String msg){
        hideLoading();
        lbl_erro.setText(msg);
        fllyt_erro.setVisibility(View.VISIBLE);
    }

    private void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Decides the starting fragment from the intent extras. A Subscription extra means no network
     * call is made. Without it, only one partner/product pair triggers fetchSubscriptionData, and
     * any other pair leaves just the layout. It needs bindViews to have run first, because it uses
     * btn_reload and, through loadProviderLogo, imgv_fornecedor.
     */
    @SuppressLint("NewApi")
    private void initViews(){
        try{
            btn_reload.setOnClickListener(this);

            Bundle bundle = getIntent().getExtras();

            if(bundle != null){

                // A Subscription extra means the data is already known, so no lookup is made.
                if(bundle.getParcelable("Assinatura") != null){

                    assinatura = bundle.getParcelable("Assinatura");

                    // The field changes only when the extra is true; if the extra is absent or
                    // false, the field stays false.
                    if(bundle.getBoolean("AssinarTitular",false)) {
                        assinarTitular = bundle.getBoolean("AssinarTitular");
                    }

                    if(bundle.getParcelable("AssinaturaAssinante") != null){
                        assinaturaAssinante = bundle.getParcelable("AssinaturaAssinante");

                        if(bundle.getBoolean("AssinarDependente",false)){
                            assinarDependente = bundle.getBoolean("AssinarDependente");
                        }
                    }

                }else{
                    // getInt returns 0 for a missing key, so this path never leaves -1 in these
                    // fields.
                    produtoIdAssinatura = bundle.getInt("produtoIdAssinatura");
                    partnerId = bundle.getInt("parceiroId");
                }

            }

            // With both extras present, the flow is for a dependent or an existing subscriber.
            // With only the Subscription, it is the holder's own flow.
            if(assinatura != null && assinaturaAssinante != null){
                getSupportActionBar().setTitle(getProductDescription(assinatura.getPartnerId(), assinatura.getProductId()));

                partnerId = assinatura.getPartnerId();
                produtoId = assinatura.getProductId();

                // A dependent sign-up always gets the activation fragment, even when assinatura
                // already has a subscription.
                if(assinarDependente){
                    AssinaturaAtivacaoFragment fragment = new AssinaturaAtivacaoFragment();
                    fragment.setAssinatura(assinatura);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.assinatura_fl_fragment, fragment, "AssinaturaAtivacaoFragment");
                    transaction.commit();
                    loadProviderLogo();

                }else if(assinatura.hasSubscription()){
                    isConfirmacao = !assinatura.hasSubscription() ? true : false;
                    isAtivacao = !assinatura.hasSubscription() ? true : false;

                    // Here the rule id comes from the subscriber extra; in the holder branch below
                    // it comes from the subscription itself.
                    regraId = assinaturaAssinante.getRuleId();
                    AssinaturaCancelamentoFragment fragment = new AssinaturaCancelamentoFragment();
                    fragment.setAssinaturaCancelamento(assinatura, assinaturaAssinante);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.assinatura_fl_fragment, fragment, "AssinaturaCancelamentoFragment");
                    transaction.commit();
                    loadProviderLogo();

                }else{

                    AssinaturaAtivacaoFragment fragment = new AssinaturaAtivacaoFragment();
                    fragment.setAssinatura(assinatura);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.assinatura_fl_fragment, fragment, "AssinaturaAtivacaoFragment");
                    transaction.commit();
                    loadProviderLogo();

                }

            }else if(assinatura != null){

                // Sets the title on this path too, so every path that shows a fragment has a title
                // before a PIN can be entered.
                getSupportActionBar().setTitle(getProductDescription(assinatura.getPartnerId(), assinatura.getProductId()));

                partnerId = assinatura.getPartnerId();
                produtoId = assinatura.getProductId();

                // A holder sign-up always starts at activation, whatever hasSubscription()
                // returns.
                if(assinarTitular){
                    AssinaturaAtivacaoFragment fragment = new AssinaturaAtivacaoFragment();
                    fragment.setAssinatura(assinatura);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.assinatura_fl_fragment, fragment, "AssinaturaAtivacaoFragment");
                    transaction.commit();
                    loadProviderLogo();

                }else if(assinatura.hasSubscription()){
                    isConfirmacao = !assinatura.hasSubscription() ? true : false;
                    isAtivacao = !assinatura.hasSubscription() ? true : false;

                    regraId = assinatura.getRuleId();
                    AssinaturaCancelamentoFragment fragment = new AssinaturaCancelamentoFragment();
                    fragment.setAssinatura(assinatura);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.assinatura_fl_fragment, fragment, "AssinaturaCancelamentoFragment");
                    transaction.commit();
                    loadProviderLogo();

                }else{

                    AssinaturaAtivacaoFragment fragment = new AssinaturaAtivacaoFragment();
                    fragment.setAssinatura(assinatura);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.assinatura_fl_fragment, fragment, "AssinaturaAtivacaoFragment");
                    transaction.commit();
                    loadProviderLogo();

                }

            }else if(partnerId == 6 && produtoIdAssinatura == 33){
                getSupportActionBar().setTitle(getProductDescription(partnerId, produtoIdAssinatura));
                fetchSubscriptionData();

            }

        }catch(Exception e){

        }
    }

    /**
     * Looks up the views and creates the two analytics loggers. Every other method that touches
     * them relies on this having run first in onCreate.
     */
    private void bindViews(){
        btn_reload = (Button)findViewById(R.id.assinatura_btn_reload);
        progressBar = (ProgressBar)findViewById(R.id.assinatura_progressbar_loading);
        fllyt_erro = (LinearLayout)findViewById(R.id.assinatura_ll_content_erro);
        lbl_erro = (TextView)findViewById(R.id.assinatura_lbl_load_error);
        imgv_fornecedor = (ImageView)findViewById(R.id.assinatura_img_fornecedor);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        analyticsTracker = AppEventsLogger.newLogger(this);
    }

    /**
     * Shown in place of the PIN dialog when the session has no e-mail. "Sim" opens the e-mail
     * prompt, and "Não" just closes the dialog.
     */
    private void showEmailRequiredDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
        builder.setTitle("Celcoin");
        builder.setMessage("E-mail não cadastrado"+"\n"+"Deseja cadastrar seu e-mail?");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showEmailDialog();
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Fills params for product ids 33, 35, 36 and 37. The four branches are identical: each stores
     * the product type, the action bar title, and the periodicity taken from assinatura or, when
     * that is null, from periodicidadeDescricao. For any other id, params is left as it was.
     */
    private void fillAnalyticsParams(){

        if(produtoId == 33){
            params.clear();
            params.putString("Tipo Produto", "Assinatura");
            // initViews sets the title on every path that shows a fragment, so it is present by
            // the time a PIN is entered.
            params.putString("Descricao Produto", getSupportActionBar().getTitle().toString());
            if(assinatura != null){
                params.putString("Periodicidade", assinatura.getPeriodicity());
            }else{
                params.putString("Periodicidade", periodicidadeDescricao);
            }
        }else if(produtoId == 35){
            params.clear();
            params.putString("Tipo Produto", "Assinatura");
            params.putString("Descricao Produto", getSupportActionBar().getTitle().toString());
            if(assinatura != null){
                params.putString("Periodicidade", assinatura.getPeriodicity());
            }else{
                params.putString("Periodicidade", periodicidadeDescricao);
            }
        }else if(produtoId == 36){
            params.clear();
            params.putString("Tipo Produto", "Assinatura");
            params.putString("Descricao Produto", getSupportActionBar().getTitle().toString());
            if(assinatura != null){
                params.putString("Periodicidade", assinatura.getPeriodicity());
            }else{
                params.putString("Periodicidade", periodicidadeDescricao);
            }
        }else if(produtoId == 37){
            params.clear();
            params.putString("Tipo Produto", "Assinatura");
            params.putString("Descricao Produto", getSupportActionBar().getTitle().toString());
            if(assinatura != null){
                params.putString("Periodicidade", assinatura.getPeriodicity());
            }else{
                params.putString("Periodicidade", periodicidadeDescricao);
            }
        }

    }

    /**
     * Posts the e-mail, together with the stored token pair, to the profile-update URL and unwraps
     * AtualizaCadastroUsuarioResult into response. On Status 0 it also saves the address under
     * CfgEmailDisplay. Any exception, including a non-numeric CfgToken, is printed and returns
     * false without assigning response.
     */
    final boolean saveEmail(String muEmail)
    {
        try
        {
            JSONObject cadastro = new JSONObject();
            JSONObject oAuth = new JSONObject();
            JSONObject options = new JSONObject();

            String token = getConfig().get("CfgToken");
            String acessToken = getConfig().get("CfgAccessToken");
            // Token is sent as a number, so CfgToken must parse as an int. For example, "12345"
            // becomes 12345, while a missing value throws and ends in the catch.
            int int_token = Integer.parseInt(token);

            oAuth.put("Token", int_token);
            oAuth.put("AccessToken", acessToken);
            // The body holds oAuth with both tokens, cadastro with the Email, and
            // indEmailConfirmado set to true.
            options.put("oAuth", oAuth);

            cadastro.put("Email", muEmail);
            options.put("cadastro", cadastro);
            options.put("indEmailConfirmado", true);

            CertificateLoader.reportSavedList(this);
            String responseText = HttpRequests
                    .httpPostSimple(AppUtils.ATUALIZA_CADASTRO_URL,
                            options.toString());

            // Assigned before the status check, so onSuccess sees the reply even when Status is
            // nonzero and this method returns false.
            response = (new JSONObject(responseText)).getJSONObject("AtualizaCadastroUsuarioResult");

            int status = response.getInt("Status");

            if(status ==0 )
            {
                SharedPreferences.Editor editor;
                // CfgConfigGeral is the same preferences file onCreate reads the stored phone
                // from.
                SharedPreferences prefs = getSharedPreferences("CfgConfigGeral",MODE_PRIVATE);
                editor = prefs.edit();

                editor.putString("CfgEmailDisplay", muEmail);
                // commit() writes synchronously; this method is called from the task's execute
                // step.
                editor.commit();
                return true;
            }

            else{

                return false;
            }



        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return false;
        }

    }

    /**
     * Picks the logo from partnerId, so callers must set partnerId first. For an unmatched
     * partner, the image is left unchanged.
     */
    private void loadProviderLogo(){
        if(AppUtils.getPartnerName(partnerId).equalsIgnoreCase("SERASA")){
            imgv_fornecedor.setBackgroundResource(R.drawable.logo_serasa_extenso_01_200dp);
        }else if(AppUtils.getPartnerName(partnerId).equalsIgnoreCase("MAPFRE")){
            imgv_fornecedor.setBackgroundResource(R.drawable.mapfre_logo_extenso_200dp);
        }
    }

    /**
     * Shows the spinner, then runs requestSubscriptionData on the thread pool. onTaskStart clears
     * the error panel, and onSuccess hands the result to handleSubscriptionResponse.
     */
    private void fetchSubscriptionData(){
        TransactionTask t = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    requestSubscriptionData();
                }catch (Exception e){
                    // A peer-verification failure refreshes the stored certificates; other
                    // exceptions are dropped here.
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader loader = CertificateLoader.create(AssinaturaActivity.this);
                        loader.refresh();
                    }
                }
            }

            @Override
            public void closeProgress() {
            }

            @Override
            public void onTaskStart() {
                hideError();
            }

            @Override
            public void onSuccess() {
                handleSubscriptionResponse();
            }

            @Override
            public void onError() {
                showError(getString(R.string.assinatura_resposta_default_erro));
            }
        });

        try{
            showLoading();
            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses one of three lookups, treating -1 as "not given": both ids, partner only, or
     * neither. For example, partnerId 6 with produtoIdAssinatura 33, as set from initViews, takes
     * the first branch.
     */
    private void requestSubscriptionData() throws Exception{
        try{

            if(partnerId != -1 && produtoIdAssinatura != -1){
                response = Subscription.requestSubscriptions(this, produtoIdAssinatura, partnerId, false);

            }else if(partnerId != -1 && produtoIdAssinatura == -1){
                response = Subscription.fetchSubscriptionsByProduct(this, partnerId);

            }else{
                response = Subscription.fetchSubscriptions(this);

            }

        }catch (Exception e){
            Log.e("Assinatura", e.getMessage());
            // Rethrown as is, so execute's SSLPeerUnverifiedException check matches.
            throw e;
        }
    }

    /**
     * Opens the contacts list flagged for subscriber registration. The chosen phone comes back in
     * onActivityResult under request code 32765.
     */
    @Override
    public void onRequestContacts() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("indCadastroAssinante", true);
        Intent intent = new Intent(this, ContactsListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 32765);
    }

    /**
     * Gathers the screen's state into a SignatureOperation. The ids, price and PIN token go to the
     * factory, and then the rule id, activation flag, subscriber, subscription, holder/dependent
     * flags and analytics loggers are set on it. It is called from onPinEntered after tokenObtido
     * and valor are set.
     */
    public AbstractTransaction buildCheckoutRequest() {

        SignatureOperation operation = SignatureOperation.create(this, partnerId, produtoId, valor, tokenObtido);
        // Keeps dddComSepador from index 3 to its end; for example, a 12-character value yields
        // its last 9 characters.
        operation.setServiceCode(dddComSepador.substring(3, dddComSepador.length()));

        operation.setMonitoringId(regraId);
        // This is false whenever the screen opened on an existing subscription, so the same
        // operation type carries both activation and cancellation.
        operation.setSigned(isAtivacao);
        operation.setSignatureInfo(assinaturaAssinante);
        operation.setConsumer(assinatura);
        operation.setPhone(getSupportActionBar().getTitle().toString());
        operation.setEmail(periodicidadeDescricao);
        operation.setHasPendingSignature(assinarTitular);
        operation.setHasSignature(assinarDependente);
        operation.setAnalytics(firebaseAnalytics);
        operation.setFacebookLogger(analyticsTracker);

        return operation;
    }

    /**
     * Called by the cancellation fragment with the price. isConfirmacao is already false on every
     * path that adds that fragment, so the PIN dialog opens titled Cancelamento with the fixed
     * cancellation text.
     */
    @Override
    public void onCancelarAssinatura(double Precoassinatura) {
        valor = Precoassinatura;

        showConfirmationDialog(getString(R.string.assinatura_titulo_cancelamento), valor);
    }

    /**
     * Called by SubscriberRegistrationDialog after the user picks "Para outra". It stores the
     * dependent so buildCheckoutRequest passes it on, then shows the dependent summary using the
     * price already in valor.
     */
    @Override
    public void onRegister(SubscriptionSubscriber assinaturaAssinante) {
        this.assinaturaAssinante = assinaturaAssinante;

        String htmlSpanned = "Assinante: " + assinaturaAssinante.getName() +
                " - Dependente" + getString(R.string.quebra_linha_html) + getString(R.string.quebra_linha_html) +
                getString(R.string.assinatura_desc_valor_cobranca) + CurrencyFormatter.format(valor) + getString(R.string.assinatura_confirmacao_desc);

        showConfirmationDialog(htmlSpanned, valor);
    }

    /**
     * The value is stored as given; onBackPressed reads it.
     */
    @Override
    public void onExpanded(boolean expanded) {
        voltarParaTelaAnteriorNoBack = expanded;
    }

    /**
     * With a valid PIN, this builds the token, logs the confirm or cancellation-confirm event and
     * runs the checkout. When isValidPin is false, only CANCELOU_ASSINATURA is logged and no
     * request is sent.
     */
    @Override
    public void onPinEntered(boolean isValidPin, String pin) {
        if(isValidPin){
            RequestBuilder builder = new RequestBuilder(AppUtils.clientId, AppUtils.clientSecret, pin);
            tokenObtido = builder.build();

            fillAnalyticsParams();
            if(isAtivacao){
                // Commas in the formatted amount become dots; for example, a formatted "19,90" is
                // logged as "19.90".
                params.putString("Valor", CurrencyFormatter.format(valor).replace(",", "."));
                firebaseAnalytics.logEvent("CONFIRMOU_ASSINATURA", params);
                analyticsTracker.logEvent("CONFIRMOU_ASSINATURA", params);

            }else{
                params.putString("Valor", CurrencyFormatter.format(valor).replace(",", "."));
                firebaseAnalytics.logEvent("CONF_CANCELAMENTO_ASSINATURA", params);
                analyticsTracker.logEvent("CONF_CANCELAMENTO_ASSINATURA", params);

            }
            // buildCheckoutRequest reads tokenObtido, so the token must be built, as above, before
            // this line runs.
            RequestManager.forTransaction(this, buildCheckoutRequest()).executeTransaction();

        }else{
            fillAnalyticsParams();
            params.putString("Valor", CurrencyFormatter.format(valor).replace(",", "."));
            firebaseAnalytics.logEvent("CANCELOU_ASSINATURA", params);
            analyticsTracker.logEvent("CANCELOU_ASSINATURA", params);
        }
    }

    /**
     * Stores the price and rule id from the activation fragment, then routes. A new activation
     * with no subscriber and no holder flag asks who it is for. A dependent flag with a subscriber
     * shows the dependent summary. Every other case shows the holder summary with the session
     * user's name.
     */
    @Override
    public void onAtivacaoConfirmed(double assinaturaPreco, int regraId, boolean ativacao) {
        valor = assinaturaPreco;
        this.regraId = regraId;
        // For example, when opened with only a Subscription and no flags: with ativacao true this
        // asks "Para mim" / "Para outra", and with ativacao false it falls to the last branch.
        if(ativacao && assinaturaAssinante == null && !assinarTitular){
            showSubscriberChoiceDialog();

        }else if(assinaturaAssinante != null && assinarDependente){
            String htmlSpanned = "Assinante: " + assinaturaAssinante.getName() +
                    " - Dependente" + getString(R.string.quebra_linha_html) + getString(R.string.quebra_linha_html) +
                    getString(R.string.assinatura_desc_valor_cobranca) + CurrencyFormatter.format(assinaturaPreco) + getString(R.string.assinatura_confirmacao_desc);

            showConfirmationDialog(htmlSpanned, valor);

        }else if(assinaturaAssinante != null && assinarTitular){
            String htmlSpanned = "Assinante: " + SessionManager.getCadastroUsuario().getName() +
                    " - Titular" + getString(R.string.quebra_linha_html) + getString(R.string.quebra_linha_html) +
                    getString(R.string.assinatura_desc_valor_cobranca) + CurrencyFormatter.format(assinaturaPreco) + getString(R.string.assinatura_confirmacao_desc);

            showConfirmationDialog(htmlSpanned, valor);

        }else {
            String htmlSpanned = "Assinante: " + SessionManager.getCadastroUsuario().getName() +
                    " - Titular" + getString(R.string.quebra_linha_html) + getString(R.string.quebra_linha_html) +
                    getString(R.string.assinatura_desc_valor_cobranca) + CurrencyFormatter.format(assinaturaPreco) + getString(R.string.assinatura_confirmacao_desc);

            showConfirmationDialog(htmlSpanned, valor);
        }
    }

    /**
     * Only the contacts request is handled. On RESULT_OK, the Telefone extra is passed to
     * SubscriberRegistrationDialog through its static setter; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 32765 :
                if(resultCode == RESULT_OK){
                    SubscriberRegistrationDialog.setPhoneNumber(data.getExtras().getString("Telefone"));
                }
        }
    }

    /**
     * While voltarParaTelaAnteriorNoBack is false, back only resets the activation fragment's
     * expansion and the screen stays open. Otherwise, the default back runs and then the
     * transition helper.
     */
    @Override
    public void onBackPressed() {
        if(!voltarParaTelaAnteriorNoBack){
            AssinaturaAtivacaoFragment.resetExpansion();
        }else{
            super.onBackPressed();
            ActivityHelper.transitionBack(this);
        }
    }

    /**
     * Reached through the listener set in initViews. The reload button sits in the error panel, so
     * a retry hides that panel and fetches again.
     */
    @Override
    public void onClick(View v) {
        if(v == btn_reload){
            hideError();
            fetchSubscriptionData();
        }
    }

    /**
     * Reads the stored phone before the views are set up so that buildCheckoutRequest has it
     * later. bindViews must come before initViews, which uses the bound views. Exceptions from
     * these steps are printed, and the screen keeps whatever was set up before the failure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assinatura);
        try{

            SharedPreferences prefs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
            dddComSepador = prefs.getString("CfgTelefoneCadastro", null);

            bindViews();
            initViews();

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
