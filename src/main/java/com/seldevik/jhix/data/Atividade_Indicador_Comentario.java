/*
 * Stores and fetches comments kept per company, activity, class and indicator in a local SQLite
 * table, and exchanges them with a remote service as JSON through Gson. Every local read opens a
 * DBController, takes a writable database, walks the cursor with ConvertCursortoClass, then closes
 * the cursor, the database and the controller. Saving one object first deletes the row with the
 * same company, activity and comment id, then inserts it through the controller, so a save
 * replaces any earlier copy. GetCount and GetListComentarioCount count only entries whose
 * ID_EXCLUIDO parses to zero.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Every column is held as a String, and ConvertCursortoClass fills the fields by position, so the
 * field order below follows the column order that SELECT * returns.
 */
public class Atividade_Indicador_Comentario  {
	
	public String CD_EMPRESA;
	public String CD_ATIVIDADE;
	public String UID_COMENTARIO;
	public String CD_CLASSE;
	public String CD_INDICADOR;
	public String CD_PESSOA;
	public String DC_COMENTARIO;
	public String DT_ATUALIZACAO;
	/**
	 * Read as a number by the counting methods: "0" counts as not deleted, and a null or
	 * non-numeric value makes Integer.parseInt throw there.
	 */
	public String ID_EXCLUIDO;
	
	// Constructor Method	
	public Atividade_Indicador_Comentario()
	{
		// Defaults are the string "0" rather than null, so an object returned by Get when no row
		// matched still carries these values.
		this.CD_EMPRESA = "0";
		this.CD_ATIVIDADE = "0";
		this.UID_COMENTARIO = "0";
		this.CD_CLASSE = "0";
		this.CD_INDICADOR = "0";
		this.CD_PESSOA = "0";
		this.DC_COMENTARIO = "0";
		// The update date starts as the current system date string from DateUtil, so a newly built
		// object is stamped at creation time.
		this.DT_ATUALIZACAO = DateUtil.getStrSysDate();
		this.ID_EXCLUIDO = "0";
	}

	//
	// Métodos de conversão para JSON
	//
	public static  String toJSonString(Atividade_Indicador_Comentario obj)
	{
		Gson gson = new Gson();
		return gson.toJson(obj);
	}

	public static  String toJSonString( ArrayList<Atividade_Indicador_Comentario> list)
	{
		Gson gson = new Gson();
		return gson.toJson(list);
	}
	
	/**
	 * Reads columns 0 to 8 by index from the cursor's current row, so the caller must have moved
	 * the cursor onto a row first. Any columns after index 8 are ignored.
	 */
	public static Atividade_Indicador_Comentario ConvertCursortoClass(Cursor cursor)
	{
		Atividade_Indicador_Comentario ret = new Atividade_Indicador_Comentario();
		
		ret.CD_EMPRESA = cursor.getString(0);
		ret.CD_ATIVIDADE = cursor.getString(1);
		ret.UID_COMENTARIO = cursor.getString(2);
		ret.CD_CLASSE = cursor.getString(3);
		ret.CD_INDICADOR = cursor.getString(4);
		ret.CD_PESSOA = cursor.getString(5);
		ret.DC_COMENTARIO = cursor.getString(6);
		ret.DT_ATUALIZACAO = cursor.getString(7);
		ret.ID_EXCLUIDO = cursor.getString(8);
		
		return ret;
	}
	
	/**
	 * Looks up one comment by company, activity and comment id. If nothing matches, it returns a
	 * freshly constructed object with the default "0" values rather than null.
	 */
	public static Atividade_Indicador_Comentario Get(Context ctx, String CdEmpresa, String CdAtividade, String UidComentario)
	{
		Atividade_Indicador_Comentario ret = new Atividade_Indicador_Comentario();
		
		String query =
		"  SELECT  *																" +
		"  FROM    Atividade_Indicador_Comentario " +
			"  WHERE   CD_EMPRESA        =                 ?" +
			" AND     CD_ATIVIDADE      =                 ?" +
			" AND     UID_COMENTARIO    =                ?";
		
		DBController controller = new DBController(ctx);
	    SQLiteDatabase db = controller.getWritableDatabase();
	    Cursor cursor = db.rawQuery(query, new String[] { CdEmpresa, CdAtividade, String.valueOf(UidComentario) });
	    
	    // If several rows matched, each pass overwrites ret, so the last row read is the one
	    // returned.
	    if (cursor.moveToFirst()) 
		{
	     do {
	    	 ret=ConvertCursortoClass(cursor);
	     	} while(cursor.moveToNext());
	    }
	    cursor.close();
	    db.close();
	    controller.close();
	    
		return ret;
	}
	
