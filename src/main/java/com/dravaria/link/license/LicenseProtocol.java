/*
 * Handles the wire side of the license exchange. Each instance opens a TCP socket from
 * HostnameSocketFactory: send writes a serialized packet, and receive reads until a terminator.
 * The static helpers build the request: buildLicenseXml produces the XML body, and createPacket
 * wraps it in a Packet whose header asks for compression and encryption. parseResponse decodes a
 * reply's 66-byte header and extracts the body. It then parses the body with LicenseXmlHandler and
 * registers the resulting license with IESSDK.
 */
package com.dravaria.link.license;

import android.util.Xml;

import com.dravaria.link.FileLogger;
import com.dravaria.link.IESException;
import com.dravaria.link.IESSDK;
import com.dravaria.link.ProxyConfigHelper;
import com.dravaria.link.net.HostnameSocketFactory;
import com.dravaria.link.net.IESTcpSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

//License请求的tcp收发及报文处理
class LicenseProtocol {
	private final IESTcpSocket socket;
	private final OutputStream output;
	private final InputStream input;

	LicenseProtocol() throws IOException, IESException {
		socket = HostnameSocketFactory.createTcpSocket();
		output = this.socket.getOutputStream();
		input = socket.getInputStream();
	}

	/**
	 * @param packetNumber
	 *            包序号
	 * @param clientIP
	 *            终端IP
	 * @param clientPort
	 *            终端端口号
	 * @param packetType
	 *            数据包类型
	 * @param ipv6
	 *            true:ipv6
	 */
	static PacketHeader createHeader(short packetNumber, String clientIP,
			short clientPort, byte packetType, boolean ipv6) {

		// clientIp starts as 16 zero bytes. For an IPv4 header the address bytes go into positions
		// 12–15 after twelve zeros, and for IPv6 they fill all 16. Either copy throws if the
		// string's default-charset bytes number fewer than 4 or 16.
		PacketHeader header = new PacketHeader(ipv6);
		header.packetNumber = packetNumber;
		header.packetType = packetType;
		if (clientIP == null || "".equals(clientIP)) {
			// ipv6:16byte
			for (int index = 0; index < 16; ++index) {
				header.clientIp[index] = 0;
			}
		} else {
			if (!ipv6) {
				// ipv4-convert-ipv6
				for (int index = 0; index < 12; ++index) {
					header.clientIp[index] = 0;
				}
				System.arraycopy(clientIP.getBytes(), 0, header.clientIp, 12, 4);
			} else {
				System.arraycopy(clientIP.getBytes(), 0, header.clientIp, 0, 16);
			}
		}
		header.clientPort = clientPort;

		// Every header built here flags the body for compression and encryption, so Packet's
		// string constructor deflates and then encrypts the XML.
		header.encrypt = 1;
		header.compress = 1;
		return header;
	}

	final void close() throws IOException {
		this.output.close();
		this.input.close();
		this.socket.close();
	}

	/**
	 * 发送
	 */
	final void send(byte[] data) throws IOException {
		this.output.write(data);
		this.output.flush();
	}

	/**
	 * Reads 1024-byte chunks and appends each to tempContent. It stops when the stream ends or a
	 * chunk ends with 13,10,13,10 or 13,10,0, and those terminator bytes are not kept. Only the
	 * tail of each read is inspected. For example, a 70-byte read ending 13,10,0 appends 67 bytes
	 * and stops. A first read under 3 bytes stops at once and returns null.
	 */
	final byte[] receive() throws IOException {
		int run = 1;
		byte[] tempContent = null;
		byte[] temp = new byte[1024];
		int size = 0;
		while ((size = this.input.read(temp)) > 0   ) {
			if(size<=0){
				continue;
			}
			
			if(tempContent == null && size <3){
				break;
			}
			if(size >= 4 && temp[size-4]==13 && temp[size-3]==10  && temp[size-2]==13 && temp[size-1]==10 ){
				run = size-4;
				tempContent = appendBytes(temp,tempContent,run);
				break;
			}else{
				if(size >= 3 && temp[size-3]==13  && temp[size-2]==10  && temp[size-1]==0){			
					run = size-3;
					tempContent = appendBytes(temp,tempContent,run);
					break;
				}else{
					tempContent = appendBytes(temp,tempContent,size);
					
				}
			}
			temp = new byte[1024];
		}
       return tempContent;
	}

	
	
	
	/**
	 * 指定数组追加字节
	 */
	private static byte[] appendBytes(byte[] data, byte[] bytes, int length) {
		// Returns a new array holding bytes followed by the first length bytes of data. With null
		// data or a length of 0 it returns bytes itself, which may still be null.
		byte[] temp = null;
		if (data != null && length > 0) {
			if (bytes == null) {
				temp = new byte[length];
				System.arraycopy(data, 0, temp, 0, length);
			} else {
				temp = new byte[bytes.length + length];
				System.arraycopy(bytes, 0, temp, 0, bytes.length);
				System.arraycopy(data, 0, temp, bytes.length, length);
			}
		}else{
			temp = bytes;
		}
		return temp;
	}

