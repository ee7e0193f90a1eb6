/*
 * Stand-in for the driver part of the app's web server (see StubServer): the driver dashboard (the
 * driver's state, the services switched on, the location), the orders waiting for a driver, the
 * driver's active orders and history, taking an order and moving it through its steps, and a
 * driver's details. Drivers are kept under "drivers" (by the user's view_uid), their points under
 * "driver_points", the app's driver settings under "driver_settings"; the orders are the shared
 * "orders" list, where an order waits for a driver while it has "driver_find": 1 and no
 * "driver_view_uid".
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

final class DriverRoutes {
    /** Order status values, as Utility.getOrderStatus names them. */
    static final int STATUS_PROCESSED = 3, STATUS_SENT = 4, STATUS_DONE = 5, STATUS_CANCELLED = 6;

    private DriverRoutes() {
    }

    static void register(StubServer s) {
        Store store = s.store;

        // The dashboard: the driver's account with the orders in hand.
        s.on(Utility.URL_ORDER_VIEW_DRIVER, r -> {
            JSONObject driver = driverOf(store, r.user);
            if (driver == null) return failed(r.user == null ? "Silakan login terlebih dahulu" : "Akun ini bukan driver");
            JSONObject settings = store.data.optJSONObject("driver_settings");
            JSONObject account = new JSONObject()
                    .put("name", r.user.optString("name"))
                    .put("driver_status", r.user.optInt("driver_status"))
                    .put("driver_type", firstType(driver))
                    .put("driver_types", driver.optString("driver_types"))
                    .put("driver_types_active_flag", driver.optString("driver_types_active_flag"))
                    .put("driver_order", driver.optInt("driver_order"))
                    .put("driver_auto_accept", driver.optInt("driver_auto_accept"))
                    .put("driver_auto_accept_flag", settings.optInt("driver_auto_accept_flag"))
                    .put("driver_license_plate", driver.optString("driver_license_plate"))
                    .put("driver_model", driver.optString("driver_model"))
                    .put("balance_flag", 1)
                    .put("balance_total", r.user.optLong("balance"))
                    .put("currency", "Rp")
                    .put("driver_points_flag", 1)
                    .put("driver_point", driver.optInt("driver_point"))
                    .put("driver_point_note", driver.optString("driver_point_note"))
                    .put("driver_orders", driverOrders(store, r.user, true))
                    .put("driver_point_list", points(store, r.user));
            return StubServer.ok(new JSONObject()
                    .put("update_location_duration", settings.optInt("update_location_duration", 10))
                    .put("guide_link", settings.optString("guide_link"))
                    .put("account", account));
        });

        // The names the app gives to the courier types.
        s.onPrefix(Utility.URL_APP_COURRIER_ICON_VIEW_ALL, r -> StubServer.ok(store.list("courrier_icons")));

        // Saves the services switched on, the auto-accept choice and the location; a driver with a
        // service on takes orders (driver_order 1).
        s.on(Utility.URL_ACCOUNT_DRIVER_UPDATE_ORDER_NEW, r -> {
            JSONObject driver = driverOf(store, r.user);
            if (driver == null) return failed(r.user == null ? "Silakan login terlebih dahulu" : "Akun ini bukan driver");
            Set<String> registered = split(driver.optString("driver_types"));
            StringBuilder active = new StringBuilder();
            for (String type : split(r.param("driver_types_active_flag", ""))) {
                if (registered.contains(type)) active.append(active.length() > 0 ? "," : "").append(type);
            }
            int before = driver.optInt("driver_order");
            int order = active.length() > 0 ? 1 : 0;
            driver.put("driver_types_active_flag", active.toString())
                    .put("driver_order", order)
                    .put("driver_auto_accept", r.intParam("driver_auto_accept", driver.optInt("driver_auto_accept")));
            if (r.param("driver_lat") != null && r.param("driver_lng") != null) {
                driver.put("driver_lat", r.param("driver_lat")).put("driver_lng", r.param("driver_lng"));
            }
            JSONObject answer = StubServer.ok(new JSONObject()
                    .put("driver_lat", driver.opt("driver_lat"))
                    .put("driver_lng", driver.opt("driver_lng"))
                    .put("driver_order", order)
                    .put("driver_auto_accept", driver.optInt("driver_auto_accept"))
                    .put("driver_types_active_flag", driver.optString("driver_types_active_flag"))
                    .put("driver_orders", driverOrders(store, r.user, true)));
            if (before != order) {
                answer.put("message", order == 1 ? "Anda aktif menerima pesanan" : "Anda tidak aktif menerima pesanan");
            }
            return answer;
        });

        // The location the driver's location service sends while the driver takes orders.
        s.on(Utility.URL_ACCOUNT_DRIVER_UPDATE_LOCATION, r -> {
            JSONObject driver = driverOf(store, r.user);
            if (driver == null) return failed("Akun ini bukan driver");
            if (driver.optInt("driver_order") != 1) return failed("Driver tidak aktif");
            driver.put("driver_lat", r.param("driver_lat")).put("driver_lng", r.param("driver_lng"));
            return StubServer.ok();
        });

        // Orders waiting for a driver.
        s.on(Utility.URL_ACCOUNT_DRIVER_WAITING_VIEW, r -> {
            if (driverOf(store, r.user) == null) return failed("Akun ini bukan driver");
            JSONArray list = new JSONArray();
            JSONArray orders = store.list("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (isWaiting(o)) list.put(listRow(store, o));
            }
            return StubServer.ok().put("order", list);
        });

        // Every order the driver took, newest first.
        s.on(Utility.URL_ACCOUNT_DRIVER_HISTORY_VIEW, r -> {
            if (driverOf(store, r.user) == null) return failed("Akun ini bukan driver");
            return StubServer.ok().put("order", driverOrders(store, r.user, false));
        });

        // One order as the driver handles it, with the next step the driver can take.
        s.on(Utility.URL_ACCOUNT_DRIVER_ORDER_VIEW, r -> {
            JSONObject driver = driverOf(store, r.user);
            if (driver == null) return failed("Akun ini bukan driver");
            JSONObject o = store.find("orders", "unique_id", r.param("unique_id"));
            if (o == null || !(isWaiting(o) || isMine(o, r.user))) return failed("Pesanan tidak ditemukan");
            return StubServer.ok().put("order", driverOrder(store, o, r.user));
        });

        // Takes the order (status 3), then marks it picked up and on its way (4) and delivered (5);
        // each step adds a track that the buyer's order track shows.
        s.on(Utility.URL_ACCOUNT_DRIVER_ORDER_UPDATE, r -> {
            JSONObject driver = driverOf(store, r.user);
            if (driver == null) return failed("Akun ini bukan driver");
            JSONObject o = store.find("orders", "unique_id", r.param("unique_id"));
            if (o == null || !(isWaiting(o) || isMine(o, r.user))) return failed("Pesanan sudah diambil driver lain");
            int next = nextStatus(o, r.user);
            if (next == 0 || r.intParam("order_status", -1) != next) return failed("Status pesanan sudah berubah");
            if (next == STATUS_PROCESSED) {
                if (driver.optInt("driver_order") != 1) return failed("Aktifkan layanan untuk mengambil pesanan");
                if (AdminRoutes.suspended(r.user, "suspend_date")) return failed("Akun driver disuspend sampai " + r.user.optString("suspend_date"));
                o.put("driver_view_uid", r.user.getString("view_uid"));
            }
            String name = r.user.optString("name");
            String description = next == STATUS_PROCESSED ? "Pesanan diambil oleh driver " + name
                    : next == STATUS_SENT ? "Pesanan dibawa driver " + name : "Pesanan telah diantar oleh driver " + name;
            String location = driver.isNull("driver_lat") ? "" : driver.optString("driver_lat") + "," + driver.optString("driver_lng");
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            if (!o.has("tracks")) o.put("tracks", new JSONArray());
            o.getJSONArray("tracks").put(new JSONObject()
                    .put("date", date)
                    .put("location", location)
                    .put("description", description));
            o.put("status", next);
            if (next == STATUS_DONE) {
                driver.put("driver_point", driver.optInt("driver_point") + 10);
                store.list("driver_points").put(new JSONObject().put("view_uid", r.user.getString("view_uid")).put("point", 10)
                        .put("description", "Pesanan " + o.optString("order_no") + " selesai").put("creation_date", date));
            }
            return StubServer.ok().put("message", description).put("order", driverOrder(store, o, r.user));
        });

        // A driver's details, for whoever looks them up.
        s.on(Utility.URL_VIEW_DRIVER_DETAIL, r -> {
            JSONObject user = store.find("users", "view_uid", r.param("view_uid"));
            JSONObject driver = driverOf(store, user);
            if (driver == null) return failed("Driver tidak ditemukan");
            return StubServer.ok(new JSONObject()
                    .put("view_uid", user.getString("view_uid"))
                    .put("name", user.optString("name"))
                    .put("photo", driver.opt("photo"))
                    .put("driver_license_plate", driver.optString("driver_license_plate"))
                    .put("driver_model", driver.optString("driver_model"))
                    .put("driver_types", driver.optString("driver_types")));
        });
    }

    /** The driver record of a user with an active driver account, made on first use; else null. */
    static JSONObject driverOf(Store store, JSONObject user) throws JSONException {
        if (user == null || user.optInt("driver_status") != 2) return null;
        JSONObject driver = store.find("drivers", "view_uid", user.getString("view_uid"));
        if (driver == null) {
            driver = new JSONObject().put("view_uid", user.getString("view_uid")).put("driver_types", "0")
                    .put("driver_types_active_flag", "").put("driver_order", 0);
            store.list("drivers").put(driver);
        }
        return driver;
    }

    private static JSONObject failed(String message) throws JSONException {
        return StubServer.fail(message);
    }

    private static Set<String> split(String types) {
        Set<String> set = new LinkedHashSet<>();
        for (String t : types.split(",")) {
            if (!t.trim().isEmpty()) set.add(t.trim());
        }
        return set;
    }

    private static int firstType(JSONObject driver) {
        for (String t : split(driver.optString("driver_types"))) return Integer.parseInt(t);
        return 0;
    }

    private static boolean isWaiting(JSONObject o) {
        int status = o.optInt("status");
        return o.optInt("driver_find") == 1 && o.optString("driver_view_uid", "").isEmpty()
                && status != STATUS_DONE && status != STATUS_CANCELLED;
    }

    private static boolean isMine(JSONObject o, JSONObject user) throws JSONException {
        return user.getString("view_uid").equals(o.optString("driver_view_uid"));
    }

    private static int nextStatus(JSONObject o, JSONObject user) throws JSONException {
        if (isWaiting(o)) return STATUS_PROCESSED;
        if (!isMine(o, user)) return 0;
        int status = o.optInt("status");
        return status == STATUS_PROCESSED ? STATUS_SENT : status == STATUS_SENT ? STATUS_DONE : 0;
    }

    /** The driver's point history ("driver_points" {view_uid, description, point, creation_date}), newest first. */
    private static JSONArray points(Store store, JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = store.list("driver_points");
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getString("view_uid").equals(user.getString("view_uid"))) list.put(all.get(i));
        return list;
    }

    /** The driver's orders: only those still on the way, or all, newest first. */
    private static JSONArray driverOrders(Store store, JSONObject user, boolean activeOnly) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray orders = store.list("orders");
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (!isMine(o, user)) continue;
            int status = o.optInt("status");
            if (activeOnly && (status == STATUS_DONE || status == STATUS_CANCELLED)) continue;
            list.put(listRow(store, o));
        }
        return list;
    }

    private static JSONObject listRow(Store store, JSONObject o) throws JSONException {
        JSONObject buyer = store.find("users", "id", o.opt("user_id"));
        return new JSONObject()
                .put("unique_id", o.getString("unique_id"))
                .put("order_no", o.optString("order_no", o.getString("unique_id")))
                .put("creation_date", o.opt("creation_date"))
                .put("customer_name", buyer == null ? null : buyer.optString("name"))
                .put("customer_photo", buyer == null ? null : buyer.opt("photo"))
                .put("currency", o.optString("currency", "Rp"))
                .put("total", o.optLong("total"))
                .put("order_status", o.optInt("status"));
    }

    private static JSONObject driverOrder(Store store, JSONObject o, JSONObject user) throws JSONException {
        return listRow(store, o)
                .put("next_status", nextStatus(o, user))
                .put("tracks", o.has("tracks") ? o.getJSONArray("tracks") : new JSONArray());
    }
}
