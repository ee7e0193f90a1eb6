/*
 * Shows a grid of call-to-action buttons as icon-and-caption cards, one card per CTAButton in the
 * list it was given. Each bind chooses the icon from the button's numeric type, styles the card
 * background and the caption colour, and fills the caption from the button's description. It also
 * scales the icon padding and the caption size by the column count. A click hands four things to
 * Utility.CTAOnClick: the button, a PrefManager made once per adapter, the StringRequest passed
 * in, and an Account built from the App's balance and currency.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.App;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;

import java.util.ArrayList;

public class AppCTAGridInfoAdapter extends RecyclerView.Adapter<AppCTAGridInfoAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<CTAButton> buttons;
    /**
     * Grid column count; it drives both the icon padding and the caption text size.
     */
    private final int col_num;
    private final App app;
    /**
     * Passed unchanged to every click handler and not used for anything else in this adapter.
     */
    private final StringRequest strReq;

    /**
     * Created once in the constructor and shared by the click handlers of all cards.
     */
    private final PrefManager prefManager;

    public AppCTAGridInfoAdapter(Context context, ArrayList<CTAButton> buttons, int col_num, App app, StringRequest strReq) {
        this.context = context;
        // Kept by reference, so items the caller adds to or removes from this list are what
        // getItemCount and onBindViewHolder see.
        this.buttons = buttons;
        this.col_num = col_num;
        this.app = app;
        this.strReq = strReq;
        prefManager = new PrefManager(context);
    }

    @Override
    public AppCTAGridInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only to resolve layout params; RecyclerView attaches the card
        // itself, hence attachToRoot false.
        View view = LayoutInflater.from(context).inflate(R.layout.list_app_cta_grid_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppCTAGridInfoAdapter.ViewHolder holder, int position) {
        final CTAButton ctaButton = buttons.get(position);
        // Rebuilt on every bind from the app's balance_total and currency, and captured by this
        // card's click listener.
        final Account account = new Account();
        account.balance_total = app.balance_total;
        account.currency = app.currency;

        // Uses the same type-to-icon table as the icon-only grid: types 0 to 38 each select one
        // drawable, for example type 3 loads ic_cta_email.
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
            // Unknown types hide the icon; Utility.changeIconColorCustom shows it again when a
            // recycled holder is bound to a known type.
            holder.image.setVisibility(View.GONE);
        }
        // Styles the whole card rather than the image, with 10 as the last argument, and colours
        // the caption on every bind whatever the type.
        Utility.changeBackgroundColorCustomCircle(context, holder.listLayout, 10);
        Utility.changeTextColorFont(context, holder.titleView);

        // Replacing the listener on each bind ties a recycled card to its current button only.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.CTAOnClick(context, ctaButton, prefManager, strReq, account);
            }
        });

        // Setting null when there is no description clears the caption a recycled card showed for
        // its previous button; TextView displays null as empty text.
        if(ctaButton.description != null) {
            holder.titleView.setText(ctaButton.description);
        } else {
            holder.titleView.setText(null);
        }

        // setPadding works in raw pixels: 4 columns give 24 px around the icon, while 5 or more
        // give 8 px.
        if(col_num <= 4) {
            holder.image.setPadding(24, 24, 24, 24);
        } else {
            holder.image.setPadding(8, 8, 8, 8);
        }

        // The caption size only changes for 4 or more columns: 4 uses text_size_very_small, 5 and
        // up use text_size_xvery_small, and fewer than 4 leave it untouched. getDimension already
        // returns pixels, hence COMPLEX_UNIT_PX, so the value is not scaled a second time.
        if(col_num == 4) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_very_small));
        } else if(col_num > 4) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_xvery_small));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list on each call, so the number of cards tracks that list's current
        // size.
        return buttons.size();
    }

    /**
     * Holds the icon, the card and the caption looked up once per inflated card, so each bind
     * reuses them without calling findViewById again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final CardView listLayout;
        public final TextView titleView;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            listLayout = view.findViewById(R.id.list_layout);
            titleView = view.findViewById(R.id.title);
        }
    }

}
