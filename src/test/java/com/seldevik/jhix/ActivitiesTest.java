/*
 * Robolectric tests that drive the audit screens end to end against a local test server, whose
 * in-memory store each test edits while holding the store's lock. Helpers read and write the local
 * database through sql and exec, find the fragment in the main container, read the list rows from
 * its adapter, and pick out the newest launcher badge broadcast. Each test logs in through
 * loginToMain, changes server or device state, performs the user's clicks or menu actions, runs
 * the main looper with idle, and then checks both the local tables and the server store.
 */
package com.seldevik.jhix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.fragment.frag_ativ_edit_0_header;
import com.seldevik.jhix.fragment.frag_atividade_list;
import com.seldevik.jhix.fragment.frag_pessoa_edit;
import com.seldevik.jhix.utils.UpdateScheduler;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLocationManager;

import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1–B6: activity list and filters, refresh, sync, new activity, new audited party, background job. */
public class ActivitiesTest extends JhixTestBase {

    /**
     * Opens a new DBController on each call and writes straight into the local tables, so a test
     * can set dates or a user status that the screens then react to.
     */
    private void exec(String sql, Object... args) {
        new DBController(context).getWritableDatabase().execSQL(sql, args);
    }

    /**
     * Returns null when the device has no row for that activity, which the tests use to show that
     * an activity was deleted or delegated.
     */
    private String status(String cdAtividade) {
        return sql("SELECT ID_STATUS FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", cdAtividade);
    }

