package app.network;

import com.utils.CrashlyticsLogger;

/**
 * A PIN or password encrypted with DesEncryptor's first key type, as hex text.
 */
public class RequestBuilder extends DesEncryptor {

    public RequestBuilder(String key, String iv, String text) {
        super(key, iv, text, 1);
    }

    public String build() {
        try { return encrypt(); } catch (Exception e) { CrashlyticsLogger.logException(e); return null; }
    }
}
