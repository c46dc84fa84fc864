package com.dravaria.link.udp;

import com.dravaria.link.FileLogger;
import com.dravaria.link.IESException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * One UDP socket: bind, send one datagram, receive one datagram.
 */
public final class UdpConnection {

    private static final int MAX_DATAGRAM = 65535;

    private DatagramSocket socket;

    public UdpConnection() {
    }

    /**
     * Binds the socket to localHost:localPort. When localHost is empty, "0.0.0.0", not an address
     * or not bindable, the wildcard address is used instead.
     *
     * @param mode passed by the caller (1); not used
     * @return false when no socket could be bound at all
     */
    public boolean create(String localHost, int localPort, int mode) {
        close();
        int port = localPort < 0 ? 0 : localPort;
        if (localHost != null && localHost.length() > 0 && !"0.0.0.0".equals(localHost)) {
            try {
                socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(localHost), port));
                return true;
            } catch (IOException e) {
                FileLogger.logInfo("udp bind to " + localHost + " failed, using the wildcard address.");
            } catch (RuntimeException e) {
                FileLogger.logInfo("udp bind to " + localHost + " failed, using the wildcard address.");
            }
        }
        try {
            socket = new DatagramSocket(port);
            return true;
        } catch (IOException e) {
            FileLogger.logException(e);
            return false;
        }
    }

    /**
     * Sends one datagram. An unbound connection is bound to the wildcard address first.
     *
     * @return false on any failure
     */
    public boolean send(byte[] data, String host, int port) {
        if (data == null || host == null) {
            return false;
        }
        try {
            if (socket == null || socket.isClosed()) {
                socket = new DatagramSocket();
            }
            InetAddress address = InetAddress.getByName(host);
            socket.send(new DatagramPacket(data, data.length, address, port));
            return true;
        } catch (IOException e) {
            FileLogger.logException(e);
            return false;
        } catch (RuntimeException e) {
            FileLogger.logException(e);
            return false;
        }
    }

    /**
     * Waits for one datagram.
     *
     * @param timeoutMs how long to wait; 0 waits without limit
     * @return the datagram's bytes
     * @throws IESException 2 on timeout, 1 on any other failure
     */
    public byte[] receive(int timeoutMs) throws IESException {
        if (socket == null || socket.isClosed()) {
            throw new IESException(1, "udp connection not open");
        }
        byte[] buffer = new byte[MAX_DATAGRAM];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            socket.setSoTimeout(Math.max(timeoutMs, 0));
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            throw new IESException(2, "udp receive timeout");
        } catch (IOException e) {
            throw new IESException(1, "udp receive failed: " + e.getMessage());
        }
        return Arrays.copyOfRange(buffer, packet.getOffset(), packet.getOffset() + packet.getLength());
    }

    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
