// Part of the backend stand-in: the ride once booked. Answers trackingDetailsApi (the ride's status,
// its driver, pickup, drop and what it carries), getReviewOptionsApi and submitRatingApi (rating a
// completed ride), ChaturlApi (the chat log kept per ride), and serves the driver's and car's
// pictures. A driver from its own small pool is assigned to a ride the first time it is seen past
// "booked". Also makes the XMPP account a user signs in with on the prosody stand-in.
package com.ellavel.backend;

import static com.ellavel.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class Rides {

    /** The XMPP domain of the prosody stand-in (stubs/xmpp), which the app info hands out with its address. */
    public static final String XMPP_DOMAIN = "localhost";
    public static final String XMPP_ADDRESS = "127.0.0.1";

    // backend status, the app's ride_status, the status text shown (disp_status)
    private static final String[][] STATUSES = {
            {"booked", "Booked", "Delivery scheduled"},
            {"confirmed", "Confirmed", "Driver on the way to pickup"},
            {"arrived", "Arrived", "Driver arrived at pickup"},
            {"loaded", "Loaded", "Items loaded"},
            {"begun", "Onride", "On the way to drop"},
            {"reached", "Reached", "Reached drop location"},
            {"completed", "Completed", "Delivery completed"},
            {"cancelled", "Cancelled", "Delivery cancelled"}};
    // driver id, name, phone, vehicle type, vehicle number, model
    private static final String[][] DRIVERS = {
            {"501", "Sam Ortiz", "5550301", "Van", "KA 01 AB 1234", "Transit"},
            {"502", "Lee Park", "5550302", "Truck", "KA 02 CD 5678", "Canter"},
            {"503", "Ravi Nair", "5550303", "Pickup", "KA 03 EF 9012", "Hilux"}};
    private static final List<String> CANCELLABLE = Arrays.asList("booked", "confirmed", "arrived");
    // option id, title
    private static final String[][] REVIEW_OPTIONS = {
            {"1", "Driver's behaviour"}, {"2", "Care of the items"}, {"3", "On time"}};

    public static void register(Backend b) {
        AtomicInteger nextDriver = new AtomicInteger();

        b.api("trackingDetailsApi", request -> {
            JsonObject ride = b.ride(request);
            if (ride == null) return Backend.fail("No such delivery");
            String status = ride.get("status").getAsString();
            JsonObject driver = driver(b, ride, nextDriver);
            if (status.equals("cancelled") && driver == null) return Backend.fail("This delivery was cancelled");
            String[] shown = status(status);
            JsonObject r = new JsonObject();
            r.addProperty("ride_id", ride.get("ride_id").getAsString());
            r.addProperty("ride_status", shown[1]);
            r.addProperty("disp_status", shown[2]);
            r.addProperty("do_cancel_action", CANCELLABLE.contains(status) ? "1" : "0");
            r.addProperty("ride_type", text(ride, "ride_type", "Normal"));
            if (status.equals("booked"))
                r.addProperty("message", text(ride, "schedule", "now").equals("later")
                        ? "Your delivery is scheduled for " + text(ride, "pickup_date", "") + " " + text(ride, "pickup_time", "")
                        : "Finding a driver for your delivery");
            JsonObject profile = new JsonObject();
            if (driver != null) {
                profile = driver.deepCopy();
                double[] at = driverPosition(ride, status);
                profile.addProperty("driver_lat", String.valueOf(at[0]));
                profile.addProperty("driver_lon", String.valueOf(at[1]));
                profile.addProperty("rider_lat", ride.get("pickup_lat").getAsString());
                profile.addProperty("rider_lon", ride.get("pickup_lng").getAsString());
                profile.addProperty("ride_id", ride.get("ride_id").getAsString());
            }
            r.add("driver_profile", profile);
            r.add("pickup", place(ride, "pickup_lat", "pickup_lng", "pickup"));
            r.add("drop", place(ride, "drop_lat", "drop_lng", "drop"));
            r.addProperty("pickup_description", text(ride, "pickup_description", ""));
            r.addProperty("drop_description", text(ride, "drop_description", ""));
            r.addProperty("ride_carry_to_flight", text(ride, "ride_carry_to_flight", ""));
            String helpers = text(ride, "no_of_helper", "");
            r.addProperty("no_of_helper", helpers.isEmpty() ? 0 : Integer.parseInt(helpers));
            // The booked items (Orders.java): the things, or the household rooms' photos.
            JsonArray items = ride.has("items") ? ride.getAsJsonArray("items") : new JsonArray();
            boolean rooms = !text(ride, "item_type", "normal").equals("normal");
            r.add("item", rooms ? new JsonArray() : items);
            r.add("room", rooms ? items : new JsonArray());
            JsonArray equipment = new JsonArray();
            if (ride.has("special_equipment"))
                for (JsonElement title : ride.getAsJsonArray("special_equipment")) {
                    JsonObject e = new JsonObject();
                    e.add("title", title);
                    equipment.add(e);
                }
            r.add("special_equipment", equipment);
            r.add("equipment", equipment);
            r.add("tracking_details", new JsonObject());
            JsonArray locations = new JsonArray();
            locations.add(r.getAsJsonObject("pickup").get("latlong"));
            locations.add(r.getAsJsonObject("drop").get("latlong"));
            r.add("map_locations", locations);
            return Backend.ok(r);
        });

        b.api("getReviewOptionsApi", request -> {
            JsonObject ride = b.ride(request);
            String refusal = unrateable(ride);
            if (refusal != null) return Backend.fail(refusal);
            JsonArray options = new JsonArray();
            for (String[] option : REVIEW_OPTIONS) {
                JsonObject o = new JsonObject();
                o.addProperty("option_id", option[0]);
                o.addProperty("option_title", option[1]);
                options.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("review_options", options);
            return Backend.ok(r);
        });

        b.api("submitRatingApi", request -> {
            JsonObject ride = b.ride(request);
            String refusal = unrateable(ride);
            if (refusal != null) return Backend.fail(refusal);
            JsonArray ratings = JsonParser.parseString(request.param("ratings")).getAsJsonArray();
            if (ratings.size() != REVIEW_OPTIONS.length) return Backend.fail("Please rate every option");
            for (JsonElement rating : ratings) {
                float stars = rating.getAsJsonObject().get("rating").getAsFloat();
                if (stars < 1 || stars > 5) return Backend.fail("A rating is from 1 to 5 stars");
            }
            ride.add("ratings", ratings);
            return Backend.ok("Thank you for rating your delivery");
        });

        b.api("ChaturlApi", request -> {
            JsonObject ride = b.ride(request);
            if (ride == null || request.param("message").isEmpty()) return Backend.fail("Message not sent");
            JsonObject message = new JsonObject();
            for (String field : new String[]{"id", "user_type", "message_type", "message", "time_stamp", "voice_timing"})
                message.addProperty(field, request.param(field));
            JsonArray chat = ride.has("chat") ? ride.getAsJsonArray("chat") : new JsonArray();
            chat.add(message);
            ride.add("chat", chat);
            return Backend.ok(message);
        });

        // The pictures the tracking details name: one plain colour each.
        b.route("/images/car.png", request -> png(new Color(0x1565C0)));
        b.route("/images/driver.png", request -> png(new Color(0x8D6E63)));
    }

    /**
     * Makes the XMPP account user_id@localhost with the password sec_key on the prosody stand-in,
     * when the setting "ellavel.prosody.config" names its config (stubs/xmpp/prosody.cfg.lua).
     */
    public static void registerXmpp(JsonObject user) throws IOException, InterruptedException {
        String config = System.getProperty("ellavel.prosody.config");
        if (config == null) return;
        Process register = new ProcessBuilder("prosodyctl", "--config", config, "register",
                user.get("user_id").getAsString(), XMPP_DOMAIN, user.get("sec_key").getAsString())
                .redirectErrorStream(true).start();
        register.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (register.waitFor() != 0) throw new IOException("prosodyctl register failed");
    }


    /** The ride's driver, assigned from the pool once the ride is past "booked"; null before. */
    private static synchronized JsonObject driver(Backend b, JsonObject ride, AtomicInteger nextDriver) {
        if (!ride.has("driver")) {
            String status = ride.get("status").getAsString();
            if (status.equals("booked") || status.equals("cancelled")) return null;
            String[] d = DRIVERS[nextDriver.getAndIncrement() % DRIVERS.length];
            JsonObject driver = new JsonObject();
            driver.addProperty("driver_id", d[0]);
            driver.addProperty("driver_name", d[1]);
            driver.addProperty("driver_email", d[1].toLowerCase().replace(' ', '.') + "@drivers.example.com");
            driver.addProperty("phone_number", d[2]);
            driver.addProperty("cab_type", d[3]);
            driver.addProperty("vehicle_number", d[4]);
            driver.addProperty("vehicle_model", d[5]);
            driver.addProperty("driver_review", "4.5");
            driver.addProperty("min_pickup_duration", "10");
            driver.addProperty("driver_image", b.url() + "images/driver.png");
            driver.addProperty("cab_image", b.url() + "images/car.png");
            driver.addProperty("map_car", b.url() + "images/car.png");
            ride.add("driver", driver);
        }
        return ride.getAsJsonObject("driver");
    }

    /** Where the driver is at a status: about 1 km north of the pickup until arrived, then along the way. */
    private static double[] driverPosition(JsonObject ride, String status) {
        double pLat = ride.get("pickup_lat").getAsDouble(), pLng = ride.get("pickup_lng").getAsDouble();
        double dLat = ride.get("drop_lat").getAsDouble(), dLng = ride.get("drop_lng").getAsDouble();
        switch (status) {
            case "arrived":
            case "loaded":
                return new double[]{pLat, pLng};
            case "begun":
                return new double[]{(pLat + dLat) / 2, (pLng + dLng) / 2};
            case "reached":
            case "completed":
                return new double[]{dLat, dLng};
            default:
                return new double[]{pLat + 0.009, pLng};
        }
    }

    private static String unrateable(JsonObject ride) {
        if (ride == null) return "No such delivery";
        if (!ride.get("status").getAsString().equals("completed")) return "The delivery is not completed yet";
        if (ride.has("ratings")) return "You have already rated this delivery";
        return null;
    }

    private static String[] status(String status) {
        for (String[] s : STATUSES) if (s[0].equals(status)) return s;
        throw new IllegalStateException("unknown ride status " + status);
    }

    private static JsonObject place(JsonObject ride, String lat, String lng, String location) {
        JsonObject latlong = new JsonObject();
        latlong.addProperty("lat", ride.get(lat).getAsDouble());
        latlong.addProperty("lon", ride.get(lng).getAsDouble());
        JsonObject place = new JsonObject();
        place.add("latlong", latlong);
        place.addProperty("location", ride.get(location).getAsString());
        return place;
    }


    static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++)
            for (int y = 0; y < 24; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
