/*
 * Binds a list of call-to-action buttons into rows of a RecyclerView. Each row shows an icon
 * picked from the button's numeric type, a tinted circular background and one or two text lines,
 * and a tap hands the button to the shared Utility.CTAOnClick handler. The constructor keeps the
 * button list, the App, a StringRequest and one PrefManager for the adapter's lifetime. Each bind
 * builds an Account from the App's balance and currency, so the click handler receives it.
 * ViewHolder looks up the four row views once per inflated row.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * Row order and row count both come straight from the buttons list, so position N always shows
 * buttons.get(N).
 */
public class AppCTAListDetailAdapter extends RecyclerView.Adapter<AppCTAListDetailAdapter.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference as given to the constructor, so getItemCount and onBindViewHolder both
     * read whatever the list holds at that moment.
     */
    private final ArrayList<CTAButton> buttons;
    private final App app;
    private final PrefManager prefManager;
    /**
     * Never used in this class except to be passed unchanged into every click.
     */
    private final StringRequest strReq;

    public AppCTAListDetailAdapter(
            Context context,
            ArrayList<CTAButton> buttons,
            App app,
            StringRequest strReq
    ) {
        this.context = context;
        this.buttons = buttons;
        this.app = app;
        this.strReq = strReq;
        // Built once here rather than on each tap, so every row's click shares the same
        // PrefManager instance.
        this.prefManager = new PrefManager(context);
    }

    @Override
    public AppCTAListDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_app_cta_list_detail, parent, false);
        return new AppCTAListDetailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppCTAListDetailAdapter.ViewHolder holder, int position) {
        // A fresh Account is made per bind and carries only balance_total and currency copied from
        // app; nothing else on it is set before it reaches the click handler.
        CTAButton ctaButton = buttons.get(position);
        Account account = new Account();
        account.balance_total = app.balance_total;
        account.currency = app.currency;


        // Each type from 0 to 38 maps to exactly one drawable passed to the icon helper for the
        // row's image view.
        if (ctaButton.type == 0) //Whatsapp
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_whatsapp);
        } else if (ctaButton.type == 1) //Line
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_line);
        } else if (ctaButton.type == 2) //Telepon
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_phone);
        } else if (ctaButton.type == 3) //Email
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_email);
        } else if (ctaButton.type == 4) //Facebook
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_facebook);
        } else if (ctaButton.type == 5) //Twitter
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_twitter);
        } else if (ctaButton.type == 6) //Instagram
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_instagram);
        } else if (ctaButton.type == 7) //External link
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_link);
        } else if (ctaButton.type == 8) //Top up
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_topup);
        } else if (ctaButton.type == 9) //Withdraw
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_withdraw);
        } else if (ctaButton.type == 10) //Hubungi Admin
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_admin);
        } else if (ctaButton.type == 11) //Produk Aplikasi
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_product);
        } else if (ctaButton.type == 12) //Cari di Sekitar Saya
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_near_me);
        } else if (ctaButton.type == 13) //Keranjang Belanja
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_cart);
        } else if (ctaButton.type == 14) //Akun Saya
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_account);
        } else if (ctaButton.type == 15) //Pencarian
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_search);
        } else if (ctaButton.type == 16) //Pendaftaran Driver
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_register_driver);
        } else if (ctaButton.type == 17) //Pendaftaran Mitra
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_register_partner);
        } else if (ctaButton.type == 18) //Formulir Form
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_form);
        } else if (ctaButton.type == 19) //Belanja
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_shopping);
        } else if (ctaButton.type == 20) //Diskusi
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_discussion);
        } else if (ctaButton.type == 21) //Transfer Antar Akun
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_balance);
        } else if (ctaButton.type == 22) //Pesan Langsung List
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_message_list);
        } else if (ctaButton.type == 23) //Ubah Profil
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_profile);
        } else if (ctaButton.type == 24) //Daftar Alamat
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_address);
        } else if (ctaButton.type == 25) //Ubah Kata Sandi
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_password);
        } else if (ctaButton.type == 26) //Ajak teman
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_referral);
        } else if (ctaButton.type == 27) //Daftar teman
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_referral_list);
        } else if (ctaButton.type == 28) //Kembali ke halaman utama
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_back);
        } else if (ctaButton.type == 29) //Log out
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_logout);
        } else if (ctaButton.type == 30) //Tampilkan peta pengemudi
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_driver_maps);
        } else if (ctaButton.type == 31) //Riwayat pesanan dalam daftar tunggu
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_driver_waiting);
        } else if (ctaButton.type == 32) //Riwayat pesanan selesai
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_driver_done);
        } else if (ctaButton.type == 33) //Riwayat pesanan yang dibatalkan
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_driver_cancel);
        } else if (ctaButton.type == 34) //Riwayat Penjualan
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_partner_sales);
        } else if (ctaButton.type == 35) //Produk Mitra
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_partner_product);
        } else if (ctaButton.type == 36) //Diskon
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_partner_discount);
        } else if (ctaButton.type == 37) //Riwayat Pembatalan
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_partner_cancel);
        } else if (ctaButton.type == 38) //Point Saya
        {
            Utility.changeIconColorCustom(context, holder.image, R.drawable.ic_cta_customer_point);
        } else {
            // Any type outside 0 to 38, for example 39 or -1, removes the icon from the layout
            // instead of showing a default one.
            holder.image.setVisibility(View.GONE);
        }

        // The background and both text colours are applied on every bind, so a recycled row gets
        // the same styling as a newly inflated one.
        Utility.changeBackgroundColorCustomCircle(context, holder.listLayout, 10);
        Utility.changeTextColorFont(context, holder.titleView);
        Utility.changeTextColorFont(context, holder.valueView);

        // Setting the listener on each bind replaces the one left on a recycled view; it captures
        // this row's ctaButton and account, so a tap always acts on the button now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.CTAOnClick(context, ctaButton, prefManager, strReq, account);
            }
        });

        // Types above 7 show only the description, placed in the value view, and the title is
        // hidden. With no description the value is cleared.
        if (ctaButton.type > 7) {
            holder.titleView.setVisibility(View.GONE);
            if (ctaButton.description != null) {
                holder.valueView.setText(ctaButton.description);
            } else {
                holder.valueView.setText(null);
            }
        } else {
            // For types 0 to 7 the description becomes the title, and the title is hidden when
            // there is none. For example, type 3 with description "Email" and a null value shows a
            // visible "Email" title and an empty value line.
            if (ctaButton.description != null) {
                holder.titleView.setText(ctaButton.description);
                holder.titleView.setVisibility(View.VISIBLE);
            } else
                holder.titleView.setVisibility(View.GONE);

            // setText(null) empties the value view so text left from a recycled row does not
            // linger.
            if (ctaButton.value != null)
                holder.valueView.setText(ctaButton.value);
            else
                holder.valueView.setText(null);
        }

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and onBindViewHolder is then never called.
        return buttons.size();
    }


    /**
     * Caching the views here means binding a row needs no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView titleView;
        public final TextView valueView;
        public final RelativeLayout listLayout;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            titleView = view.findViewById(R.id.title);
            valueView = view.findViewById(R.id.value);
            listLayout = view.findViewById(R.id.list_layout);
        }
    }


}
