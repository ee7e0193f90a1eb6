/*
 * Shows a grid of call-to-action buttons as icons only, one cell per CTAButton in the list it was
 * given. Each bind picks an icon drawable from the button's numeric type and styles the icon's
 * circular background. It sets the icon padding from the column count and wires a click to
 * Utility.CTAOnClick. That click receives the button, the PrefManager, the StringRequest and a
 * small Account built from the App. The constructor fixes all of this adapter's per-app state, and
 * nothing is carried from one bind to the next.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.App;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;

import java.util.ArrayList;

public class AppCTAGridAdapter extends RecyclerView.Adapter<AppCTAGridAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<CTAButton> buttons;
    /**
     * Number of grid columns, used here only to choose the icon padding: 4 or fewer get the larger
     * padding.
     */
    private final int col_num;
    private final App app;
    /**
     * Handed unchanged to every click handler; this adapter never builds or sends a request
     * itself.
     */
    private final StringRequest strReq;

    /**
     * Built once per adapter from the context and reused by every button's click handler.
     */
    private final PrefManager prefManager;

    public AppCTAGridAdapter(Context context, ArrayList<CTAButton> buttons, int col_num, App app, StringRequest strReq) {
        this.context = context;
        // Stored by reference, so the caller's list and this adapter share the same items and the
        // same size.
        this.buttons = buttons;
        this.col_num = col_num;
        this.app = app;
        this.strReq = strReq;
        prefManager = new PrefManager(context);
    }

    @Override
    public AppCTAGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself; the
        // parent is still passed so the layout's size params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.list_app_cta_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppCTAGridAdapter.ViewHolder holder, int position) {
        final CTAButton ctaButton = buttons.get(position);
        // A new Account is built on every bind and carries only the app's balance total and
        // currency. The click handler receives this object, so it gets the values the app held
        // when the cell was last bound.
        final Account account = new Account();
        account.balance_total = app.balance_total;
        account.currency = app.currency;

        // Types 0 through 38 each map to exactly one icon; for example, type 8 loads ic_cta_topup
        // and type 29 loads ic_cta_logout.
        if(ctaButton.type == 0) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_whatsapp);
        } else if(ctaButton.type == 1) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_line);
        } else if(ctaButton.type == 2) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_phone);
        } else if(ctaButton.type == 3) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_email);
        } else if(ctaButton.type == 4) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_facebook);
        } else if(ctaButton.type == 5) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_twitter);
        } else if(ctaButton.type == 6) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_instagram);
        } else if(ctaButton.type == 7) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_link);
        } else if(ctaButton.type == 8) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_topup);
        } else if(ctaButton.type == 9) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_withdraw);
        } else if(ctaButton.type == 10) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_admin);
        } else if(ctaButton.type == 11) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_product);
        } else if(ctaButton.type == 12) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_near_me);
        } else if(ctaButton.type == 13) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_cart);
        } else if(ctaButton.type == 14) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_account);
        } else if(ctaButton.type == 15) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_search);
        } else if(ctaButton.type == 16) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_register_driver);
        } else if(ctaButton.type == 17) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_register_partner);
        } else if(ctaButton.type == 18) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_form);
        } else if(ctaButton.type == 19) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_shopping);
        } else if(ctaButton.type == 20) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_discussion);
        } else if(ctaButton.type == 21) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_balance);
        } else if(ctaButton.type == 22) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_message_list);
        } else if(ctaButton.type == 23) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_profile);
        } else if(ctaButton.type == 24) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_address);
        } else if(ctaButton.type == 25) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_password);
        } else if(ctaButton.type == 26) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_referral);
        } else if(ctaButton.type == 27) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_referral_list);
        } else if(ctaButton.type == 28) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_back);
        } else if(ctaButton.type == 29) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_logout);
        } else if(ctaButton.type == 30) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_driver_maps);
        } else if(ctaButton.type == 31) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_driver_waiting);
        } else if(ctaButton.type == 32) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_driver_done);
        } else if(ctaButton.type == 33) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_driver_cancel);
        } else if(ctaButton.type == 34) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_partner_sales);
        } else if(ctaButton.type == 35) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_partner_product);
        } else if(ctaButton.type == 36) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_partner_discount);
        } else if(ctaButton.type == 37) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_partner_cancel);
        } else if(ctaButton.type == 38) {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_customer_point);
        } else {
            // Any other type, such as -1 or 39, hides the icon instead of showing a default one.
            holder.image.setVisibility(View.GONE);
        }
        // Runs for every type, including hidden icons, with 0 as the last argument; the info grid
        // passes 10 here and applies it to its card instead.
        Utility.changeBackgroundColorCustomCircle(context, holder.image, 0);

        // Setting the listener on each bind replaces the one left by the cell's previous button,
        // so a recycled cell only acts for the button it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.CTAOnClick(context, ctaButton, prefManager, strReq, account);
            }
        });

        // col_num is final, so every cell in one adapter takes the same branch. setPadding takes
        // raw pixels: col_num 3 gives 24 px on each side, while col_num 6 gives 8 px.
        if(col_num <= 4) {
            holder.image.setPadding(24, 24, 24, 24);
        } else {
            holder.image.setPadding(8, 8, 8, 8);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on every call, so the cell count follows whatever that list holds
        // when the RecyclerView asks.
        return buttons.size();
    }

    /**
     * Caches the icon view found in the inflated cell, so binds don't search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }

}
