/*
 * Holds a pendency's external id, phase and automatic-confirmation flag, mapped by Gson from the
 * SerializedName keys; only the phase can change after creation.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

public class Pendency {

    @SerializedName("idExterno")
    String externalId;
    @SerializedName("fasePendencia")
    String phase;
    @SerializedName("isConfirmacaoAutomatica")
    boolean autoConfirmed;

    /**
     * Package-private, so code outside app.model2 builds instances through create.
     */
    Pendency(String externalId, String phase, boolean autoConfirmed) {
        this.externalId = externalId;
        this.phase = phase;
        this.autoConfirmed = autoConfirmed;
    }

    public static Pendency create(String externalId, String phase, boolean autoConfirmed) {
        return new Pendency(externalId, phase, autoConfirmed);
    }

    public String getPhase() {
        return phase;
    }

    public String getExternalId() {
        return externalId;
    }

    public boolean isAutoConfirmed() {
        return autoConfirmed;
    }

    /**
     * This is the only mutator; externalId and autoConfirmed stay as they were created.
     */
    public void setPhase(String newPhase) {
        this.phase = newPhase;
    }
}
