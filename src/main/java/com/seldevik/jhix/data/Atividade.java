/*
 * Maps rows of the local SQLite table ATIVIDADE to objects and back, and moves them between that
 * table and a remote web service. Rows are read by column position into the 25 string fields, and
 * the same 25-position order is used by the constructor, toPlainText and toClass. Most list
 * queries leave out rows that have a row with the same CD_EMPRESA and CD_ATIVIDADE in
 * ATIVIDADE_PDA. The status helpers write ID_STATUS values that the list queries later filter on.
 * Each database helper opens its own DBController and closes it before returning, so callers share
 * no connection state.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldevik.jhix.R;
import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.NotificationUtil;
import com.seldevik.jhix.utils.PlayAudio;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.TextUtil;
import com.seldevik.jhix.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are plain data holders with public fields. Gson fills them by field name, and cursor
 * and plain-text decoding fill them by position. Reordering or renaming a field breaks JSON
 * mapping or positional decoding unless every matching list changes with it.
 */
public class Atividade {

	public static String TODOS = "Todos";
	
	/**
	 * Every column is kept as a String, including numeric codes and dates. Comparisons therefore
	 * happen either in SQL with CAST, DATE or DATETIME, or in Java through Integer.parseInt.
	 */
	public String CD_EMPRESA                   ;                                             
	public String CD_ATIVIDADE                ;                
	public String CD_EMPRESA_AUDITOR           ;
	public String CD_EMPRESA_AUDITADA          ;
	public String CD_PESSOA_AUDITOR            ;
	public String CD_PESSOA_AUDITADA           ;
	public String DC_ATIVIDADE                 ;
	public String DC_NOME_AUDITADA            ;
	public String DC_ENDERECO                 ;
	public String DC_BAIRRO                   ;
	public String DC_CIDADE                    ;
	public String DC_UF                        ;
	public String DC_TELEFONE                  ;
	public String DC_LATITUDE                 ; 
	public String DC_LONGITUDE                ; 
	/**
	 * Known values, as getID_STATUS_DESC labels them, are "-1" through "6". Queries compare this
	 * column numerically (ID_STATUS < 3, in (1,2)), so values must stay numeric text for the
	 * filters to work.
	 */
	public String ID_STATUS                    ;
	public String ID_RUBRICA                 ; 
	public String ID_CICLICA                   ;
	/**
	 * The setters in this class write timestamps as "yyyy-MM-dd HH:mm:ss". The date queries wrap
	 * these columns in DATE or DATETIME and compare them as text in that layout.
	 */
	public String DT_INCLUSAO                  ;
	public String DT_DIRECIONADO               ;
	public String DT_EXECUCAO                  ;
	public String DT_REJEICAO                 ; 
	public String DC_OBSERVACAO                ;
	public String DC_LATITUDE_VERIFICADA       ;
	public String DC_LONGITUDE_VERIFICADA      ;

	/**
	 * Leaves every field null. getAtividade returns such an instance when no row matches, and Gson
	 * can use this constructor when building objects from JSON.
	 */
	public Atividade() {
		
	}
	
	
	/**
	 * Parameters are positional and follow field order exactly. ConvertCursortoClass and toClass
	 * pass values by index, so a swapped argument silently stores data in the wrong field.
	 */
	public Atividade(String cD_EMPRESA, String cD_ATIVIDADE,
			String cD_EMPRESA_AUDITOR, String cD_EMPRESA_AUDITADA,
			String cD_PESSOA_AUDITOR, String cD_PESSOA_AUDITADA,
			String dC_ATIVIDADE, String dC_NOME_AUDITADA, String dC_ENDERECO,
			String dC_BAIRRO, String dC_CIDADE, String dC_UF,
			String dC_TELEFONE, String dC_LATITUDE, String dC_LONGITUDE,
			String iD_STATUS, String iD_RUBRICA, String iD_CICLICA,
			String dT_INCLUSAO, String dT_DIRECIONADO, String dT_EXECUCAO,
			String dT_REJEICAO, String dC_OBSERVACAO,
			String dC_LATITUDE_VERIFICADA, String dC_LONGITUDE_VERIFICADA) {
		super();
		CD_EMPRESA = cD_EMPRESA;
		CD_ATIVIDADE = cD_ATIVIDADE;
		CD_EMPRESA_AUDITOR = cD_EMPRESA_AUDITOR;
		CD_EMPRESA_AUDITADA = cD_EMPRESA_AUDITADA;
		CD_PESSOA_AUDITOR = cD_PESSOA_AUDITOR;
		CD_PESSOA_AUDITADA = cD_PESSOA_AUDITADA;
		DC_ATIVIDADE = dC_ATIVIDADE;
		DC_NOME_AUDITADA = dC_NOME_AUDITADA;
		DC_ENDERECO = dC_ENDERECO;
		DC_BAIRRO = dC_BAIRRO;
		DC_CIDADE = dC_CIDADE;
		DC_UF = dC_UF;
		DC_TELEFONE = dC_TELEFONE;
		DC_LATITUDE = dC_LATITUDE;
		DC_LONGITUDE = dC_LONGITUDE;
		ID_STATUS = iD_STATUS;
		ID_RUBRICA = iD_RUBRICA;
		ID_CICLICA = iD_CICLICA;
		DT_INCLUSAO = dT_INCLUSAO;
		DT_DIRECIONADO = dT_DIRECIONADO;
		DT_EXECUCAO = dT_EXECUCAO;
		DT_REJEICAO = dT_REJEICAO;
		DC_OBSERVACAO = dC_OBSERVACAO;
		DC_LATITUDE_VERIFICADA = dC_LATITUDE_VERIFICADA;
		DC_LONGITUDE_VERIFICADA = dC_LONGITUDE_VERIFICADA;
	}

	
	
	/**
	 * The cursor must already sit on a row whose columns 0 to 24 follow the field order. Callers
	 * use SELECT * or A.*, so the physical column order of ATIVIDADE has to match the constructor.
	 */
	public static Atividade ConvertCursortoClass(Cursor cursor)
	{
		return new Atividade(
				cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
				cursor.getString(8), cursor.getString(9), cursor.getString(10),cursor.getString(11),
				cursor.getString(12),cursor.getString(13),cursor.getString(14),cursor.getString(15),
				cursor.getString(16),cursor.getString(17),cursor.getString(18),cursor.getString(19),
				cursor.getString(20),cursor.getString(21),cursor.getString(22),cursor.getString(23)
				,cursor.getString(24));
	}

	
	
