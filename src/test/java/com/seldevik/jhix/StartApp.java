package com.seldevik.jhix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.seldevik.jhix.utils.SystemUtils;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: does the host's part and no more. Starts the stand-in server (stubs/standin) on
 * 127.0.0.1 and points the app's SystemUtils.NAMESPACE / URL / SOAP_ACTION at it, then launches the
 * manifest's MAIN/LAUNCHER activity inside Robolectric as Android would and saves a PNG of the screen it
 * shows as target/start.png. With -Demail=... -Dsenha=... it types them into the login and presses
 * "Entrar" as a user would, and saves the screen that follows as target/login.png.
 * Run with: mvn -q test -Dtest=StartApp [-Demail=ana@exemplo.com -Dsenha=1234]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        SystemUtils.NAMESPACE = server.baseUrl();
        SystemUtils.SOAP_ACTION = server.baseUrl();
        SystemUtils.URL = server.baseUrl() + "xpto1806.asmx";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(context, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        savePng(activity.getWindow().getDecorView(), new File("target/start.png"));
        System.out.println("Started " + info.activityInfo.name + " against " + server.baseUrl() + "; screen saved to target/start.png");
        String email = System.getProperty("email");
        if (email != null) {
            ((EditText) activity.findViewById(R.id.txt_settings_label_email2)).setText(email);
            ((EditText) activity.findViewById(R.id.txt_settings_label_senha2)).setText(System.getProperty("senha", ""));
            activity.findViewById(R.id.btn_perfil).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            savePng(activity.getWindow().getDecorView(), new File("target/login.png"));
            System.out.println("Logged in as " + email + "; screen saved to target/login.png");
        }
        server.stop();
    }

    static void savePng(View view, File file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
