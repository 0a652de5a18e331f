/*
 * Robolectric tests drive the settings screen, the home page, the legacy import, the web view, the
 * update dialog and the developer screen through their views. Each test logs in through base-class
 * helpers, clicks views and confirms dialogs. It then checks the local SQLite database,
 * preferences, started intents, toasts and files in the external pictures folder. Edits to the
 * server store are made while holding the store's monitor, before the action whose sync reads
 * them. Most tests begin with settings(); confirm() and pickDate() then call idle() so that queued
 * UI work has run before the assertions.
 */
package com.seldevik.jhix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.print.PdfConverter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.fragment.frag_legacy_import;
import com.seldevik.jhix.fragment.frag_main;
import com.seldevik.jhix.fragment.frag_setting;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.seldevik.jhix.utils.SystemUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1–G11, H1, the developer screen and dialog_update: settings, home, legacy import, web view and PDF. */
public class SettingsTest extends JhixTestBase {

    // ------------------------------------------------------------------ helpers

    private static Fragment shown(AppCompatActivity a) {
        // Returns null when the container is empty; callers test it with instanceof, which is
        // false for null, so an empty container fails the assertion instead of throwing.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** "Sim" on the newest confirmation dialog. */
    private static void confirm() {
        // The shadow keeps the most recently created dialog, so after an action that shows none
        // this can still return an older dialog; only a run with no dialog at all since the last
        // reset fails here.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the positive button finish before the caller asserts on its
        // result.
        idle();
    }

    private static String text(Activity a, int id) {
        // The cast also covers EditText, which extends TextView; an id missing from the layout
        // makes findViewById return null and this throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dia(int dias) {
        // A date shifted by a number of days from now, at the current time of day; a negative
        // count goes back, so dia(-3) is three days ago.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        // The format uses the default locale and time zone and matches the date columns that the
        // tests write into the server store.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    /** Changes columns of a stand-in activity (pairs column, value). */
    private void mudaNoServidor(String atv, String... cv) {
        // The store is locked while it is edited, so a sync running on another thread never reads
        // a half-changed row.
        synchronized (server.store()) {
            // If no activity matches company 2 and this code, a is null and the first addProperty
            // throws.
            JsonObject a = server.store().first("Atividade", "CD_EMPRESA", "2", "CD_ATIVIDADE", atv);
            // Arguments are read in pairs: ("DC_ATIVIDADE", "x", "DT_INCLUSAO", d) sets two
            // properties, and an odd count throws on the last index.
            for (int i = 0; i < cv.length; i += 2) a.addProperty(cv[i], cv[i + 1]);
        }
    }

    private String nomeLocal(String atv) {
        // A null result means the activity is not on the device, which is how the tests check a
        // deletion.
        return sql("SELECT DC_ATIVIDADE FROM ATIVIDADE WHERE CD_ATIVIDADE = ?", atv);
    }

    /**
     * A field, so that settings() and the tests that log in themselves share the main screen that
     * the drawer is opened from.
     */
    private act_ativi_main main;

    /** Login, then the drawer of the main screen: Configurações. */
    private act_main settings() {
        main = loginToMain("ana@exemplo.com", "1234");
        // The settings entry of the drawer starts a new act_main, which next() then picks up from
        // the started intents.
        drawer(main, R.id.drawer_item_settings);
        act_main a = next(main, act_main.class);
        assertTrue(shown(a) instanceof frag_setting);
        return a;
    }

    private File pictures() {
        // Photos, the database copies and generated PDFs all live in this folder, so the tests
        // check files here.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    // ------------------------------------------------------------------ G1

    @Test
    public void checkProfileGreetsOrRefusesAndOnlyDevPasswordRevealsBackup() {
        act_main a = settings();
        // The e-mail field starts filled with the logged-in user, and the backup button stays
        // hidden until the developer password is given.
        assertEquals("ana@exemplo.com", text(a, R.id.txt_settings_label_email));
        assertEquals(View.GONE, a.findViewById(R.id.btn_bkpdb).getVisibility());

        click(a, R.id.btn_perfil);
        // The greeting is the string resource followed directly by the user's first name, with no
        // separator added by the test.
        assertEquals(context.getString(R.string.ola) + "Ana", lastDialogMessage());

        type(a, R.id.txt_settings_label_email, "bruno@exemplo.com");
        type(a, R.id.txt_settings_label_senha, "9999");
        click(a, R.id.btn_perfil);
        // Unknown credentials are refused, and the stored user keeps code 101, so a failed check
        // changes nothing on the device.
        assertEquals(context.getString(R.string.message_user_nao_autorizado), lastDialogMessage());
        assertEquals(View.GONE, a.findViewById(R.id.btn_bkpdb).getVisibility());
        assertEquals("101", Usuario.GetUsuarioAppDB(context).COD_USUARIO);

        // Only the developer password shows the backup button, and the password field is cleared
        // afterwards.
        type(a, R.id.txt_settings_label_senha, context.getString(R.string.devpwd));
        click(a, R.id.btn_perfil);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_bkpdb).getVisibility());
        assertEquals("", text(a, R.id.txt_settings_label_senha));
    }

    // ------------------------------------------------------------------ G2

    @Test
    public void syncParametersBringsServerChanges() {
        act_main a = settings();
        synchronized (server.store()) {
            // The server changes the user's name and gains an indicator row, so that one sync can
            // be checked for both tables.
            server.store().usuario("ana@exemplo.com").addProperty("NOME_USUARIO", "Ana Maria");
            JsonObject item = new JsonObject();
            item.addProperty("CD_EMPRESA", "2");
            item.addProperty("CD_ID_INDICADOR", "10");
            item.addProperty("CD_ID_INDICADOR_ITEM", "4");
            item.addProperty("CD_ID_INDICADOR_ORDER", "3");
            item.addProperty("DC_ID_INDICADOR", "Não se aplica");
            item.addProperty("VL_INDICADOR", "0");
            server.store().upsert("Indicador_ID", item);
        }
        // The sync button only asks first; confirm() presses the positive button that starts it.
        click(a, R.id.btn_sinc_parametros);
        confirm();

        assertEquals("Base de dados do dispositivo atualizada.", lastDialogMessage());
        assertEquals("Ana Maria", Usuario.GetUsuarioAppDB(context).NOME_USUARIO);
        assertEquals("Não se aplica", sql("SELECT DC_ID_INDICADOR FROM INDICADOR_ID WHERE CD_ID_INDICADOR = '10' AND CD_ID_INDICADOR_ITEM = '4'"));
        // A finished sync fills in the last-sync label.
        assertFalse(text(a, R.id.txt_settings_label_ultima_sincronizacao).isEmpty());

        // the user is gone from the server: the sync reports the failed user check
        synchronized (server.store()) {
            // Once the user row is deleted, the next sync fails the user check and the message
            // ends with that error.
            server.store().delete("Usuario", "COD_USUARIO", "101");
        }
        click(a, R.id.btn_sinc_parametros);
        confirm();
        assertTrue(lastDialogMessage().endsWith("Erro na Sincronização dos Parâmetros. Erro: Usuário Não Cadastrado"));
    }

    // ------------------------------------------------------------------ G3

    @Test
    public void resync30DaysRefreshesOnlyRecentActivities() {
        act_main a = settings();
        // Inclusion dates of 3, 60 and 2 days ago put two activities inside the 30-day window and
        // one outside it.
        mudaNoServidor("1003", "DC_ATIVIDADE", "Estoque revisado", "DT_INCLUSAO", dia(-3));
        mudaNoServidor("1001", "DC_ATIVIDADE", "Mensal revisada", "DT_INCLUSAO", dia(-60));
        mudaNoServidor("1002", "DC_ATIVIDADE", "Norte revisada", "DT_INCLUSAO", dia(-2));
        synchronized (server.store()) {
            // deepCopy gives a separate object, so changing the code and name of the new row
            // leaves 1003 untouched in the store.
            JsonObject nova = server.store().first("Atividade", "CD_ATIVIDADE", "1003").deepCopy();
            nova.addProperty("CD_ATIVIDADE", "1010");
            nova.addProperty("DC_ATIVIDADE", "Auditoria nova");
            server.store().upsert("Atividade", nova);
        }
        // 1002 in progress on the device (as after "Iniciar"): left alone
        new DBController(context).getWritableDatabase().execSQL("UPDATE ATIVIDADE SET ID_STATUS = '1' WHERE CD_ATIVIDADE = ?", new Object[]{"1002"});

        click(a, R.id.btn_atualizar1);
        confirm();

        assertEquals("Base de dados do dispositivo atualizada.", lastDialogMessage());
        // Only 1003 is refreshed and 1010 inserted; 1001 is older than 30 days and 1002 is in
        // progress, so both keep their local names.
        assertEquals("Estoque revisado", nomeLocal("1003"));
        assertEquals("Auditoria nova", nomeLocal("1010"));
        assertEquals("Auditoria mensal Loja Centro", nomeLocal("1001"));
        assertEquals("Auditoria mensal Loja Norte", nomeLocal("1002"));
    }

    // ------------------------------------------------------------------ G4

    @Test
    public void resyncAllWithBothButtons() {
        act_main a = settings();
        // Dated 400 days back, 1001 is reached only by the full resync, which also sets the setup
        // level preference to "3".
        mudaNoServidor("1001", "DC_ATIVIDADE", "Mensal revisada", "DT_INCLUSAO", dia(-400));
        click(a, R.id.btn_atualizar2);
        confirm();
        assertEquals("Base de dados do dispositivo atualizada.", lastDialogMessage());
        assertEquals("Mensal revisada", nomeLocal("1001"));
        assertEquals("3", Preference.getString(context, "QASetupLevel"));

        // The second full-resync button is checked on its own with a change that has no date.
        mudaNoServidor("1003", "DC_ATIVIDADE", "Estoque revisado");
        click(a, R.id.btn_atualizar2v2);
        confirm();
        assertEquals("Base de dados do dispositivo atualizada.", lastDialogMessage());
        assertEquals("Estoque revisado", nomeLocal("1003"));
    }

    // ------------------------------------------------------------------ G5

    @Test
    public void switchUserClearsDataAndShowsLogin() {
        act_main a = settings();
        click(a, R.id.btn_trocar);
        confirm();

        // Switching user closes the settings screen and empties the user and activity tables
        // before the login screen opens.
        assertTrue(a.isFinishing());
        assertEquals("0", sql("SELECT COUNT(*) FROM USUARIO"));
        assertEquals("0", sql("SELECT COUNT(*) FROM ATIVIDADE"));
        act_start s = next(a, act_start.class);
        // The visible e-mail field on act_start shows that it opened in login mode.
        assertEquals(View.VISIBLE, s.findViewById(R.id.txt_settings_label_email2).getVisibility());
    }

    // ------------------------------------------------------------------ G6

    /** Picks a date in the dialog_data the field opens, as the user does in the date picker. */
    private static void pickDate(act_main a, int id, String ddMMyyyy) {
        // Clicking the field opens the date picker as a DialogFragment tagged dialog_data;
        // getDialog() is null if it has not been shown yet.
        click(a, id);
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_data");
        assertNotNull("no dialog_data", f);
        DatePickerDialog dp = (DatePickerDialog) f.getDialog();
        String[] p = ddMMyyyy.split("/");
        // The string is split as day/month/year and DatePicker months start at zero, so day 5 of
        // month 3 becomes updateDate(year, 2, 5).
        dp.updateDate(Integer.parseInt(p[2]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[0]));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deleteOldActivitiesBeforeAPickedDate() {
        act_main a = settings();
        // Without a limit date the delete button only shows the missing-date message.
        click(a, R.id.BTN_CLEAR_ATIVIDADE_OLDER);
        assertEquals("É necessário definir uma data de parâmetro para a exclusão de histórico.", lastDialogMessage());

        String recente = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // Today's date is accepted but warns with a toast, because the history kept would be under
        // 60 days.
        pickDate(a, R.id.DT_LIMITE_IMPORTACAO, recente);
        assertEquals("Cuidado com a Exclusão de Histórico menor do que 60 dias!", ShadowToast.getTextOfLatestToast());
        assertEquals(recente, text(a, R.id.DT_LIMITE_IMPORTACAO));
        // The clear button empties both the field and the stored preference.
        click(a, R.id.BTN_DT_LIMITE_IMPORTACAO);
        assertEquals("", text(a, R.id.DT_LIMITE_IMPORTACAO));
        assertEquals("", Preference.getString(context, "DtInclusaoAtividadesAntigasTeto"));

        // The photo of 1002 exists beforehand, so its absence after the delete proves the switch
        // removed the files.
        File foto = new File(pictures(), "foto_1002_9.png");
        assertTrue(foto.exists());
        pickDate(a, R.id.DT_LIMITE_IMPORTACAO, "25/11/2026");
        // The switch asks for the old files to be deleted as well; the delete itself waits for
        // confirmation.
        click(a, R.id.SWT_EXCLUIR_ARQUIVOS_ANTIGOS);
        click(a, R.id.BTN_CLEAR_ATIVIDADE_OLDER);
        confirm();

        assertEquals("Atividades Antigas excluídas deste dispositivo.", lastDialogMessage());
        // 1002 goes with its documents and photo while 1001 and 1003 stay.
        assertNull(nomeLocal("1002"));
        assertEquals("0", sql("SELECT COUNT(*) FROM ATIVIDADE_DOC WHERE CD_ATIVIDADE = '1002'"));
        assertNotNull(nomeLocal("1001"));
        assertNotNull(nomeLocal("1003"));
        assertFalse(foto.exists());
        // Opening settings again shows the limit date that was kept.
        drawer(a, R.id.drawer_item_settings);
        assertEquals("25/11/2026", text(a, R.id.DT_LIMITE_IMPORTACAO));
    }

    // ------------------------------------------------------------------ G7, G8

    @Test
    public void schedulerIntervalAndNewActivityModeAreKept() {
        act_main a = settings();
        ViewGroup grupo = a.findViewById(R.id.OPT_GROUP);
        // The third option is selected at first; clicking the first stores scheduler type "1".
        assertTrue(grupo.getChildAt(2).isSelected());
        grupo.getChildAt(0).performClick();
        assertEquals("1", Setting.getItemByLabel(context, "ID_TIPO_SCHEDULER"));

        SwitchCompat modo = a.findViewById(R.id.SWT_ID_TIPO_GET_NEW_ATIVIDADE);
        boolean antes = modo.isChecked();
        modo.performClick();
        // The switch toggles the setting between "1" and "2", whichever way it started.
        assertEquals(antes ? "2" : "1", Setting.getItemByLabel(context, "ID_TIPO_GET_NEW_ATIVIDADE"));

        // Reopening the screen reloads both choices from the stored settings.
        drawer(a, R.id.drawer_item_settings);
        grupo = a.findViewById(R.id.OPT_GROUP);
        assertTrue(grupo.getChildAt(0).isSelected());
        assertEquals(!antes, ((SwitchCompat) a.findViewById(R.id.SWT_ID_TIPO_GET_NEW_ATIVIDADE)).isChecked());

        // the next start of the app schedules the update job with the chosen interval
        start(act_start.class);
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job 12 must be pending after the app starts again; 15 minutes is 15 * 60 * 1000 = 900000
        // ms, and getPendingJob returns null if the job was never scheduled.
        assertEquals(15 * 60 * 1000L, js.getPendingJob(12).getMinLatencyMillis());
    }

    // ------------------------------------------------------------------ G9

    @Test
    public void supportEmailCarriesTheDatabaseCopy() {
        act_main a = settings();
        // The backup button is only visible after the developer password is given.
        type(a, R.id.txt_settings_label_senha, context.getString(R.string.devpwd));
        click(a, R.id.btn_perfil);
        click(a, R.id.btn_bkpdb);

        // The copy is named after company 2 and user 101, and it has the same size as the database
        // file.
        File copia = new File(pictures(), "jhix.log.e2.u101");
        assertTrue(copia.exists());
        assertEquals(context.getDatabasePath("user.db").length(), copia.length());
        // The e-mail is sent through a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("suporte@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attachment is a content URI from the app's file provider, not a file path.
        Uri uri = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.seldevik.auditoriamovel.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/jhix.log.e2.u101"));
        assertEquals("Gerando email...", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ G10

    @Test
    public void legacyImportShowsSummaryAndRefusesWhilePending() {
        act_main a = settings();
        click(a, R.id.btn_legacy);
        // The legacy button replaces the settings fragment inside the same activity.
        assertTrue(shown(a) instanceof frag_legacy_import);

        // stand-in: 4 audits of company 2 (1004 is a plan) from 18/11 to 05/12; device: ana's 3 audits
        assertEquals("4", text(a, R.id.QT_MINHAS_ATIVIDADES));
        // The percentage field is 3 of 4 audits as a whole percent: 3 * 100 / 4 = 75.
        assertEquals("3", text(a, R.id.QT_NESTE_DISPOSITIVO));
        assertEquals("75", text(a, R.id.CD_ATIVIDADE));
        assertEquals("18/11/2026", text(a, R.id.DT_INICIAL));
        assertEquals("05/12/2026", text(a, R.id.DT_FINAL));

        // Import disables its button while it runs, and interrupt enables it again.
        click(a, R.id.BTN_IMPORTAR);
        assertFalse(a.findViewById(R.id.BTN_IMPORTAR).isEnabled());
        click(a, R.id.BTN_INTERROMPER);
        assertTrue(a.findViewById(R.id.BTN_IMPORTAR).isEnabled());

        // an audit in progress on the device: the screen refuses the import
        a.onBackPressed();
        idle();
        assertTrue(shown(a) instanceof frag_setting);
        // One audit in progress makes the screen refuse, both when it opens and when import is
        // pressed.
        new DBController(context).getWritableDatabase().execSQL("UPDATE ATIVIDADE SET ID_STATUS = '1' WHERE CD_ATIVIDADE = ?", new Object[]{"1003"});
        click(a, R.id.btn_legacy);
        assertTrue(lastDialogMessage().contains("você possui 1 atividade(s) nesta condição"));
        // The reset makes the second check see a new dialog rather than the first one.
        ShadowAlertDialog.reset();
        click(a, R.id.BTN_IMPORTAR);
        assertTrue(lastDialogMessage().contains("você possui 1 atividade(s) nesta condição"));
        assertTrue(a.findViewById(R.id.BTN_IMPORTAR).isEnabled());
    }

    @Test
    public void legacyImportBringsMissingActivitiesFromTheLimitDate() {
        act_main a = settings();
        File foto = new File(pictures(), "foto_1002_9.png");
        // Deleting an activity also deletes its photo, which leaves one of ana's audits on the
        // device.
        Atividade.DeleteAtividade(context, "2", "1001");
        Atividade.DeleteAtividade(context, "2", "1002");
        assertFalse(foto.exists());
        click(a, R.id.btn_legacy);
        assertEquals("1", text(a, R.id.QT_NESTE_DISPOSITIVO));

        // from 01/12: 1001 arrives with its questions, the older 1002 stays on the server
        pickDate(a, R.id.DT_LIMITE_IMPORTACAO, "01/12/2026");
        // With the limit date set, only 1001 is brought back with its questions; the percentage
        // becomes 2 of 4 = 50, on the field and the progress bar.
        click(a, R.id.BTN_IMPORTAR);
        assertNotNull(nomeLocal("1001"));
        assertNotEquals("0", sql("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR WHERE CD_ATIVIDADE = '1001'"));
        assertNull(nomeLocal("1002"));
        assertEquals("2", text(a, R.id.QT_NESTE_DISPOSITIVO));
        assertEquals("50", text(a, R.id.CD_ATIVIDADE));
        assertEquals(50, ((ProgressBar) a.findViewById(R.id.PROGRESS_MAIN)).getProgress());

        // opened again, the screen shows the limit date that the import ran with
        a.onBackPressed();
        // The limit date used by the last import is what the screen shows when it is opened again.
        idle();
        click(a, R.id.btn_legacy);
        assertEquals("01/12/2026", text(a, R.id.DT_LIMITE_IMPORTACAO));

        // whole history with the photo box: 1002 and its photo
        click(a, R.id.BTN_DT_LIMITE_IMPORTACAO);
        // With no limit date and the photo box ticked, the import brings back 1002 and its photo,
        // giving 3 of 4 = 75.
        click(a, R.id.ChkFOTO);
        click(a, R.id.BTN_INTERROMPER);
        click(a, R.id.BTN_IMPORTAR);
        assertNotNull(nomeLocal("1002"));
        assertTrue(foto.exists());
        assertEquals("3", text(a, R.id.QT_NESTE_DISPOSITIVO));
        assertEquals("75", text(a, R.id.CD_ATIVIDADE));
    }

    // ------------------------------------------------------------------ G11

    @Test
    public void homePageShowsDeviceUserAndVersion() {
        main = loginToMain("ana@exemplo.com", "1234");
        drawer(main, R.id.drawer_item_home);
        act_main a = next(main, act_main.class);
        assertTrue(shown(a) instanceof frag_main);
        // The device name joins the manufacturer and the model with a single space.
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, text(a, R.id.DEVICE_NAME));
        assertEquals("Ana Souza", text(a, R.id.USER_NAME));
        assertEquals("ana@exemplo.com", text(a, R.id.USER_EMAIL));
        assertEquals("2.8.3.8-R", text(a, R.id.VERSION_APP));

        // The update button opens the store page for the app's package, and the header opens the
        // vendor site.
        click(a, R.id.BTN_ATUALIZAR);
        Intent loja = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.seldevik.auditoriamovel", loja.getDataString());
        click(a, R.id.appHeader);
        assertEquals(context.getString(R.string.url_site_vendor), shadowOf(a).getNextStartedActivity().getDataString());

        // Moving between settings and home swaps the fragment inside the same activity.
        drawer(a, R.id.drawer_item_settings);
        assertTrue(shown(a) instanceof frag_setting);
        drawer(a, R.id.drawer_item_home);
        assertTrue(shown(a) instanceof frag_main);
    }

    // ------------------------------------------------------------------ H1

    private static String url(act_webview w) {
        // The shadow records the last URL given to loadUrl, since the WebView does not really load
        // pages.
        return shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void webViewOpensReportsHelpLicenceAndCertificate() throws Exception {
        // licence, from the sign-up screen before any login
        act_start s = start(act_start.class);
        // Ticking the licence box on the sign-up screen opens the web view with the licence PDF
        // wrapped in a document viewer URL.
        click(s, R.id.settings_button_nao_tenho_conta);
        click(s, R.id.ChkLicenca);
        act_webview lic = next(s, act_webview.class);
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + context.getString(R.string.url_site_vendor) + "/Content/doc/LICENCA.pdf", url(lic));

        main = loginToMain("ana@exemplo.com", "1234");
        drawer(main, R.id.drawer_item_relatorios);
        act_webview rel = next(main, act_webview.class);
        // The hash is URL-encoded, so it is decoded before decrypt, which gives company, user code
        // and password joined by '|'.
        String prefixo = context.getString(R.string.url_site_home) + "MenuRelatorios.aspx?hash=";
        assertTrue(url(rel).startsWith(prefixo));
        assertEquals("2|101|1234", SystemUtils.decrypt(URLDecoder.decode(url(rel).substring(prefixo.length()), "utf-8")));
        // Reports do not offer the save-PDF button.
        assertEquals(View.GONE, rel.findViewById(R.id.FAB_save_pdf).getVisibility());

        drawer(main, R.id.drawer_item_help);
        assertEquals(context.getString(R.string.url_site_vendor_help_app), url(next(main, act_webview.class)));

        // certificate of the closed audit 1002, from its cover page
        ListView lista = main.findViewById(R.id.list);
        int pos = 0;
        while (!((Atividade) lista.getAdapter().getItem(pos)).CD_ATIVIDADE.equals("1002")) pos++;
        lista.performItemClick(null, pos, 0);
        idle();
        // The certificate hash carries company, activity and 0, and the toolbar shows the activity
        // code.
        click(main, R.id.BTN_LAUDO);
        act_webview laudo = next(main, act_webview.class);
        String laudoUrl = context.getString(R.string.url_site_home) + "RptAtividadeLaudo.aspx?hash=";
        assertTrue(url(laudo).startsWith(laudoUrl));
        assertEquals("2|1002|0", SystemUtils.decrypt(URLDecoder.decode(url(laudo).substring(laudoUrl.length()), "utf-8")));
        assertEquals("Laudo número: 1002", ((androidx.appcompat.widget.Toolbar) laudo.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.INVISIBLE, laudo.findViewById(R.id.txtSemDados).getVisibility());

        // PDF and e-mail: the e-mail FAB waits for the page; Robolectric's WebView never finishes loading
        // and has no print adapter, so PdfConverter stops there and the test fires its completion itself
        laudo.findViewById(R.id.FAB_send_email).performClick();
        // While the page has not finished loading, the e-mail button only warns.
        assertEquals("Atenção. O Documento ainda não está carregado. Aguarde.", ShadowToast.getTextOfLatestToast());
        // Drains activities already started, so the next read sees only the chooser sent after the
        // PDF callback.
        while (shadowOf(laudo).getNextStartedActivity() != null) { }
        laudo.findViewById(R.id.FAB_save_pdf).performClick();
        idle();
        assertEquals("save pdf", ShadowToast.getTextOfLatestToast());
        // With no print adapter, no PDF file is written.
        assertNull(((WebView) laudo.findViewById(R.id.webview)).createPrintDocumentAdapter("x"));
        assertFalse(new File(pictures(), "Laudo_Auditoria_1002.pdf").exists());
        // The converter's private listener is read from its singleton and called as if the PDF
        // were done, which sends the e-mail.
        Field ouvinte = PdfConverter.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        ((PdfConverter.OnPDFCreated) ouvinte.get(PdfConverter.getInstance())).onPDFCreated();
        Intent chooser = shadowOf(laudo).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The certificate goes to the store's address with the logged-in user in copy.
        assertEquals("norte@loja.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("ana@exemplo.com", email.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        Uri anexo = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.seldevik.auditoriamovel.provider", anexo.getAuthority());
        assertTrue(anexo.getPath().endsWith("/Laudo_Auditoria_1002.pdf"));
        assertEquals("Gerando email...", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ dialog_update

    @Test
    public void outOfDateAppShowsUpdateDialog() {
        act_main a = settings();
        synchronized (server.store()) {
            // The server's app version becomes 36; after a parameter sync the activity screen
            // shows dialog_update.
            server.store().config.addProperty("VERSAO_APP", "36");
        }
        click(a, R.id.btn_sinc_parametros);
        confirm();

        drawer(a, R.id.drawer_item_atividade);
        act_ativi_main m = next(a, act_ativi_main.class);
        DialogFragment d = (DialogFragment) m.getSupportFragmentManager().findFragmentByTag("dialog_update");
        assertNotNull("no dialog_update", d);
        View v = d.getView();

        // Drains earlier started activities so each button below can be matched to the intent it
        // starts.
        while (shadowOf(m).getNextStartedActivity() != null) { }
        // Both the update button and the store link open the store page, and the settings link
        // opens the date settings.
        v.findViewById(R.id.BTN_ATUALIZAR).performClick();
        assertEquals("market://details?id=com.seldevik.auditoriamovel", shadowOf(m).getNextStartedActivity().getDataString());
        v.findViewById(R.id.open_store).performClick();
        assertEquals("market://details?id=com.seldevik.auditoriamovel", shadowOf(m).getNextStartedActivity().getDataString());
        v.findViewById(R.id.open_setting).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
        v.findViewById(R.id.BTN_ENCERRAR).performClick();
        // exits counts calls to the app's exit, so the close-app button is checked without ending
        // the test process.
        assertEquals(1, exits);
        // The close button dismisses the dialog, so it is no longer found by its tag.
        v.findViewById(R.id.btnClose).performClick();
        idle();
        assertNull(m.getSupportFragmentManager().findFragmentByTag("dialog_update"));

        // the dialog that the system brings back with a recreated screen still answers
        act_ativi_main c = rotate(start(act_ativi_main.class, m.getIntent()));
        // After recreation the restored dialog is found by type, since get() throws if there is
        // none.
        Fragment volta = c.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment).findFirst().get();
        volta.getView().findViewById(R.id.open_setting).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(c).getNextStartedActivity().getAction());
    }

    // ------------------------------------------------------------------ act_teste

    @Test
    public void developerScreenButtons() {
        loginToMain("ana@exemplo.com", "1234");
        act_teste t = start(act_teste.class);

        type(t, R.id.DC_OBSERVACAO, "texto de teste");
        // Encrypt must give a non-empty text that does not contain the input, and decrypt must
        // return the original.
        click(t, R.id.btn_encrypt);
        assertFalse(text(t, R.id.DC_OBSERVACAO_ENCRYPT).isEmpty());
        assertFalse(text(t, R.id.DC_OBSERVACAO_ENCRYPT).contains("texto"));
        click(t, R.id.btn_decrypt);
        assertEquals("texto de teste", text(t, R.id.DC_OBSERVACAO_DECRYPT));

        click(t, R.id.btn_start_act_indicador_edit);
        // The indicator edit screen is started for activity 20.
        Intent i = shadowOf(t).getNextStartedActivity();
        assertEquals(act_indicador_edit.class.getName(), i.getComponent().getClassName());
        assertEquals("20", i.getStringExtra("CD_ATIVIDADE"));
        click(t, R.id.btn_minhas_atividades);
        assertEquals(act_ativi_main.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        click(t, R.id.btn_dash);
        assertEquals(act_dash_main.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        click(t, R.id.btn_open_pda);
        assertEquals(act_ativi_pda_list.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

        // The database copy has the same size as the database file.
        click(t, R.id.btn_copy_db);
        File copia = new File(pictures(), "jhix.db");
        assertEquals(context.getDatabasePath("user.db").length(), copia.length());
        String atividades = sql("SELECT COUNT(*) FROM ATIVIDADE");
        // The migration pack keeps the activity count the same.
        click(t, R.id.btn_runMigrationPack);
        assertEquals(atividades, sql("SELECT COUNT(*) FROM ATIVIDADE"));
        click(t, R.id.btn_sync_to_server);

        // Opening the start screen from here clears the user table, and the login fields are
        // visible.
        click(t, R.id.btn_open_start);
        assertEquals("0", sql("SELECT COUNT(*) FROM USUARIO"));
        act_start s = next(t, act_start.class);
        assertEquals(View.VISIBLE, s.findViewById(R.id.txt_settings_label_email2).getVisibility());
    }
}
