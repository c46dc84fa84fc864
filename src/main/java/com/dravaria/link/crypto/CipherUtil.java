package com.dravaria.link.crypto;

import android.util.Base64;

import com.dravaria.link.IESException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption used by the sandbox: file headers, key chains and key indexes.
 * <p>
 * Format: Base64 (no line breaks) of a 12-byte random nonce followed by AES-128/GCM ciphertext
 * of the UTF-8 text. The AES key is the first 16 bytes of SHA-256 over the key bytes, so a key of
 * any length can be given. The output is ASCII, so it can be embedded in XML text and its String
 * length equals its byte length. GCM authenticates, so a wrong key always fails.
 */
public final class CipherUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CipherUtil() {
    }

    /**
     * Encrypts text under key.
     *
     * @return ASCII bytes (Base64)
     * @throws IESException 9502 when the text or key is missing or the cipher fails
     */
    public static byte[] encrypt(String plain, byte[] key) throws IESException {
        if (plain == null || key == null) {
            throw new IESException(9502, "nothing to encrypt or no key");
        }
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(TAG_BITS, nonce));
            byte[] body = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[nonce.length + body.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(body, 0, out, nonce.length, body.length);
            return Base64.encode(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IESException(9502, "encrypt failed: " + e.getMessage());
        }
    }

    /**
     * Inverse of {@link #encrypt(String, byte[])}.
     *
     * @throws IESException 9502 when the input is not of this format or the key is wrong
     */
    public static String decrypt(byte[] cipherText, byte[] key) throws IESException {
        if (cipherText == null || key == null) {
            throw new IESException(9502, "nothing to decrypt or no key");
        }
        byte[] raw;
        try {
            raw = Base64.decode(cipherText, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IESException(9502, "not encrypted text");
        }
        if (raw.length < NONCE_LENGTH + TAG_BITS / 8) {
            throw new IESException(9502, "encrypted text too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key),
                    new GCMParameterSpec(TAG_BITS, raw, 0, NONCE_LENGTH));
            byte[] plain = cipher.doFinal(raw, NONCE_LENGTH, raw.length - NONCE_LENGTH);
            return new String(plain, UTF8);
        } catch (GeneralSecurityException e) {
            throw new IESException(9502, "decrypt failed");
        }
    }

    /**
     * {@link #decrypt(byte[], byte[])} for callers that cannot throw (SAX handlers).
     *
     * @return the text, or null when it cannot be decrypted
     */
    public static String transform(byte[] data, byte[] key) {
        try {
            return decrypt(data, key);
        } catch (IESException e) {
            return null;
        }
    }

    /**
     * Turns a key value as the iNode provider hands it over (Base64 of the key text) into the key
     * text.
     *
     * @throws IllegalArgumentException when the value is not Base64
     */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        return new String(Base64.decode(value, Base64.NO_WRAP), UTF8);
    }

    private static SecretKeySpec aesKey(byte[] key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
