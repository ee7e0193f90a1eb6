package com.privoFen.SiantarAplikasisiap.adapter.ordersell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.util.ArrayList;

/**
 * ListView adapter for the courier tracking of a sold order, as the seller sees it, one row per step in the order the
 * server sends them: date, location and what happened.
 */
public class OrderSellTracksAdapter extends ArrayAdapter<Order.Track> {

    private static final String TAG = OrderSellTracksAdapter.class.getSimpleName();

    private final int resource;
    private final ArrayList<Order.Track> tracks;

    public OrderSellTracksAdapter(Context ctx, int res, ArrayList<Order.Track> objects) {
        super(ctx, res);
        resource = res;
        tracks = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order.Track track = tracks.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        viewHolder.dateText.setText(track.date);
        viewHolder.locationText.setText(track.location);
        viewHolder.descriptionText.setText(track.description);

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list (no track parsed) shows no rows.
        return tracks != null ? tracks.size() : 0;
    }

    public static class ViewHolder {
        public final TextView dateText;
        public final TextView locationText;
        public final TextView descriptionText;

        public ViewHolder(View view) {
            dateText = (TextView) view.findViewById(R.id.track_date);
            locationText = (TextView) view.findViewById(R.id.track_location);
            descriptionText = (TextView) view.findViewById(R.id.track_description);
        }
    }
}
