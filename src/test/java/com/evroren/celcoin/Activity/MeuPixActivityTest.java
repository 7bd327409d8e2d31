package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.evroren.celcoin.R;

import app.net.pix.KeyServiceStandIn;
import app.session.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My Pix (CELCOIN_MEU_PIX): the account panel and its copy; the QR code request goes through the
 * transport whose scheme name is a hidden string, so the screen ends in its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class MeuPixActivityTest {

    @Test
    public void theAccountIsShownAndCopiedAndTheCodeRequestEndsEmpty() throws Exception {
        SessionManager.setCadastroFromJson(new JSONObject("{\"Cadastro\":{\"Nome\":\"Ana Lima\",\"Documento\":\"39053344705\","
                + "\"numeroAgencia\":\"0001\",\"numeroConta\":\"998877\",\"digitoConta\":\"5\"}}"));
        Intent intent = new Intent("CELCOIN_MEU_PIX");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MeuPixActivity.class.getName(), info.activityInfo.name);
        MeuPixActivity screen = Robolectric.buildActivity(MeuPixActivity.class, intent).setup().get();

        String panel = ((TextView) screen.findViewById(R.id.tv_exibeconta)).getText().toString();
        assertTrue(panel, panel.contains("0001") && panel.contains("998877-5") && panel.contains("Ana Lima"));
        screen.findViewById(R.id.btn_copia_agencia_conta).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("998877-5"));

        KeyServiceStandIn.await(() -> screen.findViewById(R.id.ll_meu_pix_nenhuma_transacao).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_meu_pix_tela).getVisibility());
    }
}
