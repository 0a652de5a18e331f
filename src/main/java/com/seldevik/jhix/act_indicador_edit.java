/*
 * Steps through the Atividade_Indicador rows of one Atividade, one row at a time, showing each in
 * a three-page ViewPager with question, concept and photo fragments. onCreate reads four key codes
 * from the launching intent into public static fields, loads the Atividade header and its row
 * list, and sets the starting index to the row whose four codes match. The bottom navigation moves
 * that index back or forward; each move rewrites CD_CLASSE and CD_INDICADOR, retitles the toolbar,
 * returns to page 0 and reloads the question fragment. The close item finishes the activity after
 * a short delay.
 */
package com.seldevik.jhix;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.fragment.frag_indicador_conceito;
import com.seldevik.jhix.fragment.frag_indicador_photo;
import com.seldevik.jhix.fragment.frag_indicador_questao;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * State lives partly in static fields, so values from one instance stay visible to other classes
 * and to later instances until overwritten.
 */
public class act_indicador_edit extends AppCompatActivity {

    //region 01
    private static final int NUM_PAGES = 3;

    /**
     * SetIndicadorPointer overwrites all four codes from the intent, and LoadCurrentIndicador
     * overwrites CD_CLASSE and CD_INDICADOR on every move, so these always describe the row on
     * screen once setup succeeds.
     */
    public static String CD_EMPRESA = "0"; //linha pai do indicador
    public static String CD_ATIVIDADE = "0"; //linha pai do indicador
    public static String CD_CLASSE = "0";
    public static String CD_INDICADOR = "0";

    /**
     * Filled once in SetIndicadorPointer; its order is the navigation order, and
     * Indicador_Current_index indexes into it.
     */
    ArrayList<Atividade_Indicador> Audit_Indicador_List;
    /**
     * Its ID_STATUS is parsed as an int; 2 or more selects the shorter end-of-list message and
     * blocks the photo menu action.
     */
    public static Atividade Audit; //Audit Header

    /**
     * Stays 0 when no row matches the intent codes, so the first row is shown.
     */
    int Indicador_Current_index = 0;
    /**
     * TotheLeft and TotheRight are the two values written to Direction; moving forward sets
     * TotheLeft, moving back sets TotheRight, and loadFragQuestao resets it to TotheLeft.
     */
    int TotheLeft   = 0;
    int TotheRight  = 1;
    int Direction   = 0;

//endregion

    //region 02
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private BottomNavigationView bottomenu;
    private Toolbar toolbar;
    private ProgressBar loading_spinner;
    Context MContext;

//endregion

    //region 04
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for data lookups and for the error Toast.
        MContext = getApplicationContext();

        // finishAffinity closes this activity and those below it in the task; the return skips the
        // layout, so the spinner is never touched.
        if (Usuario.isLocked(getApplicationContext())) {
            finishAffinity();
            return;
        }

        // Any exception during setup lands in the catch below, which shows the error toast and
        // finishes. For example, an empty row list makes get(0) throw.
        try {
            setContentView(R.layout.act_indicador_edit);
            loading_spinner = (ProgressBar)findViewById(R.id.loading_spinner);
            try {
                loading_spinner.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                loading_spinner.setVisibility(View.GONE);
            }

            // Order matters: the index must exist before the title is built, the toolbar before
            // setTitle is called, and the pager before any navigation reads mViewPager.
            SetIndicadorPointer();
            SetupToolbarTop();
            SetupTab();
            SetupToolbarBottom();
            SetupFAB();

            // Does the same as LoadCurrentIndicador, but without selecting a tab or reloading a
            // fragment.
            Atividade_Indicador wAuditInd = Audit_Indicador_List.get(Indicador_Current_index);
            CD_CLASSE = wAuditInd.CD_CLASSE;
            CD_INDICADOR = wAuditInd.CD_INDICADOR;
            // For example, index 0 in a list of 5 rows gives "1 de 5 : " followed by that row's
            // DC_CLASSE.
            toolbar.setTitle(((Indicador_Current_index + 1) + " de " + Audit_Indicador_List.size() + " : " + wAuditInd.DC_CLASSE));

        } catch (Exception e) {
            e.printStackTrace();
            // toolbar is still null if the failure happened before SetupToolbarTop ran.
            if (toolbar != null) toolbar.setTitle("Erro de Configuração da Atividade" );
            Toast.makeText(MContext, "Erro de Configuração da Atividade.", Toast.LENGTH_LONG).show();
            this.finish();
        }

