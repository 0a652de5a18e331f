/*
 * Shows the photos attached to one indicator record: three thumbnails and one large main image,
 * with the record's keys read from static fields of act_indicador_edit. UpdateData rebinds the
 * views and then LoadBitMapsFromDocs fills them from the "F" docs, decoding downscaled bitmaps
 * from the app's external Pictures directory. New photos come from openDialog, which leads to the
 * camera or the gallery. onActivityResult puts the file names in static ARRAY_TAKEN, and
 * LoadImagesFromCamera then deletes all docs and writes them back, numbered from 1. Each view's
 * tag holds an Atividade_Doc, and QT_FOTO limits new captures against QT_FOTO_LIMITE.
 */
package com.seldevik.jhix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldevik.jhix.CameraActivity;
import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_galery_to;
import com.seldevik.jhix.act_indicador_edit;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.photoview.HackyDrawerLayout;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;


public class frag_indicador_photo extends Fragment{


    Context mContext;
    /**
     * The four keys stay "0" until UpdateData copies them from act_indicador_edit; every database
     * call below uses them.
     */
    String CD_EMPRESA = "0";
    String CD_ATIVIDADE = "0";
    String CD_CLASSE = "0";
    String CD_INDICADOR = "0";
    Atividade_Indicador wAtividade_Indicador;
    /**
     * Counts the docs walked in the last LoadBitMapsFromDocs, including any whose bitmap failed to
     * decode. Remaining slots are QT_FOTO_LIMITE minus QT_FOTO, so with one photo loaded, 3 - 1 =
     * 2 more may be added.
     */
    private int QT_FOTO=0;
    private int QT_FOTO_LIMITE=3;
    /**
     * "S" makes onViewCreated open the source chooser once; it is set back to "N" before the
     * chooser opens so a later view rebuild does not reopen it.
     */
    private String OPENCAMERA="N";
    private int CD_ITEM=0;

    /**
     * One shared instance that GravaDoc overwrites on every call, setting each field it passes to
     * updateAtividade_Doc.
     */
    private Atividade_Doc DOC = new Atividade_Doc();
    /**
     * Static and set when the class is initialised, then refreshed from act_indicador_edit in
     * every initializeUI; its ID_STATUS and its two leading keys are read below.
     */
    public static Atividade Audit = act_indicador_edit.Audit;
    /**
     * Cycles 0, 90, 180, 270 and wraps back to 0 after a full turn; see SetRotationMain.
     */
    private int ivImageMainRotation = 0;

    //GALERIA
    private View mContentView;
    private ImageView ivRotate, ivClear, ivImageMain, ivImage1, ivImage2, ivImage3;
    private HackyDrawerLayout RL_DC_FILE;
    private Button BTN_DELETE_ALL;
    public static final int CAMERA_REQUEST = 1;
    public static final int GALLERY_REQUEST = 2;
    /**
     * Static holder for newly taken file names: the camera result's array, or a single gallery
     * file written in onActivityResult. LoadImagesFromCamera reads it.
     */
    public static String[] ARRAY_TAKEN;


    /**
     * Sets no arguments, so onCreateView falls back to OPENCAMERA "N".
     */
    public static frag_indicador_photo newInstance() {
        frag_indicador_photo fragment = new frag_indicador_photo();
        return fragment;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Drops the main bitmap and the view references; any exception, for example when the
            // view was never created, is printed and ignored after super.onDestroy has already
            // run.
            ivImageMain.setImageDrawable(null);

            ivImageMain = null;
            ivImage1 = null;
            ivImage2 = null;
            ivImage3 = null;
            ivRotate = null;
            ivClear = null;
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    /**
     * On becoming visible, UpdateData runs on the current content view straight away, because
     * commit() only schedules the detach and attach for later.
     */
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        if (visible)
        {
            // Re-attach the fragment so its view is rebuilt when it becomes visible
            FragmentManager fm = getFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();
            tr.detach(this);
            tr.attach(this);
            tr.commit();

            UpdateData();
        }
    }

