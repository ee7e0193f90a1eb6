/*
 * Shows one service listing in an edit form and sends the changes, image uploads, deletion and
 * variant reloads to the partner backend as Volley POST requests. init takes the shared Item from
 * the host MyListActivity and wires the widgets. loadListData copies the item into the form once
 * per fragment instance, and loadList refreshes the working hours, images and origin text on every
 * resume. The check action runs validateList and then updateList, which writes the form back into
 * the item and calls updateListOnline. A successful update starts one upload for each filled image
 * slot, and checkCloseDialog finishes the activity with RESULT_OK once no upload flag is still
 * set.
 */
package com.privoFen.SiantarAplikasisiap.fragment.mylist;

import static android.app.Activity.RESULT_OK;

import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.main.PlacePickerActivity;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListActivity;
import com.privoFen.SiantarAplikasisiap.act.mylistproductvariant.MyListProductVariantCreateActivity;
import com.privoFen.SiantarAplikasisiap.adapter.mylist.MyListImageAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.mylist.WorkingHourAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.mylistproductvariant.MyListProductVariantAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.ListProductVariant;
import com.privoFen.SiantarAplikasisiap.model.WorkingHour;
import com.privoFen.SiantarAplikasisiap.widget.customfont.CustomFontSwitch;
import com.privoFen.SiantarAplikasisiap.widget.dialog.MyListServiceVariantCreateDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MyListFragment, which provides queuedRequests; every request method here adds its
 * request to that list before queuing it. setImageIndex overrides a parent method, and the index
 * it stores picks the imagesUri slot that onActivityResult fills after a crop.
 */
public class MyListServiceUpdateFragment extends MyListFragment {
    private final static String TAG = MyListServiceUpdateFragment.class.getSimpleName();

    /**
     * Request names used as the log prefix in every response and error handler and as the tag
     * passed to AppController.addToRequestQueue.
     */
    private static final String TAG_UPDATE_MY_LIST_SERVICE = "update_my_list_service";
    private static final String TAG_SAVE_MY_LIST_IMAGE = "save_my_list_image";
    private static final String TAG_VIEW_MY_LIST = "view_my_list";
    private static final String TAG_DELETE_LIST = "delete_list";

    /**
     * Keys for the POST parameters built in the getParams overrides and for fields read from JSON
     * responses.
     */
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_COMPONENT_UNIQUE_ID = "component_unique_id";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";
    private static final String TAG_CHANGE_COMPONENT_VIEW_UID = "change_component_view_uid";
    private static final String TAG_CHANGE_PARENT_VIEW_UID = "change_parent_view_uid";

    private static final String TAG_TITLE = "title";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_STYLE = "style";
    private static final String TAG_ORIGIN_LAT = "origin_lat";
    private static final String TAG_ORIGIN_LNG = "origin_lng";
    private static final String TAG_ORIGIN_ADDRESS = "origin_address";

    private static final String TAG_IMAGE = "image";
    private static final String TAG_IMAGE_TYPE ="image_type";
    private static final String TAG_POSITION = "position";

    private static final String TAG_LIST = "list";
    private static final String TAG_PURCHASABLE = "purchasable";
    private static final String TAG_PRICE = "price";
    private static final String TAG_WORKING_HOUR = "working_hour";
    private static final String TAG_BY_APPOINTMENT = "by_appointment";
    private static final String TAG_PRICE_BEFORE_DISCOUNT = "price_before_discount";

    private static final String TAG_LIST_PRODUCT_VARIANT = "list_product_variant";
    private static final String TAG_USE_VARIANT = "use_variant";
    private static final String TAG_SET_ORIGIN_FLAG = "set_origin_flag";
    private static final String TAG_EXPIRED_DATE = "expired_date";
    private static final String TAG_QUANTITY = "quantity";

    /**
     * Keys day_1 to day_7. Element i pairs with item.WorkingHours[i] and with element i of each of
     * the four time-key arrays below, so all five arrays must keep the same day order.
     */
    private static final String[] TAG_DAYS = {
            "day_1",
            "day_2",
            "day_3",
            "day_4",
            "day_5",
            "day_6",
            "day_7"
    };

    /**
     * Start-hour keys, indexed like TAG_DAYS. For example, index 2 sends
     * WorkingHours[2].startTimeHour under day3_start_hour.
     */
    private static final String[] TAG_START_HOURS = {
            "day1_start_hour",
            "day2_start_hour",
            "day3_start_hour",
            "day4_start_hour",
            "day5_start_hour",
            "day6_start_hour",
            "day7_start_hour",
    };

    private static final String[] TAG_START_MINUTES = {
            "day1_start_minute",
            "day2_start_minute",
            "day3_start_minute",
            "day4_start_minute",
            "day5_start_minute",
            "day6_start_minute",
            "day7_start_minute",
    };

    private static final String[] TAG_END_HOURS = {
            "day1_end_hour",
            "day2_end_hour",
            "day3_end_hour",
            "day4_end_hour",
            "day5_end_hour",
            "day6_end_hour",
            "day7_end_hour",
    };

    private static final String[] TAG_END_MINUTES = {
            "day1_end_minute",
            "day2_end_minute",
            "day3_end_minute",
            "day4_end_minute",
            "day5_end_minute",
            "day6_end_minute",
            "day7_end_minute",
    };

    /**
     * Bundle key for an int[2] holding the scroll x and y of the form. onSaveInstanceState writes
     * it and onViewStateRestored reads it.
     */
    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    /**
     * Replaced in every onCreateView. Listeners and getParams read widget values through it, so a
     * request body holds what the widgets show when Volley builds that body.
     */
    private ViewHolder viewHolder;

