/*
 * The stand-in server's account endpoints (part of the stand-in web server, see StubServer): the
 * profile, its edit and photo, the balance, its history, top-up and withdrawal, the referred users, the
 * password, the shipment settings, the shopping history, the discussions, the driver and partner status,
 * the driver and partner registration, the reward exchange and the logouts. Data: the seed's users,
 * balance_history, referrals (and the users whose referred_by names the caller), discussions,
 * user_addresses, drivers, the app's settings (app_settings, apps, driver_settings) and the orders (read by
 * user_id).
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

final class AccountRoutes {
    private static final String NOT_LOGGED_IN = "Silakan masuk terlebih dahulu";

    private AccountRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        s.on(Utility.URL_ACCOUNT_PROFILE_NEW, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            JSONObject u = r.user, settings = settings(st, r);
            JSONObject driver = st.find("drivers", "view_uid", u.get("view_uid"));
            int finished = 0;
            JSONArray orders = st.list("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (u.get("view_uid").equals(o.opt("driver_view_uid")) && o.optInt("status") == DriverRoutes.STATUS_DONE) finished++;
            }
            JSONObject data = new JSONObject()
                    .put("username", u.get("username")).put("name", u.get("name")).put("email", u.get("email"))
                    .put("photo", u.opt("photo") == null ? JSONObject.NULL : u.get("photo"))
                    .put("currency", app(st, r).opt("currency")).put("balance", u.optLong("balance"))
                    .put("balance_flag", 1).put("balance_customer_flag", 1)
                    .put("verified_email", u.optInt("verified_email", 1)).put("need_verified_email", settings.optInt("need_validate_email"))
                    .put("verified_phone", u.optInt("verified_phone", 1)).put("need_verified_phone", settings.optInt("need_validate_phone"))
                    .put("customer_points_flag", u.optInt("customer_points_flag")).put("customer_points", u.optLong("customer_points"))
                    .put("driver_status", u.optInt("driver_status")).put("driver_order_finish", finished)
                    .put("driver_points_flag", driver == null ? 0 : 1).put("driver_points", driver == null ? 0 : driver.optInt("driver_point"))
                    .put("infos", new JSONObject().put("referral_flag", settings.getJSONObject("appmeta").opt("referral_flag")));
            return StubServer.ok(data);
        });

        s.on(Utility.URL_ACCOUNT_PROFILE_VIEW, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            JSONObject u = r.user;
            return StubServer.ok().put("account", new JSONObject()
                    .put("name", u.get("name")).put("email", u.get("email")).put("username", u.get("username"))
                    .put("phone", u.opt("phone")).put("change_username", 0)
                    .put("photo", u.opt("photo") == null ? JSONObject.NULL : u.get("photo")));
        });

        s.on(Utility.URL_ACCOUNT_PROFILE_UPDATE, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            String name = r.param("name", "").trim();
            String username = r.param("username", "").trim();
            String phone = r.param("phone", "").trim();
            if (name.length() < 3 || username.length() < 3) return StubServer.fail("Nama dan username minimal 3 karakter");
            if (!phone.isEmpty() && !phone.matches("\\+?[0-9]{8,15}")) return StubServer.fail("Nomor telepon tidak valid");
            JSONObject other = st.find("users", "username", username);
            if (other != null && other != r.user) return StubServer.fail("Username sudah dipakai");
            r.user.put("name", name).put("username", username).put("phone", phone);
            return StubServer.ok().put("account", new JSONObject()
                    .put("view_uid", r.user.get("view_uid")).put("name", name));
        });

        s.on(Utility.URL_APP_CHANGE_EMAIL, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            String email = r.param("email", "").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return StubServer.fail("Email tidak valid");
            JSONObject other = st.find("users", "email", email);
            if (other != null && other != r.user) return StubServer.fail("Email sudah dipakai");
            JSONObject settings = settings(st, r);
            boolean ask = settings.optInt("need_validate_email") == 1 && settings.optInt("verified_email_type") == 1;
            r.user.put("email", email).put("verified_email", 0).put("email_code", AuthRoutes.code());
            return StubServer.ok().put("message", new JSONObject().put("is_verified", ask ? 1 : 0));
        });

        // The code mailed to the changed address (the user's email_code) confirms it.
        s.on(Utility.URL_APP_CHANGE_EMAIL + "/verify", r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            if (!r.user.optString("email_code").equals(r.param("code", "").trim())) return StubServer.fail("Kode salah");
            r.user.put("verified_email", 1);
            return StubServer.ok().put("message", "Email " + r.user.getString("email") + " terverifikasi");
        });

        s.on(Utility.URL_ACCOUNT_PROFILE_UPLOAD_PHOTO, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(r.param("image", ""));
            } catch (IllegalArgumentException e) {
                return StubServer.fail("Gambar tidak valid");
            }
            if (image.length == 0) return StubServer.fail("Gambar tidak valid");
            boolean png = "png".equalsIgnoreCase(r.param("image_type"));
            String name = r.user.getString("view_uid") + "-" + st.nextId() + (png ? ".png" : ".jpg");
            st.list("user_photos").put(new JSONObject().put("name", name)
                    .put("data", Base64.getEncoder().encodeToString(image)));
            r.user.put("photo", name);
            return StubServer.ok().put("photo", name);
        });

        // A user's photo: the uploaded one, else the placeholder.
        s.onPrefix(Utility.URL_USER_PHOTO, r -> {
            JSONObject photo = st.find("user_photos", "name", r.rest);
            if (photo == null) return StubServer.png();
            return new StubServer.Page(r.rest.endsWith(".png") ? "image/png" : "image/jpeg",
                    Base64.getDecoder().decode(photo.getString("data")));
        });

        s.on(Utility.URL_VERIFY_EMAIL, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            r.user.put("email_code", AuthRoutes.code());
            return StubServer.ok().put("message", "Email verifikasi dikirim ke " + r.user.getString("email"))
                    .put("verified_email_type", settings(st, r).optInt("verified_email_type"));
        });

        s.on(Utility.URL_LOGOUT, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            JSONArray sessions = st.list("sessions");
            String bearer = r.headers.getOrDefault("authorization", "").replace("Bearer ", "").trim();
            for (int i = sessions.length() - 1; i >= 0; i--) {
                String token = sessions.getJSONObject(i).getString("token");
                if (token.equals(r.param("token")) || token.equals(bearer)) sessions.remove(i);
            }
            return StubServer.ok();
        });

        s.on(Utility.URL_LOGOUT_ALL, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            JSONArray sessions = st.list("sessions");
            for (int i = sessions.length() - 1; i >= 0; i--) {
                if (sessions.getJSONObject(i).get("user_id").equals(r.user.get("id"))) sessions.remove(i);
            }
            return StubServer.ok();
        });

        s.on(Utility.URL_ACCOUNT_BALANCE_VIEW, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            JSONArray rows = new JSONArray();
            JSONArray all = st.list("balance_history");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject b = all.getJSONObject(i);
                if (b.get("user_id").equals(r.user.get("id"))) rows.put(b);
            }
            JSONObject app = app(st, r);
            return StubServer.ok().put("balance", rows).put("profile", new JSONObject()
                    .put("app_name", app.opt("name")).put("app_icon", app.opt("icon")).put("currency", app.opt("currency"))
                    .put("balance_total", r.user.optLong("balance")));
        });

        // A top-up is an order to pay by bank transfer (the store's first type with a bank account);
        // its confirmed payment raises the balance (OrderRoutes).
        s.on(Utility.URL_ACCOUNT_BALANCE_TOPUP, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            long amount = r.intParam("amount", 0);
            if (amount <= 0) return StubServer.fail("Jumlah top up tidak valid");
            JSONObject pay = null;
            JSONArray types = st.list("payment_types");
            for (int i = 0; pay == null && i < types.length(); i++) if (types.getJSONObject(i).has("bca_account_number")) pay = types.getJSONObject(i);
            JSONObject o = OrderRoutes.newOrder(st, r.user, 4).put("topup", 1).put("app_view_uid", r.param("app_view_uid", ""))
                    .put("partner_view_uid", "").put("total", amount).put("subtotal", amount).put("shipping", 0).put("currency", "Rp")
                    .put("items", new JSONArray().put(new JSONObject().put("item", "topup").put("title", "Top up saldo").put("qty", 1).put("price", amount)));
            OrderRoutes.pay(st, r.user, o, pay);
            st.list("orders").put(o);
            return StubServer.ok().put("order", new JSONObject().put("unique_id", o.get("unique_id")));
        });

        s.on(Utility.URL_ACCOUNT_BALANCE_WITHDRAW, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            long amount = r.intParam("amount", 0);
            if (amount <= 0 || amount > r.user.optLong("balance")) return StubServer.fail("Saldo tidak cukup");
            changeBalance(st, r.user, -amount, "Tarik saldo ke " + r.param("bank_name", "") + " " + r.param("bank_account_number", ""), 2);
            return StubServer.ok().put("message", "Penarikan saldo diproses");
        });

        s.on(Utility.URL_LIST_REFERRAL, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            JSONArray rows = new JSONArray();
            JSONArray all = st.list("referrals");
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (a.get("referrer_id").equals(r.user.get("id"))) rows.put(a);
            }
            JSONArray users = st.list("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (r.user.get("id").equals(u.opt("referred_by"))) rows.put(new JSONObject().put("view_uid", u.get("view_uid"))
                        .put("username", u.get("username")).put("name", u.get("name")).put("photo", u.opt("photo")));
            }
            return StubServer.ok(rows);
        });

        s.on(Utility.URL_ACCOUNT_SETTING_PASSWORD_VIEW, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            int updated = r.user.optString("password", "").isEmpty() ? 0 : 1;
            return StubServer.ok().put("user_password", new JSONObject().put("updated", updated));
        });

        s.on(Utility.URL_ACCOUNT_SETTING_PASSWORD_UPDATE, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            String current = r.user.optString("password", "");
            if (!current.isEmpty() && !current.equals(r.param("old_password"))) return StubServer.fail("Password lama salah");
            String password = r.param("new_password", "");
            if (password.length() < 6) return StubServer.fail("Password minimal 6 karakter");
            r.user.put("password", password);
            return StubServer.ok().put("message", "Password diubah");
        });

        s.on(Utility.URL_ACCOUNT_SETTING_SHIPMENT_VIEW, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            JSONObject a = userAddress(st, r.user);
            return StubServer.ok().put("user_address", a.put("subscribe", a.optInt("subscribe")));
        });

        s.on(Utility.URL_ACCOUNT_SETTING_SHIPMENT_UPDATE, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            String error = saveAddress(st, r);
            if (error != null) return StubServer.fail(error);
            JSONObject saved = st.find("user_addresses", "user_id", r.user.get("id"));
            saved.put("subscribe", "1".equals(r.param("subscribe")) ? 1 : 0);
            if (r.param("language") != null) r.user.put("language", r.param("language"));
            return StubServer.ok();
        });

        s.on(Utility.URL_ACCOUNT_SHOPPING_VIEW, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            JSONArray rows = new JSONArray();
            JSONArray all = st.list("orders");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject o = all.getJSONObject(i);
                if (!String.valueOf(o.opt("user_id")).equals(String.valueOf(r.user.get("id")))) continue;
                rows.put(new JSONObject()
                        .put("unique_id", o.get("unique_id")).put("order_no", o.get("order_no"))
                        .put("creation_date", o.opt("creation_date"))
                        .put("supplier_icon", o.has("supplier_icon") ? o.get("supplier_icon") : "siantar.png")
                        .put("order_status", o.optInt("status"))
                        .put("currency", o.has("currency") ? o.get("currency") : "Rp")
                        .put("total_price", o.optLong("total")));
            }
            return StubServer.ok().put("order", rows);
        });

        s.on(Utility.URL_ACCOUNT_DISCUSSION_VIEW, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            JSONArray rows = new JSONArray();
            JSONArray all = st.list("discussions");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject d = all.getJSONObject(i);
                if (!d.get("user_id").equals(r.user.get("id"))) continue;
                JSONObject item = st.find("items", "view_uid", d.get("list_view_uid"));
                rows.put(new JSONObject(d.toString())
                        .put("name", r.user.get("name")).put("photo", r.user.opt("photo"))
                        .put("list_name", item == null ? JSONObject.NULL : item.get("title"))
                        .put("list_image", item == null ? JSONObject.NULL : item.getJSONArray("images").opt(0)));
            }
            return StubServer.ok().put("discussion", rows);
        });

        s.on(Utility.URL_APP_VIEW_DRIVER, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            return StubServer.ok().put("app", new JSONObject()
                    .put("driver_flag", 1).put("driver_status", r.user.optInt("driver_status"))
                    .put("partner_flag", 1).put("partner_all_flag", settings(st, r).optInt("partner_all_flag"))
                    .put("partner_status", r.user.optInt("partner_status")));
        });

        s.on(Utility.URL_ACCOUNT_DRIVER_CANCEL, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            if (r.user.optInt("driver_status") != 2) return StubServer.fail("Bukan driver aktif");
            r.user.put("driver_status", 0);
            return StubServer.ok().put("message", "Pendaftaran driver dibatalkan");
        });

        s.on(Utility.URL_ACCOUNT_PARTNER_CANCEL, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            if (r.user.optInt("partner_status") != 2) return StubServer.fail("Bukan mitra aktif");
            r.user.put("partner_status", 0);
            return StubServer.ok().put("message", "Kemitraan dibatalkan");
        });

        // The plate, model and types become the user's driver record; the driver settings say whether
        // an admin approves first (status 1, pending) or the driver is active at once (status 2).
        s.on(Utility.URL_ACCOUNT_DRIVER_REGISTER, r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            if (r.user.optInt("driver_status") != 0) return StubServer.fail("Sudah terdaftar sebagai driver");
            String plate = r.param("driver_license_plate", "").trim(), model = r.param("driver_model", "").trim();
            String types = r.param("driver_type", "").replace(" ", "");
            if (plate.isEmpty() || model.isEmpty() || types.isEmpty()) return StubServer.fail("Isi plat nomor, model dan jenis layanan");
            JSONObject driver = st.find("drivers", "view_uid", r.user.get("view_uid"));
            if (driver == null) st.list("drivers").put(driver = new JSONObject().put("view_uid", r.user.get("view_uid")));
            driver.put("driver_types", types).put("driver_types_active_flag", "").put("driver_order", 0)
                    .put("driver_license_plate", plate).put("driver_model", model).put("driver_point", driver.optInt("driver_point"));
            boolean approval = st.data.getJSONObject("driver_settings").optInt("driver_approval_flag") == 1;
            r.user.put("driver_status", approval ? 1 : 2);
            return StubServer.ok().put("message", approval ? "Pendaftaran driver menunggu persetujuan" : "Anda terdaftar sebagai driver");
        });

        // Status 1 makes the user a seller (partner_status 2), status 0 ends it.
        StubServer.Handler savePartner = r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            int status = r.intParam("status", -1), now = r.user.optInt("partner_status");
            if (status == 1 && now == 0) {
                r.user.put("partner_status", 2);
                PartnerRoutes.partner(st, r.user);
                return StubServer.ok().put("message", "Anda terdaftar sebagai mitra");
            }
            if (status == 0 && now == 2) {
                r.user.put("partner_status", 0);
                return StubServer.ok().put("message", "Kemitraan dibatalkan");
            }
            return StubServer.fail("Status mitra tidak bisa diubah");
        };
        s.on(Utility.BASE_URL + "/account/partner/save", savePartner);
        s.on(Utility.BASE_URL + "/account/partner/save_new", savePartner);

        // Points become balance at the app's customer_point_value, with a balance history row.
        s.on(Utility.BASE_URL + "/account/reward/exchange", r -> {
            if (r.user == null) return StubServer.fail(NOT_LOGGED_IN);
            if (r.user.optInt("customer_points_flag") != 1) return StubServer.fail("Poin tidak tersedia");
            long points = r.intParam("points", 0), have = r.user.optLong("customer_points");
            if (points <= 0 || points > have) return StubServer.fail("Poin tidak cukup, Anda punya " + have + " poin");
            long amount = points * settings(st, r).optLong("customer_point_value");
            r.user.put("customer_points", have - points);
            changeBalance(st, r.user, amount, "Tukar " + points + " poin", 1);
            return StubServer.ok().put("message", points + " poin ditukar");
        });
    }

    /** The settings of the app asked (app_view_uid), else of the one app that the stand-in serves. */
    static JSONObject settings(Store st, StubServer.Request r) throws JSONException {
        JSONObject app = st.find("app_settings", "app_view_uid", r.param("app_view_uid", ""));
        return app != null ? app : st.list("app_settings").getJSONObject(0);
    }

    /** The app record (name, icon, currency) of the app asked, as settings() picks it. */
    static JSONObject app(Store st, StubServer.Request r) throws JSONException {
        return st.find("apps", "view_uid", settings(st, r).get("app_view_uid"));
    }

    /**
     * Changes the user's balance by the amount and writes its balance_history row (type 1 top-up,
     * 2 withdrawal, 3 payment, 5 refund).
     */
    static void changeBalance(Store st, JSONObject user, long amount, String description, int type) throws JSONException {
        user.put("balance", user.optLong("balance") + amount);
        st.list("balance_history").put(new JSONObject().put("view_uid", "b-" + st.nextId()).put("user_id", user.get("id"))
                .put("description", description).put("amount", amount).put("currency", "Rp").put("type", type).put("status", 1)
                .put("creation_date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
    }

    /** The user's address with the names of its province, city and district (a new empty one when none). */
    static JSONObject userAddress(Store st, JSONObject user) throws JSONException {
        JSONObject saved = st.find("user_addresses", "user_id", user.get("id"));
        JSONObject a = saved == null ? new JSONObject() : new JSONObject(saved.toString());
        a.remove("user_id");
        JSONObject province = st.find("provinces", "province_id", a.opt("province"));
        JSONObject city = st.find("cities", "city_id", a.opt("city"));
        JSONObject district = st.find("districts", "subdistrict_id", a.opt("district"));
        a.put("province_name", province == null ? JSONObject.NULL : province.get("province"));
        a.put("city_name", city == null ? JSONObject.NULL : city.get("city_name"));
        a.put("district_name", district == null ? JSONObject.NULL : district.get("subdistrict_name"));
        return a;
    }

    /**
     * Saves the request's address (full_name, phone_number, address, province, city, district) as the
     * user's; the district must lie in the city and the city in the province. Returns the refusal, or null.
     */
    static String saveAddress(Store st, StubServer.Request r) throws JSONException {
        String name = r.param("full_name", "").trim();
        String phone = r.param("phone_number", "").trim();
        String street = r.param("address", "").trim();
        if (name.length() < 3 || phone.length() < 3 || street.length() < 3) return "Nama, telepon dan alamat minimal 3 karakter";
        JSONObject province = st.find("provinces", "province_id", r.param("province"));
        JSONObject city = st.find("cities", "city_id", r.param("city"));
        JSONObject district = st.find("districts", "subdistrict_id", r.param("district"));
        if (province == null || city == null || district == null
                || !city.get("province_id").equals(province.get("province_id"))
                || !district.get("city_id").equals(city.get("city_id"))) {
            return "Pilih provinsi, kota dan kecamatan";
        }
        JSONObject saved = st.find("user_addresses", "user_id", r.user.get("id"));
        if (saved == null) {
            saved = new JSONObject().put("user_id", r.user.get("id"));
            st.list("user_addresses").put(saved);
        }
        saved.put("full_name", name).put("phone_number", phone).put("address", street)
                .put("province", province.get("province_id")).put("city", city.get("city_id"))
                .put("district", district.get("subdistrict_id"))
                .put("updated", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        return null;
    }
}
