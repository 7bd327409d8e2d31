/*
 * Loads discount rules over the network and shows them as a collapsible list. Each rule becomes an
 * Order holding its Discount entries as FormValues and a Coordinates pair, with the max percentage
 * as latitude and the max fixed amount as longitude. onCreate calls setupToolbar to bind views,
 * then initViews, which starts loadRules. A TransactionTask's execute fills responseJson and
 * loadFailed off the UI thread. Its onSuccess then shows the error layout or calls populateRules.
 * The screen switches between the scroll content, an empty layout and an error layout through
 * showContent and showStatusMessage.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.ClassesAuxiliares.CollapsibleItemAdapter;
import com.evroren.celcoin.R;

import app.network.ConnectionHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.Coordinates;
import app.model2.FormValues;
import app.model2.OAuthClient;
import app.model2.Order;
import app.session.CertificateLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegraLimitesDescontoActivity extends BaseToolbarActivity implements TransactionCallback
{
    /**
     * Holds the activity itself, so the anonymous callback in loadRules can pass it where `this`
     * would mean the callback.
     */
    private Context context = this;
    /**
     * Rebuilt from scratch by every header bind, which resets it to empty before appending the
     * percentage and fixed parts.
     */
    String discountText;
    /**
     * Starts with a two-decimal grouping pattern, but each header bind replaces it with the
     * pattern it needs.
     */
    DecimalFormat decimalFormat;
    /**
     * Written by the background execute and read by populateRules, which clears it after a list is
     * built.
     */
    private JSONObject responseJson;
    /**
     * Volatile because it is set on the task's worker thread and read back in onSuccess.
     */
    private volatile boolean loadFailed;
    private Button reloadButton;
    private NestedScrollView contentScroll;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private TextView errorText;
    private DiscountRuleAdapter rulesAdapter;
    RecyclerView rulesList;
    private ProgressBar loadingBar;

    /**
     * Shorthand for the error branch of showStatusMessage, carrying the text to display.
     */
    private void showErrorMessage(String errorMessage)
    {
        showStatusMessage(errorMessage, true);
    }


    /**
     * Always hides the loading bar and the scroll content first. A false flag shows the empty
     * layout, and a true flag shows the error layout with the message. An empty or null message
     * falls back to the default load-error string. The optional layouts are null-checked, but
     * contentScroll is not, so setupToolbar must already have bound it.
     */
    private void showStatusMessage(String errorMessage, boolean error)
    {
        hideLoading();
        this.contentScroll.setVisibility(View.GONE);
        if (!error) {
            if (this.emptyLayout != null) {
                this.emptyLayout.setVisibility(View.VISIBLE);
            }
            if (this.errorLayout != null) {
                this.errorLayout.setVisibility(View.GONE);
            }
            return;
        }
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(View.VISIBLE);
        }
        if (this.errorText != null) {
            if (TextUtils.isEmpty(errorMessage)) {
                this.errorText.setText(getString(R.string.extrato_sumarizado_erro_load_desc));
            } else {
                this.errorText.setText(errorMessage);
            }
        }
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes an empty message, so the error branch displays the default load-error text.
     */
    private void showStatus(boolean showError)
    {
        showStatusMessage("", showError);
    }

    private void showLoading()
    {
        if (this.loadingBar != null) {
            this.loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the activity as the reload listener, and onClick filters on the view. It then
     * starts the first load, and any exception is only logged.
     */
    private void initViews()
    {
        try {
            this.reloadButton.setOnClickListener(this);
            loadRules();
        } catch (Exception e) {
            Log.e("showContentErro", "InitAction: ", e);

        }
    }


    /**
     * Binds every view the other methods use, so it must run before initViews and before any
     * status or content method.
     */
    private void setupToolbar()
    {
        setTitle("Meus Bônus");
        this.discountText = "";
        this.rulesList = findViewById(R.id.rv_regra_desconto);
        this.loadingBar = findViewById(R.id.pb_desconto_progressbar_loading);
        this.reloadButton = findViewById(R.id.limite_desconto_lista_btn_reload);
        this.contentScroll = findViewById(R.id.nsv_limite_desconto);
        this.emptyLayout = findViewById(R.id.ll_limite_desconto_nenhuma_transacao);
        this.errorLayout = findViewById(R.id.ll_limite_desconto_lista_content_erro);
        this.errorText = findViewById(R.id.limite_desconto_lista_lbl_load_error);
        final TextView decimalAmount = findViewById(R.id.list_group_limite_desconto_titulo);
        final TextView extraCostAmount = findViewById(R.id.list_group_limite_desconto_valor);
    }

    /**
     * Reveals the scroll content and clears the error text, so a later error starts from a blank
     * label. It leaves the loading bar as it is.
     */
    private void showContent()
    {
        this.contentScroll.setVisibility(View.VISIBLE);
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(View.GONE);
        }
        if (this.errorText != null) {
            this.errorText.setText(null);
        }
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * isShown also checks ancestor visibility, so a bar inside a hidden parent is left untouched.
     */
    private void hideLoading()
    {
        if (this.loadingBar != null && this.loadingBar.isShown()) {
            this.loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the last parsed array between loads, so a response without a usable "RegraDesconto"
     * field reuses the previous array.
     */
    private JSONArray rulesArray;

    /**
     * Runs on the UI thread from onSuccess. For a JSON null, org.json's getString yields the text
     * "null", which is why values are compared to that word. Entries whose product name is that
     * text are skipped. A missing "Descontos" or "Max" array throws, and the catch turns this into
     * the error layout.
     */
    public void populateRules() {

        try {
            if (RegraLimitesDescontoActivity.this.responseJson != null) {
                if (RegraLimitesDescontoActivity.this.responseJson.has("RegraDesconto") && !RegraLimitesDescontoActivity.this.responseJson.isNull("RegraDesconto")) {
                    RegraLimitesDescontoActivity.this.rulesArray = RegraLimitesDescontoActivity.this.responseJson.getJSONArray("RegraDesconto");
                }
                if (RegraLimitesDescontoActivity.this.rulesArray != null && RegraLimitesDescontoActivity.this.rulesArray.length() > 0) {
                    final ArrayList<Order> orderList = new ArrayList<Order>();
                    for (int i = 0; i < RegraLimitesDescontoActivity.this.rulesArray.length(); ++i) {
                        final JSONObject item = RegraLimitesDescontoActivity.this.rulesArray.getJSONObject(i);
                        final Order serviceGroup = new Order();
                        final String productName = item.getString("Descricaoproduto");
                        if (!"null".equals(productName)) {
                            serviceGroup.setName(productName);
                            // Removes every occurrence of the text null, so a JSON null history
                            // becomes an empty note.
                            serviceGroup.setNote(item.getString("Historico").replace("null", ""));
                            // Both ids go to setQuantity, so when both are present produtoId wins.
                            // For example, HistoricoId 7 and produtoId 3 leave quantity 3.
                            if (!"null".equals(item.getString("HistoricoId"))) {
                                serviceGroup.setQuantity(item.getInt("HistoricoId"));
                            }
                            if (!"null".equals(item.getString("produtoId"))) {
                                serviceGroup.setQuantity(item.getInt("produtoId"));
                            }
                            final ArrayList<FormValues> itemList = new ArrayList<FormValues>();
                            final JSONArray descontosItemArray = item.getJSONArray("Descontos");
                            for (int z = 0; z < descontosItemArray.length(); ++z) {
                                final JSONObject descontosItem = descontosItemArray.getJSONObject(z);
                                final FormValues order = new FormValues();
                                // Each discount maps its payment description and fee type to text,
                                // DescontoPercentual to amount and ValorFixo to rate.
                                order.setDescription(descontosItem.getString("descricaoformaPagamento").replace("null", ""));
                                order.setName(descontosItem.getString("DescricaoTipoTaxaPagamento").replace("null", ""));
                                order.setAmount(descontosItem.getDouble("DescontoPercentual"));
                                order.setRate(descontosItem.getDouble("ValorFixo"));
                                itemList.add(order);
                            }
                            serviceGroup.setItems(itemList);
                            // Every "Max" entry writes into the same Coordinates, so the last
                            // entry with a non-null value sets each limit.
                            final JSONArray regraDescontoArray = RegraLimitesDescontoActivity.this.rulesArray.getJSONObject(i).getJSONArray("Max");
                            final Coordinates coordinates = new Coordinates();
                            for (int z = 0; z < regraDescontoArray.length(); ++z) {
                                final JSONObject maxJson = regraDescontoArray.getJSONObject(z);
                                if (!"null".equals(maxJson.getString("maxPecentual"))) {
                                    coordinates.setLatitude(maxJson.getDouble("maxPecentual"));
                                }
                                if (!"null".equals(maxJson.getString("maxValorFixo"))) {
                                    coordinates.setLongitude(maxJson.getDouble("maxValorFixo"));
                                }
                            }
                            serviceGroup.setLocation(coordinates);
                            orderList.add(serviceGroup);
                        }
                    }
                    (RegraLimitesDescontoActivity.this.rulesAdapter = new RegraLimitesDescontoActivity.DiscountRuleAdapter(this, orderList)).setSelectionMode(1);
                    // A new adapter and layout manager are attached on every successful load,
                    // replacing the previous list contents.
                    RegraLimitesDescontoActivity.this.rulesList.setLayoutManager(new LinearLayoutManager(this));
                    RegraLimitesDescontoActivity.this.rulesList.setAdapter(RegraLimitesDescontoActivity.this.rulesAdapter);
                    RegraLimitesDescontoActivity.this.rulesList.setVisibility(View.VISIBLE);
                    // Clearing the response means a repeat call without a fresh load falls through
                    // to the empty layout.
                    RegraLimitesDescontoActivity.this.responseJson = null;
                    RegraLimitesDescontoActivity.this.hideLoading();
                }
                else {
                    // An absent or empty rules array is shown as the empty state, not as an error.
                    RegraLimitesDescontoActivity.this.showStatus(false);
                }
            }
            else {
                RegraLimitesDescontoActivity.this.showStatus(false);
            }
        } catch (Exception e) {
            // Any parsing failure shows the error layout with the exception message, or the
            // default text if that message is empty.
            Log.e("showContentErro", "prepararDadosRegraOperacao: ", e);
            RegraLimitesDescontoActivity.this.showErrorMessage(e.getMessage());
        }
    }


    @Override
    public void onClick(final View view) {
        // The activity is the listener only for the reload button, and other views are ignored.
        if (view != reloadButton) {
            return;
        }
        RegraLimitesDescontoActivity.this.loadRules();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.regra_limites_desconto_activity);
        // The layout must be set before setupToolbar, whose findViewById lookups depend on it.
        this.decimalFormat = new DecimalFormat("###,##0.00");
        try {
            this.setupToolbar();
            this.initViews();
        } catch (Exception e) {
            Log.e("showContentErro", "onCreate: ", e);
        }
    }

    /**
     * When online, it starts the task and then shows the loading bar with the list hidden. When
     * offline, it hides the list and shows the empty layout rather than the error layout.
     */
    public void loadRules() {
        try {
            if (ConnectionHelper.isNetworkConnected(this)) {
                new TransactionTask(new TransactionCallback() {
                    @Override
                    public void execute() {
                        // Runs off the UI thread; an exception sets loadFailed, so onSuccess
                        // shows the error layout. A peer-verification
                        // failure also refreshes the stored certificates.
                        RegraLimitesDescontoActivity.this.loadFailed = false;
                        try {
                            // Replaces any earlier response. On failure the field keeps its
                            // previous value, but loadFailed stops onSuccess from using it.
                            RegraLimitesDescontoActivity.this.responseJson = OAuthClient.requestOAuth( context);
                        } catch (Exception e) {
                            Log.e("showContentErro", "execute: ", e);
                            RegraLimitesDescontoActivity.this.loadFailed = true;
                            if (e instanceof SSLPeerUnverifiedException) {
                                CertificateLoader.create(RegraLimitesDescontoActivity.this.context).refresh();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void closeProgress() {
                    }

                    @Override
                    public void onSuccess() {
                        if (RegraLimitesDescontoActivity.this.loadFailed) {
                            RegraLimitesDescontoActivity.this.showStatus(true);
                            return;
                        }
                        RegraLimitesDescontoActivity.this.populateRules();
                    }

                    @Override
                    public void onTaskStart() {
                        // onTaskStart makes the content visible while the list itself stays hidden
                        // until populateRules sets it visible.
                        RegraLimitesDescontoActivity.this.showContent();
                    }
                }).execute();
                // The list stays hidden until populateRules sets it visible after parsing.
                RegraLimitesDescontoActivity.this.showLoading();
                RegraLimitesDescontoActivity.this.rulesList.setVisibility(View.GONE);
                RegraLimitesDescontoActivity.this.rulesList.setVisibility(View.GONE);
            } else {
                RegraLimitesDescontoActivity.this.rulesList.setVisibility(View.GONE);
                RegraLimitesDescontoActivity.this.rulesList.setVisibility(View.GONE);
                RegraLimitesDescontoActivity.this.showStatus(false);
            }
        } catch (Exception e) {
            Log.e("showContentErro", "consultarDadosRegrasOperacoes: ", e);
        }
    }

    /**
     * Wraps each Order in a RuleItem. buildItems creates only items of view type 1000, and the two
     * view-holder factories branch on that type.
     */
    public class DiscountRuleAdapter extends CollapsibleItemAdapter<RegraLimitesDescontoActivity.DiscountRuleAdapter.RuleItem> {

        public class RuleItem extends CollapsibleItemAdapter.ItemModel {
            Order rule;
            public RuleItem(final Order rule) {
                // The view type 1000 is what onCreateViewHolder and onBindViewHolder test to pick
                // the header layout and binder.
                super(1000);
                this.rule = rule;
            }
        }
        public class RuleDetailViewHolder extends CollapsibleItemAdapter<RegraLimitesDescontoActivity.DiscountRuleAdapter.RuleItem>.ItemViewHolder {

            public RuleDetailViewHolder(final View view) {
                super(view);
                final LinearLayout lnr_group = (LinearLayout)view.findViewById(R.id.lnr_parent);
            }

            public void bindItem(final int n) {
            }
        }
        public class GroupViewHolder extends CollapsibleItemAdapter.HeaderViewHolder {
            TextView titleView;
            TextView valueView;

            public GroupViewHolder(final View view) {
                // Hands the arrow icon and the card panel to the base header holder, followed by
                // the title and value labels.
                super(view, (ImageView) view.findViewById(R.id.list_group_limite_desconto_servico_arrow), view.findViewById(R.id.card_limite_desconto_painel));
                this.titleView = (TextView)view.findViewById(R.id.list_group_limite_desconto_titulo);
                this.valueView = (TextView)view.findViewById(R.id.list_group_limite_desconto_valor);
            }

            /**
             * Builds the value text from the rule's limits. A latitude of 0.125 gives 12.5, which
             * is above floor 12, so "0.0" formats "12.5%". A latitude of 0.25 gives exactly 25, so
             * "##" gives "25%". A positive longitude adds "R$ " and the amount in the default
             * locale. Both limits together give, for example, "12.5%+R$ …". A limit of zero or
             * less is left out.
             */
            @Override
            public void bind(final int n) {
                super.bind(n);
                final Order rule = ((RuleItem)DiscountRuleAdapter.this.visibleItems.get(n)).rule;
                this.titleView.setText(rule.getName());
                discountText = "";
                if (rule.getLocation().getLatitude() > 0.0) {
                    if (rule.getLocation().getLatitude() * 100.0 > Math.floor(rule.getLocation().getLatitude() * 100.0)) {
                        RegraLimitesDescontoActivity.this.decimalFormat = new DecimalFormat("0.0");
                        discountText = RegraLimitesDescontoActivity.this.decimalFormat.format(rule.getLocation().getLatitude() * 100.0) + "%";
                    }
                    else {
                        RegraLimitesDescontoActivity.this.decimalFormat = new DecimalFormat("##");
                        discountText = RegraLimitesDescontoActivity.this.decimalFormat.format(rule.getLocation().getLatitude() * 100.0) + "%";
                    }
                }
                if (rule.getLocation().getLongitude() > 0.0) {
                    RegraLimitesDescontoActivity.this.decimalFormat = new DecimalFormat("###,##0.00");
                    // 37 is the character code of '%', so "+" is inserted only when a percentage
                    // was already written.
                    if (discountText.indexOf(37) != -1) {
                        discountText += "+";
                    }
                    discountText = discountText + "R$ " + RegraLimitesDescontoActivity.this.decimalFormat.format(rule.getLocation().getLongitude());

                }
                this.valueView.setText(discountText);
            }
        }
        /**
         * Converts the orders to items and hands them to the base adapter's setItems.
         */
        public DiscountRuleAdapter(final Context context, final ArrayList<Order> list) {
            super(context);
            this.setItems(this.buildItems(list));
        }

        private List<RuleItem> buildItems(final ArrayList<Order> orderList) {
            final List<RuleItem> list = new ArrayList<RuleItem>();
            for (int i = 0; i < orderList.size(); ++i) {
                final Order rule = orderList.get(i);
                list.add(new RuleItem(rule));
            }
            return list;
        }

        @Override
        public void onBindViewHolder(final CollapsibleItemAdapter.ItemViewHolder itemViewHolder, final int position) {
            // view type 1000 is the group header row
            if (this.getItemViewType(position) != 1000) {
                ((RuleDetailViewHolder)itemViewHolder).bindItem(position);
            }
            else {
                ((GroupViewHolder)itemViewHolder).bind(position);
            }
        }

        @Override
        public CollapsibleItemAdapter<RegraLimitesDescontoActivity.DiscountRuleAdapter.RuleItem>.ItemViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
            // Any type other than 1000 gets the item layout; 1000 gets the group header layout.
            if (n != 1000) {
                return new RuleDetailViewHolder(this.inflateView(R.layout.regra_limites_desconto_itens, viewGroup));
            }
            return new GroupViewHolder(this.inflateView(R.layout.regra_limites_desconto_group, viewGroup));
        }
    }




}
