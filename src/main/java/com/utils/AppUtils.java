package com.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.evroren.celcoin.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.model2.LabelValue;
import app.model2.PaymentOption;
import app.network.ItemHolder;
import app.network.TextMasks;
import app.payment.BoletoPayment;
import app.pix.favorite.Configuration;
import app.session.RequestManager;
import app.session.SessionManager;

import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide constants and helpers: the server's URLs, which all share one base read from the
 * setting celcoin.baseUrl (a system property); key material and tokens, which are settings too
 * (celcoin.&lt;name&gt;, empty when not set); JSON, device, text and screen helpers; and the small
 * enums the screens share.
 */
public class AppUtils {

    private static String setting(String name, String fallback) {
        return System.getProperty("celcoin." + name, fallback);
    }

    private static String setting(String name) {
        return setting(name, "");
    }

    // ===== server: one base, each endpoint a path below it =====
    public static final String BASE_URL = setting("baseUrl", "http://localhost:8080");

    private static String url(String path) {
        return BASE_URL + "/" + path;
    }

    public static final String API_URL = url("api");
    public static final String apiUrl = url("api/autenticar");
    public static final String baseUrl = url("");
    public static final String serviceUrl = url("api/usuario/senha");
    public static final String endpointUrl = url("api/cadastro/ativacao");
    public static final String certificateUrl = url("api/certificados");

    // transactions
    public static final String BILL_DATA_URL = url("transacao/consulta-conta");
    public static final String BILL_PAYMENT_URL = url("transacao/pagamento-conta");
    public static final String PHONE_RECHARGE_URL = url("transacao/recarga-celular");
    public static final String LANDLINE_RECHARGE_URL = url("transacao/recarga-fixo");
    public static final String TV_RECHARGE_URL = url("transacao/recarga-tv");
    public static final String GAME_RECHARGE_URL = url("transacao/recarga-game");
    public static final String DIGITAL_RECHARGE_URL = url("transacao/recarga-digital");
    public static final String NETFLIX_RECHARGE_URL = url("transacao/recarga-netflix");
    public static final String INTERNATIONAL_RECHARGE_URL = url("transacao/recarga-internacional");
    public static final String TICKET_RECHARGE_URL = url("transacao/recarga-bilhete");
    public static final String RECHARGE_VALUES_URL = url("transacao/valores-recarga");
    public static final String DOCUMENT_CONSULT_URL = url("transacao/consulta-documento");
    public static final String VEHICLE_CONSULT_URL = url("transacao/consulta-veicular");
    public static final String URL_EMERGENCY_AID = url("transacao/auxilio-emergencial");
    public static final String CONFIRMATION_URL = url("transacao/confirmacao");
    public static final String URL_REVERSE = url("transacao/desfazimento");
    public static final String TRANSACTION_STATUS_URL = url("transacao/status");
    public static final String URL_TRANSACTION_STATUS = TRANSACTION_STATUS_URL;
    public static final String STATUS_TRANSACTION_URL = TRANSACTION_STATUS_URL;
    public static final String URL_CONSULTA_STATUS_TRANSACAO = TRANSACTION_STATUS_URL;
    public static final String URL_TRANSACAO = url("transacao");
    public static final String URL_PAYMENT_PIX = url("transacao/pix/pagamento");
    public static final String PIX_TRANSFER_URL = url("transacao/pix/transferencia");
    public static final String URL_REFUND_PIX = url("transacao/pix/devolucao");
    public static final String MONEY_TRANSFER_URL = url("transacao/transferencia");
    public static final String PURCHASE_URL = url("transacao/compra");
    public static final String PRODUCT_PURCHASE_URL = url("transacao/compra-produto");
    public static final String URL_SIGN_SUBSCRIPTION = url("transacao/assinatura");
    public static final String URL_CANCEL_SUBSCRIPTION = url("transacao/assinatura/cancelamento");
    public static final String URL_TELESENA = url("transacao/telesena");
    public static final String URL_SUPPORTIVE_CHANGE = url("transacao/troco-solidario");
    public static final String WITHDRAWAL_URL = url("transacao/saque");
    public static final String URL_RECEIVE_DEPOSIT = url("transacao/deposito-cliente");
    public static final String URL_CARD_RECHARGE = url("transacao/cartao/recarga");
    public static final String CARD_REQUEST_URL = url("transacao/cartao/solicitacao");
    public static final String URL_DEPOSIT = url("transacao/deposito");
    public static final String DEPOSITO_BOLETO_URL = url("transacao/deposito/boleto");

