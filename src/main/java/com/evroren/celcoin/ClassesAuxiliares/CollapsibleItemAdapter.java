/*
 * Shows a RecyclerView list in which header entries (type 1000) expand to reveal the entries after
 * them and collapse to hide them again. setItems keeps the full flat list in items and starts with
 * only the headers visible. expandGroup and collapseGroup splice children into or out of
 * visibleItems and the parallel itemIndexes list. expandedStates records which headers are open,
 * keyed by their index in items. Header view holders turn clicks into toggleGroup calls and keep
 * the arrow and divider in step with the result. Subclasses supply the layouts and binding.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic collapsible list adapter for RecyclerView.
 * Keeps the collapse/expand behavior centralized while letting feature-specific adapters provide item layouts and binding logic.
 */
public abstract class CollapsibleItemAdapter<T extends CollapsibleItemAdapter.ItemModel> extends RecyclerView.Adapter<CollapsibleItemAdapter<T>.ItemViewHolder> {

    protected Context context;
    /**
     * Full flat list: each type-1000 header owns the non-header entries that follow it, up to the
     * next header or the end.
     */
    protected List<T> items = new ArrayList<T>();
    protected List<T> visibleItems = new ArrayList<T>();
    /**
     * Same length as visibleItems; entry k is the index in items of the row shown at position k.
     */
    private List<Integer> itemIndexes = new ArrayList<>();
    /**
     * Keyed by a header's index in items rather than by its position, so the key stays valid when
     * rows above are inserted or removed; a present key means expanded.
     */
    private SparseIntArray expandedStates = new SparseIntArray();
    /**
     * Value 1 makes expanding one group collapse every other expanded group.
     */
    private int selectionMode;
    protected Runnable onItemClick;

    public static class ItemModel {

        public int type;

        public ItemModel(int type) {
            this.type = type;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class HeaderViewHolder extends ItemViewHolder {

        ImageView arrow;
        View divider;

        /**
         * Clicks on the given divider view, not the whole row, toggle the group; onItemClick runs
         * after the toggle.
         */
        public HeaderViewHolder(View itemView, ImageView arrow, View divider) {
            super(itemView);
            this.arrow = arrow;
            this.divider = divider;
            divider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                    if (onItemClick != null) {
                        onItemClick.run();
                    }
                }
            });
        }

        /**
         * With outer true no click listener is attached, and arrow stays null, so bind does
         * nothing for this holder.
         */
        public HeaderViewHolder(View itemView, boolean outer) {
            super(itemView);
            if (!outer) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // Toggles the group once, so a click flips its expansion.
                    outerAdapter().toggleGroup(getLayoutPosition(), true);
                    }
                });
            }
        }

        /**
         * Sets the arrow angle directly, without animation, so recycled rows match the current
         * state; an expanded group hides the divider.
         */
        public void bind(int pos) {
            if (arrow == null) {
                return;
            }
            arrow.setRotation(isExpanded(pos) ? 180 : 0);
            if (hasDivider()) {
                if (isExpanded(pos)) {
                    hideDivider();
                } else {
                    showDivider();
                }
            }
        }

        protected void toggle() {
            // Passes notify false so the row is not rebound; the holder animates the arrow itself
            // from the returned new state.
            if (toggleGroup(getLayoutPosition(), false)) {
                expandArrow(arrow);
                if (hasDivider()) {
                    hideDivider();
                }
            } else {
                collapseArrow(arrow);
                if (hasDivider()) {
                    showDivider();
                }
            }
        }

        /**
         * hideDivider and showDivider assume this returned true, since findViewById gives null
         * when the divider is absent.
         */
        public boolean hasDivider() {
            return (itemView instanceof LinearLayout ||
                    itemView instanceof RelativeLayout) &&
                    itemView.findViewById(R.id.view_divisor) != null;
        }

        public void hideDivider() {
            itemView.findViewById(R.id.view_divisor).setVisibility(View.GONE);
        }

        public void showDivider() {
            itemView.findViewById(R.id.view_divisor).setVisibility(View.VISIBLE);
        }

        final CollapsibleItemAdapter outerAdapter() {
            return CollapsibleItemAdapter.this;
        }
    }

    /**
     * Child rows map to indexes that are never keys, so they always read as collapsed.
     */
    protected boolean isExpanded(int pos) {
        int key = itemIndexes.get(pos);
        return expandedStates.get(key, -1) >= 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).type;
    }

    protected View inflateView(int res, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(res, parent, false);
    }

    public CollapsibleItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears all expansion state and shows only headers; for example [H, a, H, b] gives
     * visibleItems [H, H] and itemIndexes [0, 2].
     */
    public void setItems(List<T> items) {
        this.items = items;
        List<T> visibleItems = new ArrayList<>();
        expandedStates.clear();
        itemIndexes.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == 1000) {
                itemIndexes.add(i);
                visibleItems.add(items.get(i));
            }
        }
        this.visibleItems = visibleItems;
        notifyDataSetChanged();
    }

    public void expandAll() {
        // Walks from the end so that children inserted below position i leave the positions of the
        // headers still to be visited unchanged.
        for (int i = visibleItems.size()-1; i >= 0; i--) {
            if (getItemViewType(i) == 1000 && !isExpanded(i)) {
                expandGroup(i, true);
            }
        }
    }

    public void expandGroup(int pos, boolean notify) {
        // Example: items [H, a, b, H] with visibleItems [H, H] and pos 0 inserts a at 1 and b at
        // 2, so itemIndexes becomes [0, 1, 2, 3] and n is 2.
        int index = itemIndexes.get(pos);
        int i = index + 1, j = pos;
        int n = 0;
        while (i < items.size() && items.get(i).type != 1000) {
            ++j;
            ++n;
            visibleItems.add(j, items.get(i));
            itemIndexes.add(j, i);
            ++i;
        }
        // Sent after both lists are updated, so the RecyclerView sees the new count.
        notifyItemRangeInserted(pos + 1, n);
        int key = itemIndexes.get(pos);
        expandedStates.put(key, 1);
        if (notify) {
            notifyItemChanged(pos);
        }
    }

    public void collapseGroup(int pos, boolean notify) {
        int index = itemIndexes.get(pos);
        int i = index + 1, j = 0;
        // Removes at pos+1 once for each child in items, so the group's children must currently be
        // visible.
        while (i < items.size() && items.get(i).type != 1000) {
            ++j;
            visibleItems.remove(pos + 1);
            itemIndexes.remove(pos + 1);
            ++i;
        }
        notifyItemRangeRemoved(pos + 1, j);
        int key = itemIndexes.get(pos);
        expandedStates.delete(key);
        if (notify) {
            notifyItemChanged(pos);
        }
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void collapseOthers(int pos) {
        // Walks from the end because collapsing at i removes only rows after i.
        for (int i = visibleItems.size()-1; i >= 0; i--) {
            if (i == pos) {
                continue;
            }
            if (getItemViewType(i) == 1000 && isExpanded(i)) {
                collapseGroup(i, true);
            }
        }
    }

    /**
     * Returns the new state: true when the group ends up expanded.
     */
    public boolean toggleGroup(int pos, boolean notify) {
        if (isExpanded(pos)) {
            collapseGroup(pos, notify);
            return false;
        } else {
            expandGroup(pos, notify);
            if (selectionMode == 1) {
                collapseOthers(pos);
            }
            return true;
        }
    }

    public static void expandArrow(View v) {
        // Animates to the same 180 and 0 degree angles that bind sets directly.
        v.animate().setDuration(150).rotation(180);
    }

    public static void collapseArrow(View v) {
        v.animate().setDuration(150).rotation(0);
    }
}
