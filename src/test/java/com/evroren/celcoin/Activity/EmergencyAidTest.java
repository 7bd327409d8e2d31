package com.evroren.celcoin.Activity;

import static com.evroren.celcoin.Activity.DepositFlows.latestDialog;
import static com.evroren.celcoin.Activity.DepositFlows.reaching;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evroren.celcoin.R;

import app.inappmessage.actions.EmergencyAidOperation;
import app.model2.CardTransaction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * An emergency aid withdrawal: the value within the rules, the beneficiary's CPF and reason, the
 * card (or only its CVV when the server already knows it), then the authorization. Each step is
 * opened by its action with the withdrawal the previous one hands on; the server's rules and
 * answers come through requests that end at the hidden scheme.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyAidTest {

    private static CardTransaction withdrawal() {
        return CardTransaction.create(0, 97.5, 2.5, 100.0);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theValueMustBeGivenAndWithinTheRules() {
        AuxilioEmergencialValorActivity value = Robolectric.buildActivity(AuxilioEmergencialValorActivity.class,
                reaching("CELCOIN_AUXILIO_EMERGENCIAL_VALOR", AuxilioEmergencialValorActivity.class)).setup().get();
        EditText amount = value.findViewById(R.id.edt_valor_saque);

        value.findViewById(R.id.btn_continuar).performClick();
        assertEquals(value.getString(R.string.aux_emerg_informe_valor_saque), amount.getError().toString());
        // without the rules from the server every amount is outside the limits
        amount.setText("50,00");
        value.findViewById(R.id.btn_continuar).performClick();
        assertEquals(value.getString(R.string.aux_emerg_valor_fora_dos_limites), amount.getError().toString());
    }

    @Test
    public void theCpfStepShowsTheValuesAndNeedsAReasonAndAValidCpf() {
        Intent intent = reaching("CELCOIN_AUXILIO_EMERGENCIAL_CPF", AuxilioEmergencialCpfActivity.class)
                .putExtra("auxilioEmergencial", withdrawal());
        AuxilioEmergencialCpfActivity cpfStep = Robolectric.buildActivity(AuxilioEmergencialCpfActivity.class, intent).setup().get();
        assertEquals("97,50", text(cpfStep, R.id.txt_valor_saque));
        assertEquals("2,50", text(cpfStep, R.id.txt_valor_taxa_conveniencia));
        assertEquals("100,00", text(cpfStep, R.id.txt_valor_debito));

        EditText cpf = cpfStep.findViewById(R.id.edt_cpf);
        cpf.setText("111.111.111-12");
        ((Spinner) cpfStep.findViewById(R.id.spn_motivo_saque_caixa_tem)).setSelection(1);
        cpfStep.findViewById(R.id.btn_continuar).performClick();
        assertEquals(cpfStep.getString(R.string.aux_emerg_cpf_invalido), cpf.getError().toString());
    }

    @Test
    public void theCardStepChecksTheExpiryAndTheCvvStepShowsTheKnownCard() {
        CardTransaction known = withdrawal();
        known.setCpf("52998224725");
        known.setCardNumber("6277800012345678");
        known.setExpiry("12/30");

        AuxilioEmergencialCartaoActivity card = Robolectric.buildActivity(AuxilioEmergencialCartaoActivity.class,
                reaching("CELCOIN_AUXILIO_EMERGENCIAL_CARTAO", AuxilioEmergencialCartaoActivity.class)
                        .putExtra("auxilioEmergencial", known)).setup().get();
        EditText number = card.findViewById(R.id.edt_numero_cartao);
        EditText expiry = card.findViewById(R.id.edt_vencimento);
        card.findViewById(R.id.btn_continuar).performClick();
        assertEquals(card.getString(R.string.aux_emerg_numero_cartao_obrigatorio), number.getError().toString());
        number.setText("6277800012345678");
        expiry.setText("13/30");
        card.findViewById(R.id.btn_continuar).performClick();
        assertEquals(card.getString(R.string.aux_emerg_cartao_mes_invalido), expiry.getError().toString());
        expiry.setText("01/20");
        card.findViewById(R.id.btn_continuar).performClick();
        assertEquals(card.getString(R.string.aux_emerg_cartao_ano_invalido), expiry.getError().toString());

        AuxilioEmergencialCvvActivity cvv = Robolectric.buildActivity(AuxilioEmergencialCvvActivity.class,
                reaching("CELCOIN_AUXILIO_EMERGENCIAL_CVV", AuxilioEmergencialCvvActivity.class)
                        .putExtra("auxilioEmergencial", known)).setup().get();
        assertTrue(text(cvv, R.id.txt_beneficio_localizado).endsWith(" 5678"));
        cvv.findViewById(R.id.btn_continuar).performClick();
        assertEquals(cvv.getString(R.string.aux_emerg_cvv_obrigatorio), ((EditText) cvv.findViewById(R.id.edt_cvv)).getError().toString());
    }

    @Test
    public void theAuthorizationShowsTheWithdrawalAndCanOnlyBeLeftByConfirmingOrCancelling() {
        AuxilioEmergencialAutorizacaoActivity authorization = Robolectric.buildActivity(AuxilioEmergencialAutorizacaoActivity.class,
                reaching("CELCOIN_AUXILIO_EMERGENCIAL_AUTORIZACAO", AuxilioEmergencialAutorizacaoActivity.class)
                        .putExtra("auxilioEmergencial", new CardTransaction(4411, 97.5, 2.5, 100.0, "Saque autorizado"))).setup().get();
        assertEquals("97", text(authorization, R.id.txt_valor_saque));
        assertEquals(",50", text(authorization, R.id.txt_centavos_saque));
        assertEquals("100,00", text(authorization, R.id.txt_valor_debito));

        authorization.onBackPressed();
        assertFalse(authorization.isFinishing());

        authorization.findViewById(R.id.btn_cancelar).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog question = (AlertDialog) latestDialog();
        assertTrue(question.isShowing());
    }

    @Test
    public void theAuthorizationShowsTheFeeTheServerCharged() throws Exception {
        android.app.Activity cvv = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        app.payment.CardTransaction sent = new app.payment.CardTransaction();
        sent.setAmount(50.0);
        sent.setChargedAmount(52.1);
        // the server authorizes the withdrawal of 50,00 for 52,10
        EmergencyAidOperation.create(cvv, 50.0, sent).onResponse(new JSONObject()
                .put("mensagemComprovante", "Saque autorizado").put("statusResposta", 0).put("transactionId", 4411));
        Intent next = shadowOf(cvv).getNextStartedActivity();
        AuxilioEmergencialAutorizacaoActivity authorization = Robolectric.buildActivity(AuxilioEmergencialAutorizacaoActivity.class, next).setup().get();
        assertEquals("2,10", text(authorization, R.id.txt_valor_taxa_conveniencia));
    }
}
