/*
 * Decides whether a numeric feature is allowed by checking it against a denied-feature list held
 * in the functionalities field. The list comes from the cache entry FuncionalidadeNegada or, when
 * no entry exists, from a wallet request built by DeniedFeatureModel and run through
 * RequestManager. Both sources are parsed the same way: a non-null Funcionalidades field produces
 * a FeatureResponse, and a nested response replaces it. canAccess only loads the list while
 * functionalities is null, so once it is set, later checks skip both the cache and the network.
 */
package app.session;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import i.l.feature.Feature;
import i.l.feature.request.ServiceRequest;
import app.pix.favorite.FeatureResponse;
import app.net.callbacks.JsonResultListener;
import app.model.DeniedFeatureModel;
import app.model.types.TransactionCategory;
import com.utils.CrashlyticsLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionManager {

    private ProgressBar progressBar;
    private ServiceRequest config;
    private Context context;
    private FeatureResponse functionalities;
    private boolean busy;
    private JsonResultListener callback;

    public PermissionManager(Context context, ServiceRequest config) {
        init(context, config);
    }

    public PermissionManager(Context context, ServiceRequest config, ProgressBar progressBar) {
        initWithProgress(context, config, progressBar);
    }

    public static PermissionManager newInstance(Context context, ServiceRequest config) {
        return new PermissionManager(context, config);
    }

    public static PermissionManager newInstanceWithProgress(Context context, ServiceRequest config, ProgressBar progressBar) {
        return new PermissionManager(context, config, progressBar);
    }

    /**
     * Requests the denied-feature list and forwards the outcome to onComplete after hiding the
     * progress bar. The list is taken from the failure response: onFailure parses Funcionalidades
     * into functionalities before onComplete runs, while onSuccess only logs and clears busy.
     */
    public void requestFeatures(boolean isSilent, JsonResultListener onComplete) {
        JsonResultListener callback = new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    Log.e("PermissionManager", response.toString());
                    busy = false;
                } catch (Exception e) {
                    Log.e("PermissionManager", "OnError: ", e);
                }
                if (onComplete != null) {
                    onComplete.onSuccess(response);
                }
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                try {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // Parses only when the field exists and is not JSON null; otherwise
                    // functionalities keeps its previous value.
                    if (errorResponse.has("Funcionalidades") && !errorResponse.isNull("Funcionalidades")) {
                        functionalities = new FeatureResponse(errorResponse);
                    }

                    // Unwraps one level of nesting so functionalities holds the inner response.
                    if (functionalities != null && functionalities.response != null) {
                        functionalities = functionalities.response;
                    }

                } catch (Exception e) {
                    CrashlyticsLogger.logExceptionWithMessage(e, "PermissionManager carregarFuncionalidadesNegadas: Exception on OnSucesso. ");
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // Hides the bar once more after the try block, so it ends up hidden whichever path
                // that block took.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (onComplete != null) {
                    onComplete.onFailure(errorResponse);
                }
            }
        };

        // The request reports to the local callback above, which then passes on to onComplete.
        DeniedFeatureModel data = DeniedFeatureModel.create(context, config, callback);
        RequestManager.forWallet(context, data).executeWalletRequestWithBar(progressBar);
    }

    /**
     * Leaves progressBar null, so requestFeatures skips every visibility change for this instance.
     */
    public void init(Context context, ServiceRequest config) {
        this.context = context;
        this.config = config;
        callback = new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Empty implementation
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                // Empty implementation
            }
        };
    }

    public void initWithProgress(Context context, ServiceRequest config, ProgressBar progressBar) {
        this.context = context;
        this.config = config;
        this.progressBar = progressBar;
        callback = new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Empty implementation
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                // Empty implementation
            }
        };
    }

    /**
     * Returns null when the application context is missing or CacheManager setup throws; canAccess
     * treats null as no cached list.
     */
    public String getCachedFeatures() {
        CacheManager cacheManager = null;
        try {
            if (context.getApplicationContext() != null) {
                cacheManager = CacheManager.getInstance();
                cacheManager.init(context.getApplicationContext());
            }
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "PermissionManager getFuncionalidadesCache: ");
            cacheManager = null;
        }
        if (cacheManager == null) {
            return null;
        }
        return cacheManager.get("FuncionalidadeNegada");
    }

    /**
     * Returns false only when featureId appears in the denied list; id 0 is allowed at once
     * without touching the cache or the network. Any exception while loading the list is logged
     * and the check returns true.
     */
    public boolean canAccess(int featureId) {
        if (featureId == 0) {
            return true;
        }

        try {
            if (functionalities == null) {
                String cachedFeatures = getCachedFeatures();
                if (cachedFeatures != null) {
                    JSONObject jsonObject = new JSONObject(cachedFeatures);
                    if (jsonObject.has("Funcionalidades") && !jsonObject.isNull("Funcionalidades")) {
                        functionalities = new FeatureResponse(jsonObject);
                    }

                    if (functionalities != null && functionalities.response != null) {
                        functionalities = functionalities.response;
                    }

                } else {
                    // With no cache entry, the server is asked instead, and the callback parses
                    // only if nothing else has set functionalities yet. If functionalities is
                    // still null when the scan below runs, the scan is skipped and the call
                    // returns true.
                    callback = new JsonResultListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Empty implementation
                        }

                        @Override
                        public void onFailure(JSONObject errorResponse) {
                            if (functionalities == null) {
                                if (errorResponse.has("Funcionalidades") && !errorResponse.isNull("Funcionalidades")) {
                                    functionalities = new FeatureResponse(errorResponse);
                                }

                                if (functionalities != null && functionalities.response != null) {
                                    functionalities = functionalities.response;
                                }

                            }
                        }
                    };
                    requestFeatures(true, callback);
                }
            }
        } catch (JSONException je) {
            CrashlyticsLogger.logExceptionWithMessage(je, "PermissionManager permitirAcesso: JSONException. ");
            return true;
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "PermissionManager permitirAcesso: ");
            return true;
        }

        // Access is denied only when the feature is in the denied list
        if (functionalities != null) {
            FeatureResponse funcionalidades = functionalities;
            if (funcionalidades.getFeatures() != null) {
                // Linear scan of the denied ids; for example, with denied ids 5 and 9, featureId 9
                // returns false and featureId 7 returns true.
                for (Feature negada : functionalities.getFeatures()) {
                    if (negada.getFeatureId() == featureId) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Converts the name to a numeric code first; a name that resolves to 0 is allowed by the early
     * return in canAccess.
     */
    public boolean canAccessByName(String featureName) {
        return canAccess(TransactionCategory.resolveCode(featureName));
    }

    public static PermissionManager newInstance(Context context, ServiceRequest config, ProgressBar progressBar) {
        return newInstanceWithProgress(context, config, progressBar);
    }

    /**
     * Same as requestFeatures.
     */
    public void verify(boolean isSilent, JsonResultListener onComplete) {
        requestFeatures(isSilent, onComplete);
    }

    /**
     * Same as canAccessByName.
     */
    public boolean hasService(String featureName) {
        return canAccessByName(featureName);
    }
}
