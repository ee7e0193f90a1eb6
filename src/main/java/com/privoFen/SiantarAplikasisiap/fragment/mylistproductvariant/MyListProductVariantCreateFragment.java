/*
 * Provides a form that creates a product variant for a list. init reads the list id and a quantity
 * flag from the activity intent and shows the quantity field only when the flag is 1. Tapping the
 * check item disables it, checks that the name is not empty, that the device is online and that
 * the user is logged in, and then POSTs the fields with the token, language, list id and app uid.
 * Success finishes the activity with RESULT_OK. Every failure path enables the check item again so
 * the user can retry, and the request is cancelled in onDestroy.
 */
package com.privoFen.SiantarAplikasisiap.fragment.mylistproductvariant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_APP_USE_QUANTITY;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_APPUID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR_MESSAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_HL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_RESPONSE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_TOKEN;

public class MyListProductVariantCreateFragment extends Fragment {
	private static final String TAG = MyListProductVariantCreateFragment.class.getSimpleName();

	private View rootView;
	private ViewHolder viewHolder;
	private StringRequest strReq;
	/**
	 * Set true in onCreate and cleared on the first onCreateView, so loadVariant runs once per
	 * fragment instance even if the view is rebuilt.
	 */
	private boolean isFirst = true;
	private PrefManager prefManager;

	/**
	 * Read from the intent in init and sent unchanged as the list_view_uid form field.
	 */
	private String list_view_uid;

	/**
	 * Form field names for the create request; the name, price and quantity values come from the
	 * three edit texts.
	 */
	private static final String TAG_LIST_VIEW_UID = "list_view_uid";
	private static final String TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE = "my_list_product_variant_create";
	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";
	private static final String TAG_QUANTITY = "quantity";


