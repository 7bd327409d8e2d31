/*
 * Reads device build strings, Android settings, storage state and two clocks, and packs them into
 * one GeneralInfo through its builder, as the GeneralInfoSource implementation. The constructor
 * hands the context to AppContext, and the settings readers later fetch the content resolver
 * through AppContext.get(), so the collector must be constructed before getGeneralInfo is called.
 * Settings reads go through readSystemSetting or readGlobalSetting, each wrapped so that any
 * exception becomes null, and several are skipped with null when a Validator release check fails.
 * A failed read therefore shows up as a null field rather than aborting the whole snapshot.
 */
package com.nornera.android.common.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

public class GeneralInfoCollector implements GeneralInfoSource {

    final static String LOG_TAG = Logger.getTag(GeneralInfoCollector.class);

    /**
     * Keeps no context field of its own; every reader obtains its content resolver through
     * AppContext.get(), which is why this setContext call has to come before any read.
     */
    public GeneralInfoCollector(Context context) {

        AppContext.setContext(context);
    }

    /**
     * Build constants are plain static fields read without a try, since reading them cannot throw.
     */
    private String readBrand() {

        return Build.BRAND;
    }

    private String readProduct() {

        return Build.PRODUCT;
    }

    /**
     * The lint suppression silences the hardware-identifier warning for ANDROID_ID. Any exception
     * during the lookup yields null.
     */
    @SuppressLint ("HardwareIds")
    private String readAndroidId() {

        try {

            return Settings.Secure.getString(AppContext.get().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Returns null in three cases: the release-24 Validator check fails, the read throws, or the
     * setting is absent. The trailing return covers the failed check.
     */
    private String readBootCount() {

        try {

            if (Validator.isAboveOrEqualsToAndroid24()) {

                return readGlobalSetting(Settings.Global.BOOT_COUNT);
            }

        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * True only for the MEDIA_MOUNTED state; a read-only mount, a removed card or any other state
     * gives false.
     */
    private boolean isSdCardMounted() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private String readScreenBrightness() {

        try {

            return readSystemSetting(Settings.System.SCREEN_BRIGHTNESS);

        } catch (Exception e) {

            return null;
        }
    }

    private String readScreenBrightnessMode() {

        try {

            return readSystemSetting(Settings.System.SCREEN_BRIGHTNESS_MODE);

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Gated by the same release-23 check as readVibrateWhenRinging. On releases that fail it, this
     * returns null without touching settings.
     */
    private String readDtmfToneType() {

        if (Validator.isAboveOrEqualsAndroid23()) {

            try {

                return readSystemSetting(Settings.System.DTMF_TONE_TYPE_WHEN_DIALING);

            } catch (Exception e) {

                return null;
            }

        } else {

            return null;
        }
    }

    private String readDtmfTone() {

        try {

            return readSystemSetting(Settings.System.DTMF_TONE_WHEN_DIALING);

        } catch (Exception e) {

            return null;
        }
    }

    private String readSoundEffectsEnabled() {

        try {

            return readSystemSetting(Settings.System.SOUND_EFFECTS_ENABLED);

        } catch (Exception e) {

            return null;
        }
    }

    private String readUserRotation() {

        try {

            return readSystemSetting(Settings.System.USER_ROTATION);

        } catch (Exception e) {

            return null;
        }
    }

    private String readHourConfig() {

        try {

            return readSystemSetting(Settings.System.TIME_12_24);

        } catch (Exception e) {

            return null;
        }
    }

    private String readFontScale() {

        try {

            return readSystemSetting(Settings.System.FONT_SCALE);

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Passes a literal key rather than a Settings constant. An unknown key makes getString return
     * null, which ends up as a null field.
     */
    private String readEndButtonBehavior() {

        try {

            return readSystemSetting("end_button_behavior");

        } catch (Exception e) {

            return null;
        }
    }

    private String readVibrateOn() {

        try {

            return readSystemSetting("vibrate_on");

        } catch (Exception e) {

            return null;
        }
    }

    private String readVibrateWhenRinging() {

        if (Validator.isAboveOrEqualsAndroid23()) {

            try {

                return readSystemSetting(Settings.System.VIBRATE_WHEN_RINGING);

            } catch (Exception e) {

                return null;
            }

        } else {

            return null;
        }

    }

    /**
     * This and the other Settings.Global readers below share one pattern: null unless the
     * Validator release-17 check passes, then the global value, or null when reading throws.
     */
    private String readDeviceProvisioned() {

        if (Validator.isAboveOrEqualsAndroid17()) {

            try {

                return readGlobalSetting(Settings.Global.DEVICE_PROVISIONED);

            } catch (Exception e) {

                return null;
            }

        } else {
            return null;
        }

    }

    private String readHttpProxy() {

        if (Validator.isAboveOrEqualsAndroid17()) {

            try {

                return readGlobalSetting(Settings.Global.HTTP_PROXY);

            } catch (Exception e) {

                return null;
            }

        } else {
            return null;
        }

    }

    private String readDevelopmentSettingEnabled() {

        if (Validator.isAboveOrEqualsAndroid17()) {

            try {

                return readGlobalSetting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);

            } catch (Exception e) {

                return null;
            }

        } else {
            return null;
        }

    }

    private String readAutoTimeEnabled() {

        if (Validator.isAboveOrEqualsAndroid17()) {

            try {

                return readGlobalSetting(Settings.Global.AUTO_TIME);

            } catch (Exception e) {

                return null;
            }

        } else {
            return null;
        }

    }

    private String readAirplaneModeRadios() {

        if (Validator.isAboveOrEqualsAndroid17()) {

            try {

                return readGlobalSetting(Settings.Global.AIRPLANE_MODE_RADIOS);

            } catch (Exception e) {

                return null;
            }

        } else {
            return null;
        }

    }

    private String readDataRoaming() {

        if (Validator.isAboveOrEqualsAndroid17()) {

            try {

                return readGlobalSetting(Settings.Global.DATA_ROAMING);

            } catch (Exception e) {

                return null;
            }

        } else {
            return null;
        }

    }

    private String readAdbEnabled() {

        if (Validator.isAboveOrEqualsAndroid17()) {

            try {

                return readGlobalSetting(Settings.Global.ADB_ENABLED);

            } catch (Exception e) {

                return null;
            }

        } else {
            return null;
        }

    }


    private long readElapsedRealtime() {

        return SystemClock.elapsedRealtime();
    }

    private long readCurrentTimeMillis() {

        return System.currentTimeMillis();
    }


    /**
     * Runs every reader on each invocation, so each call performs fresh reads and returns a new
     * snapshot; nothing is cached. Arguments are evaluated in chain order, so currentTimeMillis is
     * read right before elapsedRealtime and after all settings reads, which keeps the two clock
     * values close together.
     */
    @Override
    public GeneralInfo getGeneralInfo() {

        return new GeneralInfo.GeneralInfoBuilder()
                .withDataRoaming(readDataRoaming())
                .withDeviceProvisioned(readDeviceProvisioned())
                .withAdbEnabled(readAdbEnabled())
                .withAirplaneModeRadios(readAirplaneModeRadios())
                .withAndroidBootCount(readBootCount())
                .withAndroidId(readAndroidId())
                .withAutoTimeEnabled(readAutoTimeEnabled())
                .withBrand(readBrand())
                .withDevelopmentSettingEnabled(readDevelopmentSettingEnabled())
                .withDtmfTone(readDtmfTone())
                .withDtmfToneType(readDtmfToneType())
                .withEndButtonBehavior(readEndButtonBehavior())
                .withFontScale(readFontScale())
                .withHasSdCard(isSdCardMounted())
                .withHourConfig(readHourConfig())
                .withHttpProxy(readHttpProxy())
                .withProduct(readProduct())
                .withScreenBrightness(readScreenBrightness())
                .withScreenBrightnessMode(readScreenBrightnessMode())
                .withSoundEffectEnabled(readSoundEffectsEnabled())
                .withUserRotation(readUserRotation())
                .withVibrateEnabled(readVibrateOn())
                .withVibrateEnabledWhenRinging(readVibrateWhenRinging())

                .withCurrentTimeMillis(readCurrentTimeMillis())
                .withElapsedRealtime(readElapsedRealtime())

                .build();
    }

    /**
     * Looks up a Settings.Global value, which is null when the named setting does not exist.
     * Exceptions are left to the caller's try block.
     */
    private String readGlobalSetting(String name){

        return Settings.Global.getString(AppContext.get().getContentResolver(), name);
    }

    /**
     * Same lookup as readGlobalSetting but against the Settings.System table.
     */
    private String readSystemSetting(String name){

        return Settings.System.getString(AppContext.get().getContentResolver(), name);

    }
}
