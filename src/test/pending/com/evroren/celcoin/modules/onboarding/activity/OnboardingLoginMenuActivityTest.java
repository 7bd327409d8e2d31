package com.evroren.celcoin.modules.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evroren.celcoin.Activity.LoginActivity;
import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start menu of a logged-out user: log in, log in as operator, or sign up. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingLoginMenuActivityTest {

    @Test
    public void eachOptionOpensItsScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE)
                .edit().putString("CfgNome", "Maria da Silva").commit();
        OnboardingLoginMenuActivity activity = Robolectric.buildActivity(OnboardingLoginMenuActivity.class).setup().get();

        assertEquals(activity.getString(R.string.onboarding_login_menu_titulo, "Maria "),
                ((TextView) activity.findViewById(R.id.onboarding_login_menu_tv_titulo)).getText().toString());

        activity.findViewById(R.id.onboarding_login_menu_btn_cadastro).performClick();
        assertEquals(OnboardingCpfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.onboarding_login_menu_btn_operador).performClick();
        Intent operator = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), operator.getComponent().getClassName());
        assertTrue(operator.getBooleanExtra("com.utils.Global.LoginOperador", false));
    }
}
