/*
 * Stand-in for the Facebook SDK's graph request: sends the parameters (and the session's token) to
 * Facebook.graphHost + graphPath, a GET as a query and a POST as a form, off the main thread, and
 * calls back on the main thread with the reply.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.android.Facebook;
import com.facebook.model.GraphObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class Request {

	public interface Callback {
		public void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/**
	 * Returns nothing, where the SDK hands back the task it starts; a null callback throws on the
	 * main thread here, where the SDK skips the call.
	 */
	public void executeAsync() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Response response = execute();
				mainHandler.post(new Runnable() {
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private Response execute() {
		try {
			StringBuilder form = new StringBuilder();
			if (session != null && session.getAccessToken() != null)
				form.append("access_token=").append(URLEncoder.encode(session.getAccessToken(), "UTF-8"));
			for (String key : parameters.keySet()) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
			}
			String url = Facebook.graphHost + graphPath;
			if (httpMethod == HttpMethod.GET && form.length() > 0)
				url += "?" + form;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(httpMethod.name());
			if (httpMethod == HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = "";
			if (in != null) {
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				body = scanner.hasNext() ? scanner.next() : "";
				scanner.close();
			}
			conn.disconnect();
			// Any status of 400 or more becomes a plain message string, not the SDK's structured
			// error parsed from the reply.
			if (code >= 400)
				return new Response(null, "HTTP " + code + " " + body);
			return new Response(new GraphObject(new JSONObject(body)), null);
		} catch (Exception e) {
			return new Response(null, e.toString());
		}
	}
}
