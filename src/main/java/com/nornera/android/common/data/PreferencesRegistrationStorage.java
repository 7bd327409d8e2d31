/*
 * Keeps the last registration, a version counter and a timestamp in one preference entry, under
 * three separate keys. Registrations round-trip through RegistrationModel: setRegistration
 * serialises to JSON and getRegistration parses it back, and either path removes the stored value
 * when conversion fails. The version counter reads as 0 when absent and changes only through
 * incrementVersion.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;

import org.json.JSONObject;

public class PreferencesRegistrationStorage
    implements RegistrationStorage
{

  static final String REGISTRY_NAME = "com.nornera.android.common.core.registration.RegistrationManagerRegistry";

  private static final String KEY_REGISTRATION = "current_registration";
  private static final String KEY_VERSION = "current_registration_version";
  private static final String KEY_TIMESTAMP = "current_registration_timestamp";

  private int getVersion()
  {
    // A missing version reads as 0, so the first incrementVersion returns 1.
    return openPreferences().getInt(KEY_VERSION, 0);
  }

  private PreferenceCache.PreferenceEntry openPreferences()
  {
    return PreferenceCache.getInstance(AppContext.get())
        .getEntry(REGISTRY_NAME);
  }

  @Override
  public Registration getRegistration()
  {
    try
    {
      String registrationJSONString = openPreferences().getString(KEY_REGISTRATION);

      if (registrationJSONString != null)
      {
        JSONObject requestJSONObject = new JSONObject(registrationJSONString);
        RegistrationModel requestModel = new RegistrationModel();
        requestModel.parseFromJSON(requestJSONObject);

        return requestModel.toRegistration();
      }

    }
    catch (Exception e)
    {
      // Corrupt JSON is removed, so the next read reports no registration instead of throwing
      // again.
      openPreferences().remove(KEY_REGISTRATION)
          .save();
    }

    return null;
  }

  @Override
  public long getTimestamp()
  {
    // 0 when no timestamp was ever stored.
    return openPreferences().getLong(KEY_TIMESTAMP, 0l);
  }

  @Override
  public synchronized int incrementVersion()
  {
    // Synchronized so that two callers cannot both read the same value and write it plus one; for
    // example, a stored 4 becomes 5 and 5 is returned.
    int version = getVersion() + 1;
    openPreferences().putInt(KEY_VERSION, version)
        .save();

    return version;
  }

  @Override
  public void setRegistration(Registration registration)
  {
    // A null registration is ignored and the stored value is left as it was.
    if (registration != null)
    {
      try
      {
        RegistrationModel requestModel = new RegistrationModel(registration);
        String requestJSONString = requestModel.parseToJSON()
            .toString();

        openPreferences().putString(KEY_REGISTRATION, requestJSONString)
            .save();

      }
      catch (NetworkException e)
      {
        // If serialisation throws NetworkException, the previously stored registration is removed
        // rather than kept.
        openPreferences().remove(KEY_REGISTRATION)
            .save();
      }
    }
  }

  @Override
  public void setTimestamp(long timestamp)
  {
     openPreferences().putLong(KEY_TIMESTAMP, timestamp)
        .save();
  }
}
