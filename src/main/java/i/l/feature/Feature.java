/*
 * Maps one feature entry from JSON: its id, name, active flag, group id, deep link and an optional
 * product id. Only the feature id is exposed through a getter.
 */
package i.l.feature;

import com.google.gson.annotations.SerializedName;

public class Feature {

    @SerializedName("funcionalidadeId")
    private int featureId;
    @SerializedName("funcionalidade")
    private String featureName;
    @SerializedName("indAtivo")
    private String activeIndicator;
    @SerializedName("grupoFuncionalidadeId")
    private int featureGroupId;
    @SerializedName("deepLink")
    private String deepLink;
    /**
     * Boxed, so an absent productId stays null rather than becoming 0.
     */
    @SerializedName("produtoId")
    private Integer productId;

    public int getFeatureId() {
        return featureId;
    }

}
