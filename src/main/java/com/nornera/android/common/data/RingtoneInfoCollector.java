/*
 * Gathers the encrypted titles of the default ringtone, alarm and notification sounds, plus the
 * current ringer mode mapped onto RingerModeType codes. getRingtoneInfo calls each reader once.
 * The three title readers share getRingtoneTitle and turn any exception into null, while the
 * ringer reader falls back to UNKNOWN. All readers use the context stored in AppContext by the
 * constructor.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.StringCipher;

import java.security.GeneralSecurityException;

public class RingtoneInfoCollector implements RingtoneInfoProvider {

  static final String TAG = Logger.getTag(RingtoneInfoCollector.class);

  public RingtoneInfoCollector(Context context) {
    AppContext.setContext(context);
  }

  private String getRingtone() {
    try {
      return getRingtoneTitle(RingtoneManager.TYPE_RINGTONE);
    } catch (Exception e) {
      return null;
    }
  }

  private String getAlarmRingtone() {
    try {
      return getRingtoneTitle(RingtoneManager.TYPE_ALARM);
    } catch (Exception e) {
      return null;
    }
  }

  private String getNotificationRingtone() {
    try {
      return getRingtoneTitle(RingtoneManager.TYPE_NOTIFICATION);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Maps the platform's ringer mode values onto this module's own codes, so a missing audio
   * service, an unexpected mode and an exception all give UNKNOWN rather than null.
   */
  private int getRingerMode() {
    try {
      AudioManager audioManager =
          (AudioManager) AppContext.get().getSystemService(Context.AUDIO_SERVICE);
      if (audioManager != null) {
        switch (audioManager.getRingerMode()) {
          case AudioManager.RINGER_MODE_NORMAL:
            return RingerModeType.NORMAL;
          case AudioManager.RINGER_MODE_SILENT:
            return RingerModeType.SILENT;
          case AudioManager.RINGER_MODE_VIBRATE:
            return RingerModeType.VIBRATE;
          default:
            return RingerModeType.UNKNOWN;
        }
      } else {
        return RingerModeType.UNKNOWN;
      }
    } catch (Exception e) {
      return RingerModeType.UNKNOWN;
    }
  }

  @Override
  public RingtoneInfo getRingtoneInfo() {
    return new RingtoneInfo.Builder()
        .setRingtone(getRingtone())
        .setAlarmRingtone(getAlarmRingtone())
        .setNotificationRingtone(getNotificationRingtone())
        .setRingerMode(getRingerMode())
        .build();
  }

  /**
   * Returns the encrypted title of the default ringtone of the given type
   */
  private String getRingtoneTitle(int ringtoneType) throws GeneralSecurityException {
    // Get real default uri
    Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(AppContext.get(), ringtoneType);

    // Fallback if none
    if (defaultUri == null) {
      defaultUri = RingtoneManager.getDefaultUri(ringtoneType);
    }

    // Get the ringtone title of default
    Ringtone ringtone = RingtoneManager.getRingtone(AppContext.get(), defaultUri);
    // A URI with no playable ringtone gives a null title, which passes through as null without
    // encryption.
    String defaultTitle = ringtone != null ? ringtone.getTitle(AppContext.get()) : null;

    // Encryption failures propagate as GeneralSecurityException and are caught by the calling
    // reader.
    return defaultTitle != null ? StringCipher.encryptWithoutMac(defaultTitle) : null;
  }
}
