/*
 * Sends attribution events through the Adjust SDK. createInstance configures the SDK for the
 * production environment with verbose logging, and the static track methods rely on that setup.
 * Each list-based method creates an event from its token and adds every item's "key" and "valor"
 * strings as callback parameters. It sends the event only when the list is non-null and non-empty.
 * Every exception is caught and logged with a method-specific tag, never thrown.
 */
package app.session;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import java.util.List;

import org.json.JSONObject;

public class AdjustTracker {
    private static AdjustTracker instance;

    private AdjustTracker(Context context) {
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, AppUtils.ADJUST_APP_TOKEN, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
    }

    public static void trackFirstEvent(List<JSONObject> event) {
        try {
            AdjustEvent adjustEvent = new AdjustEvent(AppUtils.ADJUST_FIRST_EVENT_TOKEN);
            if (event != null && event.size() > 0) {
                for (int i = 0; i < event.size(); i++) {
                    JSONObject item = event.get(i);
                    // A missing "key" or "valor" throws JSONException, which drops the whole
                    // event, including items already added.
                    adjustEvent.addCallbackParameter(item.getString("key"), item.getString("valor"));
                }
                Adjust.trackEvent(adjustEvent);
            }
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e,"Adjust.qzxw1a: ");
        }
    }

    public static void trackSecondEvent(List<JSONObject> event) {
        try {
            AdjustEvent adjustEvent = new AdjustEvent(AppUtils.ADJUST_SECOND_EVENT_TOKEN);
            if (event != null && event.size() > 0) {
                for (int i = 0; i < event.size(); i++) {
                    JSONObject item = event.get(i);
                    adjustEvent.addCallbackParameter(item.getString("key"), item.getString("valor"));

                }
                Adjust.trackEvent(adjustEvent);
            }
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e,"Adjust.7gd4wp: ");
        }
    }

    /**
     * Unlike the other methods, this has no list check and always attempts to send. If
     * getCadastroUsuario returns null, the resulting exception is logged and no revenue event is
     * sent.
     */
    public static void trackRevenue(String currencyCode, double valor) {
        try {
            AdjustEvent adjustEvent = new AdjustEvent(AppUtils.ADJUST_REVENUE_EVENT_TOKEN);
            adjustEvent.setRevenue(valor, currencyCode);
            adjustEvent.addCallbackParameter("cadastro_id", String.valueOf(SessionManager.getCadastroUsuario().getRegistrationId()));
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "Adjust.r4j1q7: ");
        }
    }

    public static void trackPendingEvent(List<JSONObject> event) {
        try {
            // Sent only for a user with no KYC status message.
            if (SessionManager.getCadastroUsuario() != null && TextUtils.isEmpty(SessionManager.getCadastroUsuario().getKycStatusMessage())) {

                AdjustEvent adjustEvent = new AdjustEvent(AppUtils.ADJUST_PENDING_EVENT_TOKEN);
                // The user check runs first, so for a user with a KYC message the list is never
                // read.
                if (event != null && event.size() > 0) {
                    for (int i = 0; i < event.size(); i++) {
                        JSONObject item = event.get(i);
                        adjustEvent.addCallbackParameter(item.getString("key"), item.getString("valor"));
                    }
                    Adjust.trackEvent(adjustEvent);
                }
            }
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e,"Adjust.nf27qj: ");
        }
    }
    /**
     * Every call builds a new tracker, calls Adjust.onCreate again and replaces the stored
     * instance.
     */
    public static AdjustTracker createInstance(Context context) {
        instance = new AdjustTracker(context);
        return instance;
    }
}
