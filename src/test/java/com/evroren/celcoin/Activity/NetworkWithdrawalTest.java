package com.evroren.celcoin.Activity;

import static com.evroren.celcoin.Activity.DepositFlows.latestDialog;
import static com.evroren.celcoin.Activity.DepositFlows.reaching;
import static com.evroren.celcoin.Activity.DepositFlows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Withdrawals in the partner networks: the Banco24Horas QR code read by the app
 * (CELCOIN_SAQUE_DIGITAL_QRCODE), and the codes of a partner store's transaction
 * (CELCOIN_TRANSACAO_REDE_CONVENIADA_FINAL, and _SEM_QR for the lottery deposit, which has none).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkWithdrawalTest {

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

    @Test
    public void aReadBanco24HorasCodeAsksForThePinWithTheWithdrawalsAmount() throws Exception {
        prefs.edit().putString("CfgTelefoneCadastro", "+5511999990000").commit();
        RedeConveniada4DadosTransacaoLeituraQRCodeActivity reader = Robolectric.buildActivity(
                RedeConveniada4DadosTransacaoLeituraQRCodeActivity.class,
                reaching("CELCOIN_SAQUE_DIGITAL_QRCODE", RedeConveniada4DadosTransacaoLeituraQRCodeActivity.class)
                        .putExtra("valorTransacao", "40,00")).setup().get();

        reader.handleResult(new Result("12345678909/B24H/11999990000/TX981/24h", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) reader.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(pin.messageHtml.startsWith("Saque na rede Banco24Horas"));
        assertTrue(pin.messageHtml.endsWith("Valor: R$ 40,00"));
        assertEquals(40.0, pin.transactionValue, 0.001);
        // the PIN's encryption needs the celcoin.appId key and a hidden cipher name: the withdrawal after it ends in its error message
    }

    @Test
    public void aBanco24HorasCodeHeldBeforeTheCameraAsksForThePinOnce() {
        RedeConveniada4DadosTransacaoLeituraQRCodeActivity reader = Robolectric.buildActivity(
                RedeConveniada4DadosTransacaoLeituraQRCodeActivity.class,
                reaching("CELCOIN_SAQUE_DIGITAL_QRCODE", RedeConveniada4DadosTransacaoLeituraQRCodeActivity.class)
                        .putExtra("valorTransacao", "40,00")).setup().get();

        Result read = new Result("12345678909/B24H/11999990000/TX981/24h", null, null, BarcodeFormat.QR_CODE);
        reader.handleResult(read);
        reader.handleResult(read);
        ShadowLooper.idleMainLooper();
        assertEquals(1, reader.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConfirmaPinDialogFragment).count());
    }

    @Test
    public void aPartnerStoreWithdrawalShowsItsCodesAndStaysPendingWhenTheCancelFails() throws Exception {
        RedeConveniada4DadosTransacaoWithBarCodesActivity codes = Robolectric.buildActivity(
                RedeConveniada4DadosTransacaoWithBarCodesActivity.class,
                reaching("CELCOIN_TRANSACAO_REDE_CONVENIADA_FINAL", RedeConveniada4DadosTransacaoWithBarCodesActivity.class)
                        .putExtra("barCodeBase64", "AAAA").putExtra("qRCodeBase64", "AAAA").putExtra("convenio", "4021")
                        .putExtra("numeroPedido", "55").putExtra("produto", "78").putExtra("tokenTransacao", "T0K3N")
                        .putExtra("transacaoId", "9001").putExtra("valorTransacao", "80,00")).setup().get();

        assertEquals("R$ 80,00", ((TextView) codes.findViewById(R.id.rede_conveniada_3_txt_descricao_longa)).getText().toString());
        assertEquals("Token:\u00a0\u00a0T0K3N", ((TextView) codes.findViewById(R.id.rede_conveniada_const_tittle2)).getText().toString());
        assertEquals("true", prefs.getString("CfgSaqueBrinksPendente", null));
        assertEquals("9001", prefs.getString("CfgSaqueBrinksTransacaoId", null));

        codes.findViewById(R.id.rede_conveniada_btn_cancelar).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = latestDialog();
        until(() -> !progress.isShowing());
        // the cancel request goes through the pinned transport and gets no reply
        assertEquals("true", prefs.getString("CfgSaqueBrinksPendente", null));
    }

    @Test
    public void aLotteryDepositHasNoCodesAndStillShowsItsData() {
        RedeConveniada4DadosTransacaoWithBarCodesActivity lottery = Robolectric.buildActivity(
                RedeConveniada4DadosTransacaoWithBarCodesActivity.class,
                reaching("CELCOIN_TRANSACAO_REDE_CONVENIADA_FINAL_SEM_QR", RedeConveniada4DadosTransacaoWithBarCodesActivity.class)
                        .putExtra("convenio", "0077").putExtra("numeroPedido", "3141").putExtra("produto", "45")
                        .putExtra("transacaoId", "812").putExtra("valorTransacao", "50,00").putExtra("parceiroPecRecId", "2")).setup().get();

        assertEquals("R$ 50,00", ((TextView) lottery.findViewById(R.id.rede_conveniada_3_txt_descricao_longa)).getText().toString());
        assertEquals("Convênio:\u00a0\u00a00077", ((TextView) lottery.findViewById(R.id.rede_conveniada_txt_convenio)).getText().toString());
    }
}
