/*
 * Edits the dashboard filter parameters held in the static act_dash_main.param: a year and month
 * range on four number pickers, two indicator spinners and an online switch. onCreate takes the
 * shared parameter object, fills the pickers from it (falling back to defaults) and preselects
 * each spinner by its stored indicator code. Spinner selections call IndexChangeParam, which
 * copies the widgets into param and resets the higher dimensions. Toolbar navigation copies the
 * widgets in once more, writes param back to act_dash_main through UpdateDataAsyncTask and closes
 * the screen.
 */
package com.seldevik.jhix;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.DTParamDash;
import com.seldevik.jhix.data.DTParamInitial;
import com.seldevik.jhix.data.Indicador;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.drawerItems.NumberPicker;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class act_dash_param extends AppCompatActivity {
    private NumberPicker NM_ano_ini;
    private NumberPicker NM_ano_fim;
    private NumberPicker NM_mes_ini;
    private NumberPicker NM_mes_fim;
    private MaterialSpinner SPIN_DC_DIMEN_1;
    private MaterialSpinner SPIN_DC_DIMEN_2;
    private DBController controller;
    /**
     * Both lists hold the indicators in the order they were added to their spinners, so a spinner
     * position is also an index into the matching list.
     */
    private ArrayList<Indicador> wIndicadorList1 = new ArrayList<>();
    private ArrayList<Indicador> wIndicadorList2 = new ArrayList<>();
    /**
     * Current selection for each spinner, read by bindParam into DC_DIMEN_1 and DC_DIMEN_2; until
     * a selection or a code match happens it stays an empty Indicador.
     */
    private Indicador wIndicador1 = new Indicador();
    private Indicador wIndicador2 = new Indicador();
    private Usuario user = new Usuario();
    private ProgressBar loading_spinner;
    private SwitchCompat SWT_ONLINE;
    private Boolean isOnLine = false;
    private View mContentView;
    /**
     * Replaced in onCreate by the act_dash_main.param reference, so writes made through this field
     * change the object the main screen holds until call_clear_param assigns a new one.
     */
    DTParamDash param = new DTParamDash();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: param must be taken before BindDatas and the spinner binders read
        // it, the widgets must be found first, and SetInitialText searches the lists the binders
        // load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dash_param);
        mContentView = findViewById(android.R.id.content).getRootView();
        controller = new DBController(getApplicationContext());
        user = controller.getUserDatabase();
        SetupToolBar();
        param = act_dash_main.param;
        initializeUI();
        BindDatas();
        BindDC_DIMEN_1();
        BindDC_DIMEN_2();
        SetInitialText();
        // The controller is only needed to read the user, whose CD_EMPRESA bindParam copies into
        // param later.
        controller.close();
    }

    private void SetupToolBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_dash_main_parameter_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Navigation saves and publishes the parameters before leaving, while the Home menu item
        // in onOptionsItemSelected only calls finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_query_data(v);
            }
        });
        changeStatusBarColor();
    }

    private void initializeUI() {
        NM_ano_ini = findViewById(R.id.NM_ano_ini);
        NM_ano_fim = findViewById(R.id.NM_ano_fim);
        NM_mes_ini = findViewById(R.id.NM_mes_ini);
        NM_mes_fim = findViewById(R.id.NM_mes_fim);
        SPIN_DC_DIMEN_1 = findViewById(R.id.SPIN_DC_DIMEN_1);
        SPIN_DC_DIMEN_2 = findViewById(R.id.SPIN_DC_DIMEN_2);
        loading_spinner = findViewById(R.id.loading_spinner);

        SWT_ONLINE = mContentView.findViewById(R.id.SWT_ONLINE);
        // CompoundButton only reports real changes, so the setChecked call below reaches this
        // listener only when the stored flag is true; otherwise isOnLine keeps its false default.
        SWT_ONLINE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isOnLine = true;
                }else{
                    isOnLine = false;
                }
                // The flag is also written to act_dash_main so the main screen sees the choice
                // without waiting for the parameter task.
                act_dash_main.isOnLine = isChecked;
            }
        });
        SWT_ONLINE.setChecked(act_dash_main.isOnLine);
    }

    /**
     * Reapplies the stored codes to both spinners by comparing CD_INDICADOR and showing its
     * DC_INDICADOR text; the loops do not break, so with duplicate codes the last match wins, and
     * with no match the spinner keeps what the binders set.
     */
    private void SetInitialText() {
        for (int i = 0; i < wIndicadorList1.size(); i++) {
            Indicador result_wIndicador1 = new Indicador();
            result_wIndicador1 = wIndicadorList1.get(i);
            if(result_wIndicador1.CD_INDICADOR.equals(param.DC_DIMEN_1)) {
                wIndicador1 = result_wIndicador1;
                SPIN_DC_DIMEN_1.setSelectedIndex(i);
                String initial_text = result_wIndicador1.DC_INDICADOR;
                SPIN_DC_DIMEN_1.setText(initial_text);
            }
        }
        for (int i = 0; i < wIndicadorList2.size(); i++) {
            Indicador result_wIndicador2 = new Indicador();
            result_wIndicador2 = wIndicadorList2.get(i);
            if(result_wIndicador2.CD_INDICADOR.equals(param.DC_DIMEN_2)) {
                wIndicador2 = result_wIndicador2;
                SPIN_DC_DIMEN_2.setSelectedIndex(i);
                String initial_text = result_wIndicador2.DC_INDICADOR;
                SPIN_DC_DIMEN_2.setText(initial_text);
            }
        }
    }

    /**
     * Sets the picker ranges from DTParamInitial and then the picker values from param, each value
     * with its own fallback.
     */
    public void BindDatas() {
        DTParamInitial initialParam = new DTParamInitial();
        try {
            initialParam = DTParamInitial.GetParamAtividadeInicial(getApplicationContext());
            NM_ano_ini.setMinValue(Integer.parseInt(initialParam.NM_ANO_INI));
            NM_ano_ini.setMaxValue(Integer.parseInt(initialParam.NM_ANO_FIM));
            NM_ano_fim.setMinValue(Integer.parseInt(initialParam.NM_ANO_INI));
            NM_ano_fim.setMaxValue(Integer.parseInt(initialParam.NM_ANO_FIM));
            NM_mes_ini.setMinValue(1);
            NM_mes_ini.setMaxValue(12);
            NM_mes_fim.setMinValue(1);
            NM_mes_fim.setMaxValue(12);
        }catch(Exception err){
            // When loading or parsing the initial ranges fails, the picker ranges stay as they
            // were and only initialParam is refilled with defaults, for use by the value fallbacks
            // below.
            DTParamInitial dtParamInitialDefault = new DTParamInitial();
            initialParam.NM_ANO_INI  = dtParamInitialDefault.NM_ANO_INI;
            initialParam.NM_ANO_FIM  = dtParamInitialDefault.NM_ANO_FIM;
            initialParam.NM_MES_INI  = dtParamInitialDefault.NM_MES_INI;
            initialParam.NM_MES_FIM  = dtParamInitialDefault.NM_MES_FIM;
        }

        try{
            // Integer.parseInt throws on null or non-numeric text, for example an empty
            // NM_ANO_INI, which sends control to the year fallback.
            NM_ano_ini.setValue(Integer.parseInt(param.NM_ANO_INI));
        }catch(Exception err){
            NM_ano_ini.setValue(Integer.parseInt(initialParam.NM_ANO_INI));
        }

        try{
            NM_ano_fim.setValue(Integer.parseInt(param.NM_ANO_FIM));
        }catch(Exception err){
            NM_ano_fim.setValue(Integer.parseInt(initialParam.NM_ANO_FIM));
        }

        try{
            NM_mes_ini.setValue(Integer.parseInt(param.NM_MES_INI));
        }catch(Exception err){
            // Months fall back to the full range, 1 for the start and 12 for the end.
            NM_mes_ini.setValue(Integer.parseInt("1"));
        }

        try{
            NM_mes_fim.setValue(Integer.parseInt(param.NM_MES_FIM));
        }catch(Exception err){
            NM_mes_fim.setValue(Integer.parseInt("12"));
        }
    }

    /**
     * Loads every indicator type for the company, builds the display list in the same order and
     * selects index 0 unless param.DC_DIMEN_1 holds a real code; "0" means no stored choice, so
     * the search is skipped.
     */
    public void BindDC_DIMEN_1() {
        try {
            wIndicadorList1 = Indicador.GetIndicadorTiposListaAll(getApplicationContext(), param.CD_EMPRESA);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < wIndicadorList1.size(); i++) {
                Indicador result_wIndicador = new Indicador();
                result_wIndicador = wIndicadorList1.get(i);
                list.add(result_wIndicador.DC_INDICADOR);
            }
            SPIN_DC_DIMEN_1.setItems(list);
            SPIN_DC_DIMEN_1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    // Looks up the indicator by spinner position, which works because the display
                    // list was built in list order.
                    wIndicador1 = wIndicadorList1.get(position);
                    IndexChangeParam(1, 1);
                }
            });
            SPIN_DC_DIMEN_1.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                }
            });
            SPIN_DC_DIMEN_1.setSelectedIndex(0);
            if(!param.DC_DIMEN_1.equals("0")) {
                for (int i = 0; i < wIndicadorList1.size(); i++) {
                    Indicador result_wIndicador1 = new Indicador();
                    result_wIndicador1 = wIndicadorList1.get(i);
                    if(result_wIndicador1.CD_INDICADOR.equals(param.DC_DIMEN_1)){
                        // wIndicador1 is only assigned here on a code match; with no match it
                        // keeps its earlier value.
                        wIndicador1 = result_wIndicador1;
                        SPIN_DC_DIMEN_1.setSelectedIndex(i);
                        String initial_text = result_wIndicador1.DC_INDICADOR;
                        SPIN_DC_DIMEN_1.setText(initial_text);
                    }
                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * Same as BindDC_DIMEN_1 but for the second spinner, whose selection change calls
     * IndexChangeParam with spinner number 2.
     */
    public void BindDC_DIMEN_2() {
        try {
            wIndicadorList2 = Indicador.GetIndicadorTiposListaAll(getApplicationContext(), param.CD_EMPRESA);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < wIndicadorList2.size(); i++) {
                Indicador result_wIndicador = new Indicador();
                result_wIndicador = wIndicadorList2.get(i);
                list.add(result_wIndicador.DC_INDICADOR);
            }
            SPIN_DC_DIMEN_2.setItems(list);
            SPIN_DC_DIMEN_2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    wIndicador2 = wIndicadorList2.get(position);
                    IndexChangeParam(1,2);
                }
            });
            SPIN_DC_DIMEN_2.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                }
            });
            // Starts on index 1 so the two dimensions default to different indicators; with fewer
            // than two items any exception raised here goes to the empty catch.
            SPIN_DC_DIMEN_2.setSelectedIndex(1);
            if(!param.DC_DIMEN_2.equals("0")) {
                for (int i = 0; i < wIndicadorList2.size(); i++) {
                    Indicador result_wIndicador2 = new Indicador();
                    result_wIndicador2 = wIndicadorList2.get(i);
                    if(result_wIndicador2.CD_INDICADOR.equals(param.DC_DIMEN_2)){
                        wIndicador2 = result_wIndicador2;
                        SPIN_DC_DIMEN_2.setSelectedIndex(i);
                        String initial_text = result_wIndicador2.DC_INDICADOR;
                        SPIN_DC_DIMEN_2.setText(initial_text);
                    }
                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * Copies the picker values and the two selected indicator codes into param and builds the date
     * strings.
     */
    public void bindParam(View v) {
        // Builds the first day of the end month without zero padding, e.g. year 2023 and month 2
        // give "2023-2-01", which the lenient parser still reads as 1 February 2023.
        String  strDataFinal = Integer.toString(NM_ano_fim.getValue()) + "-" + Integer.toString(NM_mes_fim.getValue()) + "-" + "01";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dataFinal = dateFormat.parse(strDataFinal);
            // DateUtil.getLastDateDayOfMonth turns that first-of-month date into the DT_FINAL
            // string; on a parse failure DT_FINAL becomes empty.
            strDataFinal = DateUtil.getLastDateDayOfMonth(dataFinal);
        } catch (ParseException e) {
            strDataFinal = "";
            Log.i("strDataFinal", "ParseException");
        }

        param.CD_EMPRESA = user.CD_EMPRESA;
        param.NM_ANO_INI = Integer.toString(NM_ano_ini.getValue());
        param.NM_MES_INI = Integer.toString(NM_mes_ini.getValue());
        param.NM_ANO_FIM = Integer.toString(NM_ano_fim.getValue());
        param.NM_MES_FIM = Integer.toString(NM_mes_fim.getValue());
        // The start date is always the first day of the start month, e.g. "2023-1-01".
        param.DT_INICIAL = Integer.toString(NM_ano_ini.getValue()) + "-" + Integer.toString(NM_mes_ini.getValue()) + "-" + "01";
        param.DT_FINAL = strDataFinal;
        param.DC_DIMEN_1 = wIndicador1.CD_INDICADOR;
        param.DC_DIMEN_2 = wIndicador2.CD_INDICADOR;
    }

    /**
     * Copies the current widget state into param, then for tab 1 resets the dimensions above the
     * changed spinner to "0", the value the binders treat as no choice.
     */
    public void IndexChangeParam(int index_tab, int index_spinner) {
        bindParam(SPIN_DC_DIMEN_1);
        ArrayList<String> list = new ArrayList<>();
        if(index_tab == 1) {
            switch (index_spinner) {
                // Changing spinner 1 or 2 clears dimensions 3 to 6; spinner 3 clears only 4 to 6,
                // and any other spinner number changes nothing.
                case 1:{
                    //reset
                    param.DC_DIMEN_3 = "0";
                    param.DC_DIMEN_4 = "0";
                    param.DC_DIMEN_5 = "0";
                    param.DC_DIMEN_6 = "0";
                }break;
                case 2:{
                    param.DC_DIMEN_3 = "0";
                    param.DC_DIMEN_4 = "0";
                    param.DC_DIMEN_5 = "0";
                    param.DC_DIMEN_6 = "0";
                }break;
                case 3:{
                    param.DC_DIMEN_4 = "0";
                    param.DC_DIMEN_5 = "0";
                    param.DC_DIMEN_6 = "0";
                }break;
                default:{
                }
            }
        }
    }

    public void changeStatusBarColor() {
        // From API 21 on, clearing the translucent flag and setting
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar in its own color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * The bounce animation and bindParam run inside a try whose errors are ignored, so publishing
     * and closing still happen if they fail.
     */
    public void call_query_data(View v) {
        try {
            Button_bounce.Bounce(v);
            bindParam(v);
        }catch(Exception err){
        }
        new UpdateDataAsyncTask().execute();
        onStartNewActivity(v);
        // Closes the activity through the normal back path after the task has been started.
        super.onBackPressed();
    }

    /**
     * Resets param to DTParamDash.init defaults for the user's company and rebinds every widget
     * from it.
     */
    public void call_clear_param(View v) {
        try {
            Button_bounce.Bounce(v);
            // From here on param is a new object that act_dash_main no longer holds, until
            // UpdateDataAsyncTask assigns it back.
            param = DTParamDash.init(getApplicationContext(), user.CD_EMPRESA);
            BindDatas();
            BindDC_DIMEN_1();
            BindDC_DIMEN_2();
            // The binders do not set the selected indicators when the codes are "0", so both are
            // set here from positions 0 and 1 to keep them in step with the spinners.
            SPIN_DC_DIMEN_1.setSelectedIndex(0);
            wIndicador1 = wIndicadorList1.get(0);
            SPIN_DC_DIMEN_2.setSelectedIndex(1);
            wIndicador2 = wIndicadorList2.get(1);
        }catch(Exception err){
        }
    }

    protected void onStartNewActivity(View v) {
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // finish closes the screen without calling bindParam, so only changes already copied
            // in by spinner selections are kept in the shared object.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Publishes param to act_dash_main while the loading spinner is shown, then switches the main
     * screen to page 0.
     */
    private class UpdateDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String wError = "";
            try {
                // A reference assignment with nothing to fail, so the result is the success
                // message.
                act_dash_main.param = param;
            } catch (Exception err) {
                wError = err.getMessage();
            }
            if (wError.equals("")) { wError = "Database Atualizada"; }
            return wError;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the assignment, sending the main screen to its first
            // page.
            act_dash_main.setCurrentPage(0);

            loading_spinner.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            loading_spinner.setVisibility(View.VISIBLE);
        }
    }
}
