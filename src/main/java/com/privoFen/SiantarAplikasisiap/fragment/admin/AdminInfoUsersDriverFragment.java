/*
 * Fills in the hooks of AdminInfoUsersListFragment for drivers. These are the request URL and tag,
 * the status parameter name, the keys of the suspend fields, the title, the detail activity and
 * the suspend dialog. The base class does the loading and row handling and calls these hooks; this
 * class holds no state of its own.
 */
package com.privoFen.SiantarAplikasisiap.fragment.admin;


import androidx.fragment.app.DialogFragment;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.driver.DriverDetailActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DriverSuspendDialog;

/**
 * Paged, searchable list of the app's drivers for the admin, filtered by the state chosen in the
 * parent users tab. A row opens the driver's details; its suspend button opens DriverSuspendDialog,
 * which reloads this list after a change.
 * The parent must be set through setParentFragment before the view is created.
 */
public class AdminInfoUsersDriverFragment extends AdminInfoUsersListFragment {
    private static final String TAG_LOAD_ADMIN_DRIVER_DETAIL = "load_admin_driver_detail";
    private static final String TAG_SUSPEND_DRIVER = "suspend_driver";

    private static final String TAG_DRIVER_STATUS = "driver_status";

    private static final String TAG_SUSPEND_DATE = "suspend_date";
    private static final String TAG_SUSPEND_REASON = "suspend_reason";

    /**
     * Called by the parent users tab after clearData when the state filter changes; it runs the
     * base load.
     */
    public void loadAdminDriverDetail() {
        load();
    }

    @Override
    protected String url() {
        return Utility.URL_ADMIN_VIEW_DRIVER;
    }

    @Override
    protected String requestTag() {
        return TAG_LOAD_ADMIN_DRIVER_DETAIL;
    }

    @Override
    protected String statusParam() {
        return TAG_DRIVER_STATUS;
    }

    @Override
    protected String suspendDateKey() {
        return TAG_SUSPEND_DATE;
    }

    @Override
    protected String suspendReasonKey() {
        return TAG_SUSPEND_REASON;
    }

    @Override
    protected int titleRes() {
        return R.string.admin_users_driver_title;
    }

    @Override
    protected void openSuspend(UserRow driver) {
        DriverSuspendDialog dialog = new DriverSuspendDialog();
        // The dialog gets the driver's view_uid, the row's current suspend date and reason, the
        // base class's prefManager and strReq, and this fragment.
        dialog.init(R.layout.dialog_suspend, driver.view_uid, prefManager, strReq,
                driver.suspend_date, driver.suspend_reason, this);
        dialog.show(getActivity().getSupportFragmentManager(), TAG_SUSPEND_DRIVER);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
    }

    @Override
    protected Class<?> detailActivity() {
        return DriverDetailActivity.class;
    }
}
