/*
 * Robolectric tests that walk the action-plan flow through the UI: the plan list reached from the
 * drawer, then the plan screen's header, pending-item links, people, brainstorm comments, tasks
 * and Gantt chart. Most steps log in, open plan 1004 from the list, move between bottom-navigation
 * pages, and act through taps, spinner picks and answers to the latest alert dialog. Nearly every
 * helper then runs two seconds of main-looper time, because the screens post delayed work such as
 * button bounce and row binding. Results are checked in two places: the local SQLite tables
 * through sql() and count(), and the server store through server.store(). RecyclerView rows are
 * measured and laid out by hand so their holders exist.
 */
package com.seldevik.jhix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.seldevik.jhix.plano_acao.act_ativi_pda_main;
import com.seldevik.jhix.plano_acao.frag_acao_edit;
import com.seldevik.jhix.plano_acao.frag_acao_gantt;
import com.seldevik.jhix.plano_acao.frag_acao_list;
import com.seldevik.jhix.plano_acao.frag_atividade_pda_header;
import com.seldevik.jhix.plano_acao.frag_atividade_pda_list;
import com.seldevik.jhix.plano_acao.frag_comentar_list;
import com.seldevik.jhix.plano_acao.frag_pendencia_list_check;
import com.seldevik.jhix.plano_acao.frag_pessoa_list_check;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1–E9: action plans, from the drawer to the header, pending links, people, brainstorm, tasks and Gantt. */
public class PlanoAcaoTest extends JhixTestBase {

    // ---- helpers

    private int count(String query, String... args) {
        // Parses the single value returned by sql(). The query must yield one number, such as a
        // COUNT(*).
        return Integer.parseInt(sql(query, args));
    }

    /** Runs what the screens post with a delay (button bounce, row binding). */
    private static void later() {
        // Two seconds of simulated time covers the delayed posts mentioned above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void tap(View root, int id) {
        // Fails with the resource entry name, so a missing view is named in the report.
        View v = root.findViewById(id);
        assertNotNull("no view " + root.getResources().getResourceEntryName(id), v);
        v.performClick();
        later();
    }

    private static void tap(Activity a, int id) {
        // Searches the whole window, including views that are outside the fragment container, such
        // as the FAB.
        tap(a.getWindow().getDecorView(), id);
    }

    private static void answer(int button) {
        // Acts on whichever AlertDialog was shown last, so the calling test must have just
        // triggered one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        later();
    }

    private static Fragment frag(FragmentActivity a) {
        // Whatever fragment the plan or list screen is currently showing in its container.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View dialogView(FragmentActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, d);
        // Looks up the DialogFragment by tag and returns its window's decor view, so views inside
        // the dialog can be found and tapped.
        return d.getDialog().getWindow().getDecorView();
    }

    /** Picks an item of a MaterialSpinner as a user does, through its drop-down list. */
    private static void pick(MaterialSpinner s, String item) {
        // k > 0 rejects both a missing item (-1) and the placeholder at index 0.
        int k = s.getItems().indexOf(item);
        assertTrue(item + " not in " + s.getItems(), k > 0);
        // The drop-down omits the current selection, so positions after it shift down one; with
        // index 1 selected, item 3 is tapped at position 2.
        int pos = k > s.getSelectedIndex() ? k - 1 : k;
        s.getListView().performItemClick(null, pos, pos);
        later();
    }

    private static void page(act_ativi_pda_main plan, int item) {
        ((BottomNavigationView) plan.findViewById(R.id.bottomenu)).setSelectedItemId(item);
        later();
    }

