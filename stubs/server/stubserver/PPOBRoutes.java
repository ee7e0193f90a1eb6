/*
 * Stand-in for the web server's bill payment and top-up (PPOB) endpoints (part of the stand-in web
 * server, see StubServer): the groups of the PPOB component, which operator a phone number belongs
 * to (from its prefix) with that operator's credit or data-plan products, the confirmation of one
 * product, and its order paid from the user's balance. These endpoints name the user by the bearer
 * token and answer {success, data} or {success: false, message}; an order the balance does not
 * cover is refused with HTTP 422 (the app then shows its less-balance dialog). The order made is
 * recorded in "orders" as OrderRoutes describes, with category 5.
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PPOBRoutes {
    private PPOBRoutes() {
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    static void register(StubServer s) {
        Store st = s.store;

        s.on(Utility.URL_LIST_HEADER_PPOB, r -> {
            if (r.user == null) return refuse("Silakan masuk terlebih dahulu");
            return StubServer.ok(new JSONObject().put("phone", r.user.optString("phone"))
                    .put("header", st.list("ppob_headers")));
        });

        // The operator of the number (its first four digits) and its products of the category.
        s.on(Utility.URL_CHECK_NUMBER, r -> {
            if (r.user == null) return refuse("Silakan masuk terlebih dahulu");
            JSONObject operator = operatorOf(st, r.param("code", ""));
            if (operator == null) return refuse("Nomor tidak dikenali operator mana pun");
            JSONArray details = new JSONArray();
            JSONArray products = st.list("ppob_products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (!p.getString("operator").equals(operator.getString("name"))
                        || p.getInt("category") != r.intParam("category", 1)) continue;
                details.put(new JSONObject().put("ppob_id", p.getInt("ppob_id")).put("name", p.getString("name"))
                        .put("desc", p.getString("desc")).put("product_code", p.getString("product_code"))
                        .put("price", p.getInt("price")).put("markup", 0).put("stock", p.getInt("stock"))
                        .put("brand", operator.getString("name")).put("type", p.getInt("category") == 1 ? "pulsa" : "data")
                        .put("admin", "0").put("commission", "0").put("status", 1)
                        .put("standard_price", p.getString("standard_price")));
            }
            return StubServer.ok(new JSONObject().put("header", new JSONObject().put("name", operator.getString("name"))
                    .put("image", operator.getString("image"))).put("details", details));
        });

        s.on(Utility.URL_CONFIRM_PPOB, r -> {
            if (r.user == null) return refuse("Silakan masuk terlebih dahulu");
            String number = r.param("code", "");
            JSONObject product = productFor(st, number, r.param("product_code"));
            if (product == null) return refuse("Produk tidak tersedia untuk nomor ini");
            JSONObject operator = operatorOf(st, number);
            int charge = product.optInt("service_charge");
            return StubServer.ok(new JSONObject().put("num", number).put("product_name", product.getString("name"))
                    .put("logo", operator.getString("image")).put("nominal", product.getString("nominal"))
                    .put("price", product.getInt("price")).put("service_charge", charge)
                    .put("total_price", product.getInt("price") + charge)
                    .put("disclaimer_header", "Perhatian")
                    .put("disclaimer_message", "Pastikan nomor tujuan sudah benar. Pembayaran dipotong dari saldo Anda."));
        });

        // Paid from the balance at once; the order is then in "orders" with status PAID.
        s.on(Utility.URL_ORDER_PPOB, r -> {
            if (r.user == null) return new StubServer.Status(401, refuse("Silakan masuk terlebih dahulu"));
            String number = r.param("customer_no", "");
            JSONObject product = productFor(st, number, r.param("code_ppob"));
            if (product == null) return new StubServer.Status(422, refuse("Produk tidak tersedia untuk nomor ini"));
            long total = product.getLong("price") + product.optLong("service_charge");
            long balance = r.user.optLong("balance");
            if (balance < total) return new StubServer.Status(422, refuse("Saldo Anda tidak cukup untuk pembelian ini"));
            JSONObject order = OrderRoutes.newOrder(st, r.user, 5).put("status", OrderRoutes.PAID)
                    .put("items", new JSONArray().put(new JSONObject().put("item", product.getString("product_code"))
                            .put("title", product.getString("name")).put("variant", "").put("qty", 1)
                            .put("price", product.getLong("price")).put("weight", 0).put("note", "")))
                    .put("subtotal", product.getLong("price")).put("shipping", 0).put("discount", 0)
                    .put("service_charge", product.optLong("service_charge")).put("total", total)
                    .put("currency", "Rp").put("payment_title", "Saldo").put("phone_number", number)
                    .put("operator", product.getString("operator")).put("product", product.getString("product_code"))
                    .put("component_view_uid", r.param("ppob_view_uid", ""));
            AccountRoutes.changeBalance(st, r.user, -total, "Bayar pesanan " + order.getString("order_no"), 3);
            product.put("stock", product.getInt("stock") - 1).put("sold", product.optInt("sold") + 1);
            st.list("orders").put(order);
            return StubServer.ok(new JSONObject().put("unique_id", order.getString("unique_id")));
        });
    }

    static JSONObject operatorOf(Store st, String number) throws JSONException {
        if (number.length() < 4) return null;
        JSONArray ops = st.list("ppob_operators");
        for (int i = 0; i < ops.length(); i++) {
            JSONArray prefixes = ops.getJSONObject(i).getJSONArray("prefixes");
            for (int j = 0; j < prefixes.length(); j++)
                if (number.startsWith(prefixes.getString(j))) return ops.getJSONObject(i);
        }
        return null;
    }

    /** The product of that code, when it is one of the number's operator. */
    private static JSONObject productFor(Store st, String number, String code) throws JSONException {
        JSONObject operator = operatorOf(st, number);
        JSONObject product = st.find("ppob_products", "product_code", code);
        if (operator == null || product == null || !product.getString("operator").equals(operator.getString("name")))
            return null;
        return product;
    }
}
