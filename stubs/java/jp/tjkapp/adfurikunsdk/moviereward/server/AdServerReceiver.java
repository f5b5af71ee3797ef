// Stand-in for the ad server's event receiver (not rebuilt): a local HTTP server on this machine that
// takes the SDK's event, beacon and tracking requests, keeps each one (method, path, body) and prints it
// as "ad server: <method> <path> <body>", answers a config request (GET /getinfo?app_id=) with the
// config stored for that app id and a request for an ad content path with the bytes stored for it. Point
// the setting "cytazo.server" at its url().
package jp.tjkapp.adfurikunsdk.moviereward.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class AdServerReceiver {
    private final HttpServer server;
    /** Each request as "<method> <path> <body>", in arrival order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The ad config (JSON) of each app id. */
    public final Map<String, String> configs = new ConcurrentHashMap<>();
    /** The ad contents (images of the in-house ad) by path. */
    public final Map<String, byte[]> contents = new ConcurrentHashMap<>();
    /** While above zero, a request is refused with 503 (the server is down) and this counts down. */
    public final AtomicInteger refuseNext = new AtomicInteger();

    public AdServerReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                if (exchange.getRequestURI().getPath().equals("/getinfo") && query != null && query.startsWith("app_id=")) {
                    String config = configs.get(URLDecoder.decode(query.substring(7), "UTF-8"));
                    byte[] body = config != null ? config.getBytes(StandardCharsets.UTF_8) : new byte[0];
                    exchange.sendResponseHeaders(config != null ? 200 : 404, config != null ? body.length : -1);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                    return;
                }
                byte[] content = contents.get(exchange.getRequestURI().getPath());
                if (content != null) {
                    exchange.sendResponseHeaders(200, content.length);
                    exchange.getResponseBody().write(content);
                    exchange.close();
                    return;
                }
                InputStream in = exchange.getRequestBody();
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + body.toString(StandardCharsets.UTF_8.name());
                int status = 200;
                if (refuseNext.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
                    status = 503;
                } else {
                    received.add(request);
                    System.out.println("ad server: " + request);
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** Stops answering: its url() is then unreachable. */
    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }
}
