/*
 * Shows the subscription products for a partner, or for all partners, as a collapsible list, and
 * opens the right detail screen for the one the user picks. onCreate binds the views, then
 * initViews reads the partner id, the product id (sent as a string) and a deep-link flag from the
 * intent extras. It starts loadSubscriptions only when extras are present. loadSubscriptions runs
 * a TransactionTask whose background step fills responseJson, and on success onSubscriptionsLoaded
 * parses it into AssinaturaAdapter rows; on failure an error panel with a reload button appears.
 * partnerId, productId and the deep-link flags are shared by the intent parsing, the choice of
 * request and the reload in onResume.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.ClassesAuxiliares.CollapsibleItemAdapter;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.CurrencyFormatter;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.Subscription;
import app.session.CertificateLoader;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class AssinaturaListaActivity extends BaseToolbarActivity {
    /**
     * Written on the background thread by fetchSubscriptionData and read on the UI thread by
     * onSubscriptionsLoaded; the task's success callback is what orders the two.
     */
    private JSONObject responseJson;

    private RecyclerView recyclerView;
    private AssinaturaAdapter adapter;

    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private TextView errorLabel;

    private Button reloadButton;

    /**
     * Stays null until the first successful parse and is replaced on each later one.
     */
    private ArrayList<Subscription> subscriptions;

    /**
     * -1 means not given; fetchSubscriptionData picks its request from which of these two are set,
     * and onResume resets productId to -1 to widen the reload.
     */
    private int partnerId = -1;
    private int productId = -1;

    /**
     * fromDeepLink comes from the intent; deepLinkRedirected is set once the list has redirected
     * to its first item and is checked and cleared in onResume.
     */
    private boolean fromDeepLink = false;
    private boolean deepLinkRedirected = false;

    /**
     * Reads parceiroId from the extras and compares the partner name case-insensitively with one
     * fixed name; any other partner gets an empty title.
     */
    private String buildTitle(Bundle extras) {


        int mPartnerId = extras.getInt("parceiroId", -1);

        String mTitle = "";
        String partnerName = AppUtils.getPartnerName(mPartnerId);


        if (partnerName.equalsIgnoreCase("MAPFRE")) {
            mTitle = getString(R.string.assinatura_lista_titulo_lista_assinatura_mapfre);
        }

        return mTitle;
    }

    /**
     * Collapsible list with two rows per subscription. View type 1000 is the clickable header and
     * 1001 is the expandable description. Both binders index visibleItems, the rows shown.
     */
    public class AssinaturaAdapter extends CollapsibleItemAdapter<AssinaturaAdapter.ListItem> {

        /**
         * Rows are built at construction, so the list passed in must already be parsed and
         * non-null.
         */
        public AssinaturaAdapter(Context context, ArrayList<Subscription> subscription) {
            super(context);
            setItems(buildItems(subscription));
        }

        // Each subscription yields a header row followed by its content row
        private List<ListItem> buildItems(ArrayList<Subscription> subscription) {
            List<ListItem> items = new ArrayList<>();

            // Two entries per subscription in order, so subscriptions A and B give [A header, A
            // content, B header, B content]; the string argument only selects the content
            // constructor.
            for (int i = 0; i < subscription.size(); i++) {
                items.add(new ListItem(subscription.get(i)));
                items.add(new ListItem(subscription.get(i), ""));
            }

            return items;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Dispatches on the row's view type: 1000 binds a header, and any other type is bound
            // as a content row.
            switch (getItemViewType(position)) {
                case 1000:
                    ((SubscriptionViewHolder) holder).bind(position);
                    break;
                case 1001:
                    ((ContentViewHolder) holder).bindDescription(position);
                default:
                    ((ContentViewHolder) holder).bindDescription(position);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 1000 and 1001 falls back to the content layout, matching the
            // binder's fallback.
            switch (viewType) {
                case 1001:
                    return new ContentViewHolder(inflateView(R.layout.assinatura_item_content, parent));
                case 1000:
                    return new SubscriptionViewHolder(inflateView(R.layout.assinatura_item, parent));
            }
            return new ContentViewHolder(inflateView(R.layout.assinatura_item_content, parent));
        }

        /**
         * Header row; the arrow image and its container are handed to the base header holder, and
         * this class fills in the icon, texts and price.
         */
        public class SubscriptionViewHolder extends CollapsibleItemAdapter.HeaderViewHolder {
            ImageView icon;
            TextView title;
            TextView subtitle;
            TextView priceText;
            RelativeLayout actionButton;

            public SubscriptionViewHolder(View itemView) {
                super(itemView, (ImageView) itemView.findViewById(R.id.im_assinatura_item_arrow),
                        (RelativeLayout) itemView.findViewById(R.id.rl_assinatura_item_arrow));

                icon = (ImageView) itemView.findViewById(R.id.assinatura_image_item);
                title = (TextView) itemView.findViewById(R.id.assinatura_opc_item_titulo);
                subtitle = (TextView) itemView.findViewById(R.id.assinatura_opc_item_subtitulo);
                priceText = (TextView) itemView.findViewById(R.id.assinatura_opc_item_subtitulo_desc_valor);
                actionButton = (RelativeLayout) itemView.findViewById(R.id.rl_assinatura_btn_item);

                // The target screen is chosen per tap from the row at getAdapterPosition in
                // visibleItems. The subscriber screen opens only when the subscription has a
                // subscription, allows dependents and has a subscriber count of zero or more;
                // otherwise the subscription screen opens. onSubscriptionsLoaded applies the same
                // three checks to the deep link, so the two must change together.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (visibleItems.get(getAdapterPosition()).subscription.hasSubscription() &&
                                visibleItems.get(getAdapterPosition()).subscription.isAllowsDependent() &&
                                visibleItems.get(getAdapterPosition()).subscription.getSubscriberCount()>=0) {

                            startActivity(new Intent(itemView.getContext(), AssinaturaAssinanteActivity.class)
                                    .putExtra("Assinatura", visibleItems.get(getAdapterPosition()).subscription));
                            ActivityHelper.applyTransition(AssinaturaListaActivity.this);
                        } else {
                            startActivity(new Intent(itemView.getContext(), AssinaturaActivity.class)
                                    .putExtra("Assinatura", visibleItems.get(getAdapterPosition()).subscription));
                            ActivityHelper.applyTransition(AssinaturaListaActivity.this);
                        }
                    }
                });
            }

            /**
             * Three product codes give the same text, "RS " + formatted value + " " + periodicity
             * name; any other code returns an empty string and the price view is blank. For a
             * matching code with value 19.9, the text is "RS " + CurrencyFormatter.format(19.9) +
             * " " + the periodicity's name.
             */
            private String buildPriceText(int productId, double subscriptionValue, int periodicityId) {
                String mPriceText = "";


                if (AppUtils.getProductCode(productId).equalsIgnoreCase("MAPFRE_BEM_ESTAR_SAUDE")) {
                    mPriceText = "RS " + CurrencyFormatter.format(subscriptionValue) + " " + AppUtils.getPeriodicityName(periodicityId);
                } else if (AppUtils.getProductCode(productId).equalsIgnoreCase("MAPFRE_FUNERAL_FAMILIAR")) {
                    mPriceText = "RS " + CurrencyFormatter.format(subscriptionValue) + " " + AppUtils.getPeriodicityName(periodicityId);
                } else if (AppUtils.getProductCode(productId).equalsIgnoreCase("MAPFRE_RESIDENCIAL")) {
                    mPriceText = "RS " + CurrencyFormatter.format(subscriptionValue) + " " + AppUtils.getPeriodicityName(periodicityId);
                }

                return mPriceText;
            }

            @Override
            public void bind(int position) {
                // The base bind runs first, so its header state is set before the row's own fields
                // are filled.
                super.bind(position);

                icon.setBackgroundResource(AppUtils.getProductIcon(itemView.getContext(),
                        visibleItems.get(position).subscription.getPartnerId(),
                        visibleItems.get(position).subscription.getProductId()));

                title.setText(visibleItems.get(position).subscription.getAuxiliaryTitle());
                subtitle.setText(visibleItems.get(position).subscription.getAuxiliaryDescription());
                priceText.setText(buildPriceText(
                        visibleItems.get(position).subscription.getProductId(),
                        visibleItems.get(position).subscription.getSubscriptionValue(),
                        visibleItems.get(position).subscription.getPeriodicityId()));
            }
        }

        public class ContentViewHolder extends CollapsibleItemAdapter.ItemViewHolder {
            TextView description;

            public ContentViewHolder(View itemView) {
                super(itemView);
                description = (TextView) itemView.findViewById(R.id.assinatura_txt_descricao_item_content);
            }

            /**
             * Renders the subscription's additional info as HTML; a row whose subscription is null
             * shows the "no item" string instead.
             */
            public void bindDescription(int position) {
                if (visibleItems.get(position).subscription != null) {
                    description.setText(Html.fromHtml(visibleItems.get(position).subscription.getAdditionalInfo()));
                } else {
                    description.setText(R.string.assinatura_lista_explorar_nenhum_item);
                }
            }
        }

        /**
         * The constructor picks the view type, 1000 for a header and 1001 for a content row; both
         * rows of a pair hold the same Subscription.
         */
        public class ListItem extends CollapsibleItemAdapter.ItemModel {
            Subscription subscription;

            public ListItem(Subscription subscription) {
                super(1000);
                this.subscription = subscription;
            }

            public ListItem(Subscription subscription, String subscriptionDescription) {
                super(1001);
                this.subscription = subscription;
            }
        }
    }
    private void hideError() {
        errorLabel.setText(null);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Hides only when the bar is shown, so calling this repeatedly has no further effect.
     */
    private void hideProgress() {
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner first, so the spinner and the error panel are not shown together.
     */
    private void showError(String errorMessage) {
        hideProgress();

        errorLabel.setText(errorMessage);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The reload listener is registered before anything else. Any exception is swallowed: a
     * non-numeric produtoId throws from parseInt, and the deep-link flag, title and load after it
     * are then skipped. Without extras, the title is "Produtos" and no load starts.
     */
    @SuppressLint("NewApi")
    private void initViews() {

        try {
            reloadButton.setOnClickListener(this);
            Bundle savedInstanceState = getIntent().getExtras();

            if (savedInstanceState != null) {
                partnerId = savedInstanceState.getInt("parceiroId", -1);

                if (savedInstanceState.getString("produtoId") != null) {
                    productId = Integer.parseInt(savedInstanceState.getString("produtoId"));
                }

                fromDeepLink = savedInstanceState.getBoolean("fromDeepLink", false);

                getSupportActionBar().setTitle(buildTitle(savedInstanceState));
                loadSubscriptions();
            } else {
                getSupportActionBar().setTitle("Produtos");
            }

        } catch (Exception erroGeral) {
        }


    }

    /**
     * Must run after setContentView and before initViews, which uses reloadButton.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_assinatura_lista);
        progressBar = (ProgressBar) findViewById(R.id.assinatura_lista_progressbar_loading);
        errorLayout = (LinearLayout) findViewById(R.id.assinatura_lista_ll_content_erro);
        errorLabel = (TextView) findViewById(R.id.assinatura_lista_lbl_load_error);
        reloadButton = (Button) findViewById(R.id.assinatura_lista_btn_reload);
    }

    private void loadSubscriptions() {
        // fetchSubscriptionData runs in execute on a pool thread. The result is stored in
        // responseJson and parsed in onSuccess.
        AsyncTask<Void, Void, Boolean> asyncTask = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                hideError();
            }

            @Override
            public void execute() throws Exception {
                try {
                    fetchSubscriptionData();
                } catch (Exception e) {
                    // An unverified TLS peer triggers a session refresh before the error is
                    // logged and rethrown, so the task ends in onError.
                    if(e instanceof SSLPeerUnverifiedException){
                        CertificateLoader.create(AssinaturaListaActivity.this).refresh();
                    }
                    CrashlyticsLogger.logExceptionWithMessage(e,"Assinatura_ListaConsultaAssinatura: erro ao executar consulta. ");
                    throw e;
                }
            }

            @Override
            public void onSuccess() {
                onSubscriptionsLoaded();
            }

            @Override
            public void onError() {
                showError(getString(R.string.assinatura_lista_resposta_default_erro));

            }
            // Left empty because the spinner is hidden by onSubscriptionsLoaded or by showError
            // instead.
            @Override
            public void closeProgress() {

            }
        });

        try {
            // The spinner is shown before the task starts. The thread-pool executor lets this task
            // run alongside other AsyncTasks instead of queueing behind them on the default serial
            // executor.
            showProgress();
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsLogger.logExceptionWithMessage(e,"Assinatura_ListaConsultaAssinatura: ");
        }
    }



    /**
     * The choice of request depends on the ids. Partner and product both set gives one product of
     * that partner; partner only gives all of its products; no partner gives everything. A
     * failure is logged and rethrown as is, and responseJson keeps its previous value.
     */
    private void fetchSubscriptionData( ) throws Exception {

        try {
            if (partnerId != -1 && productId != -1) { // Caso para um produto de um parceiro
                responseJson =  Subscription.requestSubscriptions(this, productId, partnerId, false);
            } else if (partnerId != -1 && productId == -1) {
                responseJson = Subscription.fetchSubscriptionsByProduct(this, partnerId); // Caso para todos os produtos de um parceiro
            } else {
                responseJson = Subscription.fetchSubscriptions(this); // Para todos os parceiros
            }
        } catch (Exception errorGeral) {
            CrashlyticsLogger.logExceptionWithMessage(errorGeral,"Assinatura_ListaConsultarAssinatura: ");
            throw errorGeral;
        }
    }

    private void onSubscriptionsLoaded() {

        try {
            // If parsing returns null, nothing is installed and the spinner stays visible, because
            // hideProgress is called only inside the branch.
            subscriptions = new Subscription().parseSubscriptions(this, responseJson);

            if (subscriptions != null) {


                adapter = new AssinaturaAdapter(this, subscriptions);
                adapter.setSelectionMode(1);
                // A new adapter and layout manager are set on every load, so a reload replaces the
                // rows rather than appending to them.
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);

                // The deep link opens the first subscription when the list is not empty.
                // The flag makes onResume reload the full list after the user returns.
                if(fromDeepLink && !subscriptions.isEmpty()){
                    deepLinkRedirected = true;
                    if(subscriptions.get(0).hasSubscription() && subscriptions.get(0).isAllowsDependent() && subscriptions.get(0).getSubscriberCount()>=0){
                        startActivity(new Intent(AssinaturaListaActivity.this, AssinaturaAssinanteActivity.class)
                                .putExtra("Assinatura", subscriptions.get(0)));
                    } else{
                        startActivity(new Intent(AssinaturaListaActivity.this, AssinaturaActivity.class)
                                .putExtra("Assinatura", subscriptions.get(0)));
                    }
                }

                hideProgress();
            }

        } catch (JSONException e) {
            // A parse failure is only logged; no error panel is shown and the spinner stays.
            CrashlyticsLogger.logExceptionWithMessage(e,"Assinatura_ListaSucessoConsultaUsuario: ");
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }

    @Override
    public void onClick(View v) {
        // Clears any error text, then reloads with the current partnerId and productId.
        if (v == reloadButton) {
            hideError();
            loadSubscriptions();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById searches it.
        setContentView(R.layout.assinatura_lista);

        try {
            bindViews();
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the deep-link redirect reloads the full list
        if(deepLinkRedirected){
            // The old rows are dropped during the reload. productId is reset to -1 so the reload
            // takes the partner-only or all-partners request, and fromDeepLink is cleared so no
            // second redirect happens.
            recyclerView.setAdapter(null);
            deepLinkRedirected = false;
            fromDeepLink = false;
            productId = -1;
            loadSubscriptions();
        }
    }
}
