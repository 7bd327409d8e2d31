package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.model2.UserRegistration;
import app.network.TransactionCallback;
import app.session.AbstractCachedRequest;
import app.session.RequestManager;
import app.session.SessionManager;

/**
 * Buying: a store's item in a quantity, a partner's product from its list, a single product with
 * its CNPJ, and the change voucher redeemed into the balance. The requests stop at the pinned HTTP
 * path (a hidden scheme name), so the replies are handed to each screen's own handler.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPurchaseTest {

    @Before
    public void session() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgTelefoneCadastro", "+5511987654321").putString("CfgSaldoDisplay", "150.0")
                .putString("CfgToken", "123").putString("CfgAccessToken", "abc").commit();
    }

    private static <T extends Activity> T start(Intent intent, Class<T> screen) {
        if (intent.getAction() != null) {
            assertEquals(screen.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The reply the screen's request would have stored, then its handler run on the UI thread. */
    private static void reply(Object screen, String field, String json, TransactionCallback handler) throws Exception {
        ReflectionHelpers.setField(screen, field, new JSONObject(json));
        handler.onSuccess();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aStoresItemIsOrderedInTheChosenQuantity() throws Exception {
        Comprar1Activity stores = start(new Intent(), Comprar1Activity.class);
        reply(stores, "response", "{\"Status\":0,\"Lojas\":["
                + "{\"CodigoLoja\":\"L1\",\"LojaId\":7,\"NomeEmpresa\":\"Mercado\",\"NomeLoja\":\"Mercado Centro\",\"UrlLogo\":\"\","
                + "\"Location\":{\"DistanciaKM\":3,\"Endereco\":\"Rua A, 1\",\"Latitude\":\"-23.5\",\"Longitude\":\"-46.6\"}},"
                + "{\"CodigoLoja\":\"L2\",\"LojaId\":9,\"NomeEmpresa\":\"Padaria\",\"NomeLoja\":\"Padaria Sol\",\"UrlLogo\":\"\","
                + "\"Location\":{\"DistanciaKM\":5,\"Endereco\":\"Rua B, 2\",\"Latitude\":\"-23.6\",\"Longitude\":\"-46.7\"}}]}",
                ReflectionHelpers.getField(stores, "taskCallback"));
        ListView storeList = stores.findViewById(R.id.comprar_1_lst_lojas);
        assertEquals(2, storeList.getAdapter().getCount());
        storeList.performItemClick(null, 1, 1);
        Intent storeIntent = shadowOf(stores).getNextStartedActivity();
        assertEquals(9, storeIntent.getIntExtra("LojaId", 0));

        Comprar2Activity items = start(storeIntent, Comprar2Activity.class);
        assertEquals("Padaria Sol", ((TextView) items.findViewById(R.id.comprar_2_txt_nome)).getText().toString());
        reply(items, "retornoItemLoja", "{\"Status\":0,\"Itens\":[{\"DescricaoCurta\":\"Pão\",\"DescricaoLonga\":\"Pão francês\","
                + "\"ItemVendaId\":31,\"NomeItem\":\"Pão francês\",\"UrlLogo\":\"\",\"UrlDetalhe\":\"\",\"ValorUnitario\":4.5}]}", items);
        ListView itemList = items.findViewById(R.id.comprar_2_lst_itens);
        itemList.performItemClick(null, 0, 0);

        Comprar3Activity item = start(shadowOf(items).getNextStartedActivity(), Comprar3Activity.class);
        item.findViewById(R.id.comprar_3_btn_mais).performClick();
        item.findViewById(R.id.comprar_3_btn_mais).performClick();
        assertEquals("3", ((EditText) item.findViewById(R.id.comprar_3_edt_qtde)).getText().toString());
        item.findViewById(R.id.comprar_3_btn_comprar).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String order = ((TextView) shadowOf(confirm).getView()).getText().toString();
        assertEquals("Pedido: Pão francês\nQuantidade: 3\nValor Total: R$13,50\n", order);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // sent, with no answer: the order stays pending
        assertEquals(item.getString(R.string.msg_comunicao_pendencia_default),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anEmptyOrRefusedStoreSearchSaysSo() throws Exception {
        Comprar1Activity stores = start(new Intent(), Comprar1Activity.class);
        TransactionCallback handler = ReflectionHelpers.getField(stores, "taskCallback");
        reply(stores, "response", "{\"Status\":0,\"Lojas\":[]}", handler);
        assertEquals(View.VISIBLE, stores.findViewById(R.id.comprar_1_txt_no_lojas).getVisibility());
        assertNull(((ListView) stores.findViewById(R.id.comprar_1_lst_lojas)).getAdapter());

        reply(stores, "response", "{\"Status\":3,\"Mensagem\":\"Busca indisponível\"}", handler);
        assertEquals("Busca indisponível", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theQuantityStaysAboveZero() {
        Comprar3Activity item = start(new Intent("CELCOIN_COMPRAR_3").putExtra("NomeItem", "Pão").putExtra("Valor", 2.0),
                Comprar3Activity.class);
        EditText quantity = item.findViewById(R.id.comprar_3_edt_qtde);
        item.findViewById(R.id.comprar_3_btn_menos).performClick();
        assertEquals("1", quantity.getText().toString());

        quantity.setText("0");
        item.findViewById(R.id.comprar_3_btn_comprar).performClick();
        assertTrue(ShadowToast.showedToast("Quantidade incorreta"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPartnersProductIsPickedFromItsList() throws Exception {
        ConsultaVeicularActivity query = start(new Intent("CELCOIN_CONSULTA_VEICULAR"), ConsultaVeicularActivity.class);
        AbstractCachedRequest products = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(RequestManager.class, "instance"), "walletRequest");
        products.onResponse(new JSONObject("{\"Status\":0,\"Mensagem\":\"\",\"Produtos\":["
                + product(76, "Consulta estadual", "Dados do veículo no estado", 19.9) + ","
                + product(77, "Consulta nacional", "Dados do veículo no país", 29.9) + "]}"));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = query.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // the second product opens its own description
        View second = list.getChildAt(1);
        assertEquals("CONSULTA NACIONAL", ((TextView) second.findViewById(R.id.produto_parceiro_opc_item_titulo)).getText().toString());
        second.findViewById(R.id.rl_produto_parceiro_item_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1000, 2000);
        assertEquals("Dados do veículo no país",
                ((TextView) list.getChildAt(2).findViewById(R.id.cartao_txt_descricao_item_content)).getText().toString());

        list.getChildAt(1).findViewById(R.id.produto_parceiro_btn_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Consulta nacional completa", query.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void anEmptyOrRefusedProductListSaysSo() throws Exception {
        ConsultaVeicularActivity query = start(new Intent("CELCOIN_CONSULTA_VEICULAR"), ConsultaVeicularActivity.class);
        AbstractCachedRequest products = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(RequestManager.class, "instance"), "walletRequest");
        TextView error = query.findViewById(R.id.produto_lbl_load_error);
        products.onResponse(new JSONObject("{\"Status\":0,\"Mensagem\":\"\",\"Produtos\":[]}"));
        assertEquals(query.getString(R.string.produto_sem_itens), error.getText().toString());
        products.onResponse(new JSONObject("{\"Status\":1,\"Mensagem\":\"Indisponível\"}"));
        assertEquals(query.getString(R.string.produto_desc_erro_consulta), error.getText().toString());
    }

    @Test
    public void aProductWithoutItsOptionalFieldsIsListed() throws Exception {
        ConsultaVeicularActivity query = start(new Intent("CELCOIN_CONSULTA_VEICULAR"), ConsultaVeicularActivity.class);
        AbstractCachedRequest products = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(RequestManager.class, "instance"), "walletRequest");
        JSONObject bare = new JSONObject(product(77, "Consulta nacional", "", 29.9));
        bare.remove("InformacaoAdicional");
        bare.remove("TermoUso");
        products.onResponse(new JSONObject("{\"Status\":0,\"Mensagem\":\"\",\"Produtos\":["
                + product(76, "Consulta estadual", "Dados do veículo no estado", 19.9) + "," + bare + "]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) query.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    private static String product(int id, String title, String description, double value) {
        return "{\"ProdutoId\":" + id + ",\"TituloAuxiliar\":\"" + title + "\",\"DescricaoAuxiliar\":\"\",\"InformacaoAdicional\":\""
                + description + "\",\"TermoUso\":\"https://termos.example/\",\"TituloProdutoDetalhe\":\"" + title
                + " completa\",\"CodigoProduto\":\"P" + id + "\",\"Valor\":" + value + ",\"IndAtivo\":true}";
    }

    @Test
    public void aProductIsBoughtForACnpjWithThePin() throws Exception {
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria da Silva").put("Email", "maria@example.com").put("Telefone", "+5511987654321"))));
        ProdutoComprarActivity product = start(new Intent().putExtra("parceiroId", 5).putExtra("produtoId", 41), ProdutoComprarActivity.class);
        // no reply: the product's panel gives way to the error and its reload
        assertEquals(product.getString(R.string.produtos_2_comprar_resposta_default_erro),
                ((TextView) product.findViewById(R.id.produtos_2_comprar_lbl_load_error)).getText().toString());

        ReflectionHelpers.setField(product, "response", new JSONObject("{\"Status\":0,\"Mensagem\":\"\",\"Produtos\":[{"
                + "\"TituloProdutoDetalhe\":\"Consulta CNPJ\",\"InformacaoAdicional\":\"Situação da empresa\",\"Valor\":19.9}]}"));
        ReflectionHelpers.callInstanceMethod(product, "handleProductResponse");
        assertEquals("Consulta CNPJ", ((TextView) product.findViewById(R.id.produtos_2_comprar_titulo)).getText().toString());

        product.findViewById(R.id.produtos_2_comprar_btn_comprar).performClick();
        AlertDialog cnpj = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        firstEditText(cnpj.getWindow().getDecorView()).setText("12345678000190");
        cnpj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) product.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertEquals(19.9, pin.transactionValue, 0.001);
        assertTrue(pin.messageHtml.endsWith("Valor: R$ 19,90"));
    }

    @Test
    public void withoutAnEmailThePurchaseAsksForOne() throws Exception {
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria da Silva").put("Email", "").put("Telefone", "+5511987654321"))));
        ProdutoComprarActivity product = start(new Intent().putExtra("parceiroId", 5).putExtra("produtoId", 41), ProdutoComprarActivity.class);
        ReflectionHelpers.setField(product, "response", new JSONObject("{\"Status\":0,\"Mensagem\":\"\",\"Produtos\":[{"
                + "\"TituloProdutoDetalhe\":\"Consulta CNPJ\",\"InformacaoAdicional\":\"\",\"Valor\":19.9}]}"));
        ReflectionHelpers.callInstanceMethod(product, "handleProductResponse");
        product.findViewById(R.id.produtos_2_comprar_btn_comprar).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("E-mail não cadastrado\nDeseja cadastrar seu e-mail?", shadowOf(ask).getMessage().toString());
        assertNull(product.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog email = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        firstEditText(email.getWindow().getDecorView()).setText("maria@");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("E-mail inválido"));
    }

    @Test
    public void aScannedVoucherIsRedeemedIntoTheBalance() throws Exception {
        AtivarTrocoActivity voucher = start(new Intent(), AtivarTrocoActivity.class);
        voucher.findViewById(R.id.ativar_troco_btn_confirmar).performClick();
        assertTrue(ShadowToast.showedToast("Código para ativação inválida"));

        voucher.findViewById(R.id.ativar_troco_btn_qr).performClick();
        Intent scan = shadowOf(voucher).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(voucher).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "TROCO-4471").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TROCO-4471", ((EditText) voucher.findViewById(R.id.ativar_troco_edt_senha)).getText().toString());
        // the scanned code is sent at once; with no reply the screen answers in a dialog
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the redemption's reply, as the request would have read it
        ReflectionHelpers.setField(voucher, "ok", true);
        ReflectionHelpers.setField(voucher, "msgVoucher", "<b>Troco<br/>Loja Centro<br/>Deposito R$ 12,50 Realizado</b>");
        ReflectionHelpers.setField(voucher, "json", new JSONObject("{\"transactionId\":55}"));
        voucher.onSuccess();
        Intent done = shadowOf(voucher).getNextStartedActivity();
        assertEquals(SucessoTransacaoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(done, 0).activityInfo.name);
        assertEquals(55, done.getIntExtra("com.utils.Global.EXTRA_TRANSACAOID", -1));
        assertEquals("162.5", voucher.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).getString("CfgSaldoDisplay", ""));
    }

    @Test
    public void aVoucherWhoseRedemptionGetsNoReplyAfterAnEarlierOneCreditsNothing() throws Exception {
        AtivarTrocoActivity voucher = start(new Intent(), AtivarTrocoActivity.class);
        // an earlier redemption on this screen went through
        ReflectionHelpers.setField(voucher, "ok", true);
        ReflectionHelpers.setField(voucher, "msgVoucher", "<b>Troco<br/>Loja Centro<br/>Deposito R$ 12,50 Realizado</b>");
        ReflectionHelpers.setField(voucher, "json", new JSONObject("{\"transactionId\":55}"));
        ((EditText) voucher.findViewById(R.id.ativar_troco_edt_senha)).setText("TROCO-5120");
        voucher.findViewById(R.id.ativar_troco_btn_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(voucher).getNextStartedActivity());
        assertEquals("150.0", voucher.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).getString("CfgSaldoDisplay", ""));
    }
}
