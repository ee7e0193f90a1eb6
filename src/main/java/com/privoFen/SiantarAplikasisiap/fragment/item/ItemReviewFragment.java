/*
 * Fetches the review summary and the reviews of one item in a single request and draws them.
 * onCreateView reads the item's view uid from the activity's intent, gives the review RecyclerView
 * its layout manager, and calls viewReview, which posts only when online. The response is turned
 * into an average, a total count, a five-slot star histogram and a list of reviews. All of these
 * go to loadReview, which sets the texts, the bar list scaled by its largest count, and the review
 * adapter. Apart from strReq, which onStop cancels, nothing is kept in fields between requests.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemRatingAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemReviewsAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All reviews of the item whose view uid is in EXTRA_SELECTED_LIST_VIEW_ID: the average rating,
 * how many reviews gave each star count (5 down to 1, as bars), and the reviews themselves.
 */
public class ItemReviewFragment extends Fragment {

    private static final String TAG = ItemReviewFragment.class.getSimpleName();

    private static final String TAG_VIEW_ITEM_REVIEW = "view_item_review";
    private static final String TAG_VIEW_UID = "view_uid";
    /**
     * Each of these response keys may be missing or null; in that case 0, zero counts or an empty
     * list is used.
     */
    private static final String TAG_REVIEW_RATING = "review_rating";
    private static final String TAG_REVIEW_COUNT = "review_count";
    private static final String TAG_RATINGS = "ratings";
    private static final String TAG_REVIEWS = "reviews";

    /**
     * The number of star levels, which sets the histogram's length and how many values are read
     * from the ratings array.
     */
    private static final int STARS = 5;

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;

    private String view_uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_review, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        prefManager = new PrefManager(getActivity());
        view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID);
        viewHolder.toolbarText.setText(getString(R.string.item_review_title));
        // A RecyclerView draws nothing without a layout manager, so it gets one before any adapter
        // arrives.
        viewHolder.reviewList.setLayoutManager(new LinearLayoutManager(getContext()));

        viewReview();

        return rootView;
    }

    private void viewReview() {
        if (Utility.isOnline(getActivity()))
            viewReviewOnline();
        else
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewReviewOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ITEM_VIEW_REVIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_REVIEW, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        // A missing average becomes 0, which loadReview then shows as "0".
                        double rating = jObj.isNull(TAG_REVIEW_RATING) ? 0 : jObj.getDouble(TAG_REVIEW_RATING);
                        int count = jObj.isNull(TAG_REVIEW_COUNT) ? 0 : jObj.getInt(TAG_REVIEW_COUNT);

                        // ratings[0] counts five-star reviews and ratings[4] one-star ones, the
                        // order in which the rating rows are drawn.
                        int[] ratings = new int[STARS];
                        if (!jObj.isNull(TAG_RATINGS)) {
                            JSONArray array = jObj.getJSONArray(TAG_RATINGS);
                            // Reads at most five values: a longer array is cut, and a shorter one
                            // leaves the remaining counts at 0. For example, [3, 1] gives five
                            // stars 3, four stars 1, and the rest 0.
                            for (int i = 0; i < STARS && i < array.length(); i++)
                                ratings[i] = array.getInt(i);
                        }

                        // A missing or null review array gives an empty list, which brings up the
                        // no-review text.
                        ArrayList<Item.Review> reviews = jObj.isNull(TAG_REVIEWS) ? new ArrayList<Item.Review>()
                                : Item.Review.fromJsonReview(jObj.getJSONArray(TAG_REVIEWS));

                        loadReview(rating, count, ratings, reviews);
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_REVIEW, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and nothing on the screen changes.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged and give the user no message.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_REVIEW, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // No token is sent here, whatever the login state, so every user receives the same
                // reviews.
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                params.put(TAG_VIEW_UID, view_uid);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ITEM_REVIEW);
    }

    private void loadReview(double rating, int count, int[] ratings, ArrayList<Item.Review> reviews) {
        // The response can arrive after the fragment has left its activity; in that case nothing
        // is drawn.
        if (getActivity() == null)
            return;

        // Zero shows as "0"; other averages with one decimal, as on the item screens.
        viewHolder.ratingText.setText(rating == 0 ? "0" : new DecimalFormat("0.0").format(rating));
        // The average above uses the default locale's decimal mark, so 4.36 shows as 4.4; the
        // count goes into the item_review_count string in that locale too.
        viewHolder.countText.setText(String.format(Locale.getDefault(), getString(R.string.item_review_count), count));

        // The longest bar belongs to the most given star count; at least 1 so no bar divides by 0.
        int max = 1;
        // For example, counts of 4, 10, 2, 0 and 0 give a max of 10, while all zeros keep the max
        // at 1.
        for (int r : ratings)
            max = Math.max(max, r);
        // The adapter receives the counts in five-to-one order, together with the max it scales
        // the bars against.
        viewHolder.ratingList.setAdapter(new ItemRatingAdapter(getActivity(), R.layout.list_item_rating, ratings, max));

        // A new adapter on each load replaces the previous reviews instead of adding to them.
        viewHolder.reviewList.setAdapter(new ItemReviewsAdapter(getContext(), reviews));
        // The no-review text appears next to an empty list; the list itself is not hidden.
        viewHolder.noReviewText.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop() {
        // Cancelling stops a pending response from reaching views of a stopped screen.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final TextView ratingText, countText, noReviewText;
        public final ListView ratingList;
        public final RecyclerView reviewList;

        public ViewHolder(View v, Activity activity) {
            // The toolbar title comes from the activity's layout, not from this fragment's view.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            ratingText = v.findViewById(R.id.review_rating);
            countText = v.findViewById(R.id.review_count);
            ratingList = v.findViewById(R.id.rating_list);
            reviewList = v.findViewById(R.id.review_list);
            noReviewText = v.findViewById(R.id.no_review);
        }
    }
}
