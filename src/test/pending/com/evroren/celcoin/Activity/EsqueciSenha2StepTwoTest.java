package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The security question of password recovery: its kind, the answer's form, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class EsqueciSenha2StepTwoTest {

    private EsqueciSenha2StepTwo open(int questionType) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putInt("0", questionType).commit();
        return Robolectric.buildActivity(EsqueciSenha2StepTwo.class, new Intent("CELCOIN_ESQUECI_SENHA_2_STWO")).setup().get();
    }

    @Test
    public void theCpfAnswerIsKeptForTheNewPassword() {
        EsqueciSenha2StepTwo activity = open(1);
        assertEquals("Digite o seu CPF:", ((TextView) activity.findViewById(R.id.esqueci_senha2stwo_txt_titulo_1)).getText().toString());

        ((EditText) activity.findViewById(R.id.esqueci_senha2stwo_ed_senha)).setText("52998224725");
        activity.findViewById(R.id.esqueci_senha2stwo_btn_confirmar).performClick();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        assertEquals("52998224725", prefs.getString("CfgSecurityData", null));
        assertEquals("CELCOIN_ESQUECI_SENHA_3", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aDayAndMonthOutOfRangeAreRefused() {
        EsqueciSenha2StepTwo activity = open(2);

        ((EditText) activity.findViewById(R.id.esqueci_senha2stwo_ed_senha)).setText("3212");
        activity.findViewById(R.id.esqueci_senha2stwo_btn_confirmar).performClick();
        assertEquals("Um dia válido deve estar entre 1 e 31", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.esqueci_senha2stwo_ed_senha)).setText("0113");
        activity.findViewById(R.id.esqueci_senha2stwo_btn_confirmar).performClick();
        assertEquals("Um mês válido deve estar entre 1 e 12", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
