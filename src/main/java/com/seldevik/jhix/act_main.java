/*
 * Main screen that hosts a navigation drawer and a fragment container. onCreate exits through
 * finishAffinity for a locked user. Otherwise it loads the stored user and last-update date, then
 * chooses the first fragment from the "ORDEM_FLUXO" extra, which defaults to settings. It forces
 * settings when neither a user code nor a date is stored, then builds the drawer. The drawer hides
 * some items for NIVEL_ACESSO 7, shows a warning when the stored date is empty or older than
 * today, and sends each item to a fragment, another activity or a web view.
 */
package com.seldevik.jhix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.NavViewUtil;
import com.seldevik.jhix.fragment.frag_main;
import com.seldevik.jhix.fragment.frag_setting;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class act_main extends AppCompatActivity {
    //region -- Declarations
    public static String ORDEM_FLUXO = "";

    /**
     * Read in onCreate and used by the drawer for access level, greeting and the report hash.
     */
    public Usuario wUsuario;
    /**
     * Holds the "DT_ULTIMA_ATUALIZACAO" setting; an empty value is treated as missing by both
     * onCreate and initNavigationDrawer.
     */
    public String wDataBanco = "";
    /**
     * The pattern has to match the one passed to DateUtil, so that today's date and the stored
     * date are compared in the same format.
     */
    public SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    public NavigationView navigationView;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        //------------------------------------------------------------------------------------------
        toolbar = findViewById(R.id.toolbar);
        //------------------------------------------------------------------------------------------
        ImageView appLogo = findViewById(R.id.appLogo);
        //------------------------------------------------------------------------------------------
        appLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the url_site_vendor string resource in whatever app handles ACTION_VIEW
                // for that URI.
                String url = getResources().getString(R.string.url_site_vendor);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        //------------------------------------------------------------------------------------------
        DBController db = new DBController(getApplicationContext());
        //------------------------------------------------------------------------------------------
        if (Usuario.isLocked(getApplicationContext())) {
            this.finishAffinity();
            return;
        }
        //------------------------------------------------------------------------------------------
        wUsuario = Usuario.GetUsuarioAppDB(this);
        wDataBanco = Setting.getItemByLabel(getApplicationContext(),"DT_ULTIMA_ATUALIZACAO");
        //------------------------------------------------------------------------------------------
        db.close();
        //------------------------------------------------------------------------------------------
        try {
            // ORDEM_FLUXO is static, so it keeps the last value read; a null extra falls back to
            // OPEN_SETTINGS.
            ORDEM_FLUXO = getIntent().getStringExtra("ORDEM_FLUXO");
            if (ORDEM_FLUXO == null) { ORDEM_FLUXO = "OPEN_SETTINGS"; }
        } catch (Exception e) { ORDEM_FLUXO = "OPEN_SETTINGS"; }
        //------------------------------------------------------------------------------------------
        if (ORDEM_FLUXO.equals("OPEN_SETTINGS")) {
            toolbar.setTitle("Configurações");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, new frag_setting());
            fragmentTransaction.commit();
            }
        //------------------------------------------------------------------------------------------
        if (ORDEM_FLUXO.equals("OPEN_HOME")) {
            toolbar.setTitle("Auditoria Móvel");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, new frag_main());
            fragmentTransaction.commit();
            }
        //------------------------------------------------------------------------------------------
        if (TextUtils.isEmpty(wUsuario.COD_USUARIO) && TextUtils.isEmpty(wDataBanco)) {
            toolbar.setTitle("Configurações");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, new frag_setting());
            fragmentTransaction.commit();
            }
        //------------------------------------------------------------------------------------------
        setSupportActionBar(toolbar);
        //------------------------------------------------------------------------------------------
        initNavigationDrawer();
        //------------------------------------------------------------------------------------------
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.act_main_menu, menu);
        return true;
        }

    /**
     * Must run after wUsuario and wDataBanco are set. A non-numeric NIVEL_ACESSO makes parseInt
     * throw.
     */
    public void initNavigationDrawer() {
        navigationView = findViewById(R.id.navigation_view);
        Menu menu = navigationView.getMenu();
        MenuItem drawer_item_pendencia = menu.findItem(R.id.drawer_item_pendencia);
        MenuItem drawer_item_dashboard = menu.findItem(R.id.drawer_item_dashboard);
        MenuItem drawer_item_relatorios = menu.findItem(R.id.drawer_item_relatorios);
        MenuItem drawer_item_pda = menu.findItem(R.id.drawer_item_pda);
        //------------------------------------------------------------------------------------------
        if (Integer.parseInt(wUsuario.NIVEL_ACESSO) == 7) {
            drawer_item_pendencia.setVisible(false);
            drawer_item_dashboard.setVisible(false);
            drawer_item_relatorios.setVisible(false);
        }
        //------------------------------------------------------------------------------------------
        if (Objects.equals(wDataBanco, "")) {
            setWarningNavDrawer(true);
        } else {
            setWarningNavDrawer(false);
            String date1 = DateFormat.format(Calendar.getInstance().getTime());
            String date2 = wDataBanco;
            if (DateUtil.isDate1GreaterThenDate2(date1, date2, "yyyy-MM-dd")) {
                setWarningNavDrawer(true);
            }
        }
        //------------------------------------------------------------------------------------------
        View headerView = navigationView.getHeaderView(0);
        TextView txt_email = headerView.findViewById(R.id.txt_email_header);
        // The greeting is the "ola" resource joined directly to NOME_USUARIO, with no separator
        // added.
        txt_email.setText(String.format("%s%s", getResources().getString(R.string.ola) , wUsuario.NOME_USUARIO));

        ImageView image_header = headerView.findViewById(R.id.image_header);
        // If loading the header image fails, the error is ignored and the layout's default image
        // stays.
        try {
            image_header.setImageBitmap(Usuario.GetImageHeader(getApplicationContext()));
        } catch (Exception ee) {
        }
        //------------------------------------------------------------------------------------------
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            //------------------------------------------------------------------------------------------
            switch (menuItem.getItemId()) {
                // Every case closes the drawer. Home and settings swap the fragment in place,
                // while the other cases start activities. drawerLayout is assigned later in this
                // method, but the listener only runs after setup ends.
                case R.id.drawer_item_home:
                    toolbar.setTitle("Auditoria Móvel");
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.fragment_container, new frag_main());
                    fragmentTransaction1.commit();
                    drawerLayout.closeDrawers();
                    break;
                case R.id.drawer_item_atividade:
                    Intent intent0 = new Intent(getApplicationContext(), act_ativi_main.class);
                    startActivity(intent0);
                    drawerLayout.closeDrawers();
                    break;
                case R.id.drawer_item_pda:
                    Intent intent01 = new Intent(getApplicationContext(), act_ativi_pda_list.class);
                    startActivity(intent01);
                    drawerLayout.closeDrawers();
                    break;
                case R.id.drawer_item_pendencia:
                    Intent intent1 = new Intent(getApplicationContext(), act_pendencia_list.class);
                    startActivity(intent1);
                    drawerLayout.closeDrawers();
                    break;
                case R.id.drawer_item_dashboard:
                    Intent intent3 = new Intent(getApplicationContext(), act_dash_main.class);
                    startActivity(intent3);
                    drawerLayout.closeDrawers();
                    break;

                case R.id.drawer_item_settings:
                    toolbar.setTitle("Configurações");
                    FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction2.replace(R.id.fragment_container, new frag_setting());
                    fragmentTransaction2.commit();
                    drawerLayout.closeDrawers();
                    break;

                // Delegates the exit flow to Utility with both the application context and this
                // activity.
                case R.id.drawer_item_logout:
                    Utility.menuAppExitAction(getApplicationContext(),this);
                    drawerLayout.closeDrawers();
                    break;

                // Reports and help share a connectivity check. When offline, a long toast is shown
                // and the case stops before building any URL.
                case R.id.drawer_item_relatorios:
                case R.id.drawer_item_help:
                    if (!SystemUtils.isConnectedSilent(getApplicationContext())) {
                        drawerLayout.closeDrawers();
                        String message = getApplicationContext().getResources().getString(R.string.message_no_connection_extended);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        break;
                    }
                    //------------------------------------------------------------------------------------------
                    String Title;
                    String URL;
                    if (menuItem.getItemId() == R.id.drawer_item_relatorios) {
                        // The hash is the encrypted "CD_EMPRESA|COD_USUARIO|SENHA_USUARIO" string.
                        // It is URL-encoded next so that characters such as '+', '/' or '='
                        // survive in the query string, and it becomes empty if encoding fails.
                        String wEncrypted = SystemUtils.encrypt(wUsuario.CD_EMPRESA + "|" + wUsuario.COD_USUARIO + "|" + wUsuario.SENHA_USUARIO);
                        try {
                            wEncrypted = URLEncoder.encode(wEncrypted, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            wEncrypted = "";
                        }
                        URL = "MenuRelatorios.aspx?hash=" + wEncrypted;
                        // The final address is the url_site_home resource followed by
                        // "MenuRelatorios.aspx?hash=" and the encoded value.
                        URL = getString(R.string.url_site_home) + URL;
                        Title = "Relatórios";
                    } else {
                        URL = getString(R.string.url_site_vendor_help_app);
                        Title = "Central de Ajuda";
                    }
                    Intent intent2 = new Intent(getApplicationContext(), act_webview.class);
                    // act_webview gets "0" for both codes, plus the URL and the title chosen
                    // above.
                    intent2.putExtra("CD_EMPRESA", "0");
                    intent2.putExtra("CD_ATIVIDADE", "0");
                    intent2.putExtra("URL", URL);
                    intent2.putExtra("TITLE", Title);
                    startActivity(intent2);
                    drawerLayout.closeDrawers();
                    //------------------------------------------------------------------------------------------
                    break;
            }
            return true;
        });
        //------------------------------------------------------------------------------------------
        drawerLayout = findViewById(R.id.drawer);
        // The toggle links the toolbar's navigation button to the drawer; its two overrides only
        // call the parent.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    /**
     * Looks up the view again before delegating, so this works even if it runs before
     * initNavigationDrawer assigns navigationView.
     */
    public void setWarningNavDrawer(Boolean wWarning) {
        navigationView = findViewById(R.id.navigation_view);
        NavViewUtil.setWarningNavDrawer(getApplicationContext(), navigationView, wWarning);
    }

    /**
     * Shows the update dialog when Utility.checkLocalVersionApp reports that the local version is
     * not OK.
     */
    public void checkVersionApp() {
        //------------------------------------------------------------------------------------------
        Boolean wIsVersionOk = Utility.checkLocalVersionApp(getApplicationContext());
        if (!wIsVersionOk) {
            Utility.showdialog_update(this);
        }
        //------------------------------------------------------------------------------------------
    }



}
