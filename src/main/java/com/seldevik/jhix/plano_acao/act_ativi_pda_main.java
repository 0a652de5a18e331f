/*
 * Hosts one action plan behind a bottom navigation bar. onCreate reads CD_EMPRESA and CD_ATIVIDADE
 * from the intent, and each keeps "0" when its extra is absent. Every menu selection builds a new
 * fragment for its page and gives it both codes as arguments before replacing the container's
 * content. setCurrentPage takes the same path by selecting a menu item, so the listener does the
 * fragment swap, and a fresh start opens page 1. The app-lock check runs before anything else and
 * closes the whole task when the app is locked.
 */
package com.seldevik.jhix.plano_acao;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Usuario;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Um Plano de Ação (extras CD_EMPRESA e CD_ATIVIDADE). Menu inferior: 0 planos, 1 prontuário
 * (frag_atividade_pda_header), 2 tarefas (frag_acao_list), 3 brainstorm (frag_comentar_list).
 */
public class act_ativi_pda_main extends AppCompatActivity {

    /**
     * Static, so every instance of this activity and any other class that reads it share one
     * Atividade; nothing in this class assigns it after its initializer.
     */
    public static Atividade Audit = new Atividade();

    private BottomNavigationView bottomenu;
    /**
     * These defaults stay in place when the intent lacks the extra, and they are copied as they
     * stand into each page's arguments.
     */
    String CD_EMPRESA = "0";
    String CD_ATIVIDADE = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ativi_pda_main);

        // -- verifica app locked -- //
        if (Usuario.isLocked(getApplicationContext())) { finishAffinity(); return; }

        // -- recuperar o Extra -- //
        if (getIntent().getStringExtra("CD_EMPRESA") != null) CD_EMPRESA = getIntent().getStringExtra("CD_EMPRESA");
        if (getIntent().getStringExtra("CD_ATIVIDADE") != null) CD_ATIVIDADE = getIntent().getStringExtra("CD_ATIVIDADE");

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bottomenu = findViewById(R.id.bottomenu);
        // The listener must be attached before setCurrentPage runs, because selecting an item only
        // builds and shows a fragment through this listener.
        bottomenu.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // -- abre no prontuario do plano -- //
        if (savedInstanceState == null) setCurrentPage(1);
    }

    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Fragment fragment;
            // Only the list page sets the toolbar title; the other pages keep whatever title is
            // current. An id outside the four cases returns false, so the menu does not mark that
            // item as selected.
            switch (item.getItemId()) {
                case R.id.navigation_lista:
                    ActivitySetToolbarTitle("Planos de Ação");
                    fragment = new frag_atividade_pda_list();
                    break;
                case R.id.navigation_capa:
                    fragment = new frag_atividade_pda_header();
                    break;
                case R.id.navigation_tarefas:
                    fragment = new frag_acao_list();
                    break;
                case R.id.navigation_brainstorm:
                    fragment = new frag_comentar_list();
                    break;
                default:
                    return false;
            }
            // Each page gets a fresh Bundle holding both codes, so every fragment receives the
            // plan codes through its own arguments.
            Bundle bundle = new Bundle();
            bundle.putString("CD_EMPRESA", CD_EMPRESA);
            bundle.putString("CD_ATIVIDADE", CD_ATIVIDADE);
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
            return true;
        }
    };

    /**
     * Maps 0 to 3 onto the list, header, tasks and brainstorm items, and ignores any other number.
     * Selecting an item fires the listener, which swaps the page; for example, setCurrentPage(2)
     * selects navigation_tarefas, and the listener then shows frag_acao_list.
     */
    public void setCurrentPage(int Page) {
        switch (Page) {
            case 0:
                bottomenu.setSelectedItemId(R.id.navigation_lista);
                break;
            case 1:
                bottomenu.setSelectedItemId(R.id.navigation_capa);
                break;
            case 2:
                bottomenu.setSelectedItemId(R.id.navigation_tarefas);
                break;
            case 3:
                bottomenu.setSelectedItemId(R.id.navigation_brainstorm);
                break;
            default:
                break;
        }
    }

    public void ActivitySetToolbarTitle(String title) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow that onCreate enabled just finishes this activity and returns to whatever
        // started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
