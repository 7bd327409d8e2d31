package com.evroren.celcoin.Activity;

import static com.evroren.celcoin.Activity.DepositFlows.METHOD_EXTRA;
import static com.evroren.celcoin.Activity.DepositFlows.form;
import static com.evroren.celcoin.Activity.DepositFlows.latestDialog;
import static com.evroren.celcoin.Activity.DepositFlows.message;
import static com.evroren.celcoin.Activity.DepositFlows.method;
import static com.evroren.celcoin.Activity.DepositFlows.reaching;
import static com.evroren.celcoin.Activity.DepositFlows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.evroren.celcoin.Fragments.DeadlineFragment;
import com.evroren.celcoin.R;

import app.model2.PaymentMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A deposit by boleto, by bank transfer and in the 24h network, from the amount screen a method
 * opens (CELCOIN_DEPOSITO_INPUT_VALOR) to where the request would leave the device: the
 * transaction post goes out under a hidden scheme name, so it ends in the screen's error path.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositByMethodTest {

    private DepositoInputValorActivity amountScreen(PaymentMethod method) {
        Intent intent = reaching("CELCOIN_DEPOSITO_INPUT_VALOR", DepositoInputValorActivity.class).putExtra(METHOD_EXTRA, method);
        return Robolectric.buildActivity(DepositoInputValorActivity.class, intent).setup().get();
    }

    private static void confirm(DepositoInputValorActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.deposito_edt_valor)).setText(amount);
        screen.findViewById(R.id.deposito_btn_confirmar).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBoletoIsConfirmedWithItsDeadlineAndTheRequestEndsInTheBoletoError() throws Exception {
        DepositoInputValorActivity screen = amountScreen(method(1, "Boleto", 20, form(5, "Boleto")));

        confirm(screen, "10,00");
        assertEquals("O valor mínimo é R$ 20,00", ShadowToast.getTextOfLatestToast());

        confirm(screen, "50,00");
        AlertDialog question = (AlertDialog) latestDialog();
        assertEquals("Confirma a geração do boleto de R$ 50,00?", message(question));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        DeadlineFragment deadline = (DeadlineFragment) screen.getSupportFragmentManager().findFragmentByTag("alerta_prazo_fragment");
        assertEquals("Até 1 dia útil", ((TextView) deadline.getView().findViewById(R.id.prazo_deposito_header)).getText().toString());
        deadline.getView().findViewById(R.id.botao_confirmar).performClick();

        until(() -> message(latestDialog()).equals(screen.getString(R.string.deposito_input_valor_erro_gerar_boleto)));
    }

    @Test
    public void aBoletoRequestThatGetsNoAnswerSaysSo() throws Exception {
        DepositoBoleto1Activity boleto = Robolectric.buildActivity(DepositoBoleto1Activity.class).setup().get();
        ((EditText) boleto.findViewById(R.id.deposito_boleto_1_edt_valor)).setText("50,00");
        boleto.findViewById(R.id.deposito_boleto_1_btn_confirmar).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the request ends at the hidden scheme
        until(() -> "Erro ao gerar boleto de depósito".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDeadlineKeepsItsTextAndButtonsWhenItsViewIsMadeAgain() throws Exception {
        DepositoInputValorActivity screen = amountScreen(method(1, "Boleto", 20, form(5, "Boleto")));
        confirm(screen, "50,00");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // the fragment stays, its view goes and is made again
        DeadlineFragment deadline = (DeadlineFragment) screen.getSupportFragmentManager().findFragmentByTag("alerta_prazo_fragment");
        screen.getSupportFragmentManager().beginTransaction().detach(deadline).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(deadline).commitNow();
        assertEquals("Até 1 dia útil", ((TextView) deadline.getView().findViewById(R.id.prazo_deposito_header)).getText().toString());
        deadline.getView().findViewById(R.id.botao_confirmar).performClick();

        until(() -> message(latestDialog()).equals(screen.getString(R.string.deposito_input_valor_erro_gerar_boleto)));
    }

    @Test
    public void aBankTransferListsTheBanksOfTheMethodAndClosesThePickerOnAChoice() throws Exception {
        DepositoInputValorActivity screen = amountScreen(method(12, "Transferência", 10, form(1, "Itaú") + "," + form(2, "Bradesco")));
        assertEquals(screen.getString(R.string.deposito_banco_valor_hint),
                ((TextView) screen.findViewById(R.id.deposito_edt_valor_hint)).getText().toString());

        confirm(screen, "100,00");
        AlertDialog picker = (AlertDialog) latestDialog();
        ListView banks = picker.getListView();
        assertEquals(2, banks.getAdapter().getCount());
        TextView second = banks.getAdapter().getView(1, null, banks).findViewById(R.id.txt_tipo_deposito_titulo);
        assertEquals("Bradesco", second.getText().toString());

        banks.getAdapter().getView(1, null, banks).findViewById(R.id.btn_meio_deposito_item).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
    }

    @Test
    public void a24hDepositTakesWholeTensAndGoesOnToTheQrCodeReader() throws Exception {
        PaymentMethod tecban = method(23, "Banco24Horas", 20, "");
        DepositoInputValorActivity screen = amountScreen(tecban);
        String refused = screen.getString(R.string.deposito_input_valor_cashin_valor_nao_permitido);

        confirm(screen, "25,00");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        confirm(screen, "30,00");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        confirm(screen, "40,50");
        assertEquals(screen.getString(R.string.deposito_input_valor_cashin_erro_valor_quebrado), ShadowToast.getTextOfLatestToast());

        confirm(screen, "40,00");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(reaching("CELCOIN_DEPOSITO_BANCO24HORAS", DepositoBanco24HorasInfoActivity.class).getAction(), info.getAction());
        assertEquals("40,00", info.getStringExtra("valor"));

        DepositoBanco24HorasInfoActivity infoScreen = Robolectric.buildActivity(DepositoBanco24HorasInfoActivity.class, info).setup().get();
        assertEquals("R$ 40,00", ((TextView) infoScreen.findViewById(R.id.deposito_banco24horas_valor_txt)).getText().toString());
        infoScreen.findViewById(R.id.deposito_banco24horas_btn_escanear).performClick();
        Intent reader = shadowOf(infoScreen).getNextStartedActivity();
        assertEquals(reaching("CELCOIN_SAQUE_DIGITAL_QRCODE", RedeConveniada4DadosTransacaoLeituraQRCodeActivity.class).getAction(), reader.getAction());
        assertEquals("40,00", reader.getStringExtra("valorTransacao"));
        assertEquals(23, ((PaymentMethod) reader.getParcelableExtra(DepositFlows.METHOD_EXTRA)).getPaymentMediaId());
    }

    @Test
    public void the24hReaderPassesOverAForeignCodeAndTakesTheDepositsCodeAfterIt() {
        Intent intent = reaching("CELCOIN_SAQUE_DIGITAL_QRCODE", RedeConveniada4DadosTransacaoLeituraQRCodeActivity.class)
                .putExtra("valorTransacao", "40,00").putExtra(METHOD_EXTRA, method(23, "Banco24Horas", 20, ""));
        RedeConveniada4DadosTransacaoLeituraQRCodeActivity reader =
                Robolectric.buildActivity(RedeConveniada4DadosTransacaoLeituraQRCodeActivity.class, intent).setup().get();

        reader.handleResult(new Result("https://example.com", null, null, BarcodeFormat.QR_CODE));
        reader.handleResult(new Result("12345678909/B24H/11999990000/TX981", null, null, BarcodeFormat.QR_CODE));
        // the deposit's request has started behind its progress dialog
        assertTrue(latestDialog().isShowing());
    }
}
