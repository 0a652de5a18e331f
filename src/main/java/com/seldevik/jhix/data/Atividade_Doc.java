/*
 * Represents rows of ATIVIDADE_DOC, documents of type 'R' or 'F' keyed by company, activity,
 * class, indicator and item codes, and gathers static helpers around them. The helpers read,
 * replace and delete rows through DBController, name, decode and delete the matching image files
 * in the app's external Pictures directory, and upload those files and the row data to the server.
 * Rows become objects through ConvertCursortoClass, which reads columns by position, so each query
 * must return the seven columns in constructor order. The query, insert and delete helpers open a
 * DBController per call and close it at the end, and most StatusCode helpers put a caught
 * exception into the returned status instead of throwing. Objects also convert to and from
 * org.json text, Gson JSON and a separator-joined plain text wrapped in IDataIntegration.
 */
package com.seldevik.jhix.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.seldevik.jhix.R;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("unused")
public class Atividade_Doc {

	/**
	 * Every field starts as an empty string rather than null. The SQL built below pastes the code
	 * fields in unquoted, so they must hold text SQLite reads as a literal, such as digits; only
	 * ID_TIPO is quoted.
	 */
	public String CD_EMPRESA 					= "";
	public String CD_ATIVIDADE 					= "";
	public String CD_CLASSE 					= "";
	public String CD_ITEM 						= "";
	public String CD_INDICADOR 					= "";
	/**
	 * DC_FILE is a bare file name; the file helpers resolve it by appending it, after a '/', to
	 * the external Pictures directory path.
	 */
	public String DC_FILE 						= "";
	public String ID_TIPO 						= "";
	
	public Atividade_Doc(){
		// constructor vazio
	}
	
	/**
	 * The parameter order puts CD_ITEM before CD_INDICADOR, and both ConvertCursortoClass and
	 * toClass pass positional values in this same order.
	 */
	public Atividade_Doc(
			String CD_EMPRESA,
			String CD_ATIVIDADE,
			String CD_CLASSE,
			String CD_ITEM,
			String CD_INDICADOR,
			String DC_FILE,
			String ID_TIPO) {
				
		this.CD_EMPRESA = CD_EMPRESA;
		this.CD_ATIVIDADE = CD_ATIVIDADE;
		this.CD_CLASSE = CD_CLASSE;
		this.CD_ITEM = CD_ITEM;
		this.CD_INDICADOR = CD_INDICADOR;
		this.DC_FILE = DC_FILE;
		this.ID_TIPO = ID_TIPO;
	}	
	
	/**
	 * Reads columns 0 to 6 by position, not by name, so the query feeding the cursor must list
	 * CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_ITEM, CD_INDICADOR, DC_FILE and ID_TIPO in that
	 * order; the SELECT * in getListDocForTipo relies on the table's own column order matching it.
	 */
	public static Atividade_Doc ConvertCursortoClass(Cursor cursor) {
		
		return new Atividade_Doc(
				
				cursor.getString(0),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(3),
				cursor.getString(4),
				cursor.getString(5),
				cursor.getString(6));
		
	}	
	
	/**
	 * Builds one JSON object whose keys equal the field names, so the Gson readers in this class
	 * can map it back by name; returns null if org.json raises JSONException.
	 */
	public static String toJSonString(Atividade_Doc object) {
		 
		try {
 
			JSONObject jsonObj = new JSONObject();  
			
			jsonObj.put("CD_EMPRESA", object.CD_EMPRESA);
			jsonObj.put("CD_ATIVIDADE", object.CD_ATIVIDADE);
			jsonObj.put("CD_CLASSE", object.CD_CLASSE);
			jsonObj.put("CD_ITEM", object.CD_ITEM);
			jsonObj.put("CD_INDICADOR", object.CD_INDICADOR);
			jsonObj.put("DC_FILE", object.DC_FILE);
			jsonObj.put("ID_TIPO", object.ID_TIPO);
			
			return jsonObj.toString();
 
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}			
			
	}		

	/**
	 * Expects a JSON array of objects keyed by field name and returns a fixed-size array of them.
	 */
	public static Atividade_Doc[] toList(String jsonString){

	    Gson gson = new Gson();
	    return gson.fromJson(jsonString,Atividade_Doc[].class);
	  
	}	
	
	public static ArrayList<Atividade_Doc> toArrayList(String jsonString) {
		
		ArrayList<Atividade_Doc> list = new ArrayList<Atividade_Doc>();
		Gson gson = new Gson();
		
		// The TypeToken keeps the element type that a plain ArrayList.class would lose to erasure;
		// the empty list created above is simply replaced by Gson's result.
		Type listType = new TypeToken<ArrayList<Atividade_Doc>>(){}.getType();
		list = gson.fromJson(jsonString, listType);		
		
		return list;	
		
	}	
	
