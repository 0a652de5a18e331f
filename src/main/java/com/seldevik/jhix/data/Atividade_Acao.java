/*
 * Keeps rows of the local SQLite table Atividade_Acao as objects with public string fields, and
 * moves them between the device database, JSON and a remote web service. Each local read opens a
 * DBController and runs a parameterized query. It copies each cursor row by column position
 * through ConvertCursortoClass, then closes the cursor and the database. A record is saved by
 * deleting any row with the same company, activity and action id and then inserting it through
 * DBController. Both server calls send the stored Usuario record as param1 and the payload as
 * param2.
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

public class Atividade_Acao {

	/**
	 * Every field is a String. Codes and texts default to "0", and the four date fields default to
	 * DateUtil's system date string, taken when the object is constructed.
	 */
	public String	CD_EMPRESA  	 = "0";
	public String	CD_ATIVIDADE	 = "0";
	public String	UID_ACAO 	     = "0";
	public String	UID_COMENTARIO	 = "0";
	public String	CD_CLASSE  		 = "0";
	public String	CD_INDICADOR  	 = "0";
	public String	CD_PESSOA	 	 = "0";
	public String	DC_ACAO  	 	 = "0";
	public String	DC_OBSERVACAO	 = "0";
	public String	CD_ACAO_ORDER	 = "0";
	public String	VL_PERCENTUAL	 = "0";
	public String	DT_INICIAL	 	 = DateUtil.getStrSysDate();
	public String	DT_FINAL 	  	 = DateUtil.getStrSysDate();
	public String	DT_LIMITE 	  	 = DateUtil.getStrSysDate();
	public String 	DT_ATUALIZACAO	 = DateUtil.getStrSysDate();
	/**
	 * Queries that want only live rows compare this column with 0.
	 */
	public String	ID_EXCLUIDO 	 = "0"; //0 Não e 1 Sim
	
	/**
	 * Gson writes the public fields with their names exactly as declared, so the JSON keys are
	 * these upper-case names.
	 */
	public static String toJSonString(Atividade_Acao ini){
		Gson gson = new Gson();
		return gson.toJson(ini);		
	}	

	public static String toJSonString(ArrayList<Atividade_Acao> list){
		Gson gson = new Gson();
		return gson.toJson(list);		
	}
	
	/**
	 * Columns 0 to 15 are read by position, not by name, so the order here must match the column
	 * order that SELECT * returns. A column added or moved in the table would shift every later
	 * field. Every value is read with getString, so numeric columns arrive as text. The cursor
	 * must already be on a row.
	 */
	public static Atividade_Acao ConvertCursortoClass(Cursor C){
		Atividade_Acao Rec = new Atividade_Acao();
		int r = 0;
		Rec.CD_EMPRESA   	= C.getString(r++); 
		Rec.CD_ATIVIDADE 	= C.getString(r++); 
		Rec.UID_ACAO 		= C.getString(r++); 
		Rec.UID_COMENTARIO 	= C.getString(r++); 
		Rec.CD_CLASSE  	 	= C.getString(r++);	
		Rec.CD_INDICADOR 	= C.getString(r++); 
		Rec.CD_PESSOA 		= C.getString(r++);
		Rec.DC_ACAO 		= C.getString(r++);
		Rec.DC_OBSERVACAO  	= C.getString(r++);
		Rec.CD_ACAO_ORDER  	= C.getString(r++);
		Rec.VL_PERCENTUAL  	= C.getString(r++);
		Rec.DT_INICIAL	  	= C.getString(r++);
		Rec.DT_FINAL 	  	= C.getString(r++);
		Rec.DT_LIMITE 		= C.getString(r++);
		Rec.DT_ATUALIZACAO	= C.getString(r++);
		Rec.ID_EXCLUIDO  	= C.getString(r++);				
		return Rec;
	}
	
	/**
	 * When several rows match, the loop keeps the last one. When none match, the caller gets a new
	 * default object (codes "0", dates of today) instead of null, so a missing record must be
	 * detected by its field values.
	 */
	public static Atividade_Acao Get(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String UID_ACAO){	
		Atividade_Acao Rec = new  Atividade_Acao();
		DBController DB = new DBController(context);
		String sql = " " +
				"  SELECT  *                                 "+ 
				"  FROM  Atividade_Acao                       " +
				"  WHERE CD_EMPRESA   =                     ? "+
				"  AND   CD_ATIVIDADE =                     ? "+ 
				"  AND   UID_ACAO =                         ?   " +
				" ";
		SQLiteDatabase db = DB.getWritableDatabase();	
		Cursor C = db.rawQuery(sql, new String[]{CD_EMPRESA, CD_ATIVIDADE, UID_ACAO});           
		if (C.moveToFirst()) {
			do {
				Rec = ConvertCursortoClass(C);
			} while (C.moveToNext());
		}
		C.close();
		db.close();
		DB.close(); 	
		return Rec;
	}
	
	/**
	 * Returns the earliest DT_INICIAL among non-deleted actions of the activity. MIN compares the
	 * stored strings as text, so it yields the earliest date only for a format that sorts like
	 * yyyy-MM-dd, the form of "2040-12-31" used in GetListFromServer.
	 */
	public static String GetFirstDT_INICIALAtividade_Acao(Context context, String CD_EMPRESA, String CD_ATIVIDADE){	
	 	String s = "";
		DBController db = new DBController(context);
		String sql = " " +
				"  SELECT                                          "+ 
				"  MIN(DT_INICIAL)                      "+
				"  FROM  Atividade_Acao                       " +
				"  WHERE CD_EMPRESA   =                     ? "+
				"  AND   CD_ATIVIDADE =                     ? "+	
				"  AND   ID_EXCLUIDO  =  0                     "+ 
				" ";
		SQLiteDatabase dbw = db.getWritableDatabase();	
		Cursor C = dbw.rawQuery(sql, new String[]{CD_EMPRESA, CD_ATIVIDADE});
		try {
			// An aggregate query returns exactly one row, so the loop runs once. With no matching
			// rows that row holds NULL, and s becomes null rather than "".
			if (C.moveToFirst()) {do{s = C.getString(0);}while (C.moveToNext());}
			C.close();
			dbw.close();
			db.close();
			}catch (Exception e) {};	
		return s;
	}

	
	/**
	 * Mirrors GetFirstDT_INICIALAtividade_Acao with MAX over DT_FINAL. The same text-ordering rule
	 * and the same null result with no matching rows apply.
	 */
	public static String GetLastDT_FINALAtividade_Acao(Context context, String CD_EMPRESA, String CD_ATIVIDADE){	
	 	String s = "";
		DBController db = new DBController(context);
		String sql = " " +
				"  SELECT                                          "+ 
				"  MAX(DT_FINAL)                        "+
				"  FROM  Atividade_Acao                       " +
				"  WHERE CD_EMPRESA   =                     ? "+
				"  AND   CD_ATIVIDADE =                     ? "+
				"  AND   ID_EXCLUIDO  =  0                    "+
				" ";
		SQLiteDatabase dbw = db.getWritableDatabase();	
		Cursor C = dbw.rawQuery(sql, new String[]{CD_EMPRESA, CD_ATIVIDADE});
		try {
			if (C.moveToFirst()) {do{s = C.getString(0);}while (C.moveToNext());}
			C.close();
			dbw.close();
			db.close();
			}catch (Exception e) {};	
		return s;
	}
	
		
	/**
	 * Returns every action of the activity, deleted ones included, ordered by DT_INICIAL as text.
	 * With no rows the list is empty, not null.
	 */
	public static ArrayList<Atividade_Acao> GetList(Context context, String CD_EMPRESA, String CD_ATIVIDADE){	
		ArrayList<Atividade_Acao> List = new ArrayList<Atividade_Acao>();	
		DBController DB = new DBController(context);
		String sql = " " +
				"  SELECT  *                                 "+ 
				"  FROM  Atividade_Acao                       " +
				"  WHERE CD_EMPRESA   =                     ? "+
				"  AND   CD_ATIVIDADE =                     ? "+ 
				"  ORDER BY DT_INICIAL       " +
				" ";
		SQLiteDatabase db = DB.getWritableDatabase();	
		Cursor C = db.rawQuery(sql, new String[]{CD_EMPRESA, CD_ATIVIDADE});           
		if (C.moveToFirst()) {
			do {
				List.add(ConvertCursortoClass(C));
			} while (C.moveToNext());
		}
		C.close();
		db.close();
		DB.close(); 	
		return List;
	}  
	
	/**
	 * Keeps only rows whose ID_EXCLUIDO equals the given flag, for example "1" to list the deleted
	 * actions.
	 */
	public static ArrayList<Atividade_Acao> GetList(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String ID_EXCLUIDO){	
		ArrayList<Atividade_Acao> List = new ArrayList<Atividade_Acao>();	
		DBController DB = new DBController(context);
		String sql = " " +
				"  SELECT  *                                 "+ 
				"  FROM  Atividade_Acao                       " +
				"  WHERE CD_EMPRESA   =                     ? "+
				"  AND   CD_ATIVIDADE =                     ? "+ 
				"  AND   ID_EXCLUIDO =                      ? "+  
				" ORDER BY DT_INICIAL       " +
				" ";
		SQLiteDatabase db = DB.getWritableDatabase();	
		Cursor C = db.rawQuery(sql, new String[]{CD_EMPRESA, CD_ATIVIDADE, ID_EXCLUIDO});           
		if (C.moveToFirst()) {
			do {
				List.add(ConvertCursortoClass(C));
			} while (C.moveToNext());
		}
		C.close();
		db.close();
		DB.close(); 	
		return List;
	}  

	/**
	 * Company, activity, class, indicator and comment are all fixed by the arguments, so the ORDER
	 * BY in effect sorts the live actions by DT_ATUALIZACAO.
	 */
	public static ArrayList<Atividade_Acao> GetList(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR, String UID_COMENTARIO){	
		ArrayList<Atividade_Acao> List = new ArrayList<Atividade_Acao>();	
		DBController DB = new DBController(context);
		String sql = " " +
				"  SELECT  *                                 "+ 
				"  FROM  Atividade_Acao                       " +
				"  WHERE CD_EMPRESA         =               ? "+
				"  AND   CD_ATIVIDADE       =               ?  "+ 
				"  AND   CD_CLASSE          =               ?  "+ 
				"  AND   CD_INDICADOR       =               ?  "+ 
				"  AND   UID_COMENTARIO     =               ? "+
				"  AND   ID_EXCLUIDO        = 0 "+
				"  ORDER BY   CD_CLASSE, CD_INDICADOR, DT_ATUALIZACAO   " +
				" ";
		SQLiteDatabase db = DB.getWritableDatabase();	
		Cursor C = db.rawQuery(sql, new String[]{CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, UID_COMENTARIO});           
		if (C.moveToFirst()) {
			do {
				List.add(ConvertCursortoClass(C));
			} while (C.moveToNext());
		}
		C.close();
		db.close();
		DB.close(); 	
		return List;
	}    
 
	/**
	 * Asks the service getAUX58 for actions of company CD_EMPRESA. The query window runs from
	 * DT_ULT_ACESSO to a fixed 2040-12-31, years 2000 to 2040, and CD_PESS_RESP travels in
	 * DC_DIMEN_1. The returned list is only parsed here; it is not stored.
	 */
	public static ArrayList<Atividade_Acao> GetListFromServer(Context context, String CD_EMPRESA, String CD_PESS_RESP, String DT_ULT_ACESSO) throws AppException {		
		ArrayList<Atividade_Acao> ListAtividade_Acao	= null;
		Param_Arg Arg_1st    		= null;
		Param_Arg Arg_2nd    		= null;
		String webServiceName    	= "getAUX58"; 
		Usuario Usr = Usuario.GetUsuarioAppDB(context);
		DTParamAudit p = new DTParamAudit();
		p.CD_EMPRESA = CD_EMPRESA;
		p.CD_PESSOA = Usr.COD_USUARIO;
		p.NM_ANO_INI = "2000";
		p.NM_MES_INI = "01"; 
		p.NM_ANO_FIM = "2040";
		p.NM_MES_FIM = "12";
		p.TYPE  = "TYPE_PDA_ALL_PESSOA";
		p.DT_INICIAL  = DT_ULT_ACESSO;
		p.DT_FINAL  = "2040-12-31";	
		p.DC_DIMEN_1 = CD_PESS_RESP; 
		try {
			Arg_1st = new Param_Arg("param1", Usuario.toJSonString(Usuario.GetUsuarioAppDB(context)));
			Arg_2nd = new Param_Arg("param2", DTParamAudit.toJSonString(p));	
			String json = SystemUtils.invokeJSONWSWithArrayParam(webServiceName, Arg_1st, Arg_2nd);
			// An empty reply raises the network error inside the try. A null reply fails on
			// length() and is caught the same way.
			if(json.length()>0){
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Atividade_Acao>>() {}.getType();
				ListAtividade_Acao = gson.fromJson(json, listType);
			}
			else throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");               
		} catch (Exception e) {				
			// Whichever path is taken, the caller receives an AppException with code -100 that
			// carries the message of the original failure.
			try {
				throw new AppException(-100, e.getMessage());
			} catch (Exception e1) {
				throw new AppException(-100, e1.getMessage());
			}	
		}						                	
		return ListAtividade_Acao;
	}

		
	/**
	 * Works as a replace: the delete runs first, then the insert. The returned status comes from
	 * the delete. A failed delete leaves CODE -1 even if the insert then succeeds, and a failed
	 * insert overwrites the message.
	 */
	public static StatusCode SetAtividade_Acao(Context context, Atividade_Acao Rec){	
		DBController DB = new DBController(context);	
		StatusCode Status = DeleteAtividade_Acao( context, Rec.CD_EMPRESA, Rec.CD_ATIVIDADE, Rec.UID_ACAO);	
		try {				
			DB.newAtividade_Acao(Rec);
		} catch (Exception e) {
			Status.CODE = -1;
			Status.MESSAGE = e.getMessage();
		}        	
		DB.close(); 
		return Status;
	}  

	/**
	 * Stops at the first record whose status is non-zero. Records before it stay stored, and later
	 * ones are never written.
	 */
	public static StatusCode SetAtividade_Acao(Context context, ArrayList<Atividade_Acao> List){	
		StatusCode Status = new StatusCode();
		for (Atividade_Acao Rec: List) {	
			Status = SetAtividade_Acao(context, Rec);
			if (Status.CODE != 0)break;			
		}		
		return Status;
	}  



	/**
	 * Both parameters are encrypted with SystemUtils.encrypt. The record is wrapped in brackets,
	 * so the server receives a JSON array holding one element. Any exception turns into CODE -1
	 * with its message.
	 */
	public static StatusCode SetAtividade_AcaoOnServer(Context context, Atividade_Acao Rec){	
		StatusCode Status = new  StatusCode();
		Usuario Usr = Usuario.GetUsuarioAppDB(context);   
		try {	
		    ArrayList<Param_Arg> args = new ArrayList<Param_Arg>();
		    args.add(new Param_Arg("param1", SystemUtils.encrypt( Usuario.toJSonString(Usr)))); 
		    args.add(new Param_Arg("param2", SystemUtils.encrypt("[" + Atividade_Acao.toJSonString(Rec) + "]"))); 
		    Status = SystemUtils.serverCallWithParamArray(context, "didChangeAtividadePDA",  "xpto1806.asmx","getAUX53" , true, args);
		} catch (Exception e) {
			Status.CODE = -1;
			Status.MESSAGE = e.getMessage();	
		}		
		return Status;	
	}
	   		
	/**
	 * Physically deletes every action of the activity, whatever its ID_EXCLUIDO flag.
	 */
	public static StatusCode DeleteAtividade_Acao(Context context, String CD_EMPRESA, String CD_ATIVIDADE){
		StatusCode Status = new  StatusCode();
		DBController DB = new DBController(context);
		String sql = " DELETE FROM ATIVIDADE_ACAO   WHERE"+
				"     CD_EMPRESA      = ? AND "+
				"     CD_ATIVIDADE    = ?" ;
		try{
			SQLiteDatabase db = DB.getWritableDatabase();
			db.execSQL(sql, new Object[]{CD_EMPRESA, CD_ATIVIDADE});
			db.close();
		}catch (Exception e) { 
			Status.CODE = -1;
			Status.MESSAGE = e.getMessage();		}        		
		DB.close(); 
		return Status;
	} 
	
	/**
	 * Removes at most the rows keyed by the three ids. SetAtividade_Acao calls it before
	 * inserting, which keeps one row per key.
	 */
	public static StatusCode DeleteAtividade_Acao(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String UID_ACAO){
		StatusCode Status = new  StatusCode();
		DBController DB = new DBController(context);
		String sql = ""+
				"   DELETE FROM ATIVIDADE_ACAO   "+
				 "  WHERE  CD_EMPRESA                       = ? " +
				 "  AND    CD_ATIVIDADE                     = ? "+
				 "  AND    UID_ACAO =                        ?"+
				"";
		try{
			SQLiteDatabase db = DB.getWritableDatabase();
			db.execSQL(sql, new Object[]{CD_EMPRESA, CD_ATIVIDADE, UID_ACAO});
			db.close();
		}catch (Exception e) { 
			Status.CODE = -1;
			Status.MESSAGE = e.getMessage();		
		}        		
		DB.close(); 
		return Status;
	} 
	
	
	/**
	 * Returns Utility's random string. Nothing here checks it against existing UID_ACAO values.
	 */
	public static String GenerateID(){
			return Utility.GenerateRandonString();
	}
	
}
