/*
 * Shows a bottom sheet with a title, a description and a formatted price inside a caller-chosen
 * layout, plus a close button. The caller provides all four values through init before showing.
 * onSaveInstanceState stores them and onCreateView restores them on recreation, then inflates the
 * layout and fills it in _init.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;

import java.text.NumberFormat;
import java.util.Locale;

public class DetailDataPlanDialog extends BottomSheetDialogFragment {

    private static final String TAG = DetailDataPlanDialog.class.getSimpleName();

    private ViewHolder viewHolder;
    private int layout, price;
    private String title, description;

    public void init(int layout, String title, String description, int price) {
        this.layout = layout;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The literal keys here must match those written in onSaveInstanceState; a missing int
            // key reads back as 0.
            layout = savedInstanceState.getInt("layout");
            title = savedInstanceState.getString("title");
            description = savedInstanceState.getString("description");
            price = savedInstanceState.getInt("price");
        }
        View view = inflater.inflate(layout, container, false);
        view.setTag(viewHolder = new ViewHolder(view));

        _init();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layout", layout);
        outState.putString("title", title);
        outState.putString("description", description);
        outState.putInt("price", price);
    }

    private void _init() {
        viewHolder.titleView.setText(title);
        viewHolder.descriptionView.setText(description);
        // The number is grouped by the default locale, e.g. 50000 shows as "Rp 50,000" in an
        // English locale.
        viewHolder.priceView.setText(String.format(Locale.getDefault(), "Rp %s", NumberFormat.getNumberInstance(Locale.getDefault()).format(price)));

        viewHolder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The inflated layout must provide the title, description, price and close ids, or the
     * matching field is null and _init fails.
     */
    public static class ViewHolder {
        public final TextView titleView, descriptionView, priceView;
        public final ImageView closeView;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.description);
            priceView = (TextView) view.findViewById(R.id.price);
            closeView = (ImageView) view.findViewById(R.id.close);
        }
    }

}
