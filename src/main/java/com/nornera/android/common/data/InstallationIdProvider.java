/*
 * Produces an identifier by encrypting the device installation id joined to a caller-given suffix,
 * then encoding the ciphertext as URL-safe Base64. The constructor stores the context globally
 * through AppContext, and getId reads it back from there. On a GeneralSecurityException getId logs
 * a warning and returns null.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.util.Base64;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.CryptoConfig;
import com.nornera.android.core.private_.HashDigest;
import com.nornera.android.core.private_.SecureBytes;
import com.nornera.android.core.private_.StringCipher;
import com.nornera.android.core.profile.Device;

import java.security.GeneralSecurityException;
import java.util.Arrays;

public class InstallationIdProvider implements IdProvider
{
  private static final String LOG_TAG = Logger.getTag(InstallationIdProvider.class);

  private final String suffix;

  public InstallationIdProvider(Context context, String suffix)
  {
    AppContext.setContext(context);
    this.suffix = suffix;
  }

  @Override
  public String getId()
  {
    try
    {
      String installationId = Device.getInstallationId(AppContext.get());
      SecureBytes key = CryptoConfig.getInstallationIdKey();
      // The IV comes from the installation id rather than from random bytes, so it is the same on
      // every call.
      SecureBytes counter = new SecureBytes(deriveKey(installationId));
      byte[] ciphertext = StringCipher.encryptBytesWithIv((installationId + ":" + suffix).getBytes(),
                                                          key,
                                                          counter);
      // NO_PADDING drops trailing '=' and NO_WRAP drops line breaks, and URL_SAFE writes '-' and
      // '_' in place of '+' and '/'.
      ciphertext = Base64.encode(ciphertext, Base64.NO_PADDING |
          Base64.NO_WRAP | Base64.URL_SAFE);
      return new String(ciphertext).trim();
    }
    catch(GeneralSecurityException exc)
    {
      DevLogger.w("Failed to obtain installation id.");
    }

    return null;
  }

  private byte [] deriveKey(String installationId)
  {
    HashDigest digest = new HashDigest();
    digest.update(installationId.getBytes());

    // Keeps digest bytes 0 through 15; if the digest were shorter, copyOfRange would pad the
    // result with zeros.
    return Arrays.copyOfRange(digest.digest(),
                              0,
                              16);
  }

}
