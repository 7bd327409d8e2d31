/*
 * Shows a summarized statement for a date range as a list of cards, one per date, each listing
 * titled amounts. fetchStatement runs a TransactionTask. Its execute step fetches JSON into the
 * shared response field off the main thread, and onSuccess hands it to handleResponse. That method
 * parses the groups into data, builds a StatementAdapter over them and shows the list, or switches
 * to the empty or error layout. The start and end dates must be set through the setters before a
 * fetch. The first fetch runs from setupListeners only when the root view is a CoordinatorLayout,
 * and the reload button repeats it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;

import app.model2.BonusStatement;
import app.model2.GroupCollection;
import app.model2.ItemGroup;
import app.model2.LineItem;
import app.network.ConnectionHelper;
import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatementSummaryListFragment extends Fragment implements View.OnClickListener {

    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private TextView errorText;
    private Button reloadButton;

    private RecyclerView recyclerView;
    private OnStatementItemListener listener;
    private StatementAdapter adapter;

    /**
     * Written by the background execute step and read on the main thread by onSuccess and
     * handleResponse. It is set back to null after a non-empty success or an error status is
     * handled.
     */
    private JSONObject response = null;

    private GroupCollection data = new GroupCollection();

    /**
     * Both dates default to 0 until the setters are called. The reload button and the automatic
     * first fetch read them.
     */
    private int startDate = 0;
    private int endDate = 0;

    private static String LOG_TAG = "ExtratoSumarizadoList";

    private View rootView;

    private void showError(String  msg) {
        showState(msg, true);
    }

    /**
     * When isError is false, the empty layout is shown and the error layout hidden. When it is
     * true, the error layout is shown with msg, or with the default load-error string if msg is
     * null or empty. The null checks matter because onDestroyView clears these fields.
     */
    private void showState(String msg, boolean isError) {
        if (!isError) {
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.VISIBLE);

            if (errorLayout != null)
                errorLayout.setVisibility(View.GONE);
        }
        else {

            if (errorLayout != null)
                errorLayout.setVisibility(View.VISIBLE);

            if (errorText != null) {
                if (TextUtils.isEmpty(msg)) {
                    errorText.setText(getString(R.string.extrato_sumarizado_erro_load_desc));
                } else {
                    errorText.setText(msg);
                }
            }

            if (emptyLayout != null)
                emptyLayout.setVisibility(View.GONE);
        }
    }

    private void showEmptyState(boolean isError) {
        // The empty string makes the error variant fall back to the default message.
        showState("", isError);
    }

    /**
     * Called when the task starts, so a stale error or empty state is not shown during loading.
     */
    private void resetViews() {
        if (errorLayout != null)
            errorLayout.setVisibility(View.GONE);

        if (errorText != null)
            errorText.setText(null);

        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // bindViews must run first, because setupListeners uses reloadButton.
            bindViews();
            setupListeners();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "onActivityCreated: ", ex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnStatementItemListener fails with a
        // RuntimeException.
        if (context instanceof OnStatementItemListener) {
            listener = (OnStatementItemListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == reloadButton) {
            // A reload uses the dates stored through the setters.
            fetchStatement(getStartDate(), getEndDate());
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

        try {

            this.recyclerView = null;
            this.listener = null;
            this.response = null;
            this.emptyLayout = null;
            this.errorLayout = null;
            this.errorText = null;
            this.reloadButton = null;
            this.rootView = null;
            this.adapter = null;
            // data is set to null here; setupListeners recreates it the next time the view is set
            // up. listener is restored there from the context as well.
            this.data = null;

        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);

            String msg = ex.getMessage() != null ? ex.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        }
        finally {
            super.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Starts the request on the thread pool. execute runs off the main thread and only stores the
     * response; handleResponse runs from onSuccess. Without a connection it shows the error state
     * with the default message.
     */
    public void fetchStatement(int start, int end) {

        try {

            if (ConnectionHelper.isConnected(getActivity())) {

                // The popup is inflated with no parent and handed to TransactionTask together with
                // the activity.
                View progressPopup = getLayoutInflater().inflate(R.layout.progress_popup, null);

                (new TransactionTask(new TransactionCallback() {

                    @Override
                    public void execute() {
                        try {
                            // An exception leaves response null, so onSuccess shows the error
                            // state with the default message.
                            response = BonusStatement.requestSummarizedStatement(getActivity(), start, end);
                        } catch (Exception e) {
                            response = null;
                            Log.e(LOG_TAG, "execute: ", e);
                            // When the server certificate can't be verified, the CertificateLoader
                            // is asked to refresh, so a later reload can succeed.
                            if (e instanceof SSLPeerUnverifiedException) {
                                CertificateLoader.create(getContext()).refresh();
                            }
                        }
                    }

                    @Override
                    public void onTaskStart() {
                        resetViews();
                    }

                    @Override
                    public void onSuccess() {
                        if (response == null)
                            showEmptyState(true);
                        else
                            handleResponse();
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void closeProgress() {

                    }

                }, getActivity(), progressPopup)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

                // The task runs asynchronously, so these lines run before onSuccess. The list
                // stays hidden until handleResponse shows it again.
                recyclerView.setVisibility(View.GONE);
                data.clear();
            } else {
                // Offline, the list is hidden and the error state appears with the default
                // message; no request is made.
                recyclerView.setVisibility(View.GONE);
                data.clear();
                showEmptyState(true);
            }

        } catch (Exception ex) {
            Log.e(LOG_TAG, "EfetuarConsultaExtratoSumarizado: ", ex);
        }
    }

    /**
     * A Status of 0 means success. Each entry of Lancamentos becomes one ItemGroup named by its
     * Data string. Each object in its Detalhe array becomes a LineItem from Titulo, Quantidade and
     * Valor. For example, one entry with two Detalhe objects gives one card with two lines. Any
     * JSON error lands in the catch, which shows the exception message, or the default text when
     * that message is null.
     */
    public void handleResponse() {
        try {
            if (response != null) {

                int status = response.getInt("Status");
                boolean success = (status == 0);

                if (success) {

                    JSONArray itemsJson = response.getJSONArray("Lancamentos");

                    data.clear();
                    // An empty Lancamentos array shows the non-error empty layout. It returns
                    // early, so response is not cleared on this path.
                    if (itemsJson.length() > 0) {

                        for (int i = 0; i < itemsJson.length(); i++) {

                            JSONObject jsonObj = itemsJson.getJSONObject(i);

                            JSONArray detalhesJson = jsonObj.getJSONArray("Detalhe");
                            List<LineItem> detalhes = new ArrayList<>();

                            for (int j = 0; j < detalhesJson.length(); j++) {

                                detalhes.add(

                                        LineItem.create(

                                                detalhesJson.getJSONObject(j).getString("Titulo"),
                                                detalhesJson.getJSONObject(j).getInt("Quantidade"),
                                                detalhesJson.getJSONObject(j).getDouble("Valor")
                                        )
                                );
                            }

                            ItemGroup item = new ItemGroup(jsonObj.getString("Data"), detalhes);

                            data.addGroup(item);
                        }

                        // A new layout manager and adapter are created on each successful load,
                        // using the groups just parsed.
                        Context context = recyclerView.getContext();

                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

                        recyclerView.setLayoutManager(layoutManager);
                        adapter = new StatementAdapter(data.groups, listener);

                        recyclerView.setAdapter(null);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.snapshotItems();
                        adapter.notifyDataSetChanged();
                    } else {
                        showEmptyState(false);
                        return;
                    }
                } else {

                    // On a non-zero status, Mensagem is shown both in a dialog and in the error
                    // layout. ErroId is optional and defaults to -1.
                    String descricao = response.getString("Mensagem");

                    int erroId = -1;

                    if (response.has("ErroId")) {
                        erroId = response.getInt("ErroId");
                    }

                    DialogHelper.showErrorWithIcon(getActivity(), status, descricao, erroId);

                    showError(descricao);
                }

                response = null;
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "ExtratoSumarizadoSucesso: ", ex);
            showError(ex.getMessage());
        }
    }

    /**
     * setupListeners also restores data and listener after onDestroyView has cleared them. The
     * first fetch starts automatically only if the inflated root is a CoordinatorLayout; otherwise
     * the host has to call fetchStatement.
     */
    public void setupListeners() {

        reloadButton.setOnClickListener(this);

        if (data == null)
            data = new GroupCollection();

        if (listener == null && getContext() instanceof OnStatementItemListener)
            listener = (OnStatementItemListener) getContext();

        if (rootView instanceof CoordinatorLayout)
            fetchStatement(getStartDate(), getEndDate());
    }

    public interface OnStatementItemListener {
        /**
         * Receives the Data string of the group whose card was tapped.
         */
        void onStatementItemClick(String data);
    }

    public void bindViews() {

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_extrato_sumarizado_nenhuma_transacao);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.extrato_sumarizado_lista_ll_content_erro);
        errorText = (TextView) rootView.findViewById(R.id.extrato_sumarizado_lista_lbl_load_error);
        reloadButton = (Button) rootView.findViewById(R.id.extrato_sumarizado_lista_btn_reload);
        recyclerView = rootView.findViewById(R.id.extrato_sumarizado_lista);
    }

    public int getEndDate() {
        return endDate;
    }

    public int getStartDate() {
        return startDate;
    }

    public void setEndDate(int endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(int startDate) {
        this.startDate = startDate;
    }

    /**
     * Uses a single view type, 0, and renders each ItemGroup as one card through
     * StatementViewHolder.
     */
    public class StatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ItemGroup> items;

        private final OnStatementItemListener itemListener;

        public StatementAdapter(List<ItemGroup> items, OnStatementItemListener itemListener) {

            this.items = items;
            this.itemListener = itemListener;
            init();
        }

        private void init() {
            snapshotItems();
        }

        public void snapshotItems() {
            new ArrayList<ItemGroup>(items);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof StatementViewHolder) {

                final ItemGroup itemGroup = items.get(position);

                StatementViewHolder vh = (StatementViewHolder) holder;

                vh.item = itemGroup;

                // The group's Data string is converted with toCompactDate and then formatted with
                // code 3.
                vh.dateText.setText(

                        DateUtils.formatByCode(

                                DateUtils.toCompactDate(itemGroup.name),
                                3
                        )
                );

                // Recycled holders keep the line views of a previous group. Each position i is
                // replaced, or appended if it is absent. Extra children left from a longer earlier
                // group are removed afterwards.
                for (int i = 0; i < vh.item.items.size(); i++) {

                    View itemView = getActivity().getLayoutInflater().inflate(R.layout.extrato_sumarizado_item, null);

                    TextView subNameTextView = itemView.findViewById(R.id.txt_extrato_sumarizado_titulo);
                    TextView subQuantTextView = itemView.findViewById(R.id.txt_extrato_sumarizado_qtd);
                    TextView valorTextView = itemView.findViewById(R.id.txt_extrato_sumarizado_valor);

                    subNameTextView.setText(vh.item.items.get(i).getName());
                    // The quantity is shown in parentheses, so 3 becomes "(3)". The price gets an
                    // "R$ " prefix before the formatted amount.
                    subQuantTextView.setText("(" + vh.item.items.get(i).getQuantity() + ")");
                    valorTextView.setText("R$ " + CurrencyFormatter.format(vh.item.items.get(i).getPrice()));

                    if (vh.item.items.get(i).getPrice() >= 0) {             // positivos: linha inteira em verde; negativos: só o valor em vermelho
                        subNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green_btn_bg_color));
                        subQuantTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green_btn_bg_color));
                        valorTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green_btn_bg_color));
                    } else {
                        valorTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    }

                    if (vh.itemsContainer.getChildAt(i) != null) {
                        vh.itemsContainer.removeViewAt(i);
                        vh.itemsContainer.addView(itemView, i);
                    } else {
                        vh.itemsContainer.addView(itemView, i);
                    }
                }

                // For example, if a recycled card last showed 4 lines and the new group has 2,
                // extra is 2 and removeViews(2, 2) leaves only the 2 fresh lines.
                int extra = vh.itemsContainer.getChildCount() - vh.item.items.size();
                if (extra > 0) {
                    vh.itemsContainer.removeViews(vh.item.items.size(), extra);
                }

                // The click handler is replaced on every bind. It reads vh.item when the click
                // happens, so it reports the group currently bound to that card.
                vh.cardLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (null != itemListener) {
                            itemListener.onStatementItemClick(vh.item.name);
                        }
                    }
                });
            }
        }

        /**
         * Only view type 0 produces a holder, which matches getItemViewType.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {

            RecyclerView.ViewHolder holder = null;

            switch (vt) {
                case 0:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.extrato_sumarizado_item_layout, parent, false);
                    holder = new StatementViewHolder(view);
                    break;
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    static class StatementViewHolder extends RecyclerView.ViewHolder {

        /**
         * Reassigned on every bind, so it always holds the group the card is showing.
         */
        public ItemGroup item;

        public final View itemView;
        public final LinearLayout itemsContainer;
        public final RelativeLayout cardLayout;
        public final TextView dateText;

        public StatementViewHolder(View view) {

            super(view);

            this.itemView = view;
            this.dateText = (TextView) view.findViewById(R.id.txt_extrato_sumarizado_data);
            this.cardLayout = view.findViewById(R.id.cd_extrato_sumarizado);
            // itemsContainer holds one inflated line view per LineItem, rebuilt in
            // onBindViewHolder.
            this.itemsContainer = view.findViewById(R.id.rl_extrato_sumarizado_item);
        }
    }
}
