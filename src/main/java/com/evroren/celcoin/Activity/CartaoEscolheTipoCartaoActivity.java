/*
 * Shows the card products offered for one partner and sends the chosen one to the order
 * confirmation screen. onCreate binds the views and reads optional order extras from a nested
 * bundle. It then starts the product query on the AsyncTask thread pool and hides the content
 * while a feature-authorization request runs. The query result is stored in tipoCartaoResponse and
 * parsed in showTipos into LoanOffer objects, which the inner adapter turns into alternating
 * header and description rows. Tapping a header's button logs an analytics event and opens the
 * confirmation screen; a cancel returned from that screen is passed back to this screen's caller.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.CollapsibleItemAdapter;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.CurrencyFormatter;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.PermissionManager;
import app.session.SessionManager;
import app.net.callbacks.JsonResultListener;
import i.l.feature.request.ServiceRequest;
import app.pix.favorite.ProductInfo;
import app.model2.DeviceInfo;
import app.model2.Endereco;
import app.model2.LoanOffer;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of the reload button, so onClick below receives its taps.
 */
public class CartaoEscolheTipoCartaoActivity extends BaseActivity {
    /**
     * Written by the background query and read afterwards by showTipos; a failed query leaves
     * whatever value it held before.
     */
    private JSONObject tipoCartaoResponse;
    private CartaoTipoAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * One bundle is reused for every analytics event, so each tap clears it before filling it.
     */
    private Bundle bundle = new Bundle();
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebookEventLogger;
    /**
     * Rebuilt from scratch on each successful parse, so a reload never appends to an earlier list.
     */
    private ArrayList<LoanOffer> items;
    private Endereco endereco;
    private String nomeMae;
    private ProgressBar loadingProgress,preparoProgress;
    private LinearLayout errorLayout;
    private TextView errorLabel;
    private Button reloadButton;
    /**
     * Kept as a field because the failure callback asks it, after the request ends, whether the
     * screen's feature name is accessible.
     */
    private PermissionManager requestHelper;

