/*
 * The stand-in server's address endpoints (part of the stand-in web server, see StubServer): the
 * provinces, a province's cities and a city's districts from the seed's provinces, cities and
 * districts, and the user's own address (user_addresses, shared with the shipment settings of
 * AccountRoutes).
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AddressRoutes {
    private AddressRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        s.on(Utility.URL_VIEW_PROVINCE, r -> StubServer.ok().put("province", st.list("provinces")));

        s.on(Utility.URL_VIEW_CITY, r -> StubServer.ok().put("city", of(st, "cities", "province_id", r.param("province"))));

        s.on(Utility.URL_VIEW_DISTRICT, r -> StubServer.ok().put("district", of(st, "districts", "city_id", r.param("city"))));

        s.on(Utility.URL_MY_USER_ADDRESS_VIEW, r -> {
            if (r.user == null) return StubServer.fail("Silakan masuk terlebih dahulu");
            return StubServer.ok().put("user_address", AccountRoutes.userAddress(st, r.user));
        });

        s.on(Utility.URL_MY_USER_ADDRESS_UPDATE, r -> {
            if (r.user == null) return StubServer.fail("Silakan masuk terlebih dahulu");
            String error = AccountRoutes.saveAddress(st, r);
            return error == null ? StubServer.ok().put("message", "Alamat disimpan") : StubServer.fail(error);
        });
    }

    /** The records of a list whose key holds the value. */
    private static JSONArray of(Store st, String list, String key, String value) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray all = st.list(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (String.valueOf(o.get(key)).equals(value)) rows.put(o);
        }
        return rows;
    }
}
