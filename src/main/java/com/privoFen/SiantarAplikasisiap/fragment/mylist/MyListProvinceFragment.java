/*
 * Shows a province picker for the Item being edited in MyListActivity. On each view creation it
 * takes the shared Item from the host, sets the toolbar title and, when online, POSTs the user
 * token and language to the province endpoint through Volley. The JSON reply fills two parallel
 * arrays of names and ids that back the ListView. Tapping a row writes the chosen province into
 * the Item, clearing city and district when it changes, and goes back. A reply with no province
 * list finishes the activity with RESULT_OK, and the pending request is cancelled in onStop.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR_MESSAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_HL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_RESPONSE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_TOKEN;

public class MyListProvinceFragment extends Fragment {
	private static final String TAG = MyListProvinceFragment.class.getSimpleName();


	/**
	 * Used as the log prefix and also as the queue tag when the request is added to AppController.
	 */
	private static final String TAG_VIEW_PROVINCE = "view_province";
	private static final String TAG_PROVINCE = "province";
	private static final String TAG_PROVINCE_ID = "province_id";
	/**
	 * Same text as TAG_PROVINCE but read inside each array element, where "province" holds the
	 * display name rather than the array.
	 */
	private static final String TAG_PROVINCE_NAME = "province";

	private View rootView;
	private ViewHolder viewHolder;
	private StringRequest strReq;
	private PrefManager prefManager;
	/**
	 * Set in init from the host activity; the click handler writes the selected province straight
	 * into this object.
	 */
	private Item item;
	private Boolean updated = false;
	/**
	 * Stays -1 until a row is tapped.
	 */
	private int selectedPosition = -1;
	/**
	 * provincesName and provinces are filled from the same JSON index, so list row i maps to id
	 * provinces[i]; both are replaced on every successful reply.
	 */
	String [] provincesName;
	int[] provinces;

	public MyListProvinceFragment() {
		// The options menu is enabled, but onCreateOptionsMenu below inflates nothing, so no items
		// are added.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_list_province, container, false);
		// The activity is passed because the toolbar title lives in the activity layout, not in
		// this fragment's view.
		viewHolder = new MyListProvinceFragment.ViewHolder(rootView, getActivity());
		rootView.setTag(viewHolder);

		// Runs on every view creation, so the province list is fetched again whenever the view is
		// rebuilt.
		init();
		return rootView;
	}

	/**
	 * menyimpan view yang dipakai fragment ini
	 */
	public static class ViewHolder {
		public final ListView listView;
		public final TextView toolbarText;

		public ViewHolder(View v, Activity activity) {
			toolbarText = activity.findViewById(R.id.toolbar_title);
			listView = v.findViewById(R.id.list);
		}
	}

	/**
	 * menyiapkan tampilan dan memuat daftar provinsi
	 */
	private void init() {

		// The Item is taken only when the host is a MyListActivity.
		if (this.getActivity() instanceof MyListActivity) {
			item = ((MyListActivity)this.getActivity()).getItem();
		}

		viewHolder.toolbarText.setText(getString(R.string.my_list_form_select_province));

		viewProvince();
	}

	/*
	 * untuk menampilkan list provinsi sesuai dengan id user
	 */
	private void viewProvince() {
		if (Utility.isOnline(this.getActivity())) {
			// PrefManager is created here, just before the request whose getParams reads it; when
			// offline only a toast is shown and the list stays empty.
			prefManager = new PrefManager(this.getActivity());
			viewProvinceOnline();
		} else {
			Toast.makeText(this.getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * view provinsi online
	 */
	private void viewProvinceOnline() {
		// Volley calls getParams below to build the form body of this POST.
		strReq = new StringRequest(Request.Method.POST, Utility.URL_VIEW_PROVINCE, new Response.Listener < String > () {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_PROVINCE, TAG_LOG_RESPONSE, response));
				try {
					JSONObject jObj = new JSONObject(response);
					boolean error = jObj.getBoolean(TAG_ERROR);
					if (!error) {
						// isNull is true both when the key is absent and when it holds JSON null;
						// either case goes to the finish branch.
						if (!jObj.isNull(TAG_PROVINCE)) {
							JSONArray jarr = jObj.getJSONArray(TAG_PROVINCE);
							int length = jarr.length();
							provincesName = new String[length];
							provinces = new int[length];
							// Example: element 0 {"province_id":7,"province":"A"} gives
							// provincesName[0]="A" and provinces[0]=7; rows keep the server's
							// order.
							for (int i = 0; i < length; i++) {
								provincesName[i] = jarr.getJSONObject(i).getString(TAG_PROVINCE_NAME);
								provinces[i] = jarr.getJSONObject(i).getInt(TAG_PROVINCE_ID);
							}
							ArrayAdapter<String> adapter =new ArrayAdapter <> (getActivity(), R.layout.list_my_list_province, provincesName);
							viewHolder.listView.setAdapter(adapter);
							viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
									selectedPosition = i;
									// provinsi berganti: kota dan kecamatan lama tidak berlaku lagi
									if (item.province != provinces[selectedPosition]) {
										item.city = -1;
										item.city_name = "";
										item.district = -1;
										item.district_name = "";
									}
									item.province = provinces[selectedPosition];
									item.province_name = provincesName[selectedPosition];
									// Leaves the picker through the host's back handling once the
									// Item holds the new province.
									getActivity().onBackPressed();
								}
							});
						}
						else {
							// With no province list at all, the whole activity ends with RESULT_OK
							// instead of showing an empty list.
							getActivity(). setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					} else {
						// The server's message is shown as a toast; the list is left untouched.
						String errorMsg = jObj.getString(TAG_ERROR_MESSAGE);
						Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PROVINCE, TAG_LOG_ERROR, errorMsg));
						Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply is only printed, so the list stays empty with no message
					// to the user.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures are only logged; no toast is shown.
				Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PROVINCE, TAG_LOG_ERROR,
				error.getMessage()));
			}
		})
		{
			@Override
			protected Map < String, String > getParams() {
				Map < String, String > params = new HashMap < > ();
				params.put(TAG_TOKEN, prefManager.getUserToken());
				params.put(TAG_HL, prefManager.getLanguage());
				
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_PROVINCE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onStop() {
		// strReq is null when the device was offline, since no request was built; cancelling keeps
		// a late reply from reaching this fragment after it stops.
		if (strReq!=null) {
			strReq.cancel();
		}
		super.onStop();
	}
}
