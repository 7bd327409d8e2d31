package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.evroren.celcoin.Fragments.InAppMessageDialogFragment;
import com.evroren.celcoin.Fragments.MainBonusFragment;
import com.evroren.celcoin.Fragments.MainPixFragment;
import com.evroren.celcoin.Fragments.MainTransacoesFragment;
import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home screen (CELCOIN_PRINCIPAL): its tabs, and an in-app message meant for it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity openHome() throws Exception {
        Intent principal = new Intent("CELCOIN_PRINCIPAL");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(principal, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, principal).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private Fragment shown(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void theTabsSwitchTheScreenShown() throws Exception {
        MainActivity home = openHome();
        assertTrue(shown(home) instanceof MainTransacoesFragment);

        TabLayout tabs = home.findViewById(R.id.main_tabs);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home) instanceof MainPixFragment);

        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home) instanceof MainBonusFragment);
    }

    @Test
    public void aPendingMessageForTheHomeIsShownAndItsActionOpensItsLink() throws Exception {
        String list = "{\"inAppMessages\":[{\"pedidoInAppMsgId\":7,"
                + "\"dataIniVigencia\":\"2020-01-01T00:00:00\",\"dataFimVigencia\":\"2099-01-01T00:00:00\","
                + "\"local\":{\"deepLink\":\"https://www.app-host.example/userenvironment\"},"
                + "\"inAppMessage\":{\"titulo\":\"Novidade\",\"mensagem\":\"Agora você pode pagar com Pix.\","
                + "\"tipoMensagem\":\"dialog\",\"grupoAction\":{\"actions\":[{\"actionId\":1,\"texto\":\"Ver\","
                + "\"deepLink\":\"https://www.app-host.example/pix\",\"tipoAction\":\"positive_button\"}]}}}]}";
        String entry = "{\"ttlSeconds\":-1,\"createdAt\":0,\"expiresAt\":-1,\"persistent\":false,\"value\":"
                + org.json.JSONObject.quote(list) + "}";
        RuntimeEnvironment.getApplication().getSharedPreferences("CelcoinInAppMessageCacheConfig", Context.MODE_PRIVATE)
                .edit().putString("InAppMessageManager.ListaPedidosPendentes", entry).commit();

        MainActivity home = openHome();
        InAppMessageDialogFragment message = (InAppMessageDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("InAppMessageDialogFragment");
        assertNotNull(message);
        assertEquals("Novidade", ((TextView) message.getView().findViewById(R.id.title_view)).getText().toString());
        assertEquals("Agora você pode pagar com Pix.", ((TextView) message.getView().findViewById(R.id.mensagem_dialog)).getText().toString());

        message.getView().findViewById(R.id.botao_confirmar).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.app-host.example/pix", opened.getDataString());
    }
}
