/*
 * Reads and writes rows of a local SQLite table keyed by company, activity, related activity,
 * class and indicator. Every method opens its own DBController, runs one statement and closes it.
 * Each key value is pasted into the SQL text without quotes, so callers must pass values that read
 * as valid SQL literals. Writing is done as delete-then-insert on the full key. Failures come back
 * as a StatusCode with CODE -1 and the exception message instead of being thrown.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;

import java.util.ArrayList;

public class Atividade_Indicador_Pendencia_Rel {
	public String CD_EMPRESA = "0";
	public String CD_ATIVIDADE = "0";
	public String CD_ATIVIDADE_RELACIONADA = "0";
	public String CD_CLASSE = "0";
	public String CD_INDICADOR = "0";
	public String DT_ATUALIZACAO = DateUtil.DateTimeInicialNull();


	/**
	 * Returns a record with the five keys set when a row matches. When no row matches, it returns
	 * a new record whose fields are still the defaults: "0" for the keys and DateTimeInicialNull()
	 * for the date. If several rows match, each pass of the loop overwrites the same object, so
	 * the last row in ORDER BY order wins.
	 */
	public static Atividade_Indicador_Pendencia_Rel Get( Context context, String _CD_EMPRESA, String _CD_ATIVIDADE, String _CD_ATIVIDADE_RELACIONADA, String _CD_CLASSE, String _CD_INDICADOR){
		String selectQuery = " "+ 
		 " SELECT                                                " +
                              "  CD_EMPRESA                                       " +
                             " , CD_ATIVIDADE                                     " +
                             " , CD_ATIVIDADE_RELACIONADA                         " +
                             " , CD_CLASSE                                        " +
                             " , CD_INDICADOR                                     " +
                             " , DT_ATUALIZACAO                           " +
        " FROM  Atividade_Indicador_Pendencia_Rel            " +
        " WHERE CD_EMPRESA   =                             " + _CD_EMPRESA +                                                                                 
    " "+ " AND   CD_ATIVIDADE =                             " + _CD_ATIVIDADE +                                                                               
    " "+ " AND   CD_ATIVIDADE_RELACIONADA =                 " + _CD_ATIVIDADE_RELACIONADA +                                                                   
    " "+ " AND   CD_CLASSE =                                " + _CD_CLASSE +                                                                                  
    " "+ " AND   CD_INDICADOR =                             " + _CD_INDICADOR +                                                                               
    
		" ORDER BY   CD_CLASSE, CD_INDICADOR,DT_ATUALIZACAO       "; 
		

	 // The record is created before the query so that the no-match case has something to return.
	 Atividade_Indicador_Pendencia_Rel reg = new Atividade_Indicador_Pendencia_Rel();
     DBController db = new DBController(context);
     SQLiteDatabase database = db.getWritableDatabase();
     // The selection arguments are null because every value is already embedded in the SQL text.
     Cursor cursor = database.rawQuery(selectQuery, null);
     if (cursor.moveToFirst()) {
        do {	
        	
                // The indexes follow the order of the SELECT list, so reordering those columns
                // means renumbering these reads.
                reg.CD_EMPRESA = cursor.getString(0);
                reg.CD_ATIVIDADE = cursor.getString(1);
                reg.CD_ATIVIDADE_RELACIONADA = cursor.getString(2);
                reg.CD_CLASSE = cursor.getString(3);
                reg.CD_INDICADOR = cursor.getString(4);
                reg.DT_ATUALIZACAO = cursor.getString(5);

        } while (cursor.moveToNext());
     }
     // The cursor is closed before the database and the helper that opened it.
     cursor.close();
     database.close(); 
     db.close();; 


     return reg;
	}


	/**
	 * Returns every row for one company and activity, sorted by class, then indicator, then update
	 * time. The list is empty, never null, when nothing matches.
	 */
	public static ArrayList<Atividade_Indicador_Pendencia_Rel> GetList( Context context, String _CD_EMPRESA, String _CD_ATIVIDADE){
		String selectQuery = " "+ 
    " SELECT                                                " +
                  "  CD_EMPRESA                                       " +
                 " , CD_ATIVIDADE                                     " +
                 " , CD_ATIVIDADE_RELACIONADA                         " +
                 " , CD_CLASSE                                        " +
                 " , CD_INDICADOR                                     " +
                 " , DT_ATUALIZACAO                           " +
        " FROM  Atividade_Indicador_Pendencia_Rel            " +
        " WHERE CD_EMPRESA   =                             " + _CD_EMPRESA +                                                                                 
    " "+ " AND   CD_ATIVIDADE =                             " + _CD_ATIVIDADE +                                                                               
    
    
		" ORDER BY   CD_CLASSE, CD_INDICADOR,DT_ATUALIZACAO       "; 
			
			 ArrayList<Atividade_Indicador_Pendencia_Rel> arrReg = new ArrayList<Atividade_Indicador_Pendencia_Rel> ();
			 Atividade_Indicador_Pendencia_Rel reg ;
		     DBController db = new DBController(context);
		     SQLiteDatabase database = db.getWritableDatabase();
		     Cursor cursor = database.rawQuery(selectQuery, null);
		     if (cursor.moveToFirst()) {
		        do {	
		        	
		               	 // A new object is made for each row; reusing one would leave every list
		               	 // entry pointing at the same data.
		               	 reg = new Atividade_Indicador_Pendencia_Rel();	
		                 reg.CD_EMPRESA = cursor.getString(0);
                         reg.CD_ATIVIDADE = cursor.getString(1);
                         reg.CD_ATIVIDADE_RELACIONADA = cursor.getString(2);
                         reg.CD_CLASSE = cursor.getString(3);
                         reg.CD_INDICADOR = cursor.getString(4);
                         reg.DT_ATUALIZACAO = cursor.getString(5);
		                 
		                 arrReg.add( reg );
		        } while (cursor.moveToNext());
		     }
		     cursor.close();
		     database.close(); 
		     db.close();; 


		     return arrReg;
	}

  /**
   * Replaces one row: the delete on all five keys runs first through its own DBController, then
   * the insert runs on the one opened here. A failed delete sets CODE to -1, but the insert is
   * still tried. A failed insert overwrites the delete's message.
   */
  public static StatusCode SetAtividade_Indicador_Pendencia_Rel(Context context,Atividade_Indicador_Pendencia_Rel reg){
    DBController db = new DBController(context);
    StatusCode code = Atividade_Indicador_Pendencia_Rel.DeleteAtividade_Indicador_Pendencia_Rel(context,reg.CD_EMPRESA ,reg.CD_ATIVIDADE ,reg.CD_ATIVIDADE_RELACIONADA ,reg.CD_CLASSE ,reg.CD_INDICADOR );
    try{
    	db.newAtividade_Indicador_Pendencia_Rel(reg);
    }catch (Exception e) {	
    	code.CODE = -1;
      code.MESSAGE = e.getMessage();
    }
    db.close();
    return code;
  }
  /**
   * Writes the rows in list order and stops at the first one whose CODE is not 0. Rows written
   * before that stay in the table. An empty list returns the freshly constructed StatusCode.
   */
  public static StatusCode SetAtividade_Indicador_Pendencia_Rel(Context context,ArrayList<Atividade_Indicador_Pendencia_Rel> list){
    StatusCode code = new StatusCode();
    for(Atividade_Indicador_Pendencia_Rel reg : list ){
       code = Atividade_Indicador_Pendencia_Rel.SetAtividade_Indicador_Pendencia_Rel(context,reg);
       if(code.CODE != 0){
       	break;
       }
    }
    return code;
  }

  /**
   * Removes every relation row of one activity for one company, whatever its related activity,
   * class or indicator.
   */
  public static StatusCode DeleteAtividade_Indicador_Pendencia_Rel(Context context,String _CD_EMPRESA, String _CD_ATIVIDADE){
  	 StatusCode code = new StatusCode();
     DBController db = new DBController(context);
     
     String sql = "  DELETE FROM ATIVIDADE_INDICADOR_PENDENCIA_REL  " +
                  "  WHERE  CD_EMPRESA        =                 " + _CD_EMPRESA +
                  " AND    CD_ATIVIDADE      =                 " + _CD_ATIVIDADE;

    	try{
    		db.ExecSQL(sql);
    	}catch (Exception e) {	
    		code.CODE = -1;
      		code.MESSAGE = e.getMessage();
    	}

     db.close();
     return code; 
   } 
   /**
    * Narrows the delete to one related activity, still across all of its classes and indicators.
    */
   public static StatusCode DeleteAtividade_Indicador_Pendencia_Rel(Context context,String _CD_EMPRESA, String _CD_ATIVIDADE, String _CD_ATIVIDADE_RELACIONADA){
  	 StatusCode code = new StatusCode();
     DBController db = new DBController(context);
     
     String sql = "  DELETE FROM ATIVIDADE_INDICADOR_PENDENCIA_REL  " +
                  "  WHERE  CD_EMPRESA        =                 " + _CD_EMPRESA +
                  " AND    CD_ATIVIDADE      =                 " + _CD_ATIVIDADE +
                  " AND    CD_ATIVIDADE_RELACIONADA         =  " + _CD_ATIVIDADE_RELACIONADA; 

    	try{
    		db.ExecSQL(sql);
    	}catch (Exception e) {	
    		code.CODE = -1;
      		code.MESSAGE = e.getMessage();
    	}

     db.close();
     return code; 
   } 
   /**
    * Matches exactly the five key columns, which makes this the delete that the single-row Set
    * relies on.
    */
   public static StatusCode DeleteAtividade_Indicador_Pendencia_Rel(Context context,String _CD_EMPRESA, String _CD_ATIVIDADE, String _CD_ATIVIDADE_RELACIONADA, String _CD_CLASSE, String _CD_INDICADOR){
  	 StatusCode code = new StatusCode();
     DBController db = new DBController(context);
     
     String sql = "  DELETE FROM ATIVIDADE_INDICADOR_PENDENCIA_REL  " +
                  "  WHERE  CD_EMPRESA        =                 " + _CD_EMPRESA +
                  " AND    CD_ATIVIDADE      =                 " + _CD_ATIVIDADE +
                  " AND    CD_ATIVIDADE_RELACIONADA         =  " + _CD_ATIVIDADE_RELACIONADA + 
                  " AND    CD_CLASSE         =                 " + _CD_CLASSE +
                  " AND    CD_INDICADOR      =                 " + _CD_INDICADOR;

    	try{
    		db.ExecSQL(sql);
    	}catch (Exception e) {	
    		code.CODE = -1;
      		code.MESSAGE = e.getMessage();
    	}

     db.close();
     return code; 
   } 

}
