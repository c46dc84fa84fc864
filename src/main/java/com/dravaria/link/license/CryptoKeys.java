package com.dravaria.link.license;

/**
 * Keys of the licence packet (Packet.java): the content key of the TEA-like cipher in
 * SslvpnHelper and the salt appended before the MD5 authenticator.
 * <p>
 * The licence server's real values are not known and are not guessed. These neutral values
 * (all-zero key, empty salt) only let a request be built; no licence server could read it. The
 * refusing stand-in does not read the request content, and its reply is neither encrypted nor
 * compressed, so it needs no key.
 */
final class CryptoKeys {
    static final int[] CONTENT_KEY = new int[4];
    static final byte[] MD5_SALT = new byte[0];

    private CryptoKeys() {
    }
}
