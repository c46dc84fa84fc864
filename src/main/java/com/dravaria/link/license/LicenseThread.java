/*
 * Background thread that makes one license request per run. In mode 0 it sends UDP requests to
 * each configured server in turn until one succeeds. In mode 1 or 2 it uses a single TCP
 * LicenseConnection. It then records the request time whatever the outcome.
 */
package com.dravaria.link.license;

import android.text.TextUtils;

import com.dravaria.link.FileLogger;
import com.dravaria.link.IESException;
import com.dravaria.link.ProxyConfigHelper;

import java.util.Date;

//licence向服务器发送请求
public final class LicenseThread extends Thread {
	private byte mode = 0;
	private String[] servers = null;
	private int tryCount = 0;
	private String lastServer = null;

	/**
	 * Reads servers[0], so the configured server list must be non-null and non-empty when the
	 * thread is built.
	 */
	public LicenseThread(byte mode) {
		this.mode = mode;
		servers = ProxyConfigHelper.getLicenseServerAddrs();
		tryCount = 0;
		lastServer = servers[0];
	}

	@Override
	public final void run() {
		if (mode == 0) { // UDP登录
			String[] servers = ProxyConfigHelper.getLicenseServerAddrs();

			if (servers != null && servers.length != 0) {
				for (String server : servers) {
					if (connectServer(server.trim())) {
						break;
					}
				}
			}
		} else if (mode == 2 || mode == 1) { // TCP登录
			LicenseConnection conn = null;

			try {
				conn = new LicenseConnection();
				conn.sendLicenseRequest();

			} catch (Exception e) {
				FileLogger.logException(e);
			}  finally {
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (Exception e) {
				}
			}
		}
		ProxyConfigHelper.saveLicenseLastReqTime(new Date().getTime());
	}

	/**
	 * Sends one UDP request to server on port 9059 with a receive timeout of 10000. A timeout
	 * (error code 2) is retried while tryCount is under 3. tryCount survives across calls and
	 * resets only when server differs from lastServer, so a server that keeps timing out gets four
	 * sends. Other exceptions reaching here return false, and an empty name sends nothing and
	 * returns false.
	 */
	private boolean connectServer(final String server) {
		boolean udpResult = true;

		while (!TextUtils.isEmpty(server)){
			try {
				// ipv6 (true:ipv6,false:ipv4)
				final UdpLicenseRequest udpLic = new UdpLicenseRequest(
						ProxyConfigHelper.getLocalIpAddress(), (short) 0, false);

				udpLic.send(server, 9059, 10000);

			} catch (IESException ex) {
				udpResult = false;
				if (!server.equals(lastServer)) {
					tryCount = 0;
					lastServer = server;
				}

				// 接收超时时重试
				if (ex.getErrorCode() == 2
						&& tryCount < 3) {

					tryCount++;
					continue;
				}
				FileLogger.logException(ex);
			} catch (Exception ex) {
				FileLogger.logException(ex);
				udpResult = false;
			}
			break;
		}

		if(TextUtils.isEmpty(server)){
			FileLogger.logInfo("Server ip or port is invaild."
					+ "Server ip is " + server + " server port is 9059");
			udpResult = false;
		}
		return udpResult;
	}
}
