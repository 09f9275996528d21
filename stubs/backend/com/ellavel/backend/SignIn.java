// Part of the backend stand-in (see Backend.java): the start and sign-in. Answers app info (the
// "info" config object, whose values a test can change), a user's location and presence, one-time
// codes (issued per number and handed back with otp_status "development"; a number the app reports
// for too many wrong codes is refused codes for a while), sign-in by phone number with the code
// issued for it (used up by the sign-in) or by Facebook id, registration, sign-out, and Facebook
// Graph's "me" for the access tokens of the accounts it knows.
// A request that names a user the backend does not know gets "is_dead".
package com.ellavel.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SignIn {

    /** How long a number stays blocked after the app reports too many wrong codes. */
    static final long BLOCK_MINUTES = 60;

    private static final Map<Backend, SignIn> byBackend = Collections.synchronizedMap(new WeakHashMap<>());

    /** The app-info "info" object, sent to every start; a test may change its values. */
    public final JsonObject info = new JsonObject();
    /** Facebook accounts by access token, each {id, name, email}; a test adds them. */
    public final Map<String, JsonObject> facebookAccounts = new ConcurrentHashMap<>();
    /** The last one-time code issued per number ("+1" + "5550100"). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Blocked numbers, with the time (ms) the block ends. */
    private final Map<String, Long> blockedUntil = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static SignIn of(Backend backend) {
        return byBackend.get(backend);
    }

    public static void register(Backend b) {
        SignIn s = new SignIn();
        byBackend.put(b, s);
        s.defaults(b);

        b.api("appInfoApi", r -> {
            JsonObject user = b.user(r);
            if (user == null && !r.param("id").isEmpty()) return dead();
            JsonObject info = s.info.deepCopy();
            // A known user gets their own language and picture; a phone with nobody signed in keeps the
            // language it asks in.
            if (user != null) {
                info.addProperty("lang_code", user.get("lang_code").getAsString());
                info.addProperty("user_image", Backend.text(user, "user_image"));
            } else if (!r.header("applanguage").isEmpty()) info.addProperty("lang_code", r.header("applanguage"));
            JsonObject response = new JsonObject();
            response.add("info", info);
            return Backend.ok(response);
        });
        b.api("updateUserLocationApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return dead();
            user.addProperty("latitude", Double.parseDouble(r.param("latitude")));
            user.addProperty("longitude", Double.parseDouble(r.param("longitude")));
            return Backend.ok("Location updated");
        });
        b.api("appAvailabilityStatusApi", r -> {
            JsonObject user = b.user(r);
            if (user == null) return r.param("id").isEmpty() ? Backend.ok("No user signed in") : dead();
            user.addProperty("availability", r.param("mode"));
            return Backend.ok("You are " + r.param("mode"));
        });

        b.api("resendOtpApi", r -> {
            String number = r.param("mobile_number");
            if (number.isEmpty()) return Backend.fail("Mobile number is required");
            String key = r.param("dail_code") + number;
            Long until = s.blockedUntil.get(key);
            if (until != null && until > System.currentTimeMillis())
                return Backend.fail("This number is blocked after too many wrong codes. Try again in "
                        + ((until - System.currentTimeMillis()) / 60000 + 1) + " mins");
            String code = String.format("%06d", s.random.nextInt(1000000));
            s.codes.put(key, code);
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.addProperty("message", "A code was sent to " + r.param("dail_code") + " " + number);
            o.addProperty("otp_status", "development");
            o.addProperty("otp", code);
            o.addProperty("action", b.userByPhone(r.param("dail_code"), number) != null ? "login" : "register");
            return o;
        });
        b.api("otpBlockUpdateApi", r -> {
            String key = r.param("dial_code") + r.param("mobile_number");
            s.codes.remove(key);
            s.blockedUntil.put(key, System.currentTimeMillis() + BLOCK_MINUTES * 60000);
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.addProperty("message", "Too many wrong codes: this number is blocked for " + BLOCK_MINUTES + " mins");
            return o;
        });

        b.api("loginUserApi", r -> {
            JsonObject user = b.userByPhone(r.param("country_code"), r.param("phone_number"));
            if (user == null) return Backend.fail("No account has this mobile number");
            if (!s.codes.remove(r.param("country_code") + r.param("phone_number"), r.param("otp")))
                return Backend.fail("The code is not valid");
            return signedIn(user, r);
        });
        b.api("getSocialValidateApi", r -> {
            String mediaId = r.param("media_id");
            if (mediaId.isEmpty()) return Backend.fail("Facebook id is missing");
            for (JsonObject user : b.users.values())
                if (user.has("media_id") && user.get("media_id").getAsString().equals(mediaId))
                    return signedIn(user, r);
            JsonObject o = new JsonObject();
            o.addProperty("status", "2");
            o.addProperty("message", "Register your mobile number");
            return o;
        });
        b.api("submitOtpApi", r -> register(b, r));
        b.api("loginSocialApi", r -> {
            if (r.param("media_id").isEmpty()) return Backend.fail("Facebook id is missing");
            return register(b, r);
        });
        b.api("signOutApi", r -> {
            JsonObject user = b.user(r);
            if (user != null) user.addProperty("signed_in", false);
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.addProperty("response", "Signed out");
            return o;
        });

        // Facebook Graph: GET /me?fields=...&access_token=...
        b.route("/me", r -> {
            JsonObject account = s.facebookAccounts.get(r.param("access_token"));
            if (account == null) {
                JsonObject error = new JsonObject();
                error.addProperty("message", "Invalid OAuth access token.");
                error.addProperty("type", "OAuthException");
                error.addProperty("code", 190);
                JsonObject o = new JsonObject();
                o.add("error", error);
                return o;
            }
            JsonObject me = new JsonObject();
            for (String field : r.param("fields").split(","))
                if (account.has(field)) me.add(field, account.get(field));
            me.add("id", account.get("id"));
            return me;
        });
    }

    /** Creates the account a registration names (with its Facebook id for loginSocialApi). */
    private static JsonObject register(Backend b, Backend.Request r) {
        String phone = r.param("phone_number");
        String countryCode = r.param("country_code");
        if (phone.isEmpty()) return Backend.fail("Mobile number is required");
        if (b.userByPhone(countryCode, phone) != null) return Backend.fail("This mobile number is already registered");
        String referral = r.param("referal_code");
        if (!referral.isEmpty() && b.users.values().stream().noneMatch(u -> u.get("referal_code").getAsString().equals(referral)))
            return Backend.fail("Invalid referral code");
        JsonObject user = b.newUser(phone, countryCode, r.param("first_name"), r.param("last_name"), r.param("email"));
        if (!r.param("media_id").isEmpty()) user.addProperty("media_id", r.param("media_id"));
        if (!referral.isEmpty()) user.addProperty("referred_by", referral);
        return signedIn(user, r);
    }

    /** The sign-in answer: the account's fields at the top level, with status "1". */
    private static JsonObject signedIn(JsonObject user, Backend.Request r) {
        user.addProperty("signed_in", true);
        user.addProperty("gcm_id", r.param("gcm_id"));
        JsonObject o = user.deepCopy();
        o.addProperty("status", "1");
        return o;
    }

    private static JsonObject dead() {
        JsonObject o = Backend.fail("Your session has expired");
        o.addProperty("is_dead", "Yes");
        return o;
    }

    private void defaults(Backend b) {
        String url = b.url();
        info.addProperty("site_mode", "production");
        info.addProperty("site_mode_string", "The service is under maintenance");
        info.addProperty("site_contact_mail", "support@ellavel.example");
        info.addProperty("site_contact_address", "1 Main Street");
        info.addProperty("customer_service_number", "+15550000");
        info.addProperty("site_url", url);
        info.addProperty("xmpp_host_url", "127.0.0.1");
        info.addProperty("xmpp_host_name", "localhost");
        info.addProperty("app_identity_name", "ellavel-user");
        info.addProperty("lang_code", "en");
        info.addProperty("selected_Category", "1");
        info.addProperty("facebook_id", "ellavel-facebook-app");
        info.addProperty("s3_bucket_name", "ellavel-user");
        info.addProperty("s3_access_key", "local");
        info.addProperty("s3_secret_key", "local");
        info.addProperty("user_image", "");
        info.addProperty("user_term_condition", url + "terms-and-conditions");
        info.addProperty("user_privacy_poilcy", url + "privacy-policy");
        info.addProperty("android_google_map_key", "local");
        info.addProperty("longest_side", "108");
        info.addProperty("girth", "165");
        info.addProperty("weight", "150");
        info.addProperty("area_unit", "inches");
        info.addProperty("weight_unit", "lbs");
        info.addProperty("maximum_item", "10");
        info.addProperty("maximum_room", "10");
        info.addProperty("card", "1");
        info.addProperty("paypal", "1");
        info.addProperty("maximum_balloon", "10");
        info.addProperty("balloon_enable", "1");
        info.addProperty("user_version_code", "1.0");
    }
}
