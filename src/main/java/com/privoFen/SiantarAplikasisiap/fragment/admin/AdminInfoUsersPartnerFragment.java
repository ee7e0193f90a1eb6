/*
 * Partner version of the admin users list: it fills in the partner endpoint, the state parameter
 * name, the partner suspension keys and the title string. Rows open PartnerDetailActivity, and the
 * suspend button builds a PartnerSuspendDialog that receives the row's uid and current suspension
 * along with this fragment.
 */
package com.privoFen.SiantarAplikasisiap.fragment.admin;

import androidx.fragment.app.DialogFragment;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.partner.PartnerDetailActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.widget.dialog.PartnerSuspendDialog;

/**
 * Paged, searchable list of the app's partners for the admin, filtered by the state chosen in the
 * parent users tab. A row opens the partner's details; its suspend button opens PartnerSuspendDialog,
 * which reloads this list after a change.
 * The parent must be set through setParentFragment before the view is created.
 */
public class AdminInfoUsersPartnerFragment extends AdminInfoUsersListFragment {
    /**
     * The request tag that is also named in the log lines.
     */
    private static final String TAG_LOAD_ADMIN_PARTNER_DETAIL = "load_admin_partner_detail";
    private static final String TAG_SUSPEND_PARTNER = "suspend_partner";

    private static final String TAG_PARTNER_STATUS = "partner_status";

    /**
     * The partner-specific response keys, which UserRow uses to read the suspension date and
     * reason.
     */
    private static final String TAG_PARTNER_SUSPEND_DATE = "partner_suspend_date";
    private static final String TAG_PARTNER_SUSPEND_REASON = "partner_suspend_reason";

    /**
     * A public entry point for a reload; it goes through load, so the connectivity and login
     * checks still apply and rows are appended unless clearData ran first.
     */
    public void loadAdminPartnerDetail() {
        load();
    }

    @Override
    protected String url() {
        return Utility.URL_ADMIN_VIEW_PARTNER;
    }

    @Override
    protected String requestTag() {
        return TAG_LOAD_ADMIN_PARTNER_DETAIL;
    }

    @Override
    protected String statusParam() {
        return TAG_PARTNER_STATUS;
    }

    @Override
    protected String suspendDateKey() {
        return TAG_PARTNER_SUSPEND_DATE;
    }

    @Override
    protected String suspendReasonKey() {
        return TAG_PARTNER_SUSPEND_REASON;
    }

    @Override
    protected int titleRes() {
        return R.string.admin_users_partner_title;
    }

    @Override
    protected void openSuspend(UserRow partner) {
        PartnerSuspendDialog dialog = new PartnerSuspendDialog();
        dialog.init(R.layout.dialog_suspend, partner.view_uid, prefManager, strReq,
                partner.suspend_date, partner.suspend_reason, this);
        dialog.show(getActivity().getSupportFragmentManager(), TAG_SUSPEND_PARTNER);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
    }

    @Override
    protected Class<?> detailActivity() {
        return PartnerDetailActivity.class;
    }
}
