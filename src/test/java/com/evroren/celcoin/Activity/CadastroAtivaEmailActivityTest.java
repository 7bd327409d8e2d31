package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Validating by e-mail instead: the saved address shown, the code asked for by SMS or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class CadastroAtivaEmailActivityTest {

    /** The request stops at the server's socket scheme, a hidden string; no code was sent, so the screen stays and says so. */
    @Test
    public void theCodeIsAskedForBySms() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgNumeroTelefone", "(11)98765-4321").putString("CfgEnderecoEmail", "joao@example.com").commit();
        // as the code screen opens it from its e-mail option
        CadastroAtivaEmailActivity activity = Robolectric.buildActivity(CadastroAtivaEmailActivity.class, new Intent()
                .putExtra("SuccessReturnInternt", "CELCOIN_CADASTRO_3").putExtra("TipoToken", 0)).setup().get();
        assertEquals("joao@example.com", ((TextView) activity.findViewById(R.id.cadastro_ativa_email_txt)).getText().toString());

        activity.findViewById(R.id.cadastro_ativa_email_btn_validar_telefone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Erro ao efetuar cadastro",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