        //------------------------------------------------------------------------------------------
        loading_spinner.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void SetupFAB() {
    }

    /**
     * A missing extra makes getStringExtra return null rather than throw, so the "0" fallbacks
     * apply only when reading the intent fails. A null code then matches no row, because
     * equals(null) is false.
     */
    protected void SetIndicadorPointer(){
        //------------------------------------------------------------------------------------------
        try { CD_EMPRESA = getIntent().getStringExtra("CD_EMPRESA"); } catch (Exception e) { CD_EMPRESA = "0"; }
        try { CD_ATIVIDADE = getIntent().getStringExtra("CD_ATIVIDADE"); } catch (Exception e) { CD_ATIVIDADE = "0"; }
        try { CD_CLASSE = getIntent().getStringExtra("CD_CLASSE"); } catch (Exception e) { CD_CLASSE = "0"; }
        try { CD_INDICADOR = getIntent().getStringExtra("CD_INDICADOR"); } catch (Exception e) { CD_INDICADOR = "0"; }
        //------------------------------------------------------------------------------------------
        Audit = Atividade.getAtividade(MContext, CD_ATIVIDADE);
        Audit_Indicador_List = Atividade_Indicador.getAtividade_Indicador_list(MContext, CD_ATIVIDADE);
        //------------------------------------------------------------------------------------------
        Atividade_Indicador wAuditInd;
        // The loop does not break, so with duplicate keys the last match wins. With no match the
        // index keeps its current value.
        for (int i = 0; i < Audit_Indicador_List.size(); i++) {
            wAuditInd = Audit_Indicador_List.get(i);
            if (wAuditInd.CD_EMPRESA.equals(CD_EMPRESA) &&
                    wAuditInd.CD_ATIVIDADE.equals(CD_ATIVIDADE) &&
                    wAuditInd.CD_CLASSE.equals(CD_CLASSE) &&
                    wAuditInd.CD_INDICADOR.equals(CD_INDICADOR)) {
                Indicador_Current_index = i;
            }
        }
        //------------------------------------------------------------------------------------------
    }

    /**
     * At index 0 the index drops to -1 and is clamped back to 0 with nothing reloaded. If the load
     * throws, the alert reports the end of the rows.
     */
    protected void SetIndicadorPrev(){
        Indicador_Current_index = (Indicador_Current_index - 1);
        if (Indicador_Current_index < 0) {
            Indicador_Current_index = 0;
        } else {
            try {
                Direction = TotheRight;
                LoadCurrentIndicador();
            } catch (Exception e) {
                ShowAlertDialog.showAlertDialog(this, "Edição de Indicadores", "Fim dos Indicadores", false);
            }
        }
    }

