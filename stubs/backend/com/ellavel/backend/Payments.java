// Part of the backend stand-in (see Backend.java): payment methods, waiting for a driver and cancelling.
// Answers paymentlistApi, paymentMethodUpdateApi, paymentMethodUpdateTripApi, paymentCardAddApi,
// paymentCardDeleteApi, paymentPaypalDeleteApi, checkBrainTreeAccountApi, connectBrainTreeApi,
// retryTripApi, cancelTripApi, cancelReasonsListApi and submitCancelReasonApi. A user's cards (number
// masked, type from the number, one plain picture served per type) are kept in the account's
// "payment_cards", a linked PayPal account in "paypal_account" and the default method in
// "default_payment"; they are listed as the start-up
// config's card and paypal flags (SignIn's info) offer them. A ride's method, retries and cancellation
// are kept on the ride. Braintree is billing: the stand-in hands out client tokens but vaults no
// nonce, so linking PayPal is always refused (unpaid), as the drop-in stand-in never pays.
package com.ellavel.backend;

import static com.ellavel.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Payments {

    /** The cancel reasons riders choose from: id, text, whether the cancellation fee applies, whether it asks for a note. */
    private static final String[][] REASONS = {
            {"1", "Driver is taking too long", "No", "No"},
            {"2", "I changed my plans", "Yes", "No"},
            {"3", "I booked by mistake", "Yes", "No"},
            {"4", "Other", "Yes", "Yes"},
    };
    /** Fee once a driver is on the way, in the rider's currency. */
    private static final String CANCELLATION_AMOUNT = "5.00";

    /** The picture of each payment type the list names (images/payment/<type>.png): one plain colour each. */
    private static final Map<String, Color> PICTURES = Map.of("visa.png", new Color(0x1A1F71), "mastercard.png",
            new Color(0xEB001B), "amex.png", new Color(0x2E77BC), "discover.png", new Color(0xFF6000), "paypal.png", new Color(0x009CDE));

    public static void register(Backend b) {
        AtomicInteger lastCard = new AtomicInteger(0);
        b.route("/images/payment/*", r -> {
            Color color = PICTURES.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            return color == null ? null : Rides.png(color);
        });

        b.api("paymentlistApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            return Backend.ok(paymentList(b, user));
        });

        b.api("paymentMethodUpdateApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            JsonObject method = method(b, user, r.param("payment_code"), r.param("type"));
            if (method == null) return Backend.fail("No such payment method");
            setDefault(user, method);
            JsonObject answer = Backend.ok(paymentList(b, user));
            answer.addProperty("message", "Default payment method updated");
            return answer;
        });

        b.api("paymentMethodUpdateTripApi", r -> {
            JsonObject user = b.user(r);
            JsonObject ride = b.ride(r);
            if (ride == null) return Backend.fail("No such ride");
            JsonObject method = method(b, user, r.param("payment_code"), r.param("payment_type"));
            if (method == null) return Backend.fail("No such payment method");
            ride.addProperty("payment_type", method.get("type").getAsString());
            ride.addProperty("payment_code", method.get("card_id").getAsString());
            return Backend.ok("Payment method updated for this ride");
        });

        b.api("paymentCardAddApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            if (!enabled(b)[0]) return Backend.fail("Cards are not accepted");
            JsonObject info = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.param("card_info")), StandardCharsets.UTF_8)).getAsJsonObject();
            String number = text(info, "card_number").replace(" ", "");
            String type = cardType(number);
            if (!luhn(number) || type == null) return Backend.fail("Invalid card number");
            int month, year;
            try {
                month = Integer.parseInt(text(info, "exp_month"));
                year = Integer.parseInt(text(info, "exp_year"));
            } catch (NumberFormatException e) {
                return Backend.fail("Invalid expiry date");
            }
            if (year < 100) year += 2000;
            if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now())) return Backend.fail("Invalid expiry date");
            if (!text(info, "cvc_number").matches("\\d{3,4}")) return Backend.fail("Invalid CVV");

            JsonObject card = new JsonObject();
            card.addProperty("card_id", "card" + lastCard.incrementAndGet());
            card.addProperty("card_number", "**** **** **** " + number.substring(number.length() - 4));
            card.addProperty("card_type", type);
            card.addProperty("exp_month", String.format("%02d", month));
            card.addProperty("exp_year", String.valueOf(year));
            if (!user.has("payment_cards")) user.add("payment_cards", new JsonArray());
            user.getAsJsonArray("payment_cards").add(card);
            if (!user.has("default_payment")) setDefault(user, entry(b, card, "card"));
            return Backend.ok(paymentList(b, user));
        });

        b.api("paymentCardDeleteApi", r -> {
            JsonObject user = b.user(r);
            if (user == null || !user.has("payment_cards")) return Backend.fail("No such card");
            JsonArray cards = user.getAsJsonArray("payment_cards");
            for (int i = 0; i < cards.size(); i++)
                if (cards.get(i).getAsJsonObject().get("card_id").getAsString().equals(r.param("card_id"))) {
                    cards.remove(i);
                    dropDefault(b, user, r.param("card_id"));
                    return Backend.ok("Card removed");
                }
            return Backend.fail("No such card");
        });

        b.api("paymentPaypalDeleteApi", r -> {
            JsonObject user = b.user(r);
            if (user == null || !user.has("paypal_account")
                    || !user.getAsJsonObject("paypal_account").get("card_id").getAsString().equals(r.param("card_id")))
                return Backend.fail("No such PayPal account");
            user.remove("paypal_account");
            dropDefault(b, user, r.param("card_id"));
            return Backend.ok("PayPal account removed");
        });

        b.api("checkBrainTreeAccountApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            if (!enabled(b)[1]) return Backend.fail("PayPal is not accepted");
            JsonObject answer = Backend.ok("");
            // A random string stands in for the client token here. Braintree's client SDKs accept
            // only client tokens generated through a Braintree server SDK, or tokenization keys,
            // and this string is neither.
            answer.addProperty("client_token", "client-token-" + java.util.UUID.randomUUID());
            return answer;
        });

        // Billing: no drop-in ever pays here, so no nonce is vaulted and none links an account.
        b.api("connectBrainTreeApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("Unknown user");
            return Backend.fail("PayPal account not linked: unknown payment method nonce");
        });

        b.api("retryTripApi", r -> {
            JsonObject ride = b.ride(r);
            if (ride == null) return Backend.fail("No such ride");
            String status = ride.get("status").getAsString();
            if (status.equals("cancelled")) return Backend.fail("This ride has been cancelled");
            if (!status.equals("booked")) return accepted(ride);
            ride.addProperty("retry_count", ride.has("retry_count") ? ride.get("retry_count").getAsInt() + 1 : 1);
            JsonObject answer = Backend.ok(rideId(ride));
            answer.addProperty("acceptance", "no");
            return answer;
        });

        b.api("cancelTripApi", r -> {
            JsonObject ride = b.ride(r);
            if (ride == null) return Backend.fail("No such ride");
            String status = ride.get("status").getAsString();
            if (status.equals("cancelled")) return Backend.fail("This ride has been cancelled");
            if (!status.equals("booked")) return accepted(ride);
            ride.addProperty("status", "cancelled");
            ride.addProperty("cancelled_by", r.param("mode").equals("auto") ? "timeout" : "user");
            return Backend.ok(r.param("mode").equals("auto") ? "No driver accepted your booking, it has been cancelled" : "Your booking request has been cancelled");
        });

        b.api("cancelReasonsListApi", r -> {
            JsonObject user = b.user(r);
            JsonObject ride = b.ride(r);
            if (ride == null) return Backend.fail("No such ride");
            if (!cancellable(ride)) return Backend.fail("This ride can no longer be cancelled");
            JsonArray reasons = new JsonArray();
            for (String[] reason : REASONS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", reason[0]);
                o.addProperty("reason", reason[1]);
                o.addProperty("is_cancellation", reason[2]);
                o.addProperty("is_additional", reason[3]);
                reasons.add(o);
            }
            JsonObject response = new JsonObject();
            response.add("reason", reasons);
            JsonObject answer = Backend.ok(response);
            answer.addProperty("cancel_charge", charged(ride) ? "yes" : "no");
            answer.addProperty("currency_code", user.get("currency").getAsString());
            answer.addProperty("cancellation_amount", CANCELLATION_AMOUNT);
            answer.addProperty("cancel_message", "A cancellation fee of " + CANCELLATION_AMOUNT + " applies. Continue anyway?");
            return answer;
        });

        b.api("submitCancelReasonApi", r -> {
            JsonObject ride = b.ride(r);
            if (ride == null) return Backend.fail("No such ride");
            if (!cancellable(ride)) return Backend.fail("This ride can no longer be cancelled");
            String[] reason = null;
            for (String[] known : REASONS) if (known[0].equals(r.param("reason"))) reason = known;
            if (reason == null) return Backend.fail("Choose a reason");
            if (reason[3].equals("Yes") && r.param("additional_info").trim().isEmpty()) return Backend.fail("Tell us why you are cancelling");
            if (reason[2].equals("Yes") && charged(ride)) ride.addProperty("cancellation_charge", CANCELLATION_AMOUNT);
            ride.addProperty("status", "cancelled");
            ride.addProperty("cancelled_by", "user");
            ride.addProperty("cancel_reason", reason[1]);
            ride.addProperty("cancel_info", r.param("additional_info"));
            JsonObject response = new JsonObject();
            response.addProperty("message", "Your ride has been cancelled");
            return Backend.ok(response);
        });
    }

    /** The user's methods as the start-up config enables them, and the default: {payment:[..], default_method: {..} or []}. */
    private static JsonObject paymentList(Backend b, JsonObject user) {
        JsonArray payment = new JsonArray();
        boolean[] enabled = enabled(b);
        if (enabled[0] && user.has("payment_cards"))
            for (JsonElement card : user.getAsJsonArray("payment_cards")) payment.add(entry(b, card.getAsJsonObject(), "card"));
        if (enabled[1] && user.has("paypal_account")) payment.add(entry(b, user.getAsJsonObject("paypal_account"), "paypal"));
        JsonElement defaultMethod = new JsonArray();
        String defaultId = user.has("default_payment") ? user.getAsJsonObject("default_payment").get("card_id").getAsString() : "";
        for (JsonElement e : payment) {
            JsonObject o = e.getAsJsonObject();
            boolean isDefault = o.get("card_id").getAsString().equals(defaultId);
            o.addProperty("is_default", isDefault ? "1" : "0");
            if (isDefault) defaultMethod = o;
        }
        JsonObject response = new JsonObject();
        response.add("payment", payment);
        response.add("default_method", defaultMethod);
        return response;
    }

    /** One row of the list: card_id, card_number, card_type, image, is_default, type. A PayPal account shows its email. */
    private static JsonObject entry(Backend b, JsonObject stored, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("card_id", stored.get("card_id").getAsString());
        o.addProperty("card_number", type.equals("paypal") ? stored.get("email").getAsString() : stored.get("card_number").getAsString());
        o.addProperty("card_type", type.equals("paypal") ? "paypal" : stored.get("card_type").getAsString());
        o.addProperty("image", b.url() + "images/payment/" + (type.equals("paypal") ? "paypal" : stored.get("card_type").getAsString()) + ".png");
        o.addProperty("is_default", "0");
        o.addProperty("type", type);
        return o;
    }

    /** A listed method of the user with this id and type, or null. */
    private static JsonObject method(Backend b, JsonObject user, String id, String type) {
        if (user == null) return null;
        for (JsonElement e : paymentList(b, user).getAsJsonArray("payment")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("card_id").getAsString().equals(id) && o.get("type").getAsString().equals(type)) return o;
        }
        return null;
    }

    private static void setDefault(JsonObject user, JsonObject method) {
        JsonObject d = new JsonObject();
        d.addProperty("card_id", method.get("card_id").getAsString());
        d.addProperty("type", method.get("type").getAsString());
        user.add("default_payment", d);
    }

    /** After a method is removed: when it was the default, the first one left takes its place. */
    private static void dropDefault(Backend b, JsonObject user, String removedId) {
        if (!user.has("default_payment") || !user.getAsJsonObject("default_payment").get("card_id").getAsString().equals(removedId)) return;
        user.remove("default_payment");
        JsonArray left = paymentList(b, user).getAsJsonArray("payment");
        if (left.size() > 0) setDefault(user, left.get(0).getAsJsonObject());
    }

    /** The user's ride with this id, or null. */

    private static JsonObject rideId(JsonObject ride) {
        JsonObject o = new JsonObject();
        o.addProperty("ride_id", ride.get("ride_id").getAsString());
        return o;
    }

    /** A driver has taken the ride: {status 1, acceptance yes, response {ride_id}}. */
    private static JsonObject accepted(JsonObject ride) {
        JsonObject answer = Backend.ok(rideId(ride));
        answer.addProperty("acceptance", "yes");
        return answer;
    }

    /** Until the items are loaded a ride can be cancelled. */
    private static boolean cancellable(JsonObject ride) {
        String status = ride.get("status").getAsString();
        return status.equals("booked") || status.equals("confirmed") || status.equals("arrived");
    }

    /** The fee applies once a driver is on the way. */
    private static boolean charged(JsonObject ride) {
        return !ride.get("status").getAsString().equals("booked");
    }


    /** The card network from the number's leading digits, or null when none is accepted. */
    static String cardType(String number) {
        if (number.matches("4\\d{11,18}")) return "visa";
        if (number.matches("(5[1-5]\\d{2}|2(2[2-9]\\d|[3-6]\\d{2}|7[01]\\d|720))\\d{12}")) return "mastercard";
        if (number.matches("3[47]\\d{13}")) return "amex";
        if (number.matches("(6011|65\\d{2}|64[4-9]\\d)\\d{12,15}")) return "discover";
        return null;
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1 && (digit *= 2) > 9) digit -= 9;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** The start-up config's card and paypal flags ("1" = offered), as the app-info answer hands them out. */
    private static boolean[] enabled(Backend b) {
        JsonObject info = SignIn.of(b).info;
        return new boolean[]{text(info, "card").equals("1"), text(info, "paypal").equals("1")};
    }
}