	//
	// Buscar documentos Resumo (R) e Foto (F)
	//
	
	public static ArrayList<Atividade_Doc> GetAllDocsFromAtiv(
			
			Context context, String CD_EMPRESA, String CD_ATIVIDADE) {
			
			// Collects the 'R' and 'F' rows of one activity. 'R' rows sort by their own class and
			// indicator codes. 'F' rows take CD_CLASSE_ORDER and CD_INDICADOR_ORDER from the
			// matching ATIVIDADE_INDICADOR row, so the join leaves out a photo whose class and
			// indicator have no such row. Rows of any other ID_TIPO are never returned.
			ArrayList<Atividade_Doc> list_return = new ArrayList<Atividade_Doc>();
			
			DBController controller = new DBController(context);
	        
			// The outer select lists the seven columns in ConvertCursortoClass order and drops the
			// two columns that exist only for sorting.
			String query = ""
	        +"   SELECT  X.CD_EMPRESA, X.CD_ATIVIDADE, X.CD_CLASSE, X.CD_ITEM, X.CD_INDICADOR, X.DC_FILE                   \r\n"; 
			query += ""
			+"              , X.ID_TIPO                                                                                           ";
			query += ""
			+"               FROM (                                                                                               \r\n"; 
			// A.* is followed by two sort columns so both branches of UNION ALL have the same
			// column count; in this branch they are just copies of the row's own class and
			// indicator codes.
			query += ""
			+"               SELECT  A.* , A.CD_CLASSE AS CD_CLASSE_ORDER, A.CD_INDICADOR AS CD_INDICADOR_ORDER                   \r\n"; 
			query += ""
			+"               FROM    ATIVIDADE_DOC A                                                                              \r\n"; 
			query += ""
			+"               WHERE   A.CD_EMPRESA        =                                                                       "+CD_EMPRESA+"            \r\n"; 
			query += ""
			+"               AND     A.CD_ATIVIDADE      =                                                                       "+CD_ATIVIDADE+"            \r\n"; 
			query += ""
			+"               AND     A.ID_TIPO           = 'R'                                                                                   \r\n"; 
			query += ""
			+"               UNION ALL                                                                                            \r\n"; 
			query += ""
			+"               SELECT  A.* , B.CD_CLASSE_ORDER, B.CD_INDICADOR_ORDER                                                \r\n"; 
			query += ""
			+"               FROM    ATIVIDADE_DOC A, ATIVIDADE_INDICADOR B                                                       \r\n"; 
			query += ""
			+"               WHERE   A.CD_EMPRESA        =                                                                       "+CD_EMPRESA+"            \r\n"; 
			query += ""
			+"               AND     A.CD_ATIVIDADE      =                                                                       "+CD_ATIVIDADE+"            \r\n"; 
			query += ""
			+"               AND     A.ID_TIPO           = 'F'                                                                                   \r\n"; 
			
			query += ""
			+"               AND     A.CD_EMPRESA        = B.CD_EMPRESA                                                                          \r\n"; 
			query += ""
			+"               AND     A.CD_ATIVIDADE      = B.CD_ATIVIDADE                                                                        \r\n"; 
			query += ""
			+"               AND     A.CD_CLASSE         = B.CD_CLASSE                                                                           \r\n"; 
			query += ""
			+"               AND     A.CD_INDICADOR      = B.CD_INDICADOR) X                                                                         \r\n";
			// Each key is cast to INTEGER so codes compare as numbers: item "10" sorts after "9",
			// while a text sort would put it first.
			query += ""
			+"               ORDER  BY CAST(X.CD_CLASSE_ORDER AS INTEGER), CAST(X.CD_INDICADOR_ORDER AS INTEGER),CAST(X.CD_ITEM AS INTEGER)  ";
			
				
			SQLiteDatabase db = controller.getWritableDatabase();
					
			Cursor cursor = db.rawQuery(query, null);
		
			
			// moveToFirst is false on an empty result, so no matching rows gives an empty list,
			// never null.
			if (cursor.moveToFirst()) {
				do {
					Atividade_Doc object = ConvertCursortoClass(cursor);	
					list_return.add(object);
					
				} while (cursor.moveToNext());
			}
			
			cursor.close();
			db.close();
			controller.close();
			
			return list_return;
				    
        } 
	
