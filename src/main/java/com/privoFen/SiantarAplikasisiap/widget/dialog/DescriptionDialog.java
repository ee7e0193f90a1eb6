/*
 * Shows a bottom sheet that inflates a caller-chosen layout and puts one text value into its
 * description_message view. Callers pass the layout and text through init before showing. Both
 * values are written to the instance state and read back when the fragment is recreated.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;

public class DescriptionDialog extends BottomSheetDialogFragment {

    private static final String TAG = DescriptionDialog.class.getSimpleName();
    private static final String KEY_LAYOUT = "layout";
    private static final String KEY_VALUE = "value";

    private ViewHolder viewHolder;
    private int layout;
    private String value;

    public void init(int layout, String value) {
        this.layout = layout;
        this.value = value;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The current field values are the defaults, so init values survive when a key is
            // absent from the bundle.
            layout = savedInstanceState.getInt(KEY_LAYOUT, layout);
            value = savedInstanceState.getString(KEY_VALUE, value);
        }
        // The layout must contain R.id.description_message for the ViewHolder lookup. Passing
        // false only uses container for layout params and leaves attaching to the dialog.
        View view = inflater.inflate(layout, container, false);
        view.setTag(viewHolder = new ViewHolder(view));

        _init();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAYOUT, layout);
        outState.putString(KEY_VALUE, value);
    }

    private void _init() {
        viewHolder.descriptionMessage.setText(value);
    }

    public static class ViewHolder {
        public final TextView descriptionMessage;

        public ViewHolder(View view) {
            descriptionMessage = (TextView) view.findViewById(R.id.description_message);
        }
    }

}
