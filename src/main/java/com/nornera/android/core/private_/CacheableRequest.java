/*
 * An HttpRequest whose default cache spec, set by the base constructor, is replaced with
 * Utils.cacheableSpec() in both constructors.
 */
package com.nornera.android.core.private_;

import android.content.Context;

public class CacheableRequest extends HttpRequest
{

  public CacheableRequest(final Context context, Endpoint endpoint)
  {
    super(context, endpoint);
    setCacheSpec(Utils.cacheableSpec());
  }

  public CacheableRequest(final Context context, String url)
  {
    super(context, url);
    setCacheSpec(Utils.cacheableSpec());
  }

}
