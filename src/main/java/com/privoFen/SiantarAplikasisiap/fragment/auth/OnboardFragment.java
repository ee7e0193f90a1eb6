/*
 * Shows the onboarding slides, fetched once per fragment instance from the server, and leads the
 * user on to login. The first onCreateView sends a Volley GET to URL_AUTH plus the app view uid,
 * with bearer token and language headers. A successful reply's data.onboards array is turned into
 * Onboard models for a ViewPager with a circle indicator. The start button appears only on the
 * last slide, or at once when there are fewer than two slides, and asks LoginActivity to open
 * login. strReq and onboardsJson are shared with onStart/onStop, which cancel a pending request
 * and resend it if it was cancelled before data arrived.
 */
package com.privoFen.SiantarAplikasisiap.fragment.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.adapter.myapp.Onboard.MyAppOnboardAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Onboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnboardFragment extends Fragment {
    private Context context;
    private PrefManager prefManager;
    private static final String TAG = "OnboardFragment";
    private static final String TAG_VIEW_ONBOARD = "view_onboard";
    private static final String TAG_ONBOARDS = "onboards";

    private MyAppOnboardAdapter myAppOnboardAdapter;
    private View rootView;
    private ViewHolder viewHolder;
    private ArrayList<Onboard> onboards;
    /**
     * Holds the latest request so onStop() can cancel it and onStart() can check whether it was
     * cancelled.
     */
    private StringRequest strReq;
    private String app_view_uid;
    /**
     * Non-null only after a successful reply reached setSlider(). onStart() uses it to tell loaded
     * data apart from a cancelled load.
     */
    private JSONArray onboardsJson;

    /**
     * This flag lives on the fragment instance, not the view. When the view is recreated, for
     * example on return from the back stack, the onboard request is not sent again; a request
     * cancelled by onStop() before it answered is sent again from onStart().
     */
    private Boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_onboard, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        init();

        // Read before viewOnboard(), because the request URL is built by appending this value.
        app_view_uid = getString(R.string.app_view_uid);
        // Onboard data is only requested the first time the view is created
        if(isFirst){
            isFirst = false;
            viewOnboard();
        }
        return rootView;
    }

    public static class ViewHolder{
        public ViewPager sliderPager;
        public Button startButton;

        public ViewHolder(View v){
            sliderPager = (ViewPager) v.findViewById(R.id.slider_pager);
            startButton = (Button) v.findViewById(R.id.btn_next);
        }
    }

    private void init(){
        context = getContext();
        prefManager = new PrefManager(context);

        // Only acts under a LoginActivity. The activity's popBackStack() is called before
        // openLogin().
        viewHolder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null && (getActivity() instanceof LoginActivity)) {
                    ((LoginActivity)getActivity()).popBackStack();
                    ((LoginActivity)getActivity()).openLogin();
                }
            }
        });
        viewHolder.sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // The last index is count - 1. With 3 slides, the button shows only at position 2
                // and goes back to INVISIBLE, keeping its layout space, when the user swipes back.
                if(position == viewHolder.sliderPager.getAdapter().getCount()-1){
                    viewHolder.startButton.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.startButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        Utility.changeBackgroundColor(getContext(), viewHolder.startButton);
    }

    private void viewOnboard(){
        // When offline, only a toast is shown. No request object is created, so the resend check
        // in onStart() never fires and this instance shows no slides.
        if (Utility.isOnline(getContext())) {
            viewOnboardOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewOnboardOnline(){
        strReq = new StringRequest(Request.Method.GET, Utility.URL_AUTH + app_view_uid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ONBOARD, Utility.TAG_LOG_RESPONSE, response));
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws if the success key is missing, which lands in the catch
                    // and is only logged. A success reply with null data leaves the pager empty.
                    Boolean success = jsonObject.getBoolean(Utility.TAG_SUCCESS);
                    if(success){
                        if(!jsonObject.isNull(Utility.TAG_DATA)) {
                            JSONObject data = jsonObject.getJSONObject(Utility.TAG_DATA);
                            setSlider(data.getJSONArray(TAG_ONBOARDS));
                        }
                    }
                    else{
                        String errorMessage = jsonObject.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ONBOARD, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e){
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ONBOARD, Utility.TAG_LOG_RESPONSE, e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request, so the current token and
                // language are read at that moment.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        // The queue tag groups this request under the view_onboard label.
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ONBOARD);
    }

    private void setSlider(JSONArray jsonObject){
        onboardsJson = jsonObject;
        onboards = Onboard.fromJson(jsonObject);
        myAppOnboardAdapter = new MyAppOnboardAdapter(context, onboards);
        viewHolder.sliderPager.setAdapter(myAppOnboardAdapter);
        // The indicator is looked up from rootView each time and bound after the adapter is set,
        // so it reflects the new page count.
        CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.slider_indicator);
        indicator.setViewPager(viewHolder.sliderPager);

        // With fewer than two pages no page change happens, so show the button right away
        if(onboards != null && onboards.size()<2){
            viewHolder.startButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resends only when no data has arrived and the last request was cancelled. For example,
        // if the app goes to the background mid-request, onStop() cancels it and onStart() sends
        // it again. A request that failed with an error response was not cancelled, so it is not
        // retried.
        if(onboardsJson == null && strReq != null && strReq.isCanceled()) viewOnboard();
    }

    @Override
    public void onStop() {
        // Cancelling here stops Volley from delivering a response to views of a stopped fragment,
        // and marks the request for the resend check in onStart().
        if(strReq != null) strReq.cancel();
        super.onStop();
    }

}
