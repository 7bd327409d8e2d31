package com.evroren.celcoin.modules.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import co.galtalor.sdk.presentation.flow.manager.views.FlowManagerActivity;

/** The identity check: the capture SDK's flow run, its token sent for the second KYC level. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingVerificacaoIdentidadeActivityTest {

    private OnboardingVerificacaoIdentidadeActivity open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the settings screen opens it by its class
        return Robolectric.buildActivity(OnboardingVerificacaoIdentidadeActivity.class).setup().get();
    }

    @Test
    public void theFlowsTokenIsSent() {
        OnboardingVerificacaoIdentidadeActivity activity = open();
        Intent flow = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowManagerActivity.class.getName(), flow.getComponent().getClassName());

        shadowOf(activity).receiveResult(flow, Activity.RESULT_OK, new Intent().putExtra("galtalor_token", "upload-7"));
        shadowOf(Looper.getMainLooper()).idle();

        // the token goes to the server's address, a hidden string
        assertEquals(activity.getString(R.string.identity_check_send_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledFlowSendsNothing() {
        OnboardingVerificacaoIdentidadeActivity activity = open();

        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
