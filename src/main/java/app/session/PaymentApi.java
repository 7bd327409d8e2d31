package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.utils.AppUtils;

import app.model2.Document;
import app.model2.DeviceInfo;
import app.model2.Estabelecimento;
import app.model2.FeeType;
import app.model2.ListFilter;
import app.model2.RequestBuilder;
import app.model2.Transaction;
import app.network.HttpRequests;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON request bodies for the payment and establishment endpoints, posts them, and returns
 * the parsed response. Establishment and query calls authenticate with the "AuthenticationToken"
 * object from SessionManager. Sale, confirmation, reversal and withdrawal calls use an "oAuth"
 * block instead, built from the CfgToken and CfgAccessToken entries or, for reversal, from the
 * auth token. Every method calls CertificateLoader.reportSavedList just before posting. A response body
 * that is not a JSON object makes the JSONObject constructor throw JSONException.
 */
public class PaymentApi {

    public static PaymentApi instance;
    private Context context;
    private String sellerId;

    private PaymentApi(Context ctx) {
        context = ctx;
    }

    private String localIpAddress() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    /**
     * Lazily creates a single shared instance with no synchronization, so two threads calling this
     * at the same moment can each construct one. Only the first Context ever passed is kept. Later
     * calls return that instance and ignore their argument.
     */
    public static PaymentApi getInstance(Context ctx) {
        if (instance == null)
            instance = new PaymentApi(ctx);

        return instance;
    }

    public JSONObject registerEstablishment(Estabelecimento estab) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        JSONObject jsonEstab = new JSONObject();
        jsonEstab.put("estabelecimentoCredenciadoId", estab.getEstabelecimentoCredenciadoId());
        jsonEstab.put("nomeFantasia", estab.getNomeFantasia());
        jsonEstab.put("cpfCnpj", estab.getCpfCnpj());
        jsonEstab.put("tipoLojaId", estab.getTipoEstabelecimentoId());
        jsonEstab.put("segmentoLojaId", estab.getSegmentoEstabelecimentoId());
        jsonEstab.put("dataAbertura", estab.getDataAbertura());

        // The "+55" prefix is added only to a non-empty number. An empty or null number is sent as
        // "" rather than as a bare prefix.
        String telefone = (!TextUtils.isEmpty(estab.getNumeroTelefone()) ? "+55" + estab.getNumeroTelefone() : "");
        jsonEstab.put("numeroTelefone", telefone);

        jsonEstab.put("email", estab.getEmail());
        jsonEstab.put("website", estab.getWebsite());
        jsonEstab.put("facebook", estab.getFacebook());
        jsonEstab.put("twitter", estab.getTwitter());
        jsonEstab.put("logradouro", estab.getEndereco().getLogradouro());
        jsonEstab.put("bairro", estab.getEndereco().getBairro());
        jsonEstab.put("numero", estab.getEndereco().getNumero());
        jsonEstab.put("municipioId", estab.getEndereco().getMunicipioId());
        jsonEstab.put("complemento", estab.getEndereco().getComplemento());
        jsonEstab.put("cep", estab.getEndereco().getCep());

        json.put("DadosEstabelecimento", jsonEstab);

        CertificateLoader.reportSavedList(context);

