/*
 * Pages a horizontal row of sub-menu entries, inflating one list_sub_menu view per Item. An entry
 * whose typeSubMenu is 1 is drawn as an "add" entry, and tapping it opens
 * SelectPartnerComponentDialog with the component list. Tapping any other entry opens
 * MyListUpdateActivity for that item, and the fragment receives the result. Each page view is
 * added to the container in instantiateItem, removed in destroyItem, and serves as its own key in
 * isViewFromObject.
 */
package com.privoFen.SiantarAplikasisiap.adapter.partner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListUpdateActivity;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoProductFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Component;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.widget.dialog.SelectPartnerComponentDialog;

import java.util.ArrayList;

public class PartnerInfoListSubMenuAdapter extends PagerAdapter {

    private static final String TAG = "PartnerInfoListSubMenuAdapter";
    private static final String TAG_SELECT_COMPONENT = "select_component";

    private Context context;
    private final PartnerInfoProductFragment fragment;
    private final ArrayList<Item> items;
    private final ArrayList<Component> components;
    private final int subMenuCreate = 0;

    /**
     * Holds the most recently opened component-selection dialog; it is replaced on each tap of the
     * add entry.
     */
    private SelectPartnerComponentDialog selectPartnerComponentDialog;

    public PartnerInfoListSubMenuAdapter(Context context,
                                         ArrayList<Item> items,
                                         PartnerInfoProductFragment fragment,
                                         ArrayList<Component> components){
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        this.components = components;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view as the page key, so identity comparison is
        // enough to match a page to its view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public Context getContext(){
        return context;
    }

    /**
     * Swapping the context changes inflation, string lookup and the activity whose fragment
     * manager hosts the dialog, for pages instantiated afterwards.
     */
    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Item item = items.get(position);

        // The view is inflated with a null parent and added to the container explicitly below, so
        // the container supplies default layout parameters when it is added.
        View view = LayoutInflater.from(context).inflate(R.layout.list_sub_menu, null);
        TextView textView = view.findViewById(R.id.text_sub_menu);
        ImageView addIcon = view.findViewById(R.id.icon_add_sub_menu);
        ImageView editIcon = view.findViewById(R.id.icon_edit_sub_menu);
        LinearLayout subMenuLayout = view.findViewById(R.id.sub_menu_layout);

        Utility.changeTextColor(context, textView);

        // A regular entry shows its own title and the edit icon.
        if(item != null){
            textView.setText(item.title);
            editIcon.setVisibility(View.VISIBLE);
        }

        // typeSubMenu 1 marks the "add sub menu" entry
        if(item.typeSubMenu == 1){
            // The add entry replaces the title with the add label and swaps the edit icon for the
            // add icon.
            textView.setText(context.getString(R.string.partner_info_list_sub_menu_add));
            addIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
        }

        subMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.typeSubMenu != 1){
                    Intent myIntent = new Intent(context, MyListUpdateActivity.class);
                    myIntent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, item.component_view_uid);
                    myIntent.putExtra(Utility.EXTRA_SELECTED_LIST_ID, item.view_uid);
                    fragment.startActivityForResult(myIntent, Utility.REQUEST_PARTNER_VIEW_SUB_MENU_UPDATE);
                }else{
                    selectPartnerComponentDialog = new SelectPartnerComponentDialog();
                    // The dialog receives the fragment, the full component list and the literal 0.
                    // It is shown under TAG_SELECT_COMPONENT and needs the context to be an
                    // AppCompatActivity.
                    selectPartnerComponentDialog.init(fragment, components, 0);
                    selectPartnerComponentDialog.show(((AppCompatActivity)context).getSupportFragmentManager(), TAG_SELECT_COMPONENT);
                }
            }
        });

        // PagerAdapter expects instantiateItem to attach the page to the container itself before
        // returning the key object.
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // The PagerAdapter default reports POSITION_UNCHANGED, so notifyDataSetChanged keeps
        // existing pages instead of recreating them.
        return super.getItemPosition(object);
    }

}
