/*
 * Runs a loan questionnaire. initViews fetches it from the wallet API. Question fragments are
 * shown one at a time, and each alternative the user picks lands in respostas. After the last
 * question the answers are posted and EmprestimoResultadoActivity opens with the partner that came
 * back. perguntaAtual is the shared cursor: showQuestion sets it, onClick advances from it,
 * onBackPressed steps it back, and isCurrentAnswered and removeCurrentAnswer read the question at
 * that index. LoanQuestionFragment reports each pick through onAnswerSelected, which feeds
 * addAnswer. bindViews must run before initViews because the request callbacks touch the panels
 * and button it finds.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.LoanQuestionFragment;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.net.callbacks.JsonResultListener;
import app.pix.favorite.LoanAlternative;
import app.pix.favorite.LoanQuestion;
import app.pix.favorite.LoanQuestionnaire;
import app.pix.favorite.PartnerInfo;
import i.l.feature.request.LoanAnswers;
import app.session.RequestManager;
import app.model.LoanQuestionnaireModel;
import app.model.LoanResultModel;
import app.network.DialogHelper;
import app.network.ToastHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Allows customers to request a loan.
 */
public class EmprestimoActivity extends BaseToolbarActivity implements LoanQuestionFragment.LoanQuestionListener {

    private ProgressBar progressBar;
    private Button avancarButton;
    private RelativeLayout listaPanel;
    private RelativeLayout erroPanel;
    /**
     * Alternatives chosen so far, appended in the order answered, with at most one entry per
     * question id kept by addAnswer; null until the first answer, which isCurrentAnswered treats
     * as no answer.
     */
    private ArrayList<LoanAlternative> respostas;
    private ProgressDialog progressDialog;
    /**
     * Holds the inner questionnaire object after a successful load, supplying both the question
     * list and the id sent with the answers; null until then.
     */
    private LoanQuestionnaire questionario;
    /**
     * Zero-based index into questionario.getQuestions() of the question on screen.
     */
    private int perguntaAtual = 0;
    /**
     * Question count set once on load; onClick sends the answers when the next index equals it.
     */
    private int totalPerguntas;
    /**
     * Partner from the answer submission; null when the response lacks ParceiroEmprestimo, and
     * passed to the result screen either way.
     */
    private PartnerInfo parceiroResultado;

    /**
     * Triggers the first question display.
     */
    private void showFirstQuestion(LoanQuestion pergunta) {

        showQuestion(pergunta, 0);
    }

    /**
     * Displays the question at the given index; only questions after the first go to the back stack.
     */
    private void showQuestion(LoanQuestion pergunta, int indice) {

        // Set before the commit so onClick and isCurrentAnswered already work against the new
        // question.
        perguntaAtual = indice;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // The fragment gets a one-based number (index 0 is shown as question 1) and a tag per
        // index; add stacks it over earlier fragments instead of replacing them.
        fragmentTransaction.add(R.id.list_fragment_emprestimo, LoanQuestionFragment.newInstance(pergunta, indice + 1), "EMPRESTIMO_PERGUNTA_" + indice);

        // The first question stays off the back stack, so back on it makes super.onBackPressed
        // finish the activity instead of popping to an empty container.
        if (indice > 0) {
            fragmentTransaction.addToBackStack("EMPRESTIMO_PERGUNTA_" + indice);
        }

        fragmentTransaction.commit();
    }

