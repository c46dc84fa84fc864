// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.model;

import java.util.Locale;

/** Progress of an upload or download: bytes done, bytes in all (-1 if unknown), fraction 0..1 and speed in bytes per second. */
public class Progress {
    public float fraction;
    public long currentSize;
    public long totalSize;
    public long speed;

    /** The progress after current of total bytes, counted since startMillis. */
    public static Progress of(long current, long total, long startMillis) {
        Progress p = new Progress();
        p.currentSize = current;
        p.totalSize = total;
        p.fraction = total > 0 ? Math.min(1f, (float) current / total) : 0;
        long elapsed = Math.max(1, System.currentTimeMillis() - startMillis);
        p.speed = current * 1000 / elapsed;
        return p;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Progress{fraction=%.3f, currentSize=%d, totalSize=%d, speed=%d}", fraction, currentSize, totalSize, speed);
    }
}
