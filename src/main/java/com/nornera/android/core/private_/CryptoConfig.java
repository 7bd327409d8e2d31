package com.nornera.android.core.private_;

/**
 * Fixed values of the irregularity checks and the SDK's keys. The root and emulator lists hold
 * plain placeholders that only let the checks run; the installer is the Play Store.
 */
public final class CryptoConfig
{
    private static final String EXPECTED_INSTALLER = "com.android.vending";

    private static final String INSTALLATION_ID_KEY = "installation-key";

    private static final String CIPHER_KEY = "nornera-cipher-k";

    private static final String MAC_KEY = "nornera-mac-key!";

    private CryptoConfig()
    {
    }

    public static String getExpectedInstaller()
    {
        return EXPECTED_INSTALLER;
    }

    /**
     * 16 bytes, an AES-128 key.
     */
    public static SecureBytes getInstallationIdKey()
    {
        return new SecureBytes(INSTALLATION_ID_KEY.getBytes());
    }

    /**
     * 16 bytes, the AES-128 key of StringCipher.
     */
    static SecureBytes getCipherKey()
    {
        return new SecureBytes(CIPHER_KEY.getBytes());
    }

    /**
     * The HMAC key of StringCipher.
     */
    static SecureBytes getMacKey()
    {
        return new SecureBytes(MAC_KEY.getBytes());
    }

    public static String getHardwareMarker()
    {
        return "emulator-hardware-marker";
    }

    public static String getModelPrefix()
    {
        return "emulator-model-prefix";
    }

    public static String getBrandMarker()
    {
        return "emulator-brand-marker";
    }

    public static String getProductPrefix()
    {
        return "emulator-product-prefix";
    }

    public static String rootAppsPackageName1()
    {
        return "root.app.1";
    }

    public static String rootAppsPackageName2()
    {
        return "root.app.2";
    }

    public static String rootAppsPackageName3()
    {
        return "root.app.3";
    }

    public static String rootAppsPackageName4()
    {
        return "root.app.4";
    }

    public static String rootAppsPackageName5()
    {
        return "root.app.5";
    }

    public static String rootAppsPackageName6()
    {
        return "root.app.6";
    }

    public static String rootAppsPackageName7()
    {
        return "root.app.7";
    }

    public static String rootAppsPackageName8()
    {
        return "root.app.8";
    }

    public static String rootAppsPackageName9()
    {
        return "root.app.9";
    }

    public static String rootAppsPackageName10()
    {
        return "root.app.10";
    }

    public static String rootAppsPackageName11()
    {
        return "root.app.11";
    }

    public static String rootAppsPackageName12()
    {
        return "root.app.12";
    }

    public static String rootAppsPackageName13()
    {
        return "root.app.13";
    }

    public static String rootAppsPackageName14()
    {
        return "root.app.14";
    }

    public static String rootAppsPackageName15()
    {
        return "root.app.15";
    }

    public static String rootAppsPackageName16()
    {
        return "root.app.16";
    }

    public static String rootAppsPackageName17()
    {
        return "root.app.17";
    }

    public static String rootAppsPackageName18()
    {
        return "root.app.18";
    }

    public static String rootAppsPackageName19()
    {
        return "root.app.19";
    }

    public static String rootAppsPackageName20()
    {
        return "root.app.20";
    }

    public static String rootAppsPackageName21()
    {
        return "root.app.21";
    }

    public static String rootAppsPackageName22()
    {
        return "root.app.22";
    }

    public static String rootOnlyAppsPackageName1()
    {
        return "root.only.app.1";
    }

    public static String rootOnlyAppsPackageName2()
    {
        return "root.only.app.2";
    }

    public static String rootOnlyAppsPackageName3()
    {
        return "root.only.app.3";
    }

    public static String rootOnlyAppsPackageName4()
    {
        return "root.only.app.4";
    }

    public static String rootOnlyAppsPackageName5()
    {
        return "root.only.app.5";
    }

