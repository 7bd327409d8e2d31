/*
 * Requests the available mobile recharge values for an operator, state and country and hands the
 * reply to a JsonResultListener. For special operators, getStatus returns a cached reply keyed by
 * operator and state, initializing the shared CacheManager on first use. onResponse can store a
 * successful reply under a key built from the same two fields. The request runs on the AsyncTask
 * thread pool and is not retryable. The success and failure hooks are empty, so all handling goes
 * through the listener.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.payment.MobileRecharge;
import app.net.callbacks.JsonResultListener;
import app.session.AbstractTransaction;
import app.session.CacheManager;
import app.session.RequestManager;
import com.utils.AppUtils;
import app.strings.StringDecoder;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AbstractTransaction} implementation for retrieving recharge values
 */
public class RechargeValuesModel extends AbstractTransaction {

    static {
        StringDecoder.decode(545);
    }

    /**
     * This field has the same name as the request field the other models use for their listener,
     * so in this class request means the recharge query and the listener is kept separately.
     */
    private MobileRecharge request;
    private JsonResultListener listener;
    private boolean useCache;
    private CacheManager cache;

    private RechargeValuesModel(Context context, MobileRecharge request, JsonResultListener listener, String version) {
        super(context);
        this.request = request;
        this.listener = listener;
        setVersion(version);
    }

    /**
     * Create the RechargeValuesModel
     *
     * @param context  context to show dialog
     * @param request  mobile recharge object
     * @param listener listener from transaction
     * @param version  version
     */
    public static RechargeValuesModel create(Context context, MobileRecharge request, JsonResultListener listener, String version) {
        return new RechargeValuesModel(context, request, listener, version);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();
        // Operator, state and country select the values to fetch, with the state code sent as a
        // string. A fixed true flag is always added, and the customer code only when it is
        // non-empty.
        json.put(StringDecoder.decode(540), request.getOperatorId());
        json.put(StringDecoder.decode(541), String.valueOf(request.getStateCode()));
        json.put(StringDecoder.decode(542), request.getCountryCode());
        json.put(StringDecoder.decode(543), true);
        if (!TextUtils.isEmpty(request.getCustomerCode())) {
            json.put(StringDecoder.decode(544), request.getCustomerCode());
        }
        return json;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getStatus() {

        // Only special operators consult the cache; for any other operator getStatus returns null.
        if (!request.isSpecialOperator()) {
            return null;
        }

        // The key joins operator id and state code with a separator. For example, operator 12 and
        // state 11 give "12", then the separator, then "11".
        String cacheKey = request.getOperatorId() + StringDecoder.decode(533) + request.getStateCode();
        try {
            // The singleton is initialized with the application context once and kept in cache. If
            // that fails the error is logged, cache stays null and the lookup returns null.
            if (context.getApplicationContext() != null && cache == null) {
                CacheManager instance = CacheManager.getInstance();
                instance.init(context.getApplicationContext());
                cache = instance;
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(534), StringDecoder.decode(535), e);
        }

        return cache == null ? null : cache.get(cacheKey);
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public String getBody() {
        return RequestManager.ProductCode.GETRECHARGEVALUES.getValue();
    }

    @Override
    public void onPreExecute(JSONObject jsonObject) {
    }

    @Override
    public void onSuccessResult(JSONObject jsonObject) {
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            attempts = jsonObject.getInt(StringDecoder.decode(536));
            reference = jsonObject.getString(StringDecoder.decode(537));
            // A zero status counts as success. Only then may the raw response be stored, for eight
            // hours (ONE_HOUR seconds times 8), and only if no entry exists yet for the key.
            enabled = (attempts == 0);
            if (this.enabled) {
                if (this.useCache) {
                    String cacheKey = request.getOperatorId() + StringDecoder.decode(538) + request.getStateCode();
                    if (!cache.contains(cacheKey)) {
                        cache.put(cacheKey, jsonObject.toString(), CacheManager.CacheDuration.ONE_HOUR.getSeconds() * 8);
                    }
                }
                if (listener != null) {
                    listener.onFailure(jsonObject);
                }
            } else {
                if (listener != null) {
                    listener.onSuccess(jsonObject);
                }
            }

        } catch (Exception e) {
            // On any exception, such as a missing key, the raw JSON is still passed to
            // listener.onSuccess when a listener is set.
            Log.e(StringDecoder.decode(539), e.getMessage());
            if (listener != null) {
                listener.onSuccess(jsonObject);
            }
        }
    }

    @Override
    public void onFailureResult(JSONObject jsonObject) {
        // Do nothing
    }

    @Override
    public Executor getExecutor() {
        // This model runs on the AsyncTask thread pool, whereas the other models here return a
        // null executor.
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    public String getHost() {
        return StringDecoder.decode(532);
    }

    @Override
    public String getUrl() {
        return AppUtils.RECHARGE_VALUES_URL;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public boolean isOfflineAllowed() {
        return false;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
