package com.nornera.android.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member that is part of the public API and must keep its name.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface ApiAccess
{
}
