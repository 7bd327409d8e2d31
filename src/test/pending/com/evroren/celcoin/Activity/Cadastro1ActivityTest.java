package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The phone step of the registration: the number typed with its mask, its area code, its check. */
@RunWith(RobolectricTestRunner.class)
public class Cadastro1ActivityTest {

    private Cadastro1Activity activity;
    private EditText phone;

    private void type(String digits) {
        phone.setText("");
        for (char digit : digits.toCharArray()) {
            phone.append(String.valueOf(digit));
        }
    }

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Cadastro1Activity.class,
                new Intent("CELCOIN_CADASTRO_1").putExtra("Login", true)).setup().get();
        phone = activity.findViewById(R.id.cadastro1_ed_telefone);
    }

    @Test
    public void aMobileNumberIsMaskedAndChecked() {
        type("11987654321");
        assertEquals("(11)98765-4321", phone.getText().toString());

        activity.findViewById(R.id.cadastro1_btn_avancar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the check stops at the server's address, a hidden string
        assertEquals("Erro ao verificar cadastro", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownAreaCodeIsRefused() {
        type("20987654321");
        activity.findViewById(R.id.cadastro1_btn_avancar).performClick();

        assertEquals(activity.getString(R.string.cadastro_1_ddd_invalido), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNumberWithoutTheNinthDigitIsRefused() {
        type("1187654321");
        activity.findViewById(R.id.cadastro1_btn_avancar).performClick();

        assertEquals(activity.getString(R.string.cadastro_1_numero_celular_invalido), ShadowToast.getTextOfLatestToast());
    }
}
