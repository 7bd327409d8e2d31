/*
 * A source-only annotation that carries string constants for install reasons. The annotation is
 * dropped at compile time, but the constants stay usable.
 */
package com.nornera.android.common.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface InstallReason
{

    String NONE = "none";

    String FRESH_INSTALL = "fresh_install";

    String BACKUP = "backup";

    String UPGRADE = "upgrade";

    String ERROR = "error";


}
