/*
 * Mutable description of one request: URL and method from an Endpoint, headers, query parameters,
 * body bytes and a cache spec. It is filled in through setters and read by NetworkTask and
 * HttpConnectionTask. The URL actually sent is url, unless resolveParams has produced urlOverride
 * from url and params.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.util.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequest
{

  private HashMap<String, Object> params;

  private Context context;

  private String urlOverride;

  private HashMap<String, String> headers;

  private String url;
  private String method;
  private byte[] body;
  private CacheSpec cacheSpec;
  /**
   * When true, successful bodies are streamed into the cache file and cached entries are read as
   * text; cacheSpec still decides whether the cache is consulted.
   */
  private boolean cacheEnabled;
  private boolean textBody;

  public HttpRequest(Context context, String url)
  {
    // A bare URL gets method code 0.
    this(context, new Endpoint(0, url));
  }

  public HttpRequest(Context context, Endpoint endpoint)
  {
    Validator.notNull(context, "Context");
    this.context = context;
    this.headers = new HashMap<>();
    this.cacheSpec = CacheSpec.defaultSpec();

    setUrl(endpoint.getUrl());
    method = endpoint.getMethod();
  }

  public byte[] getBody()
  {
    return this.body;
  }

  public String getResolvedUrl()
  {
    return urlOverride == null ? url : urlOverride;
  }

  public String getMethod()
  {
    return method;
  }

  /**
   * Resolution happens once per call. Params added later, or a setUrl after resolving, stay
   * invisible until this runs again, because getResolvedUrl prefers urlOverride.
   */
  public void resolveParams() throws UnsupportedEncodingException
  {
    if (params != null)
    {
      urlOverride = UrlResolver.resolve(url, params);
    }
  }

  public HashMap<String, String> getHeaders()
  {
    return headers;
  }

  public Context getContext()
  {
    return context;
  }

  public CacheSpec getCacheSpec()
  {
    return cacheSpec;
  }

  /**
   * Reading from the cache requires DEFAULT mode and a cache instance; writing, per
   * isCacheAllowed, only requires a mode other than DISABLED.
   */
  public boolean shouldUseCache()
  {
    return cacheSpec != null
        && cacheSpec.getMode() == CacheSpec.Mode.DEFAULT
        && cacheSpec.getCache() != null;
  }

  public boolean isCacheAllowed()
  {
    return cacheSpec != null
        && cacheSpec.getMode() != CacheSpec.Mode.DISABLED;
  }

  public boolean isTextBody()
  {
    return textBody;
  }

  public String getBodyText() throws UnsupportedEncodingException
  {
    return new String(body, "UTF-8");
  }

  public boolean isCacheEnabled()
  {
    return cacheEnabled;
  }

  /**
   * A null JSON object gives a null body but still marks the body as text; setTextBody behaves the
   * same way.
   */
  public HttpRequest setJsonBody(JSONObject json) throws UnsupportedEncodingException
  {
    this.body = json != null ? json.toString().getBytes("UTF-8") : null;
    this.textBody = true;
    return this;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public void addHeader(String key, String value)
  {
    if (headers == null)
    {
      headers = new HashMap<>();
    }
    headers.put(key, value);
  }

  public HttpRequest setTextBody(String textBody) throws UnsupportedEncodingException
  {
    this.body = textBody != null ? textBody.getBytes("UTF-8") : null;
    this.textBody = true;
    return this;
  }

  /**
   * Raw bytes are marked non-text, so logRequest prints only their size.
   */
  public HttpRequest setBody(byte[] body)
  {
    this.body = body;
    this.textBody = false;
    return this;
  }

  /**
   * Replaces the map rather than merging into it; addHeader creates a new map if this one is null.
   */
  public HttpRequest setHeaders(HashMap<String, String> headers)
  {
    this.headers = headers;
    return this;
  }

  public HttpRequest setContext(Context context)
  {
    this.context = context;
    return this;
  }

  public HttpRequest addParam(String key, String value)
  {
    if (this.params == null)
    {
      this.params = new HashMap<>();
    }

    this.params.put(key, value);
    return this;
  }

  public void setCacheSpec(CacheSpec cacheSpec)
  {
    this.cacheSpec = cacheSpec;
  }

  public void setCacheEnabled(boolean cacheEnabled)
  {
    this.cacheEnabled = cacheEnabled;
  }
}