	static Packet createPacket(short packetNumber, String clientIP,
			short clientPort, byte pakcetType, boolean ipv6, String licString) {
		PacketHeader tcpHeader = LicenseProtocol.createHeader(
				(short) 24577, clientIP, (short) 0, pakcetType, ipv6);

		// Passing the XML string makes Packet transform it according to the header flags and set
		// contentLength to the stored size.
		Packet packet = new Packet(tcpHeader, licString);
		return packet;
	}

	
	/**
	 * Serializes a msg element holding ver 1.00 and a content element with appID (the package
	 * name), curLicense, iesVersion and os. Null values become empty text. Any serializer
	 * exception is logged and yields an empty string.
	 */
	public static String buildLicenseXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		/*
		 * 添加相关节点
		 */
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "msg");

			serializer.startTag("", "ver");
			serializer.text("1.00");
			serializer.endTag("", "ver");

			serializer.startTag("", "content");

			serializer.startTag("", "appID");
			serializer
					.text(nullToEmpty(IESSDK.getContext().getPackageName()));
			serializer.endTag("", "appID");

			serializer.startTag("", "curLicense");
			serializer.text(nullToEmpty(ProxyConfigHelper.getLicenseInfo()));
			serializer.endTag("", "curLicense");

			serializer.startTag("", "iesVersion");
			serializer.text(IESSDK.getSDKVersion());
			serializer.endTag("", "iesVersion");

			serializer.startTag("", "os");
			serializer.text("Android");
			serializer.endTag("", "os");

			serializer.endTag("", "content");

			serializer.endTag("", "msg");
			serializer.endDocument();
		} catch (Exception ex) {
			FileLogger.logInfo("Exception happened LicXmlMaker.");
			return "";
		}

		return writer.toString();
	}

	private static String nullToEmpty(String data) {
		return data == null ? "" : data;
	}
	

	/**
	 * The length and identity checks only log. Any exception raised while decoding, such as an
	 * index out of range on a short reply, ends in the catch at the bottom, and then no license is
	 * registered.
	 */
	static void parseResponse(byte[] data){
		boolean doXmlParse = false;
		try {
			if(data == null
					|| data.length < 66){
				FileLogger.logInfo("packet length error.");
			}
			final int indentity = ProxyConfigHelper.bytesToIntAt(data, 0);
			if (1434571256 != indentity
					&& 1283576312 != indentity) {
				FileLogger.logInfo("packet indentity error. indentity is " + indentity);
			}

			PacketHeader packetHeader = null;
			int indentity_value = ProxyConfigHelper.bytesToIntAt(data, 0);
			if(1434571256 == indentity_value ){
				packetHeader = new PacketHeader(true);
			}else if( 1283576312 == indentity_value ){
				packetHeader = new PacketHeader(false);
			}else{
				FileLogger.logInfo("packet indentity error. indentity is " + indentity_value);
			}
	
			// Offsets mirror Packet.toBytes: headerLength at 4–5, authenticator at 6–21, six flag
			// bytes at 22–27, clientIp at 28–43, port at 44–45, packetId at 46–53, sessionId at
			// 54–61, packetNumber at 62–63 and contentLength at 64–65.
			int position = 4;

			packetHeader.headerLength = ProxyConfigHelper.bytesToShort(data,
					position);
			
			position += 2;
			System.arraycopy(data, 6, packetHeader.authenticator, 0,
					packetHeader.authenticator.length);

			position += packetHeader.authenticator.length;
			packetHeader.packetType = data[position++];
			packetHeader.serverId = data[position++];
			packetHeader.encrypt = data[position++];
			packetHeader.compress = data[position++];
			packetHeader.fragmentTotal = data[position++];
			packetHeader.fragmentOrdinal = data[position++];

			System.arraycopy(data, position, packetHeader.clientIp, 0,
					packetHeader.clientIp.length);

			position += packetHeader.clientIp.length;
			packetHeader.clientPort = ProxyConfigHelper.bytesToShort(data,
					position);
			position += 2;
			System.arraycopy(data, position, packetHeader.packetId, 0,
					packetHeader.packetId.length);

			position += packetHeader.packetId.length;
			System.arraycopy(data, position, packetHeader.sessionId, 0,
					packetHeader.sessionId.length);

			position += packetHeader.sessionId.length;
			packetHeader.packetNumber = ProxyConfigHelper.bytesToShort(data,
					position);
			position += 2;
			packetHeader.contentLength = ProxyConfigHelper
					.bytesToChar(data, position);

			// The body runs from offset 66 to the end, sized using the received headerLength. For
			// example, a 100-byte reply with headerLength 66 yields 34 content bytes, and
			// setContent then sets contentLength to 34.
			int contentLength = data.length - packetHeader.headerLength;
			byte[] content = new byte[contentLength];
			System.arraycopy(data, 66, content, 0,
					content.length);

			// The body is stored as received; getText later decrypts and inflates it according to
			// the reply's own encrypt and compress bytes.
			Packet receivePacket = new Packet(packetHeader);
			// 收到的内容不做压缩加密处理
			receivePacket.setContent(content, false);

			if (receivePacket != null) {
				FileLogger.logInfo(receivePacket.toString());
				if (receivePacket
						.getHeader().contentLength > 0) {
					doXmlParse = true;
				} else {
					FileLogger.logInfo("login receive content is null.");
				}
			}else{
				FileLogger.logInfo("login receive packet is null or illegal.");
			}

			// If the reply held an exception element, getLicense throws IESException. That
			// exception reaches the catch below, so registLicense is skipped.
			if (doXmlParse) {
				final String licString = receivePacket
						.getText();
				final LicenseXmlHandler handler = new LicenseXmlHandler();
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				final InputSource in = new InputSource();
				in.setCharacterStream(new StringReader(licString));

				SAXParser parser;
				parser = factory.newSAXParser();

				parser.parse(in, handler);

				IESSDK.registLicense(null, handler.getLicense());
			}
		}catch(Exception ex){
			FileLogger.logException(ex);
		}
	}
}
