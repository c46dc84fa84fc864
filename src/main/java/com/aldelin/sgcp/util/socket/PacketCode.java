/*
 * Holds an enum of three socket error codes: invalid token, failed authentication and not
 * authorized.
 */
package com.aldelin.sgcp.util.socket;

public class PacketCode {
	public static enum ErrorCode {
		invalid_token, auth_fail, not_authorized
	};
}
