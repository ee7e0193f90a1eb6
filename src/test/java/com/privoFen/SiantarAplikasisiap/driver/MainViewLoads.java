package com.privoFen.SiantarAplikasisiap.driver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONObject;

import stubserver.StubServer;

/**
 * What the main view around the driver and admin screens loads, for their tests while the stand-in
 * serves none of it: the app load of AppViewActivity ("/app/view": the user's driver, partner and
 * admin state, the app's driver settings, the admin role) and the account tab's profile (whose error
 * would log the user out). Where the stand-in serves them itself, those are used.
 */
public final class MainViewLoads {
    private MainViewLoads() {
    }

    public static void serve(StubServer server) {
        String url = Utility.BASE_URL + "/app/view";
        if (server.serves(url)) return;
        server.on(url, r -> {
            JSONObject app = new JSONObject().put("view_uid", r.param("view_uid")).put("name", "Siantar");
            if (r.user != null) {
                app.put("admin_status", r.user.optInt("admin_status"))
                        .put("driver_status", r.user.optInt("driver_status"))
                        .put("partner_status", r.user.optInt("partner_status"));
            }
            JSONObject settings = server.store.data.optJSONObject("driver_settings");
            if (settings != null) app.put("driver_waiting_flag", settings.optInt("driver_waiting_flag"));
            JSONObject answer = new JSONObject().put("error", false).put("app", app);
            if (r.user != null && r.user.optInt("admin_status") > 0) answer.put("admin_role", server.store.data.opt("admin_role"));
            return answer;
        });
        if (!server.serves(Utility.URL_ACCOUNT_PROFILE_NEW)) {
            server.on(Utility.URL_ACCOUNT_PROFILE_NEW, r -> r.user == null ? StubServer.fail("Unauthenticated")
                    : StubServer.ok(new JSONObject().put("name", r.user.optString("name")).put("email", r.user.optString("email"))
                    .put("driver_status", r.user.optInt("driver_status")).put("infos", new JSONObject().put("referral_flag", "0"))));
        }
    }
}
