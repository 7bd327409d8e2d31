/*
 * Supplies the current list of registration statuses.
 */
package com.nornera.android.engagement.private_;

import java.util.List;

public interface RegisterStatusProvider
{
    List<RegisterStatus> getStatuses();
}
