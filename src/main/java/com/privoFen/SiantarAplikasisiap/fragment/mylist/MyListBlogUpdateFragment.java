/*
 * Lets the user edit or delete a blog list entry held in an Item taken from the hosting
 * MyListActivity, with title and content fields, an image pager and save and delete actions in the
 * options menu. Saving validates the form, copies the text into the Item and posts it. When the
 * server returns the saved list, each image slot that has a picked URI is uploaded as its own
 * request, and the activity finishes with RESULT_OK once checkCloseDialog finds no pending slot.
 * Deleting asks for confirmation, posts, and finishes on success. The menu handlers, the Volley
 * callbacks and the crop-result handler all share the Item, its upload flags and the strReq field.
 */
package com.privoFen.SiantarAplikasisiap.fragment.mylist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListActivity;
import com.privoFen.SiantarAplikasisiap.adapter.mylist.MyListImageAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit screen for one blog entry; it relies on the parent fragment for queuedRequests and for the
 * setImageIndex hook.
 */
public class MyListBlogUpdateFragment extends MyListFragment {
	private static final String TAG = "MyListBlogUpdateFragment";
	private static final String TAG_CONTENT = "content";
	private static final String TAG_SAVE_MY_LIST_IMAGE = "save_my_list_image";
	private static final String TAG_IMAGE = "image";
	private static final String TAG_IMAGE_TYPE = "image_type";
	private static final String TAG_POSITION = "position";
	private static final String TAG_TITLE = "title";
	private static final String TAG_VIEW_UID = "view_uid";
	private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
	private static final String TAG_CHANGE_COMPONENT_VIEW_UID = "change_component_view_uid";
	private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";
	private static final String TAG_CHANGE_PARENT_VIEW_UID = "change_parent_view_uid";
	private static final String TAG_LIST = "list";
	private static final String TAG_UPDATE_MY_LIST_BLOG = "update_my_list_blog";
	private static final String TAG_DELETE_LIST = "delete_list";

	/**
	 * Stays true until the first view creation fills the form from the Item. onCreate and
	 * onDestroy reset it, so a view rebuilt while the same instance lives skips loadListData and
	 * does not overwrite the fields.
	 */
	private boolean isFirst = true;
	/**
	 * Slot in item.imagesUri that the next crop result is written to, set only through
	 * setImageIndex.
	 */
	private int imageIndex;

	private static final String SCROLL_POSITION = "SCROLL_POSITION";

	/**
	 * Holds the most recent request built by any sender. The adapter receives whatever value it
	 * has when loadListData runs, and later reassignments do not reach the adapter.
	 */
	private StringRequest strReq;
	private View rootView;
	private ViewHolder viewHolder;
	private PrefManager prefManager;
	private ProgressDialog pDialog;
	private Item item;
	private MyListImageAdapter myListImageAdapter;

	public MyListBlogUpdateFragment() {
		setHasOptionsMenu(true);
	}

	public static MyListBlogUpdateFragment newInstance() {
		return new MyListBlogUpdateFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_list_blog, container, false);
		viewHolder = new ViewHolder(rootView);

		rootView.setTag(viewHolder);

		// Runs on every view creation, so pDialog and prefManager are rebuilt for the current
		// activity and the TextWatchers attach to the newly inflated fields.
		init();

		if (isFirst) {
			isFirst = false;
			loadListData();
			// Re-sets the same adapter that loadListData just set, so the pager is bound twice on
			// first creation.
			loadList();
		}