	//resumos e fotos de um indicador
	public static ArrayList<Atividade_Doc> getListDocForTipo(
			
			Context context, String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR, String ID_TIPO) {
			
			// Returns one indicator's rows of the given ID_TIPO, ordered numerically by CD_ITEM.
			// Unlike GetAllDocsFromAtiv, an 'F' row here needs no matching ATIVIDADE_INDICADOR
			// row.
			ArrayList<Atividade_Doc> list_return = new ArrayList<Atividade_Doc>();
			
			DBController controller = new DBController(context);
	        
			String query = ""
			+"  SELECT *  "
			+" FROM   ATIVIDADE_DOC WHERE  "
			
			+" CD_EMPRESA    ="+CD_EMPRESA  
			+" AND    CD_ATIVIDADE  ="+CD_ATIVIDADE  
			+" AND    CD_CLASSE     ="+CD_CLASSE  
			+" AND    CD_INDICADOR  ="+CD_INDICADOR  
			+" AND    ID_TIPO       ='"+ID_TIPO+"'"  
			+" ORDER BY CAST(CD_ITEM AS INTEGER)";
			
			SQLiteDatabase db = controller.getWritableDatabase();
					
			Cursor cursor = db.rawQuery(query, null);
			
			if (cursor.moveToFirst()) {
				do {
					Atividade_Doc object = ConvertCursortoClass(cursor);	
					list_return.add(object);
					
				} while (cursor.moveToNext());
			}
			
			cursor.close();
			db.close();
			controller.close();
			
			return list_return;
				    
        } 	
	
	/**
	 * Replaces one row by its key. DeleteDocItem removes any row with the same company, activity,
	 * class, indicator, item and type, and newAtividade_Doc then inserts the object. The delete
	 * must come first: in the reverse order it would remove the row just inserted. DeleteDocItem's
	 * StatusCode is discarded, so the insert runs even when the delete failed.
	 */
	public static void updateAtividade_Doc(Context context,Atividade_Doc object) {
		
		//Deleta se existir PK
		DeleteDocItem(context,object.CD_EMPRESA,object.CD_ATIVIDADE, object.CD_CLASSE,object.CD_INDICADOR,object.CD_ITEM,object.ID_TIPO);
		//Inserir
		DBController controller = new DBController(context);
		controller.newAtividade_Doc(object);
		controller.close();
		
	}	
	
	/**
	 * Deletes the rows that match all six key values. CD_ITEM is compared unquoted like the other
	 * codes, and ID_TIPO is quoted. On success the status keeps its constructed values; an
	 * exception from ExecSQL sets CODE -1 and the exception's message.
	 */
	public static StatusCode DeleteDocItem(
			
			Context context,
			String CD_EMPRESA,
			String CD_ATIVIDADE,
			String CD_CLASSE,
			String CD_INDICADOR, 
			String CD_ITEM, 
			String ID_TIPO) {
			
			StatusCode object = new StatusCode();
			DBController controller = new DBController(context);
			
			String query = ""
			+"DELETE FROM ATIVIDADE_DOC "
			+" WHERE CD_EMPRESA="+CD_EMPRESA
			+" AND CD_ATIVIDADE="+CD_ATIVIDADE
			+" AND    CD_CLASSE     ="+CD_CLASSE 
			+"  AND  CD_INDICADOR="+CD_INDICADOR
			+" AND ID_TIPO='"+ID_TIPO+"'"
			+" AND CD_ITEM="+CD_ITEM;
			
			try {
				
				controller.ExecSQL(query);
				
			} catch (Exception e) {
				
				object.CODE = -1;
				object.MESSAGE = e.getMessage();				
				
			}    
	
			//fecha a interface sqlite
			controller.close();
				    
			return object;
   } 	
	
	/**
	 * Removes every document of one indicator, whatever its ID_TIPO or item; the overload below
	 * narrows this to one type.
	 */
	public static StatusCode DeleteDocAll(
			
			Context context,
			String CD_EMPRESA,
			String CD_ATIVIDADE,
			String CD_CLASSE,
			String CD_INDICADOR) {
			
			StatusCode object = new StatusCode();
			DBController controller = new DBController(context);
			
			String query = ""
			+" DELETE FROM ATIVIDADE_DOC "                                                           
			+" WHERE     CD_EMPRESA      ="+CD_EMPRESA                                                       
			+" AND       CD_ATIVIDADE    ="+CD_ATIVIDADE                                                       
			+" AND       CD_CLASSE       ="+CD_CLASSE                                                      
			+" AND       CD_INDICADOR    ="+CD_INDICADOR;                                               

			try {
				
				controller.ExecSQL(query);
				
			} catch (Exception e) {
				
				object.CODE = -1;
				object.MESSAGE = e.getMessage();				
				
			}    
	
			//fecha a interface sqlite
			controller.close();
				    
			return object;
   } 	
	
