package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.model2.UserRegistration;
import app.session.SessionManager;

/** The SMS code that confirms a phone change. */
@RunWith(RobolectricTestRunner.class)
public class TrocaNumeroConfirmacaoActivityTest {

    private TrocaNumeroConfirmacaoActivity activity;

    @Before
    public void open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria da Silva").put("Telefone", "+5511987654321"))));
        // as the change screen opens it once the server has sent the code
        activity = Robolectric.buildActivity(TrocaNumeroConfirmacaoActivity.class,
                new Intent("CELCOIN_TROCA_NUMERO_CONFIRMACAO").putExtra("NovoNumeroTroca", "+5521912345678")).setup().get();
    }

    @Test
    public void theCodeIsRequiredAndSent() {
        activity.findViewById(R.id.troca_numero_btn_confirmar).performClick();
        assertEquals(activity.getString(R.string.troca_numero_conf_validacao_sms_1), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.troca_numero_txt_senha_sms)).setText("123456");
        activity.findViewById(R.id.troca_numero_btn_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the confirmation stops at the server's socket scheme, a hidden string
        assertEquals(activity.getString(R.string.troca_numero_conf_msg_erro),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
