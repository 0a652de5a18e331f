/*
 * Loads, stores, deletes and syncs the action plan of one activity, which lives in the local
 * SQLite tables ATIVIDADE_PDA and ATIVIDADE plus nine child lists handled by helper classes, and
 * is exchanged with a remote JSON web service. A scope value from 0 to 3 chooses which child lists
 * the constructor reads and which ones SetAtividade rewrites, so a plan should be saved with the
 * scope it was loaded with. Local access goes through a DBController that the methods open and
 * close themselves, and writes replace rows by deleting and inserting. Server calls send the
 * stored user as JSON plus positional string parameters and read back plan JSON or a StatusCode,
 * where a non-zero CODE stops the calling sequence.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Plano de ação (PDA) de uma atividade, com as listas associadas,
 * gravado na base local e sincronizado com o servidor.
 */

public class Atividade_Pda extends Atividade {
	/**
	 * Child lists filled by the constructor according to scope. A list outside the chosen scope is
	 * set to an empty list, or stays null for Scope_Finalizing or any unknown scope value. Gson
	 * writes all nine lists into the JSON sent to the server.
	 */
	public  ArrayList<Atividade_Indicador>      ATIVIDADE_INDICADORS;
    public  ArrayList<Atividade_Indicador_Id>   ATIVIDADE_INDICADOR_IDS;
    public  ArrayList<Atividade_Ep>             ATIVIDADE_EPS;
    public  ArrayList<Atividade_Pessoa>         ATIVIDADE_PESSOAS;
    public  ArrayList<Atividade_Indicador_Pendencia_Rel>    ATIVIDADE_INDICADOR_PENDENCIA_RELS;
    public  ArrayList<Atividade_Indicador_Comentario>        ATIVIDADE_INDICADOR_COMENTARIOS;
    public  ArrayList<Atividade_Indicador_Comentario_Reacao> ATIVIDADE_INDICADOR_COMENTARIO_REACAOS;
    public  ArrayList<Atividade_Acao>           ATIVIDADE_ACAOS;
    public  ArrayList<Atividade_Doc>            ATIVIDADE_DOCS;

	/**
	 * The body is empty, so calling it writes nothing; the plan is persisted through SetAtividade
	 * instead.
	 */
	public void selfPersistAll() throws AppException {}    // Já é Self persist

    // Definicões de SCOPE
    public final static int Scope_Full    = 0;  // Todos os campos
    public final static int Scope_Initial = 1;  // Cria o Plano inicial de ação
    public final static int Scope_Interaction = 2;  // Comentários, reações e ações
    /**
     * This value has no branch in the constructor, so a plan loaded with it keeps all nine child
     * lists null.
     */
    public final static int Scope_Finalizing  = 3;  // Somente o registro do plano