	/**
	 * Same as the four-key overload, but only for rows of the given ID_TIPO: passing 'F' removes
	 * that indicator's photos and leaves its 'R' rows.
	 */
	public static StatusCode DeleteDocAll(
			
			Context context,
			String CD_EMPRESA,
			String CD_ATIVIDADE,
			String CD_CLASSE,
			String CD_INDICADOR,
			String ID_TIPO) {
			
			StatusCode object = new StatusCode();
			DBController controller = new DBController(context);
			
			String query = ""
			+" DELETE FROM ATIVIDADE_DOC "                                                           
			+" WHERE     CD_EMPRESA      ="+CD_EMPRESA                                                       
			+" AND       CD_ATIVIDADE    ="+CD_ATIVIDADE                                                       
			+" AND       CD_CLASSE       ="+CD_CLASSE                                                      
			+" AND       CD_INDICADOR    ="+CD_INDICADOR
			+" AND       ID_TIPO         ='"+ID_TIPO+"'";

			try {
				
				controller.ExecSQL(query);
				
			} catch (Exception e) {
				
				object.CODE = -1;
				object.MESSAGE = e.getMessage();				
				
			}    
	
			//fecha a interface sqlite
			controller.close();
				    
			return object;
   } 	
	

    /**
     * Builds a timestamped name with each code behind a letter tag. Codes 1, 20, 3, 4 and item 7
     * give "E1A20C3I4X7_" followed by the local time as yyyyMMdd_HHmmss. No extension is added,
     * and two calls with the same codes within the same second return the same name.
     */
    @SuppressLint("SimpleDateFormat")
	public static String DefineFileName(
			String CD_EMPRESA, 
			String CD_ATIVIDADE, 
			String CD_CLASSE, 
			String CD_INDICADOR, 
			String CD_ITEM
    		)
    {
    	
    	SimpleDateFormat timeformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    	String datetime = timeformat.format(new Date());
	
    	String file_name_pattern = ""
    			+"E"+CD_EMPRESA
    			+"A"+CD_ATIVIDADE
    			+"C"+CD_CLASSE
    			+"I"+CD_INDICADOR
    			+"X"+CD_ITEM
    			+"_"+datetime;
    	
    	return file_name_pattern;
    	
    }
    
	/**
	 * Returns the part of a DefineFileName result that comes before the item code, for example
	 * "E1A20C3I4X" for codes 1, 20, 3 and 4. It therefore matches the start of every file name
	 * built for that indicator, whatever the item.
	 */
	public static String DefineFilePrefix(
			String CD_EMPRESA, 
			String CD_ATIVIDADE, 
			String CD_CLASSE, 
			String CD_INDICADOR 
    		)
    {
    	
    	
    	String file_name_prefix = ""
    			+"E"+CD_EMPRESA
    			+"A"+CD_ATIVIDADE
    			+"C"+CD_CLASSE
    			+"I"+CD_INDICADOR
    			+"X";
    	
    	return file_name_prefix;
    	
    }    

	/**
	 * Inserts each element through one shared controller without deleting first, unlike
	 * updateAtividade_Doc; an empty array inserts nothing. The method reads no instance field, so
	 * the receiver object only serves to reach it.
	 */
	public void updateDBAtividade_Doc(Context context,Atividade_Doc[] mAtividade_Doc) {
		
		DBController controller = new DBController(context);
		
		for(int cont=0; cont<mAtividade_Doc.length; cont++){
			
			Atividade_Doc object = mAtividade_Doc[cont];
			controller.newAtividade_Doc(object);	
				
		}  
		
		controller.close();
		
	}    
	
