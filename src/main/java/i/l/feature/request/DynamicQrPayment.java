package i.l.feature.request;

/**
 * A dynamic Pix QR code charge: the user's key, the payer and the amount to charge.
 */
public class DynamicQrPayment {

    private String key;
    private String payerName;
    private String payerDocument;
    private String additionalInfoKey;
    private String payerQuestion;
    private double amount;

    public DynamicQrPayment(String key, double amount, String payerName, String payerDocument, String payerQuestion) {
        this.key = key;
        this.amount = amount;
        this.payerName = payerName;
        this.payerDocument = payerDocument;
        this.payerQuestion = payerQuestion;
    }

    public String getKey() {
        return key;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getPayerDocument() {
        return payerDocument;
    }

    public String getAdditionalInfoKey() {
        return additionalInfoKey;
    }

    public String getPayerQuestion() {
        return payerQuestion;
    }

    public double getAmount() {
        return amount;
    }
}
