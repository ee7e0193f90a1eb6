/*
 * Shows a cart for one service item (with an optional variant and date range), lets the user pick
 * a payment type, apply a voucher code and fill an optional form, then places the order. Creating
 * the view reads ids from the host activity's intent and posts a cart-view request. Its response
 * builds the Cart and Item, renders them and computes the total. The Cart, discount_code and
 * discount_value are shared state: the voucher watcher, the discount check and both total methods
 * rewrite cart.total_price from them. Checkout posts the order, opens a payment or order-detail
 * screen and finishes the activity.
 */
package com.privoFen.SiantarAplikasisiap.fragment.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.cart.CartServiceActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.fragment.form.FormViewFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;
import com.privoFen.SiantarAplikasisiap.model.Form;
import com.privoFen.SiantarAplikasisiap.model.FormLine;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_APP_VIEW_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_END_DATE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_VIEW_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_ORDER_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_START_DATE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_APPUID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR_MESSAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_HL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_RESPONSE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_TOKEN;

/**
 * Call order matters: onCreateView runs init before the first viewCart. onResume, onStop and
 * onDestroy flip isFirst so the cart request goes out once per view, and again after a stop that
 * cancelled it before any cart arrived.
 */
public class CartServiceVariantFragment extends Fragment {

	private static final String TAG = "CartServiceVariantFragment";

	private ViewHolder viewHolder;

	/**
	 * Looks up every widget once so the rest of the fragment reaches them through fields; the
	 * holder is also stored as the root view's tag.
	 */
	public static class ViewHolder {
		public final TextView toolbarText;

		/*isi*/
		public final EditText noteText;
		public final Button checkoutButton;
		public final TextInputLayout paymentTypeLayout;
		public final AppCompatEditText paymentTypeText;
		public final Button paymentTypeButton;
		public final LinearLayout discountLayout;
		public final EditText discountTypeText;
		public final Button discountTypeButton;
		public final TextView discountInfoView;

		public final ImageView partnerPhoto;
		public final TextView partnerName;
		public final ImageView image;
		public final TextView titleText;
		public final TextView variantNameText;
		public final ImageView dateIcon;
		public final TextView dateNoteText;
		public final TextView containerFormLabel;
		public final View containerFormLine;

		public final TextView totalPrice;
		public final TextView currencyPrice;

		public final TextView totalPriceLabelView;
		public final TextView totalItemLabelView;
		public final TextView totalItemView;
		public final TextView totalItemCurrencyView;
		public final TextView totalPriceView;
		public final TextView totalPriceCurrencyView;
		public final TextView discountView;
		public final TextView discountCurrencyView;
		public final TextView discountLabelView;

		public ViewHolder(View v, Activity context) {
			/*toolbar*/
         toolbarText = context.findViewById(R.id.toolbar_title);

			/*isi*/
			noteText = v.findViewById(R.id.note);
			checkoutButton = v.findViewById(R.id.button_checkout);
			paymentTypeLayout = v.findViewById(R.id.input_payment_type_layout);
			paymentTypeText = v.findViewById(R.id.payment);
			paymentTypeButton = v.findViewById(R.id.cart_payment_type_button);
			discountLayout = v.findViewById(R.id.discount_layout);
			discountTypeText = v.findViewById(R.id.discount);
			discountTypeButton = v.findViewById(R.id.cart_discount_type_button);
			discountInfoView = v.findViewById(R.id.discount_info);

			partnerPhoto = v.findViewById(R.id.partner_photo);
			partnerName = v.findViewById(R.id.partner_name);
			image = v.findViewById(R.id.image);
			titleText = v.findViewById(R.id.item_title);
			dateNoteText = v.findViewById(R.id.date_note);
			dateIcon = v.findViewById(R.id.date_icon);
			variantNameText = v.findViewById(R.id.variant_name);
			containerFormLabel = v.findViewById(R.id.container_form_label);
			containerFormLine = v.findViewById(R.id.container_form_line);

			totalPrice = v.findViewById(R.id.total);
			currencyPrice = v.findViewById(R.id.total_currency);

			totalPriceLabelView = v.findViewById(R.id.total_price_label);
			totalItemLabelView = v.findViewById(R.id.total_item_label);
			totalItemView = v.findViewById(R.id.total_item);
			totalItemCurrencyView = v.findViewById(R.id.total_item_currency);
			totalPriceView = v.findViewById(R.id.total_price);
			totalPriceCurrencyView = v.findViewById(R.id.total_price_currency);
			discountView = v.findViewById(R.id.discount_value);
			discountCurrencyView = v.findViewById(R.id.discount_currency);
			discountLabelView = v.findViewById(R.id.discount_label);
		}
	}