	/**
	 * Decodes the whole file at full resolution; BitmapFactory.decodeFile returns null when the
	 * file is absent or cannot be decoded as an image.
	 */
	public static Bitmap GetBitmap(Context mContext, String DC_FILE) {
         
		Bitmap mBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;	
		
		mBitmap = BitmapFactory.decodeFile(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/"+DC_FILE,options);
			
        return mBitmap;

	} 
	
	/**
	 * Decodes a thumbnail in two passes: the first reads only the image size, the second decodes
	 * with a power-of-two sample size. For a 4000x3000 image and reqSize 500, the halves are 2000
	 * and 1500. The loop doubles 1 to 2 and 2 to 4, then stops at 4 because 1500/4 is 375. The
	 * result is about 1000x750, with both sides still at least reqSize.
	 */
	public static Bitmap getRawImageThumb(Context mContext, String DC_FILE, int reqSize) {
		
	    String fullImagePath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/"+DC_FILE;
	    BitmapFactory.Options options = new BitmapFactory.Options();

	    // set inJustDecodeBounds to true to get the width and height of
	    // the image without loading it into memory
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(fullImagePath, options);

	    // Retrieve height/width of the image
	    int originHeight = options.outHeight;
	    int originWidth = options.outWidth;

	    int inSampleSize = 1;

	    // An image that fits within reqSize on both sides keeps inSampleSize 1 and is decoded at
	    // full size.
	    if (originHeight > reqSize || originWidth > reqSize) {
	        int halfHeight = originHeight / 2;
	        int halfWidth = originWidth / 2;

	        // Calculate the largest inSampleSize value that is a power of 2
	        // and keeps both height and width largest than the requested height and width.
	        while ((halfHeight / inSampleSize) >= reqSize
	                && (halfWidth / inSampleSize) >= reqSize) {
	            inSampleSize *= 2;
	        }
	    }

	    // set inSampleSize value to allow less memory allocated to the bitmap
	    options.inSampleSize = inSampleSize;

	    // now set inJustDecodeBounds to false in order to load
	    // Bitmap into memory
	    options.inJustDecodeBounds = false;

	    return BitmapFactory.decodeFile(fullImagePath, options);
	}


	/**
	 * Same power-of-two rule as getRawImageThumb, but with separate width and height limits. It
	 * reads outWidth and outHeight, so options must come from a bounds-only decode first. For
	 * 1600x1200 and a 75x75 target, the halves are 800 and 600. The loop passes at 1, 2, 4 and 8
	 * (at 8 the halves give 100 and 75) and fails at 16 (50 and 37). It returns 16, which decodes
	 * to about 100x75.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
			    // Raw height and width of image
			    final int height = options.outHeight;
			    final int width = options.outWidth;
			    int inSampleSize = 1;
			    
				// set inSampleSize value to allow less memory allocated to the
				// Bitmap
				// object
				// than the real size of the image
				if (height > reqHeight || width > reqWidth) {
					final int halfHeight = height / 2;
					final int halfWidth = width / 2;
					// Calculate the largest inSampleSize value that is a power
					// of 2 and keeps both
					// height and width larger than the requested height and
					// width.
					while ((halfHeight / inSampleSize) >= reqHeight
							&& (halfWidth / inSampleSize) >= reqWidth) {
						inSampleSize *= 2;
					}
				}
			    return inSampleSize;
			}
	
	/**
	 * The boolean from File.delete is ignored, so a missing file or a failed delete still returns
	 * the untouched status; only a thrown exception sets CODE -1.
	 */
	public static StatusCode DeleteFileForName(
			
			Context context,
			String DC_FILE
			) {
			
			StatusCode object = new StatusCode();
			
	        try {
	            
	        	String file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/"+DC_FILE;
	            File file_remove = new File(file);                        

	            file_remove.delete();
	            
	        } catch (Exception e) {
	        	
	            object.CODE = -1;
				object.MESSAGE = e.getMessage();	            
	            
	        }
				    
			return object;
   } 		   
	
	/**
	 * Deletes the image file of each row GetAllDocsFromAtiv returns and leaves the ATIVIDADE_DOC
	 * rows themselves in place. Each pass overwrites object, so the result is the last file's
	 * status, or the fresh status when the list is empty.
	 */
	public static StatusCode DeleteAllDocsFromAtiv(
			
			Context context,
			String CD_EMPRESA,
			String CD_ATIVIDADE
			) {
			
			StatusCode object = new StatusCode();
			
	        try {
	            
	        	ArrayList<Atividade_Doc> list_doc = GetAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);
	        	
	        	for (int i = 0; i < list_doc.size(); i++) {
	        		
	        		Atividade_Doc doc = list_doc.get(i);
	        		object = DeleteFileForName(context,doc.DC_FILE);
	        		
	        	}	        		
	        	
	        	
            
	        } catch (Exception e) {
	        	
	            object.CODE = -1;
				object.MESSAGE = e.getMessage();	            
	            
	        }
				    
			return object;
   } 	
	
