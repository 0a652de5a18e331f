/*
 * Shows one indicator's concept text and its illustration image, and lets the user rotate the
 * image or open it in a gallery screen. The four key codes come from static fields of
 * act_indicador_edit, not from arguments. UpdateData loads the Atividade_Indicador record, then
 * initializeUI binds views and listeners and calls SetImageConceito to load the first "F"
 * document's bitmap. Each time the page becomes visible, the fragment is detached and reattached,
 * which rebuilds the view and repeats this load. A 101 result of 1 reloads it the same way.
 */
package com.seldevik.jhix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_galery_to;
import com.seldevik.jhix.act_indicador_edit;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.Indicador_Doc;

public class frag_indicador_conceito  extends Fragment {

    private TextView DC_CONCEITO;
    private ImageView DC_FILE;

    private View mContentView;
    private FragmentManager fm;
    private LinearLayout LL_DC_ILUSTRACAO;
    private LinearLayout LL_CONCEITO;
    private LinearLayout LL_CONCEITO_HEADER;
    private RelativeLayout RL_DC_FILE;

    /**
     * The codes start as "0" and are replaced by the static values on every UpdateData call.
     */
    String CD_EMPRESA="0" ;
    String CD_ATIVIDADE="0" ;
    String CD_CLASSE="0" ;
    String CD_INDICADOR="0" ;

    Context mContext;

    Atividade_Indicador wAtividade_Indicador;

    private ImageView ivRotate;

    /**
     * File path passed to the gallery screen. It is set only after a bitmap loads, so it stays ""
     * if no image loaded, or keeps the previous path if a later load fails.
     */
    String wDC_FILE="";

    /**
     * Rotation in degrees, advanced by 90 per tap and reset to 0 once it passes 270.
     */
    private int ivImageMainRotation = 0;