  // Construtores
    public Atividade_Pda(){}
    /**
     * Reads the ATIVIDADE_PDA row for the company and activity, then loads the child lists that
     * the scope asks for. If no row matches, the inherited fields keep their defaults, but the
     * child lists are still loaded for the given codes.
     */
    public Atividade_Pda(Context context, String CD_EMPRESA, String CD_ATIVIDADE, int scope){
        DBController crud = new DBController(context);
        String        sql = " SELECT *                             ";
        sql = sql +    "  from ATIVIDADE_PDA                   ";
        // Both sides are cast to INTEGER so codes that differ only in leading zeros match: an
        // argument "42" finds a stored "042", because both become 42.
        sql = sql +    "  WHERE CAST(CD_ATIVIDADE AS INTEGER)=CAST(? AS INTEGER) AND CD_EMPRESA = ?";
        SQLiteDatabase db = crud.getWritableDatabase();
        // The argument order must follow the placeholders: activity code first, then company.
        Cursor        cur = db.rawQuery(sql, new String[]{CD_ATIVIDADE, CD_EMPRESA});

        if (cur.moveToFirst()) {
            do {
                // Columns are read by position, so the ATIVIDADE_PDA column order must stay
                // CD_EMPRESA, CD_ATIVIDADE, … DC_LATITUDE_VERIFICADA as listed here. If several
                // rows match, each one overwrites the fields and the last row read wins.
                this.CD_EMPRESA         = cur.getString(0);
                this.CD_ATIVIDADE       = cur.getString(1);
                this.CD_EMPRESA_AUDITOR = cur.getString(2);
                this.CD_EMPRESA_AUDITADA= cur.getString(3);
                this.CD_PESSOA_AUDITOR  = cur.getString(4);
                this.CD_PESSOA_AUDITADA = cur.getString(5);
                this.DC_ATIVIDADE       = cur.getString(6);
                this.DC_NOME_AUDITADA   = cur.getString(7);
                this.DC_ENDERECO        = cur.getString(8);
                this.DC_BAIRRO          = cur.getString(9);
                this.DC_CIDADE          = cur.getString(10);
                this.DC_UF              = cur.getString(11);
                this.DC_TELEFONE        = cur.getString(12);
                this.DC_LATITUDE        = cur.getString(13);
                this.DC_LONGITUDE       = cur.getString(14);
                this.ID_STATUS          = cur.getString(15);
                this.ID_RUBRICA         = cur.getString(16);
                this.ID_CICLICA         = cur.getString(17);
                this.DT_INCLUSAO        = cur.getString(18);
                this.DT_DIRECIONADO     = cur.getString(19);
                this.DT_EXECUCAO        = cur.getString(20);
                this.DT_REJEICAO        = cur.getString(21);
                this.DC_OBSERVACAO      = cur.getString(22);
                this.DC_LATITUDE_VERIFICADA= cur.getString(23);
            } while (cur.moveToNext());
        }
        // Fecha cursor, DB e CRUD
        cur.close();
        // The row is fully copied before closing, and each child list loader below receives only
        // the context, so this connection is not needed afterwards.
        db.close();
        crud.close();

        if (scope == Scope_Full) {
            // Indicators are looked up by activity code only, while every other list here also
            // filters by company.
            this.ATIVIDADE_INDICADORS  = com.seldevik.jhix.data.Atividade_Indicador.getAtividade_Indicador_list(context, CD_ATIVIDADE);
            this.ATIVIDADE_INDICADOR_IDS  = com.seldevik.jhix.data.Atividade_Indicador_Id.getAtividade_Indicador_Id_list(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_EPS         = com.seldevik.jhix.data.Atividade_Ep.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_PESSOAS     = com.seldevik.jhix.data.Atividade_Pessoa.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_INDICADOR_PENDENCIA_RELS    = com.seldevik.jhix.data.Atividade_Indicador_Pendencia_Rel.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_INDICADOR_COMENTARIOS = com.seldevik.jhix.data.Atividade_Indicador_Comentario.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_INDICADOR_COMENTARIO_REACAOS = com.seldevik.jhix.data.Atividade_Indicador_Comentario_Reacao.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_ACAOS     = com.seldevik.jhix.data.Atividade_Acao.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_DOCS        = com.seldevik.jhix.data.Atividade_Doc.GetAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);
        }
        if (scope == Scope_Initial) {
            this.ATIVIDADE_INDICADORS  = com.seldevik.jhix.data.Atividade_Indicador.getAtividade_Indicador_list(context, CD_ATIVIDADE);
            // Scope_Initial loads only indicators and EPs and sets the other lists to empty lists.
            // Saving such an object with Scope_Initial therefore clears those other lists in the
            // database.
            this.ATIVIDADE_INDICADOR_IDS  = new ArrayList<Atividade_Indicador_Id>();
            this.ATIVIDADE_EPS         = Atividade_Ep.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_PESSOAS     = new ArrayList<Atividade_Pessoa>();
            this.ATIVIDADE_INDICADOR_PENDENCIA_RELS    = new ArrayList<Atividade_Indicador_Pendencia_Rel>();
            this.ATIVIDADE_INDICADOR_COMENTARIOS = new ArrayList<Atividade_Indicador_Comentario>();
            this.ATIVIDADE_INDICADOR_COMENTARIO_REACAOS = new ArrayList<Atividade_Indicador_Comentario_Reacao>();
            this.ATIVIDADE_ACAOS     = new ArrayList<Atividade_Acao>();
            this.ATIVIDADE_DOCS     = new ArrayList<Atividade_Doc>();
        }
        if (scope == Scope_Interaction) {
            // Scope_Interaction loads only comments, reactions and actions, which are exactly the
            // lists that SetAtividade rewrites for this scope.
            this.ATIVIDADE_INDICADORS  = new ArrayList<Atividade_Indicador>();
            this.ATIVIDADE_INDICADOR_IDS  = new ArrayList<Atividade_Indicador_Id>();
            this.ATIVIDADE_EPS         = new ArrayList<Atividade_Ep>();
            this.ATIVIDADE_PESSOAS     = new ArrayList<Atividade_Pessoa>();
            this.ATIVIDADE_INDICADOR_PENDENCIA_RELS    = new ArrayList<Atividade_Indicador_Pendencia_Rel>();
            this.ATIVIDADE_DOCS     = new ArrayList<Atividade_Doc>();
            this.ATIVIDADE_INDICADOR_COMENTARIOS = Atividade_Indicador_Comentario.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_INDICADOR_COMENTARIO_REACAOS = Atividade_Indicador_Comentario_Reacao.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
            this.ATIVIDADE_ACAOS     = Atividade_Acao.GetList(context, CD_EMPRESA, CD_ATIVIDADE);
        }
    }

    /**
     * Opens a writable database from the given controller for a single statement and binds args to
     * the ? placeholders in order. Callers close the controller after their last statement.
     */
    private static void execSQL(DBController crud, String sql, Object... args) {
        SQLiteDatabase db = crud.getWritableDatabase();
        db.execSQL(sql, args);
    }

    static public String toJSonString(Atividade_Pda AtividadePda){
        // Gson serializes every non-transient field, including inherited ones and the nine child
        // lists.
        return new Gson().toJson(AtividadePda);
    }

    static public Atividade_Pda toAtividade_Pda(String jSonAtividade_Pda){
        return new Gson().fromJson(jSonAtividade_Pda, Atividade_Pda.class);
    }

    static public Atividade_Pda[] toList(String jSonAtividade_PdaList){
        // Expects a JSON array of plans; toArrayListPDA below reads the same input into an
        // ArrayList.
        Atividade_Pda AtividadeEPArray[] = new Gson().fromJson(jSonAtividade_PdaList, Atividade_Pda[].class);
        return AtividadeEPArray;
    }

    static public ArrayList<Atividade_Pda> toArrayListPDA(String jsonStringArray){
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // Atividade_Pda objects and not generic maps.
        ArrayList<Atividade_Pda> retornoList = gson.fromJson(jsonStringArray, new TypeToken<ArrayList<com.seldevik.jhix.data.Atividade_Pda>>(){}.getType());
        return retornoList;
    }

