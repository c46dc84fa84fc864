/*
 * Wraps a TCP socket so that traffic goes either straight to the target or through an SSLVPN
 * gateway. The choice is made from IESSDK.getOnlineType at construction and again in connect. In
 * type 2 the socket is an SSLSocket already connected to the gateway taken from
 * SslvpnHelper.loadVpnParams. The target is then reached by sending a TCP_RELAY request, reading
 * headers up to a blank line and requiring status 200. In any other type a plain Socket is used.
 * Handshake failures become IESException code 1, read timeouts code 2, and a target with no
 * resource id code 9002.
 */
package com.dravaria.link.net;

import android.text.TextUtils;

import com.dravaria.link.IESException;
import com.dravaria.link.IESSDK;
import com.dravaria.link.FileLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

/**
 * 提供安全的TCP通信接口。
 * <p>
 * 在进行TCP通信前，应用程序需要先初始化iES SDK，并且需要保证iES帐号已成功登录。<br>
 * 处于SSLVPN代理网络下时，TCP通信经由SSLVPN网关中转；否则使用普通的套接字。
 * 
 * @see Socket
 */
public class IESTcpSocket {
    
    /**
     * 初始化方法。
     * <p>
     * 若Inode不在线，则请求Inode登录。<br>
     * 处于SSLVPN代理网络下时，创建连接到SSLVPN网关的套接字；否则创建未连接的普通套接字。
     * 
     * @throws IOException IO出现错误。<br>
     * @throws IESException iES SDK没有初始化。<br>
     */
    public IESTcpSocket() throws IOException, IESException {
        // checkInit throws code 51 when the SDK is not initialised. When offline (type 0) it only
        // requests a login, and construction goes on with a plain socket.
        checkInit();
        
        int onlineType = IESSDK.getOnlineType();
        if (onlineType == 2) {
            ServerInfo serverInfo = SslvpnHelper.loadVpnParams();
            // Here the socket is connected to the gateway, not to the target; a later connect call
            // performs the relay handshake instead of a TCP connect.
            socket = (SSLSocket)HostnameSocketFactory.getInstance()
                    .createSocket(serverInfo.getHost(), serverInfo.getPort());
        } else {
            // Unconnected: connect must be called before the streams are used.
            socket = new Socket();
        }
    }
    
    /**
     * 初始化方法。
     * <p>
     * 使用地址的主机名，参考{@link #IESTcpSocket(String, int, InetAddress, int)}。
     * 
     * @throws IOException IO出现错误。<br>
     * @throws IESException iES SDK没有初始化或握手失败。<br>
     */
    public IESTcpSocket(InetAddress address, int port, InetAddress localAddr, int localPort)
            throws IOException, IESException {
        // getHostName may do a reverse lookup when the address was built from an IP, and the relay
        // request then names that host.
        this(address.getHostName(), port, localAddr, localPort);
    }
    
    /**
     * 初始化方法。
     * <p>
     * 使用地址的主机名，参考{@link #IESTcpSocket(String, int)}。
     * 
     * @throws IOException IO出现错误。<br>
     * @throws IESException iES SDK没有初始化或握手失败。<br>
     */
    public IESTcpSocket(InetAddress address, int port) 
            throws IOException, IESException {
        this(address.getHostName(), port);
    }

    /**
     * 初始化方法。
     * <p>
     * 若Inode不在线，则请求Inode登录。<br>
     * 处于SSLVPN代理网络下时，从指定的本地地址和端口连接到SSLVPN网关，并通过握手请求中转到目标地址；
     * 否则直接连接到目标地址。<br>
     * 
     * @param address TCP连接的服务器地址
     * @param port TCP连接的服务器端口
     * @param localAddr 本地地址
     * @param localPort 本地端口
     * @throws IOException IO出现错误。<br>
     * @throws IESException iES SDK没有初始化或握手失败。<br>
     */
    public IESTcpSocket(String address, int port, InetAddress localAddr, int localPort)
            throws IOException, IESException {
        checkInit();
        
        int onlineType = IESSDK.getOnlineType();
        if (onlineType == 2) {
            ServerInfo serverInfo = SslvpnHelper.loadVpnParams();
            socket = (SSLSocket)HostnameSocketFactory.getInstance()
                    .createSocket(serverInfo.getHost(), serverInfo.getPort(), localAddr, localPort);
            // On handshake failure the gateway socket is closed before the exception leaves the
            // constructor.
            handshakeWithRelayOrClose(address, port);
        } else {
            // localAddr and localPort are the local end the plain socket binds to.
            socket = new Socket(address, port, localAddr, localPort);
        }
    }
    
