package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Prepaid card: the number checked before activation, the card password set twice, the order confirmed. */
@RunWith(RobolectricTestRunner.class)
public class ProductCardTest {

    private static void press(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            screen.findViewById(screen.getResources().getIdentifier("pin_key_" + digit, "id", screen.getPackageName())).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(EditText field, String digits) {
        for (char digit : digits.toCharArray()) {
            field.append(String.valueOf(digit));
        }
    }

    @Test
    public void aShortCardNumberIsRefused() {
        Intent start = new Intent("CELCOIN_CARTAO_ATIVACAO");
        assertEquals(CartaoAtivacaoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0).activityInfo.name);
        CartaoAtivacaoActivity activation = Robolectric.buildActivity(CartaoAtivacaoActivity.class, start).setup().get();
        EditText number = activation.findViewById(R.id.edt_numero_cartaoId);
        type(number, "12345678");
        assertTrue(!activation.isCardNumberValid());
        assertEquals("Número do cartão inválido", number.getError().toString());
        type(number, "12345678");
        assertEquals("1234 5678 1234 5678", number.getText().toString());
        assertTrue(activation.isCardNumberValid());
    }

    @Test
    public void theActivationPasswordIsTypedTwiceAndHandedBack() {
        Intent start = new Intent("CELCOIN_SECURITY_PIN_CARTAO").putExtra("CARTAO_ID", 7)
                .putExtra("NUMERO_CARTAO", "**** 5678").putExtra("CADASTRO_SENHA_ATIVACAO_CARTAO", true);
        assertEquals(CartaoSecurityPinActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0).activityInfo.name);
        CartaoSecurityPinActivity pin = Robolectric.buildActivity(CartaoSecurityPinActivity.class, start).setup().get();

        // a weak password starts over, a mismatched confirmation too
        press(pin, "1234");
        press(pin, "2580");
        press(pin, "2581");
        assertTrue(!pin.isFinishing());

        press(pin, "2580");
        press(pin, "2580");
        ShadowActivity shadow = shadowOf(pin);
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("sucesso", false));
        assertEquals("2580", shadow.getResultIntent().getStringExtra("PIN_CARTAO"));
    }

    @Test
    public void aCardOrderIsConfirmedWithThePin() {
        CartaoPedidoConfirmacaoActivity order = Robolectric.buildActivity(CartaoPedidoConfirmacaoActivity.class,
                new Intent().putExtra("TIPO_CARTAO", 0).putExtra("VALOR_CARTAO", 12.9).putExtra("DETALHE_CONF_PEDIDO", "Cartão virtual")).setup().get();
        assertEquals("Virtual", ((android.widget.TextView) order.findViewById(R.id.cartao_pedido_txt_tipo)).getText().toString());
        order.findViewById(R.id.cartao_pedido_btn_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment dialog = (ConfirmaPinDialogFragment) order.getSupportFragmentManager().findFragmentByTag("cartao_pedido_confirma_pin");
        assertEquals(12.9, dialog.transactionValue, 0.001);
    }
}
