/*
 * Does the app's blocking HTTP work with HttpURLConnection, so callers run it from an AsyncTask's
 * doInBackground. It form-encodes the params, points the URL at the configured server and sends
 * the params. It then reads the whole reply as UTF-8 and parses it as one JSONObject.
 */
package com.quarinix.shitmaster.AllJSON;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request to the backend and parses its reply as a JSON object. The system property
 * eztoilet.server, read at each request, replaces the backend address in the URL.
 */
public class JSONParser {

	static final String SERVER = "https://api.example/eztoilet/";

	/**
	 * GET sends the params in the query string, POST sends them form-encoded. Returns null when the
	 * request or the parsing fails.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				// Each name and value is URL-encoded and the pairs are joined with &. The area
				// check, for example, becomes lat=48.8584&lng=2.2945&distance=0.05.
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// Only the SERVER prefix is swapped, so the php file name after it stays. A URL that
			// doesn't contain SERVER is used unchanged.
			url = url.replace(SERVER, System.getProperty("eztoilet.server", SERVER));
			if (method.equals("GET")) {
				// With no params this still appends a bare "?".
				url += "?" + form;
			}

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// setDoOutput has to come before getOutputStream. A method other than GET or POST
			// sends no params at all.
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}

			// HttpURLConnection throws here on an error status such as 404, so those replies also
			// end in the catch and return null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			// A reply that isn't a JSON object, such as an empty body, makes this constructor
			// throw, so the caller gets null.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSON Parser", "Request failed: " + e);
			return null;
		}
	}
}
