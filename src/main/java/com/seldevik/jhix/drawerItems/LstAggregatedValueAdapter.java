/*
 * Adapter that shows each DMAggregated_value as a label and a TextProgressBar. VALUE is used
 * directly as the progress amount, and rows slide in by scroll direction. The progress bar is
 * tagged with its row position for onClick.
 */
package com.seldevik.jhix.drawerItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.DMAggregated_value;
import com.seldevik.jhix.data.DMAggregated_value_3D;
import com.seldevik.jhix.utils.TextProgressBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class LstAggregatedValueAdapter extends ArrayAdapter<DMAggregated_value> implements View.OnClickListener{

    private ArrayList<DMAggregated_value> dataSet;
    Context mContext;

    private int lastPosition = -1;

    private static class ViewHolder {
        TextProgressBar progress_limit;
        TextView txt_name;
    }

    public LstAggregatedValueAdapter(ArrayList<DMAggregated_value> data, Context context) {
        super(context, R.layout.row_progressbar, data);
        this.dataSet = data;
        this.mContext=context;
    }

    /**
     * The position comes from the tag that getView sets on the progress bar. The Snackbar shows
     * only for the progress_limit id.
     */
    @Override
    public void onClick(View v) {
        int position=(Integer) v.getTag();
        Object object= getItem(position);
        DMAggregated_value_3D item=(DMAggregated_value_3D)object;
        switch (v.getId())
        {
            case R.id.progress_limit:
                Snackbar.make(v, "Série: " + item.LABEL, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Inflates a new row on every call. VALUE is parsed as a double and truncated, so "72.9" gives
     * progress 72, and a non-numeric VALUE throws NumberFormatException.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        DMAggregated_value item = getItem(position);
        // A new row view is always inflated
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.row_progressbar, parent, false);
        viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        viewHolder.progress_limit = (TextProgressBar) convertView.findViewById(R.id.progress_limit);
        result=convertView;

        convertView.setTag(viewHolder);

        viewHolder.txt_name.setText(item.LABEL);
        int percent=Double.valueOf(Double.parseDouble(item.VALUE)).intValue();
        viewHolder.progress_limit.setProgress(percent);

        // up_from_bottom plays when the position passes lastPosition, otherwise down_from_top.
        result.startAnimation(AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top));
        lastPosition = position;

        viewHolder.txt_name.setText(item.LABEL);
        int progress=Double.valueOf(Double.parseDouble(item.VALUE)).intValue();
        viewHolder.progress_limit.setProgress(progress);
        viewHolder.progress_limit.setTag(position);

        // Return the completed view to render on screen
        return convertView;
    }
}
