/*
 * Mutable holder for the 66-byte license packet header that Packet.toBytes serializes and
 * LicenseProtocol.parseResponse fills from a reply. The constructor picks the identity value by
 * address family and allocates the fixed-size byte fields. It also gives each header a random
 * 8-byte packet id. The other fields default to a single unfragmented packet with encryption and
 * compression off.
 */
package com.dravaria.link.license;

import com.dravaria.link.ProxyConfigHelper;

import java.util.Random;

final class PacketHeader {
    /**
     * Serialized first, as the four bytes that parseResponse reads to choose the address family of
     * a reply.
     */
    public final int identity;  
    public short headerLength = 66; 
    public byte[] authenticator = null;
    public byte packetType = 0; 
    public byte serverId = (byte) - 1;
    public byte encrypt = 0;  
    public byte compress = 0; 

    public byte fragmentTotal = 1; 
    public byte fragmentOrdinal = 1; 

    public byte[] clientIp = null;
    public short clientPort = 0;
    public byte[] packetId = null;
    public byte[] sessionId = null; 
    public short packetNumber = 0; 
    public char contentLength = 0; 

    public PacketHeader(boolean ipv6) {
        if (!ipv6) {
            identity = 1283576312;
        } else {
            identity = 1434571256;
        }

        authenticator = new byte[16];
        clientIp = new byte[16];
        packetId = new byte[8];
        sessionId = new byte[8];

        // 数据包ID
        Random random = new Random();
        long id = random.nextLong();
        System.arraycopy(ProxyConfigHelper.longToBytes(id), 0, packetId, 0,
                packetId.length);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" identity: " + identity)
                .append(" headerLength: " + headerLength)
                .append(" authenticator: " + authenticator)
                .append(" packetType: " + packetType)
                .append(" serverId: " + serverId)
                .append(" encrypt: " + encrypt)
                .append(" compress: " + compress)
                .append(" fragmentTotal: " + fragmentTotal)
                .append(" fragmentOrdinal: " + fragmentOrdinal)
                .append(" clientIp: " + ProxyConfigHelper.bytesToHex(clientIp))
                .append(" clientPort: " + clientPort)
                .append(" packetID: " + ProxyConfigHelper.bytesToHex(packetId))
                .append(" sessionID: " + ProxyConfigHelper.bytesToHex(sessionId));
        builder.append(" packetNumber: ");
        // 24577 and 24578 are 0x6001 and 0x6002. Other values print in hex, and a negative short
        // is sign-extended, so -1 prints 0xffffffff.
        switch (packetNumber) {
        case 24577:
            builder.append("LIC_REQ_6001");
            break;
        case 24578:
            builder.append("LIC_RES_6002");
            break;
        default:
            builder.append("0x" + Integer.toHexString(packetNumber).toString());
        }

        builder.append(" contentLength: " + (int) contentLength);
        return builder.toString();
    }
}
