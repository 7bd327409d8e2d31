package app.core.network.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bank account check of the customer deposit and the bank reference screens. */
public class AccountValidatorTest {

    @Test
    public void bancoDoBrasilCountsModulo11OverEightDigitsWithXForTen() {
        assertTrue(AccountValidator.checkAccount(1, "1234", "12345", "5").isValid());
        assertFalse(AccountValidator.checkAccount(1, "1234", "12345", "4").isValid());
        assertTrue(AccountValidator.checkAccount(1, "1234", "6", "x").isValid());
    }

    @Test
    public void bradescoUsesItsWeightsWithPForRemainderOne() {
        assertTrue(AccountValidator.checkAccount(237, "0001", "5", "1").isValid());
        assertTrue(AccountValidator.checkAccount(237, "0001", "0000006", "P").isValid());
        assertFalse(AccountValidator.checkAccount(237, "0001", "0000006", "0").isValid());
    }

    @Test
    public void itauCountsModulo10OverAgencyAndAccount() {
        assertTrue(AccountValidator.checkAccount(341, "2545", "02366", "1").isValid());
        assertFalse(AccountValidator.checkAccount(341, "2546", "02366", "1").isValid());
    }

    @Test
    public void otherBanksNeedDigitsAndOneCharacterDigit() {
        assertTrue(AccountValidator.checkAccount(104, "0123", "4567", "8").isValid());
        assertFalse(AccountValidator.checkAccount(104, "01a3", "4567", "8").isValid());
        assertFalse(AccountValidator.checkAccount(104, "0123", "4567", "").isValid());
    }
}