	public MyListProductVariantCreateFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new instance, or one being recreated, starts with loadVariant still pending.
		this.isFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_list_product_variant_form, container, false);
		viewHolder = new MyListProductVariantCreateFragment.ViewHolder(rootView, getActivity());
		rootView.setTag(viewHolder);

		// init creates prefManager, which onCreateOptionsMenu and the request parameters both
		// read.
		init();

		if (isFirst) {
			isFirst = false;
			loadVariant();
		}

		return rootView;
	}

	public static class ViewHolder {
		public final TextView toolbarText;
		public final AppCompatEditText nameText, priceText, quantityText;
		public final TextInputLayout nameLayout, priceLayout, quantityLayout;

		public ViewHolder(View v, Activity activity) {
			toolbarText = activity.findViewById(R.id.toolbar_title);
			// The ids carry a button_ prefix, but they hold the name, price and quantity edit
			// texts and their input layouts.
			nameText = v.findViewById(R.id.button_name);
			nameLayout = v.findViewById(R.id.button_name_layout);
			priceText = v.findViewById(R.id.button_price);
			priceLayout = v.findViewById(R.id.button_price_layout);
			quantityText = v.findViewById(R.id.button_quantity);
			quantityLayout = v.findViewById(R.id.button_quantity_layout);


		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// A true colour-icon preference picks the black check menu; otherwise the default check
		// menu is used.
		if (prefManager.getLayoutColorIcon()) {
			inflater.inflate(R.menu.check_black, menu);
		} else {
			inflater.inflate(R.menu.check, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the check item is handled, and super's result is returned for every id.
		switch (item.getItemId()) {

			case R.id.check:
				Utility.HideSoftKeyboard(this.getActivity());
				// The MenuItem is handed on so the save path can disable it during the attempt and
				// enable it again on failure.
				saveVariant(item);
				break;

		}
		return super.onOptionsItemSelected(item);
	}
	private void init() {
		Intent intent = getActivity().getIntent();
		this.list_view_uid = intent.getStringExtra(EXTRA_SELECTED_LIST_ID);
		// Defaults to 0 when the extra is missing, so the quantity field is shown only when the
		// extra is exactly 1.
		int appUseQuantity = intent.getIntExtra(EXTRA_SELECTED_APP_USE_QUANTITY, 0);
		if (appUseQuantity == 1) {
			viewHolder.quantityLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.quantityLayout.setVisibility(View.GONE);
		}

		prefManager = new PrefManager(this.getActivity());

		// Removes the name error that validatePriceCustom sets as soon as the user edits the name
		// again.
		viewHolder.nameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				viewHolder.nameLayout.setErrorEnabled(false);
			}
		});

	}

	private void loadVariant() {
		viewHolder.toolbarText.setText(getString(R.string.my_list_product_variant_create_title));

	}
	private void saveVariant(final MenuItem item) {
		// Disabled straight away to block repeated taps; each branch below that sends no request
		// enables it again.
		item.setEnabled(false);
		// Only the name is validated, so price and quantity are sent as typed, even when empty.
		Boolean status = this.validatePriceCustom();
		if (status) {
			if (Utility.isOnline(this.getActivity())) {
				if (prefManager.isLoggedIn()) {
					// Field values are read as strings at tap time, so edits made while the
					// request is pending are not sent.
					saveListOnline(item, viewHolder.nameText.getText().toString(),
					viewHolder.priceText.getText().toString(),
					viewHolder.quantityText.getText().toString());
				} else {
					Toast.makeText(this.getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
					item.setEnabled(true);
				}
			} else {
				Toast.makeText(this.getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
				item.setEnabled(true);
			}
		} else {
			item.setEnabled(true);
		}
	}
	private void saveListOnline(final MenuItem menuItem, final String name, final String price, final String quantity) {
		// The anonymous classes capture name, price and quantity, which is why they are final
		// parameters.
		strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_PRODUCT_VARIANT_CREATE, new Response.Listener < String > () {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE, TAG_LOG_RESPONSE, response));
				try {
					JSONObject jObj = new JSONObject(response);
					boolean error = jObj.getBoolean(TAG_ERROR);
					if (!error) {
						// On success the item is left disabled, since the screen closes.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						String errorMsg = jObj.getString(TAG_ERROR_MESSAGE);
						Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE, TAG_LOG_ERROR, errorMsg));
						Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
						// A server-side rejection shows its message for a long toast and allows a
						// retry.
						menuItem.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable reply enables the check item again without telling the user
					// why.
					menuItem.setEnabled(true);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE, TAG_LOG_ERROR,
				error.getMessage()));
				// Network failures are only logged, but the check item is enabled again for a
				// retry.
				menuItem.setEnabled(true);
			}
		}) {
			@Override
			protected Map < String, String > getParams() {
				Map < String, String > params = new HashMap < > ();
				params.put(TAG_TOKEN, prefManager.getUserToken());
				params.put(TAG_HL, prefManager.getLanguage());
				params.put(TAG_LIST_VIEW_UID, list_view_uid);
				params.put(TAG_NAME, name);
				params.put(TAG_PRICE, price);
				params.put(TAG_QUANTITY, quantity);
				// The app uid comes from a string resource rather than from the intent or
				// preferences.
				params.put(TAG_APPUID, getString(R.string.app_view_uid));

				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(strReq, TAG_CREATE_MY_LIST_PRODUCT_VARIANT_CREATE);
	}

	private Boolean validatePriceCustom() {
		// form_error_empty is used as a format string, with the field label as its argument.
		String fieldCannotEmptyText = getString(R.string.form_error_empty);
		Boolean status = true;
		String fieldText;

		fieldText = getString(R.string.my_list_product_variant_name);
		// Only a length of 0 fails, so a name made only of spaces passes.
		if (viewHolder.nameText.length() == 0) {
			status = false;
			viewHolder.nameLayout.setError(String.format(fieldCannotEmptyText, fieldText));
		}
		return status;
	}
	@Override
	public void onDestroy() {
		// Cancelled only when the screen goes away, so a create sent before the user switched
		// apps still reports back: success finishes with RESULT_OK, failure turns the check on.
		if (strReq!=null) {
			strReq.cancel();
		}
		super.onDestroy();
	}

}
