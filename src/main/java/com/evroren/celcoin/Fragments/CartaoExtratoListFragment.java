/*
 * Shows the transaction statement of one card as a paged RecyclerView list, fetched on background
 * TransactionTasks and merged into extratoCache, whose items list is the same list object the
 * adapter displays. setFilter picks the card and period. onActivityCreated then binds the widgets,
 * and setupRecyclerView starts the first fetch. Scrolling near the end requests the next page,
 * using lastTransactionDate as the cursor. Every response goes through processResponse, which
 * drops repeated rows, advances the cursor, keeps the adapter's backup snapshot in step and
 * toggles the empty view, while pull-to-refresh clears all state and the query listener filters
 * the snapshot by merchant name.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evroren.celcoin.R;
import com.utils.UpdateListener;

import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.model2.Card;
import app.model2.EntityIndex;
import app.model2.ExtratoItem;
import app.model2.PaymentStatus;
import app.model2.PeriodFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as a SearchView query listener, so each text change reaches onQueryTextChange and filters
 * the rows already loaded.
 */
public class CartaoExtratoListFragment extends Fragment implements SearchView.OnQueryTextListener {

    private View rootView;
    private RecyclerView recyclerView;

    private TextView emptyView;

    private ProgressBar loadingBar;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Created in setupRecyclerView; processResponse and onQueryTextChange dereference it, so it
     * must exist before any response is merged or any query typed.
     */
    private CartaoExtratoAdapter adapter;
    /**
     * Paging cursor sent to getCardTransactionsFiltered. It is taken from DataUltimaTransacao when
     * a response brings a date not seen before, pushed one day forward when a load-more repeats a
     * known date, and set to "" on refresh.
     */
    private String lastTransactionDate;

    private PeriodFilter searchFilter;

    /**
     * True while the query text is non-empty; processResponse then appends new rows to
     * adapter.backup instead of rebuilding the backup from the currently shown list.
     */
    private boolean searching = false;

    /**
     * Shared store: items is the adapter's list, byKey holds rows under
     * "transactionId_transactionName" to drop repeats across pages, and keys holds the
     * DataUltimaTransacao values already seen.
     */
    private EntityIndex extratoCache = new EntityIndex();

    /**
     * Written by a task's execute off the main thread and read by processResponse on success; it
     * is not assigned when the request throws, and processResponse treats null as no data.
     */
    private JSONObject response = null;

    /**
     * Stays -1 until setFilter is called; it is passed unchanged to both card requests.
     */
    private int idCartaoAtivo = -1;

    /**
     * Only the day count of the period is sent, alongside startDate and endDate.
     */
    private Periodo period = Periodo.QUINZE_DIAS;
    private String startDate = null;
    private String endDate = null;

    /**
     * Set when a load-more response repeats a known last-transaction date; after that the
     * load-more listener returns at once and updateEmptyState appends the end placeholder row.
     * Only pull-to-refresh clears it.
     */
    private boolean reloadNeeded = false;

    /**
     * Set by pull-to-refresh so that the next load-more trigger runs a full fetchExtrato(true)
     * instead of a cursor page, then clears itself.
     */
    private boolean justRefreshed = false;

    /**
     * Passed to the adapter when it is created and set to null in onDetach.
     */
    private ItemClickListener itemClickListener;

    public CartaoExtratoListFragment() { /* required empty */ }

    /**
     * Statement windows; the service receives only the day count of the chosen value.
     */
    public enum Periodo {
        QUINZE_DIAS(15),
        TRINTA_DIAS(30),
        SESSENTA_DIAS(60),
        NOVENTA_DIAS(90);

        private int days;

        Periodo(int days) {
            this.days = days;
        }

        public int getDays() {
            return days;
        }
    }

