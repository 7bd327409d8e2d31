package com.nornera.android.common.core;

import java.util.List;

/**
 * Interface for describing properties from an SDK.
 *
 */
public interface SdkDescriptor
{
    /**
     * Returns the name of the databases used by the sdk.
     * @return list of database names
     */
    List<String> getDatabaseNames();

    /**
     * Returns the Initializer of the sdk.
     * Used for initialization and other setup methods.
     * @return implementation of Initializer
     */
    Initializer getInitializer();

    /**
     * Returns the components required by the sdk
     * @return list of component names
     */
    List<String> getRequiredComponents();

    /**
     * Returns a simple description of the sdk
     * @return description of the sdk
     */
    String getDescription();

    /**
     * The sdk name. (ie "common")
     */
    String getName();


}
