/*
 * Stand-in for the routes and vehicles web server that the app reads, which can't be reached from
 * here. It serves transport.json beside it on 127.0.0.1, answering the two requests the app makes
 * from that data and the request's parameters.
 */
package com.ralbevo.bus3012.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Serves canned transport data for a city over HTTP on the loopback interface. Both endpoints
 * follow the same path: query() decodes the URL parameters, city() picks the city's JSON object,
 * routes() or vehicles() builds the reply, and answer() writes it as JSON. The JSON file is parsed
 * once in the constructor and then only read by the handlers. Start happens in the constructor, so
 * url() is usable right away and stop() ends serving.
 */
public class TransportServer {
    private final JSONObject cities;
    private final HttpServer server;

    /** Starts serving on a free loopback port. */
    public TransportServer() throws IOException {
        // The top-level object maps city keys to objects holding "routes" and "vehicles" arrays.
        cities = (JSONObject) JSONValue.parse(new InputStreamReader(
                TransportServer.class.getResourceAsStream("transport.json"), StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/php/getRoutes.php", exchange -> answer(exchange, routes(query(exchange))));
        server.createContext("/php/getVehiclesMarkers.php", exchange -> answer(exchange, vehicles(query(exchange))));
        server.start();
    }

    /** The address to put in the app's "pref_server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject city(Map<String, String> query) {
        JSONObject city = (JSONObject) cities.get(query.get("city"));
        // An unknown or absent city gives an empty object, so both endpoints answer with empty
        // lists instead of failing.
        return city != null ? city : new JSONObject();
    }

    private JSONArray list(JSONObject city, String name) {
        return city.containsKey(name) ? (JSONArray) city.get(name) : new JSONArray();
    }

    /** Every route of the city. */
    private Object routes(Map<String, String> query) {
        return list(city(query), "routes");
    }

    /** The city's vehicles whose route is named in rids and whose position lies in the box. */
    @SuppressWarnings("unchecked")
    private Object vehicles(Map<String, String> query) {
        JSONObject city = city(query);
        // Without rids the list holds one empty string.
        List<String> rids = Arrays.asList(query.getOrDefault("rids", "").split(","));
        // A missing or non-numeric bound makes parseDouble throw, so no reply is written.
        double lat0 = Double.parseDouble(query.get("lat0")), lat1 = Double.parseDouble(query.get("lat1"));
        double lng0 = Double.parseDouble(query.get("lng0")), lng1 = Double.parseDouble(query.get("lng1"));
        // Indexing routes by id lets each vehicle look up its route's number and type.
        Map<Object, JSONObject> routes = new HashMap<Object, JSONObject>();
        for (Object route : list(city, "routes")) {
            routes.put(((JSONObject) route).get("id"), (JSONObject) route);
        }
        JSONArray anims = new JSONArray();
        for (Object item : list(city, "vehicles")) {
            JSONObject vehicle = (JSONObject) item;
            JSONObject route = routes.get(vehicle.get("route"));
            // Positions are stored as integer millionths of a degree, so 55123456 becomes
            // 55.123456 for the box test.
            double lat = ((Number) vehicle.get("lat")).doubleValue() / 1000000;
            double lon = ((Number) vehicle.get("lon")).doubleValue() / 1000000;
            // The box is inclusive on every edge, and vehicles whose route id isn't among the
            // city's routes are dropped.
            if (route == null || !rids.contains(vehicle.get("route"))
                    || lat < lat0 || lat > lat1 || lon < lng0 || lon > lng1) {
                continue;
            }
            JSONObject anim = new JSONObject();
            // Only these keys are copied, and lon and lat stay in their stored integer form rather
            // than the scaled values.
            for (String key : new String[] {"id", "gos_num", "lon", "lat", "dir"}) {
                if (vehicle.containsKey(key)) {
                    anim.put(key, vehicle.get(key));
                }
            }
            anim.put("rnum", route.get("num"));
            anim.put("rtype", route.get("type"));
            anims.add(anim);
        }
        JSONObject result = new JSONObject();
        // Vehicles are wrapped under "anims", while routes are answered as a bare array.
        result.put("anims", anims);
        return result;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        // A missing query gives an empty map. Splitting with a limit of 2 keeps any later '=' in
        // the value, so "a=b=c" maps a to "b=c". A key without '=' maps to an empty string, and a
        // repeated key keeps its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = JSONValue.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length sent is the exact byte count of the UTF-8 body. Closing the stream in the try
        // block ends the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
