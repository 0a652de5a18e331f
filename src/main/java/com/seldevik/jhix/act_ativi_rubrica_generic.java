/*
 * Captures a finger-drawn signature and stores it as a document of the activity. onCreate reads
 * the keys from the extras, filling defaults for any that are missing, and places an
 * AssinaturaView in the layout. Save rejects an empty pad, writes the pad to a PNG in the app's
 * external Pictures folder, deletes the file named by DC_FILE, updates the Atividade_Doc record
 * and, in the indicator process, marks the indicator as collected. The activity closes with
 * RESULT_OK only after all of these steps.
 */
package com.seldevik.jhix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.drawerItems.Button_bounce;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Captura uma assinatura (rubrica) em PNG e grava seu ATIVIDADE_DOC tipo "R". Sem CD_CLASSE e
 * CD_INDICADOR (act_ativi_rubrica) é a assinatura da Atividade: classe "0", indicador "0", item "1".
 */
public class act_ativi_rubrica_generic extends AppCompatActivity {

    /**
     * Read once in onCreate. The defaults make an activity started with only CD_EMPRESA and
     * CD_ATIVIDADE save the activity-level signature.
     */
    String PROCESSO, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_ITEM, CD_INDICADOR, DC_FILE, ID_TIPO;
    AssinaturaView pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ativi_rubrica);
        setTitle("Assinatura");

        // -- recuperar o Extra -- //
        PROCESSO     = getExtra("PROCESSO", "ATIVIDADE_ASSINATURA");
        CD_EMPRESA   = getExtra("CD_EMPRESA", "0");
        CD_ATIVIDADE = getExtra("CD_ATIVIDADE", "0");
        CD_CLASSE    = getExtra("CD_CLASSE", "0");
        CD_ITEM      = getExtra("CD_ITEM", "1");
        CD_INDICADOR = getExtra("CD_INDICADOR", "0");
        // An empty DC_FILE means there is no earlier file to delete when saving.
        DC_FILE      = getExtra("DC_FILE", "");
        ID_TIPO      = getExtra("ID_TIPO", "R");

        // The pad is created in code and takes its size from FL_ASSINATURA, and getBitmap draws at
        // that size.
        pad = new AssinaturaView(this);
        ((FrameLayout) findViewById(R.id.FL_ASSINATURA)).addView(pad);

        Button BTN_LIMPAR = findViewById(R.id.BTN_LIMPAR);
        Button BTN_SALVAR = findViewById(R.id.BTN_SALVAR);
        BTN_LIMPAR.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            pad.limpar();
        });
        BTN_SALVAR.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            salvar();
        });
    }

    /**
     * Only a missing extra takes the default; an extra that is present but empty is kept as "".
     */
    private String getExtra(String name, String padrao) {
        String value = getIntent().getStringExtra(name);
        return (value == null) ? padrao : value;
    }

    private void salvar() {
        // vazio is cleared only by a move, so a tap with no drag still counts as an empty pad.
        if (pad.vazio) {
            Toast.makeText(this, "Assine no quadro antes de salvar.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The name comes only from the keys, so saving the same keys again writes to the same
        // file.
        String mFilename = Atividade_Doc.DefineFileName(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, CD_ITEM) + ".png";
        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), mFilename);
            FileOutputStream fos = new FileOutputStream(file);
            pad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            // On a write failure, the activity stays open and the database is left unchanged, so
            // the user can try again.
            Toast.makeText(this, "Assinatura não gravada: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // -- a assinatura anterior deste doc e substituida -- //
        if (DC_FILE.length() > 0) Atividade_Doc.DeleteFileForName(this, DC_FILE);
        // The record is written only after the PNG was written without error.
        Atividade_Doc.updateAtividade_Doc(this, new Atividade_Doc(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_ITEM, CD_INDICADOR, mFilename, ID_TIPO));
        if (PROCESSO.equals("ATIVIDADE_INDICADOR_ASSINATURA")) {
            // Only the indicator process marks the indicator as collected; the default
            // activity-level process does not.
            Atividade_Indicador.setColetado(this, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Quadro de assinatura: desenha o caminho do dedo.
     */
    static class AssinaturaView extends View {
        /**
         * One path holds every stroke until limpar resets it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean vazio = true;

        AssinaturaView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each touch-down starts a new subpath with moveTo, so separate strokes are
                    // not joined by a line.
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    vazio = false;
                    break;
                default:
                    // Other actions, such as up and cancel, are consumed without a redraw;
                    // returning true on down is what keeps the move events coming.
                    return true;
            }
            invalidate();
            return true;
        }

        void limpar() {
            path.reset();
            vazio = true;
            invalidate();
        }

        Bitmap getBitmap() {
            // createBitmap throws on a zero size, so before layout a 1x1 image is made instead.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bitmap starts transparent and the view's background is not part of it, so white
            // is filled in first.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
