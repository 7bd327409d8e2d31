package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Transport ticket: the card code and phone checked and handed to the ticket screen; the bus site. */
@RunWith(RobolectricTestRunner.class)
public class ProductTicketTest {

    @Test
    public void theCardCodeAndPhoneAreCheckedAndHandedOn() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent start = new Intent("CELCOIN_BILHETE_TRANSPORTE_MAIN");
        assertEquals(BilheteTransporteMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0).activityInfo.name);
        BilheteTransporteMainActivity entry = Robolectric.buildActivity(BilheteTransporteMainActivity.class, start).setup().get();
        EditText code = entry.findViewById(R.id.bilhete_txt_codigo_cliente);
        EditText phone = entry.findViewById(R.id.bilhete_edt_numero_telefone);

        phone.setText("11987654321");
        code.setText("00000");
        entry.findViewById(R.id.bilhete_btn_continuar).performClick();
        assertEquals(entry.getString(R.string.bilhete_transporte_numero_cartao), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());

        code.setText("1234567");
        entry.findViewById(R.id.bilhete_btn_continuar).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("CELCOIN_BILHETE_TRANSPORTE", next.getAction());
        assertEquals("1234567", next.getStringExtra("CodigoCliente"));

        BilheteTransporteActivity ticket = Robolectric.buildActivity(BilheteTransporteActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // no ticket reaches the screen (its product request stops at the pinned HTTP path), so
        // the common ticket offers a new try
        assertEquals(android.view.View.VISIBLE, ticket.findViewById(R.id.bilhete_tentar_novamente_pazinel).getVisibility());
    }

    @Test
    public void theBusTicketOpensThePartnersSite() {
        Intent start = new Intent("CELCOIN_PASSAGEM_ONIBUS");
        assertEquals(BusMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0).activityInfo.name);
        BusMainActivity bus = Robolectric.buildActivity(BusMainActivity.class, start).setup().get();
        bus.findViewById(R.id.button_continuar).performClick();
        Intent site = shadowOf(bus).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(bus.getString(R.string.url_onibus), site.getDataString());
    }
}
