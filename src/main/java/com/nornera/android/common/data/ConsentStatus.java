/*
 * String values a consent item's status can take, grouped under a source-retained annotation type
 * that serves as a constant holder.
 */
package com.nornera.android.common.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ConsentStatus
{
    String UNDEFINED = "undefined";
    String GIVEN_EXPLICIT = "given_explicit";
    String GIVEN_BY_TERMS = "given_by_terms";
    String DENIED = "denied";
}
