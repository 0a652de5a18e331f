/*
 * Shows a progress dialog while a background AsyncTask migrates local data to a target version
 * through DBIntegration.migrate_to, then reports the result and notifies the hosting activity.
 * Before showing, the caller supplies the context with setDIALOG_PARAM and the target with
 * set_migrate_to_version. setupComponents starts the task once the view exists. The target version
 * is kept across recreation through the saved state, and destroying the view cancels the task.
 */
package com.seldevik.jhix.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.utils.StatusCode;

public class dialog_ativ_update extends DialogFragment {

    /**
     * Target version of the migration. It stays 0.0 until set_migrate_to_version receives a
     * non-null value, and is restored from "version_to" after recreation.
     */
    private Double VERSION_TO=0.0;

    private TextView DC_INFORME1;
    private TextView DC_INFORME2;
    private Button BTN_PARAR;
    private Button BTN_RETORNA;
    private String Title;


    ProgressBar PROGRESS1;
    ProgressBar PROGRESS2;
    UpdateDataAsyncTask1 TASK;




    Context mContext;

    public dialog_ativ_update() {
    }

    public static dialog_ativ_update newInstance(String title) {
        dialog_ativ_update frag = new dialog_ativ_update();

        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.dialog_ativ_update, container);

    }

    @Override
    public void onViewCreated(View view, @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the caller's context is gone, so the fragment's own context is used.
        // The version comes back from the bundle, falling back to the current value.
        if (savedInstanceState != null) {
            VERSION_TO = savedInstanceState.getDouble("version_to", VERSION_TO);
            mContext = getContext();
        }
        setupComponents(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the version is saved; Title is not, so the title is null after recreation.
        outState.putDouble("version_to", VERSION_TO);
    }

    @Override
    public void onDestroyView() {
        // TASK is null if the view is torn down before setupComponents has run.
        if (TASK != null) TASK.cancel(true);
        super.onDestroyView();
    }

    public void set_title(String title) {
        this.Title = title;

    }
    /**
     * A null argument is ignored and the previous target is kept (0.0 by default).
     */
    public void set_migrate_to_version(Double version){
        if (version != null) this.VERSION_TO=version;

    }
    public void setDIALOG_PARAM(Context c) {

        mContext=c;


    }

    private void setupComponents(View v) {

        this.DC_INFORME1=(TextView)v.findViewById(R.id.DC_INFORME1);
        this.DC_INFORME2=(TextView)v.findViewById(R.id.DC_INFORME2);

        this.PROGRESS1=(ProgressBar)v.findViewById(R.id.PROGRESS1);
        this.PROGRESS2=(ProgressBar)v.findViewById(R.id.PROGRESS2);
        this.BTN_PARAR=(Button)v.findViewById(R.id.BTN_PARAR);
        this.BTN_RETORNA=(Button)v.findViewById(R.id.BTN_RETORNA);

        // The title comes only from set_title; the "title" argument from newInstance is not read
        // here.
        getDialog().setTitle(Title);

        DC_INFORME1.setText("Migrando para a versão:"+this.VERSION_TO.toString());
        DC_INFORME2.setText("Sincronizando...");

        PROGRESS1.setVisibility(View.VISIBLE);
        PROGRESS2.setVisibility(View.VISIBLE);



        BTN_PARAR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // parar ... cancelar

                TASK.cancel(true);
                dismiss();

            }
        });

        BTN_RETORNA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // parar ... cancelar

                TASK.cancel(true);
                dismiss();

            }
        });

        // Every view creation starts a new run, so a recreated dialog migrates again to the
        // restored version.
        TASK=new UpdateDataAsyncTask1();
        TASK.execute();



    }


    public class UpdateDataAsyncTask1 extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();

            DC_INFORME1.setText("Migrando para a versão:"+VERSION_TO.toString());
            DC_INFORME2.setText("Sincronizando...");

            PROGRESS1.setVisibility(View.VISIBLE);
            PROGRESS2.setVisibility(View.VISIBLE);


        }

        /**
         * Makes a single migrate_to call. A non-zero code is logged together with its message and
         * returned as a string; "0" means success.
         */
        protected String doInBackground(Void... voids) {


            StatusCode st_aux=new StatusCode();


            DBIntegration db=new DBIntegration();
            StatusCode st=db.migrate_to(mContext,VERSION_TO);

            if (!(st.CODE == 0)) {
                Log.i("status",Integer.toString( st.CODE));
                Log.i("MESSAGE",st.MESSAGE);

                return Integer.toString(st.CODE);

            }


            return Integer.toString(st.CODE);

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On success the dialog closes at once; on failure it stays open with the error text.
            if (result.equals("0")) {
                DC_INFORME1.setText("Migração...OK");
                DC_INFORME2.setText("Sincronização...OK");
                PROGRESS1.setVisibility(View.INVISIBLE);
                PROGRESS2.setVisibility(View.INVISIBLE);
               dialog_ativ_update.this.dismiss();

            } else {

                DC_INFORME1.setText("Falha de Migração.");
                DC_INFORME2.setText("Verifique a Conexão ou tente mais tarde.");


            }

            PROGRESS1.setVisibility(View.INVISIBLE);
            PROGRESS2.setVisibility(View.INVISIBLE);

            // Called after every run, whether it succeeded or failed.
            sendBackResult();



        }
    }

    public interface dialog_ativ_updateListener {
        void onFinishdialog_ativ_update();
    }

    public void sendBackResult() {
        // The hosting activity must implement dialog_ativ_updateListener
        dialog_ativ_updateListener listener = (dialog_ativ_updateListener) getActivity();

        listener.onFinishdialog_ativ_update();


    }

}