    /**
     * True for a fresh instance and set true again in onCreate and onDestroy. The first
     * onCreateView clears it, so loadListData only fills the form for the first view of an
     * instance. A recreated view on the same instance therefore keeps the user's edits instead of
     * reloading the item.
     */
    private boolean isFirst = true;

    /**
     * Shared item from MyListActivity.getItem(). The form writes into it directly, and the image
     * adapter, variant adapter and variant dialogs receive this same reference.
     */
    private Item item;

    /**
     * Chosen expiry date, or null for none. loadListData sets it to null when item.expired_date is
     * null, the delete icon clears it, and the date listener creates a new one when needed.
     * updateListOnline sends an empty expired_date while it is null.
     */
    private Calendar expiredDateCalendar = Calendar.getInstance();

    /**
     * Slot of item.imagesUri that the next successful crop result is written to.
     */
    private int imageIndex;

    /**
     * Holds the most recently built request, because each online method reassigns it. init passes
     * its value at that moment to the image adapter.
     */
    private StringRequest strReq;
    /**
     * Non-cancelable upload progress dialog. Whether it is showing also decides which branch
     * checkCloseDialog takes.
     */
    private ProgressDialog pDialog;
    private MyListImageAdapter myListImageAdapter;
    private PrefManager prefManager;

    /**
     * Enables the options menu, so onCreateOptionsMenu is called to add the check and delete
     * actions.
     */
    public MyListServiceUpdateFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Takes no arguments because init reads the item from the host activity, not from a Bundle.
     */
    public static MyListServiceUpdateFragment newInstance() {
        return new MyListServiceUpdateFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arms the one-time load, so the next onCreateView fills the form from the item.
        isFirst = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The holder is stored both as the view's tag and as the field. It must exist before init,
        // which attaches listeners to its widgets.
        View view = inflater.inflate(R.layout.fragment_my_list_service, container, false);
        view.setTag(viewHolder = new ViewHolder(view));

        // init has to come first because it reads item from the activity and creates prefManager
        // and the image adapter, which loadListData and loadList both use.
        init();

        if (isFirst) {
            isFirst = false;

            // loadListData runs before loadList because it sets originFlagCheck from
            // item.set_origin_flag, and loadList reads that switch to decide whether to show
            // origin_address.
            loadListData();
            loadList();
        }

        // An EXTRA_USE_VARIANT_FLAG of 1 in the host intent opens the service variant dialog at
        // once, but only for an item of type 1. A missing extra defaults to 0 and skips this. The
        // check runs on every onCreateView, not just the first one.
        boolean useVariant = getActivity().getIntent().getIntExtra(Utility.EXTRA_USE_VARIANT_FLAG, 0) == 1;
        if (useVariant) {
            if (item != null && item.type == 1) {
                Toast.makeText(getContext(), getString(R.string.need_variant_service), Toast.LENGTH_LONG).show();

                // Same dialog setup as the variant button in init. The dialog gets the list's
                // view_uid, its app_use_quantity and this fragment, and the create request code as
                // a string is its fragment tag.
                MyListServiceVariantCreateDialog myListVariantCreateDialog = new MyListServiceVariantCreateDialog();
                myListVariantCreateDialog.init(item.view_uid,1, item.app_use_quantity, this);
                myListVariantCreateDialog.show(getActivity().getSupportFragmentManager(), String.valueOf(Utility.REQUEST_MY_LIST_PRODUCT_VARIANT_CREATE));
                myListVariantCreateDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
            }

        }

        return view;
    }

    @Override
    public void setImageIndex(int i) {
        imageIndex = i;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A true getLayoutColorIcon() inflates check_delete_black and false inflates check_delete.
        // onOptionsItemSelected handles R.id.check and R.id.delete from whichever menu was
        // inflated.
        if (prefManager.getLayoutColorIcon()){
            inflater.inflate(R.menu.check_delete_black, menu);
        }else {
            inflater.inflate(R.menu.check_delete, menu);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles three request codes: image crop, variant create or update, and origin place
        // selection. Other codes only reach super.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                // On a successful crop, the cropped content URI is stored in slot imageIndex and
                // the adapter is set again so the pager redraws. The URI is uploaded only after a
                // successful update, in updateListOnline. Filling slot 0 hides the image error
                // text.
                item.imagesUri[imageIndex] = result.getUriContent();

                viewHolder.imagePager.setAdapter(myListImageAdapter);

                if (imageIndex == 0) {
                    viewHolder.imageErrorText.setVisibility(View.INVISIBLE);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only logged, and the slot keeps its previous URI.
                Exception error = result.getError();
                Log.e(Utility.TAG_CROP_IMAGE, error.getMessage());
            }
        } else if (requestCode == Utility.REQUEST_MY_LIST_PRODUCT_VARIANT_CREATE || requestCode == Utility.REQUEST_MY_LIST_PRODUCT_VARIANT_UPDATE) {
            if (resultCode == RESULT_OK) {
                // A variant created or changed in another screen triggers viewList, which reloads
                // the variants from the server and rebuilds their adapter.
                viewList();
            }
        } else if (requestCode == Utility.REQUEST_MY_LIST_PLACE_SELECT_ORIGIN) {
            if (resultCode == RESULT_OK) {
                // Missing coordinate extras default to 0. originText is not updated here. onResume
                // runs after this result and calls loadList, which writes origin_address into
                // originText while the origin switch is on.
                item.origin_lat = data.getDoubleExtra(Utility.TAG_PLACE_LAT, 0);
                item.origin_lng = data.getDoubleExtra(Utility.TAG_PLACE_LNG, 0);
                item.origin_address = data.getStringExtra(Utility.TAG_PLACE_NAME);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Inside this method, item is the MenuItem and shadows the field. updateList and
        // deleteList receive it so they can disable the action while a request runs and enable it
        // again on failure.
        final int id = item.getItemId();
        if (id == R.id.check) {
            Utility.HideSoftKeyboard(getActivity());
            updateList(item);
        } else if (id == R.id.delete) {
            Utility.HideSoftKeyboard(getActivity());
            deleteList(item);
        }

        // Both handled actions still fall through to super, so the return value comes from the
        // parent.
        return super.onOptionsItemSelected(item);
    }

    /**
     * item is only assigned when the host is a MyListActivity; otherwise it keeps its previous
     * value. The pager, text watchers, switches, buttons, date picker and spinner are all wired
     * here for the current view.
     */
    private void init() {
        if (getActivity() instanceof MyListActivity) {
            item = ((MyListActivity)getActivity()).getItem();
        }

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        // The adapter receives the item, this fragment, strReq and prefManager. loadListData
        // replaces it after loading, and loadList attaches it to the pager again on every resume.
        myListImageAdapter = new MyListImageAdapter(getContext(), item, this, strReq, prefManager);
        viewHolder.imagePager.setAdapter(myListImageAdapter);

        // This watcher and the two below clear the TextInputLayout error that validateList set, as
        // soon as the user edits that field. Only afterTextChanged does any work.
        viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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
                viewHolder.descriptionLayout.setErrorEnabled(false);
            }
        });

