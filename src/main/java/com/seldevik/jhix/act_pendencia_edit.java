/*
 * Reads four codes from the launching Intent, stores them in class-wide static fields and passes
 * them to a frag_indicador_pendencia placed in the fragment container. A locked user is sent out
 * before any of this runs. The toolbar arrow and the home menu item both end the screen, and any
 * touch hides the soft keyboard.
 */
package com.seldevik.jhix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.fragment.frag_indicador_pendencia;

public class act_pendencia_edit extends AppCompatActivity {

    /**
     * These are static, so they hold the codes of the most recently created instance and any class
     * can read them. Each starts as "0", and onCreate overwrites all four.
     */
    public static String CD_EMPRESA = "0";
    public static String CD_ATIVIDADE = "0";
    public static String CD_CLASSE = "0";
    public static String CD_INDICADOR = "0";

    private String mTitle = "Pendência";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This check runs before the extras are read or the layout is inflated. finishAffinity
        // closes this activity and those below it with the same affinity, and the return stops the
        // rest of onCreate.
        if (Usuario.isLocked(getApplicationContext())) {
            finishAffinity();
            return;
        }

        try {
            // getStringExtra gives null when the key is absent, so each code falls back to "0".
            // The catch gives the same fallback if reading the Intent throws. Example: an Intent
            // carrying only CD_EMPRESA "5" leaves the other three codes at "0".
            CD_EMPRESA = getIntent().getStringExtra("CD_EMPRESA");
            if (CD_EMPRESA == null) CD_EMPRESA = "0";
        } catch (Exception e) {
            CD_EMPRESA = "0";
        }

        try {
            // recupera atividade
            CD_ATIVIDADE = getIntent().getStringExtra("CD_ATIVIDADE");
            if (CD_ATIVIDADE == null) CD_ATIVIDADE = "0";
        } catch (Exception e) {
            CD_ATIVIDADE = "0";
        }

        try {
            CD_CLASSE = getIntent().getStringExtra("CD_CLASSE");
            if (CD_CLASSE == null) CD_CLASSE = "0";
        } catch (Exception e) {
            CD_CLASSE = "0";
        }

        try {
            CD_INDICADOR = getIntent().getStringExtra("CD_INDICADOR");
            if (CD_INDICADOR == null) CD_INDICADOR = "0";
        } catch (Exception e) {
            CD_INDICADOR = "0";
        }

        setContentView(R.layout.act_pendencia_edit);

        setToolbar();



        // The fragment gets the codes through its arguments Bundle, under the same keys as the
        // Intent extras. replace removes whatever fragment_container held before.
        Bundle args = new Bundle();
        Fragment fragment = new frag_indicador_pendencia();

        args.putString("CD_EMPRESA", CD_EMPRESA);
        args.putString("CD_ATIVIDADE", CD_ATIVIDADE);
        args.putString("CD_CLASSE", CD_CLASSE);
        args.putString("CD_INDICADOR", CD_INDICADOR);

        fragment.setArguments(args);

        FragmentManager fragmentManager = this.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();


    }

    private void setToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(mTitle);

        // The arrow runs call_return, which sets the slide-out animation and then falls through to
        // the superclass back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back
                call_return( v );
            }
        });

        setSupportActionBar(toolbar);

        if ( getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    public void call_return(View Caller) {
        onStartNewActivity(Caller);
        // No result is set on this path, unlike the home item in onOptionsItemSelected.
        // overridePendingTransition is called first so the animation applies to the closing
        // transition.
        super.onBackPressed();
    }

    protected void onStartNewActivity(View Caller){
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // Navigate back

        int id = item.getItemId();

        // For the home item the screen reports RESULT_OK with an empty Intent and finishes. The
        // item is still passed to the superclass afterwards.
        if (id == android.R.id.home ) {

            Intent intent = new Intent();
            setResult( RESULT_OK , intent);
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // Fecha o teclado quando o usuario clicar nao editText
        // This runs for every touch on the window before any child sees it. If some view has focus
        // the keyboard is hidden, and then the event is dispatched as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

}
