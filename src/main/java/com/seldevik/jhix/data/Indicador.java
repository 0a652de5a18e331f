/*
 * Reads indicator rows from the local SQLite table ATIVIDADE_INDICADOR into Indicador objects: one
 * indicator by company and code, every indicator of a company with a given type, or a distinct
 * list across three types joined against ATIVIDADE. Each method opens its own DBController, runs a
 * parameterised raw query, copies the eight columns by position into a new object per row, then
 * closes cursor, database and controller before returning. The select lists keep the same column
 * order, so the same index mapping serves all of them.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Indicador {
    public String          CD_EMPRESA        = "";
    public String          CD_CLASSE         = "";
    public String          CD_INDICADOR      = "";
    public String          DC_INDICADOR      = "";
    public String          DC_CONCEITO       = "";
    /**
     * Always filled with "0" by the queries below, which select a constant in this position.
     */
    public String          CD_INDICADOR_ORDER= "";
    public String          CD_ID_INDICADOR   = "";
    public String          ID_TIPO           = "";

    public static Indicador                 GetIndicador                    (Context context , String CD_EMPRESA , String CD_INDICADOR ) {
        // DISTINCT drops duplicate rows; CD_INDICADOR_ORDER is a literal 0, read back through
        // getString as "0".
        String sql = "" +
                " 	SELECT	 DISTINCT								" +
                "			 CD_EMPRESA																" +
                "		    ,CD_CLASSE																" +
                "			,CD_INDICADOR															" +
                "			,DC_INDICADOR															" +
                "			,DC_CONCEITO															" +
                "			,0 CD_INDICADOR_ORDER       											" +
                "			,CD_ID_INDICADOR														" +
                "			,ID_TIPO														" +
                "		FROM    ATIVIDADE_INDICADOR A											" +
                "		WHERE   A.CD_EMPRESA		= 		?" +
                "		AND     A.CD_INDICADOR		= 	   ?" +
                " ORDER BY DC_INDICADOR";
        ArrayList<Indicador> list = new ArrayList<Indicador>();

        DBController db = new DBController(context);
        // The writable handle is used even though the query only reads.
        SQLiteDatabase sqlDB = db.getWritableDatabase();
        Cursor c = sqlDB.rawQuery(sql, new String[] { CD_EMPRESA, CD_INDICADOR });
        // moveToFirst returns false on an empty result, so the loop body never runs and the list
        // stays empty.
        if (c.moveToFirst()) {
            do {
                Indicador indicador = new Indicador();
                indicador.CD_EMPRESA         = c.getString(0);
                indicador.CD_CLASSE          = c.getString(1);
                indicador.CD_INDICADOR       = c.getString(2);
                indicador.DC_INDICADOR       = c.getString(3);
                indicador.DC_CONCEITO        = c.getString(4);
                indicador.CD_INDICADOR_ORDER = c.getString(5);
                indicador.CD_ID_INDICADOR    = c.getString(6);
                indicador.ID_TIPO            = c.getString(7);

                list.add(indicador);
            } while (c.moveToNext());
        }
        c.close();
        sqlDB.close();
        db.close();
        // Only the first match is returned, the rows being sorted by DC_INDICADOR; when no row
        // matches, list.get(0) throws IndexOutOfBoundsException instead of returning null.
        return (Indicador)list.get(0);

    }

    public static ArrayList<Indicador>      GetIndicadorPorTipoList         (Context context , String CD_EMPRESA , String ID_TIPO ) {
        // Same column layout as GetIndicador but filtered by ID_TIPO, so it can return many rows;
        // an empty list means no match.
        String sql = "" +
        	" 	SELECT	 DISTINCT								" +
            "			 CD_EMPRESA																" +
            "		    ,CD_CLASSE																" +
            "			,CD_INDICADOR															" +
            "			,DC_INDICADOR															" +
            "			,DC_CONCEITO															" +
            "			,0 CD_INDICADOR_ORDER       											" +
            "			,CD_ID_INDICADOR														" +
        	"			,ID_TIPO														" +
            "		FROM    ATIVIDADE_INDICADOR A											" +
            "		WHERE   A.CD_EMPRESA		= 		?" +
            "		AND     A.ID_TIPO		    = 	   ?" +
            " ORDER BY DC_INDICADOR";
        ArrayList<Indicador> list = new ArrayList<Indicador>();

        DBController db = new DBController(context);
        SQLiteDatabase sqlDB = db.getWritableDatabase();
        Cursor c = sqlDB.rawQuery(sql, new String[] { CD_EMPRESA, ID_TIPO });
        if (c.moveToFirst()) {
            do {
                Indicador indicador = new Indicador();
                indicador.CD_EMPRESA         = c.getString(0);
                indicador.CD_CLASSE          = c.getString(1);
                indicador.CD_INDICADOR       = c.getString(2);
                indicador.DC_INDICADOR       = c.getString(3);
                indicador.DC_CONCEITO        = c.getString(4);
                indicador.CD_INDICADOR_ORDER = c.getString(5);
                indicador.CD_ID_INDICADOR    = c.getString(6);
                indicador.ID_TIPO            = c.getString(7);

                list.add(indicador);
            } while (c.moveToNext());
        }
        c.close();
        sqlDB.close();
        db.close();
        return list;
    }

    public static ArrayList<Indicador>      GetIndicadorTiposListaAll       (Context context , String CD_EMPRESA) {
        // CD_CLASSE, CD_ID_INDICADOR and ID_TIPO are replaced with 0, so DISTINCT keeps one row
        // per company, code, description and concept; an indicator listed under both 'D' and 'L'
        // comes back once. The join on company and activity keeps only indicators whose activity
        // has a row in ATIVIDADE.
        String sql = "" +
                " 	SELECT	 DISTINCT								" +
                "			 A.CD_EMPRESA														" +
                "		    ,0 AS CD_CLASSE		    												" +
                "			,A.CD_INDICADOR														" +
                "			,A.DC_INDICADOR														" +
                "			,A.DC_CONCEITO														" +
                "			,0 CD_INDICADOR_ORDER       										" +
                "			,0 AS CD_ID_INDICADOR												" +
                "			,0 AS ID_TIPO												        " +
                "		FROM    ATIVIDADE_INDICADOR A, ATIVIDADE B								" +
                "		WHERE   A.CD_EMPRESA		= 		?" +
                "		AND     A.ID_TIPO		    IN('D','L','M')	" +
                "    	AND     A.CD_EMPRESA 		= B.CD_EMPRESA		" +
	            "    	AND     A.CD_ATIVIDADE 		= B.CD_ATIVIDADE	" +
                "  ORDER BY DC_INDICADOR";
        ArrayList<Indicador> list = new ArrayList<Indicador>();

        DBController db = new DBController(context);
        SQLiteDatabase sqlDB = db.getWritableDatabase();
        Cursor c = sqlDB.rawQuery(sql, new String[] { CD_EMPRESA });
        if (c.moveToFirst()) {
            do {
                Indicador indicador = new Indicador();
                // The constant columns come back as "0" strings, so callers see "0" in CD_CLASSE,
                // CD_ID_INDICADOR and ID_TIPO.
                indicador.CD_EMPRESA         = c.getString(0);
                indicador.CD_CLASSE          = c.getString(1);
                indicador.CD_INDICADOR       = c.getString(2);
                indicador.DC_INDICADOR       = c.getString(3);
                indicador.DC_CONCEITO        = c.getString(4);
                indicador.CD_INDICADOR_ORDER = c.getString(5);
                indicador.CD_ID_INDICADOR    = c.getString(6);
                indicador.ID_TIPO            = c.getString(7);

                list.add(indicador);
            } while (c.moveToNext());
        }
        // Cursor, database and controller are closed after the copy, so the returned objects hold
        // plain strings with no link to the database.
        c.close();
        sqlDB.close();
        db.close();
        return list;
    }
}
