/*
 * Stand-in for the Lorbedex backend API and the POI API (servers that cannot be had here): a small
 * HTTP server on this machine, started in-process, computing each answer from the Firestore stand-in's
 * data (the stored children and the seeded steps and POIs). The app's URLs (string resources) point at
 * its port. It records each child's count of achieved steps when it sees it change, as the backend does.
 */
package com.lorbedex.api;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApiServer {
    /** The port of the app's API URLs (strings.xml). */
    public static final int PORT = 8089;

    private static HttpServer server;
    /** child id -> [epoch millis, achieved steps] each time the count was seen to change */
    private static final Map<String, List<long[]>> history = new HashMap<>();

    private ApiServer() {
    }

    /** Starts the server once for the process. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/statistics": body = statistics(Integer.parseInt(query.get("age"))).toString(); break;
                case "/latest_step": body = latestStep(findChild(query.get("child"))).toString(); break;
                case "/steps_evolution": body = evolution(findChild(query.get("child"))).toString(); break;
                case "/validate_previous_steps": body = validate(query.get("parent"), query.get("child")).toString(); break;
                case "/prod/poi": body = pois(query).toString(); break;
                default: code = 404; body = new JSONObject().put("status", "Unknown endpoint").toString();
            }
        } catch (Exception e) {
            code = e instanceof IllegalArgumentException ? 404 : 500;
            body = "{\"status\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /* ============
     *  Data
     * ============ */
    private static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    private static List<DocumentSnapshot> allChildren() {
        return db().collectionGroup("childs").get().getResult().getDocuments();
    }

    private static DocumentSnapshot findChild(String childId) {
        for (DocumentSnapshot child : allChildren()) {
            if (child.getId().equals(childId)) {
                return child;
            }
        }
        throw new IllegalArgumentException("Unknown child " + childId);
    }

    /** Age in whole months, as the app counts it. */
    private static int ageInMonths(DocumentSnapshot child) {
        return (int) ChronoUnit.MONTHS.between(birthday(child), LocalDate.now());
    }

    private static LocalDate birthday(DocumentSnapshot child) {
        return child.getDate("birthday").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The steps of a country (all of them without one). */
    private static List<DocumentSnapshot> steps(String countryId) {
        List<DocumentSnapshot> steps = new ArrayList<>();
        for (DocumentSnapshot step : db().collection("steps").get().getResult().getDocuments()) {
            if (countryId == null || ((List<?>) step.get("country_ids")).contains(countryId)) {
                steps.add(step);
            }
        }
        return steps;
    }

    private static LocalDate day(long epochMillis) {
        return java.time.Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The child's step country, or the default one. */
    private static String country(DocumentSnapshot child) {
        if (child.getString("country_id") != null) {
            return child.getString("country_id");
        }
        List<DocumentSnapshot> countries = db().collection("step_countries").whereEqualTo("is_default", true).get().getResult().getDocuments();
        return countries.isEmpty() ? null : countries.get(0).getId();
    }

    private static List<?> achieved(DocumentSnapshot child) {
        Object achieved = child.get("achieved_steps");
        return achieved instanceof List ? (List<?>) achieved : new ArrayList<>();
    }

    /** Records the child's count of achieved steps when it changed since it was last seen. */
    private static synchronized List<long[]> record(DocumentSnapshot child) {
        List<long[]> points = history.computeIfAbsent(child.getId(), id -> new ArrayList<>());
        int count = achieved(child).size();
        if (points.isEmpty() || points.get(points.size() - 1)[1] != count) {
            points.add(new long[] {System.currentTimeMillis(), count});
        }
        return points;
    }

    /* ============
     *  Endpoints
     * ============ */
    /** Per subtype, the mean share of its steps (up to their age) achieved by the stored children of that age. */
    private static JSONArray statistics(int age) throws Exception {
        Map<String, double[]> sums = new HashMap<>();
        for (DocumentSnapshot child : allChildren()) {
            if (child.getDate("birthday") == null || ageInMonths(child) != age) {
                continue;
            }
            Map<String, int[]> counts = new HashMap<>();
            for (DocumentSnapshot step : steps(child.getString("country_id"))) {
                if (step.getDouble("age_min") <= age) {
                    int[] count = counts.computeIfAbsent(step.getString("subtype"), s -> new int[2]);
                    count[1]++;
                    if (achieved(child).contains(step.getId())) {
                        count[0]++;
                    }
                }
            }
            for (Map.Entry<String, int[]> count : counts.entrySet()) {
                double[] sum = sums.computeIfAbsent(count.getKey(), s -> new double[2]);
                sum[0] += (double) count.getValue()[0] / count.getValue()[1];
                sum[1]++;
            }
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, double[]> sum : sums.entrySet()) {
            result.put(new JSONObject().put("key", sum.getKey()).put("value", sum.getValue()[0] / sum.getValue()[1]));
        }
        return result;
    }

    /** Days since the child's achieved steps last changed, and days until the age of its next step. */
    private static JSONObject latestStep(DocumentSnapshot child) throws Exception {
        List<long[]> points = record(child);
        LocalDate lastChange = day(points.get(points.size() - 1)[0]);
        int age = ageInMonths(child);
        String country = country(child);
        long next = 0;
        Integer nextAge = null;
        for (DocumentSnapshot step : steps(country)) {
            int ageMin = step.getDouble("age_min").intValue();
            if (ageMin > age && (nextAge == null || ageMin < nextAge)) {
                nextAge = ageMin;
            }
        }
        if (nextAge != null) {
            next = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), birthday(child).plusMonths(nextAge)));
        }
        return new JSONObject()
                .put("last_modification", ChronoUnit.DAYS.between(lastChange, LocalDate.now()))
                .put("next_modification", next);
    }

    /** The recorded counts of achieved steps of the child, the last one of each day. */
    private static JSONArray evolution(DocumentSnapshot child) throws Exception {
        Map<LocalDate, long[]> byDay = new java.util.TreeMap<>();
        for (long[] point : record(child)) {
            byDay.put(day(point[0]), point);
        }
        JSONArray result = new JSONArray();
        for (long[] point : byDay.values()) {
            result.put(new JSONObject().put("key", point[0]).put("value", point[1]));
        }
        return result;
    }

    /** Marks achieved every step of the child's country that ends before the child's age. */
    private static JSONObject validate(String parentId, String childId) throws Exception {
        DocumentSnapshot child = db().collection("users").document(parentId).collection("childs").document(childId).get().getResult();
        if (!child.exists()) {
            throw new IllegalArgumentException("Unknown child " + childId);
        }
        int age = ageInMonths(child);
        String country = country(child);
        List<String> previous = new ArrayList<>();
        for (DocumentSnapshot step : steps(country)) {
            if (step.getDouble("age_max") < age) {
                previous.add(step.getId());
            }
        }
        if (!previous.isEmpty()) {
            child.getReference().update("achieved_steps", FieldValue.arrayUnion(previous.toArray()));
        }
        return new JSONObject().put("status", previous.size() + " previous steps validated");
    }

    /** The POIs inside the region of the four corners. */
    private static JSONArray pois(Map<String, String> query) throws Exception {
        double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY, west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;
        for (String corner : new String[] {"bl", "br", "tl", "tr"}) {
            double lat = Double.parseDouble(query.get(corner + "_lat")), lon = Double.parseDouble(query.get(corner + "_lon"));
            south = Math.min(south, lat);
            north = Math.max(north, lat);
            west = Math.min(west, lon);
            east = Math.max(east, lon);
        }
        JSONArray result = new JSONArray();
        for (DocumentSnapshot poi : db().collection("pois").get().getResult().getDocuments()) {
            double lat = poi.getDouble("latitude"), lon = poi.getDouble("longitude");
            if (lat >= south && lat <= north && lon >= west && lon <= east) {
                JSONObject row = new JSONObject();
                for (String field : new String[] {"name", "type", "address", "phone", "link", "latitude", "longitude"}) {
                    row.put(field, poi.get(field));
                }
                result.put(row);
            }
        }
        return result;
    }
}
