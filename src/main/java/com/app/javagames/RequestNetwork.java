/*
 * Sends each request on a new thread of its own: when the request type is 0 the params map is
 * URL-encoded onto the address, the whole body is read into memory, the headers are joined, and
 * the result or the exception's message goes back to the listener through the activity's UI
 * thread. Params and type are fields, so setParams must come before startRequestNetwork, and they
 * apply to every later request from the same object.
 */
package com.app.javagames;

import android.app.Activity;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one HTTP request off the main thread and reports the reply, or the failure, on the
 * activity's UI thread. Params given with type 0 go on the URL as query parameters.
 */
public class RequestNetwork {

	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);

		void onErrorResponse(String tag, String message);
	}

	private final Activity activity;
	private HashMap<String, Object> params = new HashMap<>();
	private int requestType = 0;

	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}

	public void setParams(HashMap<String, Object> params, int requestType) {
		this.params = params;
		this.requestType = requestType;
	}

	public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder address = new StringBuilder(url);
					if (requestType == 0) {
						for (Map.Entry<String, Object> param : params.entrySet()) {
							address.append(address.indexOf("?") < 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
									.append("=").append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						}
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
					connection.setRequestMethod(method);
					final HashMap<String, Object> headers = new HashMap<>();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// getInputStream throws for an error status, so such replies end in
					// onErrorResponse rather than onResponse.
					try (InputStream in = connection.getInputStream()) {
						byte[] buffer = new byte[8192];
						for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
							body.write(buffer, 0, n);
						}
					}
					for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
						// HttpURLConnection gives the status line under a null key, and that entry
						// is left out of the headers.
						if (header.getKey() != null) {
							headers.put(header.getKey(), TextUtils.join(",", header.getValue()));
						}
					}
					// The body is decoded as UTF-8 whatever charset the reply names.
					final String response = new String(body.toByteArray(), StandardCharsets.UTF_8);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(tag, response, headers);
						}
					});
				} catch (final Exception e) {
					// The tag lets one listener tell its requests apart; getMessage can be null
					// for some exceptions.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onErrorResponse(tag, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