    // queries and account
    public static final String PRODUCT_INFO_URL = url("produto/info");
    public static final String PRODUCTS_INFO_URL = url("produto/lista-info");
    public static final String PRODUCT_URL = url("produto");
    public static final String URL_GET_SALDO = url("conta/saldo");
    public static final String URL_ACCOUNT_DATA = url("conta/dados");
    public static final String URL_SUBMIT_PAYMENT = url("brcode/pagamento");
    public static final String URL_REQUEST_QUOTE = url("brcode/cotacao");
    public static final String URL_BRCODE_INFORMATION = url("brcode/informacao");
    public static final String URL_DYNAMIC_PAYLOAD = url("brcode/payload-dinamico");
    public static final String URL_DYNAMIC_QRCODE = url("brcode/qrcode-dinamico");
    public static final String URL_OAUTH = url("oauth");
    public static final String SOCIAL_MEDIA_URL = url("oauth/rede-social");
    public static final String URL_LOGOUT = url("logout");
    public static final String SMS_VALIDATION_URL = url("sms/validacao");
    public static final String SMS_URL = url("sms");
    public static final String EMAIL_URL = url("email");
    public static final String tokenRequestUrl = url("token/solicitacao");
    public static final String validateTokenUrl = url("token/validacao");
    public static final String IN_APP_MESSAGE_LIST_URL = url("mensagem/lista");
    public static final String IN_APP_MESSAGE_VIEW_URL = url("mensagem/visualizacao");
    public static final String IN_APP_MESSAGE_ACTION_URL = url("mensagem/acao");
    public static final String URL_OPERATION_RULES = url("regras/operacao");
    public static final String OPERATION_RULES_URL = URL_OPERATION_RULES;
    public static final String URL_CONSULTAR_REGRA_OPERACAO = URL_OPERATION_RULES;
    public static final String URL_CONSULTA_EXTRATO = url("extrato");
    public static final String summarizedStatementUrl = url("extrato/resumo");
    public static final String bonusTotalStatementUrl = url("extrato/bonus");
    public static final String URL_PERIOD_SUMMARY = url("relatorio/periodo/resumo");
    public static final String URL_PERIOD_REPORT = url("relatorio/periodo");
    public static final String PERIODS_URL = url("relatorio/periodos");
    public static final String URL_RECENT_RECHARGES = url("recarga/recentes");
    public static final String URL_GET_LISTA_PAISES = url("recarga/internacional/paises");
    public static final String URL_CONSULTA_VALORES_INTERNACIONAIS = url("recarga/internacional/valores");
    public static final String LOOKUP_PHONE_URL = url("recarga/operadora");
    public static final String REGISTER_OPERATOR_URL = url("recarga/operadora/registro");
    public static final String URL_COMPROVANTE = url("comprovante");
    public static final String URL_COMPROVANTE_PDF = url("comprovante/pdf");
    public static final String RECEIPT_URL = url("comprovante/envio");
    public static final String FETCH_RECEIPT_URL = url("comprovante/consulta");
    public static final String SHARE_URL = url("comprovante/compartilhamento");
    public static final String subscriptionsUrl = url("assinatura/lista");
    public static final String URL_GET_ASSINATURAS_DEPENDENTES = url("assinatura/dependentes");
    public static final String SERVICE_LIST = url("servico/agendamento/lista");
    public static final String SERVICE_CANCEL = url("servico/agendamento/cancelamento");
    public static final String URL_CONSIGNADO_PRODUCT = url("consignado/produto");
    public static final String URL_BONUS = url("bonus");
    public static final String CAPITALIZATION_URL = url("capitalizacao");
    public static final String URL_CONFIGURATION = url("configuracao");
    public static final String configuracaoUrl = URL_CONFIGURATION;
    public static final String cachedValueUrl = url("configuracao/valor");
    public static final String simpleRequestUrl = url("consulta/simples");
    public static final String keyedRequestUrl = url("consulta/chave");
    public static final String callRequestUrl = url("onboarding/ligacao");
    public static final String emprestimoUrl = url("emprestimo/questionario");
    public static final String emprestimoResultUrl = url("emprestimo/resultado");
    public static final String funcionalidadeNegadaUrl = url("permissao/funcionalidade-negada");
    public static final String getPerOperacaoUrl = url("permissao/operacao");
    public static final String getOptinServicoUrl = url("negocio/optin/consulta");
    public static final String postOptinServicoUrl = url("negocio/optin");
    public static final String URL_LOCATIONS = url("negocio/locais");
    public static final String itemsUrl = url("compra/itens");
    public static final String redeemEndpoint = url("troco/ativacao");
    public static final String depositHistoryUrl = url("deposito/historico");
    public static final String URL_PENDING_DEPOSITS = url("deposito/pendentes");
    public static final String URL_CONSULTA_DEPOSITOS_PENDENTES = URL_PENDING_DEPOSITS;
    public static final String URL_REQUEST_DEPOSITS = url("deposito/solicitacoes");
    public static final String URL_CREATE_DEPOSIT = url("deposito/criacao");
    public static final String DEPOSIT_URL = url("deposito/boleto");
    public static final String WITHDRAW_URL = url("saque/fornecer");
    public static final String WITHDRAW_STATUS_URL = url("saque/fornecer/status");
    public static final String WITHDRAW_REVERSE_URL = url("saque/fornecer/desfazimento");
    public static final String URL_WITHDRAW_TO_WALLET = url("saque/carteira");