    /**
     * Returns whatever fragment currently fills the main container, so a test can tell which page
     * a click led to.
     */
    private static Fragment page(act_ativi_main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** CD_ATIVIDADE of the rows the list on screen shows, in order. */
    private static List<String> rows(act_ativi_main main) {
        // The assertion makes sure the list page is showing before its ListView is read.
        assertTrue(page(main) instanceof frag_atividade_list);
        ListAdapter a = ((ListView) main.findViewById(R.id.list)).getAdapter();
        List<String> l = new ArrayList<>();
        // A null adapter yields an empty list instead of failing.
        for (int i = 0; a != null && i < a.getCount(); i++) l.add(((Atividade) a.getItem(i)).CD_ATIVIDADE);
        return l;
    }

    private static List<String> filter(act_ativi_main main, int action) {
        // Clicks the toolbar menu item as if the user chose it, then idles so the refiltered list
        // is on screen before rows reads it.
        shadowOf(main).clickMenuItem(action);
        idle();
        return rows(main);
    }

    /** The activity a drawer item starts. */
    private static String drawerOpens(act_ativi_main main, int item) {
        drawer(main, item);
        // getNextStartedActivity takes the intent off the queue, so each call reports only the
        // activity started by that one drawer click.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** badge_count of the newest launcher badge broadcast. */
    private static int badge() {
        // Keeps only BADGE_COUNT_UPDATE broadcasts and reduces them to the last one. get throws if
        // no such broadcast was sent, and -1 marks a broadcast without the extra.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(b -> "android.intent.action.BADGE_COUNT_UPDATE".equals(b.getAction())).reduce((x, y) -> y).get()
                .getIntExtra("badge_count", -1);
    }

    @Test
    public void listFiltersHeaderStatusAndDrawer() {
        act_ativi_main main = loginToMain("ana@exemplo.com", "1234");
        // action_4 shows all three activities seeded for this user, highest code first.
        assertEquals(Arrays.asList("1003", "1002", "1001"), filter(main, R.id.action_4));

        // 1002 was closed 60 days ago: out of the 30-day filter, in the 90-day one
        exec("UPDATE ATIVIDADE SET DT_EXECUCAO = DATETIME('now', '-60 day') WHERE CD_ATIVIDADE = ?", "1002");
        assertEquals(Arrays.asList("1003", "1001"), filter(main, R.id.action_1));
        assertEquals("1", Preference.getString(context, "didAct_Main_Change_Menu"));
        // action_2 also leaves 1002 out; action_3 shows it again, and its number replaces the
        // stored filter choice.
        assertEquals(Arrays.asList("1003", "1001"), filter(main, R.id.action_2));
        assertEquals(Arrays.asList("1003", "1002", "1001"), filter(main, R.id.action_3));
        assertEquals("3", Preference.getString(context, "didAct_Main_Change_Menu"));

        // the choice is kept: a new main screen opens with the same filter
        act_ativi_main again = start(act_ativi_main.class);
        assertEquals(Arrays.asList("1003", "1002", "1001"), rows(again));

        // the status icon tells the address
        ListView list = main.findViewById(R.id.list);
        // A ListView creates no child rows until it is measured and laid out, so it gets a fixed
        // 480 by 1600 size before getChildAt can return the third row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Child 2 is 1001, the last row in code order. Tapping its status icon shows a snackbar
        // with that audited party's address.
        list.getChildAt(2).findViewById(R.id.CD_ATIVIDADE_AUDITORIA).performClick();
        idle();
        TextView snack = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Rua das Flores\nBairro: Centro", snack.getText().toString());
        // The snackbar action starts a maps intent with the party's coordinates as the
        // destination.
        main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("http://maps.google.com/maps?daddr=-23.5505,-46.6333", shadowOf(main).getNextStartedActivity().getDataString());
        // the launcher badge was cleared
        assertEquals(0, badge());

        // a row opens its header page
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertTrue(page(main) instanceof frag_ativ_edit_0_header);
        assertEquals("1001", act_ativi_main.Audit.CD_ATIVIDADE);

        // Each drawer item is checked against the class it starts; home and settings both start
        // act_main, and the plan item leads into the plano_acao package.
        assertEquals(act_pendencia_list.class.getName(), drawerOpens(main, R.id.drawer_item_pendencia));
        assertEquals(act_dash_main.class.getName(), drawerOpens(main, R.id.drawer_item_dashboard));
        assertEquals(act_webview.class.getName(), drawerOpens(main, R.id.drawer_item_relatorios));
        assertEquals(act_webview.class.getName(), drawerOpens(main, R.id.drawer_item_help));
        assertEquals(act_main.class.getName(), drawerOpens(main, R.id.drawer_item_settings));
        assertEquals(act_main.class.getName(), drawerOpens(main, R.id.drawer_item_home));
        assertEquals(com.seldevik.jhix.plano_acao.act_ativi_pda_list.class.getName(), drawerOpens(main, R.id.drawer_item_pda));
        assertEquals(act_ativi_main.class.getName(), drawerOpens(main, R.id.drawer_item_atividade));
        // Logout starts no activity and asks first, so only the dialog text is checked.
        drawer(main, R.id.drawer_item_logout);
        assertTrue(lastDialogMessage().startsWith("Você deseja apenas sair"));
    }

    /** A new activity on the stand-in, copied from 1003 with its questions, and its "I" event. */
    private void novaNoServidor(String id, String nome) {
        // Copies 1003's server row and its questions under the new code, then records an "I" event
        // so the next refresh sees an inserted activity. Holding the store lock keeps the server
        // thread from reading half-built rows.
        StandInServer.Store st = server.store();
        synchronized (st) {
            JsonObject a = st.first("Atividade", "CD_ATIVIDADE", "1003").deepCopy();
            a.addProperty("CD_ATIVIDADE", id);
            a.addProperty("DC_ATIVIDADE", nome);
            st.upsert("Atividade", a);
            for (JsonObject q : st.find("Atividade_Indicador", "CD_ATIVIDADE", "1003")) {
                JsonObject c = q.deepCopy();
                c.addProperty("CD_ATIVIDADE", id);
                st.upsert("Atividade_Indicador", c);
            }
            st.evento(a, "I", "102");
        }
    }

    /**
     * Changes only the name on the server and records a "U" event for it.
     */
    private void mudaNoServidor(String id, String nome) {
        StandInServer.Store st = server.store();
        synchronized (st) {
            JsonObject a = st.first("Atividade", "CD_ATIVIDADE", id);
            a.addProperty("DC_ATIVIDADE", nome);
            st.evento(a, "U", "102");
        }
    }

    /**
     * The row is fetched before the delete so that the "D" event can still carry it.
     */
    private void apagaNoServidor(String id) {
        StandInServer.Store st = server.store();
        synchronized (st) {
            JsonObject a = st.first("Atividade", "CD_ATIVIDADE", id);
            st.delete("Atividade", "CD_ATIVIDADE", id);
            st.evento(a, "D", "102");
        }
    }

    private String nome(String id) {
        return sql("SELECT DC_ATIVIDADE FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", id);
    }

    @Test
    public void pullToRefreshAppliesServerEventsButKeepsWorkInProgress() {
        act_ativi_main main = loginToMain("ana@exemplo.com", "1234");
        // Marks 1003 as in progress on the device before the server changes arrive.
        Atividade.setAtividadeEmAndamento(context, "2", "1003");
        novaNoServidor("1010", "Auditoria nova");
        mudaNoServidor("1002", "Loja Norte revisada");
        mudaNoServidor("1003", "Estoque revisado");
        apagaNoServidor("1001");

        ((frag_atividade_list) page(main)).onRefresh();
        idle();

        // The inserted 1010 leads the list and the deleted 1001 is gone. 1002 takes the server's
        // new name, while 1003 keeps its local name and status "1" because work on it had already
        // started here.
        assertEquals(Arrays.asList("1010", "1003", "1002"), rows(main));
        assertEquals(1, badge());   // one new activity
        assertEquals("Auditoria nova", nome("1010"));
        assertEquals("4", sql("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR WHERE CD_ATIVIDADE = ?", "1010"));
        assertEquals("Loja Norte revisada", nome("1002"));
        assertEquals("Auditoria de estoque Loja Centro", nome("1003"));
        assertEquals("1", status("1003"));
        assertNull(status("1001"));
    }

    @Test
    public void fullSyncSendsClosedActivitiesWithPhotosThenRefreshes() throws Exception {
        act_ativi_main main = loginToMain("ana@exemplo.com", "1234");
        // 1001 closed here with a photo; 1002 was closed on the server already (103); 1003 was deleted there (101)
        Atividade_Doc.updateAtividade_Doc(context, new Atividade_Doc("2", "1001", "2", "1", "9", "foto_1001_9.jpg", "F"));
        for (String id : new String[]{"1001", "1002", "1003"}) Atividade.setAtividadeEncerrada(context, "2", id, false);
        novaNoServidor("1010", "Auditoria nova");
        synchronized (server.store()) { server.store().delete("Atividade", "CD_ATIVIDADE", "1003"); }

        // a blocked user is refused
        exec("UPDATE USUARIO SET STATUS_ATIVO = ?", "B");
        // action_0 is the full sync. A user stored with status "B" is stopped before the sync
        // dialog opens, so 1001 keeps its local status "2".
        shadowOf(main).clickMenuItem(R.id.action_0);
        idle();
        assertEquals(context.getString(R.string.message_user_bloqueado), lastDialogMessage());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_ativ_sync"));
        assertEquals("2", status("1001"));

        // the photo file is missing: the sync fails and nothing is sent
        exec("UPDATE USUARIO SET STATUS_ATIVO = ?", "A");
        shadowOf(main).clickMenuItem(R.id.action_0);
        idle();
        assertEquals("Falha de Sincronização.", informe(main));
        assertEquals("2", status("1001"));
        assertEquals("0", server.store().first("Atividade", "CD_ATIVIDADE", "1001").get("ID_STATUS").getAsString());
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_ativ_sync")).getDialog().findViewById(R.id.BTN_RETORNA).performClick();
        idle();
        // The return button removes the sync dialog, so the next action_0 opens a fresh one whose
        // text informe can read.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_ativ_sync"));

        // The file is written under the external Pictures directory with the name given in the
        // Atividade_Doc row, which is where the sync finds it on the next try.
        File foto = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "foto_1001_9.jpg");
        Files.write(foto.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(main).clickMenuItem(R.id.action_0);
        idle();
        // The sync finishes with occurrences. 1001 and its photo bytes reach the server, 1002
        // takes status "3" with a note containing "encerrada", and 1003 is removed from the device
        // because the server no longer has it.
        assertEquals("Sincronizado mas com Ocorrências", informe(main));

        assertEquals("3", status("1001"));
        assertEquals("3", server.store().first("Atividade", "CD_ATIVIDADE", "1001").get("ID_STATUS").getAsString());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.store().arquivos.get("foto_1001_9.jpg"));
        assertEquals("3", status("1002"));
        assertTrue(sql("SELECT DC_OBSERVACAO FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1002").contains("encerrada"));
        assertNull(status("1003"));
        // then the refresh: the new activity is in the list
        assertEquals(Arrays.asList("1010", "1002", "1001"), rows(main));
    }

    /**
     * Reads the first report line of the sync dialog open on the given screen, and throws if that
     * dialog is not showing.
     */
    private static String informe(AppCompatActivity a) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_ativ_sync");
        return ((TextView) d.getDialog().findViewById(R.id.DC_INFORME1)).getText().toString();
    }

