package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evroren.celcoin.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.model2.UserRegistration;
import app.session.SessionManager;

/** Personal data: the form comes from the session with the sensitive fields locked, and is checked before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

    private ConfiguracaoInfoPessoaisActivity activity;

    private static JSONObject cadastro() throws Exception {
        return new JSONObject().put("Nome", "Maria Souza").put("Documento", "52998224725").put("DataNascimento", "19900215")
                .put("Sexo", "F").put("Email", "").put("NomeMae", "Ana Souza").put("IndPessoaPoliticamenteExposta", true);
    }

    private static ConfiguracaoInfoPessoaisActivity start(JSONObject cadastro) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro", cadastro)));
        ConfiguracaoInfoPessoaisActivity started = Robolectric.buildActivity(ConfiguracaoInfoPessoaisActivity.class,
                new Intent("CELCOIN_CONFIGURACAO_INFO_PESSOAIS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Before
    public void open() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CelcoinSessionConfig", Context.MODE_PRIVATE).edit()
                .putString("CfgToken", "123").putString("CfgAccessToken", "abc").commit();
        activity = start(cadastro());
    }

    @Test
    public void theSessionFillsTheFormAndLocksWhatCannotChange() {
        EditText nome = activity.findViewById(R.id.cfg_edt_nome_usuario);
        assertEquals("Maria Souza", nome.getText().toString());
        assertFalse(nome.isEnabled());
        assertEquals("***.***.247-25", ((EditText) activity.findViewById(R.id.cfg_edt_cpf)).getText().toString());
        assertEquals("**/**/****", ((EditText) activity.findViewById(R.id.cfg_edt_nascimento)).getText().toString());
        assertEquals("Ana Souza", ((EditText) activity.findViewById(R.id.edt_nome_mae)).getText().toString());
        RadioButton sim = activity.findViewById(R.id.rb_pessoa_politica_sim);
        assertEquals(true, sim.isChecked());
        assertFalse(sim.isEnabled());
    }

    @Test
    public void aBadEmailOrAHalfMotherNameKeepsTheFormFromBeingSent() {
        EditText email = activity.findViewById(R.id.cfg_edt_email);
        email.setText("maria@");
        activity.findViewById(R.id.cfg_btn_confirmar).performClick();
        assertEquals("E-mail inválido", ((TextInputLayout) activity.findViewById(R.id.input_layout_cfg_edt_email)).getError().toString());

        email.setText("maria@example.com");
        EditText mae = activity.findViewById(R.id.edt_nome_mae);
        mae.setText("  Ana ");
        activity.findViewById(R.id.cfg_btn_confirmar).performClick();
        assertEquals("Informe o nome completo da mãe", mae.getError().toString());
        assertEquals("Ana", mae.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCpfTypedWhereTheSessionHasNoneIsTheOneChecked() throws Exception {
        JSONObject cadastro = cadastro();
        cadastro.remove("Documento");
        activity = start(cadastro);
        ((EditText) activity.findViewById(R.id.cfg_edt_cpf)).setText("52998224725");
        activity.findViewById(R.id.cfg_btn_confirmar).performClick();

        assertNull(((TextInputLayout) activity.findViewById(R.id.input_layout_cfg_edt_cpf)).getError());
        assertEquals("Aguarde...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSessionWithoutABirthDateIsNotSent() throws Exception {
        JSONObject cadastro = cadastro();
        cadastro.remove("DataNascimento");
        activity = start(cadastro);
        activity.findViewById(R.id.cfg_btn_confirmar).performClick();

        assertEquals("Preencha a sua data de nascimento",
                ((TextInputLayout) activity.findViewById(R.id.input_layout_cfg_edt_nascimento)).getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aSaveThatFailsEndsOnTheTaskError() {
        activity.findViewById(R.id.cfg_btn_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFetchThatFailsOffersTheRetryAgain() {
        SessionManager.setCadastroUsuario(null);
        activity = Robolectric.buildActivity(ConfiguracaoInfoPessoaisActivity.class, new Intent("CELCOIN_CONFIGURACAO_INFO_PESSOAIS")).setup().get();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(retry, again);
        assertEquals(shadowOf(retry).getMessage(), shadowOf(again).getMessage());
    }
}
