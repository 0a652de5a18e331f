/*
 * Displays one image in a zoomable PhotoView, given its file name in the DC_FILE extra. With TYPE
 * "2", the local GetBitmap decodes the file from the app's external Pictures directory; any other
 * or missing TYPE uses Atividade_Doc.GetBitmap. A rotate button turns the image in 90-degree
 * steps, and a finish button goes back.
 */
package com.seldevik.jhix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.photoview.PhotoView;

import java.util.Objects;

public class act_ativi_galery_to extends AppCompatActivity {
    String TYPE = "0";
    String DC_FILE = "";
    PhotoView iv_photo;
    ImageView BTN_FINISH;
    ImageView BTN_ROTATE;
    Context mContext;
    /**
     * Current rotation in degrees, stepped by SetRotationMain through 0, 90, 180, 270 and back to
     * 0.
     */
    private int ivImageMainRotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DC_FILE = getIntent().getStringExtra("DC_FILE");
        } catch (Exception e) {
            DC_FILE = "0";
        }
        try {
            TYPE = getIntent().getStringExtra("TYPE");
        } catch (Exception e) {
            TYPE = "0";
        }
        // A missing TYPE extra arrives as null rather than throwing, so it is mapped to "0" before
        // the equals check below.
        if (TYPE == null) { TYPE = "0"; }

        mContext = getApplicationContext();
        setContentView(R.layout.act_ativi_galery_to);
        iv_photo = (PhotoView) findViewById(R.id.iv_photo);
        BTN_FINISH = (ImageView) findViewById(R.id.BTN_FINISH);
        BTN_ROTATE = (ImageView) findViewById(R.id.BTN_ROTATE);
        if (TYPE.equals("2")) {
            iv_photo.setImageBitmap(GetBitmap(mContext, DC_FILE));
        } else {
            iv_photo.setImageBitmap(Atividade_Doc.GetBitmap(mContext, DC_FILE));
        }

        BTN_FINISH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        BTN_ROTATE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetRotationMain();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Gives the photo view a white background before the back transition runs.
        iv_photo.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        super.onBackPressed();
    }

    /**
     * Decodes the whole image, not just its bounds, from the external Pictures directory joined
     * with "/" and FileName. Throws NullPointerException when that directory is unavailable, and
     * decodeFile returns null when the file cannot be decoded.
     */
    private static Bitmap GetBitmap(Context Ctx, String FileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap resizedBitmap = BitmapFactory.decodeFile(Objects.requireNonNull(Ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).toString() + "/" + FileName, options);

        return resizedBitmap;
    }

    private void SetRotationMain() {
        try {
            // Example: from 270 the counter becomes 360, setRotation(360) looks the same as 0, and
            // the check below resets the counter to 0, so the next tap gives 90.
            ivImageMainRotation = ivImageMainRotation + 90;
            // Both branches set the same MATCH_PARENT layout params, so the view fills its
            // ConstraintLayout parent at every angle.
            if (ivImageMainRotation == 90 || ivImageMainRotation == 270) {
                float density = mContext.getResources().getDisplayMetrics().density;
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

                iv_photo.setLayoutParams(layoutParams);
            } else {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                iv_photo.setLayoutParams(layoutParams);
            }

            iv_photo.setRotation(ivImageMainRotation);
            // wrap back after a full turn
            if (ivImageMainRotation > 270) {
                ivImageMainRotation = 0;
            }
        } catch (Exception e) {}
    }
}
