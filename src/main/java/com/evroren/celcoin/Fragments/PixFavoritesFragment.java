/*
 * Fragment that lists saved Pix bank-account favorites in a RecyclerView, with an empty-state
 * panel and pull-to-refresh. onActivityCreated finds the views through the activity, configures
 * them and starts the first load; a pull-to-refresh reruns the same load. The wallet request's
 * onFailure callback parses the FavoritoPix array with Gson into favoritoPixes, creates the
 * adapter on the first non-empty load and swaps its items on later loads. Tapping a row sends its
 * account to the host's OnFavoritoInteractionListener. Tapping edit opens PixFavoriteEditor, whose
 * callbacks remove or update the row at the tapped position.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.Activity.PixFavoriteEditor;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.TextMasks;
import app.session.AnalyticsTracker;
import app.session.RequestManager;
import app.model.FavoritoModel;
import app.net.callbacks.JsonResultListener;
import app.net.callbacks.RequestListener;
import app.pix.favorite.PixBankAccount;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PixFavoritesFragment extends Fragment {
    //region Variables
    private ArrayList<PixBankAccount> favoritoPixes;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private TextView emptyMessage;
    private ImageView emptyImage;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created on the first non-empty load and reused after that; row clicks and editor callbacks
     * all index into its items list.
     */
    private FavoritoAdapter mAdapter;
    /**
     * The host activity, checked in onAttach; it is null after onDetach, and row taps then do
     * nothing.
     */
    private OnFavoritoInteractionListener listener;
    //endregion

    //region Methods
    private void stopRefreshing(){
        // Clears the spinner only if it is showing, so calling this after a load that was not
        // started by a pull has no effect.
        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
    }
    /**
     * position is the row index captured when the row was bound, and both callbacks below change
     * mAdapter.items at that index, so it must still point at the same account when the editor
     * reports back.
     */
    private void openEditor(final int position,PixBankAccount favoritoPix){
        PixFavoriteEditor.create(getActivity(), favoritoPix, new RequestListener(){

            @Override
            public void onRequestStart(PixBankAccount favoritoExcluido) {
                AnalyticsTracker.create(getActivity()).trackPixPayFavoriteDelete();
                // Removes the account at the tapped row; the full data-set change then rebinds
                // every visible row, so their click handlers pick up the shifted positions.
                mAdapter.items.remove(mAdapter.items.get(position));
                mAdapter.notifyDataSetChanged();
                // Switches to the empty panel when this was the last favorite.
                checkEmpty();

            }

            @Override
            public void onRequestEnd(PixBankAccount favoritoAtualizado) {
                AnalyticsTracker.create(getActivity()).trackPixPayFavoriteUpdate();
                // Copies each field from the edited account onto the existing row object instead
                // of replacing it, so the list keeps the same instance.
                mAdapter.items.get(position).setName(favoritoAtualizado.getName());
                // The holder document is stored already formatted as CPF or CNPJ by TextMasks; the
                // other fields are copied unchanged.
                mAdapter.items.get(position).setHolderDocument(TextMasks.formatCpfOrCnpj(favoritoAtualizado.getHolderDocument()));
                mAdapter.items.get(position).setIspbId(favoritoAtualizado.getIspbId());
                mAdapter.items.get(position).setInstitutionName(favoritoAtualizado.getInstitutionName());
                mAdapter.items.get(position).setInstitutionCode(favoritoAtualizado.getInstitutionCode());
                mAdapter.items.get(position).setAgency(favoritoAtualizado.getAgency());
                mAdapter.items.get(position).setAccount(favoritoAtualizado.getAccount());
                mAdapter.items.get(position).setAccountNumberDigit(favoritoAtualizado.getAccountNumberDigit());
                mAdapter.items.get(position).setAccountDigit(favoritoAtualizado.getAccountDigit());
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void error(String erro) {

            }
        }).show();
    }

    /**
     * Pull-to-refresh reruns the same request as the first load.
     */
    private void onRefresh(){
        loadFavorites();
    }

    private void loadFavorites() {
        try{
            // The request is built and started inside this try, so a failure while building it is
            // logged instead of crashing the screen; progressBar is passed only when no
            // pull-to-refresh is in progress, and null is passed otherwise.
            RequestManager.forWallet(getActivity(),
                    FavoritoModel.create(getActivity(), new JsonResultListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // In onSuccess the list is hidden and the empty panel is shown; the favorites
                    // themselves are read in onFailure below.
                    recyclerView.setVisibility(View.GONE);
                    stopRefreshing();
                    emptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(JSONObject jsonObject) {
                    // Any exception while parsing or updating views is logged, and whatever was on
                    // screen before stays there.
                    try {
                        stopRefreshing();
                        // A FavoritoPix field that is missing or JSON null means there are no
                        // favorites.
                        if (jsonObject.isNull("FavoritoPix")){
                            showEmptyState();
                            return;
                        }
                        JSONArray jsonArrayFavorito;

                        try{
                            // getJSONArray throws when the field is not an array, and that case is
                            // also treated as empty.
                            jsonArrayFavorito = jsonObject.getJSONArray("FavoritoPix");
                        }catch (Exception e){
                            showEmptyState();
                            return;
                        }

                        // An array with no elements ends here, before Gson is involved.
                        if (jsonArrayFavorito == null || jsonArrayFavorito.length() <= 0){
                            //Se o array vinher vazio
                            showEmptyState();
                            return;
                        }

                        // The TypeToken keeps the generic element type, so Gson builds
                        // PixBankAccount objects instead of maps.
                        Type itemType = new TypeToken<List<PixBankAccount>>() {
                        }.getType();

                        // favoritoPixes is replaced on every load, and the adapter is pointed at
                        // this new list below.
                        favoritoPixes = new Gson().fromJson(jsonArrayFavorito.toString(), itemType);

                        // Covers Gson returning null as well as an empty list.
                        if (favoritoPixes == null || favoritoPixes.size() <= 0){
                            //Se o array vier vazio
                            showEmptyState();
                            return;
                        }

                        // The first load creates and attaches the adapter; later loads swap its
                        // list and report a full change, so the RecyclerView keeps a single
                        // adapter.
                        if (mAdapter == null){
                            mAdapter = new FavoritoAdapter(favoritoPixes);
                            recyclerView.setAdapter(mAdapter);
                        }else{
                            // The adapter and favoritoPixes now share one list, so removals made
                            // through mAdapter.items show in both.
                            mAdapter.items = favoritoPixes;
                            mAdapter.notifyDataSetChanged();
                        }

                        // Reached only with at least one favorite, so the list replaces any
                        // earlier empty panel.
                        showList();

                    }catch (Exception e){
                        Log.e("PixPagamentoFavorito", "OnSucesso: ",e );
                        CrashlyticsLogger.logException(e);
                    }
                }
            })).executeWalletRequestWithBar(swipeRefresh.isRefreshing() ? null : progressBar);

        }catch (Exception e){
            Log.e("PixPagamentoFavorito", "onRequestFavorito: ", e);
            CrashlyticsLogger.logException(e);
        }
    }

    private void showEmptyState(){
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showList(){
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void setupViews(){
        try{
            // The same color is given three times, so every phase of the refresh spinner uses it.
            swipeRefresh.setColorSchemeResources(R.color.red_celcoin, R.color.red_celcoin, R.color.red_celcoin);
            swipeRefresh.setOnRefreshListener(()-> {onRefresh();});
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            emptyMessage.setText(getString(R.string.pix_favorito_empty_msg));
            emptyImage.setBackgroundResource(R.drawable.error_outline_24px_rounded);
        }catch (Exception e){
            CrashlyticsLogger.logException(e);
            Log.e("PixPagamentoFavorito", "InitAction: ", e);
        }
    }

    /**
     * Host activities must implement this, which onAttach enforces; a row tap passes its account
     * here.
     */
    public interface OnFavoritoInteractionListener{
        void onFavoritoSelected(PixBankAccount favoritoPix);
    }

    /**
     * Initial load, called from onActivityCreated; it takes the same path as a refresh.
     */
    private void requestFavorites() {
        loadFavorites();
    }

    /**
     * Views are found through the activity, not through the fragment's root view, so this works
     * only once the fragment's layout is part of the activity's hierarchy, which is why it runs
     * from onActivityCreated.
     */
    private void bindViews() {
        recyclerView = getActivity().findViewById(R.id.rv_favoritos);
        emptyView = getActivity().findViewById(R.id.rl_empty);
        emptyMessage = getActivity().findViewById(R.id.txt_empty_msg);
        emptyImage = getActivity().findViewById(R.id.img_empty);

        progressBar = getActivity().findViewById(R.id.progressbar);
        swipeRefresh = getActivity().findViewById(R.id.swipe_refresh_favoritos);
    }

    /**
     * Only moves to the empty state; the list is never shown again from here.
     */
    private void checkEmpty() {
        if (mAdapter.items.size() <= 0) {
            showEmptyState();
        }
    }
    //endregion

    //region Adapter
    public class FavoritoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected ArrayList<PixBankAccount> items;

        /**
         * Keeps the given list itself, not a copy, so changes made through items appear on the
         * next notify.
         */
        public FavoritoAdapter(ArrayList<PixBankAccount> items) {
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only one kind of holder is created in onCreateViewHolder, so this check passes for
            // every holder it makes.
            if (holder instanceof FavoritoViewHolder) {
                ((FavoritoViewHolder) holder).bind(position);
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds item views itself, while parent
            // still supplies the layout params.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pix_pagamento_favorito_item, parent, false);
            return new FavoritoViewHolder(itemView);
        }

        public class FavoritoViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            TextView nameView, institutionView, accountView, keyView;
            RelativeLayout editButton;

            public FavoritoViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.rl_favorito_item);
                nameView = itemView.findViewById(R.id.txt_favorito_nome);
                institutionView = itemView.findViewById(R.id.txt_favorito_instituicao);
                accountView = itemView.findViewById(R.id.txt_favorito_conta);
                keyView = itemView.findViewById(R.id.txt_favorito_chave);
                editButton= itemView.findViewById(R.id.btn_edit_favorito);
            }

            private void onItemClick(final int position,View view){
                // Taps are dropped once the fragment has been detached.
                if (listener != null) {
                    listener.onFavoritoSelected(items.get(position));
                }
            }

            private void onEditClick(final int position,View view){
                AnalyticsTracker.create(getActivity()).trackPixPayFavoriteEdit();
                // The editor's callbacks later change the row at this same position.
                openEditor(position,items.get(position));
            }


            /**
             * Any failure while filling the row is logged, and the row may stay partly filled,
             * since holders are recycled.
             */
            public void bind(final int position) {
                try{

                    nameView.setText(items.get(position).getName());

                    institutionView.setText(items.get(position).getInstitutionName());

                    // The agency is zero-padded to four digits, for example 12 becomes 0012; %04d
                    // needs an integer argument.
                    accountView.setText(getString(R.string.pix_favorito_agencia_conta,
                            String.format("%04d", items.get(position).getAgency()),
                            String.valueOf(items.get(position).getAccountNumberDigit())));

                    // Recycled holders may carry the previous row's visibility, so VISIBLE or GONE
                    // is set on every bind.
                    if (!TextUtils.isEmpty(items.get(position).getPixKey())) {
                        keyView.setVisibility(View.VISIBLE);

                        // Key type ids 1 to 5 pick a labelled string, with CPF, phone and CNPJ
                        // keys masked by TextMasks; any other id, including zero or a negative
                        // one, shows the key unchanged.
                        if (items.get(position).getPixKeyTypeId() > 0) {
                            if (items.get(position).getPixKeyTypeId() == 1) {
                                keyView.setText(getString(R.string.pix_favorito_chave_cpf,
                                        TextMasks.maskCpf(items.get(position).getPixKey())));
                            } else if (items.get(position).getPixKeyTypeId() == 2) {
                                keyView.setText(getString(R.string.pix_favorito_chave_telefone, TextMasks.formatPhone(items.get(position).getPixKey())));
                            } else if (items.get(position).getPixKeyTypeId() == 3) {
                                keyView.setText(getString(R.string.pix_favorito_chave_email, items.get(position).getPixKey()));
                            } else if (items.get(position).getPixKeyTypeId() == 4) {
                                keyView.setText(getString(R.string.pix_favorito_chave_evp, items.get(position).getPixKey()));
                            } else if (items.get(position).getPixKeyTypeId() == 5) {
                                keyView.setText(getString(R.string.pix_favorito_chave_cnpj, TextMasks.maskCnpj(items.get(position).getPixKey())));
                            } else {
                                keyView.setText(items.get(position).getPixKey());
                            }
                        } else {
                            keyView.setText(items.get(position).getPixKey());
                        }
                    } else {
                        keyView.setVisibility(View.GONE);
                    }

                    // The click lambdas capture the position at bind time and are replaced
                    // whenever the row is rebound, as happens after notifyDataSetChanged.
                    itemLayout.setOnClickListener((view)-> {onItemClick(position,view);});
                    editButton.setOnClickListener((view)-> {onEditClick(position,view);});

                }catch (Exception e){
                    Log.e("PixPagamentoFavorito", "bind: ", e);
                    CrashlyticsLogger.logException(e);
                }
            }
        }
    }
    //endregion

    //region Implementation
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.pix_pagamento_favorito_fragment,container,false) ;
    }

    /**
     * Setup happens here rather than in onCreateView because bindViews looks up views through the
     * activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must be bound before setupViews configures them and before the load
        // uses them; any exception skips the remaining steps and is logged, but the keyboard mode
        // below is still applied.
        try{
            AnalyticsTracker.create(getActivity()).trackPixPayKeyOption(getString(R.string.analytics_property_pix_pagar_chave_opcao_favorito));
            bindViews();
            setupViews();
            requestFavorites();
        }catch (Exception e){
            CrashlyticsLogger.logException(e);
            Log.e("PixPagamentoFavorito", "onActivityCreated: ",e );
        }
        //Mantem o teclado sempre oculto nesta tela
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching fails at once when the host does not implement the listener interface.
        if (context instanceof OnFavoritoInteractionListener) {
            listener = (OnFavoritoInteractionListener) context;
        } else {
            throw new RuntimeException("A activity deve implementar a interface " +
                    "PixPagamentoFavoritoFragment.onFavoritoInteractions");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Drops the view, adapter and list references; super.onDestroy is in finally so that it runs
     * even if this clearing throws.
     */
    @Override
    public void onDestroy() {
        try{
            listener = null;
            recyclerView = null;
            emptyView = null;
            favoritoPixes = null;
            progressBar = null;
            swipeRefresh = null;
            mAdapter = null;
            emptyMessage = null;
            emptyImage = null;
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            String complemento = ""; if(e.getMessage() != null) complemento = e.getMessage();
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + complemento);
        }finally {
            super.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so no row tap reaches the activity after detaching.
        listener = null;
        super.onDetach();
    }
    //endregion
}
