package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroren.celcoin.Fragments.ReenvioTutorialFragment;
import com.evroren.celcoin.Fragments.SellerCommercialActivityFragment;
import com.evroren.celcoin.Fragments.SellerCredTutorialFragment;
import com.evroren.celcoin.Fragments.SellerAddressFragment;
import com.evroren.celcoin.Fragments.SellerCredenciamentoComprovanteResidenciaFragment;
import com.evroren.celcoin.Fragments.SellerCredenciamentoDadosEstabelecimentoFragment;
import com.evroren.celcoin.Fragments.SellerDocTypeFragment;
import com.evroren.celcoin.Fragments.SellerDocumentoFrenteFragment;
import com.evroren.celcoin.R;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.model2.Estabelecimento;
import app.model2.StoredData;
import app.model2.UserRegistration;
import app.session.SessionManager;

/**
 * Merchant accreditation (CELCOIN_CREDENCIAMENTO_LOJA): the wizard's steps in the order the host
 * decides, each step handing its data back through the host, up to the request that sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccreditationWizardTest {

    private SellerCredenciamentoActivity wizard;
    private ActivityController<SellerCredenciamentoActivity> controller;

    @Before
    public void session() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza").put("Documento", "52998224725").put("Telefone", "+5511987654321")
                        .put("Email", "maria@example.com"))));
        Estabelecimento.definirInstancia(new Estabelecimento(company(1)));
    }

    static JSONObject company(int status) throws Exception {
        return new JSONObject().put("EstabelecimentoCredenciadoId", 77)
                .put("CpfCnpj", "52998224725").put("DataInclusao", "").put("DataAbertura", "").put("Email", "loja@example.com")
                .put("NomeFantasia", "Padaria da Maria").put("NumeroTelefone", "+5511987654321").put("SegmentoEstabelecimentoId", 4)
                .put("Segmento", "Alimentação").put("StatusEstabelecimentoCredenciadoId", status).put("StatusEstabelecimentoCredenciado", "Ativo")
                .put("TipoEstabelecimentoId", 1).put("TipoEstabelecimento", "Pessoa física").put("Website", "").put("Facebook", "")
                .put("Twitter", "").put("EnderecoEstabelecimento", new JSONObject().put("Cep", "01310100").put("Uf", "SP")
                        .put("Municipio", "São Paulo").put("MunicipioId", 3550308).put("Bairro", "Bela Vista")
                        .put("Logradouro", "Avenida Paulista").put("Numero", 1000).put("Complemento", ""));
    }

    private void open(Intent extras) {
        Intent intent = new Intent("CELCOIN_CREDENCIAMENTO_LOJA").putExtras(extras);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertEquals(SellerCredenciamentoActivity.class.getName(), info.activityInfo.name);
        controller = Robolectric.buildActivity(SellerCredenciamentoActivity.class, intent).setup();
        wizard = controller.get();
        idle();
    }

    /** Lets the typing effect of the filled-in summaries and the photo preview's delay run out. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private Fragment step() {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.seller_credenciamento_fragment);
    }

    private void next() {
        wizard.findViewById(R.id.seller_credenciamento_fab_next).performClick();
        idle();
    }

    private String lastDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void updatingTheCompanyGoesThroughItsDataAndAddressAndSendsBoth() {
        open(new Intent().putExtra("OperacaoCredenciamento", SellerCredenciamentoActivity.CredenciamentoOperation.UPDATE)
                .putExtra("CredenciamentoViewMode", SellerCredenciamentoActivity.CredenciamentoStep.CADASTRO_ESTABELECIMENTO));
        assertTrue(step() instanceof SellerCredenciamentoDadosEstabelecimentoFragment);
        assertTrue(((TextView) wizard.findViewById(R.id.txt_seller_cred_dados_estabelecimento_preenchido)).getText().toString()
                .contains("Padaria da Maria"));

        next();
        assertTrue(step() instanceof SellerAddressFragment);
        assertEquals(wizard.getString(R.string.seller_credenciamento_step_endereco_estabelecimento_ActionBar_titulo),
                wizard.getSupportActionBar().getTitle().toString());

        next();
        // the last step sends the whole record; the request stops at a hidden string
        assertEquals(wizard.getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), lastDialogMessage());
    }

    private static void network(NetworkInfo.State state) throws Exception {
        // ConnectionHelper keeps the first ConnectivityManager it sees; an earlier test's would hide this one.
        java.lang.reflect.Field cached = app.network.ConnectionHelper.class.getDeclaredField("connectivityManager");
        cached.setAccessible(true);
        cached.set(null, null);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
        }
    }

    @Test
    public void theAddressStepOpenedOfflineSearchesTheCepOnceTheNetworkIsBack() throws Exception {
        network(NetworkInfo.State.DISCONNECTED);
        open(new Intent().putExtra("CredenciamentoViewMode", SellerCredenciamentoActivity.CredenciamentoStep.CADASTRO_ENDERECO_ESTABELECIMENTO));
        assertTrue(step() instanceof SellerAddressFragment);

        network(NetworkInfo.State.CONNECTED);
        ((EditText) wizard.findViewById(R.id.seller_cred_edt_cep)).setText("01310100");
        wizard.findViewById(R.id.seller_cred_btn_buscar_cep).performClick();
        idle();
        // the search ran: its request stops at a hidden string, and the form opens for typing
        assertTrue(ShadowToast.showedToast(wizard.getString(R.string.seller_credenciamento_erro_consulta_cep)));
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.seller_cred_02_cad_endereco).getVisibility());
    }

    @Test
    public void updatingTheCompanyKeepsItsDocumentAndPhoneAsDigits() {
        open(new Intent().putExtra("OperacaoCredenciamento", SellerCredenciamentoActivity.CredenciamentoOperation.UPDATE)
                .putExtra("CredenciamentoViewMode", SellerCredenciamentoActivity.CredenciamentoStep.CADASTRO_ESTABELECIMENTO));
        next();
        assertEquals("52998224725", Estabelecimento.getInstancia().getCpfCnpj());
        assertEquals("11987654321", Estabelecimento.getInstancia().getNumeroTelefone());
    }

    /** The resend of one refused document, the proof of address. */
    private void openProofOfAddressResend() {
        ArrayList<StoredData> pendentes = new ArrayList<>();
        // the server names the refused document by one id (tipoDocumentacaoCredenciamentoId) in both extras
        pendentes.add(new StoredData(3, "Comprovante de residência", "comprovante.jpg", "Recusado", 3, "A foto está ilegível."));
        open(new Intent().putExtra("OperacaoCredenciamento", SellerCredenciamentoActivity.CredenciamentoOperation.REENVIO)
                .putExtra("CredenciamentoViewMode", SellerCredenciamentoActivity.CredenciamentoStep.TUTORIAL_REENVIO_DOCUMENTACAO)
                .putExtra("CredenciamentoStatusDocumentacao", new int[] {3})
                .putExtra("CredenciamentoDocsPendentes", pendentes));
    }

    /** A 40×30 JPEG, as the camera screen hands back. */
    private static File proofPhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "comprovante.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void aResendListsTheDocumentsThenAPhotoOfTheProofOfAddressIsTakenViewedAndSent() throws Exception {
        openProofOfAddressResend();
        assertTrue(step() instanceof ReenvioTutorialFragment);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.reenv_tutorial_comprovante_residencia_painel).getVisibility());
        assertTrue(((TextView) wizard.findViewById(R.id.reenv_tutorial_comprovante_residencia)).getText().toString()
                .contains("A foto está ilegível."));

        next();
        assertTrue(step() instanceof SellerCredenciamentoComprovanteResidenciaFragment);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        wizard.findViewById(R.id.seller_cred_compr_residencia_btn_anexar).performClick();
        Intent camera = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("CAPTURE_TYPE", 0));
        // the shared next button hides while the camera is open
        assertEquals(View.GONE, wizard.findViewById(R.id.seller_credenciamento_fab_next).getVisibility());

        File photo = proofPhoto();
        shadowOf(wizard).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("DATA_URI", photo.getAbsolutePath()));
        idle();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.seller_credenciamento_fab_next).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.seller_cred_compr_residencia_imagem).getVisibility());

        // a tap on the preview opens the photo in the image viewer, under the step's title
        wizard.findViewById(R.id.seller_cred_compr_residencia_imagem).performClick();
        Intent view = shadowOf(wizard).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        assertEquals(wizard.getSupportActionBar().getTitle().toString(), viewer.getSupportActionBar().getTitle().toString());
        android.graphics.Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        next();
        // the document is the only one pending, so this step sends it; the upload stops at a hidden string
        assertEquals(wizard.getString(R.string.seller_credenciamento_erro_efetuar_credenciamento), lastDialogMessage());
        assertEquals(3, Estabelecimento.getInstancia().getDocumentos().get(0).getDocumentTypeId());
    }

    @Test
    public void goingBackRightAfterAPhotoArrivesLeavesTheStepWithoutACrash() throws Exception {
        openProofOfAddressResend();
        next();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        wizard.findViewById(R.id.seller_cred_compr_residencia_btn_anexar).performClick();
        Intent camera = shadowOf(wizard).getNextStartedActivityForResult().intent;
        File photo = proofPhoto();
        shadowOf(wizard).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("DATA_URI", photo.getAbsolutePath()));

        // back within the preview's one-second delay: the step goes, its loading dialog with it
        wizard.onBackPressed();
        idle();
        assertTrue(step() instanceof ReenvioTutorialFragment);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void turningThePhoneOnTheProofOfAddressStepKeepsTheWizardOpen() {
        openProofOfAddressResend();
        next();
        wizard = controller.recreate().get();
        idle();
        assertTrue(!wizard.isFinishing());
    }

    @Test
    public void backToThePhotoTutorialAfterThePhoneTurnsShowsThePhotoOne() throws Exception {
        Estabelecimento.definirInstancia(new Estabelecimento(company(5)));
        open(new Intent());
        next();
        // the system rebuilds the tutorial left on the back stack
        wizard = controller.recreate().get();
        idle();
        wizard.onBackPressed();
        idle();
        assertEquals(wizard.getString(R.string.seller_credenciamento_tutorial_foto_titulo),
                ((TextView) wizard.findViewById(R.id.seller_cred_tutorial_titulo)).getText().toString());
    }

    @Test
    public void theDocumentChosenDecidesTheFrontTitleAndWhetherTheBackIsAsked() {
        open(new Intent().putExtra("OperacaoCredenciamento", SellerCredenciamentoActivity.CredenciamentoOperation.REENVIO)
                .putExtra("CredenciamentoViewMode", SellerCredenciamentoActivity.CredenciamentoStep.TUTORIAL_REENVIO_DOCUMENTACAO)
                .putExtra("CredenciamentoStatusDocumentacao", new int[] {1, 2})
                .putExtra("CredenciamentoDocsPendentes", new ArrayList<StoredData>()));
        next();
        assertTrue(step() instanceof SellerDocTypeFragment);

        wizard.findViewById(R.id.btn_tipo_documento_RG).performClick();
        idle();
        assertTrue(step() instanceof SellerDocumentoFrenteFragment);
        assertEquals(wizard.getString(R.string.seller_credenciamento_step_documento_frente_titulo),
                ((TextView) wizard.findViewById(R.id.seller_cred_anexo_frente_titulo)).getText().toString());
        assertTrue(wizard.indexOfStep(SellerCredenciamentoActivity.CredenciamentoStep.DOCUMENTO_VERSO) >= 0);

        wizard.onBackPressed();
        idle();
        wizard.findViewById(R.id.btn_tipo_documento_CNH).performClick();
        idle();
        assertEquals(wizard.getString(R.string.seller_credenciamento_step_cnh_titulo),
                ((TextView) wizard.findViewById(R.id.seller_cred_anexo_frente_titulo)).getText().toString());
        assertEquals(-1, wizard.indexOfStep(SellerCredenciamentoActivity.CredenciamentoStep.DOCUMENTO_VERSO));
    }

    @Test
    public void aCompanyAwaitingDataSkipsTheDocumentsItAlreadySent() throws Exception {
        // status 5 (awaiting data) with the proof of address (document type 3) already on the server
        Estabelecimento.definirInstancia(new Estabelecimento(company(5)
                .put("Documentos", new JSONArray().put(new JSONObject().put("tipoDocumentacaoId", 3)))));
        open(new Intent());
        assertTrue(step() instanceof SellerCredTutorialFragment);

        next();
        assertTrue(step() instanceof SellerCommercialActivityFragment);
    }
}