    // cards
    public static final String URL_GET_CARD = url("cartao");
    public static final String URL_CARD_LIST = url("cartao/lista");
    public static final String URL_CARD_BALANCE = url("cartao/saldo");
    public static final String URL_CARD_STATUS = url("cartao/status");
    public static final String URL_CARD_TRANSACTIONS = url("cartao/transacoes");
    public static final String URL_CARD_SETTINGS = url("cartao/configuracoes");
    public static final String URL_ACTIVATE_CARD = url("cartao/ativacao");
    public static final String URL_CHANGE_CARD_PASSWORD = url("cartao/senha");

    // Pix
    public static final String KEY_URL = url("pix/chaves");
    public static final String CREATE_KEY_URL = url("pix/chaves/criacao");
    public static final String DELETE_KEY_URL = url("pix/chaves/exclusao/");
    public static final String EXTERNAL_KEY_URL = url("pix/chaves/externa/");
    public static final String CREATE_CLAIM_URL = url("pix/reivindicacao/criacao");
    public static final String CANCEL_CLAIM_URL = url("pix/reivindicacao/cancelamento");
    public static final String CONFIRM_CLAIM_URL = url("pix/reivindicacao/confirmacao");
    public static final String PIX_KEY_LOOKUP_URL = url("pix/chaves/consulta");
    public static final String URL_FAVORITE = url("pix/favoritos");
    public static final String favoritoUrl = URL_FAVORITE;
    public static final String URL_DELETE_FAVORITE = url("pix/favoritos/exclusao");
    public static final String instituicaoUrl = url("pix/instituicoes");
    public static final String URL_LISTA_BANCOS = url("bancos");
    public static final String BANK_LIST_URL = URL_LISTA_BANCOS;
    public static final String urlListReference = url("referencia-bancaria/lista");
    public static final String urlDeleteReference = url("referencia-bancaria/exclusao");
    public static final String URL_CONSULTAR_REFERENCIA_BANCARIA = url("referencia-bancaria");
    public static final String URL_SALVAR_REFERENCIA_BANCARIA = url("referencia-bancaria/gravacao");

