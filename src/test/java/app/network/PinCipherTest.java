package app.network;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DES helper behind every PIN and token the transactions send. */
@RunWith(RobolectricTestRunner.class)
public class PinCipherTest {

    @Test
    public void pinEncryptionStopsAtTheHiddenAlgorithmName() {
        // a well-formed 8-byte key and IV; the cipher's name is one of the hidden strings, so no
        // PIN is encrypted: the failure is logged and the caller gets null, not a crash
        assertNull(new RequestBuilder("0123456789ABCDEF", "FEDCBA9876543210", "1234").build());
        assertNull(new PinCipher("0123456789ABCDEF", "FEDCBA9876543210", "1234").encrypt());
    }
}
