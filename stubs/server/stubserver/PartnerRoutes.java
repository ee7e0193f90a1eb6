/*
 * Stand-in for the web server's seller (partner) endpoints: the partner's account and dashboard,
 * sales, products by sub menu, stock and variant stock, discounts and partner details (the admin's
 * suspension of a partner is AdminRoutes'). Part of the stand-in web server (see StubServer); data from seed.json's
 * "partners", "submenus", "partner_components", "item_variants" and "discounts", the "items"
 * catalog and the "orders" list.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PartnerRoutes {
    private static final int PAGE_SIZE = 10;

    private PartnerRoutes() {
    }

    static void register(StubServer s) {
        final Store st = s.store;

        s.on(Utility.URL_ACCOUNT_PARTNER_VIEW, r -> {
            JSONObject p = partner(st, r.user);
            if (p == null) return fail("Akun ini bukan mitra.");
            return new JSONObject().put("error", false).put("account", new JSONObject()
                    .put("name", r.user.getString("name")).put("photo", r.user.opt("photo"))
                    .put("partner_name", p.getString("partner_name")).put("partner_order", p.getInt("partner_order"))
                    .put("discount_flag", p.getInt("discount_flag")));
        });

        s.on(Utility.URL_PARTNER_VIEW_SALES, r -> {
            JSONObject p = partner(st, r.user);
            if (p == null) return fail("Akun ini bukan mitra.");
            JSONArray sales = new JSONArray();
            JSONArray orders = st.list("orders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject o = orders.getJSONObject(i);
                if (!r.user.getString("view_uid").equals(o.optString("partner_view_uid"))) continue;
                JSONObject buyer = st.find("users", "id", o.opt("user_id"));
                sales.put(new JSONObject().put("unique_id", o.getString("unique_id"))
                        .put("order_no", o.optString("order_no", o.getString("unique_id")))
                        .put("creation_date", o.optString("creation_date", ""))
                        .put("order_status", o.optInt("status", o.optInt("order_status")))
                        .put("currency", o.optString("currency", "Rp"))
                        .put("total_price", o.optLong("total"))
                        .put("customer_name", buyer == null ? null : buyer.getString("name"))
                        .put("supplier_icon", appIcon(st, o)));
            }
            return new JSONObject().put("error", false).put("order", sales).put("allow_qr", p.optInt("allow_qr"))
                    .put("balance", new JSONObject().put("currency", "Rp").put("total_balance", r.user.getLong("balance")));
        });

        s.on(Utility.URL_ACCOUNT_PARTNER_UPDATE_ORDER, r -> {
            JSONObject p = partner(st, r.user);
            if (p == null) return fail("Akun ini bukan mitra.");
            if (suspended(r.user) != null) return suspended(r.user);
            int order = r.intParam("partner_order", -1);
            if (order != 0 && order != 1) return fail("Status pesanan tidak dikenal.");
            p.put("partner_order", order);
            return new JSONObject().put("error", false)
                    .put("message", order == 1 ? "Toko menerima pesanan." : "Toko tidak menerima pesanan.");
        });

        s.on(Utility.URL_VIEW_DASHBOARD, r -> {
            JSONObject p = partner(st, r.user);
            if (p == null) return fail("Akun ini bukan mitra.");
            int transactions = 0;
            JSONArray orders = st.list("orders");
            for (int i = 0; i < orders.length(); i++) {
                if (r.user.getString("view_uid").equals(orders.getJSONObject(i).optString("partner_view_uid"))) transactions++;
            }
            return ok(new JSONObject().put("total_transaction", transactions)
                    .put("total_product", products(st, r.user, "").length())
                    .put("partner_order", p.getInt("partner_order")).put("partner_name", p.getString("partner_name")));
        });

        s.on(Utility.URL_PARTNER_VIEW_COMPONENT_PRODUCT, r -> {
            if (partner(st, r.user) == null) return fail("Akun ini bukan mitra.");
            JSONArray components = new JSONArray();
            JSONArray all = st.list("partner_components");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (!r.user.getString("view_uid").equals(c.optString("partner_view_uid"))) continue;
                components.put(new JSONObject().put("view_uid", c.getString("view_uid")).put("name", c.getString("name")));
            }
            return new JSONObject().put("error", false).put("component", components);
        });

        s.on(Utility.URL_LIST_SUB_MENU, r -> {
            if (partner(st, r.user) == null) return fail("Akun ini bukan mitra.");
            JSONArray data = new JSONArray();
            JSONArray all = st.list("submenus");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (!r.user.getString("view_uid").equals(m.getString("partner_view_uid"))) continue;
                JSONObject c = st.find("partner_components", "view_uid", m.getString("component_view_uid"));
                data.put(new JSONObject().put("view_uid", m.getString("view_uid")).put("title", m.getString("title"))
                        .put("component_view_uid", m.getString("component_view_uid"))
                        .put("component_name", c == null ? null : c.getString("name")));
            }
            return ok(data);
        });

        s.on(Utility.URL_LIST_PRODUCT, r -> {
            if (partner(st, r.user) == null) return fail("Akun ini bukan mitra.");
            JSONArray all = products(st, r.user, r.param("parent_view_uid", ""));
            int last = Math.max(1, (all.length() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Math.min(Math.max(1, r.intParam("page", 1)), last);
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.length(), page * PAGE_SIZE); i++) {
                JSONObject item = all.getJSONObject(i);
                data.put(new JSONObject().put("view_uid", item.getString("view_uid"))
                        .put("component_view_uid", componentOf(st, item)).put("type", item.getInt("type"))
                        .put("title", item.getString("title")).put("images", item.opt("images"))
                        .put("currency", item.optString("currency")).put("price", item.optLong("price"))
                        .put("use_variant", item.optInt("use_variant")).put("quantity", item.optInt("quantity")));
            }
            return ok(new JSONObject().put("current_page", page).put("last_page", last).put("data", data));
        });

        s.on(Utility.URL_CHANGE_STOCK, r -> {
            if (suspended(r.user) != null) return suspended(r.user);
            JSONObject item = ownItem(st, r.user, r.param("view_uid"));
            if (item == null) return fail("Produk tidak ditemukan.");
            Integer qty = count(r.param("quantity"));
            if (qty == null) return fail("Jumlah stok harus berupa angka.");
            item.put("quantity", qty);
            return ok().put("message", "Stok " + item.getString("title") + " menjadi " + qty + ".");
        });

        s.on(Utility.URL_LIST_VARIANT, r -> {
            if (ownItem(st, r.user, r.param("list_view_uid")) == null) return fail("Produk tidak ditemukan.");
            return ok(ItemRoutes.variants(st, r.param("list_view_uid")));
        });

        s.on(Utility.URL_UPDATE_VARIANTS, r -> {
            if (partner(st, r.user) == null) return fail("Akun ini bukan mitra.");
            if (suspended(r.user) != null) return suspended(r.user);
            JSONArray variants = new JSONArray(r.param("variants", "[]"));
            for (int i = 0; i < variants.length(); i++) {
                JSONObject v = st.find("item_variants", "view_uid", variants.getJSONObject(i).optString("view_uid"));
                Integer qty = count(variants.getJSONObject(i).optString("quantity"));
                if (v == null || ownItem(st, r.user, v.getString("item_view_uid")) == null) return fail("Varian tidak ditemukan.");
                if (qty == null) return fail("Jumlah stok harus berupa angka.");
            }
            for (int i = 0; i < variants.length(); i++) {
                st.find("item_variants", "view_uid", variants.getJSONObject(i).getString("view_uid"))
                        .put("quantity", count(variants.getJSONObject(i).optString("quantity")));
            }
            return ok().put("message", "Stok varian disimpan.");
        });

        s.on(Utility.URL_APP_PARTNER_DISCOUNT, r -> {
            if (partner(st, r.user) == null) return fail("Akun ini bukan mitra.");
            if ("POST".equals(r.method)) {
                if (suspended(r.user) != null) return suspended(r.user);
                JSONObject d = new JSONObject().put("view_uid", "d-" + st.nextId()).put("partner_view_uid", r.user.getString("view_uid"))
                        .put("currency", "Rp").put("status", 1);
                String error = saveDiscount(r, d);
                if (error != null) return fail(error);
                st.list("discounts").put(d);
                return ok(d);
            }
            JSONArray data = new JSONArray();
            JSONArray all = st.list("discounts");
            for (int i = 0; i < all.length(); i++) {
                if (r.user.getString("view_uid").equals(all.getJSONObject(i).getString("partner_view_uid"))) data.put(all.getJSONObject(i));
            }
            return ok(data);
        });

        s.onPrefix(Utility.URL_APP_PARTNER_DISCOUNT + "/", r -> {
            JSONObject d = st.find("discounts", "view_uid", r.rest);
            if (r.user == null || d == null || !r.user.getString("view_uid").equals(d.getString("partner_view_uid")))
                return fail("Diskon tidak ditemukan.");
            if (!"PUT".equals(r.method) && !"DELETE".equals(r.method)) return ok(d);
            if (suspended(r.user) != null) return suspended(r.user);
            if ("PUT".equals(r.method)) {
                String error = saveDiscount(r, d);
                return error == null ? ok(d) : fail(error);
            }
            st.list("discounts").remove(indexOf(st.list("discounts"), d));
            return ok().put("message", "Diskon dihapus.");
        });

        s.on(Utility.URL_VIEW_PARTNER_DETAIL, r -> {
            if (r.user == null) return fail("Silakan masuk terlebih dahulu.");
            String uid = r.param("view_uid", "");
            JSONObject user = st.find("users", "view_uid", uid);
            if (user == null) {
                // An app's view uid names the partner that sells under it.
                JSONObject item = st.find("items", "app_view_uid", uid);
                if (item != null) user = st.find("users", "view_uid", item.getString("partner_view_uid"));
            }
            if (user == null || user.optInt("partner_status") == 0) return fail("Mitra tidak ditemukan.");
            return ok(new JSONObject().put("view_uid", user.getString("view_uid")).put("name", user.getString("name"))
                    .put("photo", user.opt("photo")));
        });

    }

    /** Puts the discount form's fields (name, code, type 0 percent / 1 amount, value, quota, dates) into d; the refusal, or null. */
    private static String saveDiscount(StubServer.Request r, JSONObject d) throws JSONException {
        Integer value = count(r.param("value", "")), quota = count(r.param("quota", ""));
        if (value == null || quota == null) return "Nilai dan kuota harus berupa angka.";
        d.put("name", r.param("name", "").trim()).put("code", r.param("code", "").trim().toUpperCase(java.util.Locale.ROOT))
                .put("type", r.intParam("type", 0)).put("value", value).put("quota", quota)
                .put("start_date", r.param("start_date", "").trim()).put("end_date", r.param("end_date", "").trim());
        return null;
    }

    /** The caller's partner record when the caller is an active partner (status 2). */
    static JSONObject partner(Store st, JSONObject user) throws JSONException {
        if (user == null || user.optInt("partner_status") != 2) return null;
        JSONObject p = st.find("partners", "user_view_uid", user.getString("view_uid"));
        if (p == null) {
            p = new JSONObject().put("user_view_uid", user.getString("view_uid")).put("partner_name", user.getString("name"))
                    .put("partner_order", 1).put("discount_flag", 0);
            st.list("partners").put(p);
        }
        return p;
    }

    /** The refusal of an act of a partner whom an admin suspended (as a suspended driver's take is refused), else null. */
    static JSONObject suspended(JSONObject user) throws JSONException {
        if (user == null || !AdminRoutes.suspended(user, "partner_suspend_date")) return null;
        return fail("Akun mitra disuspend sampai " + user.optString("partner_suspend_date"));
    }

    /** The icon of the app that the order was placed in: its own app_view_uid, else its first item's. */
    static Object appIcon(Store st, JSONObject order) throws JSONException {
        JSONArray lines = order.optJSONArray("items");
        JSONObject item = lines == null || lines.length() == 0 ? null : st.find("items", "view_uid", lines.getJSONObject(0).optString("item"));
        JSONObject app = st.find("apps", "view_uid", order.optString("app_view_uid", item == null ? "" : item.optString("app_view_uid")));
        return app == null ? JSONObject.NULL : app.get("icon");
    }

    /** The seller's items, all of them for an empty parent, else those of that sub menu. */
    static JSONArray products(Store st, JSONObject user, String parent) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject menu = parent.isEmpty() ? null : st.find("submenus", "view_uid", parent);
        JSONArray items = st.list("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!user.getString("view_uid").equals(item.optString("partner_view_uid"))) continue;
            if (!parent.isEmpty() && !parent.equals(item.optString("parent_view_uid"))
                    && (menu == null || !contains(menu.optJSONArray("items"), item.getString("view_uid")))) continue;
            out.put(item);
        }
        return out;
    }

    /** The component an item is listed under: its own, else that of its sub menu. */
    static String componentOf(Store st, JSONObject item) throws JSONException {
        if (item.has("component_view_uid")) return item.getString("component_view_uid");
        JSONArray menus = st.list("submenus");
        for (int i = 0; i < menus.length(); i++) {
            JSONObject m = menus.getJSONObject(i);
            if (item.optString("parent_view_uid").equals(m.getString("view_uid"))
                    || contains(m.optJSONArray("items"), item.getString("view_uid"))) return m.getString("component_view_uid");
        }
        return null;
    }

    static JSONObject ownItem(Store st, JSONObject user, String viewUid) throws JSONException {
        JSONObject item = st.find("items", "view_uid", viewUid);
        if (user == null || item == null || !user.getString("view_uid").equals(item.optString("partner_view_uid"))) return null;
        return item;
    }

    private static Integer count(String text) {
        try {
            int n = Integer.parseInt(text.trim());
            return n < 0 ? null : n;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean contains(JSONArray a, String value) {
        if (a == null) return false;
        for (int i = 0; i < a.length(); i++) if (value.equals(a.optString(i))) return true;
        return false;
    }

    static int indexOf(JSONArray a, JSONObject o) {
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == o) return i;
        return -1;
    }
}
