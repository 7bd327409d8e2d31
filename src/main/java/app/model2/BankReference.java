package app.model2;

/**
 * A bank account saved by the user for withdrawals ("ReferenciaBancaria").
 */
public class BankReference {

    public final int id;
    public final int accountType;
    public final int bankId;
    public final String agency;
    public final String account;
    public final String checkDigit;
    public final String description;
    public final String bankDescription;
    public final boolean isHolder;
    public final String holderDocument;

    public BankReference(int id, int accountType, int bankId, String agency, String account,
                         String checkDigit, String description, String bankDescription,
                         boolean isHolder, String holderDocument) {
        this.id = id;
        this.accountType = accountType;
        this.bankId = bankId;
        this.agency = agency;
        this.account = account;
        this.checkDigit = checkDigit;
        this.description = description;
        this.bankDescription = bankDescription;
        this.isHolder = isHolder;
        this.holderDocument = holderDocument;
    }
}
