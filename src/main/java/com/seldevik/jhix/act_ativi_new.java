/*
 * Hosts the screen for creating a new activity record or a new audited person, swapping
 * frag_atividade_new and frag_pessoa_edit inside R.id.fragment_container according to the toolbar
 * menu. onCreate loads the current Usuario and the last-update setting first, because
 * initNavigationDrawer reads both when it hides entries for access level 7, shows a warning badge
 * and fills the header. Drawer items start other screens, or a web view for reports and help after
 * a connectivity check. Every touch hides the soft keyboard, and the toolbar's navigation click
 * ends the screen with RESULT_OK through call_return.
 */
package com.seldevik.jhix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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
import androidx.core.app.NavUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.NavViewUtil;
import com.seldevik.jhix.fragment.dialog_ativ_sync;
import com.seldevik.jhix.fragment.frag_atividade_new;
import com.seldevik.jhix.fragment.frag_pessoa_edit;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements the dialog_ativ_sync listener so that dialog can report back to this activity; the
 * callback has no body here.
 */
public class act_ativi_new  extends AppCompatActivity implements dialog_ativ_sync.dialog_ativ_sincListener{
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    public NavigationView navigationView;
    /**
     * Filled in onCreateOptionsMenu, so both stay null until the options menu has been built.
     */
    MenuItem item0, item1;
    /**
     * Empty string means no last-update date is stored, which makes initNavigationDrawer show the
     * warning.
     */
    public String wDataBanco="";
    /**
     * Read for NIVEL_ACESSO, NOME_USUARIO and the credentials in the reports hash, so it must be
     * loaded before initNavigationDrawer runs.
     */
    public Usuario wUsuario;
    /**
     * Same pattern as the one passed to DateUtil.isDate1GreaterThenDate2, so today's date and the
     * stored setting compare in one format.
     */
    public SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_ativi_new);

        // Must run before initNavigationDrawer, which dereferences wUsuario and reads wDataBanco.
        wUsuario = Usuario.GetUsuarioAppDB(this);
        wDataBanco = Setting.getItemByLabel(getApplicationContext(),"DT_ULTIMA_ATUALIZACAO");

        initNavigationDrawer();
        SetupToolBar();

        // Puts the new-activity form in the container at start; replace clears whatever fragment
        // was there, including one restored with the saved state.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        frag_atividade_new mFragmentAtividade = new frag_atividade_new();
        transaction.replace(R.id.fragment_container, mFragmentAtividade);
        transaction.commit();
    }

    private void SetupToolBar(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Nova Atividade");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call_return(view);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.act_ativi_new_menu, menu);
        // Both switch entries are enabled every time the menu is inflated.
        menu.findItem(R.id.action_0).setEnabled(true);
        menu.findItem(R.id.action_1).setEnabled(true);
        item0 = menu.findItem(R.id.action_0);
        item1 = menu.findItem(R.id.action_1);

        SetPageSelected();

        return super.onCreateOptionsMenu(menu);
    }

    public void DeselectOptionAll(){
    }

    private void SetPageSelected(){
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home, action_0 and action_1 are handled here; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            // Navigates up to act_main through NavUtils rather than just finishing.
            case android.R.id.home:
                Intent intent = new Intent(this, act_main.class);
                NavUtils.navigateUpTo(this, intent);
                return true;
            // Each press builds a fresh fragment and replaces the current one without a back stack
            // entry, so Back does not return to the previous form and its unsaved input is
            // dropped.
            case R.id.action_0:
                toolbar.setTitle("Nova Atividade");
                FragmentManager fragmentManager0 = getSupportFragmentManager();
                FragmentTransaction transaction0 = fragmentManager0.beginTransaction();
                frag_atividade_new mFragmentAtividade = new frag_atividade_new();
                transaction0.replace(R.id.fragment_container, mFragmentAtividade);
                transaction0.commit();
                return true;
            case R.id.action_1:
                toolbar.setTitle("Novo Auditado");
                FragmentManager fragmentManager1 = getSupportFragmentManager();
                FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
                frag_pessoa_edit mFragmentPessoaEdit = new frag_pessoa_edit();
                transaction1.replace(R.id.fragment_container, mFragmentPessoaEdit);
                transaction1.commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinishdialog_ativ_sinc() {

    }

    public void initNavigationDrawer() {
        navigationView = findViewById(R.id.navigation_view);

        Menu menu = navigationView.getMenu();
        MenuItem mPendencia = menu.findItem(R.id.drawer_item_pendencia);
        MenuItem mDashboard = menu.findItem(R.id.drawer_item_dashboard);
        MenuItem mRelatorios = menu.findItem(R.id.drawer_item_relatorios);
        menu.findItem(R.id.drawer_item_pda);

        // NIVEL_ACESSO is parsed as an int, so a non-numeric value throws NumberFormatException
        // here; level 7 hides pending items, dashboard and reports.
        if(Integer.parseInt(wUsuario.NIVEL_ACESSO) == 7){
            mPendencia.setVisible(false);
            mDashboard.setVisible(false);
            mRelatorios.setVisible(false);
        }

        // The warning shows when no update date is stored, or when today is later than the stored
        // date; for example, a stored date of yesterday turns the warning on, while today's date
        // leaves it off.
        if (Objects.equals(wDataBanco, "")){
            setWarningNavDrawer(true);
        }else {
            setWarningNavDrawer(false);
            // Today's date, formatted with DateFormat so it matches the stored setting's pattern.
            String wDATE3 = DateFormat.format(Calendar.getInstance().getTime());
            if (DateUtil.isDate1GreaterThenDate2(wDATE3, wDataBanco, "yyyy-MM-dd")) {
                setWarningNavDrawer(true);
            }
        }

        View header = navigationView.getHeaderView(0);
        final TextView txtEmailHeader = (TextView) header.findViewById(R.id.txt_email_header);
        String ola = getResources().getString(R.string.ola);
        // The greeting string and the user name are joined with no separator, so any space has to
        // come from the R.string.ola text.
        txtEmailHeader.setText(String.format("%s%s",ola,wUsuario.NOME_USUARIO));

        ImageView mImageHeader = header.findViewById(R.id.image_header);
        // If the header image can't be loaded, the exception is swallowed and the layout's own
        // image stays.
        try {
            mImageHeader.setImageBitmap(Usuario.GetImageHeader(getApplicationContext()));
        }catch (Exception e){
        }

        // Each handled branch closes the drawer, and returning true for every item marks the
        // tapped item as selected.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.drawer_item_atividade:
                    Intent mIntent01 = new Intent(getApplicationContext(), act_ativi_main.class);
                    startActivity(mIntent01);
                    drawerLayout.closeDrawers();
                    break;
                case R.id.drawer_item_pendencia:
                    Intent mIntent09 = new Intent(getApplicationContext(), act_pendencia_list.class);
                    startActivity(mIntent09);
                    drawerLayout.closeDrawers();
                    break;
                case R.id.drawer_item_pda:
                    Intent mIntent08 = new Intent(getApplicationContext(), act_ativi_pda_list.class);
                    startActivity(mIntent08);
                    drawerLayout.closeDrawers();
                    break;
                case R.id.drawer_item_dashboard:
                    Intent mIntent07 = new Intent(getApplicationContext(), act_dash_main.class);
                    startActivity(mIntent07);
                    drawerLayout.closeDrawers();
                    break;
                // Home and settings both open act_main and pick the target with the ORDEM_FLUXO
                // extra, started for a result with request code 0.
                case R.id.drawer_item_home:
                    Intent mIntent = new Intent(getApplicationContext(), act_main.class);
                    mIntent.putExtra("ORDEM_FLUXO", "OPEN_HOME");
                    startActivityForResult(mIntent, 0);
                    drawerLayout.closeDrawers();
                    break;
                case R.id.drawer_item_settings:
                    Intent mIntent5 = new Intent(getApplicationContext(), act_main.class);
                    mIntent5.putExtra("ORDEM_FLUXO", "OPEN_SETTINGS");
                    startActivityForResult(mIntent5, 0);
                    drawerLayout.closeDrawers();
                    break;
                case R.id.drawer_item_logout:
                    Utility.menuAppExitAction(getApplicationContext(),act_ativi_new.this);
                    drawerLayout.closeDrawers();
                    break;
                // Reports and help fall through to one branch that shares the connectivity check
                // and the web view launch, and differ only in URL and title.
                case R.id.drawer_item_relatorios:
                case R.id.drawer_item_help:
                    boolean wConexao = SystemUtils.isConnectedSilent(getApplicationContext());
                    // With no connection the drawer closes, a long toast explains why, and break
                    // skips building the URL.
                    if (!wConexao) {
                        drawerLayout.closeDrawers();
                        String message = getApplicationContext().getResources().getString(R.string.message_no_connection_extended);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        break;
                    }
                    String myUrl;
                    String title;
                    if (menuItem.getItemId() == R.id.drawer_item_relatorios){
                        String strRelativePath;
                        String CD_EMPRESA = wUsuario.CD_EMPRESA;
                        String COD_USUARIO = wUsuario.COD_USUARIO;
                        String Senha = wUsuario.SENHA_USUARIO;
                        // The hash joins company code, user code and password with "|", then
                        // passes the string through SystemUtils.encrypt and URL-encodes it so it
                        // fits in the query string.
                        String returnVal = CD_EMPRESA + "|" + COD_USUARIO + "|" + Senha;
                        returnVal = SystemUtils.encrypt(returnVal);
                        String encodedUrl ="";
                        try {
                            // UTF-8 is always supported by the Java platform; if this did throw,
                            // encodedUrl would stay empty and the URL would end in "hash=".
                            encodedUrl = URLEncoder.encode(returnVal,"utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        strRelativePath = "MenuRelatorios.aspx?hash=" + encodedUrl;
                        // Relative report path appended to the site base held in
                        // R.string.url_site_home.
                        myUrl = getString(R.string.url_site_home) + strRelativePath;
                        title ="Relatórios";
                    }else{
                        myUrl = getString(R.string.url_site_vendor_help_app);
                        title ="Central de Ajuda";
                    }
                    Intent mIntent2 = new Intent(getApplicationContext(), act_webview.class);
                    // The web view receives "0" for company and activity, since these pages are
                    // tied to neither.
                    mIntent2.putExtra("CD_EMPRESA", "0");
                    mIntent2.putExtra("CD_ATIVIDADE","0");
                    mIntent2.putExtra("URL", myUrl);
                    mIntent2.putExtra("TITLE",title);
                    startActivity(mIntent2);
                    drawerLayout.closeDrawers();
                    break;
            }
            return true;
        });

        // Assigned after the item listener is registered; the listener uses drawerLayout only when
        // an item is tapped, by which point this line has run.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        // Ties the drawer open and close state to the toolbar's navigation icon, with the two
        // strings as accessibility descriptions.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // Sets the toggle icon to match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Looks up navigationView again so it works even when called before initNavigationDrawer has
     * set the field; NavViewUtil draws or removes the badge.
     */
    public void setWarningNavDrawer(Boolean ShowAlert){
        navigationView = findViewById(R.id.navigation_view);
        NavViewUtil.setWarningNavDrawer(getApplicationContext(),navigationView,ShowAlert);
    }

    /**
     * Puts FROMRESULT=OK in the result intent, which has to be set before finish for the caller to
     * receive RESULT_OK.
     */
    public void call_return(View view) {
        // send back off the bundle to the caller
        Bundle bundle = new Bundle();
        bundle.putString("FROMRESULT","OK");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();

        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before every touch is dispatched, so tapping anywhere closes the keyboard of the
        // focused view, and the touch is still passed on to super.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the update dialog only when Utility reports that the installed app version is not the
     * latest.
     */
    public void checkVersionApp(){
        boolean versionLatest = Utility.checkLocalVersionApp(getApplicationContext());
        if (!versionLatest){
            Utility.showdialog_update(this);
        }
    }

}
