/*
 * Classifies a device as rooted, emulated or regular, and encodes root, emulator, mock-location
 * and installer signals as a bitmask, all from an IrregularityEvidence snapshot supplied by the
 * injected collector. Every public method gathers fresh evidence first, so results are never
 * cached between calls. evaluateMockLocation and getMockLocationTime also publish the mask with
 * its evidence as a BitmapGenerationEvent on the event bus, while collectEvidence only returns
 * them inside an IrregularityEvent. Instances come only from the Builder, which checks all six
 * inputs and puts the context into the shared AppContext.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.CryptoConfig;
import com.nornera.android.core.util.StringMatcher;
import com.nornera.android.core.util.Validator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;

public class EmulatorDetector implements IrregularityDetector
{
    private static final String TAG = Logger.getTag(IrregularityDetector.class);

    /**
     * Bit set by buildBitmask when isMockLocation is true; it is public so callers can test a
     * returned mask with mask & MOCK_FLAG.
     */
    public static final Long MOCK_FLAG = 0x04L;
    /**
     * Read once, when the class loads, and compared in isEmulator against build fields that have
     * already been lowercased, so letters in a marker that are not lowercase will generally not
     * match.
     */
    private static final String hardwareMarker = CryptoConfig.getHardwareMarker();
    private static final String modelPrefix = CryptoConfig.getModelPrefix();
    private static final String brandMarker = CryptoConfig.getBrandMarker();
    private static final String productPrefix = CryptoConfig.getProductPrefix();

    /**
     * String constants returned by getRootStatus; the annotation is discarded after compilation
     * and only groups the values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RootStatus
    {
        String ROOTED = "rooted";
        String EMULATOR = "emulator";
        String REGULAR = "regular";
    }

    private final EventBus eventStream;
    /**
     * Each list is passed to StringMatcher.matchesAny together with the matching lowercased build
     * field (model, hardware, product) in isEmulator.
     */
    private final List<String> emulatorModels;
    private final List<String> emulatorHardware;
    private final List<String> emulatorProducts;
    private IrregularityEvidenceCollector evidenceCollector;

    private EmulatorDetector(Builder builder)
    {
        // isMockLocation reads the shared AppContext on its pre-API-18 branch, so the context must
        // be set here before any check runs.
        AppContext.setContext(builder.context);
        eventStream = builder.eventStream;

        emulatorModels = builder.emulatorModels;
        emulatorHardware = builder.emulatorHardware;
        emulatorProducts = builder.emulatorProducts;

        evidenceCollector = builder.evidenceCollector;
    }

    /**
     * On API 18 and above the answer comes only from the location's own mock-provider flag, so a
     * null location gives false. Below API 18 it reads the global allow-mock-location setting, and
     * any value other than "0" counts as mocking. Every Throwable, including the
     * NullPointerException from a missing setting, is swallowed and yields false.
     */
    boolean isMockLocation(Location newLocation)
    {
        boolean isAllowedMocking = false;

        try
        {
            if (Validator.isAboveOrEqualsToAndroid18())
            {
                isAllowedMocking = newLocation != null && newLocation.isFromMockProvider();
            }
            else
            {
                String allow = Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                isAllowedMocking = !allow.equals("0");
            }
        }
        catch (Throwable t)
        {
        }

        return isAllowedMocking;
    }

    @Override
    public String getRootStatus()
    {
        // hasIrregularity is checked first, so root evidence wins: an emulator that also has su on
        // its PATH is reported as ROOTED, not EMULATOR.
        IrregularityEvidence evidence = evidenceCollector.collectEvidence();
        return hasIrregularity(evidence) ?
                RootStatus.ROOTED :
                isEmulator(evidence) ? RootStatus.EMULATOR : RootStatus.REGULAR;
    }

    /**
     * Returns the full bitmask, not a time, computed with no location and published like any other
     * evaluation; on API 18 and above the mock bit is therefore never set here.
     */
    @Override public Long getMockLocationTime()
    {
        return evaluateMockLocation(null);
    }

    /**
     * Same mask as evaluateMockLocation(null), but nothing is published, so subscribers to
     * BitmapGenerationEvent do not see results from this path.
     */
    @Override public IrregularityEvent collectEvidence()
    {
        IrregularityEvidence evidence = evidenceCollector.collectEvidence();
        long bitmap = buildBitmask(null, evidence);

        return new IrregularityEvent(bitmap, evidence);
    }

    @Override
    public Long evaluateMockLocation(Location newLocation)
    {
        IrregularityEvidence evidence = evidenceCollector.collectEvidence();

        long mask = buildBitmask(newLocation, evidence);
        // Publishing happens on every call, whether or not the mask changed; deciding what to keep
        // is left to subscribers.
        eventStream.publish(new BitmapGenerationEvent(mask, evidence));
        return mask;
    }

    /**
     * Only the root signals count here, matching mask bits 0x10 through 0x400; emulator hints,
     * fake-location apps, mock locations and the installer check do not make a device ROOTED.
     */
    private boolean hasIrregularity(IrregularityEvidence evidence)
    {
        return hasTestKeys(evidence.getBuildTags()) ||
                !Validator.isNullOrEmpty(evidence.getPathsWithSu()) ||
                !Validator.isNullOrEmpty(evidence.getRootPackages()) ||
                !Validator.isNullOrEmpty(evidence.getRootOnlyPackages()) ||
                !Validator.isNullOrEmpty(evidence.getSuspectSystemProperties()) ||
                !Validator.isNullOrEmpty(evidence.getSuspectWritablePaths()) ||
                !Validator.isNullOrEmpty(evidence.getRootFiles());
    }

    /**
     * Each signal owns one bit and the checks are independent. For example, an emulator with one
     * app holding the mock-location permission and test-keys build tags gives 0x01 | 0x02 | 0x10 =
     * 0x13.
     */
    private long buildBitmask(Location newLocation, IrregularityEvidence evidence)
    {
        long mask = 0L;

        if (isEmulator(evidence))
        {
            mask |= 0x01L;
        }

        if (!Validator.isNullOrEmpty(evidence.getAppsWithFakeLocationPermission()))
        {
            mask |= 0x02L;
        }

        if (isMockLocation(newLocation))
        {
            mask |= MOCK_FLAG;
        }

        // Also set when the installer name is null, because equals(null) is false in
        // isNotProductionBuild.
        if (isNotProductionBuild(evidence.getInstallerPackageName()))
        {
            mask |= 0x08L;
        }

        if (hasTestKeys(evidence.getBuildTags()))
        {
            mask |= 0x10L;
        }

        if (!Validator.isNullOrEmpty(evidence.getPathsWithSu()))
        {
            mask |= 0x20L;
        }

        if (!Validator.isNullOrEmpty(evidence.getRootPackages()))
        {
            mask |= 0x40L;
        }

        if (!Validator.isNullOrEmpty(evidence.getRootOnlyPackages()))
        {
            mask |= 0x80L;
        }

        if (!Validator.isNullOrEmpty(evidence.getSuspectSystemProperties()))
        {
            mask |= 0x100L;
        }

        if (!Validator.isNullOrEmpty(evidence.getSuspectWritablePaths()))
        {
            mask |= 0x200L;
        }

        if (!Validator.isNullOrEmpty(evidence.getRootFiles()))
        {
            mask |= 0x400L;
        }

        return mask;
    }

    boolean hasTestKeys(String buildTags)
    {
        // Substring match, so "release-keys" gives false and "dev-keys,test-keys" gives true; null
        // tags give false.
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Each check ORs into result, so a single matching field is enough. Null fields are skipped
     * rather than treated as a match, and lowercasing uses the device's default locale.
     */
    boolean isEmulator(IrregularityEvidence evidence)
    {
        Locale locale = Locale.getDefault();

        // The fingerprint counts if it starts with either the model prefix or the product prefix.
        boolean result = (evidence.getFingerprint() != null && (evidence.getFingerprint().toLowerCase(locale).startsWith(modelPrefix) || evidence.getFingerprint().toLowerCase(locale).startsWith(productPrefix)));
        if (evidence.getModel() != null)
        {
            result |= StringMatcher.matchesAny(evidence.getModel().toLowerCase(locale), emulatorModels);
        }

        if (evidence.getManufacturer() != null)
        {
            result |= evidence.getManufacturer().toLowerCase(locale).contains(brandMarker)
                    || evidence.getManufacturer().toLowerCase(locale).contains(productPrefix);
        }

        if (evidence.getHardware() != null)
        {
            result |= StringMatcher.matchesAny(evidence.getHardware().toLowerCase(locale), emulatorHardware);
        }

        if (evidence.getProduct() != null)
        {
            result |= StringMatcher.matchesAny(evidence.getProduct().toLowerCase(locale), emulatorProducts);
        }

        if (evidence.getBoard() != null)
        {
            result |= evidence.getBoard().toLowerCase(locale).contains(hardwareMarker);
        }

        if (evidence.getBootloader() != null)
        {
            result |= evidence.getBootloader().toLowerCase(locale).contains(hardwareMarker);
        }

        // Unlike the other checks, this one needs brand and device to both start with the model
        // prefix.
        if (evidence.getBrand() != null && evidence.getDevice() != null)
        {
            result |= evidence.getBrand().toLowerCase(locale).startsWith(modelPrefix) && evidence.getDevice().toLowerCase(locale).startsWith(modelPrefix);
        }

        return result;
    }

    boolean isNotProductionBuild(String installerPackageName)
    {
        // True for any installer other than the expected one, including a null installer name.
        return !CryptoConfig.getExpectedInstaller().equals(installerPackageName);
    }

    public static class Builder
    {
        private Context context;
        private IrregularityEvidenceCollector evidenceCollector;
        private EventBus eventStream;
        private List<String> emulatorModels;
        private List<String> emulatorHardware;
        private List<String> emulatorProducts;

        public Builder setEmulatorModels(List<String> emulatorModels)
        {
            this.emulatorModels = emulatorModels;
            return this;
        }

        public Builder setEmulatorHardware(List<String> emulatorHardware)
        {
            this.emulatorHardware = emulatorHardware;
            return this;
        }

        public Builder setEmulatorProducts(List<String> emulatorProducts)
        {
            this.emulatorProducts = emulatorProducts;

            return this;
        }

        public Builder setEvidenceCollector(IrregularityEvidenceCollector evidenceCollector)
        {
            this.evidenceCollector = evidenceCollector;
            return this;
        }

        public Builder setEventStream(EventBus eventStream)
        {
            this.eventStream = eventStream;
            return this;
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        /**
         * Checks all six inputs with Validator.notNull before the constructor runs, since the
         * constructor uses them without further checks.
         */
        public EmulatorDetector build()
        {
            Validator.notNull(this.emulatorHardware, "Emulator Hardware");
            Validator.notNull(this.emulatorModels, "Emulator Models");
            Validator.notNull(this.emulatorProducts, "Emulator Products");

            Validator.notNull(this.evidenceCollector, "Irregularity Evidence Collector");
            Validator.notNull(this.context, "Context");
            Validator.notNull(this.eventStream, "Event Stream");

            return new EmulatorDetector(this);
        }
    }
}
