/*
 * Contract for reporting sign-up, login and transaction POV events and for resending stored
 * pending events.
 */
package com.nornera.android.common.data;

import android.location.Address;

import com.nornera.android.common.TransactionAddress;

import java.util.Set;

public interface PovTrackerApi
{
    void reportPendingEvents();

    void reportSignUp(final String accountId, final Address address);

    void reportLogin(final String accountId, final String loginId);

    void reportTransaction(
            final String accountId,
            final String transactionId,
            final Set<TransactionAddress> transactionAddresses);
}