	/**
	 * Builds the JSON by hand rather than with Gson, passing every field through TextUtil.Rtrim
	 * first. The keys are the exact field names. On JSONException the stack trace is printed and
	 * null is returned, so callers such as CreateAtividadeInterface can receive null here.
	 */
	public static String toJSonString (Atividade src) {
		
		try{

			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("CD_EMPRESA" 				   , TextUtil.Rtrim(src.CD_EMPRESA));
			jsonObject.put("CD_ATIVIDADE" 				   , TextUtil.Rtrim(src.CD_ATIVIDADE));
			jsonObject.put("CD_EMPRESA_AUDITOR" 		   , TextUtil.Rtrim(src.CD_EMPRESA_AUDITOR));
			jsonObject.put("CD_EMPRESA_AUDITADA" 		   , TextUtil.Rtrim(src.CD_EMPRESA_AUDITADA));
			jsonObject.put("CD_PESSOA_AUDITOR" 			   , TextUtil.Rtrim(src.CD_PESSOA_AUDITOR));
			jsonObject.put("CD_PESSOA_AUDITADA" 		   , TextUtil.Rtrim(src.CD_PESSOA_AUDITADA));
			jsonObject.put("DC_ATIVIDADE" 				   , TextUtil.Rtrim(src.DC_ATIVIDADE));
			jsonObject.put("DC_NOME_AUDITADA" 			   , TextUtil.Rtrim(src.DC_NOME_AUDITADA));
			jsonObject.put("DC_ENDERECO" 				   , TextUtil.Rtrim(src.DC_ENDERECO));
			jsonObject.put("DC_BAIRRO" 				 	   , TextUtil.Rtrim(src.DC_BAIRRO));
			jsonObject.put("DC_CIDADE" 					   , TextUtil.Rtrim(src.DC_CIDADE));
			jsonObject.put("DC_UF" 						   , TextUtil.Rtrim(src.DC_UF));
			jsonObject.put("DC_TELEFONE" 				   , TextUtil.Rtrim(src.DC_TELEFONE));
			jsonObject.put("DC_LATITUDE" 				   , TextUtil.Rtrim(src.DC_LATITUDE));
			jsonObject.put("DC_LONGITUDE" 				   , TextUtil.Rtrim(src.DC_LONGITUDE));
			jsonObject.put("ID_STATUS" 					   , TextUtil.Rtrim(src.ID_STATUS));
			jsonObject.put("ID_RUBRICA" 				   , TextUtil.Rtrim(src.ID_RUBRICA));
			jsonObject.put("ID_CICLICA" 				   , TextUtil.Rtrim(src.ID_CICLICA));
			jsonObject.put("DT_INCLUSAO" 				   , TextUtil.Rtrim(src.DT_INCLUSAO));
			jsonObject.put("DT_DIRECIONADO" 			   , TextUtil.Rtrim(src.DT_DIRECIONADO));
			jsonObject.put("DT_EXECUCAO" 				   , TextUtil.Rtrim(src.DT_EXECUCAO));
			jsonObject.put("DT_REJEICAO" 				   , TextUtil.Rtrim(src.DT_REJEICAO));
			jsonObject.put("DC_OBSERVACAO" 				   , TextUtil.Rtrim(src.DC_OBSERVACAO));
			jsonObject.put("DC_LATITUDE_VERIFICADA" 	   , TextUtil.Rtrim(src.DC_LATITUDE_VERIFICADA));
			jsonObject.put("DC_LONGITUDE_VERIFICADA" 	   , TextUtil.Rtrim(src.DC_LONGITUDE_VERIFICADA));
			
			return jsonObject.toString();
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	
	/**
	 * Expects a JSON array of objects whose keys match the field names. Gson returns null for null
	 * or empty input, and callers such as GetTemplateListFromServer must handle that.
	 */
	public static Atividade[] toList (String JSonString)	{
		/*
		 * Json To List
		 */
	
		return new Gson().fromJson(JSonString, Atividade[].class);
	}

	/**
	 * Needs the anonymous TypeToken subclass because the element type of ArrayList is erased at
	 * run time. Without it Gson could not know to build Atividade elements.
	 */
	public static ArrayList<Atividade>toArrayList (String JSonString) {
		/*
		 * Json To Arraylist
		 */
		Type type = new TypeToken<ArrayList<Atividade>>(){}.getType();

		ArrayList<Atividade> returnedArraylist = new Gson().fromJson(JSonString, type);
		
		return returnedArraylist;
		
	}


	// ---------------------------- GET Data
	public static Atividade getAtividade(Context context, String CD_ATIVIDADE)
	{
		// Starts from an empty instance, so the method never returns null. Callers detect "not
		// found" by checking whether CD_ATIVIDADE is still non-numeric (null), as
		// updateDBAAtividade does.
		Atividade result = new Atividade();
				
		DBController db = new DBController(context);
		
		// Both sides are cast to INTEGER so "007" matches "7". CD_EMPRESA is not in the filter,
		// and if several rows share the number, the loop keeps the last one visited.
		String sqlSelect =  " SELECT * from ATIVIDADE WHERE CAST(CD_ATIVIDADE AS INTEGER)=CAST(? AS INTEGER)";
		
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect, new String[] { CD_ATIVIDADE });
		
		if (cursor.moveToFirst())
		{
			do{
				
				result = ConvertCursortoClass(cursor);
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		database.close();
		db.close();
		
		return result;
	}
	

	
	// ---------------------------- Update Data 
	public void updateDBAAtividade(Context context, Atividade[] newAtividadeList)
	{			
		/*
		 * Update Listed Data
		 * Novas Atividades => Nova notificacao 
		 */
		
		int QtNovos = 0;
		
		// Merges a downloaded batch into the table. Unknown ids are inserted. A known id whose
		// local ID_STATUS is not 1 or 2 has only its ATIVIDADE row replaced, while its child
		// tables are kept. A known id with local status 1 or 2 is left untouched. Only inserts of
		// unknown ids count as new.
		DBController dbController = new DBController(context);
		
		Atividade atividadeAux;
		Boolean ProcessaAtividade = false;
		
		for (int i = 0; i<newAtividadeList.length;i++){
			
				ProcessaAtividade = false;
			
				Atividade atividade = newAtividadeList[i];
				
				// Each lookup opens and closes its own connection, separate from dbController.
				atividadeAux = getAtividade(context, atividade.CD_ATIVIDADE);
				
				try {
					ProcessaAtividade = true;
					
					// A missing local row comes back with a null CD_ATIVIDADE. That fails
					// isNumeric, leaves ProcessaAtividade true, and sends the incoming row down
					// the insert path.
					if (Utility.isNumeric(atividadeAux.CD_ATIVIDADE)){
						
						// If the incoming CD_ATIVIDADE is not numeric, parseInt throws here. The
						// outer catch swallows it with ProcessaAtividade still true, so the row is
						// inserted as new.
						if (Integer.parseInt(atividade.CD_ATIVIDADE) == Integer.parseInt(atividadeAux.CD_ATIVIDADE))
						{	
								try {
									// Statuses 1 and 2 (in progress, or closed but not yet synced)
									// keep the local copy so work on the device is not
									// overwritten. A non-numeric local status throws, is
									// swallowed, and leaves the row as it is.
									if (Integer.parseInt(atividadeAux.ID_STATUS) != 1
											&& Integer.parseInt(atividadeAux.ID_STATUS) != 2
											)
									{		
										// Nao editada, deleta
										DeleteAtividadeOnly(context, atividadeAux.CD_EMPRESA,atividadeAux.CD_ATIVIDADE);
										
										// Registra Atual
										dbController.newAtividade(atividade);
									}
								}
								catch(Exception e)
								{
								}
							
							// Runs for every matched id, whether or not it was replaced, so
							// existing ids never reach the insert below and never count toward
							// QtNovos.
							ProcessaAtividade = false;
						}
					}
				}catch(Exception e) {		
				}

				// Processa a atividade
				if(ProcessaAtividade)
				{
					dbController.newAtividade(atividade);
					
					// Only rows arriving with status "0" count toward the notification. For
					// example, three incoming rows, two unknown with status "0" and one already
					// stored, give QtNovos = 2.
					if (atividade.ID_STATUS.equals("0"))
					{
						QtNovos++;
					}
				}
			
		}
		
	    // Notificacao
		if (QtNovos > 0)
		{
			// Starts the PlayAudio service before posting the notification. With QtNovos = 2 the
			// text becomes "Você tem 2 novas Atividades."; with 1 it uses the singular message.
			Intent intent = new Intent(context, PlayAudio.class);
			context.startService(intent);
			
			NotificationUtil n = new NotificationUtil();
					
			String msgNotif = "";
			if (QtNovos > 1)
			{
				msgNotif = "Você tem "+ QtNovos +" novas Atividades.";
			}
			else
			{
				msgNotif = "Você tem uma nova Atividade.";
			}
			
			n.SetNotification(context, msgNotif, QtNovos );
		}
		
		// Closed once, after every insert in the loop has used it.
		dbController.close();
	}
	
	

	// ---------------------------- GET Data 
	public static int getQTAtividadePendente(Context context)
	{
		// Counts rows with ID_STATUS 1 or 2 that are not in ATIVIDADE_PDA. Any exception, or a
		// non-numeric count, leaves the result at 0.
		int result = 0;
		String sqlResult = "0";
		
		DBController db = new DBController(context);
		
		String sqlSelect =  
				"	SELECT															 "
				
				+ " 		  COUNT(*)	AS RESULT									 "
				+ " 	FROM  ATIVIDADE A											 " 
				+ " 		 															 "
				+ " 	WHERE NOT EXISTS(													 "
				+ " 			SELECT  1											 "
				+ " 			FROM    ATIVIDADE_PDA B								 " 
                + " 			WHERE   A.CD_EMPRESA 	= B.CD_EMPRESA		 " 
				+ " 			AND     A.CD_ATIVIDADE 	= B.CD_ATIVIDADE 	 " 
                + " )															 " 
				+ " AND ID_STATUS in (1,2)										 " 				
				+ "     ";
		
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);
		
		try {
		
			if (cursor.moveToFirst())
			{
				do{
					
					// COUNT(*) always yields exactly one row, so the loop runs once.
					sqlResult = cursor.getString(0);
					
				} while(cursor.moveToNext());
			}
			
			cursor.close();
			database.close();
			db.close();
			
			if (Utility.isNumeric(sqlResult))
			{
				result = Integer.parseInt(sqlResult);
			}
		} catch (Exception e) {
			;
		}

        return result;
	}

	
	
    


    // ---------------------------- Send to Server
	public static  StatusCode SendAtividadeToServer(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
	{
		// Reads the local row by CD_ATIVIDADE alone and sends it to the service as a one-element
		// JSON array, alongside the JSON of the app user from Usuario.GetUsuarioAppDB. The reply
		// is parsed by StatusCode.fromJson. Any exception along the way becomes CODE -1 carrying
		// the exception message.
		StatusCode result = new StatusCode();
		
		try {
			Atividade atividade = getAtividade(context, CD_ATIVIDADE);
			
			ArrayList<Atividade> atividadeList = new ArrayList<Atividade>();
			atividadeList.add(atividade);

	    	Usuario us =  Usuario.GetUsuarioAppDB(context); 

			// Convert to JSon
			Gson gson = new GsonBuilder().create();
		
			// Uses Gson on the whole object, so fields are sent untrimmed and null fields are
			// omitted. This differs from toJSonString, which trims every value.
			JsonArray myCustomArray =  gson.toJsonTree(atividadeList).getAsJsonArray();
			   
			// WS Call
			String ReturnString = SystemUtils.invokeJSONWSWithParam(
					Usuario.toJSonString(us) 
					, myCustomArray.toString() 
					, "getAUX32");
			
			result = StatusCode.fromJson(ReturnString);

			
		}catch (Exception ex) {
			result.CODE = -1;
			result.MESSAGE = ex.getMessage();
		}
		
		
		return result;
	}
	

	
	
    public static StatusCode CreateAtividadeInterface(Context context, Atividade atividade, int max_records, int page)
    { 
    	// Sends the activity JSON, the page size, the page number and the user JSON as four named
    	// arguments.
    	StatusCode result = new StatusCode();      
    	
		try {
			
			String retorno = "";
			
			retorno = SystemUtils.invokeJSONWSWithArrayParam(  
					"getAUX39",							
					new Param_Arg ("param"	 	, toJSonString(atividade))  ,   
					new Param_Arg ("param2" 	, Integer.toString(max_records)) ,   
					new Param_Arg ("param3" 	, Integer.toString(page)) ,
					new Param_Arg("param4", Usuario.toJSonString(Usuario.GetUsuarioAppDB(context)))
				);

			// An empty reply is turned into an AppException with code -100. The catch below
			// converts that into a StatusCode with CODE -1 and the exception's message, so callers
			// see a StatusCode rather than an exception.
			if ( retorno.length() > 0) {
				
				result = StatusCode.fromJson(retorno);
				
			} else {
				
				throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");
				
			}
    		
    	}catch (Exception e) {
			result = new StatusCode();
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
			return result;
		} 

    	return result;
    }	

	
	
	
	/**
	 * Child tables are cleared before the ATIVIDADE row itself.
	 * Atividade_Doc.DeleteAllDocsFromAtiv runs first, before the ATIVIDADE_DOC rows it may depend
	 * on are removed. ATIVIDADE_INDICADOR_PENDENCIA is not touched by this overload.
	 */
	public static void DeleteAtividade(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
	{
		
		// Atividade_Docs
		Atividade_Doc.DeleteAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);
		
		DBController db = new DBController(context);
		
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_EP  				WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_INDICADOR_ID  	WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_INDICADOR  		WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_DOC        		WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE            		WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		
		db.close();
		
	}
	

	
	
	
	public static void DeleteAtividade(Context context, String CD_EMPRESA, String CD_ATIVIDADE, int qtRegistros)
	{		
		// With qtRegistros of 0 or less, the Atividade_Doc step is skipped and only the table rows
		// below are deleted. The recursive DeleteAtividadesAntigas passes its isCleanUP value
		// here.
		if (qtRegistros > 0)
		{
			// Atividade_Docs
			Atividade_Doc.DeleteAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);
		}
		
		DBController db = new DBController(context);
		
		// Unlike the three-argument overload, this one also clears ATIVIDADE_INDICADOR_PENDENCIA.
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_INDICADOR_PENDENCIA  	WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_EP  				  	WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_INDICADOR_ID  	  	WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_INDICADOR  		  	WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_DOC        		  	WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE            		  	WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		
		db.close();		
	}
	
	
	
	
	
	
	public static void DeleteAll(Context context)
	{
		// Empties the same five tables as the three-argument DeleteAtividade, for every company
		// and id, without calling Atividade_Doc.DeleteAllDocsFromAtiv.
		DBController db = new DBController(context);
		
		db.ExecSQL("DELETE FROM ATIVIDADE_EP  			");
		db.ExecSQL("DELETE FROM ATIVIDADE_INDICADOR_ID  ");
		db.ExecSQL("DELETE FROM ATIVIDADE_INDICADOR  	");
		db.ExecSQL("DELETE FROM ATIVIDADE_DOC        	");
		db.ExecSQL("DELETE FROM ATIVIDADE            	");
		
		db.close();
		
	}
	
	
	public static void DeleteAtividadeOnly(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
	{
		// Removes only the parent row and keeps indicator, EP and document rows.
		// updateDBAAtividade depends on this so the child rows survive when the header row is
		// replaced.
		DBController db = new DBController(context);
		
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE            WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		
		db.close();
		
	}
	
	
	
	/**
	 * Resets an activity to its starting state without deleting it. Documents, pendencies and
	 * indicator ids are removed. Indicators go back to status 'P' with an empty value and item
	 * '0'. The activity returns to ID_STATUS '0' with cleared verified coordinates. ATIVIDADE_EP
	 * rows are kept.
	 */
	public static void ClearAtividadeData(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
	{
		// Atividade_Docs
		Atividade_Doc.DeleteAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);
		
		// After this reset, GetQtPendentes counts again every mandatory indicator, since all of
		// them are back to 'P'.
		DBController db = new DBController(context);
		
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_INDICADOR_PENDENCIA  WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_INDICADOR_ID  WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "DELETE FROM ATIVIDADE_DOC        WHERE CD_EMPRESA = ? AND CD_ATIVIDADE = ?", CD_EMPRESA, CD_ATIVIDADE);
		execSQLWithArgs(db, "UPDATE ATIVIDADE_INDICADOR SET   "
				+ " ID_STATUS                = 'P' "
				+ ", VL_AUDITADO             = '' "
				+ ", CD_ID_INDICADOR_ITEM    = '0' "
				+ ", DC_OBSERVACAO    		= '' "
				+ "WHERE   CD_EMPRESA        = ? "
				+ " AND     CD_ATIVIDADE      = ? ",
				CD_EMPRESA, CD_ATIVIDADE
				);
		
		// DT_DIRECIONADO is set to whatever DateUtil.DateTimeInicialNull returns, bound as a
		// parameter.
		execSQLWithArgs(db, "UPDATE ATIVIDADE SET     "
				+ "  ID_STATUS                 = '0' "
				+ " ,DC_LATITUDE_VERIFICADA   = '' "
				+ " ,DC_LONGITUDE_VERIFICADA  = '' "
				+ " ,DT_DIRECIONADO  		 = ? "
				+ " WHERE   CD_EMPRESA        = ? "
				+ "  AND     CD_ATIVIDADE      = ? ",
				DateUtil.DateTimeInicialNull(), CD_EMPRESA, CD_ATIVIDADE);
		

		db.close();
		
		
		
	}
	
	// --------------------------------- Delete Atividades Antigas
	public static ArrayList<Atividade> getAtividadesAntigasList(Context context)
	{
		// Selects rows whose DT_INCLUSAO is earlier than today minus 60 days, newest first. The
		// cutoff is spliced into the SQL as a literal, and DATETIME normalises it to "YYYY-MM-DD
		// HH:MM:SS" for a text comparison with the stored value.
		ArrayList<Atividade> result = new ArrayList<Atividade>();
		
		
		DBController db = new DBController(context);
		
		String sqlSelect =         
				 " SELECT *  "
				 + " FROM  ATIVIDADE A "
				 + " WHERE   A.DT_INCLUSAO  "
				 + " < DATETIME('"+ DateUtil.getStrSysDateAddDay(DateUtil.getStrSysDate(), -60) +"')   "
				 + " ORDER BY A.DT_INCLUSAO DESC "
				;
			
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);
		
		if (cursor.moveToFirst())
		{
			do{
				
				result.add(ConvertCursortoClass(cursor));
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		database.close();
		db.close();
		
		return result;
	}
	
	
	
	// --------------------------------- Delete Atividades Antigas
	public static ArrayList<Atividade> getAtividadesAntigasList(Context context, String DT_INCLUSAO_LIMITE)
	{
		// Same selection as the overload above, but the caller supplies the cutoff, bound as a
		// parameter and passed through DATETIME. Input that SQLite cannot parse makes DATETIME
		// return NULL, so no row matches.
		ArrayList<Atividade> result = new ArrayList<Atividade>();
		
		
		DBController db = new DBController(context);
		
		String sqlSelect =  
				 " SELECT *  "
				 + " FROM  ATIVIDADE A "
				 + " WHERE   A.DT_INCLUSAO  "
				 + " < DATETIME(?)   "
				 + " ORDER BY A.DT_INCLUSAO DESC "
				;
			
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect, new String[] { DT_INCLUSAO_LIMITE });
		
		if (cursor.moveToFirst())
		{
			do{
				
				result.add(ConvertCursortoClass(cursor));
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		database.close();
		db.close();
		
		return result;
	}
	

	
	
	
	public static StatusCode DeleteAtividadesAntigas(Context context)
	{
		// Deletes every row older than 60 days with the three-argument DeleteAtividade, one
		// activity at a time. The first exception stops the loop and returns CODE -1. Rows deleted
		// before it stay deleted.
		StatusCode result = new StatusCode();
		
		try  {
			
			ArrayList<Atividade> retlist = getAtividadesAntigasList(context);
			
			Atividade atividade = new Atividade();
			
			for ( int i=0; i< retlist.size(); i++ ){

				atividade = retlist.get(i);

				DeleteAtividade( context,atividade.CD_EMPRESA, atividade.CD_ATIVIDADE);
	
			}	
			
			
		}catch (Exception e) {
			try{
				result = new StatusCode();
				result.CODE = -1;
				result.MESSAGE = e.getMessage();
				return result;				
			}catch (Exception e2) {
				result = new StatusCode();
				result.CODE = -1;
				result.MESSAGE = e2.getMessage();
				return result;
			}
		}
		return result;
	}

	// --------------------------------- Delete Atividades Antigas
	public static StatusCode DeleteAtividadesAntigas(
			Context context, 
			ArrayList<Atividade> atividadeList,
			int position, 
			int isCleanUP,			
			String broadCastMessage)
	{
		// Deletes one list element per call and then recurses with position + 1, so stack depth
		// grows with the list size. Tracing a list of 2: it broadcasts 0 and deletes item 0,
		// broadcasts 1 and deletes item 1, then broadcasts 2 and returns a fresh StatusCode.
		StatusCode result = new StatusCode();
		
		try  {
			// Informa o progresso, inclusive a posicao final
			Intent intent = new Intent("com.seldevik.jhix." + broadCastMessage);
			
			// The index travels as a String extra named "current_index". It is also sent when
			// position equals the list size, so receivers can tell the last step from the others.
			intent.putExtra("current_index", Integer.toString(position));
			
			// The action is "com.seldevik.jhix." followed by broadCastMessage, so listeners must
			// register with that full action to see progress.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			if (position < atividadeList.size() )
			{
				Atividade atividade = atividadeList.get(position);       
				
				DeleteAtividade(
						context ,
						atividade.CD_EMPRESA,
						atividade.CD_ATIVIDADE,
						isCleanUP);
				
				
				result = DeleteAtividadesAntigas(
						context ,
						atividadeList,
						position + 1,
						isCleanUP,
						broadCastMessage);
				
				if (result.CODE == 0)
				{
					return result;
				}
			}
			
		} catch (Exception e) {
			// An exception at any depth becomes CODE -1 here. Each outer call returns that result
			// unchanged, and rows deleted at earlier positions stay deleted.
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
		}
		
		
		return result;
	}
	
	
	
	
	// --------------------------------- Todas Atividades
		public static ArrayList<Atividade> getAtividadeAll(Context context)
		{
			// Returns every row not present in ATIVIDADE_PDA, highest numeric CD_ATIVIDADE first.
			// The CAST makes "10" sort above "9".
			ArrayList<Atividade> result = new ArrayList<Atividade>();
			
			
			DBController db = new DBController(context);
			
			String sqlSelect = 
					"	SELECT															 "
					
					+ " 		  A.*												 "
					+ " 	FROM  ATIVIDADE A											 " 
					+ " 		 															 "
					+ " 	WHERE NOT EXISTS(													 "
					+ " 			SELECT  1											 "
					+ " 			FROM    ATIVIDADE_PDA B								 " 
	                + " 			WHERE   A.CD_EMPRESA 	= B.CD_EMPRESA		 " 
					+ " 			AND     A.CD_ATIVIDADE 	= B.CD_ATIVIDADE 	 " 
	                + " )															 " 
					+ " ORDER BY CAST(A.CD_ATIVIDADE AS INTEGER) DESC		 "
					+ "     ";
					
			SQLiteDatabase database =  db.getWritableDatabase();
			Cursor cursor = database.rawQuery(sqlSelect,null);
			
			if (cursor.moveToFirst())
			{
				do{
					
					result.add(ConvertCursortoClass(cursor));
					
				} while(cursor.moveToNext());
			}
			
			cursor.close();
			database.close();
			db.close();
			
			return result;
		}


	// --------------------------------- Auditorias em Aberto, Pendentes
	public static ArrayList<Atividade> getAtividadePendenteAll(Context context)
	{
		// ID_STATUS < 3 covers -1, 0, 1 and 2, which covers every state before "Encerrada e
		// sincronizada".
		ArrayList<Atividade> result = new ArrayList<Atividade>();
		
		
		DBController db = new DBController(context);
		
		String sqlSelect = 
				"	SELECT															 "
				+ " 		  A.*												 "
				+ " 	FROM  ATIVIDADE A											 " 
				+ " 		 															 "
				+ " 	WHERE NOT EXISTS(												 "
				+ " 			SELECT  1											 "
				+ " 			FROM    ATIVIDADE_PDA B								 " 
                + " 			WHERE   A.CD_EMPRESA 	= B.CD_EMPRESA		 " 
				+ " 			AND     A.CD_ATIVIDADE 	= B.CD_ATIVIDADE 	 " 
                + " )															 " 
				+ " AND ID_STATUS < 3	 										 " 			


				+ " ORDER BY CAST(A.CD_ATIVIDADE AS INTEGER) DESC		 "
				+ "     ";

		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);
		
		if (cursor.moveToFirst())
		{
			do{
				
				result.add(ConvertCursortoClass(cursor));
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		database.close();
		db.close();
		
		return result;
	}
	

	
	

	
	// --------------------------------- Auditorias até 30 dias
	public static ArrayList<Atividade> getAtividadeMenor30D(Context context)
	{
		// A row is kept when it was executed or rejected within the last 30 days, or when it is
		// still open (ID_STATUS < 3) whatever its dates. DATETIME('now') is UTC in SQLite, and a
		// NULL date never satisfies the comparison.
		ArrayList<Atividade> result = new ArrayList<Atividade>();
		
		
		DBController db = new DBController(context);
		
		String sqlSelect = 
					"	SELECT														 "
					+ " 				  A.*											 "
					+ " 			FROM  ATIVIDADE A										 " 
					+ " 											 					 "
					+ " 			WHERE NOT EXISTS(									 "
					+ " 								SELECT  1						 "
				    + " 								FROM    ATIVIDADE_PDA B				 " 
					+ " 								WHERE   A.CD_EMPRESA 	= B.CD_EMPRESA		 " 
					+ " 									AND     A.CD_ATIVIDADE 	= B.CD_ATIVIDADE 	 " 
				    + " 							)															 " 
					+ " 			AND  (DATETIME(DT_EXECUCAO)  >= DATETIME('now', '-30 day')			"
					+ " 					OR 	  DATETIME(DT_REJEICAO)  >= DATETIME('now', '-30 day')			"
					+ " 					OR 	  ID_STATUS < 3 )			 									 "
					+ " 			ORDER BY CAST(A.CD_ATIVIDADE AS INTEGER) DESC		 "
					
					;
					
					
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);
		
		if (cursor.moveToFirst())
		{
			do{
				
				result.add(ConvertCursortoClass(cursor));
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		database.close();
		db.close();
		
		return result;
	}
	

	
	
	
		// --------------------------------- Auditorias até 90 dias
		public static ArrayList<Atividade> getAtividadeMenor90D(Context context)
		{
			// Same selection as getAtividadeMenor30D with a 90-day window. The only difference is
			// the '-90 day' modifier.
			ArrayList<Atividade> result = new ArrayList<Atividade>();
			
			
			DBController db = new DBController(context);
			
			String sqlSelect = 
						"	SELECT														 "
						+ " 				  A.*											 "
						+ " 			FROM  ATIVIDADE A										 " 
						+ " 											 					 "
						+ " 			WHERE NOT EXISTS(									 "
						+ " 								SELECT  1						 "
					    + " 								FROM    ATIVIDADE_PDA B				 " 
						+ " 								WHERE   A.CD_EMPRESA 	= B.CD_EMPRESA		 " 
						+ " 									AND     A.CD_ATIVIDADE 	= B.CD_ATIVIDADE 	 " 
					    + " 							)															 " 
						+ " 			AND  (DATETIME(DT_EXECUCAO)  >= DATETIME('now', '-90 day')			"
						+ " 					OR 	  DATETIME(DT_REJEICAO)  >= DATETIME('now', '-90 day')			"
						+ " 					OR 	  ID_STATUS < 3)			 									 "
						+ " 			ORDER BY CAST(A.CD_ATIVIDADE AS INTEGER) DESC		 "
						
						;
						
						
			SQLiteDatabase database =  db.getWritableDatabase();
			Cursor cursor = database.rawQuery(sqlSelect,null);
			
			if (cursor.moveToFirst())
			{
				do{
					
					result.add(ConvertCursortoClass(cursor));
					
				} while(cursor.moveToNext());
			}
			
			cursor.close();
			database.close();
			db.close();
			
			return result;
		}


	// ------------------------------- Atividades Não Enviadas ao servidor
	public static ArrayList<Atividade> getAtividadeNEnviada(Context context)
	{
		// Picks rows with status '2' (closed but not yet synced), oldest inclusion first, so
		// uploads can go out in the order the activities arrived.
		ArrayList<Atividade> result = new ArrayList<Atividade>();
		
		
		DBController db = new DBController(context);
		
		String sqlSelect =  
				"	SELECT															 "
				+ " 		  A.*												 "
				+ " 	FROM  ATIVIDADE A											 " 
				+ " 		 															 "
				+ " 	WHERE NOT EXISTS(													 "
				+ " 			SELECT  1											 "
				+ " 			FROM    ATIVIDADE_PDA B								 " 
                + " 			WHERE   A.CD_EMPRESA 	= B.CD_EMPRESA		 " 
				+ " 			AND     A.CD_ATIVIDADE 	= B.CD_ATIVIDADE 	 " 
                + " )															 " 

				+ " AND   A.ID_STATUS IN ('2')  	 "
				+ " ORDER BY A.DT_INCLUSAO		 "

				;
		
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);
		
		if (cursor.moveToFirst())
		{
			do{
				
				result.add(ConvertCursortoClass(cursor));
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		database.close();
		db.close();
		
		return result;
	}
	
	// ---------------------------- Atividades em Andamento
	
	public static ArrayList<Atividade> getAtividadeEmAndamento(Context context)
	{
		// Picks rows with status '1', the status set by setAtividadeEmAndamento, oldest inclusion
		// first.
		ArrayList<Atividade> result = new ArrayList<Atividade>();
		
		
		DBController db = new DBController(context);
		
		String sqlSelect = 
				"	SELECT															 "
				+ " 		  A.*												 "
				+ " 	FROM  ATIVIDADE A											 " 
				+ " 		 															 "
				+ " 	WHERE NOT EXISTS(													 "
				+ " 			SELECT  1											 "
				+ " 			FROM    ATIVIDADE_PDA B								 " 
                + " 			WHERE   A.CD_EMPRESA 	= B.CD_EMPRESA		 " 
				+ " 			AND     A.CD_ATIVIDADE 	= B.CD_ATIVIDADE 	 " 
                + " )															 " 

				+ " AND   A.ID_STATUS IN ('1')  	 "
				+ " ORDER BY A.DT_INCLUSAO		 "

				;
		
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);

		
		if (cursor.moveToFirst())
		{
			do{
				
				result.add(ConvertCursortoClass(cursor));
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		database.close();
		db.close();
		
		return result;
	
	}
	
	

	
	public static ArrayList<Atividade> getAtividadesNaoIniciadasParaAtualizar(Context context)
	{
		// The window runs from 30 days before to 30 days after today, both bounds built by
		// DateUtil and passed through SQLite DATE.
		String strDT_INICIO = DateUtil.getStrSysDateAddDay(DateUtil.getStrSysDate(), -30);
		String strDT_FIM = DateUtil.getStrSysDateAddDay(DateUtil.getStrSysDate(), 30);

		ArrayList<Atividade> result = new ArrayList<Atividade>();
		
		DBController db = new DBController(context);
		
		// Excludes only status 1, so rows closed but not yet synced (status 2) are still returned
		// by this query.
		String sqlSelect =  
				" SELECT *    "
				+ " from ATIVIDADE A  "
				+ "                             "
				+ " WHERE       ID_STATUS != 1  "
				+ "                             "
				+ " AND         DT_INCLUSAO >= DATE('"+ strDT_INICIO +"') "
				+ " AND         DT_INCLUSAO <= DATE('"+ strDT_FIM +"') "
				+ "                         "
				+ " ORDER BY DATETIME(DT_INCLUSAO)  "
				+ "                         "
				;
			
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);
		
		if (cursor.moveToFirst())
		{
			do{
				
				result.add(ConvertCursortoClass(cursor));
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		database.close();
		db.close();
		
		return result;
	}

	

	public static ArrayList<Atividade> getAtividadeParaAtualizarIndicador(Context context)
	{
		String strDT_INICIO = DateUtil.getStrSysDateAddDay(DateUtil.getStrSysDate(), -30);
		String strDT_FIM = DateUtil.getStrSysDateAddDay(DateUtil.getStrSysDate(), 30);

		ArrayList<Atividade> result = new ArrayList<Atividade>();
		
		DBController db = new DBController(context);
		
		// Statuses 0, 3, 4, 5 and 6 are kept, which leaves out -1, 1 and 2. The inclusion window
		// is the same 30 days either side of today.
		String sqlSelect =  
				"SELECT * from ATIVIDADE  WHERE ID_STATUS in (0,3,4,5,6) AND         DT_INCLUSAO >= DATE('"+ strDT_INICIO +"') "
				+ " AND         DT_INCLUSAO <= DATE('"+ strDT_FIM +"') "
				+ " ORDER BY CAST(DT_INCLUSAO AS DATE)"
				;
			
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);
		
		if (cursor.moveToFirst())
		{
			do{
				
				result.add(ConvertCursortoClass(cursor));
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		database.close();
		db.close();
		
		return result;
	}


	
	// ---------------------------- Visual Class
	public String getID_STATUS_DESC()
	{
		
		
		// Maps the status code to the label shown to the user, returning unknown codes as they
		// are. A null ID_STATUS makes the string switch throw; the catch then returns ID_STATUS,
		// so the result is null.
		try {
			String s = "";
			switch (ID_STATUS)
			{
				case "-1": s = "Em Edição"; break;
				case "0": s = "Pendente"; break;
				case "1": s = "Em Andamento"; break;
				case "2": s = "Encerrada(precisa sincronizar)"; break;
				case "3": s = "Encerrada e sincronizada"; break;
				case "4": s = "Recusada pelo Auditor"; break;
				case "5": s = "Recusada pelo Auditado"; break;
				case "6": s = "Recusada pelo Auditor"; break;
				default: s = ID_STATUS;
			}
			
			
			return s;
		
		}catch (Exception e){
			return ID_STATUS;
		}
	}
	
		
	// ---------------------------- Status Descricao
	public static String getLabeID_STATUS(String ID_STATUS)
	{
		// Gives the action label for a status: "0" gives "Iniciar", "2" gives "Consultar", and
		// anything else, including "1", gives "Alterar". A null argument throws inside the switch
		// and yields "".
		try {
			
			String ret = "";
			
			switch (ID_STATUS)
			
			{
				case "0": ret = "Iniciar"; break;
				case "1": ret = "Alterar"; break;
				case "2": ret = "Consultar"; break;
				default: ret = "Alterar"; ;
			}
			
			return ret;
		}catch(Exception e){
			return "";
		}
	}
	
	
	
	
	public static StatusCode setDtDirecionadoWithSysdate(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
	{
		DBController db = new DBController(context);
		
		StatusCode result = new StatusCode();
		
		// Uses the device's local clock and default time zone in the same layout the date queries
		// expect.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String SysDate = formatter.format(cal.getTime());	
		
		String sqlExecute= "	UPDATE 	"
				+ "ATIVIDADE        	"
				+ " SET		"
				+ "		DT_DIRECIONADO      	= ?"
				+ " WHERE   CD_EMPRESA      	= ?"
				+ " AND     CD_ATIVIDADE    	= ?";
		
		
		// Only a failing execSQL changes the result. On success the StatusCode is returned exactly
		// as its constructor left it.
		try{
			execSQLWithArgs(db, sqlExecute, SysDate, CD_EMPRESA, CD_ATIVIDADE);
		}catch(Exception e){
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
		}
		
		db.close();
		
		return result;
	}
	
	
	
	/**
	 * Writes the device's current time into DT_EXECUCAO. That column is one of the dates
	 * getAtividadeMenor30D and getAtividadeMenor90D test.
	 */
	public static StatusCode setDtExecucaoWithSysdate(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
	{
		DBController db = new DBController(context);
		
		StatusCode result = new StatusCode();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String SysDate = formatter.format(cal.getTime());	
		
		String sqlExecute= "	UPDATE ATIVIDADE SET  	"
				+ "	DT_EXECUCAO             	= ? "
				+ "	WHERE   CD_EMPRESA      	= ?"
				+ " 	AND     CD_ATIVIDADE    	= ?";
		
		
		try{
			execSQLWithArgs(db, sqlExecute, SysDate, CD_EMPRESA, CD_ATIVIDADE);
		}catch(Exception e){
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
		}
		
		db.close();
		
		return result;
	}
	

	
	public static StatusCode setAtividadeEncerrada(Context context, String CD_EMPRESA, String CD_ATIVIDADE, Boolean SINCRONIZADA)
	{
		DBController db = new DBController(context);
		
		StatusCode result = new StatusCode();
		
        String sqlExecute = ""; 
		
		try{
	        // A null SINCRONIZADA throws on unboxing inside the try, so it ends as CODE -1 rather
	        // than escaping the method.
	        if (SINCRONIZADA)
	        {
	        	// Status 3 takes the row out of getAtividadePendenteAll and getAtividadeNEnviada.
	        	sqlExecute= "UPDATE ATIVIDADE SET  "
	    				+ "     ID_STATUS               = '3'  " // Encerrada, Sincronizada
	    				+ " WHERE   CD_EMPRESA      = ?"
	    				+ " AND     CD_ATIVIDADE    = ?";

	        }
	        else 
	        {
	        	// Status 2 is what getAtividadeNEnviada and getQTAtividadePendente look for.
	        	sqlExecute= "UPDATE ATIVIDADE SET  "
	    				+ "     ID_STATUS               = '2'  " // Encerrada, mas não sincronizada
	    				+ " WHERE   CD_EMPRESA      = ?"
	    				+ " AND     CD_ATIVIDADE    = ?";
	        }

			execSQLWithArgs(db, sqlExecute, CD_EMPRESA, CD_ATIVIDADE);
		}catch(Exception e){
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
		}
		
		db.close();
		
		return result;
	}
	
	
	
	/**
	 * The caller chooses the status value. The rejection time is always the current device time,
	 * which puts the row into the 30- and 90-day lists by DT_REJEICAO.
	 */
	public static StatusCode setAtividadeRecusada(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String ID_STATUS, String DC_OBSERVACAO)
	{
		DBController db = new DBController(context);
		
		StatusCode result = new StatusCode();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String SysDate = formatter.format(cal.getTime());
		
        String sqlExecute= "UPDATE ATIVIDADE SET  "
				+ "     ID_STATUS               = ? "
				+ " ,DT_REJEICAO             = ? "
				+ " ,DC_OBSERVACAO           = ? "
				+ " WHERE   CD_EMPRESA      = ?"
				+ "  AND     CD_ATIVIDADE    = ?";

		
		
		try{
			execSQLWithArgs(db, sqlExecute, ID_STATUS, SysDate, DC_OBSERVACAO, CD_EMPRESA, CD_ATIVIDADE);
		}catch(Exception e){
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
		}
		
		db.close();
		
		return result;
	}
	
	
	
	
	/**
	 * Status '1' makes the row show in getAtividadeEmAndamento and getQTAtividadePendente, and
	 * keeps updateDBAAtividade from replacing it.
	 */
	public static StatusCode setAtividadeEmAndamento(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
	{
		DBController db = new DBController(context);
		
		StatusCode result = new StatusCode();
		
		String sqlExecute = "  UPDATE 	ATIVIDADE        	 "
				+ "       	SET		ID_STATUS       = '1' "

				+ "  WHERE  	CD_EMPRESA      = ?"
				+ "  AND    	CD_ATIVIDADE    = ?";
		
		
		try{
			execSQLWithArgs(db, sqlExecute, CD_EMPRESA, CD_ATIVIDADE);
		}catch(Exception e){
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
		}
		
		db.close();
		
		return result;
	}
	
	
	/**
	 * Stores the coordinates as given, without any check. ClearAtividadeData later resets both
	 * columns to ''.
	 */
	public static StatusCode setAtividadeLocalizacaoVerificada(
			Context context,  
			String CD_EMPRESA, 
			String CD_ATIVIDADE, 
			String DC_LATITUDE_VERIFICADA, 
			String DC_LONGITUDE_VERIFICADA)
	{
		DBController db = new DBController(context);
		
		StatusCode result = new StatusCode();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String SysDate = formatter.format(cal.getTime());
		
        String sqlExecute= "UPDATE ATIVIDADE SET  "
				+ "     DC_LATITUDE_VERIFICADA               = ? "
				+ " , DC_LONGITUDE_VERIFICADA               = ? "
				+ " WHERE   CD_EMPRESA      = ?"
				+ "  AND     CD_ATIVIDADE    = ?";

		
		
		try{
			execSQLWithArgs(db, sqlExecute, DC_LATITUDE_VERIFICADA, DC_LONGITUDE_VERIFICADA, CD_EMPRESA, CD_ATIVIDADE);
		}catch(Exception e){
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
		}
		
		db.close();
		
		return result;
	}
	
	

	
	/**
	 * Replaces the whole observation. setAtividadeAppendObs adds to it instead.
	 */
	public static StatusCode setAtividadeObs(
			Context context,  
			String CD_EMPRESA, 
			String CD_ATIVIDADE, 
			String DC_OBSERVACAO)
	{
		DBController db = new DBController(context);
		
		StatusCode result = new StatusCode();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String SysDate = formatter.format(cal.getTime());
		
        String sqlExecute= "UPDATE ATIVIDADE SET  "
				+ "     DC_OBSERVACAO           = ? "
				+ " WHERE   CD_EMPRESA      = ?"
				+ "  AND     CD_ATIVIDADE    = ?";

		
		
		try{
			execSQLWithArgs(db, sqlExecute, DC_OBSERVACAO, CD_EMPRESA, CD_ATIVIDADE);
		}catch(Exception e){
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
		}
		
		db.close();
		
		return result;
	}


	public static StatusCode setAtividadeAppendObs(
			Context context,  
			String CD_EMPRESA, 
			String CD_ATIVIDADE, 
			String DC_OBSERVACAO)
	{
		DBController db = new DBController(context);
		
		StatusCode result = new StatusCode();
		
        // Adds a newline (char(10)) and the new text after the existing value. In SQLite, NULL ||
        // anything is NULL, so a row whose DC_OBSERVACAO is NULL stays NULL instead of gaining the
        // text.
        String sqlExecute= "UPDATE ATIVIDADE SET  "
				+ "     DC_OBSERVACAO           = DC_OBSERVACAO || char(10) || ? "
				+ " WHERE   CD_EMPRESA      = ?"
				+ "  AND     CD_ATIVIDADE    = ?";

		
		
		try{
			execSQLWithArgs(db, sqlExecute, DC_OBSERVACAO, CD_EMPRESA, CD_ATIVIDADE);
		}catch(Exception e){
			result.CODE = -1;
			result.MESSAGE = e.getMessage();
		}
		
		db.close();
		
		return result;
	}


	// Executa o comando SQL com os valores passados como parametros
	private static void execSQLWithArgs(DBController db, String sql, Object... bindArgs)
	{
		// bindArgs fill the ? placeholders in order, so the caller must list values in the same
		// order as the placeholders. Closing the controller is left to the caller.
		db.getWritableDatabase().execSQL(sql, bindArgs);
	}
	
	
	
	
	public static ArrayList<Atividade> GetTemplateListFromServer(Context context, int max_records, int page) throws AppException
	{
		
	    // Fetches one page of activities (page size, page number) from the service without writing
	    // anything locally.
	    ArrayList<Atividade> result = new ArrayList<Atividade>();
	    Atividade atividade[];
	    
	    try  {
		    	String retorno = "";
		    	Usuario usuario = Usuario.GetUsuarioAppDB(context);
		    	
		    	retorno = Usuario.toJSonString(usuario);
		    	retorno = SystemUtils.invokeJSONWSWithArrayParam(						 
							"getAUX18",							 
							new Param_Arg ("param" 	, Integer.toString(max_records)) ,  
							 new Param_Arg ("param2" 	, Integer.toString(page)) 
							 
							);  

		    	// The reply is first read as an activity array. When that fails, including when
		    	// toList returns null and .length throws, the reply is read as a StatusCode and
		    	// rethrown as an AppException with its code and message.
		    	try {
		    		atividade = toList(retorno);
					
					for (int i = 0; i < atividade.length; i++)
					{  						
						result.add(atividade[i]);
					}
				}catch (Exception e) {
					try{

						StatusCode ws_return = StatusCode.fromJson(retorno);

						throw new AppException(ws_return.CODE, ws_return.MESSAGE);

					}catch (AppException p) {
						throw p;
					}catch (Exception p) {
						// When the reply is neither an array nor a StatusCode, the raw reply text
						// becomes the message of an AppException with code -100.
						throw new AppException(-100, retorno);
					}

				}
	    }catch (AppException e) {
	    	// AppExceptions raised above are passed through unchanged, so the server's own codes
	    	// reach the caller.
	    	throw e;
	    }catch (Exception e) {
	    	// Every other failure above is rewrapped here with code -100.
	    	throw new AppException(-100, e.getMessage());
	    }
			
			return result;
	}
	
	
	
	// --------------------- Nota Geral
		/*
		 * Retorna a Nota Geral da Atividade
		 */
		public static String getNotaGeralAtividade(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
		{
			// Adds up VL_INDICADOR over the indicator-id rows of every indicator whose ID_TIPO is
			// D, L or M, skipping non-numeric values. The sum is returned as Double.toString:
			// values "2" and "3.5" give "5.5", and no values give "0.0".
			Double Nota = 0.0;
			String Result = "";
			
			
			ArrayList<Atividade_Indicador> indicadores 
			= Atividade_Indicador.getAtividade_Indicador_list(
					context, CD_ATIVIDADE);
			
			for(int x = 0; x < indicadores.size(); x++){

				Atividade_Indicador indicador_atual = indicadores.get(x);				
				
				if (indicador_atual.ID_TIPO.equals("D")
						||
					indicador_atual.ID_TIPO.equals("L")
						||
					indicador_atual.ID_TIPO.equals("M")
						)
				{
				// Soma as notas, se houver
				ArrayList<Atividade_Indicador_Id> indicador_id_list = 
						Atividade_Indicador_Id.getAtividade_Indicador_Id_list(
								context, indicador_atual.CD_EMPRESA, indicador_atual.CD_ATIVIDADE, indicador_atual.CD_CLASSE, indicador_atual.CD_INDICADOR);
				if ( indicador_id_list.size() > 0 ) 
				{
				
					Atividade_Indicador_Id indicador_id;
				
					for(int i = 0; i < indicador_id_list.size(); i++){
						indicador_id = indicador_id_list.get(i);
						
						
						if (Utility.isNumeric(indicador_id.VL_INDICADOR)) {
							
							try{
								
								Double v = Double.parseDouble(indicador_id.VL_INDICADOR);
								Nota = Nota + v;
								
							} catch (Exception e) {
							} 
						}
 
					}
							
				}
													
			}
		}
			
			Result = Nota.toString();
			
			return Result;
		}
		
	
	
	public static int GetQtPendentes(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
	{
		// Counts indicators still at status "P" that are marked mandatory ("S"). For example,
		// three pending indicators, two of them mandatory, give 2.
		int Result = 0;
		
		ArrayList<Atividade_Indicador> indicadores 
		= Atividade_Indicador.getAtividade_Indicador_list(
				context, CD_ATIVIDADE);
		
		for(int x = 0; x < indicadores.size(); x++){

			Atividade_Indicador indicador_atual = indicadores.get(x);				
			
			if (indicador_atual.ID_STATUS.equals("P")
					&&
					indicador_atual.ID_OBRIGATORIO.equals("S")
					)
			{
				Result = Result + 1;
			}
		}
				
		return Result;
		
	}
	
	public static int LastAtividadeID(Context context)
	{
		// Returns the highest numeric CD_ATIVIDADE among rows not in ATIVIDADE_PDA. ifnull turns
		// an empty table into '0', and any failure also leaves 0.
		int result = 0;
		String strResult = "0";
		
		DBController db = new DBController(context);
		
		String sqlSelect =  
				"	SELECT															 "
				
				+ " 		  ifnull(max(CAST(A.CD_ATIVIDADE AS INTEGER)),'0') AS RESULT	 "
				
				+ " 	FROM  ATIVIDADE A											 " 
				+ " 		 															 "
				+ " 	WHERE NOT EXISTS(												 "
				+ " 			SELECT  1											 "
				+ " 			FROM    ATIVIDADE_PDA B								 " 
                + " 			WHERE   A.CD_EMPRESA 	= B.CD_EMPRESA		 " 
				+ " 			AND     A.CD_ATIVIDADE 	= B.CD_ATIVIDADE 	 " 
                + " )															 " 
				;
		
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);
		
		try {
			
			if (cursor.moveToFirst())
			{
				do{
					
					strResult = cursor.getString(0);
					
				} while(cursor.moveToNext());
			}
			
			cursor.close();
			database.close();
			db.close();
			
			if (Utility.isNumeric(strResult))
			{
				result = Integer.parseInt(strResult);
			}
		
		} catch (Exception e) {
			;
		}

        return result;
	}
	
	public static int GetQtAuditoriasDevice(Context context)
	{
		// Counts every row not in ATIVIDADE_PDA, whatever its status. It returns 0 if the query
		// fails.
		int result = 0;
		String strResult = "0";
		
		DBController db = new DBController(context);
		
		String sqlSelect =  
				"	SELECT															 "
				
				+ " 		  count(*) AS RESULT			 "
				
				+ " 	FROM  ATIVIDADE A											 " 
				+ " 		 															 "
				+ " 	WHERE NOT EXISTS(												 "
				+ " 			SELECT  1											 "
				+ " 			FROM    ATIVIDADE_PDA B								 " 
                + " 			WHERE   A.CD_EMPRESA 	= B.CD_EMPRESA		 " 
				+ " 			AND     A.CD_ATIVIDADE 	= B.CD_ATIVIDADE 	 " 
                + " )															 " 
				;
		
		SQLiteDatabase database =  db.getWritableDatabase();
		Cursor cursor = database.rawQuery(sqlSelect,null);
		
		try {
			
			if (cursor.moveToFirst())
			{
				do{
					
					strResult = cursor.getString(0);
					
				} while(cursor.moveToNext());
			}
			
			cursor.close();
			database.close();
			db.close();
			
			if (Utility.isNumeric(strResult))
			{
				result = Integer.parseInt(strResult);
			}
		
		} catch (Exception e) {
			;
		}

        return result;
		
	}
	
	
	// ------------------------------------------------------------------------------------------------------------------------- 
	// WS Methods               
	// ------------------------------------------------------------------------------------------------------------------------- 
		
		
		/* ------------------ Auxiliar */		
		public static String AtividadeJson(Atividade src) {
			// Serialises with Gson, which leaves out null fields and does not trim values. This
			// differs from the hand-built, trimmed JSON of toJSonString.
			return new Gson().toJson(src);
		}
		
		public static Atividade toAtividade (String JSonString)	{
		
			// Expects a JSON array and keeps only its first element. An empty array throws
			// ArrayIndexOutOfBoundsException, and null input throws NullPointerException.
			Atividade[] lc= new Gson ().fromJson(JSonString, Atividade[].class);
			return lc[0];
		}

		
		// --------------------------------------------------------------------------------------------------------
		public static StatusCode getAtividadeFromServer(
				Context context, 
				Usuario usuario, 
				DTParamAudit paramAudit, 
				Boolean isOficial,
				String ... params) {

			// Downloads one activity with its indicators, indicator ids, EPs and documents, and
			// replaces the local copy. The controller opened here is closed in the finally block
			// on every return path. Exceptions outside the inner try blocks, such as a reply that
			// does not parse as a Param_Arg array, still reach the caller after that close.
			DBController dbController = new DBController(context);
			try {

			StatusCode result =  new StatusCode();

			String JSParamList = Usuario.toJSonString(usuario);
			String JSList = DTParamAudit.toJSonString(paramAudit);

			String respWSArg = "";

			// Chama WS
			try {

				// A failed call ends the method at once with CODE -1 and the generic error text
				// from resources.
				respWSArg = SystemUtils.serverCallWithParam(

						JSParamList,
						JSList,
						"getAUX34V3");					

			} catch (Exception e) {				
				e.printStackTrace();
				result.CODE = -1;
				result.MESSAGE = context.getResources().getString(R.string.message_generic_error);
				return result;
			}   

			Param_Arg parArg[];

			parArg = new Gson().fromJson("" + respWSArg , Param_Arg[].class);

			// Element 0 of the reply carries the StatusCode. Elements 1 to 5 carry, in order, the
			// activity, indicators, indicator ids, EPs and documents, each as a JSON string.
			result = StatusCode.fromJson(parArg[0].PARAM_VALUE);

			if (result.CODE == 0)				
			{

				try {			

					// These fixed indexes require the reply to hold at least six elements when
					// CODE is 0. A shorter reply throws here and lands in the catch below.
					String respWSAtividade = parArg[1].PARAM_VALUE;
					String respWSAtividade_Indicador = parArg[2].PARAM_VALUE;
					String respWSAtividade_Indicador_Id = parArg[3].PARAM_VALUE;
					String respWSAtividade_Ep = parArg[4].PARAM_VALUE;
					String respWSAtividade_Doc = parArg[5].PARAM_VALUE;

					ArrayList<Atividade> atividadeList;
					Atividade atividade;

					// Apaga os registros relativos a atividade
					DeleteAtividade(context, paramAudit.CD_EMPRESA, paramAudit.DC_DIMEN_1);
					
					// Registra os novos
					atividadeList = Atividade.toArrayList(respWSAtividade);

					// Local rows for paramAudit.CD_EMPRESA and DC_DIMEN_1 are deleted before this
					// point. An empty list or an activity for another auditor therefore returns
					// the server's result with the local copy already removed.
					try {			
	
						atividade = atividadeList.get(0);

					} catch (Exception e) {
						return result;
					}


					// The activity is stored only when the logged user's COD_USUARIO equals its
					// CD_PESSOA_AUDITOR.
					if (!usuario.COD_USUARIO.equals(atividade.CD_PESSOA_AUDITOR))
					{
						return result;
					}



					// Registra localmente
					dbController.newAtividade(atividade);


					Atividade_Indicador indicador;    

					ArrayList<Atividade_Indicador> Atividade_Indicador_List 
					= Atividade_Indicador.toArrayList(respWSAtividade_Indicador);

					for (int i = 0; i < Atividade_Indicador_List.size(); i++)
					{

						indicador = Atividade_Indicador_List.get(i);

						dbController.newAtividade_Indicador(indicador);
					}

					Atividade_Indicador_Id indicadorId;    

					ArrayList<Atividade_Indicador_Id> Atividade_Indicador_Id_List 
					= Atividade_Indicador_Id.toArrayList(respWSAtividade_Indicador_Id);

					for (int i = 0; i < Atividade_Indicador_Id_List.size(); i++)
					{	
						indicadorId = Atividade_Indicador_Id_List.get(i);

						dbController.newAtividade_Indicador_Id(indicadorId);
					}

					Atividade_Ep ep;    

					ArrayList<Atividade_Ep> Atividade_Ep_List 
					= Atividade_Ep.toArrayList(respWSAtividade_Ep);

					for (int i = 0; i < Atividade_Ep_List.size(); i++)
					{	
						ep = Atividade_Ep_List.get(i);

						dbController.newAtividade_Ep(ep);
					}

					Atividade_Doc doc;    

					ArrayList<Atividade_Doc> Atividade_Doc_List 
					= Atividade_Doc.toArrayList(respWSAtividade_Doc);

					for (int i = 0; i < Atividade_Doc_List.size(); i++)
					{	
						doc = Atividade_Doc_List.get(i);

						dbController.newAtividade_Doc(doc);
					}			


					// Document images are fetched only when isOficial is true, and the extra
					// params are passed through to Atividade_Doc_Bitmap.
					if (isOficial)
					{
						Atividade_Doc_Bitmap.getCountBitmapsFromDocsLocalOrServer(context,
								Atividade_Doc_List,									
								params);
					}

				} catch (Exception e) {

					e.printStackTrace();

					// Any failure while parsing or inserting becomes CODE -1 with a fixed message.
					// Rows inserted before the failure are kept.
					result.CODE = -1;
					result.MESSAGE = "ERRO ao baixar a atividade.";


				}




			}

			return result;

			} finally {
				dbController.close();
			}

		}
		
		
		
		
		
		// --------------------------------------------------------------------------------------------------------
		public static ArrayList<Atividade> getListAtividade(
				Context context, 
				Usuario usuario, 
				DTParamAudit paramAudit) {

			

			// Chama WS			
			String respWS = SystemUtils.invokeJSONWSWithParam(
					
					Usuario.toJSonString(usuario), 
					DTParamAudit.toJSonString(paramAudit), 
					
					"getAUX01");
			
			
			
			// Calls the service with the user and filter JSON and parses the reply as a JSON
			// array. There is no error handling, so a non-array reply throws from Gson, and an
			// empty reply gives null.
			return Atividade.toArrayList(respWS);		

		}
		
		
		

		
		// --------------------------------------------------------------------------------------------------------
		public static StatusCode setAtividadeRetorno103(Context context, String CD_EMPRESA, String CD_ATIVIDADE)
		{
			// Appends three fixed notes to the observation and then marks the activity closed and
			// synced (status '3'). Each call opens its own connection, and only the status
			// update's outcome is returned.
			StatusCode result =  new StatusCode();
			
			setAtividadeAppendObs(context, CD_EMPRESA, CD_ATIVIDADE, "[A Atividade já está encerrada e sua edição não é mais permitida]");
			setAtividadeAppendObs(context, CD_EMPRESA, CD_ATIVIDADE, "[Este tipo de problema pode ocorrer caso você esteja utilizando a mesma conta em mais de um dispositivo. Se não for este o caso, procure ajuda técnica com o Administrador.]");
			setAtividadeAppendObs(context, CD_EMPRESA, CD_ATIVIDADE, "[As informações registradas no Servidor Prevalecem sobre as informações armazenadas no app.]");
			
			result = Atividade.setAtividadeEncerrada(context, CD_EMPRESA, CD_ATIVIDADE, true);
			
			return result;
		}
		

		
				/**
				 * Follows the same sequence as getAtividadeFromServer with three differences. Only
				 * the encrypted filter JSON is sent, through SystemUtils.serverCallWithParamArray.
				 * The lists arrive as separator-joined plain text. The document images are fetched
				 * before anything is written locally.
				 */
				public static StatusCode getAtividadeFromServerV2(
				Context context, 
				Usuario usuario, 
				DTParamAudit paramAudit, 
				Boolean isOficial,
				String ... params) {

			StatusCode result =  new StatusCode();

			String JSParamList = Usuario.toJSonString(usuario);
			String JSList = DTParamAudit.toJSonString(paramAudit);

			String respWSArg = "";

			// Chama WS
			try {
					
				ArrayList<Param_Arg> param_Arg_List = new ArrayList<Param_Arg>(); 
				param_Arg_List.add(new Param_Arg ("param" 	,  SystemUtils.encrypt(JSList)));	
				
				result = SystemUtils.serverCallWithParamArray(
						context, 
						"ATIVIDADE", 
						"xpto1806.asmx", 						
						"getAUX34V4",
						false,				
						param_Arg_List);

				// Conteudo WS
				if (result.CODE ==  0)	{    
					
					// On success, the Param_Arg array travels inside result.MESSAGE. Any non-zero
					// result from the call is returned to the caller unchanged.
					respWSArg =  result.MESSAGE;

				} else {

					return result;

				}
				
								

			} catch (Exception e) {				
				e.printStackTrace();
				result.CODE = -1;
				result.MESSAGE = context.getResources().getString(R.string.message_generic_error);
				return result;
			}   



			Param_Arg parArg[];

			parArg = new Gson().fromJson("" + respWSArg , Param_Arg[].class);

			result = StatusCode.fromJson(parArg[0].PARAM_VALUE);

			if (result.CODE == 0)				
			{

				try {			

					String respWSAtividade = parArg[1].PARAM_VALUE;
					String respWSAtividade_Indicador = parArg[2].PARAM_VALUE;
					String respWSAtividade_Indicador_Id = parArg[3].PARAM_VALUE;
					String respWSAtividade_Ep = parArg[4].PARAM_VALUE;
					String respWSAtividade_Doc = parArg[5].PARAM_VALUE;

					ArrayList<Atividade> atividadeList;
					Atividade atividade;

					// Apaga os registros relativos a atividade
					DeleteAtividade(context, paramAudit.CD_EMPRESA, paramAudit.DC_DIMEN_1);

					// Registra os novos
					atividadeList = Atividade.toArrayListFromPlainText(respWSAtividade);

					try {			
						
						atividade = atividadeList.get(0);

					} catch (Exception e) {
						return result;
					}


					if (!usuario.COD_USUARIO.equals(atividade.CD_PESSOA_AUDITOR))
					{
						return result;
					}



					ArrayList<Atividade_Indicador> Atividade_Indicador_List;
					ArrayList<Atividade_Indicador_Id> Atividade_Indicador_Id_List;
					ArrayList<Atividade_Ep> Atividade_Ep_List;
					ArrayList<Atividade_Doc> Atividade_Doc_List;

					
					Atividade_Indicador_List 
					= Atividade_Indicador.toArrayListFromPlainText(respWSAtividade_Indicador);

					Atividade_Indicador_Id_List 
					= Atividade_Indicador_Id.toArrayListFromPlainText(respWSAtividade_Indicador_Id);

					Atividade_Ep_List 
					= Atividade_Ep.toArrayListFromPlainText(respWSAtividade_Ep);

					Atividade_Doc_List 
					= Atividade_Doc.toArrayListFromPlainText(respWSAtividade_Doc);


					// Get Bitmaps
					if (isOficial)
					{
						Atividade_Doc_Bitmap.getCountBitmapsFromDocsLocalOrServer(context,
								Atividade_Doc_List,									
								params);
					}
					
					
					// Grava no banco local
					DBController dbController = new DBController(context);
					// All inserts share one controller. On an insert failure it is closed and CODE
					// -1 is returned, and rows inserted before the failure stay.
					try {
					
						dbController.newAtividade(atividade);
						
						for (int i = 0; i < Atividade_Indicador_List.size(); i++)
						{
							dbController.newAtividade_Indicador(Atividade_Indicador_List.get(i));
						}
						
						for (int i = 0; i < Atividade_Indicador_Id_List.size(); i++)
						{	
							dbController.newAtividade_Indicador_Id(Atividade_Indicador_Id_List.get(i));
						}
						
						for (int i = 0; i < Atividade_Ep_List.size(); i++)
						{	
							dbController.newAtividade_Ep(Atividade_Ep_List.get(i));
						}
						
						for (int i = 0; i < Atividade_Doc_List.size(); i++)
						{	
							dbController.newAtividade_Doc(Atividade_Doc_List.get(i));
						}
					}  catch (Exception e) {
						
						dbController.close();
						
						result.CODE = -1;
						result.MESSAGE = "ERRO ao baixar a atividade.";
						
						return result;
						
					} 
										
					dbController.close();
					
				} catch (Exception e) {

					e.printStackTrace();

					result.CODE = -1;
					result.MESSAGE = "ERRO ao baixar a atividade.";


				}




			}

			return result;

		}
		
		
		// Replace ToString
		// ----------------------------------------------------------------------------------------------------
		public static String toPlainText(Atividade src) {

			// Joins all 25 fields in constructor order, separated by the literal characters \|&\|
			// (the doubled backslashes in the Java literal are single ones in the text). String
			// concatenation turns a null field into the text "null". toClass depends on
			// IDataIntegration.splitBySep splitting on this same separator.
			String jArrayString = "";

			jArrayString =
				  src.CD_EMPRESA                   
			+ "\\|&\\|" + src.CD_ATIVIDADE                
			+ "\\|&\\|" + src.CD_EMPRESA_AUDITOR           
			+ "\\|&\\|" + src.CD_EMPRESA_AUDITADA          
			+ "\\|&\\|" + src.CD_PESSOA_AUDITOR            
			+ "\\|&\\|" + src.CD_PESSOA_AUDITADA           
			+ "\\|&\\|" + src.DC_ATIVIDADE                 
			+ "\\|&\\|" + src.DC_NOME_AUDITADA             
			+ "\\|&\\|" + src.DC_ENDERECO                  
			+ "\\|&\\|" + src.DC_BAIRRO                    
			+ "\\|&\\|" + src.DC_CIDADE                    
			+ "\\|&\\|" + src.DC_UF                        
			+ "\\|&\\|" + src.DC_TELEFONE                  
			+ "\\|&\\|" + src.DC_LATITUDE                 
			+ "\\|&\\|" + src.DC_LONGITUDE                
			+ "\\|&\\|" + src.ID_STATUS                    
			+ "\\|&\\|" + src.ID_RUBRICA                 
			+ "\\|&\\|" + src.ID_CICLICA                   
			+ "\\|&\\|" + src.DT_INCLUSAO                  
			+ "\\|&\\|" + src.DT_DIRECIONADO               
			+ "\\|&\\|" + src.DT_EXECUCAO                  
			+ "\\|&\\|" + src.DT_REJEICAO                 
			+ "\\|&\\|" + src.DC_OBSERVACAO                
			+ "\\|&\\|" + src.DC_LATITUDE_VERIFICADA       
			+ "\\|&\\|" + src.DC_LONGITUDE_VERIFICADA      
			;	

			return jArrayString;
		}	

		
		// Replace ToString
		// ----------------------------------------------------------------------------------------------------
		public static String toJSonStringPlainText(ArrayList<Atividade> src) {

			// Wraps each plain-text line in an IDataIntegration and serialises the list as a JSON
			// array with Gson. toArrayListFromPlainText reverses it.
			ArrayList<IDataIntegration> IDataIntegrationList;
			String jArrayString = "";

			IDataIntegrationList = new ArrayList<IDataIntegration>();
			for( Atividade v : src) {
				IDataIntegrationList.add(new IDataIntegration(toPlainText(v)));
			}			

			Gson gson = new Gson();				 
			jArrayString = gson.toJson(IDataIntegrationList);				  		


			return jArrayString;
		}

		
		// Replace toClass
		// ----------------------------------------------------------------------------------------------------
		public static Atividade toClass(String eString)
		{
		
			// The split must yield at least 25 parts, else indexing throws
			// ArrayIndexOutOfBoundsException. Parts are assigned by position, so the order must
			// match toPlainText.
			String[] src = IDataIntegration.splitBySep(eString);
			
			return new Atividade(
					src[0],
					src[1],
					src[2],
					src[3],
					src[4],
					src[5],
					src[6],
					src[7],
					src[8],
					src[9],
					src[10],
					src[11],
					src[12],
					src[13],
					src[14],
					src[15],
					src[16],
					src[17],
					src[18],
					src[19],
					src[20],
					src[21],
					src[22],
					src[23]
					,src[24]
);
		}
		
		
		// Replace toArrayList - Json To Arraylist
		// ----------------------------------------------------------------------------------------------------
	
		public static ArrayList<Atividade> toArrayListFromPlainText (String JSonString) {
			

			// Decodes the JSON array of IDataIntegration items and turns each VALUE back into an
			// Atividade with toClass. One malformed line throws and discards the whole list.
			ArrayList<Atividade> result = new ArrayList<Atividade>();
			
			
			ArrayList<IDataIntegration> returnedArraylist = IDataIntegration.toArrayList(JSonString);
			for( IDataIntegration v : returnedArraylist) {
				
				result.add(toClass(v.VALUE));
				
			}
			
		
			return result;
			
		}
	
}
