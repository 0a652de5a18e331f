/*
 * Robolectric tests that drive the pending-items list and its edit screen through the UI, against
 * a local server whose store they seed beforehand and inspect afterwards. Helpers seed items on
 * the server, read rows back from the server store or the local database, open the list through
 * login and the drawer, tap list rows and pick spinner entries the way a user does. Connectivity
 * is switched by replacing the shadow ConnectivityManager's network infos, and offline() must run
 * before online() because online() restores what offline() saved. After each save, finish or
 * refresh, the tests compare the local row with the server row.
 */
package com.seldevik.jhix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.fragment.dialog_ativ_sync;
import com.seldevik.jhix.fragment.frag_pendencia_list;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.SystemUtils;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.StandInServer.s;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1–D2: the pending items' list (filters, refresh, sync) and their edit screen (save, finish, send). */
public class PendenciaTest extends JhixTestBase {

    /**
     * Current time shifted by minutos, formatted as "yyyy-MM-dd HH:mm:ss" text for the seeded
     * rows; negative values give past times, so -60 is one hour ago and -60 * 24 * 60 is sixty
     * days ago.
     */
    private static String data(int minutos) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutos);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    /** An item of audit 1001 for ana on the stand-in: included and changed at the given minutes from now. */
    private JsonObject pendencia(String indicador, String titulo, String status, int inclusao, int atualizacao) {
        // The row is built from key/value pairs. Company 2, activity 1001, class 1 and person 101
        // are fixed. DT_CONCLUSAO gets DateUtil's initial-null value, which the asserts elsewhere
        // treat as "not concluded".
        JsonObject p = new JsonObject();
        for (String[] kv : new String[][]{{"CD_EMPRESA", "2"}, {"CD_ATIVIDADE", "1001"}, {"CD_CLASSE", "1"}, {"DC_CLASSE", "Área de Vendas"},
                {"CD_INDICADOR", indicador}, {"DC_INDICADOR", "Item " + indicador}, {"DC_PENDENCIA", titulo},
                {"CD_PESSOA_ACIONADA", "101"}, {"DC_OBSERVACAO", "obs"}, {"DC_ACAO", ""}, {"ID_STATUS", status},
                {"DT_INCLUSAO", data(inclusao)}, {"DT_CONCLUSAO", DateUtil.DateTimeInicialNull()}, {"DT_ATUALIZACAO", data(atualizacao)}})
            p.addProperty(kv[0], kv[1]);
        // Returns what the store's upsert returns for this row.
        return server.store().upsert("Atividade_Indicador_Pendencia", p);
    }

    /**
     * Matches only on activity and indicator, with no company or class filter, and takes the first
     * match in the store.
     */
    private JsonObject noServidor(String atividade, String indicador) {
        return server.store().first("Atividade_Indicador_Pendencia", "CD_ATIVIDADE", atividade, "CD_INDICADOR", indicador);
    }

    /**
     * Reads the device copy through the app's data class, keyed by company "2". For a row that is
     * gone, the last save test expects an object with an empty CD_EMPRESA rather than null.
     */
    private Atividade_Indicador_Pendencia local(String atividade, String classe, String indicador) {
        return Atividade_Indicador_Pendencia.getAtividade_Indicador_Pendencia(context, "2", atividade, classe, indicador);
    }

    /**
     * Every user logs in with password "1234"; the list is whatever activity the drawer item
     * starts next.
     */
    private act_pendencia_list abrirLista(String email) {
        act_ativi_main main = loginToMain(email, "1234");
        drawer(main, R.id.drawer_item_pendencia);
        return next(main, act_pendencia_list.class);
    }

    private static ListView lista(act_pendencia_list a) {
        return a.findViewById(R.id.list);
    }

    private static int linhas(act_pendencia_list a) {
        ListView l = lista(a);
        // Counts zero when there is no adapter or the list is not VISIBLE, so a screen showing its
        // no-data state reads as empty.
        return l.getAdapter() == null || l.getVisibility() != android.view.View.VISIBLE ? 0 : l.getAdapter().getCount();
    }

    /** Taps the row with this title and builds the edit screen it starts. */
    private static act_pendencia_edit editar(act_pendencia_list a, String titulo) {
        ListView l = lista(a);
        // Linear scan that compares DC_PENDENCIA exactly. The first matching row is clicked, and
        // an AssertionError is thrown if no row matches.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (((Atividade_Indicador_Pendencia) l.getAdapter().getItem(i)).DC_PENDENCIA.equals(titulo)) {
                shadowOf(l).performItemClick(i);
                return next(a, act_pendencia_edit.class);
            }
        throw new AssertionError("no row " + titulo);
    }

    private static String texto(act_pendencia_edit e, int id) {
        return ((android.widget.TextView) e.findViewById(id)).getText().toString();
    }

    /** Picks entry k of the spinner as a user does, by tapping it in the drop-down (which leaves out the current one). */
    private static void escolher(act_pendencia_edit e, int k) {
        MaterialSpinner sp = e.findViewById(R.id.CBO_CD_PESSOA_AUDITOR);
        // The drop-down omits the selected entry, so targets after it move up one position. With
        // index 1 selected, picking 2 taps position 1, while picking 0 taps position 0.
        int pos = k > sp.getSelectedIndex() ? k - 1 : k;
        sp.getListView().performItemClick(null, pos, pos);
        idle();
        assertEquals(k, sp.getSelectedIndex());
    }

    /**
     * Wi-Fi and mobile infos saved by offline() for online() to put back; null until offline() has
     * run.
     */
    private NetworkInfo[] redes;

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured before being overwritten, so the connected state can be restored exactly.
        redes = new NetworkInfo[]{cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)};
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, NetworkInfo.State.DISCONNECTED));
        // The app's own connectivity check must agree that the device is offline, or the later
        // "nothing sent" asserts would prove nothing.
        assertFalse(SystemUtils.isConnectedSilent(context));
    }

    private void online() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Depends on redes from an earlier offline() call; without one this dereferences null.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, redes[0]);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, redes[1]);
        assertTrue(SystemUtils.isConnectedSilent(context));
    }

    @Test
    public void listaFiltraEAbreAPendencia() {
        // Two closed items (status "3") are added to the seeded open one: one included and updated
        // 60 days ago, one 200 days ago.
        pendencia("2", "Fechada há 60 dias", "3", -60 * 24 * 60, -60 * 24 * 60);
        pendencia("3", "Fechada há 200 dias", "3", -200 * 24 * 60, -200 * 24 * 60);
        act_pendencia_list lista = abrirLista("ana@exemplo.com");

        // The default filter shows all three rows.
        assertEquals(3, linhas(lista));
        int[] filtros = {R.id.action_1, R.id.action_2, R.id.action_3, R.id.action_4};
        // Row counts expected for filters 1 to 4 in order. Each menu click also stores the filter
        // number as text in the preference checked below.
        int[] esperado = {1, 1, 2, 3};
        for (int i = 0; i < 4; i++) {
            shadowOf(lista).clickMenuItem(filtros[i]);
            idle();
            assertEquals(String.valueOf(i + 1), Preference.getString(context, "didAct_Pendencia_Change_Menu"));
            assertEquals("filtro " + (i + 1), esperado[i], linhas(lista));
        }

        // Filter 1 leaves only the seeded open item, which is row 0 here.
        shadowOf(lista).clickMenuItem(R.id.action_1);
        idle();
        android.view.View linha = lista(lista).getAdapter().getView(0, null, lista(lista));
        assertEquals("Trocar a prateleira danificada", ((android.widget.TextView) linha.findViewById(R.id.DC_PENDENCIA)).getText().toString());
        assertEquals("Pendente", ((android.widget.TextView) linha.findViewById(R.id.ID_STATUS)).getText().toString());
        // A newly started list reads the stored preference, so it opens on filter 1 with one row.
        assertEquals(1, linhas(start(act_pendencia_list.class)));
        // The edit intent carries the keys of the tapped item: activity 1002, class 2, indicator
        // 6.
        Intent edit = editar(lista, "Trocar a prateleira danificada").getIntent();
        assertEquals("1002", edit.getStringExtra("CD_ATIVIDADE"));
        assertEquals("2", edit.getStringExtra("CD_CLASSE"));
        assertEquals("6", edit.getStringExtra("CD_INDICADOR"));
    }

    @Test
    public void atualizarEnviaAFinalizadaOfflineETrazSoAMaisNova() {
        // Two open items (status "0"), included and updated an hour ago, so refresh can later
        // compare their update stamps.
        pendencia("2", "Conferir extintor", "0", -60, -60);
        pendencia("3", "Repor sinalização", "0", -60, -60);
        act_pendencia_list lista = abrirLista("ana@exemplo.com");
        assertEquals(3, linhas(lista));

        // finished with no connection: status 2 and the conclusion date, nothing sent
        offline();
        act_pendencia_edit e = editar(lista, "Trocar a prateleira danificada");
        type(e, R.id.DC_OBSERVACAO, "Prateleira do corredor 3 quebrada");
        type(e, R.id.DC_ACAO, "Prateleira trocada");
        // Finishing offline only changes the local row: status "2" plus a conclusion date. The
        // server still shows "0".
        click(e, R.id.BTN_FINALIZAR);
        Atividade_Indicador_Pendencia fim = local("1002", "2", "6");
        assertEquals("2", fim.ID_STATUS);
        assertFalse(DateUtil.isDateTimeInicialNull(fim.DT_CONCLUSAO));
        assertEquals("0", s(noServidor("1002", "6"), "ID_STATUS"));
        online();

        // meanwhile on the site: one item changed after the local copy, one with an older change
        JsonObject nova = noServidor("1001", "2"), velha = noServidor("1001", "3");
        nova.addProperty("DC_PENDENCIA", "Conferir extintor e mangueira");
        nova.addProperty("DT_ATUALIZACAO", data(0));
        velha.addProperty("DC_PENDENCIA", "Versão antiga");
        velha.addProperty("DT_ATUALIZACAO", data(-120));

        frag_pendencia_list frag = (frag_pendencia_list) lista.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The refresh first sends the finished item (server status "2" with the action), after
        // which the local status becomes "3". It then pulls server rows: the newer title replaces
        // the local one, and the older change is ignored.
        frag.onRefresh();
        idle();

        JsonObject enviada = noServidor("1002", "6");
        assertEquals("2", s(enviada, "ID_STATUS"));
        assertEquals("Prateleira trocada", s(enviada, "DC_ACAO"));
        assertEquals("3", local("1002", "2", "6").ID_STATUS);
        assertEquals("Conferir extintor e mangueira", local("1001", "1", "2").DC_PENDENCIA);
        assertEquals("Repor sinalização", local("1001", "1", "3").DC_PENDENCIA);
        assertEquals(3, linhas(lista));

        // a sync that ends after the screen was left loads nothing
        ActivityController<act_pendencia_list> c = Robolectric.buildActivity(act_pendencia_list.class).setup();
        idle();
        ((frag_pendencia_list) c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        c.pause().stop().destroy();
        idle();
    }

    @Test
    public void sincronizarPelaBarraERecusaUsuarioBloqueado() {
        act_pendencia_list lista = abrirLista("ana@exemplo.com");
        assertEquals(1, linhas(lista));
        // Added on the server after the list loaded, so only an explicit sync can bring it down.
        pendencia("4", "Nova pendência do site", "0", 0, 0);

        shadowOf(lista).clickMenuItem(R.id.action_0);
        idle();
        assertTrue(lista.getSupportFragmentManager().findFragmentByTag("dialog_ativ_sync") instanceof dialog_ativ_sync);
        // The sync dialog is on screen right after the click; one second of looper time lets it
        // close after loading the new item.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(lista.getSupportFragmentManager().findFragmentByTag("dialog_ativ_sync"));
        assertEquals("Nova pendência do site", local("1001", "1", "4").DC_PENDENCIA);
        assertEquals(2, linhas(lista));

        // Blocks every local user directly in SQLite by setting STATUS_ATIVO to "B".
        new DBController(context).getWritableDatabase().execSQL("UPDATE USUARIO SET STATUS_ATIVO = ?", new Object[]{"B"});
        shadowOf(lista).clickMenuItem(R.id.action_0);
        idle();
        // A blocked user's sync is refused with the string resource's message, and no sync dialog
        // appears.
        assertEquals(context.getString(R.string.message_user_bloqueado), lastDialogMessage());
        assertNull(lista.getSupportFragmentManager().findFragmentByTag("dialog_ativ_sync"));
        act_pendencia_list outra = start(act_pendencia_list.class);
        // Opening the list again as a blocked user finishes the activity at once.
        assertTrue(outra.isFinishing());
    }

    @Test
    public void edicaoGeraDescritivoEFinalizaEnviando() {
        // The server indicator row gets an observation before login, so it comes down with the
        // sync and feeds the descriptive text.
        JsonObject ind = server.store().first("Atividade_Indicador", "CD_ATIVIDADE", "1002", "CD_INDICADOR", "6");
        ind.addProperty("DC_OBSERVACAO", "Prateleira do corredor 3 quebrada");
        act_pendencia_list lista = abrirLista("ana@exemplo.com");
        act_pendencia_edit e = editar(lista, "Trocar a prateleira danificada");

        assertEquals("Trocar a prateleira danificada", texto(e, R.id.DC_PENDENCIA));
        // The inclusion time is shown as dd/MM/yyyy HH:mm:ss. The initial-null conclusion date
        // shows as empty text.
        assertEquals("20/11/2026 16:30:00", texto(e, R.id.DT_INCLUSAO));
        assertEquals("", texto(e, R.id.DT_CONCLUSAO));
        MaterialSpinner sp = e.findViewById(R.id.CBO_CD_PESSOA_AUDITOR);
        assertEquals(java.util.Arrays.asList("Selecione", "1 - Ana Souza", "2 - Bruno Lima", "3 - Diego Alves", "4 - Elisa Martins"), sp.getItems());
        // Index 0 is the "Selecione" placeholder, and index 1 is preselected.
        assertEquals(1, sp.getSelectedIndex());

        // Generating the descriptive rewrites the title from the activity and indicator and copies
        // the indicator's observation into DC_OBSERVACAO.
        click(e, R.id.BTN_GERAR_DESCRITIVO);
        assertEquals("Auditoria mensal Loja Norte | Condição das prateleiras: Bom", texto(e, R.id.DC_PENDENCIA));
        assertEquals("Prateleira do corredor 3 quebrada", texto(e, R.id.DC_OBSERVACAO));

        click(e, R.id.BTN_FINALIZAR);
        // Finishing with no action text is refused, and the local status stays "0".
        assertEquals("Informe as ações que executou.", lastDialogMessage());
        assertEquals("0", local("1002", "2", "6").ID_STATUS);

        type(e, R.id.DC_ACAO, "Prateleira trocada");
        click(e, R.id.BTN_FINALIZAR);
        // After a successful finish, the local row reads "3" while the server row reads "2" with
        // the same conclusion date and the generated title, and the screen finishes.
        Atividade_Indicador_Pendencia p = local("1002", "2", "6");
        assertEquals("3", p.ID_STATUS);
        assertFalse(DateUtil.isDateTimeInicialNull(p.DT_CONCLUSAO));
        JsonObject srv = noServidor("1002", "6");
        assertEquals("2", s(srv, "ID_STATUS"));
        assertEquals("Auditoria mensal Loja Norte | Condição das prateleiras: Bom", s(srv, "DC_PENDENCIA"));
        assertEquals("Prateleira trocada", s(srv, "DC_ACAO"));
        assertEquals(p.DT_CONCLUSAO, s(srv, "DT_CONCLUSAO"));
        assertTrue(e.isFinishing());

        // back on the list, the closed item opens read-only
        shadowOf(lista).receiveResult(e.getIntent(), android.app.Activity.RESULT_OK, new Intent());
        idle();
        act_pendencia_edit fechada = editar(lista, "Auditoria mensal Loja Norte | Condição das prateleiras: Bom");
        assertEquals(android.view.View.VISIBLE, fechada.findViewById(R.id.LL_RESPOSTA_READONLY).getVisibility());
        assertEquals(android.view.View.GONE, fechada.findViewById(R.id.BTN_FINALIZAR).getVisibility());
        assertEquals(android.view.View.GONE, fechada.findViewById(R.id.BTN_SALVAR).getVisibility());
        assertEquals("Prateleira trocada", texto(fechada, R.id.DC_ACAO_RO));
        assertEquals(DateUtil.DatetimeToDateStr(p.DT_CONCLUSAO), texto(fechada, R.id.DT_CONCLUSAO));
    }

    @Test
    public void salvarExigeTituloPessoaEDescricaoEMantemPendente() {
        act_pendencia_list lista = abrirLista("ana@exemplo.com");
        act_pendencia_edit e = editar(lista, "Trocar a prateleira danificada");

        // Save checks run in this order: title, then a person other than the placeholder, then a
        // description. Each refusal leaves the local row unchanged.
        type(e, R.id.DC_PENDENCIA, "");
        click(e, R.id.BTN_SALVAR);
        assertEquals("Informe um título.", lastDialogMessage());

        type(e, R.id.DC_PENDENCIA, "Trocar a prateleira");
        escolher(e, 0);
        click(e, R.id.BTN_SALVAR);
        assertEquals("Informe para quem esta pendência deve ser direcionada.", lastDialogMessage());

        escolher(e, 1);
        click(e, R.id.BTN_SALVAR);
        assertEquals("Informe uma descrição.", lastDialogMessage());
        assertEquals("Trocar a prateleira danificada", local("1002", "2", "6").DC_PENDENCIA);

        type(e, R.id.DC_OBSERVACAO, "Prateleira do corredor 3 quebrada");
        click(e, R.id.BTN_SALVAR);
        // A valid save keeps the item pending: status "0", the conclusion date still initial-null,
        // and the new title and description sent to the server.
        Atividade_Indicador_Pendencia p = local("1002", "2", "6");
        assertEquals("0", p.ID_STATUS);
        assertEquals("Trocar a prateleira", p.DC_PENDENCIA);
        assertTrue(DateUtil.isDateTimeInicialNull(p.DT_CONCLUSAO));
        JsonObject srv = noServidor("1002", "6");
        assertEquals("0", s(srv, "ID_STATUS"));
        assertEquals("Prateleira do corredor 3 quebrada", s(srv, "DC_OBSERVACAO"));
        assertTrue(e.isFinishing());

        // handed to Bruno: sent, and gone from this device
        shadowOf(lista).receiveResult(e.getIntent(), android.app.Activity.RESULT_OK, new Intent());
        idle();
        act_pendencia_edit outra = editar(lista, "Trocar a prateleira");
        // Reassigning to entry 2 sends person 102 to the server. The device copy is then gone,
        // which the empty CD_EMPRESA shows.
        escolher(outra, 2);
        click(outra, R.id.BTN_SALVAR);
        assertEquals("102", s(noServidor("1002", "6"), "CD_PESSOA_ACIONADA"));
        assertEquals("0", s(noServidor("1002", "6"), "ID_STATUS"));
        assertEquals("", local("1002", "2", "6").CD_EMPRESA);
    }

    @Test
    public void laudoGaleriaEEmail() throws Exception {
        // Registers a photo document for activity 1002, indicator 6, and reuses the bytes of an
        // already stored file under the new name so the gallery has an image to load.
        JsonObject foto = new JsonObject();
        for (String[] kv : new String[][]{{"CD_EMPRESA", "2"}, {"CD_ATIVIDADE", "1002"}, {"CD_CLASSE", "2"}, {"CD_ITEM", "1"},
                {"CD_INDICADOR", "6"}, {"DC_FILE", "foto_1002_6.png"}, {"ID_TIPO", "F"}})
            foto.addProperty(kv[0], kv[1]);
        server.store().upsert("Atividade_Doc", foto);
        server.store().arquivos.put("foto_1002_6.png", server.store().arquivos.get("foto_1002_9.png"));
        act_pendencia_edit e = editar(abrirLista("ana@exemplo.com"), "Trocar a prateleira danificada");

        click(e, R.id.BTN_LAUDO);
        // The report opens in the web view with a title carrying the activity number. The hash
        // query value is URL-decoded and then passed through the app's decrypt before comparing.
        Intent laudo = shadowOf(e).getNextStartedActivity();
        assertEquals(act_webview.class.getName(), laudo.getComponent().getClassName());
        assertEquals("Laudo número: 1002", laudo.getStringExtra("TITLE"));
        String url = laudo.getStringExtra("URL"), base = context.getString(R.string.url_site_home) + "RptAtividadeLaudo.aspx?hash=";
        assertTrue(url, url.startsWith(base));
        assertEquals("2|1002|0", SystemUtils.decrypt(URLDecoder.decode(url.substring(base.length()), "utf-8")));

        click(e, R.id.BTN_GALERIA);
        act_ativi_galery galeria = next(e, act_ativi_galery.class);
        ListView fotos = galeria.findViewById(R.id.list_img);
        // The gallery lists only the document registered above.
        assertEquals(1, fotos.getAdapter().getCount());
        assertEquals("foto_1002_6.png", ((com.seldevik.jhix.data.Atividade_Doc) fotos.getAdapter().getItem(0)).DC_FILE);

        ComponentName mail = new ComponentName("com.exemplo.mail", "com.exemplo.mail.Compor");
        // Registers a mail activity for SENDTO with mailto and for SEND, so that the app finds an
        // e-mail target.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        for (String acao : new String[]{Intent.ACTION_SENDTO, Intent.ACTION_SEND}) {
            IntentFilter f = new IntentFilter(acao);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            if (acao.equals(Intent.ACTION_SENDTO)) f.addDataScheme("mailto");
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, f);
        }
        type(e, R.id.DC_ACAO, "Trocar hoje");
        // Earlier started intents are cleared so the next one read is the e-mail.
        shadowOf(e).clearNextStartedActivities();
        click(e, R.id.BTN_EMAIL);
        Intent email = shadowOf(e).getNextStartedActivity();
        assertNotNull("no e-mail intent", email);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The logged-in user's address is in both EXTRA_EMAIL and EXTRA_CC. The body holds the
        // placeholder for an empty observation plus the typed action.
        assertArrayEquals(new String[]{"ana@exemplo.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"ana@exemplo.com"}, email.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Trocar a prateleira danificada", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String corpo = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(corpo, corpo.contains("(Sem Observações)") && corpo.contains("Trocar hoje"));
    }
}
