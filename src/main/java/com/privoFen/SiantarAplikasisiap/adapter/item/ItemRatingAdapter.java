/*
 * Draws a rating breakdown as one row per entry in the int array, each with a label from a string
 * resource carrying a star number, the raw count, and a bar whose width is scaled against max. Row
 * 0 is labelled 5, row 1 is labelled 4, and so on, so the array is read highest star first.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

public class ItemRatingAdapter extends ArrayAdapter<Integer> {

    public static class ViewHolder {

        public final TextView nameText, numText;

        public final View line;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.rating_name);
            numText = (TextView) view.findViewById(R.id.rating_num);

            line = view.findViewById(R.id.rating_line);
        }
    }

    private final Context context;

    /**
     * Counts per star level, read by row position: index 0 is shown as 5 stars, index 1 as 4.
     */
    private final int[] rating;

    /**
     * max is the count that fills a whole bar; resource is the row layout to inflate.
     */
    private final int max, resource;

    public ItemRatingAdapter(Context context, int resource, int[] rating, int max) {
        super(context, resource);

        this.context = context;
        this.resource = resource;
        this.rating = rating;
        this.max = max;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Check If View Exist, If Doesn't Create New One
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(resource, parent, false);
        }

        // Create View
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        //Set Data
        int num = rating[position];

        //Set Name, rows go from 5 stars down
        String name = String.format(context.getString(R.string.item_review_rating_name), 5 - position);
        // The star number is 5 - position, so position 2 is labelled 3.
        holder.nameText.setText(name);

        //Set Quantity
        holder.numText.setText(String.valueOf(num));

        //Set Width Rating Line
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.item_review_rating_line_width);
        // The count is divided in float and the result truncated, so with a 200px bar, num 3 and
        // max 12 the width is 50px, and num equal to max fills the full bar.
        int w = (int) (width * ((float) num / this.max));

        // Width is set on the existing LayoutParams on every bind, so a recycled row always gets
        // the width of its current count.
        holder.line.getLayoutParams().width = w;

        //Change Background Line
        Utility.changeBackgroundColor(getContext(), holder.line);

        return view;
    }

    @Override
    public int getCount() {
        return this.rating.length;
    }
}
