/*
 * Contract for obtaining at most limit encrypted installed-app records.
 */
package com.nornera.android.common.data;

import java.util.List;

public interface AppInfoSource {

  List<EncryptedAppInfo> getAppInfos(int limit);
}
