package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.SubscriberRegistrationDialog;
import com.evroren.celcoin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.UserRegistration;
import app.session.SessionManager;

/** Subscribing another person: the subscriber's data is checked, then confirmed with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class ProductSubscriptionTest {

    private AssinaturaActivity subscription;
    private SubscriberRegistrationDialog dialog;

    @Before
    public void open() throws Exception {
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria da Silva").put("Email", "maria@example.com").put("Telefone", "+5511987654321"))));
        subscription = Robolectric.buildActivity(AssinaturaActivity.class, new Intent()).setup().get();
        // the plan's activation is confirmed with no subscriber yet: the screen asks for whom
        subscription.onAtivacaoConfirmed(19.9, 3, true);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (SubscriberRegistrationDialog) subscription.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    private EditText field(int id) {
        return dialog.getView().findViewById(id);
    }

    @Test
    public void aSubscriberWithAValidCpfGoesToThePinAsADependent() {
        field(R.id.assinante_edt_nome).setText("João Souza");
        field(R.id.assinante_edt_cpf).setText("11144477736");
        field(R.id.assinante_edt_telefone).setText("11976543210");
        dialog.getView().findViewById(R.id.assinante_btn_confirmar).performClick();
        assertEquals(subscription.getString(R.string.cpf_invalido), field(R.id.assinante_edt_cpf).getError().toString());
        // no PIN yet: the tag still names the subscriber's form
        assertSame(dialog, subscription.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));

        field(R.id.assinante_edt_cpf).setText("11144477735");
        dialog.getView().findViewById(R.id.assinante_btn_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) subscription.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(pin.messageHtml.startsWith("Assinante: João Souza - Dependente"));
    }

    @Test
    public void thePhoneCanComeFromTheContacts() {
        dialog.getView().findViewById(R.id.assinante_img_contatos).performClick();
        Intent pick = shadowOf(subscription).getNextStartedActivity();
        assertEquals(ContactsListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(subscription).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Telefone", "21976543210"));
        assertEquals("21976543210", app.network.TextMasks.stripFormatting(field(R.id.assinante_edt_telefone).getText().toString()));
    }
}
