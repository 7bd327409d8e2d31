package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The e-mail step after the phone: the address typed, and the code asked for by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class CadastroTrocaEmailActivityTest {

    private CadastroTrocaEmailActivity activity;
    private SharedPreferences prefs;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        prefs.edit().putString("CfgNumeroTelefone", "(11)98765-4321").commit();
        // the phone step opens it once the number is free
        activity = Robolectric.buildActivity(CadastroTrocaEmailActivity.class).setup().get();
    }

    /** The request stops at the server's socket scheme, a hidden string: no code was sent, so the screen says so and stays. */
    @Test
    public void theCodeIsAskedForByEmail() {
        ((EditText) activity.findViewById(R.id.cadastro_troca_email_ed_email)).setText("joao@example.com");
        activity.findViewById(R.id.cadastro_troca_email_btn_avancar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Erro ao efetuar cadastro",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anInvalidAddressIsRefused() {
        ((EditText) activity.findViewById(R.id.cadastro_troca_email_ed_email)).setText("joao@");
        activity.findViewById(R.id.cadastro_troca_email_btn_avancar).performClick();

        assertEquals("Endereço de e-mail inválido", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
