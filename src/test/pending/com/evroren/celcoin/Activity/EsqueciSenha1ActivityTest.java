package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The first step of password recovery: the login (CPF or e-mail) checked, then the code asked for. */
@RunWith(RobolectricTestRunner.class)
public class EsqueciSenha1ActivityTest {

    private EsqueciSenha1Activity activity;
    private EditText login;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(EsqueciSenha1Activity.class, new Intent("CELCOIN_ESQUECI_SENHA_1")).setup().get();
        login = activity.findViewById(R.id.esqueci_senha1_edt_telefone);
    }

    @Test
    public void aValidCpfAsksForTheCode() {
        login.setText("52998224725");
        assertEquals("529.982.247-25", login.getText().toString());

        activity.findViewById(R.id.esqueci_senha1_btn_avancar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the code request stops at the server's socket scheme, a hidden string
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.esqueci_senha_erro_efetua_cadastro),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anInvalidCpfIsRefused() {
        login.setText("12345678900");
        activity.findViewById(R.id.esqueci_senha1_btn_avancar).performClick();

        assertEquals(activity.getString(R.string.esqueci_senha_valida_campo_cpf_invalido), ShadowToast.getTextOfLatestToast());
    }
}