        viewHolder.priceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.priceLayout.setErrorEnabled(false);
            }
        });

        // Toggling working hours shows or hides the schedule list through
        // setWorkingHourFrameStatus.
        viewHolder.workingHourButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setWorkingHourFrameStatus();
            }
        });

        // For type 0, the button opens the product variant create screen for a result, and
        // onActivityResult then calls viewList. Any other type opens the service variant dialog
        // with the same tag used in onCreateView.
        viewHolder.useVariantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.type == 0) {
                    Intent intent = new Intent(getActivity(), MyListProductVariantCreateActivity.class);
                    intent.putExtra(Utility.EXTRA_SELECTED_LIST_ID, item.view_uid);
                    intent.putExtra(Utility.EXTRA_SELECTED_APP_USE_QUANTITY, item.app_use_quantity);
                    startActivityForResult(intent, Utility.REQUEST_MY_LIST_PRODUCT_VARIANT_CREATE);
                    return;
                }
                MyListServiceVariantCreateDialog myListVariantCreateDialog = new MyListServiceVariantCreateDialog();
                myListVariantCreateDialog.init(item.view_uid, 1, item.app_use_quantity, MyListServiceUpdateFragment.this);
                myListVariantCreateDialog.show(getActivity().getSupportFragmentManager(), String.valueOf(Utility.REQUEST_MY_LIST_PRODUCT_VARIANT_CREATE));
                myListVariantCreateDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
            }
        });
        // Attaches the variant list only when item.listProductVariants is already non-null.
        // viewListOnline calls it again once variants arrive.
        setVariantsAdapter();

        viewHolder.originButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrigin();
            }
        });

        // setChecked on this switch, as loadListData does, also fires this listener when the state
        // changes, so the origin views follow the loaded flag.
        viewHolder.originFlagCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOriginStatus();
            }
        });
        // Called once directly so the origin views match the switch state before any change
        // happens.
        setOriginStatus();

        viewHolder.deleteExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing sets the calendar to null and empties the label. A later save then
                // sends an empty expired_date.
                expiredDateCalendar = null;
                updateLabel(viewHolder.expiredDateText, expiredDateCalendar);
            }
        });

        // The DatePicker month is zero-based like Calendar.MONTH, so it is stored unchanged. For
        // example, picking 5 March stores month 2. The calendar is created again if the delete
        // icon had cleared it.
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (expiredDateCalendar == null) {
                    expiredDateCalendar = Calendar.getInstance();
                }

                expiredDateCalendar.set(Calendar.YEAR, year);
                expiredDateCalendar.set(Calendar.MONTH, month);
                expiredDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateLabel(viewHolder.expiredDateText, expiredDateCalendar);
            }
        };

        // The picker opens at the current expiry date, or at today when none is set.
        viewHolder.expiredDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expiredDateCalendar != null) {
                    new DatePickerDialog(getActivity(), dateListener, expiredDateCalendar.get(Calendar.YEAR), expiredDateCalendar.get(Calendar.MONTH), expiredDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
                } else {
                    Calendar todayCalendar = Calendar.getInstance();
                    new DatePickerDialog(getActivity(), dateListener, todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        // UseDate Spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.item_service_order_style, R.layout.simple_spinner_item);
        // Entries come from item_service_order_style. loadListData sets the selection from
        // item.style, and updateListOnline sends the selected position as style.
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        viewHolder.useDateSpinner.setAdapter(adapter);

        viewHolder.useDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 and 2 show the quantity field with the night or day quantity hint,
                // and any other position hides it. Hiding does not clear the field, and
                // updateListOnline sends its text whenever getText() is non-null.
                if (position == 1) {
                    viewHolder.quantityLayout.setVisibility(View.VISIBLE);
                    viewHolder.quantityLayout.setHint(getString(R.string.my_list_form_service_style_use_date_night_quantity));
                } else if (position == 2) {
                    viewHolder.quantityLayout.setVisibility(View.VISIBLE);
                    viewHolder.quantityLayout.setHint(getString(R.string.my_list_form_service_style_use_date_day_quantity));
                } else {
                    viewHolder.quantityLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Text color
        Utility.changeTextColor(getContext(), viewHolder.originButton);
        // Applies Utility's text color to the two buttons, after their listeners are set.
        Utility.changeTextColor(getContext(), viewHolder.useVariantButton);
    }

    /**
     * Formats with the date_format resource in Locale.US so the text does not depend on the device
     * locale, and a null calendar clears the field. updateListOnline formats expired_date the same
     * way, so the label matches what is sent.
     */
    private void updateLabel(EditText editText, Calendar calendar) {
        String format = getString(R.string.date_format);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);

        if (calendar != null) {
            editText.setText(sdf.format(calendar.getTime()));
        } else {
            editText.setText(null);
        }
    }

    /**
     * Shows and enables the origin text, button and layout only while the switch is on, and hides
     * them with GONE otherwise. The origin layout error is cleared in both cases.
     */
    private void setOriginStatus() {
        boolean originStatus = viewHolder.originFlagCheck.isChecked();
        if (originStatus) {
            viewHolder.originText.setVisibility(View.VISIBLE);
            viewHolder.originButton.setVisibility(View.VISIBLE);
            viewHolder.originLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.originText.setVisibility(View.GONE);
            viewHolder.originButton.setVisibility(View.GONE);
            viewHolder.originLayout.setVisibility(View.GONE);
        }

        viewHolder.originText.setEnabled(originStatus);
        viewHolder.originButton.setEnabled(originStatus);
        viewHolder.originLayout.setErrorEnabled(false);
    }

    /**
     * Builds a new WorkingHourAdapter from the frame_schedule_working_hour row layout on each
     * call. It is given item.WorkingHours itself, the same array that validateList and
     * updateListOnline read.
     */
    private void setWorkingHourFrame() {
        WorkingHourAdapter adapter = new WorkingHourAdapter(getActivity(), R.layout.frame_schedule_working_hour, item.WorkingHours);
        viewHolder.scheduleWorkingHourGroup.setAdapter(adapter);
    }

    /**
     * Shows the schedule list only while the working hour switch is on.
     */
    private void setWorkingHourFrameStatus() {
        boolean workingHourStatus = viewHolder.workingHourButton.isChecked();
        if (workingHourStatus) {
            viewHolder.scheduleWorkingHourGroup.setVisibility(View.VISIBLE);
        } else {
            viewHolder.scheduleWorkingHourGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes working hours, images and origin text on every resume, which is how a place
        // picked in PlacePickerActivity reaches originText.
        loadList();
    }

    /**
     * Does nothing when item is null. Otherwise it copies every stored field into its widget.
     */
    private void loadListData() {
        if (item != null) {
            // For a type 1 item that does not use variants yet, a confirmation appears. Yes only
            // closes it and cancel finishes the activity. The lines below then set purchasable and
            // use_variant to true on the item, so a later save sends use_variant=1.
            if (!item.use_variant && item.type == 1) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.my_list_service_new_confirmation_title))
                        .setMessage(getString(R.string.my_list_service_new_confirmation_message))
                        .setPositiveButton(getString(R.string.yes), null)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        })
                        .create();
                dialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), dialog));
                dialog.show();
            }

            item.purchasable = true;
            item.use_variant = true;

            viewHolder.nameText.setText(item.title);
            viewHolder.descriptionText.setText(item.content);
            viewHolder.priceText.setText(String.valueOf(item.price));
            viewHolder.workingHourButton.setChecked(item.working_hour);
            viewHolder.byAppoinmentButton.setChecked(item.by_appoinment);

            // A new image adapter is built here because item fields, including its images, are now
            // loaded into the form.
            myListImageAdapter = new MyListImageAdapter(getContext(), item, this, strReq, prefManager);
            viewHolder.imagePager.setAdapter(myListImageAdapter);

            viewHolder.priceBeforeDiscountText.setText(String.valueOf(item.price_before_discount));
            viewHolder.originFlagCheck.setChecked(item.set_origin_flag);

            // A style at or past the end of item_service_order_style selects the last entry. For
            // example, with 3 entries and style 5 the spinner selects position 2.
            int styleSelection = item.style;
            String[] itemOrderStyle = getResources().getStringArray(R.array.item_service_order_style);
            if (item.style >= itemOrderStyle.length) {
                styleSelection = itemOrderStyle.length - 1;
            }
            viewHolder.useDateSpinner.setSelection(styleSelection);

            // The stored expiry date is parsed as yyyy-MM-dd. On ParseException the exception is
            // only printed, the calendar keeps its current value and the label is not set.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (item.expired_date != null) {
                try {
                    Date date = sdf.parse(item.expired_date);
                    expiredDateCalendar.setTime(date);

                    updateLabel(viewHolder.expiredDateText, expiredDateCalendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // No stored expiry leaves the field empty and makes a later save send an empty
                // expired_date.
                expiredDateCalendar = null;
            }

            viewHolder.quantityText.setText(String.valueOf(item.quantity));
        }
    }

    /**
     * Called from the first onCreateView and from every onResume. It rebuilds the working hours
     * list and reattaches the current image adapter.
     */
    private void loadList() {
        setWorkingHourFrame();
        setWorkingHourFrameStatus();

        viewHolder.imagePager.setAdapter(myListImageAdapter);

        // originText takes item.origin_address only while the origin switch is on, and is cleared
        // otherwise.
        if (viewHolder.originFlagCheck.isChecked()) {
            viewHolder.originText.setText(item.origin_address);
        } else {
            viewHolder.originText.setText(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // viewHolder can still be null if state is saved before any view was created, so the
        // scroll position is only written when it exists.
        if (viewHolder != null) {
            final int[] position = new int[] {viewHolder.scrollView.getScrollX(), viewHolder.scrollView.getScrollY()};
            outState.putIntArray(SCROLL_POSITION, position);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            final int[] position = savedInstanceState.getIntArray(SCROLL_POSITION);
            if (position != null) {
                // The scroll is posted so it runs after layout, when the ScrollView has measured
                // content to scroll to.
                viewHolder.scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.scrollView.scrollTo(position[0], position[1]);
                    }
                });
            }
        }
    }

    /**
     * The result comes back to onActivityResult under REQUEST_MY_LIST_PLACE_SELECT_ORIGIN.
     */
    private void openOrigin() {
        Intent intent = new Intent(getContext(), PlacePickerActivity.class);
        startActivityForResult(intent, Utility.REQUEST_MY_LIST_PLACE_SELECT_ORIGIN);
    }

    /**
     * Disables the check action first so it cannot be sent twice. Each stop below enables it
     * again, and a request that gets sent keeps it disabled until its handler decides. Checks run
     * in this order: form validity, then connectivity, then login.
     */
    private void updateList(MenuItem item) {
        item.setEnabled(false);

        if (validateList()) {
            if (Utility.isOnline(getActivity())) {
                if (prefManager.isLoggedIn()) {
                    String nameText = viewHolder.nameText.getText().toString();
                    String descriptionText = viewHolder.descriptionText.getText().toString();
                    String priceText = viewHolder.priceText.getText().toString();
                    // An empty price string maps to 0, otherwise the text is parsed as a long.
                    long price = priceText.length() > 0 ? Long.parseLong(priceText) : 0;

                    // These writes change the shared item before the request is sent, and they
                    // stay even if the request later fails.
                    this.item.title = nameText;
                    this.item.content = descriptionText;
                    this.item.purchasable = true;
                    this.item.price = price;
                    this.item.working_hour = viewHolder.workingHourButton.isChecked();
                    this.item.by_appoinment = viewHolder.byAppoinmentButton.isChecked();
                    this.item.set_origin_flag = viewHolder.originFlagCheck.isChecked();

                    // With the origin switch on and no picked address, the save stops here with a
                    // toast.
                    if (this.item.set_origin_flag && this.item.origin_address == null) {
                        Toast.makeText(getContext(), R.string.my_list_form_place_origin_error, Toast.LENGTH_SHORT).show();
                        item.setEnabled(true);
                    } else {
                        updateListOnline(item);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    item.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }

        } else {
            item.setEnabled(true);
        }
    }

    /**
     * Posts the edited item to URL_PARTNER_UPDATE_SERVICE. item is the MenuItem, so each failure
     * path can enable the check action again.
     */
    private void updateListOnline(MenuItem item) {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_UPDATE_SERVICE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_LIST_SERVICE, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // A response that contains list starts the image uploads. One without list
                        // finishes the activity with RESULT_OK at once.
                        if (!jsonObject.isNull(TAG_LIST)) {
                            JSONObject listJsonObject = jsonObject.getJSONObject(TAG_LIST);
                            String view_uid = listJsonObject.getString(TAG_VIEW_UID);
                            String title = listJsonObject.getString(TAG_TITLE);

                            // upload images if any, otherwise close this activity
                            MyListServiceUpdateFragment.this.item.uploadFlag = new boolean[Item.MAX_IMAGES];
                            // Each flag is set before its upload is queued. Volley delivers
                            // responses on the main thread, after this loop has returned, so
                            // checkCloseDialog cannot see every flag cleared while later uploads
                            // are still unqueued.
                            for (int i = 0; i < Item.MAX_IMAGES; i++) {
                                if (MyListServiceUpdateFragment.this.item.imagesUri[i] != null) {
                                    MyListServiceUpdateFragment.this.item.uploadFlag[i] = true;
                                    saveListImageOnline(item, view_uid, title, i);
                                } else {
                                    MyListServiceUpdateFragment.this.item.uploadFlag[i] = false;
                                }
                            }

                            // With no image slot filled, nothing called showDialog, so
                            // checkCloseDialog takes its not-showing branch and finishes at once.
                            // For example, with slots 0 and 2 filled, the flags start true at 0
                            // and 2 and the activity finishes once both uploads clear them.
                            checkCloseDialog();
                        } else {
                            getActivity().setResult(RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // A server-side error shows the returned message and enables the check
                        // action again.
                        String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_LIST_SERVICE, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        item.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    item.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_LIST_SERVICE, Utility.TAG_LOG_ERROR, error.getMessage()));
                item.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                params.put(TAG_COMPONENT_VIEW_UID, MyListServiceUpdateFragment.this.item.component_view_uid);
                params.put(TAG_VIEW_UID, MyListServiceUpdateFragment.this.item.view_uid);
                params.put(TAG_TITLE, MyListServiceUpdateFragment.this.item.title);
                params.put(TAG_CONTENT, MyListServiceUpdateFragment.this.item.content);
                // Booleans are sent as "1" or "0".
                params.put(TAG_PURCHASABLE, MyListServiceUpdateFragment.this.item.purchasable ? "1" : "0");
                params.put(TAG_PRICE, String.valueOf(MyListServiceUpdateFragment.this.item.price));
                
                params.put(TAG_WORKING_HOUR, MyListServiceUpdateFragment.this.item.working_hour ? "1" : "0");
                params.put(TAG_BY_APPOINTMENT, MyListServiceUpdateFragment.this.item.by_appoinment ? "1" : "0");

                // One entry per weekday is sent; the arrays of keys must have WorkingHour.DAYS
                // entries.
                for (int i = 0; i < WorkingHour.DAYS; i++) {
                    // One day flag and four time values are sent per day, indexed by i into the
                    // five key arrays.
                    params.put(TAG_DAYS[i], MyListServiceUpdateFragment.this.item.WorkingHours[i].dayCheck ? "1" : "0");

                    params.put(TAG_START_HOURS[i], String.valueOf(MyListServiceUpdateFragment.this.item.WorkingHours[i].startTimeHour));
                    params.put(TAG_START_MINUTES[i], String.valueOf(MyListServiceUpdateFragment.this.item.WorkingHours[i].startTimeMinute));

                    params.put(TAG_END_HOURS[i], String.valueOf(MyListServiceUpdateFragment.this.item.WorkingHours[i].endTimeHour));
                    params.put(TAG_END_MINUTES[i], String.valueOf(MyListServiceUpdateFragment.this.item.WorkingHours[i].endTimeMinute));
                }

                // Both change flags are only sent when set, and parent_view_uid only when it is
                // also non-null.
                if (MyListServiceUpdateFragment.this.item.change_menu) {
                    params.put(TAG_CHANGE_COMPONENT_VIEW_UID, "1");
                }

                if (MyListServiceUpdateFragment.this.item.change_parent) {
                    params.put(TAG_CHANGE_PARENT_VIEW_UID, "1");

                    if (MyListServiceUpdateFragment.this.item.parent_view_uid != null) {
                        params.put(TAG_PARENT_VIEW_UID, MyListServiceUpdateFragment.this.item.parent_view_uid);
                    }
                }

                // price_before_discount is sent as the raw field text, which may be empty.
                if (viewHolder.priceBeforeDiscountText.getText() != null) {
                    params.put(TAG_PRICE_BEFORE_DISCOUNT, viewHolder.priceBeforeDiscountText.getText().toString());
                }

                params.put(TAG_USE_VARIANT, MyListServiceUpdateFragment.this.item.use_variant ? "1" : "0");
                params.put(TAG_SET_ORIGIN_FLAG, MyListServiceUpdateFragment.this.item.set_origin_flag ? "1" : "0");

                if (MyListServiceUpdateFragment.this.item.set_origin_flag) {
                    params.put(TAG_ORIGIN_ADDRESS, MyListServiceUpdateFragment.this.item.origin_address);
                    params.put(TAG_ORIGIN_LAT, String.valueOf(MyListServiceUpdateFragment.this.item.origin_lat));
                    params.put(TAG_ORIGIN_LNG, String.valueOf(MyListServiceUpdateFragment.this.item.origin_lng));
                }

                // style is the spinner position, which loadListData set from item.style after
                // clamping it.
                params.put(TAG_STYLE, String.valueOf(viewHolder.useDateSpinner.getSelectedItemPosition()));

                // Uses the same pattern and Locale.US as updateLabel, and sends an empty string
                // when no expiry date is set.
                if (expiredDateCalendar != null) {
                    String format = getString(R.string.date_format);
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);

                    String expiredDate = sdf.format(expiredDateCalendar.getTime());
                    params.put(TAG_EXPIRED_DATE, expiredDate);
                } else {
                    params.put(TAG_EXPIRED_DATE, "");
                }

                if (viewHolder.quantityText.getText() != null) {
                    String quantity = viewHolder.quantityText.getText().toString();
                    params.put(TAG_QUANTITY, quantity);
                }

                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Adding request to request queue
        queuedRequests.add(strReq);
        // Queued with the update tag. The response handlers above run later on the main thread.
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_MY_LIST_SERVICE);
    }

    /**
     * Confirms before deleting, and only once the device is online and the user is logged in. The
     * menu action stays enabled until the user confirms.
     */
    private void deleteList(MenuItem item) {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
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
                dialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), dialog));
                dialog.show();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteListOnline(MenuItem item) {
        // Disabled only after confirmation. The error paths below enable it again.
        item.setEnabled(false);

        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_DELETE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_DELETE_LIST, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // A successful delete finishes the activity with RESULT_OK.
                        getActivity().setResult(RESULT_OK);
                        getActivity().finish();
                    } else {
                        String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_LIST, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        item.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    item.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_LIST, Utility.TAG_LOG_ERROR, error.getMessage()));
                item.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                params.put(TAG_COMPONENT_VIEW_UID, MyListServiceUpdateFragment.this.item.component_view_uid);
                params.put(TAG_VIEW_UID, MyListServiceUpdateFragment.this.item.view_uid);
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Adding request to request queue
        queuedRequests.add(strReq);
        AppController.getInstance().addToRequestQueue(strReq, TAG_DELETE_LIST);
    }

    /**
     * Uploads the image in slot position for the list returned by the update call. Each call
     * reassigns strReq; every queued request is also kept in queuedRequests so onDestroy can
     * cancel them all.
     */
    private void saveListImageOnline(final MenuItem item, final String view_uid, final String name, final int position) {
        // Every upload calls showDialog, which only shows a dialog that is not already showing, so
        // all uploads share one progress dialog.
        pDialog.setMessage(getResources().getString(R.string.upload_image));
        showDialog();

        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_UPLOAD_IMAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(Utility.TAG_ERROR);

                    // An error response is logged and enables the check action. The flag below is
                    // cleared either way, so a failed image does not keep the dialog open.
                    if (error) {
                        String errorMessage = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, Utility.TAG_LOG_ERROR, errorMessage));
                        item.setEnabled(true);
                    }

                    // Clearing this slot's flag and then calling checkCloseDialog finishes the
                    // activity after the last upload completes.
                    MyListServiceUpdateFragment.this.item.uploadFlag[position] = false;
                    checkCloseDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    item.setEnabled(true);
                    // A malformed response also counts as finished for this slot.
                    MyListServiceUpdateFragment.this.item.uploadFlag[position] = false;
                    checkCloseDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_MY_LIST_IMAGE, Utility.TAG_LOG_ERROR, error.getMessage()));

                item.setEnabled(true);
                // A network error clears the slot too, so checkCloseDialog can still end the wait.
                MyListServiceUpdateFragment.this.item.uploadFlag[position] = false;
                checkCloseDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The extension comes from the path of the stored URI, wrapped as a file URI for
                // MimeTypeMap. For example, a path ending in photo.jpg gives jpg. The result is
                // sent as image_type and passed to getStringImage.
                String imageExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(MyListServiceUpdateFragment.this.item.imagesUri[position].getPath())).toString());

                Bitmap bitmap = null;

                try {
                    // Below API 28 the bitmap is read through MediaStore.Images.Media.getBitmap.
                    // From API 28 on, ImageDecoder decodes it.
                    if (Build.VERSION.SDK_INT < 28) {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), MyListServiceUpdateFragment.this.item.imagesUri[position]);
                    } else {
                        bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getActivity().getContentResolver(), MyListServiceUpdateFragment.this.item.imagesUri[position]));
                    }

                    // The decoded image is resized against the my_list_image_max_width and
                    // my_list_image_max_height integer resources before encoding.
                    int maxImageWidth = getResources().getInteger(R.integer.my_list_image_max_width);
                    int maxImageHeight = getResources().getInteger(R.integer.my_list_image_max_height);

                    bitmap = Utility.resizeBitmap(bitmap, maxImageWidth, maxImageHeight);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String image = Utility.getStringImage(bitmap, imageExtension);

                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_TITLE, name);
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_IMAGE, image);
                params.put(TAG_IMAGE_TYPE, imageExtension);
                // The slot index is sent as position alongside the view_uid and title from the
                // update response.
                params.put(TAG_POSITION, String.valueOf(position));
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };

        // Adding request to request queue
        queuedRequests.add(strReq);
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_MY_LIST_IMAGE);
    }

    /**
     * Checks name, description and price separately, so every invalid field shows its error at
     * once. Working-hour checks only run when those passed. The origin check always runs, and the
     * method returns whether every check passed.
     */
    private Boolean validateList() {
        String errorFormat = getString(R.string.form_error_empty);
        String errorMinLengthFormat = getString(R.string.form_error_min_length);
        String name = getString(R.string.my_list_form_product_name);
        int nameMinLength = getResources().getInteger(R.integer.my_list_form_name_min_length);
        boolean result = true;

        // An empty name gets the empty-field error, and a shorter one gets the minimum-length
        // error. For example, with a minimum of 3, "ab" fails with the minimum-length message.
        switch (viewHolder.nameText.length()) {
            case 0:
                result = false;
                viewHolder.nameLayout.setError(String.format(errorFormat, name));
                break;
            default:
                if (viewHolder.nameText.length() < nameMinLength) {
                    result = false;
                    viewHolder.nameLayout.setError(String.format(errorMinLengthFormat, name, nameMinLength));
                }
        }

        name = getString(R.string.my_list_form_product_description);
        int descriptionMinLength = getResources().getInteger(R.integer.my_list_form_product_description_min_length);
        // The description uses the same empty and minimum-length rules, with its own minimum
        // resource.
        switch (viewHolder.descriptionText.length()) {
            case 0:
                result = false;
                viewHolder.descriptionLayout.setError(String.format(errorFormat, name));
                break;
            default:
                if (viewHolder.descriptionText.length() < descriptionMinLength) {
                    result = false;
                    viewHolder.descriptionLayout.setError(String.format(errorMinLengthFormat, name, descriptionMinLength));
                }
        }

        name = getString(R.string.my_list_form_product_price);
        // Price is only checked for being empty.
        switch (viewHolder.priceText.length()) {
            case 0:
                result = false;
                viewHolder.priceLayout.setError(String.format(errorFormat, name));
        }

        String working_hour_start_time = getString(R.string.my_list_form_schedule_working_hour_start_time);
        String working_hour_end_time = getString(R.string.my_list_form_schedule_working_hour_end_time);
        // Only days with dayCheck set are checked. Each condition also requires result, so the
        // first bad value stops the others and only one toast appears.
        if (result == true) {
            for (int i = 0; i < WorkingHour.DAYS; i++) {
                // -1 marks an unset time. Hours above 24 and minutes above 60 are also rejected.
                // For example, day index 2 checked with startTimeHour -1 shows a toast naming the
                // start time and working_hour_days[2].
                if (this.item.WorkingHours[i].dayCheck && result && (this.item.WorkingHours[i].startTimeHour == -1 || this.item.WorkingHours[i].startTimeHour > 24)) {
                    String errorText = String.format(getString(R.string.my_list_service_time_error), working_hour_start_time, getResources().getStringArray(R.array.working_hour_days)[i]);
                    Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                    result = false;
                }

                if (this.item.WorkingHours[i].dayCheck && result && (this.item.WorkingHours[i].startTimeMinute == -1 || this.item.WorkingHours[i].startTimeMinute > 60)) {
                    String errorText = String.format(getString(R.string.my_list_service_time_error), working_hour_start_time, getResources().getStringArray(R.array.working_hour_days)[i]);
                    Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                    result = false;
                }

                if (this.item.WorkingHours[i].dayCheck && result && (this.item.WorkingHours[i].endTimeHour == -1 || this.item.WorkingHours[i].endTimeHour > 24)) {
                    String errorText = String.format(getString(R.string.my_list_service_time_error), working_hour_end_time, getResources().getStringArray(R.array.working_hour_days)[i]);
                    Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                    result = false;
                }

                if (this.item.WorkingHours[i].dayCheck && result && (this.item.WorkingHours[i].endTimeMinute == -1 || this.item.WorkingHours[i].endTimeMinute > 60)) {
                    String errorText = String.format(getString(R.string.my_list_service_time_error), working_hour_end_time, getResources().getStringArray(R.array.working_hour_days)[i]);
                    Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                    result = false;
                }
            }
        }

        // Rejects an active origin switch with no picked address, independent of the other checks.
        if (viewHolder.originFlagCheck.isChecked() && this.item.origin_address == null) {
            result = false;
            Toast.makeText(getContext(), R.string.my_list_form_place_origin_error, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Reloads the list from the server after the online and login checks. onActivityResult calls
     * it when a variant was created or updated.
     */
    public void viewList() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewListOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewListOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // Replaces item.listProductVariants with the list_product_variant array
                        // from the response and rebuilds the variant adapter. An error response
                        // shows its message field in a long toast.
                        if (!jsonObject.isNull(TAG_LIST)) {
                            JSONObject jsonObjectList = jsonObject.getJSONObject(TAG_LIST);
                            MyListServiceUpdateFragment.this.item.listProductVariants = ListProductVariant.fromJsonMyListUpdate(jsonObjectList.getJSONArray(TAG_LIST_PRODUCT_VARIANT));
                            setVariantsAdapter();
                        }
                    } else {
                        String errorMessage = jsonObject.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                params.put(TAG_COMPONENT_VIEW_UID, MyListServiceUpdateFragment.this.item.component_view_uid);
                params.put(TAG_VIEW_UID, MyListServiceUpdateFragment.this.item.view_uid);
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Adding request to request queue
        queuedRequests.add(strReq);
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_MY_LIST);
    }

    private void setVariantsAdapter() {
        // Does nothing until variants are loaded. Each call builds a new adapter over
        // item.listProductVariants with this fragment.
        if (item.listProductVariants != null) {
            MyListProductVariantAdapter myListProductVariantAdapter = new MyListProductVariantAdapter(getActivity(), R.layout.list_my_list_product_variant, item.listProductVariants, item, this);
            viewHolder.useVariantList.setAdapter(myListProductVariantAdapter);
        }
    }

    /**
     * While the progress dialog is showing, this finishes only when every uploadFlag is false.
     * When it is not showing, it dismisses the dialog and finishes with RESULT_OK straight away.
     */
    private void checkCloseDialog() {
        if (pDialog.isShowing()) {
            boolean finnish = true;
            for (int i = 0; i < Item.MAX_IMAGES; i++) {
                if (item.uploadFlag[i]) {
                    finnish = false;
                    break;
                }
            }

            if (finnish) {
                pDialog.dismiss();

                getActivity().setResult(RESULT_OK);
                getActivity().finish();
            }
        } else {
            pDialog.dismiss();
            getActivity().setResult(RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Shows the progress dialog only if it is not already showing, so repeated calls from several
     * uploads leave one dialog on screen.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Arms the one-time load again for the next view of this instance.
        isFirst = true;
    }

    /**
     * Looks up every form widget once from fragment_my_list_service. The fields are final and tied
     * to that one inflated view.
     */
    public static class ViewHolder {
        public final ScrollView scrollView;
        public final ViewPager imagePager;
        public final TextView imageErrorText;
        public final EditText nameText;
        public final TextInputLayout nameLayout;
        public final EditText descriptionText;
        public final TextInputLayout descriptionLayout;
        public final EditText priceText;
        public final TextInputLayout priceLayout;
        public final CustomFontSwitch workingHourButton;
        public final CustomFontSwitch byAppoinmentButton;
        public final ListView scheduleWorkingHourGroup;
        public final EditText priceBeforeDiscountText;
        public final Button useVariantButton;
        public final ListView useVariantList;
        public final CustomFontSwitch originFlagCheck;
        public final Button originButton;
        public final EditText originText;
        public final TextInputLayout originLayout;
        public final Spinner useDateSpinner;
        public final EditText expiredDateText;
        public final TextInputLayout expiredDateLayout;
        public final ImageView deleteExpired;
        public final EditText quantityText;
        public final TextInputLayout quantityLayout;

        public ViewHolder(View view) {
            scrollView = view.findViewById(R.id.scroll_view);
            imagePager = view.findViewById(R.id.image_pager);
            imageErrorText = view.findViewById(R.id.image_error);
            nameText = view.findViewById(R.id.list_name);
            nameLayout = view.findViewById(R.id.list_name_layout);
            descriptionText = view.findViewById(R.id.list_description);
            descriptionLayout = view.findViewById(R.id.list_description_layout);
            priceText = view.findViewById(R.id.list_price);
            priceLayout = view.findViewById(R.id.list_price_layout);
            workingHourButton = view.findViewById(R.id.list_service_schedule_working_hour);
            byAppoinmentButton = view.findViewById(R.id.list_service_schedule_by_appointment);
            scheduleWorkingHourGroup = view.findViewById(R.id.list_service_schedule_working_hour_group);
            priceBeforeDiscountText = view.findViewById(R.id.list_price_before_discount);
            useVariantButton = view.findViewById(R.id.list_use_variant_button);
            useVariantList = view.findViewById(R.id.list_use_variant_list);
            originFlagCheck = view.findViewById(R.id.list_origin_flag);
            originButton = view.findViewById(R.id.list_origin_button);
            originText = view.findViewById(R.id.list_origin);
            originLayout = view.findViewById(R.id.list_origin_layout);
            useDateSpinner = view.findViewById(R.id.list_use_date_flag);
            expiredDateText = view.findViewById(R.id.list_expired_date);
            expiredDateLayout = view.findViewById(R.id.list_expired_date_layout);
            deleteExpired = view.findViewById(R.id.delete_expired);
            quantityText = view.findViewById(R.id.list_quantity);
            quantityLayout = view.findViewById(R.id.list_quantity_layout);
        }
    }
}
