/*
 * Reads dashboard totals from the local SQLite database and turns each result row into a
 * DMAggregated_value_3D, whose fields are also the JSON shape that toList parses with Gson.
 * GetAggregated_Value3DList copies the incoming DTParamDash and turns the copy's months into
 * zero-padded date bounds. It then picks one of three SQL texts by TYPE, runs it and maps each row
 * into a new object by column position. The column order of each query, the cursor indexes and the
 * field order must agree so that each value lands in its own field.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Each instance is one chart row: a label with either a single VALUE or three counts (ALTO, MEDIO,
 * BAIXO), each count with colour and highlight slots. Every field is text, so numeric results are
 * held as their string form, such as "7".
 */
public class DMAggregated_value_3D {

    /**
     * The shown queries fill ID, NM_ANO and NM_MES with 0 and COLOR and HIGHLIGHT with empty text.
     * TYPE is empty for the two audit queries and "EIND_DOMINIO_DATA" for the indicator query,
     * which is also the only one that puts a sum in VALUE.
     */
    public String CD_EMPRESA;
    public String ID;
    public String NM_ANO;
    public String NM_MES;
    public String TYPE;
    public String LABEL;
    public String VALUE;
    public String COLOR;
    public String HIGHLIGHT;

    /**
     * The two audit queries fill the three counts, and the indicator query sets them to 0. The
     * paired _COLOR and _HIGHLIGHT fields come back as empty text from every shown query.
     */
    public String ALTO;
    public String MEDIO;
    public String BAIXO;
    public String ALTO_COLOR;
    public String MEDIO_COLOR;
    public String BAIXO_COLOR;
    public String ALTO_HIGHLIGHT;
    public String MEDIO_HIGHLIGHT;
    public String BAIXO_HIGHLIGHT;

    /**
     * Used by the cursor loop below, which creates an empty object and then assigns each field
     * from its column.
     */
    public DMAggregated_value_3D() {
    }

    /**
     * Takes the values in the same order as the fields and the query columns, so a call written
     * against a column list lines up argument by argument.
     */
    public DMAggregated_value_3D(String CD_EMPRESA, String ID, String NM_ANO, String NM_MES, String TYPE, String LABEL, String VALUE, String COLOR, String HIGHLIGHT, String ALTO, String MEDIO, String BAIXO, String ALTO_COLOR, String MEDIO_COLOR, String BAIXO_COLOR, String ALTO_HIGHLIGHT, String MEDIO_HIGHLIGHT, String BAIXO_HIGHLIGHT) {
        this.CD_EMPRESA = CD_EMPRESA;
        this.ID = ID;
        this.NM_ANO = NM_ANO;
        this.NM_MES = NM_MES;
        this.TYPE = TYPE;
        this.LABEL = LABEL;
        this.VALUE = VALUE;
        this.COLOR = COLOR;
        this.HIGHLIGHT = HIGHLIGHT;
        this.ALTO = ALTO;
        this.MEDIO = MEDIO;
        this.BAIXO = BAIXO;
        this.ALTO_COLOR = ALTO_COLOR;
        this.MEDIO_COLOR = MEDIO_COLOR;
        this.BAIXO_COLOR = BAIXO_COLOR;
        this.ALTO_HIGHLIGHT = ALTO_HIGHLIGHT;
        this.MEDIO_HIGHLIGHT = MEDIO_HIGHLIGHT;
        this.BAIXO_HIGHLIGHT = BAIXO_HIGHLIGHT;
    }

    /**
     * Parses a JSON array into an array of objects. Gson matches keys to the upper-case field
     * names exactly, so a lower-case key such as "label" leaves LABEL null. A new Gson is built on
     * each call.
     */
    public static DMAggregated_value_3D[] toList(String json_list) {
        Gson gson = new Gson();
        DMAggregated_value_3D[] arrayList = gson.fromJson(json_list, DMAggregated_value_3D[].class);
        return arrayList;
    }

