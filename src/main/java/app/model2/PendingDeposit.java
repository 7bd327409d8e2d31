/*
 * Fetches, requests and creates pending deposits through the server API, and models each deposit
 * as a Parcelable. The three static calls each read the token pair from SessionManager, call
 * CertificateLoader.reportSavedList and then post JSON. The first two wrap the pair as
 * AuthenticationToken; createDeposit wraps it as oAuth. parseList turns a fetch reply into
 * objects, or shows an error dialog when the reply's Status is not 0.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingDeposit implements Parcelable {
    /**
     * These ids come from the server. parseList stores -1 for bank, status and transaction ids
     * that are 0 or negative.
     */
    private int depositType, bankId, statusId, transactionId;
    private String extra, description, barcodeLine, date, depositStatus, statusReason;
    private double amount;
    /**
     * This is the only field with a Gson name; parseList fills it by running Gson on the nested
     * array, while the other fields are read from JSON by hand.
     */
    @SerializedName("ListaTrackingDepositoPendente")
    private List<DepositTracking> trackings;

    /**
     * Returns null after logging when anything fails, including a missing or non-numeric stored
     * token.
     */
    public static JSONObject fetchPendingDeposits(Context context) {
        try {
            JSONObject oAuth = new JSONObject();
            JSONObject json = new JSONObject();
            SessionManager sessionManager = new SessionManager(context);
            HashMap<String, String> user = sessionManager.getTokensMap();
            oAuth.put("Token", Integer.parseInt(user.get("CfgToken")));
            oAuth.put("AccessToken", user.get("CfgAccessToken"));
            json.put("AuthenticationToken", oAuth);

            CertificateLoader.reportSavedList(context);
            String resp = HttpRequests.httpPostSimple(AppUtils.URL_PENDING_DEPOSITS, json.toString());
            return new JSONObject(resp);
        } catch (Exception e) {
            Log.e("Deposito", e.getMessage());
            return null;
        }
    }

    /**
     * Unlike the fetch method, this rethrows failures as they are. With a null context no request
     * is sent and the empty string fails to parse, so the caller gets an exception.
     */
    public static JSONObject requestDeposits(Context context) throws Exception {
        try {
            JSONObject oAuth = new JSONObject();
            JSONObject json = new JSONObject();

            String resp = "";
            if (context != null) {
                SessionManager sessionManager = new SessionManager(context);
                // Reads the token map twice. The token must be numeric because it is parsed to an
                // int; otherwise the exception is rethrown.
                String mobileToken = sessionManager.getTokensMap().get("CfgToken");
                String accessToken = sessionManager.getTokensMap().get("CfgAccessToken");
                oAuth.put("Token", Integer.parseInt(mobileToken));
                oAuth.put("AccessToken", accessToken);
                json.put("AuthenticationToken", oAuth);
                CertificateLoader.reportSavedList(context);
                resp = HttpRequests.httpPostSimple(AppUtils.URL_REQUEST_DEPOSITS, json.toString());
            }
            return new JSONObject(resp);
        } catch (Exception e) {
            // Reports the failure through CrashlyticsLogger and logcat before rethrowing, so
            // callers still receive the original exception.
            CrashlyticsLogger.logException(e);
            Log.e("Deposito", e.getMessage());
            throw e;
        }
    }

    /**
     * Always sends oAuth and FormaDepositoId, adds Banco only for a nonzero bank code and Valor
     * only for a positive amount. For example, bank 0 and value 0 send just oAuth and
     * FormaDepositoId. Failures are logged and rethrown.
     */
    public static JSONObject createDeposit(Context context, int formaIdDeposito, int codigoBanco, double valor) throws Exception {
        try {
            SessionManager sessionManager = new SessionManager(context);
            String mobileToken = sessionManager.getTokensMap().get("CfgToken");
            String accessToken = sessionManager.getTokensMap().get("CfgAccessToken");
            JSONObject data = new JSONObject();
            JSONObject validationPayload = new JSONObject();
            // Unlike the other two requests, the token goes out as a string and is not parsed to
            // an int, so a non-numeric token does not fail here.
            validationPayload.put("Token", mobileToken);
            validationPayload.put("AccessToken", accessToken);
            data.put("oAuth", validationPayload);
            if (codigoBanco != 0) {
                data.put("Banco", codigoBanco);
            }
            data.put("FormaDepositoId", formaIdDeposito);
            if(valor > 0) {
                data.put("Valor", valor);
            }

            CertificateLoader.reportSavedList(context);
            String resp = HttpRequests.httpPostSimple(AppUtils.URL_CREATE_DEPOSIT, data.toString());
            return new JSONObject(resp);
        } catch (Exception e) {
            Log.e("Deposito", e.getMessage());
            throw e;
        }
    }

    /**
     * Passes its arguments straight to the full constructor, in the same order.
     */
    public static PendingDeposit of(int codigoFormaDeposito, int codigoBanco, double valor, String descricao, String linhaDigitavel, String data, int statusLancamento, int transacaoId, String StatusDeposito, String motivoStatus, List<DepositTracking> trackings) {
        return new PendingDeposit(codigoFormaDeposito, codigoBanco, valor, descricao, linhaDigitavel, data, statusLancamento, transacaoId, StatusDeposito, motivoStatus, trackings);
    }

    /**
     * Uses this instance's fields as scratch space while parsing, so after the call they hold the
     * last entry's values. Returns an empty list for a null reply, for a failed status, or when
     * DepositoPendenteTracking is missing or null. A missing Status or Mensagem key throws
     * JSONException.
     */
    public ArrayList<PendingDeposit> parseList(Context context, JSONObject r) throws JSONException {
        ArrayList<PendingDeposit> result = new ArrayList<>();
        if (r != null) {
            int status = r.getInt("Status");
            String mensagem = r.getString("Mensagem");
            // Status 0 means success; any other value leads to the error dialog instead of
            // parsing.
            boolean success = status == 0;
            if (success) {
                if(r.has("DepositoPendenteTracking") && !r.isNull("DepositoPendenteTracking")) {
                    JSONArray jArray = r.getJSONArray("DepositoPendenteTracking");
                    for (int index = 0; index < jArray.length(); index++) {
                        // Ids of 0 or less become -1: BancoId 0 gives -1, and BancoId 3 stays 3.
                        bankId = (jArray.getJSONObject(index).getInt("BancoId") > 0 ? jArray.getJSONObject(index).getInt("BancoId") : -1);
                        date = jArray.getJSONObject(index).getString("Data");
                        description = jArray.getJSONObject(index).getString("Descricao");
                        barcodeLine = (jArray.getJSONObject(index).getString("LinhaDigitavel") != null ? jArray.getJSONObject(index).getString("LinhaDigitavel") : null);
                        statusId = (jArray.getJSONObject(index).getInt("StatusLancamentoId") > 0 ? jArray.getJSONObject(index).getInt("StatusLancamentoId") : -1);
                        depositType = jArray.getJSONObject(index).getInt("TipoDepositoId");
                        transactionId = (jArray.getJSONObject(index).getInt("TransacaoId") > 0 ? jArray.getJSONObject(index).getInt("TransacaoId") : -1);
                        amount = jArray.getJSONObject(index).getDouble("Valor");
                        depositStatus = jArray.getJSONObject(index).getString("StatusDeposito");
                        statusReason = jArray.getJSONObject(index).getString("MotivoStatus");
                        // The trackings field is cleared for each entry and only filled when the
                        // entry has a list.
                        trackings = null;
                        if(jArray.getJSONObject(index).has("ListaTrackingDepositoPendente") && !jArray.getJSONObject(index).isNull("ListaTrackingDepositoPendente")) {
                            JSONArray jsonTrackings = jArray.getJSONObject(index).getJSONArray("ListaTrackingDepositoPendente");
                            // The anonymous TypeToken subclass keeps the generic type
                            // List<DepositTracking>, so Gson builds DepositTracking items rather
                            // than maps.
                            Type trackingsType = new TypeToken<List<DepositTracking>>(){
                            }.getType();
                            trackings = new Gson().fromJson(jsonTrackings.toString(), trackingsType);
                        }
                        // Each entry becomes a new object, so overwriting the shared fields on the
                        // next pass leaves earlier results unchanged.
                        result.add(of(depositType, bankId, amount, description, barcodeLine, date, statusId, transactionId, depositStatus, statusReason, trackings));
                    }
                }
            } else {
                int erroId = -1;
                // ErroId is optional and stays -1 when it is absent.
                if (r.has("ErroId")) {
                    erroId = r.getInt("ErroId");
                }
                if (!mensagem.equalsIgnoreCase(null)) {
                    DialogHelper.showErrorWithIcon(context, status, mensagem, erroId);
                } else {
                    DialogHelper.showErrorWithIcon(context, status, "Não foi possivel carregar os depósitos pendentes. Tente Novamente.", erroId);
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 when the entry came through parseList with a bank id of 0 or less.
     */
    public int getBankId() {
        return bankId;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public List<DepositTracking> getTrackings() {
        return trackings;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public String getDepositStatus() {
        return depositStatus;
    }

    public int getDepositType() {
        return depositType;
    }

    public double getAmount() { return amount; }

    public static final Creator<PendingDeposit> CREATOR = new Creator<PendingDeposit>() {
        @Override
        public PendingDeposit createFromParcel(Parcel in) {
            return new PendingDeposit(in);
        }

        @Override
        public PendingDeposit[] newArray(int size) {
            return new PendingDeposit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes extra between bankId and amount. The Parcel constructor must read in this same order,
     * which differs from the full constructor's argument order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(depositType);
        dest.writeInt(bankId);
        dest.writeString(extra);
        dest.writeDouble(amount);
        dest.writeString(description);
        dest.writeString(barcodeLine);
        dest.writeString(date);
        dest.writeInt(statusId);
        dest.writeInt(transactionId);
        dest.writeString(depositStatus);
        dest.writeString(statusReason);
        dest.writeTypedList(trackings);
    }

    /**
     * The argument names differ from the fields they fill: paymentType goes to depositType and
     * providerId to bankId. extra is left null.
     */
    public PendingDeposit(int paymentType, int providerId, double amount, String description, String barcodeLine, String date, int statusId, int transactionId, String depositStatus, String statusReason, List<DepositTracking> trackings) {
        this.depositType = paymentType;
        this.bankId = providerId;
        this.amount = amount;
        this.description = description;
        this.barcodeLine = barcodeLine;
        this.date = date;
        this.statusId = statusId;
        this.transactionId = transactionId;
        this.depositStatus = depositStatus;
        this.statusReason = statusReason;
        this.trackings = trackings;
    }

    protected PendingDeposit(Parcel in) {
        this.depositType = in.readInt();
        this.bankId = in.readInt();
        this.extra = in.readString();
        this.amount = in.readDouble();
        this.description = in.readString();
        this.barcodeLine = in.readString();
        this.date = in.readString();
        this.statusId = in.readInt();
        this.transactionId = in.readInt();
        this.depositStatus = in.readString();
        this.statusReason = in.readString();
        // Rebuilds the trackings through DepositTracking.CREATOR; a null list written by
        // writeTypedList comes back null.
        this.trackings = in.createTypedArrayList(DepositTracking.CREATOR);
    }

    /**
     * Leaves every field at its default. parseList is an instance method, so a caller can start
     * from this object.
     */
    public PendingDeposit() {
    }
}
