// Stand-in for the app's REST server and media storage, not part of the app (see AppServerStub).
package appserverstub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST server and media storage, which are not to be had here. It is not
 * part of the app: a small HTTP server on the loopback interface that answers the app's AppServer
 * calls under "/v2" (see Api) and stores media under "/storage": "PUT /storage/NAME" stores the
 * body with its Content-Type, "GET /storage/NAME" returns it. Media names the app sends as paths
 * are answered as these storage URLs. Everything is kept in memory while it runs.
 *
 * <p>In-process: {@code AppServerStub.start(0)} starts it on a free port; point the app at it
 * with the system properties dumbstruck.appserver.url = getBaseUrl() and dumbstruck.storage.url
 * = getStorageUrl(); getRequests() lists what reached it; stop() ends it. From the command
 * line: {@code main [port]}.
 */
public final class AppServerStub {

    /** One request that reached the server: its method, path, decoded parameters and answer code. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** The envelope's code for "/v2" calls, the HTTP status for "/storage" calls. */
        public final int code;

        Request(String method, String path, Map<String, String> params, int code) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.code = code;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + " -> " + code;
        }
    }

    /** Stored media by object name, e.g. "message-content/ab12cd34_1700000000000.jpg". */
    static final class MediaStore {
        private final Map<String, byte[]> data = new HashMap<>();
        private final Map<String, String> contentTypes = new HashMap<>();

        synchronized void put(String name, byte[] bytes, String contentType) {
            data.put(name, bytes);
            contentTypes.put(name, contentType);
        }

        synchronized byte[] get(String name) {
            return data.get(name);
        }

        synchronized String contentType(String name) {
            return contentTypes.get(name);
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final ExecutorService executor;
    private final MediaStore media = new MediaStore();
    private final Api api;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean verbose;

    private AppServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "appserver-stub");
            thread.setDaemon(true);
            return thread;
        });
        api = new Api(media, getStorageUrl());
        server.createContext("/v2/", this::handleApi);
        server.createContext("/storage/", this::handleStorage);
        server.setExecutor(executor);
    }

    /** Starts a new, empty server on the loopback port (0 for any free one). */
    public static AppServerStub start(int port) throws IOException {
        AppServerStub stub = new AppServerStub(port);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for dumbstruck.appserver.url, e.g. "http://127.0.0.1:8090/v2". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/v2";
    }

    /** The value for dumbstruck.storage.url, e.g. "http://127.0.0.1:8090/storage". */
    public String getStorageUrl() {
        return "http://127.0.0.1:" + getPort() + "/storage";
    }

    /** The requests so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Refuses apps older than the version (by their deviceDumbstruckVersion parameter) with the
     * app's "version unsupported" code, as the server does when an update is required; null
     * refuses none (the start).
     */
    public void setLowestSupportedVersion(String version) {
        api.lowestSupportedVersion = version;
    }

    public void clearRequests() {
        requests.clear();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/v2".length());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Params params;
            if ("POST".equals(exchange.getRequestMethod()) && contentType != null && contentType.startsWith("multipart/form-data")) {
                params = Params.parseMultipart(Params.readAll(exchange.getRequestBody()), contentType);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                params = Params.parseQuery(new String(Params.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } else {
                params = Params.parseQuery(exchange.getRequestURI().getRawQuery());
            }

            Api.Reply reply = api.handle(path, params);
            log(exchange.getRequestMethod(), "/v2" + path, params.decoded(), reply.code);

            ObjectNode envelope = MAPPER.createObjectNode();
            envelope.put("code", reply.code);
            envelope.put("message", reply.message);
            if (reply.payload != null) {
                envelope.set("payload", reply.payload);
            }
            send(exchange, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(envelope));
        } finally {
            exchange.close();
        }
    }

    private void handleStorage(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/storage/".length());
            String method = exchange.getRequestMethod();
            int status;
            if ("PUT".equals(method) || "POST".equals(method)) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                media.put(name, Params.readAll(exchange.getRequestBody()), contentType != null ? contentType : guessContentType(name));
                status = 200;
                exchange.sendResponseHeaders(status, -1);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] bytes = media.get(name);
                status = bytes != null ? 200 : 404;
                if (bytes == null) {
                    exchange.sendResponseHeaders(status, -1);
                } else if ("HEAD".equals(method)) {
                    exchange.getResponseHeaders().set("Content-Type", media.contentType(name));
                    exchange.sendResponseHeaders(status, -1);
                } else {
                    send(exchange, status, media.contentType(name), bytes);
                }
            } else {
                status = 405;
                exchange.sendResponseHeaders(status, -1);
            }
            log(method, "/storage/" + name, new HashMap<>(), status);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void log(String method, String path, Map<String, String> params, int code) {
        Request request = new Request(method, path, params, code);
        requests.add(request);
        if (verbose) {
            System.out.println(request);
        }
    }

    private static String guessContentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** Runs the stand-in until the process is stopped. Argument: the port (default 8090). */
    public static void main(String[] args) throws Exception {
        AppServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        stub.verbose = true;
        System.out.println("App server stand-in: " + stub.getBaseUrl() + "   media storage: " + stub.getStorageUrl());
        System.out.println("Point the app at it with -Ddumbstruck.appserver.url=" + stub.getBaseUrl()
                + " -Ddumbstruck.storage.url=" + stub.getStorageUrl());
        Thread.currentThread().join();
    }
}
