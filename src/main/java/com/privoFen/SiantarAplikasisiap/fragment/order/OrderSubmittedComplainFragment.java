/*
 * Shows a static finishing screen: it sets the activity's toolbar title, colours the finish
 * button, and closes the host activity when the button is pressed, without loading or storing any
 * data.
 */
package com.privoFen.SiantarAplikasisiap.fragment.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

public class OrderSubmittedComplainFragment extends Fragment {
    private static final String TAG = "OrderSubmittedComplainFragment";

    private View rootView;
    private ViewHolder viewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_submitted, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    private void init() {
        viewHolder.toolbarText.setText(getString(R.string.order_submitted_complain_title));

        viewHolder.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });

        // Applies the shared button background colour through Utility.
        Utility.changeBackgroundColor(getContext(), viewHolder.finishButton);
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final Button finishButton;

        public ViewHolder(View v, Activity a) {
            // The toolbar title is looked up in the activity layout, while the button comes from
            // this fragment's own view.
            toolbarText = a.findViewById(R.id.toolbar_title);
            finishButton = v.findViewById(R.id.button_finish);
        }
    }
}
