/*
 * Stand-in for the beacon API server (BeaconTriggerProvider): a small local HTTP server on
 * 127.0.0.1 that answers the service-region fetch from the regions the run registers with
 * addRegion, filtered by the requested beacon type (_btype). Point the SDK at it with the system
 * property "quarelor.api" set to url().
 */
package com.quarelor.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BeaconApiServer {

    private final HttpServer server;
    private final List<String[]> regions = new ArrayList<>();

    public BeaconApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/BeaconTriggerProvider/ServiceRegion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerServiceRegions(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addRegion(String regionId, String uuid, int regionType, int beaconType) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        regions.add(new String[]{regionId, uuid, String.valueOf(regionType), String.valueOf(beaconType), now});
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answerServiceRegions(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String beaconType = query.get("_btype");
        StringBuilder json = new StringBuilder("{\"resultCode\":\"BTR100\",\"regions\":[");
        boolean first = true;
        for (String[] r : regions) {
            if (beaconType != null && !beaconType.equals(r[3])) {
                continue;
            }
            if (!first) {
                json.append(',');
            }
            first = false;
            json.append("{\"regionID\":\"").append(r[0])
                    .append("\",\"UUID\":\"").append(r[1])
                    .append("\",\"regionType\":").append(r[2])
                    .append(",\"beaconType\":").append(r[3])
                    .append(",\"registTime\":\"").append(r[4])
                    .append("\",\"lastUpdate\":\"").append(r[4]).append("\"}");
        }
        json.append("]}");
        byte[] body = json.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