    private static View row(RecyclerView rv, int pos) {
        // Robolectric does not lay out RecyclerViews on its own, so no holder is bound until the
        // list is measured and laid out; 1080 by 4000 exact pixels is tall enough for the rows
        // these tests read. A position outside the laid-out height still has no holder and fails
        // the assert.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        later();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, h);
        return h.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JsonObject plano(String id) {
        // Server plan row for company 2 and the given activity; null once the plan is deleted.
        return server.store().first("Atividade", "CD_EMPRESA", "2", "CD_ATIVIDADE", id);
    }

    /** Main screen → drawer "Plano de ação" → the plan list. */
    private act_ativi_pda_list planList(String email) {
        act_ativi_main main = loginToMain(email, "1234");
        drawer(main, R.id.drawer_item_pda);
        return next(main, act_ativi_pda_list.class);
    }

    /** Taps plan {@code id} in the list and opens its screen. */
    private act_ativi_pda_main openPlan(act_ativi_pda_list list, String id) {
        // The adapter must already be present, since the rows come from plans stored before the
        // screen opened.
        ListView lv = list.findViewById(R.id.list);
        assertNotNull("no plans listed", lv.getAdapter());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((Atividade) lv.getAdapter().getItem(i)).CD_ATIVIDADE.equals(id)) {
                // Clicks with a freshly built row view, then idles so the plan screen's start
                // intent is queued before next() reads it.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                idle();
                return next(list, act_ativi_pda_main.class);
            }
        }
        throw new AssertionError("plan " + id + " not listed");
    }

    private act_ativi_pda_main plan1004(String email) {
        return openPlan(planList(email), "1004");
    }

    /** Header: the audited party chosen as the moderator does (the seeded pending link is dropped on the way). */
    private void escolherAuditado(act_ativi_pda_main plan) {
        // Picking an audited party asks for confirmation because the seeded pending link belongs
        // to the former one. After the positive answer the local header holds 202.
        pick(plan.findViewById(R.id.CBO_CD_PESSOA_AUDITADA), "Loja Norte");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("202", sql("SELECT CD_PESSOA_AUDITADA FROM ATIVIDADE_PDA WHERE CD_ATIVIDADE = ?", "1004"));
    }

    // ---- E1, E2

    @Test
    public void e1_listFromDrawerRefreshesAndOpensThePlanStoredLocally() {
        act_ativi_pda_list list = planList("ana@exemplo.com");
        assertTrue(frag(list) instanceof frag_atividade_pda_list);
        ListView lv = list.findViewById(R.id.list);
        // Only plan 1004 is listed at first.
        assertEquals(1, lv.getAdapter().getCount());

        // a plan that bruno shares with ana shows after a pull to refresh
        JsonObject outro = plano("1004").deepCopy();
        outro.addProperty("CD_ATIVIDADE", "1090");
        outro.addProperty("CD_PESSOA_AUDITOR", "102");
        server.store().upsert("Atividade", outro);
        server.store().upsert("Atividade_Pda", linha("CD_EMPRESA", "2", "CD_ATIVIDADE", "1090"));
        server.store().upsert("Atividade_Pessoa", linha("CD_EMPRESA", "2", "CD_ATIVIDADE", "1090", "CD_PESSOA", "101", "ID_TIPO_RELACAO", "E"));
        ((frag_atividade_pda_list) frag(list)).onRefresh();
        idle();
        assertEquals(2, lv.getAdapter().getCount());

        act_ativi_pda_main plan = openPlan(list, "1004");
        assertEquals("1004", plan.getIntent().getStringExtra("CD_ATIVIDADE"));
        // Opening the plan has stored its header, two people and one task locally.
        assertEquals("Plano de Ação Loja Norte", sql("SELECT DC_ATIVIDADE FROM ATIVIDADE_PDA WHERE CD_ATIVIDADE = ?", "1004"));
        assertEquals(2, count("SELECT COUNT(*) FROM ATIVIDADE_PESSOA WHERE CD_ATIVIDADE = ?", "1004"));
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE_ACAO WHERE CD_ATIVIDADE = ?", "1004"));
        later();
        assertTrue(frag(plan) instanceof frag_atividade_pda_header);
        assertEquals("Plano de Ação Loja Norte", text(plan.findViewById(R.id.fragment_container), R.id.DC_ATIVIDADE));
        // The header lists the moderator with the "(Moderador)" suffix.
        assertTrue(text(plan.findViewById(R.id.fragment_container), R.id.DC_ENVOLVIDOS).contains("Ana Souza (Moderador)"));
    }

    private static JsonObject linha(String... cv) {
        JsonObject o = new JsonObject();
        // Takes alternating key/value arguments; an odd count overruns the array on the last key.
        for (int i = 0; i < cv.length; i += 2) o.addProperty(cv[i], cv[i + 1]);
        return o;
    }

    @Test
    public void e2_fabCreatesPlanOnServerThenItIsSavedAndDeleted() {
        act_ativi_pda_list list = planList("ana@exemplo.com");
        tap(list, R.id.FAB);
        // The FAB asks for confirmation first, and the user who confirms becomes the moderator.
        assertEquals("Confirma a criação de um novo plano de ação? \nVocê será o moderador do plano.", lastDialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        act_ativi_pda_main plan = next(list, act_ativi_pda_main.class);
        String id = plan.getIntent().getStringExtra("CD_ATIVIDADE");
        // A confirmed creation makes the plan on the server right away, with person 101 related as
        // "A". Locally the status is "-1", which the header shows as "Em Edição".
        assertNotNull(server.store().first("Atividade_Pda", "CD_EMPRESA", "2", "CD_ATIVIDADE", id));
        assertEquals("A", server.store().first("Atividade_Pessoa", "CD_ATIVIDADE", id, "CD_PESSOA", "101").get("ID_TIPO_RELACAO").getAsString());
        assertEquals("-1", sql("SELECT ID_STATUS FROM ATIVIDADE_PDA WHERE CD_ATIVIDADE = ?", id));
        later();
        View h = plan.findViewById(R.id.fragment_container);
        assertEquals("Em Edição", text(h, R.id.ID_STATUS));
        assertTrue(text(h, R.id.DC_ENVOLVIDOS).contains("Ana Souza (Moderador)"));

        // first "Salvar" of a plan in edition: it stays in edition on the server
        ((EditText) h.findViewById(R.id.DC_ATIVIDADE)).setText("Plano Loja Sul");
        pick(plan.findViewById(R.id.CBO_CD_PESSOA_AUDITADA), "Loja Centro");
        tap(h, R.id.BTN_COMPARTILHAR);
        // Answering the share prompt with the negative button still sends the title and the
        // audited party, and the plan stays in edition ("-1") on the server.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Plano Loja Sul", plano(id).get("DC_ATIVIDADE").getAsString());
        assertEquals("201", plano(id).get("CD_PESSOA_AUDITADA").getAsString());
        assertEquals("-1", plano(id).get("ID_STATUS").getAsString());

        // after a look at people and tasks, "Excluir" discards it here and on the server, back to the list
        tap(h, R.id.BTN_PESSOAS);
        page(plan, R.id.navigation_tarefas);
        page(plan, R.id.navigation_capa);
        h = plan.findViewById(R.id.fragment_container);
        tap(h, R.id.BTN_EXCLUIR);
        // Deleting removes the plan from the server, including its people, and from the local
        // ATIVIDADE and ATIVIDADE_PDA tables, then shows the list fragment.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(plano(id));
        assertNull(server.store().first("Atividade_Pessoa", "CD_ATIVIDADE", id));
        assertEquals(0, count("SELECT COUNT(*) FROM ATIVIDADE_PDA WHERE CD_ATIVIDADE = ?", id));
        assertEquals(0, count("SELECT COUNT(*) FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", id));
        assertTrue(frag(plan) instanceof frag_atividade_pda_list);
        // Back leaves through the list: the deleted plan's screens visited before are gone
        plan.getOnBackPressedDispatcher().onBackPressed();
        plan.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(frag(plan) instanceof frag_atividade_pda_list);
        assertTrue(plan.isFinishing());
    }

    // ---- E3

    @Test
    public void e3_moderatorEditsHeaderAndSharesIt() {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        View h = plan.findViewById(R.id.fragment_container);
        assertEquals(View.VISIBLE, h.findViewById(R.id.DC_ATIVIDADE).getVisibility());
        // The share badge stays hidden until something changes.
        assertEquals(View.GONE, h.findViewById(R.id.BADGEVIEW_BTN_COMPARTILHAR).getVisibility());

        ((EditText) h.findViewById(R.id.DC_ATIVIDADE)).setText("Prateleiras Loja Norte");
        assertEquals("Prateleiras Loja Norte", sql("SELECT DC_ATIVIDADE FROM ATIVIDADE_PDA WHERE CD_ATIVIDADE = ?", "1004"));
        assertEquals(View.VISIBLE, h.findViewById(R.id.BADGEVIEW_BTN_COMPARTILHAR).getVisibility());

        // a new audited party unlinks the pending items of the former one
        pick(plan.findViewById(R.id.CBO_CD_PESSOA_AUDITADA), "Loja Norte");
        assertTrue(lastDialogMessage().startsWith("Trocando o Auditado"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR_PENDENCIA_REL WHERE CD_ATIVIDADE = ?", "1004"));

        tap(h, R.id.BTN_OBSERVACAO);
        View d = dialogView(plan, "dialog_observacao");
        ((EditText) d.findViewById(R.id.DC_OBSERVACAO)).setText("Prazo: dezembro");
        tap(d, R.id.BTN_CONFIRMA);
        assertEquals("Prazo: dezembro", sql("SELECT DC_OBSERVACAO FROM ATIVIDADE_PDA WHERE CD_ATIVIDADE = ?", "1004"));
        assertEquals("Prazo: dezembro", text(h, R.id.DC_OBSERVACAO));

        // Sharing sends the title, audited party and observation, leaves no pending links on the
        // server, and hides the badge again.
        tap(h, R.id.BTN_COMPARTILHAR);
        JsonObject srv = plano("1004");
        assertEquals("Prateleiras Loja Norte", srv.get("DC_ATIVIDADE").getAsString());
        assertEquals("202", srv.get("CD_PESSOA_AUDITADA").getAsString());
        assertEquals("Prazo: dezembro", srv.get("DC_OBSERVACAO").getAsString());
        assertTrue(server.store().find("Atividade_Indicador_Pendencia_Rel", "CD_ATIVIDADE", "1004").isEmpty());
        assertEquals(View.GONE, h.findViewById(R.id.BADGEVIEW_BTN_COMPARTILHAR).getVisibility());
    }

    @Test
    public void e3_iniciarOpensThePlanQuestionsAndSendsTheAnswersOnReturn() {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        View h = plan.findViewById(R.id.fragment_container);
        // The badge on the start button shows the number 1.
        assertEquals("1", text(h, R.id.BADGEVIEW_BTN_INICIAR));
        tap(h, R.id.BTN_INICIAR);
        // peek keeps the intent in the queue, so next() can still build the question screen and
        // the same intent can be passed to receiveResult afterwards.
        Intent i = shadowOf(plan).peekNextStartedActivity();
        assertEquals("1", i.getStringExtra("ISPDA"));
        act_indicador_edit q = next(plan, act_indicador_edit.class);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this is
        // the first question page.
        View questao = q.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        assertEquals("Condição das prateleiras", text(questao, R.id.DC_INDICADOR));
        ((EditText) questao.findViewById(R.id.VL_AUDITADO)).setText("Trocada");
        assertEquals("Trocada", sql("SELECT VL_AUDITADO FROM ATIVIDADE_INDICADOR WHERE CD_ATIVIDADE = ?", "1004"));

        // Even a cancelled return sends the stored answers to the server and hides the start
        // badge.
        shadowOf(plan).receiveResult(i, Activity.RESULT_CANCELED, null);
        later();
        assertEquals("Trocada", server.store().first("Atividade_Indicador", "CD_ATIVIDADE", "1004").get("VL_AUDITADO").getAsString());
        assertEquals(View.GONE, h.findViewById(R.id.BADGEVIEW_BTN_INICIAR).getVisibility());
    }

    @Test
    public void e3_finalizarWarnsThenClosesThePlanAndLocksTheHeader() {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        View h = plan.findViewById(R.id.fragment_container);
        tap(h, R.id.BTN_FINALIZAR);
        // Finishing is refused until an audited party is set.
        assertEquals("Selecione o Auditado.", lastDialogMessage());
        escolherAuditado(plan);

        tap(h, R.id.BTN_FINALIZAR);
        // The warnings are listed together in one dialog. The positive answer goes on to the
        // finish dialog.
        assertTrue(lastDialogMessage(), lastDialogMessage().startsWith("Localização não verificada.\nQuestões obrigatórias não respondidas.\n"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // After the rotation the activity is recreated, so the header and dialog views are looked
        // up again from the new instance.
        plan = rotate(plan);   // the device turns with the dialog open
        h = plan.findViewById(R.id.fragment_container);
        View d = dialogView(plan, "dialog_ativi_pda_finish");
        // Sending sets status "3" both on the server and locally and keeps the chosen audited
        // party.
        tap(d, R.id.BTN_ENVIAR);
        assertEquals("3", plano("1004").get("ID_STATUS").getAsString());
        assertEquals("202", plano("1004").get("CD_PESSOA_AUDITADA").getAsString());
        assertEquals("3", sql("SELECT ID_STATUS FROM ATIVIDADE_PDA WHERE CD_ATIVIDADE = ?", "1004"));
        tap(d, R.id.BTN_FINISH);

        // After the finish dialog closes, the header is locked: it shows the closed status and the
        // read-only title, and hides its editing buttons.
        assertEquals("Encerrada e sincronizada", text(h, R.id.ID_STATUS));
        assertEquals(View.GONE, h.findViewById(R.id.BTN_FINALIZAR).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.BTN_COMPARTILHAR).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.DC_ATIVIDADE).getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.DC_ATIVIDADE_RO).getVisibility());
    }

    @Test
    public void e3_guestParticipantCreatesNoPlanAndSeesItReadOnly() {
        // carla, a guest (level 7) with a password, takes part in plan 1004: she creates no plan
        server.store().usuario("carla@exemplo.com").addProperty("SENHA_USUARIO", "1234");
        server.store().upsert("Atividade_Pessoa", linha("CD_EMPRESA", "2", "CD_ATIVIDADE", "1004", "CD_PESSOA", "103", "ID_TIPO_RELACAO", "E"));
        act_ativi_pda_list list = planList("carla@exemplo.com");
        // A guest sees no FAB, so cannot create plans.
        assertEquals(View.GONE, list.findViewById(R.id.FAB).getVisibility());
        act_ativi_pda_main plan = openPlan(list, "1004");
        View h = plan.findViewById(R.id.fragment_container);
        assertEquals(View.GONE, h.findViewById(R.id.DC_ATIVIDADE).getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.DC_ATIVIDADE_RO).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.CBO_CD_PESSOA_AUDITADA).getVisibility());
        // Every header editing button is hidden for the guest; only the pending-items button
        // stays.
        for (int b : new int[]{R.id.BTN_PESSOAS, R.id.BTN_INICIAR, R.id.BTN_OBSERVACAO, R.id.BTN_EXCLUIR, R.id.BTN_COMPARTILHAR, R.id.BTN_FINALIZAR})
            assertEquals(View.GONE, h.findViewById(b).getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.BTN_PENDENCIAS).getVisibility());

        // tasks: no new task, no edit, and the e-mail goes to the moderator
        page(plan, R.id.navigation_tarefas);
        assertEquals(View.GONE, plan.findViewById(R.id.FAB).getVisibility());
        View tarefa = row(plan.findViewById(R.id.ROW_ITEM_ACAO), 0);
        assertEquals(View.GONE, tarefa.findViewById(R.id.BTN_ATUALIZAR).getVisibility());
        tap(tarefa, R.id.BTN_EMAIL);
        // The started activity is a chooser wrapping the send intent in EXTRA_INTENT. Its
        // recipient is the moderator's address, not the guest's.
        Intent send = shadowOf(plan).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ana@exemplo.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // brainstorm: ana's comment offers carla no edit
        page(plan, R.id.navigation_brainstorm);
        View item = row(plan.findViewById(R.id.ROW_ITEM_PLANO), 0);
        View post = row(item.findViewById(R.id.LIST_ROW_ITEM_POST), 0);
        // Someone else's comment offers the guest neither editing nor conversion into a task.
        assertEquals(View.GONE, post.findViewById(R.id.editar_view_post).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.LL_BTN_CONVERTER_POST).getVisibility());
    }

    // ---- E4, E5

    @Test
    public void e4_linksPendingItemsOfTheAuditedParty() {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        View h = plan.findViewById(R.id.fragment_container);
        tap(h, R.id.BTN_PENDENCIAS);
        // Pending items cannot be listed before the audited party is chosen.
        assertEquals("Primeiro você precisa definir quem é o auditado para depois poder listar suas pendências.", lastDialogMessage());
        escolherAuditado(plan);

        tap(h, R.id.BTN_PENDENCIAS);
        assertTrue(frag(plan) instanceof frag_pendencia_list_check);
        ListView lv = plan.findViewById(R.id.list);
        assertEquals(1, lv.getAdapter().getCount());
        View r = lv.getAdapter().getView(0, null, lv);
        assertEquals("Trocar a prateleira danificada", text(r, R.id.DC_PENDENCIA));
        CheckBox chk = r.findViewById(R.id.chkSelect);
        // Brings the checkbox to unchecked whatever its starting state, so the next click is known
        // to link.
        if (chk.isChecked()) chk.performClick();
        assertFalse(chk.isChecked());
        // Ticking writes a link row pointing to activity 1002, and unticking deletes it again.
        chk.performClick();
        assertEquals("1002", sql("SELECT CD_ATIVIDADE_RELACIONADA FROM ATIVIDADE_INDICADOR_PENDENCIA_REL WHERE CD_ATIVIDADE = ?", "1004"));
        chk.performClick();
        assertEquals(0, count("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR_PENDENCIA_REL WHERE CD_ATIVIDADE = ?", "1004"));

        // A long press opens a sheet with the item's details, including the person it is directed
        // to.
        lv.getOnItemLongClickListener().onItemLongClick(lv, r, 0, 0);
        later();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Trocar a prateleira danificada", ((TextView) sheet.findViewById(R.id.DC_PENDENCIA)).getText().toString());
        assertEquals("Ana Souza", ((TextView) sheet.findViewById(R.id.CBO_CD_PESSOA_AUDITOR)).getText().toString());
    }

    @Test
    public void e5_peopleAreTickedButTheModeratorStays() {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        View h = plan.findViewById(R.id.fragment_container);
        tap(h, R.id.BTN_PESSOAS);
        assertTrue(frag(plan) instanceof frag_pessoa_list_check);
        ListView lv = plan.findViewById(R.id.list);
        CheckBox ana = null, bruno = null;
        // Finds the moderator's and a second person's checkboxes by full name.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            if (text(r, R.id.DC_NOME_COMPLETO).equals("Ana Souza")) ana = r.findViewById(R.id.chkSelect);
            if (text(r, R.id.DC_NOME_COMPLETO).equals("Bruno Lima")) bruno = r.findViewById(R.id.chkSelect);
        }
        assertTrue(ana.isChecked());
        // The moderator cannot be unticked: the resource message is shown, the box stays checked,
        // and the row is kept.
        ana.performClick();
        assertEquals(context.getString(R.string.fbh_adm_nao_pode_ser_excluido), lastDialogMessage());
        assertTrue(ana.isChecked());
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE_PESSOA WHERE CD_ATIVIDADE = ? AND CD_PESSOA = '101'", "1004"));

        assertFalse(bruno.isChecked());
        // Ticking adds the person with relation "E" and unticking deletes the row. The third click
        // leaves the person added.
        bruno.performClick();
        assertEquals("E", sql("SELECT ID_TIPO_RELACAO FROM ATIVIDADE_PESSOA WHERE CD_ATIVIDADE = ? AND CD_PESSOA = '102'", "1004"));
        bruno.performClick();
        assertEquals(0, count("SELECT COUNT(*) FROM ATIVIDADE_PESSOA WHERE CD_ATIVIDADE = ? AND CD_PESSOA = '102'", "1004"));
        bruno.performClick();

        // back on the header the change waits for "Compartilhar"
        plan.getSupportFragmentManager().popBackStackImmediate();
        later();
        h = plan.findViewById(R.id.fragment_container);
        escolherAuditado(plan);
        assertEquals(View.VISIBLE, h.findViewById(R.id.BADGEVIEW_BTN_COMPARTILHAR).getVisibility());
        tap(h, R.id.BTN_COMPARTILHAR);
        assertNotNull(server.store().first("Atividade_Pessoa", "CD_ATIVIDADE", "1004", "CD_PESSOA", "102"));
        assertTrue(text(h, R.id.DC_ENVOLVIDOS).contains("Bruno Lima"));
    }

    // ---- E6

    /** Brainstorm: publishes a comment on the plan's question, as a user does. */
    private static void comentar(View item, String texto) {
        // Opens the question's comment input, fills it and publishes.
        tap(item, R.id.comentar_view_item);
        ((EditText) item.findViewById(R.id.DC_COMENTARIO_IN)).setText(texto);
        tap(item, R.id.BTN_PUBLICAR);
    }

    /** The comment row showing {@code texto}, with the question opened alone (all its comments listed). */
    private static View post(act_ativi_pda_main plan, String texto) {
        // Tapping the question opens it alone so every comment is listed. The row is fetched again
        // because the rebind replaces the earlier views, and then the posts are scanned for an
        // exact text match.
        tap(row(plan.findViewById(R.id.ROW_ITEM_PLANO), 0), R.id.item_plano);
        RecyclerView posts = row(plan.findViewById(R.id.ROW_ITEM_PLANO), 0).findViewById(R.id.LIST_ROW_ITEM_POST);
        for (int i = 0; i < posts.getAdapter().getItemCount(); i++) {
            View p = row(posts, i);
            if (text(p, R.id.DC_COMENTARIO_POST).equals(texto)) return p;
        }
        throw new AssertionError("no comment " + texto);
    }

    @Test
    public void e6_brainstormReactsCommentsEditsDeletesAndConvertsToTask() {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        page(plan, R.id.navigation_brainstorm);
        assertTrue(frag(plan) instanceof frag_comentar_list);
        View item = row(plan.findViewById(R.id.ROW_ITEM_PLANO), 0);
        assertEquals("Condição das prateleiras", text(item, R.id.DC_INDICADOR_ITEM));

        // Liking the question stores a reaction with ID_REACAO "1" and comment uid "0", rather
        // than the uid of any comment.
        tap(item, R.id.curtir_view_post);
        JsonObject reacao = server.store().first("Atividade_Indicador_Comentario_Reacao", "CD_ATIVIDADE", "1004", "CD_PESSOA", "101");
        assertEquals("1", reacao.get("ID_REACAO").getAsString());
        assertEquals("0", reacao.get("UID_COMENTARIO").getAsString());

        comentar(item, "Fornecedor confirmou a entrega.");
        comentar(item, "Trocar também o suporte.");
        assertNotNull(server.store().first("Atividade_Indicador_Comentario", "CD_ATIVIDADE", "1004", "DC_COMENTARIO", "Fornecedor confirmou a entrega."));

        // the seeded comment: edited by its author; deleting it is refused while it has a task
        View seed = row(item.findViewById(R.id.LIST_ROW_ITEM_POST), 0);
        assertEquals("Prateleira será trocada esta semana.", text(seed, R.id.DC_COMENTARIO_POST));
        tap(seed, R.id.editar_view_post);
        ((EditText) seed.findViewById(R.id.DC_COMENTARIO_POST_IN)).setText("Prateleira trocada na segunda.");
        tap(seed, R.id.BTN_ATUALIZAR);
        assertEquals("Prateleira trocada na segunda.", server.store().first("Atividade_Indicador_Comentario", "UID_COMENTARIO", "c0m-0001").get("DC_COMENTARIO").getAsString());
        tap(seed, R.id.editar_view_post);
        // The seeded comment has a task, so deleting it is refused and ID_EXCLUIDO stays "0" on
        // the server.
        tap(seed, R.id.BTN_EXCLUIR);
        assertEquals("Este Comentário foi convertido em Tarefa. Será necessário excluir a Tarefa antes desta ação.", lastDialogMessage());
        assertEquals("0", server.store().first("Atividade_Indicador_Comentario", "UID_COMENTARIO", "c0m-0001").get("ID_EXCLUIDO").getAsString());

        // a comment without a task is deleted (soft) ...
        View p = post(plan, "Fornecedor confirmou a entrega.");
        tap(p, R.id.editar_view_post);
        tap(p, R.id.BTN_EXCLUIR);
        // The deletion is soft: the server row stays, with ID_EXCLUIDO set to "1".
        assertEquals("1", server.store().first("Atividade_Indicador_Comentario", "DC_COMENTARIO", "Fornecedor confirmou a entrega.").get("ID_EXCLUIDO").getAsString());

        // ... or converted into a task
        tap(post(plan, "Trocar também o suporte."), R.id.BTN_CONVERTER_POST);
        assertTrue(frag(plan) instanceof frag_acao_edit);
        assertEquals("Trocar também o suporte.", text(plan.findViewById(R.id.fragment_container), R.id.DC_OBSERVACAO));
        assertEquals("Converter em Tarefa", plan.getSupportActionBar().getTitle().toString());
    }

    // ---- E7, E8, E9

    @Test
    public void e7_tasksListEditEmailNewAndMenus() {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        page(plan, R.id.navigation_tarefas);
        assertTrue(frag(plan) instanceof frag_acao_list);
        View r = row(plan.findViewById(R.id.ROW_ITEM_ACAO), 0);
        assertEquals("Comprar prateleira nova", text(r, R.id.DC_ACAO));
        assertEquals("Bruno Lima", text(r, R.id.DC_NOME_AUDITOR));

        // The e-mail is a chooser wrapping a SEND intent addressed to the task's assignee.
        tap(r, R.id.BTN_EMAIL);
        Intent mail = shadowOf(plan).getNextStartedActivity();
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("bruno@exemplo.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Editing a task titles the action bar with the task's text; a new task from the FAB
        // titles it "Nova Tarefa".
        tap(r, R.id.BTN_ATUALIZAR);
        assertTrue(frag(plan) instanceof frag_acao_edit);
        assertEquals("Comprar prateleira nova", plan.getSupportActionBar().getTitle().toString());
        plan.getSupportFragmentManager().popBackStackImmediate();
        later();

        tap(plan, R.id.FAB);
        assertTrue(frag(plan) instanceof frag_acao_edit);
        assertEquals("Nova Tarefa", plan.getSupportActionBar().getTitle().toString());
        plan.getSupportFragmentManager().popBackStackImmediate();
        later();

        // Menu item 0 leaves the no-data text hidden while the task exists; menu item 1 switches
        // to the Gantt fragment.
        shadowOf(plan).clickMenuItem(R.id.action_0);
        later();
        assertEquals(View.GONE, plan.findViewById(R.id.txtSemDados).getVisibility());
        shadowOf(plan).clickMenuItem(R.id.action_1);
        later();
        assertTrue(frag(plan) instanceof frag_acao_gantt);
    }

    /** Task form with the dates picked in dialog_data. */
    private void datas(act_ativi_pda_main plan, String ini, String fim, String limite) {
        // Sets start, end and limit in that order, each through its own date dialog.
        View e = plan.findViewById(R.id.fragment_container);
        data(plan, e, R.id.DT_INICIAL, ini);
        data(plan, e, R.id.DT_FINAL, fim);
        data(plan, e, R.id.DT_LIMITE, limite);
    }

    /**
     * The date string is split on "/": p[2] is the year, p[1] - 1 the month (DatePicker months
     * start at zero) and p[0] the day. The field must then show the same dd/MM/yyyy text.
     */
    private void data(act_ativi_pda_main plan, View e, int campo, String ddMMyyyy) {
        tap(e, campo);
        DatePickerDialog dp = (DatePickerDialog) ((DialogFragment) plan.getSupportFragmentManager().findFragmentByTag("dialog_data")).getDialog();
        String[] p = ddMMyyyy.split("/");
        dp.updateDate(Integer.parseInt(p[2]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[0]));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later();
        assertEquals(ddMMyyyy, text(e, campo));
    }

    @Test
    public void e8_newTaskRefusesBrokenDateRulesThenSaves() {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        page(plan, R.id.navigation_tarefas);
        tap(plan, R.id.FAB);
        View e = plan.findViewById(R.id.fragment_container);
        pick(e.findViewById(R.id.CBO_CD_PESSOA_AUDITOR), "2 - Bruno Lima");
        ((EditText) e.findViewById(R.id.DC_ACAO)).setText("Instalar prateleira");
        ((EditText) e.findViewById(R.id.DC_OBSERVACAO)).setText("Montagem pelo fornecedor");
        ((EditText) e.findViewById(R.id.CD_ACAO_ORDER)).setText("2");
        ((EditText) e.findViewById(R.id.VL_PERCENTUAL)).setText("10");

        // Each save attempt is refused by a separate rule, in order: start after end, end after
        // limit, task start before the plan's start, and progress outside 0 to 100. While any rule
        // fails, the plan keeps its single task.
        datas(plan, "12/12/2026", "10/12/2026", "20/12/2026");
        tap(e, R.id.BTN_ATUALIZAR);
        assertEquals("Data de Início não pode ser maior que a Data de Término.", lastDialogMessage());
        datas(plan, "10/12/2026", "15/12/2026", "14/12/2026");
        tap(e, R.id.BTN_ATUALIZAR);
        assertEquals("Data de Término não pode ser maior que a Data Limite.", lastDialogMessage());
        datas(plan, "20/11/2026", "15/12/2026", "20/12/2026");
        tap(e, R.id.BTN_ATUALIZAR);
        assertEquals("A Data de Início da Tarefa não pode ser menor que a Data de Início do Plano de Ação.", lastDialogMessage());
        data(plan, e, R.id.DT_INICIAL, "10/12/2026");
        ((EditText) e.findViewById(R.id.VL_PERCENTUAL)).setText("150");
        tap(e, R.id.BTN_ATUALIZAR);
        assertEquals("O Percentual de Progresso deve estar entre 0 e 100.", lastDialogMessage());
        assertEquals(1, count("SELECT COUNT(*) FROM ATIVIDADE_ACAO WHERE CD_ATIVIDADE = ?", "1004"));

        ((EditText) e.findViewById(R.id.VL_PERCENTUAL)).setText("10");
        tap(e, R.id.BTN_ATUALIZAR);
        // Once every rule passes, the task is saved locally and on the server with person 102, the
        // start as "yyyy-MM-dd 00:00:00" text and progress "10", and the task list is shown again.
        assertEquals("102", sql("SELECT CD_PESSOA FROM ATIVIDADE_ACAO WHERE DC_ACAO = ?", "Instalar prateleira"));
        JsonObject srv = server.store().first("Atividade_Acao", "CD_ATIVIDADE", "1004", "DC_ACAO", "Instalar prateleira");
        assertEquals("102", srv.get("CD_PESSOA").getAsString());
        assertEquals("2026-12-10 00:00:00", srv.get("DT_INICIAL").getAsString());
        assertEquals("10", srv.get("VL_PERCENTUAL").getAsString());
        assertTrue(frag(plan) instanceof frag_acao_list);
    }

    @Test
    public void e8_taskSavedWhileServerIsDownIsQueuedAndReplayedThenSoftDeleted() throws Exception {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        page(plan, R.id.navigation_tarefas);
        tap(row(plan.findViewById(R.id.ROW_ITEM_ACAO), 0), R.id.BTN_ATUALIZAR);
        View e = plan.findViewById(R.id.fragment_container);
        ((EditText) e.findViewById(R.id.VL_PERCENTUAL)).setText("50");

        // Reads the port out of the base URL so the server can be restarted on the same address
        // the app uses.
        int porta = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        // With the server stopped, the save still writes locally and queues exactly one
        // FUTURE_CALL row.
        tap(e, R.id.BTN_ATUALIZAR);
        assertEquals("50", sql("SELECT VL_PERCENTUAL FROM ATIVIDADE_ACAO WHERE UID_ACAO = ?", "a0c-0001"));
        assertEquals(1, count("SELECT COUNT(*) FROM FUTURE_CALL"));

        server = StandInServer.start(porta);
        frag_acao_list lista = (frag_acao_list) frag(plan);
        // the queued call marks the plan as changed: the pull to refresh asks first, then replays it
        lista.onRefresh();
        assertTrue(lastDialogMessage().startsWith("Este plano de ação foi alterado."));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT COUNT(*) FROM FUTURE_CALL"));
        assertEquals("50", server.store().first("Atividade_Acao", "UID_ACAO", "a0c-0001").get("VL_PERCENTUAL").getAsString());

        tap(row(plan.findViewById(R.id.ROW_ITEM_ACAO), 0), R.id.BTN_ATUALIZAR);
        // the delete skips the checks, so an emptied progress keeps the stored one
        ((EditText) plan.findViewById(R.id.fragment_container).findViewById(R.id.VL_PERCENTUAL)).setText("");
        tap(plan.findViewById(R.id.fragment_container), R.id.BTN_EXCLUIR);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The delete is soft both locally and on the server. With the only task gone, the list
        // shows its no-data text.
        assertEquals("1", sql("SELECT ID_EXCLUIDO FROM ATIVIDADE_ACAO WHERE UID_ACAO = ?", "a0c-0001"));
        assertEquals("50", sql("SELECT VL_PERCENTUAL FROM ATIVIDADE_ACAO WHERE UID_ACAO = ?", "a0c-0001"));
        assertEquals("1", server.store().first("Atividade_Acao", "UID_ACAO", "a0c-0001").get("ID_EXCLUIDO").getAsString());
        assertTrue(frag(plan) instanceof frag_acao_list);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.txtSemDados).getVisibility());
    }

    @Test
    public void e9_ganttBarOpensItsTask() {
        act_ativi_pda_main plan = plan1004("ana@exemplo.com");
        page(plan, R.id.navigation_tarefas);
        shadowOf(plan).clickMenuItem(R.id.action_1);
        later();
        assertTrue(frag(plan) instanceof frag_acao_gantt);
        // The first Gantt bar is the plan's only task; clicking it opens that task in the editor.
        View bar = row(plan.findViewById(R.id.ROW_ITEM_GANTT), 0);
        assertEquals("Comprar prateleira nova", text(bar, R.id.txt_task_name));
        bar.performClick();
        later();
        assertTrue(frag(plan) instanceof frag_acao_edit);
        assertEquals("Comprar prateleira nova", text(plan.findViewById(R.id.fragment_container), R.id.DC_ACAO));
    }
}
