/*
 * Persists the user id and address in RegistrationProperties under "user_id" and "user_address",
 * storing the address as AddressRecord.toMap output. Every mutator takes a getUserInfo snapshot
 * before and after the storage change, and publishes a UserChangedEvent only when the two differ.
 * getUserInfo rebuilds the InLocoUser from storage on each call and turns unreadable values into
 * null.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;

public class UserInfoStoreImpl implements UserInfoStore
{

  private RegistrationProperties storage;

  private EventBus bus;

  public UserInfoStoreImpl(EventBus bus, RegistrationProperties storage)
  {
    this.bus = bus;
    this.storage = storage;
  }

  @Override
  public void setUserId(String userId)
  {
    InLocoUser oldValue = getUserInfo();
    storage.setString("user_id", userId);
    notifyIfChanged(oldValue, getUserInfo());
  }

  @Override
  public void clearAddress()
  {
    InLocoUser oldValue = getUserInfo();
    storage.removeProperty("user_address");
    notifyIfChanged(oldValue, getUserInfo());
  }

  @Override
  public InLocoUser getUserInfo()
  {

    HashMap<String, Serializable> stored = storage.getProperties(new String[]{"user_id", "user_address"});
    String userId = parseUserId(stored);
    UserAddress address = parseAddress(stored);

    return new InLocoUser.Builder()
      .setUserId(userId)
      .setUserAddress(address)
      .build();
  }

  private UserAddress parseAddress(HashMap<String, Serializable> stored)
  {
    UserAddress address;
    try
    {
      // A stored value that is not a HashMap fails this cast inside the try. That failure, or any
      // failure while rebuilding the record, yields a null address.
      HashMap<String, Serializable> map = (HashMap<String, Serializable>) stored.get("user_address");
      address = new AddressRecord(map).toAddressInfo();
    }
    catch (Exception e)
    {
      address = null;
      stored.remove("user_address");
    }
    return address;
  }

  @Override
  public void setAddress(UserAddress address)
  {
    InLocoUser oldValue = getUserInfo();
    AddressRecord record = new AddressRecord(address);
    storage.setMap("user_address", record.toMap());
    notifyIfChanged(oldValue, getUserInfo());
  }

  @Override
  public void clearUserId()
  {
    InLocoUser oldValue = getUserInfo();
    storage.removeProperty("user_id");
    notifyIfChanged(oldValue, getUserInfo());
  }

  private String parseUserId(HashMap<String, Serializable> stored)
  {
    // A missing key or any non-String value reads as no user id.
    return stored.get("user_id") instanceof String ? (String) stored.get("user_id") : null;
  }

  private void notifyIfChanged(InLocoUser oldValue, InLocoUser newValue)
  {
    // Publishes when exactly one side is null, or when InLocoUser.equals reports a difference. For
    // example, setting the same user id twice in a row publishes at most once, on the first call.
    if (newValue != null ? !newValue.equals(oldValue) : oldValue != null)
    {
      bus.publish(new UserChangedEvent(newValue));
    }
  }
}
