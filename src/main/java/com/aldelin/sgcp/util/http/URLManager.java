/*
 * Turns relative action paths into absolute http URLs using the host and port in HttpConfing,
 * resolves action names from string resources, and formats unencoded query strings for logging.
 */
package com.aldelin.sgcp.util.http;

import org.apache.http.message.BasicNameValuePair;

import com.aldelin.sgcp.util.Utils;

import java.util.List;
import java.util.Properties;

/**
 * Local definition of action url
 *
 */
public final class URLManager {
    private static Properties properties = new Properties();
	private static final String URL_FORMAT = "http://%s:%s%s";
	private static final String URL_FORMAT_NOPORT = "http://%s%s";

    public final static String getAction(int actionId) {
		return Utils.getString(actionId);
	}

	public static String getRealUrl(String action) {
		if (action == null) {
			return null;
		}
		if (!action.startsWith("http")) {
			if (!action.startsWith("/")) {
				action = "/" + action;
			}
			// Any non-null PORT other than "80" makes this true, so the URL includes the port.
			if (HttpConfing.PORT != null && !HttpConfing.PORT.equals("80")
					|| HttpConfing.PORT != null
					&& HttpConfing.PORT.equals("8080")
					|| HttpConfing.PORT != null
					&& HttpConfing.PORT.equals("8090")) {
				action = String.format(URL_FORMAT, HttpConfing.HOST,
						HttpConfing.PORT, action);
			} else {
				action = String.format(URL_FORMAT_NOPORT, HttpConfing.HOST,
						action);
			}
		}
		return action;
	}

	/**
	 * Unlike the HttpUtils version, values are appended raw and not URL-encoded; HttpSender uses
	 * this only to log the request.
	 */
	public static String formatParamsForGetMethod(
			List<BasicNameValuePair> parames) {

		StringBuilder builder = null;

		for (BasicNameValuePair nviewS : parames) {
			if (builder == null) {
				builder = new StringBuilder();
				builder.append("?");
			} else {
				builder.append("&");
			}

			builder.append(nviewS.getName()).append("=")
					.append(nviewS.getValue());
		}

		return builder == null ? "" : builder.toString();
	}
}
