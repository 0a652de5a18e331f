/*
 * Stores app settings as ID, LABEL and VALUE rows in a SQLite table named SETTING, reached through
 * DBController. Instances double as single rows and, via the context constructor, as a holder of
 * all rows in SETTINGS. Static helpers read one value by ID or label, replace a row by ID, update
 * by label, and rebuild the table with four default rows. Each helper opens its own DBController
 * and database, then closes them, so no connection is shared between calls.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.R;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;

import java.util.ArrayList;

/**
 * Classe de modelagem do dado SETTING
 * Esta classe tem por objetivo armazenar os 
 * settings do aplicativo.
 * 
 */
public class Setting {

	/**
	 * ID, LABEL and VALUE hold columns 0, 1 and 2 of a SETTING row, in the order getSettings reads
	 * them.
	 */
	public String ID="";
	public String LABEL="";
	public String VALUE="";
	/**
	 * Filled only by the context constructor; the no-arg constructor leaves it null.
	 */
	public ArrayList<Setting> SETTINGS;  
	
	/**
	 * Interval codes; setDefault stores ONE_DAY_INTERVAL as the text "3" in the ID_TIPO_SCHEDULER
	 * row.
	 */
	public final static int FIFTEEN_MINUTE_INTERVAL=1;
	public final static int ONE_HOUR_INTERVAL=2;
	public final static int ONE_DAY_INTERVAL=3;
	public final static int ONE_WEEK_INTERVAL=4;
	
	/**
	 * Loads every row; if the read finds no rows, the table is rebuilt with defaults and
	 * read again. A failed first read leaves SETTINGS empty and the stored table untouched.
	 */
	public Setting(Context context)
	{  
		try
		{
			SETTINGS=getSettings(context);}catch(Exception ex){SETTINGS=new ArrayList<Setting>(); return;};
			if (SETTINGS==null || SETTINGS.size()<=0)
			{
				setDefault(context);
				SETTINGS=getSettings(context);
				}
	   }

	public  Setting()
	{  
	}
		
	/**
	 * Reads every row with SELECT * and maps columns by position, so the table's column order must
	 * stay ID, LABEL, VALUE. Returns an empty list when the table has no rows; exceptions
	 * propagate to the caller, which the context constructor catches.
	 */
	private ArrayList<Setting> getSettings(Context context)
	{
		ArrayList<Setting> settings =new ArrayList<Setting>();
		
		DBController dbC = new DBController(context);
		SQLiteDatabase db = dbC.getWritableDatabase();
		String strQuery=" SELECT * from SETTING";

		try{
		Cursor cursor = db.rawQuery(strQuery, null);
		
		// looping through all rows and adding to list

		if (cursor.moveToFirst())
		{
			do {
				Setting setting = new Setting();
				setting.ID=cursor.getString(0);
				setting.LABEL=cursor.getString(1);
				setting.VALUE=cursor.getString(2);
                settings.add(setting);
			} while (cursor.moveToNext());
		}
		cursor.close();
	   db.close();}
	finally
	{
		db.close();
	}
		dbC.close();
		
		return settings;
		
	}

	/**
	 * Empties the whole table through clearSetting before inserting the one given row, so only
	 * that row is left afterwards. Any exception is reported as CODE -1 with its message instead
	 * of being thrown.
	 */
	public static StatusCode createSetting(Context context,Setting setting)
	{
		DBController dbC = new DBController(context);
		
		StatusCode statusCode =new StatusCode();

		try
		{
			dbC.clearSetting();
			dbC.newSetting(setting);
			dbC.close();
		}
		catch(Exception ex)
		{
			statusCode.CODE=-1;
			statusCode.MESSAGE=ex.getMessage();

		}
		
		return statusCode;
	}

