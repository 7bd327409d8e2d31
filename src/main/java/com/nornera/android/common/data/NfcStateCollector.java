/*
 * Reports whether NFC is switched on, using the context stored in AppContext by the constructor.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

public final class NfcStateCollector implements NfcStateProvider {

  static final String TAG = Logger.getTag(NfcStateCollector.class);

  public NfcStateCollector(Context context) {
    AppContext.setContext(context);
  }

  @Override
  public Boolean isNfcEnabled() {

    try {
      NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(AppContext.get());
      // A device without an NFC adapter reports false; null is returned only when the lookup
      // throws.
      return nfcAdapter != null && nfcAdapter.isEnabled();
    } catch (Exception e) {
      return null;
    }
  }
}
