/*
 * Stand-in for the web server's cart and checkout endpoints (part of the stand-in web server, see
 * StubServer): the carts by seller (and place), one seller's cart, removing a line, couriers and their
 * delivery types, payment types, discount codes (global ones and the sellers' own "discounts"), and the
 * checkouts of a product cart, a service and a PPOB item. Totals, shipping costs and discounts are
 * computed here from the cart and the store; a line's item is a catalog item or a place's child, its
 * variant one of "item_variants", and the delivery address the user's record of "user_addresses".
 *
 * A cart line, in store.list("carts"), as the item screens put it (URL_ITEM_ADD_CART / URL_ITEM_ADD_BULK_CART):
 *   {"id": 1000, "cart_unique_id": "c1000", "user_id": 1, "view_uid": "<item view_uid>",
 *    "variant_view_uid": "<a variant's view_uid>" or null, "qty": 2}
 * These routes add to it "checked" (0 when unticked on the carts screen; missing means ticked). The
 * seller of a line is its item's partner_view_uid, the supplier its item's app_view_uid.
 *
 * An order, in store.list("orders"), has the shape that OrderRoutes describes (numbered by
 * OrderRoutes.newOrder; category 0 product / 1 service / 5 PPOB, status 1 waiting for payment / 2 paid).
 * A payment type with "from_balance": 1 is paid at once from the user's balance (status 2).
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class CartRoutes {
    private CartRoutes() {
    }

    static JSONObject err(String message) throws JSONException {
        return StubServer.fail(message);
    }

    static void register(StubServer s) {
        Store st = s.store;


        // The carts of the user, one per seller.
        s.on(Utility.URL_CART_VIEW_HEADER, r -> {
            if (r.user == null) return err("Silakan masuk terlebih dahulu");
            Map<String, JSONObject> bySeller = new LinkedHashMap<>();
            for (JSONObject line : lines(st, r.user)) {
                JSONObject item = ItemRoutes.find(st, line.getString("view_uid"));
                String seller = item.getString("partner_view_uid");
                JSONObject cart = bySeller.get(seller + "|" + placeOf(st, item));
                if (cart == null) {
                    cart = new JSONObject().put("supplier_name", item.optString("partner_name"))
                            .put("supplier_view_uid", item.optString("app_view_uid")).put("parent_view_uid", placeOf(st, item))
                            .put("partner_view_uid", seller).put("items", new JSONArray());
                    JSONObject origin = addressOf(st, st.find("users", "view_uid", seller));
                    if (origin != null) {
                        for (String k : new String[]{"province", "province_name", "city", "city_name", "district", "district_name"})
                            cart.put(k, origin.opt(k));
                    }
                    bySeller.put(seller + "|" + placeOf(st, item), cart);
                }
                cart.getJSONArray("items").put(lineItem(st, item, line).put("checked", line.optInt("checked", 1)));
            }
            return StubServer.ok().put("carts", new JSONArray(bySeller.values())).put("checkout_text", "Lanjut ke pembayaran");
        });

        // Removes one line of the user's cart.
        s.on(Utility.URL_CART_DELETE, r -> {
            if (r.user == null) return err("Silakan masuk terlebih dahulu");
            JSONArray carts = st.list("carts");
            for (int i = 0; i < carts.length(); i++) {
                JSONObject line = carts.getJSONObject(i);
                if (line.optInt("user_id") == r.user.getInt("id") && line.optString("cart_unique_id").equals(r.param("unique_id"))) {
                    carts.remove(i);
                    return StubServer.ok();
                }
            }
            return err("Barang tidak ada di keranjang");
        });

        // The carts screen's choice: the quantities and ticks of the chosen seller's lines; a line at 0 leaves the cart.
        s.on(Utility.URL_CART_CHECKOUT, r -> {
            if (r.user == null) return err("Silakan masuk terlebih dahulu");
            JSONArray sent = new JSONArray(r.param("cart", "[]"));
            boolean any = false;
            for (int i = 0; i < sent.length(); i++) {
                JSONObject o = sent.getJSONObject(i);
                JSONObject line = line(st, r.user, o.optString("cart_unique_id"));
                if (line == null) return err("Barang tidak ada di keranjang");
                int checked = o.optInt("checked", 1);
                line.put("qty", o.optInt("qty", line.getInt("qty"))).put("checked", checked);
                if (line.getInt("qty") <= 0) st.list("carts").remove(PartnerRoutes.indexOf(st.list("carts"), line));
                any |= checked == 1 && line.getInt("qty") > 0;
            }
            return any ? StubServer.ok() : err("Pilih barang yang akan dibeli");
        });

        // One seller's cart: the ticked lines of the supplier (and seller, when given).
        s.on(Utility.URL_CART_VIEW, r -> {
            if (r.user == null) return err("Silakan masuk terlebih dahulu");
            JSONArray items = new JSONArray();
            JSONObject first = null;
            boolean ships = false;
            for (JSONObject line : cartLines(st, r)) {
                JSONObject item = ItemRoutes.find(st, line.getString("view_uid"));
                if (first == null) first = item;
                ships |= item.optInt("type") == 0;
                items.put(lineItem(st, item, line));
            }
            if (first == null) return StubServer.ok().put("cart", JSONObject.NULL);
            JSONObject cart = new JSONObject();
            JSONObject address = addressOf(st, r.user);
            if (address != null) {
                for (java.util.Iterator<String> it = address.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("user_id")) cart.put(k, address.get(k));
                }
            }
            cart.put("items", items).put("currency", first.optString("currency", "Rp"))
                    .put("use_expedition", ships ? 1 : 0).put("use_dropship", 0)
                    .put("supplier_view_uid", first.optString("app_view_uid")).put("discount_flag", discountFlag(st, first))
                    .put("partner_view_uid", first.optString("partner_view_uid"))
                    .put("partner_name", first.optString("partner_name"));
            return StubServer.ok().put("cart", cart);
        });

        s.on(Utility.URL_VIEW_EXPEDITION_COURRIER, r -> {
            JSONArray list = new JSONArray();
            JSONArray seed = st.list("expeditions");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject e = seed.getJSONObject(i);
                list.put(new JSONObject().put("expedition_name", e.getString("expedition_name"))
                        .put("type", e.getInt("type")).put("view_uid", e.opt("view_uid")).put("cost", 0));
            }
            return StubServer.ok().put("expedition", list);
        });

        // The delivery types of a courier with their costs for the weight sent, between two districts of the store.
        s.on(Utility.URL_VIEW_EXPEDITION_TYPE, r -> {
            JSONObject courier = st.find("expeditions", "expedition_name", r.param("courier"));
            if (courier == null) return err("Kurir tidak dikenal");
            if (st.find("districts", "subdistrict_id", r.param("origin")) == null || st.find("districts", "subdistrict_id", r.param("destination")) == null)
                return err("Kecamatan asal atau tujuan tidak dikenal");
            JSONArray costs = new JSONArray();
            for (JSONObject t : types(st, courier.getString("code"))) {
                costs.put(new JSONObject().put("service", t.getString("service")).put("cost", new JSONArray()
                        .put(new JSONObject().put("value", shipping(t, r.intParam("weight", 0))).put("etd", t.getString("etd")))));
            }
            return StubServer.ok().put("expedition_type", new JSONArray()
                    .put(new JSONObject().put("code", courier.getString("code")).put("costs", costs)));
        });

        s.on(Utility.URL_CART_PAYMENT_TYPE, r -> {
            JSONArray list = new JSONArray();
            JSONArray seed = st.list("payment_types");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject p = seed.getJSONObject(i);
                list.put(new JSONObject().put("id", p.getInt("id")).put("title", p.getString("title"))
                        .put("detail", p.getString("detail")).put("type", p.getInt("type"))
                        .put("info", p.getString("info")).put("icon", p.getString("icon")));
            }
            return StubServer.ok().put("payment_type", list);
        });

        s.on(Utility.URL_CART_CHECK_DISCOUNT, r -> {
            if (r.user == null) return err("Silakan masuk terlebih dahulu");
            JSONObject code = discount(st, r.param("voucher_code"), r.param("partner_view_uid"));
            if (code == null) return err("Kode voucher tidak berlaku");
            return StubServer.ok().put("discount", new JSONObject().put("voucher_code", code.getString("code"))
                    .put("voucher_value", discountValue(code, Long.parseLong(r.param("total", "0"))))
                    .put("voucher_note", code.optString("note", code.optString("name"))));
        });

        // The checkout of one seller's cart: the lines sent, shipped by the courier and type chosen. The
        // quantities sent are the cart's: its lines sent at 0 or not sent (brought to 0 on the screen) leave it too.
        s.on(Utility.URL_ORDER_CHECKOUT, r -> {
            if (r.user == null) return err("Silakan masuk terlebih dahulu");
            JSONArray sent = new JSONArray(r.param("items", "[]"));
            List<JSONObject> chosen = cartLines(st, r);
            JSONArray items = new JSONArray();
            long subtotal = 0;
            int weight = 0;
            JSONObject seller = null;
            for (int i = 0; i < sent.length(); i++) {
                JSONObject o = sent.getJSONObject(i);
                JSONObject line = line(st, r.user, o.optString("cart_unique_id"));
                if (line == null) return err("Barang tidak ada di keranjang");
                int qty = o.optInt("qty", line.getInt("qty"));
                if (!chosen.contains(line)) chosen.add(line);
                if (qty <= 0) continue;
                JSONObject item = ItemRoutes.find(st, line.getString("view_uid"));
                if (seller == null) seller = item;
                long price = price(st, item, line);
                subtotal += price * qty;
                weight += item.optInt("weight") * qty;
                items.put(new JSONObject().put("item", item.getString("view_uid")).put("title", item.getString("title"))
                        .put("variant", variantName(st, item, line)).put("variant_view_uid", line.opt("variant_view_uid"))
                        .put("qty", qty).put("price", price)
                        .put("weight", item.optInt("weight")).put("note", line.optString("note")));
            }
            if (seller == null) return err("Keranjang kosong");
            JSONObject address = addressOf(st, r.user);
            if (address == null) return err("Isi alamat pengiriman terlebih dahulu");
            long shipping = 0;
            JSONObject courier = st.find("expeditions", "expedition_name", r.param("expedition"));
            if (courier == null) return err("Pilih pengiriman");
            if (courier.getInt("type") == 2) {
                JSONObject type = null;
                for (JSONObject t : types(st, courier.getString("code")))
                    if (t.getString("service").equals(r.param("expedition_type"))) type = t;
                if (type == null) return err("Pilih jenis pengiriman");
                shipping = shipping(type, weight);
            }
            Object order = placeOrder(st, r, 0, seller, items, subtotal, shipping);
            if (!(order instanceof JSONObject) || ((JSONObject) order).has(Utility.TAG_ERROR)) return order;
            JSONObject o = (JSONObject) order;
            o.put("expedition", r.param("expedition")).put("service", r.param("expedition_type", ""))
                    .put("address", address);
            JSONArray carts = st.list("carts");
            for (int i = carts.length() - 1; i >= 0; i--) if (chosen.contains(carts.getJSONObject(i))) carts.remove(i);
            return StubServer.ok().put("order", new JSONObject().put("unique_id", o.get("unique_id")).put("status", o.get("status")));
        });

        // The service and PPOB carts: one item, bought at once.
        s.on(Utility.URL_CART_VIEW_APP, r -> {
            if (r.user == null) return err("Silakan masuk terlebih dahulu");
            JSONObject item = ItemRoutes.find(st, r.param("item_view_uid"));
            if (item == null) return err("Item tidak ditemukan");
            item = ItemRoutes.view(s, item);
            JSONObject variant = variant(st, item, r.param("variant_view_uid"));
            long price = variant != null ? variant.optLong("price", item.optLong("price")) : item.optLong("price");
            int days = days(item, r.param("start_date"), r.param("end_date"));
            JSONObject cart = new JSONObject().put("discount_flag", discountFlag(st, item)).put("total_item", price).put("total_price", price * days)
                    .put("partner_view_uid", item.optString("partner_view_uid")).put("days", days)
                    .put("currency", item.optString("currency", "Rp"));
            JSONObject shown = new JSONObject().put("view_uid", item.getString("view_uid")).put("title", item.getString("title"))
                    .put("images", item.opt("images")).put("style", item.optInt("style"))
                    .put("variant_name", variant != null ? variant.opt("name") : JSONObject.NULL)
                    .put("form_view_uid", item.opt("form_view_uid")).put("partner_view_uid", item.opt("partner_view_uid"))
                    .put("partner_name", item.opt("partner_name")).put("partner_photo", item.opt("partner_photo"));
            return StubServer.ok().put("cart", cart).put("item", shown);
        });

        s.on(Utility.URL_CART_VIEW_ITEM, r -> {
            JSONObject item = st.find("items", "view_uid", r.param("item_view_uid"));
            if (item == null) return err("Item tidak ditemukan");
            JSONObject shown = new JSONObject();
            for (String k : new String[]{"view_uid", "title", "content", "images", "currency", "price", "price_before_discount"})
                shown.put(k, item.opt(k));
            return StubServer.ok().put("item", shown);
        });

        s.on(Utility.URL_ORDER_CHECKOUT_SERVICE, r -> checkoutOne(s, r, 1));
        s.on(Utility.URL_ORDER_CHECKOUT_PPOB, r -> checkoutOne(s, r, 5));
    }

    /** The checkout of the service and PPOB carts: the item (and variant) sent, its price times the days. */
    private static Object checkoutOne(StubServer s, StubServer.Request r, int category) throws Exception {
        Store st = s.store;
        if (r.user == null) return err("Silakan masuk terlebih dahulu");
        JSONObject item = ItemRoutes.find(st, r.param("item_view_uid"));
        if (item == null) return err("Item tidak ditemukan");
        item = ItemRoutes.view(s, item);
        JSONObject variant = variant(st, item, r.param("variant_view_uid"));
        long price = variant != null ? variant.optLong("price", item.optLong("price")) : item.optLong("price");
        int days = days(item, r.param("start_date"), r.param("end_date"));
        JSONArray items = new JSONArray().put(new JSONObject().put("item", item.getString("view_uid"))
                .put("title", item.getString("title")).put("variant", variant != null ? variant.optString("name") : "")
                .put("variant_view_uid", r.param("variant_view_uid"))
                .put("qty", days).put("price", price).put("weight", 0).put("note", r.param("note", "")));
        Object order = placeOrder(st, r, category, item, items, price * days, 0);
        if (!(order instanceof JSONObject) || ((JSONObject) order).has(Utility.TAG_ERROR)) return order;
        JSONObject o = (JSONObject) order;
        if (r.param("start_date") != null) o.put("start_date", r.param("start_date")).put("end_date", r.param("end_date"));
        if (r.param("form_data") != null) o.put("form_data", new JSONObject(r.param("form_data")));
        return StubServer.ok().put("order", new JSONObject().put("unique_id", o.get("unique_id")).put("status", o.get("status")));
    }

    /**
     * Makes an order of the user (see the record at the top) with the payment type and voucher sent;
     * a balance payment is taken at once. Returns the order, or the error answer.
     */
    static Object placeOrder(Store st, StubServer.Request r, int category, JSONObject seller, JSONArray items,
                             long subtotal, long shipping) throws Exception {
        JSONObject pay = st.find("payment_types", "id", r.param("payment_type", "-1"));
        if (pay == null) return err("Pilih cara pembayaran");
        long discount = 0;
        String code = r.param("voucher_code");
        JSONObject d = null;
        if (code != null && !code.isEmpty()) {
            d = discount(st, code, seller.optString("partner_view_uid"));
            if (d == null) return err("Kode voucher tidak berlaku");
            discount = Math.min(discountValue(d, subtotal + shipping), subtotal + shipping);
        }
        long total = subtotal + shipping - discount;
        JSONObject o = OrderRoutes.newOrder(st, r.user, category)
                .put("app_view_uid", seller.optString("app_view_uid"))
                .put("partner_view_uid", seller.optString("partner_view_uid"))
                .put("partner_name", seller.optString("partner_name")).put("items", items)
                .put("subtotal", subtotal).put("shipping", shipping).put("discount", discount)
                .put("total", total).put("currency", seller.optString("currency", "Rp"))
                .put("voucher_code", code != null ? code : "").put("note", r.param("note", ""));
        JSONObject refused = OrderRoutes.pay(st, r.user, o, pay);
        if (refused != null) return refused;
        sell(st, items, r.param("start_date") == null);
        // A seller's discount: the order uses one of its quota.
        if (d != null && d.has("quota")) d.put("quota", d.getInt("quota") - 1);
        st.list("orders").put(o);
        return o;
    }

    /**
     * Raises the sold count of the items (and variants) of an order's lines and, unless a booking holds them for
     * its dates (see booked), lowers their stock.
     */
    static void sell(Store st, JSONArray items, boolean useStock) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject line = items.getJSONObject(i);
            JSONObject item = st.find("items", "view_uid", line.get("item"));
            JSONObject variant = st.find("item_variants", "view_uid", line.opt("variant_view_uid"));
            for (JSONObject o : new JSONObject[]{item, variant})
                if (o != null) o.put("quantity", o.optInt("quantity") - (useStock ? line.getInt("qty") : 0)).put("sold", o.optInt("sold") + line.getInt("qty"));
        }
    }

    /** How many of the variant the bookings (orders with dates, not cancelled) hold on some day from start to end. */
    static int booked(Store st, String variantUid, String start, String end) throws JSONException {
        int n = 0;
        JSONArray orders = st.list("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (!o.has("start_date") || o.optInt("status") == OrderRoutes.CANCELLED
                    || o.getString("start_date").compareTo(end) > 0 || start.compareTo(o.optString("end_date")) > 0) continue;
            JSONArray lines = o.getJSONArray("items");
            for (int j = 0; j < lines.length(); j++) if (variantUid.equals(lines.getJSONObject(j).optString("variant_view_uid"))) n++;
        }
        return n;
    }

    /** The user's cart lines. */
    static List<JSONObject> lines(Store st, JSONObject user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray carts = st.list("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject line = carts.getJSONObject(i);
            if (line.optInt("user_id") != user.getInt("id")) continue;
            out.add(line);
        }
        return out;
    }

    private static JSONObject line(Store st, JSONObject user, String uniqueId) throws JSONException {
        for (JSONObject line : lines(st, user)) if (line.getString("cart_unique_id").equals(uniqueId)) return line;
        return null;
    }

    /** The ticked lines of one cart: of the supplier, seller and place sent (no place, or a sub menu: lines of no place). */
    private static List<JSONObject> cartLines(Store st, StubServer.Request r) throws JSONException {
        String app = r.param("app_view_uid"), partner = r.param("partner_view_uid"), place = r.param("parent_view_uid");
        if (place != null && st.find("items", "view_uid", place) == null) place = null;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject line : lines(st, r.user)) {
            JSONObject item = ItemRoutes.find(st, line.getString("view_uid"));
            if (app != null && !app.equals(item.optString("app_view_uid"))) continue;
            if (partner != null && !partner.equals(item.optString("partner_view_uid"))) continue;
            if (!String.valueOf(place).equals(String.valueOf(placeOf(st, item)))) continue;
            if (line.optInt("checked", 1) == 0) continue;
            out.add(line);
        }
        return out;
    }

    /** The place (a type 4 item) whose child the item is, or null. */
    static String placeOf(Store st, JSONObject item) throws JSONException {
        return st.find("item_children", "view_uid", item.getString("view_uid")) == null ? null : item.optString("parent_view_uid");
    }

    /** A line as the cart screens read an item: the item with the line's quantity and variant. */
    private static JSONObject lineItem(Store st, JSONObject item, JSONObject line) throws JSONException {
        String variant = variantName(st, item, line);
        JSONObject v = variant(st, item, line);
        return new JSONObject().put("view_uid", item.getString("view_uid")).put("cart_unique_id", line.getString("cart_unique_id"))
                .put("title", variant.isEmpty() ? item.getString("title") : item.getString("title") + " - " + variant)
                .put("images", item.opt("images")).put("currency", item.optString("currency", "Rp"))
                .put("price", price(st, item, line)).put("qty", line.getInt("qty"))
                .put("max_qty", (v != null ? v : item).optInt("quantity")).put("app_use_quantity", AppRoutes.useQuantity(st, item))
                .put("weight", item.optInt("weight"));
    }

    /** The price of a line's item, or of its variant. */
    private static long price(Store st, JSONObject item, JSONObject line) throws JSONException {
        JSONObject v = variant(st, item, line);
        return v != null && v.has("price") ? v.getLong("price") : item.optLong("price");
    }

    private static String variantName(Store st, JSONObject item, JSONObject line) throws JSONException {
        JSONObject v = variant(st, item, line);
        return v == null ? "" : v.optString("name");
    }

    /** The variant of a cart line (its variant_view_uid), or null. */
    private static JSONObject variant(Store st, JSONObject item, JSONObject line) throws JSONException {
        return variant(st, item, line.isNull("variant_view_uid") ? null : line.optString("variant_view_uid"));
    }

    /** The item's variant of that view_uid, from the store's item_variants. */
    private static JSONObject variant(Store st, JSONObject item, String viewUid) throws JSONException {
        JSONObject v = viewUid == null ? null : st.find("item_variants", "view_uid", viewUid);
        return v != null && v.optString("item_view_uid").equals(item.getString("view_uid")) ? v : null;
    }

    /** Nights or days booked for a service of style 1 or 2; 1 otherwise. */
    private static int days(JSONObject item, String start, String end) {
        int style = item.optInt("style");
        if ((style != 1 && style != 2) || start == null || end == null) return 1;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long d = TimeUnit.MILLISECONDS.toDays(f.parse(end).getTime() - f.parse(start).getTime());
            return (int) Math.max(1, style == 2 ? d + 1 : d);
        } catch (Exception e) {
            return 1;
        }
    }

    /** The buyer's delivery address (or a seller's origin): the one the address screen and shipment settings save. */
    static JSONObject addressOf(Store st, JSONObject user) throws JSONException {
        if (user == null || st.find("user_addresses", "user_id", user.get("id")) == null) return null;
        return AccountRoutes.userAddress(st, user);
    }

    private static List<JSONObject> types(Store st, String code) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray seed = st.list("expedition_types");
        for (int i = 0; i < seed.length(); i++)
            if (seed.getJSONObject(i).getString("code").equals(code)) out.add(seed.getJSONObject(i));
        return out;
    }

    /** The cost per started kilogram, at least one. */
    private static long shipping(JSONObject type, int grams) throws JSONException {
        return type.getLong("cost_per_kg") * Math.max(1, (grams + 999) / 1000);
    }

    /**
     * The voucher of that code: the seller's own discount (partner_view_uid), active, within its dates and
     * with quota left, else the global code.
     */
    static JSONObject discount(Store st, String code, String seller) throws JSONException {
        if (code == null) return null;
        code = code.trim().toUpperCase(Locale.ROOT);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        JSONArray own = st.list("discounts");
        for (int i = 0; i < own.length(); i++) {
            JSONObject d = own.getJSONObject(i);
            String end = d.optString("end_date");
            if (d.optString("partner_view_uid").equals(seller) && d.optString("code").equalsIgnoreCase(code)
                    && d.optInt("status", 1) == 1 && d.optInt("quota") > 0 && now.compareTo(d.optString("start_date")) >= 0
                    && now.compareTo(end.length() == 10 ? end + " 23:59" : end) <= 0) return d;
        }
        return st.find("discount_codes", "code", code);
    }

    /** A global code's percent (up to max_value) or value; a seller's discount of type 0 percent, 1 amount. */
    static long discountValue(JSONObject code, long total) {
        if (code.has("percent")) return Math.min(total * code.optLong("percent") / 100, code.optLong("max_value", Long.MAX_VALUE));
        if (code.has("quota") && code.optInt("type") == 0) return total * code.optLong("value") / 100;
        return code.optLong("value");
    }

    /** Whether the cart takes a voucher: the global codes, or the seller's own discounts. */
    private static int discountFlag(Store st, JSONObject item) throws JSONException {
        JSONObject p = st.find("partners", "user_view_uid", item.optString("partner_view_uid"));
        return st.list("discount_codes").length() > 0 || (p != null && p.optInt("discount_flag") == 1) ? 1 : 0;
    }
}
