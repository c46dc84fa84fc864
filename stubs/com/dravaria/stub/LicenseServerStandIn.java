/*
 * Stand-in for the licence server of the bundled iES SDK (com.dravaria.link.license). The real
 * server can't be had. This one listens on UDP and answers every licence request (packet number
 * 0x6001) with the protocol's own refusal: a 0x6002 reply, neither encrypted nor compressed,
 * whose XML carries an <exception> element and no <license>. The SDK then raises
 * IESException(102) and registers nothing. It never grants a licence, whatever it is sent.
 */
package com.dravaria.stub;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenseServerStandIn implements Closeable {

    /** The port the SDK's LicenseThread sends to. */
    public static final int DEFAULT_PORT = 9059;

    static final int HEADER_LENGTH = 66;
    static final int IDENTITY_IPV4 = 0x4C81D1F8;
    static final int IDENTITY_IPV6 = 0x5581D1F8;
    static final int LIC_REQ = 0x6001;
    static final int LIC_RES = 0x6002;

    private static final String REFUSAL_XML =
            "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"
            + "<msg><ver>1.00</ver><content><exception>"
            + "<errorMsgZh>许可证请求被拒绝</errorMsgZh>"
            + "<errorMsgEn>licence refused</errorMsgEn>"
            + "</exception></content></msg>";

    private final DatagramSocket socket;
    private final Thread worker;
    private final AtomicInteger requests = new AtomicInteger();
    private final AtomicInteger refusals = new AtomicInteger();

    private LicenseServerStandIn(DatagramSocket socket) {
        this.socket = socket;
        this.worker = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "licence-server-stand-in");
        this.worker.setDaemon(true);
    }

    /**
     * Starts the stand-in on 127.0.0.1.
     *
     * @param port UDP port; 0 picks a free one (see {@link #getPort()})
     */
    public static LicenseServerStandIn start(int port) throws SocketException {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            SocketException se = new SocketException("cannot bind 127.0.0.1:" + port);
            se.initCause(e);
            throw se;
        }
        LicenseServerStandIn server = new LicenseServerStandIn(socket);
        server.worker.start();
        return server;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Licence requests received (well-formed 0x6001 packets). */
    public int getRequestCount() {
        return requests.get();
    }

    /** Refusals sent. */
    public int getRefusalCount() {
        return refusals.get();
    }

    @Override
    public void close() {
        socket.close();
        try {
            worker.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(in);
            } catch (IOException e) {
                return; // closed
            }
            byte[] request = new byte[in.getLength()];
            System.arraycopy(in.getData(), in.getOffset(), request, 0, request.length);
            if (!isLicenceRequest(request)) {
                continue;
            }
            requests.incrementAndGet();
            byte[] reply = refusal(request);
            try {
                socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                refusals.incrementAndGet();
            } catch (IOException e) {
                // the client is gone; nothing to do
            }
        }
    }

    static boolean isLicenceRequest(byte[] p) {
        if (p.length < HEADER_LENGTH) {
            return false;
        }
        int identity = readInt(p, 0);
        return (identity == IDENTITY_IPV4 || identity == IDENTITY_IPV6) && readShort(p, 62) == LIC_REQ;
    }

    /**
     * The refusal for one request: a 66-byte header (identity 0x4C81D1F8, header length 66,
     * zero authenticator, type 0, encrypt 0, compress 0, fragment 1/1, the request's client
     * address, port, packet id and session id, packet number 0x6002, content length) followed by
     * the UTF-8 refusal XML.
     */
    static byte[] refusal(byte[] request) {
        byte[] content = REFUSAL_XML.getBytes(Charset.forName("UTF-8"));
        byte[] p = new byte[HEADER_LENGTH + content.length];
        writeInt(p, 0, IDENTITY_IPV4);
        writeShort(p, 4, HEADER_LENGTH);
        // 6..21 authenticator: zeros (the SDK does not check it)
        p[22] = 0;           // packet type: UDP
        p[23] = (byte) 0xFF; // server id
        p[24] = 0;           // encrypt: no
        p[25] = 0;           // compress: no
        p[26] = 1;           // fragment total
        p[27] = 1;           // fragment ordinal
        System.arraycopy(request, 28, p, 28, 16 + 2 + 8 + 8); // client ip, port, packet id, session id
        writeShort(p, 62, LIC_RES);
        writeShort(p, 64, content.length);
        System.arraycopy(content, 0, p, HEADER_LENGTH, content.length);
        return p;
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static int readShort(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static void writeShort(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 8);
        b[off + 1] = (byte) v;
    }

    /** Runs the stand-in until the process ends. Argument: UDP port (default 9059). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LicenseServerStandIn server = start(port);
        System.out.println("licence server stand-in refusing on udp 127.0.0.1:" + server.getPort());
        server.worker.join();
    }
}
