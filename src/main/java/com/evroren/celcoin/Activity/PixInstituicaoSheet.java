package com.evroren.celcoin.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.ClassesAuxiliares.BottomSheetUtil;
import com.evroren.celcoin.ClassesAuxiliares.TextFormatter;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.TextMasks;
import app.session.RequestManager;
import app.model.InstituicaoModel;
import app.net.callbacks.JsonResultListener;
import app.net.callbacks.ValidationCallback;
import app.pix.favorite.BankInstitution;
import app.pix.favorite.BankList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom sheet that lists the institutions from the wallet service, filters them as the user
 * types, and hands the tapped one to the listener. The context must be an Activity, because show()
 * casts it to inflate the layout.
 */
public class PixInstituicaoSheet implements SearchView.OnQueryTextListener {
    private Context context;//Contexto
    private ValidationCallback listener;//Listner de classe
    private SearchView searchView;//View de busca
    private TextView emptyInstituicaoText;//Lista sem instituições após a busca
    private RecyclerView recyclerView;//RecyclerView de exibição da lista de instituições
    private TextView emptyMsgText;//Texto indicando que não há instituições
    private RelativeLayout emptyLayout;//View de emptyState
    private ImageView emptyImage;//ImageView de emptyState
    private ProgressBar progressBar;//Progressbar de carregamento
    private List<BankInstitution> instituicoes;//Lista de Instituições
    private BankList model = new BankList();//Model de Instituições
    private Dialog dialog;//Dialog
    private PixInstituicaoSheet.InstituicaoAdapter adapter;//Adapter das Instituições

    public PixInstituicaoSheet(Context context, ValidationCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query restores the full backup. Any other query is filtered again from
        // unfilteredList, not from the narrowed list on screen, so deleting characters widens the
        // results.
        if (newText.isEmpty()) {
            adapter.resetToOriginal();
        } else {
            // Se estiver filtrando, remove os itens nulos da lista original
            if (!newText.isEmpty()) {
                // Every null entry is dropped, as the filter reads each item.
                adapter.unfilteredList.removeAll(Collections.singleton(null));
            }
            List<BankInstitution> filteredList = filterInstituicoes(adapter.unfilteredList,newText);
            // Edits the adapter's list in place. That list is the same object as model.banks, so
            // updateVisibility sees the filtered count.
            adapter.updateItems(filteredList);
            adapter.notifyDataSetChanged();
            // Rolar para o topo para garantir que a lista filtrada seja exibida por inteiro
            recyclerView.scrollToPosition(0);
        }

        // Atualiza a visibilidade com base nos resultados
        updateVisibility();
        return false;
    }

