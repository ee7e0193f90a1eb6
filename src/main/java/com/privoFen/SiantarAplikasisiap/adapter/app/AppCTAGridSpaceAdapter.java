/*
 * Binds a list of CTAButton entries into grid cells for a RecyclerView and sends taps to
 * Utility.CTAOnClick. Each cell shows a themed icon, a caption and a value. The constructor keeps
 * four things: the button list, the grid column count, an App whose balance and currency feed each
 * tap, and a StringRequest that is only handed on to the click handler. onCreateViewHolder
 * inflates list_app_cta_grid_space. onBindViewHolder picks the icon from the button type, splits
 * description and value between the two text views by type range, and shrinks icon padding and
 * text size as col_num grows.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
 * The item count follows the buttons list held by reference, so the caller must notify the adapter
 * after changing that list.
 */
public class AppCTAGridSpaceAdapter extends RecyclerView.Adapter<AppCTAGridSpaceAdapter.ViewHolder> {

    private final Context context;

    private final ArrayList<CTAButton> buttons;
    /**
     * The number of grid columns the caller lays out. Here it only tunes icon padding and text
     * size, with 4 as the pivot value.
     */
    private final int col_num;
    /**
     * Built once per adapter from the context and shared by every row's click listener.
     */
    private final PrefManager prefManager;
    /**
     * Not used by this adapter except to pass it to Utility.CTAOnClick on each tap.
     */
    private final StringRequest strReq;
    /**
     * Source of balance_total and currency, which are copied into a new Account on each bind.
     */
    private final App app;

    public AppCTAGridSpaceAdapter(Context context, ArrayList<CTAButton> buttons, int col_num, App app, StringRequest strReq) {
        this.context = context;
        this.buttons = buttons;
        this.col_num = col_num;
        this.app = app;
        this.strReq = strReq;
        prefManager = new PrefManager(context);
    }

    /**
     * Caches the icon and the two text views by id so binding does not search the view hierarchy
     * again. findViewById returns null if list_app_cta_grid_space lacks one of these ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public final ImageView image;
        public final TextView titleView;
        public final TextView valueView;
        public ViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
            this.titleView = view.findViewById(R.id.title);
            this.valueView = view.findViewById(R.id.value);
        }
    }

    @Override
    public AppCTAGridSpaceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself. Passing parent
        // still lets the cell's layout params from the XML apply.
        View v = LayoutInflater.from(context).inflate(R.layout.list_app_cta_grid_space, parent , false);
        return new AppCTAGridSpaceAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AppCTAGridSpaceAdapter.ViewHolder holder, int position) {
        final CTAButton ctaButton = buttons.get(position);

        // account
        Account account = new Account();
        // The Account is rebuilt on every bind and captured by the click listener below. A tap
        // therefore uses the balance and currency read from app when this row was last bound.
        account.balance_total = app.balance_total;
        account.currency = app.currency;

        //change icon color follow theme
        if(ctaButton.type == 0) {
            // Types 0 through 38 each map to one icon drawable tinted through
            // Utility.changeIconColorCustom; for example, type 3 loads ic_cta_email and type 9
            // loads ic_cta_withdraw. Any other value, including a negative one, reaches the final
            // else.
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
            // An unrecognised type hides the icon instead of showing a placeholder drawable.
            holder.image.setVisibility(View.GONE);
        }

        // The circular background is applied whatever the type, even when the icon was hidden just
        // above.
        Utility.changeBackgroundColorCustomCircle(context, holder.image, 10);

        // On click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter only supplies this row's button, the shared PrefManager, the request
                // and the Account built at bind time; the action itself is decided inside
                // Utility.CTAOnClick.
                Utility.CTAOnClick(context, ctaButton, prefManager, strReq, account);
            }
        });

        // contact and link types (0..7) show description as title and value below it
        if(ctaButton.type <= 7) {
            // The test is type <= 7, so a negative type also lands here. For example, type 3 with
            // a description shows the description as a visible title and the button's value
            // beneath it, while a null description hides the title row.
            if(ctaButton.description != null) {
                holder.titleView.setText(ctaButton.description);
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            if(ctaButton.value != null) {
                holder.valueView.setText(ctaButton.value);
            } else {
                // Setting null clears any text left from the button this holder showed before.
                holder.valueView.setText(null);
            }
        } else {
            // Types above 7 show the description in the value view and always hide the title.
            holder.titleView.setVisibility(View.GONE);
            // For example, type 9 hides the title and shows its description in the value view, so
            // the button's value field is not displayed for types above 7.
            if(ctaButton.description != null) {
                holder.valueView.setText(ctaButton.description);
            } else {
                holder.valueView.setText(null);
            }
        }

        // padding by col_num
        if(col_num <= 4) {
            // setPadding takes raw pixels, so 24 and 8 are not scaled by screen density. col_num 3
            // or 4 gives 24 on each side and col_num 5 or more gives 8.
            holder.image.setPadding(24, 24, 24, 24);
        } else {
            holder.image.setPadding(8, 8, 8, 8);
        }

        if(col_num == 4) {
            // getDimension returns the size already converted to pixels, which is why the unit is
            // COMPLEX_UNIT_PX. With col_num 4 both texts use text_size_very_small and above 4 they
            // use text_size_xvery_small. Below 4 neither branch runs and the sizes stay as the
            // layout set them.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_very_small));
            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_very_small));
        } else if(col_num > 4) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_xvery_small));
            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_xvery_small));
        }
    }

    @Override
    public int getItemCount() {
        // One cell per button, with no header or footer rows added.
        return buttons.size();
    }

}