      // Mátodos statics de acesso
    static public Atividade_Pda getAtividade(Context context, String CD_EMPRESA, String CD_ATIVIDADE, int scope){
        // Thin wrapper over the constructor, so every load runs its SQL immediately.
        return new Atividade_Pda(context, CD_EMPRESA, CD_ATIVIDADE, scope);
    }

    /**
     * Finds the plan with the highest numeric activity code and reloads it with Scope_Full.
     */
    static public Atividade_Pda getLastAtividade(Context context) {
        DBController crud = new DBController(context);
        String        sql = " SELECT *                             ";
        sql = sql +    "  from ATIVIDADE_PDA                   ";
        // The subquery takes the largest CAST(CD_ATIVIDADE AS INTEGER). When the table is empty,
        // ifnull yields '0' instead of NULL.
        sql = sql +    "  WHERE CAST(CD_ATIVIDADE AS INTEGER) in (SELECT ifnull(max(CAST(CD_ATIVIDADE AS INTEGER)),'0') AS RESULT from ATIVIDADE_PDA)";
        SQLiteDatabase db = crud.getWritableDatabase();
        Cursor        cur = db.rawQuery(sql, null);
        // Default codes used when the query returns no row; getAtividade is then called with "0"
        // and "0".
        String CD_EMPRESA = "0";
        String CD_ATIVIDADE = "0";

        if (cur.moveToFirst()) {
            do {
                // Only the company and activity codes are taken here. When several companies share
                // the highest code, the last row read decides which plan is returned.
                CD_EMPRESA  = cur.getString(0);
                CD_ATIVIDADE= cur.getString(1);
            } while (cur.moveToNext());
        }
        // Fecha cursor, DB e CRUD
        cur.close();
        db.close();
        crud.close();
        return Atividade_Pda.getAtividade(context, CD_EMPRESA, CD_ATIVIDADE, Scope_Full);
    }

    /**
     * Lists every local plan, highest activity code first. Each row triggers a full Scope_Full
     * load, so one row costs its own query plus nine child list loads.
     */
    static public ArrayList<Atividade_Pda> GetList(Context context) {
        ArrayList<Atividade_Pda> list = new ArrayList<Atividade_Pda>();
        DBController crud = new DBController(context);
        String sql = "SELECT * ";
        sql = sql + "from ATIVIDADE_PDA ";
        sql = sql + "ORDER BY CAST(CD_ATIVIDADE AS INTEGER) DESC";
        SQLiteDatabase db = crud.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                // Columns 0 and 1 are CD_EMPRESA and CD_ATIVIDADE, matching the column order the
                // constructor relies on.
                list.add(Atividade_Pda.getAtividade(context, cursor.getString(0), cursor.getString(1), Scope_Full));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        crud.close();
        return list;
    }

    static public ArrayList<Atividade_Pda> GetAbertosList(Context context) {
        ArrayList<Atividade_Pda> list = new ArrayList<Atividade_Pda>();
        DBController crud = new DBController(context);
        String sql = "SELECT * ";
        sql = sql + "from ATIVIDADE_PDA ";
        // Keeps only rows whose ID_STATUS is below 2. This includes the '1' written by
        // setPlanoEmAndamento.
        sql = sql + "WHERE ID_STATUS < 2 ";
        sql = sql + "ORDER BY CAST(CD_ATIVIDADE AS INTEGER) DESC";
        SQLiteDatabase db = crud.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(Atividade_Pda.getAtividade(context, cursor.getString(0), cursor.getString(1), Scope_Full));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        crud.close();
        return list;
    }

    /**
     * Asks the getAUX43 service for a new plan for a company, class and owner person. It returns
     * the parsed plan or throws AppException with code -100.
     */
    static public Atividade_Pda getNewFromServer(Context context, String CD_EMPRESA, String CD_CLASSE, String CD_PESSOA_DONO) throws AppException{
        try {
            // The logged-in user stored in the local database is sent as JSON in param1.
            String jSonUsuario = Usuario.toJSonString(Usuario.GetUsuarioAppDB(context));
             // Monta o array de parâmetros
            Param_Arg[] argArray = new Param_Arg[4];
            // The service reads the parameters by name, so each name must stay paired with its
            // value: param1 user, param2 company, param3 class, param4 owner.
            Param_Arg entryArg   = new Param_Arg("param1", jSonUsuario);
            argArray[0] = entryArg;
            entryArg   = new Param_Arg("param2", CD_EMPRESA);
            argArray[1] = entryArg;
            entryArg   = new Param_Arg("param3", CD_CLASSE);
            argArray[2] = entryArg;
            entryArg   = new Param_Arg("param4", CD_PESSOA_DONO);
            argArray[3] = entryArg;

            try {
                String remoteReturn_Jobj = SystemUtils.invokeJSONWSWithArrayParam("getAUX43", argArray);
                int remoteReturnSize = remoteReturn_Jobj.length();
                // An empty reply is treated as a model error, not a network error.
                if (remoteReturnSize > 0) {
                    try{
                      Atividade_Pda AtividadePda = toAtividade_Pda(remoteReturn_Jobj);
                      return AtividadePda;
                    }catch (Exception e1){
                        try{
                            // This runs only when Gson fails to read the reply as a plan; the
                            // reply is then read as a StatusCode and its MESSAGE is raised.
                            StatusCode statusCode = StatusCode.fromJson(remoteReturn_Jobj);
                            throw new AppException(-100, statusCode.MESSAGE);
                        } catch (AppException e2) {
                            throw e2;
                        } catch (Exception e2) {
                            // A reply that is neither a plan nor a StatusCode ends with the
                            // generic model error.
                            throw new AppException(-100, "Erro de retorno de Modelo de Plano de Ação.");
                        }
                    }
                } else {
                    throw new AppException(-100, "Erro de retorno de Modelo de Plano de Ação.");
                }
            } catch (AppException e1) {
                // AppExceptions built above pass through unchanged, so their message is not
                // replaced by the network message below.
                throw e1;
            } catch (Exception e1) {
                // Falhas na chamada são reportadas como falha de rede
            }
            // Reached only when the call or the length check threw something other than
            // AppException.
            throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");
        } catch (Exception e) {
            // Any Exception reaching this point is rethrown as AppException with code -100 and the
            // original message.
            throw new AppException(-100, e.getMessage());
        }
    }

