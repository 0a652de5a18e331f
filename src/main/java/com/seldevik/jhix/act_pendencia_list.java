/*
 * Hosts frag_pendencia_list in a screen with a navigation drawer for the stored user. onCreate
 * loads the user from the local store, commits the list fragment and builds the drawer, whose
 * visible items depend on the user's access level. The options menu has a sync action and four
 * exclusive choices kept under one Preference key. Picking a choice stores it, redraws the check
 * icons and rebuilds the list fragment. The sync dialog is handed this activity, whose
 * onFinishdialog_ativ_sinc rebuilds the list the same way.
 */
package com.seldevik.jhix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.fragment.dialog_ativ_sync;
import com.seldevik.jhix.fragment.frag_pendencia_list;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class act_pendencia_list extends AppCompatActivity implements dialog_ativ_sync.dialog_ativ_sincListener {

    /**
     * This is assigned near the end of initNavigationDrawer, after the drawer item listener is
     * registered. The listener reads it only when an item is tapped, and by then it is set.
     */
    private DrawerLayout drawerLayout;
    public NavigationView navigationView;

    private Toolbar toolbar;
    /**
     * onCreate replaces this with the stored user. initNavigationDrawer reads its access level,
     * name and credentials, so the drawer must be built after that load.
     */
    private Usuario wUsuario = new Usuario();

    MenuItem action_0;

    /**
     * These are filled in onCreateOptionsMenu, and setMenuIcon dereferences them, so the icons can
     * only be drawn after the menu is inflated.
     */
    MenuItem action_1,action_2,action_3,action_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_pendencia_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The lock check comes after setContentView but before the user is loaded; finishAffinity
        // plus return skips the rest of setup.
        if (Usuario.isLocked( getApplicationContext())) {
            finishAffinity();
            return;
        }

        this.wUsuario = Usuario.GetUsuarioAppDB(this.getApplicationContext());

        toolbar.setTitle("Minhas Pendências");

        FragmentManager fragmentManager = this.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // commit is asynchronous, so the fragment is attached when the transaction later runs on
        // the main thread.
        fragmentTransaction.replace(R.id.fragment_container, new frag_pendencia_list());
        fragmentTransaction.commit();

        // The toolbar becomes the action bar before initNavigationDrawer ties an
        // ActionBarDrawerToggle to it.
        setSupportActionBar(toolbar);

        initNavigationDrawer();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.act_pendencia_list_menu, menu);
        menu.findItem(R.id.action_0).setEnabled(true);

        action_0 = menu.findItem(R.id.action_0);

        action_1 = menu.findItem(R.id.action_1);
        action_2 = menu.findItem(R.id.action_2);
        action_3 = menu.findItem(R.id.action_3);
        action_4 = menu.findItem(R.id.action_4);

        // The icons show the stored choice as soon as the menu is built.
        setMenuIcon();



        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_0 :
                // The user is reloaded from the local store on every tap, so a status changed
                // since onCreate is seen. Any status other than "A" shows the blocked message and
                // returns false. The sync dialog opens only when SystemUtils.isConnected reports a
                // connection; otherwise the tap is consumed with nothing shown here.
                if (!Usuario.GetUsuarioAppDB(this).STATUS_ATIVO.equals("A")) {
                    ShowAlertDialog.showAlertDialog(this, "Retorno", getResources().getString(R.string.message_user_bloqueado), false);
                    return false;
                }
                if (SystemUtils.isConnected(this)) {
                    showdialog_ativ_sinc();
                }

                break;
            case R.id.action_1 :

                setMenuAction(1, item);

                break;

            case R.id.action_2 :

                setMenuAction(2, item);

                break;

            case R.id.action_3 :

                setMenuAction(3, item);

                break;

            case R.id.action_4 :

                setMenuAction(4, item);

                break;

            // The home item is consumed with no action; returning true keeps the superclass from
            // handling it.
            case android.R.id.home:

                break;

            default:

                return super.onOptionsItemSelected(item);

        }

        return true;
    }

    private void setMenuIcon() {

        // All four items are reset to the circle first, so exactly one ends up with the done icon.
        // Values 1 to 3 mark that item. Any other value, including 4 or 9 or text that fails to
        // parse, marks action_4. Example: a stored "2" gives the done icon only to action_2.
        action_1.setIcon(getResources().getDrawable(R.drawable.fa_circle));
        action_2.setIcon(getResources().getDrawable(R.drawable.fa_circle));
        action_3.setIcon(getResources().getDrawable(R.drawable.fa_circle));
        action_4.setIcon(getResources().getDrawable(R.drawable.fa_circle));

        try {

            String sChange_Menu = Preference.getString( this , "didAct_Pendencia_Change_Menu");

            int Change_Menu = Integer.parseInt(sChange_Menu);

            switch (Change_Menu) {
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

                    break;
            }

        } catch (Exception e) {

            action_4.setIcon(getResources().getDrawable(R.drawable.ic_action_done));

        }

    }

    /**
     * This maps 1 to 3 to the same string and any other number to "4", matching the default branch
     * of setMenuIcon. It then redraws the icons and rebuilds the list fragment.
     */
    private void setMenuAction(int PnumberMenu, MenuItem item) {

        switch (PnumberMenu) {
            case 1:

                Preference.setString(this , "didAct_Pendencia_Change_Menu" , "1");

                break;
            case 2:

                Preference.setString(this, "didAct_Pendencia_Change_Menu", "2");

                break;

            case 3:

                Preference.setString(this, "didAct_Pendencia_Change_Menu", "3");

                break;

            default:

                Preference.setString( this, "didAct_Pendencia_Change_Menu", "4");

                break;
        }

        setMenuIcon();

        onFinishdialog_ativ_sinc();

    }

    @Override
    public void onFinishdialog_ativ_sinc() {
        // The list fragment is replaced with a new instance rather than refreshed, so the list is
        // built again. setMenuAction and the sync dialog's listener both use this.
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, new frag_pendencia_list());
        fragmentTransaction.commit();
    }

    public void showdialog_ativ_sinc() {

        // Create an instance of the dialog fragment and show it
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        // Before show, the dialog gets this activity and the TYPE_SYNC_PEND mode through
        // setDIALOG_PARAM, plus an empty title. The tag lets the FragmentManager find it later.
        dialog_ativ_sync ShowDiaog = dialog_ativ_sync.newInstance("");

        ShowDiaog.setDIALOG_PARAM(this,"TYPE_SYNC_PEND");
        ShowDiaog.set_title("");
        ShowDiaog.show(fragmentManager, "dialog_ativ_sync");

    }

    public void initNavigationDrawer() {

        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        Menu itemMenu = navigationView.getMenu();

        MenuItem item1 = itemMenu.findItem(R.id.drawer_item_pendencia);
        MenuItem item2 = itemMenu.findItem(R.id.drawer_item_dashboard);
        MenuItem item3 = itemMenu.findItem(R.id.drawer_item_relatorios);
        MenuItem item4 = itemMenu.findItem(R.id.drawer_item_pda);

        // Access level 7 hides item1 to item3; every other level sees all drawer items.
        int nivel_usuario = Integer.parseInt(wUsuario.NIVEL_ACESSO);

        if (nivel_usuario == 7) { // somente atividades
            item1.setVisible(false);
            item2.setVisible(false);
            item3.setVisible(false);
        }

        View header = navigationView.getHeaderView(0);

        TextView nome = (TextView) header.findViewById(R.id.txt_email_header);

        // The greeting string from ola is joined to the user's name with no separator between
        // them.
        nome.setText(String.format("%s%s" , getResources().getString(R.string.ola), wUsuario.NOME_USUARIO));

        ImageView img_header = (ImageView) header.findViewById(R.id.image_header);

        // If loading the header image fails, the failure is ignored and the image view is left as
        // it was.
        try {
            img_header.setImageBitmap(Usuario.GetImageHeader(getApplicationContext()));
        } catch (Exception e) {
        }

        navigationView.setNavigationItemSelectedListener(
                item -> {
                    int id = item.getItemId();
                    switch (id) {

                        case R.id.drawer_item_pendencia:
                            startActivity(new Intent(getApplicationContext(), act_pendencia_list.class));
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.drawer_item_dashboard:
                            startActivity(new Intent(getApplicationContext(), act_dash_main.class));
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.drawer_item_atividade:
                            drawerLayout.closeDrawers();
                            startActivity(new Intent(getApplicationContext(), act_ativi_main.class));
                            break;
                        case R.id.drawer_item_settings:
                            // Settings and home both go through act_main, told what to open by
                            // ORDEM_FLUXO and started for a result with request code 0.
                            // onActivityResult hands those results to the fragments.
                            Intent intent = new Intent(getApplicationContext(), act_main.class);
                            intent.putExtra("ORDEM_FLUXO", "OPEN_SETTINGS");
                            startActivityForResult(intent, 0);
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.drawer_item_pda:
                            startActivity(new Intent(getApplicationContext(), act_ativi_pda_list.class));
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.drawer_item_home:
                            Intent intent_home = new Intent(getApplicationContext(), act_main.class);
                            intent_home.putExtra("ORDEM_FLUXO", "OPEN_HOME");
                            startActivityForResult(intent_home, 0);
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.drawer_item_logout:
                            Utility.menuAppExitAction(getApplicationContext(),this);
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.drawer_item_help:
                        case R.id.drawer_item_relatorios:

                            Intent intent_activity;

                            // Help and reports need a connection. Without one the drawer closes, a
                            // long toast is shown and the tap still counts as handled.
                            if (!(SystemUtils.isConnectedSilent(getApplicationContext()))) {
                                drawerLayout.closeDrawers();
                                String msg_toast = getApplicationContext().getResources().getString(R.string.message_no_connection_extended);
                                Toast.makeText(getApplicationContext(), msg_toast, Toast.LENGTH_LONG).show();
                                return true;
                            }

                            String urlString = "";
                            String TITLE = "";

                            if (id == R.id.drawer_item_relatorios) {

                                // The reports URL carries a hash built from the company code, user
                                // code and password joined with "|". It is passed through
                                // SystemUtils.encrypt and then URL-encoded so characters such as
                                // "+" or "/" survive in the query string.
                                String Str_HASHKEY = wUsuario.CD_EMPRESA + "|" + wUsuario.COD_USUARIO + "|" + wUsuario.SENHA_USUARIO;

                                String encrypted = SystemUtils.encrypt(Str_HASHKEY);

                                String encrypted_url = "";

                                try {
                                    encrypted_url = URLEncoder.encode(encrypted, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                String queryString = "MenuRelatorios.aspx?hash=" + encrypted_url;

                                urlString = this.getString(R.string.url_site_home) + queryString;

                                TITLE = "Relatórios";

                            } else {
                                urlString = this.getString(R.string.url_site_vendor_help_app);

                                TITLE = "Central de Ajuda";
                            }

                            intent_activity = new Intent(getApplicationContext(), act_webview.class);

                            // The web view gets zero company and activity codes alongside the URL
                            // and title.
                            intent_activity.putExtra("CD_EMPRESA", "0");
                            intent_activity.putExtra("CD_ATIVIDADE", "0");

                            intent_activity.putExtra("URL", urlString);
                            intent_activity.putExtra("TITLE", TITLE);
                            startActivity(intent_activity);
                            drawerLayout.closeDrawers();


                            break;
                    }
                    return true;
                });

        // The toggle links the drawer to the toolbar's navigation icon. syncState draws that icon
        // to match whether the drawer is currently open or closed.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager m = getSupportFragmentManager();

        List<Fragment> fragList = m.getFragments();

        // Every result is forwarded to each fragment attached to this FragmentManager, so those
        // fragments also see results from activities started here, such as act_main with request
        // code 0.
        for (Fragment fragment : fragList) {
            fragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void checkVersionApp() {
        // The update dialog is shown only when Utility.checkLocalVersionApp reports that the
        // installed version is not the latest.
        boolean mIsLatest = Utility.checkLocalVersionApp( getApplicationContext() );

        if (!mIsLatest) {
            Utility.showdialog_update(this);
        }
    }
}
