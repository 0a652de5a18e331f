/*
 * Shows a list of image thumbnails for one activity record, chosen by company, activity, class and
 * indicator codes taken from the launching intent. onCreate reads the codes, binds the views and
 * starts UpdateDataAsyncTask. Its background step calls loadData, which fetches the document rows
 * and builds one thumbnail per row. Its UI step calls ShowData to bind both lists to the ListView.
 * Tapping a row opens act_ativi_galery_to with that row's file name and a shared-element
 * transition.
 */
package com.seldevik.jhix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.drawerItems.row_item_atividade_img;

import java.util.ArrayList;

public class act_ativi_galery extends AppCompatActivity {
    /**
     * Document rows set by loadData, with each row's thumbnail at the same index in
     * resultListBitmap.
     */
    private ArrayList<Atividade_Doc> resultList = new ArrayList<>();
    private View mContentView;
    private row_item_atividade_img adapter;
    /**
     * Thumbnails appended by loadData in the same order as resultList, so the adapter can pair
     * them by position.
     */
    private ArrayList<Bitmap> resultListBitmap = new ArrayList<>();
    private ListView listView;
    private TextView txtSemDados;
    private Context mContext;
    private ProgressBar loading_spinner;
    /**
     * Lookup codes read from the intent extras in onCreate; "0" is kept only when reading an extra
     * throws, since a missing extra yields null instead.
     */
    private String CD_EMPRESA = "0";
    private String CD_ATIVIDADE = "0";
    private String CD_CLASSE = "0";
    private String CD_INDICADOR = "0";
    /**
     * Activity record loaded in loadData; its ID_STATUS is handed to the row adapter in ShowData.
     */
    private Atividade Audit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            CD_EMPRESA = getIntent().getStringExtra("CD_EMPRESA");
        } catch (Exception e) {
            CD_EMPRESA = "0";
        }
        try {
            CD_ATIVIDADE = getIntent().getStringExtra("CD_ATIVIDADE");
        } catch (Exception e) {
            CD_ATIVIDADE = "0";
        }
        try {
            CD_CLASSE = getIntent().getStringExtra("CD_CLASSE");
        } catch (Exception e) {
            CD_CLASSE = "0";
        }
        try {
            CD_INDICADOR = getIntent().getStringExtra("CD_INDICADOR");
        } catch (Exception e) {
            CD_INDICADOR = "0";
        }

        mContext = getApplicationContext();
        setContentView(R.layout.act_ativi_galery);
        setToolbar();
        loading_spinner = findViewById(R.id.loading_spinner);
        listView = findViewById(R.id.list_img);
        txtSemDados = findViewById(R.id.txtSemDados);
        // Loading runs off the UI thread; the views must be bound first because onPreExecute and
        // onPostExecute use them.
        new UpdateDataAsyncTask().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent CallBackIntent = new Intent();
                // The toolbar home item reports RESULT_OK with an empty intent to the caller
                // before closing.
                setResult(RESULT_OK, CallBackIntent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void transition(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(this, "21+ only, keep out", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this, act_ativi_galery_to.class);
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, view, "test");

            startActivity(i, options.toBundle());
        }
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Galeria da Atividade");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The navigation icon goes through call_return, so the slide-out animation is applied
        // before going back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_return(v);
            }
        });
        setSupportActionBar(toolbar);
    }
    public void call_return(View view) {
        onStartNewActivity(view);
        super.onBackPressed();
    }

    /**
     * Uses slide_out_right for both the enter and the exit animation of the pending transition.
     */
    protected void onStartNewActivity(View view) {
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }
    public void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Runs on the background thread from doInBackground. A positive CD_INDICADOR selects documents
     * of that class and indicator with the "F" filter; otherwise all documents of the activity are
     * fetched. For example, CD_INDICADOR "3" takes the first branch and "0" the second. Returns
     * "OK" only when at least one document was found.
     */
    public String loadData() {
        String Result = "NOK";

        Audit = Atividade.getAtividade(mContext, CD_ATIVIDADE);
        if (Integer.parseInt(CD_INDICADOR) > 0) {
            resultList = Atividade_Doc.getListDocForTipo(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, "F");
        } else {
            resultList = Atividade_Doc.GetAllDocsFromAtiv(mContext, CD_EMPRESA, CD_ATIVIDADE);
        }
        if (resultList.size() > 0) {
            Result = "OK";
        }

        for (int i = 0; i < resultList.size(); i++) {
            Atividade_Doc doc = resultList.get(i);
            // Builds a thumbnail for each document from its DC_FILE, passing 45 to
            // getRawImageThumb.
            Bitmap b = Atividade_Doc.getRawImageThumb(mContext, doc.DC_FILE, 45);
            resultListBitmap.add(b);
        }
        return Result;
    }

    /**
     * Runs on the UI thread from onPostExecute, and only after loadData returned "OK", so Audit
     * and both lists are already filled.
     */
    public String ShowData() {
        adapter = new row_item_atividade_img(resultList, this, resultListBitmap, Audit.ID_STATUS);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // The list is disabled while the viewer launches and re-enabled 1000 ms later, so
                // further taps in that second start no second viewer.
                listView.setEnabled(false);
                final Atividade_Doc item = (Atividade_Doc) adapter.getItem(i);
                Toast.makeText(mContext, "Abrindo Arquivo: " + item.DC_FILE, Toast.LENGTH_SHORT).show();
                Intent i1 = new Intent(act_ativi_galery.this, act_ativi_galery_to.class);
                // Only DC_FILE is passed, so the viewer gets no TYPE extra and takes its default
                // decoding path.
                i1.putExtra("DC_FILE", item.DC_FILE);
                // The tapped row view is the shared element, under the transition name "test".
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(act_ativi_galery.this, v, "test");
                startActivity(i1, options.toBundle());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                    }
                }, 1000);
            }
        });


        return "OK";
    }

    private class UpdateDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading_spinner.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                loading_spinner.setVisibility(View.GONE);
            }
        }
        @Override
        protected String doInBackground(Void... params) {
            return loadData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Only an "OK" from loadData binds the list. The second check then uses ShowData's
                // result, so the empty-state text is shown when no documents were found.
                if(result.equals("OK")) {
                    result = ShowData();
                }
                if (result.equals("OK")) {
                    txtSemDados.setVisibility(View.GONE);
                } else {
                    txtSemDados.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
            // Placed after the try block, so the spinner is hidden after every completed load,
            // even when binding threw.
            loading_spinner.setVisibility(View.GONE);
        }
    }
}
