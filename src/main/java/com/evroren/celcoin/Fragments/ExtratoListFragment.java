/*
 * Shows the account statement as a scrolling list. It fetches entries from the server, turns the
 * JSON reply into Lancamento rows and lets the user filter them by text. onCreateView wires the
 * views and starts the first load. Each load runs fetchExtrato, which stores the reply in
 * respostaJson, and then processResponse, which parses it into listaLancamentos, whose item list
 * the adapter shares. Without a PeriodFilter the list is paged by the last transaction id, and
 * more pages are requested as the user nears the end; with one, a single date-range request is
 * made. Null entries in the list stand for placeholder rows drawn with a separate layout.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.UpdateListener;

import app.network.CurrencyFormatter;
import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;
import app.model2.ItemList;
import app.model2.Lancamento;
import app.model2.PeriodFilter;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtratoListFragment extends Fragment implements SearchView.OnQueryTextListener {


    /**
     * Host activity captured in onAttach; it receives item clicks and the add-button click.
     */
    private OnExtratoInteractionListener listener;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private SearchView searchView;
    private ExtratoAdapter adapter;
    private TextView saldoView;
    /**
     * Null selects paged mode keyed by ultimoTransacaoId. Non-null sends its start and end dates
     * instead and turns off load-more.
     */
    private PeriodFilter filtro;
    /**
     * Id of the last entry loaded, sent as UltimoTransacaoId on the next page request; it is -1
     * before the first page.
     */
    private int ultimoTransacaoId = -1;
    /**
     * Its items list is handed to the adapter in onCreateView without copying, so rows added here
     * are the rows the adapter draws.
     */
    private ItemList listaLancamentos = new ItemList();
    /**
     * Written by fetchExtrato and read by processResponse, which sets it back to null after
     * handling a non-empty page or an error status.
     */
    private JSONObject respostaJson = null;
    /**
     * Set when the server returns an empty page; while true, the load-more listener makes no
     * further requests.
     */
    private boolean semMaisLancamentos = false;
    private FloatingActionButton fab;

    public ExtratoListFragment() {
    }

    /**
     * The filter given here picks the request mode for every load this fragment makes.
     */
    @SuppressWarnings("unused")
    public static ExtratoListFragment newInstance(PeriodFilter filtro) {
        ExtratoListFragment fragment = new ExtratoListFragment();
        fragment.filtro = filtro;
        return fragment;
    }

    private SharedPreferences getConfigPrefs(String configName) {
        return getActivity().getSharedPreferences(configName, Context.MODE_PRIVATE);
    }


    /**
     * Reads the stored display balance, using "0.0" when it is absent, formats it with
     * CurrencyFormatter and prefixes "R$ ".
     */
    private String getSaldoFormatado() {
        SharedPreferences prefs = getConfigPrefs("CfgConfigGeral");

        String saldo = prefs.getString("CfgSaldoDisplay", "0.0");
        return "R$ " + CurrencyFormatter.formatText(saldo);
    }

    /**
     * An exception while starting the task is only logged, so the list stays as it was.
     */
    private void executeLoadTask() {
        try {
            createLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e("ExtratoList", e.getMessage());
        }
    }

    /**
     * Builds the task for the first load. execute fetches the reply, onSuccess parses it into the
     * list, and onError shows a toast. A fresh progress_popup view is inflated for each task.
     */
    private TransactionTask createLoadTask() {
        View progressView = getLayoutInflater().inflate(R.layout.progress_popup, null);
        return new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void execute() {
                try {
                    fetchExtrato();
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException)
                        CertificateLoader.create(getContext()).refresh();
                }
            }

            @Override
            public void onSuccess() {
                processResponse();
            }

            @Override
            public void onError() {
                ToastHelper.show(getActivity(), "Erro ao consultar extrato...");
            }

            @Override
            public void closeProgress() {
            }
        }, getActivity(), progressView);
    }

    /**
     * Case-insensitive substring match on each entry's search text. Null placeholder rows are
     * skipped, so the result never contains them. Example: the query "MERC" keeps an entry whose
     * search text contains "Supermercado".
     */
    private List<Lancamento> filterByDescricao(List<Lancamento> lstExtrato, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<Lancamento> filteredModelList = new ArrayList<>();
        for (Lancamento model : lstExtrato) {
            if (model == null)
                continue;
            final String text = model.getSearchText().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    /**
     * Shows the empty view only when the list has no items at all; a list holding just a null
     * placeholder row counts as non-empty.
     */
    public void updateEmptyView() {
        if (listaLancamentos.items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The host context must implement OnExtratoInteractionListener; otherwise attaching fails with
     * a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnExtratoInteractionListener) {
            listener = (OnExtratoInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs. That is where searchView is set, and the
        // load-more listener reads its query.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_extrato_menu, menu);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        // The search view is the action view of the action_search item, and this fragment receives
        // its text changes.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extratolist, container, false);
        final View progressView = inflater.inflate(R.layout.progress_popup, null);
        // Views are looked up and the list is set up only when the inflated root is a
        // CoordinatorLayout; otherwise the view is returned with these fields left null.
        if (view instanceof CoordinatorLayout) {
            recyclerView = view.findViewById(R.id.extrato_lista);
            emptyView = view.findViewById(android.R.id.empty);
            fab = view.findViewById(R.id.fab);
            saldoView = view.findViewById(R.id.saldo);
            // The label text, a space, then "R$ " and the formatted balance.
            saldoView.setText(getResources().getText(R.string.label_saldo) + " " + getSaldoFormatado());

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    listener.onAddClicked();
                }
            });

            final Context context = recyclerView.getContext();
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // The layout manager must be set before the adapter is built, because the adapter
            // constructor reads it to install its scroll listener.
            recyclerView.setLayoutManager(layoutManager);
            executeLoadTask();

            // Shares listaLancamentos.items with the adapter instead of copying it, so parsed rows
            // appear without any hand-off.
            adapter = new ExtratoAdapter(listaLancamentos.items, listener);
            recyclerView.setAdapter(adapter);
            // Called by the adapter's scroll listener when the end of the list comes near.
            adapter.setLoadMoreListener(new UpdateListener() {
                @Override
                public void onUpdate() {
                    Log.e("haint", "Load More");
                    // Loads another page only in paged mode (no filter), with no search text, and
                    // while no empty page has come back; otherwise the adapter is told loading is
                    // finished.
                    if (!semMaisLancamentos && (filtro == null && (searchView.getQuery() == null || TextUtils.equals(searchView.getQuery(), "")))) {
                        TransactionTask task = new TransactionTask(new TransactionCallback() {
                            @Override
                            public void onTaskStart() {
                            }

                            @Override
                            public void execute() {
                                try {
                                    // The result lands in respostaJson and is only read in
                                    // onSuccess; an SSL peer failure refreshes the certificates
                                    // and leaves respostaJson unchanged, so the page is lost
                                    // rather than retried.
                                    fetchExtrato();
                                } catch (Exception e) {
                                    if (e instanceof SSLPeerUnverifiedException)
                                        CertificateLoader.create(getContext()).refresh();
                                }
                            }

                            @Override
                            public void onSuccess() {
                                processResponse();
                                // adapter is nulled in onDestroy; in that case nothing is
                                // refreshed.
                                if (adapter == null)
                                    return;
                                // Redraws every row, then clears the adapter's loading flag so a
                                // later scroll can ask for another page.
                                adapter.notifyDataSetChanged();
                                adapter.finishLoading();
                            }

                            @Override
                            public void onError() {
                                ToastHelper.show(getActivity(), "Erro ao consultar extrato...");
                            }

                            @Override
                            public void closeProgress() {

                            }
                        }, getActivity(), progressView);
                        // Runs on the shared thread pool instead of AsyncTask's default serial
                        // executor.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else
                        adapter.finishLoading();
                }
            });

        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Drops references to the views, adapter, filter, listener and last reply; the finally
        // block makes sure super.onDestroy still runs.
        try {
            recyclerView = null;
            searchView = null;
            adapter = null;
            emptyView = null;
            saldoView = null;
            filtro = null;
            listener = null;
            respostaJson = null;
            fab = null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String msg = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference so the fragment no longer calls into a detached activity.
        listener = null;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query restores the snapshot taken by backupCurrentItems.
        if (s.isEmpty())
            adapter.resetItems();
        else {
            // In date-range mode this removes the first null placeholder from the snapshot;
            // filterByDescricao drops nulls in either mode.
            if (filtro != null) {
                if (!s.isEmpty())
                    adapter.backupItems.remove(null);
            }
            // Filters against the snapshot rather than the rows currently shown, so widening a
            // query brings back rows that a narrower one hid.
            final List<Lancamento> filteredModelList = filterByDescricao(adapter.backupItems, s);
            // updateItems edits the shared list in place with per-row insert, move and remove
            // notifications; the full refresh follows.
            adapter.updateItems(filteredModelList);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
        // When rows are shown, listaLancamentos is asked to insert a null placeholder at the end
        // after each text change.
        if (listaLancamentos.items.size() > 0) {
            try {
                listaLancamentos.insertItem(listaLancamentos.items.size(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        updateEmptyView();
        return false;
    }

    public interface OnExtratoInteractionListener {
        void onItemClicked(Lancamento item);

        void onAddClicked();
    }

    /**
     * Builds the request body. It holds the stored token, parsed as an integer, and the access
     * token, then the device's API level, then either the filter's start and end dates or the last
     * transaction id. Example: the first load with no filter sends UltimoTransacaoId -1.
     */
    public void fetchExtrato() {
        //Cria Json de consulta
        try {
            JSONObject jsonExtrato = new JSONObject();
            JSONObject jsonAuthentication = new JSONObject();
            SessionManager session = new SessionManager(getActivity());
            String token = session.getTokensMap().get("CfgToken");
            String accessToken = session.getTokensMap().get("CfgAccessToken");
            // A token that is not numeric throws NumberFormatException here; it is caught below,
            // and no request is sent.
            jsonAuthentication.put("Token", Integer.parseInt(token));
            jsonAuthentication.put("AccessToken", accessToken);

            jsonExtrato.put("AuthenticationToken", jsonAuthentication);
            jsonExtrato.put("AndroidApi", Build.VERSION.SDK_INT);
            if(filtro != null) {
                jsonExtrato.put("DataInicio", filtro.startDate);
                jsonExtrato.put("DataFim",filtro.endDate);
            }else
                jsonExtrato.put("UltimoTransacaoId",ultimoTransacaoId);

            CertificateLoader.reportSavedList(getContext());

            final String urlConsultaExtrato = AppUtils.URL_CONSULTA_EXTRATO;

            // This is a blocking network call that runs on the task's worker thread. Any failure
            // is logged, respostaJson keeps whatever value it had before, and an SSL peer failure
            // also refreshes the certificates.
            final String respostaExtrato = HttpRequests.httpPostSimple(urlConsultaExtrato, jsonExtrato.toString());

            // Stored for processResponse. A reply that is not valid JSON throws, and the catch
            // below keeps the previous value.
            respostaJson = new JSONObject(respostaExtrato);
        } catch (Exception e) {
            if (e instanceof SSLPeerUnverifiedException)
                CertificateLoader.create(getContext()).refresh();
            Log.i("ExtratoList", e.getMessage());
        }

    }

    /**
     * Parses the stored reply, where Status 0 means success. On success, entries are appended to
     * the list, the last one's id becomes the next page key and the adapter takes a new search
     * snapshot. A non-zero status shows an error dialog instead.
     */
    public void processResponse() {
        try {
            if (respostaJson != null) {
                int status = respostaJson.getInt("Status");//Status 0 = sem erro
                boolean hasError = status != 0;
                if (!hasError) {
                    JSONArray listaExtrato = respostaJson.getJSONArray("Lancamento");
                    // An empty page marks the end of the data and appends a null placeholder row,
                    // then returns early.
                    if (listaExtrato.length() <= 0) {
                        semMaisLancamentos = true;
                        listaLancamentos.insertItem(listaLancamentos.items.size(), null);
                        return;
                    } else {
                        semMaisLancamentos = false;
                        for (int i = 0; i < listaExtrato.length(); i++) {

                            JSONObject itemExtratoJson = listaExtrato.getJSONObject(i);
                            double valor = itemExtratoJson.getDouble("Valor");
                            // Each Lancamento takes id, date, description, formatted amount, store
                            // name and status id. A missing key throws a JSONException, which
                            // stops the rest of the page; entries already added stay.
                            Lancamento itemExtrato = new Lancamento(itemExtratoJson.getString("TransacaoId"),
                                    itemExtratoJson.getString("Data"), itemExtratoJson.getString("Descricao"),
                                    CurrencyFormatter.formatValue(valor),
                                    itemExtratoJson.getString("NomeLoja"),
                                    itemExtratoJson.getString("StatusLancamentoId"));
                            listaLancamentos.addItem(itemExtrato);
                        }
                        if (listaExtrato.length() > 0)
                            ultimoTransacaoId = Integer.parseInt(listaLancamentos.items.get(listaLancamentos.items.size() - 1).transacaoId);

                        // In date-range mode a null placeholder row closes the single page.
                        if(filtro != null)
                            listaLancamentos.addItem(null);

                        // The snapshot is retaken after every page, so search covers all rows
                        // loaded so far.
                        adapter.backupCurrentItems();
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                } else {
                    final String mensagemErro = respostaJson.getString("Mensagem");
                    // ErroId is optional; -1 is passed when it is absent.
                    final int erroId = respostaJson.has("ErroId") ? respostaJson.getInt("ErroId") : -1;
                    DialogHelper.showErrorWithIcon(getActivity(), status, mensagemErro, erroId);
                }
                respostaJson = null;
            }
        } catch (Exception e) {
            // If parsing fails after an empty page and the list holds at most the placeholder, the
            // list is cleared so the empty view shows.
            if (semMaisLancamentos && listaLancamentos.items.size() <= 1) {
                listaLancamentos.clearItems();
                updateEmptyView();
            }
            e.printStackTrace();
        }
    }

    /**
     * {@link RecyclerView.Adapter} that can display a {@link Lancamento} and makes a call to the
     * specified {@link OnExtratoInteractionListener}.
     */
    public class ExtratoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter's own copy of the host reference, set at construction; onDestroy and
         * onDetach clear only the fragment's field, not this one.
         */
        private final OnExtratoInteractionListener listener;
        /**
         * Same list object as listaLancamentos.items.
         */
        private List<Lancamento> items;
        /**
         * Snapshot used by search: filters read from it, and resetItems restores from it.
         */
        private List<Lancamento> backupItems;
        /**
         * How many rows before the end a new page is requested.
         */
        private int threshold = 5;
        private UpdateListener loadMoreListener;
        /**
         * True from a load-more request until finishLoading is called; it blocks repeated requests
         * while scrolling.
         */
        private boolean loading;
        private int lastVisibleItem, totalItemCount;

        /**
         * Requires the fragment's recyclerView to already have a LinearLayoutManager, because
         * setupScrollListener casts it and keeps it.
         */
        public ExtratoAdapter(List<Lancamento> items, OnExtratoInteractionListener listener) {
            this.items = items;
            this.listener = listener;
            setupScrollListener();
        }

        private void setupScrollListener() {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Requests more items when the end of the list comes within the threshold
                    if (!loading && (totalItemCount <= lastVisibleItem + threshold)) {
                        // Example: with 20 rows and row 15 the last visible, 20 <= 15 + 5 holds,
                        // so a request is made; with row 14 last visible it does not.
                        if (null != loadMoreListener) {
                            loadMoreListener.onUpdate();
                        }
                        // Set after the listener returns, so it stays true until the next
                        // finishLoading call.
                        loading = true;
                    }
                }
            });
            // Takes the first snapshot from the rows present at construction.
            backupCurrentItems();
        }


        /**
         * Inserts each row of the new list that is absent from the current one, at its index in
         * the new list; this runs after removals so the indexes line up.
         */
        private void addNewItems(List<Lancamento> newModels) {
            final int count = newModels.size();
            for (int i = 0; i < count; i++) {
                final Lancamento model = newModels.get(i);
                if (!items.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        /**
         * Walks the new list from the end and moves each row found at a different position; runs
         * last in updateItems.
         */
        private void moveItems(List<Lancamento> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final Lancamento model = newModels.get(toPosition);
                final int fromPosition = items.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }


        /**
         * Walks backwards so that removing a row does not shift rows not yet checked. Null rows
         * are dropped too when the new list has none.
         */
        private void removeMissingItems(List<Lancamento> newModels) {
            for (int i = items.size() - 1; i >= 0; i--) {
                final Lancamento model = items.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Null entries get type 1, the placeholder layout; all other entries get type 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position) != null)
                return 0;
            return 1;
        }

        public void addItem(int position, final Lancamento item) {
            items.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Example: current rows [A, B, C] and new rows [C, A]. Removal leaves [A, C], nothing is
         * added, then A moves from 0 to 1, giving [C, A].
         */
        public void updateItems(List<Lancamento> modelItems) {
            removeMissingItems(modelItems);
            addNewItems(modelItems);
            moveItems(modelItems);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ExtratoViewHolder) {
                final Lancamento item = items.get(position);
                ExtratoViewHolder liHolder = (ExtratoViewHolder) holder;
                liHolder.item = item;
                // A status id containing "2" is drawn as pending, with a tinted background, a
                // clock icon and a pending label. Any other status gets a white background and a
                // check icon.
                if (!items.get(position).status.contains("2")) {
                    liHolder.pendingView.setVisibility(View.GONE);
                    liHolder.clockImage.setVisibility(View.GONE);
                    liHolder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    liHolder.checkImage.setVisibility(View.VISIBLE);
                } else {
                    liHolder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.extrato_pendente_fundo));
                    liHolder.clockImage.setVisibility(View.VISIBLE);
                    liHolder.pendingView.setVisibility(View.VISIBLE);
                    liHolder.checkImage.setVisibility(View.GONE);
                }

                liHolder.titleView.setText(liHolder.item.descricao);
                liHolder.subtitleView.setText(liHolder.item.nomeLoja);
                liHolder.valueView.setText(liHolder.item.valor);
                liHolder.dateView.setText(liHolder.item.data);
                // Amounts whose formatted text has a minus sign are red, and all others green, for
                // both the value and the currency label.
                if (!items.get(position).valor.contains("-")) {
                    liHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                    liHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                    liHolder.currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                } else {
                    liHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    liHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    liHolder.currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                }

                // Captures this position's entry, so a click reports the row bound here.
                liHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            listener.onItemClicked(item);
                        }
                    }
                });
            }
        }

        /**
         * Any other view type returns null; getItemViewType only produces 0 and 1.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_extratolistitem, parent, false);
                return new ExtratoViewHolder(view);
            } else if (viewType == 1) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_item, parent, false);
                return new EmptyViewHolder(v);
            }
            return null;
        }

        /**
         * Clears the shared list and refills it from the snapshot. With an empty or missing
         * snapshot the list stays empty and no change is notified.
         */
        public void resetItems() {
            if (items != null)
                items.clear();
            if (backupItems != null)
                if (backupItems.size() != 0) {
                    items.addAll(backupItems);
                    notifyDataSetChanged();
                }
        }

        /**
         * Removes the row, then inserts it at the target index, so the list order and the
         * RecyclerView's move animation stay in step.
         */
        public void moveItem(int fromPosition, int toPosition) {
            final Lancamento model = items.remove(fromPosition);
            items.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public Lancamento removeItem(int position) {
            final Lancamento model = items.remove(position);
            notifyItemRemoved(position);
            return model;
        }

        /**
         * Lets the scroll listener request another page.
         */
        public void finishLoading() {
            loading = false;
        }

        public void setLoadMoreListener(UpdateListener loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }

        /**
         * Copies into a new list, so later edits to items leave the snapshot untouched.
         */
        public void backupCurrentItems() {
            this.backupItems = new ArrayList<>(this.items);
        }

    }

    /**
     * Holds the row views, looked up once per inflated item layout; item is set on each bind.
     */
    static class ExtratoViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView valueView;
        public final TextView dateView;
        public final TextView currencyView;
        public final TextView pendingView;
        public final ImageView checkImage;
        public final ImageView clockImage;
        public Lancamento item;

        public ExtratoViewHolder(View view) {
            super(view);
            this.view = view;
            titleView = view.findViewById(R.id.extrato_titulo);
            subtitleView = view.findViewById(R.id.extrato_subtitulo);
            valueView = view.findViewById(R.id.extrato_valor);
            dateView = view.findViewById(R.id.extrato_data);
            RelativeLayout rlItem = view.findViewById(R.id.extrato_rl_item);
            currencyView = view.findViewById(R.id.extrato_unidade_monetaria);
            pendingView = view.findViewById(R.id.extrato_pendente);
            checkImage = view.findViewById(R.id.list_image);
            clockImage = view.findViewById(R.id.list_clock);
        }

        @Override
        public String toString() {
            // Adds the row's title to the default description, for logging.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    /**
     * Holder for null placeholder rows; nothing is bound to it.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }

    }
}
