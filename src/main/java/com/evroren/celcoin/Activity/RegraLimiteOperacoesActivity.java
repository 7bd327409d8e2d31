/*
 * Loads the user's operation rules and balance limits from the network and shows them in two lists
 * whose groups can be expanded. onCreate sets the layout, then setupToolbar finds the views, then
 * initViews calls loadRules, and that order matters because each step uses views found by the one
 * before it. loadRules runs a TransactionTask whose execute hook stores the JSON reply in
 * statusJson. Its onSuccess hook calls prepareRuleData, which reads that reply and turns it into
 * Statement and ValueRange objects for RuleAdapter and RuleGroupAdapter. The empty and error
 * panels are shown instead when the device is offline, the reply is empty, or the server reports a
 * failure.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.CollapsibleItemAdapter;
import com.evroren.celcoin.R;

import app.network.ConnectionHelper;
import app.network.CurrencyFormatter;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.OperationRules;
import app.model2.Statement;
import app.model2.ValueRange;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegraLimiteOperacoesActivity extends BaseToolbarActivity implements TransactionCallback {

    /**
     * Tag for the Log.e calls in initViews, onCreate, loadRules and prepareRuleData.
     */
    private String logTag = "RegraLimiteOperacoes";
    /**
     * Used inside the anonymous task callback, where this would be the callback object and not the
     * activity.
     */
    private Context context = this;
    private LinearLayout emptyLayout, errorLayout;
    private TextView errorLabel;
    private Button reloadButton;
    private NestedScrollView scrollView;
    private RecyclerView operationsList;
    private RecyclerView limitList;
    private RuleGroupAdapter groupAdapter;
    private RuleAdapter ruleAdapter;
    /**
     * Written by the task's execute hook and read by prepareRuleData. It is set back to null after
     * a success or a server error has been handled.
     */
    private JSONObject statusJson;
    /**
     * Rebuilt on each successful parse. Holds one Statement per element of DadosRegraOperacao.
     */
    private ArrayList<Statement> operationRules;
    /**
     * Holds exactly one ValueRange after a successful parse, built from the user's registration
     * data.
     */
    private ArrayList<ValueRange> limitSummaries;


    /**
     * Shows the balance limits as collapsible groups, with one header and one detail row for each
     * ValueRange.
     */
    public class RuleGroupAdapter extends CollapsibleItemAdapter<RuleGroupAdapter.RuleGroupItem> {

        public RuleGroupAdapter(Context context, ArrayList<ValueRange> limites) {
            super(context);
            setItems(buildItems(limites));
        }

        /**
         * Creates 2n items for n ranges, always a header (type 1000) followed by its detail (type
         * 1001). The single range built in prepareRuleData gives [header, detail], and an empty
         * list gives no items.
         */
        private List<RuleGroupItem> buildItems(ArrayList<ValueRange> limites) {
            List<RuleGroupItem> items = new ArrayList<>();
            for (int i = 0; i < limites.size(); i++) {
                items.add(new RuleGroupItem(limites.get(i)));
                items.add(new RuleGroupItem(limites.get(i), "detalhe"));
            }
            return items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1000 comes only from the one-argument RuleGroupItem constructor. Every other
            // type, 1001 here, gets the detail layout.
            if (viewType == 1000) {
                return new GroupHeaderViewHolder(inflateView(R.layout.list_group_limite_operacoes, parent));
            } else {
                return new GroupItemViewHolder(inflateView(R.layout.list_item_limite, parent));
            }
        }

        @Override
        public void onBindViewHolder(CollapsibleItemAdapter.ItemViewHolder holder, final int position) {
            // Branches on the same view type used in onCreateViewHolder, so each cast matches the
            // holder created for that position.
            if (getItemViewType(position) != 1000) {
                GroupItemViewHolder holderHeader = (GroupItemViewHolder) holder;
                holderHeader.bindItem(position);
            } else {
                GroupHeaderViewHolder holderHeader = (GroupHeaderViewHolder) holder;
                holderHeader.bind(position);
            }
        }

        public class GroupHeaderViewHolder extends HeaderViewHolder {

            TextView grupoTitulo;

            public GroupHeaderViewHolder(View itemView) {
                // Finds the arrow image and the panel view in the group layout and passes both to
                // the base header holder.
                super(itemView, (ImageView) itemView.findViewById(R.id.list_group_limite_operacoes_servico_arrow), itemView.findViewById(R.id.card_limite_operacoes_painel));
                grupoTitulo = (TextView) itemView.findViewById(R.id.list_group_limite_operacoes_titulo);
            }

            @Override
            public void bind(int pos) {
                super.bind(pos);
                // The title is fixed text and does not come from the range, since the list holds
                // only one range.
                grupoTitulo.setText("Saldo Limites");
            }
        }

        public class GroupItemViewHolder extends ItemViewHolder {

            LinearLayout rlLimiteSaldo;
            TextView tvLimiteSaldo, tvDeposito, tvSemDetalhe;

            public GroupItemViewHolder(View itemView) {
                super(itemView);
                tvLimiteSaldo = (TextView) itemView.findViewById(R.id.tv_limite_item_saldo);
                tvDeposito = (TextView) itemView.findViewById(R.id.tv_limite_item_deposito);
                tvSemDetalhe = (TextView) itemView.findViewById(R.id.tv_limite_item_sem_detalhe);
            }

            /**
             * Formats both bounds with the main_unidade_monetaria_valor resource. setValueOrHide
             * hides a row whose text equals "R$ 0,00". min holds the maximum account balance and
             * goes to tvLimiteSaldo; max holds the maximum monthly deposit and goes to tvDeposito.
             */
            public void bindItem(int pos) {
                if (visibleItems.get(pos).item != null) {
                    String vlrDeposit = String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(visibleItems.get(pos).item.getMin().doubleValue()));
                    setValueOrHide(tvLimiteSaldo, vlrDeposit);
                    String vlrLimite = String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(visibleItems.get(pos).item.getMax().doubleValue()));
                    setValueOrHide(tvDeposito, vlrLimite);
                } else {
                    rlLimiteSaldo.setVisibility(View.GONE);
                    tvSemDetalhe.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The String argument of the second constructor only picks the detail type 1001. Its value
         * is not stored.
         */
        public class RuleGroupItem extends ItemModel {
            ValueRange item;

            public RuleGroupItem(ValueRange item) {
                super(1000);
                this.item = item;
            }

            public RuleGroupItem(ValueRange item, String isItem) {
                super(1001);
                this.item = item;
            }

        }

    }

    /**
     * Shows one collapsible group per service Statement, with the header titled by the service and
     * a detail row listing each payment method's rules.
     */
    public class RuleAdapter extends CollapsibleItemAdapter<RuleAdapter.RuleItem> {

        public RuleAdapter(Context context, ArrayList<Statement> extratoResumidos) {
            super(context);
            setItems(buildItems(extratoResumidos));
        }

        /**
         * Follows the same pairing as RuleGroupAdapter: three statements give six items,
         * alternating header and detail.
         */
        private List<RuleItem> buildItems(ArrayList<Statement> extratoResumidos) {
            List<RuleItem> items = new ArrayList<>();
            for (int i = 0; i < extratoResumidos.size(); i++) {
                items.add(new RuleItem(extratoResumidos.get(i)));
                items.add(new RuleItem(extratoResumidos.get(i), "detalhe"));
            }
            return items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1000) {
                return new RuleGroupViewHolder(inflateView(R.layout.list_group_limite_operacoes, parent));
            } else {
                return new RuleItemViewHolder(inflateView(R.layout.list_item_limite_operacoes, parent));
            }
        }

        @Override
        public void onBindViewHolder(CollapsibleItemAdapter.ItemViewHolder holder, final int position) {
            if (getItemViewType(position) != 1000) {
                RuleItemViewHolder holderHeader = (RuleItemViewHolder) holder;
                holderHeader.bindItem(position);
            } else {
                RuleGroupViewHolder holderHeader = (RuleGroupViewHolder) holder;
                holderHeader.bind(position);
            }
        }

        public class RuleGroupViewHolder extends HeaderViewHolder {

            TextView grupoTitulo;

            public RuleGroupViewHolder(View itemView) {
                super(itemView, (ImageView) itemView.findViewById(R.id.list_group_limite_operacoes_servico_arrow), itemView.findViewById(R.id.card_limite_operacoes_painel));
                grupoTitulo = (TextView) itemView.findViewById(R.id.list_group_limite_operacoes_titulo);
            }

            @Override
            public void bind(int pos) {
                super.bind(pos);
                // The title is the Statement's title, which prepareRuleData fills from the JSON
                // "Servico" string.
                grupoTitulo.setText(visibleItems.get(pos).item.getTitle());
            }
        }

        public class RuleItemViewHolder extends ItemViewHolder {

            LinearLayout llParent, llRegraOperacao;
            TextView tvMeioPagamento, tvQuantidadeDia, tvValorDia, tvValorTransacaoMaximo, tvValorTransacaoMinimo, tvSemDetalhe;

            public RuleItemViewHolder(View itemView) {
                super(itemView);
                llParent = (LinearLayout) itemView.findViewById(R.id.lnr_parent);
                tvSemDetalhe = (TextView) itemView.findViewById(R.id.tv_limite_item_sem_detalhe);
            }

            /**
             * Holders are reused by the RecyclerView, so llParent is emptied first; without that,
             * rebinding would add the rows again. One row is inflated per StatementLine, so a
             * statement with three lines gets three rows.
             */
            public void bindItem(int pos) {
                if (visibleItems.get(pos).item != null) {

                    LayoutInflater inflater = LayoutInflater.from(RuleAdapter.this.context);

                    llParent.removeAllViews();

                    for (int i = 0; i < visibleItems.get(pos).item.count(); i++) {


                        // Inflated without attaching to a parent; the row is added to llParent at
                        // the end of the loop.
                        View child = inflater.inflate(R.layout.list_item_limite_operacoes, llRegraOperacao, false);
                        tvMeioPagamento = (TextView) child.findViewById(R.id.tv_limite_item_meio_pagamento);
                        String meioPgto = String.valueOf(visibleItems.get(pos).item.getItem(i).getLabel());
                        setValueOrHide(tvMeioPagamento, meioPgto);
                        tvQuantidadeDia = (TextView) child.findViewById(R.id.tv_limite_item_quantidade_maxima_dia);
                        // start holds QuantidadeMaximaDia and is shown as a plain number. A
                        // missing key reads as 0, becomes "0", and hides the row.
                        String quantidade = String.valueOf(visibleItems.get(pos).item.getItem(i).getStart());
                        setValueOrHide(tvQuantidadeDia, quantidade);
                        tvValorDia = (TextView) child.findViewById(R.id.tv_limite_item_valor_maximo_dia);
                        // In prepareRuleData, minimum holds ValorMaximoDia, end holds ValorMaximo
                        // and maximum holds ValorMinimo. Each value is converted with intValue
                        // before currency formatting.
                        String valorMaximoDia = String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(visibleItems.get(pos).item.getItem(i).getMinimum().intValue()));
                        setValueOrHide(tvValorDia, valorMaximoDia);
                        tvValorTransacaoMaximo = (TextView) child.findViewById(R.id.tv_limite_item_valor_maximo_operacao);
                        String vlrMax = String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(visibleItems.get(pos).item.getItem(i).getEnd().intValue()));
                        setValueOrHide(tvValorTransacaoMaximo, vlrMax);
                        tvValorTransacaoMinimo = (TextView) child.findViewById(R.id.tv_limite_item_valor_minimo_operacao);
                        String vlrMin = String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(visibleItems.get(pos).item.getItem(i).getMaximum().intValue()));
                        setValueOrHide(tvValorTransacaoMinimo, vlrMin);

                        llParent.addView(child);
                    }


                } else {
                    llRegraOperacao.setVisibility(View.GONE);
                    tvSemDetalhe.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Same pairing as RuleGroupItem: the one-argument constructor makes a header (1000) and
         * the two-argument one makes a detail (1001).
         */
        public class RuleItem extends ItemModel {
            Statement item;

            public RuleItem(Statement item) {
                super(1000);
                this.item = item;
            }

            public RuleItem(Statement item, String isItem) {
                super(1001);
                this.item = item;

            }
        }


    }

    /**
     * Shows or hides the TextView's parent, so that parent must be a RelativeLayout or the cast
     * throws. The row is hidden for null, for the exact string "R$ 0,00", for Integer 0 or for
     * "0". Every caller here passes a String, so equals(0) never matches.
     */
    private void setValueOrHide(TextView tv, Object value) {
        RelativeLayout rl = (RelativeLayout) tv.getParent();
        if (value == null || value.equals("R$ 0,00") || value.equals(0) || value.equals("0")) {
            rl.setVisibility(View.GONE);
        } else {
            tv.setText(value.toString());
            rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the error panel and displays errorMessage, or the default text when it is empty.
     */
    private void showError(String errorMessage) {
        showState(errorMessage, false);
    }

    /**
     * Always hides the scroll view. With showEmpty true it shows the empty panel and hides the
     * error panel. With false it shows the error panel with errorMessage, or with the
     * extrato_sumarizado_erro_load_desc text when the message is null or empty. The null checks
     * cover views cleared in onDestroy.
     */
    private void showState(String errorMessage, boolean showEmpty) {
        scrollView.setVisibility(View.GONE);
        if (showEmpty) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (errorLayout != null)
                errorLayout.setVisibility(View.GONE);
        } else {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
            if (errorLabel != null) {
                if (TextUtils.isEmpty(errorMessage)) {
                    errorLabel.setText(getString(R.string.extrato_sumarizado_erro_load_desc));
                } else {
                    errorLabel.setText(errorMessage);
                }
            }
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passing "" makes the error branch fall back to the default text.
     */
    private void showStateWithoutMessage(boolean showEmpty) {
        showState("", showEmpty);
    }

    /**
     * Registers the activity as the click listener for onClick and starts the first load.
     * Exceptions are only logged, so a failure here leaves the screen as it was inflated.
     */
    private void initViews() {
        try {
            reloadButton.setOnClickListener(this);
            loadRules();
        } catch (Exception e) {
            Log.e(logTag, "InitAction: ", e);
        }
    }


    @Override
    public void onClick(View view) {
        // Reload is the only click handled; it runs the same full load again.
        if (view == reloadButton) {
            loadRules();
        }
    }

    /**
     * Besides the title, this finds every view the other methods use. It must run before
     * initViews, which uses reloadButton, and before loadRules, which uses both lists.
     */
    private void setupToolbar() {
        getSupportActionBar().setTitle(R.string.string_tela_action_bar);
        operationsList = findViewById(R.id.rv_limite_operacoes);
        scrollView = findViewById(R.id.nsv_limite_operacoes);
        limitList = findViewById(R.id.rv_limite);
        emptyLayout = findViewById(R.id.ll_limite_operacoes_nenhuma_transacao);
        errorLayout = findViewById(R.id.ll_limite_operacoes_lista_content_erro);
        errorLabel = findViewById(R.id.limite_operacoes_lista_lbl_load_error);
        reloadButton = findViewById(R.id.limite_operacoes_lista_btn_reload);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar calls findViewById, or every lookup returns
        // null.
        setContentView(R.layout.activity_limite_operacoes);
        try {
            setupToolbar();
            initViews();
        } catch (Exception e) {
            Log.e(logTag, "onCreate: ", e);
        }
    }

    @Override
    public void onDestroy() {
        // Drops view and data references and empties both lists. super.onDestroy sits in finally
        // so it runs even if clearing throws. Such an exception is reported to Crashlytics along
        // with its message, or "" when the message is null.
        try {
            emptyLayout = null;
            errorLayout = null;
            errorLabel = null;
            reloadButton = null;
            scrollView = null;
            operationsList = null;
            limitList = null;
            ruleAdapter = null;
            groupAdapter = null;
            statusJson = null;

            if (limitSummaries != null)
                limitSummaries.clear();
            limitSummaries = null;

            if (operationRules != null)
                operationRules.clear();
            operationRules = null;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            String msg = (ex.getMessage() != null ? ex.getMessage() : "");
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        } finally {
            super.onDestroy();
        }
    }


    /**
     * When connected, this builds a TransactionTask whose hooks show the loading state, fetch the
     * rules into statusJson, and on success hand off to prepareRuleData. When offline, it hides
     * both lists and shows the error panel with the default text.
     */
    public void loadRules() {
        try {
            if (ConnectionHelper.isNetworkConnected(this)) {
                View progressSpinner = getLayoutInflater().inflate(R.layout.progress_popup, null);
                TransactionTask transaction = new TransactionTask(new TransactionCallback() {
                    @Override
                    public void onTaskStart() {
                        showLoading();
                    }

                    @Override
                    public void execute() {
                        try {
                            // If the fetch throws, statusJson is not assigned. Only an
                            // SSLPeerUnverifiedException triggers a refresh of the certificate
                            // loader; other exceptions are dropped here.
                            statusJson = OperationRules.fetchOperationRules(context);
                        } catch (Exception e) {
                            if (e instanceof SSLPeerUnverifiedException) {
                                CertificateLoader certBan = CertificateLoader.create(RegraLimiteOperacoesActivity.this.context);
                                certBan.refresh();
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        prepareRuleData();
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void closeProgress() {

                    }

                }, this, progressSpinner);

                transaction.execute();
                // Both lists stay hidden until prepareRuleData has built their adapters and makes
                // them visible.
                operationsList.setVisibility(View.GONE);
                limitList.setVisibility(View.GONE);
            } else {
                operationsList.setVisibility(View.GONE);
                limitList.setVisibility(View.GONE);
                showStateWithoutMessage(false);
            }

        } catch (Exception ex) {
            Log.e(logTag, "consultarDadosRegrasOperacoes: ", ex);
        }
    }

    /**
     * Shows the scroll view, hides the error and empty panels and clears the error text. The lists
     * themselves stay hidden.
     */
    private void showLoading() {
        scrollView.setVisibility(View.VISIBLE);
        if (errorLayout != null)
            errorLayout.setVisibility(View.GONE);
        if (errorLabel != null)
            errorLabel.setText(null);

        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
    }


    /**
     * Status 0 leads to the parsing path, and any other status shows a dialog plus the error panel
     * with "Mensagem". A null reply, or a missing, null or empty DadosRegraOperacao, shows the
     * error panel with the default text.
     */
    public void prepareRuleData() {
        try {
            if (statusJson != null) {
                int status = statusJson.getInt("Status");

                if (status == 0) {

                    JSONArray dadosRegrasOperacoes = null;
                    if (statusJson.has("DadosRegraOperacao") && !statusJson.isNull("DadosRegraOperacao")) {
                        dadosRegrasOperacoes = statusJson
                                .getJSONArray("DadosRegraOperacao");
                    }

                    if (dadosRegrasOperacoes != null
                            && dadosRegrasOperacoes.length() > 0) {

                        operationRules = new ArrayList<>();
                        limitSummaries = new ArrayList<>();

                        // A null balance or deposit limit becomes 0, so the doubleValue calls in
                        // bindItem get a value and not null.
                        ValueRange limite = new ValueRange();
                        Double valMin = SessionManager.getCadastroUsuario().getMaxAccountBalance();
                        Double valMax = SessionManager.getCadastroUsuario().getMaxMonthlyDeposit();
                        if (valMin == null)
                            valMin = Double.valueOf(0);
                        if (valMax == null)
                            valMax = Double.valueOf(0);

                        limite.setMin(valMin);
                        limite.setMax(valMax);
                        limitSummaries.add(limite);

                        // Each element becomes a Statement titled by "Servico" and given
                        // "HistoricoId" through acceptCode. A missing RegraOperacao, Servico or
                        // HistoricoId makes getJSONArray, getString or getInt throw JSONException.
                        // The catch below then shows that exception's message.
                        for (int i = 0; i < dadosRegrasOperacoes.length(); i++) {

                            JSONObject dadosRegraOperacostion = dadosRegrasOperacoes
                                    .getJSONObject(i);

                            JSONArray regrasOperacoes = dadosRegraOperacostion
                                    .getJSONArray("RegraOperacao");

                            Statement statement = new Statement();
                            statement.setTitle(dadosRegraOperacostion.getString("Servico"));

                            int historicoId = dadosRegraOperacostion.getInt("HistoricoId");
                            statement.acceptCode(historicoId);

                            for (int j = 0; j < regrasOperacoes.length(); j++) {
                                Statement.StatementLine linhaDetalhe = new Statement.StatementLine();

                                // DescricaoMeioPagamento is required because getString throws when
                                // it is absent. The numeric fields use optInt, so a missing key
                                // gives 0.
                                linhaDetalhe.setLabel(regrasOperacoes.getJSONObject(j).getString("DescricaoMeioPagamento"));
                                linhaDetalhe.acceptNumber(regrasOperacoes.getJSONObject(j).optInt("MeioPagamentoId"));
                                linhaDetalhe.setStart(regrasOperacoes.getJSONObject(j).optInt("QuantidadeMaximaDia"));
                                linhaDetalhe.setEnd(regrasOperacoes.getJSONObject(j).optInt("ValorMaximo"));
                                linhaDetalhe.setMaximum(regrasOperacoes.getJSONObject(j).optInt("ValorMinimo"));
                                linhaDetalhe.setMinimum(regrasOperacoes.getJSONObject(j).optInt("ValorMaximoDia"));

                                statement.addItem(linhaDetalhe);
                            }
                            operationRules.add(statement);
                        }

                        // Montando adapters
                        groupAdapter = new RuleGroupAdapter(this, limitSummaries);
                        // The limits list is expanded at once with expandAll. The rules list is
                        // left in the adapter's initial state.
                        groupAdapter.setSelectionMode(1);
                        limitList.setLayoutManager(new LinearLayoutManager(this));
                        limitList.setAdapter(groupAdapter);
                        groupAdapter.expandAll();

                        ruleAdapter = new RuleAdapter(this, operationRules);
                        ruleAdapter.setSelectionMode(1);
                        operationsList.setLayoutManager(new LinearLayoutManager(this));
                        operationsList.setAdapter(ruleAdapter);

                        limitList.setVisibility(View.VISIBLE);
                        operationsList.setVisibility(View.VISIBLE);
                    } else {
                        showStateWithoutMessage(false);
                        return;
                    }
                } else {
                    String mensagem = statusJson.getString("Mensagem");
                    // ErroId is passed when the reply has it, otherwise -1.
                    DialogHelper.showErrorWithIcon(RegraLimiteOperacoesActivity.this, status, mensagem, statusJson.has("ErroId") ? statusJson.getInt("ErroId") : -1);
                    showError(mensagem);
                }
                // Reached after a success or a server error, so the same reply is not handled
                // again. The empty-array branch returns before this line.
                statusJson = null;
            } else {
                showStateWithoutMessage(false);
            }
        } catch (Exception ex) {
            Log.e(logTag, "prepararDadosRegraOperacao: ", ex);
            // getMessage may be null. In that case showState finds it empty and shows the default
            // text.
            showError(ex.getMessage());
        }
    }
}
