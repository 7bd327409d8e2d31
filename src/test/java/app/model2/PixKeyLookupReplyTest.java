package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Pix key lookup reply as the key screen turns it into the payment it sends. */
@RunWith(RobolectricTestRunner.class)
public class PixKeyLookupReplyTest {

    @Test
    public void lookupReplyFillsAccountOwnerAndFlags() throws Exception {
        JSONObject reply = new JSONObject("{\"key\":\"maria@example.com\",\"keyType\":\"EMAIL\","
                + "\"account\":{\"branch\":\"0001\",\"accountNumber\":\"123456\",\"accountType\":\"CACC\",\"participant\":\"13935893\"},"
                + "\"owner\":{\"taxIdNumber\":\"12345678909\",\"name\":\"Maria Souza\"},"
                + "\"payerid\":\"P1\",\"endToEndId\":\"E1\",\"isCelcoinParticipant\":true}");

        PixPayment payment = new PixPayment(reply);

        assertEquals("maria@example.com", payment.getKey());
        assertEquals("EMAIL", payment.getKeyType());
        assertEquals(1, payment.getBranch());
        assertEquals("123456", payment.getAccountNumber());
        assertEquals("CACC", payment.getAccountType());
        assertEquals(13935893, payment.getParticipant());
        assertEquals("12345678909", payment.getTaxIdNumber());
        assertEquals("Maria Souza", payment.getOwnerName());
        assertEquals("P1", payment.getPayerId());
        assertEquals("E1", payment.getEndToEndId());
        assertTrue(payment.isCelcoinParticipant());
    }

    @Test
    public void replyWithoutAccountLeavesNoParticipant() throws Exception {
        PixPayment payment = new PixPayment(new JSONObject("{\"key\":\"k\",\"keyType\":\"EVP\",\"account\":null,\"owner\":null}"));

        // a negative participant is what keeps the recipient panel hidden
        assertEquals(-1, payment.getParticipant());
        assertNull(payment.getOwnerName());
        assertFalse(payment.isCelcoinParticipant());
    }
}
