/*
 * Lets the user pick a date for an indicator value. The picker starts from the text already in the
 * given EditText, or from today when that text is not day/month/year. The chosen date, zero-padded
 * as dd/MM/yyyy, is written both into that field and into the Atividade_Indicador through
 * setVL_AUDITADO_Texto. setIndicador_params supplies the start text and both targets, so it must
 * be called before showing.
 */
package com.seldevik.jhix.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.utils.Utility;

import java.util.Calendar;
import java.util.StringTokenizer;

public class dialog_data_indicador extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    String initial_date;
    Context mContext;
    private Atividade_Indicador Audit;
    EditText source_edit;

    public dialog_data_indicador() {
    }

    public static dialog_data_indicador newInstance(String title) {
        dialog_data_indicador frag = new dialog_data_indicador();

        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The field's text is read now, so later edits to the field do not move the picker's start
     * date. p1 must not be null.
     */
    public void setIndicador_params(Context c, Atividade_Indicador aud, EditText p1) {

        mContext=c;
        Audit=aud;
        source_edit=p1;
        initial_date=p1.getText().toString();


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        try {

            // A null initial_date (parameters never set) or a string with fewer than three parts
            // throws, and today's date is kept.
            StringTokenizer st = new StringTokenizer(initial_date, "/");

            String dia = st.nextToken();
            String mes = st.nextToken();
            String ano = st.nextToken();

            if (Utility.isNumeric(dia) && Utility.isNumeric(mes) && Utility.isNumeric(ano)) {

                year =Integer.parseInt(ano);
                // Months count from 0 in Calendar, so "12" becomes index 11.
                month = Integer.parseInt(mes) -1;
                day = Integer.parseInt(dia);


            }

        } catch (Exception ex) {

        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        String myDay=String.valueOf(dayOfMonth);
        // The 0-based picker month is turned back into 1–12 and padded to two digits, so month
        // index 8 gives "09".
        String myMonth=String.valueOf(monthOfYear+1);
        String myYear=String.valueOf(year);

        if (myDay.length()<2) myDay="0"+myDay;
        if (myMonth.length()<2) myMonth="0"+myMonth;

        String myDate=myDay+"/"+myMonth+"/"+myYear;
        // The field and the indicator always receive the same string.
        // After recreation the targets are not set again, so there is nothing to write to.
        if (source_edit == null || Audit == null || mContext == null) return;
        source_edit.setText(myDate);

        Audit.setVL_AUDITADO_Texto(mContext,myDate);

    }
}
