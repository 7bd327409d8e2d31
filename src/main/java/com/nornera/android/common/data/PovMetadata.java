/*
 * Value object holding account, sign-up, login and transaction ids, a user address and a set of
 * transaction addresses, any of which may be null. It is made only through Builder, and toBuilder
 * copies every field back, so a changed copy can be built while the original stays as it is.
 * equals and hashCode cover all six fields null-safely.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.TransactionAddress;

import java.util.Set;

public class PovMetadata {

  private final String accountId;
  private final String signUpId;
  private final String loginId;
  private final String transactionId;
  private final UserAddress userAddress;
  /**
   * Stored as the very set handed to the builder; the getter returns it and toBuilder passes it
   * on, so the set is shared, not copied.
   */
  private final Set<TransactionAddress> transactionAddresses;

  public String getAccountId(){ return accountId; }
  public String getSignUpId(){ return signUpId; }
  public String getLoginId(){ return loginId; }
  public String getTransactionId(){ return transactionId; }
  public UserAddress getUserAddress(){ return userAddress; }
  public Set<TransactionAddress> getTransactionAddresses(){ return transactionAddresses; }

  /**
   * Requires the exact same runtime class, so a subclass instance never equals a PovMetadata; a
   * null field matches only a null field.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PovMetadata that = (PovMetadata) o;
    return (accountId != null ? accountId.equals(that.accountId) : that.accountId == null) &&
        (signUpId != null ? signUpId.equals(that.signUpId) : that.signUpId == null)  &&
        (loginId != null ? loginId.equals(that.loginId) : that.loginId == null)  &&
        (transactionId != null ? transactionId.equals(that.transactionId) : that.transactionId == null)  &&
        (userAddress != null ? userAddress.equals(that.userAddress) : that.userAddress == null)  &&
        (transactionAddresses != null ? transactionAddresses.equals(that.transactionAddresses) : that.transactionAddresses == null);
  }

  /**
   * Copies references, not contents, so the new builder shares the same address object and set.
   */
  public Builder toBuilder(){
    return new Builder()
        .setAccountId(accountId)
        .setSignUpId(signUpId)
        .setLoginId(loginId)
        .setTransactionId(transactionId)
        .setUserAddress(userAddress)
        .setTransactionAddresses(transactionAddresses);
  }

  /**
   * Folds the fields with multiplier 31 in the same order as equals, a null field counting as 0.
   * For example, with only accountId set the result is accountId.hashCode() times 31 to the fifth
   * power, with int overflow wrapping.
   */
  @Override
  public int hashCode() {
    int result = (accountId != null ? accountId.hashCode() : 0);
    result = 31 * result + (signUpId != null ? signUpId.hashCode() : 0);
    result = 31 * result + (loginId != null ? loginId.hashCode() : 0);
    result = 31 * result + (transactionId != null ? transactionId.hashCode() : 0);
    result = 31 * result + (userAddress != null ? userAddress.hashCode() : 0);
    result = 31 * result + (transactionAddresses != null ? transactionAddresses.hashCode() : 0);
    return result;
  }

  /**
   * Prints every field, with the ids in single quotes and any null field shown as null.
   */
  @Override
  public String toString() {
    return "PovMetadata{" +
        "accountId='" + accountId + '\'' +
        ", signUpId='" + signUpId + '\'' +
        ", loginId='" + loginId + '\'' +
        ", transactionId='" + transactionId + '\'' +
        ", userAddress=" + userAddress +
        ", transactionAddresses=" + transactionAddresses +
        '}';
  }

  private PovMetadata(Builder builder) {
    accountId = builder.accountId;
    signUpId = builder.signUpId;
    loginId = builder.loginId;
    transactionId = builder.transactionId;
    userAddress = builder.userAddress;
    transactionAddresses = builder.transactionAddresses;
  }

  /**
   * Every field starts as null and each setter returns the builder for chaining; build copies the
   * current references, so the builder can be changed and reused afterwards.
   */
  public static class Builder {

    private String accountId;
    private String signUpId;
    private String loginId;
    private String transactionId;
    private UserAddress userAddress;
    private Set<TransactionAddress> transactionAddresses;

    public Builder setAccountId(String accountId){
      this.accountId = accountId;
      return this;
    }

    public Builder setSignUpId(String signUpId){
      this.signUpId = signUpId;
      return this;
    }

    public Builder setLoginId(String loginId){
      this.loginId = loginId;
      return this;
    }

    public Builder setTransactionId(String transactionId){
      this.transactionId = transactionId;
      return this;
    }

    public Builder setUserAddress(UserAddress userAddress){
      this.userAddress = userAddress;
      return this;
    }

    public Builder setTransactionAddresses(Set<TransactionAddress> transactionAddresses){
      this.transactionAddresses = transactionAddresses;
      return this;
    }

    public PovMetadata build() {
      return new PovMetadata(this);
    }
  }
}
