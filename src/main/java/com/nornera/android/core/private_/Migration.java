package com.nornera.android.core.private_;

/**
 * A step of a data migration: it runs when its version is above the last one completed.
 */
public class Migration
{
    private final int version;
    private final String name;
    private final Runnable runnable;

    public Migration(int version, String name, Runnable runnable)
    {
        this.version = version;
        this.name = name;
        this.runnable = runnable;
    }

    public int getVersion()
    {
        return version;
    }

    public String getName()
    {
        return name;
    }

    public Runnable getRunnable()
    {
        return runnable;
    }
}
