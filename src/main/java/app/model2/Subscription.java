/*
 * Models a subscription product and fetches the user's subscription list from the server.
 * requestSubscriptions builds an authenticated POST body with optional product, partner and
 * active-only filters and returns the parsed reply. parseSubscriptions then turns that reply into
 * one Subscription per entry of ProdutosAssinatura, or shows an error dialog when Status is
 * nonzero. Parsing reuses the receiving instance's fields as scratch space, so after a call that
 * instance holds the last product's values. Instances also travel between Android components as
 * Parcelables through CREATOR.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.DialogHelper;
import app.session.SessionManager;
import app.session.CertificateLoader;
import app.network.HttpRequests;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

public class Subscription implements Parcelable {

    private String nextBillingDate = null;
    private boolean hasSubscription = false;
    /**
     * An id of -1 marks a value that was never parsed or passed in.
     */
    private int partnerId = -1;
    private int productId = -1;
    private int ruleId = -1;
    /**
     * subscriptionValue, periodicityId and statusId have no initializer, so they start at 0 or
     * 0.0.
     */
    private double subscriptionValue;
    private int periodicityId;
    private String periodicity = null;
    private String title = null;
    private String additionalInfo = null;
    private String termsOfUse = null;
    private boolean allowsDependent = false;
    private int subscriberCount = 0;
    private String auxiliaryTitle = null;
    private String auxiliaryDescription = null;
    private String cancellationDate;
    private int statusId;

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    /**
     * Static factory that forwards all seventeen values, in order, to the full constructor;
     * parseSubscriptions uses it once per product.
     */
    public static Subscription create(String nextBillingDate, boolean hasSubscription, int partnerId,
                                      int productId, int ruleId, double subscriptionValue,
                                      int periodicityId, String periodicity, String title,
                                      String additionalInfo, String termsOfUse, boolean allowsDependent,
                                      int subscriberCount, String auxiliaryTitle, String auxiliaryDescription,
                                      String cancellationDate, int statusId) {
        return new Subscription(nextBillingDate, hasSubscription, partnerId, productId, ruleId,
                subscriptionValue, periodicityId, periodicity, title, additionalInfo,
                termsOfUse, allowsDependent, subscriberCount, auxiliaryTitle, auxiliaryDescription,
                cancellationDate, statusId);
    }

    /**
     * Sends no filters: -1 for the product and partner and false for active-only leave all three
     * keys out.
     */
    public static JSONObject fetchSubscriptions(Context context) {
        return requestSubscriptions(context, -1, -1, false);
    }

    /**
     * The argument is passed as the partner id, not the product id, so only ParceiroId is sent.
     */
    public static JSONObject fetchSubscriptionsByProduct(Context context, int partnerId) {
        return requestSubscriptions(context, -1, partnerId, false);
    }

    /**
     * Passing true adds IndAssinaturasAtivas: true to the body; passing false omits the key rather
     * than sending false.
     */
    public static JSONObject fetchSubscriptionsWithInactive(Context context, boolean onlyActive) {
        return requestSubscriptions(context, -1, -1, onlyActive);
    }

    /**
     * Each filter is added only when it differs from its unset value, which is -1 for the ids and
     * false for onlyActive. For example, (context, 5, -1, false) sends only AuthenticationToken
     * and ProdutoId: 5.
     */
    public static JSONObject requestSubscriptions(Context context, int productId, int partnerId, boolean onlyActive) {
        try {
            JSONObject responseJson;
            SessionManager sessionManager = new SessionManager(context);
            String token = sessionManager.getTokensMap().get("CfgToken");
            String accessToken = sessionManager.getTokensMap().get("CfgAccessToken");
            JSONObject authObject = new JSONObject();
            authObject.put("Token", token);
            authObject.put("AccessToken", accessToken);
            JSONObject body = new JSONObject();
            body.put("AuthenticationToken", authObject);
            if (productId != -1) {
                body.put("ProdutoId", productId);
            }
            if (partnerId != -1) {
                body.put("ParceiroId", partnerId);
            }
            if (onlyActive) {
                body.put("IndAssinaturasAtivas", onlyActive);
            }
            // Runs before the post on every call, as in the other request builders in this
            // package.
            CertificateLoader.reportSavedList(context);

            String httpResponseString = HttpRequests.httpPostSimple(AppUtils.subscriptionsUrl, body.toString());
            // A reply that is not a JSON object throws here and reaches the catch block.
            responseJson = new JSONObject(httpResponseString);
            return responseJson;
        } catch (Exception error) {
            // Unlike the other request methods here, a failure is logged and then propagated, so
            // callers get an exception instead of null.
            CrashlyticsLogger.logExceptionWithMessage(error, "AssinaturaGetAssinaturasUsuario: ");

            // Rethrown as is, so the SSLPeerUnverifiedException checks in the callers match.
            throw rethrow(error);
        }
    }

    public double getSubscriptionValue() {
        return subscriptionValue;
    }

    /**
     * Needs a non-null response that carries Status and Mensagem; a missing key throws
     * JSONException to the caller. Status 0 yields one Subscription per array entry, in array
     * order; any other status shows a dialog and yields an empty list.
     */
    public ArrayList<Subscription> parseSubscriptions(Context context, JSONObject response)
            throws JSONException {
        ArrayList<Subscription> result = new ArrayList<>();
        // Status is read twice: once as a flag and once as the code passed to the dialog.
        Boolean isResponseOk = response.getInt("Status") == 0;
        int code = response.getInt("Status");
        // Read before the status check, so Mensagem must be present even on success.
        String message = response.getString("Mensagem");
        if (isResponseOk) {
            JSONArray products = response.getJSONArray("ProdutosAssinatura");
            for (int i = 0; i < products.length(); i++) {
                // Required keys use getString, getBoolean, getInt or getDouble, which throw if the
                // key is missing, so one incomplete entry aborts the whole parse and no partial
                // list is returned.
                this.nextBillingDate = products.getJSONObject(i).getString("DataProximaCobranca");
                this.hasSubscription = products.getJSONObject(i).getBoolean("PossuiAssinatura");
                this.productId = products.getJSONObject(i).getInt("ProdutoId");
                this.partnerId = products.getJSONObject(i).getInt("ParceiroId");
                this.ruleId = products.getJSONObject(i).getInt("RegraAssinaturaId");
                this.subscriptionValue = products.getJSONObject(i).getDouble("Valor");
                // Optional fields are read only when the key is present, and are cleared otherwise
                // so a value from an earlier product is not carried over.
                if (products.getJSONObject(i).has("Periodicidade")) {
                    this.periodicity = products.getJSONObject(i).getString("Periodicidade");
                } else { this.periodicity = null; }
                if (products.getJSONObject(i).has("TituloProdutoAssinatura")) {
                    this.title = products.getJSONObject(i).getString("TituloProdutoAssinatura");
                } else { this.title = null; }
                if (products.getJSONObject(i).has("InformacaoAdicional")) {
                    this.additionalInfo = products.getJSONObject(i).getString("InformacaoAdicional");
                } else { this.additionalInfo = null; }
                if (products.getJSONObject(i).has("TermoUso")) {
                    this.termsOfUse = products.getJSONObject(i).getString("TermoUso");
                } else { this.termsOfUse = null; }
                // PeriodicidadeId, PermiteAssinaturaDependente and QtdAssinantes are required too,
                // unlike the optional fields around them.
                this.periodicityId = products.getJSONObject(i).getInt("PeriodicidadeId");
                this.allowsDependent = products.getJSONObject(i).getBoolean("PermiteAssinaturaDependente");
                this.subscriberCount = products.getJSONObject(i).getInt("QtdAssinantes");
                if (products.getJSONObject(i).has("TituloAuxiliar")) {
                    this.auxiliaryTitle = products.getJSONObject(i).getString("TituloAuxiliar");
                } else { this.auxiliaryTitle = null; }
                if (products.getJSONObject(i).has("DescricaoAuxiliar")) {
                    this.auxiliaryDescription = products.getJSONObject(i).getString("DescricaoAuxiliar");
                } else { this.auxiliaryDescription = null; }
                if (products.getJSONObject(i).has("DataAgendamentoCancelamento")) {
                    this.cancellationDate = products.getJSONObject(i).getString("DataAgendamentoCancelamento");
                } else { this.cancellationDate = null; }
                // StatusAssinaturaId is read as an int when present and otherwise left at the
                // field's default.
                if (products.getJSONObject(i).has("StatusAssinaturaId")) {
                    // When StatusAssinaturaId is absent, the else branch sets 0, so no earlier
                    // product's status carries over.
                    this.statusId = products.getJSONObject(i).getInt("StatusAssinaturaId");
                } else { this.statusId = 0; }
                // The new object copies the current field values, so later iterations that
                // overwrite this instance's fields do not change entries already added.
                Subscription subscription = create(nextBillingDate,
                        hasSubscription, partnerId, productId, ruleId, subscriptionValue, periodicityId,
                        periodicity, title, additionalInfo, termsOfUse, allowsDependent, subscriberCount,
                        auxiliaryTitle, auxiliaryDescription, cancellationDate, statusId);
                result.add(subscription);
            }
        } else {
            // ErroId is optional; -1 is passed to the dialog when it is absent.
            int error = -1;
            if (response.has("ErroId")) {
                error = response.getInt("ErroId");
            }
            if (!message.equalsIgnoreCase(null)) {
                DialogHelper.showErrorWithIcon(context, code, message, error);
            } else {
                DialogHelper.showErrorWithIcon(context, code, "Não foi possivel carregar os serviços desse produto. Tente Novamente.\"", error);
            }
        }
        // Returns an empty list both for an error status and for a successful reply with an empty
        // array.
        return result;
    }

    /**
     * Null when DataAgendamentoCancelamento was absent from the reply.
     */
    public String getCancellationDate() {
        return this.cancellationDate;
    }

    public String getNextBillingDate() {
        return this.nextBillingDate;
    }

    public String getAuxiliaryDescription() {
        return this.auxiliaryDescription;
    }

    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    public int getPartnerId() {
        return this.partnerId;
    }

    public String getPeriodicity() {
        return this.periodicity;
    }

    public int getPeriodicityId() {
        return this.periodicityId;
    }

    public boolean isAllowsDependent() {
        return this.allowsDependent;
    }

    public boolean hasSubscription() {
        return this.hasSubscription;
    }

    public int getProductId() {
        return this.productId;
    }

    public int getSubscriberCount() {
        return this.subscriberCount;
    }

    public int getRuleId() {
        return this.ruleId;
    }

    /**
     * 0 when the reply lacked StatusAssinaturaId.
     */
    public int getStatusId() {
        return this.statusId;
    }

    public String getTermsOfUse() {
        return this.termsOfUse;
    }

    public String getAuxiliaryTitle() {
        return this.auxiliaryTitle;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Empty instance that serves as the receiver for parseSubscriptions; its ids start at -1.
     */
    public Subscription() {
    }

    /**
     * Assigns every field directly with no validation; null strings and -1 ids are kept as given.
     */
    public Subscription(String nextBillingDate, boolean hasSubscription, int partnerId, int productId,
                        int ruleId, double subscriptionValue, int periodicityId, String periodicity,
                        String title, String additionalInfo, String termsOfUse, boolean allowsDependent,
                        int subscriberCount, String auxiliaryTitle, String auxiliaryDescription,
                        String cancellationDate, int statusId) {
        this.nextBillingDate = nextBillingDate;
        this.hasSubscription = hasSubscription;
        this.partnerId = partnerId;
        this.productId = productId;
        this.ruleId = ruleId;
        this.subscriptionValue = subscriptionValue;
        this.periodicityId = periodicityId;
        this.periodicity = periodicity;
        this.title = title;
        this.additionalInfo = additionalInfo;
        this.termsOfUse = termsOfUse;
        this.allowsDependent = allowsDependent;
        this.subscriberCount = subscriberCount;
        this.auxiliaryTitle = auxiliaryTitle;
        this.auxiliaryDescription = auxiliaryDescription;
        this.cancellationDate = cancellationDate;
        this.statusId = statusId;
    }

    /**
     * Reads in the same order that writeToParcel writes: five strings, a boolean byte, four ints,
     * the double value, a boolean byte, an int, three strings and the status int. This order
     * differs from the field declarations, so both methods must change together.
     */
    protected Subscription(Parcel in) {
        nextBillingDate = in.readString();
        periodicity = in.readString();
        title = in.readString();
        additionalInfo = in.readString();
        termsOfUse = in.readString();
        // Any nonzero byte reads back as true; writeToParcel writes 1 or 0.
        hasSubscription = in.readByte() != 0;
        partnerId = in.readInt();
        productId = in.readInt();
        ruleId = in.readInt();
        periodicityId = in.readInt();
        subscriptionValue = in.readDouble();
        allowsDependent = in.readByte() != 0;
        subscriberCount = in.readInt();
        auxiliaryTitle = in.readString();
        auxiliaryDescription = in.readString();
        cancellationDate = in.readString();
        statusId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nextBillingDate);
        dest.writeString(periodicity);
        dest.writeString(title);
        dest.writeString(additionalInfo);
        dest.writeString(termsOfUse);
        dest.writeByte((byte) (hasSubscription ? 1 : 0));
        dest.writeInt(partnerId);
        dest.writeInt(productId);
        dest.writeInt(ruleId);
        dest.writeInt(periodicityId);
        dest.writeDouble(subscriptionValue);
        dest.writeByte((byte) (allowsDependent ? 1 : 0));
        dest.writeInt(subscriberCount);
        dest.writeString(auxiliaryTitle);
        dest.writeString(auxiliaryDescription);
        dest.writeString(cancellationDate);
        dest.writeInt(statusId);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast is erased at run time,
        // so the original exception, checked or not, propagates unchanged and keeps its type for
        // instanceof checks. The declared RuntimeException return never happens; it lets callers
        // write throw rethrow(e) so the compiler sees that branch end.
        throw (T) thrown;
    }
}
