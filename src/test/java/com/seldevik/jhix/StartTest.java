/*
 * Launches act_start under Robolectric and checks what the first launch leaves behind in two
 * states of the user.db database. On a fresh app, the launch must create the database file, set
 * VERSION_DB to the versionDB string resource and ID_TIPO_SCHEDULER to Setting.ONE_DAY_INTERVAL,
 * and put frag_start in fragment_container. With a database seeded at version 3.4, lacking the
 * FUTURE_CALL table and holding one user, the launch must raise it to 3.5, bring that table back,
 * start act_ativi_main and finish itself. Each test idles the main looper after setup so that
 * posted work has run before the asserts.
 */
package com.seldevik.jhix;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.fragment.frag_start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job A1: first launch creates the database and shows the login; an older VERSION_DB is migrated. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchCreatesDatabaseAndShowsLogin() {
        act_start activity = Robolectric.buildActivity(act_start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(context.getDatabasePath("user.db").exists());
        assertEquals(context.getString(R.string.versionDB), Setting.getItemByLabel(context, "VERSION_DB"));
        assertEquals(Integer.toString(Setting.ONE_DAY_INTERVAL), Setting.getItemByLabel(context, "ID_TIPO_SCHEDULER"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof frag_start);
    }

    @Test
    public void olderDatabaseVersionIsMigratedThenMainOpens() {
        DBController db = new DBController(context);
        // Default settings are written first, then VERSION_DB is lowered to 3.4 and FUTURE_CALL is
        // dropped. The launch therefore meets an older database, and the asserts below can tell it
        // apart from a migrated one.
        Setting.setDefault(context);
        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS FUTURE_CALL");
        Setting.updateByLabel(context, "VERSION_DB", "3.4");
        Usuario user = new Usuario();
        user.CD_EMPRESA = "1"; user.COD_USUARIO = "10"; user.EMAIL = "auditor@empresa.com"; user.STATUS_ATIVO = "A";
        db.newUsuario(user);

        // Runs each AsyncTask inline on the calling thread, so background work started by the
        // launch is done before the idle and the asserts; the first test does not set this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        act_start activity = Robolectric.buildActivity(act_start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3.5", Setting.getItemByLabel(context, "VERSION_DB"));
        Cursor c = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"FUTURE_CALL"});
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(act_ativi_main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
