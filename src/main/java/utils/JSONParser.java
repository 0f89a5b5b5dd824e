package utils;

import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Synchronous JSON requests to the backend, and reading of the archive JSON files. Must run off
 * the UI thread. No method throws: any failure (no network, bad status body, text that is not
 * JSON of the expected kind) gives an empty JSONObject or JSONArray, never null.
 */
public class JSONParser {

	public JSONParser() {
	}

	/**
	 * POST, PUT or DELETE with body.toString() sent as the JSON request entity. Each header pair is
	 * sent as a request header. The response body is parsed as one JSON object, whatever the status.
	 */
	public JSONObject getJSONFromUrl(String url, String method, JSONObject body, List<Pair<String, String>> headers) {
		Log.d("httprequests", "getJSONFromUrl " + method + " " + url);
		try {
			HttpEntityEnclosingRequestBase request = newEntityRequest(method, url);
			StringEntity entity = new StringEntity(body.toString(), "UTF-8");
			entity.setContentType("application/json;charset=UTF-8");
			entity.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
			request.setEntity(entity);
			return new JSONObject(execute(request, headers));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * GET with params added to the url as a query string (after "&" when the url already has one).
	 * The response body is parsed as one JSON object.
	 */
	public JSONObject getJSONFromUrl(String url, String method, List<NameValuePair> params, List<Pair<String, String>> headers) {
		Log.d("httprequests", "getJSONFromUrl " + method + " " + url);
		try {
			return new JSONObject(execute(newQueryRequest(method, url, params), headers));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * Same as the GET form of getJSONFromUrl, for a response whose top level is an array.
	 */
	public JSONArray getJSONArrayFromUrl(String url, String method, List<NameValuePair> params, List<Pair<String, String>> headers) {
		Log.d("httprequests", "getJSONArrayFromUrl " + method + " " + url);
		try {
			return new JSONArray(execute(newQueryRequest(method, url, params), headers));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	/**
	 * Reads a file from the unpacked archive (text in the platform charset, UTF-8 on Android) and
	 * parses it as a top-level array.
	 */
	public JSONArray getJSONFromFile(File file) {
		Log.d("httprequests", "getJSONFromFile " + file);
		try {
			return new JSONArray(FileUtils.readFile(file.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	/**
	 * HttpDelete takes no entity, so DELETE is an entity-enclosing request with its method name.
	 */
	private HttpEntityEnclosingRequestBase newEntityRequest(final String method, String url) {
		if ("POST".equals(method)) {
			return new HttpPost(url);
		}
		if ("PUT".equals(method)) {
			return new HttpPut(url);
		}
		HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
			@Override
			public String getMethod() {
				return method;
			}
		};
		request.setURI(java.net.URI.create(url));
		return request;
	}

	private HttpRequestBase newQueryRequest(final String method, String url, List<NameValuePair> params) {
		if (params != null && params.size() > 0) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		}
		if ("GET".equals(method)) {
			return new HttpGet(url);
		}
		HttpRequestBase request = new HttpRequestBase() {
			@Override
			public String getMethod() {
				return method;
			}
		};
		request.setURI(java.net.URI.create(url));
		return request;
	}

	/**
	 * Sends the request on a new client and returns the response body as text ("" when there is
	 * none).
	 */
	private String execute(HttpRequestBase request, List<Pair<String, String>> headers) throws Exception {
		if (headers != null) {
			for (Pair<String, String> header : headers)
				request.setHeader(header.first, header.second);
		}
		HttpResponse response = new DefaultHttpClient().execute(request);
		Log.d("httprequests", "return: code: " + response.getStatusLine().getStatusCode());
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return "";
		}
		return EntityUtils.toString(entity, "UTF-8");
	}

}
