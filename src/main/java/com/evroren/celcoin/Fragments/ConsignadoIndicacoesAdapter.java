/*
 * Turns a list of Indicacao records into a collapsible list where each non-null record gives a
 * header row with its name, followed by a detail row with its status, bonus and date. The
 * constructor flattens the records into IndicacaoItem pairs and passes them to the
 * CollapsibleItemAdapter base. The view holders later read rows back from the base's visibleItems
 * by adapter position. Header items carry view type 1000 and detail items 1001, and
 * onCreateViewHolder and onBindViewHolder branch on those same codes.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class ConsignadoIndicacoesAdapter  extends CollapsibleItemAdapter<ConsignadoIndicacoesAdapter.IndicacaoItem> {


    /**
     * This keeps the caller's original list, including null entries.
     */
    public List<Indicacao> indicacoes;

    public ConsignadoIndicacoesAdapter(Context context, List<Indicacao>  items) {
        super(context);
        setItems(buildItems(items));
        indicacoes = items;
    }

    /**
     * Flattens the records into header/detail pairs in input order and skips null entries. For [A,
     * null, B] the result is A header, A detail, B header, B detail, four items in all. An empty
     * list yields no items, and a null list fails at size().
     */
    private List<IndicacaoItem> buildItems(List<Indicacao> indicacoes) {
        List<IndicacaoItem> result = new ArrayList<>();
        for (int i = 0; i < indicacoes.size(); i++) {
            Indicacao indicacao = indicacoes.get(i);
            if (indicacao != null) {
                IndicacaoItem parent = new IndicacaoItem(indicacao);
                result.add(parent);

                // each entry is followed by its sub-item row
                result.add(new IndicacaoItem(indicacao, ""));
            }
        }
        return result;
    }

    /**
     * Casts the holder by view type, so it relies on onCreateViewHolder having built the matching
     * holder class for the same code.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        switch (getItemViewType(position)) {

            case 1000:
                ((IndicacaoHeaderViewHolder) holder).bind(position);
                break;
            case 1001:
                ((SubItemViewHolder) holder).bindSubItem(position);
                // falls through: sub-item rows are bound a second time
            default:
                ((SubItemViewHolder) holder).bindSubItem(position);
                break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case 1000:
                return new IndicacaoHeaderViewHolder(inflateView(R.layout.fragment_consignado_indicacoes_item, parent));
            case 1001:
                return new SubItemViewHolder(inflateView(R.layout.consignado_lista_subitem_indicacoes, parent));
            default:
                return new ConsignadoIndicacoesAdapter.SubItemViewHolder(inflateView(R.layout.consignado_lista_subitem_indicacoes, parent));
        }
    }

    /**
     * Ties one Indicacao to a view type. Both constructors store the same record, so a header and
     * its detail row show the same entry. The String argument only selects the detail-row
     * constructor and is not stored.
     */
    public class IndicacaoItem extends ItemModel {
        Indicacao item;
        private IndicacaoItem(Indicacao i) {
            super(1000);
            this.item = i;
        }
        private IndicacaoItem(Indicacao i,String value) {
            super(1001);
            this.item = i;
        }
    }

    public class IndicacaoHeaderViewHolder extends CollapsibleItemAdapter.HeaderViewHolder {

        public TextView nameText;

        private IndicacaoHeaderViewHolder(View itemView) {
            super(itemView,
                    ((ImageView) itemView.findViewById(R.id.im_consignado_indicacoes_arrow)),
                    itemView.findViewById(R.id.rl_consignado_indicacoes_item));
            nameText = (TextView) itemView.findViewById(R.id.tv_consignado_nome_indicado);
            RelativeLayout rl = itemView.findViewById(R.id.rl_consignado_indicacoes_item);
        }

        /**
         * Runs the base header binding first, then reads the record from visibleItems, so the
         * position matches the rows on screen. A failure is logged and reported instead of thrown,
         * which leaves a recycled row's earlier name in place.
         */
        @Override
        public void bind(int position) {
            try {
                super.bind(position);
                Indicacao i = (ConsignadoIndicacoesAdapter.this.visibleItems.get(position).item);
                nameText.setText(i.getName());
            } catch (Exception e) {
                Log.e("ConsigIndicacoesRecicle", "bindHeader: ", e);
                CrashlyticsLogger.logException(e);
            }
        }
    }

    public class SubItemViewHolder extends ItemViewHolder {

        public LinearLayout subItemContainer;

        private SubItemViewHolder(View itemView) {
            super(itemView);
            subItemContainer = itemView.findViewById(R.id.sub_item_consignado_indicacoes);
        }

        /**
         * Rebuilds the detail view on every bind. The container is emptied first so a recycled
         * holder never shows an earlier record's detail, and a record with no name leaves the
         * container empty.
         */
        public void bindSubItem(int position) {
            try{
                subItemContainer.removeAllViews();
                Indicacao indicacao = visibleItems.get(position).item;

                if(indicacao == null) {
                    return;
                }

                if(indicacao.getName() == null){
                    return;
                }

                //Retrieve the LayoutInflater from the Context
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflating with a null root means layout parameters declared on the subitem
                // layout's root element are not applied when it is added to the container.
                View itemView = inflater.inflate(R.layout.fragment_consignado_indicacoes_subitem, null);

                itemView.setBackgroundColor(Color.parseColor("#ffffff"));

                TextView status = (TextView)itemView.findViewById(R.id.tv_consignado_indicacoes_subitem_status);
                TextView bonus = (TextView) itemView.findViewById(R.id.tv_consignado_indicacoes_subitem_bonus);
                TextView data = (TextView) itemView.findViewById(R.id.tv_consignado_indicacoes_subitem_data);

                    status.setText(indicacao.getStatus());
                    // The bonus is joined to the currency prefix by plain concatenation, with no
                    // spacing or number formatting.
                    bonus.setText("R$" + indicacao.getBonus());
                    data.setText(indicacao.getDate());

                subItemContainer.addView(itemView);

            }catch (Exception e)
            {
                Log.e("ConsigIndicacoesRecicle", "bindPerson: ", e);
                CrashlyticsLogger.logException(e);
            }

        }
    }
}
