/*
 * The stand-in server's endpoints of a seller's sold orders (part of the stand-in web server, see
 * StubServer): tracking (for the seller or an admin), rejecting (by the seller, or by an admin
 * through the admin endpoint) and the seller's complaint, on the same "orders" records as
 * OrderRoutes describes.
 * A rejected order is cancelled with the seller's note ("reject_note"); a paid one goes back to the
 * buyer's balance. The seller's complaint is kept in "partner_complain" {view_uid, note, images}.
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OrderSellRoutes {
    private OrderSellRoutes() {
    }

    static void register(StubServer s) throws Exception {
        Store st = s.store;

        s.on(Utility.URL_ORDER_SELL_PARTNER_VIEW_TRACK, r -> {
            JSONObject o = r.user != null && r.user.optInt("admin_status") > 0 ? st.find("orders", "unique_id", r.param("unique_id")) : sellerOrder(st, r);
            if (o == null) return OrderRoutes.error("Order not found");
            return OrderRoutes.ok().put("order", OrderRoutes.track(o));
        });

        s.on(Utility.URL_ORDER_SELL_PARTNER_REJECT, r -> reject(st, sellerOrder(st, r), r));

        s.on(Utility.URL_ORDER_SELL_ADMIN_REJECT, r -> {
            if (r.user == null || r.user.optInt("admin_status") == 0) return OrderRoutes.error("Only an admin may do this");
            return reject(st, st.find("orders", "unique_id", r.param("unique_id")), r);
        });

        s.on(Utility.URL_ORDER_SELL_PARTNER_GIVE_COMPLAIN, r -> {
            JSONObject o = sellerOrder(st, r);
            if (o == null) return OrderRoutes.error("Order not found");
            if (PartnerRoutes.suspended(r.user) != null) return PartnerRoutes.suspended(r.user);
            int status = o.getInt("status");
            if (status < OrderRoutes.PAID || status > OrderRoutes.DONE) return OrderRoutes.error("This order can't be complained about");
            if (o.has("partner_complain")) return OrderRoutes.error("This order already has your complaint");
            if (r.param("note", "").isEmpty()) return OrderRoutes.error("Write your complaint");
            String viewUid = "cmp-" + st.nextId();
            o.put("partner_complain", new JSONObject().put("view_uid", viewUid).put("note", r.param("note")).put("images", new JSONArray()));
            o.put("status", OrderRoutes.COMPLAINED);
            return OrderRoutes.ok().put("view_uid", viewUid);
        });

        s.on(Utility.URL_ORDER_SELL_PARTNER_UPLOAD_COMPLAIN_IMAGE, r -> {
            JSONObject o = sellerOrder(st, r);
            if (o == null || !o.has("partner_complain") || !o.getJSONObject("partner_complain").getString("view_uid").equals(r.param("view_uid")))
                return OrderRoutes.error("Complaint not found");
            JSONObject complain = o.getJSONObject("partner_complain");
            return OrderRoutes.saveImage(st, complain, complain.getString("view_uid"), r);
        });
    }

    /** The order named by unique_id when the caller sells it. */
    static JSONObject sellerOrder(Store st, StubServer.Request r) throws JSONException {
        JSONObject o = st.find("orders", "unique_id", r.param("unique_id"));
        return o != null && r.user != null && o.getString("partner_view_uid").equals(r.user.getString("view_uid")) ? o : null;
    }

    static JSONObject reject(Store st, JSONObject o, StubServer.Request r) throws JSONException {
        if (o == null) return OrderRoutes.error("Order not found");
        if (PartnerRoutes.suspended(r.user) != null) return PartnerRoutes.suspended(r.user);
        int status = o.getInt("status");
        if (status > OrderRoutes.PROCESSED) return OrderRoutes.error("This order can no longer be rejected");
        if (r.param("note", "").isEmpty()) return OrderRoutes.error("Give the reason");
        if (status >= OrderRoutes.PAID) {
            AccountRoutes.changeBalance(st, st.find("users", "id", o.get("user_id")), o.getLong("total"), "Pengembalian dana " + o.getString("order_no"), 5);
        }
        o.put("status", OrderRoutes.CANCELLED).put("reject_note", r.param("note"));
        return OrderRoutes.ok();
    }
}