    private String pendencia(String coluna) {
        // The pending item these checks follow is indicator 6 of activity 1002.
        return sql("SELECT " + coluna + " FROM ATIVIDADE_INDICADOR_PENDENCIA WHERE CD_ATIVIDADE = ? AND CD_INDICADOR = ?", "1002", "6");
    }

    @Test
    public void lightSyncFromNotificationAndPendingItemsSync() {
        loginToMain("ana@exemplo.com", "1234");
        novaNoServidor("1010", "Auditoria nova");
        synchronized (server.store()) {
            // Changes the pending item's action text and stamps DT_ATUALIZACAO with the server's
            // current time, so the light sync treats the item as changed.
            JsonObject p = server.store().first("Atividade_Indicador_Pendencia", "CD_ATIVIDADE", "1002");
            p.addProperty("DC_ACAO", "Prateleira encomendada");
            p.addProperty("DT_ATUALIZACAO", StandInServer.agora());
        }

        // a push message opens the app: act_start hands over to the main screen with the light sync
        Intent push = new Intent(context, act_start.class);
        // This extra is what makes act_start treat the launch as coming from a push message.
        push.putExtra("google.message_id", "m-1");
        act_start a = start(act_start.class, push);
        act_ativi_main main = next(a, act_ativi_main.class);
        assertEquals("Baixando novas Atividades...OK", informe(main));
        assertEquals("Auditoria nova", nome("1010"));
        assertEquals("Prateleira encomendada", pendencia("DC_ACAO"));

        // the light pass closes itself; the toolbar's sync on this screen is the full one again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_ativ_sync"));
        Atividade.setAtividadeEncerrada(context, "2", "1003", false);
        // 1003 was closed locally just before; the full sync sends it, and the device and server
        // copies both end at "3".
        shadowOf(main).clickMenuItem(R.id.action_0);
        idle();
        assertEquals("3", status("1003"));
        assertEquals("3", server.store().first("Atividade", "CD_ATIVIDADE", "1003").get("ID_STATUS").getAsString());

        // the pending-items screen's sync sends a pending item closed here
        Atividade_Indicador_Pendencia.setID_STATUS(context, "2", "1002", "2", "6", "2");
        drawer(main, R.id.drawer_item_pendencia);
        act_pendencia_list pend = next(main, act_pendencia_list.class);
        shadowOf(pend).clickMenuItem(R.id.action_0);
        idle();
        assertEquals("Baixando novas Atividades...OK", informe(pend));
        assertEquals("2", server.store().first("Atividade_Indicador_Pendencia", "CD_ATIVIDADE", "1002").get("ID_STATUS").getAsString());
        assertEquals("3", pendencia("ID_STATUS"));
    }

