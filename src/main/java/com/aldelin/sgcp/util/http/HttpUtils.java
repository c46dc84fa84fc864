/*
 * Helpers for turning parameter maps into name/value lists, reading a response body as one UTF-8
 * string, and formatting parameters as a URL-encoded query string. A value holding "||" fans out
 * into several pairs with the same name.
 */
package com.aldelin.sgcp.util.http;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	public static class RequestParams {
		/**
		 * get returns this live list, so later add or reset calls change what callers already
		 * hold.
		 */
		List<org.apache.http.NameValuePair> mParams = new ArrayList<org.apache.http.NameValuePair>();

		public void reset() {
			mParams.clear();
		}

		public void add(final String key, final String value) {
			mParams.add(new BasicNameValuePair(key, value));
		}

		public List<org.apache.http.NameValuePair> get() {
			return mParams;
		}
	}

	/**
	 * A null map gives an empty list; for key "k", the value "a||b" yields k=a and k=b, and null
	 * values are kept as pairs with null values.
	 */
	public static List<BasicNameValuePair> constructParameter(
			Map<String, String> params) {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> element : params.entrySet()) {
				String value = element.getValue();
				if (value != null && value.contains("||")) {
					param.addAll(constructSampleParameter(element.getKey(),
							value));
				} else {
					param.add(new BasicNameValuePair(element.getKey(), value));
				}
			}
		}
		return param;
	}

	private static List<BasicNameValuePair> constructSampleParameter(
			String key, String values) {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		// String.split drops trailing empty pieces, so "a||" yields only "a".
		String valueses[] = values.split("\\|\\|");
		for (String value : valueses) {
			param.add(new BasicNameValuePair(key, value));
		}
		return param;
	}

	public static String getResponseBodyAsString(HttpResponse response) {
		BufferedReader buffReader = null;
		try {
			buffReader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent(),
							HttpSender.HttpCharset.UTF_8));
			String temp = null;
			StringBuilder sb = new StringBuilder();
			// readLine strips line breaks, so a multi-line body comes back joined with no
			// separators; any failure prints the message and returns null.
			while ((temp = buffReader.readLine()) != null) {
				sb.append(temp);
			}
			return sb.toString();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * Values are URL-encoded: pairs (a,"x y") and (b,"1") give "?a=x+y&b=1", and an empty list
	 * gives "".
	 */
	public static String formatParamsForGetMethod(
			List<BasicNameValuePair> parames) {

		StringBuilder builder = null;

		for (org.apache.http.NameValuePair nviewS : parames) {
			if (builder == null) {
				builder = new StringBuilder();
				builder.append("?");
			} else {
				builder.append("&");
			}

			builder.append(nviewS.getName()).append("=")
					.append(encodeValue(nviewS.getValue()));
		}

		return builder == null ? "" : builder.toString();
	}

	private static String encodeValue(String value) {
		if (value == null) {
			// A null value returns null, which StringBuilder appends as the text "null".
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static String formatParamsForGetMethod(Map<String, String> params) {
		return formatParamsForGetMethod(constructParameter(params));
	}

}
