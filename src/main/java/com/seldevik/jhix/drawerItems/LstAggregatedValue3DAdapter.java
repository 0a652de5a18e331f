/*
 * Adapter that shows each DMAggregated_value_3D as a label and a three-part progress bar. getView
 * turns the ALTO, MEDIO and BAIXO strings into percentages of their sum and animates each row by
 * scroll direction. It tags the progress bar with the row position, which onClick reads to find
 * the item whose LABEL it shows in a Snackbar.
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
import com.seldevik.jhix.data.DMAggregated_value_3D;
import com.seldevik.jhix.utils.TextProgressBar3;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class LstAggregatedValue3DAdapter extends ArrayAdapter<DMAggregated_value_3D> implements View.OnClickListener{

    private ArrayList<DMAggregated_value_3D> dataSet;
    Context mContext;

    /**
     * Position of the last row built; getView compares against it to choose the animation.
     */
    private int lastPosition = -1;

    private static class ViewHolder {
        TextProgressBar3 progress_limit;
        TextView txt_name;
    }

    public LstAggregatedValue3DAdapter(ArrayList<DMAggregated_value_3D> data, Context context) {
        super(context, R.layout.row_progressbar_third, data);
        this.dataSet = data;
        this.mContext=context;
    }

    /**
     * Reads the position from the tag that getView puts on the progress bar. Only clicks on
     * progress_limit show the Snackbar.
     */
    @Override
    public void onClick(View v) {
        int position=(Integer) v.getTag();
        Object object= getItem(position);
        DMAggregated_value_3D item=(DMAggregated_value_3D)object;
        switch (v.getId())
        {
           case R.id.progress_limit:
               Snackbar.make(v, "Nome Completo: " + item.LABEL, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * A fresh row is inflated on every call, so convertView is never reused. Each share is
     * truncated to int: ALTO=2, MEDIO=1, BAIXO=1 gives a total of 4 and values 50, 25, 25, while
     * 1, 1, 1 gives 33 each.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DMAggregated_value_3D item = getItem(position);
        // A new row view is always inflated
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;
        viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.row_progressbar_third, parent, false);
        viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        viewHolder.progress_limit = (TextProgressBar3) convertView.findViewById(R.id.progress_limit);
        result=convertView;
        convertView.setTag(viewHolder);

        viewHolder.txt_name.setText(item.LABEL);
        Double sumTotal=calcTotal(item.ALTO, item.MEDIO, item.BAIXO);
        Double progressAlto=calcPercent(sumTotal, Double.parseDouble(item.ALTO));
        Double progressMedio=calcPercent(sumTotal, Double.parseDouble(item.MEDIO));
        Double progressBaixo=calcPercent(sumTotal, Double.parseDouble(item.BAIXO));

        int progresAlto_int = progressAlto.intValue();
        int progresMedio_int = progressMedio.intValue();
        int progresBaixo_int = progressBaixo.intValue();

        viewHolder.progress_limit.setValue1(progresAlto_int);
        viewHolder.progress_limit.setValue2(progresMedio_int);
        viewHolder.progress_limit.setValue3(progresBaixo_int);


        // up_from_bottom plays when the position grows past lastPosition, as when scrolling down;
        // otherwise down_from_top plays.
        result.startAnimation(AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top));
        lastPosition = position;

        viewHolder.progress_limit.setTag(position);
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Each argument must parse as a double, or parseDouble throws NumberFormatException.
     */
    private Double calcTotal (String _alto, String _medio, String _baixo)
    {
        Double alto=Double.parseDouble(_alto);
        Double medio=Double.parseDouble(_medio);
        Double baixo=Double.parseDouble(_baixo);
        Double total=alto+medio+baixo;
        return total;
    }

    private Double calcPercent(Double total, Double amount)
    {
        return amount*100/total;
    }

}
