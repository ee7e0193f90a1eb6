/*
 * Binds the driver's point records in a RecyclerView, one row per record: its description, its
 * creation date as Utility.getDateString formats it, and the signed point value. Rows are inflated
 * from list_driver_point through the given context. The list is held by reference, not copied.
 */
package com.privoFen.SiantarAplikasisiap.adapter.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the driver's point history on the driver dashboard: what the points were for, when, and
 * how many were gained or lost.
 */
public class DriverPointsAdapter extends RecyclerView.Adapter<DriverPointsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView descriptionText, dateText, pointText;

        public ViewHolder(View view) {
            super(view);

            descriptionText = (TextView) view.findViewById(R.id.point_description);
            dateText = (TextView) view.findViewById(R.id.point_date);
            pointText = (TextView) view.findViewById(R.id.point_value);
        }
    }

    private static final String TAG = DriverPointsAdapter.class.getSimpleName();

    private final Context context;

    /**
     * May be null, in which case getItemCount reports no rows and onBindViewHolder is never
     * reached.
     */
    private final ArrayList<Account.DriverPoint> driverPoints;

    public DriverPointsAdapter(Context context, ArrayList<Account.DriverPoint> driverPoints) {
        this.context = context;
        this.driverPoints = driverPoints;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, since RecyclerView
        // attaches the holder's view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_driver_point, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Account.DriverPoint driverPoint = driverPoints.get(position);

        viewHolder.descriptionText.setText(driverPoint.description);
        viewHolder.dateText.setText(Utility.getDateString(driverPoint.creation_date));
        // A gain is shown with its sign, for example "+5"; a loss already carries "-".
        viewHolder.pointText.setText(String.format(Locale.getDefault(), driverPoint.point > 0 ? "+%d" : "%d", driverPoint.point));
    }

    @Override
    public int getItemCount() {
        return driverPoints != null ? driverPoints.size() : 0;
    }
}