	/**
	 * Uploads each document file in GetAllDocsFromAtiv order and checks the connection before each
	 * one. The first upload whose CODE is not 0 stops the loop and its status is returned. A lost
	 * connection stops the loop with CODE -10 and a resource message. Files sent before a stop
	 * remain sent.
	 */
	public static StatusCode SendDocsToServerOnly(
			Context context, 
			String CD_EMPRESA, 
			String CD_ATIVIDADE 
			) {

		StatusCode object = new StatusCode();

		try {

			ArrayList<Atividade_Doc> list_doc = GetAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);

			for (int i = 0; i < list_doc.size(); i++) {
				
				if (SystemUtils.isConnectedSilent(context)) {
				
					Atividade_Doc doc = list_doc.get(i);
					object = SystemUtils.uploadFileToServer(context, doc.DC_FILE,doc.CD_ITEM);
					
					if (object.CODE != 0) {
						
						break;
						
					}
					
				} else {
					
					object.CODE = -10;
					object.MESSAGE = context.getResources().getString(R.string.message_no_connection_extended);
					break;
					
				}
				
			}


		} catch (Exception e) {
			
			// Writing the stack trace to the database is best effort: any failure there is
			// swallowed, so the method still returns CODE -10 with the original exception's
			// message.
			try {
				
				String stack = SystemUtils.getprintStackTrace(e);
				DBController controller= new DBController(SystemUtils.getApplicationUsingReflection());
		        controller.newLog(DateUtil.getStrSysDate(), "SendDocsToServerOnly", stack);	
				
			} catch (Exception e2) {
			}
			
			object.CODE = -10;
			object.MESSAGE = e.getMessage();

		}

