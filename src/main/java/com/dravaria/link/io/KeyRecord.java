package com.dravaria.link.io;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The key chain read from the iNode provider: OU name, current key index and the entries by
 * index.
 */
final class KeyRecord {
    private final String ouName;
    private final String keyIndex;
    private final Map<String, KeyEntry> keys;

    KeyRecord(String ouName, String currentIndex, Map<String, KeyEntry> keys) {
        this.ouName = ouName;
        this.keyIndex = currentIndex;
        this.keys = keys == null ? Collections.<String, KeyEntry>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, KeyEntry>(keys));
    }

    Map<String, KeyEntry> getKeys() {
        return keys;
    }

    /** Plain current key index. */
    String getKeyIndex() {
        return keyIndex;
    }

    String getOuName() {
        return ouName;
    }

    /**
     * Always true: the key chain is read from the provider again on every use, so a key change
     * in iNode is seen at once.
     */
    boolean isStale() {
        return true;
    }
}
