package com.nornera.android.core.private_;

/**
 * Thrown when a certain state is expected to be verified before the execution
 * of one or more certain methods but it is not.
 * For example: a method execution requires that some method is called before. If this
 * is not the case, {@link UnexpectedStateException} can be thrown.
 *
 * @see RuntimeException
 */
public class UnexpectedStateException extends RuntimeException
{
    /**
     * Unchecked, so it can be thrown without being declared.
     */
    private static final long SERIAL_VERSION = 8425068375794108161L;

    public UnexpectedStateException(String detailMessage)
    {
        super(detailMessage);
    }
}
