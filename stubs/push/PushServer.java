// Stand-in for the app's push server (the real one can't be had); not the real server.
package push;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.handler.ssl.SslHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * A small working push server: Netty 3 over TLS, speaking the app's packet format (one JSON
 * object {"type","content","namespace"} per write). A client announces itself with a "connect"
 * packet whose content is {"clientId": ...} and gets the content "OK" back; a "ping" is answered
 * with "ping"; {@link #push} sends a "message" packet to every connected client.
 * Its key pair and certificate are made at run time with the JDK's keytool, once per JVM, and
 * {@link #trustOnThisMachine} makes this JVM's default trust (the device's) accept them.
 */
public final class PushServer {
    private static File keyStore;
    private static File trustStore;
    private static String storePassword;

    private final ChannelGroup channels = new DefaultChannelGroup("push-stand-in");
    private final List<String> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger pings = new AtomicInteger();
    private final ServerBootstrap bootstrap;

    private PushServer(String host, int port) throws Exception {
        final SSLContext ssl = serverContext();
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(() -> {
            SSLEngine engine = ssl.createSSLEngine();
            engine.setUseClientMode(false);
            ChannelPipeline p = Channels.pipeline();
            p.addLast("ssl", new SslHandler(engine));
            p.addLast("decoder", new StringDecoder(StandardCharsets.UTF_8));
            p.addLast("encoder", new StringEncoder(StandardCharsets.UTF_8));
            p.addLast("handler", new Handler());
            return p;
        });
        bootstrap.setOption("reuseAddress", true);
        channels.add(bootstrap.bind(new InetSocketAddress(host, port)));
    }

    /** Listens on host:port (the app connects to its server host, port 8001). */
    public static PushServer start(String host, int port) {
        try {
            return new PushServer(host, port);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the push stand-in on " + host + ":" + port, e);
        }
    }

    /** args: host (default 127.0.0.1), port (default 8001). Serves until the process is killed. */
    public static void main(String[] args) throws Exception {
        PushServer s = start(args.length > 0 ? args[0] : "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 8001);
        System.out.println("Push stand-in listening; its certificate is in " + trustStore
                + " (PKCS12, password " + storePassword + ")");
        new CountDownLatch(1).await();
    }

    public void stop() {
        channels.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    /** The clientIds of the "connect" packets received, in order. */
    public List<String> clients() {
        return clients;
    }

    /** How many pings were answered. */
    public int pings() {
        return pings.get();
    }

    /** Sends a "message" packet with this content (a JSON text) to every connected client. */
    public void push(String content) {
        channels.write(packet("message", content, "product.message:push"));
    }

    /** Makes this JVM's default trust accept the stand-in's certificate. */
    public static synchronized void trustOnThisMachine() {
        try {
            keys();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", storePassword);
    }

    private static String packet(String type, String content, String namespace) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("content", content);
        o.addProperty("namespace", namespace);
        return o.toString();
    }

    private final class Handler extends SimpleChannelHandler {
        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
            channels.add(e.getChannel());
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            String text = (String) e.getMessage();
            Channel ch = e.getChannel();
            if (text.contains("ping")) {
                pings.incrementAndGet();
                ch.write("ping");
                return;
            }
            JsonObject p = JsonParser.parseString(text).getAsJsonObject();
            if ("connect".equals(p.get("type").getAsString())) {
                JsonObject content = JsonParser.parseString(p.get("content").getAsString()).getAsJsonObject();
                clients.add(content.get("clientId").getAsString());
                ch.write(packet("connect", "OK", "product.message:connect"));
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            e.getChannel().close();
        }
    }

    private static synchronized SSLContext serverContext() throws Exception {
        keys();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, storePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storePassword.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Makes the key pair, its self-signed certificate and a trust store holding it, once. */
    private static void keys() throws Exception {
        if (keyStore != null) {
            return;
        }
        File dir = Files.createTempDirectory("push-stand-in").toFile();
        String password = Long.toHexString(new SecureRandom().nextLong());
        File keys = new File(dir, "server.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getAbsolutePath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "push", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=push stand-in",
                "-storetype", "PKCS12", "-keystore", keys.getAbsolutePath(),
                "-storepass", password, "-keypass", password).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, password.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("push", ks.getCertificate("push"));
        File trustFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, password.toCharArray());
        }
        storePassword = password;
        trustStore = trustFile;
        keyStore = keys;
    }
}
