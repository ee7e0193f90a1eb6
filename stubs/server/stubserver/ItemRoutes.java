/*
 * The stand-in server's item screens: one item with its variants, reviews, working hours, a place's
 * children and a courier's extra services; the item discussions and their replies; putting an item
 * in the cart. Part of the stand-in web server (see StubServer).
 *
 * Seed keys read here besides "items":
 * "item_variants" {item_view_uid, view_uid, name, price, quantity}, "item_reviews" {item_view_uid,
 * user_id, name, photo, rating, comment, creation_date}, "item_children" (whole items with a
 * parent_view_uid), "item_pages" (web page items), "working_hours" {item_view_uid, day 1..7,
 * start_hour, start_minute, end_hour, end_minute}, "courrier_services" {item_view_uid, view_uid, name,
 * price, max_qty, required}, "discussions" {view_uid, list_view_uid (the item), parent_view_uid (null
 * for a discussion, the discussion's view_uid for a reply), user_id, name, photo, type, comment,
 * creation_date}.
 *
 * A cart line in the store's "carts" list is a plain record:
 *   {"id": n, "cart_unique_id": "c<n>", "user_id": <buyer's users.id>, "view_uid": <the item's view_uid>,
 *    "variant_view_uid": <a variant's view_uid, or null>, "qty": n}
 * The same user, item and variant make one line; adding again raises its qty.
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

final class ItemRoutes {
    private ItemRoutes() {
    }

    /** Children of a place per page. */
    static final int CHILDREN_PAGE = 2;

    static void register(StubServer s) {
        Store st = s.store;

        s.on(Utility.URL_ITEM_VIEW, r -> {
            JSONObject item = find(st, r.param("view_uid"));
            if (item == null) return fail("Item tidak ditemukan");
            return StubServer.ok().put("item", view(s, item));
        });

        s.on(Utility.URL_ITEM_VIEW_CHILDREN, r -> {
            JSONObject item = find(st, r.param("view_uid"));
            if (item == null) return fail("Item tidak ditemukan");
            JSONObject page = new JSONObject();
            children(st, item.getString("view_uid"), r.intParam("currentPage", 0) + 1, page);
            return StubServer.ok().put("list_children", page.get("list_children"))
                    .put("currentPage", page.get("currentPage")).put("numPage", page.get("numPage"));
        });

        s.on(Utility.URL_ITEM_VIEW_SERVICE_VARIANT, r -> {
            if (r.user == null) return fail("Silakan masuk dulu");
            JSONObject item = find(st, r.param("view_uid"));
            if (item == null) return fail("Item tidak ditemukan");
            JSONObject full = view(s, item);
            // Sent with dates: what the bookings on those dates hold is not free.
            JSONArray variants = full.getJSONArray("list_product_variant");
            for (int i = 0; r.param("start_date") != null && i < variants.length(); i++) {
                JSONObject v = variants.getJSONObject(i);
                v.put("quantity", v.optInt("quantity") - CartRoutes.booked(st, v.getString("view_uid"), r.param("start_date"), r.param("end_date", r.param("start_date"))));
            }
            return StubServer.ok().put("item", new JSONObject().put("app_use_quantity", full.optInt("app_use_quantity"))
                    .put("style", full.optInt("style")).put("list_product_variant", full.get("list_product_variant")));
        });

        s.on(Utility.URL_ITEM_ADD_CART, r -> {
            if (r.user == null) return fail("Silakan masuk dulu");
            JSONObject item = find(st, r.param("view_uid"));
            if (item == null) return fail("Item tidak ditemukan");
            JSONObject full = view(s, item);
            if (full.optInt("purchasable") != 1) return fail("Item ini tidak dijual");
            if (full.optInt("use_variant") == 1) return fail("Pilih varian dulu");
            String err = addCart(st, r.user, full.getString("view_uid"), null, 1, full.optInt("quantity"));
            return err == null ? StubServer.ok() : fail(err);
        });

        s.on(Utility.URL_ITEM_ADD_CART_VARIANT, r -> {
            if (r.user == null) return fail("Silakan masuk dulu");
            JSONObject item = find(st, r.param("view_uid"));
            if (item == null) return fail("Item tidak ditemukan");
            JSONArray picked = new JSONArray(r.param("variant", "[]"));
            int total = 0;
            for (int i = 0; i < picked.length(); i++) total += picked.getJSONObject(i).optInt("qty");
            if (total <= 0) return fail("Pilih jumlah varian dulu");
            for (int i = 0; i < picked.length(); i++) {
                JSONObject p = picked.getJSONObject(i);
                JSONObject variant = st.find("item_variants", "view_uid", p.optString("variant_view_uid"));
                if (variant == null || !variant.getString("item_view_uid").equals(item.getString("view_uid")))
                    return fail("Varian tidak ditemukan");
                if (p.optInt("qty") > 0) {
                    String err = addCart(st, r.user, item.getString("view_uid"), variant.getString("view_uid"),
                            p.getInt("qty"), variant.optInt("quantity"));
                    if (err != null) return fail(err);
                }
            }
            return StubServer.ok();
        });

        s.on(Utility.URL_ITEM_VIEW_REVIEW, r -> {
            JSONArray reviews = filter(st.list("item_reviews"), "item_view_uid", r.param("view_uid"));
            int[] ratings = new int[5];
            double sum = 0;
            for (int i = 0; i < reviews.length(); i++) {
                int rating = reviews.getJSONObject(i).getInt("rating");
                sum += rating;
                if (rating >= 1 && rating <= 5) ratings[5 - rating]++;
            }
            return StubServer.ok().put("review_rating", reviews.length() == 0 ? 0 : sum / reviews.length())
                    .put("review_count", reviews.length()).put("ratings", new JSONArray(ratings)).put("reviews", reviews);
        });

        s.on(Utility.URL_ITEM_VIEW_DISCUSSION, r -> {
            JSONArray out = new JSONArray();
            JSONArray all = filter(st.list("discussions"), "list_view_uid", r.param("view_uid"));
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).isNull("parent_view_uid")) out.put(all.getJSONObject(i));
            return StubServer.ok().put("discussions", out);
        });

        s.on(Utility.URL_ITEM_VIEW_DISCUSSION_CHILD, r -> {
            JSONObject discussion = st.find("discussions", "view_uid", r.param("discussion_view_uid"));
            if (discussion == null) return fail("Diskusi tidak ditemukan");
            return StubServer.ok().put("discussion", discussion)
                    .put("discussions", filter(st.list("discussions"), "parent_view_uid", discussion.getString("view_uid")));
        });

        s.on(Utility.URL_ITEM_DISCUSSION_ADD, r -> {
            if (r.user == null) return fail("Silakan masuk dulu");
            JSONObject item = find(st, r.param("view_uid"));
            if (item == null) return fail("Item tidak ditemukan");
            return addDiscussion(st, r.user, item.getString("view_uid"), null, r.param("comment", ""));
        });

        s.on(Utility.URL_ITEM_DISCUSSION_CHILD_ADD, r -> {
            if (r.user == null) return fail("Silakan masuk dulu");
            JSONObject discussion = st.find("discussions", "view_uid", r.param("discussion_view_uid"));
            if (discussion == null) return fail("Diskusi tidak ditemukan");
            return addDiscussion(st, r.user, discussion.getString("list_view_uid"), discussion.getString("view_uid"),
                    r.param("comment", ""));
        });
    }

    static JSONObject fail(String message) throws JSONException {
        return StubServer.fail(message).put(Utility.TAG_ERROR_MESSAGE, message);
    }

    /** An item of the catalog, a place's child or a web page item. */
    static JSONObject find(Store st, String viewUid) throws JSONException {
        JSONObject item = st.find("items", "view_uid", viewUid);
        if (item == null) item = st.find("item_children", "view_uid", viewUid);
        if (item == null) item = st.find("item_pages", "view_uid", viewUid);
        return item;
    }

    static JSONArray filter(JSONArray list, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (!o.isNull(key) && o.get(key).toString().equals(value)) out.put(o);
        }
        return out;
    }

    /** The item as the item screens read it (model.Item FROM_ITEM_VIEW). */
    static JSONObject view(StubServer s, JSONObject record) throws JSONException {
        Store st = s.store;
        JSONObject item = new JSONObject(record.toString());
        String uid = item.getString("view_uid");
        if (item.optString("content").startsWith("{base_url}"))
            item.put("content", item.getString("content").replace("{base_url}", s.baseUrl()));
        JSONObject seller = st.find("users", "view_uid", item.optString("partner_view_uid"));
        if (seller != null) item.put("app_name", seller.getString("name")).put("app_icon", seller.opt("photo"));
        origin(st, record, item);
        item.put("share", item.optString("title") + " " + s.baseUrl() + "/item/" + uid);

        item.put("list_product_variant", variants(st, uid)).put("app_use_quantity", AppRoutes.useQuantity(st, item));

        JSONArray reviews = filter(st.list("item_reviews"), "item_view_uid", uid);
        double sum = 0;
        for (int i = 0; i < reviews.length(); i++) sum += reviews.getJSONObject(i).getDouble("rating");
        item.put("reviews", reviews).put("review_count", reviews.length())
                .put("review_rating", reviews.length() == 0 ? 0 : sum / reviews.length());
        item.put("discussion_count", filter(st.list("discussions"), "list_view_uid", uid).length());

        JSONArray hours = filter(st.list("working_hours"), "item_view_uid", uid);
        for (int i = 0; i < hours.length(); i++) {
            JSONObject h = hours.getJSONObject(i);
            int d = h.getInt("day");
            item.put("day_" + d, 1).put("day" + d + "_start_hour", h.get("start_hour"))
                    .put("day" + d + "_start_minute", h.get("start_minute"))
                    .put("day" + d + "_end_hour", h.get("end_hour")).put("day" + d + "_end_minute", h.get("end_minute"));
        }

        JSONArray services = new JSONArray();
        JSONArray cs = filter(st.list("courrier_services"), "item_view_uid", uid);
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = new JSONObject(cs.getJSONObject(i).toString());
            c.remove("item_view_uid");
            services.put(c);
        }
        item.put("list_courrier_service", services);

        if (item.optInt("type") == 4) children(st, uid, 1, item);
        return item;
    }

    /** The item's variants (item_variants) as the item screens and the seller's form read them. */
    static JSONArray variants(Store st, String uid) throws JSONException {
        JSONArray variants = new JSONArray();
        JSONArray vs = filter(st.list("item_variants"), "item_view_uid", uid);
        for (int i = 0; i < vs.length(); i++) {
            JSONObject v = vs.getJSONObject(i);
            variants.put(new JSONObject().put("view_uid", v.get("view_uid")).put("name", v.get("name"))
                    .put("price", v.get("price")).put("quantity", v.get("quantity")));
        }
        return variants;
    }

    /** Puts the province, city and district of the item's seller (the shipping origin) into out. */
    static JSONObject origin(Store st, JSONObject item, JSONObject out) throws JSONException {
        JSONObject address = CartRoutes.addressOf(st, st.find("users", "view_uid", item.optString("partner_view_uid")));
        for (String k : new String[]{"province", "city", "district"}) out.put(k, address == null ? 0 : address.optInt(k));
        return out.put("district_name", address == null ? "" : address.optString("district_name"));
    }

    /** Page (from 1) of a place's children, put into out as list_children, currentPage and numPage. */
    static void children(Store st, String parentUid, int page, JSONObject out) throws JSONException {
        JSONArray all = filter(st.list("item_children"), "parent_view_uid", parentUid);
        int numPage = (all.length() + CHILDREN_PAGE - 1) / CHILDREN_PAGE;
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * CHILDREN_PAGE; i < Math.min(all.length(), page * CHILDREN_PAGE); i++)
            list.put(all.getJSONObject(i));
        out.put("list_children", list).put("currentPage", Math.min(page, numPage)).put("numPage", numPage);
    }

    /** Adds qty to the user's cart line of the item and variant; an error message when stock runs short. */
    static String addCart(Store st, JSONObject user, String viewUid, String variantUid, int qty, int stock) throws JSONException {
        JSONArray carts = st.list("carts");
        JSONObject line = null;
        for (int i = 0; i < carts.length(); i++) {
            JSONObject c = carts.getJSONObject(i);
            if (c.get("user_id").toString().equals(user.get("id").toString()) && viewUid.equals(c.optString("view_uid"))
                    && String.valueOf(variantUid).equals(String.valueOf(c.isNull("variant_view_uid") ? null : c.get("variant_view_uid")))) {
                line = c;
            }
        }
        int already = line == null ? 0 : line.getInt("qty");
        if (already + qty > stock) return "Stok tidak cukup";
        if (line == null) {
            int id = st.nextId();
            line = new JSONObject().put("id", id).put("cart_unique_id", "c" + id).put("user_id", user.get("id"))
                    .put("view_uid", viewUid).put("variant_view_uid", variantUid == null ? JSONObject.NULL : variantUid).put("qty", 0);
            carts.put(line);
        }
        line.put("qty", already + qty);
        return null;
    }

    static JSONObject addDiscussion(Store st, JSONObject user, String itemUid, String parentUid, String comment) throws JSONException {
        if (comment.trim().isEmpty()) return fail("Komentar masih kosong");
        st.list("discussions").put(new JSONObject().put("view_uid", "d" + st.nextId()).put("list_view_uid", itemUid)
                .put("parent_view_uid", parentUid == null ? JSONObject.NULL : parentUid).put("user_id", user.get("id"))
                .put("name", user.getString("name")).put("photo", "").put("type", 0).put("comment", comment.trim())
                .put("creation_date", LocalDate.now().toString()));
        return StubServer.ok();
    }
}
