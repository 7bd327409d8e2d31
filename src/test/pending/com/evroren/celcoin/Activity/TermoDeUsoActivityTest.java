package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.model2.UserRegistration;
import app.session.SessionManager;

import org.json.JSONObject;

/** The terms of use: continuing needs the box ticked, by the box or by its text. */
@RunWith(RobolectricTestRunner.class)
public class TermoDeUsoActivityTest {

    @Test
    public void theTermsMustBeAcceptedToContinue() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(
                new JSONObject().put("Cadastro", new JSONObject().put("Nome", "Maria da Silva"))));
        TermoDeUsoActivity activity = Robolectric.buildActivity(TermoDeUsoActivity.class,
                new Intent("CELCOIN_TERMO_DE_USO").putExtra("termoDeUso", true)).setup().get();
        CheckBox accept = activity.findViewById(R.id.termo_uso_check_termo_uso);
        assertFalse(activity.findViewById(R.id.termo_uso_btn_continuar).isEnabled());

        activity.findViewById(R.id.termo_uso_ver_termo_uso).performClick();
        assertTrue(accept.isChecked());
        assertTrue(activity.findViewById(R.id.termo_uso_btn_continuar).isEnabled());

        accept.performClick();
        assertFalse(activity.findViewById(R.id.termo_uso_btn_continuar).isEnabled());
    }
}
