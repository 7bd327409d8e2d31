package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.evroren.celcoin.R;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingCpfActivity;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingLoginMenuActivity;

import app.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the launcher's splash sends a fresh install to sign-up, a returning user on to the
 * login, and a signed-in user home.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Application application;

    @Before
    public void offline() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // ConnectionHelper keeps the first ConnectivityManager it sees; an earlier test's would hide this one.
        java.lang.reflect.Field cached = app.network.ConnectionHelper.class.getDeclaredField("connectivityManager");
        cached.setAccessible(true);
        cached.set(null, null);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        network.setActiveNetworkInfo(null);
    }

    private Intent startFromLauncher() {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void aFreshInstallGoesToSignUpWhichChecksTheCpf() {
        Intent next = startFromLauncher();
        assertEquals(OnboardingCpfActivity.class.getName(), next.getComponent().getClassName());

        OnboardingCpfActivity signUp = Robolectric.buildActivity(OnboardingCpfActivity.class, next).setup().get();
        EditText cpf = signUp.findViewById(R.id.edt_cpf_screen);
        cpf.setText("111.111.111-12");
        signUp.findViewById(R.id.btn_cpf_screen_continuar).performClick();
        assertEquals(signUp.getString(R.string.onboarding_cpf_invalido), cpf.getError().toString());
    }

    @Test
    public void aReturningUserReachesTheLoginFromTheCpfStepAndPasswordRecoveryFromTheLogin() {
        // a user who signed in before; a recovery once opened from settings left its mark
        application.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit().putBoolean("HasLogged", true)
                .putString("CfgLogin", "52998224725").putString("CfgFromConfig", "true").commit();

        OnboardingCpfActivity cpfStep = Robolectric.buildActivity(OnboardingCpfActivity.class, startFromLauncher()).setup().get();
        cpfStep.findViewById(R.id.tv_cpf_screen_ja_tenho_conta).performClick();
        Intent next = shadowOf(cpfStep).getNextStartedActivity();
        assertEquals(OnboardingLoginMenuActivity.class.getName(), next.getComponent().getClassName());

        OnboardingLoginMenuActivity menu = Robolectric.buildActivity(OnboardingLoginMenuActivity.class, next).setup().get();
        menu.findViewById(R.id.onboarding_login_menu_btn_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.login_tv_esqueci_senha).performClick();
        next = shadowOf(login).getNextStartedActivity();
        assertEquals("CELCOIN_ESQUECI_SENHA_1", next.getAction());

        // the saved login comes filled in and can be changed; back leads to the login, not settings
        EsqueciSenha1Activity recovery = Robolectric.buildActivity(EsqueciSenha1Activity.class, next).setup().get();
        EditText recoveryLogin = recovery.findViewById(R.id.esqueci_senha1_edt_telefone);
        assertEquals("529.982.247-25", recoveryLogin.getText().toString());
        assertTrue(recoveryLogin.isEnabled());
        recovery.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(recovery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserGoesHome() {
        SessionManager session = new SessionManager(application);
        session.salvarTokens("1", "token");
        session.setDispositivoValido(true);

        Intent next = startFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
