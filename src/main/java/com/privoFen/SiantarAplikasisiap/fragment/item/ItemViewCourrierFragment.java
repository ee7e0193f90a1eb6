/*
 * Builds a courier order form. It shows the item's title and price per km, and the user picks the
 * origin and stops through PlacePickerActivity. Each pick comes back in onActivityResult and
 * reruns setDistanceMulti, while the service list calls calculateTotalService. Both paths end in
 * setTotalPrice, which combines the two shared fields distanceKm and totalService, so the shown
 * total follows whichever changed last. order() checks that an origin and at least one stop exist,
 * packs the route, chosen services, note and price into the activity result, and finishes the
 * host.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.main.PlacePickerActivity;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemCourrierMultiDestinationAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemCourrierServiceAdapter;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Destination;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.ListCourrierService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A courier item: the user picks a pick-up point and one or more stops, and the extra services.
 * The price is the item's price per started kilometre of the straight-line route through the
 * stops plus the services. Opened by the cart's expedition step (EXTRA_SELECTED_LIST_COURRIER_FLAG
 * 1), the order button hands the route, services, note and price back as the activity result.
 */
public class ItemViewCourrierFragment extends Fragment {

    private static final String TAG = ItemViewCourrierFragment.class.getSimpleName();

    /**
     * Request codes given to PlacePickerActivity; onActivityResult uses them to decide whether the
     * picked place becomes the origin or a new stop.
     */
    private static final int REQUEST_SELECT_ORIGIN = 1;
    private static final int REQUEST_ADD_DESTINATION = 2;

    // Result extras read by the cart's expedition step
    private static final String TAG_ORIGIN_LAT = "origin_lat";
    private static final String TAG_ORIGIN_LNG = "origin_lng";
    private static final String TAG_ORIGIN_ADDRESS = "origin_address";
    private static final String TAG_DESTINATION_LAT = "destination_lat";
    private static final String TAG_DESTINATION_LNG = "destination_lng";
    private static final String TAG_DESTINATION_ADDRESS = "destination_address";
    private static final String TAG_CUSTOMER_LAT = "customer_lat";
    private static final String TAG_CUSTOMER_LNG = "customer_lng";
    private static final String TAG_SERVICES = "services";
    private static final String TAG_PRICE = "price";
    private static final String TAG_NOTE = "note";
    private static final String TAG_COURRIER_TYPE = "courrier_type";
    private static final String TAG_FORM_DATA = "form_data";
    private static final String TAG_MOCK_LOCATION = "mock_location";

    /**
     * Keys of each entry in the services JSON array that order() builds.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_QTY = "qty";

    private Item item;
    private ViewHolder viewHolder;
    private PrefManager prefManager;

    private String originAddress;
    private double originLat, originLng;
    /**
     * originSet, not the coordinates, records whether an origin exists, so a picked place at 0,0
     * still counts as set.
     */
    private boolean originSet = false;
    /**
     * Stops in visiting order, shared with destinationAdapter, which is notified after each add;
     * coordinates are kept as strings and parsed only when distances are summed.
     */
    private final ArrayList<Destination> destinations = new ArrayList<>();
    private ItemCourrierMultiDestinationAdapter destinationAdapter;

    /**
     * Cached parts of the total: setDistanceMulti writes distanceKm, calculateTotalService writes
     * totalService, and setTotalPrice combines them.
     */
    private double distanceKm;
    private long totalService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_view_courrier, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        prefManager = new PrefManager(getContext());

        // Outside ItemViewActivity, item stays null and init returns at once, leaving the form
        // unfilled and without click listeners.
        if (getActivity() instanceof ItemViewActivity)
            item = ((ItemViewActivity) getActivity()).getItem();

        init();

