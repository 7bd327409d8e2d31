package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.evroren.celcoin.R;

import app.net.pix.KeyServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Scheduled Pix payments (CELCOIN_AGENDAMENTO_PIX): the list request goes through the transport
 * whose scheme name is a hidden string, so the screen shows its load failure and offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendamentoPixActivityTest {

    @Test
    public void aListThatCannotBeLoadedShowsTheFailureAndItsRetry() throws Exception {
        Intent intent = new Intent("CELCOIN_AGENDAMENTO_PIX");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(AgendamentoPixActivity.class.getName(), info.activityInfo.name);
        AgendamentoPixActivity screen = Robolectric.buildActivity(AgendamentoPixActivity.class, intent).setup().get();
        View failure = screen.findViewById(R.id.ll_erro_agendamento_pix);
        KeyServiceStandIn.await(() -> failure.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) screen.findViewById(R.id.tv_msg_erro_agendamento_pix)).getText().toString().startsWith("Falha ao carregar Agendamentos!"));
        assertEquals(View.GONE, screen.findViewById(R.id.rv_agendamentos_pix).getVisibility());

        screen.findViewById(R.id.bt_tentar_novamente_agendamento).performClick();
        assertEquals(View.GONE, failure.getVisibility());
        KeyServiceStandIn.await(() -> failure.getVisibility() == View.VISIBLE);
    }
}
