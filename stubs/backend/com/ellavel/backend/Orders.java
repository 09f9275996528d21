// Part of the backend stand-in (see Backend.java): the order screens' endpoints. It answers the
// special-equipment list (equipmentListApi), the helper suggestion (helperSuggestionApi), the price
// estimate (getEstimateApi: a price range and durations computed from the straight distance between
// the two addresses, the items or rooms, and the helpers) and placing the order (bookingMakeApi: the
// booking is stored as a ride with its items, equipment, helpers, payment and schedule).
package com.ellavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * register adds all four endpoints to the given Backend, and the three-item equipment catalogue it
 * builds there is shared by the list endpoint and by booking, which rejects any id outside it.
 * Errors come from Backend.fail, except a missing payment method, which also gets status "4".
 * Non-numeric inputs read through num count as 0. The estimate charges per room for a household
 * move, otherwise per cubic foot of the items. Booking answers with the JSON as text, not as an
 * object.
 */
public class Orders {

    // The stand-in's rules: helper limits (lbs and inches, as the app's defaults), rates and speeds.
    static final double HELPER_WEIGHT = 70, HELPER_LONGEST_SIDE = 48, HELPER_GIRTH = 130;
    static final double BASE_FARE = 25, PER_KM = 1.8, PER_CUBIC_FOOT = 0.5, PER_ROOM = 45;
    static final double HELPER_PER_HOUR = 30, LOAD_UNLOAD_PER_HELPER = 10, SERVICE_TAX_PERCENT = 10;
    static final double KM_PER_HOUR = 40, VAN_CUBIC_FEET = 250;
    static final int RESPONSE_SECONDS = 60, RETRY_SECONDS = 20;

