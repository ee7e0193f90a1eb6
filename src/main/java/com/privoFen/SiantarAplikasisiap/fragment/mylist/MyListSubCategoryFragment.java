/*
 * Shows the sub-categories of the Item's current category and stores the user's pick. init takes
 * the shared Item from MyListActivity, uses item.category as an index into ItemCategoryEnum to get
 * that category's sub-category enums, and lists their string titles. A tap stores the row position
 * as item.sub_category and goes back; no network is used.
 */
package com.privoFen.SiantarAplikasisiap.fragment.mylist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

public class MyListSubCategoryFragment extends Fragment {
	private static final String TAG = MyListSubCategoryFragment.class.getSimpleName();

	private View rootView;
	private ViewHolder viewHolder;
	private Item item;
	private Boolean updated = false;
	private int selectedPosition = -1;

	public MyListSubCategoryFragment() {
		// The options menu is enabled, but onCreateOptionsMenu below adds nothing.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_list_sub_category, container, false);
		viewHolder = new MyListSubCategoryFragment.ViewHolder(rootView, this.getActivity());
		rootView.setTag(viewHolder);

		init();
		return rootView;
	}

	/**
	 * menyimpan view yang dipakai fragment ini
	 */
	public static class ViewHolder {
		public final ListView categoryList;
		public final TextView toolbarText;

		public ViewHolder(View v, Activity activity) {
			// The toolbar title is found in the activity layout, not in the fragment view.
			toolbarText = activity.findViewById(R.id.toolbar_title);
			categoryList = v.findViewById(R.id.list_category);
		}
	}

	/**
	 * menyiapkan tampilan dan daftar sub kategori
	 */
	private void init() {
		if (this.getActivity() instanceof MyListActivity) {
			item = ((MyListActivity)this.getActivity()).getItem();
		}
		viewHolder.toolbarText.setText(getString(R.string.my_list_form_select_sub_category));
		// item.category is an ordinal into ItemCategoryEnum.values(), so it must lie between 0 and
		// values().length-1; category 2, for example, picks the third constant's sub-category
		// array.
		Utility.ItemSubCategoryEnum[] itemSubCategoryEnums = Utility.ItemCategoryEnum.values()[item.category].getItemSubCategory();
		// A null array means the category has no sub-categories, and the list is left without an
		// adapter.
		if (itemSubCategoryEnums != null) {
			int leng = itemSubCategoryEnums.length;
			String[] stringArray = new String[leng];
			for (int i = 0; i < leng; i++) {
				// Titles come from string resource ids in enum order, so row i corresponds to
				// itemSubCategoryEnums[i].
				stringArray[i] = getString(itemSubCategoryEnums[i].getTitleId());
			}
			ArrayAdapter<String> adapter =new ArrayAdapter<> (this.getActivity(), R.layout.list_my_list_sub_category, stringArray);
			viewHolder.categoryList.setAdapter(adapter);
			viewHolder.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					selectedPosition = i;
					// The stored value is the row position within this category's array, not an
					// id: tapping the first row stores 0.
					item.sub_category = selectedPosition;
					getActivity().onBackPressed();
				}
			});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
}
