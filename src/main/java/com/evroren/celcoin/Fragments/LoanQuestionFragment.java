/*
 * Shows a single loan question with its number and a vertical list of answer alternatives.
 * newInstance stores the question and its number in the fragment arguments, onCreate reads them
 * back, and onActivityCreated looks up the views and fills them. The hosting context must
 * implement LoanQuestionListener or onAttach throws. That listener is handed to the alternatives
 * adapter, so a chosen answer is reported to the host instead of being handled here.
 */
package com.evroren.celcoin.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;

import app.pix.favorite.LoanAlternative;
import app.pix.favorite.LoanQuestion;

public class LoanQuestionFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; showQuestion passes the value it holds at that
     * moment to the adapter.
     */
    private LoanQuestionListener listener;
    private LoanQuestion question;
    private RecyclerView alternativesList;
    private PerguntaAlternativaAdapter alternativesAdapter;
    private TextView questionText, questionNumberText;
    /**
     * Stays 0 when the arguments carry no question number.
     */
    private int questionNumber;

    public LoanQuestionFragment() {
        // Required empty public constructor
    }

    @SuppressLint("NewApi")
    private void initContent() {
        showQuestion();
    }

    private void bindViews() {
        // getView() only returns the inflated layout after onCreateView, which is why binding
        // waits for onActivityCreated.
        questionNumberText = (TextView) getView().findViewById(R.id.emprestimo_txt_numero_pergunta);
        questionText = (TextView) getView().findViewById(R.id.emprestimo_pergunta);
        alternativesList = (RecyclerView) getView().findViewById(R.id.list_alternativas);
    }

    private void showQuestion() {

        // Without a question argument nothing is filled in, and the views keep what the layout
        // declares.
        if (question != null) {

            questionNumberText.setText(Integer.toString(questionNumber));

            questionText.setText(question.getQuestion());

            if (question.getAlternatives() != null) {

                // A new adapter is built on every call, and it keeps the listener captured at this
                // point.
                alternativesAdapter = new PerguntaAlternativaAdapter(getContext(), question.getAlternatives(), listener);


                if (alternativesList instanceof RecyclerView) {

                    alternativesList.setLayoutManager(new LinearLayoutManager(getContext()));
                    alternativesList.setAdapter(alternativesAdapter);

                }

            }

        }

    }

    public static LoanQuestionFragment newInstance(LoanQuestion question, int numeroPergunta) {
        // argumentos que você possa precisar pra dentro do fragmento
        LoanQuestionFragment fragment = new LoanQuestionFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate looks up, or the question and number are
        // silently left unset.
        args.putParcelable(".com.ws.UsuarioDTO.Response.EmprestimoPerguntas", question);
        args.putInt("com.evroren.celcoin.Fragments.ARG_NUMERO_PERGUNTA_ID", numeroPergunta);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A failure while binding or filling the views is only logged, so the soft input mode
        // below is still applied.
        try {

            bindViews();

            initContent();

        } catch (Exception e) {
            Log.e("", e.getMessage());
        }

        // Keeps the on-screen keyboard hidden while this question is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Rejects any host that cannot receive answers, so a misconfigured screen fails at attach
        // time rather than on the first tap.
        if (context instanceof LoanQuestionListener) {
            listener = (LoanQuestionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {

            // Each value is read only when its key is present, so a missing number keeps the
            // default 0 instead of overwriting it.
            if (b.containsKey(".com.ws.UsuarioDTO.Response.EmprestimoPerguntas"))
                question = b.getParcelable(".com.ws.UsuarioDTO.Response.EmprestimoPerguntas");

            if (b.containsKey("com.evroren.celcoin.Fragments.ARG_NUMERO_PERGUNTA_ID"))
                questionNumber = b.getInt("com.evroren.celcoin.Fragments.ARG_NUMERO_PERGUNTA_ID");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emprestimo_pergunta_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Contract the host implements to receive the alternative the user picked.
     */
    public interface LoanQuestionListener {

        void onAnswerSelected(LoanAlternative answer);

    }

}
