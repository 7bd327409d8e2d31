package com.evroren.celcoin.modules.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The CPF step that opens the sign-up: the document checked, then asked of the server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingCpfActivityTest {

    @Test
    public void anInvalidCpfIsRefusedAndAValidOneChecked() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the login menu opens this screen by its class
        OnboardingCpfActivity activity = Robolectric.buildActivity(OnboardingCpfActivity.class).setup().get();
        EditText cpf = activity.findViewById(R.id.edt_cpf_screen);

        cpf.setText("12345678900");
        activity.findViewById(R.id.btn_cpf_screen_continuar).performClick();
        assertEquals(activity.getString(R.string.onboarding_cpf_invalido), cpf.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        cpf.setText("52998224725");
        activity.findViewById(R.id.btn_cpf_screen_continuar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the check stops at the server's address, a hidden string
        assertEquals(activity.getString(R.string.onboarding_cpf_erro_check),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
