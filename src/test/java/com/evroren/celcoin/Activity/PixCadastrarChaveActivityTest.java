package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evroren.celcoin.R;

import app.net.pix.KeyServiceStandIn;
import app.session.SessionManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Key registration, opened from the keys screen: a key of the chosen type is checked, confirmed
 * and registered; a key someone else holds is claimed instead.
 */
@RunWith(RobolectricTestRunner.class)
public class PixCadastrarChaveActivityTest {

    private KeyServiceStandIn keyService;

    @Before
    public void setUp() throws Exception {
        keyService = KeyServiceStandIn.start();
        SessionManager.setCadastroFromJson(new JSONObject("{\"Cadastro\":{\"Nome\":\"Ana Lima\",\"Documento\":\"39053344705\"}}"));
    }

    @After
    public void tearDown() {
        keyService.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The registration screen as the keys screen's button opens it. */
    private PixCadastrarChaveActivity openFromKeysScreen() {
        PixConfiguracaoActivity keys = Robolectric.buildActivity(PixConfiguracaoActivity.class, new Intent("CELCOIN_PIX_CONFIGURACAO")).setup().get();
        keys.findViewById(R.id.btn_pix_nova_chave).performClick();
        Intent started = shadowOf(keys).getNextStartedActivityForResult().intent;
        assertEquals(PixCadastrarChaveActivity.class.getName(), started.getComponent().getClassName());
        PixCadastrarChaveActivity screen = Robolectric.buildActivity(PixCadastrarChaveActivity.class, started).setup().get();
        idle();
        return screen;
    }

    private void submit(PixCadastrarChaveActivity screen, int type, String key) {
        ((Spinner) screen.findViewById(R.id.pix_cadastrar_chave_sp_tipo)).setSelection(type);
        idle();
        ((EditText) screen.findViewById(R.id.pix_cadastrar_chave_edt_chave)).setText(key);
        screen.findViewById(R.id.pix_btn_cadastrar_chave).performClick();
        idle();
    }

    @Test
    public void aCheckedAndConfirmedKeyIsRegistered() throws Exception {
        PixCadastrarChaveActivity screen = openFromKeysScreen();
        submit(screen, 1, "12345678900");
        assertEquals(screen.getString(R.string.cpf_invalido),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.input_layout_pix_cadastrar_chave_edt_chave)).getError()));

        submit(screen, 1, "52998224725");
        Dialog confirmation = ShadowDialog.getLatestDialog();
        confirmation.findViewById(R.id.btn_pix_cadastro_chave_confirmar).performClick();
        KeyServiceStandIn.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("CPF", keyService.myKeys().get("52998224725"));
    }

    @Test
    public void aKeyHeldBySomeoneElseIsClaimed() throws Exception {
        keyService.addOthersKey("52998224725", "CPF", "Outra Pessoa", "52998224725", "12345678", false);
        PixCadastrarChaveActivity screen = openFromKeysScreen();
        submit(screen, 1, "52998224725");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pix_cadastro_chave_confirmar).performClick();
        KeyServiceStandIn.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg_alert) != null);
        Dialog ownership = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.pix_cadastro_chave_alert_ownership),
                ((TextView) ownership.findViewById(R.id.txt_msg_alert)).getText().toString());

        ownership.findViewById(R.id.btn_positive).performClick();
        KeyServiceStandIn.await(() -> screen.getString(R.string.pix_cadastro_chave_request_ownership_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(keyService.received().stream().anyMatch(request -> request.startsWith("POST /pix/reivindicacao/criacao")
                && request.contains("\"claimType\":\"OWNERSHIP\"")));
        assertEquals("CELCOIN_PRINCIPAL", shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** The code for a phone or e-mail key is sent through the token transport. */
    @Test
    public void aPhoneKeyFirstAsksForItsSmsCode() throws Exception {
        PixCadastrarChaveActivity screen = openFromKeysScreen();
        submit(screen, 2, "11987654321");
        KeyServiceStandIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg_alert) != null);
        assertEquals(screen.getString(R.string.pix_cadastro_chave_erro),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg_alert)).getText().toString());
    }
}
