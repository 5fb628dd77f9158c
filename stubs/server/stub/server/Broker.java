/*
 * Stand-in for the apps' IM push server (see StubServer): a real MQTT broker (moquette, in this JVM) over TLS on
 * port 4883, with port 3883 relayed to it, asking each client for a certificate signed by the stubs/tls CA (the
 * apps' res/raw keystores). A client logs in with the IM token that an API module issued (StubServer.newImToken)
 * and reads only its own topics (its user name as prefix) and group topics; messages come from the servers.
 * It keeps each group topic's messages and each user's read point there (a subscription to
 * $READPOINT/group/<id>:<peer_seq>); a subscription to $HISTORY/<clientId>/<topic> is answered on that topic with the
 * messages after the read point, as one block [1 type][8 time][4 length][zlib([4 count]([4 length][message])*)].
 */
package stub.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Keeps group messages and read points only in this JVM's maps, with moquette persistence off, so
 * a restart loses them. publish works only after start has set the server field, because send goes
 * through it. Clients never publish. Every message enters through publish or a history answer, and
 * both go through internalPublish under the name "stub-server".
 */
final class Broker {
    static final int PORT = 4883;
    static final int[] RELAYED = {3883};
    private static Server server;
    /** Each group topic's messages, in the order sent. */
    private static final Map<String, List<String>> groupMessages = new ConcurrentHashMap<>();
    /** The last peer_seq that a user read, by "user topic". */
    private static final Map<String, Long> readPoints = new ConcurrentHashMap<>();

    private Broker() {
    }

    static void start(File tls) throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(tls, "server.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        p.setProperty("websocket_port", "disabled");
        p.setProperty("ssl_port", String.valueOf(PORT));
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("need_client_auth", "true");
        Server server = new Server();
        server.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
                    @Override
                    public String getID() {
                        return "history";
                    }

                    @Override
                    public Class<?>[] getInterceptedMessageTypes() {
                        return new Class<?>[]{InterceptSubscribeMessage.class};
                    }

                    @Override
                    public void onSubscribe(InterceptSubscribeMessage msg) {
                        subscribed(msg.getUsername(), msg.getClientID(), msg.getTopicFilter());
                    }

                    @Override
                    public void onSessionLoopError(Throwable error) {
                    }
                }),
                () -> {
                    try {
                        return SslContextBuilder.forServer(kmf).trustManager(tmf).clientAuth(ClientAuth.REQUIRE)
                                .sslProvider(SslProvider.JDK).build();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                },
                Broker::login, new IAuthorizatorPolicy() {
                    @Override
                    public boolean canWrite(Topic topic, String user, String client) {
                        // No client may publish to any topic, so only the server side adds
                        // messages.
                        return false;
                    }

                    @Override
                    public boolean canRead(Topic topic, String user, String client) {
                        String t = topic.toString();
                        // For user "client/7" this allows "client/7", "client/7/x", any "group/…"
                        // or "$READPOINT/…" topic, and "$HISTORY/<its own client id>/…".
                        return user != null && (t.equals(user) || t.startsWith(user + "/")
                                || t.startsWith("group/") || t.startsWith("$READPOINT/") || t.startsWith("$HISTORY/" + client + "/"));
                    }
                });
        try {
            for (int port : RELAYED) relay(port);
        } catch (Exception e) {
            server.stopServer();
            throw e;
        }
        Broker.server = server;
    }

    /** User name "client/<id>" or "dw_client/<id>", password the IM token JSON {identify, expire, access_key, access_token}. */
    private static boolean login(String clientId, String user, byte[] password) {
        if (user == null || password == null || !(user.startsWith("client/") || user.startsWith("dw_client/"))) {
            return false;
        }
        try {
            String token = new JSONObject(new String(password, StandardCharsets.UTF_8)).optString("access_token");
            return StubServer.isImToken(token);
        } catch (Exception e) {
            return false;
        }
    }

    static void publish(String topic, String json) {
        if (topic.startsWith("group/")) {
            List<String> kept = groupMessages.computeIfAbsent(topic, k -> new ArrayList<>());
            synchronized (kept) {
                kept.add(json);
            }
        }
        send(topic, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(String topic, byte[] payload) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload)).build(), "stub-server");
    }

    /** Records a read point, or answers a history request with the group messages after the user's read point. */
    private static void subscribed(String user, String client, String filter) {
        if (filter.startsWith("$READPOINT/group/") && filter.lastIndexOf(':') > 0) {
            String topic = filter.substring("$READPOINT/".length(), filter.lastIndexOf(':'));
            try {
                // A subscription to "$READPOINT/group/5:12" stores 12 under "client/7 group/5".
                // Merging with max means a later, lower value never moves the read point back.
                readPoints.merge(user + " " + topic, Long.parseLong(filter.substring(filter.lastIndexOf(':') + 1)), Math::max);
            } catch (NumberFormatException ignored) {
            }
            return;
        }
        String prefix = "$HISTORY/" + client + "/";
        List<String> kept = filter.startsWith(prefix) ? groupMessages.get(filter.substring(prefix.length())) : null;
        if (kept == null) {
            return;
        }
        long read = readPoints.getOrDefault(user + " " + filter.substring(prefix.length()), 0L);
        try {
            List<byte[]> unread = new ArrayList<>();
            synchronized (kept) {
                for (String json : kept) {
                    // A message without peer_seq reads as 0, which is never greater than a read
                    // point of 0 or more, so it never appears in a history block.
                    if (new JSONObject(json).optLong("peer_seq") > read) unread.add(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (unread.isEmpty()) {
                return;
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(zipped))) {
                out.writeInt(unread.size());
                for (byte[] m : unread) {
                    out.writeInt(m.length);
                    out.write(m);
                }
            }
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(block);
            out.writeByte(1);
            out.writeLong(System.currentTimeMillis() / 1000);
            out.writeInt(zipped.size());
            zipped.writeTo(out);
            send(filter, block.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain TCP relay from another port to the broker's TLS port (TLS stays end to end). */
    private static void relay(int port) throws Exception {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket a = ss.accept();
                    Socket b = new Socket(InetAddress.getLoopbackAddress(), PORT);
                    daemon(() -> pipe(a, b));
                    daemon(() -> pipe(b, a));
                } catch (Exception e) {
                    return;
                }
            }
        });
    }

    private static void pipe(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            in.transferTo(out);
        } catch (Exception ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-mqtt-relay");
        t.setDaemon(true);
        t.start();
    }
}
