package app.model2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;
import com.utils.AppUtils;

/**
 * A country for international phone recharge, then the operator and values found for a number in
 * it. The screen fills the setters from reply keys of other names, and reads them back the same
 * way.
 */
public class InternationalRecharge {

    private String countryCode;
    private String flagUrl;
    private String countryName;
    private String currency;
    private String operator;
    private String label;
    private String note;
    private String description;
    private double rate;
    private String phoneNumber;
    private ArrayList<ResultMessage> values;

    public InternationalRecharge() {

    }

    public InternationalRecharge(String countryCode, String flagUrl, String countryName) {
        this.countryCode = countryCode;
        this.flagUrl = flagUrl;
        this.countryName = countryName;
    }

    /**
     * Lists the countries served ("Paises"). Exceptions are not wrapped, so callers can react to
     * an SSLPeerUnverifiedException.
     */
    public static JSONObject fetchCountries(Context context) throws Exception {
        JSONObject json = authenticationJson(context);
        CertificateLoader.reportSavedList(context);
        String response = HttpRequests.httpPostSimple(AppUtils.URL_GET_LISTA_PAISES, json.toString());
        return new JSONObject(response);
    }

    /**
     * Asks for the operator and the recharge values ("Dados") of a phone number in a country.
     */
    public static JSONObject fetchInternationalValues(Context context, String countryCode, String phoneNumber) throws Exception {
        JSONObject json = authenticationJson(context);
        json.put("CodigoPais", countryCode);
        json.put("NumeroTelefone", phoneNumber);
        CertificateLoader.reportSavedList(context);
        String response = HttpRequests.httpPostSimple(AppUtils.URL_CONSULTA_VALORES_INTERNACIONAIS, json.toString());
        return new JSONObject(response);
    }

    private static JSONObject authenticationJson(Context context) throws Exception {
        HashMap<String, String> tokens = new SessionManager(context).getTokensMap();
        JSONObject oAuth = new JSONObject();
        oAuth.put("Token", Integer.parseInt(tokens.get("CfgToken")));
        oAuth.put("AccessToken", tokens.get("CfgAccessToken"));
        JSONObject json = new JSONObject();
        json.put("AuthenticationToken", oAuth);
        return json;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getOperator() {
        return operator;
    }

    public String getLabel() {
        return label;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public ArrayList<ResultMessage> getValues() {
        return values;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setValues(ArrayList<ResultMessage> values) {
        this.values = values;
    }
}
