/*
 * The stand-in server's main view endpoints (part of the stand-in web server, see StubServer): the app
 * definition that act.app.AppViewActivity shows (seed "apps" and its "components", whose list
 * components name their rows by item view_uid from the seed "items" catalog; a row carries its variants
 * and its app's use_quantity as app_use_quantity), the further pages of a
 * list component, the app, component and item images, and the bulk add-to-cart of a list component.
 * The app load also carries the caller's roles, the driver settings' "driver_waiting_flag" and, for
 * an admin, the app's "admin_role" flags (which AdminRoutes checks too).
 *
 * Cart records, in the store's "carts" list, have the shape that CartRoutes describes; one record
 * per user, item and variant, adding the same again raises its qty.
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppRoutes {
    /** Rows of a list component sent per page. */
    static final int PAGE_SIZE = 4;

    private AppRoutes() {
    }

    static void register(final StubServer s) {
        final Store store = s.store;

        s.on(Utility.URL_APP_VIEW, r -> {
            String viewUid = r.param("view_uid", r.param("appuid"));
            JSONObject app = store.find("apps", "view_uid", viewUid);
            if (app == null) return StubServer.fail("App not found");

            JSONObject out = new JSONObject();
            for (String key : new String[]{"view_uid", "name", "icon", "layout", "premium_flag", "currency", "use_quantity"}) {
                out.put(key, app.opt(key));
            }
            JSONObject user = r.user;
            out.put("balance_total", user == null ? 0 : user.optLong("balance"));
            out.put("admin_status", user == null ? 0 : user.optInt("admin_status"));
            out.put("driver_status", user == null ? 0 : user.optInt("driver_status"));
            out.put("partner_status", user == null ? 0 : user.optInt("partner_status"));
            out.put("driver_waiting_flag", store.data.getJSONObject("driver_settings").optInt("driver_waiting_flag"));

            JSONArray components = new JSONArray();
            JSONArray all = store.list("components");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (viewUid.equals(c.optString("app_view_uid"))) components.put(component(s, c));
            }
            out.put("components", components);

            JSONObject res = StubServer.ok().put("app", out);
            res.put("admin_role", user != null && user.optInt("admin_status") > 0 ? app.opt("admin_role") : JSONObject.NULL);
            return res;
        });

        s.on(Utility.URL_APP_VIEW_LIST, r -> {
            JSONObject c = store.find("components", "view_uid", r.param("component_view_uid"));
            if (c == null || c.optInt("category") != 1) return StubServer.fail("List not found");
            int page = r.intParam("currentPage", 0) + 1;
            JSONObject lists = new JSONObject()
                    .put("list", page(store, c, page))
                    .put("currentPage", page)
                    .put("numPage", numPage(c));
            return StubServer.ok().put("lists", lists);
        });

        s.onPrefix(Utility.URL_APP_ICON, r -> StubServer.png());
        s.onPrefix(Utility.URL_COMP_BACKGROUND, r -> StubServer.png());
        s.onPrefix(Utility.URL_ITEM_IMAGE, r -> StubServer.image(store, r.rest));

        s.on(Utility.URL_ITEM_ADD_BULK_CART, r -> {
            if (r.user == null) return StubServer.fail("Silakan masuk terlebih dahulu");
            JSONArray cart = new JSONArray(r.param("cart", "[]"));
            if (cart.length() == 0) return StubServer.fail("Keranjang kosong");

            // Checked whole before anything is added: the item's stock, or its variant's, less what the cart holds.
            JSONObject first = null;
            for (int i = 0; i < cart.length(); i++) {
                JSONObject line = cart.getJSONObject(i);
                JSONObject item = ItemRoutes.find(store, line.optString("view_uid"));
                int qty = line.optInt("qty");
                if (item == null || item.optInt("purchasable") != 1) return StubServer.fail("Barang tidak dapat dibeli");
                JSONObject stock = line.isNull("variant_view_uid") ? item : store.find("item_variants", "view_uid", line.getString("variant_view_uid"));
                if (stock == null || (stock != item && !stock.optString("item_view_uid").equals(item.getString("view_uid"))))
                    return StubServer.fail("Varian tidak ditemukan");
                for (JSONObject o : CartRoutes.lines(store, r.user))
                    if (o.getString("view_uid").equals(item.getString("view_uid")) && String.valueOf(o.opt("variant_view_uid")).equals(String.valueOf(line.opt("variant_view_uid"))))
                        qty += o.getInt("qty");
                if (line.optInt("qty") < 1 || qty > stock.optInt("quantity")) return StubServer.fail("Stok tidak cukup");
                if (first == null) first = item;
            }

            for (int i = 0; i < cart.length(); i++) {
                JSONObject line = cart.getJSONObject(i);
                JSONObject item = ItemRoutes.find(store, line.getString("view_uid"));
                Object variant = line.isNull("variant_view_uid") ? JSONObject.NULL : line.getString("variant_view_uid");
                JSONObject record = null;
                JSONArray carts = store.list("carts");
                for (int j = 0; j < carts.length(); j++) {
                    JSONObject o = carts.getJSONObject(j);
                    if (o.opt("user_id").equals(r.user.get("id")) && o.optString("view_uid").equals(item.getString("view_uid"))
                            && String.valueOf(o.opt("variant_view_uid")).equals(String.valueOf(variant))) {
                        record = o;
                    }
                }
                if (record == null) {
                    int id = store.nextId();
                    record = new JSONObject().put("id", id).put("cart_unique_id", "c" + id).put("user_id", r.user.get("id"))
                            .put("view_uid", item.get("view_uid")).put("variant_view_uid", variant).put("qty", 0);
                    carts.put(record);
                }
                record.put("qty", record.getInt("qty") + line.getInt("qty"));
            }

            // The seller's origin, which the cart screen prices the shipping from.
            JSONObject item = ItemRoutes.origin(store, first, new JSONObject()
                    .put("app_view_uid", first.opt("app_view_uid"))
                    .put("partner_view_uid", first.opt("partner_view_uid"))
                    .put("parent_view_uid", CartRoutes.placeOf(store, first)));
            return StubServer.ok().put("item", item);
        });
    }

    /** Whether the item's app counts stock (its apps record's use_quantity). */
    static int useQuantity(Store store, JSONObject item) throws JSONException {
        JSONObject app = store.find("apps", "view_uid", item.optString("app_view_uid"));
        return app == null ? 0 : app.optInt("use_quantity");
    }

    /** A component as AppViewActivity reads it; a list carries its first page of rows. */
    private static JSONObject component(StubServer s, JSONObject c) throws JSONException {
        JSONObject out = new JSONObject(c.toString());
        out.remove("items");
        String attr1 = c.optString("attr1");
        // A link to the server's own pages.
        if (c.optInt("category") == 3 && attr1.startsWith("/")) out.put("attr1", s.baseUrl() + attr1);
        if (c.optInt("category") == 1) {
            out.put("list", page(s.store, c, 1));
            out.put("currentPage", 1);
            out.put("numPage", numPage(c));
            out.put("list_count", c.getJSONArray("items").length());
        }
        return out;
    }

    private static int numPage(JSONObject c) throws JSONException {
        return (c.getJSONArray("items").length() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** Rows of page (from 1) of a list component, from the items catalog. */
    private static JSONArray page(Store store, JSONObject c, int page) throws JSONException {
        JSONArray uids = c.getJSONArray("items");
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(uids.length(), page * PAGE_SIZE); i++) {
            JSONObject item = store.find("items", "view_uid", uids.getString(i));
            if (item != null) rows.put(new JSONObject(item.toString()).put("app_use_quantity", useQuantity(store, item))
                    .put("list_product_variant", ItemRoutes.variants(store, item.getString("view_uid"))));
        }
        return rows;
    }
}
