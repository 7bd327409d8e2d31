/*
 * Models a payment card and holds the static calls that fetch or change card data on the server.
 * Every static request reads CfgToken and CfgAccessToken from a new SessionManager and wraps them
 * as AuthenticationToken in a JSON body. It then adds its own fields, calls
 * CertificateLoader.reportSavedList, posts the body with HttpRequests.httpPostSimple and parses
 * the reply as a JSONObject. The instance side is a Parcelable record whose constructor and
 * writeToParcel share one field order. CardStatus maps the numeric statusCode to named states.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import org.json.JSONObject;

import app.network.DateUtils;
import app.network.HttpRequests;
import app.network.RequestBuilder;
import app.session.CertificateLoader;
import app.session.SessionManager;

public class Card implements Parcelable {

    /**
     * -1 marks a card built with the no-argument constructor whose id was never assigned.
     */
    private int cardId = -1;
    private String maskedNumber;
    private int productCode = -1;
    private String holderName = null;
    private String brand = null;
    private String expirationDate = null;
    private double balance;
    private String description = null;

    /**
     * Starts at -1, which CardStatus.fromCode maps to Indefinido until a real code is set.
     */
    private int statusCode = -1;
    private String nickname = null;
    private String extraInfo = null;

    /**
     * Sends CartaoId together with PwCartao. PwCartao is not the password as typed but the string
     * RequestBuilder builds from AppUtils.CRYPTO_KEY, AppUtils.CRYPTO_IV and newPass. Any
     * exception, whether from building the JSON, the request or parsing the reply, is logged under
     * the tag Cartao and the method returns null, so callers must check for null.
     */
    public static JSONObject changeCardPassword(Context context, int id, String newPass)
    {

        try {

            SessionManager manager = new SessionManager(context);

            String token = manager.getTokensMap().get("CfgToken");
            String accessToken = manager.getTokensMap().get("CfgAccessToken");


            JSONObject send = new JSONObject();

            JSONObject tokens = new JSONObject();

            tokens.put("Token", token);
            tokens.put("AccessToken", accessToken);

            send.put("AuthenticationToken", tokens);

            final RequestBuilder rb = new RequestBuilder(AppUtils.CRYPTO_KEY, AppUtils.CRYPTO_IV, newPass);
            String encryptPassword = rb.build();


            send.put("CartaoId", id);
            send.put("PwCartao", encryptPassword);


            CertificateLoader.reportSavedList(context);
            String res = HttpRequests.httpPostSimple(AppUtils.URL_CHANGE_CARD_PASSWORD, send.toString());

            return new JSONObject(res);

        } catch (Exception ex) {

            // String.valueOf turns a null exception message into the text "null" for the log call.
            Log.e("Cartao", String.valueOf(ex.getMessage()));

        }

        return null;

    }

    /**
     * Builds the same body as changeCardPassword (tokens, CartaoId and PwCartao from
     * RequestBuilder) but posts it to URL_ACTIVATE_CARD. Failures go to CrashlyticsLogger with a
     * fixed prefix, and result stays null unless the reply parsed.
     */
    public static JSONObject activate(Context context, int id, String newPass) {
        JSONObject result = null;
        try {
            SessionManager manager = new SessionManager(context);
            String token = manager.getTokensMap().get("CfgToken");
            String accessToken = manager.getTokensMap().get("CfgAccessToken");
            JSONObject send = new JSONObject();
            JSONObject tokens = new JSONObject();
            tokens.put("Token", token);
            tokens.put("AccessToken", accessToken);
            send.put("AuthenticationToken", tokens);
            send.put("CartaoId", id);
            RequestBuilder rb = new RequestBuilder(AppUtils.CRYPTO_KEY, AppUtils.CRYPTO_IV, newPass);
            String encryptPassword = rb.build();
            send.put("PwCartao", encryptPassword);
            CertificateLoader.reportSavedList(context);
            String res = HttpRequests.httpPostSimple(AppUtils.URL_ACTIVATE_CARD, send.toString());
            result = new JSONObject(res);
        } catch (Exception ex) {
            CrashlyticsLogger.logExceptionWithMessage(ex, "Cartao AtivaCartao: ");
        }
        return result;
    }

    /**
     * Posts only the tokens and CartaoId to URL_GET_CARD and returns the parsed reply, or null
     * after logging when anything throws.
     */
    public static JSONObject getCard(Context context, int cartaoId) {
        try {

            SessionManager manager = new SessionManager(context);

            String token = manager.getTokensMap().get("CfgToken");
            String accessToken = manager.getTokensMap().get("CfgAccessToken");


            JSONObject send = new JSONObject();

            JSONObject tokens = new JSONObject();

            tokens.put("Token", token);
            tokens.put("AccessToken", accessToken);

            send.put("AuthenticationToken", tokens);

            send.put("CartaoId", cartaoId);

            CertificateLoader.reportSavedList(context);

            String res = HttpRequests.httpPostSimple(AppUtils.URL_GET_CARD, send.toString());

            return new JSONObject(res);

        } catch (Exception ex) {

            Log.e("Cartao", ex.getMessage());

        }

        return null;

    }

    /**
     * Delegates with an empty previousTransactionsDate, which TextUtils.isEmpty treats as absent,
     * so the request carries no DataUltimaTransacao key. Like the filtered version, it propagates
     * failures as exceptions instead of returning null.
     */
    public static JSONObject getCardTransactions(Context context, int cartaoId, String dataInicial, String dataFinal, int days) throws Exception {
        return getCardTransactionsFiltered(
                context,
                cartaoId,
                dataInicial,
                dataFinal,
                days,
                ""
        );
    }

    /**
     * Builds the statement query. DataInicial, DataFinal and DataUltimaTransacao are added only
     * when non-empty, while DiasPesquisa is always sent. For example, dataInicial "" with days 30
     * sends CartaoId and DiasPesquisa 30 but no DataInicial key.
     */
    public static JSONObject getCardTransactionsFiltered(Context context, int cartaoId, String dataInicial, String dataFinal, int days, String previousTransactionsDate) throws Exception {
        try {
            SessionManager manager = new SessionManager(context);
            String token = manager.getTokensMap().get("CfgToken");
            String accessToken = manager.getTokensMap().get("CfgAccessToken");
            JSONObject send = new JSONObject();
            JSONObject tokens = new JSONObject();
            tokens.put("Token", token);
            tokens.put("AccessToken", accessToken);
            send.put("AuthenticationToken", tokens);
            send.put("CartaoId", cartaoId);
            if (!TextUtils.isEmpty(dataInicial)) {
                send.put("DataInicial", dataInicial);
            }
            if (!TextUtils.isEmpty(dataFinal)) {
                send.put("DataFinal", dataFinal);
            }
            if (!TextUtils.isEmpty(previousTransactionsDate)) {
                send.put("DataUltimaTransacao", previousTransactionsDate);
            }
            send.put("DiasPesquisa", days);
            CertificateLoader.reportSavedList(context);
            String res = HttpRequests.httpPostSimple(AppUtils.URL_CARD_TRANSACTIONS, send.toString());
            return new JSONObject(res);
        } catch (Exception ex) {
            Log.e("Cartao", ex.getMessage());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Posts to the same URL_CARD_LIST endpoint as validate but passes null for the number, so the
     * body holds only the tokens.
     */
    public static JSONObject getCardList(Context context) {
        return validate(context, null);
    }

    /**
     * With a number, spaces are stripped before sending, so "1234 5678" goes out as "12345678".
     * With null, the NumeroCartao key is left out. Any failure is reported to Crashlytics and
     * gives null.
     */
    public static JSONObject validate(Context context, String carNumber) {

        try {

            SessionManager manager = new SessionManager(context);
            String token = manager.getTokensMap().get("CfgToken");
            String accessToken = manager.getTokensMap().get("CfgAccessToken");
            JSONObject send = new JSONObject();
            JSONObject tokens = new JSONObject();
            tokens.put("Token", token);
            tokens.put("AccessToken", accessToken);
            send.put("AuthenticationToken", tokens);
            if (carNumber != null) {
                send.put("NumeroCartao", carNumber.replace(" ", ""));
            }
            CertificateLoader.reportSavedList(context);
            String res = HttpRequests.httpPostSimple(AppUtils.URL_CARD_LIST, send.toString());
            return new JSONObject(res);
        } catch (Exception ex) {
            CrashlyticsLogger.logExceptionWithMessage(ex, "Cartao GetListaCartoes: ");
        }
        return null;
    }

    /**
     * Posts the tokens and CartaoId to URL_CARD_BALANCE. The catch reports to Crashlytics and
     * returns null directly.
     */
    public static JSONObject getCardBalance(Context context, int cartaoId) {
        try {
            SessionManager manager = new SessionManager(context);
            String token = manager.getTokensMap().get("CfgToken");
            String accessToken = manager.getTokensMap().get("CfgAccessToken");
            JSONObject send = new JSONObject();
            JSONObject tokens = new JSONObject();
            tokens.put("Token", token);
            tokens.put("AccessToken", accessToken);
            send.put("AuthenticationToken", tokens);
            send.put("CartaoId", cartaoId);
            CertificateLoader.reportSavedList(context);
            String res = HttpRequests.httpPostSimple(AppUtils.URL_CARD_BALANCE, send.toString());
            return new JSONObject(res);
        } catch (Exception ex) {
            CrashlyticsLogger.logExceptionWithMessage(ex, "Cartao GetSaldoCartao: ");
            return null;
        }
    }

    /**
     * Uses the same request shape as getCardBalance, posted to URL_CARD_STATUS. Failures are
     * logged under Cartao and give null.
     */
    public static JSONObject getCardStatus(Context context, int cartaoId) {

          try {
              SessionManager manager = new SessionManager(context);
              String token = manager.getTokensMap().get("CfgToken");
              String accessToken = manager.getTokensMap().get("CfgAccessToken");
              JSONObject send = new JSONObject();
              JSONObject tokens = new JSONObject();
              tokens.put("Token", token);
              tokens.put("AccessToken", accessToken);
              send.put("AuthenticationToken", tokens);
              send.put("CartaoId", cartaoId);
              CertificateLoader.reportSavedList(context);
              String res = HttpRequests.httpPostSimple(AppUtils.URL_CARD_STATUS, send.toString());
              return new JSONObject(res);
          } catch (Exception ex) {
              Log.e("Cartao", ex.getMessage());
          }
        return null;
    }

    /**
     * Takes no card id: the body holds only the tokens, posted to URL_CARD_SETTINGS. Returns null
     * on any failure.
     */
    public static JSONObject getCardSettings(Context context) {

        try {

            SessionManager manager = new SessionManager(context);

            String token = manager.getTokensMap().get("CfgToken");
            String accessToken = manager.getTokensMap().get("CfgAccessToken");


            JSONObject send = new JSONObject();

            JSONObject tokens = new JSONObject();

            tokens.put("Token", token);
            tokens.put("AccessToken", accessToken);

            send.put("AuthenticationToken", tokens);

            CertificateLoader.reportSavedList(context);

            String res = HttpRequests.httpPostSimple(AppUtils.URL_CARD_SETTINGS, send.toString());

            return new JSONObject(res);

        } catch (Exception ex) {

            Log.e("Cartao", ex.getMessage());

        }

        return null;

    }

    public int getId() { return cardId; }

    public String getMaskedNumber() { return maskedNumber; }

    public String getHolderNameValue() {
        return brand;
    }

    public String getBrand() {
        return expirationDate;
    }

    public String getNickname() {
        return nickname;
    }

    public double getBalance() {
        return balance;
    }

    public String getDescription() {
        return description;
    }

    public int getStatusCode() {
        return statusCode;
    }


    /**
     * Reads the fields in the exact order writeToParcel writes them: id, number, balance, brand,
     * expiration date, description, holder name, product code, status code, nickname, extra info.
     * maskedNumber is kept as read and does not pass through formatByCode again.
     */
    protected Card(Parcel in)
    {

        cardId = in.readInt();
        maskedNumber = in.readString();
        balance = in.readDouble();
        brand = in.readString();
        expirationDate = in.readString();
        description = in.readString();
        holderName = in.readString();
        productCode = in.readInt();
        statusCode = in.readInt();
        nickname = in.readString();
        extraInfo = in.readString();

    }

    public Card() {}

    public Card(
            int cardId,
            String maskedNumber,
            int productCode,
            String holderName,
            double balance,
            String brand,
            String expirationDate,
            int statusCode,
            String description,
            String nickname,
            String extraInfo
    ) {

        this.cardId = cardId;
        // Only maskedNumber is transformed: it is stored as returned by DateUtils.formatByCode
        // with code 6. Every other argument is kept unchanged.
        this.maskedNumber = DateUtils.formatByCode(maskedNumber, 6);
        this.holderName = holderName;
        this.balance = balance;
        this.brand = brand;
        this.expirationDate = expirationDate;
        this.statusCode = statusCode;
        this.description = description;
        this.productCode = productCode;
        this.nickname = nickname;
        this.extraInfo = extraInfo;

    }

    /**
     * Passes its arguments in the same order to the public constructor, so it applies the same
     * formatByCode step to maskedNumber.
     */
    public static Card create(
            int cardId,
            String maskedNumber,
            int productCode,
            String holderName,
            double balance,
            String brand,
            String expirationDate,
            int statusCode,
            String description,
            String nickname,
            String extraInfo
    ) {

        return new Card(
                cardId,
                maskedNumber,
                productCode,
                holderName,
                balance,
                brand,
                expirationDate,
                statusCode,
                description,
                nickname,
                extraInfo
        );

    }

    /**
     * Only the in-memory balance changes; no request is made.
     */
    public void setAmount(double amount) {
        this.balance = amount;
    }

    public void setLabel(String label) {
        this.description = label;
    }

    /**
     * Accepts any int. Codes other than -1 to 4 map to Indefinido through CardStatus.fromCode.
     */
    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    public String getHolderName() {
        return holderName;
    }

    public int getProductCode() {
        return productCode;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Same order as the Parcel constructor reads
        dest.writeInt(cardId);
        dest.writeString(maskedNumber);
        dest.writeDouble(balance);
        dest.writeString(brand);
        dest.writeString(expirationDate);
        dest.writeString(description);
        dest.writeString(holderName);
        dest.writeInt(productCode);
        dest.writeInt(statusCode);
        dest.writeString(nickname);
        dest.writeString(extraInfo);

    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) { return new Card(in); }
        @Override
        public Card[] newArray(int size) { return new Card[size]; }
    };

    // Cards statuses
    public enum CardStatus {
        Indefinido(-1),
        Estoque(0),
        Invalido(1),
        Ativo(2),
        Bloqueado(3),
        Cancelado(4);

        /**
         * The numeric status each constant stands for. Indefinido's -1 matches the default value
         * of statusCode.
         */
        private int code;

        CardStatus(int statusCode) {
            this.code = statusCode;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans values() in declaration order and returns the first constant with an equal code.
         * For example, fromCode(3) returns Bloqueado, while a code with no match, such as 7,
         * yields Indefinido rather than null.
         */
        public static CardStatus fromCode(int code) {

            for(CardStatus status : values()) {

                if(status.code == code) {
                    return status;
                }

            }

            return Indefinido;

        }

    }

}
