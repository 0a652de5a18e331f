/*
 * Takes up to QT_FOTO photos in a row with the system camera and returns the names of the ones
 * kept. onCreate reads the extras and checks the camera permission. takePhoto names the next file
 * under PATH_DEST and opens the camera on a FileProvider URI for it. onActivityResult shrinks the
 * photo and records its name, then either asks for the next photo or calls finishTaken. mFilename
 * and ARRAY_TAKEN are saved across recreation, because the camera's result can arrive in a new
 * instance.
 */
package com.seldevik.jhix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.seldevik.jhix.utils.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Tira até QT_FOTO fotos pela câmera do sistema em PATH_DEST, com nomes iniciados por
 * FOTO_PREFIXO, e devolve os nomes no extra String[] "ARRAY_TAKEN".
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * One request code serves both the permission request and the camera capture, and
     * onActivityResult ignores any other code.
     */
    private static final int CAMERA_CAPTURE = 1;
    /**
     * mFilename is the name of the photo in progress; onActivityResult rebuilds the file from
     * PATH_DEST and this name, so it is kept in the saved state.
     */
    private String PATH_DEST, FOTO_PREFIXO, mFilename;
    private int QT_FOTO = 1;
    /**
     * Names of accepted photos in capture order; its size plus one numbers the next file.
     */
    private final ArrayList<String> ARRAY_TAKEN = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PATH_DEST = getIntent().getStringExtra("PATH_DEST");
        FOTO_PREFIXO = getIntent().getStringExtra("FOTO_PREFIXO");
        try {
            // QT_FOTO comes as a string extra; when it is missing or not a number, parseInt throws
            // and the count stays at 1. For example, "3" asks for three photos.
            QT_FOTO = Integer.parseInt(getIntent().getStringExtra("QT_FOTO"));
        } catch (Exception e) {
            QT_FOTO = 1;
        }
        if (savedInstanceState != null) {
            // -- recriada enquanto a camera estava aberta -- //
            mFilename = savedInstanceState.getString("mFilename");
            // Restored while the camera was open: the camera's result still arrives in
            // onActivityResult and continues the loop, so returning here keeps a second capture
            // from starting.
            ARRAY_TAKEN.addAll(savedInstanceState.getStringArrayList("ARRAY_TAKEN"));
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_CAPTURE);
        } else {
            takePhoto();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mFilename", mFilename);
        outState.putStringArrayList("ARRAY_TAKEN", ARRAY_TAKEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied permission, or an empty result from a cancelled request, ends with whatever was
        // taken; with no photos, that is RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            finishTaken();
        }
    }

    private void takePhoto() {
        // -- item, data e hora no nome, como as fotos da galeria -- //
        String TIMESTAMP = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // For example, with prefix P, the third photo is named "P3_<yyyyMMdd_HHmmss>.jpg".
        mFilename = FOTO_PREFIXO + (ARRAY_TAKEN.size() + 1) + "_" + TIMESTAMP + ".jpg";
        try {
            // getUriForFile throws when the path is not covered by the provider, which ends the
            // capture through finishTaken.
            Uri uri = FileProvider.getUriForFile(this, "com.seldevik.auditoriamovel.provider", new File(PATH_DEST, mFilename));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grant flags let the camera app write to the file behind the URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_CAPTURE);
        } catch (Exception e) {
            finishTaken();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA_CAPTURE) return;
        File file = new File(PATH_DEST, mFilename);
        // The file check covers a camera that reports OK without writing anything; that case, like
        // a cancel, ends the capture.
        if (resultCode == RESULT_OK && file.exists()) {
            //LIMIT DIR TO 1024PX
            Bitmap original = BitmapFactory.decodeFile(file.getAbsolutePath());
            // The decoded photo goes through SystemUtils with a 1024 limit and is written under
            // the same name; if decoding fails, the file is left as it is and its name is still
            // recorded.
            if (original != null) SystemUtils.bitmapToFile(this, SystemUtils.getResizedBitmapIfNeed(original, 1024), mFilename);
            ARRAY_TAKEN.add(mFilename);
            // For example, with QT_FOTO 3, the sizes after each photo are 1, 2 and 3, so there are
            // two more captures and then finishTaken.
            if (ARRAY_TAKEN.size() < QT_FOTO) {
                takePhoto();
                return;
            }
        }
        finishTaken();
    }

    private void finishTaken() {
        // At least one photo gives RESULT_OK with the names as a String[]; none gives
        // RESULT_CANCELED with no data.
        if (ARRAY_TAKEN.size() > 0) {
            Intent result = new Intent();
            result.putExtra("ARRAY_TAKEN", ARRAY_TAKEN.toArray(new String[0]));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
