// A stand-in for the tracking server the app is fed by, run on this machine (localhost only).
package tracking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the app's JSON API from the users and vehicles of a data file. Every answer is HTTP 200
 * with the outcome in "status_code". Devices post packets to /api/report; each one moves its
 * vehicle, derives its state, the start of the current state spell and the mileage.
 */
public class TrackingServer {

    // Packet fields that are copied onto the vehicle as its latest state
    private static final String[] LATEST = {"lat", "lng", "speed", "orientation", "packet_time", "address", "state", "ig", "ac", "door", "fuel", "temperature"};

    private final HttpServer server;
    private final JSONArray users;
    private final Map<String, JSONObject> vehicles = new HashMap<>();
    private final Map<String, Double> speedLimits = new HashMap<>();
    private final Map<String, List<JSONObject>> packets = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();

    public static void main(String[] args) throws Exception {
        TrackingServer server = new TrackingServer(Integer.getInteger("tracking.port", 8808), System.getProperty("tracking.data", "stubs/tracking/data.json"));
        server.start();
        System.out.println("Tracking server listening on http://127.0.0.1:" + server.getPort() + "/api/");
    }

    /** Loads the data file and replays each vehicle's initial packets. Port 0 takes a free port. */
    public TrackingServer(int port, String dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        users = data.getJSONArray("users");
        JSONArray list = data.getJSONArray("vehicles");
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            String imei = d.getString("imei");
            JSONObject v = new JSONObject().put("imei", imei).put("name", d.optString("name")).put("icon", d.optString("icon", "car"));
            for (String key : new String[]{"lat", "lng", "orientation", "speed", "time", "packet_time", "fuel", "temperature", "moving", "idle", "stopped"})
                v.put(key, "0");
            v.put("address", "").put("state", "").put("ig", "false").put("ac", "false").put("door", "false").put("ps", "false");
            v.put("mileage", d.optString("mileage", "0")).put("mileage_yesterday", d.optString("mileage_yesterday", "0"));
            vehicles.put(imei, v);
            speedLimits.put(imei, d.optDouble("speed_limit", 80));
            packets.put(imei, new ArrayList<>());
            JSONArray initial = d.optJSONArray("packets");
            for (int j = 0; initial != null && j < initial.length(); j++)
                report(v, initial.getJSONObject(j));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            out = answer(exchange.getRequestURI().getPath(), new JSONObject(body.trim().isEmpty() ? "{}" : body));
        } catch (Exception e) {
            out = status(400);
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject in) throws Exception {
        if (path.equals("/api/login")) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.optString("user").equals(in.optString("user")) && user.optString("password").equals(in.optString("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, user);
                    return status(200).put("token", token);
                }
            }
            return status(401).put("message", "Wrong user or password");
        }
        if (path.equals("/api/report")) {
            JSONObject v = vehicles.get(in.optString("imei"));
            if (v == null)
                return status(404).put("message", "Unknown imei");
            report(v, in);
            return status(200);
        }
        String token = in.optString("token");
        JSONObject user = tokens.get(token);
        if (user == null)
            return status(401).put("message", "Unknown token");
        List<String> imeis = new ArrayList<>();
        JSONArray owned = user.getJSONArray("imeis");
        for (int i = 0; i < owned.length(); i++)
            if (vehicles.containsKey(owned.getString(i)))
                imeis.add(owned.getString(i));
        switch (path) {
            case "/api/logout":
                tokens.remove(token);
                return status(200);
            case "/api/vehicles":
                JSONArray list = new JSONArray();
                for (String imei : imeis)
                    list.put(vehicles.get(imei));
                return status(200).put("data", list);
            case "/api/replay_report":
                String imei = in.optString("imei");
                long from = in.optLong("from"), to = in.optLong("to");
                JSONArray records = new JSONArray();
                if (imeis.contains(imei)) {
                    for (JSONObject p : packets.get(imei)) {
                        long t = Long.parseLong(p.getString("packet_time"));
                        if (t >= from && t <= to)
                            records.put(new JSONObject().put("packet", p));
                    }
                }
                return records.length() == 0 ? status(404) : status(200).put("records", records);
            default:
                return status(404).put("message", "Unknown endpoint");
        }
    }

    /** Stores one packet for the vehicle and moves the vehicle's latest state on to it. */
    private void report(JSONObject v, JSONObject in) throws Exception {
        String imei = v.getString("imei");
        long time = in.optLong("time", in.optLong("packet_time", System.currentTimeMillis() / 1000));
        double speed = in.optDouble("speed", 0);
        String ig = in.optString("ig", "false");
        String state = speed > speedLimits.get(imei) ? "overspeed" : speed > 0 ? "moving" : ig.equals("true") ? "idle" : "stopped";
        JSONObject p = new JSONObject().put("imei", imei);
        for (String key : new String[]{"lat", "lng", "speed", "orientation", "fuel", "temperature"})
            p.put(key, in.optString(key, "0"));
        for (String key : new String[]{"ac", "door"})
            p.put(key, in.optString(key, "false"));
        p.put("ig", ig).put("address", in.optString("address")).put("packet_time", String.valueOf(time)).put("state", state);

        // Mileage grows only from a known previous position
        if (v.getString("ps").equals("true")) {
            double metres = distance(Double.parseDouble(v.getString("lat")), Double.parseDouble(v.getString("lng")),
                    Double.parseDouble(p.getString("lat")), Double.parseDouble(p.getString("lng")));
            v.put("mileage", String.format(Locale.US, "%.1f", Double.parseDouble(v.getString("mileage")) + metres));
        }
        // A new spell starts when the state changes; overspeed is part of a moving spell
        String spell = spell(state);
        if (!spell.equals(spell(v.getString("state"))))
            v.put(spell, String.valueOf(time));
        for (String key : LATEST)
            v.put(key, p.getString(key));
        v.put("time", String.valueOf(time)).put("ps", "true");
        List<JSONObject> list = packets.get(imei);
        list.add(p);
        list.sort(Comparator.comparingLong(x -> Long.parseLong(x.optString("packet_time"))));
    }

    private static String spell(String state) {
        return state.equals("overspeed") ? "moving" : state;
    }

    /** Haversine distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JSONObject status(int code) {
        try {
            return new JSONObject().put("status_code", code);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
