package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.Fragments.CartaoExtratoListFragment;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.PinDialogFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.model2.Card;
import app.model2.UserRegistration;
import app.session.SessionManager;

/**
 * Prepaid card: its screen (status, balance, statement), the number checked before activation, the card password set
 * twice and changed behind the PIN, the card type chosen and the order confirmed.
 */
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

    @Test
    public void theCardScreenShowsTheSessionCardThenItsStatementAndBalance() throws Exception {
        CartaoMainActivity main = openCardScreen();

        assertEquals("5555 **** **** 8888 12/30", main.getSupportActionBar().getTitle().toString());
        // no reply here: the status request stops at the hidden HTTP scheme
        assertEquals(main.getString(R.string.cartao_main_erro_consultar_cartoes),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the header's replies: an active card lists its statement, then its balance arrives
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        main.onCardStatusLoaded(0, 7, Card.CardStatus.Ativo.getCode(), "Ativo", new HashMap<>(), "Visa", "**** 8888", "MARIA DA SILVA");
        main.onBalanceLoaded(0, 125.5, new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ativo", ((TextView) main.findViewById(R.id.cartao_main_txt_status)).getText().toString());
        assertEquals("125,50", ((TextView) main.findViewById(R.id.cartao_main_txt_saldo)).getText().toString());

        // the statement request's reply
        CartaoExtratoListFragment statement = (CartaoExtratoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.cartao_main_fl_conteudo);
        ReflectionHelpers.setField(statement, "response", new JSONObject("{\"Status\":0,\"DataUltimaTransacao\":\"01032024\",\"ExtratoCartao\":["
                + "{\"transactionId\":\"t1\",\"transactionDate\":\"02032024\",\"transactionType\":\"Compra\",\"billingAmount\":42.9,"
                + "\"merchantName\":\"Padaria\",\"transactionName\":\"Purchase\",\"transactionStatus\":\"Declined\"}]}"));
        assertEquals(1, requests.size());
        requests.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = statement.getView().findViewById(R.id.cartao_extrato_lista);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("Compra " + main.getString(R.string.cartao_extrato_compra_rejeitada),
                ((TextView) row.findViewById(R.id.cartao_extrato_titulo)).getText().toString());
        assertEquals("42,90", ((TextView) row.findViewById(R.id.cartao_extrato_valor)).getText().toString());
        assertEquals("02/03/2024", ((TextView) row.findViewById(R.id.cartao_extrato_data)).getText().toString());
    }

    private static CartaoMainActivity openCardScreen() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UserRegistration user = UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro", new JSONObject().put("Nome", "Maria da Silva")));
        user.setCards(new ArrayList<>(Collections.singletonList(
                // as the card list reply fills it (MainRetiradaFragment)
                Card.create(7, "2030-12-31", 45, "Virtual", 0, "Visa", "5555 **** **** 8888", -1, null, "8888", "Celcoin"))));
        SessionManager.setCadastroUsuario(user);
        Intent start = new Intent("CELCOIN_CARTAO_MAIN");
        assertEquals(CartaoMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0).activityInfo.name);
        CartaoMainActivity main = Robolectric.buildActivity(CartaoMainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void aCardNotYetActiveOpensItsActivation() throws Exception {
        CartaoMainActivity main = openCardScreen();
        main.onCardStatusLoaded(0, 7, Card.CardStatus.Estoque.getCode(), "Estoque", new HashMap<>(), "Visa", "**** 8888", "MARIA DA SILVA");
        shadowOf(Looper.getMainLooper()).idle();
        Intent activation = shadowOf(main).getNextStartedActivity();
        assertEquals(CartaoAtivacaoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(activation, 0).activityInfo.name);
        assertEquals(7, activation.getIntExtra("CARTAO_ID", -1));
    }

    @Test
    public void changingTheCardPasswordAsksForThePinFirst() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent start = new Intent("CELCOIN_CARTAO_ALTERA_SENHA").putExtra("CARTAO_ID", 7).putExtra("NUMERO_CARTAO", "**** 8888");
        assertEquals(CartaoAlteraPinActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0).activityInfo.name);
        CartaoAlteraPinActivity change = Robolectric.buildActivity(CartaoAlteraPinActivity.class, start).setup().get();
        assertEquals(change.getString(R.string.cartao_altera_pin_cartao_titulo) + "**** 8888", change.getSupportActionBar().getTitle().toString());

        change.findViewById(R.id.btn_cartao_altera_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PinDialogFragment pin = (PinDialogFragment) change.getSupportFragmentManager().findFragmentByTag("cartao_prepago_confirma_pin");
        ((EditText) pin.getView().findViewById(R.id.edt_pin_celcoin)).setText("2580");
        pin.getView().findViewById(R.id.cartao_pin_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the account check stops at the hidden HTTP scheme: its error, and no password screen
        assertEquals("Ocorreu um erro ao verificar seu cadastro. Tente novamente",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(change).getNextStartedActivity());

        // the new password screen's answer leads to the success message
        ReflectionHelpers.callInstanceMethod(change, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 4),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("sucesso", true)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(change.getString(R.string.cartao_altera_pin_cartao_sucesso),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPickedCardTypeOpensItsOrderConfirmation() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent start = new Intent("CELCOIN_ESCOLHE_TIPO_CARTAO");
        assertEquals(CartaoEscolheTipoCartaoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0).activityInfo.name);
        CartaoEscolheTipoCartaoActivity types = Robolectric.buildActivity(CartaoEscolheTipoCartaoActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // no reply here: the request stops at the hidden HTTP scheme
        assertEquals(types.getString(R.string.cartao_tipo_cartao_desc_erro_consulta),
                ((TextView) types.findViewById(R.id.cartao_tipo_cartao_lbl_load_error)).getText().toString());

        ReflectionHelpers.setField(types, "tipoCartaoResponse", new JSONObject("{\"Status\":0,\"Mensagem\":\"\",\"Produtos\":["
                + product(45, "Cartão virtual", 12.9, true) + "," + product(43, "Cartão físico", 19.9, false) + "]}"));
        ReflectionHelpers.callInstanceMethod(types, "showTipos");
        RecyclerView list = types.findViewById(R.id.rv_cartao_lista);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Cartão físico", ((TextView) list.getChildAt(1).findViewById(R.id.tipo_cartao_opc_item_titulo)).getText().toString());
        list.getChildAt(1).performClick();
        assertTrue(ShadowToast.showedToast(types.getString(R.string.cartao_escolhe_tipo_indisponivel)));

        list.getChildAt(0).performClick();
        Intent order = shadowOf(types).getNextStartedActivity();
        assertEquals(CartaoPedidoConfirmacaoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(AppUtils.CardType.VIRTUAL.getValue(), order.getIntExtra("TIPO_CARTAO", -1));
        assertEquals(12.9, order.getDoubleExtra("VALOR_CARTAO", 0), 0.001);
        assertEquals("Cartão virtual", order.getStringExtra("DETALHE_CONF_PEDIDO"));
    }

    @Test
    public void aCardTypeReplyMissingAProductFieldShowsTheQueryError() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CartaoEscolheTipoCartaoActivity types = Robolectric.buildActivity(CartaoEscolheTipoCartaoActivity.class,
                new Intent("CELCOIN_ESCOLHE_TIPO_CARTAO")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // reloaded, and the reply lists a product without its terms of use
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        types.findViewById(R.id.tipo_cartao_lista_btn_reload).performClick();
        JSONObject noTerms = new JSONObject(product(45, "Cartão virtual", 12.9, true));
        noTerms.remove("TermoUso");
        ReflectionHelpers.setField(types, "tipoCartaoResponse", new JSONObject("{\"Status\":0,\"Mensagem\":\"\",\"Produtos\":[" + noTerms + "]}"));
        ReflectionHelpers.callInstanceMethod(types, "showTipos");
        assertEquals(types.getString(R.string.cartao_tipo_cartao_desc_erro_consulta),
                ((TextView) types.findViewById(R.id.cartao_tipo_cartao_lbl_load_error)).getText().toString());
    }

    @Test
    public void fromTheRegistrationTheOrderAnswersBackAndItsCancelClosesTheChoice() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bundle order = new Bundle();
        order.putString("CALLBACK_ACTIVITY", "CELCOIN_CADASTRO_COMPLETA_PARTE3");
        order.putString("NOME_MAE", "Ana da Silva");
        CartaoEscolheTipoCartaoActivity types = Robolectric.buildActivity(CartaoEscolheTipoCartaoActivity.class,
                new Intent("CELCOIN_ESCOLHE_TIPO_CARTAO").putExtra("BUNDLE_PEDIDO_CARTAO", order)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setField(types, "tipoCartaoResponse", new JSONObject("{\"Status\":0,\"Mensagem\":\"\",\"Produtos\":["
                + product(43, "Cartão físico", 0, true) + "]}"));
        ReflectionHelpers.callInstanceMethod(types, "showTipos");
        RecyclerView list = types.findViewById(R.id.rv_cartao_lista);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        ShadowActivity.IntentForResult confirmation = shadowOf(types).getNextStartedActivityForResult();
        assertEquals(2, confirmation.requestCode);
        assertEquals(AppUtils.CardType.FISICO.getValue(), confirmation.intent.getIntExtra("TIPO_CARTAO", -1));
        // a product without a price is ordered at the fallback value
        assertEquals(4, confirmation.intent.getDoubleExtra("VALOR_CARTAO", 0), 0.001);
        assertEquals("Ana da Silva", confirmation.intent.getStringExtra("NOME_MAE"));
        assertEquals("CELCOIN_ESCOLHE_TIPO_CARTAO", confirmation.intent.getStringExtra("CALLBACK_ACTIVITY"));

        shadowOf(types).receiveResult(confirmation.intent, Activity.RESULT_CANCELED, null);
        assertTrue(types.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(types).getResultCode());
    }

    private static String product(int partner, String name, double value, boolean enabled) throws Exception {
        return new JSONObject().put("ProdutoId", 1).put("ParceiroId", partner).put("TituloAuxiliar", "").put("DescricaoAuxiliar", "Entrega em casa")
                .put("InformacaoAdicional", "Use em compras").put("TermoUso", "").put("TituloProdutoDetalhe", name)
                .put("Valor", value).put("IndAtivo", enabled).toString();
    }
}
