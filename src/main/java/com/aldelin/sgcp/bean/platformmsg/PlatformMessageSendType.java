package com.aldelin.sgcp.bean.platformmsg;

/**
 * How a platform message was sent: 0 by a user (compose sends "0"), 1 by the system, which the
 * detail screen offers no reply for.
 */
public class PlatformMessageSendType {
    public static final int MANUAL_SNED = 0;
}
