/*
 * Holds a postal address and talks to the server's address endpoints. Instances come from the
 * server's JSON, from the eight-field constructor or its static factory, or from an Android
 * Parcel; the JSON and field constructors then compute the two completeness indicators through
 * atualizarIndicadores. The four static request methods share one pattern: read the two session
 * tokens, nest them under AuthenticationToken beside the request fields, call
 * CertificateLoader.reportSavedList, post the body with HttpRequests.httpPostSimple and parse the
 * reply as a JSONObject. Writing to and reading from a Parcel must keep the same field order.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;
import com.utils.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String fields start as null and the two int fields as -1. atualizarIndicadores treats null or
 * empty text and -1 as not informed, so these starting values and those checks must change
 * together.
 */
public class Endereco implements Parcelable {
    @SerializedName("Cep")
    private String cep = null;

    @SerializedName("Logradouro")
    private String logradouro = null;

    @SerializedName("Numero")
    private int numero = -1;

    @SerializedName("Uf")
    private String uf = null;

    @SerializedName("Municipio")
    private String municipio = null;

    @SerializedName("MunicipioId")
    private int municipioId = -1;

    @SerializedName("Bairro")
    private String bairro = null;

    @SerializedName("Complemento")
    private String complemento = null;

    /**
     * Set by Gson from the IndTodosCamposEnderecoCompleto key or by atualizarIndicadores; the
     * parcel does not carry it.
     */
    @SerializedName("IndTodosCamposEnderecoCompleto")
    private boolean indTodosCamposEnderecoCompleto = false;

    /**
     * Has no SerializedName, so Gson uses the field name itself as its key; atualizarIndicadores
     * only ever sets it to true, and the parcel does not carry it either.
     */
    private boolean indCamposObrigatoriosPreenchidos = false;

