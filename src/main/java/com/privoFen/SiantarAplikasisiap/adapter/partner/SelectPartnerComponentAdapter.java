/*
 * Lists partner components by name in a RecyclerView. A tap on a name opens MyListCreateActivity
 * through the given fragment's startActivityForResult, so the result comes back to that fragment's
 * onActivityResult, and then closes the hosting dialog. The checkFlag given at construction picks
 * what is sent. With 0, the component id, name and sub-menu type 3 go under
 * REQUEST_PARTNER_VIEW_SUB_MENU_CREATE. With any other value, only the id and name go under
 * REQUEST_PARTNER_VIEW_PRODUCT_CREATE.
 */
package com.privoFen.SiantarAplikasisiap.adapter.partner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListCreateActivity;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoProductFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Component;
import com.privoFen.SiantarAplikasisiap.widget.dialog.SelectPartnerComponentDialog;

import java.util.ArrayList;

public class SelectPartnerComponentAdapter extends RecyclerView.Adapter<SelectPartnerComponentAdapter.ViewHolder>{
    private static final String TAG = SelectPartnerComponentAdapter.class.getSimpleName();
    /**
     * Chooses the click target for every row: 0 for sub-menu creation, any other value for product
     * creation; it is fixed for the adapter's life.
     */
    private final int checkFlag;
    private final Context context;
    /**
     * Stored by reference; getItemCount and onBindViewHolder read it directly, so a change to this
     * list shows only after a notify call on this adapter.
     */
    private final ArrayList<Component> components;
    private final PartnerInfoProductFragment fragment;
    /**
     * May be null; the row click then only starts the activity, since the dismiss check tests for
     * null first.
     */
    private final SelectPartnerComponentDialog selectPartnerComponentDialog;

    public SelectPartnerComponentAdapter(Context context, ArrayList<Component> components, PartnerInfoProductFragment fragment, int checkFlag, SelectPartnerComponentDialog selectPartnerComponentDialog) {
        this.context = context;
        this.components = components;
        this.fragment = fragment;
        this.checkFlag = checkFlag;
        this.selectPartnerComponentDialog = selectPartnerComponentDialog;
    }

    @Override
    public SelectPartnerComponentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_partner_select_component, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SelectPartnerComponentAdapter.ViewHolder viewHolder, final int position) {
        // Captured as final so the listener uses the component bound here; a later rebind of the
        // same holder sets a new listener that replaces this one.
        final Component component = components.get(position);

        viewHolder.nameText.setText(component.name);

        viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkFlag == 0){
                    Intent createPartnerMyListIntent = new Intent(context, MyListCreateActivity.class);
                    createPartnerMyListIntent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, component.view_uid);
                    createPartnerMyListIntent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, component.name);
                    createPartnerMyListIntent.putExtra(Utility.EXTRA_SELECTED_TYPE_SUB_MENU, 3);
                    // Started from the fragment rather than the context so the result returns to
                    // that fragment with this request code.
                    fragment.startActivityForResult(createPartnerMyListIntent, Utility.REQUEST_PARTNER_VIEW_SUB_MENU_CREATE);
                }else{
                    Intent createPartnerMyListIntent = new Intent(context, MyListCreateActivity.class);
                    createPartnerMyListIntent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, component.view_uid);
                    createPartnerMyListIntent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, component.name);
                    fragment.startActivityForResult(createPartnerMyListIntent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_CREATE);
                }
                // Dismisses only when the dialog exists, its window is showing and it is not
                // already being removed, so a tap while the dialog is closing does not dismiss it
                // a second time.
                if (selectPartnerComponentDialog != null && selectPartnerComponentDialog.getDialog() != null && selectPartnerComponentDialog.getDialog().isShowing() && !selectPartnerComponentDialog.isRemoving()) {
                    selectPartnerComponentDialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return components.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;

        public ViewHolder(View view) {
            super(view);
            // The row layout must contain a TextView with id name, or binding fails when setText
            // is called.
            this.nameText = (TextView) view.findViewById(R.id.name);
        }
    }
}
