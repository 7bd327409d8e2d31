/*
 * Contract for reading whether NFC is enabled; the Boolean result may be null.
 */
package com.nornera.android.common.data;

public interface NfcStateProvider {

  Boolean isNfcEnabled();
}