    @Override
    public void onDestroy(){
        // The try catches the NullPointerException thrown when the view was never created, because
        // DC_FILE is assigned only in initializeUI.
        try {
            super.onDestroy();
            DC_FILE.setImageDrawable(null);
            DC_FILE = null;
            ivRotate = null;

        }catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.frag_indicador_conceito, container, false);
        mContext = getActivity();
        mContentView = contentView;
        // StrictMode exists from API 9. permitAll allows every operation on this thread, so the
        // record and bitmap loads below are not flagged by StrictMode.
        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UpdateData();
    }

    /**
     * Re-reads the static codes each time, so a reload after editing picks up any values the
     * activity changed.
     */
    private void UpdateData(){
        CD_EMPRESA=act_indicador_edit.CD_EMPRESA;
        CD_ATIVIDADE=act_indicador_edit.CD_ATIVIDADE;
        CD_CLASSE=act_indicador_edit.CD_CLASSE;
        CD_INDICADOR=act_indicador_edit.CD_INDICADOR;

        wAtividade_Indicador   =Atividade_Indicador.getAtividade_Indicador(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);

        initializeUI();

    }

    private void initializeUI(){

        LL_DC_ILUSTRACAO = (LinearLayout) mContentView.findViewById(R.id.LL_DC_ILUSTRACAO);
        RL_DC_FILE = (RelativeLayout) mContentView.findViewById(R.id.RL_DC_FILE);

        DC_CONCEITO = (TextView) mContentView.findViewById(R.id.DC_CONCEITO);
        DC_FILE = (ImageView) mContentView.findViewById(R.id.DC_FILE);

        ivRotate = (ImageView)   mContentView.findViewById(R.id.ivRotate);


        DC_CONCEITO.setText(wAtividade_Indicador.DC_CONCEITO);

        //Configuração de rotações
        ivRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRotationMain();
            }
        });

        // Opens the current file with a shared-element transition named "test" from the tapped
        // view. This listener does not check whether an image was loaded.
        DC_FILE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "Abrindo Arquivo: "+wDC_FILE, Toast.LENGTH_SHORT).show();
                Intent act_doc_galery_to_intent = new Intent(mContext, act_ativi_galery_to.class);
                act_doc_galery_to_intent.putExtra("DC_FILE",wDC_FILE);
                act_doc_galery_to_intent.putExtra("TYPE","2");

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),v,"test");

                startActivity(act_doc_galery_to_intent,options.toBundle());

            }
        });


        SetImageConceito();

    }



    private void SetImageConceito(){

        try {

            // get(0) throws when no document of this type exists. The outer catch then shows the
            // placeholder and hides both illustration sections.
            Indicador_Doc wIndicador_Doc =(Indicador_Doc) Indicador_Doc.getListDocForTipo(mContext,CD_EMPRESA,CD_CLASSE,CD_INDICADOR,"F").get(0);

            if (!"".equals(wIndicador_Doc.DC_FILE)) {

                // If the bitmap fails to load, the placeholder is shown and both illustration
                // sections are hidden, but the rotation is still reset below.
                try {
                    Bitmap b=   Indicador_Doc.GetBitmap(mContext,wIndicador_Doc.DC_FILE);
                    DC_FILE.setImageBitmap(b);
                    DC_FILE.setTag(wIndicador_Doc);
                    wDC_FILE= wIndicador_Doc.DC_FILE;
                } catch (Exception e) {
                    DC_FILE.setImageResource(R.drawable.ic_picture_folder);
                    LL_DC_ILUSTRACAO.setVisibility(View.GONE);
                    RL_DC_FILE.setVisibility(View.GONE);
                }
                // Each successful load restarts at 0 degrees, so a rotation left over from before
                // a reload does not carry over.
                ivImageMainRotation=0;
                DC_FILE.setRotation(0);
            } else {
                DC_FILE.setImageResource(R.drawable.ic_picture_folder);
                LL_DC_ILUSTRACAO.setVisibility(View.GONE);
                RL_DC_FILE.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            DC_FILE.setImageResource(R.drawable.ic_picture_folder);
            LL_DC_ILUSTRACAO.setVisibility(View.GONE);
            RL_DC_FILE.setVisibility(View.GONE);
        }


    }

    /**
     * Takes no arguments, because the codes are read from act_indicador_edit's static fields.
     */
    public static frag_indicador_conceito newInstance() {
        return new frag_indicador_conceito();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If we are becoming visible, then...
        if (isVisibleToUser) {
            // Refresh fragment
            Fragment currentFragment = this;
            FragmentTransaction fragTransaction =   (getFragmentManager()).beginTransaction();
            fragTransaction.detach(currentFragment);
            fragTransaction.attach(currentFragment);
            fragTransaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (101):
                // Only request 101 with result code 1 reloads the data. Any other result leaves
                // the view unchanged.
                if (resultCode == 1) {
                    UpdateData();
                }
                break;
        }
    }

    private void setupButtons() {

    }

    private void setupOpt_Group(View contentView) {

    }

    /**
     * One tap trace: 0 becomes 90, which is tall; then 180, which fills the parent; then 270, tall
     * again; then 360, which looks the same as 0 and is then reset to 0. Exceptions are swallowed,
     * for example when getContext() returns null after detach.
     */
    private void SetRotationMain() {
        try {
            ivImageMainRotation = ivImageMainRotation + 90;
            if (ivImageMainRotation == 90 || ivImageMainRotation == 270 ) {
                // Retrato
                int dps = 800;
                final float scale = getContext().getResources().getDisplayMetrics().density;
                // Converts 800 dp to pixels with rounding. At density 2.0, 800 × 2.0 + 0.5 =
                // 1600.5, which truncates to 1600.
                int pixels = (int) (dps * scale + 0.5f);
                // Instancia objeto LayoutParams informando ao Android que queremos controlar os valores de width e height em código
                android.widget.RelativeLayout.LayoutParams LayoutDefault = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, pixels);
                DC_FILE.setLayoutParams(LayoutDefault);
            } else {
                android.widget.RelativeLayout.LayoutParams LayoutDefault = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                DC_FILE.setLayoutParams(LayoutDefault);
            }

            DC_FILE.setRotation(ivImageMainRotation);

            // The reset comes after setRotation, so 360 is applied first. The stored value never
            // grows past 360.
            if (ivImageMainRotation > 270){
                ivImageMainRotation = 0;
            }

        } catch (Exception e) {
        }

    }

}
