/*
 * Bottom sheet that renders a string as a QR image, with a back button that closes it. Unlike the
 * sibling dialogs, it saves the layout and text in its instance state, so a recreated sheet
 * restores them instead of needing init again. A null text or a failed encoding hides the QR area
 * and leaves the rest of the sheet usable.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.WriterException;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

public class QrCodeDialog extends BottomSheetDialogFragment {

    private static final String TAG = QrCodeDialog.class.getSimpleName();

    private ViewHolder viewHolder;

    private String show_qr;
    private int layout;

    public void init(int layout, String show_qr) {
        this.layout = layout;
        this.show_qr = show_qr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved values take priority over the fields. The field is the default, so a missing key
        // keeps whatever init set.
        if (savedInstanceState != null) {
            layout = savedInstanceState.getInt("layout", layout);
            show_qr = savedInstanceState.getString("show_qr", show_qr);
        }
        View view = inflater.inflate(layout, container, false);
        view.setTag(viewHolder = new ViewHolder(view));
        _init();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putInt("layout", layout);
        outState.putString("show_qr", show_qr);
    }

    private void _init() {
        // Change button background color
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.backButton, 10);

        // With no text there is nothing to encode, so the QR area is hidden.
        if (show_qr != null) {
            viewHolder.qrLayout.setVisibility(View.VISIBLE);

            try {
                // If encoding throws WriterException, the area is hidden rather than shown with an
                // empty image.
                viewHolder.qrImage.setImageBitmap(Utility.textToImage(show_qr, 200, 200));
            } catch (WriterException e) {
                e.printStackTrace();

                viewHolder.qrLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.qrLayout.setVisibility(View.GONE);
        }

        viewHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Holds the views found in the inflated layout; these ids must exist in the layout passed to
     * init.
     */
    public static class ViewHolder {
        public final Button backButton;
        public final RelativeLayout qrLayout;
        public final ImageView qrImage;

        public ViewHolder(View view) {
            backButton = (Button) view.findViewById(R.id.back_button);
            qrLayout = (RelativeLayout) view.findViewById(R.id.layout_qr);
            qrImage = (ImageView) view.findViewById(R.id.qr_image);
        }
    }

}
