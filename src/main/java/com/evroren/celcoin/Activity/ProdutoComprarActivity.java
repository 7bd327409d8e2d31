/*
 * Loads the details of one product for the partner and product ids in the launching intent, shows
 * its title, HTML description and price, and drives the purchase. The buy button asks for a CNPJ.
 * The confirmation needs an e-mail in the session; without one, the registration dialogs and
 * EmailClickListener run instead. The PIN fragment's answer reaches onPinEntered, which logs
 * analytics and sends the payment from createPaymentRequest. The response field is shared: the
 * product fetch and registerEmail write it, and handleProductResponse and EmailRegisterCallback
 * read it afterwards.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import at.blogc.android.views.ExpandableTextView;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.CurrencyFormatter;
import app.network.HttpRequests;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.pix.favorite.ProductInfo;
import app.session.AbstractTransaction;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.session.SessionManager;
import app.inappmessage.actions.ProductPurchaseModel;

import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View.OnClickListener covers the reload and buy buttons; PinConfirmListener receives the result
 * of the PIN fragment opened by showPurchaseConfirmation.
 */
public class ProdutoComprarActivity extends BaseActivity implements View.OnClickListener, ConfirmaPinDialogFragment.PinConfirmListener
{
    //Elementos
    private LinearLayout mainLayout;
    private LinearLayout errorLayout;
    private LinearLayout descriptionLayout;

    private TextView titleView;
    private TextView priceView;
    private ExpandableTextView descriptionView;
    private TextView errorLabel;
    private ImageView supplierImage;
    private Button readMoreButton;
    private Button buyButton;
    private ProgressBar progressBar;
    private Button reloadButton;

    /**
     * Null until handleProductResponse reads Valor from a one-product reply; the CNPJ dialog,
     * onPinEntered and createPaymentRequest all use it, so a product must be loaded first.
     */
    private Double price;

    //Parse Response
    JSONObject response;
    /**
     * Package-private so EmailRegisterCallback can create it in onTaskStart and dismiss it later;
     * no method of this class touches it.
     */
    ProgressDialog progressDialog;

    /**
     * Built from the PIN in onPinEntered just before createPaymentRequest reads it.
     */
    private String transactionId;

    // Serasa CNPJ
    private String cnpj;

    //Estado de expansão da descrição
    private boolean descriptionExpanded = true;

    //Parceiro e Produto
    private int partnerId = -1;
    /**
     * Both ids default to -1, meaning not given; fetchProductResponse picks its lookup by which of
     * them is -1.
     */
    private int productId = -1;
    /**
     * One bundle is reused for every PIN answer; fillPurchaseParams clears it only for product 41,
     * and Valor is overwritten on each answer.
     */
    private Bundle analyticsParams = new Bundle();

    //Eventos
    private FirebaseAnalytics analytics;
    private AppEventsLogger eventLogger;


    /**
     * Gives the fixed title only when the partner code is SERASA_PJ_PF and the product code is
     * SERASA_PJ, ignoring case; any other pair yields an empty string, so the confirmation would
     * show an empty product name.
     */
    private String getSerasaPjTitle(int partnerId, int productId)
    {
        String title = "Serasa Consulta PJ";

        if (!AppUtils.getPartnerCode(partnerId).equalsIgnoreCase("SERASA_PJ_PF") || !AppUtils.getProductCode(productId).equalsIgnoreCase("SERASA_PJ"))
        {
            title = "";
        }

        return title;
    }

    /**
     * Same check as getSerasaPjTitle; the result becomes the action bar title in initViews, which
     * fillPurchaseParams and createPaymentRequest later read back.
     */
    private String getSerasaPjSubtitle(int partnerId, int productId)
    {
        String subTitle = "Serasa Consulta Empresa";

        if (!AppUtils.getPartnerCode(partnerId).equalsIgnoreCase("SERASA_PJ_PF") || !AppUtils.getProductCode(productId).equalsIgnoreCase("SERASA_PJ"))
        {
            subTitle = "";
        }

        return subTitle;
    }

    /**** Dialog do CNPJ
     *
     */

