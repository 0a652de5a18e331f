/*
 * Keeps the links between an activity and people, with a relation type per link, in a local SQLite
 * table keyed by company, activity and person. Get and GetList read rows through raw queries with
 * the key values written straight into the SQL. The Set methods replace a link by deleting it on
 * its keys and inserting it again. Each method opens and closes its own DBController. Errors in
 * writes come back as a StatusCode with CODE -1 and the exception message.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.StatusCode;

import java.util.ArrayList;

public class Atividade_Pessoa {
	public String CD_EMPRESA = "0";
	public String CD_ATIVIDADE = "0";
	public String CD_PESSOA = "0";
	public String ID_TIPO_RELACAO = "0";


	/**
	 * A record with the defaults "0" comes back when no row matches. This query has no ORDER BY,
	 * so if several rows share the three keys, the row kept is simply the last one SQLite happens
	 * to return.
	 */
	public static Atividade_Pessoa Get( Context context, String _CD_EMPRESA, String _CD_ATIVIDADE, String _CD_PESSOA){
		String selectQuery = " "+ 
		" SELECT                                              " +
                    "  CD_EMPRESA                                " +
                   " ,CD_ATIVIDADE                              " +
                   " ,CD_PESSOA                                 " +
                   " ,ID_TIPO_RELACAO                   " +
        " FROM  Atividade_Pessoa                     " +
        " WHERE CD_EMPRESA   =                     " + _CD_EMPRESA +                                                                                     
     " "+ " AND   CD_ATIVIDADE =                     " + _CD_ATIVIDADE +                                                                                   
     " "+ " AND   CD_PESSOA    =                     " + _CD_PESSOA + 
    		" ";

       Atividade_Pessoa reg = new Atividade_Pessoa();
       DBController db = new DBController(context);
       SQLiteDatabase database = db.getWritableDatabase();
       // The key values are already part of the SQL text, so no selection arguments are passed.
       Cursor cursor = database.rawQuery(selectQuery, null);
       if (cursor.moveToFirst()) {
          do {	
          	
    	              // The indexes follow the SELECT list order.
    	              reg.CD_EMPRESA = cursor.getString(0);
    	              reg.CD_ATIVIDADE = cursor.getString(1);
    	              reg.CD_PESSOA = cursor.getString(2);
    	              reg.ID_TIPO_RELACAO = cursor.getString(3);

          } while (cursor.moveToNext());
       }
       cursor.close();
       database.close(); 
       db.close();; 


       return reg;
	}


	/**
	 * Lists every person linked to one activity, grouped by relation type and then by person code.
	 * The list is empty when nothing matches.
	 */
	public static ArrayList<Atividade_Pessoa> GetList( Context context, String _CD_EMPRESA, String _CD_ATIVIDADE){
		String selectQuery = " "+ 
    " SELECT                                             " +
              "  CD_EMPRESA                                 " +
             " ,CD_ATIVIDADE                              " +
             " ,CD_PESSOA                                 " +
             " ,ID_TIPO_RELACAO                   " +
        " FROM  Atividade_Pessoa                     " +
        " WHERE CD_EMPRESA   =                     " + _CD_EMPRESA +                                                                                     
     " "+ " AND   CD_ATIVIDADE =                     " + _CD_ATIVIDADE +                                                                                   
    
    
		" ORDER BY   ID_TIPO_RELACAO, CD_PESSOA        "; 
			
			 ArrayList<Atividade_Pessoa> arrReg = new ArrayList<Atividade_Pessoa> ();
			 Atividade_Pessoa reg ;
		     DBController db = new DBController(context);
		     SQLiteDatabase database = db.getWritableDatabase();
		     Cursor cursor = database.rawQuery(selectQuery, null);
		     if (cursor.moveToFirst()) {
		        do {	
		        	
		               	 // A fresh object per row keeps the list entries independent.
		               	 reg = new Atividade_Pessoa();	
		                 reg.CD_EMPRESA = cursor.getString(0);
	                     reg.CD_ATIVIDADE = cursor.getString(1);
	                     reg.CD_PESSOA = cursor.getString(2);
	                     reg.ID_TIPO_RELACAO = cursor.getString(3);
		                 
		                 arrReg.add( reg );
		        } while (cursor.moveToNext());
		     }
		     cursor.close();
		     database.close(); 
		     db.close();; 


		     return arrReg;
	}

  /**
   * Deletes any link with the same company, activity and person, then inserts the record. The code
   * from the delete is returned unless the insert throws, in which case CODE becomes -1 with the
   * insert's message.
   */
  public static StatusCode SetAtividade_Pessoa(Context context,Atividade_Pessoa reg){
    DBController db = new DBController(context);
    StatusCode code = Atividade_Pessoa.DeleteAtividade_Pessoa(context,reg.CD_EMPRESA ,reg.CD_ATIVIDADE ,reg.CD_PESSOA );
    try{
    	db.newAtividade_Pessoa(reg);
    }catch (Exception e) {	
    	code.CODE = -1;
      code.MESSAGE = e.getMessage();
    }
    db.close();
    return code;
  }
  /**
   * Stops at the first record whose CODE is not 0. Earlier records stay written, and an empty list
   * returns a new StatusCode.
   */
  public static StatusCode SetAtividade_Pessoa(Context context,ArrayList<Atividade_Pessoa> list){
    StatusCode code = new StatusCode();
    for(Atividade_Pessoa reg : list ){
       code = Atividade_Pessoa.SetAtividade_Pessoa(context,reg);
       if(code.CODE != 0){
       	break;
       }
    }
    return code;
  }

  /**
   * Clears every person link of one activity, whatever its relation type.
   */
  public static StatusCode DeleteAtividade_Pessoa(Context context,String _CD_EMPRESA, String _CD_ATIVIDADE){
  	 StatusCode code = new StatusCode();
     DBController db = new DBController(context);
     String sql = " DELETE FROM ATIVIDADE_PESSOA   "+
    "  WHERE     CD_EMPRESA      ="+ _CD_EMPRESA +                
    " AND       CD_ATIVIDADE    ="+ _CD_ATIVIDADE;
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
   * Removes just one person's link from the activity.
   */
  public static StatusCode DeleteAtividade_Pessoa(Context context,String _CD_EMPRESA, String _CD_ATIVIDADE, String _CD_PESSOA){
  	 StatusCode code = new StatusCode();
     DBController db = new DBController(context);
     String sql = " DELETE FROM ATIVIDADE_PESSOA   "+
    "  WHERE     CD_EMPRESA      ="+ _CD_EMPRESA +                
    " AND       CD_ATIVIDADE    ="+ _CD_ATIVIDADE + 
    " AND       CD_PESSOA       ="+ _CD_PESSOA;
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
