/*
 * Bottom sheet that lists an item's variants, with buy and cart buttons. init supplies the layout,
 * item, click listeners and visibility flags before the sheet is shown; a zero layout closes it at
 * once. The buttons forward clicks to the caller's listeners. When the user cancels the sheet, a
 * caller adapter registered through setCallerObject receives the item and its row holder again to
 * redraw that row's variant view.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListListAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListListDetailAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemProductVariantAdapter;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

public class ProductVariantDialog extends BottomSheetDialogFragment {

    private static final String TAG = ProductVariantDialog.class.getSimpleName();

    private ViewHolder viewHolder;

    private Item item;
    private int layout;

    private View.OnClickListener buyListener;
    private View.OnClickListener cartListener;

    /**
     * Visibility flags; only the value 1 shows the matching button, and any other value hides it.
     */
    private int cart;
    private int buy;

    // Variable to save caller object
    private Object callerObject;
    /**
     * Row holder that belongs to callerObject. The casts in onCancel assume its type matches the
     * adapter's own ViewHolder.
     */
    private Object callerViewHolder;

    /**
     * Also resets both caller fields, so setCallerObject has to be called after init, not before.
     */
    public void init(int layout, Item item, View.OnClickListener buyListener,
                     View.OnClickListener cartListener, int cart, int buy) {
        this.layout = layout;
        this.item = item;
        this.buyListener = buyListener;
        this.cartListener = cartListener;
        this.cart = cart;
        this.buy = buy;
        this.callerObject = null;
        this.callerViewHolder = null;
    }

    /**
     * Call after init, which clears both values. Without it, cancelling the sheet notifies nobody.
     */
    public void setCallerObject(Object callerObject, Object callerViewHolder) {
        this.callerObject = callerObject;
        this.callerViewHolder = callerViewHolder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Zero means init never ran, as with a recreated sheet, so it closes without a view.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(layout, container, false);
        view.setTag(viewHolder = new ViewHolder(view));
        _init();
        return view;
    }

    private void _init() {
        // Change button background color
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.buyButton, 5);
        // Change button background color
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.cartButton, 5);

        // The adapter receives the item itself, so variant data shown in the list comes from that
        // object.
        ItemProductVariantAdapter adapter = new ItemProductVariantAdapter(getContext(), item);
        viewHolder.variantList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecorator = new DividerItemDecoration(viewHolder.variantList.getContext(),
                DividerItemDecoration.VERTICAL);
        viewHolder.variantList.addItemDecoration(itemDecorator);
        viewHolder.variantList.setAdapter(adapter);

        // The label comes from the item when it has one; otherwise the layout's own text stays.
        if (item.text_buy != null) {
            viewHolder.buyButton.setText(item.text_buy);
        }

        if (buy == 1) {
            viewHolder.buyButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.buyButton.setVisibility(View.GONE);
        }

        if (cart == 1) {
            viewHolder.cartButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cartButton.setVisibility(View.GONE);
        }

        // Listeners are attached as given; the sheet does not close itself on these clicks.
        viewHolder.buyButton.setOnClickListener(buyListener);
        viewHolder.cartButton.setOnClickListener(cartListener);

        // The list is excluded from nested scrolling, so scroll gestures are not passed on to the
        // bottom sheet.
        viewHolder.variantList.setNestedScrollingEnabled(false);
    }

    /**
     * Called on cancel, such as a back press or a tap outside, and not by a plain dismiss().
     * Callers of any other type are ignored.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callerObject != null) {
            if (callerObject instanceof AppListListDetailAdapter) {
                ((AppListListDetailAdapter) callerObject).setProductVariantView(item,
                        (AppListListDetailAdapter.ViewHolder) callerViewHolder);
            } else if (callerObject instanceof AppListListAdapter) {
                ((AppListListAdapter) callerObject).setProductVariantView(item,
                        (AppListListAdapter.ViewHolder) callerViewHolder);
            }
        }
    }

    public static class ViewHolder {
        public final RecyclerView variantList;
        public final Button buyButton;
        public final ImageView cartButton;

        public ViewHolder(View view) {
            variantList = (RecyclerView) view.findViewById(R.id.variant_list);
            buyButton = (Button) view.findViewById(R.id.buy_button);
            cartButton = (ImageView) view.findViewById(R.id.cart_button);
        }
    }

}
