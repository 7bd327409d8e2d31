package com.nornera.android.core.private_;

/**
 * This is an interface defining callbacks for the {@link DatabaseManager}.
 *
 */
public interface DatabaseListener
{

    /**
     * Called on the helper with the database open, so implementations may run SQL directly.
     */
    void onCreate(DatabaseHelper db);

    void onUpgrade(DatabaseHelper db, int oldVersion, int newVersion);

    void onDowngrade(DatabaseHelper db, int oldVersion, int newVersion);
}
