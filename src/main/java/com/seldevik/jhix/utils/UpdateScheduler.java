/*
 * Runs a background sync as a JobService. onStartJob starts a worker thread that checks
 * connectivity, server availability and the stored user. It then syncs parameters, then
 * activities, and on success stores the server's time as the last-update setting. The thread
 * reports the job finished whether the work succeeds, returns early or throws. On Android N and
 * above, each start also calls scheduleRefresh to queue the next run after an interval chosen by
 * the ID_TIPO_SCHEDULER setting.
 */
package com.seldevik.jhix.utils;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.Build;
import android.util.Log;

import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;

public class UpdateScheduler extends JobService {

    private static final String TAG = UpdateScheduler.class.getSimpleName();
    private static final int JOB_ID = 1;
    /**
     * Intervals in milliseconds: 15 * 60 * 1000 = 900,000. Each product fits in an int before
     * widening to long; the largest, a week, is 604,800,000.
     */
    public static final long FIFTEEN_MINUTE_INTERVAL = 15 * 60 * 1000;
    public static final long ONE_DAY_INTERVAL       = 24 * 3600 * 1000;
    public static final long ONE_HOUR_INTERVAL      = 1 * 3600 * 1000;
    public static final long ONE_WEEK_INTERVAL      = 7 * 24 * 3600 * 1000;

    boolean isWorking = false;
    boolean jobCancelled = false;

    @Override
    public boolean onStartJob(JobParameters params) {
        log("Job started!");
        startWorkOnNewThread(params); // Services do not run on a separate thread

        // The job is reported finished by the work thread once doWork ends, and false requests no
        // reschedule.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            scheduleRefresh();

        // On N and above scheduleRefresh builds a one-shot job, so it must run on each start to
        // keep the cycle going.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        log("chamou onStopJob");

        return false; // Answers the question: "Should this job be retried?"
    }

    private void startWorkOnNewThread(final JobParameters jobParameters) {
        new Thread(new Runnable() {
            public void run() {
                // Any exception from doWork is logged. The finally block then clears isWorking and
                // calls jobFinished, even when doWork returned early, so the job is always closed.
                try {
                    doWork();
                }catch(Exception e) {
                    Log.e(TAG, "Sync failed", e);
                }finally {
                    isWorking = false;
                    jobFinished(jobParameters, false);
                }
            }
        }).start();
    }

    private void doWork(){
        // Each early return below skips the trailing isWorking reset; the thread's finally block
        // covers it.
        if ( SystemUtils.isConnectedSilent(getApplicationContext()))
        {
            // Sync proceeds only on an exact "OK" from the availability check.
            if (DBIntegration.getServiceAvailable(getApplicationContext()).equals("OK") == false)
                return;

            isWorking = true;

            Usuario usuario = null;
            usuario = Usuario.GetUsuarioAppDB(getApplicationContext());

            // A company or user code of "0" stops the sync, and so does any status other than "A".
            if (usuario.CD_EMPRESA.equals("0"))
                return;

            if (usuario.COD_USUARIO.equals("0"))
                return;

            if (usuario.STATUS_ATIVO.equals("A"))
            {
                try
                {
                    StatusCode statusCode = null;

                    statusCode = DBIntegration.setSynkParametrosOtimizado(getApplicationContext());

                    // Each step runs only if the previous one returned CODE 0. Activities sync
                    // only after parameters succeed, and the timestamp is saved only when both do.
                    if (statusCode.CODE == 0)
                        statusCode = DBIntegration.setSynkAtividadeFromServer(getApplicationContext());

                    if (statusCode.CODE == 0)
                    {
                        String dt_ultima_atualizacao_sincronizacao_iso = DBIntegration.getSysdateFromServer(getApplicationContext());
                        // An empty server time falls back to the device's current date string.
                        if (dt_ultima_atualizacao_sincronizacao_iso.equals(""))
                            dt_ultima_atualizacao_sincronizacao_iso = DateUtil.getStrSysDate();
                        Setting.updateByLabel(getApplicationContext(), "DT_ULTIMA_ATUALIZACAO", dt_ultima_atualizacao_sincronizacao_iso);
                    }
                }catch (Exception e)
                {
                    Log.e(TAG, "Sync with server failed", e);
                }
            }
        }

        isWorking = false;
    }

    private void scheduleRefresh() {
        log("entrou em scheduleRefresh");

        long frequencyUpdateParamUserInterval = ONE_DAY_INTERVAL;
        // Setting values 1, 2 and 3 map to 15 minutes, one hour and one day, and any other number
        // also gives one day. A non-numeric value makes parseInt throw.
        switch (Integer.parseInt(Setting.getItemByLabel(this,"ID_TIPO_SCHEDULER"))) {
            case 1:
                frequencyUpdateParamUserInterval = FIFTEEN_MINUTE_INTERVAL;
                break;
            case 2:
                frequencyUpdateParamUserInterval = ONE_HOUR_INTERVAL;
                break;
            case 3:
                frequencyUpdateParamUserInterval = ONE_DAY_INTERVAL;
                break;
            default:
                frequencyUpdateParamUserInterval = ONE_DAY_INTERVAL;
                break;
        }

        JobScheduler mJobScheduler;
        ComponentName componentName = new ComponentName(this, UpdateScheduler.class); // service com a lógica a ser executada
        JobInfo info = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Scheduling with the same id replaces any pending job with that id, so repeated calls
            // keep a single queued run. On N and above the job runs once after the minimum
            // latency; below N it repeats on the periodic interval.
            info = new JobInfo.Builder(12, componentName)
                    .setMinimumLatency(frequencyUpdateParamUserInterval)  // run it again after
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
        }else{
            info = new JobInfo.Builder(12, componentName)
                    .setPeriodic(frequencyUpdateParamUserInterval)
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();


        }

        mJobScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
        int resultCode = mJobScheduler.schedule(info);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            log("entrou em scheduleRefresh e Job scheduled!");
        } else {
            log("entrou em scheduleRefresh e Job not scheduled!");
        }
    }

    private void log(String message) {
    }
}
