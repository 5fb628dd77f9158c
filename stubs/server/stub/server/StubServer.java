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
    /** Set when this JVM serves the ports. */
    private static final String OWNER = "stub.server.owner";
    private static final Map<String, String> imTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static boolean started;
    static final boolean LOG = Boolean.getBoolean("stub.server.log");

    private StubServer() {
    }

    /**
     * Starts the servers and the broker; later calls return at once. When the ports are already served by the
     * stand-in (Robolectric loads this class again in each sandbox, or another JVM runs it), that one is used.
     */
    public static synchronized void start() {
        if (started) return;
        File tls = tlsDir();
        SSLContext ssl = sslContext(new File(tls, "server.jks"));
        Throwable[] failed = new Throwable[1];
        // Threads made by a daemon thread are daemons: the servers don't keep the JVM alive.
        Thread t = new Thread(() -> {
            try {
                InetAddress lo = InetAddress.getLoopbackAddress();
                HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 64);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                for (HttpServer s : new HttpServer[]{http, https}) {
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
            }
        }, "stub-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failed[0] instanceof BindException && "stub".equals(control("ping", ""))) {
            if (System.getProperty(OWNER) == null) {
                System.err.println("[stub] another process serves the stand-in ports: its state is used, modules registered here are not");
            }
            started = true;
            return;
        }
        if (failed[0] != null) throw new IllegalStateException("stand-in servers: " + failed[0], failed[0]);
        System.setProperty("java.awt.headless", "true");
        // The APIs (the plug-in app's joins here the same way), then the images and the tests' control calls.
        modules().add(adapt(new PhotoApi()));
        modules().add(adapt(Images.MODULE));
        modules().add(adapt(StubServer::control));
        System.setProperty(OWNER, "true");
        started = true;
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

    /** The test-facing calls go over http://localhost/stub/, so that every class loader and JVM reaches the one state. */
    private static String control(String op, String arg) {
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
        String code = String.valueOf(100000 + (int) (Math.random() * 900000)); // no leading 0: some calls send it as a number
        smsCodes.put(phone, code);
        System.out.println("[stub] SMS code for " + phone + ": " + code);
        return code;
    }

    /** True once per code sent: the code last sent to the phone. */
    static boolean checkSms(String phone, String code) {
        return code != null && smsCodes.remove(phone, code);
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
