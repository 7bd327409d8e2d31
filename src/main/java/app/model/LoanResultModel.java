/*
 * Sends a LoanAnswers set on top of the shared request JSON: the questionnaire id and one
 * question/alternative id pair per answer. Status 0 in the reply calls onSuccess and any other
 * value onFailure. Nothing is cached and getStatus returns null.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.session.AbstractCachedRequest;
import app.net.callbacks.JsonResultListener;
import i.l.feature.request.LoanAnswers;
import app.pix.favorite.LoanAlternative;

import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanResultModel extends AbstractCachedRequest {
    LoanResultModel(Context context, LoanAnswers answers, JsonResultListener listeners) {
        super(context);
        this.answers = answers;
        this.listeners = listeners;
    }

    public static LoanResultModel create(Context context, LoanAnswers answers, JsonResultListener listeners) {
        return new LoanResultModel(context, answers, listeners);
    }

    private JsonResultListener listeners;
    /**
     * Must be non-null: buildBody dereferences it without a check.
     */
    private LoanAnswers answers;

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject jo = buildRequestJson();

        // A later put on the same name replaces this value with the array built below.
        jo.put("emprestimoRespostas", answers.getAnswers());

        jo.put("emprestimoQuestionarioId", answers.getQuestionnaireId());

        // Each LoanAlternative becomes an object with its question id and alternative id; two
        // answers give a two-element array, no answers an empty one.
        JSONArray array = new JSONArray();

        for (LoanAlternative a : answers.getAnswers()) {
            JSONObject jObj = new JSONObject();
            jObj.put("EmprestimoPerguntaId", a.getQuestionId());
            jObj.put("EmprestimoPerguntaAlternativaId", a.getAlternativeId());

            array.put(jObj);
        }

        jo.put("emprestimoRespostas", array);

        return jo;
    }

    @Override
    public String getStatus() {
        return null;
    }


    @Override
    public void onResponse(JSONObject response) {

        try {
            if (response != null) {
                this.attempts = response.getInt("Status");
                // optString makes the message optional; only "Status" must be present and numeric.
                String mensagem = response.optString("Mensagem");
                this.pending = (this.attempts == 0);
                // A null listener throws and is only logged.
                if (this.pending) this.listeners.onSuccess(response);
                else this.listeners.onFailure(response);
            }
        } catch (Exception ex) {
            Log.e("TEmprestimoResultModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
        }
    }

    @Override
    public String getUrl() {

        return AppUtils.emprestimoResultUrl;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
