/*
 * Adapter that shows each DMAggregated_value as a bar scaled against the largest VALUE in the
 * list, with the raw VALUE as text. The maximum is computed once in the constructor and then used
 * by every getView call. Rows animate by scroll direction, and the progress bar carries the
 * position tag that onClick reads.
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
import com.seldevik.jhix.utils.TextProgressBarNoPercent;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class LstAggregatedValueAdapterNoPercent extends ArrayAdapter<DMAggregated_value> implements View.OnClickListener{

    private ArrayList<DMAggregated_value> dataSet;
    Context mContext;
    /**
     * Largest VALUE seen at construction, starting from 0.0; items added to the list later are not
     * counted.
     */
    Double max_value=0.0;

    private int lastPosition = -1;

    private static class ViewHolder {
        TextProgressBarNoPercent progress_limit;
        TextView txt_name;
    }

    /**
     * Every VALUE must parse as a double, or the constructor throws NumberFormatException.
     */
    public LstAggregatedValueAdapterNoPercent(ArrayList<DMAggregated_value> data, Context context) {
        super(context, R.layout.row_progressbar, data);
        this.dataSet = data;
        this.mContext=context;
        for (int i=0;i<data.size();i++)
        {
            Double _value=Double.parseDouble(data.get(i).VALUE);
            if (_value>max_value)
                max_value=_value;
        }
    }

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
     * Inflates row_progressbar_no_percent on every call instead of reusing convertView.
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
        convertView = inflater.inflate(R.layout.row_progressbar_no_percent, parent, false);
        viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        viewHolder.progress_limit = (TextProgressBarNoPercent) convertView.findViewById(R.id.progress_limit);
        result=convertView;

        convertView.setTag(viewHolder);

        viewHolder.txt_name.setText(item.LABEL);
        // This raw progress is replaced further down by the value scaled to max_value.
        int percent=Double.valueOf(Double.parseDouble(item.VALUE)).intValue();
        viewHolder.progress_limit.setProgress(percent);

        result.startAnimation(AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top));
        lastPosition = position;

        viewHolder.txt_name.setText(item.LABEL);
        // Scales against the maximum: with values 50 and 200, max_value is 200, so the bars show
        // 25 and 100, and the text still shows "50" and "200".
        int progress=calcPercent(max_value, Double.parseDouble(item.VALUE)).intValue();
        viewHolder.progress_limit.setText(item.VALUE);
        viewHolder.progress_limit.setProgress(progress);
        viewHolder.progress_limit.setTag(position);

        // Return the completed view to render on screen
        return convertView;
    }

    private Double calcPercent(Double total, Double amount)
    {
        return amount*100/total;
    }
}
