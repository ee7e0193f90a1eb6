/*
 * Holds the fragment, component list and flag set by init and, once the view is inflated, hands
 * all three and itself to a vertical RecyclerView adapter. Its own logic is only the null guard on
 * the list and the empty-text toggle; picking a row is handled entirely by the adapter.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.partner.SelectPartnerComponentAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoProductFragment;
import com.privoFen.SiantarAplikasisiap.model.Component;

import java.util.ArrayList;

/**
 * Lets the partner pick the menu component a new product or sub menu goes under. The rows come
 * from SelectPartnerComponentAdapter, which opens the create screen for the picked component and
 * closes this sheet. init must be called before showing.
 */
public class SelectPartnerComponentDialog extends BottomSheetDialogFragment {

    private static final String TAG = SelectPartnerComponentDialog.class.getSimpleName();

    /**
     * Host fragment, passed through to the adapter untouched; this dialog never calls it itself.
     */
    private PartnerInfoProductFragment fragment;
    private ArrayList<Component> components;
    /**
     * 0 creates a sub menu, any other value a product; handed on to the adapter.
     */
    private int checkFlag;

    /**
     * Only stores references, so later changes the caller makes to the list show up when the view
     * is built. Nothing goes into the arguments Bundle, so these values live only as long as this
     * instance.
     */
    public void init(PartnerInfoProductFragment fragment, ArrayList<Component> components, int checkFlag) {
        this.fragment = fragment;
        this.components = components;
        this.checkFlag = checkFlag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_partner_component, container, false);

        TextView emptyText = view.findViewById(R.id.no_component);
        RecyclerView componentList = view.findViewById(R.id.component_list);

        // Without init, or with a null list, the view still builds: the empty text shows and the
        // adapter gets zero rows.
        if (components == null)
            components = new ArrayList<>();

        // Text is visible only for zero components; the RecyclerView stays visible either way,
        // just with no rows.
        emptyText.setVisibility(components.isEmpty() ? View.VISIBLE : View.GONE);

        componentList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing this lets the adapter reach the dialog after a pick; getContext() is the
        // attached context while the view is being created.
        componentList.setAdapter(new SelectPartnerComponentAdapter(getContext(), components, fragment, checkFlag, this));

        return view;
    }
}
