/*
 * A license packet: a PacketHeader plus a body that is compressed and encrypted on the way out and
 * decrypted and inflated by getText on the way in. toBytes lays the header out as 66 bytes and
 * appends the body. It then writes an MD5 authenticator over packet plus salt into bytes 6–21, and
 * adds a 13,10,0 trailer for nonzero packet types. setContent keeps header.contentLength equal to
 * the stored body size, which getText relies on.
 */
package com.dravaria.link.license;

import com.dravaria.link.FileLogger;
import com.dravaria.link.IESException;
import com.dravaria.link.ProxyConfigHelper;
import com.dravaria.link.net.SslvpnHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.zip.Deflater;

final class Packet {
    private PacketHeader header = null;
    private byte[] content = new byte[0];

    Packet(PacketHeader packetHeader) {
        this.header = packetHeader;
    }

    Packet(PacketHeader packetHeader, String contentStr) {
        this.header = packetHeader;

        if (contentStr != null) {
            setContent(contentStr.getBytes(), true);
        }
    }

    /**
     * With reversible true, the copy is deflated when header.compress is nonzero and then
     * encrypted with CONTENT_KEY when header.encrypt is nonzero. getText undoes these steps in
     * reverse order, so the two orders must change together. contentLength is a char, so a size
     * above 65535 wraps modulo 65536.
     */
    final void setContent(byte[] cont, boolean reversible) {
        if (cont != null) {
            content = new byte[cont.length];
            System.arraycopy(cont, 0, content, 0, content.length);

            if (reversible) {
                if (header.compress != 0) {
                    content = compress(content);
                }

                if (header.encrypt != 0) {
                    SslvpnHelper encryptor = new SslvpnHelper();
                    content = encryptor.encrypt(content, CryptoKeys.CONTENT_KEY);
                }
            }

            header.contentLength = (char) content.length;
        } else {
            header.contentLength = (char) 0;
        }
    }

    final PacketHeader getHeader() {
        return header;
    }

