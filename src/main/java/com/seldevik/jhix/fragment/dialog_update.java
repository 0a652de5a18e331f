/*
 * A dialog with actions for an update prompt: open the Play Store, stop the app, or open the
 * system date settings. newInstance stores a title argument and init supplies the context;
 * onViewCreated calls initializeUI, which finds the views and wires one click handler per control.
 * The store and stop actions run only while a network connection is present, and the date-settings
 * action always runs.
 */
package com.seldevik.jhix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;

import java.text.SimpleDateFormat;

public class dialog_update extends DialogFragment {

    Button BTN_ATUALIZAR;
    Button BTN_ENCERRAR;
    ImageView btnClose;

    TextView txt_update2_date, txt_update4_date;
    TextView txt_update1,
             txt_update2,
             txt_update3,
             txt_update4,
             txt_update5,
             open_store,
             open_setting;

    Context ctx;
    public SimpleDateFormat DateFormat = new SimpleDateFormat(" dd/MM/yyyy hh:mm:ss");

    /**
     * Sets the ctx that every handler uses. A dialog that the system recreates is not given one,
     * and takes its activity instead.
     */
    public void init(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The title is stored in the arguments; initializeUI does not read it.
     */
    public static dialog_update newInstance(String title) {
        dialog_update frag = new dialog_update();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tapping outside closes the dialog.
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.dialog_update, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeUI(view);
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    private void initializeUI(View view) {
        if (ctx == null) ctx = requireActivity();

        btnClose = (ImageView) view.findViewById(R.id.btnClose);
        txt_update1 = (TextView) view.findViewById(R.id.txt_update1);
        txt_update2 = (TextView) view.findViewById(R.id.txt_update2);
        txt_update3 = (TextView) view.findViewById(R.id.txt_update3);
        txt_update4 = (TextView) view.findViewById(R.id.txt_update4);
        txt_update5 = (TextView) view.findViewById(R.id.txt_update5);
        txt_update2_date = (TextView) view.findViewById(R.id.txt_update2_date);
        txt_update4_date = (TextView) view.findViewById(R.id.txt_update4_date);
        open_store = (TextView) view.findViewById(R.id.open_store);
        open_setting = (TextView) view.findViewById(R.id.open_setting);
        BTN_ATUALIZAR = (Button) view.findViewById(R.id.BTN_ATUALIZAR);
        BTN_ENCERRAR = (Button) view.findViewById(R.id.BTN_ENCERRAR);

        btnClose.setOnClickListener(v -> {
            dismiss();
        });

        // Every action button first plays the bounce animation. When offline, this one returns
        // silently with no message.
        BTN_ATUALIZAR.setOnClickListener((View v) -> {
            Button_bounce.Bounce(v);
            if (!SystemUtils.isConnected(ctx)) return;
            Utility.openPlayStore(ctx);
        });

        BTN_ENCERRAR.setOnClickListener((View v) -> {
            Button_bounce.Bounce(v);
            // Stopping the app is also gated on connectivity, so an offline tap does nothing
            // beyond the bounce.
            if (!SystemUtils.isConnected(ctx)) return;
            Utility.stopApp();
        });

        open_store.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            // This does the same as BTN_ATUALIZAR, on a text link.
            if (!SystemUtils.isConnected(ctx)) return;
            Utility.openPlayStore(ctx);
        });

        open_setting.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            // Unlike the other actions, opening the date settings is not gated on connectivity.
            Utility.openSystemDateSetting(ctx);
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Clears the target before saving, and no fields are saved, so a recreated dialog gets its
        // context from initializeUI.
        setTargetFragment(null, -1);
    }

    /**
     * A callback that receives an Atividade when the update dialog finishes.
     */
    public interface dialog_updateListener {
        void onFinishdialog_update(Atividade atividade);
    }
}
