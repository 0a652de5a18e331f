/*
 * Drives the app end to end under Robolectric. Each test logs in to the main screen with a fixed
 * GPS fix and opens an activity from the list. It then clicks through the header, the
 * questionnaire, the question tabs, the dialogs and the child screens, checking what the views
 * show and what the local database (read with sql) and the server store hold afterwards. The
 * helpers share the main field that entrar sets, so abrir, dialogo and cabecalho work only after
 * entrar has run. Child screens are either taken from the next started intent and started by hand,
 * or reached through next, and their results are fed back with receiveResult.
 */
package com.seldevik.jhix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.fragment.frag_ativ_edit_0_header;
import com.seldevik.jhix.fragment.frag_atividade_list;
import com.seldevik.jhix.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs C1–C10, from the app's start against the stand-in: Ana (level 2) runs her seeded audit 1001 (template 900,
 * questions T H N C D L M R F) and looks at the closed 1002, through the header, the questionnaire, the question
 * screen's three tabs, the signature pads, the camera and gallery, the finish dialog and the activity gallery.
 */
public class ExecutionTest extends JhixTestBase {

    /**
     * The main screen from the latest entrar call; abrir, dialogo, cabecalho and the
     * setCurrentPage calls read it, and the rejection test reassigns it after rotate so later
     * lookups reach the recreated activity.
     */
    private act_ativi_main main;

    /** Ana's main screen, the device at (-23.5, -46.6) with the location permission granted. */
    private act_ativi_main entrar() {
        // Permission, enabled provider and last-known fix are set before login, so the header test
        // can expect exactly -23.5 and -46.6 in the verified latitude and longitude columns once
        // Iniciar is tapped.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-23.5);
        l.setLongitude(-46.6);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        main = loginToMain("ana@exemplo.com", "1234");
        return main;
    }