    /**
     * Past the end the index is stepped back. For example, with size 5, index 4 becomes 5 and then
     * 4 again, and the end dialog is shown instead of loading anything. Load failures here are
     * only printed.
     */
    protected void SetIndicadorNext(){
        Indicador_Current_index = (Indicador_Current_index + 1);
        if (Indicador_Current_index >= Audit_Indicador_List.size()) {
            Indicador_Current_index = Indicador_Current_index - 1;
            if (Integer.parseInt(Audit.ID_STATUS) >= 2) {
                ShowAlertDialog.showAlertDialog(this, "Questionário", "Final do questionário.",true);
            } else {
                ShowAlertDialog.showAlertDialog(this, "Questionário", "Parabéns! Você chegou ao final do questionário.",true);
            }
            return;
        }
        try {
            Direction = TotheLeft;
            LoadCurrentIndicador();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SetSelectTab(0) must run before loadFragQuestao, because the fragment tag there is built
     * from the pager's current item. Page 0 is the question fragment.
     */
    protected void LoadCurrentIndicador(){
        Atividade_Indicador wAuditInd = Audit_Indicador_List.get(Indicador_Current_index);
        CD_CLASSE = wAuditInd.CD_CLASSE;
        CD_INDICADOR = wAuditInd.CD_INDICADOR;
        toolbar.setTitle(((Indicador_Current_index + 1) + " de " + Audit_Indicador_List.size() + " : " + wAuditInd.DC_CLASSE));
        SetSelectTab(0);
        loadFragQuestao();
    }

    //endregion

    //region 07
    protected void loadFragQuestao(){
        //------------------------------------------------------------------------------------------
        final String wTAG = "android:switcher:" + R.id.pager + ":" + mViewPager.getCurrentItem();
        // The tag follows FragmentPagerAdapter's own "android:switcher:<pager id>:<position>"
        // naming. With the current item at 0, it finds the frag_indicador_questao instance that
        // getItem(0) created.
        FragmentManager fm = getSupportFragmentManager();
        //------------------------------------------------------------------------------------------
        frag_indicador_questao wFragment = (frag_indicador_questao) fm.findFragmentByTag(wTAG);
        //------------------------------------------------------------------------------------------
        if (Direction == TotheLeft) { //direção certa - recarrega
            // Detaching and then attaching the same instance rebuilds its view. The transaction is
            // only scheduled by commit, while UpdateData below runs right away.
            wFragment.getFragmentManager().beginTransaction().detach(wFragment).attach(wFragment).commit();
        } else {
            wFragment.getFragmentManager().beginTransaction().detach(wFragment).attach(wFragment).commit();
        }
        // Resetting here means a later move starts from TotheLeft unless its caller sets Direction
        // again.
        Direction = TotheLeft; //vai voltar sempre como direção certa
        wFragment.UpdateData();
        //------------------------------------------------------------------------------------------
        }

    protected void loadFragPendencia(){
        //------------------------------------------------------------------------------------------
        Bundle bundle = new Bundle();
        bundle.putString("CD_EMPRESA", CD_EMPRESA);
        bundle.putString("CD_ATIVIDADE", CD_ATIVIDADE);
        bundle.putString("CD_CLASSE", CD_CLASSE);
        bundle.putString("CD_INDICADOR", CD_INDICADOR);
        //------------------------------------------------------------------------------------------
        }

    /**
     * The cast assumes the pager is on page 2; gotoFragPhoto selects that page before calling
     * this.
     */
    protected void loadFragPhoto(){
        //------------------------------------------------------------------------------------------
        final String wTAG = "android:switcher:" + R.id.pager + ":" + mViewPager.getCurrentItem();
        FragmentManager fm = getSupportFragmentManager();
        //------------------------------------------------------------------------------------------
        frag_indicador_photo fragPhoto = (frag_indicador_photo) fm.findFragmentByTag(wTAG);
        //------------------------------------------------------------------------------------------

        fragPhoto.getFragmentManager().beginTransaction().detach(fragPhoto).attach(fragPhoto).commit();
        // openDialog runs only when the pager really is on page 2, the photo page.
        if (mViewPager.getCurrentItem() == 2 & fragPhoto != null){
            fragPhoto.openDialog();
        }
    }
    /**
     * Selecting page 2 first makes the tag in loadFragPhoto point at the photo fragment.
     */
    private void gotoFragPhoto() {
        SetSelectTab(2);
        loadFragPhoto();
        }
//endregion

    //region 99

    private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            String wResult = "OK"; //opcoes: "OK" ou "ERRO"
            return wResult;
        }

        @Override
        protected void onPostExecute(String wResult) {
            super.onPostExecute(wResult);
            switch (wResult) {
                case "OK":
                    break;
                case "ERRO":
                    break;
            }
        }
    }

