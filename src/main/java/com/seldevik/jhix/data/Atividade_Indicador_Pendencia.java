/*
 * Keeps a local SQLite table of pendências, each keyed by company, activity, class and indicator,
 * in step with a remote JSON web service. Rows are built from cursor columns by position, read
 * back through filtered and sorted lists, and edited one field at a time through UPDATE statements
 * that also restamp DT_ATUALIZACAO. That timestamp drives both directions of sync: rows stamped at
 * or after a stored base date are uploaded, and a downloaded row replaces the local one only when
 * its own timestamp is newer. Every database method opens and closes its own DBController and
 * connection, so no two calls share a transaction.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.NotificationUtil;
import com.seldevik.jhix.utils.PlayAudio;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of ATIVIDADE_INDICADOR_PENDENCIA; the public fields also fix the JSON shape, because
 * Gson reads and writes them by field name.
 */
public class Atividade_Indicador_Pendencia {
    /**
     * Every field starts as an empty string, so a default-built object stands for "no row"
     * wherever callers test CD_EMPRESA. The declaration order matches the column positions 0 to 13
     * used by the cursor readers.
     */
    public String CD_EMPRESA="";
	public String CD_ATIVIDADE="";
	public String CD_CLASSE="";
	public String DC_CLASSE="";
	public String CD_INDICADOR="";
	public String DC_INDICADOR="";
	public String DC_PENDENCIA="";
	public String CD_PESSOA_ACIONADA="";
	public String DC_OBSERVACAO="";
	public String DC_ACAO="";
	/**
	 * Status kept as text: the lists treat values up to 1 as open, values below 3 trigger a
	 * notification on download, and 2 becomes 3 after a successful upload.
	 */
	public String ID_STATUS="";
	public String DT_INCLUSAO="";
	public String DT_CONCLUSAO="";
	/**
	 * Last-change stamp; each set method overwrites it with DateUtil.getStrSysDate(), and it
	 * decides both which rows are uploaded and whether a downloaded row wins.
	 */
	public String DT_ATUALIZACAO="";

	public Atividade_Indicador_Pendencia() {}

    /**
     * Argument order is the table's column order, which the positional cursor readers depend on.
     */
    public Atividade_Indicador_Pendencia(String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String DC_CLASSE, String CD_INDICADOR, String DC_INDICADOR, String DC_PENDENCIA, String CD_PESSOA_ACIONADA, String DC_OBSERVACAO, String DC_ACAO, String ID_STATUS, String DT_INCLUSAO, String DT_CONCLUSAO, String DT_ATUALIZACAO) {
        this.CD_EMPRESA = CD_EMPRESA;
        this.CD_ATIVIDADE = CD_ATIVIDADE;
        this.CD_CLASSE = CD_CLASSE;
        this.DC_CLASSE = DC_CLASSE;
        this.CD_INDICADOR = CD_INDICADOR;
        this.DC_INDICADOR = DC_INDICADOR;
        this.DC_PENDENCIA = DC_PENDENCIA;
        this.CD_PESSOA_ACIONADA = CD_PESSOA_ACIONADA;
        this.DC_OBSERVACAO = DC_OBSERVACAO;
        this.DC_ACAO = DC_ACAO;
        this.ID_STATUS = ID_STATUS;
        this.DT_INCLUSAO = DT_INCLUSAO;
        this.DT_CONCLUSAO = DT_CONCLUSAO;
        this.DT_ATUALIZACAO = DT_ATUALIZACAO;
    }

    /**
     * Reads columns 0 to 13 by position, so it relies on SELECT * returning the table's columns in
     * field order; the cursor must already sit on a row, and it is not advanced here.
     */
    public static Atividade_Indicador_Pendencia ConvertCursortoClass(Cursor cursor) {
        Atividade_Indicador_Pendencia resp=new Atividade_Indicador_Pendencia(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13)
        );

