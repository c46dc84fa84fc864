/*
 * Subclass of BasicNameValuePair that adds nothing beyond its constructor and a serial version.
 */
package com.aldelin.sgcp.util.http;

import org.apache.http.message.BasicNameValuePair;

public class NameValuePair extends BasicNameValuePair {
	
	private static final long serialVersionUID = 1L;
	
	public NameValuePair(String name, String value) {
		super(name, value);
	}

}