    /**
     * Shows the spinner and does no background work, then finishes the activity 300 ms after
     * onPostExecute. That callback runs on the main thread, so the Handler posts to the main
     * looper.
     */
    private class EndDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String wResult) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        }
    }

    //endregion

    //region 99-Tab Set
    void SetSelectTab(int i) {
        // Moves both the pager and the tab indicator, so the two stay aligned when navigation
        // changes the page in code.
        mViewPager.setCurrentItem(i);
        tabLayout.setScrollPosition(i, 0f, true);
        }

    protected void SetupTab() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With 3 pages, a limit of 2 keeps every page alive, so the tag lookups can find fragments
        // for pages that are not visible.
        mViewPager.setOffscreenPageLimit(2);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Together with the next line, this links pager and tabs both ways: swiping updates the
        // tabs, and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        }

    protected void SetupToolbarTop() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        }

    protected void SetupToolbarBottom() {
        bottomenu = (BottomNavigationView) findViewById(R.id.bottomenu);
        bottomenu.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        }

    /**
     * Returning true marks the tapped item as handled; any other item id returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {

                case R.id.navigation_prev:
                    SetIndicadorPrev();
                    return true;

                case R.id.navigation_next:
                    SetIndicadorNext();
                    return true;

                case R.id.navigation_close:
                    new EndDataAsyncTask().execute();
                    return true;
            }
            return false;
        }
    };

    /**
     * FragmentPagerAdapter calls getItem only when no fragment is already registered under that
     * position's tag. Each of positions 0 to 2 gets a new fragment with a "PARAMETRO" argument,
     * and any other position returns null.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager mFragmentManager;
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    fragment = new frag_indicador_questao();
                    args.putString("PARAMETRO", "ANY");
                    fragment.setArguments(args);
                    break;
                case 1:
                    fragment = new frag_indicador_conceito();
                    args.putString("PARAMETRO", "ANY");
                    fragment.setArguments(args);
                    break;
                case 2:
                    fragment = new frag_indicador_photo();
                    args.putString("PARAMETRO", "ANY");
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Has to match the three cases in getItem; a larger count would make getItem return
            // null.
            return NUM_PAGES;
        }
    }

    /**
     * Passes the result to every fragment held by the support manager, whatever requestCode it
     * carries.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                Bundle extras = data.getExtras();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment :  fm.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

// permite tocar em qualquer lugar da tela para fechar o teclado
@Override
public boolean dispatchTouchEvent(MotionEvent event) {
    // Any touch while a view has focus hides the soft keyboard, and the event is then dispatched
    // as usual.
    View view = getCurrentFocus();
    if (view != null) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
    return super.dispatchTouchEvent( event );
}

//endregion

     @Override
        public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.act_indicador_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    // Handle menu item selection
    int id = item.getItemId();
    //------------------------------------------------------------------------------------------
    if (id == R.id.action_photo) {
           // A status of 2 or more blocks the photo action, shows a notice instead, and still
           // reports the item as handled.
           if (Integer.parseInt(Audit.ID_STATUS) >= 2) {
               ShowAlertDialog.showAlertDialog(this, "Aviso", "Esta atividade está encerrada e suas funções de edição estão desabilitadas.", false);
           } else {
           //------------------------------------------------------------------------------------------
               item.setEnabled(false); //desabilita o botao
               gotoFragPhoto();
               // The item stays disabled for 1000 ms so that repeated taps cannot trigger
               // gotoFragPhoto again while the page switch is running.
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       item.setEnabled(true); //ativa o botao
                   }
               }, 1000);
           //------------------------------------------------------------------------------------------
           }
    //------------------------------------------------------------------------------------------
        return true;
        }
    //------------------------------------------------------------------------------------------
        return super.onOptionsItemSelected(item);
        }


}
