/*
 * Supplies TLS sockets to the Apache HTTP client, acting as both a plain and a layered socket
 * factory. A TLS context that checks servers with SystemTrustManager and uses default key managers
 * is built on the first socket request and then reused by this instance. connectSocket connects a
 * socket from that context using the parameters' timeouts, while createSocket(Socket, ...) wraps
 * an existing connection in TLS.
 */
package com.dravaria.link.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {

    private SSLContext sslContext = null;

    /**
     * The client argument is not stored, and both constructors leave the context unbuilt until a
     * socket is first requested.
     */
    private TlsSocketFactory(IESHttpClient client) {
        
    }

    // Package-visible entry point used by IESHttpClient.
    TlsSocketFactory(IESHttpClient client, byte ignored) {
        this(client);
    }

    /**
     * Creates a new TLS socket context.
     *
     * @return new SSL socket context
     * @throws IOException on any I/O error during context creation
     */
    private static SSLContext createTlsContext() throws IOException {
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, new TrustManager[]{new SystemTrustManager()}, null);
            return sslcontext;
        } catch (Exception e) {
            // Only the message of the original failure is kept; its type and cause are dropped.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Builds the context on first use and returns that same context on later calls.
     */
    private SSLContext getSslContext() throws IOException {
        if (sslContext == null) {
            sslContext = createTlsContext();
        }
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port,
                                InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {

        // Both timeouts come from the HTTP parameters: connTimeout bounds the connect, and
        // soTimeout is applied to reads afterwards.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        // The address is built from a host name, so resolution happens here, before any connect.
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must already be an SSLSocket, or this cast throws.
        SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());

        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslsock.bind(isa);
        }

        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);

        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

    @Override
    public Socket createSocket(Socket socket,
                               String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        return getSslContext().getSocketFactory().createSocket(
                socket,
                host,
                port,
                autoClose
        );
    }

    @Override
    public boolean equals(Object obj) {
        return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }
}