    /**
     * Only stores the filter and starts no request. Values set before onActivityCreated are used
     * by the first fetch, and later values apply from the next fetch or page on.
     */
    public void setFilter(int codigoCartao, Periodo period, String startDate, String endDate) {
        this.idCartaoAtivo = codigoCartao;
        this.period = period;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Counts every entry in the shared list, including a null loading row or the placeholder. With
     * no entries it shows the empty text and detaches the adapter. Otherwise it reattaches the
     * adapter if it was detached. Both branches end by hiding the progress bar and the swipe
     * indicator.
     */
    public void updateEmptyState() {
        if(extratoCache.items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(null);
            recyclerView.setVisibility(View.GONE);
            (new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }).run();
        } else {
            emptyView.setVisibility(View.GONE);
            if (recyclerView.getAdapter() == null) recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            // The end-of-list placeholder is appended only after paging has reached a repeated
            // date.
            if(reloadNeeded) addEmptyItem();
            (new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }).run();
        }
    }

    /**
     * The contains check goes through ExtratoItem's equals, which keeps a second placeholder out
     * when this runs after every later merge; the placeholder renders as view type 2.
     */
    private void addEmptyItem() {
        ExtratoItem emptyViewItem = new ExtratoItem(true);
        if(extratoCache.items.contains(emptyViewItem)) return;
        extratoCache.addItem(emptyViewItem);
    }

    /**
     * Used by the first load and by refresh; it passes reload=false, so a repeated
     * DataUltimaTransacao there does not move the cursor or stop paging.
     */
    public void onFetchComplete() {
        processResponse(false);
    }

    /**
     * reload=true only skips the centred progress bar, since the swipe indicator or the list is
     * already on screen; a failure to start the task is only logged.
     */
    private void fetchExtrato(boolean reload) {
        try { createFetchTask(reload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); }
        catch (Exception e) {
            Log.e("CartaoExtratoList", e.getMessage());
        }
    }

    /**
     * execute asks for the first page without a cursor and stores the JSON in response. onSuccess
     * merges it, and onError only refreshes the empty state.
     */
    private TransactionTask createFetchTask(boolean reload) {
        return new TransactionTask(new TransactionCallback() {

            @Override
            public void execute() {
                try {
                    response = Card.getCardTransactions(getActivity(), idCartaoAtivo,  startDate, endDate, period.getDays());
                } catch (Exception e) {
                    // A certificate peer failure refreshes the stored certificates, and every
                    // other exception is dropped; in both cases response is not assigned by this
                    // call.
                    if (e instanceof SSLPeerUnverifiedException) CertificateLoader.create(getContext()).refresh();
                }
            }

            @Override
            public void onSuccess() {
                onFetchComplete();
            }

            @Override
            public void onError() {
                updateEmptyState();
            }

            @Override
            public void closeProgress() {

            }

            @Override
            public void onTaskStart() {
                // The empty text is hidden at the start of each fetch, and updateEmptyState shows
                // it again if the result is still empty.
                if(!reload) showLoading();
                hideEmptyView();
            }

        });
    }

    /**
     * Expects Status (0 means success), then the ExtratoCartao array and DataUltimaTransacao. Any
     * other status shows Mensagem in an error dialog, with ErroId when present. Any exception
     * while parsing discards the whole cache, not just this page. reload is true only on the
     * load-more path.
     */
    public void processResponse(boolean reload) {
        try {
            if(response == null) {
                updateEmptyState();
                return;
            }

            int status = response.getInt("Status");
            boolean success = (status == 0);

            if (success) {
                JSONArray extrato = response.getJSONArray("ExtratoCartao");
                if(extrato.length() > 0) {
                    for(int i = 0; i < extrato.length(); i++) {
                        JSONObject extrato_atual = extrato.getJSONObject(i);

                        // Read as a double and stored already formatted, so the list never
                        // reformats or re-parses amounts.
                        double billingAmount = extrato_atual.getDouble("billingAmount");

                        //Convertendo o Status
                        PaymentStatus st = PaymentStatus.INDEFINIDO;
                        // Status text is compared ignoring case; for example "settled" maps to
                        // Settled, and any text not listed stays INDEFINIDO.
                        if(extrato_atual.getString("transactionStatus").equalsIgnoreCase("Approved")) {
                            st = PaymentStatus.Approved;
                        } else if(extrato_atual.getString("transactionStatus").equalsIgnoreCase("Reversed")) {
                            st = PaymentStatus.Reversed;
                        } else if(extrato_atual.getString("transactionStatus").equalsIgnoreCase("Pending")) {
                            st = PaymentStatus.Pending;
                        } else if(extrato_atual.getString("transactionStatus").equalsIgnoreCase("Declined")) {
                            st = PaymentStatus.Declined;
                        } else if(extrato_atual.getString("transactionStatus").equalsIgnoreCase("Settled")) {
                            st = PaymentStatus.Settled;
                        } else if(extrato_atual.getString("transactionStatus").equalsIgnoreCase("Fee Reversed")) {
                            st = PaymentStatus.FeeReversed;
                        }

                        //Obtendo a Data (origem ddmmaaaa -> dd/mm/aaaa)
                        String data = extrato_atual.getString("transactionDate").substring(0,2)
                                + "/"
                                + extrato_atual.getString("transactionDate").substring(2, 4)
                                + "/"
                                + extrato_atual.getString("transactionDate").substring(4, 8);

                        // The date slicing above needs at least eight characters; a shorter
                        // transactionDate throws StringIndexOutOfBoundsException, which is caught
                        // below and clears the cache.
                        ExtratoItem item = new ExtratoItem(extrato_atual.getString("transactionId"),
                                data,
                                extrato_atual.getString("transactionType"),
                                CurrencyFormatter.formatCurrency(billingAmount),
                                extrato_atual.getString("merchantName"),
                                extrato_atual.getString("transactionName"),
                                st);

                        // Rows repeated across overlapping pages are skipped by key. For example,
                        // transactionId "77" with transactionName "Purchase" gives "77_Purchase",
                        // and a second row with that key is not added.
                        if(extratoCache.byKey.containsKey(extrato_atual.getString("transactionId") + "_" + extrato_atual.getString("transactionName"))) { continue; }

                        extratoCache.putByKey(item.transactionId + "_" + item.transactionName, item);
                        extratoCache.addItem(item);
                        // New rows also go into the backup snapshot, so clearing the query
                        // restores them with the earlier ones.
                        if (searching) adapter.backup.add(item);
                    }

                    // A new last-transaction date becomes the cursor for the next page. A date
                    // already seen during a load-more means paging brought nothing newer, so the
                    // cursor moves one day on and reloadNeeded stops further page requests.
                    if(!extratoCache.keys.contains(response.get("DataUltimaTransacao"))) {
                        lastTransactionDate = response.getString("DataUltimaTransacao");
                        extratoCache.addKey(response.getString("DataUltimaTransacao"));
                    } else {
                        if(reload) {
                            Date date = DateUtils.parseDate(DateUtils.formatByCode(lastTransactionDate, 4));
                            Calendar cal = Calendar.getInstance();

                            cal.setTime(date);
                            // Calendar is lenient by default, so day-of-month plus one rolls over;
                            // for example the 31st of a 31-day month becomes the 1st of the next
                            // month.
                            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);

                            // Turned back into the compact form the filtered request takes as its
                            // cursor.
                            lastTransactionDate = DateUtils.toCompactDate(DateUtils.normalizeDate(DateUtils.formatCalendar(cal)));

                            reloadNeeded = true;
                        }
                    }

                    // Outside a search the backup is refreshed after every merge, and during a
                    // search the new rows are added to it, so that clearing a search restores
                    // the full list, including the rows that were just loaded.
                    if (!searching) adapter.backupItems();

                    // resetLoading re-arms the scroll listener, so another page can be requested
                    // once the user scrolls near the end again.
                    adapter.notifyDataSetChanged();
                    adapter.resetLoading();

                    recyclerView.setVisibility(View.VISIBLE);

                    updateEmptyState();
                }
                else {
                    // An empty ExtratoCartao array only updates the empty-state views.
                    updateEmptyState();
                    return;
                }

            } else {
                // The error dialog gets the status, the message and ErroId, or -1 when the
                // response has no ErroId.
                String mensagem = response.getString("Mensagem");

                int codigoErro = -1;
                if (response.has("ErroId")) codigoErro = response.getInt("ErroId");

                DialogHelper.showErrorWithIcon(getActivity(), status, mensagem, codigoErro);

                updateEmptyState();
            }

            // Cleared so the next merge cannot re-read this response if a later request fails
            // before assigning a new one.
            response = null;
        } catch(Exception e){
            // Any malformed row or missing field drops every loaded row, not only the current
            // page.
            extratoCache.clear();
            updateEmptyState();
            Log.e("CartaoExtratoList", "consultaExtratoSucesso: " + e.getMessage(), e.getCause());
            e.printStackTrace();
        }
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingBar.setVisibility(ProgressBar.VISIBLE);
    }

    /**
     * Each indicator is reset only if it is showing, so this can run after every fetch whether or
     * not a spinner was started.
     */
    private void hideLoading() {
        if(loadingBar.isShown()) loadingBar.setVisibility(ProgressBar.GONE);
        if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    /**
     * Runs only when the inflated root is a CoordinatorLayout. The layout manager must be set
     * before the adapter is built, because the adapter's constructor reads it to install the
     * scroll listener. The first fetch starts here, and the adapter its merge needs is assigned
     * later in this same method.
     */
    private void setupRecyclerView() {
        if (!(rootView instanceof CoordinatorLayout)) return;

        Context context = recyclerView.getContext();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.GONE);
        // Emptied first so the list handed to the adapter starts without rows from an earlier
        // view.
        extratoCache.clear();
        fetchExtrato(false);

        adapter = new CartaoExtratoAdapter(extratoCache.items, itemClickListener);

        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);

        // Called by the adapter's scroll listener when the end of the list comes within the
        // threshold.
        adapter.setLoadMoreListener(new UpdateListener() {
            @Override
            public void onUpdate() {
                // Paging has reached a repeated date; no further page is requested until a refresh
                // clears the flag.
                if(reloadNeeded) return;
                if(!justRefreshed) {
                    TransactionTask task = new TransactionTask(new TransactionCallback() {

                        @Override
                        public void onTaskStart() {
                            // A null entry is the loading row (view type 1), appended at the end
                            // while the page loads.
                            extratoCache.items.add(null);
                            adapter.notifyItemInserted(extratoCache.items.size() - 1);
                        }

                        @Override
                        public void execute() {
                            try {
                                // Same filter as the first page, plus lastTransactionDate as the
                                // cursor for the next page.
                                response = Card.getCardTransactionsFiltered(getActivity(), idCartaoAtivo, startDate, endDate, period.getDays(), lastTransactionDate);
                            } catch (Exception e) {
                                if (e instanceof SSLPeerUnverifiedException) CertificateLoader.create(getContext()).refresh();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            // The loading row is removed before the merge, if a refresh has not
                            // already cleared it. On error it is left in place.
                            int loadingIndex = extratoCache.items.lastIndexOf(null);
                            if (loadingIndex >= 0) {
                                extratoCache.items.remove(loadingIndex);
                                adapter.notifyItemRemoved(loadingIndex);
                            }

                            // reload=true lets a repeated DataUltimaTransacao mark the end of
                            // paging.
                            processResponse(true);
                        }

                        @Override
                        public void onError() { }

                        @Override
                        public void closeProgress() { }

                    });

                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }

                // The cursor was reset by the refresh, so this trigger reloads the first page
                // instead of asking for a cursor page.
                justRefreshed = false;

                fetchExtrato(true);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Order matters: the shared list is cleared, then the backup is rebuilt from the
                // now-empty list, so a later cleared search cannot restore rows from before the
                // refresh.
                recyclerView.setVisibility(View.GONE);
                extratoCache.clear();
                adapter.clearItems();
                adapter.backupItems();
                adapter.notifyDataSetChanged();

                fetchExtrato(true);

                // The flags are reset on the main thread right after the fetch is queued, before
                // the fetch's success callback merges the result.
                lastTransactionDate = "";
                justRefreshed = true;
                reloadNeeded = false;
            }

        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was inflated in onCreateView, so the widgets can be looked up from this point
        // on.
        bindWidgetsWithAnEvent();
    }

    private void bindWidgetsWithAnEvent(){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.cartao_extrato_lista);
        emptyView = (TextView) rootView.findViewById(R.id.cartao_extrato_empty);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.cartao_extrato_progressbar_loading);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.cartao_extrato_refresh);

        // Sets the colours of the swipe-refresh spinner.
        refreshLayout.setColorSchemeResources(R.color.red_celcoin, R.color.color_accent , R.color.red_celcoin);

        setupRecyclerView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.cartao_prepago_extrato_list_fragment, container, false);
        return rootView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        itemClickListener = null;
    }

    /**
     * Receives the ExtratoItem bound to a transaction row when that row is tapped.
     */
    public interface ItemClickListener {
        void onItemClick(ExtratoItem item);
    }

    /**
     * Adapter da classe
     */

    public class CartaoExtratoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same List object as extratoCache.items, so every change made through the adapter
         * also changes the cache's list.
         */
        private List<ExtratoItem> items;
        /**
         * A copy used as the source for filtering and for restoring the list when the query is
         * cleared.
         */
        private List<ExtratoItem> backup;
        private final ItemClickListener clickListener;
        private UpdateListener loadMoreListener;
        /**
         * In the scroll listener firstVisible holds the layout manager's item count and
         * lastVisible the last visible position. With threshold 5, a list of 20 items with
         * position 15 visible triggers a load, since 20 <= 15 + 5.
         */
        private int lastVisible, firstVisible, threshold = 5;
        /**
         * Set right after a load is requested and cleared only by resetLoading, so fast scrolling
         * fires one request per page.
         */
        private boolean loading;

        /**
         * Must be built after the RecyclerView has its LinearLayoutManager, since
         * setupScrollListener casts and keeps it.
         */
        public CartaoExtratoAdapter(List<ExtratoItem> items, ItemClickListener listener) {
            this.items = items;
            this.clickListener = listener;
            setupScrollListener();
        }

        private void setupScrollListener() {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    firstVisible = layoutManager.getItemCount();
                    lastVisible = layoutManager.findLastVisibleItemPosition();

                    // Fires once per page: loading stays true until processResponse calls
                    // resetLoading.
                    if(!loading && firstVisible <= lastVisible + threshold) {
                        if(loadMoreListener != null) loadMoreListener.onUpdate();
                        loading = true;
                    }
                }

            });

            // The first snapshot is taken at construction, when the shared list has just been
            // cleared.
            backupItems();
        }

        /**
         * Inserts each target item missing from the shown list at its index in the target list. It
         * runs after removeMissingItems within updateItems.
         */
        private void addNewItems(List<ExtratoItem> items) {
            int listSize = items.size();

            for (int i = 0; i < listSize; i++) {
                ExtratoItem item = items.get(i);
                if (!this.items.contains(item)) {
                    addItem(i, item);
                }
            }
        }

        /**
         * Walks from the end of the target list and moves every item found at another index to its
         * target index; items not present are skipped.
         */
        private void reorderItems(List<ExtratoItem> list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                final ExtratoItem item = list.get(i);
                int actualPos = items.indexOf(item);
                if (actualPos < 0 || actualPos == i) {
                    continue;
                }

                moveItem(actualPos, i);
            }
        }

        /**
         * Walks backwards so that removing an entry does not shift the indices still to be
         * visited.
         */
        private void removeMissingItems(List<ExtratoItem> list) {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                final ExtratoItem currentItem = this.items.get(i);
                if (!list.contains(currentItem)) {
                    removeItem(i);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Type 1 is the null loading row, type 2 is the end placeholder, and type 0 is a
         * transaction row.
         */
        @Override
        public int getItemViewType(int position) {
            if(items.get(position) == null) return 1;
            if(items.get(position).placeholder) return 2;
            return 0;
        }

        public void addItem(int position, ExtratoItem item) {
            this.items.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Remove, then add, then reorder, so that the shown list ends up matching the target list.
         * The fine-grained change notifications are followed by notifyDataSetChanged in the
         * caller.
         */
        public void updateItems(List<ExtratoItem> list) {
            removeMissingItems(list);
            addNewItems(list);
            reorderItems(list);
        }

        /**
         * Styles a transaction row by substrings of transactionName and by status. Every branch
         * sets the text colour, the strike-through flags and the icon explicitly, because holders
         * are recycled and would otherwise keep the look of the row bound before.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof ExtratoViewHolder) {
                final ExtratoItem item = this.items.get(position);

                ExtratoViewHolder extratoViewHolder = (ExtratoViewHolder)holder;

                extratoViewHolder.item = item;
                extratoViewHolder.titleView.setText(extratoViewHolder.item.type);
                extratoViewHolder.subtitleView.setText(extratoViewHolder.item.merchantName);
                extratoViewHolder.valueView.setText(extratoViewHolder.item.value);
                extratoViewHolder.dateView.setText(extratoViewHolder.item.date);
                extratoViewHolder.transactionName = extratoViewHolder.item.transactionName;

                // An approved reload gets a green amount, no strike-through, the reload icon and a
                // fixed subtitle.
                if(items.get(position).transactionName.contains("Reload")  && items.get(position).status == PaymentStatus.Approved) {
                    extratoViewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                    extratoViewHolder.currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));

                    extratoViewHolder.iconView.setBackgroundResource(R.drawable.icon_carga_cartao_32dp);
                    extratoViewHolder.subtitleView.setText("Northpay");

                    extratoViewHolder.currencyView.setPaintFlags(extratoViewHolder.currencyView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    extratoViewHolder.valueView.setPaintFlags(extratoViewHolder.valueView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else if(items.get(position).transactionName.contains("Reload") && items.get(position).status != PaymentStatus.Approved) {
                    // A reload with any other status gets a suffix on its title, a black
                    // struck-through amount and the same fixed subtitle.
                    extratoViewHolder.titleView.setText(extratoViewHolder.item.type + " Rejeitada");

                    extratoViewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    extratoViewHolder.currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                    extratoViewHolder.iconView.setBackgroundResource(R.drawable.icon_carga_cartao_32dp);
                    extratoViewHolder.subtitleView.setText("Northpay");

                    extratoViewHolder.valueView.setPaintFlags(extratoViewHolder.valueView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    extratoViewHolder.currencyView.setPaintFlags(extratoViewHolder.currencyView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else if(items.get(position).transactionName.contains("Purchase") && (items.get(position).status == PaymentStatus.Approved || items.get(position).status == PaymentStatus.Settled)) {
                    // An approved or settled purchase is shown as a red debit without
                    // strike-through.
                    extratoViewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    extratoViewHolder.currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

                    extratoViewHolder.iconView.setBackgroundResource(R.drawable.icon_extrato_compra_32dp);

                    extratoViewHolder.currencyView.setPaintFlags(extratoViewHolder.currencyView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    extratoViewHolder.valueView.setPaintFlags(extratoViewHolder.valueView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else if(items.get(position).transactionName.contains("Purchase") && items.get(position).status == PaymentStatus.Reversed || items.get(position).status == PaymentStatus.FeeReversed) {
                    // A cancelled purchase gets the cancelled suffix from resources and a black
                    // struck-through amount.
                    extratoViewHolder.titleView.setText(extratoViewHolder.item.type + " " + getString(R.string.cartao_extrato_compra_cancelada));

                    extratoViewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    extratoViewHolder.currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                    extratoViewHolder.valueView.setPaintFlags(extratoViewHolder.valueView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    extratoViewHolder.currencyView.setPaintFlags(extratoViewHolder.currencyView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    extratoViewHolder.iconView.setBackgroundResource(R.drawable.icon_extrato_compra_32dp);
                } else if(items.get(position).transactionName.contains("Purchase") && items.get(position).status == PaymentStatus.Declined) {
                    // A declined purchase gets the rejected suffix from resources and a black
                    // struck-through amount.
                    extratoViewHolder.titleView.setText(extratoViewHolder.item.type + " " + getString(R.string.cartao_extrato_compra_rejeitada));

                    extratoViewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    extratoViewHolder.currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                    extratoViewHolder.valueView.setPaintFlags(extratoViewHolder.valueView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    extratoViewHolder.currencyView.setPaintFlags(extratoViewHolder.currencyView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    extratoViewHolder.iconView.setBackgroundResource(R.drawable.icon_extrato_compra_32dp);
                } else if(items.get(position).transactionName.contains("900116-Consumer")) {
                    extratoViewHolder.iconView.setBackgroundResource(R.drawable.icon_consumer_registration_cartao_32dp);
                    extratoViewHolder.subtitleView.setText("Northpay");

                    // For this transaction name the amount text is replaced by a string resource
                    // instead of the formatted amount.
                    extratoViewHolder.valueView.setText(getString(R.string.cartao_extrato_valor_saldo));
                    extratoViewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    extratoViewHolder.currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                    extratoViewHolder.currencyView.setPaintFlags(extratoViewHolder.currencyView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    extratoViewHolder.valueView.setPaintFlags(extratoViewHolder.valueView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // Any other row is shown like an approved purchase, as a red debit.
                    extratoViewHolder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    extratoViewHolder.currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

                    extratoViewHolder.iconView.setBackgroundResource(R.drawable.icon_extrato_compra_32dp);

                    extratoViewHolder.currencyView.setPaintFlags(extratoViewHolder.currencyView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    extratoViewHolder.valueView.setPaintFlags(extratoViewHolder.valueView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // A new listener is set on each bind, so a recycled row reports the item it
                // currently shows.
                extratoViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) clickListener.onItemClick(item);
                    }
                });

            } else if(holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder)holder;
                // The loading row only needs its bar set to indeterminate.
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Creates one holder kind per view type; the null return is reached only by a type
            // that getItemViewType never returns.
            if(viewType == 0) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.cartao_prepago_extrato_list_item_fragment, parent, false);
                return new ExtratoViewHolder(view);
            } else if(viewType == 1) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            } else if(viewType == 2) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_item_extrato_cartao, parent, false);
                return new EmptyViewHolder(view);
            }

            return null;
        }

        /**
         * Does not notify the adapter; the caller in the refresh path calls notifyDataSetChanged
         * itself.
         */
        public void clearItems() {
            this.items.clear();
        }

        /**
         * Refills the shared list from the snapshot in place, keeping the same list object that
         * extratoCache also holds.
         */
        public void restoreItems() {
            if(this.items != null) this.items.clear();

            if(backup != null && backup.size() != 0) {
                this.items.addAll(backup);
                notifyDataSetChanged();
            }
        }

        public void moveItem(int fromPosition, int toPosition) {
            // Remove-then-add at toPosition matches the move semantics that notifyItemMoved
            // reports.
            final ExtratoItem item = items.remove(fromPosition);
            this.items.add(toPosition, item);
            notifyItemMoved(fromPosition, toPosition);
        }

        public ExtratoItem removeItem(int position) {
            final ExtratoItem item = items.remove(position);
            notifyItemRemoved(position);
            return item;
        }

        public void resetLoading() {
            this.loading = false;
        }

        public void setLoadMoreListener(UpdateListener listener) {
            this.loadMoreListener = listener;
        }

        public void backupItems() {
            // A copy, so later changes to the shared list do not alter the snapshot.
            this.backup = new ArrayList<>(this.items);
        }

    }

    /**
     * ViewHolder da lista
     */

    static class LoadingViewHolder
            extends RecyclerView.ViewHolder {

        /**
         * Bound once per row and set to indeterminate in onBindViewHolder.
         */
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }

    }

    /**
     * Holds the end-of-list placeholder row; it binds nothing.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);

            TextView fimText = (TextView) view.findViewById(R.id.txt_fim);
        }

    }

    static class ExtratoViewHolder
            extends RecyclerView.ViewHolder {

        public final View root;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView valueView;
        public final TextView dateView;
        public ExtratoItem item;

        public final ImageView iconView;
        public final TextView currencyView;

        public String transactionName;

        /**
         * Looks up the row's views once so onBindViewHolder can restyle them on each bind.
         */
        public ExtratoViewHolder(View view) {
            super(view);

            root = view;
            titleView = (TextView) view.findViewById(R.id.cartao_extrato_titulo);
            subtitleView = (TextView) view.findViewById(R.id.cartao_extrato_subtitulo);
            valueView = (TextView) view.findViewById(R.id.cartao_extrato_valor);
            dateView = (TextView) view.findViewById(R.id.cartao_extrato_data);

            RelativeLayout linearLayout = (RelativeLayout) view.findViewById(R.id.extrato_rl_item);

            currencyView = (TextView) view.findViewById(R.id.cartao_extrato_unidade_monetaria);
            iconView = (ImageView) view.findViewById(R.id.cartao_extrato_image);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }

    }

    /**
     * Keeps the rows whose merchant name contains the query, ignoring case and keeping their
     * order; for example "mar" matches "Market" and "Supermarket".
     */
    private List<ExtratoItem> filterTransactions(List<ExtratoItem> original, String query) {
        query = query.toLowerCase();
        final List<ExtratoItem> filteredList = new ArrayList<>();

        for (ExtratoItem ex : original) {
            String merchantName = ex.getMerchantName().toLowerCase();
            if (merchantName.contains(query)) filteredList.add(ex);
        }

        return filteredList;
    }

    /**
     * Called on every keystroke. It remembers whether a loading row was present, filters or
     * restores the list, then appends the loading row again. Returning false leaves the
     * SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searching = !newText.isEmpty();
        boolean hadLoadingRow = extratoCache.items.contains(null);

        if (newText.isEmpty()) { adapter.restoreItems(); }
        else  {
            // The loading row entries are dropped from the backup so the filter never reads a
            // null item.
            while (adapter.backup.remove(null)) { }

            List<ExtratoItem> extratos = filterTransactions(adapter.backup, newText);

            // Reshapes the shared list in place to the filtered rows, which also changes
            // extratoCache.items.
            adapter.updateItems(extratos);
            adapter.notifyDataSetChanged();

            recyclerView.scrollToPosition(0);
        }

        // A loading row that was present before the query is appended again after any
        // non-empty result.
        if (hadLoadingRow && extratoCache.items.size() > 0) {
            try {
                // Puts the null loading row back at the end, so the pending page can still remove
                // it by lastIndexOf.
                extratoCache.insertItem(extratoCache.items.size(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty filter result shows the empty text and hides the list.
        updateEmptyState();

        return false;
    }

    /**
     * Submitting does nothing extra, since filtering already happens on each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


}
