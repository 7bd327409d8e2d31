package com.nornera.android.common.core;

import com.nornera.android.core.CoreInfo;

/**
 * Holds InLoco SDK version properties.
 */
public class SdkVersion
{
    private SdkVersion()
    {
    }

    /**
     * Denotes if the current build is a debug version
     */
    public static final boolean DEBUG = false;

    /**
     * Denotes the version name for the current sdk version
     */
    public static final String VERSION_NAME = "5.9.0";

    /**
     * Holds a number to be used internally in order to compare current versions
     */
    public static final int VERSION_CODE = 50900;

    /**
     * Denotes the protocol version
     */
    public static final int PROTOCOL_VERSION = 2;

    /**
     * Denotes the core module version name
     */
    public static final String CORE_VERSION = CoreInfo.VERSION_NAME;
}
