/*
 * Shows the payment methods offered at checkout as a list and hands a tapped row's position back
 * to PaymentTypeFragment through selectItem. Each row's layout depends on the payment type id.
 * Type 1 renders its detail as HTML in a WebView through Utility, using the StringRequest handed
 * in by the caller. Other types show only their info line. The id also decides which base URL the
 * row's icon is loaded from with Glide, or whether the icon is hidden.
 */
package com.privoFen.SiantarAplikasisiap.adapter.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.cart.PaymentTypeFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.PaymentType;

import java.util.ArrayList;

public class PaymentTypeAdapter extends RecyclerView.Adapter<PaymentTypeAdapter.ViewHolder> {

    private static final String TAG = PaymentTypeAdapter.class.getSimpleName();

    private final Context context;
    private final ArrayList<PaymentType> types;
    private final PaymentTypeFragment paymentTypeFragment;
    /**
     * Stored only so it can be forwarded to Utility.showWebViewHTML for each type-1 row; the
     * adapter never sends it itself.
     */
    private StringRequest strReq;

    public PaymentTypeAdapter(Context context, ArrayList<PaymentType> types, PaymentTypeFragment paymentTypeFragment,
                              StringRequest strReq) {
        this.context = context;
        this.types = types;
        this.paymentTypeFragment = paymentTypeFragment;
        this.strReq = strReq;
    }

    @NonNull
    @Override
    public PaymentTypeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_cart_payment_type, parent, false);
        return new PaymentTypeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PaymentTypeAdapter.ViewHolder holder, final int position) {
        final PaymentType type = types.get(position);

        holder.titleText.setText(type.title);
        Utility.changeTextColor(context, holder.titleText);

        // Only type 1 shows its detail, as HTML in the web view. Every other type hides both
        // detail views and shows the info line instead, so the detailText set in that branch stays
        // hidden.
        if (type.id == 1) {
            holder.webView.setVisibility(View.VISIBLE);
            holder.detailText.setVisibility(View.GONE);

            Utility.setSmartWebViewCommon(context, holder.webView);

            String detail = type.detail;
            // Plain text has its newlines turned into HTML breaks so the line layout survives in
            // the web view. For example, "Bank A\nNo 123" becomes "Bank A<br />No 123". Text that
            // holds both '<' and '>' is taken as HTML already and passed unchanged.
            if (!(detail.contains("<") && detail.contains(">")))
                detail = detail.replaceAll("\n", "<br />");

            PrefManager prefManager = new PrefManager(context);
            Utility.showWebViewHTML(context.getString(R.string.app_view_uid), context, prefManager, strReq,
                    detail, holder.webView);

            holder.infoText.setVisibility(View.GONE);
        } else {
            holder.webView.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
            holder.infoText.setVisibility(View.VISIBLE);
            holder.detailText.setText(type.detail);
        }

        // The listener captures this bound position; what selecting that row means is decided by
        // the fragment's selectItem.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentTypeFragment.selectItem(position);
            }
        });

        holder.infoText.setText(type.info);

        // The base URL depends on the id. Ids 0 and 4 load from URL_REFERENCE, and ids 1 to 3 load
        // from URL_APP_ICON. For example, id 2 with icon "a.png" loads URL_APP_ICON + "a.png". Any
        // other id hides the icon view.
        String url;
        if (type.id == 4 || type.id == 0) {
            url = Utility.URL_REFERENCE + type.icon;
            Glide.with(context)
                    .load(url)
                    .into(holder.icon);
        } else if (type.id == 1 || type.id == 2 || type.id == 3) {
            url = Utility.URL_APP_ICON + type.icon;
            Glide.with(context)
                    .load(url)
                    .into(holder.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return types.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView detailText;
        public final WebView webView;
        public final TextView infoText;
        public final ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
            detailText = itemView.findViewById(R.id.detail);
            webView = itemView.findViewById(R.id.detail_web);
            infoText = itemView.findViewById(R.id.info);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
