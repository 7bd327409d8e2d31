package app.network;

import com.utils.CrashlyticsLogger;

/**
 * A PIN encrypted with DesEncryptor's first key type, as hex text.
 */
public class PinCipher extends DesEncryptor {

    public PinCipher(String key, String iv, String pin) {
        super(key, iv, pin, 1);
    }
    @Override public String encrypt() { try { return super.encrypt(); } catch (Exception e) { CrashlyticsLogger.logException(e); return null; } }
}
