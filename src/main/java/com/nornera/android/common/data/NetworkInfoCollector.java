/*
 * Builds a NetworkInfo from the WebView user agent joined to the http.agent system property, plus
 * the global Wi-Fi sleep policy setting. Both readers use the context stored in AppContext by the
 * constructor and turn any exception into null.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

public class NetworkInfoCollector implements NetworkInfoProvider {

  static final String TAG = Logger.getTag(NetworkInfoCollector.class);

  private final static String HTTP_AGENT_PROPERTY = "http.agent";

  public NetworkInfoCollector(Context context) {
    AppContext.setContext(context);
  }

  private String getUserAgent() {
    try {
      String generalAgent = System.getProperty(HTTP_AGENT_PROPERTY);
      // From API 17 the static default user agent is used, while older versions create a WebView
      // to read it; if the property is unset, the text "null" follows the underscore.
      return Validator.isAboveOrEqualsAndroid17()
          ? WebSettings.getDefaultUserAgent(AppContext.get()) + "_" + generalAgent
          : new WebView(AppContext.get()).getSettings().getUserAgentString() + "_" + generalAgent;
    } catch (Exception e) {
      return null;
    }
  }

  private String getWifiSleepPolicy() {
    try {
      // The policy is read only on API 17 through 29; on older or newer versions the result is
      // null.
      return Validator.isAboveOrEqualsAndroid17() && !Validator.isAboveOrEqualsToAndroid30()
          ? Settings.Global.getString(AppContext.get().getContentResolver(),
          Settings.Global.WIFI_SLEEP_POLICY) : null;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public NetworkInfo getNetworkInfo() {
    return new NetworkInfo(getUserAgent(), getWifiSleepPolicy());
  }
}
