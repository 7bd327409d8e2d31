package app.network;

/**
 * A token encrypted with DesEncryptor's first key type, as hex text.
 */
public class TokenEncoder extends DesEncryptor {

    public TokenEncoder(String key, String secret, String token) {
        super(key, secret, token, 1);
    }

    public String encode() throws Exception {
        return encrypt();
    }
}
