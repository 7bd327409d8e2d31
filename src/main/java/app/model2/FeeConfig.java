package app.model2;

/**
 * One page of the statement summary: two numbers read as start and end day, or as month and year.
 */
public class FeeConfig {

    private int receiptPlanId;
    private int feeTypeId;

    public FeeConfig(int receiptPlanId, int feeTypeId) {
        this.receiptPlanId = receiptPlanId;
        this.feeTypeId = feeTypeId;
    }

    public int getReceiptPlanId() {
        return receiptPlanId;
    }

    public int getFeeTypeId() {
        return feeTypeId;
    }
}
