package sk.belrator.cartracker.stub;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the fleet tracking server that the app talks to over TCP, for local runs and tests.
 * It is not the real server. It was written from the app's own protocol code (a.Protocol, the
 * a.*Command handlers and the service package), and it keeps everything in memory only while it runs.
 *
 * Each message is a list of ';'-separated fields ended by '$'. There is no newline, because the app
 * reads until '$'.
 *   login;deviceId;email;userId;carId;driverId;lang;-1
 *       finds or registers the device (one driver and user per email, one car per device), answers
 *       login;carId;carName;driverId;driverName;userId;serverTimeMillis;expirationMillis;token$,
 *       then not;-1$ (the login's own id).
 *   not;token         marks the server message with that token as delivered.
 *   pos|start|stop|fueling|ride_params|logout;...;bufferId
 *                     records it and answers not;bufferId$. A logout also ends the device's session.
 *   test              answers test$. The app's connection test only needs a non-empty answer.
 *   pong              no answer. ping$ goes to every client every 60 s.
 *   anything else     is logged and ignored.
 * Every message in and out is printed to System.out.
 *
 * Standalone: java stubs/sk/belrator/cartracker/stub/TrackingServer.java [port]  (127.0.0.1, default 22007)
 * In tests:   TrackingServer s = new TrackingServer(0).start(); ... s.getPort() ...
 *             s.awaitMessage("pos;", 5000); s.receivedMessages(); s.stop();
 */
public class TrackingServer {
    public static final int DEFAULT_PORT = 22007;
    private static final Set<String> BUFFERED = Set.of("pos", "start", "stop", "fueling", "ride_params", "logout");
    private static final long VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;

    private final int requestedPort;
    private final long pingMillis;
    private final List<String> received = new ArrayList<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Device> accounts = new HashMap<>();
    private final Map<String, String> undelivered = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    private ServerSocket serverSocket;
    private ScheduledExecutorService pinger;

    /** A registered device: its car, and the user and driver of its email. */
    private record Device(long userId, long driverId, String driverName, long carId, String carName, long expiration) {}

    public TrackingServer(int port) {
        this(port, 60_000);
    }

    /** pingMillis: how often ping$ goes to every client. */
    public TrackingServer(int port, long pingMillis) {
        this.requestedPort = port;
        this.pingMillis = pingMillis;
    }

    /** Binds 127.0.0.1 on the port (0 = any free port) and starts accepting clients. */
    public synchronized TrackingServer start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        pinger = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "ping"));
        pinger.scheduleAtFixedRate(() -> clients.forEach(c -> c.send("ping")), pingMillis, pingMillis, TimeUnit.MILLISECONDS);
        daemon(this::acceptLoop, "accept").start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        if (pinger != null) pinger.shutdownNow();
        try { if (serverSocket != null) serverSocket.close(); } catch (IOException ignored) { }
        clients.forEach(Client::close);
    }

    /** Every message received so far, oldest first, without its '$', e.g. "pos;2;3;...;17". */
    public List<String> receivedMessages() {
        synchronized (received) {
            return List.copyOf(received);
        }
    }

    /** The first message received that starts with prefix, waiting up to timeoutMillis; null if none came. */
    public String awaitMessage(String prefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (String m : received) if (m.startsWith(prefix)) return m;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, "TrackingServer-" + name);
        t.setDaemon(true);
        return t;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // A close wakes a waiting accept late: a client that came in meanwhile is refused.
                if (serverSocket.isClosed()) {
                    socket.close();
                    break;
                }
                Client c = new Client(socket);
                clients.add(c);
                System.out.println(c.name + " connected");
                daemon(c, c.name).start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) System.out.println("accept failed: " + e.getMessage());
            }
        }
    }

    private void handle(Client c, String msg) {
        System.out.println(c.name + " in:  " + msg + "$");
        synchronized (received) {
            received.add(msg);
            received.notifyAll();
        }
        String[] f = msg.split(";", -1);
        String type = f[0].trim().toLowerCase();
        String last = f[f.length - 1].trim();
        switch (type) {
            case "login" -> login(c, f);
            case "not" -> System.out.println(c.name + (undelivered.remove(last) != null
                    ? " delivered: " + last : " not for unknown token: " + last));
            case "test" -> c.send("test");
            case "pong" -> { }
            default -> {
                if (!BUFFERED.contains(type)) {
                    System.out.println(c.name + " unknown message ignored: " + msg);
                    return;
                }
                if (type.equals("logout")) {
                    System.out.println(c.name + " session ended: " + c.device);
                    c.device = null;
                }
                // Buffered messages carry their buffer id last. Without one there is nothing to confirm.
                if (f.length > 1 && last.matches("-?\\d+")) c.send("not;" + last);
            }
        }
    }

    private void login(Client c, String[] f) {
        if (f.length < 3) {
            System.out.println(c.name + " login without device id and email ignored");
            return;
        }
        Device d = register(f[1].trim(), f[2].trim());
        c.device = d;
        String token = String.valueOf(ids.getAndIncrement());
        String reply = "login;" + d.carId() + ";" + d.carName() + ";" + d.driverId() + ";" + d.driverName() + ";"
                + d.userId() + ";" + System.currentTimeMillis() + ";" + d.expiration() + ";" + token;
        undelivered.put(token, reply);
        c.send(reply);
        c.send("not;" + f[f.length - 1].trim());
    }

    /** Finds the device, or registers it with new ids: one user and driver per email, one car per device. */
    private synchronized Device register(String deviceId, String email) {
        Device known = devices.get(deviceId);
        if (known != null) return known;
        String key = email.isEmpty() ? "device:" + deviceId : email.toLowerCase();
        Device account = accounts.computeIfAbsent(key, k -> {
            long id = ids.getAndIncrement();
            String name = email.isEmpty() ? "Driver " + id : email.replaceAll("@.*", "").replaceAll("[;$]", "_");
            return new Device(id, ids.getAndIncrement(), name, 0, "", 0);
        });
        long carId = ids.getAndIncrement();
        Device d = new Device(account.userId(), account.driverId(), account.driverName(), carId, "Car " + carId,
                System.currentTimeMillis() + VALIDITY_MILLIS);
        devices.put(deviceId, d);
        System.out.println("registered device " + deviceId + ": " + d);
        return d;
    }

    /** One connected socket, read on its own thread, char by char up to each '$'. */
    private final class Client implements Runnable {
        final Socket socket;
        final Writer out;
        final String name;
        volatile Device device;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            this.name = socket.getRemoteSocketAddress().toString();
        }

        synchronized void send(String msg) {
            try {
                out.write(msg + "$");
                out.flush();
                System.out.println(name + " out: " + msg + "$");
            } catch (IOException e) {
                close();
            }
        }

        @Override
        public void run() {
            try (Reader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder();
                for (int ch; (ch = in.read()) != -1; ) {
                    if (ch != '$') { sb.append((char) ch); continue; }
                    String msg = sb.toString().trim(); // tolerates newlines from hand-typed clients
                    sb.setLength(0);
                    if (!msg.isEmpty()) handle(this, msg);
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        void close() {
            if (clients.remove(this)) System.out.println(name + " disconnected");
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    public static void main(String[] args) throws Exception {
        TrackingServer server = new TrackingServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("Tracking server stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
