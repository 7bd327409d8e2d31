package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evroren.celcoin.modules.onboarding.activity.OnboardingCpfActivity;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingLoginMenuActivity;

import app.model2.UserRegistration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The session: sign-in tokens and state, logout, and the closed-account sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private LocalServer server;
    private Activity activity;

    @Before
    public void open() throws Exception {
        server = new LocalServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    @Test
    public void aSignInWithNoReplySavesNoTokens() throws Exception {
        SessionManager session = new SessionManager(activity);

        try {
            session.autenticar(new JSONObject().put("Login", "11999990000"));
            fail("no reply, no sign-in");
        } catch (Exception expected) {
            // the pinned transport is registered under a hidden scheme name, so nothing is sent
        }

        assertEquals(0, server.requests.size());
        assertFalse(session.isLoggedIn());
        assertFalse(session.hasLogged());
        assertNull(session.getTokensMap().get("CfgToken"));
    }

    @Test
    public void logoutClearsTheSessionOpensTheLoginMenuAndRemembersThatAUserSignedIn() throws Exception {
        SessionManager session = new SessionManager(activity);
        session.salvarTokens("1234", "acesso");
        SharedPreferences config = activity.getSharedPreferences("CfgConfigGeral", 0);
        config.edit().putString("CfgSaldoDisplay", "100.0").putString("CfgTelefoneCadastro", "+5511999990000").commit();
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(
                new JSONObject("{\"Cadastro\":{\"Nome\":\"Maria\",\"CadastroId\":7}}")));
        assertTrue(session.isLoggedIn());

        session.logout();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingLoginMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the session is cleared on a thread of its own
        LocalServer.runUntil(() -> !config.contains("CfgSaldoDisplay"));
        SessionManager after = new SessionManager(activity);
        assertFalse(after.isLoggedIn());
        assertNull(after.getAuthToken().getToken());
        assertFalse(config.contains("CfgTelefoneCadastro"));
        // HasLogged lives in the config file and outlives the logout, so the start screen knows a
        // user had signed in on this device
        assertTrue(after.hasLogged());
    }

    @Test
    public void aClosedAccountSignsTheUserOutForGoodAndAnyOtherNoticeGoesToTheLoginMenu() throws Exception {
        SessionManager session = new SessionManager(activity);
        session.salvarTokens("1234", "acesso");

        DialogHelper.showAccountClosedDialog(activity, "Sua conta está suspensa.");
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(OnboardingLoginMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(session.hasLogged());

        DialogHelper.showAccountClosedDialog(activity, "Sua conta esta encerrada. Cadastre-se novamente para reativá-la.");
        ShadowLooper.idleMainLooper();
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(OnboardingCpfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session.isLoggedIn());
        assertFalse(session.hasLogged());
    }
}
