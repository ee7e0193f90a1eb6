/*
 * Overrides only init, getUrl and putParams of its parent, so the empty, connection and login
 * checks, the button locking and the RESULT_OK finish all behave as they do for a new discussion.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.Map;

/**
 * Writes a reply to one discussion of an item: the item's view uid comes in
 * EXTRA_SELECTED_LIST_VIEW_ID and the discussion's in EXTRA_SELECTED_DISCSUSSION_VIEW_ID. Sending
 * works as for a new discussion, to the reply address.
 */
public class ItemDiscussionChildAddFragment extends ItemDiscussionAddFragment {

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_DISCUSSION_VIEW_UID = "discussion_view_uid";

    private String discussion_view_uid;

    @Override
    protected void init() {
        super.init();
        // Read after super.init has set prefManager, view_uid and the send listener; the title set
        // there is replaced on the next line.
        discussion_view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_DISCSUSSION_VIEW_ID);
        viewHolder.toolbarText.setText(getString(R.string.item_discussion_reply_title));
    }

    @Override
    protected String getUrl() {
        return Utility.URL_ITEM_DISCUSSION_CHILD_ADD;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // Replaces the parent's putParams entirely, so view_uid is put again here next to the
        // discussion key.
        params.put(TAG_VIEW_UID, view_uid);
        params.put(TAG_DISCUSSION_VIEW_UID, discussion_view_uid);
    }
}
