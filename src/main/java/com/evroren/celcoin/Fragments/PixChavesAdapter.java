/*
 * Collapsible list adapter that shows Pix keys grouped by key type. Each non-null KeyList becomes
 * two items: a header (view type 1000) that shows a type label, and a sub-item (1001) that
 * inflates one row per key, with the masked key, creation date, and share and delete buttons.
 * visibleItems, from the base adapter, maps positions to items, and a sub-item finds its group in
 * pixKeys by the KeyList they share. Share opens an ACTION_SEND chooser, and delete hands the key
 * to the RequestExecutor.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.celcoin.ClassesAuxiliares.CollapsibleItemAdapter;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.model.types.PixKeyType;
import app.network.DateUtils;
import app.network.TextMasks;
import app.session.AnalyticsTracker;
import app.net.callbacks.RequestExecutor;
import app.pix.ContaDestino;
import app.pix.KeyList;

import java.util.ArrayList;
import java.util.List;

public class PixChavesAdapter extends CollapsibleItemAdapter<PixChavesAdapter.ChaveItem> {

    /**
     * List as passed in; bindSubItems looks each group up here with indexOf at bind time.
     */
    public List<KeyList> pixKeys;
    /**
     * Receives delete requests; when null, the delete buttons do nothing.
     */
    public RequestExecutor chaveListener;

    /**
     * Null groups are skipped, and each other group adds a header and then a sub-item. For
     * example, 3 groups with one null give 4 items.
     */
    private List<ChaveItem> buildItems(List<KeyList> chaves) {
        List<ChaveItem> items = new ArrayList<>();

        for (int i = 0; i < chaves.size(); i++) {
            if (chaves.get(i) != null) {
                KeyList chaveKeys = chaves.get(i);
                ChaveItem item = new ChaveItem(chaveKeys);
                items.add(item);
                // The String argument only selects the 1001 constructor; its value is not stored.
                ChaveItem subItem = new ChaveItem(chaveKeys,"");
                items.add(subItem);
            }
        }

        return items;
    }

    /**
     * For phone keys, every occurrence of the txt_codigo_area_br resource text is removed before
     * sharing; other key types are shared unchanged. The chooser has no title.
     */
    private void shareChave(String copyText, String keyType) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String keyCopy;

        if (keyType.equalsIgnoreCase(PixKeyType.PHONE.getCode())){
             keyCopy = copyText.replace(context.getString(R.string.txt_codigo_area_br),"");
        } else {
             keyCopy = copyText;
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, keyCopy);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, null);
        context.startActivity(shareIntent);
    }

    public PixChavesAdapter(Context context, List<KeyList> chaves, RequestExecutor listener) {
        super(context);

        // buildItems does not read pixKeys, so it can run before the fields are assigned.
        setItems(buildItems(chaves));
        pixKeys = chaves;
        chaveListener = listener;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        // Type 1000 uses ChaveHeaderHolder; every other type is cast to ChaveSubItemHolder,
        // matching the holders built in onCreateViewHolder.
        switch (viewType) {
            case 1000:
                ((ChaveHeaderHolder)holder).bind(position);
                break;
            // bindSubItems clears the container first, so running it twice still leaves a single
            // set of rows.
            case 1001:
                ((ChaveSubItemHolder)holder).bindSubItems(position);
                // falls through: sub-items are bound again below
            default:
                ((ChaveSubItemHolder)holder).bindSubItems(position);
                break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types match the ChaveItem constructors: 1000 gives the header row and 1001 the
        // key list row. Unknown types also get a key list row.
        switch (viewType) {
            case 1000:
                return new ChaveHeaderHolder(inflateView(R.layout.fragment_pix_chave_item, parent));
            case 1001:
                return new ChaveSubItemHolder(inflateView(R.layout.lista_chaves_pix, parent));
            default:
                return new ChaveSubItemHolder(inflateView(R.layout.lista_chaves_pix, parent));
        }
    }

    /**
     * Both items of a group hold the same KeyList reference, which is how a sub-item finds its
     * group through indexOf.
     */
    public class ChaveItem extends CollapsibleItemAdapter.ItemModel {
        KeyList chave;

        private ChaveItem(KeyList chave) {
            super(1000);
            this.chave = chave;
        }

        private ChaveItem(KeyList chave, String data) {
            super(1001);
            this.chave = chave;
        }
    }

    public class ChaveHeaderHolder extends CollapsibleItemAdapter.HeaderViewHolder {
        public TextView tipoChaveText;

        private ChaveHeaderHolder(View view) {
            super(view,(ImageView)view.findViewById(R.id.im_chave_pix_arrow),
                    view.findViewById(R.id.rl_pix_chave_item));

            tipoChaveText = (TextView) view.findViewById(R.id.pix_configuracao_txt_tipo_chave);
            RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.rl_pix_chave_item);
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            // EVP, PHONE and EMAIL map to entries 3, 1 and 2 of pix_key_types_text, so a phone key
            // shows entry 1. Any other type, such as CPF, shows its raw code, which means the
            // indexes must follow the array's order.
            if (visibleItems.get(position).chave.getKeyType().equalsIgnoreCase(PixKeyType.EVP.getCode()))
                tipoChaveText.setText(context.getResources().getStringArray(R.array.pix_key_types_text)[3]);
            else if (visibleItems.get(position).chave.getKeyType().equalsIgnoreCase(PixKeyType.PHONE.getCode()))
                tipoChaveText.setText(context.getResources().getStringArray(R.array.pix_key_types_text)[1]);
            else if (visibleItems.get(position).chave.getKeyType().equalsIgnoreCase(PixKeyType.EMAIL.getCode()))
                tipoChaveText.setText(context.getResources().getStringArray(R.array.pix_key_types_text)[2]);
            else {
                tipoChaveText.setText(visibleItems.get(position).chave.getKeyType());
            }
        }
    }

    public class ChaveSubItemHolder extends CollapsibleItemAdapter<ChaveItem>.ItemViewHolder {
        public LinearLayout container;

        private ChaveSubItemHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.sub_item_chave_pix);
        }

        /**
         * The row's own key list is looked up in pixKeys, so it matches whichever groups are open.
         * Any failure is logged and leaves the row empty.
         */
        public void  bindSubItems(final int position) {
            try {
                // If the group is not found, indexOf gives -1 and the get below throws, which the
                // catch handles.
                int adaptedPosition = pixKeys.indexOf(visibleItems.get(position).chave);
                // Cleared before adding, so a recycled holder does not pile new rows on top of old
                // ones.
                container.removeAllViews();

                KeyList keyItem = pixKeys.get(adaptedPosition);
                // A group with null keys leaves the row empty.
                if (keyItem == null || keyItem.getKeys() == null) {
                    return;
                }

                final List<ContaDestino> keyItems = keyItem.getKeys();
                int count = keyItems.size();
                for (int i = 0;i < pixKeys.get(adaptedPosition).getKeys().size();i++){
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // The row is inflated with no parent, so layout attributes on its XML root are
                    // not applied.
                    final View childView = inflater.inflate(R.layout.fragment_pix_chave_layout,null);
                    childView.setBackgroundColor(Color.parseColor("#ffffff"));

                    final RelativeLayout btnExcluir = (RelativeLayout) childView.findViewById(R.id.pix_chave_btn_excluir);
                    RelativeLayout btnCopiar = (RelativeLayout) childView.findViewById(R.id.pix_chave_btn_compartilhar);
                    TextView chaveText = (TextView) childView.findViewById(R.id.pix_configuracao_tv_chave);
                    TextView dataCriacao = (TextView) childView.findViewById(R.id.pix_configuracao_tv_data_criacao);

                    // For phone keys, the first three characters are dropped before formatting, so
                    // "+5511987654321" is formatted from "11987654321". CPF and CNPJ keys are
                    // masked, and other keys are shown as stored.
                    if (pixKeys.get(adaptedPosition).getKeyType().equalsIgnoreCase(PixKeyType.PHONE.getCode()))
                        chaveText.setText(TextMasks.formatPhone(keyItems.get(i).getKey().substring(3)));
                    else if(pixKeys.get(adaptedPosition).getKeyType().equalsIgnoreCase(PixKeyType.CPF.getCode()))
                        chaveText.setText(TextMasks.maskCpf(keyItems.get(i).getKey()));
                    else if (pixKeys.get(adaptedPosition).getKeyType().equalsIgnoreCase(PixKeyType.CNPJ.getCode()))
                        chaveText.setText(TextMasks.maskCnpj(keyItems.get(i).getKey()));
                    else{
                        chaveText.setText(keyItems.get(i).getKey());
                    }
                    // The creation date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown
                    // as dd/MM/yyyy HH:mm:ss through DateUtils.convertDateFormatUtc.
                    dataCriacao.setText(DateUtils.convertDateFormatUtc(keyItems.get(i).getCreationDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy HH:mm:ss"));

                    // The tag carries this row's key, so the shared handler shape can tell which
                    // ContaDestino was tapped.
                    btnCopiar.setTag(keyItems.get(i));
                    btnCopiar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The group is read at click time from the holder's current adapter
                            // position, not from the position at bind time.
                            KeyList keys = visibleItems.get(getAdapterPosition()).chave;
                            ContaDestino selectItem = (ContaDestino)v.getTag();
                            AnalyticsTracker.create(context).trackPixShareKey();
                            shareChave(selectItem.getKey(),keys.getKeyType());
                        }
                    });

                    btnExcluir.setTag(keyItems.get(i));
                    // Captured copy of the loop index; the third argument passed to initiate is
                    // the same ContaDestino as the tag.
                    final int finalI = i;
                    btnExcluir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyList keys = visibleItems.get(getAdapterPosition()).chave;
                            ContaDestino selectItem = (ContaDestino) v.getTag();

                            if(chaveListener!=null)
                                chaveListener.initiate(selectItem,keys.getKeyType(),keyItems.get(finalI));
                        }
                    });

                    container.addView(childView);
                }
            } catch (Exception e) {
                Log.e("ChavePixRecicle","bind: ",e);
                CrashlyticsLogger.logException(e);
            }
        }
    }
}
