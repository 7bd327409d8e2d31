/*
 * Shows a list of LocationItem rows, each inflated from rede_cencoin_list_item with a title,
 * description and distance. A tap on a row reports that row's item to the listener given at
 * construction. All rows use one view type, so every holder is an ItemViewHolder.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;

import app.model2.LocationItem;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link LocationItem}.
 */
public class RedeCencoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder > {

    /**
     * The list passed to the constructor is held by reference; the adapter only reads it.
     */
    private List<LocationItem> items;
    private final OnItemClickListener listener;

    public RedeCencoinAdapter(List<LocationItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rede_cencoin_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Holders come only from onCreateViewHolder, so this check always passes with the single
        // view type.
        if(viewHolder instanceof ItemViewHolder){
            ((ItemViewHolder) viewHolder).bind(items.get(position), listener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleText;
        public final TextView descriptionText;
        public final TextView distanceText;
        public LocationItem item;

        public ItemViewHolder(View view) {
            super(view);
            rootView = view;
            titleText = (TextView) view.findViewById(R.id.title_text);
            descriptionText = (TextView) view.findViewById(R.id.description_text);
            distanceText = (TextView) view.findViewById(R.id.map_distance);
        }

        public void bind(final LocationItem newItem, final OnItemClickListener clickListener) {
            item = newItem;
            titleText.setText(newItem.title);
            descriptionText.setText(item.description);
            distanceText.setText(item.distance);
            // The click listener is set again on every bind because holders are recycled; it
            // captures the item bound at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is used without a null check, so a listener is required
                    // whenever rows can be tapped.
                    clickListener.onItemClick(newItem);
                }
            });
        }

        @NonNull
        @Override
        public String toString() {
            // Appends the shown title to the default holder description, for logging.
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }

    public interface OnItemClickListener{
        void onItemClick(LocationItem item);
    }
}
