package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each action the sign-up, recovery and phone screens start reaches its screen. */
@RunWith(RobolectricTestRunner.class)
public class SignupActionsTest {

    private static final String[][] ACTIONS = {
            {"CELCOIN_ONBOARDING_CHECK_TELEFONE", "com.evroren.celcoin.modules.onboarding.activity.OnboardingTelefoneActivity"},
            {"CELCOIN_ONBOARDING_VALIDACAO", "com.evroren.celcoin.modules.onboarding.activity.OnboardingValidacaoActivity"},
            {"CELCOIN_ONBOARDING_NOME", "com.evroren.celcoin.modules.onboarding.activity.OnboardingNomeActivity"},
            {"CELCOIN_ONBOARDING_SENHA", "com.evroren.celcoin.modules.onboarding.activity.OnboardingSenhaActivity"},
            {"CELCOIN_ONBOARDING_BLOQUEADO", "com.evroren.celcoin.Activity.ContaBloqueadaActivity"},
            {"CELCOIN_VERIFICAR_CADASTRO", "com.evroren.celcoin.Activity.VerificarCadastroActivity"},
            {"CELCOIN_TUTORIAL", "com.evroren.celcoin.Activity.TutorialActivity"},
            {"CELCOIN_CADASTRO_1", "com.evroren.celcoin.Activity.Cadastro1Activity"},
            {"CELCOIN_SMS_RECEBE", "com.evroren.celcoin.Activity.TokenRecebeActivity"},
            {"CELCOIN_CADASTRO_SENHA_SMS", "com.evroren.celcoin.Activity.CadastroSenhaTokenActivity"},
            {"CELCOIN_CADASTRO_3", "com.evroren.celcoin.Activity.EsqueciSenha3Activity"},
            {"CELCOIN_CADASTRO_COMPLETA_PARTE2", "com.evroren.celcoin.Activity.CadastroCompletaParte2Activity"},
            {"CELCOIN_CADASTRO_COMPLETA_PARTE3", "com.evroren.celcoin.Activity.CadastroCompletaParte3Activity"},
            {"CELCOIN_TERMO_DE_USO", "com.evroren.celcoin.Activity.TermoDeUsoActivity"},
            {"CELCOIN_ESQUECI_SENHA_1", "com.evroren.celcoin.Activity.EsqueciSenha1Activity"},
            {"CELCOIN_ESQUECI_SENHA_2", "com.evroren.celcoin.Activity.EsqueciSenha2Activity"},
            {"CELCOIN_ESQUECI_SENHA_2_STWO", "com.evroren.celcoin.Activity.EsqueciSenha2StepTwo"},
            {"CELCOIN_ESQUECI_SENHA_3", "com.evroren.celcoin.Activity.EsqueciSenha3Activity"},
            {"CELCOIN_TROCA_NUMERO", "com.evroren.celcoin.Activity.TrocaNumeroActivity"},
            {"CELCOIN_TROCA_NUMERO_CONFIRMACAO", "com.evroren.celcoin.Activity.TrocaNumeroConfirmacaoActivity"},
            {"CELCOIN_VIDEO_VIEW", "com.evroren.celcoin.Activity.VideoViewActivity"},
    };

    @Test
    public void everyActionReachesItsScreen() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        for (String[] action : ACTIONS) {
            ResolveInfo info = packageManager.resolveActivity(new Intent(action[0]), PackageManager.MATCH_DEFAULT_ONLY);
            assertNotNull(action[0], info);
            assertEquals(action[0], action[1], info.activityInfo.name);
        }
    }
}
