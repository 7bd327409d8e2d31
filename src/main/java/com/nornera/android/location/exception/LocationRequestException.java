package com.nornera.android.location.exception;

import com.nornera.android.core.private_.ApiException;

/**
 * Location error reported by the server, thrown by the error handlers of a response parser.
 */
public class LocationRequestException extends ApiException
{
}