    /**
     * Builds the list for one chart. The query is chosen by pParam.TYPE, and the result is an
     * ArrayList in query order, empty when no row matches. pParam itself is only read: every
     * change to months and dates is made on the copy pParam2, so the caller's object keeps its
     * original values.
     */
    public static ArrayList<DMAggregated_value_3D> GetAggregated_Value3DList(Context pContext, DTParamDash pParam) {

        //Se concatena o separador '-' não pode ser incrementado
        //Concatenar o mês, após sua incrementação:

        DTParamDash pParam2 = new DTParamDash(
                pParam.CD_EMPRESA
                , pParam.NM_ANO_INI
                , pParam.NM_MES_INI
                , pParam.NM_ANO_FIM
                , pParam.NM_MES_FIM
                , pParam.DT_INICIAL
                , pParam.DT_FINAL
                , pParam.TYPE
                , pParam.DC_DIMEN_1
                , pParam.DC_DIMEN_2
                , pParam.DC_DIMEN_3
                , pParam.DC_DIMEN_4
                , pParam.DC_DIMEN_5
                , pParam.DC_DIMEN_6
        );

        // Moves the end month one past the requested one, because DT_FINAL below is an upper bound
        // that has to sit after every day of the last requested month. Example: NM_MES_FIM "5"
        // becomes "6". NM_MES_FIM must parse as an integer, otherwise a NumberFormatException is
        // thrown here.
        pParam2.NM_MES_FIM = String.valueOf(Integer.parseInt(pParam2.NM_MES_FIM) + 1);
        // Rolls over into the next year: a NM_MES_FIM of "12" becomes 13 here, so NM_ANO_FIM goes
        // up by one and the month is reset to "01", which is already padded.
        if (Integer.parseInt(pParam2.NM_MES_FIM) > 12) {
            pParam2.NM_ANO_FIM = String.valueOf(Integer.parseInt(pParam2.NM_ANO_FIM) + 1);
            pParam2.NM_MES_FIM = "01";
        }

        // Pads single-digit months so the date text always has a two-digit month, e.g. "3" becomes
        // "03". Values that are already two characters, such as "10", are kept as they are.
        if (pParam2.NM_MES_INI.length() == 1)
            pParam2.NM_MES_INI = "0" + pParam2.NM_MES_INI;

        // Applies the same padding to the end month after the increment, so "6" becomes "06",
        // while the "01" from the year rollover is left unchanged.
        if (pParam2.NM_MES_FIM.length() == 1)
            pParam2.NM_MES_FIM = "0" + pParam2.NM_MES_FIM;

        // Both bounds use day "00", which sorts below every real day. DT_INCLUSAO is compared as
        // text, with the year in characters 1-4 and the month in 6-7, as the first query's substr
        // calls read it. Example: start month 3 and end month 5 (now 6) give DT_INICIAL Y-03-00
        // and DT_FINAL Y-06-00. Rows from the 1st of month 3 through the last day of month 5 pass,
        // and no row from month 6 does.
        pParam2.DT_INICIAL = pParam2.NM_ANO_INI + "-" + pParam2.NM_MES_INI + "-00";
        pParam2.DT_FINAL = pParam2.NM_ANO_FIM + "-" + pParam2.NM_MES_FIM + "-00";

        // Stays empty when TYPE matches none of the three names below, and that empty text is what
        // rawQuery then receives.
        String sql = "";
        // Counts ATIVIDADE rows per audited name within the chosen months. This branch reads the
        // unmodified pParam and compares whole months as integers. substr joins the year and month
        // of DT_INCLUSAO, so year Y, month 04 becomes Y*100+4. SQLite evaluates the bounds
        // NM_ANO_INI * 100 + NM_MES_INI and NM_ANO_FIM * 100 + NM_MES_FIM, and both ends are
        // inclusive, so no month increment is needed here.
        if ("EATV_AUDITOR_DATA".equals(pParam.TYPE)) {
            // ALTO counts rows whose DT_REJEICAO Julian day is not 1721425, BAIXO counts rows
            // whose DT_EXECUCAO Julian day is not 1721425, and MEDIO counts rows where both equal
            // it. The counts overlap: a row with both dates off that number adds to both ALTO and
            // BAIXO. A NULL date makes its comparison NULL, so that row falls to ELSE 0.
            // CD_EMPRESA and the month values are placed unquoted into the SQL, so they must be
            // numeric text.
            sql = "    SELECT                                                                                                                                                                               A.CD_EMPRESA                                                                                                                                                             ,0 AS ID                                                                                                                                                                 ,0 AS NM_ANO                                                                                                                                                             ,0 AS NM_MES                                                                                                                                                             ,'' AS TYPE                                                                                                                                                              , A.DC_NOME_AUDITADA\tAS LABEL                                                                                                                                          ,'' AS VALUE                                                                                                                                                             ,'' AS COLOR                                                                                                                                                             ,'' AS HIGHLIGHT                                                                                                                                                         ,SUM(CASE WHEN CAST(JulianDay(A.DT_REJEICAO) AS INTEGER) <> 1721425 THEN 1 ELSE 0 END)\t\tAS ALTO                                                                       ,SUM(CASE WHEN CAST(JulianDay(A.DT_REJEICAO) AS INTEGER) = 1721425 AND CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER) = 1721425 THEN 1 ELSE 0 END)\tAS MEDIO                  ,SUM(CASE WHEN CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER) <> 1721425 THEN 1 ELSE 0 END)\tAS BAIXO                                                              ,'' AS ALTO_COLOR                                                                                                                                                        ,'' AS MEDIO_COLOR                                                                                                                                                       ,'' AS BAIXO_COLOR                                                                                                                                                       ,'' AS ALTO_HIGHLIGHT                                                                                                                                                    ,'' AS MEDIO_HIGHLIGHT                                                                                                                                                   ,'' AS BAIXO_HIGHLIGHT                                                                                                                                       FROM        ATIVIDADE A                                                                                                                                                  WHERE       A.CD_EMPRESA\t\t\t                     =                                                                                                            " + pParam.CD_EMPRESA + "    AND         cast(substr(A.DT_INCLUSAO,1,4) || substr(A.DT_INCLUSAO,6,2) AS INTEGER) >=                                                                                " + pParam.NM_ANO_INI + " * 100 + " + pParam.NM_MES_INI + "    AND         cast(substr(A.DT_INCLUSAO,1,4) || substr(A.DT_INCLUSAO,6,2) AS INTEGER) <=                                                                                " + pParam.NM_ANO_FIM + " * 100 + " + pParam.NM_MES_FIM + "    GROUP BY                                                                                                                                                                          A.CD_EMPRESA                                                                                                                                                            ,A.DC_NOME_AUDITADA                                                                                                                                          ";
        } else if ("EATV_AUDITADA_DATA".equals(pParam.TYPE)) {
            // Returns the same columns as the branch above, but limits DT_INCLUSAO by the padded
            // text bounds DT_INICIAL and DT_FINAL built earlier rather than by yyyymm integers.
            // Both audit branches label their rows by DC_NOME_AUDITADA.
            sql = "    SELECT                                                                                                                                                                               A.CD_EMPRESA                                                                                                                                                             ,0 AS ID                                                                                                                                                                 ,0 AS NM_ANO                                                                                                                                                             ,0 AS NM_MES                                                                                                                                                             ,'' AS TYPE                                                                                                                                                              , A.DC_NOME_AUDITADA\tAS LABEL                                                                                                                                          ,'' AS VALUE                                                                                                                                                             ,'' AS COLOR                                                                                                                                                             ,'' AS HIGHLIGHT                                                                                                                                                         ,SUM(CASE WHEN CAST(JulianDay(A.DT_REJEICAO) AS INTEGER) <> 1721425 THEN 1 ELSE 0 END)\t\tAS ALTO                                                                       ,SUM(CASE WHEN CAST(JulianDay(A.DT_REJEICAO) AS INTEGER) = 1721425 AND CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER) = 1721425 THEN 1 ELSE 0 END)\tAS MEDIO                  ,SUM(CASE WHEN CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER) <> 1721425 THEN 1 ELSE 0 END)\tAS BAIXO                                                                          ,'' AS ALTO_COLOR                                                                                                                                                        ,'' AS MEDIO_COLOR                                                                                                                                                       ,'' AS BAIXO_COLOR                                                                                                                                                       ,'' AS ALTO_HIGHLIGHT                                                                                                                                                    ,'' AS MEDIO_HIGHLIGHT                                                                                                                                                   ,'' AS BAIXO_HIGHLIGHT                                                                                                                                       FROM        ATIVIDADE A                                                                                                                                                  WHERE       A.CD_EMPRESA\t\t\t                     =                                                                                                            " + pParam2.CD_EMPRESA + "                    AND     A.DT_INCLUSAO\t\t\t>=                                                                                                                   '" + pParam2.DT_INICIAL + "'                    AND     A.DT_INCLUSAO\t\t\t<=                                                                                                                   '" + pParam2.DT_FINAL + "'    GROUP BY                                                                                                                                                                          A.CD_EMPRESA                                                                                                                                                            ,A.DC_NOME_AUDITADA                                                                                                                                          ";
        } else if ("EIND_DOMINIO_DATA".equals(pParam.TYPE)) {
            // For indicator DC_DIMEN_1, counts per CD_ID_INDICADOR and DC_ID_INDICADOR pair the
            // activities within the date range that meet three conditions: the activity has
            // ID_STATUS 3, its indicator entry has ID_STATUS 'C', and the type is D, L or M. The
            // second SELECT of the union adds a row with count 0 for every pair of that indicator,
            // with no date or status filter, so pairs with no match still appear. The outer SUM
            // merges these, e.g. 4 + 0 gives VALUE "4". Rows are sorted by VALUE descending, then
            // by name.
            sql = "SELECT                                                                          \t 0 AS CD_EMPRESA                                                             \t,0 ID                                                                        \t,0 AS NM_ANO                                                                 \t,0 AS NM_MES                                                                 \t,'EIND_DOMINIO_DATA' AS TYPE                                                 \t,X.DC_ID_INDICADOR AS LABEL                                                  \t,SUM(X.QT_DOMINIO) AS VALUE                                                  \t,'' AS COLOR                                                                 \t,'' AS HIGHLIGHT                                                             \t,0 AS ALTO ,0 AS MEDIO ,0 AS BAIXO ,'' AS ALTO_COLOR ,'' AS MEDIO_COLOR ,'' AS BAIXO_COLOR ,'' AS ALTO_HIGHLIGHT ,'' AS MEDIO_HIGHLIGHT ,'' AS BAIXO_HIGHLIGHT FROM (\t                                                                         \t SELECT                                                                      \t\t\t\t D.CD_ID_INDICADOR                                               \t\t\t\t,D.DC_ID_INDICADOR                                                              \t\t\t\t,COUNT(*)          AS QT_DOMINIO                                                \t\tFROM\tATIVIDADE A, ATIVIDADE_INDICADOR B, INDICADOR_ID C, ATIVIDADE_INDICADOR_ID D    \t\tWHERE\tA.CD_EMPRESA\t\t\t= B.CD_EMPRESA                                          \t\tAND\t\tA.CD_ATIVIDADE\t\t\t= B.CD_ATIVIDADE                                        \t\tAND\t\tB.CD_EMPRESA\t\t\t= C.CD_EMPRESA                                          \t\tAND\t\tB.CD_ID_INDICADOR\t\t= C.CD_ID_INDICADOR                                     \t\tAND     C.CD_ID_INDICADOR_ITEM\t= D.CD_ID_INDICADOR_ITEM                                \t\tAND\t\tB.ID_TIPO\t\t\t\tIN('D','L','M')                                         \t\tAND     A.ID_STATUS\t\t\t\t= 3                                                    \t\tAND     B.ID_STATUS\t\t\t\t= 'C'                                                   \t\tAND\t\tA.CD_EMPRESA\t\t\t=                                                       " + pParam2.CD_EMPRESA + "\t\tAND\t\tB.CD_INDICADOR          =                                                       " + pParam2.DC_DIMEN_1 + "\t\tAND\t\tA.DT_INCLUSAO \t\t   >=                                                       '" + pParam2.DT_INICIAL + "'\t\tAND\t\tA.DT_INCLUSAO \t\t   <=                                                       '" + pParam2.DT_FINAL + "'\t\tAND     B.CD_EMPRESA  \t\t\t= D.CD_EMPRESA                                          \t\tAND     B.CD_ATIVIDADE \t\t\t= D.CD_ATIVIDADE                                        \t\tAND     B.CD_CLASSE\t\t\t\t= D.CD_CLASSE\t                                        \t\tAND     B.CD_INDICADOR\t\t\t= D.CD_INDICADOR                                        \t\tGROUP BY                                                                                \t\t\t\t   D.CD_ID_INDICADOR, C.DC_ID_INDICADOR                                         \t\tunion                                                                                   \t\tSELECT\tC.CD_ID_INDICADOR                                                               \t\t\t   ,C.DC_ID_INDICADOR                                                               \t\t\t   ,0  AS QT_DOMINIO\t\t                                                        \t\tFROM\tATIVIDADE_INDICADOR A, INDICADOR_ID C                                           \t\tWHERE\tA.CD_EMPRESA\t\t\t= C.CD_EMPRESA                                          \t\tAND\t\tA.CD_ID_INDICADOR\t\t= C.CD_ID_INDICADOR                                     \t\tAND\t\tA.ID_TIPO\t\t\t\tIN('D','L','M')                                         \t\tAND     A.CD_EMPRESA\t\t\t=                                                       " + pParam2.CD_EMPRESA + "\t\tAND\t\tA.CD_INDICADOR      \t=                                                       " + pParam2.DC_DIMEN_1 + "\t\tAND\t\tA.CD_EMPRESA  \t\t\t= C.CD_EMPRESA                                          ) X\t                                                                                        GROUP BY                                                                                       \t X.CD_ID_INDICADOR                                                                          \t,X.DC_ID_INDICADOR                                                                          ORDER BY VALUE\tDESC, DC_ID_INDICADOR ASC                                                       ";
        }

        // Stays empty when the query returns no rows, because moveToFirst then returns false and
        // the loop never runs.
        ArrayList<DMAggregated_value_3D> oList = new ArrayList<DMAggregated_value_3D>();
        DBController dbc = new DBController(pContext);
        // Opened through DBController and closed at the end of this method, so nothing stays open
        // between calls.
        SQLiteDatabase dbr = dbc.getWritableDatabase();
        // No selection arguments are passed, because every parameter is already inside the SQL
        // text.
        Cursor cursor = dbr.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                DMAggregated_value_3D o = new DMAggregated_value_3D();
                // Columns are read by index 0 to 17 in SELECT order, not by name, so adding,
                // removing or reordering a column in any of the three queries shifts every later
                // field. getString returns numbers as text, e.g. a SUM of 3 arrives as "3".
                o.CD_EMPRESA = cursor.getString(0);
                o.ID = cursor.getString(1);
                o.NM_ANO = cursor.getString(2);
                o.NM_MES = cursor.getString(3);
                o.TYPE = cursor.getString(4);
                o.LABEL = cursor.getString(5);
                o.VALUE = cursor.getString(6);
                o.COLOR = cursor.getString(7);
                o.HIGHLIGHT = cursor.getString(8);
                o.ALTO = cursor.getString(9);
                o.MEDIO = cursor.getString(10);
                o.BAIXO = cursor.getString(11);
                o.ALTO_COLOR = cursor.getString(12);
                o.MEDIO_COLOR = cursor.getString(13);
                o.BAIXO_COLOR = cursor.getString(14);
                o.ALTO_HIGHLIGHT = cursor.getString(15);
                o.MEDIO_HIGHLIGHT = cursor.getString(16);
                o.BAIXO_HIGHLIGHT = cursor.getString(17);
                oList.add(o);
            } while (cursor.moveToNext());
        }
        // Closed in order after the loop: cursor, then database, then DBController. If the query
        // or the loop throws, these calls are not reached.
        cursor.close();
        dbr.close();
        dbc.close();
        return oList;
    }

}
