/*
 * Reads and writes the integer version that MigrationManager compares against its target.
 */
package com.nornera.android.core.private_;

public interface VersionStore
{
    int getVersion();

    void setVersion(int version);
}
