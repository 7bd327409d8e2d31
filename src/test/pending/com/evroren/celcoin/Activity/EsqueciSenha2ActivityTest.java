package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The second recovery step hands over to the code screen, and picks the step after it. */
@RunWith(RobolectricTestRunner.class)
public class EsqueciSenha2ActivityTest {

    private Intent open() {
        EsqueciSenha2Activity activity = Robolectric.buildActivity(EsqueciSenha2Activity.class,
                new Intent("CELCOIN_ESQUECI_SENHA_2").putExtra("CfgTempoInicialSMS", "0")).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutASecurityQuestionTheCodeLeadsToTheNewPassword() {
        Intent next = open();

        assertEquals("CELCOIN_CADASTRO_SENHA_SMS", next.getAction());
        assertEquals(4, next.getIntExtra("TipoToken", -1));
        assertEquals("CELCOIN_ESQUECI_SENHA_3", next.getStringExtra("SuccessReturnInternt"));
    }

    @Test
    public void aSecurityQuestionComesBeforeTheNewPassword() {
        // the type of question the code request stored
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit().putInt("0", 1).commit();

        assertEquals("CELCOIN_ESQUECI_SENHA_2_STWO", open().getStringExtra("SuccessReturnInternt"));
    }
}
