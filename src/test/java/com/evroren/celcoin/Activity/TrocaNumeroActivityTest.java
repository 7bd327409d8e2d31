package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.model2.UserRegistration;
import app.session.SessionManager;

/** Changing the account's phone: the current number shown, the new one checked and shown for the PIN. */
@RunWith(RobolectricTestRunner.class)
public class TrocaNumeroActivityTest {

    private TrocaNumeroActivity activity;
    private EditText newNumber;

    @Before
    public void open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria da Silva").put("Telefone", "+5511987654321"))));
        activity = Robolectric.buildActivity(TrocaNumeroActivity.class, new Intent("CELCOIN_TROCA_NUMERO")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        newNumber = activity.findViewById(R.id.troca_numero_novo);
    }

    @Test
    public void theCurrentNumberIsShownAndTheNewOneChecked() {
        // the feature check stops at the server's socket scheme, a hidden string; the form is
        // checked all the same
        assertEquals("(11)98765-4321", ((EditText) activity.findViewById(R.id.troca_numero_antigo)).getText().toString());

        newNumber.setText("119876");
        activity.findViewById(R.id.btn_trocar_numero).performClick();
        assertEquals(activity.getString(R.string.troca_numero_validacao_2), newNumber.getError().toString());

        newNumber.setText("11987654321");
        activity.findViewById(R.id.btn_trocar_numero).performClick();
        assertEquals(activity.getString(R.string.troca_numero_validacao_3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewNumberIsShownForThePinAndTheChangeEndsInItsErrorMessage() {
        newNumber.setText("21912345678");
        activity.findViewById(R.id.btn_trocar_numero).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ConfirmaPinDialogFragment confirmation = (ConfirmaPinDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_edit_name");
        assertTrue(confirmation.messageHtml.contains("Telefone destino: (21)91234-5678"));

        // the PIN's cipher has hidden algorithm names, so no PIN is encrypted; the request goes on
        // without it and stops at the server's hidden socket scheme
        ((EditText) confirmation.getView().findViewById(R.id.txt_your_name)).setText("4821");
        confirmation.getView().findViewById(R.id.pin_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.troca_numero_msg_erro),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