    final String getText() {
        String text = null;

        // Copies exactly contentLength bytes, so the header must match the stored content. Returns
        // null when there is no body or UTF-8 decoding fails.
        if (header.contentLength > 0) {
            byte[] encryptedTemp = new byte[header.contentLength];
            System.arraycopy(content, 0, encryptedTemp, 0, encryptedTemp.length);// 复制内容

            byte[] decrypted = encryptedTemp;
            if (header.encrypt != 0) {
                SslvpnHelper encryptor = new SslvpnHelper();
                decrypted = encryptor.decrypt(encryptedTemp, CryptoKeys.CONTENT_KEY);
            }

            byte[] decompressed = decrypted;
            if (header.compress != 0) {
                decompressed = ProxyConfigHelper.inflate(decrypted);
            }

            try {
                text = new String(decompressed, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                FileLogger.logInfo("UnsupportedEncoding encode is UTF-8.");
            }
        }

        return text == null ? null : text.trim();
    }

    final byte[] toBytes() throws IESException {
        PacketHeader header = this.header;
        // 66 = 4 identity + 2 length + 16 authenticator + 6 flag bytes + 16 client IP + 2 port + 8
        // packet id + 8 session id + 2 packet number + 2 content length.
        int headerLength = 66;

        byte[] headerBytes = new byte[headerLength];
        int index = 0;

        // 标识
        byte[] temp = ProxyConfigHelper.intToBytes(header.identity);
        System.arraycopy(temp, 0, headerBytes, index, 4);
        index += 4;
        // 长度
        temp = ProxyConfigHelper.shortToBytes(header.headerLength);
        System.arraycopy(temp, 0, headerBytes, index, 2);
        index += 2;
        // 认证符完整性校验，在整个数据包发送前在做计算
        for (int i = 0; i < header.authenticator.length; ++i) {
            headerBytes[index] = 0;
            ++index;
        } // 预先填0
        headerBytes[index++] = header.packetType;
        headerBytes[index++] = header.serverId;
        headerBytes[index++] = header.encrypt;
        headerBytes[index++] = header.compress;
        headerBytes[index++] = header.fragmentTotal;
        headerBytes[index++] = header.fragmentOrdinal;

        // 客户端IP
        System.arraycopy(header.clientIp, 0, headerBytes, index,
                header.clientIp.length);
        index += header.clientIp.length;
        // 客户端端口
        temp = ProxyConfigHelper.shortToBytes(header.clientPort);
        System.arraycopy(temp, 0, headerBytes, index, 2);
        index += 2;

        System.arraycopy(header.packetId, 0, headerBytes, index,
                header.packetId.length);
        index += header.packetId.length;
        System.arraycopy(header.sessionId, 0, headerBytes, index,
                header.sessionId.length);
        index += header.sessionId.length;
        temp = ProxyConfigHelper.shortToBytes(header.packetNumber);
        System.arraycopy(temp, 0, headerBytes, index, 2);
        index += 2;
        temp = ProxyConfigHelper.charToBytes(header.contentLength);
        System.arraycopy(temp, 0, headerBytes, index, 2);

        byte[] fullBytes = new byte[headerBytes.length + content.length];
        System.arraycopy(headerBytes, 0, fullBytes, 0, headerBytes.length);
        System.arraycopy(content, 0, fullBytes, headerBytes.length,
                content.length);

        // The digest covers header, body and salt, and is written into fullBytes itself, so
        // fullBytesTemp is the same array.
        byte[] fullBytesTemp = applyMd5Digest(fullBytes,
                CryptoKeys.MD5_SALT, CryptoKeys.MD5_SALT.length);

        byte[] result = fullBytesTemp;
        // TCP requests use type 2 and get the same 13,10,0 tail that LicenseProtocol.receive stops
        // at. UDP requests use type 0 and go out without it.
        if (this.header.packetType != 0) {
            result = new byte[fullBytesTemp.length + 3];
            System.arraycopy(fullBytesTemp, 0, result, 0, fullBytesTemp.length);
            result[fullBytesTemp.length] = 13;
            result[fullBytesTemp.length + 1] = 10;
            result[fullBytesTemp.length + 2] = 0;
        }
        return result;

    }

    /**
     * 计算MD5，写入认证符位置
     */
    private static byte[] applyMd5Digest(byte[] contentBytes, byte[] apSalt,
            int saltLength) {
        if (contentBytes == null) {
            FileLogger.logInfo("content is null.");
        }
        byte[] digestBuffer;

        if (apSalt == null) {
            digestBuffer = contentBytes;
        } else {
            // With a salt, the digest input is the packet followed by saltLength salt bytes, so a
            // 100-byte packet with an n-byte salt hashes 100 + n bytes.
            digestBuffer = new byte[contentBytes.length + saltLength];
            System.arraycopy(contentBytes, 0, digestBuffer, 0,
                    contentBytes.length);
            System.arraycopy(apSalt, 0, digestBuffer, contentBytes.length,
                    saltLength);
        }

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            byte[] digest = messageDigest.digest(digestBuffer);
            // The 16-byte MD5 fills bytes 6–21, the authenticator slot. If the digest fails it is
            // logged and the slot stays zero.
            System.arraycopy(digest, 0, contentBytes, 6, digest.length);
        } catch (Exception e) {
            FileLogger.logInfo("md5 check error.");
        }

        return contentBytes;
    }

    // 压缩
    private byte[] compress(byte[] contentIn) {
        if (contentIn == null) {
            return null;
        }

        // One deflate call after finish() writes into a 65535-byte buffer, so at most 65535
        // compressed bytes come back, which is the range of contentLength. The result is trimmed
        // to the bytes produced.
        byte[] output = new byte[65535];

        Deflater compresser = new Deflater();
        compresser.setInput(contentIn);
        compresser.finish();

        int compressedDataLength = compresser.deflate(output);
        compresser.end();

        byte[] outTemp = new byte[compressedDataLength];// 根据压缩后源数据长度缩减返回数据长度。
        System.arraycopy(output, 0, outTemp, 0, outTemp.length);

        return outTemp;
    }

    @Override
    public final String toString() {
        // getText decrypts and inflates the body, so every toString call decodes it again.
        return new StringBuilder(header.toString()).append("content:")
                .append(getText()).toString();
    }
}
