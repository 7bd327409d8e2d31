/*
 * RecyclerView adapter that lists operator types, each row showing a title and a panel of operator
 * entries that can be opened and closed. Every bind clears the row's panel and inflates one entry
 * per operator. Each entry gets an image URL made absolute, a name, a description and a cashback
 * percentage that falls back to session-wide values. Tapping an entry with a positive id starts an
 * activity for that operator, while tapping the row header toggles the panel. The constructor flag
 * opens every panel when its holder is created.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model2.OperatorInfo;
import app.pix.favorite.OperatorType;
import app.session.SessionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OperatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; a null list shows zero rows.
     */
    protected ArrayList<OperatorType> operators;

    /**
     * Read only in the holder constructor, so it sets the initial panel state of newly created
     * holders.
     */
    protected boolean expanded;

    /**
     * Used to inflate the entry views and to start the recharge activity from a click.
     */
    private Context context;

    public OperatorAdapter(Context context, ArrayList<OperatorType> items, boolean expanded) {
        this.context = context;
        operators = items;
        this.expanded = expanded;
    }

    @Override
    public int getItemCount() {
        return operators == null ? 0 : operators.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof OperatorViewHolder) {
            ((OperatorViewHolder) holder).bind(position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tipo_operadora_item, parent, false);
        return new OperatorViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the item if the list changes.
        return position;
    }

    public class OperatorViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        View icon;
        RelativeLayout itemLayout;
        LinearLayout subItemsPanel;

        /**
         * Keeps at most one decimal and drops a trailing zero: 5.0 prints as "5" and 12.5 as
         * "12.5".
         */
        DecimalFormat priceFormat = new DecimalFormat("#.#");

        private OperatorViewHolder(View view) {

            super(view);

            icon = view.findViewById(R.id.im_tipo_operadora);

            title = (TextView) view.findViewById(R.id.txt_tipo_operadora);

            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_tipo_operadora_item);

            subItemsPanel = (LinearLayout) view.findViewById(R.id.sub_item_tipo_operadora);

            // Only the first state is set here; bind never resets visibility, so a recycled holder
            // keeps whatever open or closed state its last toggle left.
            if (expanded)
                showSubItems();

        }

        private void toggleSubItems(View view) {

            // The current visibility decides the direction, and the helper animates the icon to
            // match.
            if (subItemsPanel.getVisibility() == View.VISIBLE) {
                ActivityHelper.collapse(icon);
                subItemsPanel.setVisibility(View.GONE);
            } else {

                ActivityHelper.expand(icon);
                subItemsPanel.setVisibility(View.VISIBLE);

            }

        }

        private void onOperatorClick(OperatorInfo operator, View view) {

            // Entries whose id is zero or negative react to no tap.
            if (operator.getId() > 0) {

                // The activity is found by this action string, with the operator carried in the
                // "operadora" extra.
                Intent intent = new Intent("RECARGA_GENERICA_VALORES");
                intent.putExtra("operadora", operator);
                context.startActivity(intent);

            }

        }

        public void showSubItems() {
            ActivityHelper.showExpanded(icon, 0);
            subItemsPanel.setVisibility(View.VISIBLE);
        }

        public void bind(int position) {

            try {

                title.setText(operators.get(position).getName());

                // The header listener is replaced on each bind, so it always acts on this holder's
                // own panel.
                itemLayout.setOnClickListener(view -> toggleSubItems(view));

                // Rebinding a recycled holder would otherwise stack a second set of entries under
                // the old ones.
                subItemsPanel.removeAllViews();

                OperatorType op = operators.get(position);

                // A null type or an empty operator list leaves the panel empty, with only the
                // title shown.
                if (op != null && op.getOperators() != null && op.getOperators().size() > 0) {

                    List<OperatorInfo> models = op.getOperators();

                    for (int i = 0; i < operators.get(position).getOperators().size(); i++) {

                        final OperatorInfo operator = models.get(i);

                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated without a parent, so the root's XML layout params are not
                        // applied when the view is added to the panel.
                        View inflatableView = inflater.inflate(R.layout.asset_operadora_item, null);
                        inflatableView.setBackgroundColor(Color.parseColor("#ffffff"));

                        RelativeLayout itemLayout = (RelativeLayout) inflatableView.findViewById(R.id.btn_asset_operadora_item);
                        ProgressBar progressBar = (ProgressBar) inflatableView.findViewById(R.id.progressImagem);
                        ImageView imageView = (ImageView) inflatableView.findViewById(R.id.img_asset_operadora);
                        TextView title = (TextView) inflatableView.findViewById(R.id.txt_asset_operadora_nomeDisplay);
                        TextView description = (TextView) inflatableView.findViewById(R.id.txt_asset_operadora_descricaoMenu);
                        TextView cashback = (TextView) inflatableView.findViewById(R.id.txt_asset_operadora_valorDescontoDisplay);

                        // URLs relativas recebem o endereço base
                        String imageURL = models.get(i).getImageUrl();
                        if (imageURL.indexOf("http://") != 0 && imageURL.indexOf("https://") != 0) {
                            imageURL = AppUtils.BASE_URL + imageURL;
                        }

                        AppUtils.loadImage(context, imageURL, imageView, progressBar);

                        title.setText(operator.getDisplayName());

                        description.setText(operator.getDescription());

                        // The discount is a fraction, so 0.05 becomes 5.0, which is the number the
                        // label shows.
                        double percentual = operator.getDiscount() * 100;

                        // sem desconto próprio, usa o percentual padrão da sessão
                        if (percentual == 0) {

                            // Category is tested before the id, so a category-2 operator takes the
                            // gift card value even when its id is 2128.
                            if (operator.getCategory() == 2)
                                percentual = SessionManager.giftCardCashback;
                            else if (operator.getId() == 2128)
                                percentual = SessionManager.specialOperatorCashback;
                            else
                                percentual = SessionManager.defaultCashback;

                        }

                        // For example, 5.0 shows as "5%" and 2.5 as "2.5%".
                        cashback.setText(priceFormat.format(percentual) + "%");

                        // Each entry captures its own final operator, so every tap opens the entry
                        // it belongs to.
                        itemLayout.setOnClickListener((view) -> onOperatorClick(operator, view));

                        subItemsPanel.addView(inflatableView);
                    }

                }

            } catch (Exception e) {
                // A failure stops building the rest of this row's panel, but entries already added
                // stay visible.
                Log.e("RecargaGenerica", "bind: ", e);
            }

        }

    }

}
