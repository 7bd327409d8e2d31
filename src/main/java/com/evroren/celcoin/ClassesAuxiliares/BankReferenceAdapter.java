/*
 * Shows a list of bank references in a RecyclerView, one inflated cell per item, and hands taps
 * and long presses back to the caller. The adapter holds the list and both listeners.
 * onCreateViewHolder inflates the cell layout into a BankViewHolder. onBindViewHolder passes the
 * item at that position, with the listeners, to the holder's bind, which fills three text views
 * and sets the click handlers. removeItem changes the held list itself, so the list passed in must
 * allow removal.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;

import app.model2.BankReference;

import java.util.List;

public class BankReferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Interface para clique longo
    public interface OnItemLongClickListener {
        void onItemLongClick(BankReference item, int position);
    }

    // Listeners
    private final BankReferenceAdapter.OnItemClickListener clickListener;
    private final OnItemLongClickListener longClickListener;

    // Itens da lista
    private List<BankReference> items;


    // Construtor
    public BankReferenceAdapter(
            List<BankReference> items,
            OnItemClickListener clickListener,
            OnItemLongClickListener longClickListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    // Interface para clique simples
    public interface OnItemClickListener {
        void onItemClick(BankReference item, int position);
    }

    // Remove item da lista
    public void removeItem(int position) {
        // The list is changed before notifyItemRemoved so that getItemCount already reports the
        // smaller size when the view reacts. The position must be from 0 to size-1, or remove
        // throws IndexOutOfBoundsException.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns a BankViewHolder, so this check only guards the
        // cast.
        if (holder instanceof BankViewHolder) {
            ((BankViewHolder) holder).bind(items.get(position), clickListener, longClickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the cell itself, while parent still
        // supplies the layout params for the inflated root.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.referencia_bancaria_bankcell, parent, false);
        return new BankViewHolder(view);
    }

    // ViewHolder embutido dentro do adapter
    static class BankViewHolder extends RecyclerView.ViewHolder {

        public final View cellView;
        public final TextView bankText;
        public final TextView descriptionText;
        public final TextView descriptionComplText;

        /**
         * Holds the item bound last; it is replaced on each bind as the holder is recycled for
         * other rows.
         */
        public BankReference reference;

        public BankViewHolder(@NonNull View itemView) {
            super(itemView);
            cellView = itemView;
            bankText = itemView.findViewById(R.id.ref_bank_text);
            descriptionText = itemView.findViewById(R.id.ref_bank_description);
            descriptionComplText = itemView.findViewById(R.id.ref_bank_description_compl);
        }

        @SuppressLint("SetTextI18n")
        public void bind(
                BankReference bankReference,
                OnItemClickListener clickListener,
                OnItemLongClickListener longClickListener) {

            reference = bankReference;
            // For a bankDescription of "Banco X" and a bankId of 1, the line reads "Banco X (1)".
            bankText.setText(reference.bankDescription + " (" + reference.bankId + ")");

            // An empty digit, or the text "null", shows the account without a "-digit" suffix. A
            // null checkDigit would throw here.
            if (reference.checkDigit.isEmpty() || reference.checkDigit.equals("null")) {
                descriptionText.setText("Agência: " + reference.agency + " - Conta: " + reference.account);
            } else {
                descriptionText.setText("Agência: " + reference.agency + " - Conta: " +
                        reference.account + "-" + reference.checkDigit);
            }

            descriptionComplText.setText(reference.description);

            // Listeners are set again on every bind so that a recycled holder reports the item it
            // now shows. getLayoutPosition is read when the tap happens, not at bind time, so it
            // reflects moves or removals made since binding.
            itemView.setOnClickListener(v ->
                    clickListener.onItemClick(bankReference, getLayoutPosition()));

            itemView.setOnLongClickListener(v -> {
                longClickListener.onItemLongClick(bankReference, getLayoutPosition());
                // Returning true consumes the long press, so no ordinary click is sent after it.
                return true;
            });
        }
    }
}