    public static void register(Backend b) {
        // The equipment a booking can ask for, by id; custom_field "1" asks for a length and capability.
        Map<String, JsonObject> equipment = new LinkedHashMap<>();
        for (String[] e : new String[][]{{"1", "Furniture dolly", "0"}, {"2", "Moving straps", "0"}, {"3", "Trailer", "1"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e[0]);
            o.addProperty("title", e[1]);
            o.addProperty("custom_field", e[2]);
            equipment.put(e[0], o);
        }

        b.api("equipmentListApi", r -> {
            if (b.user(r) == null) return Backend.fail("Unknown user");
            JsonObject response = new JsonObject();
            JsonArray list = new JsonArray();
            equipment.values().forEach(list::add);
            response.add("equipment_list", list);
            return Backend.ok(response);
        });

        b.api("helperSuggestionApi", r -> {
            JsonObject response = new JsonObject();
            response.addProperty("weight", fmt(HELPER_WEIGHT));
            response.addProperty("longest_side", fmt(HELPER_LONGEST_SIDE));
            response.addProperty("girth", fmt(HELPER_GIRTH));
            response.addProperty("weight_unit", "lbs");
            response.addProperty("area_unit", "inches");
            // With items in the request: one helper when any item passes a limit, two when one
            // weighs twice the limit; without items, only the rules.
            if (!r.param("item[0][weight]").isEmpty()) {
                int helpers = 0;
                for (int i = 0; !r.param("item[" + i + "][weight]").isEmpty(); i++) {
                    String p = "item[" + i + "]";
                    double w = num(r.param(p + "[weight]")), l = num(r.param(p + "[length]"));
                    double wd = num(r.param(p + "[width]")), h = num(r.param(p + "[height]"));
                    if (w >= 2 * HELPER_WEIGHT) helpers = 2;
                    else if (w >= HELPER_WEIGHT || Math.max(l, Math.max(wd, h)) >= HELPER_LONGEST_SIDE
                            || l + wd + 2 * h >= HELPER_GIRTH) helpers = Math.max(helpers, 1);
                }
                response.addProperty("helpers", String.valueOf(helpers));
            }
            return Backend.ok(response);
        });

        b.api("getEstimateApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            double km;
            try {
                km = distanceKm(Double.parseDouble(r.param("pickup_lat")), Double.parseDouble(r.param("pickup_lon")),
                        Double.parseDouble(r.param("drop_lat")), Double.parseDouble(r.param("drop_lon")));
            } catch (NumberFormatException e) {
                return Backend.fail("Choose the pickup and drop addresses");
            }
            if (km < 0.05) return Backend.fail("Pickup and drop are the same place");
            Load load = Load.of(r, "item_info", "household".equals(r.param("item")) ? (int) num(r.param("no_of_room")) : 0);
            if (load.units == 0) return Backend.fail("Add your items");
            int helpers = (int) num(r.param("helper_count"));

            double travelMins = km / KM_PER_HOUR * 60;
            double helperCostTime = HELPER_PER_HOUR * (load.loadMins * 2) / 60;
            double min = BASE_FARE + PER_KM * km + load.price();
            JsonObject eta = new JsonObject();
            eta.addProperty("min_amount", String.format(Locale.US, "%,.2f", min));
            eta.addProperty("max_amount", String.format(Locale.US, "%,.2f", min * 1.25));
            eta.addProperty("service_tax", fmt(SERVICE_TAX_PERCENT));
            eta.addProperty("helper_cost_time", fmt(helperCostTime));
            eta.addProperty("load_unload_charge_helper", fmt(LOAD_UNLOAD_PER_HELPER));
            eta.addProperty("helper_cost", fmt((helperCostTime + LOAD_UNLOAD_PER_HELPER) * helpers));
            eta.addProperty("helper_count", String.valueOf(helpers));
            eta.addProperty("distance", String.format(Locale.US, "%.1f km", km));
            eta.addProperty("travel_time", String.valueOf(Math.round(travelMins)));
            eta.addProperty("distance_cal", fmt(km));
            eta.addProperty("load_mins", String.valueOf(load.loadMins));
            eta.addProperty("unload_mins", String.valueOf(load.loadMins));
            eta.addProperty("category", load.rooms > 0 || load.cubicFeet > VAN_CUBIC_FEET ? "truck" : "van");
            JsonObject response = new JsonObject();
            response.addProperty("currency", user.get("currency").getAsString());
            response.add("eta", eta);
            return Backend.ok(response);
        });

        b.api("bookingMakeApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            if (!hasPaymentMethod(user, r.param("payment_type"), r.param("payment_code")))
                return status("4", "Add a payment method");
            boolean normal = "normal".equals(r.param("item_type"));
            JsonArray items = new JsonArray();
            String list = normal ? "item" : "room_list";
            for (int i = 0; r.params.containsKey(list + "[" + i + "][image]"); i++) {
                JsonObject item = new JsonObject();
                for (String field : normal ? new String[]{"item_name", "image", "quantity", "weight", "length", "width", "height"} : new String[]{"image"})
                    item.addProperty(field, r.param(list + "[" + i + "][" + field + "]"));
                items.add(item);
            }
            if (items.size() == 0 || (normal && r.param("item[0][item_name]").isEmpty()))
                return Backend.fail("Add your items");
            JsonArray chosen = new JsonArray();
            for (int i = 0; r.params.containsKey("special_equipment[" + i + "]"); i++) {
                JsonObject e = equipment.get(r.param("special_equipment[" + i + "]"));
                if (e == null) return Backend.fail("Unknown equipment");
                chosen.add(e.get("title"));
            }
            boolean later = "1".equals(r.param("type"));
            if (later) {
                try {
                    long at = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US)
                            .parse(r.param("pickup_date") + " " + r.param("pickup_time")).getTime();
                    if (at <= System.currentTimeMillis()) return Backend.fail("Choose a pickup time later than now");
                } catch (ParseException e) {
                    return Backend.fail("Choose the pickup date and time");
                }
            }

            double pLat = num(r.param("pickup_lat")), pLng = num(r.param("pickup_lon"));
            JsonObject ride = b.newRide(user, pLat, pLng, r.param("pickup"), num(r.param("drop_lat")), num(r.param("drop_lon")), r.param("drop_loc"));
            ride.addProperty("item_type", r.param("item_type"));
            ride.add("items", items);
            for (String field : new String[]{"no_of_room", "no_of_balloons", "no_of_helper", "cubic_capacity", "payment_type",
                    "payment_code", "promo_id", "pickup_date", "pickup_time", "min_amount", "max_amount", "est_distance",
                    "category", "travel_time", "distance_cal", "load_mins", "unload_mins", "pickup_description",
                    "drop_description", "order_po", "ride_carry_to_flight"})
                ride.addProperty(field, r.param(field));
            ride.add("special_equipment", chosen);
            ride.addProperty("schedule", later ? "later" : "now");

            JsonObject response = new JsonObject();
            response.addProperty("type", later ? "1" : "0");
            response.addProperty("ride_id", ride.get("ride_id").getAsString());
            response.addProperty("message", later
                    ? "Your booking for " + r.param("pickup_date") + " " + r.param("pickup_time") + " is confirmed"
                    : "Finding a driver for your booking");
            JsonObject at = new JsonObject();
            at.addProperty("lat", String.valueOf(pLat));
            at.addProperty("lon", String.valueOf(pLng));
            response.add("rider_location", at);
            response.addProperty("response_time", String.valueOf(RESPONSE_SECONDS));
            response.addProperty("retry_time", String.valueOf(RETRY_SECONDS));
            // The app reads "response" as JSON text.
            return Backend.ok(response.toString());
        });
    }

    /** What is to be moved: the few items of a request (quantity, cubic feet) or a number of rooms. */
    static class Load {
        int units, rooms, loadMins;
        double cubicFeet;

        static Load of(Backend.Request r, String list, int rooms) {
            Load load = new Load();
            load.rooms = rooms;
            if (rooms > 0) {
                load.units = rooms;
                load.loadMins = 30 * rooms;
                return load;
            }
            for (int i = 0; !r.param(list + "[" + i + "][quantity]").isEmpty(); i++) {
                String p = list + "[" + i + "]";
                int quantity = (int) num(r.param(p + "[quantity]"));
                load.units += quantity;
                load.cubicFeet += num(r.param(p + "[length]")) * num(r.param(p + "[width]")) * num(r.param(p + "[height]")) * quantity / 1728;
            }
            load.loadMins = load.units == 0 ? 0 : 10 + 5 * load.units;
            return load;
        }

        double price() {
            return rooms > 0 ? PER_ROOM * rooms : PER_CUBIC_FOOT * cubicFeet;
        }
    }

    /** Whether the account holds this card or PayPal account (as the payment endpoints keep them). */
    static boolean hasPaymentMethod(JsonObject user, String type, String id) {
        if (type.equals("paypal"))
            return user.has("paypal_account") && user.getAsJsonObject("paypal_account").get("card_id").getAsString().equals(id);
        if (type.equals("card") && user.has("payment_cards"))
            for (com.google.gson.JsonElement card : user.getAsJsonArray("payment_cards"))
                if (card.getAsJsonObject().get("card_id").getAsString().equals(id)) return true;
        return false;
    }

    static JsonObject status(String status, String message) {
        JsonObject o = Backend.fail(message);
        o.addProperty("status", status);
        return o;
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        return Landing.metres(lat1, lng1, lat2, lng2) / 1000;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String fmt(double d) {
        return String.format(Locale.US, "%.2f", d);
    }
}
