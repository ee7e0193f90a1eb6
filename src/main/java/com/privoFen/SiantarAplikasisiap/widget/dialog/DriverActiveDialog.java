/*
 * Lets a driver review their selected vehicle types, pick a notification sound and toggle
 * automatic acceptance, reporting back to the owning DriverInfoDashboardFragment. The caller
 * passes the layout, full type list, account and fragment through init. onCreateView dismisses at
 * once when no layout is set; otherwise it builds the ViewHolder and wires everything in _init.
 * The sound is chosen in the system ringtone picker, comes back in onActivityResult and is stored
 * in PrefManager. The switch calls the fragment's getAutoBid at once, while Save hands over the
 * filtered types, asks the fragment to update the driver and closes.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.driver.DriverActiveAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverInfoDashboardFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.DriverType;
import com.privoFen.SiantarAplikasisiap.widget.customfont.CustomFontSwitch;

import java.util.ArrayList;
import java.util.Locale;

public class DriverActiveDialog extends BottomSheetDialogFragment {

    private static final String TAG = DriverActiveDialog.class.getSimpleName();

    /**
     * Tags the ringtone picker launch so onActivityResult can recognise its result.
     */
    private static final int NOTIFICATION_SOUND_PICKER = 5;

    /**
     * Values passed to fragment.getAutoBid for the auto-accept switch.
     */
    public static final int TAG_OFF = 0;
    public static final int TAG_ON  = 1;

    private PrefManager prefManager;

    /**
     * driverTypes is the caller's full list; typesFiltered keeps only the non-null entries whose
     * selected flag is set. It backs the list and is what Save passes to the fragment.
     */
    private ArrayList<DriverType> driverTypes, typesFiltered;

    private DriverInfoDashboardFragment fragment;

    private Account account;

    private ViewHolder viewHolder;
    private int layout;

    public void init(int layout, ArrayList<DriverType> driverTypes, Account account, DriverInfoDashboardFragment fragment) {
        this.layout = layout;
        this.driverTypes = driverTypes;
        this.account = account;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the picker request is handled; a cancelled pick keeps the earlier
        // sound.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == NOTIFICATION_SOUND_PICKER) {
                // The picker returns a null URI for its silent choice, and that leaves the saved
                // sound unchanged.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    Ringtone sound = RingtoneManager.getRingtone(getContext(), uri);
                    // The URI is stored even if no Ringtone can be resolved for it; only the
                    // displayed title depends on that.
                    if (sound != null) viewHolder.notificationView.setText(sound.getTitle(getContext()));
                    prefManager.setDriverNotificationUri(uri.toString());
                    Toast.makeText(getContext(), getString(R.string.account_driver_notification_done), Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init values are plain fields, so a fragment recreated by the system starts with layout 0
        // and closes here.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(layout, container, false);
        view.setTag(viewHolder = new ViewHolder(view));

        _init();

        return view;
    }

    private void _init() {
        prefManager = new PrefManager(getContext());

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.saveButton, 10);

        // E.g. model "Sedan" and plate "AB 123 C" display as "Sedan (AB 123 C)".
        viewHolder.modelText.setText(String.format(Locale.getDefault(), "%s (%s)", account.driver_model, account.driver_license_plate));

        // With a null list no adapter is set. Otherwise, with three types where only the second is
        // selected, the list shows just that one.
        if (driverTypes != null) {
            typesFiltered = new ArrayList<>();
            for (DriverType type : driverTypes) {
                if (type != null) {
                    if (type.selected)
                        typesFiltered.add(type);
                }
            }

            DriverActiveAdapter adapter = new DriverActiveAdapter(getContext(), typesFiltered);
            viewHolder.listDriverView.setAdapter(adapter);

            viewHolder.listDriverView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Keeps the RecyclerView out of nested scrolling with the bottom sheet.
            viewHolder.listDriverView.setNestedScrollingEnabled(false);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.account_driver_notification_picker_title));
                // A null existing URI means the picker opens with no sound preselected.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intent, NOTIFICATION_SOUND_PICKER);
            }
        };

        String uriString = prefManager.getDriverNotificationUri();
        // With no saved URI, the text view keeps whatever the layout defines.
        if (uriString != null) {
            Ringtone sound = RingtoneManager.getRingtone(getContext(), Uri.parse(uriString));
            viewHolder.notificationView.setText(sound.getTitle(getContext()));
        }

        // ORing in the underline flag keeps the view's other paint flags.
        viewHolder.notificationView.setPaintFlags(viewHolder.notificationView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.notificationView.setOnClickListener(onClickListener);

        // The auto-accept row appears only when both account flags equal 1.
        if (account.driver_auto_accept_flag == 1 && account.driver_order == 1)
            viewHolder.driverAutoAcceptLayout.setVisibility(View.VISIBLE);
        else
            viewHolder.driverAutoAcceptLayout.setVisibility(View.GONE);

        // Checked state is set before the listener is attached, so restoring it does not call
        // getAutoBid.
        viewHolder.driverAutoAcceptSwitch.setChecked(account.driver_auto_accept == 1);
        viewHolder.driverAutoAcceptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle reaches the fragment immediately, independent of the Save button.
                if (viewHolder.driverAutoAcceptSwitch.isChecked())
                    fragment.getAutoBid(TAG_ON);
                else
                    fragment.getAutoBid(TAG_OFF);
            }
        });

        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filtered types are handed over before updateDriver runs, then the sheet
                // closes.
                fragment.driverTypes(typesFiltered);
                fragment.updateDriver();

                dismiss();
            }
        });
    }

    /**
     * Disables the switch for 5000 ms; the 10 ms ticks do nothing and only onFinish re-enables it.
     */
    private void disableSwitch() {
        viewHolder.driverAutoAcceptSwitch.setEnabled(false);

        new CountDownTimer(5000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                viewHolder.driverAutoAcceptSwitch.setEnabled(true);
            }
        }.start();
    }

    /**
     * Views looked up once from the inflated layout; the holder is also kept as the root view's
     * tag.
     */
    public static class ViewHolder {
        public final Button saveButton;

        public final RecyclerView listDriverView;

        public final TextView notificationView, modelText;

        public final CustomFontSwitch driverAutoAcceptSwitch;

        public final LinearLayout driverAutoAcceptLayout;

        public ViewHolder(View view) {
            saveButton = (Button) view.findViewById(R.id.active_driver_save);
            listDriverView = (RecyclerView) view.findViewById(R.id.list_active_driver);
            notificationView = (TextView) view.findViewById(R.id.driver_notification_text);
            driverAutoAcceptSwitch = (CustomFontSwitch) view.findViewById(R.id.driver_auto_accept);
            driverAutoAcceptLayout = (LinearLayout) view.findViewById(R.id.driver_auto_accept_layout);
            modelText = (TextView) view.findViewById(R.id.driver_model);
        }
    }

}