    // registration and address
    public static final String URL_CONSULTAR_CEP = url("endereco/cep/");
    public static final String URL_CONSULTAR_UF = url("endereco/uf/");
    public static final String URL_CADASTRAR_ENDERECO = url("endereco/cadastro");
    public static final String URL_ALTERAR_ENDERECO = url("endereco/alteracao");
    public static final String URL_GET_CADASTRO = url("cadastro");
    public static final String URL_COMPLETA_CADASTRO = url("cadastro/completa");
    public static final String URL_ATUALIZA_CADASTRO_USUARIO = url("cadastro/atualizacao");
    public static final String URL_AtualizaCadastro = URL_ATUALIZA_CADASTRO_USUARIO;
    public static final String ATUALIZA_CADASTRO_URL = URL_ATUALIZA_CADASTRO_USUARIO;
    public static final String UPDATE_CADASTRO_URL = URL_ATUALIZA_CADASTRO_USUARIO;
    public static final String UPDATE_REGISTRATION_URL = URL_ATUALIZA_CADASTRO_USUARIO;
    public static final String updateUserUrl = url("cadastro/notificacoes");
    public static final String VERIFY_REGISTRATION_URL = url("cadastro/verificacao");
    public static final String phoneCheckUrl = url("cadastro/telefone/consulta");
    public static final String phoneStatusUrl = url("cadastro/telefone/status");
    public static final String URL_TROCA_NUMERO = url("cadastro/telefone/troca");
    public static final String CONFIRMA_TROCA_NUMERO_URL = url("cadastro/telefone/troca/confirmacao");
    public static final String TERMS_URL = url("termo-de-uso");
    public static final String TERMS_ACCEPT_URL = url("termo-de-uso/aceite");
    public static final String DEVICE_INFO_ENDPOINT = url("aparelho");
    public static final String REGISTRATION_TOKEN_ENDPOINT = url("aparelho/token");

    // merchant accreditation and KYC
    public static final String URL_REGISTER_ESTABLISHMENT = url("credenciamento/cadastro");
    public static final String URL_UPDATE_ESTABLISHMENT = url("credenciamento/alteracao");
    public static final String URL_UPDATE_ESTABLISHMENT_INFO = url("credenciamento/informacoes");
    public static final String URL_ESTABLISHMENT_DATA = url("credenciamento/dados");
    public static final String URL_SELLER_STATUS = url("credenciamento/status");
    public static final String URL_SEND_ESTABLISHMENT_DOCUMENT = url("credenciamento/documento");
    public static final String URL_SEND_ESTABLISHMENT_WITH_DOCS = url("credenciamento/documentos/envio");
    public static final String URL_UPLOAD_ESTABLISHMENT_DOCS = url("credenciamento/documentos");
    public static final String URL_UPLOAD_DOCUMENT = url("credenciamento/upload");
    public static final String URL_UPDATE_DOCUMENT_STATUS = url("credenciamento/documento/status");
    public static final String URL_SALE_WITH_CARD = url("credenciamento/venda-cartao");
    public static final String URL_CONFIRM_SALE = url("credenciamento/venda-cartao/confirmacao");
    public static final String URL_REVERSE_SALE = url("credenciamento/venda-cartao/desfazimento");
    public static final String URL_REQUEST_RECEIVABLE = url("credenciamento/recebiveis");
    public static final String URL_STATUS = url("credenciamento/consulta-status");
    public static final String DOCUMENT_IMAGE_URL = url("kyc/documento/imagem");
    public static final String PHOTO_URL = url("kyc/foto");
    public static final String STATUS_URL = url("kyc/status");
    public static final String DATA_URL = url("kyc/dados");
    public static final String DOCUMENT_FILES_URL = url("kyc/documentos");

