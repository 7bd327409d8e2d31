/*
 * Sends a list of TimeSlot entries to PERIODS_URL as a JSON array and reports the reply to the
 * inherited request listener. buildBody turns each slot into one object and puts the array under
 * "periodos", next to the common request fields. onResponse then reads Status: 0 goes to
 * onFailure, and any other value goes to onSuccess.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import app.model2.TimeSlot;
import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;

import com.utils.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeriodListModel extends AbstractCachedRequest {

    /**
     * Serialized in list order. An empty list sends an empty array, while a null list makes
     * buildBody throw.
     */
    private ArrayList<TimeSlot> periods;

    PeriodListModel(Context context, ArrayList<TimeSlot> periods, JsonResultListener request) {
        super(context);
        this.periods = periods;
        this.request = request;
    }

    public static PeriodListModel create(Context context, ArrayList<TimeSlot> periods, JsonResultListener request) {
        return new PeriodListModel(context, periods, request);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject requestJson = this.buildRequestJson();
        JSONArray period = new JSONArray();
        for (TimeSlot slot : periods) {
            // If a getter returns null, JSONObject.put removes that key, so that slot's object
            // simply lacks it.
            JSONObject object = new JSONObject();
            object.put("id", slot.getId());
            object.put("descricao", slot.getDescription());
            object.put("horarioInicio", slot.getStartTime());
            object.put("horarioFim", slot.getEndTime());
            object.put("indAtivo", slot.getActive());
            period.put(object);
        }
        requestJson.put("periodos", period);
        return requestJson;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            attempts = jsonObject.getInt("Status");
            // optString returns an empty string when Mensagem is absent, so only a missing or
            // non-integer Status reaches the catch.
            String mensage = jsonObject.optString("Mensagem");
            pending = attempts == 0;
            if (pending) {
                request.onFailure(jsonObject);
            } else {
                request.onSuccess(jsonObject);
            }
        } catch (Exception erro) {
            Log.e("TPostPerOperacaoModel", erro.getMessage());
        }
    }

    @Override
    public String getCacheKey() {
        return null;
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
    public String getStatus() {
        return null;
    }

    /**
     * Returns the endpoint URL of this request.
     *
     * @return The endpoint URL.
     */
    @Override
    public String getUrl() {
        return AppUtils.PERIODS_URL;
    }
}
