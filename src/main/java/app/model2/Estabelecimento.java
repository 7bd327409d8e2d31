/*
 * Models a merchant record and keeps one process-wide copy of it in the static field instancia.
 * Records are built from field values or from the server's JSON; the nested address goes to
 * Endereco's JSON constructor and the document list is parsed with Gson. atualizarInstancia merges
 * a new record into the shared copy so that existing references to it stay valid, while
 * definirInstancia replaces the copy outright. adicionarDocumento removes the first matching
 * document before appending the new one.
 */
package app.model2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Estabelecimento {

    /**
     * Maps each status to its integer code through getValor, from INDEFINIDO 0 to AGUARDANDO_DADOS
     * 5. No lookup from a code back to a status is defined here.
     */
    public enum StatusEstabelecimento {
        INDEFINIDO(0),
        ATIVO(1),
        EM_PROCESSO_DE_CREDENCIAMENTO(2),
        INATIVO(3),
        PENDENTE_REENVIO_DOC(4),
        AGUARDANDO_DADOS(5);

        private int valor;

        private StatusEstabelecimento(int valor) {
            this.valor = valor;
        }

        public int getValor() {
            return this.valor;
        }
    }

    // Objetos de apoio da classe
    public static Estabelecimento instancia = null;
    /**
     * Null unless setEndereco sets it or the JSON carries a non-null EnderecoEstabelecimento.
     */
    private Endereco endereco = null;

    // Atributos do objeto
    private String nomeFantasia;
    private int tipoEstabelecimentoId;
    private String cpfCnpj;
    private String dataAbertura;
    private int segmentoEstabelecimentoId;
    private String numeroTelefone;
    private String email;
    private String website;
    private String facebook;
    private String twitter;
    private int estabelecimentoCredenciadoId;
    private String segmento;
    private int statusEstabelecimentoCredenciadoId;
    private String statusEstabelecimentoCredenciado;
    private String tipoEstabelecimento;
    /**
     * Null until the JSON carries Documentos or adicionarDocumento creates the list.
     */
    private ArrayList<Document> documentos;

    public Estabelecimento() {

    }

    /**
     * Sets the ten form fields only. The credential id, status, segment text, address and
     * documents keep their defaults of 0 or null.
     */
    public Estabelecimento(String strNomeFantasia, int inTipoEstabelecimentoId, String strCpfCnpj, String strDataAbertura, int inSegmentoEstabelecimentoId, String strNumeroTelefone, String strEmail, String strWebSite, String strFacebook, String strTwitter) {
        // Atribui valores recebidos a variaveis de classe
        this.nomeFantasia = strNomeFantasia;
        this.tipoEstabelecimentoId = inTipoEstabelecimentoId;
        this.cpfCnpj = strCpfCnpj;
        this.dataAbertura = strDataAbertura;
        this.segmentoEstabelecimentoId = inSegmentoEstabelecimentoId;
        this.numeroTelefone = strNumeroTelefone;
        this.email = strEmail;
        this.website = strWebSite;
        this.facebook = strFacebook;
        this.twitter = strTwitter;
    }

    /**
     * Every key read with getInt or getString is required: a missing key, or a non-numeric value
     * for an int key, throws JSONException and no object is returned. EnderecoEstabelecimento and
     * Documentos are optional and may be absent or null.
     */
    public Estabelecimento(JSONObject jsonEstabelecimento) throws JSONException {
        this.estabelecimentoCredenciadoId = jsonEstabelecimento.getInt("EstabelecimentoCredenciadoId");
        this.cpfCnpj = jsonEstabelecimento.getString("CpfCnpj");
        // The value is discarded; reading it only makes DataInclusao a required key.
        jsonEstabelecimento.getString("DataInclusao");
        this.dataAbertura = jsonEstabelecimento.getString("DataAbertura");
        this.email = jsonEstabelecimento.getString("Email");
        this.nomeFantasia = jsonEstabelecimento.getString("NomeFantasia");
        this.numeroTelefone = jsonEstabelecimento.getString("NumeroTelefone");
        this.segmentoEstabelecimentoId = jsonEstabelecimento.getInt("SegmentoEstabelecimentoId");
        this.segmento = jsonEstabelecimento.getString("Segmento");
        this.statusEstabelecimentoCredenciadoId = jsonEstabelecimento.getInt("StatusEstabelecimentoCredenciadoId");
        this.statusEstabelecimentoCredenciado = jsonEstabelecimento.getString("StatusEstabelecimentoCredenciado");
        this.tipoEstabelecimentoId = jsonEstabelecimento.getInt("TipoEstabelecimentoId");
        this.tipoEstabelecimento = jsonEstabelecimento.getString("TipoEstabelecimento");
        this.website = jsonEstabelecimento.getString("Website");
        this.facebook = jsonEstabelecimento.getString("Facebook");
        this.twitter = jsonEstabelecimento.getString("Twitter");

        if(jsonEstabelecimento.has("EnderecoEstabelecimento") && !jsonEstabelecimento.isNull("EnderecoEstabelecimento")) {
            JSONObject enderecoJson = jsonEstabelecimento.getJSONObject("EnderecoEstabelecimento");
            // A bad address does not make this constructor fail, since Endereco's JSON constructor
            // catches its own JSONException.
            this.endereco = new Endereco(enderecoJson);
        }

        if(jsonEstabelecimento.has("Documentos") && !jsonEstabelecimento.isNull("Documentos")) {
            JSONArray docs = jsonEstabelecimento.getJSONArray("Documentos");
            // The TypeToken keeps the element type Document, which a plain ArrayList class literal
            // would lose to erasure, so Gson builds Document objects instead of maps.
            Type documentList = new TypeToken<ArrayList<Document>>(){}.getType();
            this.documentos = new Gson().fromJson(docs.toString(), documentList);
        }
    }

    /**
     * The first call stores the given object itself. Later calls copy fields into the stored
     * object, so code already holding it sees the new values. segmento and tipoEstabelecimento are
     * not copied, and afterwards endereco and documentos are shared by reference with the
     * argument.
     */
    public static void atualizarInstancia(Estabelecimento estabelecimento) {

        if (instancia == null)
            instancia = estabelecimento;
        else {
            instancia.estabelecimentoCredenciadoId = estabelecimento.estabelecimentoCredenciadoId;
            instancia.cpfCnpj = estabelecimento.cpfCnpj;
            instancia.email = estabelecimento.email;
            instancia.dataAbertura = estabelecimento.dataAbertura;
            instancia.facebook = estabelecimento.facebook;
            instancia.nomeFantasia = estabelecimento.nomeFantasia;
            instancia.numeroTelefone = estabelecimento.numeroTelefone;
            instancia.segmentoEstabelecimentoId = estabelecimento.segmentoEstabelecimentoId;
            instancia.tipoEstabelecimentoId = estabelecimento.tipoEstabelecimentoId;
            instancia.twitter = estabelecimento.twitter;
            instancia.website = estabelecimento.website;
            instancia.endereco = estabelecimento.endereco;
            instancia.documentos = estabelecimento.documentos;
            instancia.statusEstabelecimentoCredenciadoId = estabelecimento.statusEstabelecimentoCredenciadoId;
            instancia.statusEstabelecimentoCredenciado = estabelecimento.statusEstabelecimentoCredenciado;
        }
    }

    /**
     * Replaces the shared reference, null included, so holders of the old object no longer see
     * changes made through getInstancia.
     */
    public static void definirInstancia(Estabelecimento estabelecimento) {
        instancia = estabelecimento;
    }

    /**
     * Null until atualizarInstancia or definirInstancia has stored a record.
     */
    public static Estabelecimento getInstancia() {
        return instancia;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }

    public void setTipoEstabelecimentoId(int tipoEstabelecimentoId) {
        this.tipoEstabelecimentoId = tipoEstabelecimentoId;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Creates the list on first use. The loop removes only the first entry whose document type id
     * equals the new one's, or whose credentialing type id equals the new document type id, and
     * then appends the new document at the end. With types [3, 5], adding a type 5 document gives
     * [3, new 5].
     */
    public void adicionarDocumento(Document documento) {
        if(documentos == null)
            documentos = new ArrayList<>();


        if(documentos.size() > 0) {
            for (int i = 0; i < documentos.size(); i++) {
                if (documentos.get(i).getDocumentTypeId() == documento.getDocumentTypeId()) {
                    documentos.remove(i);
                    break;
                }else if(documentos.get(i).getCredentialingTypeId() == documento.getDocumentTypeId()) {
                    documentos.remove(i);
                    break;
                }
            }
            documentos.add(documento);
        }
        else {
            documentos.add(documento);
        }
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public String getDataAbertura() {
        return dataAbertura;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes show in this record; the result
     * may be null.
     */
    public ArrayList<Document> getDocumentos() {
        return documentos;
    }

    public String getEmail() {
        return email;
    }

    public int getEstabelecimentoCredenciadoId() {
        return estabelecimentoCredenciadoId;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public String getNumeroTelefone() {
        return numeroTelefone;
    }

    public String getSegmento() {
        return segmento;
    }

    public int getSegmentoEstabelecimentoId() {
        return segmentoEstabelecimentoId;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public int getStatusEstabelecimentoCredenciadoId() {
        return statusEstabelecimentoCredenciadoId;
    }

    public String getTipoEstabelecimento() {
        return tipoEstabelecimento;
    }

    public int getTipoEstabelecimentoId() {
        return tipoEstabelecimentoId;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getWebsite() {
        return website;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setDataAbertura(String dataAbertura) {
        this.dataAbertura = dataAbertura;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEstabelecimentoCredenciadoId(int estabelecimentoCredenciadoId) {
        this.estabelecimentoCredenciadoId = estabelecimentoCredenciadoId;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public void setNumeroTelefone(String numeroTelefone) {
        this.numeroTelefone = numeroTelefone;
    }

    public void setSegmentoEstabelecimentoId(int segmentoEstabelecimentoId) {
        this.segmentoEstabelecimentoId = segmentoEstabelecimentoId;
    }
}
