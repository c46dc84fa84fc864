package com.dravaria.link.net;

/**
 * SSL VPN gateway parameters read from the iNode provider by SslvpnHelper.loadVpnParams. The
 * strings default to "" so a missing provider leaves usable empty values.
 */
final class ServerInfo {
    /** True for a V7 gateway (provider column isV3 == 0). */
    boolean isV7 = false;
    /** Session id; sent as the Cookie. */
    String uid = "";
    /** Gateway address, possibly with a ":port" suffix. */
    String ip = "";
    /** Gateway port; 0 or less means "not given". */
    int port = 0;
    String checkOnlineUrl = "";

    /** Gateway host: ip without any ":port" suffix. */
    String getHost() {
        String host = ip == null ? "" : ip;
        int index = host.indexOf(':');
        return index == -1 ? host : host.substring(0, index);
    }

    /** Gateway TLS port: port if given, else the port in ip, else 443. */
    int getPort() {
        if (port > 0) {
            return port;
        }
        if (ip != null) {
            int index = ip.indexOf(':');
            if (index != -1) {
                try {
                    return Integer.parseInt(ip.substring(index + 1).trim());
                } catch (NumberFormatException e) {
                    // falls through to the default
                }
            }
        }
        return 443;
    }

    /** Session cookie for the TCP_RELAY handshake: the uid, as the HTTP clients send it. */
    String getCookie() {
        return uid;
    }

    /** True when the gateway takes host/port directly (V7); false when a resource id is needed. */
    boolean isDirectRelay() {
        return isV7;
    }
}
