package app.model2;

import java.util.Objects;

/**
 * One row of the card statement, or the end-of-list placeholder row.
 */
public class ExtratoItem {

    public String transactionId;
    public String date;
    public String type;
    public String value;
    public String merchantName;
    public String transactionName;
    public PaymentStatus status;
    public boolean placeholder;

    public ExtratoItem(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public ExtratoItem(String transactionId, String date, String type, String value,
                       String merchantName, String transactionName, PaymentStatus status) {
        this.transactionId = transactionId;
        this.date = date;
        this.type = type;
        this.value = value;
        this.merchantName = merchantName;
        this.transactionName = transactionName;
        this.status = status;
    }

    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Rows are the same when they are both placeholders or share transaction id and name, the key
     * the statement list deduplicates by.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExtratoItem)) return false;
        ExtratoItem other = (ExtratoItem) o;
        return placeholder == other.placeholder
                && Objects.equals(transactionId, other.transactionId)
                && Objects.equals(transactionName, other.transactionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(placeholder, transactionId, transactionName);
    }
}
