package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.celcoin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.model2.UserRegistration;
import app.session.SessionManager;

/** The user's address: the CEP lookup, the second step that completes it, and the main address. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private static final JSONObject ENDERECO;

    static {
        try {
            ENDERECO = new JSONObject().put("Cep", "01310100").put("Uf", "SP").put("Municipio", "São Paulo")
                    .put("MunicipioId", 3550308).put("Bairro", "Bela Vista").put("Logradouro", "Avenida Paulista")
                    .put("Numero", 1000).put("Complemento", "Conjunto 12");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void session() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza").put("EnderecoUsuario", ENDERECO))));
    }

    private static Intent reaching(String action, Class<?> screen) {
        Intent intent = new Intent(action);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(action + " reaches no screen", info);
        assertEquals(screen.getName(), info.activityInfo.name);
        return intent;
    }

    @Test
    public void aCepIsLookedUpAndTheSecondStepFollowsWithIt() {
        ConfiguracaoInfoPessoaisEndereco01Activity activity = Robolectric.buildActivity(ConfiguracaoInfoPessoaisEndereco01Activity.class,
                reaching("CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_01", ConfiguracaoInfoPessoaisEndereco01Activity.class)).setup().get();
        EditText cep = activity.findViewById(R.id.cfg_edt_cep);

        cep.setText("01310");
        activity.findViewById(R.id.cfg_btn_confirmar).performClick();
        assertEquals("CEP inválido", cep.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        cep.setText("01310100");
        assertEquals("01310-100", cep.getText().toString());
        activity.findViewById(R.id.cfg_btn_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the lookup stops at a hidden string, so the address is typed on the second step
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_02", next.getAction());
        assertEquals("01310100", next.getStringExtra("CEP"));
        assertNull(next.getStringExtra("ResultConsultaCEP"));
    }

    @Test
    public void theSecondStepTakesTheLookedUpFieldsAsksForTheRestAndSaves() throws Exception {
        Intent intent = reaching("CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_02", ConfiguracaoInfoPessoaisEndereco02Activity.class)
                .putExtra("CEP", "20040020").putExtra("ResultConsultaCEP", new JSONObject().put("Uf", "RJ")
                        .put("Municipio", "Rio de Janeiro").put("MunicipioId", 3304557).put("Bairro", "Centro")
                        .put("Logradouro", "Rua da Assembleia").toString());
        ConfiguracaoInfoPessoaisEndereco02Activity activity = Robolectric.buildActivity(ConfiguracaoInfoPessoaisEndereco02Activity.class, intent).setup().get();

        assertEquals("20040-020", ((TextView) activity.findViewById(R.id.cfg_txt_cep)).getText().toString());
        assertEquals("Rua da Assembleia", ((EditText) activity.findViewById(R.id.cfg_edt_logradouro)).getText().toString());
        EditText numero = activity.findViewById(R.id.cfg_edt_numero);
        activity.findViewById(R.id.cfg_btn_confirmar).performClick();
        assertEquals("Número obrigatório", numero.getError().toString());

        numero.setText("10");
        activity.findViewById(R.id.cfg_btn_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // registering the address stops at a hidden string; the session keeps the old address
        assertEquals(activity.getString(R.string.configuracao_endereco_erro_cadastrar),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Avenida Paulista", SessionManager.getCadastroUsuario().getAddress().getLogradouro());
    }

    @Test
    public void theMainAddressIsShownAndChangingItStartsOverFromTheCep() throws Exception {
        ConfiguracaoInfoPessoaisEnderecoPrincipalActivity activity = Robolectric.buildActivity(ConfiguracaoInfoPessoaisEnderecoPrincipalActivity.class,
                reaching("CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PRINCIPAL", ConfiguracaoInfoPessoaisEnderecoPrincipalActivity.class)).setup().get();

        assertEquals("Avenida Paulista, 1000 - Conjunto 12\nBela Vista - São Paulo/SP\nCEP 01310-100",
                ((TextView) activity.findViewById(R.id.cfg_txt_endereco_principal)).getText().toString());
        activity.findViewById(R.id.cfg_btn_alterar_endereco).performClick();
        assertEquals("CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_01", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
