package com.aldelin.sgcp.util.http;

/** A request that can be told to stop. */
public interface Cancelable {
    void cancel();
}
