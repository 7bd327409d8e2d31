package com.nornera.android.core.private_;

public enum RequestState
{
    INACTIVE,
    RUNNING,
    FINISHED,
    CANCELED
}
