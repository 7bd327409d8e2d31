package com.nornera.android.core.private_;

/**
 * A request could not be built.
 */
public class RequestBuildException extends ClientException
{
}
