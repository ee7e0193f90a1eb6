/*
 * Holds one delivery choice of a cart and formats it as a price-list row through string resources.
 */
package com.privoFen.SiantarAplikasisiap.model;

import android.content.Context;

import com.privoFen.SiantarAplikasisiap.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * One delivery choice of a cart. Filled field by field by the cart screens: from the expedition
 * list (service_name, type, view_uid, cost; type 1 is an own courier whose route and cost come back
 * in courrier), or from a courier's price list (service, service_name, cost, etd).
 */
public class Expedition {
    public String service, service_name, etd, view_uid;
    public int type, cost;
    public Courrier courrier;

    /**
     * The text of one row of the price list, such as "JNE REG - Rp 15,000 (2-3 days)": name, then
     * the cost grouped for the device locale after the given currency, then the estimated delivery
     * time when there is one.
     */
    public String getTypeName(Context context, String currency) {
        // cost is grouped with the device locale's separator, so 15000 shows as 15,000 under an
        // English locale and 15.000 under an Indonesian one.
        String price = NumberFormat.getNumberInstance(Locale.getDefault()).format(cost);
        // Falls back from service_name to service and then to an empty text, so the format never
        // gets null; a null currency likewise becomes empty.
        String name = service_name != null ? service_name : (service != null ? service : "");
        String cur = currency != null ? currency : "";
        if (etd != null && etd.length() > 0) {
            return context.getString(R.string.expedition_type_name_etd, name, cur, price, etd);
        }
        return context.getString(R.string.expedition_type_name, name, cur, price);
    }
}
