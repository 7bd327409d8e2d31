/*
 * Holds one payment option from the server: payment form, medium, product, fee plans and fee
 * rules, filled by Gson and passed between screens as a Parcelable. findDebit picks the debit
 * option from a list. applyToBuilder copies a chosen option into a transaction. It creates the
 * transaction's extra data if absent, attaches the fee plans, sets the payment kind from the form
 * id and chooses one fee rule.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.model.types.PaymentType;

public class PaymentOption implements Parcelable {
    @SerializedName("formaPagamentoId")
    private int paymentFormId;

    @SerializedName("formaPagamento")
    private String paymentForm;

    @SerializedName("id")
    private int id;

    @SerializedName("meioPagamentoId")
    private int paymentMediaId;

    @SerializedName("meioPagamento")
    private String paymentMedia;

    @SerializedName("produtoId")
    private int productId;

    @SerializedName("produto")
    private String product;

    @SerializedName("taxaPagamento")
    private ArrayList<PaymentPlan> feeList;

    @SerializedName("regraPagamentoTaxa")
    private ArrayList<PaymentFee> ruleList;

    /**
     * Returns the first option whose form id equals PaymentType.DEBITO's value, or null when the
     * list is empty or nothing matches.
     */
    public static PaymentOption findDebit(ArrayList<PaymentOption> options) {
        for (PaymentOption option : options) {
            if(option.getPaymentFormId() == PaymentType.DEBITO.getValue())
                return option;
        }
        return null;
    }

    /**
     * When several rules exist, the one with code 3 (CUSTO_CLIENTE) wins, or else the first rule
     * is used. For example, with rules coded 1 and 3 the fee type becomes CUSTO_CLIENTE, and with
     * 1 and 2 it becomes CUSTO_LOJISTA.
     */
    public static void applyToBuilder(app.payment.Transaction b, PaymentOption paymentOption) {
        b.setSource(paymentOption);
        // A transaction without extra data gets a new one built from its amount, with the typed
        // value set to that same amount.
        if(b.getExtra() == null) {
            b.setExtra(Transaction.create(b.getAmount(), ""));
            b.getExtra().setTypedValue(b.getAmount());
        }
        OfferList feeList = new OfferList();
        feeList.setItems(paymentOption.getFees());
        b.getExtra().setFeeConfig(feeList);
        // The payment kind comes from the form id of the option just set as the source, so
        // setSource above has to run first.
        b.getExtra().setPaymentMethod(TipoLancamento.porValor(b.getSource().getPaymentFormId()));
        if(paymentOption.getRules().size() == 1) {
            b.getExtra().setCostType(paymentOption.getRules().get(0));
            b.getExtra().setFeeType(FeeType.fromCode(paymentOption.getRules().get(0).getPaymentTypeId()));
        } else {
            // Prefer the customer-cost rule, falling back to the first one
            for (PaymentFee rule : paymentOption.getRules()) {
                if(rule.getPaymentTypeId() == FeeType.CUSTO_CLIENTE.getCode()) {
                    b.getExtra().setCostType(rule);
                    b.getExtra().setFeeType(FeeType.fromCode(rule.getPaymentTypeId()));
                    break;
                }
            }
            // The fallback takes the first rule only when no cost type is set yet, so an extra
            // that already carried one keeps it. With an empty rule list and no cost type, get(0)
            // throws.
            if(b.getExtra().getCostType() == null) {
                b.getExtra().setCostType(paymentOption.getRules().get(0));
                b.getExtra().setFeeType(FeeType.fromCode(paymentOption.getRules().get(0).getPaymentTypeId()));
            }
        }

    }

    public String getPaymentForm() {
        return paymentForm;
    }

    public int getPaymentFormId() {
        return paymentFormId;
    }

    public int getId() {
        return id;
    }

    public int getPaymentMediaId() {
        return paymentMediaId;
    }

    public int getProductId() {
        return productId;
    }

    public ArrayList<PaymentPlan> getFees() {
        return feeList;
    }

    public ArrayList<PaymentFee> getRules() {
        return ruleList;
    }

    /**
     * Reads id before paymentFormId, the order writeToParcel uses, which differs from the field
     * declaration order.
     */
    protected PaymentOption(Parcel in) {
        id = in.readInt();
        paymentFormId = in.readInt();
        paymentForm = in.readString();
        paymentMediaId = in.readInt();
        paymentMedia = in.readString();
        productId = in.readInt();
        product = in.readString();
        feeList = in.createTypedArrayList(PaymentPlan.CREATOR);
        ruleList = in.createTypedArrayList(PaymentFee.CREATOR);
    }

    public static final Creator<PaymentOption> CREATOR = new Creator<PaymentOption>() {
        @Override
        public PaymentOption createFromParcel(Parcel in) {
            return new PaymentOption(in);
        }

        @Override
        public PaymentOption[] newArray(int size) {
            return new PaymentOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(paymentFormId);
        dest.writeString(paymentForm);
        dest.writeInt(paymentMediaId);
        dest.writeString(paymentMedia);
        dest.writeInt(productId);
        dest.writeString(product);
        dest.writeTypedList(feeList);
        dest.writeTypedList(ruleList);
    }

}
