// Part of the backend stand-in (see Backend.java): the home map and addresses. Answers the online
// drivers near a point (getOnlinedetails, with the user's ongoing ride and applied promo), Google
// Places autocomplete and details over the stand-in's own small list of places, Google Directions
// (the straight segment between the two points, encoded as a polyline, with its real length), and the
// Elastic driver store (documents kept by id; a search's geo_distance filter is computed). The drivers
// on the map are the store's documents that have a geo_loc; without a map_image of their own they
// show the car picture the stand-in serves (images/car.png, from Rides).
package com.ellavel.backend;

import static com.ellavel.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Landing {
    /** Drivers this far from the asked point are shown on the home map. */
    static final double DRIVER_RADIUS_M = 5000;
    static final String INDEX = "/miwhipdemo/drivers_demo";

    /** The stand-in's places: name, the rest of the address, latitude, longitude. */
    static final Object[][] PLACES = {
            {"Ferry Building", "1 Ferry Building, San Francisco, CA, USA", 37.7955, -122.3937},
            {"Union Square", "333 Post St, San Francisco, CA, USA", 37.7880, -122.4075},
            {"Golden Gate Park", "501 Stanyan St, San Francisco, CA, USA", 37.7694, -122.4862},
            {"Mission Dolores Park", "Dolores St & 19th St, San Francisco, CA, USA", 37.7596, -122.4269},
            {"Oakland Museum", "1000 Oak St, Oakland, CA, USA", 37.7987, -122.2637},
            {"Main Street Station", "100 Main St, Springfield, IL, USA", 39.8017, -89.6437},
            {"Central Park", "59th St & 5th Ave, New York, NY, USA", 40.7829, -73.9654},
            {"Times Square", "1560 Broadway, New York, NY, USA", 40.7580, -73.9855},
    };

    static final List<String> RIDE_UNDER_WAY = List.of("confirmed", "arrived", "loaded", "begun", "reached");

    public static void register(Backend b) {
        Map<String, JsonObject> documents = new ConcurrentHashMap<>();

        b.api("getOnlinedetails", request -> {
            double lat, lon;
            try {
                lat = Double.parseDouble(request.param("lat"));
                lon = Double.parseDouble(request.param("lon"));
            } catch (NumberFormatException e) {
                return Backend.fail("no location");
            }
            JsonObject user = b.user(request);
            if (user == null) return Backend.fail("unknown user");
            JsonArray drivers = new JsonArray();
            for (Map.Entry<String, JsonObject> e : documents.entrySet()) {
                JsonObject doc = e.getValue();
                if (!doc.has("geo_loc")) continue;
                JsonObject at = doc.getAsJsonObject("geo_loc");
                double dLat = at.get("lat").getAsDouble(), dLon = at.get("lon").getAsDouble();
                double metres = metres(lat, lon, dLat, dLon);
                if (metres > DRIVER_RADIUS_M) continue;
                JsonObject driver = new JsonObject();
                driver.addProperty("driver_id", e.getKey());
                driver.addProperty("driver_name", text(doc, "name", ""));
                driver.addProperty("map_image", text(doc, "map_image", b.url() + "images/car.png"));
                driver.addProperty("lat", String.valueOf(dLat));
                driver.addProperty("lon", String.valueOf(dLon));
                driver.addProperty("bearing", text(doc, "bearing", "0"));
                driver.addProperty("distance", String.format(Locale.US, "%.2f", metres / 1000));
                drivers.add(driver);
            }
            // The user's rides with a driver on the way, and finished rides still set to pay with the
            // method whose charge failed (those ask for another method); the newest one is opened.
            List<JsonObject> ongoing = new ArrayList<>();
            for (JsonObject ride : b.rides.values()) {
                if (!ride.get("user_id").getAsString().equals(user.get("user_id").getAsString())) continue;
                String status = ride.get("status").getAsString();
                if (RIDE_UNDER_WAY.contains(status) || (status.equals("completed") && ride.has("failed_payment_code")
                        && text(ride, "failed_payment_code", "").equals(text(ride, "payment_code", ""))))
                    ongoing.add(ride);
            }
            ongoing.sort(Comparator.comparingLong(r -> -r.get("booked_at").getAsLong()));
            JsonObject response = new JsonObject();
            response.add("online_drivers", drivers);
            response.addProperty("on_going_ride", ongoing.isEmpty() ? "" : ongoing.get(0).get("ride_id").getAsString());
            response.addProperty("on_going_count", String.valueOf(ongoing.size()));
            boolean payLater = !ongoing.isEmpty() && ongoing.get(0).get("status").getAsString().equals("completed");
            response.addProperty("track_view", payLater ? "0" : "1");
            response.addProperty("track_view_msg", payLater ? "The payment for your last ride did not go through. Please choose another payment method." : "");
            if (user.has("applied_promo")) response.add("promo_info", user.get("applied_promo"));
            return Backend.ok(response);
        });

        // Google's Places autocomplete searches its whole place index and needs an API key; here
        // only the fixed PLACES list is matched, by a case-blind substring of name plus address,
        // and no key parameter is read.
        b.route("/maps/api/place/autocomplete/json", request -> {
            String input = request.param("input").toLowerCase(Locale.US);
            String[] near = request.param("location").split(",");
            List<Object[]> found = new ArrayList<>();
            for (Object[] place : PLACES)
                if (!input.isEmpty() && (place[0] + ", " + place[1]).toLowerCase(Locale.US).contains(input)) found.add(place);
            if (near.length == 2) {
                double lat = Double.parseDouble(near[0]), lng = Double.parseDouble(near[1]);
                found.sort(Comparator.comparingDouble(p -> metres(lat, lng, (Double) p[2], (Double) p[3])));
            }
            JsonArray predictions = new JsonArray();
            for (Object[] place : found) {
                JsonObject formatting = new JsonObject();
                formatting.addProperty("main_text", (String) place[0]);
                formatting.addProperty("secondary_text", (String) place[1]);
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", place[0] + ", " + place[1]);
                prediction.addProperty("place_id", placeId(place));
                prediction.add("structured_formatting", formatting);
                predictions.add(prediction);
            }
            JsonObject answer = new JsonObject();
            answer.add("predictions", predictions);
            answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
            return answer;
        });

        b.route("/maps/api/place/details/json", request -> {
            JsonObject answer = new JsonObject();
            for (Object[] place : PLACES) {
                if (!placeId(place).equals(request.param("placeid"))) continue;
                JsonObject location = new JsonObject();
                location.addProperty("lat", (Double) place[2]);
                location.addProperty("lng", (Double) place[3]);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.addProperty("place_id", placeId(place));
                result.addProperty("name", (String) place[0]);
                result.addProperty("formatted_address", (String) place[1]);
                result.add("geometry", geometry);
                answer.add("result", result);
                answer.addProperty("status", "OK");
                return answer;
            }
            answer.addProperty("status", "INVALID_REQUEST");
            return answer;
        });

        b.route("/maps/api/directions/json", request -> {
            JsonObject answer = new JsonObject();
            // Origin and destination must each be a "lat,lng" pair here, where Google's Directions
            // also takes addresses and place IDs; text that does not split into exactly two parts
            // on the comma gets INVALID_REQUEST.
            String[] from = request.param("origin").split(","), to = request.param("destination").split(",");
            if (from.length != 2 || to.length != 2) {
                answer.add("routes", new JsonArray());
                answer.addProperty("status", "INVALID_REQUEST");
                return answer;
            }
            double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
            double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
            // Google measures along roads and takes durations from its road data, often in several
            // steps; here the distance is the great-circle length between the two points, and one
            // leg with one step covers the whole trip.
            long metres = Math.round(metres(lat1, lng1, lat2, lng2));
            long seconds = Math.round(metres / (40 / 3.6)); // 40 km/h in town
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encodePolyline(lat1, lng1, lat2, lng2));
            JsonObject step = new JsonObject();
            step.add("distance", amount(metres, String.format(Locale.US, "%.1f km", metres / 1000.0)));
            step.add("duration", amount(seconds, Math.max(1, seconds / 60) + " mins"));
            step.add("start_location", latLng(lat1, lng1));
            step.add("end_location", latLng(lat2, lng2));
            step.add("polyline", polyline);
            JsonObject leg = step.deepCopy();
            leg.remove("polyline");
            JsonArray steps = new JsonArray();
            steps.add(step);
            leg.add("steps", steps);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            route.add("overview_polyline", polyline);
            JsonArray routes = new JsonArray();
            routes.add(route);
            answer.add("routes", routes);
            answer.addProperty("status", "OK");
            return answer;
        });

        // Elastic: a document is put under its id; GET reads it back.
        Backend.Route putDocument = request -> {
            String id = request.path.substring(INDEX.length() + 1);
            JsonObject answer = new JsonObject();
            answer.addProperty("_index", "miwhipdemo");
            answer.addProperty("_type", "drivers_demo");
            answer.addProperty("_id", id);
            if (request.method.equals("GET")) {
                answer.addProperty("found", documents.containsKey(id));
                if (documents.containsKey(id)) answer.add("_source", documents.get(id));
                return answer;
            }
            boolean created = documents.put(id, JsonParser.parseString(request.bodyText()).getAsJsonObject()) == null;
            answer.addProperty("result", created ? "created" : "updated");
            return answer;
        };
        b.route(INDEX + "/*", putDocument);
        b.route(INDEX, request -> {
            String id = "d" + (documents.size() + 1) + "-" + Long.toHexString(System.nanoTime());
            Backend.Request put = new Backend.Request(request.method, INDEX + "/" + id);
            put.body = request.body;
            return putDocument.answer(put);
        });

        b.route(INDEX + "/_search", request -> {
            // Elasticsearch runs the whole query DSL and returns ten hits unless size says
            // otherwise. This search reads only a geo_distance under bool.filter, and only when
            // filter is a single object, not an array of clauses. It ignores every other clause,
            // as well as size, from and sort. It returns every matching document, without a score
            // and in map order.
            JsonObject query = JsonParser.parseString(request.bodyText()).getAsJsonObject().getAsJsonObject("query");
            JsonObject geo = query.has("bool") && query.getAsJsonObject("bool").has("filter")
                    ? query.getAsJsonObject("bool").getAsJsonObject("filter").getAsJsonObject("geo_distance") : null;
            JsonArray hits = new JsonArray();
            for (Map.Entry<String, JsonObject> e : documents.entrySet()) {
                if (geo != null) {
                    String field = null;
                    for (String key : geo.keySet()) if (!key.equals("distance")) field = key;
                    JsonObject doc = e.getValue();
                    if (!doc.has(field)) continue;
                    // Only a centre given as an object with lat and lon is read here.
                    // Elasticsearch also takes a "lat,lon" string, a geohash or a [lon, lat]
                    // array.
                    JsonObject centre = geo.getAsJsonObject(field), at = doc.getAsJsonObject(field);
                    if (metres(centre.get("lat").getAsDouble(), centre.get("lon").getAsDouble(),
                            at.get("lat").getAsDouble(), at.get("lon").getAsDouble()) > distanceMetres(geo.get("distance").getAsString()))
                        continue;
                }
                JsonObject hit = new JsonObject();
                hit.addProperty("_index", "miwhipdemo");
                hit.addProperty("_type", "drivers_demo");
                hit.addProperty("_id", e.getKey());
                hit.add("_source", e.getValue());
                hits.add(hit);
            }
            JsonObject total = new JsonObject();
            total.addProperty("value", hits.size());
            total.addProperty("relation", "eq");
            JsonObject outer = new JsonObject();
            outer.add("total", total);
            outer.add("hits", hits);
            JsonObject answer = new JsonObject();
            answer.addProperty("timed_out", false);
            answer.add("hits", outer);
            return answer;
        });
    }

    static String placeId(Object[] place) {
        return "place-" + ((String) place[0]).toLowerCase(Locale.US).replace(' ', '-');
    }


    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** An Elastic distance ("5000m", "5km", "2mi", or a plain number of metres) in metres. */
    static double distanceMetres(String distance) {
        // Elasticsearch also accepts units such as yd, ft, in, cm, mm and nmi. This reads only km,
        // mi, m and a bare number, taken as metres.
        String d = distance.trim().toLowerCase(Locale.US);
        if (d.endsWith("km")) return Double.parseDouble(d.substring(0, d.length() - 2)) * 1000;
        if (d.endsWith("mi")) return Double.parseDouble(d.substring(0, d.length() - 2)) * 1609.344;
        if (d.endsWith("m")) return Double.parseDouble(d.substring(0, d.length() - 1));
        return Double.parseDouble(d);
    }

    static JsonObject amount(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /** Google's encoded polyline of the given points (latitude, longitude pairs). */
    static String encodePolyline(double... latLngs) {
        StringBuilder out = new StringBuilder();
        long last = 0, lastLng = 0;
        for (int i = 0; i < latLngs.length; i += 2) {
            long lat = Math.round(latLngs[i] * 1e5), lng = Math.round(latLngs[i + 1] * 1e5);
            encodeValue(lat - last, out);
            encodeValue(lng - lastLng, out);
            last = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
