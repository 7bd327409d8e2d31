/*
 * Models a subscriber of a subscription and fetches and parses a subscription's dependents from a
 * server. The fetchDependents overloads fill each missing filter with -1 and end in
 * fetchDependentsForRule, which wraps the session's CfgToken and CfgAccessToken plus any set
 * filters in a JSON body, posts it and returns the reply as a JSONObject. parseDependents takes
 * that reply: on Status 0 it turns each Assinantes entry into a new instance, otherwise it shows
 * an error dialog and returns an empty list. Instances travel between components as Parcelables.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import lombok.SneakyThrows;

public class SubscriptionSubscriber implements Parcelable {
    private String cancellationDate;


    private int subscriptionId;
    /**
     * Dates, document and phone are kept as the strings the server sends; nothing here parses or
     * checks them.
     */
    private String inclusionDate, productDescription, name, document, birthDate, phoneNumber, email;
    private int partnerId, productId, ruleId,statusId;
    private double value;
    private boolean titular;


    private String nextChargeDate = null;
    public SubscriptionSubscriber() {
    }
    /**
     * Fills only the five contact fields; subscriptionId and the other ints stay 0, value 0.0,
     * titular false and the remaining strings null.
     */
    public static SubscriptionSubscriber partial(String name,
                                                 String document,
                                                 String birthDate,
                                                 String phoneNumber,
                                                 String email){
        return new SubscriptionSubscriber(name,document,birthDate,phoneNumber,email);
    }

    /**
     * Calls the chain with partner, product and rule all -1, so the body carries only the auth
     * tokens.
     */
    public static JSONObject fetchDependents(Context context){
        return fetchDependentsForPartnerProduct(context, -1, -1);
    }

    /**
     * Example: partnerId 7 gives a body with AuthenticationToken and ParceiroId 7, with ProdutoId
     * and RegraAssinaturaId left out.
     */
    public static JSONObject fetchDependentsForPartner(Context context, int partnerId){
        return fetchDependentsForPartnerProduct(context, partnerId, -1);
    }

    public static JSONObject fetchDependentsForPartnerProduct(Context context, int partnerId, int productId){
        return fetchDependentsForRule(context, partnerId, productId, -1);
    }

    /**
     * Lombok's SneakyThrows lets the checked Exception thrown in the catch block leave without a
     * throws clause, so the compiler never makes callers handle it; they must catch Exception
     * themselves.
     */
    @SneakyThrows
    public static JSONObject fetchDependentsForRule(Context context, int partnerId, int productId, int ruleId){
        try {
            SessionManager sessionManager = new SessionManager(context);

            String cfgToken = sessionManager.getTokensMap().get("CfgToken");
            String cfgAccessToken = sessionManager.getTokensMap().get("CfgAccessToken");

            JSONObject obj = new JSONObject();

            JSONObject jDataObjParams1 = new JSONObject();

            // Same Token and AccessToken shape as AuthCredentials.toJson, nested below under
            // AuthenticationToken.
            jDataObjParams1.put("Token", cfgToken);
            jDataObjParams1.put("AccessToken",cfgAccessToken);

            obj.put("AuthenticationToken",jDataObjParams1);

            // -1 means the filter is not sent
            if(productId != -1){
                obj.put("ProdutoId", productId);
            }

            if(partnerId != -1){
                obj.put("ParceiroId", partnerId);
            }

            if(ruleId != -1){
                obj.put("RegraAssinaturaId", ruleId);
            }

            // The body is sent as the JSON text of obj to the fixed dependents URL from AppUtils.
            String url = AppUtils.URL_GET_ASSINATURAS_DEPENDENTES;
            CertificateLoader.reportSavedList(context);
            String respostaServidors = HttpRequests.httpPostSimple(url, obj.toString());

            // The reply must be a JSON object; any other body makes this constructor throw
            // JSONException, which the catch below turns into a plain Exception.
            return new JSONObject(respostaServidors);
        }catch (Exception e){
            // Every failure in the try block is logged with a fixed tag and rethrown as a new
            // Exception carrying only the message, without the original as its cause; a null
            // message becomes a fixed Portuguese text.
            CrashlyticsLogger.logExceptionWithMessage(e,"AssinaturaAssinanteGetAssinaturasDependentes");
            throw new Exception(e.getMessage() == null ? "erro ao executar GetAssinaturasDependentes " :e.getMessage());

        }

    }


    /**
     * Argument order matches the full constructor one to one; swapping two ints or two strings
     * still compiles but mixes up fields.
     */
    public static SubscriptionSubscriber create(
            int subscriptionId,
            String inclusionDate,
            String productDescription,
            String name,
            String document,
            String birthDate,
            String phoneNumber,
            String email,
            int partnerId,
            int productId,
            int ruleId,
            int statusId,
            double value,
            boolean titular,
            String nextChargeDate,
            String cancellationDate
            ) {
        return new SubscriptionSubscriber(
                subscriptionId,
                inclusionDate,
                productDescription,
                name,
                document,
                birthDate,
                phoneNumber,
                email,
                partnerId,
                productId,
                ruleId,
                statusId,
                value,
                titular,
                nextChargeDate,
                cancellationDate);
    }

    /**
     * Expects the JSON returned by fetchDependentsForRule. Status and Mensagem are read with
     * throwing getters, so a reply missing either throws JSONException before any entry is read,
     * even on success.
     */
    public ArrayList<SubscriptionSubscriber> parseDependents(final Context context, JSONObject jDataObjRetorno) throws JSONException {
        final ArrayList<SubscriptionSubscriber> subscriptionSubscribers = new ArrayList<>();

        int Status =jDataObjRetorno.getInt("Status");

        String mensagem =jDataObjRetorno.getString("Mensagem");
        String mensagemErrro = null;
        // Status 0 is the only success case; any other value takes the error branch.
        if(Status == 0){

            JSONArray jArray = jDataObjRetorno.getJSONArray("Assinantes");

            // Every key of every entry is read with a throwing getter, so one missing or wrongly
            // typed key aborts the whole parse and the entries built so far are lost.
            for (int i = 0; i < jArray.length(); i++) {
                // Each entry is first written into this object's own fields and then copied into a
                // new instance, so afterwards the receiver holds the last entry's data; an empty
                // array leaves it as it was.
                this.subscriptionId = jArray.getJSONObject(i).getInt("AssinaturaId");
                this.inclusionDate = jArray.getJSONObject(i).getString("DataInclusaoAssinatura");
                this.birthDate = jArray.getJSONObject(i).getString("DataNascimento");
                this.productDescription = jArray.getJSONObject(i).getString("DescricaoProduto");
                this.document = jArray.getJSONObject(i).getString("Documento");
                this.email = jArray.getJSONObject(i).getString("Email");
                this.name = jArray.getJSONObject(i).getString("Nome");
                this.phoneNumber = jArray.getJSONObject(i).getString("NumeroTelefone");
                this.partnerId = jArray.getJSONObject(i).getInt("ParceiroId");
                this.productId = jArray.getJSONObject(i).getInt("ProdutoId");
                this.ruleId = jArray.getJSONObject(i).getInt("RegraAssinaturaId");
                this.statusId = jArray.getJSONObject(i).getInt("StatusAssinaturaId");
                this.value = jArray.getJSONObject(i).getDouble("Valor");
                this.titular = jArray.getJSONObject(i).getBoolean("IndTitular");
                this.nextChargeDate = jArray.getJSONObject(i).getString("DataProximaCobranca");
                this.cancellationDate = jArray.getJSONObject(i).getString("DataAgendamentoCancelamento");
                // create copies the values just read, so each list element stays independent of
                // later writes to this object's fields.
                subscriptionSubscribers.add(
                        SubscriptionSubscriber.create(
                                subscriptionId,
                                inclusionDate,
                                productDescription,
                                name,
                                document,
                                birthDate,
                                phoneNumber,
                                email,
                                partnerId,
                                productId,
                                ruleId,
                                statusId,
                                value,
                                titular,
                                nextChargeDate,
                                cancellationDate
                        ));


            }
        }else {
            // Stays -1 when the reply has no ErroId key.
            int ErroId = -1;
            if(jDataObjRetorno.has("ErroId")){
                ErroId = jDataObjRetorno.getInt("ErroId");
            }
            if(mensagem != null){
                mensagemErrro = mensagem;
            }
            else{
                mensagemErrro = "Não foi possivel carregar os dependentes dessa assinatura. Tente Novamente.\"";

            }
            // The dialog gets the raw Status and ErroId with the message, then the same message is
            // logged; the list returned from this branch is empty, just as for a success with no
            // entries.
            DialogHelper.showErrorWithIcon(context, Status, mensagemErrro, ErroId);
            Log.i("AssinaturaAssinante",mensagemErrro);
        }


        return subscriptionSubscribers;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public String getCancellationDate() {
        return cancellationDate;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getNextChargeDate() {
        return nextChargeDate;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getDocument() {
        return document;
    }

    public String getEmail() {
        return email;
    }

    public boolean isTitular() {
        return titular;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public int getProductId() {
        return productId;
    }

    public int getRuleId() {
        return ruleId;
    }

    public int getStatusId() {
        return statusId;
    }

    public double getValue() {
        return value;
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout; the Parcel constructor reads the same sixteen
        // fields in the same order, so any change must be made on both sides.
        dest.writeInt(this.subscriptionId);
        dest.writeString(this.inclusionDate);
        dest.writeString(this.productDescription);
        dest.writeString(this.name);
        dest.writeString(this.document);
        dest.writeString(this.birthDate);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.email);
        dest.writeInt(this.partnerId);
        dest.writeInt(this.productId);
        dest.writeInt(this.ruleId);
        dest.writeInt(this.statusId);
        dest.writeDouble(this.value);
        // titular goes in as one byte, 1 or 0; the read side treats any non-zero byte as true.
        dest.writeByte((byte) (this.titular ? 1 : 0));
        dest.writeString(this.nextChargeDate);
        dest.writeString(this.cancellationDate);
    }

    protected SubscriptionSubscriber(Parcel in) {
        this.subscriptionId = in.readInt();
        this.inclusionDate = in.readString();
        this.productDescription = in.readString();
        this.name = in.readString();
        this.document = in.readString();
        this.birthDate = in.readString();
        this.phoneNumber = in.readString();
        this.email = in.readString();
        this.partnerId = in.readInt();
        this.productId = in.readInt();
        this.ruleId = in.readInt();
        this.statusId = in.readInt();
        this.value = in.readDouble();
        this.titular = in.readByte() != 0;
        this.nextChargeDate = in.readString();
        this.cancellationDate = in.readString();
    }

    public static final Creator<SubscriptionSubscriber> CREATOR = new Creator<SubscriptionSubscriber>() {
        @Override
        public SubscriptionSubscriber createFromParcel(Parcel source) {
            return new SubscriptionSubscriber(source);
        }

        @Override
        public SubscriptionSubscriber[] newArray(int size) {
            return new SubscriptionSubscriber[size];
        }
    };

    /**
     * Backs partial; see there for which fields stay at their defaults.
     */
    public SubscriptionSubscriber(String name,
                                  String document,
                                  String birthDate,
                                  String phoneNumber,
                                  String email) {


        this.name = name;
        this.document = document;
        this.birthDate = birthDate;
        this.phoneNumber = phoneNumber;
        this.email = email;

    }



    public SubscriptionSubscriber(int subscriptionId,
                                  String inclusionDate,
                                  String productDescription,
                                  String name,
                                  String document,
                                  String birthDate,
                                  String phoneNumber,
                                  String email,
                                  int partnerId,
                                  int productId,
                                  int ruleId,
                                  int statusId,
                                  double value,
                                  boolean titular,
                                  String nextChargeDate,
                                  String cancellationDate) {

        this.subscriptionId = subscriptionId;
        this.inclusionDate = inclusionDate;
        this.productDescription = productDescription;
        this.name = name;
        this.document = document;
        this.birthDate = birthDate;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.partnerId = partnerId;
        this.productId = productId;
        this.ruleId = ruleId;
        this.statusId = statusId;
        this.value = value;
        this.titular = titular;
        this.nextChargeDate = nextChargeDate;
        this.cancellationDate = cancellationDate;


    }

}
