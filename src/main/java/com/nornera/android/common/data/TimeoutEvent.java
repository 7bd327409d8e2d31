package com.nornera.android.common.data;

import com.nornera.android.core.private_.ApiException;

/**
 * The event representing a timeout
 *
 * @suppress
 */
public class TimeoutEvent extends ApiException
{
}
