/*
 * Cancels a scheduled Pix transfer. The endpoint comes from the caller as servicePath rather than
 * from a fixed constant. buildBody adds the schedule's id only when a FeatureParcel is supplied.
 * onResponse routes a reply by its Status, sending 0 to onFailure and any other value to
 * onSuccess. A null reply, or any exception, still reaches the listener through onSuccess, and an
 * exception also produces a Crashlytics report and a toast.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;

import com.utils.CrashlyticsLogger;

import i.l.feature.request.FeatureParcel;
import app.net.callbacks.JsonResultListener;
import app.network.ToastHelper;
import app.session.AbstractCachedRequest;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class PixScheduleCancelModel extends AbstractCachedRequest {

    private FeatureParcel scheduling;
    private JsonResultListener callback;
    /**
     * Returned verbatim by getUrl, so it must be a complete endpoint for the cancel call.
     */
    private String servicePath;

    public PixScheduleCancelModel(Context context, String servicePath, FeatureParcel scheduling, JsonResultListener callback) {
        super(context);
        this.scheduling = scheduling;
        this.callback = callback;
        this.servicePath = servicePath;
    }

    public static PixScheduleCancelModel create(Context context, String servicePath, FeatureParcel scheduling, JsonResultListener callback) {
        return new PixScheduleCancelModel(context, servicePath, scheduling, callback);
    }

    @Override
    public JSONObject buildBody() throws JSONException {

        JSONObject json = buildRequestJson();

        // With a null scheduling the body holds only the base request fields and no schedule id.
        if (scheduling != null) {
            json.put("agendamentoPixId", scheduling.getFeatureId());
        }

        return json;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {

            if (response != null) {

                this.attempts = response.getInt("Status");
                // The message value is unused, but a reply without Mensagem throws and is handled
                // in the catch below.
                response.getString("Mensagem");

                // Status 0 goes to onFailure and any other value goes to onSuccess.
                this.pending = (this.attempts == 0);

                if (this.pending) {
                    if (this.callback != null)
                        this.callback.onFailure(response);
                } else {
                    if (this.callback != null)
                        this.callback.onSuccess(response);
                }

            } else {

                // A null reply is passed to onSuccess as null, without checking callback first.
                this.callback.onSuccess(null);
            }


        } catch (Exception ex) {

            // After an exception the listener still gets the raw response through onSuccess; the
            // failure is reported to Crashlytics and shown to the user in a toast with the
            // exception message.
            if (this.callback != null) {
                this.callback.onSuccess(response);
            }

            CrashlyticsLogger.logExceptionWithMessage(ex, "AgendamentoPixModelonResult: Erro ao cancelar agendamento. ");
            ToastHelper.show(context, "Erro ao cancelar agendamento!\n" + ex.getMessage());
        }
    }

    @Override
    public String getUrl() {
        return servicePath;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
