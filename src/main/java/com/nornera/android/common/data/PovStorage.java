package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;

import org.json.JSONObject;

/**
 * Storage of POV event data
 */
public class PovStorage
{
    private static final String povDbClass =
            "com.nornera.android.common.core.pov.PovDb";

    private static final String signUpEventKey = "sign_up_event";
    private static final String loginEventKey = "login_event";
    private static final String transactionEventKey = "transaction_event";
    private static final String lastSignUpTimestampKey = "last_sign_up_event_timestamp";
    private static final String lastLoginTimestampKey = "last_login_event_timestamp";
    private static final String lastTransactionTimestampKey = "last_transaction_event_timestamp";

    private static final String logTag = Logger.getTag(PovStorage.class);

    /**
     * Stores the context globally, because every access below goes through AppContext rather than
     * a field.
     */
    public PovStorage(Context context)
    {
        // Ensure context has been set
        AppContext.setContext(context);
    }

    /**
     * Opened again on every call, so each save writes through the shared preference cache.
     */
    private PreferenceCache.PreferenceEntry openPovDb()
    {
        return PreferenceCache.getInstance(AppContext.get()).getEntry(povDbClass);
    }

    /**
     * Save POV event record for sign up events
     *
     * @param event POV event record to be saved
     */
    public void saveSignUpEvent(PovRecord event)
    {
        if (event != null)
        {
            try
            {
                String eventData = new PovEventRecord(event)
                        .parseToJSON().toString();

                // One slot per event type; saving overwrites any earlier unsent event of that
                // type.
                openPovDb().putString(signUpEventKey, eventData).save();
            }
            catch (NetworkException e)
            {
                //Remove corrupted sign up event data
                openPovDb().remove(signUpEventKey).save();
            }
        }
    }

    /**
     * Save POV event record for login event
     *
     * @param event POV event record to be saved
     */
    public void saveLoginEvent(PovRecord event)
    {
        if (event != null)
        {
            try
            {
                String eventData = new PovEventRecord(event)
                        .parseToJSON().toString();

                openPovDb().putString(loginEventKey, eventData).save();
            }
            catch (NetworkException e)
            {
                //Remove corrupted login event data
                openPovDb().remove(loginEventKey).save();
            }
        }
    }

    /**
     * Save POV event record for transaction event
     *
     * @param event POV event record to be saved
     */
    public void saveTransactionEvent(PovRecord event)
    {
        if (event != null)
        {
            try
            {
                String eventData = new PovEventRecord(event)
                        .parseToJSON().toString();

                openPovDb().putString(transactionEventKey, eventData).save();
            }
            catch (NetworkException e)
            {
                //Remove corrupted transaction event data
                openPovDb().remove(transactionEventKey).save();
            }
        }
    }

    /**
     * @return time of the last sent sign up event
     */
    public long getLastSignUpTime()
    {
        // A missing timestamp reads as 0, which isWithinWindow treats as an elapsed window.
        try
        {
            return openPovDb().getLong(lastSignUpTimestampKey, 0L);
        }
        catch(IllegalArgumentException e)
        {
            openPovDb().remove(lastSignUpTimestampKey).save();
            return 0;
        }
    }

    /**
     * @return time of the last sent login event
     */
    public long getLastLoginTime()
    {
        try
        {
            return openPovDb().getLong(lastLoginTimestampKey, 0L);
        }
        catch(IllegalArgumentException e)
        {
            openPovDb().remove(lastLoginTimestampKey).save();
            return 0;
        }
    }

    /**
     * @return time of the last sent transaction event
     */
    public long getLastTransactionTime()
    {
        try
        {
            return openPovDb().getLong(lastTransactionTimestampKey, 0L);
        }
        catch(IllegalArgumentException e)
        {
            openPovDb().remove(lastTransactionTimestampKey).save();
            return 0;
        }
    }

    /**
     * Updates time of the last sent sign up event
     *
     * @param timestamp time sign up event was sent
     */
    public void setLastSignUpTime(long timestamp)
    {
        openPovDb().putLong(lastSignUpTimestampKey, timestamp).save();
    }

    /**
     * Updates time of the last sent login event
     *
     * @param timestamp time login event was sent
     */
    public void setLastLoginTime(long timestamp)
    {
        openPovDb().putLong(lastLoginTimestampKey, timestamp).save();
    }

    /**
     * Updates time of the last sent transaction event
     *
     * @param timestamp time transaction event was sent
     */
    public void setLastTransactionTime(long timestamp)
    {
        openPovDb().putLong(lastTransactionTimestampKey, timestamp).save();
    }

    /**
     * @return POV event record for sign up events
     */
    public PovRecord loadSignUpEvent()
    {
        PovRecord signUpEvent = null;

        try
        {
            // Any failure to read or parse, even a runtime error, deletes the stored event and
            // returns null, which sendIfDue skips.
            if (openPovDb().contains(signUpEventKey))
            {
                String signUpRecord = openPovDb().getString(signUpEventKey);

                signUpEvent = new PovEventRecord(new JSONObject(signUpRecord))
                        .toPovEvent();
            }
        }
        catch (Throwable e)
        {
            //corrupted file, discard any unsent data
            openPovDb().remove(signUpEventKey).save();
        }

        return signUpEvent;
    }

    /**
     * @return POV event record for login events
     */
    public PovRecord loadLoginEvent()
    {
        PovRecord loginEvent = null;

        try
        {
            if (openPovDb().contains(loginEventKey))
            {
                String loginRecord = openPovDb().getString(loginEventKey);

                loginEvent = new PovEventRecord(new JSONObject(loginRecord))
                        .toPovEvent();
            }
        }
        catch (Throwable e)
        {
            //corrupted file, discard any unsent data
            openPovDb().remove(loginEventKey).save();
        }

        return loginEvent;
    }

    /**
     * @return POV event record for transaction events
     */
    public PovRecord loadTransactionEvent()
    {
        PovRecord transactionEvent = null;

        try
        {
            if (openPovDb().contains(transactionEventKey))
            {
                String transactionRecord =
                        openPovDb().getString(transactionEventKey);

                transactionEvent = new PovEventRecord(new JSONObject(transactionRecord))
                        .toPovEvent();
            }
        }
        catch (Throwable e)
        {
            //corrupted file, discard any unsent data
            openPovDb().remove(transactionEventKey).save();
        }

        return transactionEvent;
    }
}
