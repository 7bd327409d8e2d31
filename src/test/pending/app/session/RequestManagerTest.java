package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.evroren.celcoin.R;

import app.inappmessage.actions.RechargeReceipt;
import app.inappmessage.actions.WithdrawalReceipt;
import app.model2.Pendency;
import app.net.callbacks.JsonResultListener;
import app.payment.PaymentData;
import app.payment.WithdrawalRequest;
import app.session.RequestManager.PendingStage;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The transaction engine's pending transaction: kept when no reply comes, restored from what was
 * kept, then reversed or polled by its stage. Transactions go out over the pinned transport, whose
 * scheme name is a hidden string, so no reply ever comes here.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private LocalServer server;
    private Activity activity;

    @Before
    public void open() throws Exception {
        server = new LocalServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SessionManager(activity).salvarTokens("1234", "acesso");
    }

    @After
    public void close() throws Exception {
        // ends the retry loops, which run while a pendency is kept
        RequestManager.getInstance(activity).clearPending();
        server.close();
    }

    /** A withdrawal to a bank account, as the withdrawal screen builds it after the PIN. */
    private WithdrawalReceipt withdrawal() {
        WithdrawalRequest request = new WithdrawalRequest();
        request.setBankCode(341);
        request.setAgency("0001");
        request.setAccount("123456");
        request.setAccountDigit("7");
        request.setAccountType(1);
        request.setPhone("11999990000");
        return WithdrawalReceipt.create(activity, 150.0, request, "pin-token");
    }

    /** A phone recharge paid by card, as the card sale screen builds it before charging the card. */
    private RechargeReceipt rechargeByCard(JsonResultListener listener) {
        PaymentData recharge = new PaymentData(2086);
        recharge.setAmount(20.0);
        recharge.setAreaCode("11");
        recharge.setRechargeNumber("11988887777");
        recharge.setOperatorName("Vivo");
        RechargeReceipt transaction = RechargeReceipt.createWithListener(activity, recharge, listener);
        transaction.setReady(true);
        transaction.setEnabled(true);
        transaction.setConfirmationType(PendingStage.FAZIMENTO);
        transaction.setActive(false);
        return transaction;
    }

    private static JsonResultListener ignore() {
        return new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onFailure(JSONObject result) {
            }
        };
    }

    /** Runs the transaction and waits for the dialog that offers to resolve the pendency. */
    private AlertDialog runUntilPending(RequestManager manager) throws InterruptedException {
        manager.executeTransaction();
        // the progress dialog shows first and stays; the pendency dialog comes over it
        LocalServer.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aTransactionWithNoReplyIsKeptAsPendingAndCanBeRestored() throws Exception {
        WithdrawalReceipt withdrawal = withdrawal();
        RequestManager manager = RequestManager.forTransaction(activity, withdrawal);

        AlertDialog pending = runUntilPending(manager);

        assertEquals("Resolver pendência", pending.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Pendency kept = manager.getPendingTransaction();
        assertEquals(withdrawal.getTransactionId(), kept.getExternalId());
        assertEquals(PendingStage.CONFIRMACAO.name(), kept.getPhase());
        assertTrue(kept.isAutoConfirmed());
        assertEquals(0, server.requests.size());

        // what was kept rebuilds the same transaction, down to the body it sends
        RequestManager restarted = RequestManager.forTransaction(activity, null);
        restarted.restoreLastTransaction();
        WithdrawalReceipt restored = (WithdrawalReceipt) restarted.transaction;
        assertEquals(withdrawal.getTransactionId(), restored.getTransactionId());
        assertEquals(withdrawal.buildBody().toString(), restored.buildBody().toString());
    }

    @Test
    public void aCardRechargeStillBeingMadeIsReversedAndKeptUntilAReversalIsAnswered() throws Exception {
        RechargeReceipt recharge = rechargeByCard(ignore());
        RequestManager manager = RequestManager.forTransaction(activity, recharge);
        AlertDialog pending = runUntilPending(manager);
        assertEquals(PendingStage.FAZIMENTO.name(), manager.getPendingTransaction().getPhase());

        int logged = ShadowLog.getLogsForTag("RequestManager").size();
        pending.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the reversal is sent at once, and its failure for want of a reply is logged
        LocalServer.runUntil(() -> ShadowLog.getLogsForTag("RequestManager").size() > logged);
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isRunning());
        // the progress dialog stays up over the screen meanwhile
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // the pendency stays, for the next reversal 30 s on, instead of being dropped
        assertTrue(manager.hasPendingTransaction());
        assertEquals(recharge.getTransactionId(), manager.getPendingTransaction().getExternalId());
    }

    @Test
    public void onceTheTerminalIsProcessingThePendencyIsPolledAndDroppedWhenNoStatusComes() throws Exception {
        RequestManager manager = RequestManager.forTransaction(activity, rechargeByCard(ignore()));
        runUntilPending(manager);

        // the card sale screen moves the stage when the terminal reports it is processing
        RequestManager.getInstance(activity).updatePendingStage(PendingStage.CONFIRMACAO);
        // the dialog resolves the pendency by itself after its 10 s countdown
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        LocalServer.runUntil(() -> !manager.hasPendingTransaction());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(R.string.msg_erro_pendencia),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        SharedPreferences prefs = activity.getSharedPreferences("transactionManager", 0);
        assertFalse(prefs.contains("COM.MANAGERS.PENDENCIA"));
    }
}
