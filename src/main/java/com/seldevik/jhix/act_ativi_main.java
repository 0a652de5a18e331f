/*
 * Hosts the screen that lists the user's activities and switches it between three fragments in
 * fragment_container: list, header and questionnaire. onCreate exits at once if the app is locked;
 * otherwise it loads the user and the last-sync date, then builds the toolbar, the drawer and the
 * bottom navigation, in that order, before showing the list. The options menu opens the sync
 * dialog and lets the user pick one of four markers, which is stored as a preference. The
 * must_showdialog_ativ_sync flag chooses a light sync for the first dialog only. The cached menu
 * item fields exist only after onCreateOptionsMenu runs.
 */
package com.seldevik.jhix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.NavViewUtil;
import com.seldevik.jhix.fragment.dialog_ativ_sync;
import com.seldevik.jhix.fragment.frag_ativ_edit_0_header;
import com.seldevik.jhix.fragment.frag_ativ_edit_1_indic;
import com.seldevik.jhix.fragment.frag_atividade_list;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.seldevik.jhix.utils.BadgeUtils;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.GpsTracker;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class act_ativi_main extends AppCompatActivity implements dialog_ativ_sync.dialog_ativ_sincListener {

    /**
     * Static, so one instance is shared by every instance of this activity and by any code that
     * refers to act_ativi_main.Audit.
     */
    public static Atividade Audit = new Atividade();
    // -- toolbar -- //
    private Toolbar toolbar;
    /**
     * Filled in by onCreateOptionsMenu; setMenuIcon reads action_1 to action_4 and fails if it
     * runs before the menu is inflated.
     */
    MenuItem action_0;
    MenuItem action_1;
    MenuItem action_2;
    MenuItem action_3;
    MenuItem action_4;

    // -- Bottom Toolbar -- //
    private  BottomNavigationView bottomenu;

    // -- Drawer -- //
    private DrawerLayout drawer;
    private DrawerLayout drawerLayout;
    public NavigationView navigationView;

    // -- user -- //
    public Usuario wUsuario;

    // -- layout -- //
    public String wDataBanco = "";

    /**
     * Uses the same yyyy-MM-dd pattern that initNavigationDrawer passes to DateUtil, so today's
     * date and wDataBanco are compared in one format.
     */
    public SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    // -- alerta dashboard -- //
    public int IndicadorPendente = 0;

    /**
     * Set from the launching intent; showdialog_ativ_sync reads it to pick a light sync and then
     * clears it, so only the first dialog opened per launch is light.
     */
    private boolean must_showdialog_ativ_sync = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // --------------------------------------------------------------------------------------------- //
        // -- recuperar o Extra -- //
        try {
            // The extra defaults to false when the intent does not carry it; the catch also falls
            // back to false if reading the extra throws.
            must_showdialog_ativ_sync = getIntent().getBooleanExtra("must_showdialog_ativ_sync", false);
        } catch (Exception ex) {
            must_showdialog_ativ_sync = false;
        }


        // The layout must be set before any findViewById call below, and the DB controller opened
        // here is closed on both the locked path and the normal path.
        setContentView (R.layout.act_ativi_main);
        DBController cDb = new DBController (getApplicationContext());

        // --------------------------------------------------------------------------------------------- //
        // -- verifica app locked -- //
        boolean  appLocked = Usuario.isLocked(getApplicationContext());
        // finishAffinity closes this activity together with the activities below it in the task,
        // and the return skips the rest of setup.
        if (appLocked) { cDb.close(); finishAffinity(); return; }

        // --------------------------------------------------------------------------------------------- //
        // -- carrega usuario -- //
        wUsuario = Usuario.GetUsuarioAppDB(this);

        // --------------------------------------------------------------------------------------------- //
        // -- data do ultimo sincronismo -- //
        wDataBanco = Setting.getItemByLabel(getApplicationContext(), "DT_ULTIMA_ATUALIZACAO");

        // -------------------------------------------------------------------------------------------- //
        cDb.close();

        // --------------------------------------------------------------------------------------------- //
        // -- define toolbar -- //
        toolbar = findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar so the action bar starts with it; it matches
        // the list fragment added at the end of onCreate.
        toolbar.setTitle("Minhas Atividades");
        setSupportActionBar(toolbar);

        // --------------------------------------------------------------------------------------------- //
        // -- Clear Badge -- //
        BadgeUtils.clearBadge(getApplicationContext());

        // --------------------------------------------------------------------------------------------- //
        // -- Navigation Drawer -- //
        initNavigationDrawer ();

        // --------------------------------------------------------------------------------------------- //
        SetupToolbarBottom();

        // -- Secao/Fragment -- /
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The list is the starting page, the same page that setCurrentPage(0) and navigation_lista
        // select later.
        fragmentTransaction.replace(R.id.fragment_container, new frag_atividade_list());
        fragmentTransaction.commit();

        // --------------------------------------------------------------------------------------------- //
        // -- dialog_ativ_sync --, se necessario
        if (must_showdialog_ativ_sync) showdialog_ativ_sync();
    }

    // --------------------------------------------------------------------------------------------- //
    //region -- Location Manager -- //
    public void SetLocation(String CD_ATIV_ATI, String CD_EMPRESA) {
        // -- app requer -- Code --LOCATION-- //
        GpsTracker gTracker = new GpsTracker(this);

        // -- check if GPS enabled
        if(gTracker.canGetLocation()){

            // The coordinates are turned into strings with Double.toString and stored against the
            // given activity and company codes.
            double lat = gTracker.getLatitude();
            double lon = gTracker.getLongitude();

            StatusCode STT = Atividade.setAtividadeLocalizacaoVerificada(this, CD_ATIV_ATI, CD_EMPRESA, Double.toString(lat), Double.toString(lon));
            // A negative CODE signals failure, which is only logged; the user sees nothing, and on
            // the other branch GpsTracker shows its own settings alert.
            if (STT.CODE < 0) {
                Log.i("status", Integer.toString(STT.CODE));
                Log.i("MESSAGE", STT.MESSAGE);
            }

        } else {
            // -- get app settings for permission
            gTracker.showSettingsAlert();
        }
    }
    //endregion

    // --------------------------------------------------------------------------------------------- //
    //region -- Bottom Menu Config -- //
    protected void SetupToolbarBottom (){
        // --- Setup Menu Bottom --- //
        bottomenu = findViewById(R.id.bottomenu);
        // From here on, every tap on the bottom bar, and every setCurrentPage call, goes through
        // the listener below.
        bottomenu.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * Each known item sets the toolbar title and replaces the container with a fresh fragment
     * instance, so a fragment's state is not kept between switches. Returning true marks the item
     * as selected; an unknown id returns false and leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.navigation_capa:

                    toolbar.setTitle("Prontuário");
                    FragmentTransaction fragmentTransaction0 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction0.replace(R.id.fragment_container, new frag_ativ_edit_0_header());
                    fragmentTransaction0.commit();
                    return true;

                case R.id.navigation_checklist:

                    toolbar.setTitle("Questionário");
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.fragment_container, new frag_ativ_edit_1_indic());
                    fragmentTransaction1.commit();
                    return true;

                case R.id.navigation_lista:

                    toolbar.setTitle("Minhas Atividades");
                    FragmentTransaction fragmentTransaction4 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction4.replace(R.id.fragment_container, new frag_atividade_list());
                    fragmentTransaction4.commit();
                    return true;
            }
            return false;
        }
    };
    //endregion

    // ---------------------------------------------------------------------- //
    //region -- Menu Bar / Menu Bottom / State Saved -- //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The item fields are filled only after inflation, because findItem returns items from the
        // menu just inflated.
        inflater.inflate(R.menu.act_ativi_main_menu, menu);

        // --------------------------------------------------------------------------------------------- //
        menu.findItem(R.id.action_0).setEnabled (true);

        // --------------------------------------------------------------------------------------------- //
        action_0 = menu.findItem(R.id.action_0);
        // These references stay valid for later setMenuIcon calls from setMenuAction, until the
        // menu is created again.
        action_1 = menu.findItem(R.id.action_1);
        action_2 = menu.findItem(R.id.action_2);
        action_3 = menu.findItem(R.id.action_3);
        action_4 = menu.findItem(R.id.action_4);

        // ------------------------------------------------------ //
        setMenuIcon ();

        // --------------------------------------------------------------------------------------------- //
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The home id is the hamburger icon that the ActionBarDrawerToggle set up in
        // initNavigationDrawer puts on the toolbar.
        int id = item.getItemId();

        //region -- app hamburger -- //
        if (id == android.R.id.home) {
            // --------------------------------------------------------------------------------------------- //
            // -- Navigation Drawer -- //
            drawer = (DrawerLayout) findViewById(R.id.drawer);
            // da um show no drawer
            drawer.openDrawer(Gravity.LEFT);
            // Returning true consumes the click, so the superclass does not handle the home button
            // as well.
            return true;
        }
        //endregion -- app hamburger -- //

        //region -- Menu Bar / Bottom -- //
        switch(id) {

            // The user is reloaded from the database on each tap, so a status changed by an
            // earlier sync applies at once. Only STATUS_ATIVO equal to "A" may sync; any other
            // value shows the blocked message and returns false.
            case R.id.action_0:

                // -- verificar status do usuario
                boolean isUserActive = Usuario.GetUsuarioAppDB(this).STATUS_ATIVO.equals("A");
                if (!isUserActive) {
                    ShowAlertDialog.showAlertDialog(act_ativi_main.this,
                            "Retorno",
                            getResources().getString(R.string.message_user_bloqueado), false);
                    return false;
                } else {
                    // --------------------------------------------------------------------------------------------- //
                    // -- check conexao
                    if (SystemUtils.isConnected(act_ativi_main.this)) {
                        // -- show fragment
                        showdialog_ativ_sync ();
                    }
                }
                // When SystemUtils.isConnected returns false, this branch shows nothing by itself
                // but still reports the click as handled.
                return true;

            // Actions 1 to 4 share one path: store the choice, redraw the icons and return to the
            // list page.
            case R.id.action_1: 

                setMenuAction (1, item);
                return true;

            case R.id.action_2: 

                setMenuAction (2, item);
                return true;

            case R.id.action_3:

                setMenuAction (3, item);
                return true;

            case R.id.action_4:

                setMenuAction (4, item);
                return true;

            default: 
                // -- executar super method e sair
                return super.onOptionsItemSelected (item);
        }
    }
    //endregion
    // --------------------------------------------------------------------------------------------- //
    //region -- Fragment Resultado -- //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving at the activity, such as those from the act_main launches with request
        // code 0 in the drawer, are passed on to every fragment currently held by the support
        // fragment manager.
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> lstFragment = getSupportFragmentManager().getFragments();
        for (Fragment f : lstFragment){
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
    //endregion -- Fragment Resultado -- //
    // --------------------------------------------------------------------------------------------- //
    //region -- Menu Config / Drawer Config -- //
    private void setMenuIcon() {

        // All four items are reset to the circle first, so that only the chosen item ends up with
        // the done icon.
        action_1.setIcon(getResources().getDrawable(R.drawable.fa_circle));
        action_2.setIcon(getResources().getDrawable(R.drawable.fa_circle));
        action_3.setIcon(getResources().getDrawable(R.drawable.fa_circle));
        action_4.setIcon(getResources().getDrawable(R.drawable.fa_circle));

        // --------------------------------------------- //
        try {
            // -- recuperar definicao para icones
            int Menu = Integer.parseInt(Preference.getString(this, "didAct_Main_Change_Menu"));
            // Example: a stored "2" marks action_2. A value outside 1 to 3, such as "7", falls to
            // default and marks action_4. A value that cannot be parsed as an int throws and the
            // catch also marks action_4, so action_4 is the fallback choice.
            switch (Menu) {
                case 1:
                    action_1.setIcon(getResources().getDrawable(R.drawable.ic_action_done));
                    break;
                case 2:
                    action_2.setIcon(getResources().getDrawable(R.drawable.ic_action_done));
                    break;
                case 3:
                    action_3.setIcon(getResources().getDrawable(R.drawable.ic_action_done));
                    break;
                default:
                    action_4.setIcon(getResources().getDrawable(R.drawable.ic_action_done));
            }

        } catch (Exception ex) {
            action_4.setIcon(getResources().getDrawable(R.drawable.ic_action_done));
        }
    }

    /**
     * Writes the choice as a string read back by setMenuIcon, redraws the icons, then selects the
     * list item, which reloads the list fragment through the bottom navigation listener.
     */
    private void setMenuAction (int Option, MenuItem item) {
        switch (Option) {
            case 1:
                Preference.setString(this, "didAct_Main_Change_Menu", "1");
                break;
            case 2:
                Preference.setString(this, "didAct_Main_Change_Menu", "2");
                break;
            case 3:
                Preference.setString(this, "didAct_Main_Change_Menu", "3");
                break;
            case 4:
                Preference.setString(this, "didAct_Main_Change_Menu", "4");
                break;
            // Any option outside 1 to 4 is stored as "4", matching the fallback in setMenuIcon.
            default: Preference.setString(this, "didAct_Main_Change_Menu", "4");
        }

        // ------------------------------------------------------ //
        setMenuIcon ();
        // ------------------------------------------------------ //
        setCurrentPage(0);
    }

    /**
     * Needs wUsuario, wDataBanco and toolbar to be set first, which is why onCreate calls it only
     * after loading them and calling setSupportActionBar.
     */
    public void initNavigationDrawer () {

        //region -- navigationView -- //
        navigationView = findViewById(R.id.navigation_view);
        // The items are looked up once, so that access rules can hide them before the drawer is
        // ever shown.
        Menu drawerMenu = navigationView.getMenu();

        MenuItem pendencia = drawerMenu.findItem (R.id.drawer_item_pendencia);
        MenuItem dashboard = drawerMenu.findItem (R.id.drawer_item_dashboard);
        MenuItem relatorios = drawerMenu.findItem (R.id.drawer_item_relatorios);
        MenuItem pda = drawerMenu.findItem (R.id.drawer_item_pda);

        // --------------------------------------------------------------------------------------------- //
        // -- nivel de acesso 7: ocultar pendencia, dashboard e relatorios
        if (Integer.parseInt(wUsuario.NIVEL_ACESSO) == 7) {
            // Access level 7 hides pendencia, dashboard and relatorios; the pda item stays visible
            // for every level.
            pendencia.setVisible(false);
            dashboard.setVisible(false);
            relatorios.setVisible(false);
        }

        //region -- data do banco vazio -- //
        // -------------------------------------------------------------------------------------------- //
        if (Objects.equals(wDataBanco, "")){
            // An empty last-sync date means no sync has been recorded, so the drawer warning is
            // turned on.
            setWarningNavDrawer(true);
        } else {
            // The warning is cleared first and then turned on again only when today's date is
            // later than the stored date. A sync done today therefore leaves it off, and one from
            // an earlier day turns it on.
            setWarningNavDrawer(false);

            // -- se data atual for maior que data banco -- //
            String dataAtual = DateFormat.format(Calendar.getInstance().getTime());
            if (DateUtil.isDate1GreaterThenDate2(dataAtual, wDataBanco, "yyyy-MM-dd")) setWarningNavDrawer(true);
        }
        //endregion -- data do banco vazio -- //

        // -------------------------------------------------------------------------------------------- //
        // -- msg e Photo -- //
        View header = navigationView.getHeaderView(0);
        // The greeting resource and the user name are joined by %s%s with no separator, so any
        // space must come from the string resource.
        TextView tv = (TextView) header.findViewById(R.id.txt_email_header);
        tv.setText(String.format("%s%s", getResources().getString(R.string.ola), wUsuario.NOME_USUARIO));

        // ------------------------------------------------------------------------- //
        ImageView imageView = (ImageView) header.findViewById(R.id.image_header);
        // If loading the header image throws, the error is ignored and the header keeps the image
        // from its layout.
        try {
            Bitmap banner = Usuario.GetImageHeader(getApplicationContext());
            imageView.setImageBitmap(banner);
        } catch (Exception ex) { }

        // --------------------------------------------------------------------------------------------- //
        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    // --------------------------------------------------------------------------------------------- //
                    // -- proximo passo
                    switch (menuItem.getItemId()){

                        //-------------------------------------------------------//
                        case R.id.drawer_item_atividade:
                            // Opens a new instance of this same activity. drawerLayout is only
                            // assigned further down in this method, but that happens before any
                            // drawer click can run this listener.
                            startActivity(new Intent(getApplicationContext(), act_ativi_main.class));
                            drawerLayout.closeDrawers();
                            break;

                        //-------------------------------------------------------//
                        case R.id.drawer_item_pendencia:
                            startActivity(new Intent(getApplicationContext(), act_pendencia_list.class));
                            drawerLayout.closeDrawers();
                            break;

                        //-------------------------------------------------------//
                        case R.id.drawer_item_dashboard:
                            startActivity(new Intent(getApplicationContext(), act_dash_main.class));
                            drawerLayout.closeDrawers();
                            break;

                        //-------------------------------------------------------//
                        case R.id.drawer_item_pda:
                            startActivity(new Intent(getApplicationContext(), act_ativi_pda_list.class));
                            drawerLayout.closeDrawers();
                            break;

                        //-------------------------------------------------------//
                        case R.id.drawer_item_settings:
                            // Settings and home both open act_main and differ only by the
                            // ORDEM_FLUXO extra; request code 0 sends the result back through
                            // onActivityResult to the fragments.
                            Intent setting = new Intent(getApplicationContext(), act_main.class);
                            setting.putExtra("ORDEM_FLUXO", "OPEN_SETTINGS");
                            startActivityForResult(setting, 0);
                            drawerLayout.closeDrawers();
                            break;

                        //-------------------------------------------------------//
                        case R.id.drawer_item_home:
                            Intent home = new Intent(getApplicationContext(), act_main.class);
                            home.putExtra("ORDEM_FLUXO", "OPEN_HOME");
                            startActivityForResult(home, 0);
                            drawerLayout.closeDrawers();
                            break;

                        //-------------------------------------------------------//
                        case R.id.drawer_item_relatorios:
                        case R.id.drawer_item_help:

                            // Reports and help share this offline check. When offline, the drawer
                            // closes and a long toast is shown instead of opening a page.
                            if (!SystemUtils.isConnectedSilent(getApplicationContext())) {
                                drawerLayout.closeDrawers();
                                String msg = getApplicationContext().getResources().getString(R.string.message_no_connection_extended);
                                Toast.makeText (getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                            } else {
                                // -- montar url
                                String URL = "";
                                String Title = "";
                                
                                 if (menuItem.getItemId() == R.id.drawer_item_relatorios) {

                                     // Company code, user code and password are joined with pipes
                                     // and passed through SystemUtils.encrypt to form the hash
                                     // sent in the reports URL.
                                     final String userString = wUsuario.CD_EMPRESA + "|" + wUsuario.COD_USUARIO + "|" + wUsuario.SENHA_USUARIO;
                                     final String userHash = SystemUtils.encrypt(userString);

                                     String userHashEncoded = "";
                                     try {
                                         // URL-encoding escapes reserved characters in the hash
                                         // for the query string. If encoding throws,
                                         // userHashEncoded stays empty and the URL is still built
                                         // with an empty hash.
                                         userHashEncoded = URLEncoder.encode(userHash, "utf-8");
                                     } catch (UnsupportedEncodingException e) {
                                         e.printStackTrace();
                                     }

                                     final String pageAction = "MenuRelatorios.aspx";
                                     // The base URL resource is joined directly with the page
                                     // name, so it must already end with any separator the path
                                     // needs.
                                     URL = getString (R.string.url_site_home) + pageAction + "?hash=" + userHashEncoded;
                                     Title = "Relatórios";

                                 } else {
                                     URL = getString (R.string.url_site_vendor_help_app);
                                     Title = "Central de Ajuda";
                                 }

                                // Both web pages use the same viewer activity, with company and
                                // activity codes fixed at "0"; only URL and TITLE change between
                                // reports and help.
                                Intent wWebPage = new Intent (getApplicationContext(), act_webview.class);
                                wWebPage.putExtra("CD_EMPRESA", "0");
                                wWebPage.putExtra("CD_ATIVIDADE", "0");
                                wWebPage.putExtra("URL", URL);
                                wWebPage.putExtra("TITLE", Title);

                                startActivity(wWebPage);
                                drawerLayout.closeDrawers();
                            }
                            break;

                        //-------------------------------------------------------//
                        case R.id.drawer_item_logout:
                            // --------------------------------------------------------------------------------------------- //
                            // -- logot action -- //
                            Utility.menuAppExitAction(getApplicationContext(), this);

                            // --------------------------------------------------------------------------------------------- //
                            // -- proximo passo
                            drawerLayout.closeDrawers();
                            // Every case falls through to return true, so the selected drawer item
                            // is always reported as handled.
                            break;
                    }

                    // -------------------------------------------------------//
                    return true;
                });

        // Navigation Drawer
        drawerLayout = findViewById(R.id.drawer);

        // android Drawer Toggle initialization
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // Both overrides only call the superclass, so the toggle behaves as the default
                // ActionBarDrawerToggle.
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                // -- call the super
                super.onDrawerOpened(drawerView);
            }
        };

        // syncState draws the hamburger icon to match the drawer's current state, and the listener
        // keeps it in step as the drawer opens and closes.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Looks up the navigation view again on each call and passes it to NavViewUtil, which applies
     * or removes the warning.
     */
    public void setWarningNavDrawer(Boolean Warning) {
        navigationView = findViewById(R.id.navigation_view);
        // -- set
        NavViewUtil.setWarningNavDrawer(getApplicationContext(), navigationView, Warning);
    }
    //endregion

    // ------------------------------------------------------------------ //
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // action_0 is looked up again on each prepare, so the field points to the item of the menu
        // being shown.
        action_0 = menu.findItem(R.id.action_0);
        return super.onPrepareOptionsMenu(menu);
    }

    // --------------------------------------------------------------------------------------------- //
    // -- force lock/disable on back action -- //
    @Override
    public void onBackPressed() {
    }

    // ---------------------------------------------------------------------- //
    public void setCurrentPage (int Page) {

        // Page 0 is the list, 1 the header and 2 the questionnaire; any other value changes
        // nothing. Selecting an item fires the bottom navigation listener, which replaces the
        // fragment.
        switch (Page) {

            case 2:
                bottomenu.setSelectedItemId(R.id.navigation_checklist);
                break;
            case 1:
                bottomenu.setSelectedItemId(R.id.navigation_capa);
                break;
            case 0:
                bottomenu.setSelectedItemId(R.id.navigation_lista);
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------------- //
    //region -- Sincronismos -- //

    public void showdialog_ativ_sync () {

        // The activity is passed as the callback, so onFinishdialog_ativ_sinc runs here when the
        // dialog finishes.
        FragmentManager fm = getSupportFragmentManager();
        dialog_ativ_sync editNameDialogFragment = dialog_ativ_sync.newInstance("");

        // -- callback -- //
        if (must_showdialog_ativ_sync) editNameDialogFragment.setDIALOG_PARAM(this, "TYPE_SYNC_LIGHT");
        else editNameDialogFragment.setDIALOG_PARAM(this, "TYPE_SYNC_FULL");
        // Clearing the flag here means later opens, such as from action_0, always request the full
        // sync.
        must_showdialog_ativ_sync = false; // -- so o primeiro (aberto pela notificacao) e LEVE

        editNameDialogFragment.set_title("");
        // Shown under the tag dialog_ativ_sync through the support fragment manager.
        editNameDialogFragment.show(fm, "dialog_ativ_sync");
    }

    /**
     * Going back to page 0 rebuilds the list fragment, so it shows data from the sync that just
     * ended.
     */
    @Override
    public void onFinishdialog_ativ_sinc(){
        // -- Update the current Page
        setCurrentPage (0);
    }

    //endregion

    // ---------------------------------------------------------------------- //
    // hide keyboard if touched out of the edittext
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch, the soft keyboard is hidden whenever some view has focus, and the event
        // is then still dispatched as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void checkVersionApp () {
        // Shows the update dialog only when Utility reports that the local version differs.
        boolean isVersionSame = Utility.checkLocalVersionApp(getApplicationContext());
        if (!isVersionSame) Utility.showdialog_update(this);
    }

    public void checkQASetupInicial () {
        // A level below 3 shows the message. On OK, a level below 1 also wipes the stored user;
        // levels 1 and 2 just close the dialog. For example, CODE 2 only informs, while CODE 0
        // logs the user out.
        StatusCode status = Utility.getQASetupLevel(getApplicationContext());
        if (status.CODE < 3){

            // -- mostrar -- //
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Sincronização: Integridade dos Dados");
            builder.setMessage(status.MESSAGE);

            // -- EVENTO -- //
            builder.setPositiveButton("OK", (dialog, which) -> {
                if (status.CODE < 1) {

                    // The user row is cleared first, then the didKillUser broadcast with type
                    // "any" tells local receivers, and finally Utility.stopApp is called; this
                    // order ensures the data is gone before the app stops.
                    DBController dbController = new DBController(act_ativi_main.this);
                    dbController.clearUsuarioOnly();
                    dbController.close();

                    // --------------------------------------------------------------------------------------------- //
                    // -- call external/broadcast/intent action -- //
                    Intent intentUserKill = new Intent("com.seldevik.jhix.didKillUser");
                    intentUserKill.putExtra("type", "any");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentUserKill);

                    // --------------------------------------------------------------------------------------------- //
                    // -- driblando o assunto... -- //
                    Utility.stopApp();
                }

            });

            // -- DEFINIR CONFIGURACOES VISUAIS -- //
            AlertDialog alert = builder.create();
            alert.show();
            // The button colour is set after show(), when the positive button exists.
            alert.getButton (AlertDialog.BUTTON_POSITIVE).setTextColor (getResources().getColor(R.color.colorRiscoGreen));
        }
    }

}
