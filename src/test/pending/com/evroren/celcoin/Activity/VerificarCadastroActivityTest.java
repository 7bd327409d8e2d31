package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The registration check: the tutorial on the first start, then sign-up or login. */
@RunWith(RobolectricTestRunner.class)
public class VerificarCadastroActivityTest {

    @Test
    public void theTutorialShowsOnceAndCreatingAnAccountOpensTheRegistration() {
        VerificarCadastroActivity first = Robolectric.buildActivity(VerificarCadastroActivity.class,
                new Intent("CELCOIN_VERIFICAR_CADASTRO")).setup().get();
        assertEquals("CELCOIN_TUTORIAL", shadowOf(first).getNextStartedActivity().getAction());

        ActivityController<VerificarCadastroActivity> again = Robolectric.buildActivity(VerificarCadastroActivity.class,
                new Intent("CELCOIN_VERIFICAR_CADASTRO")).setup();
        VerificarCadastroActivity activity = again.get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.verifica_cad_btn_criar_conta).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("CELCOIN_CADASTRO_1", next.getAction());
        assertTrue(next.getBooleanExtra("Login", false));
    }
}
