/*
 * Stores and clears the user id and address behind InLocoUser.
 */
package com.nornera.android.common.data;

public interface UserInfoStore
{
  void clearUserId();

  void setAddress(UserAddress address);

  void setUserId(String userId);

  void clearAddress();

  InLocoUser getUserInfo();
}
