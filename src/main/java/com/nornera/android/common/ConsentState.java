/*
 * States a consent type can hold; ConsentResult treats only UNDEFINED as waiting.
 */
package com.nornera.android.common;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public enum ConsentState {
	GIVEN,
	DENIED,
	UNDEFINED
}