    /**
     * Downloads every plan of the logged-in user through getAUX49, clears the local ATIVIDADE_PDA
     * table, and stores each plan with Scope_Full. It returns the downloaded list.
     */
    static public ArrayList<Atividade_Pda> getAtividadeAllFromServer(Context context) throws AppException  {
        Usuario       usuario = Usuario.GetUsuarioAppDB(context);
        DTParamAudit paramAudit = new DTParamAudit();
        getLastAtividade(context);

        // The user's company and code are the only values that vary; the period always covers
        // January 2000 through December 2040.
        paramAudit.CD_EMPRESA          = usuario.CD_EMPRESA;   // Mandatório
        paramAudit.CD_PESSOA           = usuario.COD_USUARIO;  // Mandatório
        paramAudit.NM_ANO_INI          = "2000";
        paramAudit.NM_MES_INI          = "01";
        paramAudit.NM_ANO_FIM          = "2040";
        paramAudit.NM_MES_FIM          = "12";
        paramAudit.TYPE                = "TYPE_PDA_ALL_PESSOA";
        paramAudit.DT_INICIAL          = "2000-01-01";
        paramAudit.DT_FINAL            = "2040-12-31";
        try {
            String jSonUsuario = Usuario.toJSonString(Usuario.GetUsuarioAppDB(context));
            // param2 is always "0", so the request never narrows by the last synced activity.
            String jSonUltimaAtividadePDASinc = Integer.toString(0);
            String jSonAuditParam = DTParamAudit.toJSonString(paramAudit);

            String remoteReturn_Jobj = SystemUtils.invokeJSONWSWithArrayParam("getAUX49",
                                                                              new Param_Arg("param1", jSonUsuario),
                                                                              new Param_Arg("param2", jSonUltimaAtividadePDASinc),
                                                                              new Param_Arg("param3", jSonAuditParam));

            int remoteReturnSize = remoteReturn_Jobj.length();
            if (remoteReturnSize <= 0)
                throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");
            ArrayList<Atividade_Pda> atividadePdaList = toArrayListPDA(remoteReturn_Jobj);
            DBController crud = new DBController(context);
            // The local table is emptied before any plan is written. If a later SetAtividade
            // fails, plans already stored stay and the rest are missing.
            crud.clearAtividade_Pda();
            crud.close();
            for (int i=0; i<atividadePdaList.size();i++){
                // Each plan is written with Scope_Full, which needs its indicator and indicator ID
                // lists to be non-null.
                StatusCode setResult = SetAtividade(context, atividadePdaList.get(i), Scope_Full);
                // The first non-zero status stops the loop. The outer catch then rewraps it, so
                // the caller always sees code -100 with that message.
                if (setResult.CODE!=0) throw new AppException(setResult.CODE, setResult.MESSAGE);
            }
            return atividadePdaList;
        } catch (Exception e) {
            throw new AppException(-100, e.getMessage());
        }
    }

