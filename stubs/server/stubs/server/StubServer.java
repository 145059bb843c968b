// Stand-in for the app's servers: the code calls placeholder hosts (*.example, mapped to
// 127.0.0.1 by stubs/hosts); this one server answers them all on ports 80 and 443, routing
// on the part of the path after the last "/api/" and ignoring the host.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public interface Handler {
        String handle(Request request) throws Exception;
    }

    // The bound servers are kept in the system properties, which every class loader shares:
    // Robolectric loads this class once per sandbox, and only one can hold the ports. The
    // sandbox that called start() last gets the requests, answered from its own store.
    private static final String RUNNING = "stubs.server.running";
    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static boolean installed;

    public static synchronized void start() {
        if (!installed) {
            ShopApi.install();
            CommunityApi.install();
            installed = true;
        }
        synchronized (System.getProperties()) {
            Object[] running = (Object[]) System.getProperties().get(RUNNING);
            if (running == null) {
                running = bindWhenFree();
                System.getProperties().put(RUNNING, running);
            }
            if (running[3] != StubServer.class) {
                for (int i = 0; i < 2; i++) {
                    HttpServer server = (HttpServer) running[i];
                    try {
                        server.removeContext("/");
                    } catch (IllegalArgumentException e) {
                        // no context yet
                    }
                    server.createContext("/", StubServer::serve);
                }
                running[3] = StubServer.class;
            }
        }
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            Object[] running = (Object[]) System.getProperties().remove(RUNNING);
            if (running != null) {
                close(running);
            }
        }
    }

    // The loopback address the hosts file points at (127.0.0.1 unless -Dstubs.address says otherwise).
    private static final String ADDRESS = System.getProperty("stubs.address", "127.0.0.1");

    // Another test run on this machine may hold the ports for a while: wait for them (ten minutes at most).
    private static Object[] bindWhenFree() {
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                return bind();
            } catch (IllegalStateException e) {
                if (!(e.getCause() instanceof java.net.BindException) || System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // Binds ADDRESS:80 (http) and ADDRESS:443 (https); returns {http, https, executor, owner}.
    private static Object[] bind() {
        Object[] running = new Object[4];
        try {
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            running[2] = executor;
            HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
            running[0] = http;
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
            running[1] = https;
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http.setExecutor(executor);
            https.setExecutor(executor);
            http.start();
            https.start();
            return running;
        } catch (Exception e) {
            close(running);
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    private static void close(Object[] running) {
        for (int i = 0; i < 2; i++) {
            if (running[i] != null) {
                ((HttpServer) running[i]).stop(0);
            }
        }
        if (running[2] != null) {
            ((ExecutorService) running[2]).shutdownNow();
        }
    }

    public static void reset() {
        ShopApi.reset();
        CommunityApi.reset();
    }

    public static void route(String name, Handler handler) {
        routes.put(name, handler);
    }

    public static Path dataFile(String name) {
        return Paths.get(System.getProperty("stubs.dir", "stubs")).resolve("data").resolve(name);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) {
        int status;
        String text;
        try {
            Request request = new Request(exchange);
            String path = request.path;
            int at = path.lastIndexOf("/api/");
            Handler handler = at < 0 ? null : routes.get(path.substring(at + 5));
            if (handler == null) {
                status = 404;
                text = "{\"Message\":\"No endpoint " + path.replace("\"", "") + "\"}";
            } else {
                text = handler.handle(request);
                status = 200;
            }
        } catch (Exception e) {
            status = 500;
            text = String.valueOf(e.getMessage());
        }
        try {
            byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }
}
