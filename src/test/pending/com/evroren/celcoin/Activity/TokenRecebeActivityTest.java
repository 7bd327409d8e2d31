package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The waiting screen of a code by SMS hands over at once to the code screen of its flow. */
@RunWith(RobolectricTestRunner.class)
public class TokenRecebeActivityTest {

    private Intent open(Intent intent) {
        TokenRecebeActivity activity = Robolectric.buildActivity(TokenRecebeActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aDeviceCheckReturnsToTheMainScreen() {
        // as the splash screen sends it when the server asks for the device to be validated
        Intent next = open(new Intent("CELCOIN_SMS_RECEBE").putExtra("TipoToken", 9)
                .putExtra("CfgTempoInicialSMS", String.valueOf(System.currentTimeMillis())));

        assertEquals("CELCOIN_CADASTRO_SENHA_SMS", next.getAction());
        assertEquals(9, next.getIntExtra("TipoToken", -1));
        assertEquals("CELCOIN_PRINCIPAL", next.getStringExtra("SuccessReturnInternt"));
    }

    @Test
    public void anyOtherCodeGoesOnWithTheRegistration() {
        Intent next = open(new Intent("CELCOIN_SMS_RECEBE").putExtra("CfgTempoInicialSMS", "0"));

        assertEquals(0, next.getIntExtra("TipoToken", -1));
        assertEquals("CELCOIN_CADASTRO_3", next.getStringExtra("SuccessReturnInternt"));
        assertEquals("CELCOIN_CADASTRO_1", next.getStringExtra("ErrorReturnInternt"));
    }
}
