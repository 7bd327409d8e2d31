package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The blocked account: the session's message shown, the account's state asked for. */
@RunWith(RobolectricTestRunner.class)
public class ContaBloqueadaActivityTest {

    @Test
    public void theSessionsMessageIsShownAndTheStateAskedFor() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // as the session opens it for a blocked onboarding
        ContaBloqueadaActivity activity = Robolectric.buildActivity(ContaBloqueadaActivity.class,
                new Intent("CELCOIN_ONBOARDING_BLOQUEADO").putExtra("mensagem", "Conta bloqueada por segurança")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Conta bloqueada por segurança",
                ((TextView) activity.findViewById(R.id.txt_conta_bloqueada_msg)).getText().toString());
        // the state is asked for at the server's socket scheme, a hidden string
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conta_bloqueada_ll_content_erro).getVisibility());
    }
}
