/*
 * Drives the login screen act_start through every way in and out, checking each result in three
 * places: the app's SQLite tables through sql, the server's rows and sent emails through
 * server.store(), and the dialog or panel left on screen. Each test starts from the fresh app and
 * server that JhixTestBase prepares and acts only through its type, click, drawer and next
 * helpers, as a user would. Where a flow asks the process to exit, the test reads the exits
 * counter. The later tests first reach the main and settings screens, then change data on the
 * server and check how a sync reacts.
 */
package com.seldevik.jhix;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A2–A9: login with the initial sync, refused logins, forgotten password, store, sign-ups, logout. */
public class LoginTest extends JhixTestBase {

    /**
     * Counts the rows of a table through the base class's sql helper; COUNT(*) always returns one
     * row, so the null case of sql cannot reach parseInt. The table name is joined into the query
     * text, so only literal names belong here.
     */
    private int count(String table) {
        return Integer.parseInt(sql("SELECT COUNT(*) FROM " + table));
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden. The id must exist in
     * the current layout, or findViewById returns null and this throws.
     */
    private boolean shown(act_start a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loginSyncsEverythingThenOpensMain() {
        // The mixed-case address must still resolve to the seeded user 101 that the lowercase
        // address reaches in the other tests.
        act_start a = login("Ana@Exemplo.com", "1234");

        Usuario u = Usuario.GetUsuarioAppDB(context);
        assertEquals("101", u.COD_USUARIO);
        assertEquals("2", u.CD_EMPRESA);
        // The device must hold one row fewer than the server has for auditor 101. For example,
        // four server rows for CD_PESSOA_AUDITOR 101 must leave three in ATIVIDADE.
        assertEquals(server.store().find("Atividade", "CD_PESSOA_AUDITOR", "101").size() - 1, count("ATIVIDADE"));
        assertTrue(count("ATIVIDADE_INDICADOR") > 0 && count("INDICADOR_ID") > 0 && count("INDICADOR_DOC") > 0);
        assertTrue(count("ATIVIDADE_INDICADOR_PENDENCIA") > 0 && count("ATIVIDADE_PDA") > 0 && count("PESSOA_PROCESSO") > 0);
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A non-empty ind_1.png shows that the sync downloaded the indicator files into the
        // external pictures folder, not just their rows.
        assertTrue(new File(pictures, "ind_1.png").length() > 0);
        assertEquals("3", Preference.getString(context, "QASetupLevel"));
        assertFalse(Preference.getString(context, "dtSyncAtividadeToServer").isEmpty());

        // After the sync, act_start shows the welcome panel. "Iniciar" starts act_start again, and
        // that one starts act_ativi_main.
        assertTrue(shown(a, R.id.LL_WELCOME));
        click(a, R.id.BTN_INICIAR);
        act_start again = next(a, act_start.class);
        next(again, act_ativi_main.class);
    }

    @Test
    public void refusedLoginsShowTheirDialogAndKeepEveryButton() {
        // Four refusals in one test, each read from the newest dialog: unknown email, wrong
        // password, blocked user and empty email.
        login("ninguem@exemplo.com", "1234");
        assertEquals(context.getString(R.string.message_user_nao_cadastrado), lastDialogMessage());

        act_start a = login("ana@exemplo.com", "errada");
        assertEquals(context.getString(R.string.message_user_nao_autorizado), lastDialogMessage());
        // After a wrong password the sign-up button must still be visible, so a refusal keeps the
        // other ways in.
        assertTrue(shown(a, R.id.settings_button_nao_tenho_conta));

        login("diego@exemplo.com", "1234");
        assertEquals(context.getString(R.string.message_user_bloqueado), lastDialogMessage());

        a = login("", "1234");
        assertEquals(context.getString(R.string.message_user_email_nao_informado), lastDialogMessage());
        // After the empty-email refusal no user is stored; the user code may read either "0" or
        // empty, and both pass.
        assertTrue(Usuario.GetUsuarioAppDB(context).COD_USUARIO.equals("0") || Usuario.GetUsuarioAppDB(context).COD_USUARIO.isEmpty());
        // the device turned during the check: the new screen offers every button again
        a = start(act_start.class);
        type(a, R.id.txt_settings_label_email2, "ninguem@exemplo.com");
        type(a, R.id.txt_settings_label_senha2, "1234");
        // The button is pressed directly rather than through click, so the main looper is not
        // idled before rotate recreates the screen. The recreated act_start must still offer the
        // sign-up button.
        a.findViewById(R.id.btn_perfil).performClick();
        assertTrue(shown(rotate(a), R.id.settings_button_nao_tenho_conta));
    }

    @Test
    public void outdatedAppIsRefusedAndOffersTheStore() {
        // VERSAO_APP 999 on the server must make login end with the outdated-app message and show
        // the update button.
        server.store().config.addProperty("VERSAO_APP", "999");
        act_start a = login("ana@exemplo.com", "1234");
        assertTrue(lastDialogMessage().startsWith(context.getString(R.string.message_app_desatualizada)));
        assertTrue(shown(a, R.id.settings_button_update_app));

        click(a, R.id.settings_button_update_app);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens the store through ACTION_VIEW, and its data must equal this
        // exact market URI.
        assertEquals("market://details?id=com.seldevik.auditoriamovel", store.getDataString());
    }

    @Test
    public void forgottenPasswordIsSentByEmail() {
        act_start a = start(act_start.class);
        type(a, R.id.txt_settings_label_email2, "ana@exemplo.com");
        // Only the email is filled in; the forgotten-password request needs no password.
        click(a, R.id.settings_button_esqueceu_senha);
        assertEquals(context.getString(R.string.message_user_senha_enviada), lastDialogMessage());
        // The newest email the server recorded must contain 1234, the password Ana logs in with in
        // the other tests.
        assertTrue(server.store().emails.get(server.store().emails.size() - 1).contains("1234"));
    }

    @Test
    public void companySignUpNeedsLicenceAndTheEmailedCode() {
        act_start a = start(act_start.class);
        click(a, R.id.settings_button_nao_tenho_conta);
        type(a, R.id.DC_NOME, "Rita");
        type(a, R.id.DC_SOBRENOME, "Souza");
        type(a, R.id.DC_CPF_CNPJ, "12345678909");
        type(a, R.id.DC_DDD_TELEFONE, "11");
        type(a, R.id.DC_TELEFONE, "999990000");
        type(a, R.id.DC_EMAIL, "rita@nova.com");
        type(a, R.id.DC_CEP, "01001000");
        type(a, R.id.DC_SENHA, "segredo");
        type(a, R.id.DC_SENHA_CONFIRMA, "segredo");
        // The first save has ChkLicenca unchecked and must be refused with the terms message. No
        // second-factor step is reached.
        click(a, R.id.BTN_SALVAR);
        assertEquals("Você deve confirmar que leu e aceitou os termos de uso deste software.", lastDialogMessage());

        click(a, R.id.ChkLicenca);
        // click toggles the checkbox. The assertion confirms the tap took effect before the form
        // is saved again.
        assertTrue(((CheckBox) a.findViewById(R.id.ChkLicenca)).isChecked());
        click(a, R.id.BTN_SALVAR);
        assertTrue(shown(a, R.id.LL_SECOND_FACTOR));
        // The second-factor code the server generated for this email, read straight from the
        // store.
        String code = server.store().codigos.get("rita@nova.com");

        // A code that is sure to be wrong: 000000, unless the real code is 000000, in which case
        // 111111.
        type(a, R.id.DC_CODE, "000000".equals(code) ? "111111" : "000000");
        click(a, R.id.BTN_AUTENTICAR);
        assertEquals("Código de Acesso não confere.", lastDialogMessage());
        // A wrong code leaves the account unmade on the server.
        assertNull(server.store().usuario("rita@nova.com"));

        type(a, R.id.DC_CODE, code);
        click(a, R.id.BTN_AUTENTICAR);
        // Only the right code creates the server row. The row must carry the typed password, and
        // its CD_EMPRESA must be the company now stored for the device's user.
        JsonObject created = server.store().usuario("rita@nova.com");
        assertEquals("segredo", created.get("SENHA_USUARIO").getAsString());
        assertEquals(created.get("CD_EMPRESA").getAsString(), Usuario.GetUsuarioAppDB(context).CD_EMPRESA);
        assertTrue(shown(a, R.id.LL_WELCOME));
    }

    @Test
    public void firstAccessOfAnInvitedAuditorSetsThePassword() {
        act_start a = start(act_start.class);
        click(a, R.id.settings_button_primeiro_acesso);
        type(a, R.id.DC_EMAIL, "carla@exemplo.com");
        type(a, R.id.DC_SENHA, "nova");
        type(a, R.id.DC_SENHA_CONFIRMA, "nova");
        click(a, R.id.ChkLicenca);
        click(a, R.id.BTN_SALVAR);
        // Carla is refused first access with the auditor-only message.
        assertTrue(lastDialogMessage().contains("exclusiva para o Perfil de Auditor"));

        // Only the email is retyped; the password fields and the checkbox keep their state from
        // the refused attempt.
        type(a, R.id.DC_EMAIL, "elisa@exemplo.com");
        click(a, R.id.BTN_SALVAR);
        assertTrue(shown(a, R.id.LL_SECOND_FACTOR));
        type(a, R.id.DC_CODE, server.store().codigos.get("elisa@exemplo.com"));
        click(a, R.id.BTN_AUTENTICAR);

        assertEquals("nova", server.store().usuario("elisa@exemplo.com").get("SENHA_USUARIO").getAsString());
        // After the code, the device's user is Elisa's seeded code 105.
        assertEquals("105", Usuario.GetUsuarioAppDB(context).COD_USUARIO);
        assertTrue(shown(a, R.id.LL_WELCOME));
    }

    @Test
    public void guestEntersWithTheInviteCode() {
        act_start a = start(act_start.class);
        click(a, R.id.btn_iniciar_conta_convidado);
        // With invite code 777111, Carla gets in as a guest, although first access refused her.
        // The stored user 103 gets access level 7.
        type(a, R.id.CD_CODIGO, "777111");
        type(a, R.id.DC_EMAIL, "carla@exemplo.com");
        type(a, R.id.DC_SENHA, "convidada");
        type(a, R.id.DC_SENHA_CONFIRMA, "convidada");
        click(a, R.id.ChkLicenca);
        click(a, R.id.BTN_SALVAR);
        assertTrue(shown(a, R.id.LL_SECOND_FACTOR));
        type(a, R.id.DC_CODE, server.store().codigos.get("carla@exemplo.com"));
        click(a, R.id.BTN_AUTENTICAR);

        Usuario u = Usuario.GetUsuarioAppDB(context);
        assertEquals("103", u.COD_USUARIO);
        assertEquals("7", u.NIVEL_ACESSO);
        assertTrue(shown(a, R.id.LL_WELCOME));
    }

    @Test
    public void logoutJustExitsOrDisconnects() {
        act_ativi_main main = loginToMain("ana@exemplo.com", "1234");
        drawer(main, R.id.drawer_item_logout);
        // The negative button of the logout dialog only exits: exits becomes 1, and user 101 stays
        // stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, exits);
        assertEquals("101", Usuario.GetUsuarioAppDB(context).COD_USUARIO);

        drawer(main, R.id.drawer_item_logout);
        // The neutral button leads to a second dialog. Its negative button disconnects: the user
        // code returns to "0" and the app exits again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(exits > 1);
        assertEquals("0", Usuario.GetUsuarioAppDB(context).COD_USUARIO);
    }

    /**
     * Opens the settings screen act_main from the drawer of main and returns it as Android would
     * start it.
     */
    private act_main openSettings(act_ativi_main main) {
        drawer(main, R.id.drawer_item_settings);
        return next(main, act_main.class);
    }

    @Test
    public void changedUserOnTheServerForcesLogout() {
        act_main settings = openSettings(loginToMain("ana@exemplo.com", "1234"));
        // Changing Ana's password on the server makes the parameter sync end the session: once the
        // dialog is confirmed, the app exits and the user code returns to "0".
        server.store().usuario("ana@exemplo.com").addProperty("SENHA_USUARIO", "trocada");

        click(settings, R.id.btn_sinc_parametros);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(exits > 0);
        assertEquals("0", Usuario.GetUsuarioAppDB(context).COD_USUARIO);
    }

    @Test
    public void userMissingOnTheServerFailsTheParameterSync() {
        act_main settings = openSettings(loginToMain("ana@exemplo.com", "1234"));
        // The last-update stamp is kept so the test can show that a failed sync leaves it
        // unchanged.
        String stamped = Setting.getItemByLabel(context, "DT_ULTIMA_ATUALIZACAO");
        // User 101 is removed from the server.
        server.store().delete("Usuario", "COD_USUARIO", "101");

        click(settings, R.id.btn_sinc_parametros);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(lastDialogMessage().contains("Usuário Não Cadastrado"));
        assertEquals(stamped, Setting.getItemByLabel(context, "DT_ULTIMA_ATUALIZACAO"));
        // Unlike the changed-password case, a missing user only produces a dialog and does not
        // exit.
        assertEquals(0, exits);
    }
}
