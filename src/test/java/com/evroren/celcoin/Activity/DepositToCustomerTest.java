package com.evroren.celcoin.Activity;

import static com.evroren.celcoin.Activity.DepositFlows.reaching;
import static com.evroren.celcoin.Activity.DepositFlows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.ChipGroup;
import com.evroren.celcoin.R;

import app.session.CacheManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * A deposit to a customer's bank account (CELCOIN_DEPOSITO_CLIENTE): the amount within the
 * service's limits, the beneficiary's account checked against its digit, the depositor's data,
 * then the PIN; the deposit itself would leave the device under the hidden scheme. The limits and
 * the bank list are the server's answers as the screens keep them in the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositToCustomerTest {

    private DepositoClienteActivity screen;

    @Before
    public void openWithCachedLimitsAndBanks() {
        CacheManager cache = CacheManager.getInstance().init(RuntimeEnvironment.getApplication());
        cache.put("configuracoesReceberDeposito",
                "{\"Status\":0,\"RegraOperacao\":{\"tarifa\":2.5,\"valorMinOperacao\":10,\"valorMaxOperacao\":500}}", 3600);
        cache.put("listaBancosCache", "{\"Status\":0,\"ListaString\":[\"341 - Itaú Unibanco\",\"001 - Banco do Brasil\"]}", 3600);
        screen = Robolectric.buildActivity(DepositoClienteActivity.class,
                reaching("CELCOIN_DEPOSITO_CLIENTE", DepositoClienteActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private DialogFragment open(int button, String tag) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static EditText field(DialogFragment sheet, int id) {
        return sheet.getView().findViewById(id);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theAmountTheBeneficiaryAndTheDepositorAreCheckedBeforeThePin() {
        DialogFragment value = open(R.id.deposito_cliente_btn_dados_valor, "DEPOSITO_CLIENTE_DADOS_VALOR");
        assertEquals("Valor entre R$ 10,00 e R$ 500,00",
                ((TextView) value.getView().findViewById(R.id.deposito_cliente_valor_tv)).getText().toString());
        EditText amount = field(value, R.id.deposito_cliente_edt_valor);
        amount.setText("5,00");
        value.getView().findViewById(R.id.deposito_cliente_btn_confirmar_valor_deposito).performClick();
        assertEquals("Valor menor que o permitido,o valor minimo é R$10,00", amount.getError().toString());
        amount.setText("600,00");
        value.getView().findViewById(R.id.deposito_cliente_btn_confirmar_valor_deposito).performClick();
        assertEquals("Valor maior que o permitido,o valor maximo é R$500,00", amount.getError().toString());
        amount.setText("100,00");
        value.getView().findViewById(R.id.deposito_cliente_btn_confirmar_valor_deposito).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("R$ 100,00", text(screen, R.id.deposito_cliente_titulo_desc_valor));

        DialogFragment account = open(R.id.deposito_cliente_btn_dados_favorecido, "DEPOSITO_CLIENTE_DADOS_CONTA");
        field(account, R.id.deposito_cliente_edt_banco).setText("341 - Itaú Unibanco");
        field(account, R.id.deposito_cliente_edt_agencia).setText("2545");
        ((ChipGroup) account.getView().findViewById(R.id.deposito_cliente_cg_tipo_conta_favorecido)).check(R.id.deposito_cliente_cp_favorecido_corrente);
        EditText number = field(account, R.id.deposito_cliente_edt_conta);
        number.setText("02366-2");
        field(account, R.id.deposito_cliente_edt_nome).setText("Maria Souza");
        field(account, R.id.deposito_cliente_edt_text_cpf).setText("529.982.247-25");
        account.getView().findViewById(R.id.deposito_cliente_btn_confirmar_dados_conta).performClick();
        assertEquals("Agencia/Conta inválida, Caso o digito for letra, favor digitar 0", number.getError().toString());
        number.setText("02366-1");
        account.getView().findViewById(R.id.deposito_cliente_btn_confirmar_dados_conta).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Nome: Maria Souza", text(screen, R.id.deposito_cliente_titulo_desc_nome));
        assertEquals("Ag.2545", text(screen, R.id.deposito_cliente_desc_agencia));

        DialogFragment depositor = open(R.id.deposito_cliente_btn_dados_origem, "DEPOSITO_CLIENTE_DADOS_CONSUMIDOR");
        field(depositor, R.id.deposito_cliente_edt_telefone_consumidor).setText("11987654321");
        EditText document = field(depositor, R.id.deposito_cliente_edt_text_cpf_consumidor);
        document.setText("111.111.111-12");
        depositor.getView().findViewById(R.id.deposito_cliente_btn_confirmar_dados_consumidor).performClick();
        assertEquals(screen.getString(R.string.cpf_invalido), document.getError().toString());
        document.setText("390.533.447-05");
        depositor.getView().findViewById(R.id.deposito_cliente_btn_confirmar_dados_consumidor).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("CPF: 390.533.447-05", text(screen, R.id.deposito_cliente_tv_documento_origem));

        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        screen.findViewById(R.id.deposito_cliente_btn_confirmar_valor).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
    }

    @Test
    public void withoutTheLimitsTheScreenShowsItsErrorAndNoDeposit() throws Exception {
        CacheManager.getInstance().clear();
        DepositoClienteActivity uncached = Robolectric.buildActivity(DepositoClienteActivity.class,
                reaching("CELCOIN_DEPOSITO_CLIENTE", DepositoClienteActivity.class)).setup().get();
        // the limits request stops at the hidden scheme
        until(() -> uncached.findViewById(R.id.ll_content_erro_deposito_cliente).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, uncached.findViewById(R.id.deposito_cliente_btn_confirmar_valor).getVisibility());
    }

    @Test
    public void aBankListThatDoesNotArriveSaysSo() throws Exception {
        DialogFragment value = open(R.id.deposito_cliente_btn_dados_valor, "DEPOSITO_CLIENTE_DADOS_VALOR");
        field(value, R.id.deposito_cliente_edt_valor).setText("100,00");
        value.getView().findViewById(R.id.deposito_cliente_btn_confirmar_valor_deposito).performClick();
        ShadowLooper.idleMainLooper();
        CacheManager.getInstance().clear();
        open(R.id.deposito_cliente_btn_dados_favorecido, "DEPOSITO_CLIENTE_DADOS_CONTA");
        // with no cached list the sheet asks the server, and the request stops at the hidden scheme
        until(() -> "Não foi possivel carregar a lista de bancos, tente novamente".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSavedSavingsAccountStaysASavingsAccountWhenConfirmedAgain() {
        DialogFragment value = open(R.id.deposito_cliente_btn_dados_valor, "DEPOSITO_CLIENTE_DADOS_VALOR");
        field(value, R.id.deposito_cliente_edt_valor).setText("100,00");
        value.getView().findViewById(R.id.deposito_cliente_btn_confirmar_valor_deposito).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment account = open(R.id.deposito_cliente_btn_dados_favorecido, "DEPOSITO_CLIENTE_DADOS_CONTA");
        field(account, R.id.deposito_cliente_edt_banco).setText("341 - Itaú Unibanco");
        field(account, R.id.deposito_cliente_edt_agencia).setText("2545");
        ((ChipGroup) account.getView().findViewById(R.id.deposito_cliente_cg_tipo_conta_favorecido)).check(R.id.deposito_cliente_cp_favorecido_poupanca);
        field(account, R.id.deposito_cliente_edt_conta).setText("02366-1");
        field(account, R.id.deposito_cliente_edt_nome).setText("Maria Souza");
        field(account, R.id.deposito_cliente_edt_text_cpf).setText("529.982.247-25");
        account.getView().findViewById(R.id.deposito_cliente_btn_confirmar_dados_conta).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("CP.02366-1", text(screen, R.id.deposito_cliente_tv_desc_conta));

        // opened again with the saved account and confirmed as it is
        account = open(R.id.deposito_cliente_btn_dados_favorecido, "DEPOSITO_CLIENTE_DADOS_CONTA");
        account.getView().findViewById(R.id.deposito_cliente_btn_confirmar_dados_conta).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("CP.", text(screen, R.id.deposito_cliente_tv_desc_conta).substring(0, 3));
    }
}
