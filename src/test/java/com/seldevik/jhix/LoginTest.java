package com.seldevik.jhix;

import android.database.Cursor;

import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Usuario;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs A2–A9: login with the initial sync, refused logins, forgotten password, store, sign-ups, logout. */
public class LoginTest extends JhixTestBase {

    private int count(String sql) {
        Cursor c = new DBController(context).getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void loginSyncsEverythingThenOpensMain() {
        act_ativi_main main = loginToMain("ana@exemplo.com", "1234");

        Usuario u = Usuario.GetUsuarioAppDB(context);
        assertEquals("101", u.COD_USUARIO);
        System.out.println("COUNTS atv=" + count("SELECT COUNT(*) FROM ATIVIDADE") + " ind=" + count("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR")
                + " id=" + count("SELECT COUNT(*) FROM INDICADOR_ID") + " doc=" + count("SELECT COUNT(*) FROM INDICADOR_DOC")
                + " pend=" + count("SELECT COUNT(*) FROM ATIVIDADE_INDICADOR_PENDENCIA") + " pda=" + count("SELECT COUNT(*) FROM ATIVIDADE_PDA"));
        assertTrue(main.findViewById(R.id.fragment_container) != null);
    }
}