    /**
     * 初始化方法。
     * <p>
     * 若Inode不在线，则请求Inode登录。<br>
     * 处于SSLVPN代理网络下时，连接到SSLVPN网关，并通过握手请求中转到目标地址；
     * 否则直接连接到目标地址。<br>
     * 
     * @param address TCP连接的服务器域名或者IP地址
     * @param port TCP连接的服务器端口
     * @throws IOException IO出现错误。<br>
     * @throws IESException iES SDK没有初始化或握手失败。<br>
     */
    public IESTcpSocket(String address, int port) throws UnknownHostException,
            IOException, IESException {
        checkInit();
        
        int onlineType = IESSDK.getOnlineType();
        if (onlineType == 2) {
            ServerInfo serverInfo = SslvpnHelper.loadVpnParams();
            socket = (SSLSocket)HostnameSocketFactory.getInstance()
                    .createSocket(serverInfo.getHost(), serverInfo.getPort());
            handshakeWithRelayOrClose(address, port);
        } else {
            socket = new Socket(address, port);
        }
    }

    /**
     * Always goes through the gateway, whatever the online type. The resource id comes from the
     * inode parameter param_emo_tcp_addr and is used together with the port i. When that parameter
     * is null, no handshake is sent and the socket stays connected only to the gateway.
     */
    IESTcpSocket(int i) throws UnknownHostException, IOException, IESException {
        checkInit();
        ServerInfo serverInfo = SslvpnHelper.loadVpnParams();

        socket = (SSLSocket)HostnameSocketFactory.getInstance()
                .createSocket(serverInfo.getHost(), serverInfo.getPort());
        boolean connected = false;
        try {
            // This 10-second read timeout bounds the wait for the handshake reply and stays in
            // force afterwards unless setSoTimeout changes it.
            socket.setSoTimeout(10000);
            ((SSLSocket)socket).setUseClientMode(true);

            String resourceId = SslvpnHelper.getInodeParam(IESSDK.getContext(), "param_emo_tcp_addr");
            if (resourceId != null) {
                handshakeWithResource(serverInfo.getCookie(), resourceId, i);
            }
            connected = true;
        } finally {
            // Any exception before connected is set closes the gateway socket, because the caller
            // never receives this object.
            if (!connected) {
                closeQuietly();
            }
        }
    }
    
    /**
     * 设置是否开启TCP心跳。
     * 
     * @param flag true：开启心跳。<br>false：关闭心跳。<br>
     * @throws SocketException 参考{@link SocketException}
     * @see Socket#setKeepAlive(boolean)
     */
    public void setKeepAlive(boolean flag) throws SocketException {
        socket.setKeepAlive(flag);
    }

    public synchronized void setSendBufferSize(int size) throws SocketException {
        socket.setSendBufferSize(size);
    }
    
