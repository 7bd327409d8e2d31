/*
 * Starts an operation from an origin account, a value string and a destination account.
 */
package app.net.callbacks;

import app.pix.ContaDestino;

public interface RequestExecutor {
    void initiate(final ContaDestino origin, final String value, final ContaDestino destination);
}
