/*
 * Shows, in a bottom sheet, a message given through init and offers two ways out: close, or open
 * the balance screen and close. The message is written into the saved state and read back in
 * onCreate, so a recreated dialog still shows it even though init is not called again.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountBalanceActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Tells the user that the balance does not cover a PPOB purchase, with the server's message and a
 * button to the balance screen where it can be topped up. init must be called before showing.
 */
public class LessBalancePPOBDialog extends BottomSheetDialogFragment {

    private static final String TAG = LessBalancePPOBDialog.class.getSimpleName();

    private ViewHolder viewHolder;
    /**
     * Set by init before showing, or restored from the saved state after recreation.
     */
    private String message;

    public void init(String message) {
        this.message = message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is built by the system without init, so in that case the bundle is
        // the only source of the message.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putString("message", message);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_less_balance_ppob, container, false);
        view.setTag(viewHolder = new ViewHolder(view));

        _init();

        return view;
    }

    private void _init() {
        // A null message leaves the text view empty.
        viewHolder.messageText.setText(message);

        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewHolder.topupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the balance screen, then closes the sheet, so it is gone when the user
                // returns.
                startActivity(new Intent(getContext(), AccountBalanceActivity.class));
                dismiss();
            }
        });

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.topupButton, 10);
    }

    /**
     * Finds the message, top-up button and close icon in the less-balance layout.
     */
    public static class ViewHolder {
        public final TextView messageText;
        public final Button topupButton;
        public final ImageView closeButton;

        public ViewHolder(View view) {
            messageText = view.findViewById(R.id.less_balance_message);
            topupButton = view.findViewById(R.id.topup_button);
            closeButton = view.findViewById(R.id.close_dialog);
        }
    }
}