    /**
     * 用于设置接收过程中的超时时间，覆盖默认的设定。
     * 注意：等待超时为0 表示等待将持续无限时间。
     * 
     * @param timeout 超时等待的时间（毫秒）
     * @throws SocketException 参考{@link Socket#setSoTimeout(int)}
     * @see Socket#setSoTimeout(int)
     */
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }
    
    /**
     * 用于将此Socket对象所描述的套接字绑定到指定的本地地址。
     * 
     * @param sockaddr 参考{@link Socket#bind(SocketAddress)}
     * @throws IOException 参考{@link Socket#bind(SocketAddress)}
     * @see Socket#bind(SocketAddress)
     */
    public void bind(SocketAddress sockaddr) throws IOException {
        socket.bind(sockaddr);
    }
    
    /**
     * 用于将此Socket对象所描述的套接字连接到某一端点（远程IP地址和远程端口），不设超时。
     * 
     * @param endpoint 描述目标端点的地址
     * @throws IOException 参考{@link Socket#connect(SocketAddress)}
     * @throws IESException 经SSLVPN握手失败。<br>
     * @see Socket
     */
    public void connect(InetSocketAddress endpoint) throws IOException, IESException {
        // A timeout of 0 means Socket.connect waits without limit.
        connect(endpoint, 0);
    }
    
    /**
     * 用于将此Socket对象所描述的套接字连接到某一端点（远程IP地址和远程端口）。
     * <p>
     * 处于SSLVPN代理网络下时，通过握手请求经SSLVPN网关中转到该端点，此时timeout不起作用；
     * 否则直接连接，并在timeout毫秒内若尚未连接成功则标记连接超时。<br>
     * 
     * @param endpoint 参考{@link Socket#connect(SocketAddress, int)}
     * @param timeout 参考{@link Socket#connect(SocketAddress, int)}
     * @throws IOException 参考{@link Socket#connect(SocketAddress, int)}
     * @throws IESException 经SSLVPN握手失败。<br>
     * @see Socket#connect(SocketAddress, int)
     */
    public void connect(InetSocketAddress endpoint, int timeout)
            throws IOException, IESException {
        if (IESSDK.getOnlineType() == 2) {
            // In type 2 the timeout argument is not used. The handshake sets its own 10-second
            // read timeout, and on failure the socket is left open for the caller to close.
            handshakeWithRelay(endpoint.getHostName(), endpoint.getPort());
        } else {
            socket.connect(endpoint, timeout);
        }
    }
    
    /**
     * 关闭套接字。
     * <p>
     * 除此之外，任何I/O在该建立好的连接上的操作都将抛出IOException。
     * 
     * @throws IOException 参考{@link Socket#close()}
     * @see Socket#close()
     */
    public synchronized void close() throws IOException {
        socket.close();
    }
    
    /**
     * 返回读取数据用的输入流。
     * <p>
     * 注意：在使用InputStream读取Socket返回数据前，
     * <br>首先应使用{@link #setSoTimeout}设置读取超时时间
     * ，以防读取时间过长。
     * 
     * @return InputStream 可以用来接收数据
     * @see Socket#getInputStream()
     */
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }
    
    /**
     * 返回发送数据用的输出流。
     * 
     * @return OutputStream 可以用来发送数据
     * @see Socket#getOutputStream()
     */
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    private static void checkInit() throws IESException {
        // Code 51 is the only case that stops construction here; being offline just triggers a
        // login request.
        if (!IESSDK.isIesInit()) {
            throw new IESException(51);
        } else if (IESSDK.getOnlineType() == 0) {
            IESSDK.requestInodeLogin();
        }
    }

    private void closeQuietly() {
        try {
            socket.close();
        } catch (IOException e) {
            // A close failure is only logged, so the original handshake exception is the one that
            // propagates.
            FileLogger.logException(e);
        }
    }

    /**
     * For the constructors: a failed handshake closes the gateway socket, since the caller never
     * gets the object to close it.
     */
    private void handshakeWithRelayOrClose(String host, int port)
            throws SocketException, IESException {
        boolean connected = false;
        try {
            handshakeWithRelay(host, port);
            connected = true;
        } finally {
            if (!connected) {
                closeQuietly();
            }
        }
    }

    private void handshakeWithRelay(String host, int port)
            throws SocketException, IESException {
        // Set before the handshake so readResponse cannot block forever; it remains set after a
        // successful handshake.
        socket.setSoTimeout(10000);
        ((SSLSocket)socket).setUseClientMode(true);
        
        ServerInfo serverInfo = SslvpnHelper.loadVpnParams();

        String resourceId;

        // Direct relay names host and port in the request. Otherwise SslvpnHelper maps them to a
        // resource id, and an empty result gives code 9002.
        if (serverInfo.isDirectRelay()) {
            String cookie = serverInfo.getCookie();
            FileLogger.logDebug("start handshake");
            byte writeBuf[] = buildHandshakeRequest(cookie, host, port);
            
            try {
                if (!sendBytes(writeBuf)) {
                    FileLogger.logDebug("sendData handshake failed."
                            + " remoteIp=" + host + " remoteport=" + port);
                    throw new IESException(1);
                } else {
                    FileLogger.logDebug("sendData handshake success."
                            + " remoteIp=" + host + " remoteport=" + port);
                    byte[] readBuf = readResponse();
                    if (readBuf == null || readBuf.length == 0) {
                        FileLogger.logDebug("handshake response is null.");
                        throw new IESException(1);
                    }
                    
                    checkHandshakeResponse(readBuf);
                }
            } catch (SocketTimeoutException e) {
                // The timeout is caught before the general Exception catch, so it maps to code 2
                // rather than 1.
                FileLogger.logException(e);
                throw new IESException(2);
            } catch (Exception e) {
                // Every other failure ends here, including the IESException thrown inside this try
                // and any from checkHandshakeResponse, and is rethrown as code 1.
                FileLogger.logException(e);
                throw new IESException(1);
            }
        } else {
            resourceId = SslvpnHelper.getResourceId(host, port);
            if (TextUtils.isEmpty(resourceId)) {
                throw new IESException(9002);
            } else {
                handshakeWithResource(serverInfo.getCookie(), resourceId, port);
            }
        }
    }

    /**
     * Same send, read and check sequence as the direct-relay branch, but the resource id takes the
     * place of the host. Here a timeout is not logged before becoming code 2.
     */
    private void handshakeWithResource(String cookie, String resourceId, int port)
            throws IESException {
        FileLogger.logDebug("start handshake");
        byte writeBuf[] = buildHandshakeRequest(cookie, resourceId, port);
        
        try {
            if (!sendBytes(writeBuf)) {
                FileLogger.logDebug("sendData handshake failed."
                        + " resourceid" + resourceId + " resourceport" + port);
                throw new IESException(1);
            } else {
                FileLogger.logDebug("sendData handshake success."
                            + " resourceid=" + resourceId + " resourceport=" + port);
                byte[] readBuf = readResponse();
                if (readBuf == null || readBuf.length == 0) {
                    FileLogger.logDebug("handshake response is null.");
                    throw new IESException(1);
                }
                
                checkHandshakeResponse(readBuf);
            }
        } catch (SocketTimeoutException e) {
            throw new IESException(2);
        } catch (Exception e) {
            FileLogger.logException(e);
            throw new IESException(1);
        }
    }

    private byte[] buildHandshakeRequest(String cookie, String resource, int port) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("TCP_RELAY / HTTP/1.1\r\n");
        buffer.append("Cookie:").append(cookie).append("\r\n");
        buffer.append("SSLVPN-SERVER:").append(resource)
                .append('/').append(port).append("\r\n");
        buffer.append("Host: ")
                .append(SslvpnHelper.loadVpnParams().getHost())
                .append("\r\n");
        buffer.append("User-Agent: ").append("SSLVPN-Client/7.0").append("\r\n\r\n");
        return buffer.toString().getBytes();
    }


    /**
     * For the reply HTTP/1.1 200 OK, bytes 9 to 11 read 200. A reply shorter than 12 bytes makes
     * the String constructor throw, which is caught and turned into code 1. When no exception is
     * thrown the method returns true.
     */
    private static boolean checkHandshakeResponse(byte buffer[]) throws IESException {
        boolean ret = true;
        String response = new String(buffer);
        FileLogger.logDebug(response);
        FileLogger.logDebug(response);

        try {
            // 状态码位于"HTTP/1.1 "之后的3个字节
            String statusCode = new String(buffer, 9, 3);
            if (!statusCode.equals("200")) {
                FileLogger.logDebug("handshake failed.code = " + statusCode);
                throw new IESException(1);
            } else {
                FileLogger.logDebug("handshake success");
            }
        } catch (Exception e) {
            FileLogger.logException(e);
            throw new IESException(1);
        }

        return ret;
    }

    /**
     * Returns false without throwing when the buffer is empty or the write fails. An IOException
     * from getOutputStream itself propagates.
     */
    private boolean sendBytes(byte[] buf) throws IOException {
        boolean ret = false;
        OutputStream outputStream = socket.getOutputStream();
        if (null == outputStream) {
            FileLogger.logInfo("invalid output stream");
        } else if (buf.length == 0) {
            FileLogger.logInfo("send data length is 0");
        } else {
            try {
                outputStream.write(buf);
                outputStream.flush();
                ret = true;
            } catch (IOException e) {
                FileLogger.logInfo("sendData:IOException happen");
            }
        }
        return ret;
    }

    /**
     * Reads in 1024-byte chunks and stops at end of stream, when a chunk ends with CR LF CR LF or
     * CR LF NUL (the terminator is dropped), or when the first chunk is under 3 bytes. For
     * example, a single 19-byte read of HTTP/1.1 200 OK plus CR LF CR LF returns 15 bytes. A
     * terminator is only seen at the end of one read, so one split across reads, or followed by
     * more bytes, lets reading go on until the stream ends or the read times out.
     */
    private byte[] readResponse() throws IOException {
        byte[] totalBuffer = null;
        InputStream inputStream = socket.getInputStream();
        if (inputStream != null) {
            int readlen = 0;
            int bufLen = 1024;
            byte[] buf = new byte[bufLen];
            while ((readlen = inputStream.read(buf)) > 0) {
                if (readlen > 0) {
                    if (totalBuffer == null && readlen < 3) {
                        // Leaves totalBuffer null, which the handshake methods treat as a failed
                        // handshake.
                        break;
                    }
                    // 以"\r\n\r\n"或"\r\n\0"结尾时响应读取完毕
                    if (readlen >= 4 && buf[readlen - 4] == '\r' && 
                            buf[readlen - 3] == '\n' && buf[readlen - 2] == '\r' 
                            && buf[readlen - 1] == '\n') {
                        totalBuffer = appendBytes(buf, totalBuffer, readlen - 4);
                        break;
                    } else if (readlen >= 3 && buf[readlen - 3] == '\r' 
                            && buf[readlen - 2] == '\n' && buf[readlen - 1] == '\0') {
                        totalBuffer = appendBytes(buf, totalBuffer, readlen - 3);
                        break;
                    } else {
                        totalBuffer = appendBytes(buf, totalBuffer, readlen);
                    }
                    
                    buf = new byte[bufLen];
                }
            }
        } else {
            // Returns an empty array, never null, in this branch; the callers treat it like a null
            // result.
            totalBuffer = new byte[0];
        }

        return totalBuffer;
    }

    private static byte[] appendBytes(byte data[], byte buffer[], int len) {
        byte newBuffer[];
        // A non-positive len returns buffer unchanged, which may be null, as when a chunk is only
        // the terminator.
        if (data == null || len <= 0) {
            newBuffer = buffer;
        } else if (buffer == null) {
            newBuffer = new byte[len];
            System.arraycopy(data, 0, newBuffer, 0, len);
        } else {
            // Grows by copying: a 5-byte buffer plus len 3 gives a new 8-byte array with the old
            // bytes first.
            newBuffer = new byte[buffer.length + len];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            System.arraycopy(data, 0, newBuffer, buffer.length, len);
        }
        return newBuffer;
    }

    /**
     * Either an SSLSocket to the gateway, when construction ran in type 2 or through the package
     * constructor, or a plain Socket.
     */
    private Socket socket;
}
