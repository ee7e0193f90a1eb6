/*
 * Stand-in for the app's web server, messages area: conversations between a user and another user
 * or the app's admin (seed "messages"), their lists, texts, images and files, removals, the order a
 * message names, and voice calls (seed-less "calls"; the pushes Firebase would deliver are kept in
 * "pushes", for a test to hand to the app's FirebaseMessagingService).
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MessageRoutes {
    private MessageRoutes() {
    }

    private static final int PAGE = 10;

    static void register(StubServer s) {
        Store store = s.store;

        s.on(Utility.URL_APP_USER_MESSAGE, r -> r.user == null ? notLoggedIn() : headers(store, me(r.user), r));
        s.on(Utility.URL_APP_ADMIN_MESSAGE, r -> admin(store, r) == null ? notLoggedIn() : headers(store, admin(store, r), r));

        s.on(Utility.URL_APP_USER_MESSAGE_SHOW, r -> r.user == null ? notLoggedIn() : show(store, me(r.user), other(r), r.intParam("page", 1)));
        s.on(Utility.URL_APP_ADMIN_GET_MESSAGE, r -> admin(store, r) == null ? notLoggedIn() : show(store, admin(store, r), other(r), r.intParam("page", 1)));

        s.on(Utility.URL_APP_USER_MESSAGE_SEND, r -> {
            if (r.user == null) return notLoggedIn();
            String text = r.param("message", "");
            if (text.trim().isEmpty()) return StubServer.fail("Message is empty");
            add(store, me(r.user), other(r), 0, text);
            return show(store, me(r.user), other(r), 1);
        });
        s.on(Utility.URL_APP_ADMIN_SEND_MESSAGE, r -> {
            String me = admin(store, r);
            if (me == null) return notLoggedIn();
            add(store, me, other(r), 0, r.param("input", ""));
            return show(store, me, other(r), 1);
        });

        StubServer.Handler image = r -> {
            multipart(r);
            String me = r.path.equals(pathOf(Utility.URL_APP_ADMIN_SEND_IMAGE)) ? admin(store, r) : r.user == null ? null : me(r.user);
            if (me == null || !r.params.containsKey("image")) return notLoggedIn();
            add(store, me, other(r), 1, Utility.URL_MESSAGE_FILE + saveFile(store, r, "image"));
            return show(store, me, other(r), 1);
        };
        s.on(Utility.URL_APP_USER_MESSAGE_IMAGE_SEND, image);
        s.on(Utility.URL_APP_ADMIN_SEND_IMAGE, image);

        s.on(Utility.URL_MESSAGE_CONVERSATION_UPLOAD_FILE_TYPE, r -> r.user == null ? error("Not logged in")
                : new JSONObject().put("error", false).put("max_size", 5)
                .put("supported_types", new JSONArray().put("pdf").put("txt").put("doc").put("docx").put("xls").put("xlsx").put("png").put("jpg")));

        s.on(Utility.URL_MESSAGE_CONVERSATION_UPLOAD_FILE, r -> {
            multipart(r);
            if (r.user == null) r.user = store.userByToken(r.param("token", ""));
            if (r.user == null || !r.params.containsKey("uploaded_file")) return error("Not logged in");
            String name = r.params.get("uploaded_file.filename");
            add(store, me(r.user), other(r), 2, name + "~" + Utility.URL_MESSAGE_FILE + saveFile(store, r, "uploaded_file"));
            return new JSONObject().put("error", false).put("message", conversation(store, me(r.user), other(r)));
        });

        s.onPrefix(Utility.URL_MESSAGE_FILE, r -> {
            JSONObject f = store.find("message_files", "name", r.rest);
            if (f == null) return StubServer.html("Not found", "");
            String type = r.rest.endsWith(".png") ? "image/png" : r.rest.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            return new StubServer.Page(type, f.getString("data").getBytes(StandardCharsets.ISO_8859_1));
        });

        // Only the sender removes a message; the answer is the whole conversation.
        s.on(Utility.URL_MESSAGE_REMOVE_MESSAGE, r -> {
            if (r.user == null) return error("Not logged in");
            JSONArray all = store.list("messages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.getString("view_uid").equals(r.param("view_uid"))) {
                    if (!m.getString("sender").equals(me(r.user))) return error("Only your own messages can be removed");
                    all.remove(i);
                    return new JSONObject().put("error", false).put("message", conversation(store, me(r.user), other(r)));
                }
            }
            return error("Message not found");
        });

        // A removed conversation leaves the user's list (the other side keeps it).
        s.on(Utility.URL_MESSAGE_REMOVE_MESSAGE_HEADER, r -> {
            if (r.user == null) return error("Not logged in");
            for (JSONObject m : messages(store, me(r.user), other(r))) m.getJSONArray("removed_for").put(me(r.user));
            return new JSONObject().put("error", false);
        });

        s.on(Utility.URL_OPEN_ORDER, r -> {
            if (r.user == null) return error("Not logged in");
            JSONObject order = store.find("orders", "order_no", r.param("order_no", ""));
            if (!OrderRoutes.visibleTo(order, r.user)) return error("Order " + r.param("order_no") + " not found");
            // status: who asks (0 its buyer, 2 an admin, 1 its seller, whom the buyer's order screens are not for)
            int asker = order.optInt("user_id") == r.user.getInt("id") ? 0 : r.user.optInt("admin_status") > 0 ? 2 : 1;
            return new JSONObject().put("error", false).put("order", new JSONObject()
                    .put("status", asker).put("unique_id", order.getString("unique_id"))
                    .put("order_status", String.valueOf(order.optInt("status"))));
        });

        s.on(Utility.URL_RTC_CALL, r -> {
            if (r.user == null) return StubServer.fail("Not logged in");
            JSONObject callee = store.find("users", "view_uid", r.param("view_uid", ""));
            if (callee == null) return StubServer.fail("User not found");
            String room = "room-" + store.nextId();
            store.list("calls").put(new JSONObject().put("room_code", room).put("caller", r.user.get("view_uid"))
                    .put("callee", callee.get("view_uid")).put("status", Utility.VOICE_ACTION_INCOMING));
            push(store, callee, new JSONObject().put("room_code", room).put("action", Utility.VOICE_ACTION_INCOMING)
                    .put("role", "receiver").put("caller_name", r.user.optString("name")).put("caller_photo", r.user.optString("photo"))
                    .put("receiver_name", callee.optString("name")).put("receiver_photo", callee.optString("photo"))
                    .put("view_uid", r.user.get("view_uid")));
            return StubServer.ok(new JSONObject().put("room_code", room));
        });
        StubServer.Handler callAction = r -> {
            JSONObject call = store.find("calls", "room_code", r.param("room_code", ""));
            if (r.user == null || call == null) return StubServer.fail("Call not found");
            String action = r.param("action", Utility.VOICE_ACTION_STOPPED);
            call.put("status", action);
            String other = call.getString("caller").equals(r.user.getString("view_uid")) ? call.getString("callee") : call.getString("caller");
            push(store, store.find("users", "view_uid", other), new JSONObject().put("room_code", call.get("room_code")).put("action", action));
            return StubServer.ok();
        };
        s.on(Utility.URL_RTC_RECEIVE, callAction);
        s.on(Utility.URL_RTC_STOP, callAction);
        s.on(Utility.URL_RTC_ROOM, r -> StubServer.html("Voice call", "<p id=\"room\"></p><script>function joinRoom(code) {"
                + " document.getElementById('room').textContent = code; if (window.Android) Android.onPeerConnected(); }</script>"));
    }

    // ---- parties: "u:<user view uid>" or "a:<app view uid>" ----

    private static String me(JSONObject user) throws JSONException {
        return "u:" + user.getString("view_uid");
    }

    private static String other(StubServer.Request r) {
        return (r.intParam("to_type", 0) == 1 ? "a:" : "u:") + r.param("to_view_uid", "-");
    }

    /** The app's admin side, for a user with an admin status. */
    private static String admin(Store store, StubServer.Request r) throws JSONException {
        if (r.user == null || r.user.optInt("admin_status") <= 0) return null;
        return "a:" + store.list("app_settings").getJSONObject(0).getString("app_view_uid");
    }

    private static String conv(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static List<JSONObject> messages(Store store, String me, String other) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = store.list("messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getString("conv").equals(conv(me, other)) && !m.getJSONArray("removed_for").toString().contains("\"" + me + "\"")) out.add(m);
        }
        return out;
    }

    private static void add(Store store, String me, String other, int type, String content) throws JSONException {
        store.list("messages").put(new JSONObject().put("view_uid", "m-" + store.nextId()).put("conv", conv(me, other))
                .put("sender", me).put("type", type).put("content", content)
                .put("creation_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("read_by", new JSONArray().put(me)).put("removed_for", new JSONArray()));
    }

    private static String nameOf(Store store, String party) throws JSONException {
        String uid = party.substring(2);
        if (party.startsWith("a:")) {
            JSONObject app = store.find("app_settings", "app_view_uid", uid);
            return app == null ? uid : app.optString("name", uid);
        }
        JSONObject u = store.find("users", "view_uid", uid);
        return u == null ? uid : u.optString("name", uid);
    }

    /** The address of the party's image: the app's icon, or the user's photo (none without one). */
    private static Object imageOf(Store store, String party) throws JSONException {
        JSONObject app = party.startsWith("a:") ? store.find("apps", "view_uid", party.substring(2)) : null;
        if (app != null) return Utility.URL_APP_ICON + app.getString("icon");
        JSONObject u = store.find("users", "view_uid", party.substring(2));
        return u == null || u.isNull("photo") ? JSONObject.NULL : Utility.URL_USER_PHOTO + u.getString("photo");
    }

    private static JSONObject row(JSONObject m, String me) throws JSONException {
        return new JSONObject().put("view_uid", m.get("view_uid")).put("role", m.getString("sender").equals(me) ? 0 : 1)
                .put("type", m.get("type")).put("content", m.get("content")).put("creation_date", m.get("creation_date"));
    }

    /** The conversation's parties, as the conversation screen reads them. */
    private static JSONObject parties(Store store, String me, String other) throws JSONException {
        return new JSONObject().put("title", nameOf(store, other))
                .put("from_type", me.startsWith("a:") ? 1 : 2).put("from_name", nameOf(store, me)).put("from_image", imageOf(store, me))
                .put("to_type", other.startsWith("a:") ? 1 : 0).put("to_name", nameOf(store, other)).put("to_image", imageOf(store, other));
    }

    /** Page p of the conversation, newest page first, each page oldest first; the page is read now. */
    private static JSONObject show(Store store, String me, String other, int page) throws JSONException {
        List<JSONObject> list = messages(store, me, other);
        int last = Math.max(1, (list.size() + PAGE - 1) / PAGE);
        int end = Math.max(0, list.size() - (page - 1) * PAGE);
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, end - PAGE); i < end; i++) {
            JSONObject m = list.get(i);
            if (!m.getJSONArray("read_by").toString().contains("\"" + me + "\"")) m.getJSONArray("read_by").put(me);
            data.put(row(m, me));
        }
        return StubServer.ok(parties(store, me, other)
                .put("result", new JSONObject().put("current_page", page).put("last_page", last).put("data", data)));
    }

    /** The whole conversation, unpaged, as the upload and remove answers carry it. */
    private static JSONObject conversation(Store store, String me, String other) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject m : messages(store, me, other)) data.put(row(m, me));
        return parties(store, me, other).put("messages", data);
    }

    /** The user's conversations, newest first, paged; unread=1 keeps those with unread messages. */
    private static JSONObject headers(Store store, String me, StubServer.Request r) throws JSONException {
        Map<String, JSONObject> byOther = new LinkedHashMap<>();
        JSONArray all = store.list("messages");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject m = all.getJSONObject(i);
            String[] pair = m.getString("conv").split("\\|");
            if (!pair[0].equals(me) && !pair[1].equals(me)) continue;
            if (m.getJSONArray("removed_for").toString().contains("\"" + me + "\"")) continue;
            String other = pair[0].equals(me) ? pair[1] : pair[0];
            JSONObject h = byOther.get(other);
            if (h == null) {
                h = new JSONObject().put("from_type", me.startsWith("a:") ? 1 : 2).put("from_view_uid", me.substring(2))
                        .put("from_name", nameOf(store, me)).put("from_image", imageOf(store, me)).put("to_type", other.startsWith("a:") ? 1 : 0)
                        .put("to_view_uid", other.substring(2)).put("to_name", nameOf(store, other)).put("to_image", imageOf(store, other))
                        .put("message", m.getInt("type") == 0 ? m.getString("content") : m.getInt("type") == 1 ? "Image" : m.getString("content").split("~")[0])
                        .put("creation_date", m.get("creation_date")).put("unread", 0);
                byOther.put(other, h);
            }
            if (!m.getJSONArray("read_by").toString().contains("\"" + me + "\"")) h.put("unread", h.getInt("unread") + 1);
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject h : byOther.values()) if (r.intParam("unread", 0) == 0 || h.getInt("unread") > 0) list.add(h);
        int page = r.intParam("page", 1), last = Math.max(1, (list.size() + PAGE - 1) / PAGE);
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) data.put(list.get(i));
        return StubServer.ok(new JSONObject().put("current_page", page).put("last_page", last).put("data", data));
    }

    private static void push(Store store, JSONObject to, JSONObject data) throws JSONException {
        store.list("pushes").put(new JSONObject().put("to", to.get("view_uid")).put("firebase_token", to.opt("firebase_token")).put("data", data));
    }

    /** Keeps the uploaded part under a new name, which the file address then names. */
    private static String saveFile(Store store, StubServer.Request r, String part) throws JSONException {
        String stored = store.nextId() + "_" + r.params.get(part + ".filename");
        store.list("message_files").put(new JSONObject().put("name", stored).put("data", r.params.get(part)));
        return stored;
    }

    private static String pathOf(String url) {
        return java.net.URI.create(url).getRawPath();
    }

    /** The parts of a multipart/form-data body into r.params (a file part's name also as "<part>.filename"). */
    private static void multipart(StubServer.Request r) {
        String ct = r.headers.getOrDefault("content-type", "");
        int b = ct.indexOf("boundary=");
        if (b < 0) return;
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(ct.substring(b + 9).trim()))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) r.params.put(name.group(1) + ".filename", file.group(1));
            r.params.put(name.group(1), file.find(0) ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject notLoggedIn() throws JSONException {
        return StubServer.fail("Not logged in");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", true).put("error_message", message).put("message", message);
    }
}
