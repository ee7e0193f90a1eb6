package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.form.FormViewFragment;
import com.privoFen.SiantarAplikasisiap.model.Form;
import com.privoFen.SiantarAplikasisiap.model.FormReport;

/**
 * Bottom sheet that hosts a FormViewFragment for an order; init must be called before the sheet is
 * shown, because layout, form and report are plain fields that a recreated fragment does not get
 * back, and a recreated sheet closes itself.
 */
public class OrderDetailFormDialog extends BottomSheetDialogFragment {

    private static final String TAG = OrderDetailFormDialog.class.getSimpleName();

    private int layout;
    private Form form;
    private FormReport report;

    public void init(int layout, Form form, FormReport report) {
        this.layout = layout;
        this.form = form;
        this.report = report;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layout is 0 until init runs: a sheet the system recreates has none, so it closes.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(layout, container, false);
        _init();
        return view;
    }

    private void _init() {
        // The fragment is added to the child manager into R.id.container_form_dialog, so that id
        // must exist in the layout inflated above, and the form lives and dies with this sheet.
        FormViewFragment fragment = FormViewFragment.newInstanceOrder(1, form, report);
        getChildFragmentManager().beginTransaction().add(R.id.container_form_dialog, fragment).commit();
    }
}
