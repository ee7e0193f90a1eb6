/*
 * Shows one generated component: newInstance stores the component, colour index and app on the
 * instance, and onCreateView hands them to componentgenerator and places the returned view in the
 * component_view container. strReq is passed to the generator as well, and onStop cancels it when
 * it is not null.
 */
package com.privoFen.SiantarAplikasisiap.fragment.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.componentgenerator;
import com.privoFen.SiantarAplikasisiap.model.App;
import com.privoFen.SiantarAplikasisiap.model.Component;

public class ComponentViewFragment extends Fragment {
    private static final String TAG = ComponentViewFragment.class.getSimpleName();

    private StringRequest strReq;

    private Component component;
    private App app;
    private int colorIndex;

    /**
     * The values are set on fields directly rather than through an arguments Bundle, so they exist
     * only on this instance.
     */
    public static ComponentViewFragment newInstance(Component component, int colorIndex, App app) {
        final ComponentViewFragment fragment = new ComponentViewFragment();
        fragment.component = component;
        fragment.colorIndex = colorIndex;
        fragment.app = app;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_menu_view, container, false);

        final FrameLayout layout = view.findViewById(R.id.component_view);

        // Clears the container first so the generated view is its only child.
        layout.removeAllViews();
        layout.addView(componentgenerator.generateView(getContext(), layout, component, colorIndex, app, strReq));

        return view;
    }

    @Override
    public void onStop() {
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }
}
