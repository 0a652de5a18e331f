/*
 * Lets the user pick a time for an indicator value. The picker starts from the "HH:mm" text in the
 * given EditText, or from the current time, and shows 12- or 24-hour format according to the
 * device setting. The chosen time is written back as "HH:mm:00" both to the field and to the
 * Atividade_Indicador. setIndicador_params supplies the start text and the targets, so it must be
 * called before showing.
 */
package com.seldevik.jhix.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.utils.Utility;

import java.util.Calendar;
import java.util.StringTokenizer;

public class dialog_hora_indicador extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    String initial_time;
    Context mContext;
    private Atividade_Indicador Audit;
    EditText source_edit;


    public dialog_hora_indicador() {
    }

    public static dialog_hora_indicador newInstance(String title) {
        dialog_hora_indicador frag = new dialog_hora_indicador();

        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The field's current text is read at once as the start time; p1 must not be null.
     */
    public void setIndicador_params(Context c, Atividade_Indicador aud, EditText p1) {

        mContext=c;
        Audit=aud;
        source_edit=p1;
        initial_time=p1.getText().toString();


    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
       int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        try {

            // Only the first two colon-separated parts are read, so "08:30:00" starts the picker
            // at 8:30. A null string or one without a colon throws, and the current time is kept.
            StringTokenizer st = new StringTokenizer(initial_time, ":");
            String hora = st.nextToken();
            String min = st.nextToken();

            if (Utility.isNumeric(hora) && Utility.isNumeric(min)) {

                hour = Integer.parseInt(hora);
                minute = Integer.parseInt(min);
            }

        } catch (Exception ex) {

        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), R.style.DialogTheme, this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // carrega o indicador com a hora e minutos - adiciona :00
        String myHour=String.valueOf(hourOfDay);
        String myMin=String.valueOf(minute);

        // hourOfDay is always 0–23 whatever the display format. Padding plus the fixed seconds
        // turns hour 7 and minute 5 into "07:05:00".
        if (myHour.length()<2) myHour="0"+myHour;
        if (myMin.length()<2) myMin="0"+myMin;
        String myTime=myHour+":"+myMin +":00";

        // After recreation these fields are unset, so the chosen time is dropped.
        if (source_edit == null || Audit == null) return;
        source_edit.setText(myTime);
        Audit.setVL_AUDITADO_Texto(mContext,myTime);

    }
}
