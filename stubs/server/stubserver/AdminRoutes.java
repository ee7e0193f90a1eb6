/*
 * Stand-in for the admin part of the app's web server (see StubServer): the lists of drivers and
 * partners for the admin, and suspending a user as a driver or as a partner; the app's sales (all
 * orders of the store's "orders" list), the app's balance report (the balance entries of all users
 * and the sum of their balances) and the users' balances, page by page. What an admin may see
 * follows the level of the user (admin_status 1 customer service, 2 supervisor, 3 manager) and the
 * "admin_role" flags of the app (the seed's "apps" record, which the app view sends to the app too).
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class AdminRoutes {
    /** The user states of the admin lists: active, blocked (suspended), all, with a balance. */
    static final int USER_ACTIVE = 0, USER_BLOCKED = 1, USER_ALL = 2, USER_HAVE_BALANCE = 3;
    static final int PAGE_SIZE = 10;

    private AdminRoutes() {
    }

    static void register(StubServer s) {
        Store store = s.store;

        s.on(Utility.URL_ADMIN_VIEW_DRIVER, r -> {
            if (!allows(store, r.user, "driver")) return denied();
            return page(store, r, "driver_status", "suspend_date", "suspend_reason");
        });

        s.on(Utility.URL_ADMIN_VIEW_PARTNER, r -> {
            if (!allows(store, r.user, "partner")) return denied();
            return page(store, r, "partner_status", "partner_suspend_date", "partner_suspend_reason");
        });

        // All orders of the app, newest first, as the sales list of AdminInfoSalesFragment reads them.
        s.on(Utility.URL_ADMIN_VIEW_SALES, r -> {
            if (!allows(store, r.user, "sales")) return denied();
            JSONArray sales = new JSONArray();
            JSONArray orders = store.list("orders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject o = orders.getJSONObject(i);
                JSONObject buyer = store.find("users", "id", o.opt("user_id"));
                sales.put(new JSONObject().put("unique_id", o.getString("unique_id"))
                        .put("order_no", o.optString("order_no", o.getString("unique_id")))
                        .put("creation_date", o.optString("creation_date", ""))
                        .put("order_status", o.optInt("status", o.optInt("order_status")))
                        .put("currency", o.optString("currency", "Rp"))
                        .put("total_price", o.has("total_price") ? o.optLong("total_price") : o.optLong("total"))
                        .put("customer_name", buyer == null ? null : buyer.optString("name"))
                        .put("supplier_icon", o.optString("supplier_icon", "siantar.png")));
            }
            return StubServer.ok().put("order", sales).put("allow_qr", 0);
        });

        // The app's balance report: every user's balance entries, newest first, and the sum of the
        // users' balances.
        s.on(Utility.URL_APP_BALANCE_REPORT, r -> {
            if (!allows(store, r.user, "balance")) return denied();
            JSONArray rows = new JSONArray();
            JSONArray history = store.list("balance_history");
            for (int i = history.length() - 1; i >= 0; i--) rows.put(history.get(i));
            long total = 0;
            JSONArray users = store.list("users");
            for (int i = 0; i < users.length(); i++) total += users.getJSONObject(i).optLong("balance");
            return StubServer.ok().put("balance", rows).put("total", total).put("currency", "Rp");
        });

        // The users' balances (non-admin users) in the state asked: 0 active, 1 blocked
        // (balance_status 1), 2 all, 3 having a balance.
        s.on(Utility.URL_BALANCE_REPORT, r -> {
            if (!allows(store, r.user, "balance_manage")) return denied();
            int state = r.intParam("balance_status", USER_ALL);
            String query = r.param("query", "").trim().toLowerCase(Locale.ROOT);
            JSONArray matches = new JSONArray();
            JSONArray users = store.list("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.optInt("admin_status") > 0) continue;
                boolean blocked = u.optInt("balance_status") == 1;
                if (state == USER_ACTIVE && blocked || state == USER_BLOCKED && !blocked) continue;
                if (state == USER_HAVE_BALANCE && u.optLong("balance") <= 0) continue;
                if (!matches(u, query)) continue;
                matches.put(new JSONObject().put("view_uid", u.getString("view_uid")).put("username", u.optString("username"))
                        .put("name", u.optString("name")).put("photo", u.opt("photo")).put("currency", "Rp")
                        .put("balance", u.optLong("balance")).put("balance_status", u.optInt("balance_status")));
            }
            return pageOf(matches, r);
        });

        // Suspends a user until a date as a driver (suspend_date) or as a partner
        // (partner_suspend_date); an empty date lifts the suspension.
        s.on(Utility.URL_SUSPEND, r -> {
            boolean partner = r.params.containsKey("partner_suspend_date");
            if (!allows(store, r.user, partner ? "partner" : "driver")) return denied();
            JSONObject user = store.find("users", "view_uid", r.param("user_vuid"));
            if (user == null) return StubServer.fail("Pengguna tidak ditemukan");
            String prefix = partner ? "partner_" : "";
            String date = r.param(prefix + "suspend_date", "").trim();
            if (date.isEmpty()) {
                user.remove(prefix + "suspend_date");
                user.remove(prefix + "suspend_reason");
                return StubServer.ok().put("message", "Suspend dibatalkan");
            }
            if (parse(date) == null) return StubServer.fail("Tanggal suspend tidak valid");
            String reason = r.param(prefix + "suspend_reason", "").trim();
            if (reason.isEmpty()) return StubServer.fail("Isi alasan suspend");
            user.put(prefix + "suspend_date", date).put(prefix + "suspend_reason", reason);
            return StubServer.ok().put("message", "Pengguna disuspend");
        });
    }

    /** Whether the user is an admin whose level may see the given part ("driver", "sales"...). */
    static boolean allows(Store store, JSONObject user, String part) {
        if (user == null) return false;
        int level = user.optInt("admin_status");
        String name = level == 1 ? "cs" : level == 2 ? "spv" : level == 3 ? "manager" : null;
        JSONArray apps = store.data.optJSONArray("apps");
        JSONObject app = apps == null ? null : apps.optJSONObject(0);
        JSONObject role = app == null ? null : app.optJSONObject("admin_role");
        return name != null && role != null && "1".equals(role.optString("admin_role_" + name + "_" + part));
    }

    static JSONObject denied() throws JSONException {
        return StubServer.fail("Akses admin ditolak");
    }

    static boolean suspended(JSONObject user, String dateKey) {
        Date until = parse(user.optString(dateKey, ""));
        return until != null && until.after(new Date());
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /** One page of the users whose status key is 2 (an active driver or partner account). */
    private static JSONObject page(Store store, StubServer.Request r, String statusKey, String dateKey, String reasonKey) throws JSONException {
        int state = r.intParam(statusKey, USER_ACTIVE);
        String query = r.param("query", "").trim().toLowerCase(Locale.ROOT);
        JSONArray matches = new JSONArray();
        JSONArray users = store.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.optInt(statusKey) != 2) continue;
            boolean blocked = suspended(u, dateKey);
            if (state == USER_ACTIVE && blocked || state == USER_BLOCKED && !blocked) continue;
            if (state == USER_HAVE_BALANCE && u.optLong("balance") <= 0) continue;
            if (!matches(u, query)) continue;
            matches.put(new JSONObject().put("view_uid", u.getString("view_uid")).put("name", u.optString("name"))
                    .put("email", u.optString("email")).put("photo", u.opt("photo"))
                    .put(dateKey, u.opt(dateKey)).put(reasonKey, u.opt(reasonKey)));
        }
        return pageOf(matches, r);
    }

    private static boolean matches(JSONObject u, String query) {
        return query.isEmpty() || (u.optString("name") + " " + u.optString("email") + " " + u.optString("username"))
                .toLowerCase(Locale.ROOT).contains(query);
    }

    /** The page asked (param "page", from 1) of the rows, with their count and the last page. */
    private static JSONObject pageOf(JSONArray matches, StubServer.Request r) throws JSONException {
        int lastPage = Math.max(1, (matches.length() + PAGE_SIZE - 1) / PAGE_SIZE);
        int current = Math.min(Math.max(1, r.intParam("page", 1)), lastPage);
        JSONArray rows = new JSONArray();
        for (int i = (current - 1) * PAGE_SIZE; i < Math.min(matches.length(), current * PAGE_SIZE); i++) rows.put(matches.get(i));
        return StubServer.ok(new JSONObject().put("total", matches.length()).put("current_page", current)
                .put("last_page", lastPage).put("data", rows));
    }
}
