package com.nornera.android.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field that holds data which must not be logged or exposed.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SensitiveData
{
}
