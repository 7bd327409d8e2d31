package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.google.gson.Gson;

import app.model2.PaymentMethod;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the deposit and withdrawal job tests share: the screens' actions, deposit methods, dialogs. */
final class DepositFlows {

    static final String METHOD_EXTRA = "com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA";

    private DepositFlows() {
    }

    /** The intent of an action, after checking that the manifest sends it to the given screen. */
    static Intent reaching(String action, Class<?> screen) {
        Intent intent = new Intent(action);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(action + " reaches no screen", info);
        assertEquals(screen.getName(), info.activityInfo.name);
        return intent;
    }

    /** A deposit method as the server lists it (PaymentMethod's JSON names). */
    static PaymentMethod method(int paymentMediaId, String name, double minimum, String forms) {
        return new Gson().fromJson("{\"id\":" + paymentMediaId + ",\"nome\":\"" + name + "\",\"meioPagamentoId\":"
                + paymentMediaId + ",\"valorMinimo\":" + minimum + ",\"disclaimer\":\"Depósitos em até 1 dia útil.\","
                + "\"Banco\":{\"BancoId\":2},\"ListaFormaDeposito\":[" + forms + "]}", PaymentMethod.class);
    }

    static String form(int id, String name) {
        return "{\"id\":" + id + ",\"tipoDeposito\":\"" + name + "\",\"instrucao\":\"Transfira para a conta informada.\","
                + "\"prazoLiberacao\":\"Até 1 dia útil\",\"disclaimer\":\"O prazo conta a partir do pagamento.\"}";
    }

    /** Runs the main looper until the condition holds, while the screens' background tasks finish. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the screen did not get there");
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