	/**
	 * Returns every comment of the activity, including ones flagged as deleted, sorted by class
	 * and then indicator. An empty list means no rows matched.
	 */
	public static ArrayList<Atividade_Indicador_Comentario> GetList(Context ctx, String CdEmpresa, String CdAtividade)
	{
		ArrayList<Atividade_Indicador_Comentario> ret = new ArrayList<Atividade_Indicador_Comentario>();
		 
		String query =
		"  SELECT  *                                 " + 
			"  FROM  Atividade_Indicador_Comentario " +
			"  WHERE CD_EMPRESA   =                     ?" +
			"  AND   CD_ATIVIDADE =                     ?" + 
			"  ORDER BY   CD_CLASSE, CD_INDICADOR           ";
		
		DBController controller = new DBController(ctx); 
	    SQLiteDatabase db = controller.getWritableDatabase(); 
	    Cursor cursor = db.rawQuery(query, new String[] { CdEmpresa, CdAtividade });
	    
	    if (cursor.moveToFirst()) 
		{
	     do {
	    	 ret.add(ConvertCursortoClass(cursor));
	     	} while(cursor.moveToNext());
	    }
	    cursor.close();
	    db.close();
	    controller.close();
	    
		return ret;
	}
	
	/**
	 * Adds a lower bound on DT_ATUALIZACAO. The value must use the same format as the stored
	 * column for the >= comparison to pick the intended rows.
	 */
	public static ArrayList<Atividade_Indicador_Comentario> GetList(Context ctx, String CdEmpresa, String CdAtividade, String DtAtualizacao)
	{
		ArrayList<Atividade_Indicador_Comentario> ret = new ArrayList<Atividade_Indicador_Comentario>();
	
		String query =
		"  SELECT  *																" + 
			"  FROM  Atividade_Indicador_Comentario " +
			"  WHERE CD_EMPRESA         =               ?" +
				"  AND   CD_ATIVIDADE       =               ?" +
				"  AND   DT_ATUALIZACAO    >=               ?" +
				"  ORDER BY   CD_CLASSE, CD_INDICADOR           ";
	
		DBController controller = new DBController(ctx);
	    SQLiteDatabase db = controller.getWritableDatabase();
	    Cursor cursor = db.rawQuery(query, new String[] { CdEmpresa, CdAtividade, String.valueOf(DtAtualizacao) }); 
	    
	    if (cursor.moveToFirst()) 
		{
	     do {
	    	 ret.add(ConvertCursortoClass(cursor));
	     	} while(cursor.moveToNext());
	    }
	    cursor.close();
	    db.close();
	    controller.close();
	    
		return ret;
	}
	
	/**
	 * Unlike the other list reads, this one drops rows whose ID_EXCLUIDO is not 0 and sorts each
	 * indicator's comments by update date.
	 */
	public static ArrayList<Atividade_Indicador_Comentario> GetList(Context ctx, String CdEmpresa, String CdAtividade, String CD_CLASSE, String CD_INDICADOR)
	{
		ArrayList<Atividade_Indicador_Comentario> ret = new ArrayList<Atividade_Indicador_Comentario>();
		
		String query = 
		"  SELECT  *                                 " +
			"  FROM  Atividade_Indicador_Comentario " +
			"  WHERE CD_EMPRESA         =               ?" +
			"  AND   CD_ATIVIDADE       =               ?" +
			"  AND   CD_CLASSE          =               ?" +
			"  AND   CD_INDICADOR       =               ?" +
			"  AND   ID_EXCLUIDO        = 0             " + 
			"  ORDER BY   CD_CLASSE, CD_INDICADOR, DT_ATUALIZACAO           ";
		
		DBController controller = new DBController(ctx);
		SQLiteDatabase db = controller.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { CdEmpresa, CdAtividade, CD_CLASSE, CD_INDICADOR });
		
