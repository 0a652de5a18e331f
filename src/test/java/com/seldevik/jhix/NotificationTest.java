/*
 * Checks how the logged-in app reacts to Firebase messages, to notification taps and to its
 * scheduled update job, with the server's store edited between steps. push builds the bundle
 * Firebase would deliver and hands it straight to a new MyFirebaseMessagingService. tap starts
 * act_start with the launch intent and the message's extras, as a tap does. Both helpers idle the
 * main looper so the queued work has finished before the assertions. Results are read from the
 * device database through sql, from the server's rows, from a count of didReceiveData local
 * broadcasts, and from the activities, services and jobs the app started or scheduled.
 */
package com.seldevik.jhix;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Pessoa_Device;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.fragment.dialog_ativ_sync;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.seldevik.jhix.services.MyFirebaseMessagingService;
import com.seldevik.jhix.utils.PlayAudio;
import com.seldevik.jhix.utils.UpdateScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs I1–I4: push messages, device token, notification tap, scheduled job (and PlayAudio on new items). */
public class NotificationTest extends JhixTestBase {

    /**
     * Counts the didReceiveData broadcasts since the last push. push resets it to 0, so each
     * assertion counts only one message's broadcasts.
     */
    private int received;

    /**
     * Like LoginTest's count, but with bound arguments, so values with accents such as "Crítico"
     * need no quoting.
     */
    private int count(String query, String... args) {
        return Integer.parseInt(sql(query, args));
    }

    /** A copy of a stand-in row with some columns changed (pairs column, value), stored. */
    private JsonObject copia(JsonObject row, String tabela, String... cv) {
        // deepCopy leaves the source row in the store untouched. Pairs are applied in order, and
        // the bound i + 1 < length ignores a trailing odd element; for example, five strings set
        // two columns.
        JsonObject r = row.deepCopy();
        for (int i = 0; i + 1 < cv.length; i += 2) r.addProperty(cv[i], cv[i + 1]);
        // The upsert runs under the store's monitor, the same lock the other direct edits in this
        // file take.
        synchronized (server.store()) {
            return server.store().upsert(tabela, r);
        }
    }

