/*
 * Describes an uploaded document, read and written by Gson under the JSON keys in the annotations.
 * The two typed constructors give the document type and the credentialing type the same value. The
 * one-argument form leaves the image and the blob name null.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

public class Document {
    @SerializedName("tipoDocumentacaoId")
    private int documentTypeId;
    @SerializedName("tipoDocumentacaoCredenciamentoId")
    private int credentialingTypeId;
    @SerializedName("nomeArquivoBlob")
    private String blobName;
    @SerializedName("imgDocumento")
    private String image;

    /**
     * Leaves every field at its default, so Gson can build the object and then fill it from JSON.
     */
    public Document() {
    }

    public String getImage() {
        return image;
    }

    public String getBlobName() {
        return blobName;
    }

    public int getCredentialingTypeId() {
        return credentialingTypeId;
    }

    public int getDocumentTypeId() {
        return documentTypeId;
    }

    public Document(int documentType, String image) {
        this.documentTypeId = documentType;
        this.image = image;
        this.credentialingTypeId = documentType;
    }

    public Document(int documentType) {
        this.documentTypeId = documentType;
        this.credentialingTypeId = documentType;
    }

}
