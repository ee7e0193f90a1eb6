/*
 * Reuses the web item view's layout and then, when the host activity has an item, hides its
 * loading overlay and renders the item's content as HTML in the inherited WebView rather than
 * loading a page.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

/**
 * Blog items are shown by the web item view (ItemViewWebFragment tags its log lines with this
 * class's name), set up the same way; a blog's content is the article's HTML rather than an
 * address, so it is shown as a page of its own.
 */
public class ItemViewBlogFragment extends ItemViewWebFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Outside ItemViewActivity, or when it has no item, the parent's view is returned as the
        // parent built it.
        if (getActivity() instanceof ItemViewActivity && ((ItemViewActivity) getActivity()).getItem() != null) {
            Item item = ((ItemViewActivity) getActivity()).getItem();
            // Relies on the parent having stored its ViewHolder as the root view's tag; without
            // that tag this cast fails.
            ViewHolder viewHolder = (ViewHolder) rootView.getTag();
            viewHolder.loadingLayout.setVisibility(View.GONE);
            Utility.showWebViewHTML(getString(R.string.app_view_uid), getContext(), new PrefManager(getContext()),
                    null, item.content, viewHolder.webView);
        }
        return rootView;
    }
}
