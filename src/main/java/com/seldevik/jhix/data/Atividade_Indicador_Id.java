/*
 * Stores rows of the Atividade_Indicador_Id SQLite table as objects with eight string fields, and
 * converts them to and from JSON and to and from a separator-joined plain-text form wrapped in
 * IDataIntegration records. Each database method opens its own DBController, runs one
 * parameterized statement, reads rows by column position through ConvertCursortoClass, then closes
 * the cursor, the database and the controller. Those column positions only line up if the table's
 * columns come in the same order as the constructor's parameters.
 * SendAtividade_Indicador_Id_ToServer reads one activity's rows, sends them as a JSON array
 * through SystemUtils.invokeJSONWSWithArrayParam and turns any exception into a StatusCode.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field defaults to "", so an object made by the no-argument constructor, or by Gson from
 * JSON that lacks a key, holds "" rather than null for that field.
 */
public class Atividade_Indicador_Id {

	/**
	 * Android's JSONObject.put drops the key when the value is null, so a null field is absent
	 * from the output. A JSONException is only printed, and the method then returns null.
	 */
	public static String toJSonString(Atividade_Indicador_Id o){
		try {
 			JSONObject jo = new JSONObject();
			// Each key is the plain field name, matching the names Gson reads in toList and
			// writes in Atividade_Indicador_IdtoJson.
			jo.put("CD_EMPRESA", o.CD_EMPRESA);
			jo.put("CD_ATIVIDADE", o.CD_ATIVIDADE);
			jo.put("CD_CLASSE", o.CD_CLASSE);
			jo.put("CD_INDICADOR", o.CD_INDICADOR);
			jo.put("CD_ID_INDICADOR", o.CD_ID_INDICADOR);
			jo.put("CD_ID_INDICADOR_ITEM", o.CD_ID_INDICADOR_ITEM);
			jo.put("DC_ID_INDICADOR", o.DC_ID_INDICADOR);
			jo.put("VL_INDICADOR", o.VL_INDICADOR);
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Gson returns null for null or empty input, so callers get null rather than an empty array in
	 * that case.
	 */
	public static Atividade_Indicador_Id[] toList(String jsonList){
		Gson gson = new Gson();
		return  gson.fromJson(jsonList, Atividade_Indicador_Id[].class);
	}
	public static ArrayList<Atividade_Indicador_Id> toArrayList(String jsonList){
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// Atividade_Indicador_Id items instead of generic maps.
		Type type = new TypeToken<ArrayList<Atividade_Indicador_Id>>(){}.getType();
		return  gson.fromJson(jsonList, type);
	}
	
	/**
	 * Inserts each element through newAtividade_Indicador_Id without clearing the table first, so
	 * existing rows stay.
	 */
	public static void SetAtividade_Indicador_Id(Context ctx,Atividade_Indicador_Id[] listResult) {
        DBController controller = new DBController(ctx);
        for (int i=0;i<listResult.length;i++){
        	controller.newAtividade_Indicador_Id(listResult[i]);
        }
        controller.close();
    }
	
	public void updateDBAtividade_Indicador_Id(Context ctx,Atividade_Indicador_Id[] listResult) {
        DBController controller = new DBController(ctx);
        // The table is emptied before the inserts, so rows that are not in listResult are gone
        // afterwards. The method uses no instance state.
        controller.clearAtividade_Indicador_Id();
        for (int i=0;i<listResult.length;i++){
        	controller.newAtividade_Indicador_Id(listResult[i]);
        }
        controller.close();
    }	
	
	public static ArrayList<Atividade_Indicador_Id> getAtividade_Indicador_Id_list(Context ctx,
			String CD_EMPRESA,
			String CD_ATIVIDADE
	) {
        ArrayList<Atividade_Indicador_Id> wordList = new ArrayList<Atividade_Indicador_Id>();
        DBController controller = new DBController(ctx);
        String selectQuery = "SELECT * from Atividade_Indicador_Id" +
        							" WHERE  CD_ATIVIDADE=? AND CD_EMPRESA=?  ORDER BY CAST(CD_ID_INDICADOR_ITEM AS INTEGER)";
        SQLiteDatabase database = controller.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{CD_ATIVIDADE, CD_EMPRESA});
        // moveToFirst is false for an empty result, so the method returns an empty list and never
        // null.
        if (cursor.moveToFirst()) {
            do {
                Atividade_Indicador_Id newObject = ConvertCursortoClass(cursor);
                wordList.add(newObject);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        controller.close();
        return wordList;
    }
	public static ArrayList<Atividade_Indicador_Id> getAtividade_Indicador_Id_list(Context ctx,
			String CD_EMPRESA,
			String CD_ATIVIDADE,
			String CD_CLASSE, 
			String CD_INDICADOR
	) {
		ArrayList<Atividade_Indicador_Id> wordList = new ArrayList<Atividade_Indicador_Id>();
		DBController controller = new DBController(ctx);
		String selectQuery = "SELECT * from Atividade_Indicador_Id" +
				" WHERE  CD_ATIVIDADE=? AND CD_EMPRESA=?"+
				" AND CD_CLASSE=?"+
				" AND CD_INDICADOR=?"+
				"  ORDER BY CAST(CD_ID_INDICADOR_ITEM AS INTEGER)";
		SQLiteDatabase database = controller.getWritableDatabase();
		// Arguments follow the four placeholders in order: activity, company, class, indicator.
		Cursor cursor = database.rawQuery(selectQuery, new String[]{CD_ATIVIDADE, CD_EMPRESA, CD_CLASSE, CD_INDICADOR});
		if (cursor.moveToFirst()) {
			do {
				Atividade_Indicador_Id newObject = ConvertCursortoClass(cursor);
				wordList.add(newObject);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		controller.close();
		return wordList;
	}	
	public static void DeleteAtividade_Indicador_Id_All_FromAtividade(Context ctx, 
			String CD_EMPRESA,
			String CD_ATIVIDADE
	) 
	{
		DBController controller = new DBController(ctx);
		// Removes every row of the activity in that company, whatever its class or indicator.
		String selectQuery = "DELETE FROM Atividade_Indicador_Id" +
				" WHERE  CD_ATIVIDADE=? AND CD_EMPRESA=?"
		;
		SQLiteDatabase database = controller.getWritableDatabase();
		database.execSQL(selectQuery, new String[]{CD_ATIVIDADE, CD_EMPRESA});
		database.close();
		controller.close();
	}	
	
	public static void DeleteAtividade_Indicador_Id_All(Context ctx, 
			String CD_EMPRESA,
			String CD_ATIVIDADE,
			String CD_CLASSE,
			String CD_INDICADOR
	) 
	{
		DBController controller = new DBController(ctx);
		String selectQuery = "DELETE FROM Atividade_Indicador_Id" +
				" WHERE  CD_ATIVIDADE=? AND CD_EMPRESA=?" +
				" AND CD_CLASSE=?"+
				" AND CD_INDICADOR=?"
		;
		SQLiteDatabase database = controller.getWritableDatabase();
		database.execSQL(selectQuery, new String[]{CD_ATIVIDADE, CD_EMPRESA, CD_CLASSE, CD_INDICADOR});
		database.close();
		controller.close();
	}	
	public static void DeleteAtividade_Indicador_Id(Context ctx, 
			String CD_EMPRESA,
			String CD_ATIVIDADE,
			String CD_CLASSE,
			String CD_INDICADOR,
			String CD_ID_INDICADOR,
			String CD_ID_INDICADOR_ITEM
	) 
	{
		DBController controller = new DBController(ctx);
		// Only a row matching all six keys is deleted. When nothing matches, execSQL changes
		// nothing and raises no error.
		String selectQuery = "DELETE FROM Atividade_Indicador_Id" +
				" WHERE  CD_ATIVIDADE=? AND CD_EMPRESA=?" +
				" AND CD_CLASSE=?"+
				" AND CD_INDICADOR=?"+
				" AND CD_ID_INDICADOR=?"+
				" AND CD_ID_INDICADOR_ITEM=?"
		;
		SQLiteDatabase database = controller.getWritableDatabase();
		database.execSQL(selectQuery, new String[]{CD_ATIVIDADE, CD_EMPRESA, CD_CLASSE, CD_INDICADOR, CD_ID_INDICADOR, CD_ID_INDICADOR_ITEM});
		database.close();
		controller.close();
	}		
	
	public static ArrayList<Atividade_Indicador_Id> getAtividade_Indicador_Idlist(Context ctx,
					      		                                                 String CD_EMPRESA,
																			     String CD_ATIVIDADE) 
	{
	    ArrayList<Atividade_Indicador_Id> lista = new ArrayList<Atividade_Indicador_Id>();
	    DBController controller = new DBController(ctx);
	    String selectQuery = "SELECT * FROM Atividade_Indicador_Id " +
	    				" WHERE  CD_ATIVIDADE=?"+ 
	    				" AND CD_EMPRESA=?" +
	    				"  ORDER BY CAST(CD_INDICADOR AS INTEGER), CAST(CD_ID_INDICADOR_ITEM AS INTEGER)";
	    
	    SQLiteDatabase database = controller.getWritableDatabase();
	    Cursor cursor = database.rawQuery(selectQuery, new String[]{CD_ATIVIDADE, CD_EMPRESA});
	    if (cursor.moveToFirst()){
	       	do 
	    	{
	    		Atividade_Indicador_Id obj = ConvertCursortoClass(cursor);
	            lista.add(obj);
	        } while(cursor.moveToNext());
	    }
	     //closing connection
	    cursor.close();
	    database.close();
	    controller.close();
	    return lista;
	}	
	
	public static StatusCode SendAtividade_Indicador_Id_ToServer(Context ctx, 
			      		                                                 String CD_EMPRESA,
																			     String CD_ATIVIDADE) 
	{
		StatusCode sc = new StatusCode();
		Param_Arg parJson = null;

		try {
			// Any database error here is caught below in the same way as a failed remote call.
			ArrayList<Atividade_Indicador_Id> teste = getAtividade_Indicador_Idlist(ctx,CD_EMPRESA,CD_ATIVIDADE);
			Gson gson = new GsonBuilder().create();
			String test = gson.toJsonTree(teste).getAsJsonArray().toString();
		    parJson = new Param_Arg("param1", test);
			// param1 carries the whole activity as a JSON array, and param2 and param3 repeat the
			// keys. StatusCode.fromJson parses the service's reply into the returned status.
			sc = StatusCode.fromJson(SystemUtils.invokeJSONWSWithArrayParam("SETIND2B", parJson,
					new Param_Arg("param2", CD_EMPRESA),
					new Param_Arg("param3", CD_ATIVIDADE)));
			
		} catch (Exception e) {
			// CODE -1 marks a local failure. MESSAGE may be null if the exception has no message.
			sc.CODE = -1;
			sc.MESSAGE = (e.getMessage());
		}
		return sc;
	  }	

     public static Atividade_Indicador_Id toAtividade_Indicador_Id(String JSON){
    	 Gson gson = new Gson();
    	 // Expects a JSON array and returns only its first element. An empty array throws
    	 // ArrayIndexOutOfBoundsException, and null or empty input makes records null, so the next
    	 // line throws NullPointerException.
    	 Atividade_Indicador_Id[] records =  gson.fromJson(JSON, Atividade_Indicador_Id[].class);
    	 return  records[0];
    }
	
    // Joins the DC_ID_INDICADOR values of the matching items with " | ", in indicator order
    public static String getAtividade_Indicador_Id_AllConcat(Context ctx,  
							    		String CD_EMPRESA,
										String CD_ATIVIDADE,
										String CD_CLASSE, 
										String CD_INDICADOR) 
	{
    	   DBController controller = new DBController(ctx);
	       // The join with INDICADOR_ID on company, indicator id and item leaves out any item that
	       // has no matching INDICADOR_ID row. Order comes from B.CD_ID_INDICADOR_ORDER, compared
	       // as integers.
	       String selectquery = " SELECT 	A.*"+
				            " FROM 		ATIVIDADE_INDICADOR_ID A, INDICADOR_ID B" + 
				              " WHERE   	A.CD_EMPRESA					= B.CD_EMPRESA "+ 
		                  " AND      	A.CD_ID_INDICADOR 				= B.CD_ID_INDICADOR			 "  +
		                  " AND      	A.CD_ID_INDICADOR_ITEM 			= B.CD_ID_INDICADOR_ITEM"+
                          " AND	    A.CD_EMPRESA = ?"+
		                  " AND     	A.CD_ATIVIDADE 					= ?"+
		                  " AND     	A.CD_CLASSE 					= ?"+
		                  " AND     	A.CD_INDICADOR   				= ?"+
		                  " ORDER BY CAST(B.CD_ID_INDICADOR_ORDER AS INTEGER)						";  
	       
	       SQLiteDatabase database = controller.getWritableDatabase();
		   // Unlike the other queries, this argument array starts with CD_EMPRESA, because here
		   // the company placeholder comes first.
		   Cursor cursor = database.rawQuery(selectquery, new String[]{CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR});
		   // i counts the rows read, so the separator goes before every value except the first.
		   // For example, values "A", "B" and "C" give "A | B | C". An empty result gives "".
		   Integer i = 0;
		   String conc = "";
		   if (cursor.moveToFirst()){
			 do 
			 {
			     i = i+1;
			     if (i>1){
			        conc = conc+" | ";
			     }
			     // Column 6 is DC_ID_INDICADOR only because just A.* is selected. A NULL value is
			     // appended as the text "null".
			     conc = conc + cursor.getString(6);
			 } while(cursor.moveToNext());
		   }
		   cursor.close();
		   database.close();
		   controller.close();
		   return conc;
	   }
          
    /**
     * Reads columns 0 to 7 in constructor order, so the cursor must have at least eight columns
     * laid out like the fields.
     */
    public static Atividade_Indicador_Id ConvertCursortoClass(Cursor cursor){
        Atividade_Indicador_Id newObject = new Atividade_Indicador_Id(
                                    cursor.getString(0),
                                    cursor.getString(1),
                                    cursor.getString(2),
                                    cursor.getString(3),
                                    cursor.getString(4),
                                    cursor.getString(5),
                                    cursor.getString(6),
                                    cursor.getString(7)
        );
        return newObject;
    }
	    //constructor
	    public Atividade_Indicador_Id(String CD_EMPRESA,
	                                  String CD_ATIVIDADE,
	             	                  String CD_CLASSE,
	            			          String CD_INDICADOR,
	            			          String CD_ID_INDICADOR,
	            			          String CD_ID_INDICADOR_ITEM,
	            			          String DC_ID_INDICADOR,
	            			          String VL_INDICADOR
	    ){
	        this.CD_EMPRESA      		    = CD_EMPRESA;
	        this.CD_ATIVIDADE               = CD_ATIVIDADE;
	        this.CD_CLASSE                  = CD_CLASSE;
	        this.CD_INDICADOR               = CD_INDICADOR;
	        this.CD_ID_INDICADOR            = CD_ID_INDICADOR;
	        this.CD_ID_INDICADOR_ITEM       = CD_ID_INDICADOR_ITEM;
	        this.DC_ID_INDICADOR            = DC_ID_INDICADOR;
	        this.VL_INDICADOR               = VL_INDICADOR;
	    }
	    /**
	     * Gson uses this constructor when it builds objects, so the "" field defaults apply to any
	     * key missing from the JSON.
	     */
	    public Atividade_Indicador_Id() {
	    }

	        public String CD_EMPRESA      		    = "";
	        public String CD_ATIVIDADE               = "";
	        public String CD_CLASSE                  = "";
	        public String CD_INDICADOR             = "";
	        public String CD_ID_INDICADOR         = "";
	        public String CD_ID_INDICADOR_ITEM    = "";
	        public String DC_ID_INDICADOR         = "";
	        public String VL_INDICADOR            = "";

    //json formatar o objeto

    public static String Atividade_Indicador_IdtoJson(Atividade_Indicador_Id obj){
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

   public static Atividade_Indicador_Id getAtividade_Indicador_Id (Context ctx,  
    		  											String CD_EMPRESA,
			                                            String CD_ATIVIDADE,
					                                   	String CD_CLASSE, 
					                                    String CD_INDICADOR) 
   {
       // If no row matches, this empty object with "" fields is returned instead of null.
       Atividade_Indicador_Id retorno = new Atividade_Indicador_Id();
       DBController controller = new DBController(ctx);
       String selectquery = "SELECT * from Atividade_Indicador_Id" +
           					" WHERE CD_ATIVIDADE=? AND CD_EMPRESA=? AND CD_CLASSE=?"+
           					" AND CD_INDICADOR=?";
       SQLiteDatabase database = controller.getWritableDatabase();
       Cursor cursor = database.rawQuery(selectquery, new String[]{CD_ATIVIDADE, CD_EMPRESA, CD_CLASSE, CD_INDICADOR});
       if (cursor.moveToFirst()) {
           do {
        	   // Each pass overwrites retorno, so with several matches the last row read wins. The
        	   // query has no ORDER BY, so SQLite decides which row that is.
        	   retorno = ConvertCursortoClass(cursor);
           } while (cursor.moveToNext());
       }
       cursor.close();
       database.close();
       controller.close();
       return retorno;
   }
   
   public static String toPlainText(Atividade_Indicador_Id bdt){
	   String ret = "";
	   // The Java literal "\\|&\\|" produces the text \|&\| between fields. Field order here must
	   // match the index order in toClass, and a null field becomes the text "null".
	   ret +=bdt.CD_EMPRESA +"\\|&\\|"
			+bdt.CD_ATIVIDADE +"\\|&\\|"
			+bdt.CD_CLASSE +"\\|&\\|"
			+bdt.CD_INDICADOR +"\\|&\\|"
			+bdt.CD_ID_INDICADOR +"\\|&\\|"
			+bdt.CD_ID_INDICADOR_ITEM +"\\|&\\|"
			+bdt.DC_ID_INDICADOR +"\\|&\\|"
			+bdt.VL_INDICADOR;
	   return ret;
   }
   public static String toJSonStringPlainText(ArrayList<Atividade_Indicador_Id> listObject){
		// Each object becomes one plain-text string wrapped in IDataIntegration, and Gson then
		// writes the list as a JSON array. toArrayListFromPlainText reverses this.
		ArrayList<IDataIntegration> datalist = new ArrayList<IDataIntegration>();
		for (Atividade_Indicador_Id dObj:listObject){
			String str =  toPlainText(dObj);
			IDataIntegration iDt = new IDataIntegration(str);
			datalist.add(iDt);
		}
		String ret = new Gson().toJson(datalist);
		return ret;
	}
   
 public static Atividade_Indicador_Id toClass(String plaintext){
	 	String[] array = IDataIntegration.splitBySep(plaintext);
	 	// Starting at -1 and pre-incrementing reads indices 0 to 7 in field order. If splitBySep
	 	// yields fewer than eight pieces, this throws ArrayIndexOutOfBoundsException, and any
	 	// pieces past the eighth are ignored.
	 	int i=-1;
	 	Atividade_Indicador_Id ret = new Atividade_Indicador_Id(
			array[++i],
			array[++i],
			array[++i],
			array[++i],
			array[++i],
			array[++i],
			array[++i],
			array[++i]
	 	);
	 	return ret;
   }
   public static ArrayList<Atividade_Indicador_Id> toArrayListFromPlainText(String jason){
 		ArrayList<Atividade_Indicador_Id> ret = new ArrayList<Atividade_Indicador_Id>();
		// Each record's VALUE is expected to be a string produced by toPlainText, and it is
		// rebuilt through toClass.
		ArrayList<IDataIntegration> integrationArray = IDataIntegration.toArrayList(jason);
		
		for(IDataIntegration dt:integrationArray){
			Atividade_Indicador_Id det =  Atividade_Indicador_Id.toClass(dt.VALUE);
			ret.add(det);
		}
		return ret;
	}

}