        String jsonAccount = HttpRequests.httpPostSimple(AppUtils.URL_REGISTER_ESTABLISHMENT, json.toString());
        return new JSONObject(jsonAccount);
    }

    /**
     * Sends the same establishment and address fields as registerEstablishment, plus Versao "1".
     */
    public JSONObject updateEstablishment(Estabelecimento estab) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        JSONObject jsonEstab = new JSONObject();
        jsonEstab.put("estabelecimentoCredenciadoId", estab.getEstabelecimentoCredenciadoId());
        jsonEstab.put("nomeFantasia", estab.getNomeFantasia());
        jsonEstab.put("cpfCnpj", estab.getCpfCnpj());
        jsonEstab.put("tipoLojaId", estab.getTipoEstabelecimentoId());
        jsonEstab.put("segmentoLojaId", estab.getSegmentoEstabelecimentoId());
        jsonEstab.put("dataAbertura", estab.getDataAbertura());

        String telefone = (!TextUtils.isEmpty(estab.getNumeroTelefone()) ? "+55" + estab.getNumeroTelefone() : "");
        jsonEstab.put("numeroTelefone", telefone);

        jsonEstab.put("email", estab.getEmail());
        jsonEstab.put("website", estab.getWebsite());
        jsonEstab.put("facebook", estab.getFacebook());
        jsonEstab.put("twitter", estab.getTwitter());
        jsonEstab.put("logradouro", estab.getEndereco().getLogradouro());
        jsonEstab.put("bairro", estab.getEndereco().getBairro());
        jsonEstab.put("numero", estab.getEndereco().getNumero());
        jsonEstab.put("municipioId", estab.getEndereco().getMunicipioId());
        jsonEstab.put("complemento", estab.getEndereco().getComplemento());
        jsonEstab.put("cep", estab.getEndereco().getCep());

        json.put("DadosEstabelecimento", jsonEstab);
        json.put("Versao", "1");

        CertificateLoader.reportSavedList(context);

        String jsonAccount = HttpRequests.httpPostSimple(AppUtils.URL_UPDATE_ESTABLISHMENT, json.toString());
        return new JSONObject(jsonAccount);
    }

    /**
     * Sends profile and contact fields only, with no credential id and no address, so getEndereco
     * is never called here.
     */
    public JSONObject updateEstablishmentInfo(Estabelecimento estab) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        JSONObject jsonEstab = new JSONObject();
        jsonEstab.put("nomeFantasia", estab.getNomeFantasia());
        jsonEstab.put("cpfCnpj", estab.getCpfCnpj());
        jsonEstab.put("tipoLojaId", estab.getTipoEstabelecimentoId());
        jsonEstab.put("segmentoLojaId", estab.getSegmentoEstabelecimentoId());
        jsonEstab.put("dataAbertura", estab.getDataAbertura());

        String telefone = (!TextUtils.isEmpty(estab.getNumeroTelefone()) ? "+55" + estab.getNumeroTelefone() : "");
        jsonEstab.put("numeroTelefone", telefone);

        jsonEstab.put("email", estab.getEmail());
        jsonEstab.put("website", estab.getWebsite());
        jsonEstab.put("facebook", estab.getFacebook());
        jsonEstab.put("twitter", estab.getTwitter());

        json.put("DadosEstabelecimento", jsonEstab);
        json.put("Versao", "1");

        CertificateLoader.reportSavedList(context);

        String jsonAccount = HttpRequests.httpPostSimple(AppUtils.URL_UPDATE_ESTABLISHMENT_INFO, json.toString());
        return new JSONObject(jsonAccount);
    }

    /**
     * Embeds every document image inline in a single request, so payload size grows with the
     * number of documents. An empty document list sends an empty array.
     */
    public JSONObject uploadEstablishmentDocs(Estabelecimento estab) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        JSONObject jsonEstab = new JSONObject();
        jsonEstab.put("nomeFantasia", estab.getNomeFantasia());
        jsonEstab.put("cpfCnpj", estab.getCpfCnpj());
        jsonEstab.put("tipoLojaId", estab.getTipoEstabelecimentoId());
        jsonEstab.put("segmentoLojaId", estab.getSegmentoEstabelecimentoId());
        jsonEstab.put("dataAbertura", estab.getDataAbertura());

        String telefone = (!TextUtils.isEmpty(estab.getNumeroTelefone()) ? "+55" + estab.getNumeroTelefone() : "");
        jsonEstab.put("numeroTelefone", telefone);

        jsonEstab.put("email", estab.getEmail());
        jsonEstab.put("website", estab.getWebsite());
        jsonEstab.put("facebook", estab.getFacebook());
        jsonEstab.put("twitter", estab.getTwitter());

        jsonEstab.put("logradouro", estab.getEndereco().getLogradouro());
        jsonEstab.put("bairro", estab.getEndereco().getBairro());
        jsonEstab.put("numero", estab.getEndereco().getNumero());
        jsonEstab.put("municipioId", estab.getEndereco().getMunicipioId());
        jsonEstab.put("complemento", estab.getEndereco().getComplemento());
        jsonEstab.put("cep", estab.getEndereco().getCep());

        json.put("DadosEstabelecimento", jsonEstab);

        JSONArray jDocuments = new JSONArray();

        for (Document doc : estab.getDocumentos()) {
            JSONObject jsonDoc = new JSONObject();

            jsonDoc.put("tipoDocumentacaoId", doc.getDocumentTypeId());
            jsonDoc.put("imgDocumento", doc.getImage());

            jDocuments.put(jsonDoc);
        }

        json.put("Documentacao", jDocuments);
        json.put("Versao", "1");

        CertificateLoader.reportSavedList(context);

        String jsonAccount = HttpRequests.httpPostSimple(AppUtils.URL_UPLOAD_ESTABLISHMENT_DOCS, json.toString());
        return new JSONObject(jsonAccount);
    }

    public JSONObject reverseSale(int transactionId, JSONObject meta) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();
        String enderecoIp = localIpAddress();

        JSONObject json = new JSONObject();
        json.put("oAuth", oAutenticacao);
        json.put("enderecoIp", enderecoIp);
        json.put("tipoTransacao", "REVERSE");
        json.put("descricaoCurta", "Reverte Venda");
        json.put("versao", "v1.0");
        json.put("codigoMoeda", "986");
        json.put("codigoLoja", "APPUSUARIO");
        json.put("transacaoIdOriginal", transactionId);

        // A null meta leaves out the "meta" key entirely. Otherwise it is sent as a JSON string,
        // not as a nested object.
        if (meta != null)
            json.put("meta", meta.toString());

        json.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());
        json.put("Aparelho", new DeviceInfo(context).toLegacyJson());

        CertificateLoader.reportSavedList(context);

        String jsonTransaction = HttpRequests.httpPostSimple(AppUtils.URL_REVERSE_SALE, json.toString());
        return new JSONObject(jsonTransaction);
    }

    public JSONObject confirmSale(int transactionId, FeeType feeType, double value, JSONObject meta) throws JSONException {
        SessionManager sm = new SessionManager(context);
        String token = sm.getTokensMap().get("CfgToken");
        String accessToken = sm.getTokensMap().get("CfgAccessToken");
        String enderecoIp = localIpAddress();

        JSONObject json = new JSONObject();
        JSONObject oAuth = new JSONObject();
        oAuth.put("Token", token);
        oAuth.put("AccessToken", accessToken);
        json.put("oAuth", oAuth);
        json.put("enderecoIp", enderecoIp);
        json.put("tipoTransacao", "CONFIRMATION");
        json.put("descricaoCurta", "Conf Venda");
        json.put("versao", "v1.0");
        json.put("codigoMoeda", "986");
        json.put("codigoLoja", "APPUSUARIO");
        json.put("valorDigitado", value);
        json.put("tipoTaxaTransacao", feeType.getCode());
        json.put("transacaoIdOriginal", transactionId);
        // meta is dereferenced unconditionally here, so a null meta throws a NullPointerException
        // before any request is sent. reverseSale, by contrast, just leaves the key out.
        json.put("meta", meta.toString());
        json.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());
        json.put("Aparelho", new DeviceInfo(context).toLegacyJson());

        CertificateLoader.reportSavedList(context);

        String jsonRetorno = HttpRequests.httpPostSimple(AppUtils.URL_CONFIRM_SALE, json.toString());
        return new JSONObject(jsonRetorno);
    }

    public JSONObject getSellerStatus() throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        CertificateLoader.reportSavedList(context);

        String jsonRetorno = HttpRequests.httpPostSimple(AppUtils.URL_SELLER_STATUS, json.toString());
        return new JSONObject(jsonRetorno);
    }

    /**
     * Identifies the establishment only by its credential id and sends a single document.
     */
    public JSONObject sendEstablishmentDocument(Estabelecimento estab, Document doc) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        JSONObject jsonEstab = new JSONObject();
        jsonEstab.put("estabelecimentoCredenciadoId", estab.getEstabelecimentoCredenciadoId());
        json.put("DadosEstabelecimento", jsonEstab);

        JSONObject jsonDoc = new JSONObject();
        jsonDoc.put("tipoDocumentacaoId", doc.getDocumentTypeId());
        jsonDoc.put("imgDocumento", doc.getImage());
        json.put("Documento", jsonDoc);

        json.put("Versao", "1");

        CertificateLoader.reportSavedList(context);

        String jsonAccount = HttpRequests.httpPostSimple(AppUtils.URL_SEND_ESTABLISHMENT_DOCUMENT, json.toString());
        return new JSONObject(jsonAccount);
    }

    public JSONObject withdrawToWallet(double valorSaque, String securityPin) throws JSONException {
        SessionManager sm = new SessionManager(context);

        String enderecoIp = localIpAddress();
        SharedPreferences mPrefs = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        String telefoneCadastro = mPrefs.getString("CfgTelefoneCadastro", null);

        // nextInt(999999) returns 0 to 999998, so adding one gives an id from 1 to 999999. It is
        // drawn fresh on every call, so a retried withdrawal carries a different external id and
        // nothing here stops two calls from drawing the same value.
        int transactionIdExterno = (new Random()).nextInt(999999) + 1;

        RequestBuilder builder = new RequestBuilder();
        DeviceInfo deviceInfo = DeviceInfo.create(null, context);
        builder.setDevice(deviceInfo);
        JSONObject jsonAparelho = builder.toLegacyDeviceJson();

        String token = sm.getTokensMap().get("CfgToken");
        String accessToken = sm.getTokensMap().get("CfgAccessToken");

        JSONObject json = new JSONObject();
        JSONObject oAuth = new JSONObject();
        oAuth.put("Token", token);
        oAuth.put("AccessToken", accessToken);
        json.put("oAuth", oAuth);
        json.put("enderecoIp", enderecoIp);
        json.put("transacaoIdExterno", String.valueOf(transactionIdExterno));
        json.put("tipoTransacao", "WITHDRAWALTOWALLET");
        json.put("descricaoCurta", "Resg. fundos");
        json.put("versao", "v1.0");
        json.put("codigoMoeda", "986");
        json.put("codigoLoja", "APPUSUARIO");
        json.put("valor", valorSaque);
        // strip known suffixes from the seller id
        String sellerId = SessionManager.getCadastroUsuario().getPagzoopSellerId().replace("_ALPHA", "").replace("_BRAVO", "").replace("_CHARLIE", "").replace("_delta","");
        json.put("sellerIdPagzoop", sellerId);
        json.put("confirmacaoAutomatica", true);
        // drop the country prefix from the registered phone number
        json.put("telefoneTitular", telefoneCadastro.substring(3, telefoneCadastro.length()));
        json.put("securityPinTransacao", securityPin);

        // The device block is sent only when the builder produced at least one field. An empty
        // object makes the request go out with no "Aparelho" key at all.
        if (jsonAparelho.length() > 0)
            json.put("Aparelho", jsonAparelho);

        CertificateLoader.reportSavedList(context);

        String jsonTransaction = HttpRequests.httpPostSimple(AppUtils.URL_WITHDRAW_TO_WALLET, json.toString());
        return new JSONObject(jsonTransaction);
    }

    /**
     * Like uploadEstablishmentDocs, but also carries the credential id and each document's blob
     * name. nomeFantasia is written twice, and the second put overwrites the first with the same
     * value.
     */
    public JSONObject sendEstablishmentWithDocs(Estabelecimento estab) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        JSONObject jsonEstab = new JSONObject();
        jsonEstab.put("estabelecimentoCredenciadoId", estab.getEstabelecimentoCredenciadoId());
        jsonEstab.put("nomeFantasia", estab.getNomeFantasia());
        jsonEstab.put("nomeFantasia", estab.getNomeFantasia());
        jsonEstab.put("cpfCnpj", estab.getCpfCnpj());
        jsonEstab.put("tipoLojaId", estab.getTipoEstabelecimentoId());
        jsonEstab.put("segmentoLojaId", estab.getSegmentoEstabelecimentoId());
        jsonEstab.put("dataAbertura", estab.getDataAbertura());

        String telefone = (!TextUtils.isEmpty(estab.getNumeroTelefone()) ? "+55" + estab.getNumeroTelefone() : "");
        jsonEstab.put("numeroTelefone", telefone);

        jsonEstab.put("email", estab.getEmail());
        jsonEstab.put("website", estab.getWebsite());
        jsonEstab.put("facebook", estab.getFacebook());
        jsonEstab.put("twitter", estab.getTwitter());

        jsonEstab.put("logradouro", estab.getEndereco().getLogradouro());
        jsonEstab.put("bairro", estab.getEndereco().getBairro());
        jsonEstab.put("numero", estab.getEndereco().getNumero());
        jsonEstab.put("municipioId", estab.getEndereco().getMunicipioId());
        jsonEstab.put("complemento", estab.getEndereco().getComplemento());
        jsonEstab.put("cep", estab.getEndereco().getCep());

        json.put("DadosEstabelecimento", jsonEstab);

        JSONArray jDocuments = new JSONArray();

        for (Document doc : estab.getDocumentos()) {
            JSONObject jsonDoc = new JSONObject();

            jsonDoc.put("tipoDocumentacaoId", doc.getDocumentTypeId());
            jsonDoc.put("imgDocumento", doc.getImage());
            jsonDoc.put("nomeArquivoBlob", doc.getBlobName());

            jDocuments.put(jsonDoc);
        }

        json.put("Documentacao", jDocuments);
        json.put("Versao", "1");

        CertificateLoader.reportSavedList(context);

        String jsonAccount = HttpRequests.httpPostSimple(AppUtils.URL_SEND_ESTABLISHMENT_WITH_DOCS, json.toString());
        return new JSONObject(jsonAccount);
    }

    public JSONObject saleWithCard(Transaction transaction) throws JSONException {
        SessionManager sm = new SessionManager(context);

        String token = sm.getTokensMap().get("CfgToken");
        String accessToken = sm.getTokensMap().get("CfgAccessToken");
        String enderecoIp = localIpAddress();

        JSONObject json = new JSONObject();
        JSONObject oAuth = new JSONObject();
        oAuth.put("Token", token);
        oAuth.put("AccessToken", accessToken);
        json.put("oAuth", oAuth);
        json.put("enderecoIp", enderecoIp);
        // Sends the fixed payment-method id 16. Both "valor" and "valorCobrado" carry
        // transaction.getValue(), while "valorDigitado" carries the typed value.
        json.put("meioPagamentoId", 16);
        json.put("formaPagamentoId", transaction.getPaymentMethod().getValor());
        json.put("tipoTransacao", "SALEWITHCARD");
        json.put("descricaoCurta", "Venda c/ Cartao");
        json.put("descricao", transaction.getDescription());
        json.put("versao", "v1.0");
        json.put("codigoMoeda", "986");
        json.put("codigoLoja", "APPUSUARIO");
        json.put("valorDigitado", transaction.getTypedValue());
        json.put("valor", transaction.getValue());
        json.put("valorCobrado", transaction.getValue());
        json.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());
        json.put("Aparelho", new DeviceInfo(context).toLegacyJson());
        json.put("tipoTaxaPagamentoId", transaction.getFeeType().getCode());

        // The installment block is sent only for an installment plan. Otherwise the key is left
        // out.
        if (transaction.getInstallmentPlan() != null)
            json.put("PagamentoParcelado", transaction.getInstallmentPlan().toJson());

        json.put("versaoCalculoTaxa", transaction.getFeeVersion());

        CertificateLoader.reportSavedList(context);

        String jsonRetorno = HttpRequests.httpPostSimple(AppUtils.URL_SALE_WITH_CARD, json.toString());
        JSONObject retorno = new JSONObject(jsonRetorno);

        // The id is copied back into the caller's Transaction only when the response has a
        // non-null value. Otherwise the transaction keeps whatever id it already had. getInt
        // throws JSONException if the value is present but not numeric.
        if (retorno.has("transactionId") && !retorno.isNull("transactionId"))
            transaction.setTransactionId(retorno.getInt("transactionId"));

        return retorno;
    }

    public JSONObject getAccountData() throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        CertificateLoader.reportSavedList(context);

        String jsonAccount = HttpRequests.httpPostSimple(AppUtils.URL_ACCOUNT_DATA, json.toString());
        return new JSONObject(jsonAccount);
    }

    public JSONObject getEstablishmentData() throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        CertificateLoader.reportSavedList(context);


        // The trace covers only the network post, because it stops before the response is parsed.
        // If the post throws, stop is never reached.
        FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
        Trace traceGetDadosEstabelecimentoCredenciadoUsuario = firebasePerformance.newTrace("getDadosEstabelecimentoCredenciadoUsuario");
        traceGetDadosEstabelecimentoCredenciadoUsuario.start();
        traceGetDadosEstabelecimentoCredenciadoUsuario.putAttribute("userId", SessionManager.getCadastroUsuario().getRegistrationId().toString() + "numeroTelefone:" + SessionManager.getCadastroUsuario().getPhone());

        String jsonAccount = HttpRequests.httpPostSimple(AppUtils.URL_ESTABLISHMENT_DATA, json.toString());
        traceGetDadosEstabelecimentoCredenciadoUsuario.stop();
        return new JSONObject(jsonAccount);
    }

    public JSONObject requestReceivable(ListFilter filter) throws JSONException {
        JSONObject oAuth = new SessionManager(context).getAuthToken().toJson();
        JSONObject oRequest = filter.toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAuth);
        // sellerId is never assigned in this class, so unless it is set elsewhere it is null, and
        // JSONObject.put with a null value removes the key instead of sending it.
        json.put("SellerId", sellerId);
        json.put("SellerReceivableRequest", oRequest);

        CertificateLoader.reportSavedList(context);

        String jsonSeller = HttpRequests.httpPostSimple(AppUtils.URL_REQUEST_RECEIVABLE, json.toString());
        return new JSONObject(jsonSeller);
    }

    public JSONObject getStatus() throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);

        CertificateLoader.reportSavedList(context);

        String jsonAccount = HttpRequests.httpPostSimple(AppUtils.URL_STATUS, json.toString());
        return new JSONObject(jsonAccount);
    }

    public JSONObject getTransactionStatus(String CorrelationId) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);
        json.put("TransactionId", CorrelationId);
        CertificateLoader.reportSavedList(context);

        String jsonStatus = HttpRequests.httpPostSimple(AppUtils.URL_TRANSACTION_STATUS, json.toString());
        return new JSONObject(jsonStatus);
    }

    /**
     * The status id is a byte, so only values from -128 to 127 can be sent.
     */
    public JSONObject updateDocumentStatus(byte idStatus) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAutenticacao);
        json.put("StatusDocumentoId", idStatus);

        CertificateLoader.reportSavedList(context);

        String jsonUpdate = HttpRequests.httpPostSimple(AppUtils.URL_UPDATE_DOCUMENT_STATUS, json.toString());
        return new JSONObject(jsonUpdate);
    }

    public JSONObject uploadDocument(Document document) throws JSONException {
        JSONObject oAutenticacao = new SessionManager(context).getAuthToken().toJson();

        JSONObject json = new JSONObject();
        JSONObject jsonDocument = new JSONObject();

        jsonDocument.put("tipoDocumentacaoId", document.getDocumentTypeId());
        jsonDocument.put("imgDocumento", document.getImage());

        json.put("AuthenticationToken", oAutenticacao);
        json.put("Documentacao", jsonDocument);

        CertificateLoader.reportSavedList(context);

        String jsonDoc = HttpRequests.httpPostSimple(AppUtils.URL_UPLOAD_DOCUMENT, json.toString());
        return new JSONObject(jsonDoc);
    }

    public JSONObject updateCredenciamento(Estabelecimento estab) throws JSONException {
        return updateEstablishment(estab);
    }
}
