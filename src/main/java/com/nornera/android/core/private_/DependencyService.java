package com.nornera.android.core.private_;

/**
 * A component group that DependencyProvider holds by name.
 */
public interface DependencyService
{
}