    private void showCnpjDialog()
    {
        // Opened by the buy button; OK strips the mask from the CNPJ and moves on to the purchase
        // confirmation, while Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCustomTitle(getLayoutInflater().inflate(R.layout.inserir_cnpj_layout, null));

        // TextInputLayout extends LinearLayout, so it can be held as one while wrapping the CNPJ
        // field.
        LinearLayout container = new TextInputLayout(this);

        final EditText inputCnpj = new EditText(this);
        container.addView(inputCnpj);

        //Seta inputCNPJ
        inputCnpj.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The pattern 99.999.999/9999-99 goes to TextMasks.insert as a text watcher; the OK
        // handler removes the dots, slash and dash again.
        inputCnpj.addTextChangedListener(TextMasks.insert("99.999.999/9999-99", inputCnpj));
        inputCnpj.setHint("CNPJ");

        builder.setView(container)
                // Add the buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // For example 12.345.678/0001-90 becomes 12345678000190, which
                        // createPaymentRequest passes on.
                        cnpj = inputCnpj.getText().toString().replace(".", "").replace("/","").replace("-", "");

                        // The summary is HTML joined with the quebra_linha_html resource; price is
                        // unboxed here, so handleProductResponse must have set it.
                        showPurchaseConfirmation("Telefone: " + SessionManager.getInstance().getPhone() + getString(R.string.quebra_linha_html) +
                                "Produto: " + getSerasaPjTitle(partnerId, productId) + getString(R.string.quebra_linha_html) +
                                "Valor: R$ " + CurrencyFormatter.format(price), price);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**Dialog para preenchimento do E-mail
     *
     */
    final void showEmailDialog(){

        // Called by the registration prompt and again by EmailClickListener after an invalid
        // address; each call builds a new dialog with an empty field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCustomTitle(getLayoutInflater().inflate(R.layout.cadastrar_email_layout, null));

        EditText inputEmail = new EditText(this);
        inputEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        inputEmail.setHint("Digite seu e-mail");

        builder.setView(inputEmail);

        // The listener keeps this activity and the field, and starts the registration task when
        // the address is valid.
        builder.setPositiveButton("OK", new EmailClickListener(this, inputEmail));

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**Exibe a confirmação da compra*/
    private void showPurchaseConfirmation(String text, double value)
    {
        //Sem e-mail cadastrado, solicitar o cadastro do e-mail.
        if (SessionManager.getInstance().getEmail().isEmpty()){
            //Dialog
            showEmailRegistrationPrompt();
        }else {

            // With an e-mail on file the PIN fragment is shown with the given amount and HTML
            // summary; this activity is its PinConfirmListener, so onPinEntered handles the
            // outcome.
            FragmentManager fm = getSupportFragmentManager();
            ConfirmaPinDialogFragment confirmaPinDialogFragment = new ConfirmaPinDialogFragment();
            confirmaPinDialogFragment.show(fm, "fragment_edit_name");
            confirmaPinDialogFragment.transactionValue = value;
            confirmaPinDialogFragment.titleText = "Confirmação";
            confirmaPinDialogFragment.messageHtml = text;
        }
    }

    /**Handler
     *
     */
    private void handleProductResponse()
    {
        try
        {
            // Reads the reply stored by fetchProductResponse: Status 0 with exactly one entry in
            // Produtos fills the form, while no or several products, a non-zero Status or a parse
            // failure ends in the error layout.
            Boolean status = response.getInt("Status") == 0;
            // Mensagem is read before the status check, so a reply without it falls to the catch
            // block even when Status is 0.
            String errorMsg = response.getString("Mensagem");
            int errorId = -1;

            if (status)
            {
                JSONArray productList = response.getJSONArray("Produtos");

                // For example, a reply with two products shows the default error instead of
                // picking one.
                if (productList.length() == 1)
                {                                                   //apply data to form
                    titleView.setText(productList.getJSONObject(0).getString("TituloProdutoDetalhe"));
                    descriptionView.setText(Html.fromHtml(productList.getJSONObject(0).getString("InformacaoAdicional")));
                    priceView.setText(CurrencyFormatter.format(productList.getJSONObject(0).getDouble("Valor")));

                    // The raw Valor is kept for the purchase, while the view shows the formatted
                    // text.
                    this.price = productList.getJSONObject(0).getDouble("Valor");

                    hideProgress();
                    // The description appears only on this path; showError hides it again.
                    descriptionLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    showError(this.getString(R.string.produtos_2_comprar_resposta_default_erro));
                }
            }
            else
            {
                // ErroId is optional; errorId stays -1 without it.
                if (response.has("ErroId"))
                    errorId = response.getInt("ErroId");

                if (!errorMsg.equalsIgnoreCase(null))
                {
                    // The server's message appears both in the icon dialog and in the inline error
                    // label.
                    DialogHelper.showErrorWithIcon(this, response.getInt("Status"), errorMsg, errorId);

                    showError(errorMsg);
                }
                else
                {
                    showError(this.getString(R.string.produtos_2_comprar_resposta_default_erro));
                }
            }
        }
        catch (Exception ex)
        {
            // A null response, as left by a failed first lookup, or any missing key ends here.
            showError(this.getString(R.string.produtos_2_comprar_resposta_default_erro));
        }
    }

    /**
     * Called before each load, from onTaskStart and from the reload button.
     */
    private void hideError()
    {
        errorLabel.setText(null);
        errorLayout.setVisibility(View.GONE);
    }

    private void hideProgress()
    {
        if (progressBar.isShown())
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Shared by every failure path: the spinner stops, the message shows in the error block, and
     * the product description hides.
     */
    private void showError(String errorMsg)
    {
        hideProgress();

        errorLabel.setText(errorMsg);
        errorLayout.setVisibility(View.VISIBLE);
        descriptionLayout.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    private void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    private void initViews()
    {
        // Both buttons go to this activity's onClick, which tells them apart by reference.
        reloadButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();

        // Without extras both ids stay -1; a single missing key also falls back to -1.
        if (extras != null)
        {
            this.partnerId = getIntent().getExtras().getInt("parceiroId", -1);
            this.productId = getIntent().getExtras().getInt("produtoId", -1);
        }

        // Needs partnerId, so it runs after the extras are read.
        applyPartnerLogo();

        // 1000 ms is one second per expand or collapse, with an overshoot interpolator set for
        // both directions.
        descriptionView.setAnimationDuration(1000);
        descriptionView.setInterpolator(new OvershootInterpolator());
        descriptionView.setExpandInterpolator(new OvershootInterpolator());
        descriptionView.setCollapseInterpolator(new OvershootInterpolator());

        readMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Expanding hides mainLayout and collapsing shows it again, with the button text
                // switched to match.
                if (!descriptionView.isExpanded())
                {
                    mainLayout.setVisibility(View.GONE);
                    descriptionView.expand();
                    readMoreButton.setText(R.string.produtos_2_comprar_btn_ler_menos);

                    // The copied flag is what onBackPressed checks to choose between collapsing
                    // and leaving.
                    setDescriptionExpanded(descriptionView.isExpanded());
                }
                else
                {
                    mainLayout.setVisibility(View.VISIBLE);
                    descriptionView.collapse();
                    readMoreButton.setText(getString(R.string.produtos_2_comprar_btn_ler_mais));

                    setDescriptionExpanded(descriptionView.isExpanded());
                }
            }
        });

        // This title is read back as text by fillPurchaseParams and createPaymentRequest, so it is
        // empty for any pair other than SERASA_PJ_PF and SERASA_PJ.
        getSupportActionBar().setTitle(getSerasaPjSubtitle(partnerId, productId));
        // The first load starts only after the listeners and ids are in place.
        loadProductData();
    }

    /// Inicializador
    private void bindViews()
    {
        // Every view comes from the produtos_2_comprar layout, so this must run after
        // setContentView and before initViews uses the fields.
        descriptionLayout = (LinearLayout) findViewById(R.id.produtos_2_comprar_ll_descricao);
        errorLayout = (LinearLayout) findViewById(R.id.produtos_2_comprar_content_erro);
        mainLayout = (LinearLayout) findViewById(R.id.produtos_2_comprar__principal);

        titleView = (TextView) findViewById(R.id.produtos_2_comprar_titulo);
        descriptionView = (ExpandableTextView) findViewById(R.id.produtos_2_comprar_informacao_Adicional);
        priceView = (TextView) findViewById(R.id.produtos_2_comprar_valor);
        errorLabel = (TextView) findViewById(R.id.produtos_2_comprar_lbl_load_error);

        buyButton = (Button) findViewById(R.id.produtos_2_comprar_btn_comprar);
        readMoreButton = (Button) findViewById(R.id.produtos_2_comprar_btn_ler_mais);
        reloadButton = (Button) findViewById(R.id.produtos_2_comprar_btn_reload);

        progressBar = (ProgressBar) findViewById(R.id.produtos_2_comprar_progressbar_loading);

        supplierImage = (ImageView) findViewById(R.id.produtos_2_comprar_img_fornecedor);
    }

    private void showEmailRegistrationPrompt(){
        // Shown when the session has no e-mail; Sim opens showEmailDialog, and Não only lets the
        // dialog close.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);

        builder.setTitle("Carteira Digital");
        builder.setMessage("E-mail não cadastrado\nDeseja cadastrar seu e-mail?");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Exibe o dialog para preenchimento do e-mail se sim.
                showEmailDialog();
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog dialog = builder.create();
        // Requested between create and show, before the dialog installs its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }


    ///Params
    private void fillPurchaseParams() {
        // Only product 41 gets its fields reset and filled; for any other id the bundle keeps what
        // it already held.
        if (productId == 41) {
            analyticsParams.clear();
            analyticsParams.putString("Tipo Produto", "Serasa Avulso");
            // Taken from the action bar title set in initViews.
            analyticsParams.putString("Descricao Produto", getSupportActionBar().getTitle().toString());
        }

    }

    ///Metodo para requisição simples, só passando os parametros de configs.
    final boolean registerEmail(String email){
        // Posts the e-mail and the stored tokens to the update-registration URL, keeps
        // AtualizaCadastroUsuarioResult in response, and on Status 0 saves the address under
        // CfgEmailDisplay; any exception is printed and returns false.
        try {
            //Map para uma requisição mais compacta e pratica <3
            Map<String, String> configs = getConfig();

            JSONObject email_obj = new JSONObject();

            JSONObject body = new JSONObject();
            // CfgToken must parse as an int; a missing or non-numeric value throws, so response
            // keeps the null EmailRegisterCallback set.
            String token = (String) configs.get("CfgToken");

            ///Transformar em int
            int int_token = Integer.parseInt(token);

            String access_token = (String) configs.get("CfgAccessToken");

            JSONObject oAuth = new JSONObject();
            oAuth.put("Token", int_token);
            oAuth.put("AccessToken", access_token);

            body.put("oAuth", oAuth);

            email_obj.put("Email",email);
            body.put("cadastro", email_obj);
            // The body sent is
            // {"oAuth":{"Token":<int>,"AccessToken":...},"cadastro":{"Email":...},"indEmailConfirmado":true}.
            body.put("indEmailConfirmado", true);


            // The certificates are loaded before the POST; a failing request is caught below like
            // any other error.
            CertificateLoader.load(this);
            final String responseBody = HttpRequests.httpPostSimple(AppUtils.UPDATE_REGISTRATION_URL, body.toString());

            //Iniciar o objeto JSON
            JSONObject jsonroot = new JSONObject(responseBody);

            //Pesquisar dentro do JSON o objeto do qual eu quero esta parte fazendo uma segmentação
            response = jsonroot.getJSONObject("AtualizaCadastroUsuarioResult");
            // response is assigned before Status is checked, so EmailRegisterCallback sees the
            // reply on success and on server-side failure.
            Boolean status = response.getInt("Status") == 0;
            if (status){
                //Registra com sucesso
                //PREF para registro de email
                SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit();
                editor.putString("CfgEmailDisplay", email);
                // commit writes synchronously; its boolean result is not checked.
                editor.commit();

                return true;
            }else{
                return false;
            }
        }catch (Exception except){
            except.printStackTrace();
            return false;
        }
    }

    private void applyPartnerLogo()
    {
        // Only the SERASA_PJ_PF partner gets a logo; any other partner leaves the image as laid
        // out.
        if (AppUtils.getPartnerCode(partnerId).equalsIgnoreCase("SERASA_PJ_PF"))
        {
            supplierImage.setBackgroundResource(R.drawable.logo_serasa_extenso_01_200dp);
        }
    }

    /// Transacao
    private void loadProductData()
    {
        // The callbacks run as: onTaskStart on the UI thread, execute in the background, then
        // onSuccess or onError.
        AsyncTask<Void, Void, Boolean> task = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                hideError();
            }

            @Override
            public void execute() {
                try {
                    // Writes response, which handleProductResponse reads in onSuccess.
                    fetchProductResponse();
                }catch (Exception ex){
                    // A failed peer certificate check calls CertificateLoader.refresh; other
                    // exceptions are dropped.
                    if (ex instanceof SSLPeerUnverifiedException){
                        CertificateLoader.create(ProdutoComprarActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onError() {
                showError(getString(R.string.produtos_2_comprar_resposta_default_erro));
            }

            @Override
            public void onSuccess() {
                handleProductResponse();
            }

            // The spinner is hidden by handleProductResponse and showError instead.
            @Override
            public void closeProgress() {

            }
        });

        try
        {

            // An AsyncTask runs only once, so every load and reload builds a new task; the spinner
            // shows before it starts.
            showProgress();
            task.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**Busca o produto
     *
     */
    private void fetchProductResponse()
    {
        try
        {
            // Both ids given call fetchByPartnerAndProduct and partner only calls fetchByPartner;
            // anything else, including a product id without a partner, calls fetchAll.
            if (partnerId != -1 && productId != -1) {
                response = ProductInfo.fetchByPartnerAndProduct(this, partnerId, productId);
            }
            else if (partnerId != -1 && productId == -1){
                response = ProductInfo.fetchByPartner(this, partnerId);
            }
            else{
                response = ProductInfo.fetchAll(this);
            }
        }
        catch (Exception ex)
        {
            // After a failed lookup, response is left as it was before the call.
            Log.e("ProdutoComprarActivity", ex.getMessage());
            showError(this.getString(R.string.produtos_2_comprar_resposta_default_erro));
        }

    }

    /** Atualiza o estado de expansão da descrição
     *
     * @param descriptionExpanded
     */
    public void setDescriptionExpanded(boolean descriptionExpanded) {
        this.descriptionExpanded = descriptionExpanded;
    }

    @Override
    public void onPinEntered(boolean confirmed, String pin)
    {
        if (confirmed){
            // The PIN becomes the transaction id through the PIN key and IV from AppUtils, and
            // must be set before createPaymentRequest reads it.
            this.transactionId = new RequestBuilder(AppUtils.PIN_KEY, AppUtils.PIN_IV, pin).build();

            fillPurchaseParams();
            // Commas in the formatted price become dots, e.g. 12,50 is logged as 12.50.
            this.analyticsParams.putString("Valor", CurrencyFormatter.format(this.price).replace(",", "."));

            // The same event name and bundle go to both Firebase Analytics and the Facebook
            // app-events logger.
            this.analytics.logEvent("CONFIRMOU_COMPRA_PRODUTO", this.analyticsParams);
            this.eventLogger.logEvent("CONFIRMOU_COMPRA_PRODUTO", this.analyticsParams);

            RequestManager.forTransaction(this, createPaymentRequest()).execute();

        }else{
            //Enviar o Log de Cancelar a compra
            fillPurchaseParams();
            this.analyticsParams.putString("Valor", CurrencyFormatter.format(this.price).replace(",", "."));

            // A cancelled PIN logs the same bundle under the cancel event and sends no request.
            this.analytics.logEvent("CANCELOU_COMPRA_PRODUTO", this.analyticsParams);
            this.eventLogger.logEvent("CANCELOU_COMPRA_PRODUTO", this.analyticsParams);
        }
    }

    public AbstractTransaction createPaymentRequest()
    {
        // Combines ids, price, the PIN-derived transaction id, phone, the digits-only CNPJ and the
        // action bar title as product code, and also hands over both event loggers.
        ProductPurchaseModel productPurchaseModel = ProductPurchaseModel.create(this,
                this.partnerId, this.productId, this.price, transactionId);
        productPurchaseModel.setConfirmed(true);
        productPurchaseModel.setPhone(SessionManager.getInstance().getPhone());
        productPurchaseModel.setCnpj(cnpj);
        productPurchaseModel.setProductCode(getSupportActionBar().getTitle().toString());
        productPurchaseModel.setFacebookLogger(this.eventLogger);
        productPurchaseModel.setAnalytics(this.analytics);

        return productPurchaseModel;
    }

    @Override
    public void onBackPressed()
    {

        // While descriptionExpanded is false, Back collapses the description and restores
        // mainLayout instead of leaving; otherwise the activity finishes with the back transition.
        if (!descriptionExpanded)
        {
            mainLayout.setVisibility(View.VISIBLE);
            descriptionView.collapse();
            readMoreButton.setText(getString(R.string.produtos_2_comprar_btn_ler_mais));

            setDescriptionExpanded(descriptionView.isExpanded());
        }
        else
        {
            super.onBackPressed();
            ActivityHelper.transitionBack(this);
        }
    }

    /**ON CLICK
     *
     */
    @Override
    public void onClick(View v)
    {
        // Compared by reference to the two buttons registered in initViews.
        if (v == reloadButton)
        {
            this.hideError();
            this.loadProductData();
        }
        else if (v == buyButton)
        {
            //Pedir o CNPJ

            showCnpjDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.produtos_2_comprar);
        // Both loggers must exist before onPinEntered runs, so they are created ahead of the
        // views.
        analytics = FirebaseAnalytics.getInstance(this);
        eventLogger = AppEventsLogger.newLogger(this);

        // Any exception from binding the views or starting the first load is swallowed, leaving
        // the screen as far as it got.
        try
        {
            //Carrega as views
            this.bindViews();
            this.initViews();
            //initPref
            this.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        }
        catch (Exception ex)
        {

        }
    }
}
