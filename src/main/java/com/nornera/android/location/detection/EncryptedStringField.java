/*
 * Stores JSON column values encrypted with StringCipher by overriding the write and read hooks of
 * VisitsStorageDb. The Builder only swaps in this subclass.
 */
package com.nornera.android.location.detection;

import android.database.Cursor;

import com.nornera.android.core.private_.StringCipher;

import java.security.GeneralSecurityException;

import org.json.JSONObject;

public class EncryptedStringField extends VisitsStorageDb {

  private EncryptedStringField(EncryptedStringField.Builder builder) {
    super(builder);
  }

  /**
   * A null object is written as null rather than encrypted; cipher failures propagate as
   * GeneralSecurityException.
   */
  @Override protected String serializeJson(JSONObject json) throws GeneralSecurityException {
    return json != null ? StringCipher.encrypt(json.toString()) : null;
  }

  @Override
  protected String readColumn(int currentId, Cursor query)
      throws GeneralSecurityException {
    // A negative column index yields null, as does a null stored value, so decrypt only receives
    // real data.
    String value = currentId > -1 ? query.getString(currentId) : null;
    return value != null ? StringCipher.decrypt(value) : null;
  }

  public static class Builder extends VisitsStorageDb.VisitsStorageDbBuilder {

    @Override public EncryptedStringField build() {
      return new EncryptedStringField(this);
    }
  }
}
