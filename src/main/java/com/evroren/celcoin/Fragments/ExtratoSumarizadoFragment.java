/*
 * Shows one month's bonus summary per service in a collapsible list. The host sets month and year;
 * the fetch then starts automatically from onActivityCreated when the root view is a
 * CoordinatorLayout, or later through the reload button. fetchSummary runs the request on the
 * thread pool and stores the reply in the shared response field. onSummaryLoaded turns a
 * successful reply into PaymentSummary items for SummaryAdapter, which shows each service as a
 * header row followed by a detail row. The progress bar, the "no transactions" panel and the error
 * panel are toggled through showMessage; being offline or getting no reply both land on the error
 * panel.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.ClassesAuxiliares.CollapsibleItemAdapter;
import com.evroren.celcoin.R;

import app.model2.BonusStatement;
import app.model2.PaymentSummary;
import app.network.ConnectionHelper;
import app.network.CurrencyFormatter;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtratoSumarizadoFragment extends Fragment implements View.OnClickListener {


    private RecyclerView recyclerView;
    private SummaryAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private TextView errorText;
    private Button reloadButton;

    /**
     * Both default to 0 until the setters are called, and a fetch uses whatever values they hold.
     */
    private int month, year;

    /**
     * Shared between the background execute and onSummaryLoaded on the main thread; it is cleared
     * after handling so a stale result is not reused.
     */
    private JSONObject response = null;
    private ArrayList<PaymentSummary> items;
    private View rootView;

    private void showError(String message) {
        showMessage(message, true);
    }

    /**
     * Always hides the progress bar first, then shows exactly one of the two panels. With isError
     * true, the error panel shows the message, or the extrato_sumarizado_erro_load_desc text when
     * the message is empty. With isError false, the "no transactions" panel shows.
     */
    private void showMessage(String message, boolean isError) {
        hideLoading();

        if (isError) {
            if(errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
            if(errorText != null) {
                if (TextUtils.isEmpty(message)) {
                    errorText.setText(
                            getString(R.string.extrato_sumarizado_erro_load_desc));
                } else {
                    errorText.setText(message);
                }
            }
            if(emptyLayout != null){
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            if(emptyLayout != null){
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if(errorLayout != null) {
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag selects the panel, not an empty-or-not state. true shows the error panel with its
     * default text (used when offline or when no reply came). false shows the "no transactions"
     * panel.
     */
    private void showEmptyState(boolean show) {
        showMessage("", show);
    }

    private void showLoading() {
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Oculta as views que mostram conteúdo da view.
     */
    private void hideContent() {
        if(errorLayout != null){
            errorLayout.setVisibility(View.GONE);
        }
        if(errorText != null) {
            errorText.setText(null);
        }
        if(emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        // isShown is true only when the bar and all its ancestors are visible, so a bar that is
        // already hidden is left unchanged.
        if(progressBar != null && progressBar.isShown()){
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // bindViews must run first because setupListeners uses reloadButton and may start a
            // fetch that needs the other views.
            bindViews();
            setupListeners();

        } catch (Exception e) {
            Log.e("ExtratoSumarizado", "onActivityCreated: ", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        if (view == reloadButton) {
            // Reload uses the stored month and year, not values taken from any input.
            fetchSummary(getMonth(), getYear());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.extrato_sumarizado_list_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference, the pending reply and the adapter, so the destroyed view
        // hierarchy is not held. The view is rebuilt in onCreateView and rebound in
        // onActivityCreated.
        super.onDestroyView();

        recyclerView = null;
        response = null;
        progressBar = null;
        emptyLayout = null;
        errorLayout = null;
        errorText = null;
        reloadButton = null;

        rootView = null;
        adapter = null;

        items = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Consulta sumário de utilização no mês especificado.
     *
     * @param month Mês referente à consulta.
     */
    public void fetchSummary(final int month, final int year) {
        try {


            // Offline, no request is made; the list is hidden and showEmptyState(true) brings up
            // the error panel with its default text.
            if (ConnectionHelper.isNetworkConnected(getActivity())) {

                TransactionTask tt = new TransactionTask(new TransactionCallback() {
                    @Override
                    public void onTaskStart() {
                        // Clears the previous error and empty panels as the task starts.
                        hideContent();
                    }

                    @Override
                    public void execute() {
                        try {
                            // On failure response stays null, which onSummaryLoaded shows as the
                            // error panel. An SSL peer failure also refreshes the certificate
                            // loader.
                            response = BonusStatement.requestBonusTotal(getActivity(), month, year, true);
                        } catch (Exception ex) {
                            if (ex instanceof SSLPeerUnverifiedException) {
                                CertificateLoader cl = CertificateLoader.create(ExtratoSumarizadoFragment.this.getContext());
                                cl.refresh();
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        onSummaryLoaded();
                    }

                    @Override
                    public void closeProgress() {

                    }

                    @Override
                    public void onError() {

                    }
                });


                // Runs on AsyncTask's shared thread pool rather than the default serial executor.
                // The spinner and the hidden list are set right after, on the calling thread.
                tt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                showLoading();
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                showEmptyState(true);
            }

        } catch (Exception e) {
            Log.e("ExtratoSumarizado", "EfetuarConsultaExtratoSumarizadoMensal: ", e);
        }
    }

    public void onSummaryLoaded() {
        try {
            // A null reply, meaning the request failed, shows the error panel with its default
            // text.
            if (response != null) {
                int resultado = response.getInt("Status");
                String mensagem = "";

                boolean sucesso = resultado == 0;
                if (sucesso) {

                    JSONArray services = null;
                    // A missing key, a JSON null and an empty array are all treated as a month
                    // with no sales, and show the "no transactions" panel.
                    if(response.has("Total_servicos") && !response.isNull("Total_servicos")){
                        services = response.getJSONArray("Total_servicos");
                    }

                    if (services != null && services.length() > 0) {
                        int i;
                        items = new ArrayList<>();
                        for (i = 0; i < services.length(); i++) {
                            // Each entry must carry Servico, Total_bonus, Total_vendas and
                            // Qtd_vendas. A missing or mistyped key throws, and the catch below
                            // shows the error panel with the exception's message.
                            items.add(PaymentSummary.create(
                                    services.getJSONObject(i).getString("Servico"),
                                    services.getJSONObject(i).getDouble("Total_bonus"),
                                    services.getJSONObject(i).getDouble("Total_vendas"),
                                    services.getJSONObject(i).getInt("Qtd_vendas")
                            ));
                        }

                        // A fresh adapter and layout manager are built on every successful load,
                        // replacing any earlier list.
                        adapter = new SummaryAdapter(getActivity(), items);
                        adapter.setSelectionMode(1);

                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setAdapter(adapter);

                        hideLoading();
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        showEmptyState(false);
                        return;
                    }
                } else {
                    mensagem = response.getString("Mensagem");

                    int erroId = -1;
                    if (response.has("ErroId")) {
                        erroId = response.getInt("ErroId");
                    }

                    // A failed result shows both a dialog and the error panel with the server's
                    // message. ErroId defaults to -1 when absent.
                    DialogHelper.showErrorWithIcon(getActivity(), resultado, mensagem, erroId);

                    showError(mensagem);
                }

                response = null;
            } else {
                showEmptyState(true);
            }
        } catch (Exception e) {
            Log.e("ExtratoSumarizado", "ExtratoSumarizadoMensalSucesso: ", e);
            showError(e.getMessage());
        }
    }

    public void setupListeners() {
        reloadButton.setOnClickListener(this);

        // The automatic fetch happens only when the inflated root is a CoordinatorLayout.
        // Otherwise the list waits for the reload button or an external fetchSummary call.
        if (rootView instanceof CoordinatorLayout) {
            fetchSummary(getMonth(), getYear());
        }
    }

    public void bindViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.extrato_sumarizado_lista_progressbar_loading);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_extrato_sumarizado_nenhuma_transacao);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.extrato_sumarizado_lista_ll_content_erro);
        errorText = (TextView) rootView.findViewById(R.id.extrato_sumarizado_lista_lbl_load_error);
        reloadButton = (Button) rootView.findViewById(R.id.extrato_sumarizado_lista_btn_reload);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.extrato_sumarizado_lista);

    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Rows come in pairs built by buildRows: for n summaries there are 2n rows, with view type
     * 1000 for the service header and 1001 for its detail. Binding reads the base adapter's
     * visibleItems by position.
     */
    public class SummaryAdapter extends CollapsibleItemAdapter<SummaryAdapter.SummaryRow> {

        public class SummaryRow extends ItemModel {

            PaymentSummary item;

            public SummaryRow(PaymentSummary item) {
                // View type 1000 marks a service header row; onCreateViewHolder and
                // onBindViewHolder both switch on it.
                super(1000);
                this.item = item;
            }

            public SummaryRow(PaymentSummary item, String detalhe) {
                // View type 1001 marks the detail row shown under a header. It points to the same
                // PaymentSummary as its header.
                super(1001);
                this.item = item;
            }
        }

        public class DetailViewHolder extends ItemViewHolder {

            TextView totalText;
            TextView noDetailText;
            TextView salesCountText;
            LinearLayout detailPanel;

            public DetailViewHolder(View itemView) {
                super(itemView);

                detailPanel = itemView.findViewById(R.id.painel_detalhe);
                totalText = itemView.findViewById(R.id.txt_valor_total_venda);
                salesCountText = itemView.findViewById(R.id.txt_quantidade_vendas);
                noDetailText = itemView.findViewById(R.id.txt_sem_detalhe);
            }

            /**
             * With an item present, fills the total from getFee using the
             * main_unidade_monetaria_valor format, and the count from getQuantity. A null item
             * hides the detail panel and shows the "no detail" text instead.
             */
            public void bindDetail(int position) {
                if (visibleItems.get(position).item != null) {
                    totalText.setText(
                            String.format(getString(R.string.main_unidade_monetaria_valor),
                                    CurrencyFormatter.format(visibleItems.get(position).item.getFee())));
                    salesCountText.setText(String.valueOf(visibleItems.get(position).item.getQuantity()));
                } else {
                    detailPanel.setVisibility(View.GONE);
                    noDetailText.setVisibility(View.VISIBLE);
                }
            }
        }

        public class ServiceViewHolder extends HeaderViewHolder {

            TextView descriptionText;
            TextView bonusText;

            public ServiceViewHolder(View itemView) {
                // Hands the arrow image and the card panel to the base header holder together with
                // the row view.
                super(itemView,
                        (ImageView) itemView.findViewById(R.id.img_extrato_servico_arrow),
                        itemView.findViewById(R.id.card_servico_painel));

                descriptionText = itemView.findViewById(R.id.txt_extrato_servico_descricao);
                bonusText = itemView.findViewById(R.id.txt_valor_total_bonus);
            }

            @Override
            public void bind(int position) {
                // The base bind runs before the texts are set.
                super.bind(position);

                descriptionText.setText(visibleItems.get(position).item.getName());
                // The header shows getAmount in the same currency format used by the detail row.
                bonusText.setText(String.format(getString(R.string.main_unidade_monetaria_valor),
                        CurrencyFormatter.format(visibleItems.get(position).item.getAmount())));
            }
        }

        public SummaryAdapter(Context context, ArrayList<PaymentSummary> summaries) {
            super(context);

            setItems(buildRows(summaries));
        }

        /**
         * Each summary yields a header row followed by its detail row. For example, summaries A
         * and B give [A header, A detail, B header, B detail].
         */
        private List<SummaryRow> buildRows(ArrayList<PaymentSummary> summaries) {
            List<SummaryRow> rows = new ArrayList<>();

            SummaryRow row;
            for (int i = 0; i < summaries.size(); i++) {
                row = new SummaryRow(summaries.get(i));
                rows.add(row);

                row = new SummaryRow(summaries.get(i), "detalhe");
                rows.add(row);
            }

            return rows;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int i) {
            // Type 1000 binds as a header; type 1001 and any other type bind as a detail row.
            switch (getItemViewType(i)) {
                case 1000:
                    ((ServiceViewHolder) holder).bind(i);
                    break;
                case 1001:
                    ((DetailViewHolder) holder).bindDetail(i);
                default:
                    ((DetailViewHolder) holder).bindDetail(i);
                    break;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            View view;

            // Unknown view types inflate the detail layout, matching the binding done in
            // onBindViewHolder.
            switch (viewType) {
                case 1000:
                    view = inflateView(R.layout.extrato_sumarizado_mensal_item, viewGroup);
                    return new ServiceViewHolder(view);

                case 1001:
                    view = inflateView(R.layout.extrato_sumarizado_mensal_item_content, viewGroup);
                    return new DetailViewHolder(view);

                default:
                    view = inflateView(R.layout.extrato_sumarizado_mensal_item_content, viewGroup);
                    return new DetailViewHolder(view);
            }
        }
    }
}
