package com.nornera.android.common.data;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkModule;
import com.nornera.android.core.private_.ErrorListener;

/**
 * Forwards errors to the ErrorReporter under a fixed tag and source module.
 */
public class IrregularityErrorListener implements ErrorListener
{
    /**
     * Error Reporter instance the errors are passed to
     */
    private ErrorReporter reporter;

    /**
     * The module that dispatched the error
     */
    private SdkModule source;

    /**
     * The TAG to which the errors occurred
     */
    private String tag;

    public IrregularityErrorListener(ErrorReporter reporter, CommonModules.CommonModule source, String tag)
    {
        this.reporter = reporter;
        this.source = source;
        this.tag = tag;
    }

    @Override public void handle(Throwable error)
    {
        // A null reporter makes handling a no-op instead of throwing.
        if (reporter != null)
        {
            // The final false is passed through unchanged to every report.
            reporter.logError(tag, error, source, false);
        }
    }
}