	/*data*/
	private Cart cart;
	/**
	 * Item id sent as item_view_uid; it and the other ids and dates below come from the host
	 * activity's intent in onCreateView.
	 */
	private String view_uid;
	private String app_view_uid;
	/**
	 * Null when the screen is opened without a variant; both requests then omit the variant
	 * parameter.
	 */
	private String variant_view_uid;
	/**
	 * Kept as received. loadItem parses them only for display, and checkout sends them unchanged
	 * for styles 1 and 2.
	 */
	private String start_date;
	private String end_date;
	/**
	 * Set only by a successful discount check and cleared by any edit to the voucher field, so
	 * checkout sends a code only after the server accepted the current text.
	 */
	private String discount_code;
	/**
	 * Amount subtracted from the total by setTotalPriceDiscount; 0 keeps the discount row hidden.
	 */
	private int discount_value;
	private Item item;
	/**
	 * Child form of the item, or null. viewCartOnline clears it before loadItem so checkout never
	 * validates a form from an earlier response.
	 */
	private FormViewFragment formViewFragment;

	/**
	 * Holds only the most recently built request, which onStop cancels.
	 */
	private StringRequest strReq;
	private PrefManager prefManager;
	/**
	 * True while the first cart load is still owed.
	 */
	private Boolean isFirst = true;

	/**
	 * Keys read from the JSON responses or sent as POST parameters.
	 */
	private static final String TAG_CART = "cart";
	private static final String TAG_CATEGORY = "category";
	private static final String TAG_PAYMENT_TYPE = "payment_type";
	private static final String TAG_PAYMENT_TYPE_TYPE = "payment_type_type";
	private static final String TAG_VOUCHER_CODE = "voucher_code";
	private static final String TAG_VOUCHER_VALUE = "voucher_value";
	private static final String TAG_VOUCHER_NOTE = "voucher_note";
	private static final String TAG_PARTNER_VIEW_UID = "partner_view_uid";
	private static final String TAG_ORDER = "order";
	private static final String TAG_STATUS = "status";

	/**
	 * The first three tag queued requests and their log lines; the rest are POST parameter names.
	 */
	private static final String TAG_VIEW_CART_APP = "view_cart_app";
	private static final String TAG_CHECK_DISCOUNT = "check_discount";
	private static final String TAG_CHECKOUT_SERVICE = "checkout_service";
	private static final String TAG_APP_VIEW_UID = "app_view_uid";
	private static final String TAG_ITEM_VIEW_UID = "item_view_uid";
	private static final String TAG_VARIANT_VIEW_UID = "variant_view_uid";
	private static final String TAG_START_DATE = "start_date";
	private static final String TAG_END_DATE = "end_date";
	private static final String TAG_NOTE = "note";
	private static final String TAG_FORM_DATA = "form_data";

