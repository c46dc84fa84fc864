package com.dravaria.link;

import java.lang.reflect.Field;
import java.util.Properties;

/**
 * JVM-wide state the SDK leaves behind, for the SDK's tests: the system properties its proxy
 * start sets (proxySet, http(s).proxyHost/Port) and IESSDK's static start state. Take a
 * {@link #save()} before a test and {@link #restore()} it after.
 */
public final class LinkTestState {

    private final Properties saved = new Properties();

    private LinkTestState() {
        saved.putAll(System.getProperties());
    }

    public static LinkTestState save() {
        return new LinkTestState();
    }

    /**
     * Waits until the SDK's proxy thread has bound its port and set its system properties (it does
     * so on its own thread after init), and returns the port.
     */
    public static int awaitProxy() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            int port = ProxyConfigHelper.getProxyPort();
            if (port != 0 && String.valueOf(port).equals(System.getProperty("https.proxyPort"))) {
                return port;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the SDK proxy did not start");
    }

    /**
     * Lets a started proxy finish setting its properties, clears IESSDK's start state (so the next
     * test starts the SDK on its own Context) and puts every system property back as saved.
     * The proxy's accept thread itself has no stop.
     */
    public void restore() throws Exception {
        try {
            if (IESSDK.isIesInit()) {
                awaitProxy();
            }
        } finally {
            setStatic("iesInit", Boolean.FALSE);
            setStatic("context", null);
            Properties now = System.getProperties();
            for (String key : now.stringPropertyNames()) {
                if (!saved.containsKey(key)) {
                    System.clearProperty(key);
                }
            }
            for (String key : saved.stringPropertyNames()) {
                if (!saved.getProperty(key).equals(System.getProperty(key))) {
                    System.setProperty(key, saved.getProperty(key));
                }
            }
        }
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = IESSDK.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
