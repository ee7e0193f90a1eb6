/*
 * The stand-in server's search: the app's search tabs (one item type per tab) and the items near the
 * user, both from URL_APP_LIST_SEARCH, matching the query against the item names, a page at a time.
 * Part of the stand-in web server (see StubServer).
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SearchRoutes {
    private SearchRoutes() {
    }

    /** Results per page. */
    static final int PAGE = 2;
    /** How far "near me" reaches, in km. */
    static final double NEAR_KM = 10;

    static void register(StubServer s) {
        s.on(Utility.URL_APP_LIST_SEARCH, r -> {
            String query = r.param("param", "").trim().toLowerCase(Locale.ROOT);
            String label = r.param("label", "");
            boolean nearMe = "nearme".equals(r.param("type"));
            double lat = nearMe ? Double.parseDouble(r.param("latitude")) : 0;
            double lng = nearMe ? Double.parseDouble(r.param("longitude")) : 0;
            int code = r.intParam("code", 0);

            List<JSONObject> found = new ArrayList<>();
            List<Double> distances = new ArrayList<>();
            for (String list : new String[]{"items", "item_children"}) {
                JSONArray items = s.store.list(list);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = ItemRoutes.view(s, items.getJSONObject(i));
                    if (!item.optString("title").toLowerCase(Locale.ROOT).contains(query)) continue;
                    if (!label.isEmpty() && !label.equals(item.optString("label_search"))) continue;
                    double km = 0;
                    if (nearMe) {
                        if (!item.has("origin_lat") || !item.has("origin_lng")) continue;
                        km = distanceKm(lat, lng, item.getDouble("origin_lat"), item.getDouble("origin_lng"));
                        if (km > NEAR_KM) continue;
                    } else if (item.optInt("type") != code) {
                        continue;
                    }
                    int at = 0;
                    while (at < distances.size() && distances.get(at) <= km) at++;
                    found.add(at, item);
                    distances.add(at, km);
                }
            }

            int lastPage = Math.max(1, (found.size() + PAGE - 1) / PAGE);
            int page = Math.min(Math.max(1, r.intParam("page", 1)), lastPage);
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
                JSONObject item = found.get(i);
                data.put(new JSONObject().put("view_uid", item.get("view_uid")).put("type", item.optInt("type"))
                        .put("title", item.opt("title")).put("images", item.opt("images")).put("currency", item.opt("currency"))
                        .put("price", item.optLong("price")).put("price_before_discount", item.optLong("price_before_discount"))
                        .put("is_open", item.optInt("is_open", 1)).put("app_name", item.opt("app_name")));
            }
            return StubServer.ok(new JSONObject().put("current_page", page).put("last_page", lastPage).put("data", data));
        });
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
