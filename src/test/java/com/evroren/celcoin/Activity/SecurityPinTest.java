package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

/** The security PIN (CELCOIN_SECURITY_PIN): typed twice on the keypad, a weak one refused, the confirmed one sent. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPinTest {

    private ConfiguracaoPinSegurancaActivity activity;

    @Before
    public void open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza"))));
        Intent intent = new Intent("CELCOIN_SECURITY_PIN");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertEquals(ConfiguracaoPinSegurancaActivity.class.getName(), info.activityInfo.name);
        activity = Robolectric.buildActivity(ConfiguracaoPinSegurancaActivity.class, intent).setup().get();
    }

    private void type(String digits) {
        ViewGroup keypad = activity.findViewById(R.id.cfg_pin_teclado);
        for (char digit : digits.toCharArray()) {
            View key = keypad.findViewWithTag("BUTTON_" + digit);
            key.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void aWeakPinIsRefusedAndAStrongOneIsConfirmedAndSent() {
        type("1234");
        assertEquals(activity.getString(R.string.pin_weak), message());

        type("1973");
        assertEquals(activity.getString(R.string.confirm_pin), message());
        type("1937");
        assertEquals(activity.getString(R.string.pin_mismatch), message());

        type("1973");
        type("1973");
        // sending the PIN stops at a hidden string, so the session still has none
        assertEquals(activity.getString(R.string.configuracao_pin_erro_cadastrar),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(false, SessionManager.getCadastroUsuario().hasPin());
    }
}