    /** Counts the didReceiveData broadcasts that open screens get. */
    private void listenDidReceiveData() {
        // The receiver is never unregistered, so one registration per test keeps counting until
        // the test ends.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { received++; }
        }, new IntentFilter("com.seldevik.jhix.didReceiveData"));
    }

    /** A message as Firebase hands it to the service: data keys, and a notification part with click_action when given. */
    private void push(String clickAction, Map<String, String> data) {
        Bundle b = new Bundle();
        // nanoTime gives each push its own message id.
        b.putString("google.message_id", "0:" + System.nanoTime());
        b.putString("from", "123456");
        for (Map.Entry<String, String> e : data.entrySet()) b.putString(e.getKey(), e.getValue());
        // gcm.n.e = 1 marks the bundle as having a notification part. The gcm.n keys become its
        // title, body and click_action, which RemoteMessage.getNotification exposes.
        if (clickAction != null) {
            b.putString("gcm.n.e", "1");
            b.putString("gcm.n.title", "Jhix");
            b.putString("gcm.n.body", "Atualização");
            b.putString("gcm.n.click_action", clickAction);
        }
        // Reset before delivery, so received reflects this push alone.
        received = 0;
        // A new service instance for each push, created but not started. onMessageReceived is
        // called directly, as the Firebase dispatcher would call it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(b));
        // The idle lets the main-thread posts this message caused run before the test checks
        // anything.
        idle();
    }

    private void push(String clickAction) {
        // The short form also sends the click action as the data key tipo.
        push(clickAction, Map.of("tipo", clickAction));
    }

    private Intent nextService() {
        // Takes the next service start the app requested from the application's queue; returns
        // null once the queue is empty.
        return shadowOf((Application) context).getNextStartedService();
    }

    /** The tap on a notification shown by Firebase without click_action: the launch intent with the message's extras. */
    private act_start tap(String clickAction) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent must resolve to act_start, so a notification without click_action
        // lands there.
        assertEquals(act_start.class.getName(), i.getComponent().getClassName());
        i.putExtra("google.message_id", "0:" + System.nanoTime());
        // click_action travels as an extra when given; with null the intent carries only the
        // message id.
        if (clickAction != null) i.putExtra("click_action", clickAction);
        return start(act_start.class, i);
    }

    /**
     * Marks both mobile and Wi-Fi as DISCONNECTED in the ConnectivityManager shadow. This holds
     * for the rest of the test, so any later connection check sees no network.
     */
    private static void offline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
                    NetworkInfo.State.DISCONNECTED));
    }

    // ------------------------------------------------------------------ I1

    @Test
    public void dataMessageSyncsActivitiesAndPendingItemsRefreshesTheListAndPlaysTheSound() {
        act_ativi_main main = loginToMain("ana@exemplo.com", "1234");
        // Empties the queue of services that login started, so nextService later returns only what
        // the push starts.
        while (nextService() != null) { }
        ListView list = ((Fragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getView().findViewById(R.id.list);
        // The list's item count before the push; the sync must add exactly one item, the new
        // audit.
        int shown = list.getAdapter().getCount();
        listenDidReceiveData();

        // On the server: a new audit for Ana and a new pending item; on the device: a pending item closed.
        JsonObject nova = copia(server.store().first("Atividade", "CD_ATIVIDADE", "1003"), "Atividade", "CD_ATIVIDADE", "1006",
                "DC_ATIVIDADE", "Auditoria nova", "DT_INCLUSAO", StandInServer.agora());
        // Along with the row, the store gets an event for the new audit 1006, which the sync must
        // bring down.
        server.store().evento(nova, "I", "102");
        copia(server.store().first("Atividade_Indicador_Pendencia", "CD_ATIVIDADE", "1002"), "Atividade_Indicador_Pendencia",
                "CD_CLASSE", "1", "CD_INDICADOR", "5", "DC_PENDENCIA", "Limpar o piso", "DT_INCLUSAO", StandInServer.agora(), "DT_ATUALIZACAO", StandInServer.agora());
        // Changes a pending item's status on the device. After the sync, the server row for
        // activity 1002, indicator 6 must read ID_STATUS 2, and the device row must read 3.
        Atividade_Indicador_Pendencia.setID_STATUS(context, "2", "1002", "2", "6", "2");

        // The service the host hands MESSAGING_EVENT to.
        ResolveInfo host = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        // push calls the service directly and would not notice a wrong registration, so this
        // checks that the manifest routes MESSAGING_EVENT to this service.
        assertEquals(MyFirebaseMessagingService.class.getName(), host.serviceInfo.name);

        // A notification-only message is not handled.
        push("doWork", Map.of());
        // A message with no data keys syncs nothing and sends no broadcast, so 1006 is still
        // absent.
        assertEquals(0, received);
        assertEquals(0, count("SELECT COUNT(*) FROM ATIVIDADE WHERE CD_ATIVIDADE = '1006'"));

        // A data message without click_action runs the default sync.
        push(null, Map.of("tipo", "atividade"));
        // The one data push runs the whole default sync: the new audit and pending item come down,
        // the changed status goes up, the pending-sync stamp is set, the open screen gets one
        // broadcast and its list grows by one.
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE WHERE CD_ATIVIDADE = '1006'"));
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR_PENDENCIA WHERE CD_ATIVIDADE = '1002' AND CD_INDICADOR = '5'"));
        assertEquals("2", StandInServer.s(server.store().first("Atividade_Indicador_Pendencia", "CD_ATIVIDADE", "1002", "CD_INDICADOR", "6"), "ID_STATUS"));
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR_PENDENCIA WHERE CD_ATIVIDADE = '1002' AND CD_INDICADOR = '6' AND ID_STATUS = '3'"));
        assertFalse(Preference.getString(context, "dtSyncPendenciaToServer").isEmpty());
        assertEquals(1, received);
        assertEquals(shown + 1, list.getAdapter().getCount());

        // The new items start PlayAudio, which plays the notification sound once and stops.
        Intent sound = nextService();
        // The new items start PlayAudio; its intent is the first entry left in the service queue
        // emptied above.
        assertEquals(PlayAudio.class.getName(), sound.getComponent().getClassName());
        // Registers an 800 ms clip as the default notification sound, so the shadow MediaPlayer
        // can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(800, 0));
        ServiceController<PlayAudio> player = Robolectric.buildService(PlayAudio.class, sound).create().startCommand(0, 1);
        // Right after startCommand the service is still running. Advancing the main looper one
        // second, past the 800 ms clip, lets playback complete, and the service stops itself.
        assertFalse(shadowOf(player.get()).isStoppedBySelf());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(player.get()).isStoppedBySelf());
    }

    @Test
    public void configKeysBringTheServerSettingsWithoutABroadcast() {
        loginToMain("ana@exemplo.com", "1234");
        listenDidReceiveData();
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        StandInServer.Store store = server.store();
        // Under the store lock: a higher app version, and a file ind_5.png holding the same bytes
        // as ind_1.png.
        synchronized (store) {
            store.config.addProperty("VERSAO_APP", "9.1");
            store.arquivos.put("ind_5.png", store.arquivos.get("ind_1.png"));
        }
        // A new Indicador_ID item 4 is copied from item 3 of indicator 10.
        copia(store.first("Indicador_ID", "CD_ID_INDICADOR", "10", "CD_ID_INDICADOR_ITEM", "3"), "Indicador_ID",
                "CD_ID_INDICADOR_ITEM", "4", "DC_ID_INDICADOR", "Crítico", "CD_ID_INDICADOR_ORDER", "3");
        copia(store.first("Indicador_Doc", "CD_INDICADOR", "1"), "Indicador_Doc", "CD_INDICADOR", "5", "DC_FILE", "ind_5.png");
        // Deleting the company image and backdating DT_ULTIMA_ATUALIZACAO let the later pushes
        // show that each one fetched its part again.
        new File(pictures, Usuario.FILE_IMAGEM_EMPRESA).delete();
        Setting.updateByLabel(context, "DT_ULTIMA_ATUALIZACAO", "2001-01-01 00:00:00");
        // The server time before the resync. compareTo compares text, so the later check holds
        // only while both dates share the same layout.
        String antes = StandInServer.agora();

        // Each key refreshes only its own part and is checked at once: app version, company image,
        // indicator items, indicator documents with their file, then the resync stamp.
        push("newVersionApp");
        assertEquals("9.1", Preference.getString(context, "VersionAppServer"));
        push("newImageEmpresa");
        assertTrue(new File(pictures, Usuario.FILE_IMAGEM_EMPRESA).exists());
        push("newIndicadorIdConfig");
        assertEquals(1, count("SELECT COUNT(*) FROM INDICADOR_ID WHERE CD_ID_INDICADOR = '10' AND CD_ID_INDICADOR_ITEM = '4' AND DC_ID_INDICADOR = ?", "Crítico"));
        push("newIndicadorDocConfig");
        assertEquals(1, count("SELECT COUNT(*) FROM INDICADOR_DOC WHERE CD_INDICADOR = '5' AND DC_FILE = 'ind_5.png'"));
        assertTrue(new File(pictures, "ind_5.png").exists());
        push("newReSynk");
        assertTrue(Setting.getItemByLabel(context, "DT_ULTIMA_ATUALIZACAO").compareTo(antes) >= 0);
        // None of these five keys sends didReceiveData.
        assertEquals(0, received);
    }

    @Test
    public void pessoaConfigRefreshesPeopleAndEndsTheSessionOfAChangedUser() {
        loginToMain("ana@exemplo.com", "1234");
        // On the server, person 106 is a copy of 105 with a new name and email.
        copia(server.store().first("Pessoa_Processo", "CD_PESSOA", "105"), "Pessoa_Processo", "CD_PESSOA", "106",
                "DC_NOME", "Fábio", "DC_NOME_COMPLETO", "Fábio Costa", "DC_EMAIL", "fabio@exemplo.com");

        push("newPessoaConfig");
        // The refresh adds the person but leaves the logged user and the process alone.
        assertEquals(1, count("SELECT COUNT(*) FROM PESSOA_PROCESSO WHERE CD_PESSOA = '106'"));
        assertEquals("101", Usuario.GetUsuarioAppDB(context).COD_USUARIO);
        assertEquals(0, exits);

        // The password changed on the server: the device forgets the user and the app stops.
        synchronized (server.store()) {
            // Once Ana's password changes on the server, the next people refresh empties USUARIO
            // and asks the process to exit.
            server.store().usuario("ana@exemplo.com").addProperty("SENHA_USUARIO", "4321");
        }
        push("newPessoaConfig");
        assertEquals(0, count("SELECT COUNT(*) FROM USUARIO"));
        assertTrue(exits > 0);
    }

    @Test
    public void planKeysSyncTheOpenPlansAndRefreshTheScreens() {
        loginToMain("ana@exemplo.com", "1234");
        listenDidReceiveData();
        StandInServer.Store store = server.store();
        // A seeded comment. Each copy below gives it a new UID, so the device sees a new row.
        JsonObject comentario = store.first("Atividade_Indicador_Comentario", "UID_COMENTARIO", "c0m-0001");
        copia(comentario, "Atividade_Indicador_Comentario", "UID_COMENTARIO", "c0m-0002", "DC_COMENTARIO", "Prateleira comprada.");

        // Each plan key must bring its row down and send exactly one broadcast. push resets
        // received, so every 1 belongs to that key alone.
        push("newPDAInteraction");
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR_COMENTARIO WHERE UID_COMENTARIO = 'c0m-0002'"));
        assertEquals(1, received);

        copia(comentario, "Atividade_Indicador_Comentario", "UID_COMENTARIO", "c0m-0003", "DC_COMENTARIO", "Instalada.");
        push("newPDAInteractionComment");
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR_COMENTARIO WHERE UID_COMENTARIO = 'c0m-0003'"));
        assertEquals(1, received);

        copia(store.first("Atividade_Acao", "UID_ACAO", "a0c-0001"), "Atividade_Acao", "UID_ACAO", "a0c-0002", "DC_ACAO", "Instalar a prateleira");
        push("newPDAInteractionAction");
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE_ACAO WHERE UID_ACAO = 'a0c-0002'"));
        assertEquals(1, received);

        synchronized (store) {
            // The audit 1004 is renamed on the server, and newPDAFull must bring the new name into
            // ATIVIDADE.
            store.first("Atividade", "CD_ATIVIDADE", "1004").addProperty("DC_ATIVIDADE", "Plano revisto");
        }
        push("newPDAFull");
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE WHERE CD_ATIVIDADE = '1004' AND DC_ATIVIDADE = 'Plano revisto'"));
        assertEquals(1, received);

        synchronized (store) {
            store.first("Atividade", "CD_ATIVIDADE", "1004").addProperty("ID_STATUS", "3");
        }
        // With ID_STATUS 3 set on 1004 on the server, closePDA must store status 3 in
        // ATIVIDADE_PDA.
        push("closePDA");
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE_PDA WHERE CD_ATIVIDADE = '1004' AND ID_STATUS = '3'"));
        assertEquals(1, received);
    }

    // ------------------------------------------------------------------ I2

    @Test
    public void newTokenGoesAsFarAsFirebaseAndTheDeviceIsStoredOnTheServer() {
        loginToMain("ana@exemplo.com", "1234");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // setDEVICE_ON_SERVER asks FirebaseInstanceId for the token: with no FirebaseApp here it stops there.
        service.onNewToken("token-novo");
        // No Pessoa_Device row reaches the server. Calling setDEVICE_ON_SERVER directly returns
        // text naming FirebaseApp.
        assertTrue(server.store().t("Pessoa_Device").isEmpty());
        assertTrue(DBIntegration.setDEVICE_ON_SERVER(Usuario.GetUsuarioAppDB(context), context).contains("FirebaseApp"));

        // What its listener does with the token Firebase gives.
        Pessoa_Device device = new Pessoa_Device("2", "101");
        device.DEVICE_TOKEN = "token-novo";
        assertEquals(0, Pessoa_Device.SendPessoa_DeviceToServer(context, device).CODE);
        JsonObject row = server.store().first("Pessoa_Device", "CD_EMPRESA", "2", "CD_PESSOA", "101");
        assertEquals("token-novo", StandInServer.s(row, "DEVICE_TOKEN"));
        assertEquals("ANDROID", StandInServer.s(row, "DEVICE_TYPE"));
    }

    // ------------------------------------------------------------------ I3

    @Test
    public void tapOnANotificationOpensMainWithTheLightSync() {
        loginToMain("ana@exemplo.com", "1234");
        // Empties the activities started during login, so next sees only those the tap starts.
        while (shadowOf((Application) context).getNextStartedActivity() != null) { }

        // Without click_action, act_start finishes at once and opens main, which must show
        // dialog_ativ_sync.
        act_start a = tap(null);
        assertTrue(a.isFinishing());
        act_ativi_main main = next(a, act_ativi_main.class);
        dialog_ativ_sync sync = (dialog_ativ_sync) main.getSupportFragmentManager().findFragmentByTag("dialog_ativ_sync");
        assertNotNull(sync);
        // TYPE_SYNC is read by reflection to check which mode the dialog was given. Its first
        // status line must then report the new-activity download as done.
        assertEquals("TYPE_SYNC_LIGHT", ReflectionHelpers.getField(sync, "TYPE_SYNC"));
        assertEquals("Baixando novas Atividades...OK", ((TextView) sync.getDialog().findViewById(R.id.DC_INFORME1)).getText().toString());
    }

    @Test
    public void tapRoutesByKeyAndNeedsAConnection() {
        loginToMain("ana@exemplo.com", "1234");
        Application app = (Application) context;
        while (shadowOf(app).getNextStartedActivity() != null) { }

        // The .act_start action must resolve to act_start, so a notification with that
        // click_action opens it.
        assertEquals(act_start.class.getName(), context.getPackageManager().resolveActivity(new Intent(".act_start").setPackage(context.getPackageName()), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // With the .act_start key the tap opens main, with the extra that asks it to show the sync
        // dialog.
        act_start a = tap(".act_start");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(act_ativi_main.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("must_showdialog_ativ_sync", false));

        // A plan key opens the plan list and finishes act_start.
        a = tap("newPDAInteraction");
        assertEquals(act_ativi_pda_list.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A config key opens nothing; act_start only finishes.
        a = tap("newIndicadorIdConfig");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(a.isFinishing());

        // after an app update the tap migrates the database before main opens
        new DBController(context).getWritableDatabase().execSQL("DROP TABLE IF EXISTS FUTURE_CALL");
        // With VERSION_DB at 3.4 and FUTURE_CALL gone, the same plan key no longer opens the plan
        // list. The tap brings the version to 3.5 and opens main.
        Setting.updateByLabel(context, "VERSION_DB", "3.4");
        a = tap("newPDAInteraction");
        assertEquals("3.5", Setting.getItemByLabel(context, "VERSION_DB"));
        assertEquals(act_ativi_main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Offline, doWork still opens main and finishes act_start, but the no-connection message
        // is shown.
        offline(context);
        a = tap("doWork");
        assertEquals(act_ativi_main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(context.getString(R.string.message_no_connection_extended), lastDialogMessage());
    }

    // ------------------------------------------------------------------ I4

    private long pendingLatency(JobScheduler js) {
        // Requires exactly one pending job: id 12, for UpdateScheduler, on any network. Returns
        // its minimum latency, which is the interval the app chose.
        assertEquals(1, js.getAllPendingJobs().size());
        JobInfo job = js.getAllPendingJobs().get(0);
        assertEquals(12, job.getId());
        assertEquals(UpdateScheduler.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        return job.getMinLatencyMillis();
    }

    @Test
    public void startSchedulesTheUpdateJobAtTheChosenIntervalAndTheJobRearmsItself() throws InterruptedException {
        loginToMain("ana@exemplo.com", "1234");
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Login alone schedules the job one day ahead.
        assertEquals(UpdateScheduler.ONE_DAY_INTERVAL, pendingLatency(js));

        // Indexed by ID_TIPO_SCHEDULER: 1 is fifteen minutes, 2 one hour and 3 one day. Slot 0 is
        // never read.
        long[] interval = {0, UpdateScheduler.FIFTEEN_MINUTE_INTERVAL, UpdateScheduler.ONE_HOUR_INTERVAL, UpdateScheduler.ONE_DAY_INTERVAL};
        for (int tipo = 1; tipo <= 3; tipo++) {
            Setting.updateByLabel(context, "ID_TIPO_SCHEDULER", Integer.toString(tipo));
            // Each start of act_start schedules again with the chosen interval. pendingLatency
            // still finds a single job, so the new one replaces the old.
            start(act_start.class);
            assertEquals(interval[tipo], pendingLatency(js));
        }

        // Run as JobScheduler would: the job reports itself finished and schedules the next run.
        Setting.updateByLabel(context, "ID_TIPO_SCHEDULER", "2");
        // With every job cancelled first, a pending job afterwards can only come from the job
        // rearming itself.
        js.cancelAll();
        // A snapshot of the threads alive before the run, so the new ones the job starts can be
        // told apart and joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        UpdateScheduler job = Robolectric.buildService(UpdateScheduler.class).create().get();
        // onStartJob returns true, so the job is reported finished later, from its own thread.
        assertTrue(job.onStartJob(null));
        // Waits up to 60 seconds for each new thread with the default "Thread-" name.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(60000);
        // The job reported itself finished without asking for a retry, and it scheduled the next
        // run at the one-hour interval that type 2 selects.
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(UpdateScheduler.ONE_HOUR_INTERVAL, pendingLatency(js));
    }
}
