package app.model2;

/**
 * Monthly totals of one service in the summarized statement.
 */
public class PaymentSummary {

    private String name;
    private double fee;
    private double amount;
    private int quantity;

    public static PaymentSummary create(String name, double fee, double amount, int quantity) {
        PaymentSummary summary = new PaymentSummary();
        summary.name = name;
        summary.fee = fee;
        summary.amount = amount;
        summary.quantity = quantity;
        return summary;
    }

    public String getName() {
        return name;
    }

    public double getFee() {
        return fee;
    }

    public double getAmount() {
        return amount;
    }

    public int getQuantity() {
        return quantity;
    }
}