    /** Taps the activity in "Minhas Atividades"; returns the header page it opens. */
    private View abrir(String cdAtividade) {
        // Scans the adapter for the code instead of using a fixed position, so it does not depend
        // on row order.
        ListView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Atividade) list.getAdapter().getItem(i)).CD_ATIVIDADE.equals(cdAtividade)) {
                // A null view with position and id both i is enough to fire the list's item click
                // listener.
                list.performItemClick(null, i, i);
                // Lets the fragment transaction commit before the container is read and checked
                // for the header type.
                idle();
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                assertTrue(f instanceof frag_ativ_edit_0_header);
                return f.getView();
            }
        }
        // Reached when no row carries that code, for example when the list page is not the one
        // currently shown.
        throw new AssertionError("atividade " + cdAtividade + " fora da lista");
    }

    /**
     * The assertNotNull makes a wrong id fail at the lookup instead of as a NullPointerException
     * on performClick.
     */
    private static void clicar(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // Advancing the main looper by one second also runs work posted with a delay of up to that
        // long, so dialogs and fragment changes have settled before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view of the dialog fragment shown under that tag on the main screen. */
    private View dialogo(String tag) {
        // The cast assumes the tag names a DialogFragment; the assert message carries the tag, so
        // a missing dialog is named in the failure.
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("sem " + tag, d);
        return d.getView();
    }

    private static String texto(View root, int id) {
        // Works for any TextView subclass, including EditText and buttons; an id missing from root
        // ends in a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The question page of act_indicador_edit as it is on screen now. */
    private static View questao(act_indicador_edit a) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The tests
        // use position 0 for the question, 1 for the concept and 2 for the photos. Callers look
        // the page up again after each move rather than keeping the view.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
    }

    private static void proxima(act_indicador_edit a) {
        // The next-question item of the question screen's bottom bar; clicking it through clicar
        // also waits one second.
        clicar(a.findViewById(R.id.bottomenu), R.id.navigation_next);
    }

    private String indicador(String coluna, String cdIndicador) {
        // Only the column name is concatenated into the SQL; the question code is bound as a
        // parameter, and CD_ATIVIDADE is fixed to 1001, so this helper serves only the audit that
        // iniciar opens.
        return sql("SELECT " + coluna + " FROM ATIVIDADE_INDICADOR WHERE CD_ATIVIDADE = '1001' AND CD_INDICADOR = ?", cdIndicador);
    }

    /** Header "Iniciar" on 1001: the question screen it opens, on the first question. */
    private act_indicador_edit iniciar() {
        // Logs in, opens the 1001 header and taps Iniciar; the returned screen shows question 1,
        // the date question.
        entrar();
        clicar(abrir("1001"), R.id.BTN_INICIAR);
        return next(main, act_indicador_edit.class);
    }

    private static int imagem(View v) {
        // Gives the resource id the drawable was created from, so status icons can be compared
        // with R.drawable values.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** A small JPEG, as a camera or a gallery app hands it over. */
    private static byte[] jpeg() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // A 40x30 ARGB bitmap written as JPEG at quality 90; only its being a decodable image
        // matters, not what it shows.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
        return b.toByteArray();
    }

    private File pictures(String nome) {
        // The app-specific Pictures directory, where the tests expect photos, signatures and
        // concept images to land.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), nome);
    }

    private int fotos() {
        // Counts the photo documents (ID_TIPO F) of question 9 of 1001; parsed to int because sql
        // returns text.
        return Integer.parseInt(sql("SELECT COUNT(*) FROM ATIVIDADE_DOC WHERE CD_ATIVIDADE = '1001' AND CD_INDICADOR = '9' AND ID_TIPO = 'F'"));
    }

    /** The photo tab through the toolbar's camera item; returns the photo source chooser. */
    private static Dialog escolherFonte(act_indicador_edit q) {
        // clickMenuItem fires the toolbar item as if it were tapped. The chooser is a plain
        // Dialog, so it is taken from ShadowDialog's latest dialog and not from the fragment
        // manager.
        shadowOf(q).clickMenuItem(R.id.action_photo);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Draws a stroke on the signature pad and saves it. */
    private static void assinar(act_ativi_rubrica_generic r) {
        // The drawing view is the first child of FL_ASSINATURA. One down, move and up sequence
        // from (10,10) to (60,40) over 20 ms leaves a stroke to save.
        View pad = ((ViewGroup) r.findViewById(R.id.FL_ASSINATURA)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        // Save is looked up from the activity's content root; the screen finishing afterwards is
        // taken as proof that the save went through.
        clicar(r.findViewById(android.R.id.content), R.id.BTN_SALVAR);
        assertTrue(r.isFinishing());
    }

    private String status(String cdAtividade) {
        // Yields null once the row is deleted, which the vanished-activity case relies on.
        return sql("SELECT ID_STATUS FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", cdAtividade);
    }

    private View cabecalho() {
        // Whatever fragment fills the container at the moment, with no type check, unlike abrir.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** The gallery of the closed 1002 from its header. */
    private act_ativi_galery galeria() {
        // Uses the closed 1002, whose gallery holds one document, the front photo foto_1002_9.png.
        entrar();
        clicar(abrir("1002"), R.id.BTN_GALERIA);
        return next(main, act_ativi_galery.class);
    }

    @Test
    public void headerShowsTheActivityIniciarStartsItLimparResetsAndTheButtonsOpenTheirScreens() {
        // ID_RUBRICA S is set on the server copy before login, so the header shows BTN_ASSINAR, as
        // asserted below.
        server.store().first("Atividade", "CD_ATIVIDADE", "1001").addProperty("ID_RUBRICA", "S");
        entrar();
        View h = abrir("1001");
        assertEquals("Auditoria mensal Loja Centro", texto(h, R.id.DC_ATIVIDADE));
        assertEquals("Loja Centro", texto(h, R.id.DC_NOME_AUDITADA));
        assertEquals("Pendente", texto(h, R.id.ID_STATUS));
        assertEquals("0.0", texto(h, R.id.DC_NOTA_GERAL));
        assertEquals("6", texto(h, R.id.BADGEVIEW));

        clicar(h, R.id.BTN_NAVEGATE_TO);
        // getNextStartedActivity takes the oldest intent not yet read, so each button's intent is
        // read right after its click; skipping one would shift every later read.
        Intent mapa = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        // The route goes to the activity's own coordinates, not to the device fix of -23.5, -46.6.
        assertEquals("http://maps.google.com/maps?daddr=-23.5505,-46.6333", mapa.getDataString());
        clicar(h, R.id.DC_TELEFONE);
        assertEquals("tel:1133334444", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, h.findViewById(R.id.BTN_ASSINAR).getVisibility());
        clicar(h, R.id.BTN_ASSINAR);
        // The signature screen is signed and finished here, so the gallery intent is the next
        // unread one. It also leaves one document row, which Limpar must remove later.
        assinar(next(main, act_ativi_rubrica.class));
        clicar(h, R.id.BTN_GALERIA);
        Intent gal = shadowOf(main).getNextStartedActivity();
        assertEquals(act_ativi_galery.class.getName(), gal.getComponent().getClassName());
        assertEquals("1001", gal.getStringExtra("CD_ATIVIDADE"));

        // "Iniciar": status 1, start time and the device's location, then the first question
        clicar(h, R.id.BTN_INICIAR);
        assertEquals("1", status("1001"));
        // Iniciar must replace the seeded DT_DIRECIONADO with the start time, so it can no longer
        // equal the seed.
        assertNotEquals("2026-12-01 09:00:00", sql("SELECT DT_DIRECIONADO FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1001"));
        assertEquals("-23.5", sql("SELECT DC_LATITUDE_VERIFICADA FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1001"));
        assertEquals("-46.6", sql("SELECT DC_LONGITUDE_VERIFICADA FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1001"));
        act_indicador_edit q = next(main, act_indicador_edit.class);
        assertEquals("Data da última dedetização", texto(questao(q), R.id.DC_INDICADOR));

        // one answer given, then "Limpar" takes the activity back to Pendente
        proxima(q);
        // Two steps from question 1 reach question 3, the numeric one. The answer is asserted
        // right after setText, so it is saved as the text changes and not when the page is left.
        proxima(q);
        ((EditText) questao(q).findViewById(R.id.VL_AUDITADO)).setText("4");
        assertEquals("4", indicador("VL_AUDITADO", "3"));
        // The single document row is the activity signature saved above.
        assertEquals("1", sql("SELECT COUNT(*) FROM ATIVIDADE_DOC WHERE CD_ATIVIDADE = ?", "1001"));
        // Closing the question screen is simulated by handing main a canceled result for its
        // intent. That brings the header back with BTN_RESET visible, since the activity has
        // started.
        shadowOf(main).receiveResult(q.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, h.findViewById(R.id.BTN_RESET).getVisibility());
        clicar(h, R.id.BTN_RESET);
        // Limpar asks for confirmation, and only the positive button performs the reset.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", status("1001"));
        assertEquals("0", sql("SELECT COUNT(*) FROM ATIVIDADE_DOC WHERE CD_ATIVIDADE = ?", "1001"));
        // After the reset the answer reads back as an empty string with status P, and the verified
        // latitude also reads back empty.
        assertEquals("", indicador("VL_AUDITADO", "3"));
        assertEquals("P", indicador("ID_STATUS", "3"));
        assertEquals("", sql("SELECT DC_LATITUDE_VERIFICADA FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1001"));

        // a closed activity offers its report
        main.setCurrentPage(0);
        idle();
        h = abrir("1002");
        assertEquals(View.VISIBLE, h.findViewById(R.id.BTN_LAUDO).getVisibility());
        clicar(h, R.id.BTN_LAUDO);
        Intent laudo = shadowOf(main).getNextStartedActivity();
        assertEquals(act_webview.class.getName(), laudo.getComponent().getClassName());
        // The URL is the assertion message, so a failure prints what was actually sent.
        assertTrue(laudo.getStringExtra("URL"), laudo.getStringExtra("URL").contains("RptAtividadeLaudo.aspx?hash="));
        assertEquals("Laudo número: 1002", laudo.getStringExtra("TITLE"));
        act_webview w = start(act_webview.class, laudo);
        // Starting act_webview with that same intent must load exactly the URL from its extra.
        assertEquals(laudo.getStringExtra("URL"), shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void observacaoIsSavedAndRecusarNeedsAReason() {
        entrar();
        View h = abrir("1001");
        clicar(h, R.id.BTN_OBSERVACAO);
        // Observação and Recusar open the same dialog_observacao fragment; what the confirm button
        // does depends on which button opened it.
        View d = dialogo("dialog_observacao");
        ((EditText) d.findViewById(R.id.DC_OBSERVACAO)).setText("Loja fechada às 8h");
        clicar(d, R.id.BTN_CONFIRMA);
        assertEquals("Loja fechada às 8h", sql("SELECT DC_OBSERVACAO FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1001"));
        assertEquals("Loja fechada às 8h", texto(h, R.id.DC_OBSERVACAO));

        // The refusal is tried first with an empty reason, which must show the warning below and
        // leave the status at 0.
        clicar(h, R.id.BTN_DECLINAR);
        d = dialogo("dialog_observacao");
        ((EditText) d.findViewById(R.id.DC_OBSERVACAO)).setText("");
        clicar(d, R.id.BTN_CONFIRMA);
        assertEquals("Para recusar uma atividade você deve informar um motivo como Observação.", lastDialogMessage());
        assertEquals("0", status("1001"));

        ((EditText) d.findViewById(R.id.DC_OBSERVACAO)).setText("Loja em reforma");
        ((ViewGroup) d.findViewById(R.id.OPT_GROUP)).getChildAt(1).performClick();
        clicar(d, R.id.BTN_CONFIRMA);
        assertEquals("5", status("1001"));
        assertEquals("Loja em reforma", sql("SELECT DC_OBSERVACAO FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", "1001"));
        // The server copy already shows status 5 and the reason right after confirming, without
        // any separate send step.
        JsonObject srv = server.store().first("Atividade", "CD_ATIVIDADE", "1001");
        assertEquals("5", srv.get("ID_STATUS").getAsString());
        assertEquals("Loja em reforma", srv.get("DC_OBSERVACAO").getAsString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof frag_atividade_list);
    }

    @Test
    public void answersEveryTypeOfQuestion() {
        act_indicador_edit a = iniciar();
        assertEquals("Data da última dedetização", texto(questao(a), R.id.DC_INDICADOR));

        // T: the date picker writes dd/MM/yyyy; the clear button empties it again
        clicar(questao(a), R.id.VL_AUDITADO);
        DatePickerDialog dp = (DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_data_indicador")).getDialog();
        // DatePicker months count from zero, so (2026, 10, 5) is 5 November and is stored as
        // 05/11/2026.
        dp.updateDate(2026, 10, 5);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/11/2026", indicador("VL_AUDITADO", "1"));
        // Storing a value marks the answer C; the clear button takes it back to "" and P.
        assertEquals("C", indicador("ID_STATUS", "1"));
        clicar(questao(a), R.id.BTN_VL_AUDITADO_CLEAR);
        assertEquals("", indicador("VL_AUDITADO", "1"));
        assertEquals("P", indicador("ID_STATUS", "1"));

        // H
        proxima(a);
        clicar(questao(a), R.id.VL_AUDITADO);
        TimePickerDialog tp = (TimePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_hora_indicador")).getDialog();
        // updateTime(9, 5) is stored with padded hours and seconds as 09:05:00.
        tp.updateTime(9, 5);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09:05:00", indicador("VL_AUDITADO", "2"));

        // N: a dot becomes the decimal comma
        proxima(a);
        ((EditText) questao(a).findViewById(R.id.VL_AUDITADO)).setText("12.5");
        assertEquals("12,5", indicador("VL_AUDITADO", "3"));

        // C
        proxima(a);
        ((EditText) questao(a).findViewById(R.id.VL_AUDITADO)).setText("Tudo limpo");
        assertEquals("Tudo limpo", indicador("VL_AUDITADO", "4"));

        // D: the second button is "Parcial"
        proxima(a);
        assertEquals("Parcial", texto(questao(a), R.id.VL_AUDITADO_ID2));
        clicar(questao(a), R.id.VL_AUDITADO_ID2);
        // The button choice stores its option code, 5, as the answer, and its label Parcial in
        // ATIVIDADE_INDICADOR_ID.
        assertEquals("5", indicador("VL_AUDITADO", "5"));
        assertEquals("Parcial", sql("SELECT DC_ID_INDICADOR FROM ATIVIDADE_INDICADOR_ID WHERE CD_ATIVIDADE = '1001' AND CD_INDICADOR = '5'"));

        // L: "Bom" picked from the drop-down
        proxima(a);
        MaterialSpinner sp = questao(a).findViewById(R.id.VL_AUDITADO_LIST);
        sp.expand();
        idle();
        // Position 1 of the drop-down is shown as "2 - Bom". The stored answer is 7, which differs
        // from the shown number, with Bom kept as the label.
        sp.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("2 - Bom", sp.getText().toString());
        assertEquals("7", indicador("VL_AUDITADO", "6"));
        assertEquals("Bom", sql("SELECT DC_ID_INDICADOR FROM ATIVIDADE_INDICADOR_ID WHERE CD_ATIVIDADE = '1001' AND CD_INDICADOR = '6'"));
        // Back on question 5, the Parcial button is disabled. Forward again, the spinner still
        // shows "2 - Bom", so the choice survives leaving the page.
        clicar(a.findViewById(R.id.bottomenu), R.id.navigation_prev);
        assertFalse(questao(a).findViewById(R.id.VL_AUDITADO_ID2).isEnabled());
        proxima(a);
        assertEquals("2 - Bom", ((MaterialSpinner) questao(a).findViewById(R.id.VL_AUDITADO_LIST)).getText().toString());

        // M: three boxes ticked, three rows kept
        proxima(a);
        RecyclerView rv = questao(a).findViewById(R.id.VL_AUDITADO_RCV_MULTI_SELECT);
        // The boxes are clicked out of order (1, 2, 0) with an idle after each; the three rows
        // kept show that every click is saved.
        for (int pos : new int[]{1, 2, 0}) {
            rv.getChildAt(pos).findViewById(R.id.CHK_CD_ID_INDICADOR_ITEM).performClick();
            idle();
        }
        assertEquals("3", sql("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR_ID WHERE CD_ATIVIDADE = '1001' AND CD_INDICADOR = '7'"));
        assertEquals("C", indicador("ID_STATUS", "7"));

        // R, F, then the end of the questionnaire; back one, then close
        proxima(a);
        // Question 8, the signature type, shows its signature answer area.
        assertEquals(View.VISIBLE, questao(a).findViewById(R.id.LL_RESPOSTA_ASSINATURA).getVisibility());
        proxima(a);
        assertEquals("Foto da fachada", texto(questao(a), R.id.DC_INDICADOR));
        // Moving past question 9, the last, shows the completion message instead of another page.
        proxima(a);
        assertEquals("Parabéns! Você chegou ao final do questionário.", lastDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        clicar(a.findViewById(R.id.bottomenu), R.id.navigation_prev);
        assertEquals("Assinatura do responsável", texto(questao(a), R.id.DC_INDICADOR));
        // Close finishes the question screen instead of leaving it open behind the header.
        clicar(a.findViewById(R.id.bottomenu), R.id.navigation_close);
        assertTrue(a.isFinishing());
    }

    @Test
    public void questionnaireListSummarisesAnswersAndOpensAQuestionReadOnly() {
        entrar();
        abrir("1002");
        // navigation_checklist on the main bottom bar replaces the 1002 header with the question
        // list of that activity.
        clicar(main.findViewById(R.id.bottomenu), R.id.navigation_checklist);
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.list_res);
        assertEquals(9, list.getAdapter().getCount());
        // getView with a null convertView builds row 5 directly, without waiting for the list to
        // lay out.
        View linha = list.getAdapter().getView(5, null, list);
        assertEquals("Condição das prateleiras", texto(linha, R.id.DC_INDICADOR));
        assertEquals("Bom", texto(linha, R.id.ID_STATUS).trim());
        // The answered row shows the success icon, while row 8, the last question, shows the
        // question icon.
        assertEquals(R.drawable.success, imagem(linha.findViewById(R.id.IMG_STATUS)));
        assertEquals(R.drawable.question, imagem(list.getAdapter().getView(8, null, list).findViewById(R.id.IMG_STATUS)));

        // Tapping row 5 opens the question screen at that question rather than at the first.
        list.performItemClick(null, 5, 5);
        idle();
        act_indicador_edit q = next(main, act_indicador_edit.class);
        View v = questao(q);
        assertEquals("Condição das prateleiras", texto(v, R.id.DC_INDICADOR));
        // a closed activity only shows its answers
        assertEquals(View.GONE, v.findViewById(R.id.LL_RESPOSTA_LISTA).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.LL_RESPOSTA_TEXTO_READONLY).getVisibility());
        assertEquals("Bom", texto(v, R.id.VL_AUDITADO_READONLY).trim());
        assertFalse(v.findViewById(R.id.DC_OBSERVACAO).isEnabled());
    }

    @Test
    public void pendenciaButtonOpensThePendingItemOfThatQuestion() {
        act_indicador_edit q = iniciar();
        // One step on is question 2, in class 1; the intent carries the activity, class and
        // question codes as strings.
        proxima(q);
        clicar(questao(q), R.id.BTN_PENDENCIA);
        Intent i = shadowOf(q).getNextStartedActivity();
        assertEquals(act_pendencia_edit.class.getName(), i.getComponent().getClassName());
        assertEquals("1001", i.getStringExtra("CD_ATIVIDADE"));
        assertEquals("1", i.getStringExtra("CD_CLASSE"));
        assertEquals("2", i.getStringExtra("CD_INDICADOR"));
        act_pendencia_edit p = start(act_pendencia_edit.class, i);
        // The pending-item screen must fill its container with a fragment that has a view, using
        // only those extras.
        assertNotNull(p.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView());
    }

    @Test
    public void conceptTabShowsTheTextAndTheImageDownloadedAtLogin() {
        act_indicador_edit q = iniciar();
        View c = q.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        assertEquals("Data do último serviço de dedetização", texto(c, R.id.DC_CONCEITO));
        // ind_1.png is already in Pictures before the tab is used, so it was fetched during login.
        assertTrue(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ind_1.png").exists());
        Drawable img = ((ImageView) c.findViewById(R.id.DC_FILE)).getDrawable();
        assertTrue(img instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) img).getBitmap());
        // One rotate click gives 90 degrees on the image view.
        clicar(c, R.id.ivRotate);
        assertEquals(90f, c.findViewById(R.id.DC_FILE).getRotation(), 0f);
        // Tapping the image opens the full viewer with the file name and TYPE 2.
        clicar(c, R.id.DC_FILE);
        Intent i = shadowOf(q).getNextStartedActivity();
        assertEquals(act_ativi_galery_to.class.getName(), i.getComponent().getClassName());
        assertEquals("ind_1.png", i.getStringExtra("DC_FILE"));
        assertEquals("2", i.getStringExtra("TYPE"));
    }

    @Test
    public void photosFromCameraAndGalleryUpToThreeThenRotateViewAndDelete() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        act_indicador_edit q = iniciar();
        // Eight steps from question 1 reach question 9, the photo type.
        for (int i = 0; i < 8; i++) proxima(q);
        assertEquals("F", indicador("ID_TIPO", "9"));

        // camera: CameraActivity asks the system camera three times (the 3 free slots)
        escolherFonte(q).findViewById(R.id.BTN_CAMERA).performClick();
        idle();
        Intent paraCamera = shadowOf(q).getNextStartedActivity();
        // QT_FOTO is the number of free slots: 3 while the question has no photo.
        assertEquals("3", paraCamera.getStringExtra("QT_FOTO"));
        CameraActivity cam = start(CameraActivity.class, paraCamera);
        // Each round reads the capture intent and writes a JPEG under the last segment of its
        // EXTRA_OUTPUT URI in Pictures. It then returns RESULT_OK, after which CameraActivity asks
        // for the next photo.
        for (int i = 0; i < 3; i++) {
            Intent captura = shadowOf(cam).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.getAction());
            Uri saida = captura.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(pictures(saida.getLastPathSegment()).toPath(), jpeg());
            shadowOf(cam).receiveResult(captura, Activity.RESULT_OK, new Intent());
            idle();
        }
        // After the third capture the camera screen finishes by itself; its result code and data
        // are passed on to the question screen by hand.
        assertTrue(cam.isFinishing());
        shadowOf(q).receiveResult(paraCamera, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        idle();
        assertEquals(3, fotos());
        assertEquals("C", indicador("ID_STATUS", "9"));
        View f = q.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        // Each thumbnail carries its Atividade_Doc as its tag; the third one's file must exist on
        // disk.
        Atividade_Doc terceira = (Atividade_Doc) f.findViewById(R.id.ivImage3).getTag();
        assertTrue(pictures(terceira.DC_FILE).exists());

        // a fourth is refused
        escolherFonte(q).findViewById(R.id.BTN_GALERIA).performClick();
        idle();
        // With 3 of 3 slots used, the gallery route is also refused, with a toast.
        assertEquals("Quantidade máxima de fotos atingida.", ShadowToast.getTextOfLatestToast());

        // rotate, view and delete the one shown
        f = q.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        // Tapping thumbnail 2 makes it the main image, and rotate then turns the main image.
        clicar(f, R.id.ivImage2);
        clicar(f, R.id.ivRotate);
        assertEquals(90f, f.findViewById(R.id.ivImageMain).getRotation(), 0f);
        String segunda = ((Atividade_Doc) f.findViewById(R.id.ivImageMain).getTag()).DC_FILE;
        clicar(f, R.id.ivImageMain);
        Intent ver = shadowOf(q).getNextStartedActivity();
        assertEquals(act_ativi_galery_to.class.getName(), ver.getComponent().getClassName());
        assertEquals(segunda, ver.getStringExtra("DC_FILE"));
        // ivClear deletes the document shown as the main image, leaving 2 photos.
        clicar(f, R.id.ivClear);
        assertEquals(2, fotos());
        assertEquals("0", sql("SELECT COUNT(*) FROM ATIVIDADE_DOC WHERE DC_FILE = ?", segunda));

        // gallery: the picked image is resized into Pictures
        escolherFonte(q).findViewById(R.id.BTN_GALERIA).performClick();
        idle();
        Intent paraGaleria = shadowOf(q).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, paraGaleria.getAction());
        Uri escolhida = Uri.parse("content://media/external/images/media/7");
        // The content resolver is given JPEG bytes for that URI, so the screen can read the picked
        // image.
        shadowOf(context.getContentResolver()).registerInputStream(escolhida, new ByteArrayInputStream(jpeg()));
        shadowOf(q).receiveResult(paraGaleria, Activity.RESULT_OK, new Intent().setData(escolhida));
        idle();
        assertEquals(3, fotos());
        // The gallery photo takes CD_ITEM 3; its name prefix and its file in Pictures are checked.
        String daGaleria = sql("SELECT DC_FILE FROM ATIVIDADE_DOC WHERE CD_ATIVIDADE = '1001' AND CD_INDICADOR = '9' AND CD_ITEM = '3'");
        assertTrue(daGaleria, daGaleria.startsWith("E2A1001C2I9X"));
        assertTrue(pictures(daGaleria).exists());

        // delete all, confirmed
        f = q.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        // Delete all asks first; once it is confirmed no photo is left and the question is back to
        // P.
        clicar(f, R.id.BTN_DELETE_ALL);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, fotos());
        assertEquals("P", indicador("ID_STATUS", "9"));
    }

    @Test
    public void signaturesOfAQuestionAndOfTheActivityAreSavedAsPng() {
        // ID_RUBRICA S is needed for the header to offer the activity signature used at the end of
        // this test.
        server.store().first("Atividade", "CD_ATIVIDADE", "1001").addProperty("ID_RUBRICA", "S");
        act_indicador_edit q = iniciar();
        // Seven steps reach question 8, the signature type.
        for (int i = 0; i < 7; i++) proxima(q);
        assertEquals("R", indicador("ID_TIPO", "8"));
        clicar(questao(q), R.id.BTN_ASSINATURA_INDICADOR);
        Intent i = shadowOf(q).getNextStartedActivity();
        assertEquals("ATIVIDADE_INDICADOR_ASSINATURA", i.getStringExtra("PROCESSO"));
        act_ativi_rubrica_generic r = start(act_ativi_rubrica_generic.class, i);
        assinar(r);
        // Only the result code is passed back, with null data, and the question screen still finds
        // the saved PNG.
        shadowOf(q).receiveResult(i, shadowOf(r).getResultCode(), null);
        idle();
        String png = sql("SELECT DC_FILE FROM ATIVIDADE_DOC WHERE CD_ATIVIDADE = '1001' AND CD_INDICADOR = '8' AND ID_TIPO = 'R'");
        assertTrue(png, png.endsWith(".png"));
        assertTrue(pictures(png).exists());
        assertEquals("C", indicador("ID_STATUS", "8"));
        ImageView miniatura = questao(q).findViewById(R.id.DC_FILE);
        assertEquals(png, ((Atividade_Doc) miniatura.getTag()).DC_FILE);
        assertTrue(miniatura.getDrawable() instanceof BitmapDrawable);

        // the activity's own signature from the header
        clicar(q.findViewById(R.id.bottomenu), R.id.navigation_close);
        View h = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        clicar(h, R.id.BTN_ASSINAR);
        act_ativi_rubrica ra = next(main, act_ativi_rubrica.class);
        assinar(ra);
        // The activity-level signature is stored with CD_CLASSE and CD_INDICADOR both 0.
        String geral = sql("SELECT DC_FILE FROM ATIVIDADE_DOC WHERE CD_ATIVIDADE = '1001' AND CD_CLASSE = '0' AND CD_INDICADOR = '0' AND ID_TIPO = 'R'");
        assertTrue(pictures(geral).exists());
    }

    @Test
    public void finalizarWarnsThenEncerrarClosesLocallyAndEnviarSendsDocsAndAnswers() {
        JsonObject srv = server.store().first("Atividade", "CD_ATIVIDADE", "1001");
        srv.addProperty("ID_RUBRICA", "S");
        // A start time of 0001-01-01 is reported as not collected, which gives the first warning
        // checked below.
        srv.addProperty("DT_DIRECIONADO", "0001-01-01 00:00:00");
        entrar();
        View h = abrir("1001");
        clicar(h, R.id.BTN_FINALIZAR);
        String avisos = lastDialogMessage();
        assertTrue(avisos, avisos.contains("Horário de início da atividade não coletado"));
        assertTrue(avisos, avisos.contains("Localização física da atividade não coletada"));
        assertTrue(avisos, avisos.contains("Esta Atividade exige assinatura"));
        assertTrue(avisos, avisos.contains("Questões obrigatórias não respondidas."));
        // The negative button closes the warnings without opening the finish dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_ativ_finish"));

        // signed: that warning goes; the others are ignored with "Sim", then "Encerrar"
        clicar(h, R.id.BTN_ASSINAR);
        assinar(next(main, act_ativi_rubrica.class));
        clicar(h, R.id.BTN_FINALIZAR);
        // Once signed, the signature warning is gone; Sim goes on despite the others.
        assertFalse(lastDialogMessage().contains("assinatura"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        View d = dialogo("dialog_ativ_finish");
        clicar(d, R.id.BTN_ENCERRAR);
        assertEquals("2", status("1001"));
        // Encerrar sets the local status to 2 but leaves the server at 0 until the activity is
        // sent.
        assertEquals("0", srv.get("ID_STATUS").getAsString());
        assertEquals("Atividade Encerrada somente no dispositivo, aguardando sincronização.", texto(d, R.id.LBL_MAIN));
        clicar(d, R.id.BTN_FINISH);
        // For a closed activity the header hides Iniciar.
        assertEquals(View.GONE, cabecalho().findViewById(R.id.BTN_INICIAR).getVisibility());

        // closed (status 2): only "Enviar" is offered; it uploads the signature and closes on the stand-in
        clicar(cabecalho(), R.id.BTN_FINALIZAR);
        d = dialogo("dialog_ativ_finish");
        assertEquals(View.GONE, d.findViewById(R.id.BTN_ENCERRAR).getVisibility());
        clicar(d, R.id.BTN_ENVIAR);
        assertEquals("Atividade e Documentos Enviados.", texto(d, R.id.LBL_TASK1));
        assertEquals("3", status("1001"));
        // Read from the store again rather than through the object kept above.
        srv = server.store().first("Atividade", "CD_ATIVIDADE", "1001");
        assertEquals("3", srv.get("ID_STATUS").getAsString());
        String png = sql("SELECT DC_FILE FROM ATIVIDADE_DOC WHERE CD_ATIVIDADE = '1001' AND ID_TIPO = 'R'");
        assertTrue(server.store().arquivos.containsKey(png));
        assertNotNull(server.store().first("Atividade_Doc", "CD_ATIVIDADE", "1001", "DC_FILE", png));
        // Enviar uploaded the signature file, its document row and all nine answers, and the
        // status is 3 on both sides.
        assertEquals(9, server.store().find("Atividade_Indicador", "CD_ATIVIDADE", "1001").size());
    }

    @Test
    public void sendingToAServerThatNoLongerHasOrAlreadyClosedTheActivity() {
        entrar();
        // 101 on "Enviar": the activity is gone from the stand-in, so it leaves the device
        server.store().delete("Atividade", "CD_ATIVIDADE", "1001");
        View h = abrir("1001");
        clicar(h, R.id.BTN_FINALIZAR);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Rotating with the dialog open checks that the finish dialog is restored under its tag;
        // main is reassigned because the activity is recreated.
        main = rotate(main);   // the device turns with the dialog open
        View d = dialogo("dialog_ativ_finish");
        clicar(d, R.id.BTN_ENVIAR);
        assertEquals("A Atividade não estava mais no servidor e foi excluída do seu dispositivo.", texto(d, R.id.LBL_MAIN));
        // The local row is gone, so the status reads null.
        assertNull(status("1001"));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_ativ_finish")).dismiss();
        idle();

        // 103 on "Recusar": the stand-in already closed it
        server.store().first("Atividade", "CD_ATIVIDADE", "1003").addProperty("ID_STATUS", "3");
        main.setCurrentPage(0);
        idle();
        h = abrir("1003");
        clicar(h, R.id.BTN_DECLINAR);
        main = rotate(main);
        d = dialogo("dialog_observacao");
        ((EditText) d.findViewById(R.id.DC_OBSERVACAO)).setText("Loja fechada");
        clicar(d, R.id.BTN_CONFIRMA);
        assertEquals("A Atividade já está encerrada e sua edição não é mais permitida. Consulte as observações da Atividade.", lastDialogMessage());
        // The refusal is rejected, and the local status now follows the server's 3.
        assertEquals("3", status("1003"));
    }

    @Test
    public void galleryShowsTheDocsCopiesToPicturesAndResends() {
        act_ativi_galery g = galeria();
        ListView list = g.findViewById(R.id.list_img);
        // The closed 1002 has one document, the front photo.
        assertEquals(1, list.getAdapter().getCount());
        View linha = list.getAdapter().getView(0, null, list);
        assertEquals("Foto da fachada", texto(linha, R.id.DC_INDICADOR));
        assertTrue(((ImageView) linha.findViewById(R.id.IMG_FILE)).getDrawable() instanceof BitmapDrawable);

        clicar(linha, R.id.ivCopyToGallery);
        // The copy goes to the public Pictures directory under the same file name.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "foto_1002_9.png").exists());

        assertEquals(View.VISIBLE, linha.findViewById(R.id.ivUploadToServer).getVisibility());
        clicar(linha, R.id.ivUploadToServer);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the confirmation, the server's Upload table holds a row for the file and a toast
        // confirms it.
        assertNotNull(server.store().first("Upload", "DC_FILE", "foto_1002_9.png"));
        assertEquals("Arquivo Enviado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerShowsRotatesAndClosesTheImage() {
        act_ativi_galery g = galeria();
        ListView list = g.findViewById(R.id.list_img);
        // The click passes the row view, which opens the full-screen viewer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        act_ativi_galery_to v = next(g, act_ativi_galery_to.class);
        ImageView foto = v.findViewById(R.id.iv_photo);
        assertTrue(foto instanceof PhotoView);
        assertNotNull(((BitmapDrawable) foto.getDrawable()).getBitmap());
        // The viewer's buttons are found from its content root; rotate gives 90 degrees and finish
        // closes the screen.
        clicar(v.findViewById(android.R.id.content), R.id.BTN_ROTATE);
        assertEquals(90f, foto.getRotation(), 0f);
        clicar(v.findViewById(android.R.id.content), R.id.BTN_FINISH);
        assertTrue(v.isFinishing());
    }
}
