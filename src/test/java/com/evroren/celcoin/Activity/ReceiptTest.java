package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The success screen shows the transaction's receipt texts and the ways to get the receipt. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    @Test
    public void theReceiptActionsAreOfferedAndWhatsAppNeedsTheApp() {
        Intent intent = new Intent("CELCOIN_SUCESSO")
                .putExtra("com.utils.Global.EXTRA_SUCESSO_TITULO1", "Pagamento efetuado")
                .putExtra("com.utils.Global.EXTRA_MENSAGEM_WEB", "Conta de luz paga")
                .putExtra("com.utils.Global.EXTRA_TRANSACAOID", 77);
        assertEquals(SucessoTransacaoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        SucessoTransacaoActivity success = Robolectric.buildActivity(SucessoTransacaoActivity.class, intent).setup().get();
        assertEquals("Pagamento efetuado", ((TextView) success.findViewById(R.id.txt_titulo_1)).getText().toString());
        assertEquals("Conta de luz paga", ((TextView) success.findViewById(R.id.sucesso_txt_campoweb)).getText().toString());

        RecyclerView actions = success.findViewById(R.id.list_actions);
        actions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        actions.layout(0, 0, 1080, 400);
        int[] labels = {R.string.comprovante_acao_visualizar, R.string.comprovante_acao_imprimir, R.string.comprovante_acao_email,
                R.string.comprovante_acao_sms, R.string.comprovante_acao_whatsapp};
        for (int i = 0; i < labels.length; i++) {
            View row = actions.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(success.getString(labels[i]), ((TextView) row.findViewById(R.id.txt_item)).getText().toString());
        }

        actions.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.btn_item).performClick();
        assertEquals(success.getString(R.string.view_sucesso_erro_whatsApp_nao_instalado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEmailButtonReportsTheSendBeforeTheReceiptCloses() {
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgEmailDisplay", "maria@example.com").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("CelcoinSessionConfig", Context.MODE_PRIVATE).edit()
                .putString("CfgToken", "123").putString("CfgAccessToken", "abc").commit();
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        SucessoTransacaoActivity success = Robolectric.buildActivity(SucessoTransacaoActivity.class,
                new Intent("CELCOIN_SUCESSO").putExtra("com.utils.Global.EXTRA_TRANSACAOID", 77)).setup().get();
        success.showReceiptDialog();
        ShadowLooper.idleMainLooper();

        success.getSupportFragmentManager().findFragmentByTag("fragment_comprovante").getView()
                .findViewById(R.id.comprovante_btn_enviar_email).performClick();
        ShadowLooper.idleMainLooper();
        background.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();

        assertEquals("Erro ao enviar e-mail", ShadowToast.getTextOfLatestToast());
        assertNull(success.getSupportFragmentManager().findFragmentByTag("fragment_comprovante"));
    }
}
