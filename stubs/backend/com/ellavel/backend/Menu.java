// Part of the backend stand-in (see Backend.java): the side menu's endpoints. Answers the profile
// (userProfileDetailsApi, updateUserNameApi, updatePhoneNumberApi: a code is issued, then checked,
// before the number changes; uploadProfilePictureApi: the picture is kept and served), the booking
// history and trip details of the rides the stand-in holds (bookingHistoryListApi, tripDetailsApi,
// addTipApi, sendMailInvoiceApi: the mail is recorded on the ride), sendFeedbackApi, invitesGetApi,
// updateLanguageApi, the promo codes it keeps (promocodeGetApi, promocodeAddApi: the applied one is the
// account's "applied_promo") and saved places (the account's "favourites": saveFavouritesListApi,
// editFavouritesListApi, retrieveFavouritesListApi, removeFavouritesListApi). It serves the uploaded
// pictures and a plain route picture per ride (the trip's invoice map).
package com.ellavel.backend;

import static com.ellavel.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class Menu {

    static final double REFERRAL_REWARD = 10;
    private static final String[] LANGUAGES = {"en", "es"};
    private static final List<String> UNDER_WAY = List.of("confirmed", "arrived", "loaded", "begun", "reached");

    public static void register(Backend b) {
        Map<String, byte[]> pictures = new ConcurrentHashMap<>();
        AtomicInteger lastKey = new AtomicInteger();
        Random random = new Random();
        // The promo codes: id, code, title, type, value, days until expiry (negative: expired).
        Map<String, JsonObject> promos = new ConcurrentHashMap<>();
        for (String[] p : new String[][]{{"1", "WELCOME10", "10% off your first move", "percent", "10", "30"},
                {"2", "FLAT5", "5 off any delivery", "flat", "5", "60"}, {"3", "SPRING20", "20% off spring moves", "percent", "20", "-1"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("promo_id", p[0]);
            o.addProperty("promo_code", p[1]);
            o.addProperty("promo_title", p[2]);
            o.addProperty("promo_type", p[3]);
            o.addProperty("promo_value", p[4]);
            o.addProperty("expiry_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new Date(System.currentTimeMillis() + Long.parseLong(p[5]) * 86400000L)));
            promos.put(p[0], o);
        }

        // profile

        b.api("userProfileDetailsApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            JsonObject p = new JsonObject();
            p.addProperty("name", text(user, "user_name"));
            p.addProperty("country_code", text(user, "country_code"));
            p.addProperty("phone_number", text(user, "phone_number"));
            p.addProperty("email", text(user, "email"));
            p.addProperty("image", text(user, "user_image"));
            p.addProperty("lang", text(user, "lang_code"));
            p.addProperty("ratting", user.has("rating") ? text(user, "rating") : "0");
            return Backend.ok(p);
        });

        b.api("updateUserNameApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            String name = r.param("user_name").trim();
            if (name.isEmpty()) return Backend.fail("Please enter your name");
            user.addProperty("user_name", name);
            JsonObject answer = Backend.ok("Your name has been updated");
            answer.addProperty("user_name", name);
            return answer;
        });

        // Without a code: a code is issued for the new number, kept with the sign-in codes (where
        // resendOtpApi issues a new one). With one: it must be that number's code, and the number changes.
        b.api("updatePhoneNumberApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            String phone = r.param("phone_number").trim(), code = r.param("country_code").trim();
            if (phone.length() < 8 || !phone.chars().allMatch(Character::isDigit) || !code.startsWith("+"))
                return Backend.fail("Please enter a valid mobile number");
            JsonObject owner = b.userByPhone(code, phone);
            if (owner != null) return Backend.fail(owner == user ? "This is already your number" : "This number belongs to another account");
            Map<String, String> codes = SignIn.of(b).codes;
            JsonObject answer;
            if (r.param("otp").isEmpty()) {
                codes.put(code + phone, String.format("%06d", random.nextInt(1000000)));
                answer = Backend.ok("A code has been sent to " + code + " " + phone);
                answer.addProperty("otp_status", "development");
                answer.addProperty("otp", codes.get(code + phone));
            } else {
                if (!r.param("otp").equals(codes.get(code + phone))) return Backend.fail("The code is not valid");
                codes.remove(code + phone);
                user.addProperty("phone_number", phone);
                user.addProperty("country_code", code);
                answer = Backend.ok("Your mobile number has been updated");
            }
            answer.addProperty("phone_number", phone);
            answer.addProperty("country_code", code);
            return answer;
        });

        b.api("uploadProfilePictureApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            byte[] image = r.files.get("user_image");
            if (image == null || image.length == 0) return Backend.fail("Please choose a picture");
            String id = text(user, "user_id");
            pictures.put(id, image);
            String url = b.url() + "images/user.jpg?user_id=" + id + "&v=" + lastKey.incrementAndGet();
            user.addProperty("user_image", url);
            JsonObject answer = Backend.ok("Your profile picture has been updated");
            answer.addProperty("image_url", url);
            return answer;
        });
        b.route("/images/user.jpg", r -> pictures.get(r.param("user_id")));

        // booking history and trip details

        b.api("bookingHistoryListApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject ride : b.rides.values())
                if (text(ride, "user_id").equals(text(user, "user_id"))
                        && (r.param("type").equals("all") || tab(ride).equals(r.param("type")))) mine.add(ride);
            mine.sort((x, y) -> Long.compare(y.get("booked_at").getAsLong(), x.get("booked_at").getAsLong()));
            JsonArray rides = new JsonArray();
            for (JsonObject ride : mine) {
                JsonObject o = new JsonObject();
                String id = text(ride, "ride_id");
                o.addProperty("ride_id", id);
                o.addProperty("category_name", category(ride));
                o.addProperty("pickup", text(ride, "pickup"));
                o.addProperty("drop", text(ride, "drop"));
                o.addProperty("invoice_src", b.url() + "images/route.png?ride_id=" + id);
                o.addProperty("cab_image", cabImage(b, ride));
                long at = ride.get("booked_at").getAsLong();
                o.addProperty("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(at)));
                o.addProperty("ride_date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(at)));
                o.addProperty("ride_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(at)));
                o.addProperty("display_status", shownStatus(ride));
                o.addProperty("ride_status", tab(ride));
                rides.add(o);
            }
            JsonObject response = new JsonObject();
            response.addProperty("total_rides", String.valueOf(rides.size()));
            response.add("rides", rides);
            return Backend.ok(response);
        });

        b.api("tripDetailsApi", r -> {
            JsonObject ride = b.ride(r);
            if (ride == null) return Backend.fail("No such delivery");
            String id = text(ride, "ride_id"), status = text(ride, "status");
            boolean completed = status.equals("completed");
            JsonObject driver = ride.has("driver") ? ride.getAsJsonObject("driver") : new JsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("invoice_src", b.url() + "images/route.png?ride_id=" + id);
            d.addProperty("ride_status", shownStatus(ride));
            d.addProperty("do_cancel_action", List.of("booked", "confirmed", "arrived").contains(status) ? "1" : "0");
            d.addProperty("do_track_action", UNDER_WAY.contains(status) ? "1" : "0");
            d.addProperty("currency", text(b.users.get(text(ride, "user_id")), "currency"));
            d.addProperty("cab_image", cabImage(b, ride));
            d.addProperty("order_po", text(ride, "order_po"));
            d.addProperty("driver_name", text(driver, "driver_name"));
            d.addProperty("driver_image", driver.has("driver_image") ? text(driver, "driver_image") : b.url() + "images/driver.png");
            d.addProperty("driver_review", driver.has("driver_review") ? text(driver, "driver_review") : "0");
            d.addProperty("cab_type", category(ride));
            long at = ride.get("booked_at").getAsLong();
            d.addProperty("ride_date", date(at));
            d.addProperty("pickup_date", ride.has("pickup_date") && !text(ride, "pickup_date").isEmpty()
                    ? text(ride, "pickup_date") + " " + text(ride, "pickup_time") : date(at));
            d.add("pickup", place(text(ride, "pickup")));
            for (String proof : new String[]{"proof_of_pickup", "proof_of_delivery"}) {
                d.add(proof, ride.has(proof) ? ride.get(proof) : new JsonArray());
                d.addProperty(proof + "_sign", text(ride, proof + "_sign"));
            }
            d.addProperty("drop_date", completed || status.equals("reached")
                    ? date(ride.has("completed_at") ? ride.get("completed_at").getAsLong() : at) : "");
            if (completed) {
                double km = Orders.distanceKm(ride.get("pickup_lat").getAsDouble(), ride.get("pickup_lng").getAsDouble(),
                        ride.get("drop_lat").getAsDouble(), ride.get("drop_lng").getAsDouble());
                double tip = ride.has("tips_amount") ? ride.get("tips_amount").getAsDouble() : 0;
                JsonArray summary = new JsonArray();
                summary.add(line("Distance", String.format(Locale.US, "%.1f km", km)));
                summary.add(line("Duration", Math.round(km / Orders.KM_PER_HOUR * 60) + " mins"));
                summary.add(line("Helpers", ride.has("no_of_helper") && !text(ride, "no_of_helper").isEmpty() ? text(ride, "no_of_helper") : "0"));
                d.add("summarylist", summary);
                JsonArray fares = new JsonArray();
                fares.add(line("Base fare", Orders.fmt(Orders.BASE_FARE)));
                fares.add(line(String.format(Locale.US, "Distance (%.1f km)", km), Orders.fmt(Orders.PER_KM * km)));
                if (tip > 0) fares.add(line("Tip", Orders.fmt(tip)));
                d.add("fare_summary", fares);
                d.addProperty("trip_cost", Orders.fmt(Orders.BASE_FARE + Orders.PER_KM * km + tip));
                d.addProperty("do_tipping", ride.has("tips_amount") ? "0" : "1");
                JsonArray equipment = new JsonArray();
                if (ride.has("special_equipment"))
                    for (JsonElement e : ride.getAsJsonArray("special_equipment")) {
                        JsonObject o = new JsonObject();
                        o.add("title", e);
                        equipment.add(o);
                    }
                d.add("special_equipment", equipment);
            }
            // No drop address: the drop is an empty list, as the app reads it.
            d.add("drop", text(ride, "drop").isEmpty() ? new JsonArray() : place(text(ride, "drop")));
            d.addProperty("cancellation_fee", ride.has("cancellation_charge") ? text(ride, "cancellation_charge") : "0");
            JsonArray info = new JsonArray();
            if (status.equals("cancelled")) {
                info.add(line("Cancelled by", ride.has("cancelled_by") ? text(ride, "cancelled_by") : "user"));
                if (ride.has("cancel_reason")) info.add(line("Reason", text(ride, "cancel_reason")));
            }
            d.add("cancellation_info", info);
            JsonObject response = new JsonObject();
            response.add("details", d);
            return Backend.ok(response);
        });

        b.api("addTipApi", r -> {
            JsonObject ride = b.ride(r);
            if (ride == null) return Backend.fail("No such delivery");
            if (!text(ride, "status").equals("completed")) return Backend.fail("You can tip once the delivery is completed");
            if (ride.has("tips_amount")) return Backend.fail("You have already tipped for this delivery");
            double amount = Orders.num(r.param("tips_amount"));
            if (amount < 1) return Backend.fail("Please enter an amount greater than 0");
            ride.addProperty("tips_amount", amount);
            return Backend.ok("Thank you! Your tip of " + Orders.fmt(amount) + " has been added");
        });

        b.api("sendMailInvoiceApi", r -> {
            JsonObject ride = b.rides.get(r.param("ride_id"));
            JsonObject user = b.user(r);
            if (ride == null || (user != null && !text(ride, "user_id").equals(text(user, "user_id"))))
                return Backend.fail("No such delivery");
            if (!text(ride, "status").equals("completed")) return Backend.fail("The invoice is ready once the delivery is completed");
            String email = r.param("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Backend.fail("Please enter a valid email");
            JsonArray mails = ride.has("invoice_mails") ? ride.getAsJsonArray("invoice_mails") : new JsonArray();
            mails.add(email);
            ride.add("invoice_mails", mails);
            return Backend.ok("The invoice has been sent to " + email);
        });

        // The route picture of a ride: the straight line from the pickup (green) to the drop (red).
        b.route("/images/route.png", r -> {
            JsonObject ride = b.rides.get(r.param("ride_id"));
            if (ride == null) return Backend.fail("No such delivery");
            int w = 320, h = 160, m = 20;
            double[] p = {ride.get("pickup_lat").getAsDouble(), ride.get("pickup_lng").getAsDouble()};
            double[] q = {ride.get("drop_lat").getAsDouble(), ride.get("drop_lng").getAsDouble()};
            double span = Math.max(Math.max(Math.abs(p[0] - q[0]), Math.abs(p[1] - q[1])), 1e-6);
            double cLat = (p[0] + q[0]) / 2, cLng = (p[1] + q[1]) / 2, scale = (h - 2 * m) / span;
            int px = (int) (w / 2 + (p[1] - cLng) * scale), py = (int) (h / 2 - (p[0] - cLat) * scale);
            int qx = (int) (w / 2 + (q[1] - cLng) * scale), qy = (int) (h / 2 - (q[0] - cLat) * scale);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xECEFF1));
            g.fillRect(0, 0, w, h);
            g.setColor(new Color(0x1565C0));
            g.setStroke(new BasicStroke(3));
            g.drawLine(px, py, qx, qy);
            g.setColor(new Color(0x2E7D32));
            g.fillOval(px - 6, py - 6, 12, 12);
            g.setColor(new Color(0xC62828));
            g.fillOval(qx - 6, qy - 6, 12, 12);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        });

        // feedback, invites, language

        b.api("sendFeedbackApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            String subject = r.param("subject").trim(), message = r.param("message").trim();
            if (subject.isEmpty()) return Backend.fail("Please enter a subject");
            if (message.isEmpty()) return Backend.fail("Please enter a message");
            JsonObject feedback = new JsonObject();
            feedback.addProperty("user_type", r.param("user_type"));
            feedback.addProperty("subject", subject);
            feedback.addProperty("message", message);
            if (!user.has("feedback")) user.add("feedback", new JsonArray());
            user.getAsJsonArray("feedback").add(feedback);
            JsonObject response = new JsonObject();
            response.addProperty("message", "Thank you for your feedback");
            return Backend.ok(response);
        });

        b.api("invitesGetApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            String code = text(user, "referal_code"), currency = text(user, "currency");
            String reward = currency + " " + Orders.fmt(REFERRAL_REWARD);
            JsonObject response = new JsonObject();
            response.addProperty("referral_code", code);
            response.addProperty("currency", currency);
            response.addProperty("title", "Invite friends and earn " + reward);
            response.addProperty("description", "Your friend gets " + reward + " off the first delivery, and you get "
                    + reward + " when it is completed.");
            response.addProperty("subject", text(user, "user_name") + " invites you to Ellavel");
            response.addProperty("message", "Use my code " + code + " when you sign up and get " + reward + " off your first delivery.");
            return Backend.ok(response);
        });

        b.api("updateLanguageApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            String lang = r.param("lang_code");
            if (!List.of(LANGUAGES).contains(lang)) return Backend.fail("This language is not available");
            user.addProperty("lang_code", lang);
            return Backend.ok(lang.equals("es") ? "Idioma actualizado" : "Language updated");
        });

        // promo codes

        b.api("promocodeGetApi", r -> {
            if (b.user(r) == null) return Backend.fail("Unknown user");
            JsonArray list = new JsonArray();
            promos.values().stream().filter(p -> !expired(p))
                    .sorted((x, y) -> text(x, "promo_id").compareTo(text(y, "promo_id"))).forEach(list::add);
            if (list.size() == 0) return Backend.fail("No promotions right now");
            JsonObject response = new JsonObject();
            response.add("promo_codes", list);
            return Backend.ok(response);
        });

        // Status "1" applies the code; "2": it was already applied.
        b.api("promocodeAddApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            String typed = r.param("promo_code").trim();
            if (typed.isEmpty()) return Backend.fail("Please enter a promo code");
            JsonObject promo = promos.values().stream().filter(p -> text(p, "promo_code").equalsIgnoreCase(typed)).findFirst().orElse(null);
            if (promo == null) return Backend.fail("This promo code is not valid");
            if (expired(promo)) return Backend.fail("This promo code has expired");
            boolean again = user.has("applied_promo") && text(user.getAsJsonObject("applied_promo"), "promo_id").equals(text(promo, "promo_id"));
            user.add("applied_promo", promo.deepCopy());
            JsonObject response = promo.deepCopy();
            response.addProperty("currency_code", text(user, "currency"));
            response.addProperty("message", again ? "This promo code is already applied" : "Promo code applied");
            JsonObject answer = Backend.ok(response);
            if (again) answer.addProperty("status", "2");
            return answer;
        });

        // saved places

        b.api("retrieveFavouritesListApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            JsonArray list = favourites(user);
            if (list.size() == 0) return Backend.fail("No saved places yet");
            JsonObject response = new JsonObject();
            response.addProperty("total_count", list.size());
            response.add("locations", list);
            return Backend.ok(response);
        });

        b.api("saveFavouritesListApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            JsonObject place = new JsonObject();
            place.addProperty("location_key", "fav" + lastKey.incrementAndGet());
            String refusal = fillPlace(place, r, favourites(user));
            if (refusal != null) return Backend.fail(refusal);
            favourites(user).add(place);
            return message("Saved place added");
        });

        b.api("editFavouritesListApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            JsonObject place = favourite(user, r.param("location_key"));
            if (place == null) return Backend.fail("No such saved place");
            String refusal = fillPlace(place, r, favourites(user));
            if (refusal != null) return Backend.fail(refusal);
            return message("Saved place updated");
        });

        b.api("removeFavouritesListApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            JsonObject place = favourite(user, r.param("location_key"));
            if (place == null) return Backend.fail("No such saved place");
            favourites(user).remove(place);
            return Backend.ok("Saved place removed");
        });
    }


    /** The history tab a ride is under: upcoming until it is completed or cancelled. */
    private static String tab(JsonObject ride) {
        String status = text(ride, "status");
        return status.equals("completed") || status.equals("cancelled") ? status : "upcoming";
    }

    /** The status as the app names it: "Booked" ... "Onride" (begun) ... "Cancelled". */
    private static String shownStatus(JsonObject ride) {
        String status = text(ride, "status");
        return status.equals("begun") ? "Onride" : Character.toUpperCase(status.charAt(0)) + status.substring(1);
    }

    private static String category(JsonObject ride) {
        String category = ride.has("driver") ? text(ride.getAsJsonObject("driver"), "cab_type") : text(ride, "category");
        return category.isEmpty() ? "Van" : Character.toUpperCase(category.charAt(0)) + category.substring(1);
    }

    private static String cabImage(Backend b, JsonObject ride) {
        JsonObject driver = ride.has("driver") ? ride.getAsJsonObject("driver") : new JsonObject();
        return driver.has("cab_image") ? text(driver, "cab_image") : b.url() + "images/car.png";
    }

    private static String date(long at) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(at));
    }

    private static JsonObject place(String location) {
        JsonObject o = new JsonObject();
        o.addProperty("location", location);
        return o;
    }

    private static JsonObject line(String title, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("value", value);
        return o;
    }

    private static boolean expired(JsonObject promo) {
        return text(promo, "expiry_date").compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) < 0;
    }

    private static JsonArray favourites(JsonObject user) {
        if (!user.has("favourites")) user.add("favourites", new JsonArray());
        return user.getAsJsonArray("favourites");
    }

    private static JsonObject favourite(JsonObject user, String key) {
        for (JsonElement e : favourites(user))
            if (text(e.getAsJsonObject(), "location_key").equals(key)) return e.getAsJsonObject();
        return null;
    }

    /** Sets a saved place from the request; the reason it is refused, or null. */
    private static String fillPlace(JsonObject place, Backend.Request r, JsonArray others) {
        String title = r.param("title").trim(), address = r.param("address").trim();
        if (title.isEmpty()) return "Please enter a title";
        if (address.isEmpty()) return "Please choose an address";
        double lat, lng;
        try {
            lat = Double.parseDouble(r.param("latitude"));
            lng = Double.parseDouble(r.param("longitude"));
        } catch (NumberFormatException e) {
            return "Please choose an address";
        }
        for (JsonElement e : others)
            if (e != place && text(e.getAsJsonObject(), "title").equalsIgnoreCase(title)) return "This title is already saved";
        place.addProperty("title", title);
        place.addProperty("address", address);
        place.addProperty("latitude", lat);
        place.addProperty("longitude", lng);
        return null;
    }

    /** A success the favourites screens read from "message". */
    private static JsonObject message(String text) {
        JsonObject o = Backend.ok(text);
        o.addProperty("message", text);
        return o;
    }

}
