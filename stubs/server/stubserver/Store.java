/*
 * The stand-in server's data, in memory: the collections of seed.json (users, the app's settings and
 * components, items, ...) plus what the requests add. Part of the stand-in web server (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Store {
    public JSONObject data;
    private int nextId = 1000;

    public Store() throws IOException {
        reset();
    }

    /** Back to the seed data alone. */
    public void reset() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            data = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        nextId = 1000;
    }

    public JSONArray list(String name) throws JSONException {
        if (!data.has(name)) data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    public JSONObject find(String list, String key, Object value) throws JSONException {
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.has(key) && String.valueOf(o.get(key)).equals(String.valueOf(value))) return o;
        }
        return null;
    }

    public int nextId() {
        return nextId++;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new session for the user; its token names the user on later calls (as token or bearer token). */
    public String login(JSONObject user) throws JSONException {
        String token = newToken();
        list("sessions").put(new JSONObject().put("token", token).put("user_id", user.get("id")));
        return token;
    }

    public JSONObject userByToken(String token) throws JSONException {
        JSONObject session = find("sessions", "token", token);
        return session == null ? null : find("users", "id", session.get("user_id"));
    }
}
