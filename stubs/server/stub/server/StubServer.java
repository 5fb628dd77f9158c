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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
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

    /** The modules of every class loader, as plain JDK types, in the system properties (see start()). */
    private static final String MODULES = "stub.server.modules";
    /** Who serves the ports for this JVM: "this process" or "another process" (set once, by the first start()). */
    private static final String OWNER = "stub.server.owner";
    private static final Map<String, String> imTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The photo app's newest release: version, apk link, notes (the app is 1.0). */
    private static volatile String[] latestRelease = {"1.0", "", ""};
    private static boolean started;
    static final boolean LOG = Boolean.getBoolean("stub.server.log");

    private StubServer() {
    }

    /**
     * Starts the servers and the broker once per JVM (Robolectric loads this class again in each sandbox); later
     * calls return at once. While another process serves the ports, it waits up to a minute, then uses that one.
     */
    public static synchronized void start() {
        if (started) return;
        synchronized (System.class) { // one lock for every class loader of the JVM
            if (System.getProperty(OWNER) == null) open();
            started = true;
        }
    }

    private static void open() {
        File tls = tlsDir();
        SSLContext ssl = sslContext(new File(tls, "server.jks"));
        System.setProperty("java.awt.headless", "true");
        // The apps' APIs, then the images and the tests' control calls;
        // added first, so that the ports answer as soon as they are open.
        modules().add(adapt(new PhotoApi()));
        modules().add(adapt(new PluginApi()));
        modules().add(adapt(Images.MODULE));
        modules().add(adapt(StubServer::control));
        for (int second = 0; ; second++) {
            Throwable failed = bind(tls, ssl);
            if (failed == null) {
                System.setProperty(OWNER, "this process");
                return;
            }
            if (!(failed instanceof BindException) || !"stub".equals(control("ping", ""))) {
                throw new IllegalStateException("stand-in servers: " + failed, failed);
            }
            if (second == 60) {
                System.err.println("[stub] another process serves the stand-in ports: its state is used, modules registered here are not");
                System.setProperty(OWNER, "another process");
                return;
            }
            if (second == 0) System.err.println("[stub] another process serves the stand-in ports: waiting up to 60 s");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens the ports (all or none); returns what failed, or null. */
    private static Throwable bind(File tls, SSLContext ssl) {
        Throwable[] failed = new Throwable[1];
        // Threads made by a daemon thread are daemons: the servers don't keep the JVM alive.
        Thread t = new Thread(() -> {
            List<HttpServer> open = new ArrayList<>();
            try {
                InetAddress lo = InetAddress.getLoopbackAddress();
                HttpsServer https = HttpsServer.create();
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                for (HttpServer s : new HttpServer[]{HttpServer.create(), https}) {
                    s.bind(new InetSocketAddress(lo, s == https ? 443 : 80), 64);
                    open.add(s);
                    s.createContext("/", StubServer::serve);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread d = new Thread(r, "stub-http");
                        d.setDaemon(true);
                        return d;
                    }));
                    s.start();
                }
                Broker.start(tls);
            } catch (Throwable e) {
                failed[0] = e;
                for (HttpServer s : open) s.stop(0);
            }
        }, "stub-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return failed[0];
    }

    /** Adds an API module; it takes calls before those registered earlier. */
    public static void register(Module module) {
        modules().add(0, adapt(module));
    }

    @SuppressWarnings("unchecked")
    private static List<Function<Object[], Object[]>> modules() {
        synchronized (System.getProperties()) {
            Object list = System.getProperties().get(MODULES);
            if (list == null) {
                list = new CopyOnWriteArrayList<Function<Object[], Object[]>>();
                System.getProperties().put(MODULES, list);
            }
            return (List<Function<Object[], Object[]>>) list;
        }
    }

    /** A module as a function of JDK types (Call.parts() in, {status, type, body} out), callable from any class loader. */
    private static Function<Object[], Object[]> adapt(Module module) {
        return parts -> {
            try {
                Reply r = module.handle(new Call(parts));
                return r == null ? null : new Object[]{r.status, r.type, r.body};
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    // ---- for tests: what the app can't do itself ----

    /** The last SMS code "sent" to a phone number (registration, password reset, binding), or null. */
    public static String smsCode(String phone) {
        start();
        String code = control("sms", phone);
        return code.isEmpty() ? null : code;
    }

    /** Publishes a message (JSON text) on an MQTT topic, as the IM server would, e.g. "client/<deviceId>". */
    public static void publish(String topic, String json) {
        start();
        control("publish", topic + "\n" + json);
    }

    /** Puts out a new release of the photo app (version, apk link, notes), as its maker would; the update check sees it. */
    public static void release(String version, String url, String desc) {
        start();
        control("release", version + "\n" + url + "\n" + desc);
    }

    /** The test-facing calls go over http://localhost/stub/, so that every class loader and JVM reaches the one state. */
    static String control(String op, String arg) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/stub/" + op).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            c.getOutputStream().write(arg.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "";
        }
    }

    private static Reply control(Call call) {
        if (!call.host.equals("localhost") || !call.path.startsWith("/stub/")) return null;
        String arg = call.bodyText();
        switch (call.path.substring(6)) {
            case "ping":
                return Reply.text(200, "text/plain", "stub");
            case "sms":
                String code = smsCodes.get(arg);
                return Reply.text(200, "text/plain", code == null ? "" : code);
            case "release":
                latestRelease = arg.split("\n", 3);
                return Reply.text(200, "text/plain", "");
            case "publish":
                int nl = arg.indexOf('\n');
                Broker.publish(arg.substring(0, nl), arg.substring(nl + 1));
                return Reply.text(200, "text/plain", "");
            default:
                return Reply.notFound();
        }
    }

    // ---- shared by the modules ----

    /** "Sends" a new SMS code to a phone number: keeps it for smsCode() and prints it (the start's output). */
    static String sendSms(String phone) {
        String code = String.format("%06d", (int) (Math.random() * 1000000)); // any six digits, a leading 0 too
        smsCodes.put(phone, code);
        System.out.println("[stub] SMS code for " + phone + ": " + code);
        return code;
    }

    /** True once per code sent: the code last sent to the phone. */
    static boolean checkSms(String phone, String code) {
        return code != null && smsCodes.remove(phone, code);
    }

    static String[] latestRelease() {
        return latestRelease;
    }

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
            Object[] parts = call.parts();
            Reply reply = Reply.notFound();
            for (Function<Object[], Object[]> m : modules()) {
                Object[] r = m.apply(parts);
                if (r != null) {
                    reply = new Reply((Integer) r[0], (String) r[1], (byte[]) r[2]);
                    break;
                }
            }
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

    /** A file of the project (the folder that holds stubs/), such as the app's assets. */
    static File projectFile(String path) {
        return new File(tlsDir().getAbsoluteFile().getParentFile().getParentFile(), path);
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