    /**
     * Sets the title and loads the loan questionnaire from the API.
     */
    private void initViews() {

        getSupportActionBar().setTitle(getString(R.string.emprestimo_tittle));

        this.avancarButton.setOnClickListener(this);

        try {
            RequestManager.forWallet(this, LoanQuestionnaireModel.create(this, new JsonResultListener() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        erroPanel.setVisibility(View.GONE);
                        avancarButton.setVisibility(View.VISIBLE);
                        listaPanel.setVisibility(View.VISIBLE);

                        // A missing or null EmprestimoQuestionario leaves questionario null on
                        // first load, which falls through to the error panel below.
                        if (response.has("EmprestimoQuestionario") && !response.isNull("EmprestimoQuestionario"))
                            questionario = new LoanQuestionnaire(response.getJSONObject("EmprestimoQuestionario"));

                        if (questionario != null) {
                            if (questionario.getQuestionnaire() != null) {

                                // The response nests the questionnaire one level deep; the field
                                // is replaced by the inner object, which is what sendAnswers later
                                // reads the id from.
                                questionario = questionario.getQuestionnaire();

                                if (questionario.getQuestions() != null) {
                                    totalPerguntas = questionario.getQuestions().size();
                                    showFirstQuestion((LoanQuestion) questionario.getQuestions().get(0));
                                } else {
                                    erroPanel.setVisibility(View.VISIBLE);
                                    avancarButton.setVisibility(View.GONE);
                                    listaPanel.setVisibility(View.GONE);
                                }
                            } else {
                                erroPanel.setVisibility(View.VISIBLE);
                                avancarButton.setVisibility(View.GONE);
                                listaPanel.setVisibility(View.GONE);
                            }
                        } else {
                            erroPanel.setVisibility(View.VISIBLE);
                            avancarButton.setVisibility(View.GONE);
                            listaPanel.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        Log.e("EmprestimoActivity", ex.getMessage());
                        CrashlyticsLogger.logException(ex);

                        DialogHelper.show(EmprestimoActivity.this, null, getString(R.string.emprestimo_erro_questionario), "OK", -1);

                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }

                    // Runs after both the normal path and the catch, so the bar is hidden
                    // whichever way parsing went.
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(JSONObject response) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    ToastHelper.showMessage(EmprestimoActivity.this, "Ocorreu um erro ao consultar o formulario");
                }
            })).executeWalletRequest();
        } catch (Exception ex) {
            Log.e("EmprestimoActivity", ex.toString());
            CrashlyticsLogger.logException(ex);
        }
    }

    /**
     * Retrieves the UI components of the Activity.
     */
    private void bindViews() {

        this.avancarButton = (Button) findViewById(R.id.btn_emprestimo_avancar);

        TextView titulo1 = (TextView) findViewById(R.id.txt_emprestimo_titulo_1);
        TextView titulo2 = (TextView) findViewById(R.id.txt_emprestimo_titulo_2);
        this.listaPanel = (RelativeLayout) findViewById(R.id.list_fragment_emprestimo);
        this.erroPanel = (RelativeLayout) findViewById(R.id.erro_emprestimo_questionario);
        LinearLayout descricao = (LinearLayout) findViewById(R.id.ll_emprestimo_descricao);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar_emprestimo);
    }

    /**
     * Handles a user's answer to a question.
     */
    @Override
    public void onAnswerSelected(LoanAlternative alternativa) {

        addAnswer(alternativa);
    }

    /**
     * Validates an answer to currently displayed question.
     */
    public boolean isCurrentAnswered() {
        boolean bTemResposta = false;

        if (respostas == null) {
            ToastHelper.showMessage(this, "Selecione uma resposta");
            return bTemResposta;
        } else if (questionario == null) {
            ToastHelper.showMessage(this, "Erro ao avançar,recarregue e tente novamente");
            return bTemResposta;
        }

        // Matches on question id rather than position because respostas is ordered by when answers
        // were given; an alternative id of 0 counts as no answer.
        int id = ((LoanQuestion) questionario.getQuestions().get(perguntaAtual)).getQuestionId();
        for (LoanAlternative item : respostas) {
            if (item != null) {
                if (item.getQuestionId() == id) {
                    if (item.getAlternativeId() != 0) {
                        bTemResposta = true;
                        break;
                    }
                }
            }
        }

        if (!bTemResposta)
            ToastHelper.showMessage(this, "Selecione uma resposta");

        return bTemResposta;
    }

    @Override
    public void onBackPressed() {

        // The answer for the question being left is dropped before its fragment is popped, so
        // moving forward again requires answering it anew.
        removeCurrentAnswer();

        super.onBackPressed();
        ActivityHelper.transitionBack(this);

        // The cursor steps back one to match the popped fragment; going back always leaves a later
        // question ahead, so the button returns to the advance label.
        this.perguntaAtual -= 1;
        avancarButton.setText(R.string.emprestimo_instrucao_avancar);
    }

    /**
     * Handles button presses for the Activity.
     */
    @Override
    public void onClick(View v) {

        if (v == avancarButton) {

            // peratual is the index to move to; with 3 questions, pressing on index 2 gives 3,
            // which equals totalPerguntas, so the answers are sent instead of showing a fourth
            // question.
            int peratual = perguntaAtual + 1;

            if (isCurrentAnswered()) {
                if (peratual < totalPerguntas) {
                    showQuestion((LoanQuestion) questionario.getQuestions().get(peratual), peratual);
                } else if (peratual == totalPerguntas) {
                    sendAnswers();
                }

                // The label looks one step past the new question: moving to index 1 of 2 questions
                // gives 1 + 1 >= 2, so the button now reads conclude.
                if (peratual + 1 >= questionario.getQuestions().size()) {
                    avancarButton.setText(R.string.emprestimo_instrucao_concluir);
                } else {
                    avancarButton.setText(R.string.emprestimo_instrucao_avancar);
                }
            }
        }
    }

    /**
     * Called on Activity creation and initializes all components on the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.emprestimo_activity);

        try {
            bindViews();
            initViews();
        } catch (Exception erro) {
            CrashlyticsLogger.logException(erro);
            Log.w("EmprestimoActivity", erro.toString());
        }
    }

    /**
     * Adds an answer to the loan request, replacing any earlier answer to the same question.
     */
    public void addAnswer(LoanAlternative alternativa) {
        // Created lazily, so isCurrentAnswered can treat null as nothing answered yet.
        if (respostas == null) {
            respostas = new ArrayList<LoanAlternative>();
        }

        if (respostas.size() > 0) {

            // An earlier entry for the same question is removed before appending, so a changed
            // pick replaces the old one and the newest answer sits at the end.
            for (int i = 0; i < respostas.size(); i++) {

                if (respostas.get(i).getQuestionId() == alternativa.getQuestionId())
                    respostas.remove(i);
            }

            respostas.add(alternativa);
        } else {
            respostas.add(alternativa);
        }
    }

    /**
     * Closes this screen and opens the result screen.
     */
    public void openResult(PartnerInfo resultado) {

        // The partner travels as a parcelable extra under this key, which
        // EmprestimoResultadoActivity reads back; a null result is allowed and makes that screen
        // show its error panel.
        Intent intent = new Intent(getBaseContext(), EmprestimoResultadoActivity.class);

        intent.putExtra(".com.ws.UsuarioDTO.Response.EmprestimoParceiro", resultado);

        finish();
        startActivity(intent);
    }

    /**
     * Send all loan request answers.
     */
    public void sendAnswers() {

        try {
            LoanAnswers respostasEnviar = new LoanAnswers();
            // Uses the inner questionnaire's id, so this only makes sense after a successful load.
            respostasEnviar.setQuestionnaireId(questionario.getQuestionnaireId());
            respostasEnviar.setAnswers(respostas);

            // Kept in a field because the callbacks below dismiss it when the request ends.
            progressDialog = ProgressDialog.show(this, getString(R.string.emprestimo_envio_respostas), "Aguarde...");

            RequestManager.forWallet(this, LoanResultModel.create(this, respostasEnviar, new JsonResultListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        // Reset so a repeated submission never carries over a partner from an
                        // earlier response.
                        parceiroResultado = null;

                        if (response.has("ParceiroEmprestimo") && !response.isNull("ParceiroEmprestimo"))
                            parceiroResultado = new PartnerInfo(response.getJSONObject("ParceiroEmprestimo"));

                        openResult(parceiroResultado);
                    } catch (Exception e) {
                        Log.e("EmprestimoActivity", e.toString());
                        CrashlyticsLogger.logException(e);

                        DialogHelper.show(EmprestimoActivity.this, null, getString(R.string.emprestimo_erro_envio_respostas), "OK", -1);
                    }
                }

                @Override
                public void onFailure(JSONObject response) {
                    CrashlyticsLogger.logWithLevel(4, "EmprestimoActivity", "EnviarRespostas():OnError", "" + response);
                    // On failure the error dialog is shown and the progress closed, leaving the
                    // user on the last question, where pressing the button calls sendAnswers
                    // again.
                    DialogHelper.show(EmprestimoActivity.this, null, getString(R.string.emprestimo_erro_envio_respostas), "OK", -1);

                    progressDialog.dismiss();
                }
            })).executeWalletRequest();
        } catch (Exception e) {
            progressDialog.dismiss();
            Log.e("EmprestimoActivity", e.toString());
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Removes the answer given to the currently displayed question.
     */
    public void removeCurrentAnswer() {
        if (respostas != null) {
            if (respostas.size() > 0) {
                if (questionario.getQuestions().size() >= perguntaAtual) {
                    // Looks up the id of the question on screen and drops its entry, matching on
                    // question id the same way addAnswer does.
                    int id = ((LoanQuestion) questionario.getQuestions().get(perguntaAtual)).getQuestionId();
                    for (int i = 0; i < respostas.size(); i++) {

                        if (respostas.get(i).getQuestionId() == id)
                            respostas.remove(i);
                    }
                }
            }
        }
    }
}