    public frag_indicador_photo() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.frag_indicador_photo, container, false);
        mContext = getActivity();
        mContentView = rootView;
        // Lets the thread that runs this fragment's database and file reads work without
        // StrictMode penalties.
        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        try{
            // When getArguments() returns null the call throws, and the catch sets "N" as well.
            OPENCAMERA = getArguments().getString("OPENCAMERA");
            if (OPENCAMERA==null){OPENCAMERA="N";}
        } catch (Exception e) {OPENCAMERA="N"; }

        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UpdateData();
        // This runs after UpdateData, so QT_FOTO is current before openCamera or openGallery works
        // out the free slots.
        if(OPENCAMERA.equals("S")){
            OPENCAMERA="N";
            openDialog();
        }
    }

    /**
     * Order matters: the keys come first, then the indicator record whose ID_TIPO
     * LoadBitMapsFromDocs checks, then the view binding, because the loader writes into those
     * views.
     */
    private void UpdateData() {
        CD_EMPRESA = act_indicador_edit.CD_EMPRESA;
        CD_ATIVIDADE = act_indicador_edit.CD_ATIVIDADE;
        CD_CLASSE = act_indicador_edit.CD_CLASSE;
        CD_INDICADOR = act_indicador_edit.CD_INDICADOR;
        wAtividade_Indicador = Atividade_Indicador.getAtividade_Indicador(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
        initializeUI();
        LoadBitMapsFromDocs(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
    }

    /**
     * Called on every UpdateData, so it looks up the views and sets their listeners again each
     * time on the current mContentView.
     */
    private void initializeUI() {
        RL_DC_FILE = (HackyDrawerLayout) mContentView.findViewById(R.id.RL_DC_FILE);
        ivImageMain = (ImageView) mContentView.findViewById(R.id.ivImageMain);
        ivImage1 = (ImageView) mContentView.findViewById(R.id.ivImage1);
        ivImage2 = (ImageView) mContentView.findViewById(R.id.ivImage2);
        ivImage3 = (ImageView) mContentView.findViewById(R.id.ivImage3);
        ivRotate = (ImageView) mContentView.findViewById(R.id.ivRotate);
        ivClear = (ImageView) mContentView.findViewById(R.id.ivClear);
        BTN_DELETE_ALL = (Button)  mContentView.findViewById(R.id.BTN_DELETE_ALL);
        Audit =  act_indicador_edit.Audit;

        ivImage1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectIcon(ivImage1);
            }
        });
        ivImage2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectIcon(ivImage2);
            }
        });
        ivImage3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectIcon(ivImage3);
            }
        });
        ivRotate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetRotationMain();
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                call_clear_main();
            }
        });
        BTN_DELETE_ALL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                dialogBuilder.setTitle("Atenção!");
                dialogBuilder.setMessage("Confirma a exclusão destas provas?");
                dialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try{
                            call_clear();
                            Toast.makeText(mContext, "Fotos desvinculadas da atividade.", Toast.LENGTH_SHORT).show();
                        }catch(Exception e){}
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
            }
        });

        // Status 2 or higher hides the single and bulk delete controls; the rotate control, the
        // thumbnails and the main image still work.
        if(Integer.parseInt(Audit.ID_STATUS) >= 2 ) {
            ivClear.setVisibility(View.GONE);
            BTN_DELETE_ALL.setVisibility(View.GONE);
        }
        ivImageMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The tag is always an Atividade_Doc set by the loader or by selectIcon. The
                // viewer opens only when its DC_FILE is non-empty; empty tags take the else
                // branch.
                Atividade_Doc doc = (Atividade_Doc) ivImageMain.getTag();

                if(doc.DC_FILE.length() > 0) {
                    Toast.makeText(mContext, "Abrindo Arquivo: " + doc.DC_FILE, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, act_ativi_galery_to.class);
                    intent.putExtra("DC_FILE", doc.DC_FILE);
                    intent.putExtra("TYPE", "2"); //act_ativi_galery_to
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "test");
                    startActivity(intent, options.toBundle());
                } else {
                    Toast.makeText(mContext, "Não há foto para expandir", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Deletes every "F" doc of this indicator and shows an error dialog on a non-zero code, but
     * carries on. If the indicator's type is "F" it is then marked not collected, and the views
     * are reloaded. Exceptions are swallowed. Used by the bulk delete button and by
     * LoadImagesFromCamera before it writes docs back.
     */
    public void call_clear() {
        try {
            StatusCode status = Atividade_Doc.DeleteDocAll(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR,"F");
            if(status.CODE!=0){
                Log.i("status",Integer.toString(status.CODE));
                Log.i("MESSAGE",status.MESSAGE);
                ShowAlertDialog.showAlertDialog(mContext, "Erro:", status.MESSAGE, false);
            }
            // The indicator is fetched again here rather than read from wAtividade_Indicador.
            if(Atividade_Indicador.getAtividade_Indicador(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR).ID_TIPO.equals("F")){
                // The company and activity keys come from Audit, while the class and indicator
                // keys come from this fragment's fields.
                status = Atividade_Indicador.setNaoColetado( mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR );
                if(status.CODE!=0){
                    Log.i("status",Integer.toString(status.CODE));
                    Log.i("MESSAGE",status.MESSAGE);
                    ShowAlertDialog.showAlertDialog(mContext, "Erro:", status.MESSAGE, false);
                }
            }
            LoadBitMapsFromDocs(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
        } catch (Exception e){

        }
    }

    /**
     * At 90 and 270 degrees the view gets a fixed height of 800 dp in pixels, for example 800 *
     * 2.0 + 0.5 = 1600 px. The fourth tap sets 360 with a full-size layout, which looks the same
     * as 0, and the counter then goes back to 0.
     */
    private void SetRotationMain() {
        try {
            ivImageMainRotation+=90;
            if((ivImageMainRotation==90) || (ivImageMainRotation==270)){
                int dp = 800; //HEIGHT dp em px.
                float scale = getContext().getResources().getDisplayMetrics().density;
                int dpAsPixels = (int) (dp*scale + 0.5f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpAsPixels);
                ivImageMain.setLayoutParams( layoutParams );
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ivImageMain.setLayoutParams( layoutParams );
            }
            ivImageMain.setRotation(ivImageMainRotation);
            if(ivImageMainRotation>270){
                ivImageMainRotation=0;
            }
        }catch (Exception e){}
    }

    /**
     * A doc with a file is drawn through Atividade_Doc.GetBitmap, not the downscaled
     * GetBitMapFromDir. If that fails, the old image stays but the tag becomes an empty doc. The
     * rotation resets in both cases.
     */
    private void selectIcon(ImageView iv) {
        Atividade_Doc doc = (Atividade_Doc)iv.getTag();
        if (doc.DC_FILE != ""){
            try{
                ivImageMain.setImageBitmap(Atividade_Doc.GetBitmap(mContext, doc.DC_FILE));
                ivImageMain.setTag(doc);
            }catch (Exception e){
                ivImageMain.setTag(new Atividade_Doc());
            }
            ivImageMainRotation = 0;
            ivImageMain.setRotation(0);
        } else {
            ivImageMain.setTag(new Atividade_Doc());
            ivImageMain.setImageResource(R.drawable.ic_picture_folder);
        }
    }
    /**
     * Deletes the doc tagged on the main image using that doc's own keys and CD_ITEM, then reloads
     * the views. The toast shows the deleted file name, and any exception is swallowed.
     */
    public void call_clear_main() {
        try {
            Atividade_Doc doc = (Atividade_Doc) ivImageMain.getTag();
            int code = Atividade_Doc.DeleteDocItem(mContext, doc.CD_EMPRESA, doc.CD_ATIVIDADE, doc.CD_CLASSE, doc.CD_INDICADOR, doc.CD_ITEM, "F").CODE;
            LoadBitMapsFromDocs(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
            Toast.makeText(mContext, "Foto Excluída: "+doc.DC_FILE, Toast.LENGTH_SHORT).show();
        }catch (Exception e){}
    }

    /**
     * All four views get the placeholder image and a new empty doc first, so docs that were
     * removed do not linger. Docs at positions 0 to 2 fill the three thumbnails. The main image
     * ends up showing the last doc that decoded. Example: two docs where the second fails to
     * decode gives thumbnail 1 = doc 0, thumbnail 2 = placeholder, main = doc 0, QT_FOTO = 2.
     */
    private void LoadBitMapsFromDocs(String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR) {
        try {
            ArrayList<Atividade_Doc> lst_Doc = Atividade_Doc.getListDocForTipo(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE,
                    CD_INDICADOR,"F");
            QT_FOTO=0;
            ivImage1.setImageResource(R.drawable.ic_picture_folder);
            ivImage2.setImageResource(R.drawable.ic_picture_folder);
            ivImage3.setImageResource(R.drawable.ic_picture_folder);
            ivImageMain.setImageResource(R.drawable.ic_picture_folder);
            ivImage1.setTag(new Atividade_Doc());
            ivImage2.setTag(new Atividade_Doc());
            ivImage3.setTag(new Atividade_Doc());
            ivImageMain.setTag(new Atividade_Doc());
            try {
                for(int pos=0; pos < lst_Doc.size(); pos++){
                    try{
                        Atividade_Doc doc = (Atividade_Doc) lst_Doc.get(pos);
                        Bitmap bMap = GetBitMapFromDir(doc.DC_FILE);
                        if(bMap != null){
                            switch(pos){
                                case 0:
                                    ivImage1.setImageBitmap(bMap);
                                    ivImage1.setTag(doc);
                                    break;
                                case 1:
                                    ivImage2.setImageBitmap(bMap);
                                    ivImage2.setTag(doc);
                                    break;
                                case 2:
                                    ivImage3.setImageBitmap(bMap);
                                    ivImage3.setTag(doc);
                                    break;
                            }
                            // Overwritten on every successful decode, so the last decodable doc
                            // wins, including docs beyond the third, which get no thumbnail.
                            ivImageMain.setImageBitmap(bMap);
                            ivImageMain.setTag(doc);
                        }
                        // Incremented even when the bitmap is null, so files that are missing on
                        // disk still use up slots.
                        QT_FOTO++;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // With no photo docs left, an indicator of type "F" is marked not collected; a
                // failure here is only logged.
                if(lst_Doc.size() <= 0) {
                    if(wAtividade_Indicador.ID_TIPO.equals("F")) {
                        StatusCode status = Atividade_Indicador.setNaoColetado(mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR );
                        if(status.CODE!=0){
                            Log.i("status",Integer.toString(status.CODE));
                            Log.i("MESSAGE",status.MESSAGE);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e) {
            ShowAlertDialog.showAlertDialog(mContext, "Erro:", e.getMessage(), false);
        }
    }

    /**
     * Walks the files in the app's external Pictures directory and decodes those whose name equals
     * DC_FILE; if several match, the last one wins. getName() holds no "/", so lastIndexOf returns
     * -1 and substring(0) is the whole name. Any exception, such as a missing directory, is logged
     * and null is returned.
     */
    private Bitmap GetBitMapFromDir(String DC_FILE) {
        String targetPath;
        String sep = "/";
        Bitmap bitmap = null;
        try {
            targetPath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            File f = new File(targetPath);
            File file[] = f.listFiles();
            for (int i=0; i < file.length; i++)
            {
                File doc = file[i];
                int pos = doc.getName().lastIndexOf(sep);
                String wFILE = doc.getName().substring(pos+1);
                if (DC_FILE.equals(wFILE)){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    bitmap = getRawImageThumb(doc.getAbsolutePath());
                }
            }
        }
        catch(Exception e){ Log.i("Erro:",e.getMessage());}
        return bitmap;
    }

    /**
     * The first decode reads only the dimensions, and the sample size then doubles while both
     * halves stay at least 300. Example: 4000x3000 gives halves 2000 and 1500; sizes 1, 2 and 4
     * pass and 8 stops, since 2000/8 = 250. The result is decoded at 500x375. Images no larger
     * than 300 on either side keep size 1.
     */
    public Bitmap getRawImageThumb(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > 300 || width > 300) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= 300
                    && (halfWidth / inSampleSize) >= 300) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * getDocsFromTag must run before call_clear, because call_clear reloads the views and resets
     * their tags. Docs are rewritten with CD_ITEM from 1: the surviving thumbnails first, then the
     * new files. For example, two kept plus one new gives items 1, 2 and 3. Only docs shown in
     * thumbnails are kept. The local CD_ITEM hides the field.
     */
    private void LoadImagesFromCamera() {
        try{
            QT_FOTO=0;
            ArrayList<Atividade_Doc>  filesSelected = getDocsFromTag();
            call_clear();
            int CD_ITEM=0;
            for(int i = 0; i < filesSelected.size(); i++) {
                CD_ITEM++;
                Atividade_Doc fileSelected = (Atividade_Doc)filesSelected.get(i);
                //GRAVA DOC ON FILE+GRID
                GravaDoc(fileSelected.DC_FILE, CD_ITEM);
            }
            for (int i = 0; i < ARRAY_TAKEN.length; i++) {
                try{
                String selectedPath = ARRAY_TAKEN[i];
                // Null entries are skipped without using up an item number.
                if (selectedPath != null && selectedPath != "") {
                    CD_ITEM++;
                    //GRAVA DOC ON FILE+GRID
                    GravaDoc(selectedPath, CD_ITEM);
                }
                } catch (Exception e){}
            }
            // UpdateData already reloads the views; the explicit LoadBitMapsFromDocs after it
            // reloads them again.
            this.UpdateData();
            LoadBitMapsFromDocs(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);

        }catch(Exception ex)
        {
        }
    }

    /**
     * Collects the docs tagged on thumbnails 1 to 3, in that order, leaving out null tags and tags
     * whose DC_FILE is the empty literal. A failed cast on one view is ignored and the others are
     * still checked.
     */
    private ArrayList<Atividade_Doc> getDocsFromTag() {
        Atividade_Doc file;
        ArrayList filesSelected = new ArrayList();
        try{
            file = (Atividade_Doc)ivImage1.getTag();
            if (file != null){
                if(file.DC_FILE != ""){ filesSelected.add(file); }
            }
        }catch (Exception e){}
        try{
            file = (Atividade_Doc)ivImage2.getTag();
            if (file != null){
                if(file.DC_FILE != ""){ filesSelected.add(file); }
            }
        }catch (Exception e){}
        try{
            file = (Atividade_Doc)ivImage3.getTag();
            if (file != null){
                if(file.DC_FILE != ""){ filesSelected.add(file); }
            }
        }catch (Exception e){}
        return filesSelected;
    }

    /**
     * Fills the shared DOC with this fragment's keys, the given file and item number, and type
     * "F", then writes it. If the indicator's type is "F" it is also marked collected. Errors show
     * a dialog and are not rethrown.
     */
    private void GravaDoc(String DC_FILE, int CD_ITEM) {
        try {
            this.CD_ITEM = CD_ITEM;
            DOC.CD_EMPRESA = CD_EMPRESA;
            DOC.CD_ATIVIDADE = CD_ATIVIDADE;
            DOC.CD_CLASSE = CD_CLASSE;
            DOC.CD_ITEM = Integer.toString(this.CD_ITEM);
            DOC.CD_INDICADOR = CD_INDICADOR;
            DOC.DC_FILE = DC_FILE;
            DOC.ID_TIPO = "F";
            Atividade_Doc.updateAtividade_Doc(mContext, DOC); //UPDATE TABLE ATIVIDADE_DOC
            if(Atividade_Indicador.getAtividade_Indicador(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR).ID_TIPO.equals("F")) {
                StatusCode status = Atividade_Indicador.setColetado(mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
                if(status.CODE!=0){
                    Log.i("status",Integer.toString(status.CODE));
                    Log.i("MESSAGE",status.MESSAGE);
                    ShowAlertDialog.showAlertDialog(mContext, "Erro:", status.MESSAGE, false);
                }
            }

        } catch (Exception e){
            ShowAlertDialog.showAlertDialog(mContext, "Erro:", e.getMessage(), false);
        }
    }


    /**
     * Each source button starts its request first and then dismisses the bottom sheet; the close
     * icon only dismisses it.
     */
    public void openDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottom_menu_photo_source, null);
        BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme);
        dialog.setContentView(view);
        ImageView btnClose = view.findViewById(R.id.btnClose);
        Button btnCamera = view.findViewById(R.id.BTN_CAMERA);
        Button btnGallery = view.findViewById(R.id.BTN_GALERIA);
        btnClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        btnCamera.setOnClickListener(v -> {
            openCamera();
            dialog.dismiss();
        });
        btnGallery.setOnClickListener(v -> {
            openGallery();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The camera activity gets the target directory, the file prefix and the free slot count as a
     * string. With QT_FOTO = 3 the count is 0, so a toast is shown instead.
     */
    public void openCamera() {
        try{
            int TT_FOTO = QT_FOTO_LIMITE-QT_FOTO;
            if(TT_FOTO > 0) {
                Intent intent = new Intent(mContext, CameraActivity.class);
                String DestinationPath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
                String FotoPrefixo = Atividade_Doc.DefineFilePrefix(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
                intent.putExtra("PATH_DEST", DestinationPath);
                intent.putExtra("FOTO_PREFIXO", FotoPrefixo);
                intent.putExtra("QT_FOTO", Integer.toString(TT_FOTO));
                startActivityForResult(intent, CAMERA_REQUEST); //CAMERA REQUEST
            }
            else
            {
                Toast.makeText(mContext, "Quantidade máxima de fotos atingida.", Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e){
            ShowAlertDialog.showAlertDialog(mContext, "Erro:", e.getMessage(), false);
        }
    }

    /**
     * Uses the same slot check as openCamera, but one gallery pick adds only one file.
     */
    private void openGallery() {
        try{
            int TT_FOTO = QT_FOTO_LIMITE-QT_FOTO;
            if(TT_FOTO > 0) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_REQUEST); //GALLERY_REQUEST
            }
            else
            {
                Toast.makeText(mContext, "Quantidade máxima de fotos atingida.", Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e){
            ShowAlertDialog.showAlertDialog(mContext, "Erro:", e.getMessage(), false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST){
            // The camera returns the taken file names in the "ARRAY_TAKEN" extra, which
            // LoadImagesFromCamera then writes as docs.
            ARRAY_TAKEN = data.getExtras().getStringArray("ARRAY_TAKEN");
            LoadImagesFromCamera();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_REQUEST) {
            if(data == null) {
                Toast.makeText(mContext, "Foto da galeria não incluída.", Toast.LENGTH_SHORT).show();
                return;
            } else {
                try{
                    InputStream inputStream = mContext.getContentResolver().openInputStream(data.getData());

                    // get filename
                    String PREFIX = Atividade_Doc.DefineFilePrefix(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
                    // The name's item part is the free slot count before this add, for example
                    // QT_FOTO = 1 gives "2"; LoadImagesFromCamera later renumbers the doc's
                    // CD_ITEM.
                    String CD_ITEM = Integer.toString(QT_FOTO_LIMITE-QT_FOTO);
                    String TIMESTAMP = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    int RANDOM = Utility.getRandomNumber(100000, 999999);
                    // %07d pads to seven digits, so 123456 becomes "0123456". The full name is
                    // prefix + item + "_" + timestamp + "_" + number + ".jpg".
                    String FILENAME = String.format("%07d", RANDOM);
                    String mFilename = PREFIX + CD_ITEM +"_"+ TIMESTAMP +"_"+ FILENAME+".jpg";

                    //LIMIT DIR TO 1024PX
                    Bitmap original = BitmapFactory.decodeStream(inputStream);
                    // The decoded image is passed with a 1024 limit before it is saved as a file.
                    Bitmap resized = SystemUtils.getResizedBitmapIfNeed(original, 1024);

                    // A single entry replaces ARRAY_TAKEN so that the gallery path reuses the
                    // camera's save flow in LoadImagesFromCamera.
                    ARRAY_TAKEN = new String[1];
                    ARRAY_TAKEN[0] = mFilename;

                    //WRITE CAMERA TO DIR
                    SystemUtils.bitmapToFile(mContext, resized, mFilename);

                    LoadImagesFromCamera();
                } catch(Exception ex){
                    try{
                        // The stack trace is written to the database log through DBController; a
                        // failure while logging is ignored so that the toast still appears.
                        String strPrintStack = SystemUtils.getprintStackTrace(ex);
                        DBController controller = new DBController(mContext);
                        controller.newLog(DateUtil.getStrSysDate(), "frag_indicador_photo.onActivityResult", strPrintStack);
                    }catch (Exception e1){}
                    ex.printStackTrace();
                    Toast.makeText(mContext, "Foto da galeria não incluída.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
