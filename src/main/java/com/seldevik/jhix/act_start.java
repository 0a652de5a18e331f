/*
 * Launch screen that decides where the app starts. onCreate compares the database version stored
 * in settings with the versionDB resource and creates the database when none is recorded. It then
 * requires a stored user with non-zero user and company codes; without one it shows frag_start in
 * place and stops. Otherwise it runs a background migration, handles a push message in the
 * background, or goes straight to act_ativi_main, and each of these paths finishes this activity.
 * The migration and direct paths also schedule the UpdateScheduler job through startUpdater, and a
 * local broadcast can close the app at any time.
 */
package com.seldevik.jhix;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.fragment.frag_start;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.seldevik.jhix.utils.NotificationUtil;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.UpdateScheduler;
import com.seldevik.jhix.utils.Utility;

import java.text.SimpleDateFormat;

public class act_start extends AppCompatActivity {

    HandlerDBMigrationAsyncTask TASKHHandlerDBMigrationAsyncTask;

    public Usuario wUsuario;

    public boolean isNotUserInDB = false;
    public boolean isMessageReceived = false;

    public String click_action = "";

    /**
     * These are parsed from the VERSION_DB setting and the versionDB resource, and stay 0 when
     * missing or non-numeric. An installed version of 0 means no database is recorded.
     */
    private float versiondb = 0F;

    private float newversionDB = 0F;

    /**
     * This is set only when the installed version is positive and lower than the resource version.
     */
    private boolean mustMigrateDB = false;

    public SimpleDateFormat DateFormat = new SimpleDateFormat(" dd/MM/yyyy");

    /**
     * Registered in onCreate for the com.seldevik.jhix.didKillUser local broadcast; it closes the
     * activities of this task affinity and then calls Utility.stopApp.
     */
    public BroadcastReceiver ondidKillUser = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishAffinity();
            Utility.stopApp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // permitAll lifts StrictMode checks for this thread, so disk and network calls that later
        // code makes on the main thread are not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);

        changeStatusBarColor();

        setContentView(R.layout.act_start);

        try {
            LocalBroadcastManager.getInstance( getApplicationContext() ).registerReceiver(ondidKillUser,new IntentFilter("com.seldevik.jhix.didKillUser"));
        } catch (Exception e) {
        }

        DBController dbcontroller = new DBController(getApplicationContext());

        String NewversionDB = "0.0";
        String Sversiondb = "0.0";

        try {
            NewversionDB = getResources().getString(R.string.versionDB);

            // a versao instalada so e lida quando a versao do recurso esta disponivel
            try {
                Sversiondb = Setting.getItemByLabel( getApplicationContext() ,"VERSION_DB");
            } catch (Exception e) {
                Sversiondb = "0.0";
            }
        } catch (Exception e) {
            NewversionDB = "0.0";
        }

        // Example: installed "1.0" and resource "1.2" give 1.0 < 1.2, so mustMigrateDB becomes
        // true. Installed "1.2" with resource "1.2" migrates nothing. Installed "0.0", or a
        // non-numeric value, leaves versiondb at 0 and takes the create branch.
        try {
            if (Utility.isNumeric(Sversiondb)) {
                versiondb = Float.parseFloat(Sversiondb);
            }

            if (Utility.isNumeric(NewversionDB)) {
                newversionDB = Float.parseFloat(NewversionDB);
            }

            if (versiondb > (float)0.0) {
                if ( versiondb < newversionDB) {
                    mustMigrateDB = true;
                }
            } else {
                //cria db
                try {
                    // Opening the writable database lets DBController build its tables, then the
                    // user row is cleared and default settings are written. isNotUserInDB is set
                    // even if these steps throw.
                    dbcontroller.getWritableDatabase();
                    dbcontroller.clearUsuario();

                    Setting.setDefault( getApplicationContext() );
                } catch (Exception e) {
                }

                isNotUserInDB = true;
            }

        } catch (Exception e) {
            isNotUserInDB = true;
        }

        try {
            // A user counts as missing when its code is empty or "0", when its company code is
            // "0", or when loading throws, for example on a null CD_EMPRESA.
            wUsuario = Usuario.GetUsuarioAppDB(this);

            if (TextUtils.isEmpty(wUsuario.COD_USUARIO)) {
                isNotUserInDB = true;
            }else {
                if (wUsuario.COD_USUARIO.equals("0")) {
                    isNotUserInDB = true;
                }
            }

            if (wUsuario.CD_EMPRESA.equals("0")) {
                isNotUserInDB = true;
            }

        } catch (Exception e) {
            isNotUserInDB = true;
        }

        dbcontroller.close();

        if (isNotUserInDB) {
            // The return skips all routing below, so this activity stays open showing frag_start.
            gotoLogin();

            return;
        }

        try {

            if (getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();

                if (extras != null) {

                    // A google.message_id extra marks a launch from a Firebase Cloud Messaging
                    // notification. A missing click_action becomes "doWork".
                    String messageID = extras.getString("google.message_id");

                    click_action = extras.getString("click_action");

                    if (click_action == null) {
                        click_action = "doWork";
                    }

                    if (messageID != null) {
                        isMessageReceived = true;
                    }

                }
            }
        } catch (Exception e) {
        }

