/*
 * Supplies an identifier string on demand; InstallationIdProvider implements it.
 */
package com.nornera.android.common.data;

public interface IdProvider
{
  String getId();
}
