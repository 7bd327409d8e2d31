/*
 * Builds a collapsible list of partner products in which each product is shown as a header row
 * followed by a content row, and the base adapter decides which rows are currently visible. View
 * types 1000 and 1001 mark the two kinds of row. onCreateViewHolder picks a holder for each type,
 * and each holder's bind reads its product from visibleItems at the position it is given. Tapping
 * the button on a header passes that row's product to the listener supplied to the constructor.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.celcoin.ClassesAuxiliares.CollapsibleItemAdapter;
import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.pix.favorite.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductPartnerAdapter extends CollapsibleItemAdapter<ProductPartnerAdapter.ProductItem> {

    /**
     * May be null; clicks on a header button are then ignored.
     */
    private final ProdutoParceiroFragment.OnProductSelectedListener listener;

    public class ProductItem extends CollapsibleItemAdapter.ItemModel {

        ProductInfo product;

        /**
         * Header row with view type 1000, which onCreateViewHolder turns into a ProductViewHolder.
         */
        private ProductItem(ProductInfo product) {
            super(1000);

            this.product = product;
        }

        /**
         * Content row with view type 1001. The content argument is not kept, so the row's text
         * comes from the product's own description.
         */
        private ProductItem(ProductInfo product, String content) {
            super(1001);

            this.product = product;
        }
    }

    ProductPartnerAdapter(Context context, ArrayList<ProductInfo> products, ProdutoParceiroFragment.OnProductSelectedListener listener) {
        super(context);

        // Items are built before the listener is assigned; buildItems does not touch the listener.
        setItems(buildItems(products));
        this.listener = listener;
    }

    private List<ProductItem> buildItems(ArrayList<ProductInfo> products) {
        List<ProductItem> result = new ArrayList<>();

        for (int i = 0; i < products.size(); i++) {
            ProductInfo product = products.get(i);

            // Null products are skipped, so every item built here carries a product. For example,
            // three products with one null among them give four rows: header and content for each
            // of the other two.
            if (product == null) {
                continue;
            }

            result.add(new ProductItem(product));
            result.add(new ProductItem(product, ""));

        }

        return result;
    }

    @Override
    public CollapsibleItemAdapter<ProductItem>.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1000: {
                return new ProductViewHolder(inflateView(R.layout.produtoparceiro_item_fragment, parent));
            }

            case 1001: {
                return new ContentViewHolder(inflateView(R.layout.produtoparceiro_item_content_fragment, parent));
            }

            // Any unknown view type falls back to the content layout and holder.
            default: {
                return new ContentViewHolder(inflateView(R.layout.produtoparceiro_item_content_fragment, parent));
            }
        }
    }

    @Override
    public void onBindViewHolder(CollapsibleItemAdapter.ItemViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1000: {
                ((ProductViewHolder) holder).bind(position);

                break;
            }

            case 1001: {
                // sem break: segue também para o default
                ((ContentViewHolder) holder).bind(position);
            }

            default: {
                ((ContentViewHolder) holder).bind(position);

                break;
            }
        }
    }

    public class ProductViewHolder extends CollapsibleItemAdapter.HeaderViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView valueView;

        View itemButton;

        @Override
        public void bind(final int position) {
            super.bind(position);

            // toUpperCase() with no argument uses the device's default locale, so the title's
            // casing can differ between locales.
            titleView.setText(visibleItems.get(position).product.getTitle().toUpperCase());
            subtitleView.setText(visibleItems.get(position).product.getCategory());
            // The amount is shown as text formatted by CurrencyFormatter rather than as the raw
            // value.
            valueView.setText(CurrencyFormatter.format(visibleItems.get(position).product.getAmount()));
        }

        private ProductViewHolder(View customView) {
            super(customView, (ImageView) customView.findViewById(R.id.im_produto_parceiro_item_arrow),
                    (RelativeLayout) customView.findViewById(R.id.rl_produto_parceiro_item_arrow));

            titleView = (TextView) customView.findViewById(R.id.produto_parceiro_opc_item_titulo);
            subtitleView = (TextView) customView.findViewById(R.id.produto_parceiro_opc_item_subtitulo);
            valueView = (TextView) customView.findViewById(R.id.produto_parceiro_opc_item_desc_valor);

            itemButton = customView.findViewById(R.id.produto_parceiro_btn_item);
            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read when the click happens, so the product matches
                    // the row's current place in the visible list, not the position it was bound
                    // at.
                    ProductInfo product = visibleItems.get(getAdapterPosition()).product;

                    if(listener != null) {
                        listener.onProductSelected(product);
                    }
                }
            });
        }
    }

    public class ContentViewHolder extends CollapsibleItemAdapter<ProductItem>.ItemViewHolder {

        TextView descriptionView;

        public void bind(final int position) {
            // Content rows read from visibleItems, so position refers to the currently visible
            // list, not to items.
            if(visibleItems.get(position).product != null)
                descriptionView.setText(Html.fromHtml(visibleItems.get(position).product.getDescription()));
            else
                descriptionView.setText(context.getResources().getString(R.string.produto_sem_detalhe));
        }

        private ContentViewHolder(View customView) {
            super(customView);

            // The description view is looked up once here and then reused on every bind.
            descriptionView = (TextView) customView.findViewById(R.id.cartao_txt_descricao_item_content);
        }
    }
}