    // ===== key material and tokens: settings, none written here =====
    public static final String PIN_KEY = setting("pinKey");
    public static final String PIN_IV = setting("pinIv");
    public static final String pinKey = PIN_KEY;
    public static final String pinIv = PIN_IV;
    public static final String CRYPTO_KEY = setting("cryptoKey");
    public static final String CRYPTO_IV = setting("cryptoIv");
    public static final String TOKEN_KEY = setting("tokenKey");
    public static final String TOKEN_SECRET = setting("tokenSecret");
    public static final String PIN_TOKEN_KEY = setting("pinTokenKey");
    public static final String PIN_TOKEN_SECRET = setting("pinTokenSecret");
    public static final String cipherKey = setting("cipherKey");
    public static final String cipherIv = setting("cipherIv");
    public static final String encryptionKey = setting("encryptionKey");
    public static final String encryptionIv = setting("encryptionIv");
    public static final String clientId = setting("clientId");
    public static final String clientSecret = setting("clientSecret");
    public static final String appKey = setting("appKey");
    public static final String appSecret = setting("appSecret");
    public static final String apiKey = setting("apiKey");
    public static final String transactionKey = setting("transactionKey");
    public static final String transactionSeed = setting("transactionSeed");
    public static final String APP_ID = setting("appId");
    public static final String APP_KEY = setting("appIdKey");
    public static final String zoopToken = setting("zoopToken");
    public static final String zoopSecret = setting("zoopSecret");
    public static final String terminalId = setting("terminalId");
    public static final String terminalSerialNo = setting("terminalSerialNo");
    public static final String ADJUST_APP_TOKEN = setting("adjustAppToken");
    public static final String ADJUST_FIRST_EVENT_TOKEN = setting("adjustFirstEventToken");
    public static final String ADJUST_SECOND_EVENT_TOKEN = setting("adjustSecondEventToken");
    public static final String ADJUST_REVENUE_EVENT_TOKEN = setting("adjustRevenueEventToken");
    public static final String ADJUST_PENDING_EVENT_TOKEN = setting("adjustPendingEventToken");

    // ===== enums shared by the screens =====

    /** Step of a photo in the document flows. */
    public enum PhotoState {
        DEFAULT, CAMERA, CAPTURE, CONFIRMATION, SELFIE
    }

    public enum ShareMethod {
        EMAIL, SMS, PHONE
    }

    /**
     * Kinds of document sent in accreditation and proof of life; code is the type id sent, the
     * server's tipoDocumentacaoCredenciamentoId that app.model2.DocumentType reads back.
     */
    public enum DocumentType {
        NOT_SELECTED(0),
        DOCUMENTO_FRENTE(1),
        DOCUMENTO_VERSO(2),
        SELFIE(8),
        COMPROVANTE_RESIDENCIA(3),
        CONTRATO_SOCIAL(5),
        CARTAO_CNPJ(4),
        CARTAO(4),
        ATIVIDADE_COMERCIAL(7),
        COMPROVANTE_ATIVIDADE(7),
        COMMERCIAL_ACTIVITY(7),
        VIDEO(6),
        VIDEO_ROSTO(6),
        PRIMARY_DOCUMENT(5),
        ALTERNATE_DOCUMENT(4),
        CNH(9),
        RG_VERSO(2);

        private final int code;

        DocumentType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Which flow a document step submits to. */
    public enum SubmitMode {
        ESTABELECIMENTO, PROVA_VIDA
    }

    public enum Credentials {
        SELLER, LIFE_PROOF
    }

    public enum ViewMode {
        DEFAULT, ACCOUNT_BLOCKED
    }

    /** Layout of an identity document; its codes stand apart from the document type ids above. */
    public enum DocumentSide {
        SINGLE_PAGE(10),
        FRONT_AND_BACK(11),
        FRONT_ONLY(12),
        DIGITAL(13);

        private final int code;

