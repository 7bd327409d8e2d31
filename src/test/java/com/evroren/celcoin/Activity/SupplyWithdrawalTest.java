package com.evroren.celcoin.Activity;

import static com.evroren.celcoin.Activity.DepositFlows.latestDialog;
import static com.evroren.celcoin.Activity.DepositFlows.reaching;
import static com.evroren.celcoin.Activity.DepositFlows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroren.celcoin.R;

import app.session.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A merchant supplying a withdrawal (CELCOIN_FORNECER_SAQUE_MENU to _1, _2 and _3): offered only
 * to a registration with a Banco24Horas terminal, the amount, the QR code the customer reads with
 * its validity and status polling, and the delivery or reversal. The requests go out under the
 * hidden scheme, so each step is driven from the intent the previous one sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplyWithdrawalTest {

    /** A 1x1 PNG, as the server sends the QR code. */
    private static final String QR = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";

    @Test
    public void theMenuOffersTheWithdrawalOnlyWithATerminalAndStepOneNeedsAnAmount() throws Exception {
        SessionManager.setCadastroFromJson(new JSONObject("{\"Cadastro\":{}}"));
        FornecerSaqueMenuActivity menu = Robolectric.buildActivity(FornecerSaqueMenuActivity.class,
                reaching("CELCOIN_FORNECER_SAQUE_MENU", FornecerSaqueMenuActivity.class)).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.main_btn_saque_24h).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.main_label_sem_meio_saque).getVisibility());

        SessionManager.setCadastroFromJson(new JSONObject("{\"Cadastro\":{\"TerminalIdSaqueComercioTecban\":\"T-0099\"}}"));
        menu = Robolectric.buildActivity(FornecerSaqueMenuActivity.class, new Intent("CELCOIN_FORNECER_SAQUE_MENU")).setup().get();
        menu.findViewById(R.id.main_btn_saque_24h).performClick();
        Intent step1 = shadowOf(menu).getNextStartedActivity();
        assertEquals(reaching("CELCOIN_FORNECER_SAQUE_1", FornecerSaque1Activity.class).getAction(), step1.getAction());

        FornecerSaque1Activity amount = Robolectric.buildActivity(FornecerSaque1Activity.class, step1).setup().get();
        EditText value = amount.findViewById(R.id.fornecer_saque_1_edt_valor);
        amount.findViewById(R.id.fornecer_saque_1_btn_confirmar).performClick();
        assertEquals(amount.getString(R.string.deposito_input_valor_obrigatorio), value.getError().toString());
        value.setText("100,00");
        amount.findViewById(R.id.fornecer_saque_1_btn_confirmar).performClick();
        until(() -> "Erro ao solicitar o saque".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theQrCodeCountsDownItsValidityAndACancelReversesAndGoesHome() throws Exception {
        Intent step2 = reaching("CELCOIN_FORNECER_SAQUE_2", FornecerSaque2Activity.class)
                .putExtra("valorTransacao", "100,00").putExtra("qRCodeBase64", QR).putExtra("transacaoIdSaque", "5501")
                .putExtra("protocoloIdExterno", "P-77").putExtra("validadeEstimadaEmSegundos", 90);
        FornecerSaque2Activity qr = Robolectric.buildActivity(FornecerSaque2Activity.class, step2).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.fornecer_saque_2_img_qr_code)).getDrawable()).getBitmap());
        assertEquals("A leitura precisa ser feita em até 89 segundos",
                ((TextView) qr.findViewById(R.id.fornecer_saque_2_txt_timer)).getText().toString());

        qr.findViewById(R.id.fornecer_saque_2_btn_cancelar).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> {
            Intent next = shadowOf(qr).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void theDeliveryScreenSplitsTheValueAndStaysWhenTheConfirmationDoesNotGoThrough() throws Exception {
        Intent step3 = reaching("CELCOIN_FORNECER_SAQUE_3", FornecerSaque3Activity.class)
                .putExtra("valorTransacao", "150,50").putExtra("transacaoIdSaque", "5501");
        FornecerSaque3Activity delivery = Robolectric.buildActivity(FornecerSaque3Activity.class, step3).setup().get();

        assertEquals("150", ((TextView) delivery.findViewById(R.id.fornecer_saque_3_txt_valor_principal)).getText().toString());
        assertEquals(",50", ((TextView) delivery.findViewById(R.id.fornecer_saque_3_txt_valor_centavos)).getText().toString());

        delivery.findViewById(R.id.fornecer_saque_3_btn_entregar).performClick();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(delivery).getNextStartedActivity());
    }

    @Test
    public void aReversalThatGetsNoAnswerSaysSo() throws Exception {
        Intent step3 = reaching("CELCOIN_FORNECER_SAQUE_3", FornecerSaque3Activity.class)
                .putExtra("valorTransacao", "150,50").putExtra("transacaoIdSaque", "5501");
        FornecerSaque3Activity delivery = Robolectric.buildActivity(FornecerSaque3Activity.class, step3).setup().get();
        delivery.findViewById(R.id.fornecer_saque_3_btn_cancelar).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the reverse request stops at the hidden scheme
        until(() -> "Erro ao realizar cancelamento".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDeliveryTheServerConfirmsOpensTheSuccessScreen() throws Exception {
        Intent step3 = reaching("CELCOIN_FORNECER_SAQUE_3", FornecerSaque3Activity.class)
                .putExtra("valorTransacao", "150,50").putExtra("transacaoIdSaque", "5501");
        FornecerSaque3Activity delivery = Robolectric.buildActivity(FornecerSaque3Activity.class, step3).setup().get();
        // the confirmation as the server sends it; the request itself stops at the hidden scheme and leaves it in place
        ReflectionHelpers.setField(delivery, "response", new JSONObject("{\"mensagemErro\":\"null\"}"));

        delivery.findViewById(R.id.fornecer_saque_3_btn_entregar).performClick();
        until(() -> shadowOf(delivery).peekNextStartedActivity() != null);
        Intent success = shadowOf(delivery).getNextStartedActivity();
        assertEquals("CELCOIN_SUCESSO", success.getAction());
        assertEquals("5501", success.getStringExtra("com.utils.Global.EXTRA_TRANSACAOID"));
    }
}