    /**
     * model.banks and adapter.items are one list after loading, so a query with zero matches leads
     * to the empty search message, not the load-failure layout.
     */
    public void updateVisibility() {
        if (model.banks.size() == 0) {
            showEmptySearchState();
        } else {
            reset();
            emptyLayout.setVisibility(View.GONE);
            emptyInstituicaoText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void reset() {
    }

    //Adapter que exibe as Instituições e as envia ao listener quando clicadas
    public class InstituicaoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        //lista de itens a ser exibida
        protected List<BankInstitution> items;
        //lista original de itens para restauração
        protected List<BankInstitution> unfilteredList;
        //limita a quantidade de itens que o adapter pode exibir.
        private int maxItems = 50;

        /**
         * The given list is kept by reference, not copied. Only the backup is a copy.
         */
        public InstituicaoAdapter(List<BankInstitution> items) {
            this.items = items;
            backupItems();
        }

        //Verifica se algum item que está na nova lista não está na lista atual (this.items).
        //Se encontrar algum item que não esteja na lista atual, ele adiciona esses itens.
        private void addMissingItems(List<BankInstitution> newItems) {
            int targetLength = newItems.size();
            for (int i = 0; i < targetLength; i++) {
                BankInstitution item = newItems.get(i);
                if (!this.items.contains(item)) {
                    // Inserts at the index the item has in newItems. This runs after removals, so
                    // every index up to i is already filled and the insert cannot go past the end
                    // of the list.
                    addItem(i, item);
                }
            }
        }

        //Reordena os itens existentes para que correspondam à ordem da nova lista (newItems).
        // Itera sobre os itens de trás para frente (do último ao primeiro).
        // Se o item na posição i atual não corresponde ao item correspondente em newItems,
        // ele move o item existente para a posição correta.
        private void moveItems(List<BankInstitution> newItems) {
            int targetIndex;
            BankInstitution targetItem;
            int sourceIndex;

            // Runs after removal and insertion, so items then holds exactly the elements of
            // newItems and only their order still differs.
            for (int i = newItems.size() - 1; i >= 0; i--) {
                targetIndex = i;
                targetItem = newItems.get(targetIndex);
                sourceIndex = this.items.indexOf(targetItem);
                if (sourceIndex >= 0 && sourceIndex != targetIndex) {
                    moveItem(sourceIndex, targetIndex);
                }
            }
        }

        //Remove itens da lista atual que não estão presentes na nova lista (newItems).
        // Itera sobre a lista atual de trás para frente.
        // Se um item não estiver na nova lista, ele é removido.
        private void removeMissingItems(List<BankInstitution> newItems) {
            // Walks backwards so that removing index i does not shift the positions still to be
            // visited.
            for (int i = this.items.size() - 1; i >= 0; i--) {
                BankInstitution item = this.items.get(i);
                if (!newItems.contains(item)) {
                    removeItem(i);
                }
            }
        }

        // Adiciona um item específico à lista (items) na posição definida (position).
        // Após adicionar o item, ela notifica o RecyclerView sobre a inserção.
        public void addItem(int position, BankInstitution item) {
            this.items.add(position, item);
            this.notifyItemInserted(position);
        }

        // Este método ajusta a lista atual para corresponder exatamente à nova lista fornecida.
        public void updateItems(List<BankInstitution> newItems) {
            removeMissingItems(newItems);
            addMissingItems(newItems);
            moveItems(newItems);
        }

        // Move um item de uma posição para outra
        public void moveItem(int fromPosition, int toPosition) {
            BankInstitution model = this.items.remove(fromPosition);
            this.items.add(toPosition, model);
            this.notifyItemMoved(fromPosition, toPosition);
        }

        // Remove um item em uma posição específica e notifica o RecyclerView sobre a remoção.
        public BankInstitution removeItem(int position) {
            final BankInstitution model = this.items.remove(position);
            this.notifyItemRemoved(position);
            return model;
        }

        // Cria um backup da lista original (unfilteredList) para restauração
        public void backupItems() {
            // A copy, so later in-place edits to items do not reach the backup.
            this.unfilteredList = new ArrayList<>(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PixInstituicaoSheet.InstituicaoAdapter.InstituicaoViewHolder) {
                PixInstituicaoSheet.InstituicaoAdapter.InstituicaoViewHolder itemViewHolder = (PixInstituicaoSheet.InstituicaoAdapter.InstituicaoViewHolder) holder;
                itemViewHolder.bind(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.pix_pagamento_instituicao_item, parent, false);
            return new PixInstituicaoSheet.InstituicaoAdapter.InstituicaoViewHolder(view);

        }

        //Método que obtém a quantidade de itens que está sendo exibido pelo RecyclerView.
        // Ele verifica se o limite máximo de itens está sendo atingido e calcula o tamanho da lista.
        @Override
        public int getItemCount() {
            // Shows at most maxItems rows. With 120 institutions, only the first 50 are displayed,
            // although all 120 stay in the list and take part in filtering.
            final int count;
            if (items != null && items.size() > maxItems) {
                count = maxItems;
            } else {
                count = items == null ? 0 : items.size();
            }
            return count;
        }

        // Usa a posição como ID do item
        @Override
        public long getItemId(int position) {
            return position;
        }

        // Restaura a lista de itens (items) com os itens originais
        public void resetToOriginal() {
            if (this.items != null) {
                // items is cleared before the backup is checked. With an empty or null backup the
                // list ends up empty and the method returns without notifying.
                this.items.clear();
            }

            if (this.unfilteredList == null || this.unfilteredList.size() == 0) {
                return;
            }

            this.items.addAll(this.unfilteredList);
            this.notifyDataSetChanged();
        }


        public class InstituicaoViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;//Texto que exibe o nome da Instituição
            ImageView logoImage;//ImageView com a logo da Instituição
            RelativeLayout itemLayout;//Layout base
            ProgressBar progressBar;//Progressbar

            public InstituicaoViewHolder(View item) {
                super(item);
                itemLayout = item.findViewById(R.id.rl_instituicao_item);
                logoImage = item.findViewById(R.id.img_instituicao);
                nameText = item.findViewById(R.id.txt_instituicao);
                progressBar = item.findViewById(R.id.progressbar);
            }

            public void bind(int index) {
                try {
                    if (items.get(index) != null) {
                        if (!TextUtils.isEmpty(items.get(index).getName()))
                            nameText.setText(context.getString(R.string.pix_instituicao_nome_item, items.get(index).getIspb(), items.get(index).getName()));

                        // The listener captures index when the row is bound. The row is rebound
                        // whenever the list changes, which keeps the index in line with items.
                        itemLayout.setOnClickListener(view -> onItemClick(index, view));

                        if (!TextUtils.isEmpty(items.get(index).getImagePath())) {
                            AppUtils.loadImage(context, items.get(index).getImagePath(), logoImage, progressBar);
                        }
                    }
                } catch (Exception e) {
                    Log.e("PixInstituicao", "bind: ", e);
                    CrashlyticsLogger.logException(e);
                }
            }

            //Método para definir que ao ser clicado irá mandar a Instituição para o listener
            private void onItemClick(int index, View view) {
                if (listener != null) {
                    BankInstitution institution = null;
                    // When items is empty the index is looked up in unfilteredList instead. An
                    // index out of range is only logged, and nothing is sent.
                    if (!items.isEmpty()) {
                        try {
                            if (items.get(index) != null)
                                institution = items.get(index);
                        } catch (Exception e) {
                            Log.e("PixInstituicao", "bind: ", e);
                        }
                    } else {
                        try {
                            if (unfilteredList.get(index) != null)
                                institution = unfilteredList.get(index);
                        } catch (Exception e) {
                            Log.e("PixInstituicao", "bind: ", e);
                        }

                    }

                    if (institution != null) {
                        listener.onValidated(institution);
                    }

                    // The sheet closes after any tap once a listener is set, even if no
                    // institution was found. With no listener, the tap does nothing.
                    dialog.dismiss();
                }
            }
        }
    }

    //Método que filtra a lista com base na entrada inserida
    private List<BankInstitution> filterInstituicoes(List<BankInstitution> listInstituicoes, String query) {
        query = query.toLowerCase();
        String rawName;//Nome sem mascara
        String code;//Código com três dígitos
        String rawCodeName;//Código e nome sem mascara
        String ispb;//ISPB da instituição
        String rawIspbName;//ISPB e nome sem mascara
        List<BankInstitution> filteredList = new ArrayList<>();

        for (BankInstitution item : listInstituicoes) {

            rawName = TextMasks.stripFormatting(TextFormatter.normalize(item.getName().toLowerCase()));
            // The code is padded to three digits, so code 1 becomes "001" and a query of "001" or
            // "1" both match it.
            code = String.format("%03d", item.getCode());
            rawCodeName = TextMasks.stripFormatting(TextFormatter.normalize(code + rawName));
            ispb = item.getIspb();
            rawIspbName = TextMasks.stripFormatting(TextFormatter.normalize(ispb + rawName));
            // The query is normalized the same way as the names so that accents and mask
            // characters do not block a match. It is recomputed on every pass, but the result
            // stays the same after the first.
            query = TextMasks.stripFormatting(TextFormatter.normalize(query));

            // An item matches on its name, code, ISPB, or on code or ISPB followed directly by the
            // name. For example, "001banco" matches code 1 together with a name starting with
            // "banco".
            if (rawName.contains(query) || code.contains(query) || rawCodeName.contains(query) || ispb.contains(query) || rawIspbName.contains(query)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    // Método que fornece a instância da classe
    public static PixInstituicaoSheet newInstance(Context context, ValidationCallback listener) {
        return new PixInstituicaoSheet(context, listener);
    }

    //Método que define a visibilidade do EmptyState
    private void showEmptyState() {
        reset();
        recyclerView.setVisibility(View.GONE);
        emptyInstituicaoText.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showList() {
        reset();
        emptyLayout.setVisibility(View.GONE);
        emptyInstituicaoText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmptySearchState() {
        reset();
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        emptyInstituicaoText.setVisibility(View.VISIBLE);
    }

    public void show() {
        try {
            View view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.pix_pagamento_instituicao_bottomsheet, null);
            this.dialog = BottomSheetUtil.createBottomSheetWithCloseId(context, view, R.id.btn_close_dialog);
            searchView = view.findViewById(R.id.edt_pix_pesquisar_instituicao);
            recyclerView = view.findViewById(R.id.rv_instituicao);
            emptyLayout = view.findViewById(R.id.rl_empty);
            emptyImage = view.findViewById(R.id.img_empty);
            emptyMsgText = view.findViewById(R.id.txt_empty_msg);
            emptyInstituicaoText = view.findViewById(R.id.txt_empty_instituicao_msg);
            progressBar = view.findViewById(R.id.progressbar);

            emptyImage.setBackgroundResource(R.drawable.error_outline_24px_rounded);

            BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
            bottomSheetBehavior.setPeekHeight(100);
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setSkipCollapsed(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            emptyMsgText.setText(context.getString(R.string.pix_instituicao_empty_msg));

            recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            searchView.setOnQueryTextListener(this);

            // The adapter is attached before the request starts, so the success callback only has
            // to swap the list and notify.
            adapter = new PixInstituicaoSheet.InstituicaoAdapter(model.banks);
            recyclerView.setAdapter(adapter);

            loadInstituicoes();
        } catch (Exception e) {
            Log.e("PixInstituicao", "ShowInstituicao: ", e);
            CrashlyticsLogger.logException(e);
        }

    }

    //Carrega as Instituições vindas do serviço e exibe a lista ou o estado vazio
    private void loadInstituicoes() {
        RequestManager.forWallet(context, new InstituicaoModel(context, new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                showEmptyState();
            }

            @Override
            public void onFailure(JSONObject responseObject) {
                try {
                    // getJSONArray throws when the key is missing. That case is caught below and
                    // only logged, so the visible state does not change.
                    JSONArray jsonArray = responseObject.getJSONArray("InstituicaoISPB");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Type listType = new TypeToken<List<BankInstitution>>() {
                        }.getType();
                        instituicoes = new Gson().fromJson(jsonArray.toString(), listType);

                        if (instituicoes != null && instituicoes.size() > 0) {
                            // model.banks, adapter.items and instituicoes all point to the same
                            // list. The backup copy is taken right after, so it holds the full
                            // result.
                            model.banks = instituicoes;
                            adapter.items = model.banks;
                            adapter.backupItems();
                            adapter.notifyDataSetChanged();
                            showList();
                        } else {
                            showEmptyState();
                        }
                    } else {
                        showEmptyState();
                    }
                } catch (Exception e) {
                    Log.e("PixInstituicao", "OnSucesso: ", e);
                    CrashlyticsLogger.logException(e);
                }
            }
        })).executeWalletRequestWithBar(progressBar);
    }

}
