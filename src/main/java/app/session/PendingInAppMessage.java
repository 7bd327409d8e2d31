package app.session;

import com.google.gson.annotations.SerializedName;

import app.network.DateUtils;
import app.model2.InAppMessage;
import app.model2.StoreLink;

import java.text.ParseException;
import java.util.Date;

/**
 * Classe que mantém a mensagem pendente de uma InAppMessage
 */
class PendingInAppMessage {

    @SerializedName("pedidoInAppMsgId")
    private int orderId;

    @SerializedName("dataIniVigencia")
    private String startDate;

    @SerializedName("dataFimVigencia")
    private String endDate;

    @SerializedName("local")
    private StoreLink location;

    @SerializedName("inAppMessage")
    private InAppMessage inAppMessage;

    private PendingInAppMessage() {
    }

    /**
     * Pega o conteúdo da InAppMessage
     */
    public InAppMessage getInAppMessage() {
        return inAppMessage;
    }

    /**
     * Pega o link de destino da InAppMessage
     */
    public StoreLink getLocation() {
        // A missing "local" becomes an empty StoreLink, so callers never get null. Note that this
        // changes the object the first time it is read.
        if (location == null) {
            location = new StoreLink();
        }

        return location;
    }

    /**
     * Pega o ID do pedido do InAppMessage
     */
    public int getOrderId() {
        return orderId;
    }

    /**
     * Verifica se data final é menor que a data atual
     */
    public boolean isExpired() throws ParseException {
        // No end date means the message never expires.
        if (endDate != null) {
            // Dates are parsed as "yyyy-MM-dd'T'HH:mm:ss", with no zone and no fraction. Any other
            // format throws ParseException.
            Date dataFimVigencia = DateUtils.parseDateWithPattern(endDate, "yyyy-MM-dd'T'HH:mm:ss");

            if (System.currentTimeMillis() > dataFimVigencia.getTime()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Verifica se data inicial é menor que a data atual e se a mensagem não expirou
     */
    public boolean isActive() throws ParseException {
        // Has no null check, unlike isExpired, so a missing start date is passed straight to the
        // parser.
        Date dataIniVigencia = DateUtils.parseDateWithPattern(startDate, "yyyy-MM-dd'T'HH:mm:ss");

        // The check is strict, so a start time equal to the current millisecond is not active yet.
        return System.currentTimeMillis() > dataIniVigencia.getTime() && !isExpired();
    }

}
