/*
 * String constants for the two app states, retained only in source, used to mark String values.
 */
package com.nornera.android.common.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.SOURCE )
public @interface AppState
{
    String FOREGROUND = "FOREGROUND";

    String BACKGROUND = "BACKGROUND";
}
