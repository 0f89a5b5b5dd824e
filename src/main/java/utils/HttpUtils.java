/*
 * Sends a JSON body by HTTP PUT and reports the response status as text, and builds the Timestamp
 * and Token headers that callers can pass in as that request's header list. The token is the hash
 * from MathematicUtlis.getAuth over the timestamp and the given number.
 */
package utils;

import android.util.Log;
import android.util.Pair;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class HttpUtils {

	public static String sendPutRequest(String link, JSONObject jsonObj, List<Pair<String,String>> http_headers)
	{
		Log.d("httprequests", "sendPutRequest");
		Log.d("httprequests", "link: "+link);
		Log.d("httprequests", "jsonObj: "+jsonObj);
		try{
			URL url = new URL(link);
			HttpPut post = new HttpPut(url.toString());
			// A null or empty list adds no headers; setHeader replaces an earlier header of the
			// same name, so a repeated name keeps its last value.
			if(http_headers != null && http_headers.size()>0)
			{
				for(Pair<String, String> header : http_headers)
					post.setHeader(header.first, header.second);
			}
			StringEntity params =new StringEntity(jsonObj.toString(), "UTF-8");	
			params.setContentType("application/json;charset=UTF-8");
			params.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
			post.setEntity(params);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			// only the status line is read: closing the client releases its connection
			client.getConnectionManager().shutdown();
			// Both branches build the same text, for example "code: 201 phrase: Created"; a 200 or
			// 201 with no entity takes the second branch.
			if(response.getEntity() !=null && (response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200))
			{
				int code = response.getStatusLine().getStatusCode();
				String phrase = response.getStatusLine().getReasonPhrase();
				Log.d("httprequests", "return: code: " + code + " phrase: " + phrase);
				return "code: " + code + " phrase: " + phrase;
			}
			else
			{
				int code = response.getStatusLine().getStatusCode();
				String phrase = response.getStatusLine().getReasonPhrase();
				Log.d("httprequests", "return: code: " + code + " phrase: " + phrase);
				return "code: " + code + " phrase: " + phrase;
			}
		} catch(Exception e)
		{
			// Any exception, such as a malformed link or a null jsonObj, returns "error" instead
			// of throwing.
			e.printStackTrace();
			return "error";
		}
	}
	public static List<Pair<String, String>> authHeaders(final int len)
	{
		List<Pair<String, String>> ret_arr = new ArrayList<>();
		// Seconds since the epoch; this one reading feeds both headers, so the Timestamp sent
		// matches the value hashed into the Token.
		Long timestamp = System.currentTimeMillis() / 1000;
		
		ret_arr.add(Pair.create("Timestamp", timestamp.toString()));
		ret_arr.add(Pair.create("Token", MathematicUtlis.getAuth(len, timestamp)));
		return ret_arr;
	}
	
}