    //ativity para a qual deve ser retornado o resultado da execucao
    private String callbackActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartao_prepago_escolhe_tipo_cartao);
        // Any exception aborts the remaining setup steps; it is only printed, so the screen can
        // stay with hidden content and no list.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(CartaoEscolheTipoCartaoActivity.this);
            // Initialize Facebook Logger
            facebookEventLogger = AppEventsLogger.newLogger(this);
            bindViews();
            // Runs after bindViews, because initViews attaches the reload listener to a view
            // that bindViews looks up.
            initViews();
            authorizeAndLoad(); // o conteúdo fica oculto até a consulta de autorização responder
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void initViews(){

        // The catch below swallows everything, so a missing action bar, for example, silently
        // skips the listener, the extras and the product fetch.
        try {

            getSupportActionBar().setTitle(getString(R.string.cartao_escolhe_tipo_cartao_titulo));

            reloadButton.setOnClickListener(this);

            // Each value is copied only when present, so fields not sent by the caller keep their
            // null defaults; a non-null callbackActivity later switches the click handler to
            // startActivityForResult.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if(extras.getBundle("BUNDLE_PEDIDO_CARTAO")!=null){
                    if (extras.getBundle("BUNDLE_PEDIDO_CARTAO").getString("CALLBACK_ACTIVITY") != null)
                        callbackActivity = extras.getBundle("BUNDLE_PEDIDO_CARTAO").getString("CALLBACK_ACTIVITY");
                    if(extras.getBundle("BUNDLE_PEDIDO_CARTAO").getParcelable("Endereco")!=null)
                        endereco = extras.getBundle("BUNDLE_PEDIDO_CARTAO").getParcelable("Endereco");
                    if(extras.getBundle("BUNDLE_PEDIDO_CARTAO").getString("NOME_MAE")!=null)
                        nomeMae = extras.getBundle("BUNDLE_PEDIDO_CARTAO").getString("NOME_MAE");
                }
            }

            //chama ws para obter dados dos tipos de cartao
            fetchTipos();

        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {
        // RESULT_FIRST_USER tells a caller that passed a callback activity that the user backed
        // out here, which differs from the RESULT_CANCELED forwarded by onActivityResult.
        if (callbackActivity != null) {
            setResult(RESULT_FIRST_USER);
            super.onBackPressed();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // A reload clears the old error first and then repeats the same query used at start-up.
        if (view == reloadButton) {
            clearError();
            fetchTipos();
        }
    }

    private void bindViews() {
        // All views used later are found here. Calling the helpers before
        // this method would dereference null fields.
        recyclerView = (RecyclerView) findViewById(R.id.rv_cartao_lista);
        loadingProgress = (ProgressBar) findViewById(R.id.tipo_cartao_lista_progressbar_loading);
        preparoProgress = (ProgressBar) findViewById(R.id.cartao_preparo_escolhe_tipo_progressbar_loading);
        errorLayout = (LinearLayout) findViewById(R.id.cartao_ll_content_erro);
        errorLabel = (TextView) findViewById(R.id.cartao_tipo_cartao_lbl_load_error);
        reloadButton = (Button) findViewById(R.id.tipo_cartao_lista_btn_reload);
    }

    //region helper's
    private void clearError() {
        errorLabel.setText(null);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner before showing the message, so loading and error never appear together.
     */
    private void showError(String error) {
        hideLoading();
        errorLabel.setText(error);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * isShown is false when the bar or any ancestor is not visible, in which case the visibility
     * is left unchanged.
     */
    private void hideLoading() {
        if (loadingProgress.isShown())
            loadingProgress.setVisibility(View.GONE);
    }

    /**
     * showContent and hideContent swap the preparation spinner with the main container; they are
     * driven by the authorization request, not by the product query.
     */
    private void showContent(){
        preparoProgress.setVisibility(View.GONE);
        findViewById(R.id.rl_cartao_preparo_escolhe_tipo_ui).setVisibility(View.VISIBLE);
    }

    private void hideContent(){
        preparoProgress.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_cartao_preparo_escolhe_tipo_ui).setVisibility(View.GONE);
    }

    //endregion

    //region consultar servicos
    private void fetchTipos(){
        // The callbacks belong to one task instance, so each reload creates a new task rather than
        // re-running an old one.
        TransactionTask myAsyncConsultaTask = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                clearError();
            }

            @Override
            public void execute() {
                try {

                    // The partner code passed here is fixed; the returned JSON is kept whole and
                    // parsed later on success.
                    tipoCartaoResponse = ProductInfo.fetchByPartner(CartaoEscolheTipoCartaoActivity.this,9);

                }catch (Exception ex){
                    // On a peer verification failure the certificates are refreshed, but the query
                    // is not retried here, so a reload is needed to use them.
                    if( ex instanceof SSLPeerUnverifiedException){
                        CertificateLoader certificateLoader = CertificateLoader.create(CartaoEscolheTipoCartaoActivity.this);
                        certificateLoader.refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                showTipos();
            }

            @Override
            public void onError() {

            }

            @Override
            public void closeProgress() {

            }
        });

        try {
            showLoading();
            // Runs on the thread pool executor, so this query does not wait behind other
            // AsyncTasks queued on the default serial executor.
            myAsyncConsultaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);   //paralelo
        }catch (Exception ex){
            Log.e("Cartao_Lista", "ConsultaTipoCartao: " + ex.getMessage(), ex.getCause());
            ex.printStackTrace();
        }
    }
    //endregion

    private void showTipos(){
        int status;
        String mensagem;
        this.items = new ArrayList<>();
        try{
            // A null response, such as one left by a first query that threw, goes straight to the
            // generic error message.
            if (tipoCartaoResponse != null) {
                status = tipoCartaoResponse.getInt("Status");
                // Mensagem is read before Status is checked, so a response without it raises
                // JSONException and shows the error even when the status is 0.
                mensagem = tipoCartaoResponse.getString("Mensagem");

                // Status 0 is the only success path; any other value goes to either the
                // blocking-error dialog or the inline error.
                if (status == 0) {
                    JSONArray infoTipos = tipoCartaoResponse.getJSONArray("Produtos");
                    String tituloAux,infoAdicional,termoAdicional,descricaoAux,tituloDetalhe;
                    // These holders are declared outside the loop, so a product whose optional
                    // text is skipped by the checks below keeps the text of the previous product.
                    tituloAux=infoAdicional=termoAdicional=descricaoAux=tituloDetalhe = null;

                    for (int i = 0; i < infoTipos.length(); i++) {
                        int idProduto = infoTipos.getJSONObject(i).getInt("ProdutoId");
                        int idParceiro = infoTipos.getJSONObject(i).getInt("ParceiroId");
                        tituloAux = infoTipos.getJSONObject(i).getString("TituloAuxiliar");
                        // org.json's getString throws JSONException for a missing key instead of
                        // returning null, so a product lacking one of these keys makes the catch
                        // below show the error.
                        if (infoTipos.getJSONObject(i).getString("DescricaoAuxiliar") != null)
                            descricaoAux = infoTipos.getJSONObject(i).getString("DescricaoAuxiliar");
                        if (infoTipos.getJSONObject(i).getString("InformacaoAdicional") != null)
                            infoAdicional = infoTipos.getJSONObject(i).getString("InformacaoAdicional");
                        if (infoTipos.getJSONObject(i).getString("TermoUso") != null)
                            termoAdicional = infoTipos.getJSONObject(i).getString("TermoUso");
                        if (infoTipos.getJSONObject(i).getString("TituloProdutoDetalhe") != null)
                            tituloDetalhe = infoTipos.getJSONObject(i).getString("TituloProdutoDetalhe");
                        double valor = infoTipos.getJSONObject(i).getDouble("Valor");
                        boolean enabled = infoTipos.getJSONObject(i).getBoolean("IndAtivo");
                        items.add(LoanOffer.create(idParceiro, idProduto, tituloDetalhe, infoAdicional, tituloAux, descricaoAux, termoAdicional, valor, enabled));
                    }

                    // A new adapter replaces any earlier one, so the list always mirrors the
                    // latest response.
                    adapter = new CartaoTipoAdapter(CartaoEscolheTipoCartaoActivity.this,items);
                    adapter.setSelectionMode(1);

                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(adapter);
                    hideLoading();

                }else {

                    // Known blocking status codes get an icon dialog, using ErroId when the
                    // response has it and -1 otherwise.
                    if (DialogHelper.isBlockingCode(status)){
                        //Tratamento de acordo com erro conhecido
                        int erroId = tipoCartaoResponse.has("ErroId") ? tipoCartaoResponse.getInt("ErroId"): -1;
                        DialogHelper.showErrorWithIcon(CartaoEscolheTipoCartaoActivity.this,status,mensagem, erroId);
                    }
                    else{
                        //tratar de acordo com a mensagem/status retornado pela transação
                        if (!mensagem.equalsIgnoreCase(null))
                            showError(getString(R.string.cartao_tipo_cartao_desc_erro_consulta));
                        else
                            showError(getString(R.string.cartao_tipo_cartao_desc_erro_consulta));
                    }
                }
            }
            else
                showError(getString(R.string.cartao_tipo_cartao_desc_erro_consulta));

        }catch (JSONException e){
            // Parse failures of any key in the response end here, with the same generic message as
            // the other failure cases.
            e.printStackTrace();
            Log.e("Cartao_Lista", "SucessoConsultaTipoCartao: " + e.getMessage(), e.getCause());
            showError(getString(R.string.cartao_tipo_cartao_desc_erro_consulta));
        }
    }

    /**
     * Its rows come from visibleItems in CollapsibleItemAdapter, so every position used by the
     * holders below indexes that list.
     */
    public class CartaoTipoAdapter extends CollapsibleItemAdapter<CartaoTipoAdapter.CartaoItem> {


        public CartaoTipoAdapter(Context context, ArrayList<LoanOffer> items) {
            super(context);
            // The row list is built once, in the constructor; new products require a new adapter,
            // as showTipos does.
            setItems(buildItems(items));
        }

        /**
         * Each offer yields two rows, header first and then description; three offers give six
         * rows, with headers at indices 0, 2 and 4.
         */
        private List<CartaoItem> buildItems(ArrayList<LoanOffer> items){
            List<CartaoItem> newItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                newItems.add(new CartaoItem(items.get(i)));
                newItems.add(new CartaoItem(items.get(i),""));
            }
            return newItems;
        }

        /**
         * The view type passed to super, 1000 for headers and 1001 for descriptions, is the value
         * the switch statements below dispatch on.
         */
        public class CartaoItem extends ItemModel {
            LoanOffer product;

            // item de cabeçalho
            public CartaoItem(LoanOffer product) {
                super(1000);
                this.product = product;
            }

            // item de conteúdo (descrição)
            public CartaoItem(LoanOffer product, String content) {
                // The content argument is not stored; it only selects this constructor and with it
                // the description view type.
                super(1001);
                this.product = product;
            }
        }

        /**
         * Bound by bindDescription, which the adapter calls for type 1001 and for any unknown view
         * type.
         */
        public class DescricaoViewHolder extends ItemViewHolder {
            TextView descriptionView;
            public DescricaoViewHolder(View itemView) {
                super(itemView);
                this.descriptionView = (TextView) itemView.findViewById(R.id.cartao_txt_descricao_item_content);
            }

            /**
             * Uses visibleItems, the same list the header holder uses. Positions are therefore
             * read from the same list.
             */
            public void bindDescription(final int position) {
                // The subtitle is rendered as HTML; a row without a product gets the fixed
                // no-detail text instead.
                if(visibleItems.get(position).product!=null)
                    descriptionView.setText(Html.fromHtml(visibleItems.get(position).product.getSubtitle()));
                else
                    descriptionView.setText(getString(R.string.cartao_escolhe_tipo_cartao_sem_detalhe));
            }
        }

        /**
         * Besides title, description and formatted value, it holds the button that starts an order
         * for the product at the holder's current adapter position.
         */
        public class CartaoItemViewHolder extends HeaderViewHolder {


            TextView titleView, subtitleView, badgeView, valueView;
            RelativeLayout buttonLayout;

            public CartaoItemViewHolder(View itemView) {
                super(itemView, (ImageView) itemView.findViewById(R.id.im_tipo_cartao_item_arrow), (RelativeLayout) itemView.findViewById(R.id.rl_tipo_cartao_item_arrow));
                ImageView tipoCartaoImage = (ImageView) itemView.findViewById(R.id.tipo_cartao_image_item);
                titleView = (TextView) itemView.findViewById(R.id.tipo_cartao_opc_item_titulo);
                subtitleView = (TextView) itemView.findViewById(R.id.tipo_cartao_opc_item_subtitulo);
                buttonLayout = (RelativeLayout) itemView.findViewById(R.id.rl_tipo_cartao_btn_item);
                badgeView = (TextView) itemView.findViewById(R.id.cartao_tipo_cartao_titulo);
                valueView = (TextView) itemView.findViewById(R.id.tipo_cartao_opc_item_subtitulo_desc_valor);

                // The position is read at click time through getAdapterPosition, so the product
                // used is the one the row shows now, not the one it held when the holder was
                // created.
                buttonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The product rate replaces this default only when it is above zero: a
                        // rate of 12.5 sends 12.5, while a rate of 0 or below sends 4.
                        double valorRecarga = 4;
                        if(visibleItems.get(getAdapterPosition()).product.getRate()>0)
                            valorRecarga = visibleItems.get(getAdapterPosition()).product.getRate();
                        // The event is logged to Firebase and Facebook before the enabled check,
                        // so taps on unavailable products are recorded too.
                        bundle.clear();
                        bundle.putString("Tipo_Cartao",cardTypeLabel(AppUtils.getCardType(CartaoEscolheTipoCartaoActivity.this,visibleItems.get(getAdapterPosition()).product.getCode(),visibleItems.get(getAdapterPosition()).product.getInstallments())));
                        bundle.putString("Valor",String.valueOf(valorRecarga).replace(".","").replace(",","."));
                        mFirebaseAnalytics.logEvent("ESCOLHEU_O_TIPO_CARTAO", bundle);
                        facebookEventLogger.logEvent("ESCOLHEU_O_TIPO_CARTAO", bundle);
                        // With a callback activity, the address, mother's name and a callback tag
                        // are forwarded and request code 2 ties the answer to onActivityResult.
                        if(callbackActivity!=null){
                            if (visibleItems.get(getAdapterPosition()).product.isEnabled())
                                startActivityForResult(new Intent(getApplicationContext(), CartaoPedidoConfirmacaoActivity.class)
                                    .putExtra("TIPO_CARTAO", AppUtils.getCardType(CartaoEscolheTipoCartaoActivity.this,visibleItems.get(getAdapterPosition()).product.getCode(),visibleItems.get(getAdapterPosition()).product.getInstallments()))
                                    .putExtra("VALOR_CARTAO", valorRecarga)
                                    .putExtra("DETALHE_CONF_PEDIDO", visibleItems.get(getAdapterPosition()).product.getName())
                                    .putExtra("CALLBACK_ACTIVITY", "CELCOIN_ESCOLHE_TIPO_CARTAO")
                                    .putExtra("Endereco", endereco)
                                    .putExtra("NOME_MAE", nomeMae),2);
                            else
                                Toast.makeText(getApplicationContext(),getString(R.string.cartao_escolhe_tipo_indisponivel),Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Without a callback activity the confirmation screen opens as a plain
                            // start, with only the card type, value and detail, and no result
                            // comes back.
                            if (visibleItems.get(getAdapterPosition()).product.isEnabled())
                                startActivity(new Intent(itemView.getContext(), CartaoPedidoConfirmacaoActivity.class)
                                    .putExtra("TIPO_CARTAO", AppUtils.getCardType(CartaoEscolheTipoCartaoActivity.this,visibleItems.get(getAdapterPosition()).product.getCode(),visibleItems.get(getAdapterPosition()).product.getInstallments()))
                                    .putExtra("VALOR_CARTAO", valorRecarga)
                                    .putExtra("DETALHE_CONF_PEDIDO",visibleItems.get(getAdapterPosition()).product.getName()));
                            else
                                Toast.makeText(getApplicationContext(),getString(R.string.cartao_escolhe_tipo_indisponivel),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }


            @Override
            public void bind(final int position) {
                super.bind(position);

                // Title and description come from the product; the description is rendered from
                // HTML and the rate is prefixed with a fixed label.
                titleView.setText((visibleItems.get(position)).product.getName());
                subtitleView.setText(Html.fromHtml((visibleItems.get(position)).product.getDescription()));
                valueView.setText(getString(R.string.cartao_escolhe_tipo_descricao_valor) + CurrencyFormatter.format((visibleItems.get(position)).product.getRate()));
                // The badge appears only on the row bound at position 0 and is hidden explicitly
                // elsewhere, because recycled holders keep their previous visibility.
                if(position == 0)
                    badgeView.setVisibility(View.VISIBLE);
                else
                    badgeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Header rows are cast to CartaoItemViewHolder and every other type to
            // DescricaoViewHolder, matching the holders created in onCreateViewHolder.
            switch (getItemViewType(position)) {
                case 1000:
                    ((CartaoItemViewHolder) holder).bind(position);
                    break;
                case 1001:
                    ((DescricaoViewHolder) holder).bindDescription(position);
                // Case 1001 has no break, so a description row runs bindDescription once here and
                // again in default; the second call sets the same text.
                default:
                    ((DescricaoViewHolder) holder).bindDescription(position);
                    break;
            }

        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 1000 gets the description layout, so the casts in
            // onBindViewHolder always match the holder created here.
            switch (viewType) {
                case 1000:
                    return new CartaoItemViewHolder(
                        inflateView(R.layout.cartao_prepago_escolhe_tipo_cartao_item, parent));
                case 1001:
                default:
                    return new DescricaoViewHolder(
                        inflateView(R.layout.cartao_prepago_escolhe_tipo_cartao_item_content, parent));
            }
        }
    }

    /**
     * Only a value equal to the physical card type yields "Fisico"; every other value, unknown
     * ones included, yields "Virtual".
     */
    private String cardTypeLabel(int indCartao) {
        return indCartao == AppUtils.CardType.FISICO.getValue() ? "Fisico" : "Virtual";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the confirmation screen started for a result; a cancel there is passed
        // on to this screen's caller, and other result codes leave this screen open.
        if (requestCode == 2) {
            //retorno da tela de confirmacao do pedido
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * The content stays hidden until either callback below runs; the product query started in
     * initViews keeps running meanwhile.
     */
    private void authorizeAndLoad() {
        hideContent();

        ServiceRequest request = new ServiceRequest();
        request.setDevice(DeviceInfo.create(AppUtils.getDeviceId(), this));
        request.setAuthData((new SessionManager(this)).getAuthToken());

        // The preparation spinner is handed to the helper, so that spinner shows the request's
        // progress while the content is hidden.
        requestHelper = PermissionManager.newInstanceWithProgress(this, request, preparoProgress);
        // The success callback shows a dialog with the session-expired text and then the content;
        // the failure callback shows the content only when the feature check allows it.
        requestHelper.requestFeatures(true, new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                DialogHelper.showAccountClosedDialog(CartaoEscolheTipoCartaoActivity.this, getString(R.string.sessao_expirada));
                showContent();
            }

            @Override
            public void onFailure(JSONObject response) {
                // If access is denied, the dialog cannot be cancelled, and its only button leaves
                // through onBackPressed, which returns RESULT_FIRST_USER when a callback activity
                // was given.
                if (!requestHelper.canAccessByName("CELCOIN_ESCOLHE_TIPO_CARTAO")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CartaoEscolheTipoCartaoActivity.this);
                    builder.setMessage("Servi\u00e7o n\u00e3o autorizado.").setCancelable(false)
                        .setPositiveButton(R.string.recharge_descr_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                onBackPressed();
                            }
                        });
                    builder.show();
                } else
                    showContent();
            }
        });
    }
}