    /**
     * Leaves every field at its starting value, so both indicators stay false until
     * atualizarIndicadores runs after the setters.
     */
    public Endereco() {

    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public void setMunicipioId(int municipioId) {
        this.municipioId = municipioId;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    /**
     * Reads all eight keys, skipping missing, null or empty values. A non-numeric MunicipioId or
     * Numero throws JSONException. The exception is only printed, so the object keeps whatever fields were set
     * before it and the indicators are never computed.
     */
    public Endereco(JSONObject objEndereco) {
        // Captura os valores da requisição
        try {
            // isNull is true both for an absent key and for a JSON null, so only a present,
            // non-empty value replaces the starting null.
            if (!objEndereco.isNull("Cep") && !objEndereco.getString("Cep").equalsIgnoreCase(""))
                this.cep = objEndereco.getString("Cep");

            if (!objEndereco.isNull("Uf") && !objEndereco.getString("Uf").equalsIgnoreCase(""))
                this.uf = objEndereco.getString("Uf");

            if (!objEndereco.isNull("Municipio") && !objEndereco.getString("Municipio").equalsIgnoreCase(""))
                this.municipio = objEndereco.getString("Municipio");

            // The value is read as text for the empty check and then with getInt, so both the
            // number 7 and the text "7" give 7.
            if (!objEndereco.isNull("MunicipioId") && !objEndereco.getString("MunicipioId").equalsIgnoreCase(""))
                this.municipioId = objEndereco.getInt("MunicipioId");

            if (!objEndereco.isNull("Bairro") && !objEndereco.getString("Bairro").equalsIgnoreCase(""))
                this.bairro = objEndereco.getString("Bairro");

            if (!objEndereco.isNull("Logradouro") && !objEndereco.getString("Logradouro").equalsIgnoreCase(""))
                this.logradouro = objEndereco.getString("Logradouro");

            if (!objEndereco.isNull("Numero") && !objEndereco.getString("Numero").equalsIgnoreCase(""))
                this.numero = objEndereco.getInt("Numero");

            if (!objEndereco.isNull("Complemento") && !objEndereco.getString("Complemento").equalsIgnoreCase(""))
                this.complemento = objEndereco.getString("Complemento");

            // Reached only when all eight reads succeed.
            atualizarIndicadores();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBairro() {
        return bairro;
    }

    public String getCep() {
        return cep;
    }

    public String getMunicipio() {
        return municipio;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public String getUf() {
        return uf;
    }

    public int getMunicipioId() {
        return municipioId;
    }

    public int getNumero() {
        return numero;
    }

    /**
     * True when Gson read it as true from the server JSON or when atualizarIndicadores found all
     * eight fields filled.
     */
    public boolean isIndTodosCamposEnderecoCompleto() {
        return indTodosCamposEnderecoCompleto;
    }

    public boolean isCamposObrigatoriosPreenchidos() {
        return indCamposObrigatoriosPreenchidos;
    }

    /**
     * Sends {AuthenticationToken:{Token, AccessToken}, CEP} to the CEP lookup URL and returns the
     * parsed reply. The reply must contain a LocalCEP object with an integer MunicipioId, or
     * getJSONObject or getInt throws. A MunicipioId above 0 logs the LOCALIZOU_CEP analytics
     * event, and 0 or less logs NAO_LOCALIZOU_CEP.
     */
    public static JSONObject consultarCep(Context contexto, String cep) throws Exception {

        try {
            JSONObject objEndereco = new JSONObject();
            SessionManager objSessao = new SessionManager(contexto);
            // Tokens come from the session map under CfgToken and CfgAccessToken. org.json's put
            // removes a key whose value is null, so a null token leaves that key out of the body.
            String strTokenSessao = objSessao.getTokensMap().get("CfgToken");
            String strAccessTokenSessao = objSessao.getTokensMap().get("CfgAccessToken");
            JSONObject objToken = new JSONObject();
            objToken.put("Token", strTokenSessao);
            objToken.put("AccessToken", strAccessTokenSessao);
            objEndereco.put("AuthenticationToken", objToken);
            objEndereco.put("CEP", cep);
            CertificateLoader.reportSavedList(contexto);
            String strResposta = HttpRequests.httpPostSimple(AppUtils.URL_CONSULTAR_CEP, objEndereco.toString());
            JSONObject jsonCep = new JSONObject(strResposta);

            if (jsonCep.getJSONObject("LocalCEP").getInt("MunicipioId") > 0) {
                FirebaseAnalytics.getInstance(contexto).logEvent("LOCALIZOU_CEP", null);
            } else {
                FirebaseAnalytics.getInstance(contexto).logEvent("NAO_LOCALIZOU_CEP", null);
            }

            return jsonCep;

        } catch (Exception e) {
            // Any failure (network, reply parsing or the LocalCEP check) is logged and rethrown as
            // a plain Exception that carries only the message, so callers get neither the original
            // type nor its stack trace.
            Log.e("EnderecoCadastroUsuario", e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Follows the same request pattern as consultarCep, with the UF field and the UF lookup URL.
     * The reply is returned as parsed, with no check of its content and no analytics event.
     */
    public static JSONObject consultarUf(Context contexto, String uf) throws Exception {
        try {
            JSONObject objEndereco = new JSONObject();
            SessionManager objSessao = new SessionManager(contexto);
            String strTokenSessao = objSessao.getTokensMap().get("CfgToken");
            String strAccessTokenSessao = objSessao.getTokensMap().get("CfgAccessToken");
            JSONObject objToken = new JSONObject();

            objToken.put("Token", strTokenSessao);
            objToken.put("AccessToken", strAccessTokenSessao);
            objEndereco.put("AuthenticationToken", objToken);
            objEndereco.put("UF", uf);

            CertificateLoader.reportSavedList(contexto);
            String strResposta = HttpRequests.httpPostSimple(AppUtils.URL_CONSULTAR_UF, objEndereco.toString());

            return new JSONObject(strResposta);

        } catch (Exception e) {
            Log.e("EnderecoCadastroUsuario", e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Goes through the eight-field constructor, so the returned address already has its indicators
     * computed.
     */
    public static Endereco criarEndereco(String strCep, String strUf, String strMunicipio, int inMunicipioId, String strBairro, String strLogradouro, int inNumero, String strComplemento) {
        return new Endereco(strCep, strUf, strMunicipio, inMunicipioId, strBairro, strLogradouro, inNumero, strComplemento);
    }

    /**
     * Posts the token object plus CEP, MunicipioId, Bairro, Logradouro, Numero, Complemento,
     * Municipio and UF to the address registration URL and returns the parsed reply. The parameter
     * order differs from the constructor's: here MunicipioId comes second and UF last.
     */
    public static JSONObject cadastrarEndereco(Context contexto, String strCep, int inMunicipioId, String strReferencia, String strLogradouro, int inNumero, String strBairro, String strComplemento, String strMunicipio, String strUf) throws Exception {

        try {
            JSONObject objEndereco = new JSONObject();
            SessionManager objSessao = new SessionManager(contexto);
            String strTokenSessao = objSessao.getTokensMap().get("CfgToken");
            String strAccessTokenSessao = objSessao.getTokensMap().get("CfgAccessToken");
            JSONObject objToken = new JSONObject();
            objToken.put("Token", strTokenSessao);
            objToken.put("AccessToken", strAccessTokenSessao);
            objEndereco.put("AuthenticationToken", objToken);
            objEndereco.put("CEP", strCep);
            objEndereco.put("MunicipioId", inMunicipioId);
            objEndereco.put("Bairro", strBairro);
            objEndereco.put("Logradouro", strLogradouro);
            objEndereco.put("Numero", inNumero);
            objEndereco.put("Complemento", strComplemento);
            objEndereco.put("Municipio", strMunicipio);
            objEndereco.put("UF", strUf);

            CertificateLoader.reportSavedList(contexto);

            String strResposta = HttpRequests.httpPostSimple(AppUtils.URL_CADASTRAR_ENDERECO, objEndereco.toString());

            return new JSONObject(strResposta);

        } catch (Exception e) {
            Log.e("EnderecoCadastroUsuario", e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds the same body as cadastrarEndereco and differs only in posting to the address change
     * URL, so a field added to one body must be added to the other too.
     */
    public static JSONObject alterarEndereco(Context contexto, String strCep, int inMunicipioId, String strReferencia, String strLogradouro, int inNumero, String strBairro, String strComplemento, String strMunicipio, String strUf) throws Exception {

        try {
            JSONObject objEndereco = new JSONObject();
            SessionManager objSessao = new SessionManager(contexto);
            String strTokenSessao = objSessao.getTokensMap().get("CfgToken");
            String strAccessTokenSessao = objSessao.getTokensMap().get("CfgAccessToken");
            JSONObject objToken = new JSONObject();
            objToken.put("Token", strTokenSessao);
            objToken.put("AccessToken", strAccessTokenSessao);
            objEndereco.put("AuthenticationToken", objToken);
            objEndereco.put("CEP", strCep);
            objEndereco.put("MunicipioId", inMunicipioId);
            objEndereco.put("Bairro", strBairro);
            objEndereco.put("Logradouro", strLogradouro);
            objEndereco.put("Numero", inNumero);
            objEndereco.put("Complemento", strComplemento);
            objEndereco.put("Municipio", strMunicipio);
            objEndereco.put("UF", strUf);

            CertificateLoader.reportSavedList(contexto);

            String strResposta = HttpRequests.httpPostSimple(AppUtils.URL_ALTERAR_ENDERECO, objEndereco.toString());

            return new JSONObject(strResposta);

        } catch (Exception e) {
            Log.e("EnderecoCadastroUsuario", e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Endereco> CREATOR = new Parcelable.Creator<Endereco>() {
        @Override
        public Endereco createFromParcel(Parcel source) {
            return new Endereco(source);
        }

        @Override
        public Endereco[] newArray(int size) {
            return new Endereco[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the eight address fields in this exact order, which the Parcel constructor reads
        // back one to one; the indicators are not written.
        dest.writeString(this.cep);
        dest.writeString(this.uf);
        dest.writeString(this.municipio);
        dest.writeInt(this.municipioId);
        dest.writeString(this.bairro);
        dest.writeString(this.logradouro);
        dest.writeInt(this.numero);
        dest.writeString(this.complemento);
    }

    public void atualizarIndicadores() {
        // Verifica se todos os campos foram informados.
        if (!TextUtils.isEmpty(cep) &&
                !TextUtils.isEmpty(uf) &&
                !TextUtils.isEmpty(municipio) &&
                municipioId != -1 &&
                !TextUtils.isEmpty(bairro) &&
                !TextUtils.isEmpty(logradouro) &&
                numero != -1
                && !TextUtils.isEmpty(complemento)) {
            indTodosCamposEnderecoCompleto = true;
        }

        // Verifica se os campos obrigatórios do cadastro de endereço foram informados.
        if (!TextUtils.isEmpty(cep) &&
                !TextUtils.isEmpty(uf) &&
                !TextUtils.isEmpty(municipio) &&
                municipioId != -1 &&
                !TextUtils.isEmpty(bairro) &&
                !TextUtils.isEmpty(logradouro) &&
                numero != -1) {
            indCamposObrigatoriosPreenchidos = true;
        }
    }


    /**
     * Stores the values as given, with no trimming or checks, and computes both indicators from
     * them.
     */
    public Endereco(String cep, String uf, String municipio, int municipioId, String bairro, String logradouro, int numero, String complemento) {
        this.cep = cep;
        this.uf = uf;
        this.municipio = municipio;
        this.municipioId = municipioId;
        this.bairro = bairro;
        this.logradouro = logradouro;
        this.numero = numero;
        this.complemento = complemento;
        atualizarIndicadores();
    }

    /**
     * Reads in the order writeToParcel writes. Both indicators stay false here until
     * atualizarIndicadores is called.
     */
    protected Endereco(Parcel in) {
        this.cep = in.readString();
        this.uf = in.readString();
        this.municipio = in.readString();
        this.municipioId = in.readInt();
        this.bairro = in.readString();
        this.logradouro = in.readString();
        this.numero = in.readInt();
        this.complemento = in.readString();
    }
}