	/**
	 * The query is parameterised on ID. If several rows share the ID, the loop keeps the last
	 * one's value. Returns "" when no row matches or when any exception occurs, since the catch is
	 * empty.
	 */
	public static String getItem (Context context,String id)
	{
		DBController dbC ;
		SQLiteDatabase db;
		Cursor cursor;
		String result="";
		String strQuery="";
		
		try
		{
			dbC= new DBController(context);
			strQuery=" SELECT VALUE from SETTING WHERE ID= ?";
			db = dbC.getWritableDatabase();
			cursor = db.rawQuery(strQuery, new String[]{id});
			if (cursor.moveToFirst())
			{
				do {
					result = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
			dbC.close();
		}catch(Exception ex){};
		return result;
		}


	/**
	 * Same as getItem, but matches on LABEL; returns "" on no match or on any exception.
	 */
	public static String getItemByLabel (Context context,String label)
	{
		DBController dbC ;
		SQLiteDatabase db;
		Cursor cursor;
		String result="";
		String strQuery="";
		
		try
		{

		 dbC= new DBController(context);
		 strQuery=" SELECT VALUE from SETTING WHERE LABEL=?";
		 db = dbC.getWritableDatabase();
		 cursor = db.rawQuery(strQuery, new String[]{label});
		if (cursor.moveToFirst())
		{
			do {	
				result = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
	   db.close();
	   dbC.close();
		}catch(Exception ex){};
		return result;
		}


	/**
	 * Deleting and then inserting acts as an upsert keyed by ID. The positional INSERT relies on
	 * the column order ID, LABEL, VALUE. Exceptions are not caught here.
	 */
	public static void setItem(Context context,Setting setting)
	{
		DBController dbC = new DBController(context);

		SQLiteDatabase db = dbC.getWritableDatabase();

		String strQuery="DELETE FROM SETTING WHERE ID= ?";  
		
		db.execSQL(strQuery, new Object[]{setting.ID});
		
		strQuery="INSERT INTO SETTING VALUES(?,?,?)";
		
		db.execSQL(strQuery, new Object[]{setting.ID, setting.LABEL, setting.VALUE});

		db.close();
		dbC.close();
		
	}
	
	/**
	 * Drops and recreates the table, so every stored value is lost before the four defaults go in.
	 * The rows get IDs '1' to '4': the current system date, the one-day interval code, a fixed
	 * "2", and the versionDB string resource. Values are concatenated into the SQL text rather
	 * than bound.
	 */
	public static void setDefault(Context context)
	{
		
		String intervalScheduler="";
		String defaultDateUpdate="";
		String defaultVersionDB="";  
		
		defaultDateUpdate=DateUtil.getStrSysDate();
		intervalScheduler=Integer.toString(Setting.ONE_DAY_INTERVAL);
		defaultVersionDB=context.getResources().getString(R.string.versionDB);


			String drop_table="";
			String create_table="";
			String insert="";
			
			DBController dbC = new DBController(context);

			SQLiteDatabase db = dbC.getWritableDatabase();
		
			drop_table=dbC.getDropStr("SETTING");
			create_table = dbC.queryCREATE_SETTING;
	
			db.execSQL(drop_table);
			db.execSQL(create_table);

	
			//    1.	DT_ULTIMA_ATUALIZACAO 
			//    2.	ID_TIPO_SCHEDULER		
			//    3.	ID_TIPO_GET_NEW_ATIVIDADE  	
			//    4.	VERSION_DB

			insert="INSERT INTO SETTING  (ID,LABEL,VALUE) "
								+ "VALUES ('1', 'DT_ULTIMA_ATUALIZACAO' "
								+ "\t\t, '" + defaultDateUpdate + "')";
			db.execSQL(insert);
	
			insert="INSERT INTO SETTING  (ID,LABEL,VALUE) "
								+ "VALUES ('2', 'ID_TIPO_SCHEDULER' "
								+ "\t\t\t, '" + intervalScheduler + "')";
			db.execSQL(insert);

			insert="INSERT INTO SETTING  (ID,LABEL,VALUE) "
								+ "VALUES ('3', 'ID_TIPO_GET_NEW_ATIVIDADE' "
								+ "\t, '" + "2" + "')";
		db.execSQL(insert);

		insert="INSERT INTO SETTING  (ID,LABEL,VALUE) "
				+ "VALUES ('4', 'VERSION_DB' "
				+ "\t                , '" + defaultVersionDB + "')";
		db.execSQL(insert);

		db.close();
		dbC.close();
		
		
	}
	
	/**
	 * A null label or value becomes the text "null" through String.valueOf. A value such as it's
	 * is written as 'it''s'. When no row has the label, no row changes.
	 */
	public static void updateByLabel(Context context, String label, String value)
	{
		DBController dbC;
		String strQuery;
		dbC = new DBController(context);
		// single quotes are doubled so the values stay SQL string literals
		strQuery = "UPDATE SETTING SET VALUE='" + String.valueOf(value).replace("'", "''")
				+ "' WHERE LABEL = '" + String.valueOf(label).replace("'", "''") + "'";
		dbC.ExecSQL(strQuery);
		dbC.close();
	}





}