	private static final String TAG_ITEM = "item";
	private static final String TAG_UNIQUE_ID = "unique_id";
	private static final String TAG_DISCOUNT = "discount";
	private static final String TAG_SUBTOTAL = "subtotal";
	private static final String TAG_TOTAL = "total";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cart_service_variant, container, false);
		viewHolder = new ViewHolder(view, getActivity());
		view.setTag(viewHolder);

		// Every id comes from the intent that started the host activity, so the activity must be
		// launched with these extras.
		Intent intent = getActivity().getIntent();
		view_uid = intent.getStringExtra(EXTRA_SELECTED_LIST_VIEW_ID);
		app_view_uid = intent.getStringExtra(EXTRA_SELECTED_APP_VIEW_ID);
		variant_view_uid = intent.getStringExtra(EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID);
		start_date = intent.getStringExtra(EXTRA_SELECTED_START_DATE);
		end_date = intent.getStringExtra(EXTRA_SELECTED_END_DATE);

		// init must run first: it creates prefManager, which viewCart reads.
		init();

		// Clearing the flag before the request keeps onResume, which follows onCreateView, from
		// sending a second cart request.
		if (isFirst) {
			isFirst = false;
			viewCart();
		}

		return view;
	}

	private void init() {
		prefManager = new PrefManager(getContext());

         viewHolder.toolbarText.setText(getString(R.string.cart_service_view_title));

		viewHolder.checkoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkout();
			}
		});

		viewHolder.paymentTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPaymentType();
			}
		});

		// Editing the voucher text drops any applied discount and redraws the totals, so a code
		// changed after its check is never sent at checkout.
		viewHolder.discountTypeText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The apply button shows only when there is text; INVISIBLE rather than GONE keeps
				// its space in the row.
				if (s.length() > 0) {
					viewHolder.discountTypeButton.setVisibility(View.VISIBLE);
				} else {
					viewHolder.discountTypeButton.setVisibility(View.INVISIBLE);
				}
				discount_code = null;
				discount_value = 0;
				// The watcher can fire before the cart response arrives, when there are no totals
				// to redraw.
				if (cart != null) {
					setTotalPriceDiscount();
				}
			}
		});

		viewHolder.discountTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDiscount();
			}
		});

		Utility.changeTextColor(getContext(), viewHolder.paymentTypeButton);
		Utility.changeTextColor(getContext(), viewHolder.discountTypeButton);
		Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.checkoutButton, 10);
		Utility.changeTextColor(getContext(), viewHolder.totalPrice);
		Utility.changeTextColor(getContext(), viewHolder.currencyPrice);

		// PaymentTypeFragment is added over this fragment, not in its place, so this fragment
		// stays resumed and its onResume does not run again when that screen is popped. When this
		// fragment is once more the one in the container, onResume is called directly to show the
		// chosen payment type and refresh the totals.
		getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
				if (f != null && f instanceof CartServiceVariantFragment) {
					onResume();
				}
			}
		});
	}

	/**
	 * Sends the cart request only when online and logged in; otherwise shows a toast and leaves
	 * the screen unfilled.
	 */
	private void viewCart() {
		if (Utility.isOnline(getActivity())) {
			if (prefManager.isLoggedIn()) {
				viewCartOnline();
			} else {
				Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the item, variant and dates; the response carries the cart priced for them plus the
	 * item to display.
	 */
	private void viewCartOnline() {
		strReq = new StringRequest(Request.Method.POST, Utility.URL_CART_VIEW_APP,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART_APP, TAG_LOG_RESPONSE, response));

					try {
						JSONObject responseObj = new JSONObject(response);

						boolean error = responseObj.getBoolean(TAG_ERROR);

						if (!error) {
							/*keranjang belanja*/
							if (!responseObj.isNull(TAG_CART)) {
								JSONObject cartObj = responseObj.getJSONObject(TAG_CART);
								cart = new Cart(cartObj, Cart.FROM_CART_VIEW_APP);
								// -1 marks that no payment type has been chosen yet; checkout
								// refuses to proceed while it stays -1.
								cart.payment_type_id = -1;
								cart.supplier_view_uid = app_view_uid;
								// The same Cart object is handed to the host activity when it is a
								// CartServiceActivity.
								if (getActivity() instanceof CartServiceActivity) {
									((CartServiceActivity) getActivity()).setCart(cart);
								}

								// Setting cart must come before loadItem, which reads
								// cart.currency, total_item and days for the item totals.
								loadCart();

								/*item*/
								if (!responseObj.isNull(TAG_ITEM)) {
									JSONObject itemObj = responseObj.getJSONObject(TAG_ITEM);
									item = new Item(itemObj, Item.FROM_CART_SERVICE);
									formViewFragment = null;
									loadItem();
								}

								// setTotalPrice re-runs the discount check if voucher text is
								// already present, so a code typed before this response is checked
								// against the new total.
								setUseDiscount();
								setTotalPrice();
							}
						} else {
							// Error
							String errorMessage = responseObj.getString(TAG_ERROR_MESSAGE);
							Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART_APP, TAG_LOG_ERROR, errorMessage));
							Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART_APP, TAG_LOG_ERROR, error.getMessage()));
				}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to url
				Map<String, String> params = new HashMap<>();
				params.put(TAG_TOKEN, prefManager.getUserToken());
				params.put(TAG_HL, prefManager.getLanguage());

				params.put(TAG_APP_VIEW_UID, app_view_uid);
				params.put(TAG_ITEM_VIEW_UID, view_uid);
				// A service without variants opens this screen with none.
				if (variant_view_uid != null)
					params.put(TAG_VARIANT_VIEW_UID, variant_view_uid);

				// Dates are sent only when the intent carried them.
				if (start_date != null) {
					params.put(TAG_START_DATE, start_date);
				}

				if (end_date != null) {
					params.put(TAG_END_DATE, end_date);
				}

				return params;
			};
		};

		AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_CART_APP);
	}

	/**
	 * Fills the item card from item and the item totals from cart, so both must be set before it
	 * runs.
	 */
	private void loadItem() {
		// Body
		viewHolder.partnerName.setText(item.partner_name);

		String partnerPhoto;
		// A partner id other than null or "-1" selects the user-photo base URL; otherwise the
		// app-icon base is used.
		if (item.partner_view_uid != null && !item.partner_view_uid.equals("-1")) {
			partnerPhoto = Utility.URL_USER_PHOTO + item.partner_photo;
		} else {
			partnerPhoto = Utility.URL_APP_ICON + item.partner_photo;
		}

		final ImageView imageView = viewHolder.partnerPhoto;
		 // The bitmap is made circular through a RoundedBitmapDrawable when the load completes,
		 // not through a Glide transform.
		 Glide.with(getActivity()).asBitmap().load(partnerPhoto).apply(Utility.centerCropRequestOptions()).into(new BitmapImageViewTarget(imageView) {
         @Override
         protected void setResource(Bitmap resource) {
            // The load finishes asynchronously; without a context the fragment is detached and has
            // no resources to build the drawable from.
            if (getContext() != null) {
               RoundedBitmapDrawable circularBitmapDrawable =
                  RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
               circularBitmapDrawable.setCircular(true);
               imageView.setImageDrawable(circularBitmapDrawable);
            }
         }
      });

      // Only the first image of the item is shown, with corners rounded by 15 pixels.
      String photoUrl = Utility.URL_ITEM_IMAGE + item.images[0];
      Glide.with(getContext())
         .load(photoUrl)
         .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
         .into(viewHolder.image);

		viewHolder.titleText.setText(item.title);

		viewHolder.variantNameText.setText(item.variant_name);

		// Styles 1 and 2 are the dated kinds: they show the date range, label the item total per
		// night or per day, and send the dates at checkout.
		if (item.style == 1 || item.style == 2) {
			viewHolder.dateIcon.setVisibility(View.VISIBLE);
			viewHolder.dateNoteText.setVisibility(View.VISIBLE);

			// The intent dates are parsed with one format resource and re-formatted with another
			// in Locale.US. A string that does not parse is only logged, and the date text stays
			// as it was.
			SimpleDateFormat sdfInputDate = new SimpleDateFormat(getString(R.string.item_view_service_date_format_result));
			try {
				Date startDate = sdfInputDate.parse(start_date);
				Date endDate = sdfInputDate.parse(end_date);

				sdfInputDate = new SimpleDateFormat(getString(R.string.item_view_service_date_format), Locale.US);
				String startDateString = sdfInputDate.format(startDate.getTime());
				String endDateString = sdfInputDate.format(endDate.getTime());

				viewHolder.dateNoteText.setText(String.format(Locale.getDefault(), "%s - %s", startDateString, endDateString));
			} catch (ParseException e) {
				Log.e("DateTime", "Parsing ISO8601 datetime failed", e);
			}
		} else {
			viewHolder.dateIcon.setVisibility(View.GONE);
			viewHolder.dateNoteText.setVisibility(View.GONE);
		}

		// The form lives in the child fragment manager, so it is tied to this fragment; its label
		// and divider show only when a form exists.
		if (item.form_view_uid != null) {
			formViewFragment = FormViewFragment.newInstanceService(1, item.form_view_uid);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.container_form, formViewFragment);
			ft.commit();

			viewHolder.containerFormLabel.setVisibility(View.VISIBLE);
			viewHolder.containerFormLine.setVisibility(View.VISIBLE);
		} else {
			viewHolder.containerFormLabel.setVisibility(View.GONE);
			viewHolder.containerFormLine.setVisibility(View.GONE);
		}

		// With total_item 150000 and days 3, the label receives the currency and formatted unit
		// price plus 3, and totalItemView shows 450,000 in an English locale.
		String totalItem = String.format(Locale.getDefault(), "%s %s", cart.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(cart.total_item));
		// Other styles keep the label's layout text.
		if (item.style == 1) {
			viewHolder.totalItemLabelView.setText(String.format(Locale.getDefault(), getString(R.string.cart_service_total_item_with_night), totalItem, cart.days));
		} else if (item.style == 2) {
			viewHolder.totalItemLabelView.setText(String.format(Locale.getDefault(), getString(R.string.cart_service_total_item_with_day), totalItem, cart.days));
		}
		viewHolder.totalItemView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cart.total_item * cart.days));
		viewHolder.totalItemCurrencyView.setText(cart.currency);
	}

	private void loadCart() {
		// The server may supply the checkout button text; otherwise the default service checkout
		// string is used.
		if (cart.text_buy != null) {
			viewHolder.checkoutButton.setText(cart.text_buy);
		} else {
			viewHolder.checkoutButton.setText(getContext().getString(R.string.cart_button_checkout_service));
		}
	}

	private void setUseDiscount() {
		// The voucher row shows only when the cart's discount_flag is 1.
		if (cart.discount_flag == 1) {
			viewHolder.discountLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.discountLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same online and login gate as viewCart, applied to the voucher check.
	 */
	private void checkDiscount() {
       if (Utility.isOnline(getActivity())) {
           if (prefManager.isLoggedIn()) {
              checkDiscountOnline();
           } else {
              Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
           }
       } else {
          Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
       }
    }

    /**
     * Disabling the apply button until a response or error arrives stops repeated checks from
     * overlapping.
     */
    private void checkDiscountOnline() {
       viewHolder.discountTypeButton.setEnabled(false);

       strReq = new StringRequest(Request.Method.POST, Utility.URL_CART_CHECK_DISCOUNT,
          new Response.Listener<String>() {
             @Override
             public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECK_DISCOUNT, TAG_LOG_RESPONSE, response));

                try {
                   JSONObject responseObj = new JSONObject(response);

                   boolean error = responseObj.getBoolean(TAG_ERROR);
                   if (!error) {
                      // An accepted code stores the code, its note and its value, redraws the
                      // totals with the discount and hides the apply button until the text is
                      // edited again.
                      if (!responseObj.isNull(TAG_DISCOUNT)) {
                         JSONObject discountObj = responseObj.getJSONObject(TAG_DISCOUNT);

                         discount_code = !discountObj.isNull(TAG_VOUCHER_CODE) ? discountObj.getString(TAG_VOUCHER_CODE) : null;
                         String discount_note = !discountObj.isNull(TAG_VOUCHER_NOTE) ? discountObj.getString(TAG_VOUCHER_NOTE) : null;
                         viewHolder.discountInfoView.setText(discount_note);
                         // A missing value counts as 0, which keeps the discount row hidden even
                         // though the code is stored.
                         discount_value = !discountObj.isNull(TAG_VOUCHER_VALUE) ? discountObj.getInt(TAG_VOUCHER_VALUE) : 0;
                         setTotalPriceDiscount();
                         viewHolder.discountTypeButton.setVisibility(View.INVISIBLE);
                      }
                   } else {
                      // Error
                      String errorMessage = responseObj.getString(TAG_ERROR_MESSAGE);
                      Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_DISCOUNT, TAG_LOG_ERROR, errorMessage));
                      Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                      // A rejected code clears the discount and redraws the undiscounted totals
                      // after the server's message is shown.
                      discount_code = null;
                      discount_value = 0;
                      setTotalPriceDiscount();
                   }

                } catch (JSONException e) {
                   e.printStackTrace();
                }

                // Placed after the try so the button is re-enabled on success, on a server error
                // and on an unparseable response alike.
                viewHolder.discountTypeButton.setEnabled(true);
             }
          },
          new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_DISCOUNT, TAG_LOG_ERROR, error.getMessage()));

                viewHolder.discountTypeButton.setEnabled(true);
             }
          }) {
          @Override
          protected Map<String, String> getParams() {
             // Posting parameters to url
             Map<String, String> params = new HashMap<>();
             params.put(TAG_TOKEN, prefManager.getUserToken());
             params.put(TAG_HL, prefManager.getLanguage());

             params.put(TAG_APP_VIEW_UID, app_view_uid);

             // The current total and the unit subtotal go with the typed code; category is 1 on
             // every check from this screen.
             params.put(TAG_TOTAL, String.valueOf(cart.total_price));
             params.put(TAG_SUBTOTAL, String.valueOf(cart.total_item));

             params.put(TAG_CATEGORY, String.valueOf(1));
             // The raw field text is sent, not discount_code, because this request is what sets
             // discount_code.
             params.put(TAG_VOUCHER_CODE, viewHolder.discountTypeText.getText().toString());
             // The payment type is sent even while it is still -1.
             params.put(TAG_PAYMENT_TYPE, String.valueOf(cart.payment_type_id));
             params.put(TAG_PAYMENT_TYPE_TYPE, String.valueOf(cart.payment_type_type));
             params.put(TAG_PARTNER_VIEW_UID, String.valueOf(cart.partner_view_uid));

             return params;
          }
       };

       AppController.getInstance().addToRequestQueue(strReq, TAG_CHECK_DISCOUNT);
    }

	/**
	 * Checks run in order: connection, login, loaded cart and item, chosen payment type. The first
	 * failure stops checkout, with a toast in every case but the unloaded one.
	 */
	private void checkout() {
		String requiredText = getString(R.string.form_error_empty);

		boolean available = true;
		if (!Utility.isOnline(getActivity())) {
			available = false;
			Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
		} else if (!prefManager.isLoggedIn()) {
			available = false;
			Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
		} else if (cart == null || item == null) {
			available = false;
		} else if (cart.payment_type_id == -1) {
			available = false;
			Toast.makeText(getContext(), R.string.cart_payment_type_not_select_payment_type, Toast.LENGTH_SHORT).show();
		}

		if (available) {
			// When the item carries a form, checkout also needs the form fragment to exist and
			// pass its own validate call; otherwise it returns without sending.
			if (item.form_view_uid != null) {
				if (formViewFragment == null) {
					return;
				}
				if (!formViewFragment.validate()) {
					return;
				}
			}

			checkoutOnline();
		}

	}

	private void checkoutOnline() {
		// The button stays disabled until the request fails; on success the activity finishes
		// instead.
		viewHolder.checkoutButton.setEnabled(false);

		strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_CHECKOUT_SERVICE,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT_SERVICE, TAG_LOG_RESPONSE, response));

					try {
						JSONObject responseObj = new JSONObject(response);

						boolean error = responseObj.getBoolean(TAG_ERROR);
						if (!error) {
							JSONObject orderObj = responseObj.getJSONObject(TAG_ORDER);
							int status = orderObj.getInt(TAG_STATUS);
							// Status 1 opens the payment-check screen and any other status opens
							// the order detail; both receive the order's unique_id.
							if (status == 1) {
								Intent intent = new Intent(getContext(), OrderCheckPaymentActivity.class);
								intent.putExtra(EXTRA_SELECTED_ORDER_ID, responseObj.getJSONObject(TAG_ORDER).getString(TAG_UNIQUE_ID));
								startActivity(intent);
							} else if (status == 2) {
								Intent intent = new Intent(getContext(), OrderDetailActivity.class);
								intent.putExtra(EXTRA_SELECTED_ORDER_ID, responseObj.getJSONObject(TAG_ORDER).getString(TAG_UNIQUE_ID));
								startActivity(intent);
							} else {
								Intent intent = new Intent(getContext(), OrderDetailActivity.class);
								intent.putExtra(EXTRA_SELECTED_ORDER_ID, responseObj.getJSONObject(TAG_ORDER).getString(TAG_UNIQUE_ID));
								startActivity(intent);
							}
							// Finishing the activity removes this cart screen, so Back from the
							// order screen does not return to it.
							getActivity().finish();
						} else {
							// Error
							String errorMessage = responseObj.getString(TAG_ERROR_MESSAGE);
							Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT_SERVICE, TAG_LOG_ERROR, errorMessage));
							Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

							viewHolder.checkoutButton.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();

						// An unparseable response also re-enables the button so the user can try
						// again.
						viewHolder.checkoutButton.setEnabled(true);
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT_SERVICE, TAG_LOG_ERROR, error.getMessage()));

					viewHolder.checkoutButton.setEnabled(true);
				}
			}) {
			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to url
				Map<String, String> params = new HashMap<>();
				params.put(TAG_TOKEN, prefManager.getUserToken());
				params.put(TAG_HL, prefManager.getLanguage());

				params.put(TAG_ITEM_VIEW_UID, view_uid);
				if (variant_view_uid != null)
					params.put(TAG_VARIANT_VIEW_UID, variant_view_uid);
				// Dates are part of the order only for the dated styles 1 and 2.
				if (item.style == 1 || item.style == 2) {
					params.put(TAG_START_DATE, start_date);
					params.put(TAG_END_DATE, end_date);
				}
				params.put(TAG_NOTE, viewHolder.noteText.getText().toString());
				// payment_type_type goes with a chosen payment type only; with -1, only
				// payment_type is sent.
				if (cart.payment_type_id != -1) {
					params.put(TAG_PAYMENT_TYPE, String.valueOf(cart.payment_type_id));
					params.put(TAG_PAYMENT_TYPE_TYPE, String.valueOf(cart.payment_type_type));
				} else {
					params.put(TAG_PAYMENT_TYPE, String.valueOf(cart.payment_type_id));
				}
				// Sent only after a successful check of the unchanged voucher text.
				if (discount_code != null) {
					params.put(TAG_VOUCHER_CODE, discount_code);
				}

				// The app id comes from a string resource, not from app_view_uid.
				params.put(TAG_APPUID, getString(R.string.app_view_uid));

				// Form answers are collected into one JSON object keyed by each line's label and
				// sent as a string under form_data.
				if (item.form_view_uid != null) {
					Form form = formViewFragment.getForm();

					JSONObject formData = new JSONObject();
					String value;
					try {
						for (FormLine formLine : form.lines) {
							if (formLine.valueView != null) {
								// TextViews contribute only non-empty text.
								if (formLine.valueView instanceof TextView && ((TextView) formLine.valueView).getText().length() > 0) {
									formData.put(formLine.label, ((TextView) formLine.valueView).getText().toString());
								}
							}

							// Spinners send the text of their selected item.
							if (formLine.valueView instanceof Spinner) {
								formData.put(formLine.label, ((Spinner) formLine.valueView).getSelectedItem().toString());
							}

							// Switch is itself a TextView, so a labelled switch may already have
							// been put above as text; this put under the same label replaces that
							// with 1 or 0.
							if (formLine.valueView instanceof Switch) {
								value = ((Switch) formLine.valueView).isChecked() ? "1" : "0";
								formData.put(formLine.label, value);
							}

							// Check box lines send the combined checkbox result, and only when it is
							// not empty.
							if (formLine.type == FormLine.TYPE_CHECKBOX && formLine.checkBoxes != null) {
								value = formLine.getCheckBoxResult();
								if (value != null && value.length() > 0) {
									formData.put(formLine.label, value);
								}
							}
						}
					} catch (JSONException e) {
						// A JSONException ends the loop; the fields put before it are still sent.
						e.printStackTrace();
					}

					params.put(TAG_FORM_DATA, formData.toString());
				}

				return params;
			};
		};

		AppController.getInstance().addToRequestQueue(strReq, TAG_CHECKOUT_SERVICE);
	}

	/**
	 * Recomputes the undiscounted total as unit price times days. With voucher text present, it
	 * hands off to a server check whose response redraws through setTotalPriceDiscount; otherwise
	 * it shows the plain total in both total views.
	 */
	public void setTotalPrice() {
		cart.total_price = cart.total_item * cart.days;
		if (viewHolder.discountTypeText.getText().length() > 0) {
			checkDiscount();
		} else {
			viewHolder.totalPriceView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cart.total_price));
			viewHolder.totalPriceCurrencyView.setText(cart.currency);
			viewHolder.totalPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cart.total_price));
			viewHolder.currencyPrice.setText(cart.currency);
		}
	}

	public void setTotalPriceDiscount() {
		// Starts again from total_item and days on every call, so discounts never stack. With
		// total_item 100000, days 2 and discount_value 25000, the total is 200000 - 25000 = 175000
		// and the discount row shows -25,000.
		cart.total_price = cart.total_item * cart.days;
		// The discount row shows only when a code was accepted and its value is positive.
		if (discount_code != null) {
			if (discount_value > 0) {
				cart.total_price = cart.total_price - discount_value;

				viewHolder.discountLabelView.setVisibility(View.VISIBLE);
				viewHolder.discountCurrencyView.setVisibility(View.VISIBLE);
				viewHolder.discountView.setVisibility(View.VISIBLE);
				viewHolder.discountView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(discount_value*-1));
				viewHolder.discountCurrencyView.setText(cart.currency);
			} else {
				viewHolder.discountLabelView.setVisibility(View.GONE);
				viewHolder.discountCurrencyView.setVisibility(View.GONE);
				viewHolder.discountView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.discountLabelView.setVisibility(View.GONE);
			viewHolder.discountCurrencyView.setVisibility(View.GONE);
			viewHolder.discountView.setVisibility(View.GONE);
		}

		// The summary total and the bottom total always show the same value and currency.
		viewHolder.totalPriceView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cart.total_price));
		viewHolder.totalPriceCurrencyView.setText(cart.currency);
		viewHolder.totalPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cart.total_price));
		viewHolder.currencyPrice.setText(cart.currency);
	}

	@Override
	public void onStop() {
		// A cancelled Volley request never reaches its listeners, so the checkout button they
		// would re-enable is re-enabled here.
		if (strReq != null) {
			strReq.cancel();
			viewHolder.checkoutButton.setEnabled(true);
			// If the cart never arrived, resetting the flag makes the next onResume send the cart
			// request again.
			if (cart == null) {
				isFirst = true;
			}
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// cart is null until the first viewCart response arrives, so there is nothing to refresh
		// before that. A cart request cancelled in onStop is started again here.
		if (cart == null && isFirst) {
			isFirst = false;
			viewCart();
		}
		// Shows the payment type chosen on the payment screen, then recomputes totals, which
		// rechecks any voucher text.
		if (cart != null) {
			loadPaymentType();
			setUseDiscount();
			setTotalPrice();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the guard so a view created again by this instance loads the cart again.
		isFirst = true;
	}

	private void openPaymentType() {
		// The payment-type screen is added above this fragment on the back stack, so Back returns
		// here and the back stack listener refreshes this screen.
		Utility.HideSoftKeyboard(getActivity());

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.basic_animation_enter, R.anim.basic_animation_leave, R.anim.basic_animation_leave_back, R.anim.basic_animation_enter_back);
		Fragment fragment = new PaymentTypeFragment();
		ft.add(R.id.container, fragment);
		ft.addToBackStack(fragment.getClass().getName());
		ft.commit();
	}

	private void loadPaymentType() {
		// Leaves the field as it is until the cart has a payment type title.
		if (cart.payment_type_title != null) {
			viewHolder.paymentTypeText.setText(cart.payment_type_title);
		}
	}
}
