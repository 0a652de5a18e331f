package com.seldevik.jhix.plano_acao;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.Utility;

/**
 * Lista dos Planos de Ação (frag_atividade_pda_list), com a toolbar e o drawer das telas
 * principais. O retorno de act_ativi_pda_main chega direto no onActivityResult do fragment.
 */
public class act_ativi_pda_list extends AppCompatActivity {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    public Usuario wUsuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ativi_pda_list);

        // -- verifica app locked -- //
        if (Usuario.isLocked(getApplicationContext())) { finishAffinity(); return; }

        wUsuario = Usuario.GetUsuarioAppDB(this);

        // -- define toolbar -- //
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Planos de Ação");
        setSupportActionBar(toolbar);

        // -- Navigation Drawer -- //
        drawerLayout = findViewById(R.id.drawer);
        Utility.initNavigationDrawer(getApplicationContext(), this, wUsuario, toolbar, drawerLayout);

        // -- Secao/Fragment -- //
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new frag_atividade_pda_list());
        fragmentTransaction.commit();
    }
}
