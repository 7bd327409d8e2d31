/*
 * Holds one snapshot of device settings, build strings and two clock readings, assembled through
 * the nested GeneralInfoBuilder. Callers set whatever values they have on the builder, then
 * build() copies every builder field into the final fields of a new GeneralInfo. Settings are kept
 * as raw strings exactly as read, and GeneralInfoCollector stores null wherever a read failed or
 * was skipped on the running release, so any String field may be null. The equals, hashCode and
 * toString methods cover all twenty-five fields, so two snapshots are equal only when every
 * setting and both timestamps match.
 */
package com.nornera.android.common.data;

/**
 * There is no public constructor and there are no setters, so an instance can only come from
 * GeneralInfoBuilder.build() and never changes after it is built.
 */
public class GeneralInfo {

    private final String brand;

    private final String product;

    private final String androidId;

    /**
     * Kept as a String even though it holds a count; the collector leaves it null when the
     * boot-count setting is not read.
     */
    private final String androidBootCount;

    /**
     * This is the only boolean field, so unlike the String fields it cannot express an unknown
     * value: a builder that never set it leaves it false, which looks the same as a reported
     * absent card.
     */
    private final boolean hasSdCard;

    private final String screenBrightness;

    private final String screenBrightnessMode;

    private final String dtmfToneType;

    private final String dtmfTone;

    private final String soundEffectEnabled;

    private final String userRotation;

    /**
     * Raw text of the 12/24-hour setting, not a parsed number.
     */
    private final String hourConfig;

    /**
     * Raw text of the font scale setting, not parsed to a float, so equals compares the exact
     * strings.
     */
    private final String fontScale;

    private final String endButtonBehavior;

    private final String vibrateEnabled;

    private final String vibrateEnabledWhenRinging;

    private final String deviceProvisioned;

    /**
     * Raw proxy setting text; null when no such global setting exists or when the collector did
     * not read it.
     */
    private final String httpProxy;

    private final String developmentSettingEnabled;

    private final String autoTimeEnabled;

    private final String airplaneModeRadios;

    private final String dataRoaming;

    private final String adbEnabled;

    /**
     * Milliseconds since boot from SystemClock.elapsedRealtime(), which keeps counting through
     * deep sleep and is not changed when the wall clock is reset.
     */
    private final long elapsedRealtime;

    /**
     * Wall-clock milliseconds since the Unix epoch; the collector reads it immediately before
     * elapsedRealtime, so the pair relates the two clocks at the moment of collection.
     */
    private final long currentTimeMillis;

    /**
     * Copies each builder field into the final fields. Strings are immutable and the rest are
     * primitives, so changing the builder afterwards does not alter an instance that is already
     * built.
     */
    private GeneralInfo(GeneralInfoBuilder builder) {
        this.brand = builder.brand;
        this.product = builder.product;
        this.androidId = builder.androidId;
        this.androidBootCount = builder.androidBootCount;
        this.hasSdCard = builder.hasSdCard;
        this.screenBrightness = builder.screenBrightness;
        this.screenBrightnessMode = builder.screenBrightnessMode;
        this.dtmfToneType = builder.dtmfToneType;
        this.dtmfTone = builder.dtmfTone;
        this.soundEffectEnabled = builder.soundEffectEnabled;
        this.userRotation = builder.userRotation;
        this.hourConfig = builder.hourConfig;
        this.fontScale = builder.fontScale;
        this.endButtonBehavior = builder.endButtonBehavior;
        this.vibrateEnabled = builder.vibrateEnabled;
        this.vibrateEnabledWhenRinging = builder.vibrateEnabledWhenRinging;
        this.deviceProvisioned = builder.deviceProvisioned;
        this.httpProxy = builder.httpProxy;
        this.developmentSettingEnabled = builder.developmentSettingEnabled;
        this.autoTimeEnabled = builder.autoTimeEnabled;
        this.airplaneModeRadios = builder.airplaneModeRadios;
        this.dataRoaming = builder.dataRoaming;
        this.adbEnabled = builder.adbEnabled;
        this.elapsedRealtime = builder.elapsedRealtime;
        this.currentTimeMillis = builder.currentTimeMillis;
    }

