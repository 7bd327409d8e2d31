package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.celcoin.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Pix payment by QR code: the camera reader hands the code it reads to the payment screen, which
 * also takes a pasted copy-paste code.
 */
@RunWith(RobolectricTestRunner.class)
public class PixPagamentoQRCodeActivityTest {

    private static final String CODE = "00020126580014br.gov.bcb.pix0136123e4567-e12b-12d1-a456-4266554400005204000053039865802BR5913Fulano de Tal6008BRASILIA62070503***63041D3D";

    private static String screenFor(String action) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(action), 0);
        return info.activityInfo.name;
    }

    @Test
    public void aReadCodeOpensItsPayment() {
        assertEquals(PixPagamentoLeituraQRCodeActivity.class.getName(), screenFor("CELCOIN_PIX_PAGAMENTO_LEITURA_QRCODE"));
        PixPagamentoLeituraQRCodeActivity reader = Robolectric.buildActivity(PixPagamentoLeituraQRCodeActivity.class,
                new Intent("CELCOIN_PIX_PAGAMENTO_LEITURA_QRCODE")).setup().get();
        reader.handleResult(new Result(CODE, null, null, BarcodeFormat.QR_CODE));

        Intent payment = shadowOf(reader).getNextStartedActivity();
        assertEquals(PixPagamentoQRCodeActivity.class.getName(), screenFor(payment.getAction()));
        assertEquals(CODE, payment.getStringExtra("EMV_PIX"));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aPastedCodeIsRequiredAndThenSearched() {
        PixPagamentoQRCodeActivity screen = Robolectric.buildActivity(PixPagamentoQRCodeActivity.class,
                new Intent("CELCOIN_PIX_PAGAMENTO_QRCODE").putExtra("com.utils.Global.EXTRA_PIX_COPIA_COLA", true)).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_buscar_pix_copia_cola).getVisibility());
        View search = screen.findViewById(R.id.btn_buscar_pix_copia_cola);

        search.performClick();
        assertEquals("Insira o código compartilhado para realizar o pagamento", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edt_emv_pix_copia_cola)).setText(CODE);
        search.performClick();
        assertEquals(CODE, ((TextView) screen.findViewById(R.id.txt_emv_copia_cola)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressbar_buscar_pix_copia_cola).getVisibility());
    }
}
