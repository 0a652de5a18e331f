/*
 * Stores queued service calls in the local Future_Call table and reads them back. A new call gets
 * a random UID, the current system timestamp and Base64-encoded parameters. Create replaces any
 * row with the same UID and, for TYPE didChangeAtividadePDA, also sets a matching preference flag.
 * GetList and GetPendingCount read the whole queue or one TYPE, and Delete removes a row by UID.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.Utility;

import java.util.ArrayList;

public class Future_Call {

	public String UID;
	public String TIMESTAMP;
	public String TYPE;
	public String SERVICENAME;
	public String METHODCALL;
	public String FUTURE;
	public String PARAMETERS;

	public static final int QTDIASEXPIRACAOCOMANDO = 3;
	
	public Future_Call() {
		UID = "";
		TIMESTAMP = "";
		TYPE = "";
		SERVICENAME = "";
		METHODCALL = "";
		FUTURE = "";
		PARAMETERS = "";
	}
	
	/**
	 * FUTURE holds the boolean as "true" or "false". PARAMETERS is Base64-encoded here, so values
	 * read back from the table stay encoded.
	 */
	public Future_Call(String pTYPE, String pSERVICENAME, String pMETHODCALL, Boolean pFUTURE, String pPARAMETERS) {
		this.UID = Utility.GenerateRandonString();
		this.TIMESTAMP = DateUtil.getStrSysDate();
		this.TYPE = pTYPE;
		this.SERVICENAME = pSERVICENAME;
		this.METHODCALL = pMETHODCALL;
		this.FUTURE = pFUTURE.toString();
		this.PARAMETERS = Utility.toBase64(pPARAMETERS);
	}
	
	
	/**
	 * Reads columns by position, so for the SELECT * queries to map correctly the table order must
	 * be UID, TIMESTAMP, TYPE, SERVICENAME, METHODCALL, FUTURE, PARAMETERS.
	 */
	public static Future_Call ConvertCursortoClass(Cursor cursor) {

		Future_Call pFuture_Call = new Future_Call();
		
		pFuture_Call.UID = cursor.getString(0);
		pFuture_Call.TIMESTAMP = cursor.getString(1);
		pFuture_Call.TYPE = cursor.getString(2);
		pFuture_Call.SERVICENAME = cursor.getString(3);
		pFuture_Call.METHODCALL = cursor.getString(4);
		pFuture_Call.FUTURE = cursor.getString(5);
		pFuture_Call.PARAMETERS = cursor.getString(6);
		
		return pFuture_Call;
	}	
	
	/**
	 * Returns a Future_Call with every field "" when no row matches; if several rows share the
	 * UID, the last one read wins.
	 */
	public static Future_Call Get(Context context, String sUID) {

		Future_Call pFuture_CallGet = new Future_Call();
		
		DBController dbController = new DBController(context);

		String sql = "  "
				+ "  SELECT  *   "
				+ "                             "
				+ "FROM  Future_Call                         "
				+ "       "
				+ "WHERE UID   =           ?    ";

		SQLiteDatabase sqliteDB = dbController.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, new String[] { String.valueOf(sUID) });

		if (cursor.moveToFirst()) {
			do {
				pFuture_CallGet = ConvertCursortoClass(cursor);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		sqliteDB.close();

		dbController.close();
		
		return pFuture_CallGet;
	}	
	
	/**
	 * Counts by loading the whole matching list through GetList, with the same optional TYPE
	 * filter.
	 */
	public static int GetPendingCount(Context context, String... params) {
		return GetList(context, params).size();
	}
	
	/**
	 * Only params[0] is used: when given, rows are filtered by TYPE; otherwise every row is
	 * returned. args stays null for the query with no placeholder.
	 */
	public static ArrayList<Future_Call> GetList(Context context, String... params) {
		
		ArrayList<Future_Call> listFutureCall = new ArrayList<Future_Call>();
		
		DBController dbController = new DBController(context);

		String sql = "";
		String[] args = null;
		
				if (params.length > 0 ) {
					
					sql = "  "
							+ "  SELECT  *   "
							+ "                             "
							+ "FROM  Future_Call                         "
							+ "       "
							+ "WHERE TYPE   =           ?"
							+ "  ORDER BY CAST(TIMESTAMP AS DATE)           ";
					args = new String[] { String.valueOf(params[0]) };
							
				}
				else {
		
				
					sql = "  "
						+ "  SELECT  *   "
						+ "                             "
						+ "FROM  Future_Call                         "
						+ "       "
						+ "  ORDER BY CAST(TIMESTAMP AS DATE)           ";

				}
		
		SQLiteDatabase sqliteDB = dbController.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, args);

		if (cursor.moveToFirst()) {
			do {
				listFutureCall.add(ConvertCursortoClass(cursor));
				
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		sqliteDB.close();

		dbController.close();
		
		return listFutureCall;
		
	}
	
	public static StatusCode Delete(Context context, String sUID) {
		
		StatusCode pStatusCode = new StatusCode();
		
		DBController dbController = new DBController(context);

		// Quotes are doubled so the value stays a SQL string literal
		String sql = "  "
				+ "  DELETE FROM Future_Call    "
				+ "WHERE UID   =           '" + String.valueOf(sUID).replace("'", "''") + "'";

		try {
			dbController.ExecSQL(sql);
		} catch (Exception e) {
			pStatusCode.CODE = -1;
			pStatusCode.MESSAGE = e.getMessage();
		}

		dbController.close();
		
		return pStatusCode;

	}
	
	/**
	 * Deleting first turns Create into an insert-or-replace on UID. The returned status starts as
	 * Delete's, so a failed delete keeps CODE -1 even when the insert succeeds; an insert failure
	 * overwrites the message.
	 */
	public static StatusCode Create(Context context, Future_Call pFuture_CallCreate) {
		
		StatusCode pStatusCode = Delete(context, pFuture_CallCreate.UID);
		
		DBController dbController = new DBController(context);
		
		try{
			dbController.newFuture_Call(pFuture_CallCreate);
			
			if(pFuture_CallCreate.TYPE.equals("didChangeAtividadePDA")){
				Preference.setString(context, "didChangeAtividadePDA", "1");
			}
		}
		catch(Exception e){
			pStatusCode.CODE = -1;
			pStatusCode.MESSAGE = e.getMessage();
		}
		
		dbController.close();
		
		return pStatusCode;

	}
	
	
	
	/**
	 * Days from the given timestamp to the current system date via DateUtil.calculateDays,
	 * narrowed from long to int.
	 */
	public static int TotalDaysBetween(String sTimestampData){
		long qtDias = DateUtil.calculateDays(sTimestampData, DateUtil.getStrSysDate());
		
		return (int)qtDias;
	}
	
}