        return rootView;
    }

    private void init() {
        if (item == null)
            return;

        viewHolder.toolbarText.setText(item.title);
        viewHolder.titleText.setText(item.title);
        viewHolder.pricePerKmText.setText(String.format(Locale.getDefault(), getString(R.string.courrier_price_per_km),
                item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));

        // The item's own origin, when it has one, is the default pick-up point.
        if (item.origin_address != null && (item.origin_lat != 0 || item.origin_lng != 0)) {
            // Needs a non-null address and at least one non-zero coordinate; an item at 0,0 leaves
            // the origin unset, so order() refuses until the user picks one.
            setOrigin(item.origin_address, item.origin_lat, item.origin_lng);
        }

        viewHolder.originButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result carries the place's name, lat and lng as extras, which
                // onActivityResult reads.
                startActivityForResult(new Intent(getContext(), PlacePickerActivity.class), REQUEST_SELECT_ORIGIN);
            }
        });

        viewHolder.addDestinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), PlacePickerActivity.class), REQUEST_ADD_DESTINATION);
            }
        });

        // 8dp of padding on both sides of each stop's address.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // The adapter gets the same destinations list that setDistanceMulti and order() read, plus
        // a reference to this fragment.
        destinationAdapter = new ItemCourrierMultiDestinationAdapter(getContext(), R.layout.list_courrier_destination,
                prefManager, destinations, padding, padding, this);
        viewHolder.destinationList.setLayoutManager(new LinearLayoutManager(getContext()));
        viewHolder.destinationList.setAdapter(destinationAdapter);
        // With nested scrolling off, both lists move with the page instead of scrolling on their
        // own.
        viewHolder.destinationList.setNestedScrollingEnabled(false);

        // A null service list is replaced by an empty one, so the loops in calculateTotalService
        // and order() need no null check; an empty list hides the whole service section.
        if (item.listCourrierServices == null)
            item.listCourrierServices = new ArrayList<>();
        viewHolder.serviceLayout.setVisibility(item.listCourrierServices.isEmpty() ? View.GONE : View.VISIBLE);
        viewHolder.serviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        // calculateTotalService and order() read quantities from item.listCourrierServices, the
        // same item this adapter is given.
        viewHolder.serviceList.setAdapter(new ItemCourrierServiceAdapter(item, this));
        viewHolder.serviceList.setNestedScrollingEnabled(false);

        // Only the cart's expedition step takes the order back as a result.
        boolean fromCart = getActivity().getIntent().getIntExtra(Utility.EXTRA_SELECTED_LIST_COURRIER_FLAG, 0) == 1;
        // A missing flag defaults to 0, so when the screen is opened from anywhere but the cart
        // the button is hidden and the form only shows prices.
        viewHolder.orderButton.setVisibility(fromCart ? View.VISIBLE : View.GONE);
        viewHolder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });

        Utility.changeTextColor(getContext(), viewHolder.pricePerKmText);
        Utility.changeTextColor(getContext(), viewHolder.totalPriceText);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.orderButton, 10);

        // Both calls end in setTotalPrice, so a total shows from the start; with no origin yet the
        // distance is 0 and the total is only the preselected services.
        setDistanceMulti();
        calculateTotalService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or an empty result changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        String name = data.getStringExtra(Utility.TAG_PLACE_NAME);
        // Missing coordinates default to 0.
        double lat = data.getDoubleExtra(Utility.TAG_PLACE_LAT, 0);
        double lng = data.getDoubleExtra(Utility.TAG_PLACE_LNG, 0);

        if (requestCode == REQUEST_SELECT_ORIGIN) {
            setOrigin(name, lat, lng);
            setDistanceMulti();
        } else if (requestCode == REQUEST_ADD_DESTINATION) {
            // Stops are appended, so the route follows the order in which they were picked;
            // coordinates become strings to fit Destination.
            destinations.add(new Destination(name, String.valueOf(lat), String.valueOf(lng)));
            // Refreshes the list first, then the distance, which in turn refreshes the total.
            destinationAdapter.notifyDataSetChanged();
            setDistanceMulti();
        }
    }

    /**
     * Only stores and displays the origin; callers must rerun setDistanceMulti themselves, as
     * onActivityResult does and as init does at its end.
     */
    private void setOrigin(String address, double lat, double lng) {
        originAddress = address;
        originLat = lat;
        originLng = lng;
        originSet = true;
        viewHolder.originText.setText(address);
    }

    /**
     * Sums the straight-line legs from the pick-up point through every stop in order; called
     * again whenever the origin or the stops change.
     */
    public void setDistanceMulti() {
        // Reset before summing, so each call recomputes the distance in full instead of adding to
        // an old sum.
        distanceKm = 0;
        // Without an origin there is no first leg, so the distance stays 0 even when stops exist.
        if (originSet) {
            double lat = originLat, lng = originLng;
            float[] result = new float[1];
            for (Destination destination : destinations) {
                // Each leg starts where the previous one ended; for example, origin to stop A at
                // 1.2 km and A to B at 1.1 km give 2.3 km. An unreadable coordinate parses as 0.
                double toLat = parse(destination.lat), toLng = parse(destination.lng);
                // distanceBetween writes the distance in metres into result[0], hence the division
                // by 1000.
                Location.distanceBetween(lat, lng, toLat, toLng, result);
                distanceKm += result[0] / 1000.0;
                lat = toLat;
                lng = toLng;
            }
        }

        // After the new distance is shown, the total is refreshed with it.
        viewHolder.distanceText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_courrier_distance), distanceKm));
        setTotalPrice();
    }

    /**
     * Adds up the chosen services; the service list calls it after every quantity change.
     */
    public void calculateTotalService() {
        totalService = 0;
        // Each service adds its price times its quantity; for example, 2000 with qty 2 adds 4000,
        // and a service with qty 0 adds nothing.
        if (item != null && item.listCourrierServices != null) {
            for (ListCourrierService service : item.listCourrierServices)
                totalService += service.price * service.qty;
        }
        setTotalPrice();
    }

    /**
     * Each started kilometre is charged, so 2.3 km costs three times the price per km.
     */
    private long getTotalPrice() {
        if (item == null)
            return 0;
        // The cast binds to Math.ceil only, so whole kilometres are multiplied by the price: 2.3
        // km at 5000 per km with 4000 of services gives 3 × 5000 + 4000 = 19000.
        return (long) Math.ceil(distanceKm) * item.price + totalService;
    }

    private void setTotalPrice() {
        if (item == null)
            return;
        // Formatted with the device locale's grouping, for example 19000 as 19,000 in an English
        // locale.
        viewHolder.totalPriceText.setText(String.format(Locale.getDefault(), "%s %s", item.currency,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(getTotalPrice())));
    }

    private void order() {
        // These two checks ensure the result never carries a route without an origin or a stop.
        if (!originSet) {
            Toast.makeText(getContext(), R.string.item_view_courrier_no_origin, Toast.LENGTH_SHORT).show();
            return;
        }
        if (destinations.isEmpty()) {
            Toast.makeText(getContext(), R.string.item_view_courrier_no_destination, Toast.LENGTH_SHORT).show();
            return;
        }

        // The last stop is the destination; the address names every stop in order.
        Destination last = destinations.get(destinations.size() - 1);
        // Addresses are joined with "; ", so stops A then B give "A; B".
        StringBuilder address = new StringBuilder();
        for (Destination destination : destinations) {
            if (address.length() > 0)
                address.append("; ");
            address.append(destination.address);
        }

        // Only services with a quantity above 0 are sent, each as its view_uid and qty.
        JSONArray services = new JSONArray();
        try {
            for (ListCourrierService service : item.listCourrierServices) {
                if (service.qty > 0) {
                    JSONObject object = new JSONObject();
                    object.put(TAG_VIEW_UID, service.view_uid);
                    object.put(TAG_QTY, service.qty);
                    services.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent data = new Intent();
        // Origin coordinates are sent as strings, matching the stop coordinates, which are taken
        // as strings straight from Destination.
        data.putExtra(TAG_ORIGIN_LAT, String.valueOf(originLat));
        data.putExtra(TAG_ORIGIN_LNG, String.valueOf(originLng));
        data.putExtra(TAG_ORIGIN_ADDRESS, originAddress);
        data.putExtra(TAG_DESTINATION_LAT, last.lat);
        data.putExtra(TAG_DESTINATION_LNG, last.lng);
        data.putExtra(TAG_DESTINATION_ADDRESS, address.toString());
        // The customer is taken to be at the pick-up point.
        data.putExtra(TAG_CUSTOMER_LAT, String.valueOf(originLat));
        data.putExtra(TAG_CUSTOMER_LNG, String.valueOf(originLng));
        // The courier item's style names the vehicle type it is driven with.
        data.putExtra(TAG_COURRIER_TYPE, item.style);
        data.putExtra(TAG_SERVICES, services.toString());
        // mock_location 0 and a null form_data are always sent, so every key the reader expects is
        // present.
        data.putExtra(TAG_MOCK_LOCATION, 0);
        data.putExtra(TAG_FORM_DATA, (String) null);
        // The price goes as a long extra, recomputed at order time from the current distance and
        // services.
        data.putExtra(TAG_PRICE, getTotalPrice());
        data.putExtra(TAG_NOTE, viewHolder.noteText.getText().toString());

        // Setting the result before finish() is what delivers it to the caller that started this
        // activity for a result.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Turns a stored coordinate string into a double; null or unparsable text yields 0 instead of
     * throwing.
     */
    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * toolbarText is looked up in the activity's layout, because the toolbar belongs to the host;
     * the other views come from the inflated fragment view.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final TextView titleText, pricePerKmText, originText, distanceText, totalPriceText;
        public final Button originButton, addDestinationButton, orderButton;
        public final RecyclerView destinationList, serviceList;
        public final View serviceLayout;
        public final EditText noteText;

        public ViewHolder(View v, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            titleText = v.findViewById(R.id.title);
            pricePerKmText = v.findViewById(R.id.price_per_km);
            originText = v.findViewById(R.id.origin);
            originButton = v.findViewById(R.id.origin_button);
            destinationList = v.findViewById(R.id.destination_list);
            addDestinationButton = v.findViewById(R.id.add_destination_button);
            distanceText = v.findViewById(R.id.distance);
            serviceLayout = v.findViewById(R.id.service_layout);
            serviceList = v.findViewById(R.id.service_list);
            noteText = v.findViewById(R.id.note);
            totalPriceText = v.findViewById(R.id.total_price);
            orderButton = v.findViewById(R.id.order_button);
        }
    }
}
