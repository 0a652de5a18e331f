/*
 * Shows six chart fragments in a ViewPager with tabs, all reading the static filter param.
 * onCreate closes everything if the user is locked, and resets param when the user's company has
 * changed. The action menu opens act_dash_param. The static setCurrentPage rebuilds every page so
 * that it rereads param, then selects a page; it reaches the pager through the static mViewPager,
 * which is set in onCreate and cleared in onDestroy.
 */
package com.seldevik.jhix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldevik.jhix.data.DTParamDash;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.fragment.frag_chart_bar_1;
import com.seldevik.jhix.fragment.frag_chart_bar_2;
import com.seldevik.jhix.fragment.frag_chart_bar_3;
import com.seldevik.jhix.fragment.frag_chart_bar_4;
import com.seldevik.jhix.fragment.frag_chart_pie_1;
import com.seldevik.jhix.fragment.frag_chart_pie_2;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

/**
 * Dashboard: os gráficos frag_chart_bar_1..4 e frag_chart_pie_1..2 em abas. O filtro (param) é
 * editado em act_dash_param.
 */
public class act_dash_main extends AppCompatActivity {

    // -- filtro compartilhado com act_dash_param e os graficos: preenchido pelo init no onCreate -- //
    public static DTParamDash param = new DTParamDash();
    public static boolean isOnLine = false;

    /**
     * Static so that setCurrentPage can reach the live pager without an activity instance.
     */
    private static ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dash_main);

        // A locked user closes this activity and the ones below it in the task; the return skips
        // all setup.
        if (Usuario.isLocked(getApplicationContext())) { finishAffinity(); return; }

        // -- filtro inicial da empresa do usuario -- //
        Usuario wUsuario = Usuario.GetUsuarioAppDB(this);
        // param is rebuilt only when the company changes, so a filter edited for the same company
        // survives leaving and reopening the dashboard. For example, a filter for company 5 is
        // kept for a company-5 user and reset for a company-7 user. Objects.equals also covers a
        // null company.
        if (!Objects.equals(param.CD_EMPRESA, wUsuario.CD_EMPRESA)) {
            param = DTParamDash.init(getApplicationContext(), wUsuario.CD_EMPRESA);
        }

        setTitle("Dashboard");
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onDestroy() {
        // Clearing it turns a later setCurrentPage into a no-op and keeps the static field from
        // holding a destroyed view.
        mViewPager = null;
        super.onDestroy();
    }

    // -- volta para a pagina e recarrega os graficos com o param atual -- //
    public static void setCurrentPage(int Page) {
        if (mViewPager == null) return;
        // With getItemPosition returning POSITION_NONE, this replaces every fragment with a new
        // one built against the current param, and then the given page is selected.
        Objects.requireNonNull(mViewPager.getAdapter()).notifyDataSetChanged();
        mViewPager.setCurrentItem(Page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_dash_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_dash_param:
                startActivity(new Intent(getApplicationContext(), act_dash_param.class));
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private static class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            // Only the visible chart is resumed; the other pages kept in memory stay at the
            // started state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new frag_chart_bar_1();
                case 1: return new frag_chart_bar_2();
                case 2: return new frag_chart_bar_3();
                case 3: return new frag_chart_bar_4();
                case 4: return new frag_chart_pie_1();
                // The default case covers position 5; getCount limits positions to 0 through 5.
                default: return new frag_chart_pie_2();
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle, or the extra tabs repeat the last
            // chart.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return "Pontuação";
                case 1: return "Prazo";
                case 2: return "Seções";
                case 3: return "Status";
                case 4: return "Indicador 1";
                default: return "Indicador 2";
            }
        }

        // -- recria as paginas (fragmentos novos) no notifyDataSetChanged (param alterado) -- //
        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop every existing fragment on notifyDataSetChanged,
            // instead of keeping charts built with the old filter.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
