/*
 * The stand-in server's endpoints of a buyer's orders (part of the stand-in web server, see
 * StubServer): check payment, confirm payment, cancel, change payment, payment info, tracking,
 * finding a driver, review and complaint, on the store's "orders" list.
 *
 * An order record (seed.json "orders"; the checkouts of CartRoutes and PPOBRoutes make the same shape,
 * numbered by newOrder):
 *   {"unique_id": "ORD-1001", "order_no": "ORD20241001", "user_id": 1 (the buyer's users.id),
 *    "partner_view_uid": "u-sari" (the seller's users.view_uid), "status": 1,
 *    "items": [{"item": "i-kopi", "qty": 1, "price": 45000}], "total": 54000 (items + shipping),
 *    "shipping": 9000, "payment_type": 3 (1 pay the seller, 2 direct, other: bank transfer),
 *    "payment_type_id": 1, "expedition": "JNE", "service": "REG", "waybill": "...",
 *    "tracks": [{"date": "...", "location": "...", "description": "..."}],
 *    "change_payment_flag": 0|1 (the buyer may still pick another payment type),
 *    "category": 4 (may be cancelled from the check-payment screen), "driver_delivery": 1 (delivered
 *    by the app's drivers), "creation_date": "2024-05-01 09:00:00", "reject_day": 2, "reject_date": "2024-05-03"}
 *   The checkouts add: "app_view_uid", "partner_name", "subtotal", "discount", "currency",
 *   "payment_title", "voucher_code", "note", "address", and while it waits for payment "reject_day",
 *   "reject_date" and, for a type with a bank account, "confirmation_code", "bca_account_number",
 *   "bca_account_name" (see pay); for PPOB "phone_number", "operator", "product"; a balance top-up
 *   (AccountRoutes) "topup": 1.
 *   The calls add: "payment_title", "payment_note" (the buyer's "I have paid"), "driver_find" (waits for a
 *   driver, see DriverRoutes), "driver_view_uid", "review" {rating, note, images} (also kept in
 *   "item_reviews" for each item), "complain" {view_uid, note, images}, "reject_note".
 *   status (as Utility.getOrderStatus names it): 0 new, 1 waiting for payment, 2 paid, 3 processed,
 *   4 sent, 5 done, 6 cancelled, 7 complained.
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
import java.util.concurrent.TimeUnit;

final class OrderRoutes {
    static final int WAITING_PAYMENT = 1, PAID = 2, PROCESSED = 3, SENT = 4, DONE = 5, CANCELLED = 6, COMPLAINED = 7;

    private OrderRoutes() {
    }

    static void register(StubServer s) throws Exception {
        Store st = s.store;

        s.on(Utility.URL_ORDER_VIEW_CHECK_PAYMENT, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null) return error("Order not found");
            return ok().put("order", new JSONObject()
                    .put("unique_id", o.get("unique_id"))
                    .put("supplier_view_uid", o.optString("app_view_uid", "siantar-demo"))
                    .put("currency", "Rp")
                    .put("total_price", o.getLong("total"))
                    .put("order_status", o.getInt("status"))
                    .put("payment_type", o.optInt("payment_type"))
                    .put("white_label_premium", 0)
                    .put("payment_seller_note", o.opt("payment_seller_note"))
                    .put("bca_account_name", o.opt("bca_account_name"))
                    .put("bca_account_number", o.opt("bca_account_number"))
                    .put("reject_day", o.opt("reject_day"))
                    .put("reject_date", o.opt("reject_date"))
                    .put("change_payment_flag", o.optInt("change_payment_flag"))
                    .put("category", o.optInt("category")));
        });

        s.on(Utility.URL_ORDER_CANCEL, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null) return error("Order not found");
            if (o.getInt("status") > WAITING_PAYMENT) return error("This order can no longer be cancelled");
            o.put("status", CANCELLED);
            return ok().put("order", new JSONObject().put("unique_id", o.get("unique_id")).put("order_status", CANCELLED));
        });

        s.on(Utility.URL_ORDER_CHANGE_PAYMENT, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null) return error("Order not found");
            if (o.getInt("status") != WAITING_PAYMENT || o.optInt("change_payment_flag") != 1)
                return error("The payment of this order can no longer be changed");
            JSONObject type = st.find("payment_types", "id", r.param("payment_type", "-1"));
            if (type == null) return error("Choose a payment type");
            JSONObject refused = pay(st, r.user, o, type);
            if (refused != null) return refused;
            o.put("change_payment_flag", 0);
            return ok().put("order", new JSONObject().put("unique_id", o.get("unique_id")));
        });

        s.on(Utility.URL_PAYMENT_INFO, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null) return error("Order not found");
            JSONObject type = st.find("payment_types", "id", o.opt("payment_type_id"));
            return ok(new JSONObject()
                    .put("va_number", o.opt("bca_account_number"))
                    .put("total_payment", o.getLong("total"))
                    .put("payment_title", o.optString("payment_title"))
                    .put("payment_method", type == null ? "" : type.getString("detail"))
                    .put("payment_icon", type == null ? null : type.opt("icon")));
        });


        s.on(Utility.URL_ORDER_VIEW_TRACK, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null) return error("Order not found");
            return ok().put("order", track(o));
        });

        s.on(Utility.URL_ORDER_VIEW_DETAIL, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null) return error("Order not found");
            return ok().put("order", new JSONObject().put("unique_id", o.get("unique_id")).put("order_no", o.get("order_no"))
                    .put("order_status", o.getInt("status")));
        });

        s.on(Utility.URL_ORDER_DRIVER_FIND, r -> {
            JSONObject o = visibleOrder(st, r);
            if (o == null) return error("Order not found");
            if (o.optInt("driver_delivery") != 1) return error("This order is not delivered by a driver");
            if (o.has("driver_view_uid")) return error("A driver is already on the way");
            if (o.getInt("status") != PAID && o.getInt("status") != PROCESSED) return error("This order is not ready for a driver");
            o.put("driver_find", 1);
            return ok().put("check_duration", 3);
        });

        // How the search goes: a driver is reported once one has taken the order (DriverRoutes).
        s.on(Utility.URL_ACCOUNT_CHECK_ORDER, r -> {
            JSONObject o = visibleOrder(st, r);
            if (o == null) return error("Order not found");
            return o.has("driver_view_uid") ? ok().put("driver_assigned_flag", 1) : ok().put("driver_assigned_flag", 0).put("check_duration", 3);
        });

        s.on(Utility.URL_ORDER_GIVE_REVIEW, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null) return error("Order not found");
            if (o.getInt("status") != SENT && o.getInt("status") != DONE) return error("This order can't be reviewed yet");
            if (o.has("review")) return error("This order already has a review");
            int rating = r.intParam("rating", 0);
            if (rating < 1 || rating > 5) return error("Give a rating of 1 to 5 stars");
            o.put("review", new JSONObject().put("rating", rating).put("note", r.param("note", "")).put("images", new JSONArray()));
            o.put("status", DONE);
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                st.list("item_reviews").put(new JSONObject().put("item_view_uid", items.getJSONObject(i).get("item"))
                        .put("user_id", r.user.get("id")).put("name", r.user.opt("name")).put("photo", r.user.optString("photo"))
                        .put("rating", rating).put("comment", r.param("note", "")).put("creation_date", now().substring(0, 10)));
            }
            return ok();
        });

        // "I have paid" (OrderConfirmPaymentActivity): the buyer's note, and the order is paid; a paid
        // top-up raises the balance.
        s.on(Utility.BASE_URL + "/order/confirm_payment", r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null) return error("Order not found");
            if (o.getInt("status") != WAITING_PAYMENT) return error("This order is not waiting for payment");
            o.put("payment_note", r.param("note", "")).put("status", PAID);
            if (o.optInt("topup") == 1) AccountRoutes.changeBalance(st, r.user, o.getLong("total"), "Top up saldo", 1);
            return ok().put("message", "Payment confirmed");
        });

        s.on(Utility.URL_ORDER_UPLOAD_REVIEW_IMAGE, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null || !o.has("review")) return error("Review not found");
            return saveImage(st, o.getJSONObject("review"), "review-" + o.getString("unique_id"), r);
        });

        s.on(Utility.URL_ORDER_GIVE_COMPLAIN, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null) return error("Order not found");
            if (o.getInt("status") != SENT && o.getInt("status") != DONE) return error("This order can't be complained about");
            if (r.param("note", "").isEmpty()) return error("Write your complaint");
            String viewUid = "cmp-" + st.nextId();
            o.put("complain", new JSONObject().put("view_uid", viewUid).put("note", r.param("note")).put("images", new JSONArray()));
            o.put("status", COMPLAINED);
            return ok().put("view_uid", viewUid);
        });

        s.on(Utility.URL_ORDER_UPLOAD_COMPLAIN_IMAGE, r -> {
            JSONObject o = buyerOrder(st, r);
            if (o == null || !o.has("complain") || !o.getJSONObject("complain").getString("view_uid").equals(r.param("view_uid")))
                return error("Complaint not found");
            return saveImage(st, o.getJSONObject("complain"), o.getJSONObject("complain").getString("view_uid"), r);
        });
    }

    /** A new order of the user, numbered after the last "ORD-" order; the caller fills it in and stores it. */
    static JSONObject newOrder(Store st, JSONObject user, int category) throws JSONException {
        int n = 1000;
        JSONArray orders = st.list("orders");
        for (int i = 0; i < orders.length(); i++) {
            String uid = orders.getJSONObject(i).optString("unique_id");
            if (uid.matches("ORD-\\d+")) n = Math.max(n, Integer.parseInt(uid.substring(4)));
        }
        String now = now();
        return new JSONObject().put("unique_id", "ORD-" + (n + 1)).put("order_no", "ORD" + now.substring(0, 4) + (n + 1))
                .put("user_id", user.getInt("id")).put("category", category).put("creation_date", now);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Pays the order with the payment type: from the balance at once (status 2), any other waits for
     * payment (status 1) for a day, to the type's bank account when it has one. Returns the refusal,
     * or null.
     */
    static JSONObject pay(Store st, JSONObject user, JSONObject o, JSONObject pay) throws JSONException {
        long total = o.getLong("total");
        if (pay.optInt("from_balance") == 1 && user.optLong("balance") < total) return StubServer.fail("Saldo tidak cukup");
        o.put("payment_type", pay.getInt("type")).put("payment_type_id", pay.getInt("id")).put("payment_title", pay.getString("title"));
        for (String k : new String[]{"reject_day", "reject_date", "confirmation_code", "bca_account_number", "bca_account_name"}) o.remove(k);
        if (pay.optInt("from_balance") == 1) {
            AccountRoutes.changeBalance(st, user, -total, "Bayar pesanan " + o.getString("order_no"), 3);
            o.put("status", PAID);
            return null;
        }
        o.put("status", WAITING_PAYMENT).put("reject_day", 1).put("reject_date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))));
        if (pay.has("bca_account_number")) {
            o.put("confirmation_code", String.valueOf(100 + Integer.parseInt(o.getString("unique_id").substring(4)) % 900))
                    .put("bca_account_number", pay.get("bca_account_number")).put("bca_account_name", pay.get("bca_account_name"));
        }
        return null;
    }

    static JSONObject ok() throws JSONException {
        return StubServer.ok();
    }

    static JSONObject ok(Object data) throws JSONException {
        return StubServer.ok(data);
    }

    /** A refusal in the shape the order screens read (error, error_message). */
    static JSONObject error(String message) throws JSONException {
        return StubServer.fail(message);
    }

    /** The order named by unique_id when the caller bought it. */
    static JSONObject buyerOrder(Store st, StubServer.Request r) throws JSONException {
        JSONObject o = st.find("orders", "unique_id", r.param("unique_id"));
        return o != null && r.user != null && o.getInt("user_id") == r.user.getInt("id") ? o : null;
    }

    /** The order named by unique_id when the caller bought it, sells it or is an admin. */
    static JSONObject visibleOrder(Store st, StubServer.Request r) throws JSONException {
        JSONObject o = st.find("orders", "unique_id", r.param("unique_id"));
        return visibleTo(o, r.user) ? o : null;
    }

    /** Whether the user bought the order, sells it or is an admin. */
    static boolean visibleTo(JSONObject o, JSONObject user) throws JSONException {
        if (o == null || user == null) return false;
        boolean seller = user.getString("view_uid").equals(o.optString("partner_view_uid"));
        return o.optInt("user_id") == user.getInt("id") || seller || user.optInt("admin_status") > 0;
    }

    static JSONObject track(JSONObject o) throws JSONException {
        return new JSONObject().put("unique_id", o.get("unique_id")).put("order_status", o.getInt("status"))
                .put("expedition", o.opt("expedition")).put("service", o.opt("service")).put("waybill", o.opt("waybill"))
                .put("tracks", o.optJSONArray("tracks") == null ? new JSONArray() : o.getJSONArray("tracks"));
    }

    /** Keeps the name of an uploaded image (base64 in "image") at its "position" in owner.images. */
    static JSONObject saveImage(Store st, JSONObject owner, String name, StubServer.Request r) throws JSONException {
        String image = r.param("image", "").replaceAll("\\s", "");
        int position = r.intParam("position", -1);
        try {
            if (image.isEmpty() || Base64.getDecoder().decode(image).length == 0) return error("The image is empty");
        } catch (IllegalArgumentException e) {
            return error("The image can't be read");
        }
        if (position < 0 || position > 4) return error("Wrong image position");
        owner.getJSONArray("images").put(position, name + "-" + position + "." + r.param("image_type", "jpg"));
        StubServer.keepImage(st, owner.getJSONArray("images").getString(position), image);
        return ok();
    }
}
