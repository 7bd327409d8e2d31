package app.model2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Pix payment being put together by the Pix screens, from a key lookup or a QR code, and sent by
 * the PixAction and PixPayment transactions.
 */
public class PixPayment {
    private double amount;
    private String description;
    private String key;
    private String keyType;
    private String creditorName;
    private String accountNumber;
    private String ownerName;
    private String taxIdNumber;
    private String accountType;
    private int branch;
    private int participant = -1;
    private String pixType;
    private String alias;
    private boolean active;
    private boolean registered;
    private double minLimit;
    private double maxLimit;
    private double limit;
    private String bankName;
    private String bankCode;
    private String payerId;
    private String reason;
    private String endToEndId;
    private boolean celcoinParticipant;
    private double fee;
    private double interest;
    private ArrayList<String> items;
    private int paymentTypeId;
    private String purpose;
    private int priority;
    private String reference;
    private String endpoint;
    private String token;
    private String tokenName;
    private String transactionId;

    public PixPayment() {

    }

    /**
     * Reads a key lookup reply: key, keyType, account (branch, accountNumber, accountType,
     * participant), owner (taxIdNumber, name), payerid, endToEndId and isCelcoinParticipant. Absent
     * or null entries keep their defaults; participant stays -1 when the lookup names none.
     */
    public PixPayment(JSONObject json) throws JSONException {
        if (!json.isNull("key"))
            key = json.getString("key");
        if (!json.isNull("keyType"))
            keyType = json.getString("keyType");
        if (!json.isNull("account")) {
            JSONObject account = json.getJSONObject("account");
            if (!account.isNull("branch"))
                branch = Integer.parseInt(account.getString("branch"));
            if (!account.isNull("accountNumber"))
                accountNumber = account.getString("accountNumber");
            if (!account.isNull("accountType"))
                accountType = account.getString("accountType");
            if (!account.isNull("participant"))
                participant = Integer.parseInt(account.getString("participant"));
        }
        if (!json.isNull("owner")) {
            JSONObject owner = json.getJSONObject("owner");
            if (!owner.isNull("taxIdNumber"))
                taxIdNumber = owner.getString("taxIdNumber");
            if (!owner.isNull("name"))
                ownerName = owner.getString("name");
        }
        if (!json.isNull("payerid"))
            payerId = json.getString("payerid");
        if (!json.isNull("endToEndId"))
            endToEndId = json.getString("endToEndId");
        if (!json.isNull("isCelcoinParticipant"))
            celcoinParticipant = json.getBoolean("isCelcoinParticipant");
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getCreditorName() {
        return creditorName;
    }

    public void setCreditorName(String creditorName) {
        this.creditorName = creditorName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTaxIdNumber() {
        return taxIdNumber;
    }

    public void setTaxIdNumber(String taxIdNumber) {
        this.taxIdNumber = taxIdNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getBranch() {
        return branch;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    public int getParticipant() {
        return participant;
    }

    public void setParticipant(int participant) {
        this.participant = participant;
    }

    public String getPixType() {
        return pixType;
    }

    public void setPixType(String pixType) {
        this.pixType = pixType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public double getMinLimit() {
        return minLimit;
    }

    public void setMinLimit(double minLimit) {
        this.minLimit = minLimit;
    }

    public double getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(double maxLimit) {
        this.maxLimit = maxLimit;
    }

    public double getLimit() {
        return limit;
    }

    public void setLimit(double limit) {
        this.limit = limit;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getPayerId() {
        return payerId;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getEndToEndId() {
        return endToEndId;
    }

    public void setEndToEndId(String endToEndId) {
        this.endToEndId = endToEndId;
    }

    public boolean isCelcoinParticipant() {
        return celcoinParticipant;
    }

    public void setCelcoinParticipant(boolean celcoinParticipant) {
        this.celcoinParticipant = celcoinParticipant;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getInterest() {
        return interest;
    }

    public void setInterest(double interest) {
        this.interest = interest;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