    /**
     * Deletes the plan locally, children first, then asks the server to delete it. The returned
     * status is the server's, even though the local rows are already gone.
     */
    static public StatusCode DeleteAtividade_Pda(Context context, String CD_EMPRESA, String CD_ATIVIDADE){
        StatusCode Result;
        Result = Atividade_Acao.DeleteAtividade_Acao(context, CD_EMPRESA, CD_ATIVIDADE);
        // Any failing child delete returns at once and leaves the later tables and the server
        // untouched.
        if (Result.CODE!=0) return Result;
        Result = Atividade_Pessoa.DeleteAtividade_Pessoa(context, CD_EMPRESA, CD_ATIVIDADE);
        if (Result.CODE!=0) return Result;
        Result = Atividade_Indicador_Comentario.DeleteAtividade_Indicador_Comentario(context, CD_EMPRESA, CD_ATIVIDADE);
        if (Result.CODE!=0) return Result;
        Result = Atividade_Indicador_Comentario_Reacao.DeleteAtividade_Indicador_Comentario_Reacao(context, CD_EMPRESA, CD_ATIVIDADE);
        if (Result.CODE!=0) return Result;
        Result = Atividade_Indicador_Pendencia_Rel.DeleteAtividade_Indicador_Pendencia_Rel(context, CD_EMPRESA, CD_ATIVIDADE);
        if (Result.CODE!=0) return Result;
        Result = Atividade_Ep.DeleteAllFrom_Atividade(context, CD_EMPRESA, CD_ATIVIDADE);
        if (Result.CODE!=0) return Result;
        // The document delete returns no status, so its failures do not stop the sequence.
        Atividade_Doc.DeleteAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);
        DBController crud = new DBController(context);
        // Rows for these tables are removed directly by company and activity, ending with
        // ATIVIDADE and ATIVIDADE_PDA.
        execSQL(crud, "DELETE FROM ATIVIDADE_INDICADOR_PENDENCIA  WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
        execSQL(crud, "DELETE FROM ATIVIDADE_INDICADOR_ID  WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
        execSQL(crud, "DELETE FROM ATIVIDADE_INDICADOR  WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
        execSQL(crud, "DELETE FROM ATIVIDADE_DOC        WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
        execSQL(crud, "DELETE FROM ATIVIDADE            WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
        execSQL(crud, "DELETE FROM ATIVIDADE_PDA        WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
        crud.close();
        // Runs only after every local delete has succeeded.
        Result = DeleteAtividade_PdaOnServer(context, CD_EMPRESA, CD_ATIVIDADE);
        return Result;
    }

    /**
     * Sends the delete request to getAUX60 with the user JSON, company and activity. Any
     * exception, including an unreadable reply, comes back as CODE -1 with the exception message.
     */
    static public StatusCode DeleteAtividade_PdaOnServer(Context context, String CD_EMPRESA, String CD_ATIVIDADE){
        StatusCode statusCode = new StatusCode();

        Usuario      user= Usuario.GetUsuarioAppDB(context);

        try {
            String jSonUsuario = Usuario.toJSonString(user);
            String remoteReturn_Jobj = SystemUtils.invokeJSONWSWithArrayParam("getAUX60",
                    new Param_Arg("param1", jSonUsuario),
                    new Param_Arg("param2", CD_EMPRESA),
                    new Param_Arg("param3", CD_ATIVIDADE));
            statusCode = StatusCode.fromJson(remoteReturn_Jobj);
        } catch (Exception e){
            statusCode.CODE = -1;
            statusCode.MESSAGE = e.getMessage();
        }
        return statusCode;
    }
    /**
     * Removes only the ATIVIDADE_PDA row and leaves ATIVIDADE and all child tables alone. It is
     * the first step of each replace in SetAtividade.
     */
    static public StatusCode DeleteAtividade_PdaOnly(Context context, String CD_EMPRESA, String CD_ATIVIDADE){
        StatusCode statusCode = new StatusCode();
        DBController crud = new DBController(context);
        try {
            execSQL(crud, "DELETE FROM ATIVIDADE_PDA            WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
       } catch (Exception e){
            statusCode.CODE = -1;
            statusCode.MESSAGE = e.getMessage();
        }
        crud.close();
        return statusCode;
    }

    /**
     * Replaces only the ATIVIDADE_PDA and ATIVIDADE rows of the plan and never touches the child
     * lists.
     */
    static public StatusCode SetAtividade(Context context, Atividade_Pda atividade_pda){
        StatusCode Result;
        DBController crud;
        crud = new DBController(context);
        Result = DeleteAtividade_PdaOnly(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
        // A failed delete returns before anything is inserted, so the old rows stay in place.
        if (Result.CODE!=0) return Result;
        crud.newAtividade_Pda(atividade_pda);
        // The ATIVIDADE row is deleted and inserted again after the plan row, so both tables end
        // up holding the same header fields.
        execSQL(crud, "DELETE FROM ATIVIDADE            WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
        crud.newAtividade(atividade_pda);

     // Fechamento dos objetos de DB
        crud.close();
        // On success this is the status from DeleteAtividade_PdaOnly.
        return Result;
    }

    /**
     * Writes the plan to the local tables according to scope, deleting each covered set of rows
     * before inserting the object's data. The returned status is the last helper result, or the
     * first non-zero one.
     */
    static public StatusCode SetAtividade(Context context, Atividade_Pda atividade_pda, int scope){
        StatusCode setResult = new StatusCode();
        StatusCode Result;
        DBController crud = new DBController(context);


        // Full and Initial share one path: both rewrite the header and every child list, and lists
        // left empty by an Initial load end up empty in the database.
        if ((scope==Scope_Initial)||(scope==Scope_Full)){
            Result = DeleteAtividade_PdaOnly(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            // The ATIVIDADE delete result is not checked; only the ATIVIDADE_PDA delete can stop
            // the write.
            com.seldevik.jhix.data.Atividade.DeleteAtividadeOnly(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            if (Result.CODE!=0) return Result;

            crud.newAtividade(atividade_pda);
            crud.newAtividade_Pda(atividade_pda);

            // Each indicator is deleted by company, activity, class and indicator code before
            // insert. Indicators missing from the list keep their stored rows.
            // ATIVIDADE_INDICADORS must not be null here.
            for (int i=0;i<atividade_pda.ATIVIDADE_INDICADORS.size();i++){
                com.seldevik.jhix.data.Atividade_Indicador.DeleteAtividade_Indicador(context,
                                                                                     atividade_pda.ATIVIDADE_INDICADORS.get(i).CD_EMPRESA,
                                                                                     atividade_pda.ATIVIDADE_INDICADORS.get(i).CD_ATIVIDADE,
                                                                                     atividade_pda.ATIVIDADE_INDICADORS.get(i).CD_CLASSE,
                                                                                     atividade_pda.ATIVIDADE_INDICADORS.get(i).CD_INDICADOR);
                crud.newAtividade_Indicador(atividade_pda.ATIVIDADE_INDICADORS.get(i));
            }

            // Indicator IDs are cleared for the whole activity first, so the stored set afterwards
            // equals the list; the list must not be null.
            Atividade_Indicador_Id.DeleteAtividade_Indicador_Id_All_FromAtividade(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            for (int i=0;i<atividade_pda.ATIVIDADE_INDICADOR_IDS.size();i++){
                crud.newAtividade_Indicador_Id(atividade_pda.ATIVIDADE_INDICADOR_IDS.get(i));
            }
            // The controller is closed before the helper classes below run, since each one opens
            // its own connection from the context.
            crud.close();
            // EPs are passed straight to the helper with no prior delete in this method.
            setResult = Atividade_Ep.SetAtividade_Ep(context, atividade_pda.ATIVIDADE_EPS);
            if (setResult.CODE!=0) return setResult;

            com.seldevik.jhix.data.Atividade_Pessoa.DeleteAtividade_Pessoa(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            setResult = com.seldevik.jhix.data.Atividade_Pessoa.SetAtividade_Pessoa(context, atividade_pda.ATIVIDADE_PESSOAS);
            if (setResult.CODE!=0) return setResult;

            Atividade_Indicador_Pendencia_Rel.DeleteAtividade_Indicador_Pendencia_Rel(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            setResult = Atividade_Indicador_Pendencia_Rel.SetAtividade_Indicador_Pendencia_Rel(context, atividade_pda.ATIVIDADE_INDICADOR_PENDENCIA_RELS);
            if (setResult.CODE!=0) return setResult;

            // Documents are always cleared, but they are written back only when the list is not
            // null.
            Atividade_Doc.DeleteAllDocsFromAtiv(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            if (atividade_pda.ATIVIDADE_DOCS!=null) {
                for (int i = 0; i < atividade_pda.ATIVIDADE_DOCS.size(); i++) {
                    com.seldevik.jhix.data.Atividade_Doc.updateAtividade_Doc(context, atividade_pda.ATIVIDADE_DOCS.get(i));
                }
            }

            // Comments, reactions and actions are all deleted before any of them is inserted
            // again.
            setResult=Atividade_Indicador_Comentario.DeleteAtividade_Indicador_Comentario(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            if (setResult.CODE!=0) return setResult;
            setResult=Atividade_Indicador_Comentario_Reacao.DeleteAtividade_Indicador_Comentario_Reacao(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            if (setResult.CODE!=0) return setResult;
            setResult=com.seldevik.jhix.data.Atividade_Acao.DeleteAtividade_Acao(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            if (setResult.CODE!=0) return setResult;
            setResult=com.seldevik.jhix.data.Atividade_Indicador_Comentario.SetAtividade_Indicador_Comentario(context, atividade_pda.ATIVIDADE_INDICADOR_COMENTARIOS);
            if (setResult.CODE!=0) return setResult;
            setResult=com.seldevik.jhix.data.Atividade_Indicador_Comentario_Reacao.SetAtividade_Indicador_Comentario_Reacao(context, atividade_pda.ATIVIDADE_INDICADOR_COMENTARIO_REACAOS);
            if (setResult.CODE!=0) return setResult;
            setResult=Atividade_Acao.SetAtividade_Acao(context, atividade_pda.ATIVIDADE_ACAOS);
            if (setResult.CODE!=0) return setResult;
        }
        // Rewrites only comments, reactions and actions, leaving the header and the other lists as
        // stored.
        if (scope==Scope_Interaction){
            setResult=Atividade_Indicador_Comentario.DeleteAtividade_Indicador_Comentario(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            if (setResult.CODE!=0) return setResult;
            setResult=Atividade_Indicador_Comentario_Reacao.DeleteAtividade_Indicador_Comentario_Reacao(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            if (setResult.CODE!=0) return setResult;
            setResult=com.seldevik.jhix.data.Atividade_Acao.DeleteAtividade_Acao(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            if (setResult.CODE!=0) return setResult;
            setResult=com.seldevik.jhix.data.Atividade_Indicador_Comentario.SetAtividade_Indicador_Comentario(context, atividade_pda.ATIVIDADE_INDICADOR_COMENTARIOS);
            if (setResult.CODE!=0) return setResult;
            setResult=com.seldevik.jhix.data.Atividade_Indicador_Comentario_Reacao.SetAtividade_Indicador_Comentario_Reacao(context, atividade_pda.ATIVIDADE_INDICADOR_COMENTARIO_REACAOS);
            if (setResult.CODE!=0) return setResult;
            setResult=Atividade_Acao.SetAtividade_Acao(context, atividade_pda.ATIVIDADE_ACAOS);
            if (setResult.CODE!=0) return setResult;
        }
        // Replaces only the ATIVIDADE_PDA row; the ATIVIDADE row and all child lists are left as
        // they are.
        if (scope==Scope_Finalizing){
            setResult = DeleteAtividade_PdaOnly(context, atividade_pda.CD_EMPRESA, atividade_pda.CD_ATIVIDADE);
            if (setResult.CODE!=0) return setResult;
            crud.newAtividade_Pda(atividade_pda);
            crud.close();
        }

        // For a scope outside 0 to 3 nothing is written, and the StatusCode created at the start
        // is returned.
        return setResult;
    }

    /**
     * Uploads the locally stored indicators, indicator IDs and documents of one activity in that
     * order, stopping at the first non-zero status.
     */
    static public StatusCode SetAtividadeOnServer(Context context, String CD_EMPRESA, String CD_ATIVIDADE){
        StatusCode result;
        result = Atividade_Indicador.SendIndicadorToServer(context, CD_EMPRESA, CD_ATIVIDADE);
        if (result.CODE!= 0) return result;
        result = Atividade_Indicador_Id.SendAtividade_Indicador_Id_ToServer(context, CD_EMPRESA, CD_ATIVIDADE);
        if (result.CODE!= 0) return result;
        result = Atividade_Doc.SendDocsToServer(context, CD_EMPRESA, CD_ATIVIDADE);
        return result;
    }

    /**
     * Sends the whole plan to getAUX46 together with the scope and an apply parameter name, after
     * first pushing its documents. It returns the server's StatusCode, or CODE -1 with the message
     * on any exception.
     */
    static public StatusCode SetAtividadeOnServer(Context context, Atividade_Pda AtividadePda, int scope, String applyParamName){
        StatusCode    statusCode = new StatusCode();
        Usuario       usuario = Usuario.GetUsuarioAppDB(context);
        DTParamAudit  paramAudit = new DTParamAudit();

        // Same fixed audit period as the download calls; only the user's company and code vary.
        paramAudit.CD_EMPRESA          = usuario.CD_EMPRESA;   // Mandatório
        paramAudit.CD_PESSOA           = usuario.COD_USUARIO;  // Mandatório
        paramAudit.NM_ANO_INI          = "2000";
        paramAudit.NM_MES_INI          = "01";
        paramAudit.NM_ANO_FIM          = "2040";
        paramAudit.NM_MES_FIM          = "12";
        paramAudit.TYPE                = "TYPE_PDA_ALL_PESSOA";
        paramAudit.DT_INICIAL          = "2000-01-01";
        paramAudit.DT_FINAL            = "2040-12-31";

        try {
            // Documents are sent before the plan. A non-zero status from this helper stops the
            // upload before the plan call.
            statusCode = Atividade_Doc.SendDocsToServerOnlyIgnoreErrors(context, AtividadePda.CD_EMPRESA, AtividadePda.CD_ATIVIDADE);
            if (statusCode.CODE!=0) return statusCode;
            String remoteReturn_Jobj = SystemUtils.invokeJSONWSWithArrayParam("getAUX46",
                    new Param_Arg("param1", Usuario.toJSonString(usuario)),
                    new Param_Arg("param2", Atividade_Pda.toJSonString(AtividadePda)),
                    new Param_Arg("param3", Integer.toString(scope)),
                    new Param_Arg("param4", DTParamAudit.toJSonString(paramAudit)),
                    new Param_Arg("param5", applyParamName));
            statusCode = StatusCode.fromJson(remoteReturn_Jobj);

            return statusCode;
        } catch (Exception e){
            statusCode.CODE = -1;
            statusCode.MESSAGE = e.getMessage();
        }
        return statusCode;
    }

    /**
     * Sets the description in ATIVIDADE_PDA and then in ATIVIDADE. If the first update throws, the
     * second is skipped and the error is returned as CODE -1.
     */
    static public StatusCode setDC_ATIVIDADE(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String DC_ATIVIDADE){
        DBController crud = new DBController(context);
        StatusCode statusCode = new StatusCode();
        // String.valueOf turns a null argument into the four-letter text "null", which is then
        // stored instead of SQL NULL.
        String dcAtividadeSql = String.valueOf(DC_ATIVIDADE);
        String sql = "UPDATE ATIVIDADE_PDA SET      DC_ATIVIDADE            = ?  WHERE   CD_EMPRESA      = ?  AND     CD_ATIVIDADE    = ?";
        try {
            execSQL(crud, sql, dcAtividadeSql, CD_EMPRESA, CD_ATIVIDADE);
            sql = "UPDATE ATIVIDADE SET          DC_ATIVIDADE            = ?  WHERE   CD_EMPRESA      = ?  AND     CD_ATIVIDADE    = ?";
            execSQL(crud, sql, dcAtividadeSql, CD_EMPRESA, CD_ATIVIDADE);
        } catch (Exception e){
            statusCode.CODE = -1;
            statusCode.MESSAGE = e.getMessage();
        }
        crud.close();
        return statusCode;
    }

    /**
     * Same two-table update as setDC_ATIVIDADE, applied to the observation field, with the same
     * "null" text for a null argument.
     */
    static public StatusCode setDC_OBSERVACAO(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String DC_OBSERVACAO){
        DBController crud = new DBController(context);
        StatusCode statusCode = new StatusCode();
        String dcObservacaoSql = String.valueOf(DC_OBSERVACAO);
        String sql = "UPDATE ATIVIDADE_PDA SET       DC_OBSERVACAO           = ?  WHERE   CD_EMPRESA      = ?  AND     CD_ATIVIDADE    = ?";
        try {
            execSQL(crud, sql, dcObservacaoSql, CD_EMPRESA, CD_ATIVIDADE);
            sql = "UPDATE ATIVIDADE    SET       DC_OBSERVACAO           = ?  WHERE   CD_EMPRESA      = ?  AND     CD_ATIVIDADE    = ?";
            execSQL(crud, sql, dcObservacaoSql, CD_EMPRESA, CD_ATIVIDADE);
        } catch (Exception e){
            statusCode.CODE = -1;
            statusCode.MESSAGE = e.getMessage();
        }
        crud.close();
        return statusCode;
    }

    /**
     * Writes status '1' to the plan and to its ATIVIDADE row; any error stops the sequence and is
     * returned as CODE -1.
     */
    static public StatusCode setPlanoEmAndamento(Context context, String CD_EMPRESA, String CD_ATIVIDADE){
        DBController crud = new DBController(context);
        StatusCode statusCode = new StatusCode();
        String sql = "UPDATE ATIVIDADE_PDA SET       ID_STATUS               = '1'  WHERE   CD_EMPRESA      = ?  AND     CD_ATIVIDADE    = ?";
        try {
            execSQL(crud, sql, CD_EMPRESA, CD_ATIVIDADE);
            sql = "UPDATE ATIVIDADE    SET       ID_STATUS               = '1'  WHERE   CD_EMPRESA      = ?  AND     CD_ATIVIDADE    = ?";
            execSQL(crud, sql, CD_EMPRESA, CD_ATIVIDADE);
        } catch (Exception e){
            statusCode.CODE = -1;
            statusCode.MESSAGE = e.getMessage();
        }
        crud.close();
        return statusCode;
    }

    /**
     * Fetches plans from getAUX52 for the given company and dimension filter and returns only the
     * first one, without storing it.
     */
    static public Atividade_Pda GetFromServer(Context context, String CD_EMPRESA, String DC_DIMEN_1, int scope) throws AppException {
        Usuario       usuario = Usuario.GetUsuarioAppDB(context);
        DTParamAudit paramAudit = new DTParamAudit();

        // The company comes from the argument, while the person is always the logged-in user.
        paramAudit.CD_EMPRESA    = CD_EMPRESA;   // Mandatório
        paramAudit.CD_PESSOA     = usuario.COD_USUARIO;  // Mandatório
        paramAudit.DC_DIMEN_1    = DC_DIMEN_1;
        paramAudit.NM_ANO_INI    = "2000";
        paramAudit.NM_MES_INI    = "01";
        paramAudit.NM_ANO_FIM    = "2040";
        paramAudit.NM_MES_FIM    = "12";
        paramAudit.TYPE          = "TYPE_PDA_ALL_PESSOA";
        paramAudit.DT_INICIAL    = "2000-01-01";
        paramAudit.DT_FINAL      = "2040-12-31";

        try {
            String jSonUsuario = Usuario.toJSonString(usuario);
            String jSonScope   = Integer.toString(scope);
            String jSonAuditParam = DTParamAudit.toJSonString(paramAudit);

            String remoteReturn_Jobj = SystemUtils.invokeJSONWSWithArrayParam("getAUX52",
                    new Param_Arg("param1", jSonUsuario),
                    new Param_Arg("param2", jSonScope),
                    new Param_Arg("param3", jSonAuditParam));

            int remoteReturnSize = remoteReturn_Jobj.length();
            if (remoteReturnSize <= 0)
                throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");
            ArrayList<Atividade_Pda> atividadePdaList = toArrayListPDA(remoteReturn_Jobj);
            // An empty list makes get(0) throw; the catch below turns that into AppException with
            // code -100.
            return atividadePdaList.get(0);
        } catch (Exception e) {
            throw new AppException(-100, e.getMessage());
        }
    }

    /**
     * Fetches, through getAUX51, the activities of the given company and person filtered by
     * dimension, and returns them as ATIVIDADE records without saving them locally.
     */
    static public ArrayList<com.seldevik.jhix.data.Atividade> GetAtividadeListFromServer(Context context, String CD_EMPRESA, String CD_PESSOA_AFETADA, String DC_DIMEN_1) throws AppException {
        DTParamAudit paramAudit = new DTParamAudit();

        paramAudit.CD_EMPRESA    = CD_EMPRESA;   // Mandatório
        // The person comes from the argument, not from the logged-in user, whose JSON is still
        // sent in param1.
        paramAudit.CD_PESSOA     = CD_PESSOA_AFETADA;  // Mandatório
        paramAudit.DC_DIMEN_1    = DC_DIMEN_1;
        paramAudit.NM_ANO_INI    = "2000";
        paramAudit.NM_MES_INI    = "01";
        paramAudit.NM_ANO_FIM    = "2040";
        paramAudit.NM_MES_FIM    = "12";
        paramAudit.TYPE          = "TYPE_PDA_ALL_PESSOA";
        paramAudit.DT_INICIAL    = "2000-01-01";
        paramAudit.DT_FINAL      = "2040-12-31";

        try {
            String jSonUsuario = Usuario.toJSonString(Usuario.GetUsuarioAppDB(context));
            String jSonAuditParam = DTParamAudit.toJSonString(paramAudit);

            String remoteReturn_Jobj = SystemUtils.invokeJSONWSWithArrayParam("getAUX51",
                    new Param_Arg("param1", jSonUsuario),
                    new Param_Arg("param2", jSonAuditParam));
            int remoteReturnSize = remoteReturn_Jobj.length();
            if (remoteReturnSize <= 0)
                throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");
            // The reply is read as a list of Atividade, not of Atividade_Pda, so child lists are
            // not expected.
            ArrayList<Atividade> atividadeList = Atividade.toArrayList(remoteReturn_Jobj);
            return atividadeList;
        } catch (Exception e) {
            throw new AppException(-100, e.getMessage());
        }
    }
}
