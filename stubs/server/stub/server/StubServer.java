/*
 * Stand-in for the apps' servers (they can't be had): one HTTP server on port 80 and one HTTPS server on 443
 * for every host name in stubs/hosts, and the MQTT broker (Broker). A call goes to the first registered API
 * module that takes it (host and path); the photo app's API is PhotoApi, and a second API registers the same way.
 * Tests and the start command call start(); the state lives in memory for the life of the JVM.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    /** An API: answers the calls it takes, null for the others. */
    public interface Module {
        Reply handle(Call call) throws Exception;
    }

    /** Where the servers' state lives: the first class loader to start them (Robolectric may load this class again). */
    private static final String OWNER = "stub.server.owner";
    private static final List<Module> modules = new CopyOnWriteArrayList<>();
    private static final Map<String, String> imTokens = new ConcurrentHashMap<>();
    private static Function<Object[], Object> owner;
    static final boolean LOG = Boolean.getBoolean("stub.server.log");

    private StubServer() {
    }

    /** Starts the servers and the broker once per JVM; later calls return at once. */
    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        if (owner != null) return;
        synchronized (System.class) {
            Object o = System.getProperties().get(OWNER);
            if (o instanceof Function) {
                owner = (Function<Object[], Object>) o;
                return;
            }
            try {
                System.setProperty("java.awt.headless", "true");
                File tls = tlsDir();
                SSLContext ssl = sslContext(new File(tls, "server.jks"));
                Runnable up = () -> {
                    try {
                        InetAddress lo = InetAddress.getLoopbackAddress();
                        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 64);
                        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 64);
                        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                        for (HttpServer s : new HttpServer[]{http, https}) {
                            s.createContext("/", StubServer::serve);
                            s.setExecutor(Executors.newCachedThreadPool(r -> {
                                Thread t = new Thread(r, "stub-http");
                                t.setDaemon(true);
                                return t;
                            }));
                            s.start();
                        }
                        Broker.start(tls);
                    } catch (Exception e) {
                        throw new IllegalStateException("stand-in servers: " + e, e);
                    }
                };
                // Threads made by a daemon thread are daemons: the servers don't keep the JVM alive.
                Thread t = new Thread(up, "stub-start");
                t.setDaemon(true);
                Throwable[] failed = new Throwable[1];
                t.setUncaughtExceptionHandler((th, e) -> failed[0] = e);
                t.start();
                t.join();
                if (failed[0] != null) throw new IllegalStateException(failed[0].getMessage(), failed[0]);
                modules.add(new PhotoApi());
                modules.add(Images.MODULE);
                owner = StubServer::control;
                System.getProperties().put(OWNER, owner);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Adds an API module; it takes calls before the web page fallback. */
    public static void register(Module module) {
        modules.add(0, module);
    }

    // ---- for tests: what the app can't do itself ----

    /** The last SMS code "sent" to a phone number (registration, password reset, binding), or null. */
    public static String smsCode(String phone) {
        start();
        return (String) owner.apply(new Object[]{"sms", phone});
    }

    /** Publishes a message (JSON text) on an MQTT topic, as the IM server would, e.g. "client/<deviceId>". */
    public static void publish(String topic, String json) {
        start();
        owner.apply(new Object[]{"publish", topic, json});
    }

    private static Object control(Object[] a) {
        switch ((String) a[0]) {
            case "sms":
                return PhotoApi.smsCodes.get((String) a[1]);
            case "publish":
                Broker.publish((String) a[1], (String) a[2]);
                return null;
            default:
                throw new IllegalArgumentException((String) a[0]);
        }
    }

    // ---- shared by the modules ----

    /** Issues an IM access token (the broker's password) for a device or user identity. */
    static String newImToken(String identify) {
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        imTokens.put(token, identify);
        return token;
    }

    static boolean isImToken(String token) {
        return token != null && imTokens.containsKey(token);
    }

    private static void serve(HttpExchange ex) {
        try {
            Call call = new Call(ex);
            Reply reply = null;
            for (Module m : modules) {
                reply = m.handle(call);
                if (reply != null) break;
            }
            if (reply == null) reply = Reply.notFound();
            if (LOG) System.err.println("[stub] " + call + " -> " + reply.status);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            byte[] body = reply.body;
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static File tlsDir() {
        String trust = System.getProperty("javax.net.ssl.trustStore");
        File dir = trust != null ? new File(trust).getAbsoluteFile().getParentFile() : new File("stubs/tls");
        if (!new File(dir, "server.jks").exists()) dir = new File("stubs/tls");
        return dir;
    }

    static SSLContext sslContext(File jks) {
        try (InputStream in = new FileInputStream(jks)) {
            char[] pass = "stubpass".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return ctx;
        } catch (Exception e) {
            throw new IllegalStateException("stubs/tls/server.jks: " + e, e);
        }
    }
}
