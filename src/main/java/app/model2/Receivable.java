/*
 * Models a receivable entry with status, amounts and date strings, which Gson fills from
 * snake_case JSON keys and toJson writes back out under the same keys. It also travels between
 * components as a Parcelable, where fields are read in exactly the order they are written.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Receivable implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("status")
    private String status;
    @SerializedName("recipient")
    private String recipient;
    @SerializedName("transaction")
    private String transaction;
    @SerializedName("split_rule")
    private String splitRule;
    @SerializedName("installment")
    private String installment;
    @SerializedName("liable")
    private boolean liable;
    @SerializedName("amount")
    private double amount;
    @SerializedName("gross_amount")
    private double grossAmount;
    @SerializedName("paid_at")
    private String paidAt;
    @SerializedName("canceled_at")
    private String canceledAt;
    @SerializedName("expected_on")
    private String expectedOn;
    /**
     * Receivable(true) yields an object with only this flag set, all strings null and both amounts
     * 0.
     */
    @SerializedName("end")
    private boolean end;

    /**
     * Leaves strings null, amounts at 0.0 and both flags false until Gson or another caller fills
     * them.
     */
    public Receivable() {
    }

    public Receivable(boolean end) {
        this.end = end;
    }

    public double getAmount() {
        return amount;
    }

    public String getCanceledAt() {
        return canceledAt;
    }

    public String getExpectedOn() {
        return expectedOn;
    }

    public String getPaidAt() {
        return paidAt;
    }

    public String getStatus() {
        return status;
    }

    public String getTransaction() {
        return transaction;
    }

    public boolean isEnd() {
        return end;
    }

    /**
     * Writes every field under its Gson key. Null strings are dropped because JSONObject.put
     * removes a key whose value is null, and put throws JSONException if amount or grossAmount is
     * NaN or infinite.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject receivableJson = new JSONObject();
        receivableJson.put("id", id);
        receivableJson.put("status", status);
        receivableJson.put("recipient", recipient);
        receivableJson.put("transaction", transaction);
        receivableJson.put("split_rule", splitRule);
        receivableJson.put("installment", installment);
        receivableJson.put("liable", liable);
        receivableJson.put("amount", amount);
        receivableJson.put("gross_amount", grossAmount);
        receivableJson.put("paid_at", paidAt);
        receivableJson.put("canceled_at", canceledAt);
        receivableJson.put("expected_on", expectedOn);
        receivableJson.put("end", end);
        return receivableJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(recipient);
        dest.writeString(transaction);
        dest.writeString(splitRule);
        dest.writeString(installment);
        // liable is sent as the text "true" or "false" and restored with Boolean.parseBoolean,
        // which maps anything other than "true", ignoring case, to false.
        dest.writeString(Boolean.toString(liable));
        dest.writeDouble(amount);
        dest.writeDouble(grossAmount);
        dest.writeString(paidAt);
        dest.writeString(canceledAt);
        dest.writeString(expectedOn);
    }

    /**
     * Must mirror writeToParcel field for field. The two doubles sit between installment and
     * paidAt, so adding a field on only one side shifts every later read.
     */
    protected Receivable(Parcel in) {
        this.id = in.readString();
        this.status = in.readString();
        this.recipient = in.readString();
        this.transaction = in.readString();
        this.splitRule = in.readString();
        this.installment = in.readString();
        this.liable = Boolean.parseBoolean(in.readString());
        this.amount = in.readDouble();
        this.grossAmount = in.readDouble();
        this.paidAt = in.readString();
        this.canceledAt = in.readString();
        this.expectedOn = in.readString();
    }

    public static final Parcelable.Creator<Receivable> CREATOR = new Parcelable.Creator<Receivable>() {
        @Override
        public Receivable createFromParcel(Parcel source) {
            return new Receivable(source);
        }

        @Override
        public Receivable[] newArray(int size) {
            return new Receivable[size];
        }
    };
}
