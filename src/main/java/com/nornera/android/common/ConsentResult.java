/*
 * Wraps a map from consent type to state and answers summary questions over it. An empty map means
 * no answer; the no-argument constructor makes one on failure paths.
 */
package com.nornera.android.common;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ApiAccess
public class ConsentResult {

	private final Map<String, ConsentState> result;

	ConsentResult(Map<String, ConsentState> stateMap) {
		this.result = stateMap;
	}

	/**
	 * True only if the map is non-empty and every state is GIVEN. For example, {location=GIVEN,
	 * engage=DENIED} gives false, and an empty map gives false.
	 */
	public boolean areAllConsentTypesGiven() {
		Iterator iterator = this.result.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();

			if (!((ConsentState) entry.getValue()).equals(ConsentState.GIVEN)) {
				return false;
			}

		}

		return (!this.result.isEmpty());

	}

	public Map<String, ConsentState> getResult() {
		return this.result;
	}

	public boolean hasFinished() {
		return (!this.result.isEmpty());
	}

	/**
	 * True only if the map is non-empty and no state is GIVEN or DENIED. So {location=UNDEFINED}
	 * is waiting, but {location=UNDEFINED, engage=GIVEN} is not.
	 */
	public boolean isWaitingConsent() {
		Iterator iterator = this.result.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();

			if ((((ConsentState) entry.getValue()).equals(ConsentState.GIVEN)) || (((ConsentState) entry.getValue()).equals(ConsentState.DENIED)))
				return false;
		}

		return (!this.result.isEmpty());
	}

	@Override
	public String toString() {
		return this.result.toString();
	}
	ConsentResult() {
		result = new HashMap<>();
	}
}