        return resp;
    }

    /**
     * Keys equal the field names, so the output can be read back by toList; returns null if
     * JSONObject.put throws.
     */
    public static String toJSonString(Atividade_Indicador_Pendencia pendencia) {
        String jsonbegin = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CD_EMPRESA", pendencia.CD_EMPRESA);
            jsonObject.put("CD_ATIVIDADE", pendencia.CD_ATIVIDADE);
            jsonObject.put("CD_CLASSE", pendencia.CD_CLASSE);
            jsonObject.put("DC_CLASSE", pendencia.DC_CLASSE);
            jsonObject.put("CD_INDICADOR", pendencia.CD_INDICADOR);
            jsonObject.put("DC_INDICADOR", pendencia.DC_INDICADOR);
            jsonObject.put("DC_PENDENCIA", pendencia.DC_PENDENCIA);
            jsonObject.put("CD_PESSOA_ACIONADA", pendencia.CD_PESSOA_ACIONADA);
            jsonObject.put("DC_OBSERVACAO", pendencia.DC_OBSERVACAO);
            jsonObject.put("DC_ACAO", pendencia.DC_ACAO);
            jsonObject.put("ID_STATUS", pendencia.ID_STATUS);
            jsonObject.put("DT_INCLUSAO", pendencia.DT_INCLUSAO);
            jsonObject.put("DT_CONCLUSAO", pendencia.DT_CONCLUSAO);
            jsonObject.put("DT_ATUALIZACAO", pendencia.DT_ATUALIZACAO);

            jsonbegin = jsonObject.toString();

        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        return jsonbegin;
    }

    /**
     * Gson builds each element through the no-argument constructor, so a key absent from the JSON
     * leaves that field at its empty-string default.
     */
    public static Atividade_Indicador_Pendencia[] toList(String aux29) {
        Gson gson = new Gson();
        Atividade_Indicador_Pendencia[] pendencias = gson.fromJson(aux29, Atividade_Indicador_Pendencia[].class);
        return pendencias;

    }

    public static ArrayList<Atividade_Indicador_Pendencia> getList(Context context) {
        ArrayList<Atividade_Indicador_Pendencia> returnList = new ArrayList<>();

        DBController dba = new DBController(context);
        // Sorts open statuses first (ascending ID_STATUS), and within one status the most recently
        // changed row first.
        String sql="\tSELECT * " +
                           "\t\t \t\t\t\t\t\t\t\t\tfrom ATIVIDADE_INDICADOR_PENDENCIA " +
                           "\t\t \t\t\tORDER BY ID_STATUS  ASC, DT_ATUALIZACAO desc\t";
        SQLiteDatabase db = dba.getWritableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        // moveToFirst returns false on an empty result, so the do-while body never runs and an
        // empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Atividade_Indicador_Pendencia pendencia = new Atividade_Indicador_Pendencia();

                pendencia = Atividade_Indicador_Pendencia.ConvertCursortoClass(cursor);
                returnList.add(pendencia);

            } while (cursor.moveToNext());
        }
        // Cursor is closed before its database, then the helper, as in every reader below.
        cursor.close();
        db.close();
        dba.close();

        return returnList;
    }

    public static ArrayList<Atividade_Indicador_Pendencia> getAbertasList(Context context) {
        ArrayList<Atividade_Indicador_Pendencia> returnList = new ArrayList<>();

        DBController dba = new DBController(context);
        // Keeps only statuses 0 and 1, shown by getID_STATUS_DESC as Pendente and Em Andamento, in
        // the same order as getList.
        String sql="\tSELECT * " +
                           "\t\t \t\t\t\t\t\t\t\t\tfrom ATIVIDADE_INDICADOR_PENDENCIA " +
                           "\t\t \t\t\tWHERE ID_STATUS <= 1\t " +
                           "\t\t\t\t\t\t\tORDER BY ID_STATUS  ASC, DT_ATUALIZACAO desc\t";
        SQLiteDatabase db = dba.getWritableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                Atividade_Indicador_Pendencia pendencia = new Atividade_Indicador_Pendencia();

                pendencia = Atividade_Indicador_Pendencia.ConvertCursortoClass(cursor);
                returnList.add(pendencia);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dba.close();

        return returnList;
    }

    public static ArrayList<Atividade_Indicador_Pendencia> getMenor30DList(Context context) {
        ArrayList<Atividade_Indicador_Pendencia> returnList = new ArrayList<>();

        DBController dba = new DBController(context);
        // A row passes if it was included within the last 30 days or is still open. Example: a
        // closed row included 40 days ago is dropped, while an open row of the same age is kept.
        // SQLite's 'now' is UTC, and a DT_INCLUSAO that DATETIME cannot parse yields NULL, leaving
        // only the status test.
        String sql="\tSELECT * " +
                           "\t\t \t\t\t\t\t\t\t\t\tfrom ATIVIDADE_INDICADOR_PENDENCIA " +
                           "\t\t \t\t\tWHERE (DATETIME(DT_INCLUSAO) >= DATETIME('now', '-30 day')" +
                           "\t\tOR \t  ID_STATUS <= 1)\t\t\t " +
                           "\t\t\t\t\tORDER BY ID_STATUS  ASC, DT_ATUALIZACAO desc\t";
        SQLiteDatabase db = dba.getWritableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                Atividade_Indicador_Pendencia pendencia = new Atividade_Indicador_Pendencia();

                pendencia = Atividade_Indicador_Pendencia.ConvertCursortoClass(cursor);
                returnList.add(pendencia);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dba.close();

        return returnList;
    }

    public static ArrayList<Atividade_Indicador_Pendencia> getMenor90DList(Context context) {
        ArrayList<Atividade_Indicador_Pendencia> returnList = new ArrayList<>();

        DBController dba = new DBController(context);
        // Same filter as getMenor30DList with a 90-day window.
        String sql="\tSELECT * " +
                           "\t\t \t\t\t\t\t\t\t\t\tfrom ATIVIDADE_INDICADOR_PENDENCIA " +
                           "\t\t \t\t\tWHERE (DATETIME(DT_INCLUSAO) >= DATETIME('now', '-90 day')" +
                           "\t\tOR \t  ID_STATUS <= 1)\t\t\t " +
                           "\t\t\t\t\tORDER BY ID_STATUS  ASC, DT_ATUALIZACAO desc\t";
        SQLiteDatabase db = dba.getWritableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                Atividade_Indicador_Pendencia pendencia = new Atividade_Indicador_Pendencia();

                pendencia = Atividade_Indicador_Pendencia.ConvertCursortoClass(cursor);
                returnList.add(pendencia);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dba.close();

        return returnList;
    }

    /**
     * Merges downloaded rows into the table. A row is written when no local row has its key, or
     * when its DT_ATUALIZACAO is strictly later than the local one; older or equal rows leave the
     * local copy alone. A single sound and notification follow the whole batch, counting written
     * rows whose status is below 3.
     */
    public static void updateDBAtividade_Indicador_Pendencia(Context context, Atividade_Indicador_Pendencia[] pendencias) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        int nsends=0;
        Atividade_Indicador_Pendencia pendcompare = new Atividade_Indicador_Pendencia();
        int compareColeta;
        Boolean novo=false;
        DBController dbc=new DBController(context);

        for (int i = 0; i < pendencias.length; i++) {
            Atividade_Indicador_Pendencia pendAux = pendencias[i];
            // When no local row matches, this returns a default object whose CD_EMPRESA is "",
            // which the parse below turns into 0.
            pendcompare = Atividade_Indicador_Pendencia.getAtividade_Indicador_Pendencia(
                    context,
                    pendAux.CD_EMPRESA,
                    pendAux.CD_ATIVIDADE,
                    pendAux.CD_CLASSE,
                    pendAux.CD_INDICADOR
            );

            compareColeta = 0;

            try {
                // Any value that is not an integer, or is 0, counts as "no local row" and makes
                // the incoming row new.
                compareColeta = Integer.parseInt(pendcompare.CD_EMPRESA);

            }catch (Exception e){
                compareColeta = 0;
            }


            novo=false;
            if (compareColeta==0){
                novo=true;
            }else{
                try {
                    // Both stamps go through DateUtil.DatetimeServerToDateStr and the same
                    // pattern. Example: an incoming stamp of 10:05 against a local 10:00 is
                    // written; 10:00 against 10:00 is not.
                    if (sdf.parse(DateUtil.DatetimeServerToDateStr(pendAux.DT_ATUALIZACAO)).after(sdf.parse(DateUtil.DatetimeServerToDateStr(pendcompare.DT_ATUALIZACAO)))){
                        novo=true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();

                }

            }

            if (novo){
                // Replacing by delete then insert keeps at most one row per key, since the insert
                // goes through DBController.newAtividade_Indicador_Pendencia.
                DeleteAtividade_Indicador_Pendencia(context,pendAux.CD_EMPRESA,pendAux.CD_ATIVIDADE,pendAux.CD_CLASSE,pendAux.CD_INDICADOR);
                dbc.newAtividade_Indicador_Pendencia(pendAux);
                // Statuses 0, 1 and 2 count toward the notification. Example: three written rows
                // with statuses 0, 1 and 3 give nsends 2.
                if ((Integer.parseInt(pendAux.ID_STATUS)<3)){
                    nsends++;
                }
            }

        }

        // Sound and notification fire once per batch, not once per row; with no counted rows
        // nothing is shown.
        if (nsends>0){
            Intent i = new Intent(context, PlayAudio.class);
            context.startService(i);
            NotificationUtil notificationUtil=new NotificationUtil();
            String msg="Você tem uma nova Pendência.";
            // With nsends 2 the text becomes "Você tem 2 Pendências."; the count is also passed on
            // to SetNotification.
            if (nsends>1){
                msg="Você tem "+nsends+" Pendências.";
            }
            notificationUtil.SetNotification(context,msg,nsends);
        }
        dbc.close();
    }

    /**
     * Maps codes 0 to 6 to labels and returns any other code unchanged; a null ID_STATUS makes the
     * switch throw, and the catch then returns that null.
     */
    public String getID_STATUS_DESC() {
        try
        {
            switch (ID_STATUS){
                case "0":
                    return "Pendente";
                case "1":
                    return "Em Andamento";
                case "2":
                    return "Encerrada(precisa sincronizar)";
                case "3":
                    return "Encerrada e sincronizada";
                case "4":
                    return "Recusada pelo Auditor";
                case "5":
                    return "Recusada pelo Auditado";
                case "6":
                    return "Recusada pelo Auditor";
                default:
                    return ID_STATUS;
            }
        } catch (Exception ex)
        {
            return ID_STATUS;
        }

    }

    /**
     * Removes every row of one company and activity, whatever their class and indicator.
     */
    public static void DeleteAtividade_Indicador_Pendencia_All(Context context, String CD_EMPRESA, String CD_ATIVIDADE) {
        DBController dbc = new DBController(context);

        String sql = "DELETE FROM ATIVIDADE_INDICADOR_PENDENCIA " +
                " WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?";
        SQLiteDatabase db = dbc.getWritableDatabase();
        db.execSQL(sql, new Object[]{CD_EMPRESA, CD_ATIVIDADE});
        db.close();

        dbc.close();
    }

    public static ArrayList<Atividade_Indicador_Pendencia> getAtividade_Pendencia(Context context, String prmCD_EMPRESA, String prmCD_ATIVIDADE) {
        ArrayList<Atividade_Indicador_Pendencia> atividade_Indicador_Pendencias = new ArrayList<>();

        DBController dba = new DBController(context);

        String sql = " SELECT * from ATIVIDADE_INDICADOR_PENDENCIA " +
                " WHERE CD_ATIVIDADE\t\t= ?" +
                " AND   CD_EMPRESA\t\t= ?";
        SQLiteDatabase db = dba.getWritableDatabase();
        // Binding order is activity first, then company, matching the order of the placeholders in
        // the WHERE clause.
        Cursor cursor = db.rawQuery(sql, new String[]{prmCD_ATIVIDADE, prmCD_EMPRESA});

        if (cursor.moveToFirst()) {
            do {
                Atividade_Indicador_Pendencia atividade_Indicador_Pendencia = new Atividade_Indicador_Pendencia(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getString(13));
                atividade_Indicador_Pendencias.add(atividade_Indicador_Pendencia);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dba.close();

        return atividade_Indicador_Pendencias;
    }


    /**
     * Finds the row with the full four-part key, or returns a default object with all fields ""
     * when none matches.
     */
    public static Atividade_Indicador_Pendencia getAtividade_Indicador_Pendencia(Context context, String prmCD_EMPRESA, String prmCD_ATIVIDADE, String prmCD_CLASSE, String prmCD_INDICADOR) {
        Atividade_Indicador_Pendencia resp = new Atividade_Indicador_Pendencia();
        DBController dba = new DBController(context);

        String sql = " SELECT * from ATIVIDADE_INDICADOR_PENDENCIA " +
                " WHERE CD_ATIVIDADE\t\t= ?" +
                " AND   CD_EMPRESA\t\t= ?" +
                " AND   CD_CLASSE\t\t= ?" +
                " AND   CD_INDICADOR\t\t= ?";
        SQLiteDatabase db = dba.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{prmCD_ATIVIDADE, prmCD_EMPRESA, prmCD_CLASSE, prmCD_INDICADOR});

        // If several rows share the key, the loop leaves the last one read in resp.
        if (cursor.moveToFirst()) {
            do {
                resp = new Atividade_Indicador_Pendencia(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getString(13));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dba.close();

        return resp;
    }

    /**
     * Changes only DC_PENDENCIA and restamps DT_ATUALIZACAO, so the row counts as changed for the
     * next upload. An update that matches no row is not an error; only a thrown exception sets
     * CODE to -1.
     */
    public static StatusCode setPendencia(Context context, String prmCD_EMPRESA,String prmCD_ATIVIDADE,String prmCD_CLASSE,String prmCD_INDICADOR,String prmDC_PENDENCIA) {

        DBController dbc = new DBController(context);

        StatusCode resp=new StatusCode();

        String sql="";

        try {
            sql="UPDATE ATIVIDADE_INDICADOR_PENDENCIA SET " +
                    "      DC_PENDENCIA           = ?, " +
                    "DT_ATUALIZACAO=?  WHERE " +
                    "  CD_EMPRESA      = ? " +
                    " AND     CD_ATIVIDADE    = ? " +
                    " AND     CD_CLASSE       = ? " +
                    " AND     CD_INDICADOR    = ?";
            // values are bound so that free text with quotes cannot alter the statement
            SQLiteDatabase db = dbc.getWritableDatabase();
            db.execSQL(sql, new Object[]{prmDC_PENDENCIA, DateUtil.getStrSysDate(), prmCD_EMPRESA, prmCD_ATIVIDADE, prmCD_CLASSE, prmCD_INDICADOR});
            db.close();
        }
        catch (Exception error){
            // The failure goes back in the StatusCode and is logged together with the statement
            // text.
            resp.CODE=-1;
            resp.MESSAGE=error.getMessage();
            Log.i("erro?",sql+error.getMessage());
        }
        dbc.close();
        return resp;
    }

    /**
     * Same pattern as setPendencia, for DC_OBSERVACAO.
     */
    public static StatusCode setObservacao(Context context, String prmCD_EMPRESA,String prmCD_ATIVIDADE,String prmCD_CLASSE,String prmCD_INDICADOR,String prmDC_OBSERVACAO) {

        DBController dbc = new DBController(context);

        StatusCode resp=new StatusCode();

        String sql="";

        try {
            sql="UPDATE ATIVIDADE_INDICADOR_PENDENCIA SET " +
                    "      DC_OBSERVACAO           = ?, " +
                    "DT_ATUALIZACAO=?  WHERE " +
                    "  CD_EMPRESA      = ? " +
                    " AND     CD_ATIVIDADE    = ? " +
                    " AND     CD_CLASSE       = ? " +
                    " AND     CD_INDICADOR    = ?";
            SQLiteDatabase db = dbc.getWritableDatabase();
            db.execSQL(sql, new Object[]{prmDC_OBSERVACAO, DateUtil.getStrSysDate(), prmCD_EMPRESA, prmCD_ATIVIDADE, prmCD_CLASSE, prmCD_INDICADOR});
            db.close();
        }
        catch (Exception error){
            resp.CODE=-1;
            resp.MESSAGE=error.getMessage();
            Log.i("erro?",sql+error.getMessage());
        }
        dbc.close();
        return resp;
    }

    /**
     * Same pattern as setPendencia, for DC_ACAO.
     */
    public static StatusCode setAcao(Context context, String prmCD_EMPRESA,String prmCD_ATIVIDADE,String prmCD_CLASSE,String prmCD_INDICADOR,String prmDC_ACAO) {

        DBController dbc = new DBController(context);

        StatusCode resp=new StatusCode();

        String sql="";

        try {
            sql="UPDATE ATIVIDADE_INDICADOR_PENDENCIA SET " +
                    "      DC_ACAO           \t   = ?, " +
                    "DT_ATUALIZACAO=?  WHERE " +
                    "  CD_EMPRESA      = ? " +
                    " AND     CD_ATIVIDADE    = ? " +
                    " AND     CD_CLASSE       = ? " +
                    " AND     CD_INDICADOR    = ?";
            SQLiteDatabase db = dbc.getWritableDatabase();
            db.execSQL(sql, new Object[]{prmDC_ACAO, DateUtil.getStrSysDate(), prmCD_EMPRESA, prmCD_ATIVIDADE, prmCD_CLASSE, prmCD_INDICADOR});
            db.close();
        }
        catch (Exception error){
            resp.CODE=-1;
            resp.MESSAGE=error.getMessage();
            Log.i("erro?",sql+error.getMessage());
        }
        dbc.close();
        return resp;
    }

    /**
     * Same pattern as setPendencia, for ID_STATUS; the new stamp also moves the row's change time
     * to this call.
     */
    public static StatusCode setID_STATUS(Context context, String prmCD_EMPRESA,String prmCD_ATIVIDADE,String prmCD_CLASSE,String prmCD_INDICADOR,String prmID_STATUS) {

        DBController dbc = new DBController(context);

        StatusCode resp=new StatusCode();

        String sql="";

        try {
            sql="UPDATE ATIVIDADE_INDICADOR_PENDENCIA SET " +
                    "      ID_STATUS           \t   = ?, " +
                    "DT_ATUALIZACAO=?  WHERE " +
                    "  CD_EMPRESA      = ? " +
                    " AND     CD_ATIVIDADE    = ? " +
                    " AND     CD_CLASSE       = ? " +
                    " AND     CD_INDICADOR    = ?";
            SQLiteDatabase db = dbc.getWritableDatabase();
            db.execSQL(sql, new Object[]{prmID_STATUS, DateUtil.getStrSysDate(), prmCD_EMPRESA, prmCD_ATIVIDADE, prmCD_CLASSE, prmCD_INDICADOR});
            db.close();
        }
        catch (Exception error){
            resp.CODE=-1;
            resp.MESSAGE=error.getMessage();
            Log.i("erro?",sql+error.getMessage());
        }
        dbc.close();
        return resp;
    }

    /**
     * Writes a whole row by key, deleting any existing one and inserting the given object.
     */
    public static StatusCode setAtividade_Indicador_Pendencia(Context context, Atividade_Indicador_Pendencia pendencia){
        StatusCode resp = new StatusCode();
        DBController dbc = new DBController(context);


        try {
            // DeleteAtividade_Indicador_Pendencia catches its own errors, so a failed delete comes
            // back as CODE -1 in resp while the insert below still runs.
            resp=DeleteAtividade_Indicador_Pendencia(context,
                    pendencia.CD_EMPRESA,
                    pendencia.CD_ATIVIDADE,
                    pendencia.CD_CLASSE,
                    pendencia.CD_INDICADOR
            );

            // Only an exception from the insert reaches the catch and overwrites resp.
            dbc.newAtividade_Indicador_Pendencia(pendencia);
        }catch(Exception error){
            resp.CODE=-1;
            resp.MESSAGE=error.getMessage();
        }
        dbc.close();

        return resp;
    }

    /**
     * Removes the one row with the full four-part key; an exception is reported as CODE -1 with
     * its message instead of being thrown.
     */
    public static StatusCode DeleteAtividade_Indicador_Pendencia(Context context, String prmCD_EMPRESA, String prmCD_ATIVIDADE, String prmCD_CLASSE, String prmCD_INDICADOR)   {

        StatusCode resp = new StatusCode();
        DBController dbc = new DBController(context);

        String sql = "DELETE FROM ATIVIDADE_INDICADOR_PENDENCIA  " +
                " WHERE CD_EMPRESA    = ?" +
                " AND   CD_ATIVIDADE  = ?" +
                " AND   CD_CLASSE     = ?" +
                " AND   CD_INDICADOR  = ?";
        try {
            SQLiteDatabase db = dbc.getWritableDatabase();
            db.execSQL(sql, new Object[]{prmCD_EMPRESA, prmCD_ATIVIDADE, prmCD_CLASSE, prmCD_INDICADOR});
            db.close();
        }
        catch (Exception e) {
            resp.CODE = -1;
            resp.MESSAGE = e.getMessage();
        }
        dbc.close();

        return resp;
    }


    public static ArrayList<Atividade_Indicador_Pendencia> getlistNonSincronized(Context context) {
		// Base date for deciding which rows count as changed; the same preference key is read by
		// getPendencia_fromServerUpdated.
		String basedate=Preference.getString(context,"dtSyncPendenciaToServer");

		// With no stored date the current time is used, so only rows stamped at or after this
		// moment qualify.
		if (basedate.equals("")) {
			basedate = DateUtil.getStrSysDate();
		}

		ArrayList<Atividade_Indicador_Pendencia> returnList = new ArrayList<>();

		DBController dba = new DBController(context);
		// Both sides go through datetime(), so the comparison is by time, not by text; a stamp
		// SQLite cannot parse yields NULL and the row is left out.
		String sql=" SELECT " +
				"\tA.* " +
				"FROM " +
				"\t\tATIVIDADE_INDICADOR_PENDENCIA A" +
				" WHERE " +
				"\tdatetime(A.DT_ATUALIZACAO) >= datetime(?)"
		;
		SQLiteDatabase db = dba.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[]{basedate});

		if (cursor.moveToFirst()) {
			do {
				Atividade_Indicador_Pendencia pendencia = new Atividade_Indicador_Pendencia();

				pendencia = Atividade_Indicador_Pendencia.ConvertCursortoClass(cursor);
				returnList.add(pendencia);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		dba.close();

		return returnList;

	}

    /**
     * Uploads rows changed since the base date, then, if the server answers with CODE 0, marks
     * uploaded status-2 rows as 3 and deletes uploaded rows assigned to someone other than the
     * current user. Every failure, including an empty reply, ends as CODE -1 with the error
     * message.
     */
    public static StatusCode SendAtividade_Indicador_PendenciaToServer(Context context) {
	    StatusCode resp=new StatusCode();

	    try {
		    ArrayList<Atividade_Indicador_Pendencia> atividade_indicador_pendencia = Atividade_Indicador_Pendencia.getlistNonSincronized(context);
		    Usuario user = Usuario.GetUsuarioAppDB(context);

		    String usu = Usuario.toJSonString(user);


		    Gson gson = new GsonBuilder().create();
		    // Gson serialises each object by field name, giving the same keys that toJSonString
		    // writes.
		    JsonArray jarray = gson.toJsonTree(atividade_indicador_pendencia).getAsJsonArray();

		    String aux38Prm = jarray.toString();


		    Param_Arg prm1 = new Param_Arg("param1", usu);
		    Param_Arg prm2 = new Param_Arg("param2", aux38Prm);

		    Param_Arg[] params = new Param_Arg[]{prm1, prm2};
		    // param1 carries the user as JSON and param2 the array of changed rows.
		    String respjson = SystemUtils.invokeJSONWSWithArrayParam("getAUX38", params);

		    // An empty reply is turned into an AppException, which the catch below turns into CODE
		    // -1.
		    if (respjson.length() > 0) {
			    resp = StatusCode.fromJson(respjson);
		    } else {
			    throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");
		    }

		    if (resp.CODE == 0) {
			    for (int i = 0; i < atividade_indicador_pendencia.size(); i++) {
				    Atividade_Indicador_Pendencia coleta = atividade_indicador_pendencia.get(i);
				    // Status 2, shown as closed but needing sync, becomes 3, closed and synced,
				    // only after the server has accepted the batch.
				    if (coleta.ID_STATUS.equals("2")) {

					    Atividade_Indicador_Pendencia.setID_STATUS(context,
							    coleta.CD_EMPRESA,
							    coleta.CD_ATIVIDADE,
							    coleta.CD_CLASSE,
							    coleta.CD_INDICADOR,
							    "3"

					    );
				    }

				    // Codes are compared as integers, so "07" and "7" match. A non-numeric code
				    // throws, stops the loop and sets CODE -1, while rows already handled keep
				    // their changes.
				    if (Integer.parseInt(user.COD_USUARIO)
						    != Integer.parseInt(coleta.CD_PESSOA_ACIONADA)
				    ){
					    Atividade_Indicador_Pendencia.DeleteAtividade_Indicador_Pendencia(context,coleta.CD_EMPRESA,coleta.CD_ATIVIDADE,coleta.CD_CLASSE,coleta.CD_INDICADOR);
				    }

			    }
		    }
	    }
	    catch (Exception error){
		    resp.CODE=-1;
		    resp.MESSAGE=error.getMessage();
	    }

	    return resp;

    }

	/**
	 * Downloads rows changed since the base date through getAUX29 and merges them with
	 * updateDBAtividade_Indicador_Pendencia, which may notify. Any exception ends as CODE -1 with
	 * its message.
	 */
	public static StatusCode getPendencia_fromServerUpdated(Context context) {
		StatusCode resp = new StatusCode();
		String basedate=Preference.getString(context,"dtSyncPendenciaToServer");

		// As in getlistNonSincronized, a missing base date falls back to the current time.
		if (basedate.equals("")) {
			basedate = DateUtil.getStrSysDate();
		}

		try {
			Usuario usu =Usuario.GetUsuarioAppDB(context);

			String usuarioJson = Usuario.toJSonString(usu);

			DTParamAudit  paudit=new DTParamAudit();
			paudit.CD_EMPRESA = usu.CD_EMPRESA;
			paudit.CD_PESSOA=usu.COD_USUARIO;
			paudit.NM_ANO_INI=DateUtil.getStrCurrentYear();
			paudit.NM_MES_INI=DateUtil.getStrCurrentMonth();
			paudit.TYPE="TYPE_DASH_MES";
			// Starting one day before the base date fetches again rows stamped just before it; the
			// merge then skips any that are not newer than the local copy.
			paudit.DT_INICIAL=DateUtil.getStrSysDateAddDay(basedate,-1);
			paudit.DT_FINAL="2040-12-31";

			String param_json2 = DTParamAudit.toJSonString(paudit);

			String json = SystemUtils.invokeJSONWSWithParam(usuarioJson,param_json2,"getAUX29");
			Atividade_Indicador_Pendencia[] dtAUX27 = Atividade_Indicador_Pendencia.toList(json);

			// The JSON is parsed by toList first, so a malformed reply throws here and ends in the
			// catch.
			Atividade_Indicador_Pendencia.updateDBAtividade_Indicador_Pendencia(context,dtAUX27);
		}
		catch (Exception error){
			resp.CODE=-1;
			resp.MESSAGE=error.getMessage();
		}
		return resp;
	}

	/**
	 * Same flow as getPendencia_fromServerUpdated, but over a fixed wide date range through
	 * getAUX27, so it fetches the full set instead of recent changes.
	 */
	public static StatusCode getPendencia_fromServerAll(Context context) {
		StatusCode resp = new StatusCode();
		try {
			Usuario usu =Usuario.GetUsuarioAppDB(context);

			String usuarioJson = Usuario.toJSonString(usu);

			DTParamAudit  paudit=new DTParamAudit();
			paudit.CD_EMPRESA = usu.CD_EMPRESA;
			paudit.CD_PESSOA=usu.COD_USUARIO;
			paudit.NM_ANO_INI=DateUtil.getStrCurrentYear();
			paudit.NM_MES_INI=DateUtil.getStrCurrentMonth();
			paudit.TYPE="TYPE_DASH_MES";
			paudit.DT_INICIAL="2020-01-01";
			paudit.DT_FINAL="2040-12-31";

			String param_json2 = DTParamAudit.toJSonString(paudit);

			// Fetched rows still go through the timestamp comparison, so a full download never
			// overwrites a local row whose DT_ATUALIZACAO is equal or later.
			String json = SystemUtils.invokeJSONWSWithParam(usuarioJson,param_json2,"getAUX27");
			Atividade_Indicador_Pendencia[] dtAUX27 = Atividade_Indicador_Pendencia.toList(json);

			Atividade_Indicador_Pendencia.updateDBAtividade_Indicador_Pendencia(context,dtAUX27);
		}
		catch (Exception error){
			resp.CODE=-1;
			resp.MESSAGE=error.getMessage();
		}
		return resp;
	}


}