    /** Picks the option whose text contains label, by a click on it in the spinner's list. */
    private static void pick(AppCompatActivity a, int id, String label) {
        // Walks the items until one contains label; a label that is not present runs past the end
        // and throws.
        MaterialSpinner sp = a.findViewById(id);
        List<Object> items = sp.getItems();
        int i = 0;
        while (!items.get(i).toString().contains(label)) i++;
        // For example, with option 0 selected, option 3 sits at list position 2.
        int shown = i > sp.getSelectedIndex() ? i - 1 : i;   // the selected option is hidden from the list
        sp.getListView().performItemClick(null, shown, shown);
        idle();
        // Confirms that the click landed on the intended option.
        assertEquals(i, sp.getSelectedIndex());
    }

    private static String texto(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newActivityIsCreatedOnTheServerAndPulledIntoTheList() {
        act_ativi_main main = loginToMain("ana@exemplo.com", "1234");
        click(main, R.id.FAB);
        ActivityController<act_ativi_new> tela = Robolectric.buildActivity(act_ativi_new.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        act_ativi_new nova = tela.get();
        // The auditor list starts with the "Selecione" placeholder at index 0, followed by the
        // team members ordered by code.
        MaterialSpinner auditores = nova.findViewById(R.id.CBO_CD_PESSOA_AUDITOR);
        assertEquals(Arrays.asList("Selecione", "1 - Ana Souza", "2 - Bruno Lima", "3 - Carla Reis", "4 - Diego Alves", "5 - Elisa Martins"), auditores.getItems());

        // each missing choice is refused in turn
        click(nova, R.id.BTN_SALVAR);
        // Saving checks the auditor, then the audited party, then the template, then the name, and
        // shows one message for the first missing one.
        assertEquals("Selecione um Auditor.", lastDialogMessage());
        pick(nova, R.id.CBO_CD_PESSOA_AUDITOR, "Ana Souza");
        click(nova, R.id.BTN_SALVAR);
        assertEquals("Selecione um Auditado.", lastDialogMessage());
        pick(nova, R.id.CBO_CD_PESSOA_AUDITADA, "Loja Norte");
        click(nova, R.id.BTN_SALVAR);
        assertEquals("Selecione um Modelo de Auditoria", lastDialogMessage());
        pick(nova, R.id.CBO_DC_ATIVIDADE_MODELO_LIST, "Modelo Loja");
        // Picking a template copies its name into DC_ATIVIDADE, so the name has to be cleared to
        // reach the last check.
        assertEquals("Modelo Loja", texto(nova, R.id.DC_ATIVIDADE));
        type(nova, R.id.DC_ATIVIDADE, "");
        click(nova, R.id.BTN_SALVAR);
        assertEquals("Informe um nome para a Atividade.", lastDialogMessage());
        // The server row count before the save, used to show that exactly one activity is created.
        int antes = server.store().t("Atividade").size();

        type(nova, R.id.DC_ATIVIDADE, "Auditoria extra Loja Norte");
        type(nova, R.id.DC_OBSERVACAO, "Levar crachá");
        click(nova, R.id.SWT_ID_CICLICA);
        nova.findViewById(R.id.BTN_SALVAR).performClick();
        tela.pause().resume();   // the user looks away while it saves
        idle();
        assertEquals("Atividade criada e sincronizada com sucesso.", texto(nova, R.id.loading_text));
        assertEquals(antes + 1, server.store().t("Atividade").size());
        JsonObject criada = server.store().first("Atividade", "DC_ATIVIDADE", "Auditoria extra Loja Norte");
        String id = criada.get("CD_ATIVIDADE").getAsString();
        assertEquals("101", criada.get("CD_PESSOA_AUDITOR").getAsString());
        assertEquals("202", criada.get("CD_PESSOA_AUDITADA").getAsString());
        assertEquals("S", criada.get("ID_CICLICA").getAsString());
        assertEquals("Levar crachá", criada.get("DC_OBSERVACAO").getAsString());
        // The new activity is pulled onto the device with status "0" and the template's 9
        // questions.
        assertEquals("0", status(id));
        assertEquals("9", sql("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR WHERE CD_ATIVIDADE = ?", id));

        // "Nova" gives an empty form again
        click(nova, R.id.BTN_NEW);
        assertEquals(View.VISIBLE, nova.findViewById(R.id.LL_MAIN).getVisibility());
        assertEquals("", texto(nova, R.id.DC_ATIVIDADE));
        assertEquals(0, auditores.getSelectedIndex());

        // one made for another auditor is delegated, not pulled here
        pick(nova, R.id.CBO_CD_PESSOA_AUDITOR, "Bruno Lima");
        pick(nova, R.id.CBO_CD_PESSOA_AUDITADA, "Loja Centro");
        pick(nova, R.id.CBO_DC_ATIVIDADE_MODELO_LIST, "Modelo Loja");
        click(nova, R.id.BTN_SALVAR);
        assertEquals("Atividade criada e delegada para outro membro da equipe.", texto(nova, R.id.loading_text));
        String delegada = server.store().first("Atividade", "CD_PESSOA_AUDITOR", "102", "DC_ATIVIDADE", "Modelo Loja").get("CD_ATIVIDADE").getAsString();
        assertNull(status(delegada));

        // back on the list, the new activity is the first row
        shadowOf(main).receiveResult(new Intent(main, act_ativi_new.class), android.app.Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(id, rows(main).get(0));

        // the network drops once the server has created one: the form stays closed, as a retry would create it twice
        server.store().tabelas.put("Atividade_Evento", new ArrayList<JsonObject>(server.store().t("Atividade_Evento")) {
            @Override public boolean add(JsonObject e) { com.seldevik.jhix.utils.SystemUtils.URL = "http://127.0.0.1:1/xpto1806.asmx"; return super.add(e); }
        });
        click(nova, R.id.BTN_NEW);
        pick(nova, R.id.CBO_CD_PESSOA_AUDITOR, "Ana Souza");
        pick(nova, R.id.CBO_CD_PESSOA_AUDITADA, "Loja Centro");
        pick(nova, R.id.CBO_DC_ATIVIDADE_MODELO_LIST, "Modelo Loja");
        click(nova, R.id.BTN_SALVAR);
        assertTrue(texto(nova, R.id.loading_text), texto(nova, R.id.loading_text).startsWith("Atividade criada, mas não sincronizada."));
        // LL_MAIN stays hidden after that failure, so the same form cannot be sent a second time.
        assertEquals(View.INVISIBLE, nova.findViewById(R.id.LL_MAIN).getVisibility());
    }

    @Test
    public void newAuditedPartyWithCnpjCheckAndCepLookup() {
        act_ativi_main main = loginToMain("bruno@exemplo.com", "1234");
        click(main, R.id.FAB);
        ActivityController<act_ativi_new> tela = Robolectric.buildActivity(act_ativi_new.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        act_ativi_new nova = tela.get();
        // action_1 swaps in the new-party form, and a single child in the container shows it was
        // added only once.
        shadowOf(nova).clickMenuItem(R.id.action_1);
        idle();
        assertTrue(nova.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof frag_pessoa_edit);
        assertEquals(1, ((ViewGroup) nova.findViewById(R.id.fragment_container)).getChildCount());

        ((ViewGroup) nova.findViewById(R.id.OPT_ID_TIPO_FISCAL_PESSOA)).getChildAt(1).performClick();   // PJ
        // Choosing the second fiscal-type option switches the document hint to CNPJ.
        assertEquals("CNPJ", ((TextView) nova.findViewById(R.id.DC_CPF_CNPJ)).getHint().toString());
        type(nova, R.id.DC_NOME, "Mercado");
        type(nova, R.id.DC_SOBRENOME, "Sul");
        type(nova, R.id.DC_CPF_CNPJ, "11222333000180");
        type(nova, R.id.DC_EMAIL, "sul@mercado.com");
        type(nova, R.id.DC_CEP, "01001000");
        type(nova, R.id.DC_NUMERO, "100");
        // The CEP lookup fills in the street, district, city and state from the test server.
        click(nova, R.id.BTN_CONS_CEP);
        assertEquals("Praça da Sé", texto(nova, R.id.DC_ENDERECO));
        assertEquals("Sé", texto(nova, R.id.DC_BAIRRO));
        assertEquals("São Paulo", texto(nova, R.id.DC_CIDADE));
        assertEquals("SP", texto(nova, R.id.DC_UF));

        int antes = server.store().t("Pessoa_Processo").size();
        click(nova, R.id.BTN_SALVAR);
        // The first CNPJ fails validation, and saving stops at a confirmation without sending
        // anything to the server.
        assertEquals("O CNPJ informado não parece ser válido. Deseja ignorar este alerta?", lastDialogMessage());
        assertEquals(antes, server.store().t("Pessoa_Processo").size());

        type(nova, R.id.DC_CPF_CNPJ, "11222333000181");
        nova.findViewById(R.id.BTN_SALVAR).performClick();
        tela.pause().resume();   // the user looks away while it saves
        idle();
        assertEquals("Auditado criado com sucesso.", lastDialogMessage());
        JsonObject p = server.store().first("Pessoa_Processo", "DC_CPF_CNPJ", "11222333000181");
        // The server copy is stored in upper case and keeps the coordinates that came with the
        // looked-up address.
        assertEquals("MERCADO", p.get("DC_NOME").getAsString());
        assertEquals("J", p.get("ID_TIPO_FISCAL_PESSOA").getAsString());
        assertEquals("PRAÇA DA SÉ", p.get("DC_ENDERECO").getAsString());
        assertEquals("-23.5503", p.get("DC_LATITUDE").getAsString());

        // the new audited party can be picked for a new activity
        shadowOf(nova).clickMenuItem(R.id.action_0);
        idle();
        pick(nova, R.id.CBO_CD_PESSOA_AUDITADA, "MERCADO SUL");

        // a street typed over the lookup's is saved without the lookup's coordinates
        shadowOf(nova).clickMenuItem(R.id.action_1);
        idle();
        type(nova, R.id.DC_NOME, "Padaria");
        type(nova, R.id.DC_SOBRENOME, "Leste");
        type(nova, R.id.DC_CPF_CNPJ, "52998224725");
        type(nova, R.id.DC_CEP, "01001000");
        type(nova, R.id.DC_NUMERO, "100");
        click(nova, R.id.BTN_CONS_CEP);
        type(nova, R.id.DC_ENDERECO, "Rua Tabatinguera");
        click(nova, R.id.BTN_SALVAR);
        assertEquals("", server.store().first("Pessoa_Processo", "DC_CPF_CNPJ", "52998224725").get("DC_LATITUDE").getAsString());
    }

    /** Runs the scheduled job 12 as JobScheduler would: the service it names, onStartJob, then waits for its worker. */
    @SuppressWarnings("unchecked")
    private JobInfo runJob() throws Exception {
        // getPendingJob returns null when job 12 was never scheduled, and the next line then
        // throws.
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(12);
        // Records the threads alive before the job starts, so that only the workers it spawns are
        // waited on.
        Set<Thread> antes = Thread.getAllStackTraces().keySet();
        JobService service = Robolectric.setupService((Class<JobService>) Class.forName(job.getService().getClassName()));
        assertTrue(service.onStartJob(null));
        // the worker is either still alive here (and joined) or already done
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default "Thread-" name are joined, each for up to two
            // minutes; one still alive after that fails the test.
            if (antes.contains(t) || !t.getName().startsWith("Thread-")) continue;
            t.join(120000);
            assertFalse(t.isAlive());
        }
        return job;
    }

    @Test
    public void backgroundJobSyncsOnlyForAnActiveConnectedUser() throws Exception {
        loginToMain("ana@exemplo.com", "1234");
        // An old last-update time and scheduler type 1 make it visible whether a run updated
        // anything and how the job was re-armed.
        Setting.updateByLabel(context, "DT_ULTIMA_ATUALIZACAO", "2026-01-01 00:00:00");
        Setting.updateByLabel(context, "ID_TIPO_SCHEDULER", "1");
        novaNoServidor("1010", "Auditoria nova");

        // blocked here: nothing is done
        exec("UPDATE USUARIO SET STATUS_ATIVO = ?", "B");
        JobInfo job = runJob();
        assertEquals(UpdateScheduler.class.getName(), job.getService().getClassName());
        assertEquals(24L * 3600 * 1000, job.getMinLatencyMillis());   // as act_start scheduled it (ID_TIPO_SCHEDULER 3)
        assertNull(status("1010"));
        assertEquals("2026-01-01 00:00:00", Setting.getItemByLabel(context, "DT_ULTIMA_ATUALIZACAO"));

        // no connection: nothing is done
        exec("UPDATE USUARIO SET STATUS_ATIVO = ?", "A");
        ShadowConnectivityManager cm = shadowOf(context.getSystemService(ConnectivityManager.class));
        // The mobile network info is saved so it can be restored after both networks are removed.
        NetworkInfo mobile = context.getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        job = runJob();
        assertEquals(15L * 60 * 1000, job.getMinLatencyMillis());     // re-armed by the last run (ID_TIPO_SCHEDULER 1)
        assertNull(status("1010"));
        assertEquals("2026-01-01 00:00:00", Setting.getItemByLabel(context, "DT_ULTIMA_ATUALIZACAO"));

        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // A name change on the server shows that the connected run also refreshes the user row.
        synchronized (server.store()) { server.store().first("Usuario", "COD_USUARIO", "101").addProperty("NOME_USUARIO", "Ana Maria"); }
        String inicio = StandInServer.agora();
        runJob();
        assertEquals("0", status("1010"));
        assertEquals("Ana Maria", sql("SELECT NOME_USUARIO FROM USUARIO"));
        // The stored time is compared as text, which sorts correctly for this zero-padded date
        // format.
        assertTrue(Setting.getItemByLabel(context, "DT_ULTIMA_ATUALIZACAO").compareTo(inicio) >= 0);   // the server's time
    }

    /** Taps the row of the activity on the list, then "Iniciar" on its header page. */
    private static void iniciar(act_ativi_main main, String id) {
        // Switches to page 0 first, because the row tap only works on the list.
        main.setCurrentPage(0);
        idle();
        ListView list = main.findViewById(R.id.list);
        int i = rows(main).indexOf(id);
        list.performItemClick(null, i, i);
        idle();
        click(main, R.id.BTN_INICIAR);
        // Idling for one second lets the delayed steps of the start finish, including the location
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void startingAnActivityRecordsTheDeviceLocation() {
        act_ativi_main main = loginToMain("ana@exemplo.com", "1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf(context.getSystemService(LocationManager.class));
        // With both providers off, GpsTracker has no provider to read and reports that no location
        // is available.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // location off: the settings are offered, nothing is recorded
        iniciar(main, "1001");
        assertEquals("A localização não está disponível. Deseja abrir as configurações para ativá-la?", lastDialogMessage());
        assertEquals("1", status("1001"));
        // The activity still starts and its questions screen opens even without a location.
        assertEquals(act_indicador_edit.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", sql("SELECT DC_LATITUDE_VERIFICADA FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1001"));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5489);
        here.setLongitude(-46.6388);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // simulateLocation gives the GPS provider this fix, which the tracker created on the next
        // start copies into its coordinates.
        gps.simulateLocation(here);
        iniciar(main, "1003");
        assertEquals("1", status("1003"));
        assertEquals("-23.5489", sql("SELECT DC_LATITUDE_VERIFICADA FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1003"));
        assertEquals("-46.6388", sql("SELECT DC_LONGITUDE_VERIFICADA FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1003"));
    }

    @Test
    public void guestLevelHasNoCreateButtonNorManagerItems() {
        // Access level "7" is set on the server before login, so the device receives it with the
        // user row.
        synchronized (server.store()) { server.store().usuario("bruno@exemplo.com").addProperty("NIVEL_ACESSO", "7"); }
        act_ativi_main main = loginToMain("bruno@exemplo.com", "1234");
        // At this level the user sees only activity 1005, no create button, and only some of the
        // drawer items.
        assertEquals(Arrays.asList("1005"), rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.FAB).getVisibility());
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        assertFalse(menu.findItem(R.id.drawer_item_pendencia).isVisible());
        assertFalse(menu.findItem(R.id.drawer_item_dashboard).isVisible());
        assertFalse(menu.findItem(R.id.drawer_item_relatorios).isVisible());
        assertTrue(menu.findItem(R.id.drawer_item_pda).isVisible());
        assertTrue(menu.findItem(R.id.drawer_item_home).isVisible());
    }

    @Test
    public void mainScreenChecksAppVersionAndSyncIntegrity() {
        loginToMain("ana@exemplo.com", "1234");

        // A server version higher than the app's makes the main screen open the update dialog.
        Preference.setString(context, "VersionAppServer", "99");
        act_ativi_main main = start(act_ativi_main.class);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog_update") != null);

        // an interrupted first sync: the account must log in again
        Preference.setString(context, "VersionAppServer", "0");
        Preference.setString(context, "QASetupLevel", "0");
        start(act_ativi_main.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lastDialogMessage().startsWith("Falha na sincronização da conta"));
        // Confirming logs the account out: the test base counts an exit, and the local user row is
        // gone.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(exits > 0);
        assertNull(sql("SELECT COD_USUARIO FROM USUARIO"));
    }
}
