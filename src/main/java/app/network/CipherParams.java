package app.network;

/**
 * Hex key and IV of ValueDecoder, each given as a run of parts that are joined in order: the first
 * half of the parts makes the key, the second half the IV.
 */
public class CipherParams {

    private final String key;
    private final String iv;

    private CipherParams(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public static CipherParams of(String... parts) {
        StringBuilder key = new StringBuilder();
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            (i < parts.length / 2 ? key : iv).append(parts[i]);
        }
        return new CipherParams(key.toString(), iv.toString());
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }
}