		return rootView;
	}

	@Override
	public void setImageIndex(int index) {
		this.imageIndex = index;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Picks the black-icon menu variant when the stored layout preference asks for it; this
		// reads the prefManager assigned in init.
		if (prefManager.getLayoutColorIcon()) {
			inflater.inflate(R.menu.check_delete_black, menu);
		} else {
			inflater.inflate(R.menu.check_delete, menu);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Only crop results are handled; other request codes are left to the superclass.
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);
			if (resultCode == Activity.RESULT_OK) {
				// Re-setting the same adapter makes the pager rebuild its pages so the new URI
				// shows. On an error result the slot keeps its old URI.
				item.imagesUri[imageIndex] = cropResult.getUriContent();
				viewHolder.imagePager.setAdapter(myListImageAdapter);
				// Only slot 0 hides the image error text; filling any other slot leaves that text
				// as it was.
				if (imageIndex == 0) {
					viewHolder.imageErrorText.setVisibility(View.INVISIBLE);
				}
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				Exception error = cropResult.getError();
				Log.e(Utility.TAG_CROP_IMAGE, error.getMessage());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The MenuItem parameter shadows the item field. It is the MenuItem that is passed on, so
		// each handler can disable and re-enable the button itself.
		switch (item.getItemId()) {
			case R.id.check:
				Utility.HideSoftKeyboard(getActivity());
				updateList(item);
				break;
			case R.id.delete:
				Utility.HideSoftKeyboard(getActivity());
				deleteList(item);
				break;
		}

		// Returns the superclass result even for the two handled ids.
		return super.onOptionsItemSelected(item);
	}

	private void init() {
		// Only a MyListActivity host supplies the Item; any other host leaves the field at its
		// previous value.
		if(getActivity() instanceof MyListActivity) {
			item = ((MyListActivity)getActivity()).getItem();
		}

		prefManager = new PrefManager(getActivity());

		pDialog = new ProgressDialog(getActivity());
		pDialog.setCancelable(false);

		viewHolder.nameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears the name error as soon as the user edits the field, so a stale message
				// never lingers after typing.
				viewHolder.nameLayout.setErrorEnabled(false);
			}
		});

		viewHolder.descriptionText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Hides rather than clears the description error; validateList sets its text again
				// whenever it shows it.
				viewHolder.descriptionErrorText.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-binds the adapter on each resume so the pager redraws with any URIs changed while the
		// fragment was paused.
		loadList();
	}

	private void loadListData() {
		// Fills the form from the Item once; afterwards the fields, not the Item, hold the user's
		// edits until updateList copies them back.
		viewHolder.nameText.setText(item.title);
		viewHolder.descriptionText.setText(item.content);

		myListImageAdapter = new MyListImageAdapter(getContext(), item, this, strReq, prefManager);
		viewHolder.imagePager.setAdapter(myListImageAdapter);
	}

	private void loadList() {
		viewHolder.imagePager.setAdapter(myListImageAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves both offsets as a two-element array {x, y}, which onViewStateRestored reads back
		// by index.
		outState.putIntArray(SCROLL_POSITION,
				new int[]{viewHolder.scrollView.getScrollX(), viewHolder.scrollView.getScrollY()});
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			final int[] position = savedInstanceState.getIntArray(SCROLL_POSITION);
			if (position != null)
				viewHolder.scrollView.post(new Runnable() {
					@Override
					public void run() {
						viewHolder.scrollView.scrollTo(position[0], position[1]);
					}
				});
		}
	}

	private void updateList(MenuItem menuItem) {
		// Disables the button so repeated taps cannot queue duplicate updates; every branch that
		// does not send a request re-enables it.
		menuItem.setEnabled(false);
		if (validateList()) {
			if (Utility.isOnline(getActivity())) {
				if (prefManager.isLoggedIn()) {
					String name = viewHolder.nameText.getText().toString();
					String description = viewHolder.descriptionText.getText().toString();

					// The text is copied into the Item first because getParams reads item.title
					// and item.content when Volley builds the body.
					item.title = name;
					item.content = description;

					updateListOnline(menuItem);

				} else {
					Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
					menuItem.setEnabled(true);
				}
			} else {
				Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
				menuItem.setEnabled(true);
			}
		} else {
			menuItem.setEnabled(true);
		}
	}

	private void updateListOnline(final MenuItem menuItem) {
		strReq = new StringRequest(Request.Method.POST,
				Utility.URL_PARTNER_UPDATE_BLOG, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_LIST_BLOG, Utility.TAG_LOG_RESPONSE, response));

				try {
					JSONObject jsonObject = new JSONObject(response);
					// Parsing json object response
					// response will be a json object
					boolean error = jsonObject.getBoolean(Utility.TAG_ERROR);

					if (!error) {
						String viewUid;
						// A null list means there is nothing to attach images to, so the activity
						// finishes straight away.
						if (!jsonObject.isNull(TAG_LIST)) {
							JSONObject jsonObjectList = jsonObject.getJSONObject(TAG_LIST);
							viewUid = jsonObjectList.getString(TAG_VIEW_UID);
							String name = jsonObjectList.getString(TAG_TITLE);

							// Each image slot with a picked URI is marked pending before its
							// upload is queued; every upload callback clears its own slot, so the
							// dialog closes and the activity finishes only once all slots are
							// false.
							item.uploadFlag = new boolean[Item.MAX_IMAGES];

							for (int position = 0; position < Item.MAX_IMAGES; position++) {
								if (item.imagesUri[position] != null) {
									item.uploadFlag[position] = true;
									// All uploads share the strReq field, so after this loop it
									// holds only the last queued request; every queued request is
									// also kept in queuedRequests so onDestroy can cancel them all.
									saveListImageOnline(menuItem, viewUid, name, position);
								} else {
									item.uploadFlag[position] = false;
								}
							}

							// With no picked URI no upload was queued and the dialog never showed,
							// so this call takes the not-showing branch and finishes at once.
							checkCloseDialog();
						} else {
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					} else {

						// A server-side failure shows the server's own message and unlocks the
						// button, leaving the user on the form.
						String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);

						Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_LIST_BLOG, Utility.TAG_LOG_ERROR,
								errorMessage));
						Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
						menuItem.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response only unlocks the button; nothing is shown to the user.
					menuItem.setEnabled(true);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_LIST_BLOG, Utility.TAG_LOG_ERROR,
						error.getMessage()));
				menuItem.setEnabled(true);
			}
		}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				// The body always carries token, language, both uids, title, content and the app
				// uid; the change keys are added only when their flags are set.
				params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
				params.put(Utility.TAG_HL, prefManager.getLanguage());
				params.put(TAG_COMPONENT_VIEW_UID, item.component_view_uid);
				params.put(TAG_VIEW_UID, item.view_uid);
				params.put(TAG_TITLE, item.title);
				params.put(TAG_CONTENT, item.content);

				// The change flag is sent as the literal "1" and omitted entirely when false.
				if (item.change_menu) {
					params.put(TAG_CHANGE_COMPONENT_VIEW_UID, "1");
				}

				if (item.change_parent) {
					params.put(TAG_CHANGE_PARENT_VIEW_UID, "1");
					// The parent uid is sent only when a parent change is flagged and a uid
					// exists, so clearing the parent sends just the change flag.
					if (item.parent_view_uid != null) {
						params.put(TAG_PARENT_VIEW_UID, item.parent_view_uid);
					}
				}

				params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

				return params;
			}
		};

		// Adding request to request queue
		queuedRequests.add(strReq);
		AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_MY_LIST_BLOG);
	}

	private void deleteList(final MenuItem item) {
		// The connection and login checks run before the confirmation dialog, but the button is
		// disabled only after the user confirms, in deleteListOnline.
		if (Utility.isOnline(getActivity())) {
			if (prefManager.isLoggedIn()) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.my_list_delete_confirmation_title))
						.setMessage(getString(R.string.my_list_delete_confirmation_message))
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteListOnline(item);
							}
						})
						.setNegativeButton(getString(R.string.cancel), null)
						.create();

				alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));
				alertDialog.show();
			} else {
				Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteListOnline(final MenuItem menuItem) {
		// Disabled here so that cancelling the dialog leaves the button usable.
		menuItem.setEnabled(false);
		strReq = new StringRequest(Request.Method.POST,
				Utility.URL_PARTNER_DELETE, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, String.format("[%s][%s] %s", TAG_DELETE_LIST, Utility.TAG_LOG_RESPONSE, response));

				try {
					JSONObject jsonObject = new JSONObject(response);
					// Parsing json object response
					// response will be a json object
					boolean error = jsonObject.getBoolean(Utility.TAG_ERROR);

					if (!error) {
						// Success finishes with RESULT_OK just like a save, so the caller cannot
						// tell a delete from an update by the result code.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {

						String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);

						Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_LIST, Utility.TAG_LOG_ERROR,
								errorMessage));
						Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
						menuItem.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					menuItem.setEnabled(true);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_LIST, Utility.TAG_LOG_ERROR,
						error.getMessage()));
				menuItem.setEnabled(true);
			}
		}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
				params.put(Utility.TAG_HL, prefManager.getLanguage());
				params.put(TAG_COMPONENT_VIEW_UID, item.component_view_uid);
				params.put(TAG_VIEW_UID, item.view_uid);
				params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

				return params;
			}
		};

		// Adding request to request queue
		queuedRequests.add(strReq);
		AppController.getInstance().addToRequestQueue(strReq, TAG_DELETE_LIST);
	}

	private void saveListImageOnline(final MenuItem menuItem, final String viewUid, final String name,
	                                 final int position) {
		// showDialog shows the dialog only if it is not already showing, so several uploads share
		// one dialog; the message is reset on each call.
		pDialog.setMessage(getResources().getString(R.string.upload_image));
		showDialog();

		strReq = new StringRequest(Request.Method.POST,
				Utility.URL_PARTNER_UPLOAD_IMAGE, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, Utility.TAG_LOG_RESPONSE, response));

				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean error = jsonObject.getBoolean(Utility.TAG_ERROR);

					if (error) {
						String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
						Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, Utility.TAG_LOG_ERROR,
								errorMessage));
						menuItem.setEnabled(true);
					}

					// The slot is cleared whether or not the server reported an error, so a failed
					// upload still counts as finished and the activity still closes with
					// RESULT_OK.
					item.uploadFlag[position] = false;
					checkCloseDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					menuItem.setEnabled(true);
					item.uploadFlag[position] = false;
					checkCloseDialog();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, Utility.TAG_LOG_ERROR,
						error.getMessage()));
				menuItem.setEnabled(true);
				item.uploadFlag[position] = false;
				checkCloseDialog();
			}
		}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() {
				// The extension is taken from the URI path, e.g. a path ending in photo.png yields
				// "png"; the same value is sent as the image type.
				String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(item.imagesUri[position].getPath())).toString());
				Bitmap bitmapImage = null;
				try {
					// Below API 28 the MediaStore bitmap loader is used, otherwise ImageDecoder,
					// which first appeared in API 28.
					if (Build.VERSION.SDK_INT < 28) {
						bitmapImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), item.imagesUri[position]);
					} else {
						ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), item.imagesUri[position]);
						bitmapImage = ImageDecoder.decodeBitmap(source);
					}

					// Scales the decoded image to the width and height limits set in integer
					// resources. If decoding throws IOException, bitmapImage stays null for the
					// next step.
					bitmapImage = Utility.resizeBitmap(bitmapImage,
							getResources().getInteger(R.integer.my_list_image_max_width),
							getResources().getInteger(R.integer.my_list_image_max_height));
				} catch (IOException e) {
					e.printStackTrace();
				}

				String sImage = Utility.getStringImage(bitmapImage, fileExtension);
				Map<String, String> params = new HashMap<>();
				params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
				params.put(Utility.TAG_HL, prefManager.getLanguage());
				params.put(TAG_TITLE, name);
				params.put(TAG_VIEW_UID, viewUid);
				params.put(TAG_IMAGE, sImage);
				params.put(TAG_IMAGE_TYPE, fileExtension);
				// The slot index lets the server place the image at the same position it had in
				// the pager.
				params.put(TAG_POSITION, String.valueOf(position));
				params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

				return params;
			}
		};

		// Adding request to request queue
		queuedRequests.add(strReq);
		AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_MY_LIST_IMAGE);
	}

	private Boolean validateList() {
		String errorFormat = getString(R.string.form_error_empty);
		String errorMinLengthFormat = getString(R.string.form_error_min_length);
		// Both fields are checked without stopping at the first failure, so the name and
		// description errors can show together.
		Boolean valid = true;

		String blogNameString = getString(R.string.my_list_form_blog_name);
		int minLengthName = getResources().getInteger(R.integer.my_list_form_name_min_length);
		// An empty field gets the empty-field message; otherwise a shorter field gets the
		// minimum-length message, e.g. with a minimum of 5, "abc" (length 3) fails with that
		// message.
		if (viewHolder.nameText.length() == 0) {
			viewHolder.nameLayout.setError(String.format(errorFormat, blogNameString));
			valid = false;
		} else if (viewHolder.nameText.length() < minLengthName) {
			viewHolder.nameLayout.setError(String.format(errorMinLengthFormat, blogNameString, minLengthName));
			valid = false;
		}

		String blogDescriptionString = getString(R.string.my_list_form_blog_description);
		int minLengthDescription = getResources().getInteger(R.integer.my_list_form_blog_description_min_length);
		if (viewHolder.descriptionText.length() == 0) {
			viewHolder.descriptionErrorText.setText(String.format(errorFormat, blogDescriptionString));
			viewHolder.descriptionErrorText.setVisibility(View.VISIBLE);
			valid = false;
		} else if (viewHolder.descriptionText.length() < minLengthDescription) {
			viewHolder.descriptionErrorText.setText(String.format(errorMinLengthFormat,
					blogDescriptionString, minLengthDescription));
			viewHolder.descriptionErrorText.setVisibility(View.VISIBLE);
			valid = false;
		}

		return valid;
	}

	private void checkCloseDialog() {
		// While the dialog shows, any slot still flagged keeps it open. With slots 0 and 2
		// uploading, the first callback clears slot 0 and returns, and the second clears slot 2,
		// then dismisses and finishes.
		if (pDialog.isShowing()) {
			boolean isAllFinished = true;
			for (int position = 0; position < Item.MAX_IMAGES; position++) {
				if (item.uploadFlag[position]) {
					isAllFinished = false;
				}
			}

			if (isAllFinished) {
				pDialog.dismiss();
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		} else {
			// Reached when nothing was uploaded, or when the dialog is no longer showing; both
			// cases finish immediately.
			pDialog.dismiss();
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	private void showDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset so the next view built for a fresh instance fills the form from the Item again.
		isFirst = true;
	}

	/**
	 * Looks up each form view once per inflation; onCreateView also stores it as the root view's
	 * tag.
	 */
	public static class ViewHolder {
		public final ScrollView scrollView;
		public final ViewPager imagePager;
		public final TextView imageErrorText;
		public final AppCompatEditText nameText;
		public final TextInputLayout nameLayout;
		public final EditText descriptionText;
		public final TextView descriptionErrorText;

		public ViewHolder(View view) {
			scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
			imagePager = (ViewPager) view.findViewById(R.id.image_pager);
			imageErrorText = (TextView) view.findViewById(R.id.image_error);
			nameText = (AppCompatEditText) view.findViewById(R.id.list_name);
			nameLayout = (TextInputLayout) view.findViewById(R.id.list_name_layout);
			descriptionText = (EditText) view.findViewById(R.id.list_description);
			descriptionErrorText = (TextView) view.findViewById(R.id.description_error);
		}
	}
}
