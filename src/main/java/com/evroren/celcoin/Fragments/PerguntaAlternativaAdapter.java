/*
 * Shows a list of LoanAlternative answers as rows with a radio button, keeping at most one row
 * checked through selectedPosition. A tap on a row stores its adapter position and sends the
 * listener a new LoanAlternative that carries only that item's question and alternative ids. It
 * then rebinds every row so the checked state follows the new position. The list and listener come
 * from the constructor.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;

import app.pix.favorite.LoanAlternative;

import java.util.ArrayList;
import java.util.List;

public class PerguntaAlternativaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    //Instância dos itens
    private List<LoanAlternative> itens;
    //Instância de listener
    private LoanQuestionFragment.LoanQuestionListener listener;
    /**
     * Adapter position of the tapped row; -1 means no row has been tapped yet, so no radio matches
     * it.
     */
    private int selectedPosition;


    public PerguntaAlternativaAdapter(Context context, List<LoanAlternative> itens,LoanQuestionFragment.LoanQuestionListener listener) {
        new ArrayList<String>();
        new ArrayList<String>();
        selectedPosition = -1;
        this.itens = new ArrayList<LoanAlternative>();
        this.listener = null;
        this.itens = itens;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return itens == null ? 0 : itens.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders of any other type are left untouched.
        if (!(holder instanceof AlternativaViewHolder))
            return;
        final AlternativaViewHolder viewHolderAlternativa = (AlternativaViewHolder) holder;
        // bind runs first, and the next line then sets the radio from selectedPosition, so the
        // final checked state always follows selectedPosition and not what bind set.
        viewHolderAlternativa.bind(position);
        ((AlternativaViewHolder) holder).rbAlternativa.setChecked(position == selectedPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType)
        {
            // getItemViewType is not overridden, so every row asks for type 0; any other type
            // would return a null holder.
            case 0:
                View vAlternativa = LayoutInflater.from(parent.getContext()).inflate(R.layout.emprestimo_pergunta_alternativa_item, parent, false);
                holder = new AlternativaViewHolder(vAlternativa);
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }

    public class AlternativaViewHolder extends RecyclerView.ViewHolder{
        //Elementos
        TextView txtAlternativa;
        RadioButton rbAlternativa;
        View itemLayout;

        public AlternativaViewHolder(View itemView){
            super(itemView);
            //Iniciando elementos
            txtAlternativa = (TextView) itemView.findViewById(R.id.txt_emprestimo_pergunta_alternativa);
            rbAlternativa = (RadioButton) itemView.findViewById(R.id.rb_emprestimo_alternativa);

            itemLayout = itemView.findViewById(R.id.emprestimo_pergunta_alternativa_item);
            // The listener sits on the inner row layout, so a tap anywhere on that layout selects
            // the row.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = getAdapterPosition();
                    // A fresh object is sent, so the listener gets only the two ids and never the
                    // description or the adapter's own item.
                    LoanAlternative loanAnswer = new LoanAlternative();
                    loanAnswer.setQuestionId(itens.get(getAdapterPosition()).getQuestionId());
                    loanAnswer.setAlternativeId(itens.get(getAdapterPosition()).getAlternativeId());

                    listener.onAnswerSelected(loanAnswer);
                    // Rebinding all rows is what clears the radio of the previously chosen row.
                    notifyDataSetChanged();
                }
            });
        }


        public void bind(int position) {
            //Setando campos
            if (position == 0)
                rbAlternativa.setChecked(true);
            // Null items or empty descriptions leave the TextView unchanged, so a recycled view
            // keeps its earlier text.
            if (itens.get(position)!=null){
                if (!TextUtils.isEmpty(itens.get(position).getDescription())){
                    txtAlternativa.setText(itens.get(position).getDescription());
                }
            }
        }
    }

}