        // Migration takes priority: when a message arrives and a migration is also pending, the
        // message is not handled on this launch.
        if (!isMessageReceived || mustMigrateDB) {
            if (mustMigrateDB) {
                TASKHHandlerDBMigrationAsyncTask = new HandlerDBMigrationAsyncTask(this, this );
                TASKHHandlerDBMigrationAsyncTask.execute();
            } else {
                startUpdater();
                startActivity(new Intent(this, act_ativi_main.class));
                finish();
            }
        }else {
            // Handle the message
            MessageReceivedHandler(this,click_action);
        }

    }

    private class HandlerDBMigrationAsyncTask extends AsyncTask<Void, Void, String> {

        private Context ctx;
        private AppCompatActivity current_activity;

        private HandlerDBMigrationAsyncTask(Context context, AppCompatActivity mcurrent_activity) {
            this.ctx = context;

            this.current_activity = mcurrent_activity;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            DBController dbController = new DBController(ctx);

            dbController.getWritableDatabase();

            // This runs on a worker thread, using the outer activity's application context, with
            // newversionDB as the target version.
            dbController.runMigrationPack( getApplicationContext() , newversionDB );

            dbController.close();

            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread, so the job and the next screen start only
            // after the migration returns.
            startUpdater(); // agenda proxima atualizacao

            startActivity(new Intent(ctx, act_ativi_main.class ));

            current_activity.finish();
        }

    }

    private class HandlerNotificationAsyncTask extends AsyncTask<Void, Void, String> {

        private Context ctx;
        private String click_action;
        private AppCompatActivity current_activity;

        private HandlerNotificationAsyncTask(Context context, String mClick_action, AppCompatActivity mcurrent_activity) {
            this.click_action = mClick_action;
            this.ctx = context;

            this.current_activity = mcurrent_activity;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            NotificationUtil.handleNotification(this.ctx,this.click_action);

            return "OK";

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // At most one screen is started. "doWork" and ".act_start" open act_ativi_main with
            // must_showdialog_ativ_sync set, and any value containing "PDA" opens
            // act_ativi_pda_list. Any other value only finishes this screen.
            if (click_action.equals("doWork") || click_action.equals(".act_start")) {
                Intent intent_ativi_main = new Intent(ctx, act_ativi_main.class );
                intent_ativi_main.putExtra("must_showdialog_ativ_sync", true );
                startActivity(intent_ativi_main);
            }

            if (click_action.contains("PDA")) {
                Intent intent_pda_list = new Intent(ctx, act_ativi_pda_list.class );

                startActivity(intent_pda_list);
            }

            current_activity.finish();
        }

    }



    private void MessageReceivedHandler(Context ctx, String cClick_action) {

        // When offline, the message is not processed and the app goes straight to act_ativi_main
        // without the sync flag.
        if (SystemUtils.isConnected( ctx )) {
            HandlerNotificationAsyncTask handlerNotificationAsyncTask = new HandlerNotificationAsyncTask(ctx, cClick_action, this);

            handlerNotificationAsyncTask.execute();
        } else {
            startActivity(new Intent(ctx, act_ativi_main.class));
            finish();
        }

    }

    /**
     * frag_start replaces the container content inside this same activity; nothing is finished,
     * and back is disabled below.
     */
    private void gotoLogin() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new frag_start());
        fragmentTransaction.commit();
    }


    public void startUpdater() {

        int selType = 0;
        long period = 0;

        Setting setting = new Setting(this);

        // ID_TIPO_SCHEDULER picks the interval. 1 gives 1000*60*15 = 900000 ms, 2 gives 3600000
        // ms, and any other number gives 86400000 ms, one day.
        selType = Integer.parseInt(Setting.getItemByLabel(this,"ID_TIPO_SCHEDULER"));

        switch (selType) {
            case 1:
                period = 1000L * 60L * 15L;

                break;
            case 2:
                period = 1000L * 60L * 60L;

                break;
            default:
                period = 1000L * 60L * 60L * 24L;
        }

        // The job id is fixed at 12, and scheduling again with the same id replaces the pending
        // job, so repeated launches keep a single job.
        int SCHEDULER_ID = 12;

        ComponentName serviceName = new ComponentName( this, UpdateScheduler.class);
        JobInfo jobInfo;

        // From Android N the job runs once, after at least period ms; below N it repeats every
        // period ms. Both forms accept any network and do not need charging.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            jobInfo = new JobInfo.Builder(SCHEDULER_ID, serviceName)
                    .setMinimumLatency(period)
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
        } else {
            jobInfo = new JobInfo.Builder(SCHEDULER_ID, serviceName)
                    .setPeriodic(period)
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
        }

        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        scheduler.schedule(jobInfo);

    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // Clearing the translucent status flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // are both required before setStatusBarColor takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // Fecha o teclado quando o usuario clicar nao editText
        // The keyboard is hidden on any touch while a view has focus, before the event reaches the
        // views.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Left empty so the back key does nothing while this screen is shown, including over
     * frag_start.
     */
    @Override
    public void onBackPressed() {
        // Desativa o botao voltar
    }

}
