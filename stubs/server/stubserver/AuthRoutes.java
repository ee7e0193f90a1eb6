/*
 * Stand-in for the app's web server, auth area: the app's settings and onboarding pages (app_settings
 * in seed.json), login, register, the bearer token, the e-mail and phone code checks, the password reset mail,
 * and the plain pages the login screens link to (terms, privacy, reset page, the reference image).
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

final class AuthRoutes {
    private AuthRoutes() {
    }

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Store store = s.store;

        // The app's settings; the onboarding images and the app's own pages get full addresses.
        s.onPrefix(Utility.URL_AUTH, r -> {
            JSONObject app = store.find("app_settings", "app_view_uid", r.rest);
            if (app == null) return StubServer.fail("App not found: " + r.rest);
            JSONObject data = new JSONObject(app.toString());
            JSONArray onboards = data.optJSONArray("onboards");
            for (int i = 0; onboards != null && i < onboards.length(); i++) {
                JSONObject o = onboards.getJSONObject(i);
                if (!o.isNull("image")) o.put("image", Utility.URL_REFERENCE + o.getString("image"));
            }
            if (!data.has("url_term")) data.put("url_term", Utility.URL_TERM);
            if (!data.has("url_privacy")) data.put("url_privacy", Utility.URL_PRIVACY);
            if (!data.has("url_forgot_password")) data.put("url_forgot_password", Utility.URL_FORGOT_PASSWORD);
            return StubServer.ok(data);
        });

        s.on(Utility.URL_LOGIN, r -> {
            String name = r.param("username", "");
            JSONObject user = store.find("users", "username", name);
            if (user == null && !name.isEmpty()) user = store.find("users", "email", name);
            if (user == null || !user.optString("password").equals(r.param("password"))) {
                return error("Wrong username or password");
            }
            deviceOf(user, r);
            return session(store, user);
        });

        s.on(Utility.URL_REGISTER, r -> {
            String username = r.param("username", "").trim(), email = r.param("email", "").trim();
            String password = r.param("password", ""), ref = r.param("ref", "").trim();
            if (email.isEmpty() || password.isEmpty()) return error("Email and password are required");
            if (!username.isEmpty() && store.find("users", "username", username) != null) {
                return error("Username " + username + " is already registered");
            }
            if (store.find("users", "email", email) != null) return error("Email " + email + " is already registered");
            JSONObject referrer = null;
            if (!ref.isEmpty()) {
                referrer = store.find("users", "username", ref);
                if (referrer == null) return error("Referral code " + ref + " not found");
            }
            int id = store.nextId();
            JSONObject user = new JSONObject().put("id", id).put("view_uid", "u-" + id)
                    .put("username", username.isEmpty() ? email : username).put("password", password)
                    .put("email", email).put("name", r.param("name", "")).put("phone", r.param("phone", ""))
                    .put("balance", 0)
                    .put("referred_by", referrer == null ? JSONObject.NULL : referrer.get("id"))
                    .put("partner_status", 0).put("driver_status", 0).put("admin_status", 0)
                    .put("verified_email", 0).put("verified_phone", 0).put("email_code", code());
            deviceOf(user, r);
            store.list("users").put(user);
            JSONObject app = store.find("app_settings", "app_view_uid", r.param("app_view_uid", ""));
            return session(store, user).put("need_validate_email", app != null && app.optInt("need_validate_email") == 1);
        });

        // The REST endpoints' token for the session that login or register handed out.
        s.on(Utility.URL_AUTH_BEARER, r -> {
            if (r.user == null) return error("Session not valid, please log in again");
            return new JSONObject().put("error", false).put("bearer_token", store.login(r.user));
        });

        // The code last "mailed" (the user's email_code) confirms the e-mail.
        s.on(Utility.URL_VERIFY_EMAIL_CODE, r -> {
            if (r.user == null) return error("Session not valid, please log in again");
            if (!r.user.optString("email_code").equals(r.param("code", "").trim())) return error("Wrong code");
            r.user.put("verified_email", 1);
            return new JSONObject().put("error", false).put("message", "Email verified");
        });

        // A code "sent" to the user's phone (phone_code), which the code check then confirms.
        s.on(Utility.BASE_URL + "/auth/verify_phone", r -> {
            if (r.user == null) return error("Session not valid, please log in again");
            if (r.user.optString("phone").isEmpty()) return error("Add a phone number to your profile first");
            r.user.put("phone_code", code());
            return new JSONObject().put("error", false).put("message", "We sent a code to " + r.user.getString("phone"));
        });

        s.on(Utility.BASE_URL + "/auth/verify_phone_code", r -> {
            if (r.user == null) return error("Session not valid, please log in again");
            if (!r.user.has("phone_code") || !r.user.getString("phone_code").equals(r.param("code", "").trim())) return error("Wrong code");
            r.user.put("verified_phone", 1).remove("phone_code");
            return new JSONObject().put("error", false).put("message", "Phone number verified");
        });

        // A reset mail is recorded in password_resets.
        s.on(Utility.URL_AUTH_FORGOT_PASSWORD, r -> {
            String email = r.param("email", "").trim();
            JSONObject user = store.find("users", "email", email);
            if (user == null) return error("Email " + email + " is not registered");
            store.list("password_resets").put(new JSONObject().put("user_id", user.get("id")).put("email", email));
            return new JSONObject().put("error", false).put("message", "We sent the reset instructions to " + email);
        });

        s.on(Utility.URL_SERVER_TERM, r -> StubServer.html("Terms of service", "<p>Terms of the Siantar service.</p>"));
        s.on(Utility.URL_SERVER_POLICY, r -> StubServer.html("Privacy policy", "<p>How the Siantar service handles your data.</p>"));
        s.on(Utility.URL_TERM, r -> StubServer.html("Terms of use", "<p>Terms of this app.</p>"));
        s.on(Utility.URL_PRIVACY, r -> StubServer.html("Privacy", "<p>Privacy of this app.</p>"));
        s.on(Utility.URL_FORGOT_PASSWORD, r -> StubServer.html("Reset password", "<form><input name=\"email\"></form>"));
        s.onPrefix(Utility.URL_REFERENCE, r -> StubServer.png());
    }

    /** A new six-digit code, as the e-mail and phone checks "send" it. */
    static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", true).put("error_message", message).put("message", message);
    }

    /** A new session: the token and the user's view uid, as login and register answer. */
    private static JSONObject session(Store store, JSONObject user) throws JSONException {
        return new JSONObject().put("error", false).put("token", store.login(user)).put("view_uid", user.get("view_uid"));
    }

    /** The push token and device id that login and register send, kept for later pushes. */
    private static void deviceOf(JSONObject user, StubServer.Request r) throws JSONException {
        if (r.param("firebase_token") != null) user.put("firebase_token", r.param("firebase_token"));
        if (r.param("imei") != null) user.put("imei", r.param("imei"));
    }
}
