package app.network;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The DES helper behind every PIN and token the transactions send. */
public class PinCipherTest {

    @Test
    public void pinEncryptionStopsAtTheHiddenAlgorithmName() {
        // a well-formed 8-byte key and IV; the cipher's name is one of the hidden strings, so no
        // PIN is encrypted and the caller gets the helper's checked error, not a crash
        try {
            new RequestBuilder("0123456789ABCDEF", "FEDCBA9876543210", "1234").build();
            fail("the hidden algorithm name has no cipher");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("not available"));
        }
    }
}
