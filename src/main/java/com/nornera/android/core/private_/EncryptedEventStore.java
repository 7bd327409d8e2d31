/*
 * Event store whose serialized event JSON is encrypted with StringCipher before insert and
 * decrypted when read back from the text column; all table, trim and limit logic is inherited from
 * EventStore. Instances come only from the nested builder, since the constructor is private.
 */
package com.nornera.android.core.private_;

import android.database.Cursor;

import java.security.GeneralSecurityException;

import org.json.JSONObject;

public class EncryptedEventStore extends EventStore
{

    /**
     * The text is null when the column is absent or holds NULL in this row; only non-null text
     * reaches decrypt.
     */
    @Override
    protected String readColumnAsString(int columnIndex, Cursor rows) throws GeneralSecurityException
    {
        String text = null;
        if(columnIndex > -1)
        {
            text = rows.getString(columnIndex);
        }

        if(text != null)
        {
            return StringCipher.decrypt(text);
        }

        return text;
    }

    /**
     * Private, so the builder is the only way to create this store.
     */
    private EncryptedEventStore(EncryptedEventStoreBuilder builder)
    {
        super(builder);
    }

    @Override
    protected String serializeValues(JSONObject event) throws GeneralSecurityException
    {
        return StringCipher.encrypt(event.toString());
    }

    /**
     * build() returns the encrypted store, so code that only knows EventStoreBuilder gets
     * encryption without changes.
     */
    public static class EncryptedEventStoreBuilder extends EventStoreBuilder
    {

        @Override
        public EventStore build()
        {
            return buildEncrypted();
        }

        public EncryptedEventStore buildEncrypted()
        {
            return new EncryptedEventStore(this);
        }
    }
}
