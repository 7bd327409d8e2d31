package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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

/** The new password: its strength meter, its rules, and the change sent for the code validated. */
@RunWith(RobolectricTestRunner.class)
public class EsqueciSenha3ActivityTest {

    private EsqueciSenha3Activity activity;
    private EditText password;
    private TextView meter;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgNumeroTelefone", "529.982.247-25")
                .putString("CfgSenhaSMS", "123456")
                .putInt("TipoToken", 4)
                .commit();
        activity = Robolectric.buildActivity(EsqueciSenha3Activity.class, new Intent("CELCOIN_ESQUECI_SENHA_3")).setup().get();
        password = activity.findViewById(R.id.esqueci_senha3_ed_senha);
        meter = activity.findViewById(R.id.esqueci_senha_3_progressBarText);
    }

    @Test
    public void theMeterTellsTheStrength() {
        password.setText("abc");
        assertEquals(activity.getString(R.string.cadastro_senha_fraca), meter.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.password_fraco), meter.getCurrentTextColor());

        password.setText("abc123");
        assertEquals(activity.getString(R.string.cadastro_senha_media), meter.getText().toString());

        password.setText("Abcdefg12!");
        assertEquals(activity.getString(R.string.cadastro_senha_forte), meter.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.password_forte), meter.getCurrentTextColor());
    }

    @Test
    public void aWeakOrMismatchedPasswordIsRefused() {
        password.setText("abc123");
        ((EditText) activity.findViewById(R.id.esqueci_senha3_ed_confirmar_senha)).setText("abc124");
        activity.findViewById(R.id.esqueci_senha3_btn_confirmar).performClick();
        assertEquals(activity.getString(R.string.esqueci_senha_alerta_erro_senha_n_confere), ShadowToast.getTextOfLatestToast());

        password.setText("abcdef");
        ((EditText) activity.findViewById(R.id.esqueci_senha3_ed_confirmar_senha)).setText("abcdef");
        activity.findViewById(R.id.esqueci_senha3_btn_confirmar).performClick();
        assertEquals(activity.getString(R.string.esqueci_senha_alerta_erro_senha_fraca), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordThatCouldNotBeSentDoesNotLogIn() {
        password.setText("Abcdefg12!");
        ((EditText) activity.findViewById(R.id.esqueci_senha3_ed_confirmar_senha)).setText("Abcdefg12!");
        activity.findViewById(R.id.esqueci_senha3_btn_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the password is encrypted first, with key settings and algorithm names (hidden strings)
        // this run lacks, so nothing is sent
        assertEquals("Erro ao efetuar cadastro", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
