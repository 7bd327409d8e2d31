package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.util.ReflectionHelpers;

import app.model2.Estabelecimento;
import app.model2.UserRegistration;
import app.session.SessionManager;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingLoginMenuActivity;

/** The settings menu: each option opens its screen, and logging out ends the session and clears its flags. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

    private ConfiguracaoActivity open(JSONObject cadastro) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro", cadastro)));
        ConfiguracaoActivity activity = Robolectric.buildActivity(ConfiguracaoActivity.class,
                MainActivityTest.fromHomeMenu(R.id.main_menu_configuracoes)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String nextScreen(ConfiguracaoActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theOptionsOpenTheirScreensAndTheAddressOneFollowsTheRegisteredAddress() throws Exception {
        ConfiguracaoActivity activity = open(new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", true));
        // the menu waits behind the progress bar for the denied-feature list, a request that stops at
        // a hidden string; its options still route as below
        assertEquals(View.VISIBLE, activity.findViewById(R.id.configuracao_progressbar_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lista_menu_configuracao).getVisibility());

        activity.findViewById(R.id.configuracao_opc_info_pessoais_endereco).performClick();
        assertEquals(ConfiguracaoInfoPessoaisEndereco01Activity.class.getName(), nextScreen(activity));
        activity.findViewById(R.id.configuracao_opc_pin_seguranca).performClick();
        assertEquals(ConfiguracaoPinSegurancaActivity.class.getName(), nextScreen(activity));
        activity.findViewById(R.id.configuracao_opc_outras).performClick();
        assertEquals(ConfiguracaoOutrasActivity.class.getName(), nextScreen(activity));
        activity.findViewById(R.id.configuracao_opc_avisos_notificacao).performClick();
        assertEquals(ConfiguracaoAvisoNotificacaoActivity.class.getName(), nextScreen(activity));

        JSONObject endereco = new JSONObject().put("Cep", "01310100").put("Uf", "SP").put("Municipio", "São Paulo")
                .put("MunicipioId", 3550308).put("Bairro", "Bela Vista").put("Logradouro", "Avenida Paulista").put("Numero", 1000)
                .put("Complemento", "");
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", true).put("EnderecoUsuario", endereco))));
        activity.findViewById(R.id.configuracao_opc_info_pessoais_endereco).performClick();
        assertEquals(ConfiguracaoInfoPessoaisEnderecoPrincipalActivity.class.getName(), nextScreen(activity));

        endereco.remove("Numero");
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", true).put("EnderecoUsuario", endereco))));
        activity.findViewById(R.id.configuracao_opc_info_pessoais_endereco).performClick();
        assertEquals(ConfiguracaoInfoPessoaisEndereco02Activity.class.getName(), nextScreen(activity));
    }

    @Test
    public void withoutTheRegistrationAtHandCompletingItOpensPartOne() throws Exception {
        ConfiguracaoActivity activity = open(new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", true));
        // the registration's fetch failed: the number change asks to complete it first
        SessionManager.setCadastroUsuario(null);
        activity.findViewById(R.id.configuracao_opc_troca_numero).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CadastroCompletaParte1Activity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(shadowOf(activity).getNextStartedActivityForResult().intent, 0).activityInfo.name);
    }

    @Test
    public void theFirstAccreditationQueryOpensTheScreenOfTheCompanyItReturns() throws Exception {
        Estabelecimento.definirInstancia(null);
        ConfiguracaoActivity activity = open(new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", true)
                .put("Email", "maria@example.com").put("Sexo", "F").put("StatusProvaDeVidaId", 1));
        // the query's reply (its transport is pinned), handed to the screen: an active company
        ReflectionHelpers.setField(activity, "estabelecimentoJson", new JSONObject().put("Status", 0)
                .put("DadosEstabelecimento", AccreditationWizardTest.company(1)));
        ReflectionHelpers.callInstanceMethod(activity, "processCredenciamentoResponse");
        assertEquals(SellerCredenciamentoActivity.CredenciamentoOperation.UPDATE,
                shadowOf(activity).getNextStartedActivity().getSerializableExtra("OperacaoCredenciamento"));
    }

    @Test
    public void loggingOutAsksFirstThenEndsTheSessionAndClearsThePendingDepositFlags() throws Exception {
        prefs.edit().putString("CfgIndJaVisualizouDepositoPendente", "true").putString("FaleConoscoDepositoPendente", "sim")
                .putString("CfgSaldoDisplay", "150.0").commit();
        ConfiguracaoActivity activity = open(new JSONObject().put("Nome", "Maria Souza"));

        activity.findViewById(R.id.cfg_btn_sair).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the logout request stops at a hidden string; the session ends all the same, cleared on its own thread
        assertEquals(OnboardingLoginMenuActivity.class.getName(), nextScreen(activity));
        for (long end = System.currentTimeMillis() + 5000; prefs.contains("CfgSaldoDisplay") && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        assertFalse(prefs.contains("CfgSaldoDisplay"));
        // the flags read as the app reads them: reset, or removed with the session
        assertEquals("false", prefs.getString("CfgIndJaVisualizouDepositoPendente", "false"));
        assertEquals("nao", prefs.getString("FaleConoscoDepositoPendente", "nao"));
    }
}
