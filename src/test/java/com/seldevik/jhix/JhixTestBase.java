package com.seldevik.jhix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.utils.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the job tests: a fresh app under Robolectric, pointed at the stand-in server through
 * SystemUtils' public statics, with AsyncTasks run in order on the calling thread. The process exit that
 * Utility.stopApp asks for is recorded instead of ending the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JhixTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected StandInServer server;
    protected static volatile int exits;

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start(0);
        SystemUtils.NAMESPACE = server.baseUrl();
        SystemUtils.SOAP_ACTION = server.baseUrl();
        SystemUtils.URL = server.baseUrl() + "xpto1806.asmx";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider caches each authority's folders statically; this test's app has folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        exits = 0;
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { exits++; throw new SecurityException("exit " + status); }
        });
    }

    @After
    public void stopStandIn() {
        System.setSecurityManager(null);
        screens.clear();
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(activity, intent).setup();
        screens.put(c.get(), c);
        idle();
        return c.get();
    }

    /** Screens started here, so that a test can turn the device. */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /** The screen as the system recreates it when the device turns, with its fragments and dialogs. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T rotate(T a) {
        ActivityController<T> c = (ActivityController<T>) screens.remove(a);
        c.recreate();
        idle();
        screens.put(c.get(), c);
        return c.get();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The next activity that {@code from} started, created as Android would from its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        idle();
    }

    /** A tap on a drawer item of the screen, as the user does after opening the drawer. */
    protected static void drawer(Activity a, int item) {
        NavigationView nav = a.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** First column of the first row of a query on the app's database, or null. */
    protected String sql(String query, String... args) {
        DBController db = new DBController(context);
        Cursor c = db.getReadableDatabase().rawQuery(query, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return v;
    }

    /** Message of the newest AlertDialog (ShowAlertDialog and the app's builders). */
    protected static String lastDialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", d);
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Logs in through frag_start as a user does; returns act_start with the login's outcome on screen. */
    protected act_start login(String email, String senha) {
        act_start a = start(act_start.class);
        type(a, R.id.txt_settings_label_email2, email);
        type(a, R.id.txt_settings_label_senha2, senha);
        click(a, R.id.btn_perfil);
        return a;
    }

    /** A full login of a seeded user up to the main screen: welcome panel, "Iniciar", act_start, main. */
    protected act_ativi_main loginToMain(String email, String senha) {
        act_start a = login(email, senha);
        click(a, R.id.BTN_INICIAR);
        act_start again = next(a, act_start.class);
        return next(again, act_ativi_main.class);
    }
}
