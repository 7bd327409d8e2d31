/*
 * Sends the ids carried by a ServiceCategoryParcel to PRODUCT_URL and routes the reply to the
 * inherited listener by its Status value. buildBody copies only ids greater than zero into the
 * common request JSON, so zero or negative ids never appear in the body. onResponse calls
 * onFailure when Status is 0 and onSuccess otherwise. A parse error is only logged.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import i.l.feature.request.ServiceCategoryParcel;
import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;

import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductModel extends AbstractCachedRequest {

    /**
     * Read on every buildBody call, so it must be non-null by then.
     */
    private ServiceCategoryParcel product;

    public ProductModel(Context context, ServiceCategoryParcel product, JsonResultListener request) {
        super(context);
        this.product = product;
        this.request = request;
    }

    public static ProductModel create(Context context, ServiceCategoryParcel product, JsonResultListener request) {
        return new ProductModel(context, product, request);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject requestJson = this.buildRequestJson();
        // Each id is tested on its own. For example, product id 5 with partner id 0 gives a body
        // with produtoId 5 and no parceiroId key.
        if (product.getProductId() > 0) {
            requestJson.put("produtoId", product.getProductId());
        }
        if (product.getPartnerId() > 0) {
            requestJson.put("parceiroId", product.getPartnerId());
        }
        if (product.getMessagingId() > 0) {
            requestJson.put("mensageriaId", product.getMessagingId());
        }
        if (product.getServiceCategoryId() > 0) {
            requestJson.put("categoriaServicoId", product.getServiceCategoryId());
        }
        return requestJson;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            attempts = jsonObject.getInt("Status");
            // optString keeps a missing Mensagem from throwing, so only a bad Status reaches the
            // catch.
            String mensage = jsonObject.optString("Mensagem");
            pending = attempts == 0;
            if (pending) {
                request.onFailure(jsonObject);
            } else {
                request.onSuccess(jsonObject);
            }
        } catch (Exception erro) {
            Log.e("TProdutoModel", erro.getMessage());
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
        return AppUtils.PRODUCT_URL;
    }
}
