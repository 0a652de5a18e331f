/*
 * Works out the default month range for the dashboard from the ATIVIDADE table. The earliest
 * inclusion date gives the start year and month; the latest rejection or execution date gives the
 * end. Field initializers provide January to December of the current year, the query result
 * replaces them, and a year check then clamps early or unreadable values.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.DateUtil;

public class DTParamInitial {

	public String NM_ANO_INI = DateUtil.getStrCurrentYear();
	public String NM_MES_INI = "01";
	public String NM_ANO_FIM = DateUtil.getStrCurrentYear();
	public String NM_MES_FIM = "12";
	
	
	public static DTParamInitial GetParamAtividadeInicial(Context context){

		DTParamInitial pParamInitial = new DTParamInitial();
		
		
		DBController dbController = new DBController(context);
		
		// Without GROUP BY the aggregates yield exactly one row. substr(…,1,4) and substr(…,6,2)
		// take the year and month from text shaped YYYY-MM-DD. The CASE uses DT_REJEICAO unless
		// its Julian day equals a fixed value, in which case DT_EXECUCAO is used instead.
		String sql = " "
				+ "\tSELECT"
				+ "\t \t"
				+ "\tsubstr(min(A.DT_INCLUSAO),1,4) AS NM_ANO_INI"
				+ " \t,substr(min(A.DT_INCLUSAO),6,2) AS NM_MES_INI"
				
				+ " \t,substr(MAX(CASE WHEN CAST(JulianDay(A.DT_REJEICAO) AS INTEGER) <> 1721425 THEN A.DT_REJEICAO ELSE A.DT_EXECUCAO END),1,4) AS NM_ANO_FIM"
				+ " \t,substr(MAX(CASE WHEN CAST(JulianDay(A.DT_REJEICAO) AS INTEGER) <> 1721425 THEN A.DT_REJEICAO ELSE A.DT_EXECUCAO END),6,2) AS NM_MES_FIM"
				+ " \t"
				+ "FROM ATIVIDADE A ";
						
		SQLiteDatabase sqliteDB = dbController.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);

		// With no ATIVIDADE rows, MIN and MAX are null, so the fields become null here and the
		// parse below falls into the catch.
		if (cursor.moveToFirst()) {
			do {
				pParamInitial.NM_ANO_INI = cursor.getString(0);
				pParamInitial.NM_MES_INI = cursor.getString(1);
				pParamInitial.NM_ANO_FIM = cursor.getString(2);
				pParamInitial.NM_MES_FIM = cursor.getString(3);
				
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		sqliteDB.close();

		dbController.close();
		
		// Years before 2017 become the current year. A null or non-numeric year throws, and the
		// catch resets the range to January to December of the current year.
		try{
			
			if(Integer.parseInt(pParamInitial.NM_ANO_INI) < 2017){
				pParamInitial.NM_ANO_INI = DateUtil.getStrCurrentYear();
			}
		
			if(Integer.parseInt(pParamInitial.NM_ANO_FIM) < 2017){
				pParamInitial.NM_ANO_FIM = DateUtil.getStrCurrentYear();
				pParamInitial.NM_MES_FIM = "12";
			}
			
		}
		catch (Exception e){
			
			//Caso dê erro. Usar a data atual.
			pParamInitial.NM_ANO_INI = DateUtil.getStrCurrentYear();
			pParamInitial.NM_MES_INI = "01";
			pParamInitial.NM_ANO_FIM = DateUtil.getStrCurrentYear();
			pParamInitial.NM_MES_FIM = "12";

		}
		
		return pParamInitial;
	}
}
