/*
 * Runs one license request over TCP. The constructor opens a LicenseProtocol socket,
 * sendLicenseRequest sends an XML request packet and hands the reply to
 * LicenseProtocol.parseResponse, and close releases the socket.
 */
package com.dravaria.link.license;

import com.dravaria.link.FileLogger;
import com.dravaria.link.IESException;
import com.dravaria.link.ProxyConfigHelper;

import java.io.IOException;

//tcp连接，发送licence请求
final class LicenseConnection {
	private LicenseProtocol protocol = null;

	LicenseConnection() throws IOException {
		try {
			// If socket setup throws IESException it is only logged and protocol stays null, so
			// the later send fails and sendLicenseRequest's catch logs that.
			protocol = new LicenseProtocol();
		} catch (IESException ex) {
			FileLogger.logException(ex);
		}
	}

	synchronized final void close() {
		try {
			if (protocol != null) {

				protocol.close();
				
			}
		} catch (IOException e) {
			
		}finally{
			protocol = null;
		}
	}


	final void sendLicenseRequest() throws IESException, IOException {
		String clientIP = ProxyConfigHelper.getLocalIpAddress();
		String licString = LicenseProtocol.buildLicenseXml();
		
		try {
			// Packet type 2 makes Packet.toBytes append a 13,10,0 trailer to the request.
			Packet packet = LicenseProtocol.createPacket((short) 24577, clientIP, (short) 0,
					(byte) 2,false, licString);
			FileLogger.logDebug(packet.toString());
			protocol.send(packet.toBytes());
			FileLogger.logDebug("sendData Lic request tcpconn success.");
			
			LicenseProtocol.parseResponse(protocol.receive());
		} catch (Exception  ex) {
			FileLogger.logException(ex);
		}
	}


}
