package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.model2.UserRegistration;
import app.session.SessionManager;

import org.json.JSONObject;

/** Completing the registration: CPF, birth date and sex kept for part 3, whose result goes back. */
@RunWith(RobolectricTestRunner.class)
public class CadastroCompletaParte2ActivityTest {

    @Test
    public void theDocumentsAreKeptAndPart3Opened() throws Exception {
        // the logged-in user's registration, as the login reply gives it
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(
                new JSONObject().put("Cadastro", new JSONObject().put("Nome", "Maria da Silva"))));
        // as the session opens it when the registration must be completed
        Intent intent = new Intent("CELCOIN_CADASTRO_COMPLETA_PARTE2").putExtra("esteiraCadastro", true)
                .putExtra("DataNascimento", "19900512").putExtra("NomeMae", "Ana da Silva");
        CadastroCompletaParte2Activity activity = Robolectric.buildActivity(CadastroCompletaParte2Activity.class, intent).setup().get();
        EditText cpf = activity.findViewById(R.id.cadastro_completar_2_ed_cpf);
        assertEquals("12/05/1990", ((EditText) activity.findViewById(R.id.cadastro_completar_2_ed_dt_nascimento)).getText().toString());

        cpf.setText("12345678900");
        activity.findViewById(R.id.cadastro_completar_2_btn_avancar).performClick();
        assertEquals(activity.getString(R.string.cadastro_parte_2_cpf_invalido), cpf.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        cpf.setText("52998224725");
        ((Spinner) activity.findViewById(R.id.cadastro_completar_2_sp_sexo)).setSelection(1);
        activity.findViewById(R.id.cadastro_completar_2_btn_avancar).performClick();

        assertEquals("52998224725", SessionManager.getCadastroUsuario().getDocument());
        assertEquals("19900512", SessionManager.getCadastroUsuario().getBirthDate());
        assertEquals("M", SessionManager.getCadastroUsuario().getGender());
        ShadowActivity.IntentForResult part3 = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("CELCOIN_CADASTRO_COMPLETA_PARTE3", part3.intent.getAction());
        assertEquals("Ana da Silva", part3.intent.getStringExtra("NOME_MAE"));

        shadowOf(activity).receiveResult(part3.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
