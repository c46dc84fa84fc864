package com.dravaria.link.crypto;

/**
 * Turns a directory path into one file-system-safe folder name and back: lowercase hex of the
 * bytes. Lowercase hex has no separator and survives case-insensitive storage.
 */
public final class NameCodec {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private NameCodec() {
    }

    /** Bytes to the ASCII bytes of their lowercase hex. */
    public static byte[] encode(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = (byte) HEX[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = (byte) HEX[data[i] & 0x0F];
        }
        return out;
    }

    /**
     * Inverse of {@link #encode(byte[])}. A name that is not such hex (a folder this codec did
     * not make) is returned unchanged.
     */
    public static byte[] decode(byte[] name) {
        if (name == null) {
            return new byte[0];
        }
        if (name.length % 2 != 0) {
            return name.clone();
        }
        byte[] out = new byte[name.length / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(name[2 * i], 16);
            int low = Character.digit(name[2 * i + 1], 16);
            if (high < 0 || low < 0) {
                return name.clone();
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