		if (cursor.moveToFirst())
		{
			do {
				ret.add(ConvertCursortoClass(cursor));
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		controller.close();
		
		return ret;
	}
	
	/**
	 * Builds a DTParamAudit with a fixed period from 2000-01 to 2040-12, the given date as
	 * DT_INICIAL and the activity in DC_DIMEN_1. It then calls getAUX56 with the user JSON and
	 * these parameters and parses the reply into a list.
	 */
	public static ArrayList<Atividade_Indicador_Comentario> GetListFromServer(Context ctx, String CdEmpresa, String CdAtividade, String DtAtualizacao) throws AppException
	{
		ArrayList<Atividade_Indicador_Comentario> ret = new ArrayList< Atividade_Indicador_Comentario>();
		Usuario usr = Usuario.GetUsuarioAppDB(ctx);
		
		DTParamAudit param = new DTParamAudit();
		
		param.CD_EMPRESA = CdEmpresa;
		param.CD_PESSOA = usr.COD_USUARIO;
		param.NM_ANO_INI = "2000";
		param.NM_MES_INI = "01";
		param.NM_ANO_FIM = "2040";
		param.NM_MES_FIM = "12";
		param.TYPE = "TYPE_PDA_ALL_PESSOA";
		param.DT_INICIAL = DtAtualizacao;
		param.DT_FINAL = "2040-12-31";
		param.DC_DIMEN_1 = CdAtividade;
		
		{
			try 
			{
				// The user record is read again here for param1, separately from usr above, which
				// only supplies CD_PESSOA.
				String json = SystemUtils.invokeJSONWSWithArrayParam(
			    		 "getAUX56",
			    		    new Param_Arg("param1", Usuario.toJSonString(Usuario.GetUsuarioAppDB(ctx))),
			    		    new Param_Arg("param2", DTParamAudit.toJSonString(param))
				);
				
				// An empty reply counts as a network failure. A null reply would throw here
				// instead, and the catch below wraps that failure as well.
				if (json.length() > 0) 
				{
					Gson g = new Gson();
					Type type = new TypeToken<ArrayList<Atividade_Indicador_Comentario>>(){}.getType();
					ret = g.fromJson(json, type);
				}
				else
				{
					throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");
				}
				
			} catch (Exception e) {
				try {
					throw new AppException(-100, e.getMessage());
				} catch (Exception e1) {
					throw new AppException(-100, e1.getMessage());
				}
			}
		}

		return ret;
	}
	
	/**
	 * The delete's StatusCode becomes the result. If the delete fails, the insert still runs, and
	 * a successful insert does not clear that error code. If the insert throws, the code is set to
	 * -1 with the exception message.
	 */
	public static StatusCode SetAtividade_Indicador_Comentario(Context ctx, Atividade_Indicador_Comentario data)
	{
		DBController controller = new DBController(ctx);
	    
	    StatusCode ret = Atividade_Indicador_Comentario.DeleteAtividade_Indicador_Comentario(
	    		ctx, data.CD_EMPRESA, data.CD_ATIVIDADE, data.UID_COMENTARIO); 
		//
	    try 
	    {
	    	controller.newAtividade_Indicador_Comentario(data);
		} 
	    catch (Exception e) 
	    {
	    	ret.CODE = -1;
		    ret.MESSAGE = e.getMessage();
		}
		    
		controller.close();
		return ret;
	}
	
	/**
	 * Saves the items in order and stops at the first non-zero code, so items saved before it stay
	 * saved. An empty list returns a new StatusCode.
	 */
	public static StatusCode SetAtividade_Indicador_Comentario(Context ctx, ArrayList<Atividade_Indicador_Comentario> datalist)
	{
		StatusCode ret = new StatusCode();
		for (Atividade_Indicador_Comentario data : datalist) 
		{
			ret = Atividade_Indicador_Comentario.SetAtividade_Indicador_Comentario(ctx, data);
			if (ret.CODE != 0) break;
		}
		return ret;
	}
	
	/**
	 * Sends one comment wrapped as a one-element JSON array. It is encrypted together with the
	 * user JSON and posted through serverCallWithParamArray. Any exception while building or
	 * sending becomes CODE -1 with the message.
	 */
	public static StatusCode SetAtividade_Indicador_ComentarioOnServer(Context ctx, Atividade_Indicador_Comentario data) 
	{
		StatusCode ret = new StatusCode();
	    Usuario usr = Usuario.GetUsuarioAppDB(ctx);
	    
		try 
		{
			ArrayList<Param_Arg> p = new ArrayList<Param_Arg>();
			p.add(new Param_Arg("param1", SystemUtils.encrypt(Usuario.toJSonString(usr))));
			p.add(new Param_Arg("param2", SystemUtils.encrypt( "[" + Atividade_Indicador_Comentario.toJSonString(data) + "]" )));
			
			ret = SystemUtils.serverCallWithParamArray(ctx, "didChangeAtividadePDA", "xpto1806.asmx", "getAUX54", true, p); 
		} 
		catch (Exception e) 
		{
			ret.CODE = -1;
			ret.MESSAGE = e.getMessage();
		} 
		
	    return ret;
	}
	
	/**
	 * Removes every comment of the activity, whatever its ID_EXCLUIDO flag. This is a physical
	 * delete, not a flag change.
	 */
	public static StatusCode DeleteAtividade_Indicador_Comentario(Context ctx, String CdEmpresa, String CdAtividade)
	{
		StatusCode ret = new StatusCode();
		//
		DBController controller = new DBController(ctx);
	    
	    String query = 
	    "  DELETE FROM ATIVIDADE_INDICADOR_COMENTARIO " +
		    " WHERE  CD_EMPRESA        =                 ?" +
		    " AND    CD_ATIVIDADE      =                 ?";
	    //
	    try 
	    {
	    	SQLiteDatabase db = controller.getWritableDatabase();
	    	db.execSQL(query, new Object[] { CdEmpresa, CdAtividade });
	    	db.close();
		} catch (Exception e) {
			ret.CODE = -1;
			ret.MESSAGE = e.getMessage();
		}
	    
		controller.close();
		return ret;
	}

	/**
	 * Narrows the delete to a single class and indicator within the activity.
	 */
	public static StatusCode DeleteAtividade_Indicador_Comentario(Context ctx, String CdEmpresa, String CdAtividade, String CdClasse, String CdIndicador)
	{
		StatusCode ret = new StatusCode();
		//
		DBController controller = new DBController(ctx);
		
		String query = 
		"  DELETE FROM ATIVIDADE_INDICADOR_COMENTARIO " +
			" WHERE  CD_EMPRESA        =                 ?" +
			" AND    CD_ATIVIDADE      =                 ?" +
			" AND    CD_CLASSE         =                 ?" +
			" AND    CD_INDICADOR      =                 ?";
		//
		try 
		{
			SQLiteDatabase db = controller.getWritableDatabase();
			db.execSQL(query, new Object[] { CdEmpresa, CdAtividade, CdClasse, CdIndicador });
			db.close();
		} catch (Exception e) {
			ret.CODE = -1;
			ret.MESSAGE = e.getMessage();
		}
		
		controller.close();
		return ret;
	}
	
	/**
	 * Uses the same three-part key as SetAtividade_Indicador_Comentario, which calls it to clear
	 * the old copy before inserting.
	 */
	public static StatusCode DeleteAtividade_Indicador_Comentario(Context ctx, String CdEmpresa, String CdAtividade, String UidComentario)
	{
		StatusCode ret = new StatusCode();
		//
		DBController controller = new DBController(ctx);
	    
	    String query = 
	    "  DELETE FROM ATIVIDADE_INDICADOR_COMENTARIO " +
		    " WHERE  CD_EMPRESA        =                 ?" + 
		    " AND    CD_ATIVIDADE      =                 ?" + 
		    " AND    UID_COMENTARIO    =                ?";
	    //
	    try 
	    {
	    	SQLiteDatabase db = controller.getWritableDatabase();
	    	db.execSQL(query, new Object[] { CdEmpresa, CdAtividade, UidComentario });
	    	db.close();
		} catch (Exception e) {
			ret.CODE = -1;
		    ret.MESSAGE = e.getMessage();
		}
	    
		controller.close();
		return ret;
	}

	/**
	 * Counts the rows returned by the four-key GetList overload whose ID_EXCLUIDO parses to 0. A
	 * row whose flag is not numeric throws NumberFormatException.
	 */
	public static int GetCount(Context ctx, String CdEmpresa, String CdAtividade, String CD_CLASSE, String CD_INDICADOR) 
	{
		int ret = 0;
		ArrayList<Atividade_Indicador_Comentario> lst = GetList(ctx, CdEmpresa, CdAtividade, CD_CLASSE, CD_INDICADOR);

		for (Atividade_Indicador_Comentario item: lst)
		{
			if (Integer.parseInt(item.ID_EXCLUIDO) == 0) ret++;
		}

		return ret;
	}

	/**
	 * Delegates entirely to Utility.GenerateRandonString.
	 */
	public static String GenerateID(){
		return Utility.GenerateRandonString();
	}
	//
	// Conta os comentários não excluídos da lista
	//
	public static int GetListComentarioCount(ArrayList<Atividade_Indicador_Comentario> datalist){
		int ret = 0;

		for(Atividade_Indicador_Comentario data : datalist){
			if (Integer.parseInt(data.ID_EXCLUIDO) == 0) ret++;
		}

		return ret;
	}

	/**
	 * The parameters are bound as activity first, then company, to match the order of this WHERE
	 * clause. Results are sorted by DT_INCLUSAO, so the table must have that column even though no
	 * field here maps it.
	 */
	public static ArrayList<Atividade_Indicador_Comentario> GetComentarioByAtividadeIndicador(Context ctx, String CdEmpresa, String CdAtividade, String CdClasse, String CdIndicador) {
		ArrayList<Atividade_Indicador_Comentario> ret = new ArrayList<Atividade_Indicador_Comentario>();

		String query =
			" SELECT * " +
			" FROM   ATIVIDADE_INDICADOR_COMENTARIO " +
			" WHERE  CD_ATIVIDADE        =?" +
			" AND    CD_EMPRESA          =?" +
			" AND    CD_CLASSE           =?" +
			" AND    CD_INDICADOR        =?" +
			" AND    ID_EXCLUIDO         =0 ORDER  BY DT_INCLUSAO";

		DBController controller = new DBController(ctx);
		SQLiteDatabase db = controller.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { CdAtividade, CdEmpresa, CdClasse, CdIndicador });

		if (cursor.moveToFirst()) {
			do {
			ret.add(ConvertCursortoClass(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		controller.close();

		return ret;
	}
}
