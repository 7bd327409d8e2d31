package com.evroren.celcoin.Activity;

import static com.evroren.celcoin.Activity.DepositFlows.reaching;
import static com.evroren.celcoin.Activity.DepositFlows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The withdrawal's bank accounts: the list (CELCOIN_REFERENCIA_BANCARIA_LISTA) adds a new one, and
 * an account opened for editing (CELCOIN_REFERENCIA_BANCARIA, as the list's edit sends it) is
 * checked against its digit before it is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class BankReferenceTest {

    @Test
    public void theListAddsANewAccount() {
        ReferenciaBancariaListActivity list = Robolectric.buildActivity(ReferenciaBancariaListActivity.class,
                reaching("CELCOIN_REFERENCIA_BANCARIA_LISTA", ReferenciaBancariaListActivity.class)).setup().get();
        list.findViewById(R.id.ref_bank_btn_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(reaching("CELCOIN_REFERENCIA_BANCARIA", ReferenciaBancariaActivity.class).getAction(), next.getAction());
    }

    @Test
    public void theListCanBeLeftAndReopenedWhileItsAccountsHaveNotArrived() {
        // the list's request ends at the hidden scheme, so no account and no list layout arrive
        ActivityController<ReferenciaBancariaListActivity> list = Robolectric.buildActivity(ReferenciaBancariaListActivity.class,
                reaching("CELCOIN_REFERENCIA_BANCARIA_LISTA", ReferenciaBancariaListActivity.class)).setup();
        list.pause().resume().pause().stop().destroy();
    }

    @Test
    public void aBankListThatDoesNotArriveEndsInTheScreensErrorPath() throws Exception {
        ReferenciaBancariaActivity account = Robolectric.buildActivity(ReferenciaBancariaActivity.class,
                reaching("CELCOIN_REFERENCIA_BANCARIA", ReferenciaBancariaActivity.class)).setup().get();
        // the request stops at the hidden scheme; the screen's failures lead to the login
        until(() -> {
            Intent next = shadowOf(account).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void anEditedAccountIsCheckedAgainstItsDigitBeforeItIsSaved() {
        Intent edit = reaching("CELCOIN_REFERENCIA_BANCARIA", ReferenciaBancariaActivity.class)
                .putExtra("modo_edicao", true).putExtra("referenciaBancariaId", 7).putExtra("bancoId", 341)
                .putExtra("tipoContaBancariaId", 1).putExtra("agenciaRef", "2545").putExtra("contaRef", "2366")
                .putExtra("digitoVerificador", "1").putExtra("descricao", "Minha conta")
                .putExtra("descricaoBanco", "341 - Itaú Unibanco").putExtra("ehTitular", true);
        ReferenciaBancariaActivity account = Robolectric.buildActivity(ReferenciaBancariaActivity.class, edit).setup().get();
        assertEquals("Editar conta bancária", account.getSupportActionBar().getTitle().toString());

        // the fields are filled once the bank list arrives, and its request ends at the hidden scheme
        ((EditText) account.findViewById(R.id.referencia_bancaria_edt_apelido)).setText("Minha conta");
        ((EditText) account.findViewById(R.id.referencia_bancaria_edt_banco)).setText("341 - Itaú Unibanco");
        ((EditText) account.findViewById(R.id.referencia_bancaria_edt_agencia)).setText("2545");
        EditText number = account.findViewById(R.id.referencia_bancaria_edt_conta);
        number.setText("2366");
        ((EditText) account.findViewById(R.id.referencia_bancaria_edt_digito)).setText("2");
        account.findViewById(R.id.referencia_bancaria_btn_confirmar).performClick();
        assertEquals("Agencia/Conta inválida, Caso o digito for letra, favor digitar \"0\"", number.getError().toString());

        ((EditText) account.findViewById(R.id.referencia_bancaria_edt_digito)).setText("1");
        number.setError(null);
        account.findViewById(R.id.referencia_bancaria_btn_confirmar).performClick();
        assertNull(number.getError());
    }
}
