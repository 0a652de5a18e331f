/*
 * Shows a date picker preset from the day/month/year string passed to Init, or from today's date
 * when that string can't be read. The chosen date is returned as a zero-padded "dd/MM/yyyy"
 * string. The result goes to the target fragment through dialog_dataListener; if no target
 * implementing it is set, the date is dropped and the dialog still closes.
 */
package com.seldevik.jhix.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.utils.Utility;

import java.util.Calendar;
import java.util.StringTokenizer;

public class dialog_data extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    String initial_date;
    Context ctx;

    public dialog_data() {
    }

    public static dialog_data newInstance(String title) {
        dialog_data frag = new dialog_data();

        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }
    /**
     * Call before showing; date is expected as day, month and year separated by slashes.
     */
    public void Init(Context c, String date) {
        ctx=c;
        initial_date=date;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        try {

            // A null string or one with fewer than three parts throws, and the empty catch keeps
            // today's values. Non-numeric parts also keep today's date.
            StringTokenizer st = new StringTokenizer(initial_date, "/");

            String dia = st.nextToken();
            String mes = st.nextToken();
            String ano = st.nextToken();

            if (Utility.isNumeric(dia) && Utility.isNumeric(mes) && Utility.isNumeric(ano)) {

                year =Integer.parseInt(ano);
                // Calendar months count from 0, so "03" becomes month index 2.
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
        // The picker reports months from 0, so 1 is added back. Day and month are padded to two
        // digits, so day 5 with month index 0 gives "05/01/" followed by the year.
        String myMonth=String.valueOf(monthOfYear+1);
        String myYear=String.valueOf(year);

        if (myDay.length()<2) myDay="0"+myDay;
        if (myMonth.length()<2) myMonth="0"+myMonth;

        String myDate=myDay+"/"+myMonth+"/"+myYear;

        myDismiss(myDate);

    }

    /**
     * A missing target, or one that does not implement dialog_dataListener, makes the callback
     * throw. The exception is printed and the dialog still closes.
     */
    public void myDismiss(String Date) {
        try {
            dialog_dataListener activity = (dialog_dataListener) getTargetFragment();
            activity.onFinishdialog_data(Date);
        } catch (Exception ex) {ex.printStackTrace();}
        dismiss();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

    }
    public interface dialog_dataListener {
        void onFinishdialog_data(String date);
    }
}
