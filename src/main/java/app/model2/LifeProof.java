package app.model2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A life-proof record (selfie, document sides and video) with a process-wide shared instance,
 * shaped like Estabelecimento.
 */
public class LifeProof {

    /**
     * Review states of a life proof. The codes follow Estabelecimento's status codes: 0 is none,
     * 1 validated, 2 under review, 3 rejected and 4 waiting for documents.
     */
    public enum Status {
        NAO_FEZ_PROVA_VIDA(0),
        VALIDADA_SUCESSO(1),
        EM_VALIDACAO(2),
        REJEITADA(3),
        AGUARDANDO_DOCUMENTOS(4);

        private int code;

        private Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    private static LifeProof instance = null;

    private ArrayList<Document> documents;

    public LifeProof() {

    }

    /**
     * Reads the "Documentos" array of a CadastroProvaDeVida object; a missing or null array leaves
     * the documents null.
     */
    public LifeProof(JSONObject json) throws JSONException {
        if (json.has("Documentos") && !json.isNull("Documentos")) {
            JSONArray docs = json.getJSONArray("Documentos");
            Type documentList = new TypeToken<ArrayList<Document>>(){}.getType();
            this.documents = new Gson().fromJson(docs.toString(), documentList);
        }
    }

    /**
     * The shared instance starts empty, so documents can be added before any server response.
     */
    public static LifeProof getInstance() {
        if (instance == null)
            instance = new LifeProof();
        return instance;
    }

    public static void setInstance(LifeProof lifeProof) {
        instance = lifeProof;
    }

    /**
     * Keeps at most one document per type: an earlier entry of the same type is replaced, and the
     * new document goes to the end.
     */
    public void addDocument(Document document) {
        if (documents == null)
            documents = new ArrayList<>();

        for (int i = 0; i < documents.size(); i++) {
            if (documents.get(i).getDocumentTypeId() == document.getDocumentTypeId()) {
                documents.remove(i);
                break;
            }
        }
        documents.add(document);
    }

    public ArrayList<Document> getDocuments() {
        if (documents == null)
            documents = new ArrayList<>();
        return documents;
    }
}
