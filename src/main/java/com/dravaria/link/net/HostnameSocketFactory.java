/*
 * Provides an SSLSocketFactory whose sockets come from a TLS context that checks servers with
 * SystemTrustManager and offers no client keys. Each socket call forwards to that context's
 * factory. Before forwarding, the layered variant and the host-string variants write the caller's
 * host string into the InetAddress through reflection, so the address carries that name. A static
 * helper also opens an IESTcpSocket on a port read from the provider through SslvpnHelper.
 */
package com.dravaria.link.net;

import com.dravaria.link.IESException;
import com.dravaria.link.IESSDK;
import com.dravaria.link.ProxyConfigHelper;
import com.dravaria.link.FileLogger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class HostnameSocketFactory extends SSLSocketFactory {
    /**
     * Factory taken from the TLS context built in the constructor; every method here forwards to
     * it.
     */
    private final SSLSocketFactory delegate;

    public HostnameSocketFactory() {
        SSLContext sslcontext = null;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            // An empty KeyManager array means no client certificate is offered, and a null
            // SecureRandom lets the provider pick its default source.
            sslcontext.init(new KeyManager[0], new TrustManager[]{ new SystemTrustManager() }, null);
        } catch (Exception e) {
            // Any failure while building the context is only logged here.
            FileLogger.logException(e);
        }
        this.delegate = sslcontext.getSocketFactory();
    }

    private static HostnameSocketFactory instance = null;

    /**
     * Creates the shared factory on the first call and hands back that same object on later calls.
     */
    static HostnameSocketFactory getInstance() {
        if (instance == null) {
            instance = new HostnameSocketFactory();
        }
        return instance;
    }

    @Override
    public final Socket createSocket() throws IOException {
        return this.delegate.createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The connected socket's remote address gets the given host string as its name before the
        // TLS layer is placed over that socket.
        setHostName(socket.getInetAddress(), host);
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        InetAddress addr = InetAddress.getByName(host);
        // Only a literal IP host gets its string stored as the name, since getByName already
        // records the name when given a host name.
        if (ProxyConfigHelper.isIpAddress(host)) {
            setHostName(addr, host);
        }
        return this.delegate.createSocket(addr, port);
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        return this.delegate.createSocket(address, port);
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress clientAddress, int clientPort) throws IOException, UnknownHostException {
        InetAddress addr = InetAddress.getByName(host);
        if (ProxyConfigHelper.isIpAddress(host)) {
            setHostName(addr, host);
        }
        return this.delegate.createSocket(host, port, clientAddress, clientPort);
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
        return this.delegate.createSocket(address, port, clientAddress, clientPort);
    }

    /**
     * Writes hostname into the private hostName field of the address. Any reflection failure, such
     * as the field not existing, is swallowed and leaves the address as it was.
     */
    private static void setHostName(InetAddress addr, String hostname) {
        try {
            Field f = InetAddress.class.getDeclaredField("hostName");
            f.setAccessible(true);
            f.set(addr, hostname);
        } catch (Exception e) {

        }
    }

    /**
     * Reads param_emo_tcp_port from the provider. A missing or non-numeric value, including an
     * error message returned in its place, fails the parse and becomes IESException 9002. When
     * isV3Disabled is false the socket targets the EMO server from the resource map; otherwise
     * only the port is passed.
     */
    public static IESTcpSocket createTcpSocket() throws IOException, IESException {
        String port = null;
        int portNum;
        try {
            port = SslvpnHelper.getInodeParam(IESSDK.getContext(), "param_emo_tcp_port");
            portNum = Integer.valueOf(port).intValue();
        } catch (NumberFormatException e) {
            throw new IESException(9002);
        } 

        if (!SslvpnHelper.isV3Disabled()) {
            return new IESTcpSocket(SslvpnHelper.getEmoServer(), portNum);
        }
        return new IESTcpSocket(portNum);
    }
}