    public String getBrand() {
        return brand;
    }

    public String getProduct() {
        return product;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAndroidBootCount() {
        return androidBootCount;
    }

    public boolean getHasSdCard() {
        return hasSdCard;
    }

    public String getScreenBrightness() {
        return screenBrightness;
    }

    public String getScreenBrightnessMode() {
        return screenBrightnessMode;
    }

    public String getDtmfToneType() {
        return dtmfToneType;
    }

    public String getDtmfTone() {
        return dtmfTone;
    }

    public String getSoundEffectEnabled() {
        return soundEffectEnabled;
    }

    public String getUserRotation() {
        return userRotation;
    }

    public String getHourConfig() {
        return hourConfig;
    }

    public String getFontScale() {
        return fontScale;
    }

    public String getEndButtonBehavior() {
        return endButtonBehavior;
    }

    public String getVibrateEnabled() {
        return vibrateEnabled;
    }

    public String getVibrateEnabledWhenRinging() {
        return vibrateEnabledWhenRinging;
    }

    public String getDeviceProvisioned() {
        return deviceProvisioned;
    }

    public String getHttpProxy() {
        return httpProxy;
    }

    public String getDevelopmentSettingEnabled() {
        return developmentSettingEnabled;
    }

    public String getAutoTimeEnabled() {
        return autoTimeEnabled;
    }

    public String getAirplaneModeRadios() {
        return airplaneModeRadios;
    }

    public String getDataRoaming() {
        return dataRoaming;
    }

    public String getAdbEnabled() {
        return adbEnabled;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    /**
     * Field-by-field equality. The three primitives are compared first because they are cheapest,
     * then each String with the null-safe pattern, where two nulls count as equal and null against
     * any string counts as different. Because currentTimeMillis and elapsedRealtime take part, two
     * snapshots of the same device taken a millisecond apart are not equal even when every setting
     * matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass() rather than instanceof means a subclass instance never equals a
        // GeneralInfo, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        GeneralInfo that = (GeneralInfo) o;

        if (hasSdCard != that.hasSdCard) return false;
        if (elapsedRealtime != that.elapsedRealtime) return false;
        if (currentTimeMillis != that.currentTimeMillis) return false;
        // Example: brand null on both sides passes. Brand "x" here and null there fails through
        // !"x".equals(null). Null here and "x" there fails through the that.brand != null branch.
        if (brand != null ? !brand.equals(that.brand) : that.brand != null) return false;
        if (product != null ? !product.equals(that.product) : that.product != null) return false;
        if (androidId != null ? !androidId.equals(that.androidId) : that.androidId != null)
            return false;
        if (androidBootCount != null ? !androidBootCount.equals(that.androidBootCount) : that.androidBootCount != null)
            return false;
        if (screenBrightness != null ? !screenBrightness.equals(that.screenBrightness) : that.screenBrightness != null)
            return false;
        if (screenBrightnessMode != null ? !screenBrightnessMode.equals(that.screenBrightnessMode) : that.screenBrightnessMode != null)
            return false;
        if (dtmfToneType != null ? !dtmfToneType.equals(that.dtmfToneType) : that.dtmfToneType != null)
            return false;
        if (dtmfTone != null ? !dtmfTone.equals(that.dtmfTone) : that.dtmfTone != null)
            return false;
        if (soundEffectEnabled != null ? !soundEffectEnabled.equals(that.soundEffectEnabled) : that.soundEffectEnabled != null)
            return false;
        if (userRotation != null ? !userRotation.equals(that.userRotation) : that.userRotation != null)
            return false;
        if (hourConfig != null ? !hourConfig.equals(that.hourConfig) : that.hourConfig != null)
            return false;
        if (fontScale != null ? !fontScale.equals(that.fontScale) : that.fontScale != null)
            return false;
        if (endButtonBehavior != null ? !endButtonBehavior.equals(that.endButtonBehavior) : that.endButtonBehavior != null)
            return false;
        if (vibrateEnabled != null ? !vibrateEnabled.equals(that.vibrateEnabled) : that.vibrateEnabled != null)
            return false;
        if (vibrateEnabledWhenRinging != null ? !vibrateEnabledWhenRinging.equals(that.vibrateEnabledWhenRinging) : that.vibrateEnabledWhenRinging != null)
            return false;
        if (deviceProvisioned != null ? !deviceProvisioned.equals(that.deviceProvisioned) : that.deviceProvisioned != null)
            return false;
        if (httpProxy != null ? !httpProxy.equals(that.httpProxy) : that.httpProxy != null)
            return false;
        if (developmentSettingEnabled != null ? !developmentSettingEnabled.equals(that.developmentSettingEnabled) : that.developmentSettingEnabled != null)
            return false;
        if (autoTimeEnabled != null ? !autoTimeEnabled.equals(that.autoTimeEnabled) : that.autoTimeEnabled != null)
            return false;
        if (airplaneModeRadios != null ? !airplaneModeRadios.equals(that.airplaneModeRadios) : that.airplaneModeRadios != null)
            return false;
        if (dataRoaming != null ? !dataRoaming.equals(that.dataRoaming) : that.dataRoaming != null)
            return false;
        // The last field's check returns its result directly instead of testing it and falling
        // through to return true.
        return adbEnabled != null ? adbEnabled.equals(that.adbEnabled) : that.adbEnabled == null;

    }

    /**
     * Combines the fields in declaration order with the multiply-by-31 scheme, using 0 for a null
     * String, so objects that are equal also hash equally. Reordering these lines changes every
     * hash value but not correctness, and overflow in the multiplications simply wraps.
     */
    @Override
    public int hashCode() {
        // Seeds the hash with brand's hash or 0; an instance with every String null, hasSdCard
        // false and both timestamps 0 stays at 0 through every step.
        int result = brand != null ? brand.hashCode() : 0;
        result = 31 * result + (product != null ? product.hashCode() : 0);
        result = 31 * result + (androidId != null ? androidId.hashCode() : 0);
        result = 31 * result + (androidBootCount != null ? androidBootCount.hashCode() : 0);
        // The boolean adds 1 for true and 0 for false. Flipping only hasSdCard therefore shifts
        // the final hash by 31 to the power 20 (one factor per later field), modulo 2^32.
        result = 31 * result + (hasSdCard ? 1 : 0);
        result = 31 * result + (screenBrightness != null ? screenBrightness.hashCode() : 0);
        result = 31 * result + (screenBrightnessMode != null ? screenBrightnessMode.hashCode() : 0);
        result = 31 * result + (dtmfToneType != null ? dtmfToneType.hashCode() : 0);
        result = 31 * result + (dtmfTone != null ? dtmfTone.hashCode() : 0);
        result = 31 * result + (soundEffectEnabled != null ? soundEffectEnabled.hashCode() : 0);
        result = 31 * result + (userRotation != null ? userRotation.hashCode() : 0);
        result = 31 * result + (hourConfig != null ? hourConfig.hashCode() : 0);
        result = 31 * result + (fontScale != null ? fontScale.hashCode() : 0);
        result = 31 * result + (endButtonBehavior != null ? endButtonBehavior.hashCode() : 0);
        result = 31 * result + (vibrateEnabled != null ? vibrateEnabled.hashCode() : 0);
        result = 31 * result + (vibrateEnabledWhenRinging != null ? vibrateEnabledWhenRinging.hashCode() : 0);
        result = 31 * result + (deviceProvisioned != null ? deviceProvisioned.hashCode() : 0);
        result = 31 * result + (httpProxy != null ? httpProxy.hashCode() : 0);
        result = 31 * result + (developmentSettingEnabled != null ? developmentSettingEnabled.hashCode() : 0);
        result = 31 * result + (autoTimeEnabled != null ? autoTimeEnabled.hashCode() : 0);
        result = 31 * result + (airplaneModeRadios != null ? airplaneModeRadios.hashCode() : 0);
        result = 31 * result + (dataRoaming != null ? dataRoaming.hashCode() : 0);
        result = 31 * result + (adbEnabled != null ? adbEnabled.hashCode() : 0);
        // Folds the 64-bit value into 32 bits by XOR-ing its high half onto its low half, as
        // Long.hashCode does. For example, 4294967297 (2^32 + 1) gives 4294967297 ^ 1 =
        // 4294967296, whose low 32 bits are 0, while 5000 stays 5000.
        result = 31 * result + (int) (elapsedRealtime ^ (elapsedRealtime >>> 32));
        result = 31 * result + (int) (currentTimeMillis ^ (currentTimeMillis >>> 32));
        return result;
    }

    /**
     * Wraps each String value in single quotes, and a null one prints as the word null inside
     * them, e.g. brand='null', so a null and the text "null" look alike in logs. The output
     * includes the Android ID along with every other field.
     */
    @Override
    public String toString() {
        return "GeneralInfo{" +
                "brand='" + brand + '\'' +
                ", product='" + product + '\'' +
                ", androidId='" + androidId + '\'' +
                ", androidBootCount='" + androidBootCount + '\'' +
                ", hasSdCard=" + hasSdCard +
                ", screenBrightness='" + screenBrightness + '\'' +
                ", screenBrightnessMode='" + screenBrightnessMode + '\'' +
                ", dtmfToneType='" + dtmfToneType + '\'' +
                ", dtmfTone='" + dtmfTone + '\'' +
                ", soundEffectEnabled='" + soundEffectEnabled + '\'' +
                ", userRotation='" + userRotation + '\'' +
                ", hourConfig='" + hourConfig + '\'' +
                ", fontScale='" + fontScale + '\'' +
                ", endButtonBehavior='" + endButtonBehavior + '\'' +
                ", vibrateEnabled='" + vibrateEnabled + '\'' +
                ", vibrateEnabledWhenRinging='" + vibrateEnabledWhenRinging + '\'' +
                ", deviceProvisioned='" + deviceProvisioned + '\'' +
                ", httpProxy='" + httpProxy + '\'' +
                ", developmentSettingEnabled='" + developmentSettingEnabled + '\'' +
                ", autoTimeEnabled='" + autoTimeEnabled + '\'' +
                ", airplaneModeRadios='" + airplaneModeRadios + '\'' +
                ", dataRoaming='" + dataRoaming + '\'' +
                ", adbEnabled='" + adbEnabled + '\'' +
                ", elapsedRealtime=" + elapsedRealtime +
                ", currentTimeMillis=" + currentTimeMillis +
                '}';
    }

    /**
     * Mutable accumulator for GeneralInfo with no synchronization. Each with-method stores one
     * value and returns the same builder, so calls chain in any order. Fields that are never set
     * keep the Java defaults: null for Strings, false for hasSdCard and 0 for the two timestamps.
     * build() passes these through without any check.
     */
    public static class GeneralInfoBuilder {
        private String brand;

        private String product;

        private String androidId;

        private String androidBootCount;

        private boolean hasSdCard;

        private String screenBrightness;

        private String screenBrightnessMode;

        private String dtmfToneType;

        private String dtmfTone;

        private String soundEffectEnabled;

        private String userRotation;

        private String hourConfig;

        private String fontScale;

        private String endButtonBehavior;

        private String vibrateEnabled;

        private String vibrateEnabledWhenRinging;

        private String deviceProvisioned;

        private String httpProxy;

        private String developmentSettingEnabled;

        private String autoTimeEnabled;

        private String airplaneModeRadios;

        private String dataRoaming;

        private String adbEnabled;

        private long elapsedRealtime;

        private long currentTimeMillis;

        /**
         * Calling a with-method twice keeps only the last value.
         */
        public GeneralInfoBuilder withBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public GeneralInfoBuilder withProduct(String product) {
            this.product = product;
            return this;
        }

        public GeneralInfoBuilder withAndroidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public GeneralInfoBuilder withAndroidBootCount(String androidBootCount) {
            this.androidBootCount = androidBootCount;
            return this;
        }

        public GeneralInfoBuilder withScreenBrightness(String screenBrightness) {
            this.screenBrightness = screenBrightness;
            return this;
        }

        public GeneralInfoBuilder withScreenBrightnessMode(String screenBrightnessMode) {
            this.screenBrightnessMode = screenBrightnessMode;
            return this;
        }

        public GeneralInfoBuilder withDtmfToneType(String dtmfToneType) {
            this.dtmfToneType = dtmfToneType;
            return this;
        }

        public GeneralInfoBuilder withDtmfTone(String dtmfTone) {
            this.dtmfTone = dtmfTone;
            return this;
        }

        public GeneralInfoBuilder withSoundEffectEnabled(String soundEffectEnabled) {
            this.soundEffectEnabled = soundEffectEnabled;
            return this;
        }

        public GeneralInfoBuilder withUserRotation(String userRotation) {
            this.userRotation = userRotation;
            return this;
        }

        public GeneralInfoBuilder withHourConfig(String hourConfig) {
            this.hourConfig = hourConfig;
            return this;
        }

        public GeneralInfoBuilder withFontScale(String fontScale) {
            this.fontScale = fontScale;
            return this;
        }

        public GeneralInfoBuilder withEndButtonBehavior(String endButtonBehavior) {
            this.endButtonBehavior = endButtonBehavior;
            return this;
        }

        public GeneralInfoBuilder withVibrateEnabled(String vibrateEnabled) {
            this.vibrateEnabled = vibrateEnabled;
            return this;
        }

        public GeneralInfoBuilder withVibrateEnabledWhenRinging(String vibrateEnabledWhenRinging) {
            this.vibrateEnabledWhenRinging = vibrateEnabledWhenRinging;
            return this;
        }

        public GeneralInfoBuilder withDeviceProvisioned(String deviceProvisioned) {
            this.deviceProvisioned = deviceProvisioned;
            return this;
        }

        public GeneralInfoBuilder withHttpProxy(String httpProxy) {
            this.httpProxy = httpProxy;
            return this;
        }

        public GeneralInfoBuilder withDevelopmentSettingEnabled(String developmentSettingEnabled) {
            this.developmentSettingEnabled = developmentSettingEnabled;
            return this;
        }

        public GeneralInfoBuilder withAutoTimeEnabled(String autoTimeEnabled) {
            this.autoTimeEnabled = autoTimeEnabled;
            return this;
        }

        public GeneralInfoBuilder withAirplaneModeRadios(String airplaneModeRadios) {
            this.airplaneModeRadios = airplaneModeRadios;
            return this;
        }

        public GeneralInfoBuilder withDataRoaming(String dataRoaming) {
            this.dataRoaming = dataRoaming;
            return this;
        }

        public GeneralInfoBuilder withAdbEnabled(String adbEnabled) {
            this.adbEnabled = adbEnabled;
            return this;
        }

        public GeneralInfoBuilder withHasSdCard(boolean hasSdCard) {
            this.hasSdCard = hasSdCard;
            return this;
        }

        public GeneralInfoBuilder withCurrentTimeMillis(long currentTimeMillis) {
            this.currentTimeMillis = currentTimeMillis;
            return this;
        }

        public GeneralInfoBuilder withElapsedRealtime(long elapsedRealtime) {
            this.elapsedRealtime = elapsedRealtime;
            return this;
        }

        /**
         * Each call creates a new GeneralInfo from the builder's current values. One builder can
         * therefore produce several snapshots, and a later with-call affects only the snapshots
         * built after it.
         */
        public GeneralInfo build() {
            return new GeneralInfo(this);
        }
    }
}
