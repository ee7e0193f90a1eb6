/*
 * Shows the driver types held by the registering fragment in a list and, whenever the dialog
 * closes, calls the fragment's setTypes. The fragment comes only from the one-argument
 * constructor; without it, onCreateView closes the dialog at once.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.cta.AccountDriverTypeAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverRegisterFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

public class DriverTypeDialog extends DialogFragment {

    private static final String TAG = DriverTypeDialog.class.getSimpleName();

    private PrefManager prefManager;
    public DriverRegisterFragment fragment;

    /**
     * Empty constructor used by the system when it recreates the dialog. The fragment reference
     * is not restored then, so the dialog closes itself.
     */
    public DriverTypeDialog() {
    }

    /**
     * The fragment is kept as a direct reference.
     */
    public DriverTypeDialog(DriverRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefManager = new PrefManager(getContext());
        // Without a fragment there are no types to show, so the dialog closes before inflating.
        if (fragment == null) {
            dismiss();
            return null;
        }
        View root = inflater.inflate(R.layout.dialog_driver_type, container);
        // The title bar is removed here because the dialog's window gets its content only after
        // onCreateView, and requestFeature must come before that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button okButton = root.findViewById(R.id.dialog_ok);
        RecyclerView typeList = root.findViewById(R.id.dialog_list);

        // The adapter shows the list returned by fragment.getTypes().
        AccountDriverTypeAdapter accountDriverTypeAdapter = new AccountDriverTypeAdapter(getContext(), fragment.getTypes());
        typeList.setAdapter(accountDriverTypeAdapter);
        typeList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off so the list scrolls together with the dialog's content.
        typeList.setNestedScrollingEnabled(false);

        Utility.changeBackgroundColor(getContext(), okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This runs on every kind of close, whether the OK button, a tap outside or back, so
        // setTypes is called each time a fragment is present.
        if (fragment != null) {
            fragment.setTypes();
        }
        super.onDismiss(dialog);
    }
}