    public static String rootOnlyAppsPackageName6()
    {
        return "root.only.app.6";
    }

    public static String rootOnlyAppsPackageName7()
    {
        return "root.only.app.7";
    }

    public static String rootOnlyAppsPackageName8()
    {
        return "root.only.app.8";
    }

    public static String rootOnlyAppsPackageName9()
    {
        return "root.only.app.9";
    }

    public static String rootOnlyAppsPackageName10()
    {
        return "root.only.app.10";
    }

    public static String rootOnlyAppsPackageName11()
    {
        return "root.only.app.11";
    }

    public static String rootOnlyAppsPackageName12()
    {
        return "root.only.app.12";
    }

    public static String rootOnlyAppsPackageName13()
    {
        return "root.only.app.13";
    }

    public static String rootOnlyAppsPackageName14()
    {
        return "root.only.app.14";
    }

    public static String rootOnlyAppsPackageName15()
    {
        return "root.only.app.15";
    }

    public static String rootOnlyAppsPackageName16()
    {
        return "root.only.app.16";
    }

    public static String rootOnlyAppsPackageName17()
    {
        return "root.only.app.17";
    }

    public static String rootOnlyAppsPackageName18()
    {
        return "root.only.app.18";
    }

    public static String rootOnlyAppsPackageName19()
    {
        return "root.only.app.19";
    }

    public static String rootOnlyAppsPackageName20()
    {
        return "root.only.app.20";
    }

    public static String rootOnlyAppsPackageName21()
    {
        return "root.only.app.21";
    }

    public static String rootOnlyAppsPackageName22()
    {
        return "root.only.app.22";
    }

    public static String rootOnlyAppsPackageName23()
    {
        return "root.only.app.23";
    }

    public static String rootOnlyAppsPackageName24()
    {
        return "root.only.app.24";
    }

    public static String rootOnlyAppsPackageName25()
    {
        return "root.only.app.25";
    }

    public static String rootOnlyAppsPackageName26()
    {
        return "root.only.app.26";
    }

    public static String rootOnlyAppsPackageName27()
    {
        return "root.only.app.27";
    }

    public static String rootOnlyAppsPackageName28()
    {
        return "root.only.app.28";
    }

    public static String notWritablePath1()
    {
        return "/not-writable-1";
    }

    public static String notWritablePath2()
    {
        return "/not-writable-2";
    }

    public static String notWritablePath3()
    {
        return "/not-writable-3";
    }

    public static String notWritablePath4()
    {
        return "/not-writable-4";
    }

    public static String notWritablePath5()
    {
        return "/not-writable-5";
    }

    public static String notWritablePath6()
    {
        return "/not-writable-6";
    }

    public static String notWritablePath7()
    {
        return "/not-writable-7";
    }

    public static String rootProp1()
    {
        return "root.prop.1";
    }

    public static String rootProp2()
    {
        return "root.prop.2";
    }

    public static String rootFile1()
    {
        return "/root-file-1";
    }

    public static String emulatorModelAndProduct()
    {
        return "emulator-model-and-product";
    }

    public static String emulatorModel1()
    {
        return "emulator-model-1";
    }

    public static String emulatorModel2()
    {
        return "emulator-model-2";
    }

    public static String emulatorModel3()
    {
        return "emulator-model-3";
    }

    public static String emulatorModel4()
    {
        return "emulator-model-4";
    }

    public static String emulatorModel5()
    {
        return "emulator-model-5";
    }

    public static String emulatorModel6()
    {
        return "emulator-model-6";
    }

    public static String emulatorModel7()
    {
        return "emulator-model-7";
    }

    public static String emulatorHardware1()
    {
        return "emulator-hardware-1";
    }

    public static String emulatorHardware2()
    {
        return "emulator-hardware-2";
    }

    public static String emulatorHardwareAndProduct1()
    {
        return "emulator-hardware-and-product-1";
    }

    public static String emulatorHardwareAndProduct2()
    {
        return "emulator-hardware-and-product-2";
    }
}
