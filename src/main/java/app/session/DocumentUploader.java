/*
 * Builds JSON requests for the signed-in session, posts each to a fixed endpoint and returns the
 * reply parsed as a JSONObject. One shared instance, built from the first Context passed to
 * getInstance, serves every call. Each method reads a fresh auth token through SessionManager,
 * adds the fields its endpoint needs and calls CertificateLoader.reportSavedList before handing
 * the body to HttpRequests.httpPostSimple. A reply that is not a JSON object surfaces as
 * JSONException.
 */
package app.session;

import android.content.Context;

import app.model2.Document;
import app.model2.LifeProof;
import app.network.HttpRequests;
import com.utils.AppUtils;
import com.utils.AppUtils.DocumentType;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentUploader {

    public static DocumentUploader instance;
    private Context context;

    private DocumentUploader(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their Context argument and return the instance built from the first one.
     */
    public static DocumentUploader getInstance(Context context) {
        if (instance == null) {
            instance = new DocumentUploader(context);
        }
        return instance;
    }

    /**
     * Sends the image of the document in lifeProof whose type id equals documentType's code.
     * JSONObject.put replaces an existing key, so if two documents match, the later one in the
     * list is sent. If none match, the body has no Img_base64 field at all.
     */
    public JSONObject sendDocumentWithImage(LifeProof lifeProof, DocumentType documentType)
            throws JSONException {
        final JSONObject authToken = new SessionManager(context).getAuthToken().toJson();
        final JSONObject sendData = new JSONObject();
        sendData.put("AuthenticationToken", authToken);
        sendData.put("TipoDocumentacaoCredenciamentoId", documentType.getCode());
        for (Document doc : lifeProof.getDocuments()) {
            if (doc.getDocumentTypeId() == documentType.getCode()) {
                sendData.put("Img_base64", doc.getImage());
            }
        }

        CertificateLoader.reportSavedList(context);
        final String response = HttpRequests.httpPostSimple(AppUtils.DOCUMENT_IMAGE_URL, sendData.toString());
        return new JSONObject(response);

    }

    /**
     * Takes the type id and image straight from the given document, so no search of a list is
     * needed.
     */
    public JSONObject sendDocumentImage(Document document)
            throws JSONException {
        final JSONObject authToken = new SessionManager(context).getAuthToken().toJson();
        final JSONObject sendData = new JSONObject();
        sendData.put("AuthenticationToken", authToken);
        sendData.put("TipoDocumentacaoCredenciamentoId", document.getDocumentTypeId());
        sendData.put("Img_base64", document.getImage());

        CertificateLoader.reportSavedList(context);
        final String response = HttpRequests.httpPostSimple(AppUtils.DOCUMENT_IMAGE_URL, sendData.toString());
        return new JSONObject(response);
    }

    /**
     * Posts only the token and the image to PHOTO_URL; the document's type id is not included.
     */
    public JSONObject sendPhoto(Document document)
            throws JSONException {
        final JSONObject authToken = new SessionManager(context).getAuthToken().toJson();
        final JSONObject sendData = new JSONObject();
        sendData.put("AuthenticationToken", authToken);
        sendData.put("Img_base64", document.getImage());

        CertificateLoader.reportSavedList(context);
        final String response = HttpRequests.httpPostSimple(AppUtils.PHOTO_URL, sendData.toString());
        return new JSONObject(response);
    }

    /**
     * Picks the SELFIE image out of lifeProof, with the same rules as above: the last SELFIE
     * document wins, and none leaves Img_base64 out.
     */
    public JSONObject sendPhotos(LifeProof lifeProof) throws JSONException {
        final JSONObject authToken = new SessionManager(context).getAuthToken().toJson();
        final JSONObject sendData = new JSONObject();
        sendData.put("AuthenticationToken", authToken);
        for (Document doc : lifeProof.getDocuments()) {
            if (doc.getDocumentTypeId() == DocumentType.SELFIE.getCode()) {
                sendData.put("Img_base64", doc.getImage());
            }
        }

        CertificateLoader.reportSavedList(context);
        final String response = HttpRequests.httpPostSimple(AppUtils.PHOTO_URL, sendData.toString());
        return new JSONObject(response);

    }

    /**
     * The body holds only the auth token; fetchData differs only in posting to DATA_URL.
     */
    public JSONObject fetchStatus()
            throws JSONException {
        final JSONObject authToken = new SessionManager(context).getAuthToken().toJson();
        final JSONObject sendData = new JSONObject();
        sendData.put("AuthenticationToken", authToken);

        CertificateLoader.reportSavedList(context);

        final String response = HttpRequests.httpPostSimple(AppUtils.STATUS_URL, sendData.toString());
        return new JSONObject(response);
    }

    public JSONObject fetchData()
            throws JSONException {
        final JSONObject authToken = new SessionManager(context).getAuthToken().toJson();
        final JSONObject sendData = new JSONObject();
        sendData.put("AuthenticationToken", authToken);

        CertificateLoader.reportSavedList(context);

        final String response = HttpRequests.httpPostSimple(AppUtils.DATA_URL, sendData.toString());
        return new JSONObject(response);
    }

    /**
     * Gives each document type its own field: front, back and video go to Img_doc_frente,
     * Img_doc_verso and Video_prova, all read from getImage. Other types are skipped. For example,
     * a list of front, selfie, back yields the token plus Img_doc_frente and Img_doc_verso, with
     * no Video_prova.
     */
    public JSONObject sendDocumentFiles(LifeProof lifeProof)
            throws JSONException {
        final JSONObject authToken = new SessionManager(context).getAuthToken().toJson();
        final JSONObject sendData = new JSONObject();
        sendData.put("AuthenticationToken", authToken);

        for (Document doc : lifeProof.getDocuments()) {
            if (doc.getDocumentTypeId() == DocumentType.DOCUMENTO_FRENTE.getCode()) {
                sendData.put("Img_doc_frente", doc.getImage());
            } else if (doc.getDocumentTypeId() == DocumentType.DOCUMENTO_VERSO.getCode()) {
                sendData.put("Img_doc_verso", doc.getImage());
            } else if (doc.getDocumentTypeId() == DocumentType.VIDEO.getCode()) {
                sendData.put("Video_prova", doc.getImage());
            }
        }

        CertificateLoader.reportSavedList(context);
        final String response = HttpRequests.httpPostSimple(AppUtils.DOCUMENT_FILES_URL, sendData.toString());
        return new JSONObject(response);
    }

}
