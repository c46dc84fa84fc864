package com.dravaria.link.io;

/**
 * One {@code <key><index/><value/><algorithm/><generate/></key>} entry of the decrypted key chain.
 * KeyMapHandler fills index, value and algorithm; IESSandboxUtils reads key and algorithm.
 */
final class KeyEntry {
    /** Plain key index; the key of the key-chain map. */
    String index;
    /** Key text as the key chain carries it. */
    String value;
    /** Cipher name and key size, e.g. "AES128". */
    String algorithm;
    /** Key text as IESSandboxUtils reads it. */
    String key;
}
