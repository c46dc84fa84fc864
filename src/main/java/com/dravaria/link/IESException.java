package com.dravaria.link;

/**
 * Error raised by the iES SDK. It carries a numeric code; the codes the package uses are
 * 1 (send/handshake failed or bad reply), 2 (receive timeout), 9 (iNode not online),
 * 51 (SDK not initialised), 102 (licence refused or unreadable), 9002 (no gateway resource),
 * 9003 (bad URL), 9501 (bad path), 9502 (key not obtainable), 9503 (not a sandbox file),
 * 9504 (corrupt header), 9505 (no OU name or key index).
 * <p>
 * It is a checked exception and deliberately not an IOException: IESFile throws 9503/9504 from
 * inside try blocks that catch IOException and expects them to escape.
 */
public class IESException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public IESException(int code) {
        this(code, "iES error " + code);
    }

    public IESException(int code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
