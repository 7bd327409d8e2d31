package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;

import app.net.pix.KeyServiceStandIn;
import app.session.SessionManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's keys (CELCOIN_PIX_CONFIGURACAO): listed by type from the key service, shared or
 * deleted; and a Pix notification's claim link, confirmed or cancelled there.
 */
@RunWith(RobolectricTestRunner.class)
public class PixConfiguracaoActivityTest {

    private KeyServiceStandIn keyService;

    @Before
    public void setUp() throws Exception {
        keyService = KeyServiceStandIn.start();
    }

    @After
    public void tearDown() {
        keyService.close();
    }

    private PixConfiguracaoActivity open(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PixConfiguracaoActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(PixConfiguracaoActivity.class, intent).setup().get();
    }

    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theKeysAreListedByTypeAndOneIsDeleted() throws Exception {
        keyService.addMyKey("52998224725");
        keyService.addMyKey("ana@exemplo.com");
        PixConfiguracaoActivity screen = open(new Intent("CELCOIN_PIX_CONFIGURACAO"));
        RecyclerView list = screen.findViewById(R.id.rv_pix_chaves);
        KeyServiceStandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, SessionManager.getPixKeys().size());

        row(list, 1).findViewById(R.id.rl_pix_chave_item).performClick();
        row(list, 0).findViewById(R.id.rl_pix_chave_item).performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        TextView emailKey = row(list, 3).findViewById(R.id.pix_configuracao_tv_chave);
        assertEquals("ana@exemplo.com", emailKey.getText().toString());

        ((View) emailKey.getParent().getParent()).findViewById(R.id.pix_chave_btn_excluir).performClick();
        KeyServiceStandIn.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(keyService.received().stream().anyMatch(request -> request.startsWith("DELETE /pix/chaves/exclusao/ana@exemplo.com")));
        assertFalse(keyService.myKeys().containsKey("ana@exemplo.com"));
    }

    private Intent claimLink(String status) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-host.example/pix?claimId=c-41&claimType=OWNERSHIP"
                + "&key=ana@exemplo.com&date=2024-05-01&status=" + status));
    }

    @Test
    public void anOpenClaimFromANotificationIsConfirmed() throws Exception {
        open(claimLink("OPEN"));
        Dialog claim = ShadowDialog.getLatestDialog();
        assertTrue(claim.isShowing());
        claim.findViewById(R.id.btn_positive).performClick();
        KeyServiceStandIn.await(() -> "Reivindicação c-41 confirmada".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(keyService.received().stream().anyMatch(request -> request.startsWith("POST /pix/reivindicacao/confirmacao")));
    }

    @Test
    public void anOpenClaimIsCancelledAndAClosedOneIsNotOffered() throws Exception {
        open(claimLink("CONFIRMED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        open(claimLink("OPEN"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        KeyServiceStandIn.await(() -> "Reivindicação c-41 cancelada".equals(ShadowToast.getTextOfLatestToast()));
    }
}
