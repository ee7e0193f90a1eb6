package com.privoFen.SiantarAplikasisiap.fragment.item;

/**
 * Blog items are shown by the web item view: ItemViewWebFragment already loads the item's HTML
 * (type 7) or URL content and tags its log lines with this class's name, so the blog view is that
 * fragment under the blog name.
 */
public class ItemViewBlogFragment extends ItemViewWebFragment {
}
