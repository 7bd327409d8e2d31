/*
 * Value object tying an account id and a sequence number to a PovMetadata; it is built through
 * Builder, and toBuilder copies it back. equals and hashCode cover all three fields null-safely,
 * while isSameExceptAccountId compares only sequence and metadata.
 */
package com.nornera.android.common.data;

public class PovRecord {

  private final String accountId;
  /**
   * Boxed, so a record may have no sequence; a null sequence equals only another null.
   */
  private final Integer sequence;
  private final PovMetadata metadata;

  public String getAccountId(){ return accountId; }

  public Integer getSequence(){ return sequence; }

  public PovMetadata getMetadata(){ return metadata; }

  public Builder toBuilder(){
    return new Builder()
        .setAccountId(accountId)
        .setSequence(sequence)
        .setMetadata(metadata);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PovRecord that = (PovRecord) o;
    return (accountId != null ? accountId.equals(that.accountId) : that.accountId == null) &&
           (sequence != null ? sequence.equals(that.sequence) : that.sequence == null)  &&
           (metadata != null ? metadata.equals(that.metadata) : that.metadata == null);
  }

  @Override
  public int hashCode() {
    int result = (accountId != null ? accountId.hashCode() : 0);
    result = 31 * result + (sequence != null ? sequence.hashCode() : 0);
    result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
    return result;
  }

  private PovRecord(Builder builder) {
    accountId = builder.accountId;
    sequence = builder.sequence;
    metadata = builder.metadata;
  }

  /**
   * Same exact-class rule as equals, but the record's own accountId is ignored. Records for
   * accounts a and b with sequence 3 and equal metadata match here but not in equals. The metadata
   * still carries its own accountId, and that one is compared in full.
   */
  public boolean isSameExceptAccountId(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PovRecord that = (PovRecord) o;
    return (sequence != null ? sequence.equals(that.sequence) : that.sequence == null)  &&
           (metadata != null ? metadata.equals(that.metadata) : that.metadata == null);
  }

  /**
   * All three fields start as null, and build copies the current references.
   */
  public static class Builder {

    private String accountId;
    private Integer sequence;
    private PovMetadata metadata;

    public Builder setAccountId(String accountId){
      this.accountId = accountId;
      return this;
    }

    public Builder setSequence(Integer sequence){
      this.sequence = sequence;
      return this;
    }

    public Builder setMetadata(PovMetadata metadata){
      this.metadata = metadata;
      return this;
    }

    public PovRecord build() {
      return new PovRecord(this);
    }
  }
}
