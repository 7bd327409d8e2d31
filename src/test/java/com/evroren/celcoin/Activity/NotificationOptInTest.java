package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.evroren.celcoin.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.model2.UserRegistration;
import app.session.SessionManager;

/** The marketing opt-in: the switch starts from the session and each tap records the choice. */
@RunWith(RobolectricTestRunner.class)
public class NotificationOptInTest {

    @Test
    public void theSwitchFollowsTheSessionAndATapRecordsTheNewChoice() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza").put("MailMarketing", true))));
        new SessionManager(RuntimeEnvironment.getApplication()).salvarTokens("4821", "token-de-acesso");
        ConfiguracaoAvisoNotificacaoActivity activity = Robolectric.buildActivity(ConfiguracaoAvisoNotificacaoActivity.class,
                new Intent("CELCOIN_CONFIGURACAO_AVISO_NOTIFICACAO")).setup().get();
        Switch optIn = activity.findViewById(R.id.switch_configuracao_aviso_notificacao);
        assertTrue(optIn.isChecked());

        optIn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the session takes the choice before it is sent; sending stops at a hidden string
        assertFalse(optIn.isChecked());
        assertFalse(SessionManager.getCadastroUsuario().getMailMarketing());
    }
}
