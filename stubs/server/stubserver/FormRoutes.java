/*
 * The stand-in server's form endpoint (part of the stand-in web server, see StubServer): a form of the
 * seed's "forms" by its view_uid, as act.form.FormViewActivity and the service cart draw it. A form's
 * answers go with the service checkout that uses it (CartRoutes keeps them as the order's form_data).
 */
package stubserver;

import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONObject;

final class FormRoutes {
    private FormRoutes() {
    }

    static void register(StubServer s) {
        s.on(Utility.URL_FORM_VIEW, r -> {
            JSONObject form = s.store.find("forms", "view_uid", r.param("view_uid", ""));
            if (form == null) return StubServer.fail("Formulir tidak ditemukan");
            return StubServer.ok().put("form", form);
        });
    }
}
