package com.nornera.android.core.private_;

import com.nornera.android.location.exception.LocationNotFoundException;
import com.nornera.android.location.exception.LocationRequestException;
import com.nornera.android.location.exception.LocationTimeoutException;

/**
 * Error strategy used by ResponseParser: canHandle receives the part of an error code before its
 * first dot, handle the code without its '#' suffix.
 */
public abstract class ErrorHandler
{
    public abstract boolean canHandle(String error);
    public abstract void handle(String error) throws LocationNotFoundException, LocationRequestException, LocationTimeoutException;
}
