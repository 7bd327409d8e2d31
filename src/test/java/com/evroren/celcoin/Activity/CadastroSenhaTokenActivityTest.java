package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** The code screen: the channel shown, the resend options, the code typed and its validation. */
@RunWith(RobolectricTestRunner.class)
public class CadastroSenhaTokenActivityTest {

    private CadastroSenhaTokenActivity activity;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgNumeroTelefone", "(11)98765-4321")
                .putString("CfgTiposTokensDisponiveis", "[1]")
                .commit();
        activity = open(0);
    }

    private static CadastroSenhaTokenActivity open(int tokenType) {
        return Robolectric.buildActivity(CadastroSenhaTokenActivity.class, new Intent("CELCOIN_CADASTRO_SENHA_SMS")
                .putExtra("SuccessReturnInternt", "CELCOIN_CADASTRO_3")
                .putExtra("ErrorReturnInternt", "CELCOIN_CADASTRO_1")
                .putExtra("TipoToken", tokenType)).setup().get();
    }

    @Test
    public void aCodeTheServerDidNotConfirmDoesNotPass() {
        assertEquals(activity.getString(R.string.cadastro_valida_token_titulo_sms),
                ((TextView) activity.findViewById(R.id.cadastro_senha_txt_criar_conta)).getText().toString());

        ((EditText) activity.findViewById(R.id.cadastro_senha_sms_ed_telefone)).setText("123456");
        activity.findViewById(R.id.cadastro1_btn_avancar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // validation stops at the server's socket scheme, a hidden string: no answer, no next step
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Erro ao efetuar cadastro", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aDeviceCodeTheServerDidNotConfirmDoesNotValidateTheDevice() {
        CadastroSenhaTokenActivity device = open(9);
        ((EditText) device.findViewById(R.id.cadastro_senha_sms_ed_telefone)).setText("123456");
        device.findViewById(R.id.cadastro1_btn_avancar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // no answer (hidden socket scheme): the main screen does not open
        assertNull(shadowOf(device).getNextStartedActivity());
    }

    @Test
    public void aCallBackRequestThatGetsNoAnswerSaysSo() {
        activity.findViewById(R.id.cadastro1_btn_me_ajude).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Erro ao requisitar ligação", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortCodeIsRefused() {
        ((EditText) activity.findViewById(R.id.cadastro_senha_sms_ed_telefone)).setText("123");
        activity.findViewById(R.id.cadastro1_btn_avancar).performClick();

        assertEquals("A senha SMS informada é inválida.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheChannelsTheServerOffersCanResendAndAResendRestartsTheWait() {
        assertEquals(View.GONE, activity.findViewById(R.id.cadastro1_btn_envia_voice).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cadastro1_rl_reenviar_token).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cadastro1_rl_reenviar_token).getVisibility());

        activity.findViewById(R.id.cadastro1_btn_reenvia_sms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cadastro1_rl_reenviar_token).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        // the second wait is three minutes
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cadastro1_rl_reenviar_token).getVisibility());
    }
}
