/*
 * Sends one license request over UDP and waits for the reply. send opens a UdpConnection and
 * transmits an IPv4-format packet of type 0. It passes the received bytes to
 * LicenseProtocol.parseResponse and closes the connection in a finally block.
 */
package com.dravaria.link.license;

import com.dravaria.link.FileLogger;
import com.dravaria.link.IESException;
import com.dravaria.link.ProxyConfigHelper;
import com.dravaria.link.udp.UdpConnection;

//udp发送licence请求
final class UdpLicenseRequest {
	private UdpConnection udpConn = null;
	private short localPort;
	private String localHost;
	private boolean encrypt = false; // 组包时是否使用ipv6格式
	
	UdpLicenseRequest(String localHost, short localPort, boolean ipv6) {
		this.localHost = localHost;
		this.localPort = 0;
		this.encrypt = false; // 使用ipv4格式
	}

	private void closeConn() {
		if (udpConn != null) {
			udpConn.close();// 关闭Socket
			udpConn = null;
		}
	}

	final void send(String serverHost, int serverPort, int receiveTimeout)
			throws IESException {
		udpConn = new UdpConnection();
		// A failed create is only logged; the send below is still attempted.
		if (!udpConn.create(localHost, localPort, 1)) {
			FileLogger.logInfo("create connect failed. localHost=" + localHost
					+ "localPort=" + localPort);
		}

		final String clientIP = ProxyConfigHelper.getLocalIpAddress();

		final String licString = LicenseProtocol.buildLicenseXml();
		try {

			Packet packet = LicenseProtocol.createPacket((short) 24577, clientIP, (short) 0,
					(byte) 0,encrypt, licString);
			FileLogger.logInfo(packet.toString());
			if (!udpConn.send(packet.toBytes(), serverHost, serverPort)) {
				throw new IESException(1,
						"sendData message udpconn failed. serverHost="
								+ serverHost + "serverPort=" + serverPort);
			} else {
				FileLogger.logInfo("sendData message udpconn success. serverHost=" + serverHost + "serverPort=" + serverPort);
			}
			byte[] tempRsp = udpConn.receive(receiveTimeout);

			LicenseProtocol.parseResponse(tempRsp);

		} catch (IESException e) {
			// Only a receive timeout (code 2) reaches the caller, which LicenseThread retries.
			// Other IESExceptions, including the send failure thrown above, end here without being
			// logged.
			if (e.getErrorCode() == 2) {
				throw new IESException(2,
						"udp receive timeout");
			}
		} catch (Exception ex) {
			FileLogger.logException(ex);
		} finally {
			closeConn();
		}
	}
}