        DocumentSide(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum Mode {
        DEPOSIT, WITHDRAW
    }

    public enum AccountKind {
        NONE, CHECKING, SAVINGS;
        public int getCode() { return ordinal(); }
    }

    /** Account type ids: 1 checking, 2 savings. */
    public enum AccountType {
        CHECKING(1),
        SAVINGS(2);

        private final int code;

        AccountType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum DepositStatusType {
        PENDING(1),
        APPROVED(2),
        CANCELED(3);

        private final int code;

        DepositStatusType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Product ids of the two consultation screens. */
    public enum ProductType {
        CONSULTA_DOCUMENTO(RequestManager.OperationCode.GETCPF.getCode()),
        CONSULTA_VEICULAR(RequestManager.OperationCode.GETSTATEVEHICLECONSULTATION.getCode());

        private final int id;

        ProductType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** Card kinds: a card product is virtual when its code is the virtual card request. */
    public enum CardType {
        VIRTUAL(0),
        FISICO(1);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // ===== JSON =====

    public static <T> T fromJson(String json, TypeAdapterFactory factory, Class<T> type) {
        return new GsonBuilder().registerTypeAdapterFactory(factory).create().fromJson(json, type);
    }

    public static Object fromJson(String json, Type type) {
        return new Gson().fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    public static String toJson(Object value, TypeAdapterFactory factory) {
        return new GsonBuilder().registerTypeAdapterFactory(factory).create().toJson(value);
    }

    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }

    /** The items joined with commas; empty when there is no holder or no items. */
    public static String listToString(ItemHolder holder) {
        if (holder == null || holder.getItems() == null) {
            return "";
        }
        return android.text.TextUtils.join(",", holder.getItems());
    }

    // ===== device =====

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The push registration token, or null while Firebase has none. */
    public static String pushToken() {
        try {
            return FirebaseInstanceId.getInstance().getToken();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public static String getDeviceId() {
        return pushToken();
    }

    public static String getDeviceData() {
        return pushToken();
    }

    public static String getDeviceParams() {
        return pushToken();
    }

    public static String getAppId() {
        return pushToken();
    }

    public static String getApplicationId() {
        return pushToken();
    }

    public static String getOperatingSystem() {
        return pushToken();
    }

    /** The first address of a network interface that is up and not loopback, or "" when none. */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
        return "";
    }

    public static String getDeviceIpAddress(Context context) {
        return getIpAddress(true);
    }

    /** Client block of the BR Code requests: platform, OS version and, when asked, the device model. */
    public static JSONObject buildClientInfo(boolean withDevice) throws JSONException {
        JSONObject client = new JSONObject();
        client.put("plataforma", "Android");
        client.put("versao", Build.VERSION.RELEASE);
        if (withDevice) {
            client.put("modelo", Build.MODEL);
        }
        return client;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean hasHoneycombMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isLegacyApi() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean useReducedVideoQuality() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean permissionsGranted(Context context, String... permissions) {
        return hasPermissions(context, permissions);
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermissions(context, Manifest.permission.CAMERA);
    }

    // ===== settings from the server's configuration =====

    /** True when the configuration the session loaded holds "S", "1" or "true" for the key. */
    public static boolean isFlagEnabled(String key) {
        Configuration configuration = SessionManager.getConfigCadastro();
        String value = configuration == null || configuration.getSettings() == null ? null : configuration.getSettings().get(key);
        return "S".equalsIgnoreCase(value) || "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** Shows the configuration's text for the key; nothing when the configuration lacks it. */
    public static void showMessageByKey(Activity activity, String key) {
        Configuration configuration = SessionManager.getConfigCadastro();
        String message = configuration == null || configuration.getSettings() == null ? null : configuration.getSettings().get(key);
        if (message != null) {
            showAlert(activity, message, null);
        }
    }

    /** Printers whose token is listed in the setting celcoin.qrCodePrinters print QR codes. */
    public static boolean isQrCodePrinter(Context context, String printerToken) {
        return printerToken != null && setting("qrCodePrinters").contains(printerToken);
    }

    public static boolean hasPrinterSupport(Context context, String printerToken) {
        return isQrCodePrinter(context, printerToken);
    }

    public static boolean isFeatureEnabled(Context context, String printerToken) {
        return isQrCodePrinter(context, printerToken);
    }

    public static boolean isTokenValid(Context context, String printerToken) {
        return isQrCodePrinter(context, printerToken);
    }

    // ===== card payments =====

    public static boolean hasCardPaymentRule(List<PaymentOption> rules) {
        return rules != null && PaymentOption.findDebit(new ArrayList<>(rules)) != null;
    }

    /** Card sales need the card terminal, reached over Bluetooth. */
    public static boolean isCardPaymentAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void startCardPayment(Activity activity, BoletoPayment payment, ArrayList<PaymentOption> rules, ArrayList<LabelValue> details) {
        activity.startActivity(new Intent("CELCOIN_PAGAMENTO_FORMA_PAGAMENTO")
                .putExtra("com.evroren.celcoin.model.BASE_DTO_EXTRA", payment)
                .putParcelableArrayListExtra("com.evroren.celcoin.ws.LISTA_REGRA_PAGAMENTO_EXTRA", rules)
                .putParcelableArrayListExtra("com.evroren.celcoin.ws.LISTA_DETALHES_PRODUTO_PAGAMENTO_EXTRA", details));
    }

    public static void showCardPaymentUnavailable(Activity activity) {
        showAlert(activity, activity.getString(R.string.pagamento_cartao_indisponivel), null);
    }

    // ===== products, partners, operators and banks =====

    /**
     * Partners and products of the subscription and query offers, by id; Serasa is partner 6 and
     * its monitoring product 33, as the services menu and the subscription screen name them.
     */
    private static final String[] PARTNERS = byId(6, "SERASA", 2, "MAPFRE", 3, "SERASA_PJ_PF");
    private static final String[] PRODUCTS = byId(33, "MONITORAMENTO_SERASA", 2, "MAPFRE_BEM_ESTAR_SAUDE", 3, "MAPFRE_FUNERAL_FAMILIAR", 4, "MAPFRE_RESIDENCIAL", 5, "SERASA_PJ");
    private static final String[] PRODUCT_PARTNERS = byId(33, "SERASA", 2, "MAPFRE", 3, "MAPFRE", 4, "MAPFRE", 5, "SERASA_PJ_PF");

    private static String[] byId(Object... idsAndNames) {
        String[] names = new String[(Integer) idsAndNames[0] + 1];
        java.util.Arrays.fill(names, "");
        for (int i = 0; i < idsAndNames.length; i += 2) {
            names[(Integer) idsAndNames[i]] = (String) idsAndNames[i + 1];
        }
        return names;
    }

    private static String named(String[] names, int id) {
        return id > 0 && id < names.length ? names[id] : "";
    }

    private static int idOf(String[] names, String name) {
        for (int i = 1; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    public static String getPartnerName(int partnerId) {
        return named(PARTNERS, partnerId);
    }

    public static String getPartnerCode(int partnerId) {
        return named(PARTNERS, partnerId);
    }

    public static int getProductCode(String partner) {
        return idOf(PARTNERS, partner);
    }

    public static String getProductCode(int productId) {
        return named(PRODUCTS, productId);
    }

    public static String getProductName(int productId) {
        return named(PRODUCTS, productId);
    }

    public static String getProductKey(int productId) {
        return named(PRODUCT_PARTNERS, productId);
    }

    public static int getProdutoId(String product) {
        return idOf(PRODUCTS, product);
    }

    public static int getSubscriptionServiceId(String product) {
        return idOf(PRODUCTS, product);
    }

    public static int getQueryServiceId(String product) {
        return idOf(PRODUCTS, product);
    }

    public static String getProductTypeName(int productType) {
        for (ProductType type : ProductType.values()) {
            if (type.getId() == productType) {
                return type.name();
            }
        }
        return "";
    }

    public static String getOperationName(int operationCode) {
        for (RequestManager.OperationCode operation : RequestManager.OperationCode.values()) {
            if (operation.getCode() == operationCode) {
                return operation.name();
            }
        }
        return "";
    }

    public static String getProductSubtypeName(int productSubtype) {
        return getProductTypeName(productSubtype);
    }

    public static int getProductIcon(Context context, int partnerId, int productId) {
        return R.drawable.ic_produto;
    }

    public static int getDepositIcon(Context context, int depositType, int bankId) {
        return R.drawable.ic_deposito;
    }

    /** The mobile operators of the recharge screens, by id. */
    private static final String[] OPERATORS = {"", "Claro", "Oi", "TIM", "Vivo"};

    public static int getOperatorId(String operatorName) {
        return idOf(OPERATORS, operatorName);
    }

    public static String getOperatorName(int operatorId) {
        return named(OPERATORS, operatorId);
    }

    public static int getCardType(Context context, int productCode, int installments) {
        return productCode == RequestManager.OperationCode.VIRTUALCARDREQUEST.getCode()
                ? CardType.VIRTUAL.getValue() : CardType.FISICO.getValue();
    }

    public static String getCardTypeLabel(int cardType) {
        return cardType == CardType.FISICO.getValue() ? "Físico" : "Virtual";
    }

    /** Bank accounts go through the agency and account check of every bank. */
    public static boolean isAgencyCheckRequired(int bankCode) {
        return true;
    }

    public static boolean exigeValidacaoConta(int bankId) {
        return isAgencyCheckRequired(bankId);
    }

    /** The transport card is sold in São Paulo: area code 11 or state SP. */
    public static boolean isBilheteUnicoAvailable(String ddd, String uf) {
        return "11".equals(ddd) || "SP".equalsIgnoreCase(uf);
    }

    // ===== text =====

    /** The bill line as typed before its last character, which the line's formatters put back beside its separator. */
    public static String stripFormatting(String value) {
        return value.substring(0, value.length() - 1);
    }

    public static String removeAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static String normalizeText(String text) {
        return removeAccents(text);
    }

    /** CPF or CNPJ with its mask. */
    public static String formatDocumento(String document) {
        return TextMasks.formatCpfOrCnpj(document);
    }

    /** Hides all but the middle digits of a masked document, e.g. "***.456.789-**". */
    public static String maskDocument(String maskedDocument) {
        StringBuilder sb = new StringBuilder(maskedDocument);
        int digits = 0;
        for (int i = 0; i < sb.length(); i++) {
            if (Character.isDigit(sb.charAt(i))) {
                digits++;
                if (digits <= 3 || digits > 9) {
                    sb.setCharAt(i, '*');
                }
            }
        }
        return sb.toString();
    }

    public static String formatPhone(String phone) {
        return TextMasks.formatPhone(phone);
    }

    public static String formatPhoneNumber(String phone) {
        return TextMasks.formatPhone(phone);
    }

    /** The digits of a date being typed, without its slashes. */
    public static String formatDateInput(String date) {
        return date.replace("/", "");
    }

    private static final String[] PERIODICITIES = {"", "mensal", "bimestral", "trimestral", "semestral", "anual"};

    public static String getPeriodicityName(int periodicityId) {
        return named(PERIODICITIES, periodicityId);
    }

    public static String formatPeriodicity(int periodicityId) {
        return getPeriodicityName(periodicityId);
    }

    // ===== screens =====

    public static View inflate(Context context, int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static View inflateLayout(Context context, int layout) {
        return inflate(context, layout);
    }

    public static View inflateView(Context context, int layout) {
        return inflate(context, layout);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Focuses the field and opens the keyboard on it. */
    public static void focusField(Context context, View field) {
        field.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void focusView(Context context, View field) {
        focusField(context, field);
    }

    public static void requestFieldFocus(Context context, View field) {
        focusField(context, field);
    }

    public static void highlightField(Context context, View field) {
        focusField(context, field);
    }

    /** A dialog with the message, the title when there is one, and an OK button. */
    public static void showAlert(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void showErrorDialog(Context context, String message, String title) {
        showAlert(context, message, title);
    }

    public static void showMessage(Context context, String message, String title) {
        showAlert(context, message, title);
    }

    public static void showNoPixKeyMessage(Context context) {
        showAlert(context, context.getString(R.string.pix_sem_chave_cadastrada), null);
    }

    public static void loadImage(Context context, String url, ImageView image, ProgressBar progress) {
        progress.setVisibility(View.VISIBLE);
        Picasso.get().load(url).into(image, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /** Forgets the SMS code kept from an earlier request, before an SMS screen opens. */
    public static void clearSmsState(Context context) {
        SharedPreferences settings = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        settings.edit().remove("CfgSenhaSMS").apply();
    }

    public static void prepareSmsCode(Context context) {
        clearSmsState(context);
    }

    public static void prepareSmsToken(Context context) {
        clearSmsState(context);
    }

    public static void prepareTokenScreen(Context context) {
        clearSmsState(context);
    }

    public static void startSmsTimer(Context context) {
        clearSmsState(context);
    }

    /** Closes the keyboard of the field in focus. */
    public static void hideProgress(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            hideKeyboard(activity, activity.getCurrentFocus());
        }
    }

    /** Leaves the step once it is done. */
    public static void proceed(Activity activity) {
        activity.finish();
    }
}
