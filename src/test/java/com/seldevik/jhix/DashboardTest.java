package com.seldevik.jhix;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.drawerItems.NumberPicker;
import com.seldevik.jhix.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs F1–F2: the dashboard's six pages offline and online, and its filter screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DashboardTest extends JhixTestBase {

    // slice colours of frag_chart_pie_2's three items (hues 180, 240, 300 of ColorTemplate.createColorArray)
    private static final int CIANO = Color.HSVToColor(new float[]{180f, 1f, 0.95f});
    private static final int AZUL = Color.HSVToColor(new float[]{240f, 1f, 0.95f});
    private static final int MAGENTA = Color.HSVToColor(new float[]{300f, 1f, 0.95f});

    // what a tap on each row of pages 0-3 shows, from ana's closed audit 1002 (Nov 2026)
    private static final List<List<String>> FIGURAS = List.of(
            List.of("Detalhes :  Loja Norte. Valor: 21."),
            List.of("Detalhes :  1  tarefas em 3 dias.. Valor: 100%."),
            List.of("Estoque.( 0 Pendentes): \nValor: 100%", "Área de Vendas.( 0 Pendentes): \nValor: 100%"),
            List.of("Loja Norte: \nCanceladas: 0\nPendentes: 0\nConcluídas: 1\nTotal: 1"));

    @Before
    public void freshProcess() {
        // the dashboard's filter and switch are statics: a new process starts without them
        act_dash_main.param.CD_EMPRESA = "0";
        act_dash_main.isOnLine = false;
    }

    // ------------------------------------------------------------------ helpers

    private act_dash_main openDashboard() {
        act_ativi_main main = loginToMain("ana@exemplo.com", "1234");
        drawer(main, R.id.drawer_item_dashboard);
        return next(main, act_dash_main.class);
    }

    private static act_dash_param openFilter(act_dash_main dash) {
        dash.onOptionsItemSelected(new RoboMenuItem(R.id.action_dash_param));
        return next(dash, act_dash_param.class);
    }

    /** The view of page i once the pager shows it. */
    private static View page(act_dash_main dash, int i) {
        ViewPager pager = dash.findViewById(R.id.container);
        pager.setCurrentItem(i, false);
        idle();
        for (Fragment f : dash.getSupportFragmentManager().getFragments())
            if (f.isResumed()) return f.getView();
        throw new AssertionError("no page " + i);
    }

    private static boolean semDados(View page) {
        return page.findViewById(R.id.txtSemDados).getVisibility() == View.VISIBLE;
    }

    /** What a tap on each row of a list page shows: the Snackbar's or the dialog's text. */
    private static List<String> taps(View page) {
        ListView list = page.findViewById(R.id.list);
        List<String> r = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ShadowAlertDialog.reset();
            list.performItemClick(list.getChildAt(i), i, i);
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null) {
                r.add(lastDialogMessage());
                d.dismiss();
            } else {
                r.add(snackbar(page.getRootView()));
            }
        }
        return r;
    }

    private static String snackbar(View v) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) v).getText().toString();
        String last = null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = snackbar(((ViewGroup) v).getChildAt(i));
                if (s != null) last = s;
            }
        return last;
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static Bitmap png(Activity a, String name) throws IOException {
        Bitmap b = draw(a.getWindow().getDecorView());
        new File("target").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return b;
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    /** A tap on the chart amid the pixels where the screen b (drawn from the window) shows color. */
    private static void tapColour(View chart, Bitmap b, int color) {
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        List<int[]> found = new ArrayList<>();
        for (int y = at[1]; y < at[1] + chart.getHeight() && y < b.getHeight(); y++)
            for (int x = at[0]; x < at[0] + chart.getWidth(); x++)
                if (b.getPixel(x, y) == color) found.add(new int[]{x - at[0], y - at[1]});
        assertFalse("colour not on the chart", found.isEmpty());
        int[] p = found.get(found.size() / 2);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle();
    }

    private static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, found.isEmpty());
        found.get(0).performClick();
        idle();
    }

    /** A tap on a NumberPicker's button: child 1 is "-", child 2 is "+". */
    private static void tap(ViewGroup picker, int button) {
        picker.getChildAt(button).performClick();
        idle();
    }

    /** A choice in the spinner's drop-down, as a tap on it (the list leaves out the current choice). */
    private static void pick(MaterialSpinner s, String item) {
        s.performClick();
        idle();
        ListView l = s.getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (item.equals(l.getAdapter().getItem(i).toString())) {
                l.performItemClick(null, i, i);
                idle();
                return;
            }
        throw new AssertionError("no " + item);
    }

    /** The screen a user reads: the rows' details on pages 0-3, the drawn pies of pages 4-5. */
    private static List<Object> screens(act_dash_main dash) {
        List<Object> r = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            View p = page(dash, i);
            r.add(i < 4 ? taps(p) : draw(p.findViewById(R.id.fragment_container)));
        }
        return r;
    }

    // ------------------------------------------------------------------ F1

    @Test
    public void dashboardShowsTheLocalFiguresOnItsSixPages() throws IOException {
        act_dash_main dash = openDashboard();

        // page 6: "Itens de segurança presentes" of audit 1002: Limpeza and Sinalização chosen, Organização not
        View pie2 = page(dash, 5);
        assertFalse(semDados(pie2));
        Bitmap tela = png(dash, "dashboard_pie_2");
        int ciano = count(tela, CIANO), azul = count(tela, AZUL);
        assertTrue(ciano > 5000 && azul > 5000 && Math.abs(ciano - azul) < ciano / 10);   // two halves
        assertTrue(count(tela, MAGENTA) > 0 && count(tela, MAGENTA) < 500);                // legend dot only
        tapColour(pie2.findViewById(R.id.fragment_container), tela, AZUL);
        assertEquals("Qtde. Ocorrências do tipo: 1.0 . Total:2", ShadowToast.getTextOfLatestToast());

        // page 5: "Condição das prateleiras": only "Bom" (first of four), a whole ring of its colour
        View pie1 = page(dash, 4);
        assertFalse(semDados(pie1));
        Bitmap tela1 = png(dash, "dashboard_pie_1");
        assertTrue(count(tela1, Color.HSVToColor(new float[]{45f, 1f, 0.95f})) > 10000);

        // a closed audit without a rejection date still counts its days up to its execution (page 2)
        new DBController(context).getWritableDatabase().execSQL("UPDATE ATIVIDADE SET DT_REJEICAO = NULL WHERE CD_ATIVIDADE = ?", new Object[]{"1002"});
        for (int i = 0; i < 4; i++) {
            View p = page(dash, i);
            assertFalse(semDados(p));
            // the white value sits on the bar's fill (page 3: the third segment, Concluídas, on the dark track)
            Bitmap barra = png(dash, "dashboard_bar_" + (i + 1));
            assertTrue(count(barra, i < 3 ? Color.rgb(0x15, 0x65, 0xC0) : Color.rgb(0x75, 0x75, 0x75)) > 5000);
            assertEquals(FIGURAS.get(i), taps(p));
        }
    }

    @Test
    public void onlinePagesAgreeWithTheLocalOnesAndNeedTheServer() {
        act_dash_main dash = openDashboard();
        List<Object> offline = screens(dash);

        act_dash_param filtro = openFilter(dash);
        click(filtro, R.id.SWT_ONLINE);
        clickText(filtro, "Consultar");
        assertTrue(filtro.isFinishing());
        assertTrue(act_dash_main.isOnLine);

        List<Object> online = screens(dash);
        for (int i = 0; i < 4; i++) assertEquals(FIGURAS.get(i), online.get(i));
        for (int i = 4; i < 6; i++) assertTrue("pie " + i, ((Bitmap) offline.get(i)).sameAs((Bitmap) online.get(i)));

        // without the server every page shows the code's empty text
        SystemUtils.URL = "http://127.0.0.1:1/xpto1806.asmx";
        clickText(openFilter(dash), "Consultar");
        for (int i = 0; i < 6; i++) assertTrue("page " + i, semDados(page(dash, i)));
    }

    // ------------------------------------------------------------------ F2

    @Test
    public void filterSetsPeriodAndIndicatorsThenClears() {
        act_dash_main dash = openDashboard();
        act_dash_param filtro = openFilter(dash);
        NumberPicker mesIni = filtro.findViewById(R.id.NM_mes_ini), mesFim = filtro.findViewById(R.id.NM_mes_fim);
        MaterialSpinner ind1 = filtro.findViewById(R.id.SPIN_DC_DIMEN_1), ind2 = filtro.findViewById(R.id.SPIN_DC_DIMEN_2);
        // the period of the stored audits and the first two indicators
        assertEquals(2026, ((NumberPicker) filtro.findViewById(R.id.NM_ano_ini)).getValue());
        assertEquals(11, mesIni.getValue());
        assertEquals(11, mesFim.getValue());
        assertEquals("Condição das prateleiras", ind1.getText().toString());
        assertEquals("Itens de segurança presentes", ind2.getText().toString());

        // December: no closed audit, only the open 1001 and 1003 of Loja Centro
        tap(mesIni, 2);   // "+"
        tap(mesFim, 2);
        pick(ind1, "Limpeza do piso");
        clickText(filtro, "Consultar");
        assertEquals("12", act_dash_main.param.NM_MES_INI);
        assertEquals("2026-12-31", act_dash_main.param.DT_FINAL);
        assertEquals("5", act_dash_main.param.DC_DIMEN_1);
        for (int i = 0; i < 3; i++) assertTrue("page " + i, semDados(page(dash, i)));
        assertEquals(List.of("Loja Centro: \nCanceladas: 0\nPendentes: 2\nConcluídas: 0\nTotal: 2"), taps(page(dash, 3)));
        assertTrue(semDados(page(dash, 4)));

        // November again: page 5 now counts "Limpeza do piso": "Conforme" the whole ring, three items in the legend
        filtro = openFilter(dash);
        tap(filtro.findViewById(R.id.NM_mes_ini), 1);   // "-"
        clickText(filtro, "Consultar");
        View pie1 = page(dash, 4);
        assertFalse(semDados(pie1));
        Bitmap b = draw(pie1.findViewById(R.id.fragment_container));
        assertTrue(count(b, Color.HSVToColor(new float[]{45f, 1f, 0.95f})) > 10000);
        assertTrue(count(b, Color.HSVToColor(new float[]{150f, 1f, 0.95f})) > 0);

        // clear: the pickers and indicators go back to the defaults, applied on "Consultar"
        filtro = openFilter(dash);
        assertEquals("Limpeza do piso", ((MaterialSpinner) filtro.findViewById(R.id.SPIN_DC_DIMEN_1)).getText().toString());
        clickText(filtro, "Limpar");
        assertEquals(11, ((NumberPicker) filtro.findViewById(R.id.NM_mes_ini)).getValue());
        assertEquals(11, ((NumberPicker) filtro.findViewById(R.id.NM_mes_fim)).getValue());
        assertEquals("Condição das prateleiras", ((MaterialSpinner) filtro.findViewById(R.id.SPIN_DC_DIMEN_1)).getText().toString());
        assertEquals("5", act_dash_main.param.DC_DIMEN_1);
        clickText(filtro, "Consultar");
        assertEquals("11", act_dash_main.param.NM_MES_FIM);
        assertEquals("6", act_dash_main.param.DC_DIMEN_1);
        assertEquals("7", act_dash_main.param.DC_DIMEN_2);
        assertEquals(FIGURAS.get(0), taps(page(dash, 0)));
    }
}
