/*
 * Stand-in for the web server's endpoints of the seller's listings: view one of the seller's items,
 * the sub menus a component offers, save a service (also products and places), a blog post or a PPOB
 * item, upload its images, add a variant, and delete it. Part of the stand-in web server (see StubServer);
 * what is saved goes into the store's "items" catalog (open days into "working_hours"), so the seller's
 * products show it, and a new item joins the main view's list component that its partner component
 * names ("list_component_view_uid").
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

final class ListingRoutes {

    private ListingRoutes() {
    }

    static void register(StubServer s) {
        final Store st = s.store;

        s.on(Utility.URL_PARTNER_VIEW, r -> {
            JSONObject item = PartnerRoutes.ownItem(st, r.user, r.param("view_uid"));
            if (item == null) return fail("Produk tidak ditemukan.");
            JSONObject list = ItemRoutes.view(s, item);
            String component = PartnerRoutes.componentOf(st, item);
            list.put("component_view_uid", component != null ? component : r.param("component_view_uid"));
            JSONObject c = st.find("partner_components", "view_uid", list.opt("component_view_uid"));
            if (c != null) list.put("component_name", c.getString("name"));
            JSONObject menu = st.find("submenus", "view_uid", item.optString("parent_view_uid"));
            if (menu != null) list.put("parent_name", menu.getString("title"));
            return new JSONObject().put("error", false).put("list", list);
        });

        s.on(Utility.URL_PARTNER_VIEW_COMPONENT_SUBMENU, r -> {
            if (PartnerRoutes.partner(st, r.user) == null) return fail("Akun ini bukan mitra.");
            JSONArray items = new JSONArray();
            JSONArray menus = st.list("submenus");
            for (int i = 0; i < menus.length(); i++) {
                JSONObject m = menus.getJSONObject(i);
                if (m.getString("component_view_uid").equals(r.param("component_view_uid"))
                        && r.user.getString("view_uid").equals(m.getString("partner_view_uid")))
                    items.put(new JSONObject().put("view_uid", m.getString("view_uid")).put("title", m.getString("title")));
            }
            return new JSONObject().put("error", false).put("items", items);
        });

        s.on(Utility.URL_PARTNER_UPDATE_SERVICE, r -> save(st, r, 1));
        s.on(Utility.URL_PARTNER_UPDATE_BLOG, r -> save(st, r, 2));
        s.on(Utility.URL_PARTNER_UPDATE_PPOB, r -> save(st, r, 5));

        s.on(Utility.URL_PARTNER_UPLOAD_IMAGE, r -> {
            if (PartnerRoutes.suspended(r.user) != null) return PartnerRoutes.suspended(r.user);
            JSONObject item = PartnerRoutes.ownItem(st, r.user, r.param("view_uid"));
            if (item == null) return fail("Produk tidak ditemukan.");
            if (r.param("image", "").trim().isEmpty()) return fail("Gambar kosong.");
            int position = r.intParam("position", -1);
            if (position < 0 || position > 4) return fail("Posisi gambar tidak dikenal.");
            JSONArray images = item.optJSONArray("images");
            if (images == null) item.put("images", images = new JSONArray());
            while (images.length() < position) images.put("");
            images.put(position, item.getString("view_uid") + "-" + position + "." + r.param("image_type", "jpg"));
            StubServer.keepImage(st, images.getString(position), r.param("image"));
            return new JSONObject().put("error", false);
        });

        s.on(Utility.URL_PARTNER_DELETE, r -> {
            if (PartnerRoutes.suspended(r.user) != null) return PartnerRoutes.suspended(r.user);
            JSONObject item = PartnerRoutes.ownItem(st, r.user, r.param("view_uid"));
            if (item == null) return fail("Produk tidak ditemukan.");
            st.list("items").remove(PartnerRoutes.indexOf(st.list("items"), item));
            JSONArray components = st.list("components");
            for (int i = 0; i < components.length(); i++) {
                JSONArray uids = components.getJSONObject(i).optJSONArray("items");
                for (int j = uids == null ? -1 : uids.length() - 1; j >= 0; j--)
                    if (item.getString("view_uid").equals(uids.optString(j))) uids.remove(j);
            }
            JSONArray carts = st.list("carts");
            for (int i = carts.length() - 1; i >= 0; i--)
                if (item.getString("view_uid").equals(carts.getJSONObject(i).optString("view_uid"))) carts.remove(i);
            return new JSONObject().put("error", false);
        });

        s.on(Utility.URL_PARTNER_PRODUCT_VARIANT_CREATE, r -> {
            if (PartnerRoutes.suspended(r.user) != null) return PartnerRoutes.suspended(r.user);
            JSONObject item = PartnerRoutes.ownItem(st, r.user, r.param("list_view_uid"));
            if (item == null) return fail("Produk tidak ditemukan.");
            String name = r.param("name", "").trim();
            if (name.isEmpty()) return fail("Nama varian harus diisi.");
            long price;
            int quantity;
            try {
                price = r.param("price", "").trim().isEmpty() ? item.optLong("price") : Long.parseLong(r.param("price").trim());
                quantity = r.param("quantity", "").trim().isEmpty() ? 0 : Integer.parseInt(r.param("quantity").trim());
            } catch (NumberFormatException e) {
                return fail("Harga dan jumlah harus berupa angka.");
            }
            JSONObject variant = new JSONObject().put("view_uid", "v-" + st.nextId()).put("name", name)
                    .put("price", price).put("quantity", quantity);
            item.put("use_variant", 1);
            st.list("item_variants").put(new JSONObject(variant.toString()).put("item_view_uid", item.getString("view_uid")));
            return new JSONObject().put("error", false).put("variant", variant);
        });
    }

    /** Creates (no view_uid) or updates the seller's item from the form's fields. */
    private static Object save(Store st, StubServer.Request r, int type) throws Exception {
        JSONObject partner = PartnerRoutes.partner(st, r.user);
        if (partner == null) return fail("Akun ini bukan mitra.");
        if (PartnerRoutes.suspended(r.user) != null) return PartnerRoutes.suspended(r.user);
        String title = r.param("title", "").trim();
        if (title.length() < 3) return fail("Nama minimal 3 karakter.");
        JSONObject item;
        String uid = r.param("view_uid", "");
        if (uid.isEmpty()) {
            int id = st.nextId();
            item = new JSONObject().put("id", id).put("view_uid", "i-" + id).put("type", type)
                    .put("app_view_uid", r.param(Utility.TAG_APPUID)).put("partner_view_uid", r.user.getString("view_uid"))
                    .put("partner_name", r.user.getString("name")).put("currency", "Rp").put("images", new JSONArray())
                    .put("review_count", 0).put("discussion_count", 0).put("review_rating", 0).put("sold", 0)
                    .put("is_open", 1).put("use_variant", 0).put("quantity", 0)
                    .put("price", 0).put("price_before_discount", 0).put("purchasable", type == 2 ? 0 : 1)
                    .put("component_view_uid", r.param("component_view_uid"));
            st.list("items").put(item);
            JSONObject own = st.find("partner_components", "view_uid", r.param("component_view_uid"));
            JSONObject shown = own == null ? null : st.find("components", "view_uid", own.optString("list_component_view_uid"));
            if (shown != null) shown.getJSONArray("items").put(item.getString("view_uid"));
        } else {
            item = PartnerRoutes.ownItem(st, r.user, uid);
            if (item == null) return fail("Produk tidak ditemukan.");
        }
        item.put("title", title).put("label_search", title.toLowerCase()).put("content", r.param("content", ""));
        if (r.params.containsKey("price")) {
            item.put("price", Long.parseLong(r.param("price")));
            String before = r.param("price_before_discount", "");
            item.put("price_before_discount", before.isEmpty() ? item.getLong("price") : Long.parseLong(before));
        }
        if (r.params.containsKey("purchasable")) item.put("purchasable", r.intParam("purchasable", 1));
        // Sold by variant only while it has variants.
        if (r.params.containsKey("use_variant")) item.put("use_variant", r.intParam("use_variant", 0) == 1
                && ItemRoutes.filter(st.list("item_variants"), "item_view_uid", item.getString("view_uid")).length() > 0 ? 1 : 0);
        if (r.params.containsKey("style")) item.put("style", r.intParam("style", 0));
        if (r.params.containsKey("set_origin_flag")) item.put("set_origin_flag", r.intParam("set_origin_flag", 0));
        if (r.params.containsKey("origin_address")) item.put("origin_address", r.param("origin_address"))
                .put("origin_lat", Double.parseDouble(r.param("origin_lat"))).put("origin_lng", Double.parseDouble(r.param("origin_lng")));
        if (r.params.containsKey("expired_date")) item.put("expired_date", r.param("expired_date").isEmpty() ? null : r.param("expired_date"));
        if (r.params.containsKey("quantity")) item.put("quantity", r.intParam("quantity", 0));
        if (r.params.containsKey("working_hour")) {
            item.put("working_hour", r.intParam("working_hour", 0)).put("by_appointment", r.intParam("by_appointment", 0));
            // The open days replace the item's rows of "working_hours", which the item screens read.
            JSONArray hours = st.list("working_hours");
            for (int i = hours.length() - 1; i >= 0; i--)
                if (item.getString("view_uid").equals(hours.getJSONObject(i).optString("item_view_uid"))) hours.remove(i);
            for (int d = 1; d <= 7; d++) {
                if (r.intParam("day_" + d, 0) != 1) continue;
                hours.put(new JSONObject().put("item_view_uid", item.getString("view_uid")).put("day", d)
                        .put("start_hour", r.intParam("day" + d + "_start_hour", 0)).put("start_minute", r.intParam("day" + d + "_start_minute", 0))
                        .put("end_hour", r.intParam("day" + d + "_end_hour", 0)).put("end_minute", r.intParam("day" + d + "_end_minute", 0)));
            }
        }
        if ("1".equals(r.param("change_component_view_uid"))) item.put("component_view_uid", r.param("component_view_uid"));
        if ("1".equals(r.param("change_parent_view_uid"))) item.put("parent_view_uid", r.param("parent_view_uid", ""));
        return new JSONObject().put("error", false).put("list", new JSONObject()
                .put("view_uid", item.getString("view_uid")).put("title", title));
    }
}
