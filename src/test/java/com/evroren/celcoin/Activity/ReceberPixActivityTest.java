package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.evroren.celcoin.R;

import app.net.pix.KeyServiceStandIn;
import app.pix.KeyList;
import app.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Charging with Pix (CELCOIN_RECEBER_PIX): one of the user's keys and an amount; the charge
 * request goes through the transport whose scheme name is a hidden string, so it ends in the
 * screen's error.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceberPixActivityTest {

    @Test
    public void aChargeNeedsAnAmountAndIsRequestedForTheChosenKey() throws Exception {
        List<KeyList> keys = new Gson().fromJson("[{\"keyType\":\"CPF\",\"keys\":[{\"key\":\"39053344705\"}]},"
                + "{\"keyType\":\"EMAIL\",\"keys\":[{\"key\":\"ana@exemplo.com\"}]}]", new TypeToken<List<KeyList>>() {}.getType());
        SessionManager.setLojas(keys);
        Intent intent = new Intent("CELCOIN_RECEBER_PIX");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ReceberPixActivity.class.getName(), info.activityInfo.name);
        ReceberPixActivity screen = Robolectric.buildActivity(ReceberPixActivity.class, intent).setup().get();
        Spinner key = screen.findViewById(R.id.sp_receber_pix_chave);
        assertEquals(2, key.getCount());
        assertEquals("ana@exemplo.com", key.getItemAtPosition(1));

        EditText amount = screen.findViewById(R.id.edt_receber_pix_valor);
        screen.findViewById(R.id.btn_receber_pix_gerar).performClick();
        assertEquals(screen.getString(R.string.pix_receber_valor_obrigatorio), String.valueOf(amount.getError()));

        amount.setText("30,00");
        screen.findViewById(R.id.btn_receber_pix_gerar).performClick();
        KeyServiceStandIn.await(() -> screen.getString(R.string.pix_receber_erro).equals(ShadowToast.getTextOfLatestToast()));
    }
}
