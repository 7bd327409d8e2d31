/*
 * Turns a list of pending deposits into a collapsible list with two rows per deposit. buildItems
 * wraps each non-null deposit once as a header item and once as a tracking item, and both point at
 * the same PendingDeposit. onCreateViewHolder picks the layout by item type, and onBindViewHolder
 * hands the position to the matching holder, which reads its deposit back from visibleItems at
 * that position. The header holder shows the date, amount, description, status text, color and
 * icon, plus an optional cancellation reason. The tracking holder rebuilds its vertical list of
 * tracking entries on every bind, and status words map to colors and icons case-insensitively,
 * with a fallback for anything else.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evroren.celcoin.ClassesAuxiliares.CollapsibleItemAdapter;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model2.DepositTracking;
import app.model2.PendingDeposit;
import app.network.CurrencyFormatter;

import java.util.ArrayList;
import java.util.List;

public class DepositoAdapter extends CollapsibleItemAdapter<DepositoAdapter.DepositoItem> {

    /**
     * View-type codes for the two item kinds; DepositoItem passes them to ItemModel and the
     * switches in onCreateViewHolder and onBindViewHolder branch on them, so they must stay
     * distinct.
     */
    private final int TRACKING_HEADER = 1001;
    private final int ITEM_HEADER_VIEW_TYPE = 1000;

    /**
     * Reference to the list passed to the constructor, not a copy.
     */
    private final ArrayList<PendingDeposit> deposits;

    /**
     * The same list is kept in deposits, so it must not be mutated independently of the items built
     * here.
     */
    DepositoAdapter(Context context, ArrayList<PendingDeposit> listCancelamentos, DepositoPendenteFragment.DepositActionListener depositActionListener) {

        super(context);
        // Items are built from the list before it is stored; null entries are dropped there, so
        // item positions do not line up with list indices.
        setItems(buildItems(listCancelamentos));
        deposits = listCancelamentos;
    }

    /**
     * Maps a status word to a color, ignoring case: "PENDENTE" and any unrecognised word both give
     * color_primary, "cancelado" gives red and "liberado" gives green. The status must not be
     * null, since equalsIgnoreCase is called on it.
     */
    private int statusColor(String status) {
        int idRecurso = R.color.color_primary;
        if (status.equalsIgnoreCase("pendente")) {
            idRecurso = R.color.color_primary;
        } else if (status.equalsIgnoreCase("cancelado")) {
            idRecurso = R.color.red_celcoin;
        } else if (status.equalsIgnoreCase("liberado")) {
            idRecurso = R.color.green_app_2;
        }

        return androidx.core.content.ContextCompat.getColor(this.context, idRecurso);
    }


    /**
     * Uses the same status matching as statusColor but returns the header icon; an unrecognised
     * status falls back to the broken-image drawable.
     */
    private int statusIcon(String status) {
        int idRecurso = R.drawable.ic_broken_image_black_36dp;
        if (status.equalsIgnoreCase("pendente")) {
            idRecurso = R.drawable.circular_clock;
        } else if (status.equalsIgnoreCase("cancelado")) {
            idRecurso = R.drawable.close_circular_button;
        } else if (status.equalsIgnoreCase("liberado")) {
            idRecurso = R.drawable.aprove_circular_button;
        }
        return idRecurso;
    }

    // cada deposito gera um item de cabecalho seguido de um item de tracking
    private List<DepositoItem> buildItems(ArrayList<PendingDeposit> response) {
        List<DepositoItem> items = new ArrayList<>();
        DepositoAdapter.DepositoItem item = null;
        PendingDeposit deposito;

        // Example: [A, null, B] gives four items (header A, tracking A, header B, tracking B); the
        // null entry adds nothing.
        for (int i = 0; i < response.size(); i++) {
            deposito = response.get(i);
            if (deposito == null) continue;

            item = new DepositoItem(deposito);
            items.add(item);


            // The empty string only selects the tracking constructor; its value is ignored.
            item = new DepositoItem(deposito, "");
            items.add(item);
        }
        return items;
    }

    @Override
    public void onBindViewHolder(CollapsibleItemAdapter.ItemViewHolder holder, int position) {

        // Header rows go to DepositoViewHolder.bind; every other type, tracking rows included, is
        // bound as a TrackingViewHolder, which matches the holders created in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case TRACKING_HEADER:
                ((TrackingViewHolder) (ItemViewHolder) holder).bindTracking(position);
            default:
                ((TrackingViewHolder) (ItemViewHolder) holder).bindTracking(position);
                break;
            case ITEM_HEADER_VIEW_TYPE:
                ((DepositoViewHolder) holder).bind(position);
                break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only ITEM_HEADER_VIEW_TYPE gets the deposit card layout; any other code, including
        // TRACKING_HEADER, gets the tracking layout, so the casts in onBindViewHolder hold.
        switch (viewType) {
            default:
                return new TrackingViewHolder(inflateView(R.layout.deposito_tracking, parent));
            case TRACKING_HEADER:
                return new TrackingViewHolder(inflateView(R.layout.deposito_tracking, parent));
            case ITEM_HEADER_VIEW_TYPE:
                return new DepositoViewHolder(inflateView(R.layout.deposito_item, parent));
        }
    }

    /**
     * Header row of a deposit; the collapse behaviour comes from HeaderViewHolder, which is given
     * the arrow image and the tracking region in the constructor.
     */
    public class DepositoViewHolder extends HeaderViewHolder {

        public TextView dateText;
        public TextView valueText;
        public TextView descriptionText;
        public TextView cancelText;
        public TextView statusText;
        public ImageView iconView;
        CardView card;
        public RelativeLayout itemLayout;

        @Override
        public void bind(int position) {
            // The base bind runs before the fields are filled in.
            super.bind(position);
            // Deposit type 1 labels its date with the due-date string, and any other type uses the
            // generation-date string; both format the same getDate() value.
            if(visibleItems.get(position).item.getDepositType() == 1) {
                    dateText.setText(String.format(context.getResources().getString(R.string.deposito_data_vencimento), visibleItems.get(position).item.getDate()));
                } else {
                    dateText.setText(String.format(context.getResources().getString(R.string.deposito_data_geracao), visibleItems.get(position).item.getDate()));
            }

            descriptionText.setText(visibleItems.get(position).item.getDescription());
            iconView.setImageResource(AppUtils.getDepositIcon(context, visibleItems.get(position).item.getDepositType(), visibleItems.get(position).item.getBankId()));
            // The amount gets a fixed "R$ " prefix and is colored by status, so a cancelled
            // deposit shows its value in red.
            valueText.setText("R$ " + CurrencyFormatter.formatCurrency(visibleItems.get(position).item.getAmount()));
            valueText.setTextColor(DepositoAdapter.this.statusColor(visibleItems.get(position).item.getDepositStatus()));
            String status = visibleItems.get(position).item.getDepositStatus();

            // Reasons that are empty or the literal text "null" show no cancellation line. The
            // view is hidden first and only made visible when a reason is present.
            cancelText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(visibleItems.get(position).item.getStatusReason())) {
                if (!visibleItems.get(position).item.getStatusReason().contentEquals("null")) {
                    cancelText.setVisibility(View.VISIBLE);
                    cancelText.setText(String.format(context.getResources().getString(R.string.deposito_motivo_cancelamento), visibleItems.get(position).item.getStatusReason()));
                }
            }

            statusText.setText(status);
            statusText.setTextColor(statusColor(visibleItems.get(position).item.getDepositStatus()));
            // This is set after the deposit-type icon above, so the status icon is the one
            // displayed.
            iconView.setImageResource(statusIcon(visibleItems.get(position).item.getDepositStatus()));

            if (visibleItems.get(position).item != null) {
                // A deposit whose trackings are null hides the tracking region; that region is the
                // same view handed to HeaderViewHolder as its expandable part.
                if (visibleItems.get(position).item.getTrackings() == null)
                    itemLayout.setVisibility(View.GONE);
            }
        }

        private DepositoViewHolder(View view) {
            // The arrow and the tracking RelativeLayout are looked up here and passed to the base
            // class; itemLayout below refers to that same tracking view.
            super(view,
                    (ImageView) view.findViewById(R.id.im_deposito_item_arrow),
                    (RelativeLayout) view.findViewById(R.id.rl_deposito_tracking_item));

            dateText = (TextView) view.findViewById(R.id.deposito_txt_data);
            valueText = (TextView) view.findViewById(R.id.deposito_txt_valor);
            descriptionText = (TextView) view.findViewById(R.id.deposito_txt_descricao);
            cancelText = (TextView) view.findViewById(R.id.deposito_txt_motivo_cancelamento);
            statusText = (TextView) view.findViewById(R.id.deposito_txt_status_deposito);
            iconView = (ImageView) view.findViewById(R.id.deposito_image_item);
            card = (CardView) view.findViewById(R.id.cd_deposito_item);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_deposito_tracking_item);

            card.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PendingDeposit deposit = visibleItems.get(getAdapterPosition()).item;
                }
            });
        }
    }

    /**
     * Row placed after each header; it owns a LinearLayout that receives one inflated child per
     * tracking entry.
     */
    public class TrackingViewHolder extends ItemViewHolder {

        public LinearLayout trackingContainer;

        /**
         * The deposit of a tracking row is read from the visible item at that position, since each
         * deposit takes two rows.
         */
        public void bindTracking(int position) {
            // Holders are reused, so old tracking rows are removed before anything else; the early
            // returns below therefore leave the container empty rather than showing a previous
            // deposit's entries.
            trackingContainer.removeAllViews();

            PendingDeposit deposit = visibleItems.get(position).item;

            if (deposit == null)
                return;

            if (deposit.getTrackings() == null)
                return;

            List<DepositTracking> trackings = deposit.getTrackings();
            // Index of the last entry, whose separator is hidden: with three trackings it is 2, so
            // rows 0 and 1 keep their separators. An empty list gives -1 and the loop adds
            // nothing.
            int ultimoTracking = trackings.size() - 1;

            for (int i = 0; i < trackings.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Each entry is inflated without a parent and attached by addView at the end of
                // the iteration.
                View layout = inflater.inflate(R.layout.deposito_tracking_item, null);

                layout.setBackgroundColor(Color.parseColor("#ffffff"));

                TextView tituloTracking = (TextView) layout.findViewById(R.id.deposito_tracking_titulo);
                TextView descricaoTracking = (TextView) layout.findViewById(R.id.deposito_tracking_descricao);
                TextView dataTracking = (TextView) layout.findViewById(R.id.deposito_tracking_data);
                ImageView iconDeposit = (ImageView) layout.findViewById(R.id.deposito_image_tracking);
                LinearLayout trackingDetail = (LinearLayout) layout.findViewById(R.id.deposito_ll_traking_image);
                View separator = (View) layout.findViewById(R.id.separator_tracking);

                tituloTracking.setText(trackings.get(i).getDescription());
                // The observation text is parsed as HTML, so markup in it is rendered rather than
                // shown literally.
                descricaoTracking.setText(Html.fromHtml(trackings.get(i).getObservation()));
                dataTracking.setText(trackings.get(i).getInclusionDate());
                iconDeposit.setImageResource(trackingIcon(trackings.get(i).getStatusId()));

                if (i == ultimoTracking) {
                    separator.setVisibility(View.GONE);
                }

                trackingContainer.addView(layout);
            }

        }

        /**
         * Matches a tracking status id against the PENDING, APPROVED and CANCELED codes of
         * AppUtils.DepositStatusType; any other id gets the broken-image drawable.
         */
        private int trackingIcon(int tipoTracking) {

            int ret;

            if (tipoTracking == (AppUtils.DepositStatusType.PENDING.getCode())) {
                ret = R.drawable.exclamation_sign_in_a_circle_filled;
            } else if (tipoTracking == (AppUtils.DepositStatusType.APPROVED.getCode())) {
                ret = R.drawable.aprove_circular_filled;
            } else if (tipoTracking == (AppUtils.DepositStatusType.CANCELED.getCode())) {
                ret = R.drawable.close_circular_button_filled;
            } else {
                ret = R.drawable.ic_broken_image_black_36dp;
            }

            return ret;
        }

        private TrackingViewHolder(View itemView) {
            super(itemView);
            trackingContainer = (LinearLayout) itemView.findViewById(R.id.sub_item);
        }
    }

    /**
     * List entry wrapping a deposit; the constructor used decides the view type, and both kinds
     * for one deposit share the same PendingDeposit.
     */
    public class DepositoItem extends ItemModel {
        PendingDeposit item;

        private DepositoItem(PendingDeposit tracking) {
            super(ITEM_HEADER_VIEW_TYPE);
            this.item = tracking;

        }

        private DepositoItem(PendingDeposit item, String retorno) {
            super(TRACKING_HEADER);
            this.item = item;

        }
    }

}
