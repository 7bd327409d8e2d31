package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A push notification opened (CELCOIN_NOTIFICACAO): the message shows as a dialog and OK opens the
 * screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private static Intent reaching(String action) {
        Intent intent = new Intent(action);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(action + " reaches no screen", info);
        assertEquals(NotificacaoActivity.class.getName(), info.activityInfo.name);
        return intent;
    }

    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTappedPushShowsItsMessageAndOkOpensTheHome() {
        NotificacaoActivity activity = Robolectric.buildActivity(NotificacaoActivity.class, reaching("CELCOIN_NOTIFICACAO")
                .putExtra("CfgPushTitle", "Depósito confirmado").putExtra("CfgPushMessage", "Seu depósito de R$ 50,00 entrou.")
                .putExtra("CfgPushMessageId", 7)).setup().get();

        AlertDialog dialog = dialog();
        assertEquals("Seu depósito de R$ 50,00 entrou.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStoredPushIsShownOnceAndLeadsToTheScreenItNames() {
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgPushMessage", "Seu cartão foi enviado.").putString("CfgPushTitle", "Cartão")
                .putInt("CfgPushMessageId", 3).putString("CfgPushClassName", ConfiguracaoActivity.class.getName()).commit();

        NotificacaoActivity activity = Robolectric.buildActivity(NotificacaoActivity.class, reaching("CELCOIN_NOTIFICACAO")).setup().get();
        AlertDialog dialog = dialog();
        assertEquals("Seu cartão foi enviado.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE)
                .getString("CfgPushMessage", null));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfiguracaoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
