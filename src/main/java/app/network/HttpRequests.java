/*
 * Sends HTTP GET and POST requests with Apache HttpClient, executed through
 * FirebasePerfHttpClient, and returns the response body as text, or the unread HttpResponse in the
 * case of httpPostRaw. Five methods do the work (httpGet, httpPostRaw, httpPost, httpPostFull,
 * httpPostBytes); the others only fix a 60000 ms timeout, a user agent, a charset or flags and
 * then delegate. Each worker picks a CustomSocketFactory from bypassCertValidation, registers a
 * scheme for port 80 or 443, sets the timeouts, sends the request and reads the body with
 * readStream into the static lastResponseBody, which it then returns. On failure the field is
 * reset to null and the exception is rethrown with a fixed message; @SneakyThrows lets it escape
 * without a throws clause.
 */
package app.network;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import app.strings.StringDecoder2;
import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpRequests {

	/**
	 * Shared by every call on every thread. Each worker stores the body it read here and then
	 * returns the field, so the returned text is whatever was stored last.
	 */
	private static String lastResponseBody;

	// decoded once at class load, the results are not kept
	static {
		StringDecoder2.decodeString(139);
		StringDecoder2.decodeString(140);
		StringDecoder2.decodeString(141);
		StringDecoder2.decodeString(142);
		StringDecoder2.decodeString(143);
		StringDecoder2.decodeString(144);
		StringDecoder2.decodeString(145);
		StringDecoder2.decodeString(146);
		StringDecoder2.decodeString(147);
		StringDecoder2.decodeString(148);
		StringDecoder2.decodeString(149);
	}

	/**
	 * timeOut is in milliseconds and covers both connecting and reading, and HttpClient treats 0
	 * as no limit. Only a status of exactly 500 counts as an error. The HttpException raised for
	 * it is caught by the second catch and leaves as a plain Exception, and the body text is
	 * dropped.
	 */
	@SneakyThrows
	public static String httpGet(String url, int timeOut, boolean bypassCertValidation, String userAgent, boolean isHTTP) {
		HttpResponse httpRepsonse = null;
		SchemeRegistry registry;
		ClientConnectionManager manager;
		JSONObject jsonData = new JSONObject();

		try {
			registry = new SchemeRegistry();
			CustomSocketFactory socketFactory;
			// The factory built from ItemHolder.getInstance() is used only when
			// bypassCertValidation is true and the two StringDecoder2 strings differ ignoring
			// case; every other case gets CustomSocketFactory(true).
			if (bypassCertValidation
					&& !StringDecoder2.decodeString(114).equalsIgnoreCase(StringDecoder2.decodeString(115))) {
				socketFactory = new CustomSocketFactory(ItemHolder
						.getInstance(), timeOut);
			} else {
				socketFactory = new CustomSocketFactory(true);
			}

			HttpParams httpParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
			HttpConnectionParams.setSoTimeout(httpParams, timeOut);
			// The same timeout is also stored under two more integer parameter names taken from
			// StringDecoder2.
			httpParams.setIntParameter(StringDecoder2.decodeString(116), timeOut);
			httpParams.setIntParameter(StringDecoder2.decodeString(117), timeOut);

			DefaultHttpClient httpClient = null;
			if(isHTTP) {
				registry.register(new Scheme(StringDecoder2.decodeString(118), socketFactory, 80));
				
				// With a null connection manager, DefaultHttpClient builds its own default manager
				// from httpParams.
				httpClient = new DefaultHttpClient(null, httpParams);

			}else {
				registry.register(new Scheme(StringDecoder2.decodeString(119), socketFactory, 443));
		        // This branch hands the registry, and with it the chosen socket factory, to a
		        // ThreadSafeClientConnManager for port 443.
		        manager = new ThreadSafeClientConnManager(httpParams, registry);
		        httpClient = new DefaultHttpClient(manager, httpParams);
			}

			HttpGet request = new HttpGet(url);

			// The User-Agent header is set only when userAgent is non-empty according to
			// StringUtils.isEmpty.
			if(!StringUtils.isEmpty(userAgent)){
				request.setHeader(StringDecoder2.decodeString(120),userAgent);	
			}
			
			// The measured time covers only execute, not the reading of the body.
			long timerStart = System.currentTimeMillis();

			// send the request to the server
			httpRepsonse = FirebasePerfHttpClient.execute(httpClient, request);

			jsonData.put(StringDecoder2.decodeString(121), (System.currentTimeMillis() - timerStart));
			jsonData.put(StringDecoder2.decodeString(122), url);
			jsonData.put(StringDecoder2.decodeString(123), httpRepsonse.getStatusLine());

			HttpEntity responseEntity = httpRepsonse.getEntity();

			// With no entity the field keeps its earlier value, so the length measured and the
			// text returned come from an earlier call. If the field is null, length() throws and
			// the failure ends as the plain Exception.
			if (responseEntity != null) {
				InputStream is = responseEntity.getContent();
				lastResponseBody = readStream(is);
				is.close();
			}

			jsonData.put(StringDecoder2.decodeString(124), lastResponseBody.length());

			// A body that comes with 404 or 503 is returned like any other; only exactly 500
			// throws.
			if (httpRepsonse.getStatusLine().getStatusCode() == 500) {
				throw new HttpException(StringDecoder2.decodeString(125) + lastResponseBody);
			}

		} catch (IOException exception) {
			lastResponseBody = null;
			if (exception instanceof SSLPeerUnverifiedException) {
				throw new SSLPeerUnverifiedException(
						StringDecoder2.decodeString(126));
			} else if (exception instanceof java.net.SocketTimeoutException) {
				throw new SocketTimeoutException(
						StringDecoder2.decodeString(127));
			} else {
				throw new IOException(StringDecoder2.decodeString(128));
			}
		} catch (Exception exception) {
			lastResponseBody = null;
			throw new Exception(
					StringDecoder2.decodeString(129));
		}

		return lastResponseBody;
	}


	public static String httpGetWithHeader(String url,boolean bypassCertValidation, String userAgent){
		// Fixes the timeout at 60 * 1000 = 60000 ms and always uses HTTPS on port 443.
		return httpGet(url, 60 * 1000, bypassCertValidation,userAgent, false);
	}

	public static String httpGetWithHeaderAndProtocol(String url, boolean bypassCertValidation, String userAgent, boolean isHTTP){
		// Uses the same 60000 ms timeout but lets the caller choose the protocol.
		return httpGet(url, 60 * 1000, bypassCertValidation, userAgent, isHTTP);
	}

	/**
	 * apache http client
	 * */
	@SneakyThrows
	public static HttpResponse httpPostRaw(String url,
			String paramData, int timeOut, String scheme,
			boolean bypassCertValidation, boolean urlEncode, String userAgent,
			boolean isHTTP) {
		// Unlike the other workers, this returns the HttpResponse with its entity unread, so the
		// caller must consume and close it. It never checks for status 500. On success it leaves
		// lastResponseBody untouched and clears it only on failure.
		HttpResponse httpRepsonse = null;
		SchemeRegistry registry = new SchemeRegistry();
		ClientConnectionManager manager;
		JSONObject jsonData = new JSONObject();

		try {
			if (urlEncode) {
				// Encoding happens before the entity is built, so the encoded text is what gets
				// sent and measured.
				paramData = StringUtils.encode(paramData);
			}
			// Zero or negative timeouts become 60000 ms here; the other workers pass the value
			// through unchanged.
			if (timeOut <= 0) {
				timeOut = 60 * 1000;
			}
			CustomSocketFactory socketFactory;
			if (bypassCertValidation
					&& !StringDecoder2.decodeString(36).equalsIgnoreCase(StringDecoder2.decodeString(37))) {
				socketFactory = new CustomSocketFactory(ItemHolder
						.getInstance(), timeOut);
			} else {
				socketFactory = new CustomSocketFactory(true);
			}

			HttpParams httpParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
			HttpConnectionParams.setSoTimeout(httpParams, timeOut);
			httpParams.setIntParameter(StringDecoder2.decodeString(38), timeOut);
			httpParams.setIntParameter(StringDecoder2.decodeString(39), timeOut);

			DefaultHttpClient httpClient = null;
			if(isHTTP) {
				// The plain-HTTP branch uses the client's default setup and registers no scheme.
				httpClient = new DefaultHttpClient(httpParams);
			}else {
				registry.register(new Scheme(StringDecoder2.decodeString(40), socketFactory, 443));
		        manager = new ThreadSafeClientConnManager(httpParams, registry);
		        httpClient = new DefaultHttpClient(manager, httpParams);
			}

			HttpPost httpPost = new HttpPost(url);
			
			StringEntity httpEntity;
			// With no charset, the entity uses StringEntity's default, ISO-8859-1. Otherwise the
			// trimmed name is used, so " UTF-8 " becomes "UTF-8". An unknown name throws
			// UnsupportedEncodingException, which the IOException catch turns into a plain
			// IOException.
			if(StringUtils.isEmpty(scheme)){
				httpEntity = new StringEntity(paramData);
			}else{
				httpEntity = new StringEntity(paramData,scheme.trim());
			}
			httpPost.setEntity(httpEntity);
			
			// Two fixed headers are always sent, and a user agent is added only when it is
			// non-empty.
			httpPost.setHeader(StringDecoder2.decodeString(41),
					StringDecoder2.decodeString(42));
			httpPost.setHeader(StringDecoder2.decodeString(43),
					StringDecoder2.decodeString(44));
			if(!StringUtils.isEmpty(userAgent)){
				httpPost.setHeader(StringDecoder2.decodeString(45),userAgent);	
			}
			

			long timerStart = System.currentTimeMillis();
			// send the request to the server
			httpRepsonse = FirebasePerfHttpClient.execute(httpClient, httpPost);

			jsonData.put(StringDecoder2.decodeString(46), (System
					.currentTimeMillis() - timerStart));
			jsonData.put(StringDecoder2.decodeString(47), url);
			jsonData.put(StringDecoder2.decodeString(48), paramData.length());
			jsonData.put(StringDecoder2.decodeString(49), httpRepsonse
					.getStatusLine());

		} catch (IOException exception) {
			lastResponseBody = null;
			if (exception instanceof SSLPeerUnverifiedException) {
				throw new SSLPeerUnverifiedException(StringDecoder2.decodeString(50));
			} else if (exception instanceof java.net.SocketTimeoutException) {
				throw new SocketTimeoutException(StringDecoder2.decodeString(51));
			} else {
				throw new IOException(StringDecoder2.decodeString(52));
			}
		} catch (Exception exception) {
			lastResponseBody = null;
			throw new Exception(StringDecoder2.decodeString(53));
		}

		return httpRepsonse;
	}

	/**
	 * Follows the same flow as httpPostFull but sends a CustomHttpPost. It does not replace a zero
	 * timeout, so 0 reaches HttpConnectionParams as an unlimited wait.
	 */
	@SneakyThrows
	public static String httpPost(String url, String paramData,
			int timeOut, String userAgent, boolean bypassCertValidation,
			boolean urlEncode, String scheme, boolean isHTTP) {
		HttpResponse httpRepsonse = null;
		SchemeRegistry registry = new SchemeRegistry();
		ClientConnectionManager manager;
		JSONObject jsonData = new JSONObject();

		try {
			if (urlEncode) {
				paramData = StringUtils.encode(paramData);
			}

			CustomSocketFactory socketFactory;
			if (bypassCertValidation
					&& !StringDecoder2.decodeString(88).equalsIgnoreCase(StringDecoder2.decodeString(89))) {
				socketFactory = new CustomSocketFactory(ItemHolder
						.getInstance(), timeOut);
			} else {
				socketFactory = new CustomSocketFactory(true);
			}
			

			HttpParams httpParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
			HttpConnectionParams.setSoTimeout(httpParams, timeOut);
			httpParams.setIntParameter(StringDecoder2.decodeString(90), timeOut);
			httpParams.setIntParameter(StringDecoder2.decodeString(91), timeOut);

			DefaultHttpClient httpClient = null;
			if(isHTTP) {
				registry.register(new Scheme(StringDecoder2.decodeString(92), socketFactory, 80));
				httpClient = new DefaultHttpClient(null, httpParams);

			}else {
				registry.register(new Scheme(StringDecoder2.decodeString(93), socketFactory, 443));
		        manager = new ThreadSafeClientConnManager(httpParams, registry);
		        httpClient = new DefaultHttpClient(manager, httpParams);
			}

			HttpPost httpPost = new CustomHttpPost(url);
			StringEntity httpEntity;
			if(StringUtils.isEmpty(scheme)){
				httpEntity = new StringEntity(paramData);
			}else{
				httpEntity = new StringEntity(paramData,scheme.trim());
			}
			
			
			httpPost.setEntity(httpEntity);
			
			httpPost.setHeader(StringDecoder2.decodeString(94),
					StringDecoder2.decodeString(95));
			httpPost.setHeader(StringDecoder2.decodeString(96),
					StringDecoder2.decodeString(97));
			if(!StringUtils.isEmpty(userAgent)){
				httpPost.setHeader(StringDecoder2.decodeString(98),userAgent);	
			}

			long timerStart = System.currentTimeMillis();
			httpRepsonse = FirebasePerfHttpClient.execute(httpClient, httpPost);

			jsonData.put(StringDecoder2.decodeString(99), (System.currentTimeMillis() - timerStart));
			jsonData.put(StringDecoder2.decodeString(100), url);
			jsonData.put(StringDecoder2.decodeString(101), paramData.length());
			jsonData.put(StringDecoder2.decodeString(102), httpRepsonse.getStatusLine());

			// Reading the body fills lastResponseBody, which is then returned; a missing entity
			// leaves the previous value in place.
			HttpEntity entity = httpRepsonse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				lastResponseBody = readStream(instream);

				instream.close();
			}
			jsonData.put(StringDecoder2.decodeString(103), lastResponseBody.length());

			// Status 500 raises an HttpException with the body appended, but the catch below
			// replaces it with a fixed-message Exception.
			if (httpRepsonse.getStatusLine().getStatusCode() == 500) {
				throw new HttpException(StringDecoder2.decodeString(104) + lastResponseBody);
			}

		} catch (IOException exception) {
			lastResponseBody = null;
			if (exception instanceof SSLPeerUnverifiedException) {
				throw new SSLPeerUnverifiedException(
						StringDecoder2.decodeString(105));
			} else if (exception instanceof java.net.SocketTimeoutException) {
				throw new SocketTimeoutException(
						StringDecoder2.decodeString(106));
			} else {
				throw new IOException(StringDecoder2.decodeString(107));
			}
		} catch (Exception exception) {
			lastResponseBody = null;
			throw new Exception(StringDecoder2.decodeString(108));
		}

		return lastResponseBody;
	}

	public static String httpPostWithTimeout(String paramURL,
			String paramData, int timeOut, boolean bypassCertValidation,
			boolean urlEncode, boolean isHTTP) {
		// Always sends the user agent and charset taken from StringDecoder2 at 86 and 87.
		return httpPost(paramURL, paramData, timeOut, StringDecoder2.decodeString(86), bypassCertValidation, urlEncode, StringDecoder2.decodeString(87), isHTTP);
	}

	public static String httpPostWithCharset(String paramURL,
			String paramData, String userAgent,
			boolean bypassCertValidation, boolean urlEncode, String scheme, boolean isHTTP) {
		// Fixes the timeout at 60000 ms and passes every other argument through.
		return httpPost(paramURL, paramData, 60 * 1000, userAgent, bypassCertValidation, urlEncode, scheme, isHTTP);
	}

	public static String httpPostDefault(String paramURL,
			String paramData, boolean bypassCertValidation,
			boolean urlEncode, boolean isHTTP) {
		// Uses 60000 ms with a fixed user agent and charset from StringDecoder2.
		return httpPost(paramURL, paramData, 60 * 1000, StringDecoder2.decodeString(79),
				bypassCertValidation, urlEncode, StringDecoder2.decodeString(80), isHTTP);
	}

	public static String httpPostSimple(String paramURL,
			String paramData) {
		// Delegates to httpPostBasic with bypassCertValidation set to true.
		return httpPostBasic(paramURL, paramData, true);
	}

	public static String post(String paramURL, String paramData) {
		// Plain alias for httpPostSimple.
		return httpPostSimple(paramURL, paramData);
	}

	public static String httpPostQuick(String paramURL, 
			String paramData, int timeOut) {
		// Calls httpPostFull with the caller's timeout, bypassCertValidation and urlEncode both
		// true, and HTTPS.
		return httpPostFull(paramURL, paramData, timeOut, StringDecoder2.decodeString(1),
				true, true, StringDecoder2.decodeString(2), false);
	}

	public static String httpPostCharset(String paramURL,
			String paramData, int timeOut, String userAgent,
			boolean bypassCertValidation, boolean urlEncode, String scheme) {
		// Always uses HTTPS; the caller chooses everything else.
		return httpPostFull(paramURL, paramData, timeOut, userAgent, bypassCertValidation,
				urlEncode, scheme, false);
	}

	/**
	 * Most wrappers reach this worker. It matches httpPost except that it sends a plain HttpPost.
	 */
	@SneakyThrows
	public static String httpPostFull(String paramURL, String paramData,
			int timeOut, String userAgent, boolean bypassCertValidation, boolean urlEncode, String scheme, boolean isHTTP) {
		HttpResponse httpRepsonse = null;
		SchemeRegistry registry = new SchemeRegistry();
		ClientConnectionManager manager;
		JSONObject jsonData = new JSONObject();

		try {
			// When urlEncode is false, a null paramData is rejected by StringEntity before sending
			// and ends as a plain Exception.
			if (urlEncode) {
				paramData = StringUtils.encode(paramData);
			}

			CustomSocketFactory socketFactory;
			if (bypassCertValidation
					&& !StringDecoder2.decodeString(15).equalsIgnoreCase(StringDecoder2.decodeString(16))) {
				socketFactory = new CustomSocketFactory(ItemHolder
						.getInstance(), timeOut);
			} else {
				socketFactory = new CustomSocketFactory(true);
			}

			HttpParams httpParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
			HttpConnectionParams.setSoTimeout(httpParams, timeOut);
			httpParams.setIntParameter(StringDecoder2.decodeString(17), timeOut);
			httpParams.setIntParameter(StringDecoder2.decodeString(18), timeOut);

			DefaultHttpClient httpClient = null;
			if(isHTTP) {
				registry.register(new Scheme(StringDecoder2.decodeString(19), socketFactory, 80));
				httpClient = new DefaultHttpClient(null, httpParams);
				
			}else {
				registry.register(new Scheme(StringDecoder2.decodeString(20), socketFactory, 443));
		        manager = new ThreadSafeClientConnManager(httpParams, registry);
		        httpClient = new DefaultHttpClient(manager, httpParams);
			}

			HttpPost httpPost = new HttpPost(paramURL);
			StringEntity httpEntity;
			if(StringUtils.isEmpty(scheme)){
				httpEntity = new StringEntity(paramData);
			}else{
				httpEntity = new StringEntity(paramData,scheme.trim());
			}
			httpPost.setEntity(httpEntity);
			httpPost.setHeader(StringDecoder2.decodeString(21),
					StringDecoder2.decodeString(22));
			httpPost.setHeader(StringDecoder2.decodeString(23),
					StringDecoder2.decodeString(24));
			if(!StringUtils.isEmpty(userAgent)){
				httpPost.setHeader(StringDecoder2.decodeString(25),userAgent);	
			}

			long timerStart = System.currentTimeMillis();
			

			httpRepsonse = FirebasePerfHttpClient.execute(httpClient, httpPost);

			jsonData.put(StringDecoder2.decodeString(26), (System.currentTimeMillis() - timerStart));
			jsonData.put(StringDecoder2.decodeString(27), paramURL);
			jsonData.put(StringDecoder2.decodeString(28), paramData.length());
			jsonData.put(StringDecoder2.decodeString(29), httpRepsonse.getStatusLine());

			HttpEntity entity = httpRepsonse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				lastResponseBody = readStream(instream);

				instream.close();
			}
			jsonData.put(StringDecoder2.decodeString(30), lastResponseBody.length());

			if (httpRepsonse.getStatusLine().getStatusCode() == 500) {
				throw new HttpException(StringDecoder2.decodeString(31) + lastResponseBody);
			}

		} catch (IOException exception) {
			lastResponseBody = null;
			if (exception instanceof SSLPeerUnverifiedException) {
				throw new SSLPeerUnverifiedException(
						StringDecoder2.decodeString(32));
			} else if (exception instanceof java.net.SocketTimeoutException) {
				throw new SocketTimeoutException(
						StringDecoder2.decodeString(33));
			} else {
				throw new IOException(StringDecoder2.decodeString(34));
			}
		} catch (Exception exception) {
			lastResponseBody = null;
			throw new Exception(StringDecoder2.decodeString(35));
		}

		return lastResponseBody;
	}
	
	public static String httpPostWithKey(String paramURL,
			String paramData, String userAgent) {
		// Uses 60000 ms, with the certificate flag on, URL encoding on, HTTPS, and a charset from
		// StringDecoder2.
		return httpPostCharset(paramURL, paramData, 60 * 1000, userAgent, true, true,
				StringDecoder2.decodeString(0));
	}

	public static String httpGetDefault(String paramURL, boolean bypassCertValidation)
	{  
		
		
	 // Sends a GET over HTTPS with a 60000 ms timeout and a fixed user agent.
	 return httpGet( paramURL,  60 * 1000,  bypassCertValidation,  StringDecoder2.decodeString(110),  false);

	}
	
	public static String httpPostEncoded(String paramURL,
			String paramData, String userAgent, boolean bypassCertValidation,
			boolean urlEncode, String scheme) {
		// Same as httpPostSecure with isHTTP fixed to false.
		return httpPostFull(paramURL, paramData, 60 * 1000, userAgent,
				bypassCertValidation, urlEncode, scheme, false);
	}

	public static String httpPostSecure(String paramURL,
			String paramData, String userAgent, boolean bypassCertValidation, boolean urlEncode, String scheme, boolean isHTTP) {
		return httpPostFull(paramURL, paramData, 60 * 1000, userAgent,
				bypassCertValidation, urlEncode, scheme, isHTTP);
	}

	public static String httpPostBasic(String paramURL, String paramData, boolean bypassCertValidation) {
		// Uses 60000 ms, URL encoding on, HTTPS, and a fixed user agent and charset.
		return httpPostFull(paramURL, paramData, 60 * 1000, StringDecoder2.decodeString(3),
				bypassCertValidation, true, StringDecoder2.decodeString(4), false);
	}

	/**
	 * apache http client
	 * */
	@SneakyThrows
	public static String httpPostBytes(String paramURL,
			byte[] paramData, int timeOut, boolean bypassCertValidation) {
		// Sends a byte array as the body, always over HTTPS on port 443, with no encoding, charset
		// or user agent. timeOut is used exactly as given.
		HttpResponse httpRepsonse = null;
		SchemeRegistry registry = new SchemeRegistry();
		ClientConnectionManager manager;
		JSONObject jsonData = new JSONObject();

		try {
			CustomSocketFactory socketFactory;
			if (bypassCertValidation
					&& !StringDecoder2.decodeString(54).equalsIgnoreCase(StringDecoder2.decodeString(55))) {
				socketFactory = new CustomSocketFactory(ItemHolder
						.getInstance(), timeOut);
			} else {
				socketFactory = new CustomSocketFactory(true);
			}

			registry.register(new Scheme(StringDecoder2.decodeString(56), socketFactory, 443));
		    
					
			HttpParams httpParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
			HttpConnectionParams.setSoTimeout(httpParams, timeOut);
			httpParams.setIntParameter(StringDecoder2.decodeString(57), timeOut);
			httpParams.setIntParameter(StringDecoder2.decodeString(58), timeOut);

			manager = new ThreadSafeClientConnManager(httpParams, registry);

			// create HttpClient reference
			DefaultHttpClient httpClient = new DefaultHttpClient(manager,
					httpParams);

			HttpPost httpPost = new HttpPost(paramURL);
			// ByteArrayEntity sends the array as it is, so the array length is the body length.
			httpPost.setEntity(new ByteArrayEntity(paramData));
			httpPost.setHeader(StringDecoder2.decodeString(59),
					StringDecoder2.decodeString(60));
			httpPost.setHeader(StringDecoder2.decodeString(61),
					StringDecoder2.decodeString(62));

			long timerStart = System.currentTimeMillis();
		
			// send the request to the server
			httpRepsonse = FirebasePerfHttpClient.execute(httpClient, httpPost);

			jsonData.put(StringDecoder2.decodeString(63),
					(System.currentTimeMillis() - timerStart));
			jsonData.put(StringDecoder2.decodeString(64), paramURL);
			jsonData.put(StringDecoder2.decodeString(65), paramData.length);
			jsonData.put(StringDecoder2.decodeString(66), httpRepsonse.getStatusLine());

			HttpEntity entity = httpRepsonse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				lastResponseBody = readStream(instream);
				instream.close();
			}
			jsonData.put(StringDecoder2.decodeString(67), lastResponseBody.length());

			if (httpRepsonse.getStatusLine().getStatusCode() == 500) {
				throw new HttpException(StringDecoder2.decodeString(68) + lastResponseBody);
			}

		} catch (IOException exception) {
			lastResponseBody = null;
			if (exception instanceof SSLPeerUnverifiedException) {
				throw new SSLPeerUnverifiedException(
						StringDecoder2.decodeString(69));
			} else if (exception instanceof java.net.SocketTimeoutException) {
				throw new SocketTimeoutException(
						StringDecoder2.decodeString(70));
			} else {
				throw new IOException(StringDecoder2.decodeString(71));
			}
		} catch (Exception exception) {
			lastResponseBody = null;
			throw new Exception(StringDecoder2.decodeString(72));
		}

		return lastResponseBody;
	}

	/**
	 * apache http client
	 * */
	public static String httpPostBytesDefault(String paramURL,
			byte[] paramData, boolean bypassCertValidation) {
		// Uses a 60000 ms timeout over HTTPS.
		return httpPostBytes(paramURL, paramData, 60*1000,bypassCertValidation);
	}

	
	/**
	 * Reads the whole stream line by line with the platform default charset and appends
	 * StringDecoder2 string 130 after every line. Line endings are therefore normalized, so
	 * "a\r\nb" becomes "a", separator, "b", separator. An IOException in the middle of reading is
	 * logged and the text read so far is returned. The stream is closed here in every case.
	 */
	public static String readStream(InputStream is) {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		// Records whether reading stopped on an error; it is used only to pick the log message if
		// the close below fails.
		boolean readFailed = false;
		try {
			try {
				while ((line = rd.readLine()) != null) {
					sb.append(line + StringDecoder2.decodeString(130));
				}
			} catch (IOException e) {
				Log.w(StringDecoder2.decodeString(133), StringDecoder2.decodeString(134) + e.getMessage());
				readFailed = true;
			}
		} catch (Throwable t) {
			// Any other throwable, such as a runtime exception, first closes the stream and is
			// then rethrown unchanged.
			try {
				is.close();
			} catch (IOException e) {
				Log.w(StringDecoder2.decodeString(137), StringDecoder2.decodeString(138) + e.getMessage());
			}
			throw t;
		}
		// a failed close is logged with its own message for each way the read ended
		try {
			is.close();
		} catch (IOException e) {
			if (readFailed) {
				Log.w(StringDecoder2.decodeString(135), StringDecoder2.decodeString(136) + e.getMessage());
			} else {
				Log.w(StringDecoder2.decodeString(131), StringDecoder2.decodeString(132) + e.getMessage());
			}
		}
		return sb.toString();
	}
	
}
