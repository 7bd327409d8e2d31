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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.model2.UserRegistration;
import app.session.SessionManager;

/** Changing the account's phone: the current number shown, the new one checked. */
@RunWith(RobolectricTestRunner.class)
public class TrocaNumeroActivityTest {

    private TrocaNumeroActivity activity;
    private EditText newNumber;

    @Before
    public void open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria da Silva").put("Telefone", "+5511987654321"))));
        activity = Robolectric.buildActivity(TrocaNumeroActivity.class, new Intent("CELCOIN_TROCA_NUMERO")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        newNumber = activity.findViewById(R.id.troca_numero_novo);
    }

    @Test
    public void theCurrentNumberIsShownAndTheNewOneChecked() {
        // the feature check stops at the server's socket scheme, a hidden string; the form is
        // checked all the same
        assertEquals("(11)98765-4321", ((EditText) activity.findViewById(R.id.troca_numero_antigo)).getText().toString());

        newNumber.setText("119876");
        activity.findViewById(R.id.btn_trocar_numero).performClick();
        assertEquals(activity.getString(R.string.troca_numero_validacao_2), newNumber.getError().toString());

        newNumber.setText("11987654321");
        activity.findViewById(R.id.btn_trocar_numero).performClick();
        assertEquals(activity.getString(R.string.troca_numero_validacao_3), ShadowToast.getTextOfLatestToast());
    }
}
