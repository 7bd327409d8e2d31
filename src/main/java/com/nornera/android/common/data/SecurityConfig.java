/*
 * Holds core security settings: a request-signing flag, a server timestamp, two irregularity-event
 * send intervals, two scheduling flags, and eight string lists used for root and emulator checks.
 * It converts to and from CoreConfig through build and a constructor, and to and from JSON through
 * SecurityConfigJson. The three emulator lists are encrypted with StringCipher only in JSON form.
 * parseToJSON encrypts a copy before writing, and parseFromJSON decrypts right after reading, so
 * the lists on an instance hold plain values.
 */
package com.nornera.android.common.data;

import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.StringCipher;

public class SecurityConfig implements JsonModel
{
    /**
     * Maps to request signing in CoreConfig, and to the key "se" in JSON.
     */
    Boolean sessionEnabled;
    Long serverTimestamp;
    Long irrEventSendInterval;
    Long irrSafetyEventSendInterval;

    Boolean connectivityCheckEnabled;

    List<String> rootAppsPackageNames;
    List<String> rootOnlyAppsPackageNames;
    List<String> pathsNotWritable;
    List<String> rootProps;
    List<String> rootFiles;
    Boolean jobSchedulerEnabled;
    Boolean idleAlarmsEnabled;
    /**
     * emulatorMd, emulatorHd and emulatorPd feed setEmulatorModels, setEmulatorHardware and
     * setEmulatorProducts. They are the only fields that encrypt and decrypt touch.
     */
    List<String> emulatorMd;
    List<String> emulatorHd;
    List<String> emulatorPd;

    public CoreConfig build()
    {
        return new CoreConfig.CoreConfigBuilder()
                .setServerTimestamp(serverTimestamp)
                .setRequestSigningEnabled(sessionEnabled)
                .setConnectivityCheckEnabled(connectivityCheckEnabled)
                .setJobSchedulerEnabled(jobSchedulerEnabled)
                .setRootAppsPackageNames(rootAppsPackageNames)
                .setRootOnlyAppsPackageNames(rootOnlyAppsPackageNames)
                .setPathsNotWritable(pathsNotWritable)
                .setRootProps(rootProps)
                .setRootFiles(rootFiles)
                .setAllowWhileIdleEnabled(idleAlarmsEnabled)
                .setEmulatorModels(emulatorMd)
                .setEmulatorHardware(emulatorHd)
                .setEmulatorProducts(emulatorPd)
                .setIrregularityEventSendingInterval(irrEventSendInterval)
                .setIrregularityEventSafetySendingInterval(irrSafetyEventSendInterval)
                .build();
    }

    /**
     * Resets all fifteen fields to null, after which build passes nothing but nulls to the
     * builder.
     */
    public void clear()
    {
        connectivityCheckEnabled = null;
        sessionEnabled = null;
        serverTimestamp = null;
        rootAppsPackageNames = null;
        rootOnlyAppsPackageNames = null;
        pathsNotWritable = null;
        rootProps = null;
        rootFiles = null;
        jobSchedulerEnabled = null;
        idleAlarmsEnabled = null;
        emulatorMd = null;
        emulatorHd = null;
        emulatorPd = null;
        irrSafetyEventSendInterval = null;
        irrEventSendInterval = null;
    }

    /**
     * Replaces each of the three emulator lists with the list StringCipher returns. Running it
     * twice would encrypt the values twice, which is why parseToJSON applies it only to a
     * throwaway copy.
     */
    public void encrypt() throws NetworkException
    {
        try
        {
            emulatorMd = StringCipher.encryptList(emulatorMd);
            emulatorHd = StringCipher.encryptList(emulatorHd);
            emulatorPd = StringCipher.encryptList(emulatorPd);

        } catch (GeneralSecurityException e)
        {
            // A GeneralSecurityException from any of the three lists surfaces as a
            // NetworkException. Lists already replaced before the failure stay replaced on that
            // instance.
            throw new NetworkException("Failed to apply encryption");
        }
    }

    /**
     * Reverses encrypt on the three lists. It declares no checked exception.
     */
    public void decrypt()
    {
        emulatorMd = StringCipher.decryptList(emulatorMd);
        emulatorHd = StringCipher.decryptList(emulatorHd);
        emulatorPd = StringCipher.decryptList(emulatorPd);
    }

    /**
     * fromJson must run first, so that decrypt sees the encrypted strings it just read. Emulator
     * keys missing from the JSON leave their lists as they were, and those lists are passed to
     * decrypt as well.
     */
    @Override
    public void parseFromJSON(JSONObject json)
    {
        SecurityConfigJson.fromJson(this, json);
        this.decrypt();
    }

    // Serializes an encrypted copy so this instance keeps its plain values
    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        // Every field reaches the copy through build() and the CoreConfig constructor. A new field
        // must therefore be added to both, or it will be missing from the JSON. encrypt reassigns
        // only the copy's fields, so this instance's fields are not reassigned.
        SecurityConfig encryptedConfig = new SecurityConfig(this.build());
        encryptedConfig.encrypt();
        return SecurityConfigJson.toJson(encryptedConfig);
    }

    public SecurityConfig()
    {
    }

    /**
     * config must not be null. The list fields take whatever objects the getters return.
     */
    public SecurityConfig(CoreConfig config)
    {
        sessionEnabled = config.isRequestSigningEnabled();
        serverTimestamp = config.getServerTimestamp();
        irrEventSendInterval = config.getIrregularityEventSendingInterval();
        irrSafetyEventSendInterval = config.getIrregularityEventSafetySendingInterval();
        connectivityCheckEnabled = config.isConnectivityCheckEnabled();
        rootAppsPackageNames = config.getRootAppsPackageNames();
        rootOnlyAppsPackageNames = config.getRootOnlyAppsPackageNames();
        pathsNotWritable = config.getPathsNotWritable();
        rootProps = config.getRootProps();
        rootFiles = config.getRootFiles();
        jobSchedulerEnabled = config.isJobSchedulerEnabled();
        idleAlarmsEnabled = config.isAllowWhileIdleEnabled();
        emulatorMd = config.getEmulatorModels();
        emulatorHd = config.getEmulatorHardware();
        emulatorPd = config.getEmulatorProducts();
    }

    /**
     * Parses and then decrypts. Fields whose keys are absent stay null.
     */
    public SecurityConfig(JSONObject json)
    {
        parseFromJSON(json);
    }
}
