/*
 * Binds CTAButton entries into single list rows for a RecyclerView, each showing a themed icon
 * beside the button's description, and sends taps to Utility.CTAOnClick. It uses the same
 * type-to-icon mapping as the grid adapter but has no column count, no value text and no size
 * tuning. The App passed to the constructor supplies balance and currency for a per-row Account.
 * The StringRequest and a PrefManager built from the context are passed through to the click
 * handler. Styling targets the whole row layout and the title's text color.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.App;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;

import java.util.ArrayList;

/**
 * buttons is held by reference, so getItemCount reflects the caller's list and the caller must
 * notify the adapter after changing it.
 */
public class AppCTAListAdapter extends RecyclerView.Adapter<AppCTAListAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<CTAButton> buttons;
    /**
     * One PrefManager per adapter, created from the context and shared by every row's click
     * listener.
     */
    private final PrefManager prefManager;
    /**
     * Not used by this adapter except to pass it to Utility.CTAOnClick when a row is tapped.
     */
    private final StringRequest strReq;
    /**
     * Read on each bind for balance_total and currency, which go into the Account passed to the
     * click handler.
     */
    private final App app;

    public AppCTAListAdapter(Context context, ArrayList<CTAButton> buttons, App app, StringRequest strReq) {
        this.context = context;
        this.buttons = buttons;
        this.app = app;
        this.strReq = strReq;
        prefManager = new PrefManager(context);
    }

    /**
     * Caches the icon, the title and the row container found by id. listLayout is the view that
     * receives the circular background here, not the icon.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public final ImageView image;
        public final TextView titleView;
        public final RelativeLayout listLayout;
        public ViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
            this.titleView = view.findViewById(R.id.title);
            this.listLayout = view.findViewById(R.id.list_layout);
        }
    }

    @NonNull
    @Override
    public AppCTAListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. parent is still
        // passed so the XML layout params of list_app_cta_list apply.
        View v = LayoutInflater.from(context).inflate(R.layout.list_app_cta_list, parent , false);
        return new AppCTAListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppCTAListAdapter.ViewHolder holder, int position) {
        final CTAButton ctaButton = buttons.get(position);

        // account
        Account account = new Account();
        // A new Account is filled on every bind and captured by the listener below. A tap
        // therefore uses the balance and currency app held when this row was last bound.
        account.balance_total = app.balance_total;
        account.currency = app.currency;

        //change icon color follow theme
        if(ctaButton.type == 0) {
            // Types 0 through 38 each pick one icon drawable tinted by
            // Utility.changeIconColorCustom; for example, type 0 loads ic_cta_whatsapp and type 38
            // loads ic_cta_customer_point. Any other value, negative or above 38, reaches the
            // final else.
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
        }  else if(ctaButton.type == 22) {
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
            // An unrecognised type hides the icon, and the row then shows only its description.
            holder.image.setVisibility(View.GONE);
        }

        // Every type shows its description as the title, and the button's value is never displayed
        // in this list. A null description sets null, which clears text left from the button this
        // holder showed before.
        if(ctaButton.description != null) {
            holder.titleView.setText(ctaButton.description);
        } else {
            holder.titleView.setText(null);
        }

        // Both calls run on every bind regardless of type: the circular background goes on the
        // whole row container and the title's color is set through Utility.changeTextColorFont.
        Utility.changeBackgroundColorCustomCircle(context, holder.listLayout, 10);
        Utility.changeTextColorFont(context, holder.titleView);

        // On click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row passes its button, the shared PrefManager, the request and the bind-time
                // Account. The action itself is chosen inside Utility.CTAOnClick.
                Utility.CTAOnClick(context, ctaButton, prefManager, strReq, account);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per button, with no extra header or footer rows.
        return buttons.size();
    }

}