		return object;
	}	
	
	/**
	 * Like SendDocsToServerOnly, but each upload's result is dropped, so one failing file does not
	 * stop the rest; only a lost connection sets CODE -10. An exception is logged but leaves the
	 * status as constructed.
	 */
	public static StatusCode SendDocsToServerOnlyIgnoreErrors(
			Context context, 
			String CD_EMPRESA, 
			String CD_ATIVIDADE 
			) {

		StatusCode object = new StatusCode();

		try {

			ArrayList<Atividade_Doc> list_doc = GetAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);

			for (int i = 0; i < list_doc.size(); i++) {
				
				if (SystemUtils.isConnectedSilent(context)) {
				
					Atividade_Doc doc = list_doc.get(i);
					SystemUtils.uploadFileToServer(context, doc.DC_FILE,doc.CD_ITEM);
					
				} else {
					
					object.CODE = -10;
					object.MESSAGE = context.getResources().getString(R.string.message_no_connection_extended);
					break;
					
				}
				
			}


		} catch (Exception e) {
			
			try {
				
				String stack = SystemUtils.getprintStackTrace(e);
				DBController controller= new DBController(SystemUtils.getApplicationUsingReflection());
		        controller.newLog(DateUtil.getStrSysDate(), "SendDocsToServerOnlyIgnoreErrors", stack);	
				
			} catch (Exception e2) {
			}

		}

		return object;
	}	
	
	public static StatusCode SendDocsToServer(
			Context context, 
			String CD_EMPRESA, 
			String CD_ATIVIDADE 
			) {

		// list_doc is read before the uploads and is the list later sent as JSON; the upload call
		// reads the rows again for itself.
		StatusCode object = new StatusCode();

		try {

			// ler os arquivos a enviar
			ArrayList<Atividade_Doc> list_doc = GetAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);

			// Failures of single uploads never reach this status because that call drops them. Its
			// connection-loss CODE of -10 does reach it, and then this method returns before any
			// row data is sent.
			object = SendDocsToServerOnlyIgnoreErrors(context, CD_EMPRESA,CD_ATIVIDADE);
			
			if(!(object.CODE == 0)){
				
				return object;
				
			}
			// converter arquivos em JSON
			Gson gson = new GsonBuilder().create();
			// Gson writes each row with field-name keys, so each array element carries the same
			// seven keys as toJSonString output.
			JsonArray myCustomArray = gson.toJsonTree(list_doc).getAsJsonArray();
			String JSonString = myCustomArray.toString();

			// enviar JSON por JSONWS
			String Json_Resp_JSON = SystemUtils.invokeJSONWSWithArrayParam("SETDOC1B", 
					new Param_Arg("param1", JSonString),
			        new Param_Arg("param2", 	CD_EMPRESA), 
			        new Param_Arg("param3", 	CD_ATIVIDADE) 
					); 
			
			// The server's reply to SETDOC1B becomes the returned status; the call sends the JSON
			// array as param1 and the company and activity codes as param2 and param3.
			object = StatusCode.fromJson(Json_Resp_JSON);



		} catch (Exception e) {
			
			try {
				
				String stack 		= SystemUtils.getprintStackTrace(e);
				DBController controller= new DBController(SystemUtils.getApplicationUsingReflection());
		        controller.newLog(DateUtil.getStrSysDate(), "SendDocsToServer", stack);	
				
			} catch (Exception e2) {
			}
			
			object.CODE = -1;
			object.MESSAGE = e.getMessage();

		}

		return object;
	}	
	

	// remove arquivos com mais de 62 dias que não estão em uso
    public static void clearOlderFiles(Context context) {
    	
        // Checks every file in the Pictures directory. A file is kept whatever its age if its name
        // equals Usuario.FILE_IMAGEM_EMPRESA or Indicador_Doc.findByName finds it.
        String path 			= context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        File f 					= new File(path);        
        File file[] 			= f.listFiles();
        
        for (File file_remove : file) {
        	
        	boolean file_in_use = file_remove.getName().equals(Usuario.FILE_IMAGEM_EMPRESA);
        	
        	// The non-short-circuit | runs findByName for every file, even when the name already
        	// matched the company image.
        	file_in_use = Indicador_Doc.findByName(context, file_remove.getName()) | file_in_use;
        	
        	if(!file_in_use){

	            Date lastModified 	= new Date(file_remove.lastModified());        	
	            Long lastModified_l = lastModified.getTime();
	            // lastModified and currentTimeMillis are both in milliseconds, so the constant is
	            // a span in milliseconds; a file is deleted once its modification time plus that
	            // span is in the past.
	            Long lastModified_cc = lastModified_l+5356800000l;
	            Long now_l			= System.currentTimeMillis();
	            
	            
	            if(lastModified_cc<now_l){    	
	       
	            	file_remove.delete();
	            
	            } 
	            
        	}
        	
        }
        
    }	       
	
	/**
	 * Serializes one object with Gson, using the field names as keys.
	 */
	public static String Atividade_DoctoJson(Atividade_Doc atividade_doc) {
		
		Gson gson = new Gson();
		
		String atividade_doc_Str = gson.toJson(atividade_doc);
		return atividade_doc_Str;
		
	}	
	
	/**
	 * Expects a JSON array and returns only its first element; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Atividade_Doc toAtividade_Doc(String text) {
		Gson gson = new Gson();

		Atividade_Doc[] mAtividade_Doc = gson.fromJson(text,
				Atividade_Doc[].class);

		return mAtividade_Doc[0];
	}	
	
	/**
	 * Replaces all rows of one indicator and type with docs. The delete runs first, then each
	 * element is inserted as given, without checking that its keys match the filter; an empty list
	 * just clears that type. An exception in either step sets CODE -1, and this code does not
	 * restore rows already deleted or inserted.
	 */
	public StatusCode SetListDocTipo(
			
			Context context,
			ArrayList<Atividade_Doc> docs,
			String CD_EMPRESA,
			String CD_ATIVIDADE,
			String CD_CLASSE,
			String CD_INDICADOR,
			String ID_TIPO){
		
		StatusCode object = new StatusCode();
		
		DBController controller = new DBController(context);
		
		//Deletar os documentos do tipo no DB
		String sql = " DELETE FROM ATIVIDADE_DOC   WHERE     CD_EMPRESA      ="+CD_EMPRESA
				+" AND       CD_ATIVIDADE    ="+CD_ATIVIDADE
			    +" AND       CD_CLASSE       ="+CD_CLASSE
			    +" AND       CD_INDICADOR    ="+CD_INDICADOR
			    +" AND       ID_TIPO         ='"+ID_TIPO+"'";
		
		try {
			
			controller.ExecSQL(sql);
			
	        for (int cont = 0; cont < docs.size(); cont++) {
	        	
				Atividade_Doc object_doc = docs.get(cont);
				controller.newAtividade_Doc(object_doc);
	        	
	        }	        
		
		} catch (Exception e) {
			
			object.CODE = -1;
			object.MESSAGE = e.getMessage();				
			
		}		
		
		controller.close();
		
		return object;
		
	}
	
    public static Bitmap GetBitMapFromDir(
    		Context context,
    		String nome_file
    		) {
    
          // Finds the file by scanning the directory listing for an exact name match, not by
          // building a path, and decodes it at full size. A name missing from the directory, or
          // any exception, gives null; the exception's message is logged.
          Bitmap mBitmap = null;
          
          try {        
                
              String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
              File f = new File(path);
              File file[] = f.listFiles();     
              
	          for (int i = 0; i < file.length; i++)
	          {
	              
	        	  File _file = file[i]; 
	              String name = _file.getName();
	              // getName() holds no separator, so lastIndexOf returns -1 and substring(0) keeps
	              // the whole name.
	              int index = name.lastIndexOf("/");
	        	  name = name.substring(index+1);
	        	  
	        	  // The loop goes on after a match, but names are unique within one directory, so
	        	  // at most one file is decoded.
	        	  if(nome_file.equals(name)){
	                  
	                  BitmapFactory.Options options = new BitmapFactory.Options();
	                  options.inJustDecodeBounds = false;	                  
	                  mBitmap = BitmapFactory.decodeFile(_file.getAbsolutePath(),options);
	                  
	        	  }
	        	  
	          }

          } catch (Exception e) {
        	  Log.i("Erro:",e.getMessage());
          }
        
          return mBitmap;
    } 	
    
    // Miniatura reduzida do arquivo atual
	@SuppressWarnings("unused")
	public Bitmap GetCurrentBitmap(
    		Context context
    		) {
    
          // Thumbnail of this object's DC_FILE, sized by calculateInSampleSize toward a 75x75
          // target. RGB_565 uses 2 bytes per pixel and has no alpha.
          Bitmap bitmap;
          String fileName = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/"+DC_FILE;
          
          BitmapFactory.Options options = new BitmapFactory.Options();
          // This bounds-only decode fills outWidth and outHeight for calculateInSampleSize without
          // allocating pixels.
          options.inJustDecodeBounds = true;          
          options.inPreferredConfig = Bitmap.Config.RGB_565;
          BitmapFactory.decodeFile(fileName,options);
      
          int inSampleSize        = calculateInSampleSize(options, 75, 75);

          options.inSampleSize    = inSampleSize;
          options.inJustDecodeBounds = false;
          
          bitmap = BitmapFactory.decodeFile(fileName,options);
        
          return bitmap;
    } 	
	
	/**
	 * Joins the seven fields in constructor order with the "\\|&\\|" literal between them, the
	 * order in which toClass reads the pieces back by index.
	 */
	public static String toPlainText(Atividade_Doc object) {
		
		String plainText= 
				object.CD_EMPRESA 
				+"\\|&\\|"
				+object.CD_ATIVIDADE 
				+"\\|&\\|"
				+object.CD_CLASSE 
				+"\\|&\\|"
				+object.CD_ITEM 
				+"\\|&\\|"
				+object.CD_INDICADOR 
				+"\\|&\\|"
				+object.DC_FILE 
				+"\\|&\\|"
				+object.ID_TIPO 
				;
		return plainText;		
		
	}    		
	
	/**
	 * Wraps each row's plain text in an IDataIntegration and serializes the list with Gson; an
	 * empty list gives "[]".
	 */
	public static String toJSonStringPlainText(ArrayList<Atividade_Doc> list) {
		
		ArrayList<IDataIntegration> list_dataWS = new ArrayList<IDataIntegration>();
		
		for(int i=0;i<list.size();i++){
			
			Atividade_Doc row 					= list.get(i);
			String rowPlainText 				= Atividade_Doc.toPlainText(row); 
			IDataIntegration dataWS 			= new IDataIntegration(rowPlainText);
			list_dataWS.add(dataWS);
			
		}
		
		Gson gson 		= new Gson();

		String JSonString =  gson.toJson(list_dataWS);
		 
		return JSonString;		
			
	}		
	
	/**
	 * Maps pieces 0 to 6 onto the constructor. Fewer than seven pieces from splitBySep throws
	 * ArrayIndexOutOfBoundsException, and extra pieces are ignored.
	 */
	public static Atividade_Doc toClass(String plainText){
		
		String[] values = IDataIntegration.splitBySep(plainText);
		
		Atividade_Doc result = new Atividade_Doc(
				
				values[0], 
				values[1],
				values[2],
				values[3],
				values[4],
				values[5],
				values[6]
				
				);
		
		return result;
		
	}
	
	/**
	 * Reverse of toJSonStringPlainText: toClass parses each IDataIntegration's VALUE, and list
	 * order is kept.
	 */
	public static ArrayList<Atividade_Doc> toArrayListFromPlainText (String text) {
		
		ArrayList<Atividade_Doc> result 			= new ArrayList<Atividade_Doc>();
		ArrayList<IDataIntegration> dataAL_temp 	= IDataIntegration.toArrayList(text);
		
		
		for(int i=0;i<dataAL_temp.size();i++){
			
			Atividade_Doc object = Atividade_Doc.toClass(dataAL_temp.get(i).VALUE);
			result.add(object);
			
		}
		
		return result;
		
	}	

}
