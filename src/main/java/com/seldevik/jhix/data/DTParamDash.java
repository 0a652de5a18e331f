/*
 * Holds the dashboard filter (company, year and month bounds, date range, type and six dimension
 * values) and uses it in two ways: as the JSON argument to remote aggregate queries, and as the
 * parent selection for cascading dimension lists read from the local SQLite table DIMENSION. init
 * builds a default filter, taking the month range from DTParamInitial and the first two dimensions
 * from the indicator list. Each getListAggregated* method sends the stored user's JSON and this
 * filter's JSON to a named web service method, then copies the parsed rows into new objects. Each
 * getListDC_DIMEN_n lists values of dimension n under the value held in dimension n-1, so that
 * earlier field must already be set.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.SystemUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DTParamDash {
	/**
	 * Sentinel "0" for an all-values selection; it heads every dimension list, and init uses it
	 * for dimensions that have no value.
	 */
	public static String TODOS = "0";

	public String CD_EMPRESA;
	public String NM_ANO_INI;
	public String NM_MES_INI;
	public String NM_ANO_FIM;
	public String NM_MES_FIM;
	public String DT_INICIAL;
	public String DT_FINAL;
	public String TYPE;
	public String DC_DIMEN_1;
	public String DC_DIMEN_2;
	public String DC_DIMEN_3;
	public String DC_DIMEN_4;
	public String DC_DIMEN_5;
	public String DC_DIMEN_6;

	public DTParamDash() {
	}

	public DTParamDash(String p_CD_EMPRESA, String p_NM_ANO_INI, String p_NM_MES_INI, String p_NM_ANO_FIM,
			String p_NM_MES_FIM, String p_DT_INICIAL, String p_DT_FINAL, String p_TYPE, String p_DC_DIMEN_1,
			String p_DC_DIMEN_2, String p_DC_DIMEN_3, String p_DC_DIMEN_4, String p_DC_DIMEN_5, String p_DC_DIMEN_6) {

		CD_EMPRESA = p_CD_EMPRESA;
		NM_ANO_INI = p_NM_ANO_INI;
		NM_MES_INI = p_NM_MES_INI;
		NM_ANO_FIM = p_NM_ANO_FIM;
		NM_MES_FIM = p_NM_MES_FIM;
		DT_INICIAL = p_DT_INICIAL;
		DT_FINAL = p_DT_FINAL;
		TYPE = p_TYPE;
		DC_DIMEN_1 = p_DC_DIMEN_1;
		DC_DIMEN_2 = p_DC_DIMEN_2;
		DC_DIMEN_3 = p_DC_DIMEN_3;
		DC_DIMEN_4 = p_DC_DIMEN_4;
		DC_DIMEN_5 = p_DC_DIMEN_5;
		DC_DIMEN_6 = p_DC_DIMEN_6;

	}

	/**
	 * Starts from the current year, January 1 and December 31 as the dates, and TYPE set to the
	 * literal "TYPE". It then replaces the year and month bounds with the range DTParamInitial
	 * reads from ATIVIDADE. DT_INICIAL and DT_FINAL keep the current-year dates even when the year
	 * bounds change.
	 */
	public static DTParamDash init(Context context, String cdEmpresa) {

		DTParamDash dtDash = new DTParamDash(cdEmpresa, DateUtil.getStrCurrentYear(), DateUtil.getStrCurrentMonth(),
				DateUtil.getStrCurrentYear(), DateUtil.getStrCurrentMonth(), DateUtil.getStrCurrentYear() + "-01-01",
				DateUtil.getStrCurrentYear() + "-12-31", "TYPE", "0", "0", "0", "0", "0", "0");

		DTParamInitial p = DTParamInitial.GetParamAtividadeInicial(context);

		dtDash.NM_ANO_INI = p.NM_ANO_INI;
		dtDash.NM_ANO_FIM = p.NM_ANO_FIM;
		dtDash.NM_MES_INI = p.NM_MES_INI;
		dtDash.NM_MES_FIM = p.NM_MES_FIM;

		ArrayList<Indicador> lstCombo = Indicador.GetIndicadorTiposListaAll(context, cdEmpresa);

		// Takes the first two indicator codes as dimensions 1 and 2. With fewer than two entries,
		// get throws and both fall back to "0". With exactly one entry, DC_DIMEN_1 is first set
		// and then reset, so both always end up together at "0".
		try {
			dtDash.DC_DIMEN_1 = lstCombo.get(0).CD_INDICADOR;
			dtDash.DC_DIMEN_2 = lstCombo.get(1).CD_INDICADOR;
		} catch (Exception e) {
			dtDash.DC_DIMEN_1 = "0";
			dtDash.DC_DIMEN_2 = "0";
		}

		return dtDash;
	}

	/**
	 * Writes fields under keys equal to their names, CD_EMPRESA through DC_DIMEN_5, and returns
	 * the JSON text; on JSONException the trace is printed and null is returned.
	 */
	public static String toJSonString(DTParamDash pDTParamDash) {
		JSONObject jsonObj;
		String retorno = null;
		try {

			jsonObj = new JSONObject();
			jsonObj.put("CD_EMPRESA", pDTParamDash.CD_EMPRESA);
			jsonObj.put("NM_ANO_INI", pDTParamDash.NM_ANO_INI);
			jsonObj.put("NM_MES_INI", pDTParamDash.NM_MES_INI);
			jsonObj.put("NM_ANO_FIM", pDTParamDash.NM_ANO_FIM);
			jsonObj.put("NM_MES_FIM", pDTParamDash.NM_MES_FIM);
			jsonObj.put("DT_INICIAL", pDTParamDash.DT_INICIAL);
			jsonObj.put("DT_FINAL", pDTParamDash.DT_FINAL);
			jsonObj.put("TYPE", pDTParamDash.TYPE);
			jsonObj.put("DC_DIMEN_1", pDTParamDash.DC_DIMEN_1);
			jsonObj.put("DC_DIMEN_2", pDTParamDash.DC_DIMEN_2);
			jsonObj.put("DC_DIMEN_3", pDTParamDash.DC_DIMEN_3);
			jsonObj.put("DC_DIMEN_4", pDTParamDash.DC_DIMEN_4);
			jsonObj.put("DC_DIMEN_5", pDTParamDash.DC_DIMEN_5);

			retorno = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retorno;
	}

	/**
	 * Calls getAggregated_Value_3D and parses the reply with DMAggregated_value_3D.toList. It
	 * copies the nine shared fields of each row into a plain DMAggregated_value, which drops the
	 * ALTO, MEDIO and BAIXO bands. Reply order is kept.
	 */
	public static ArrayList<DMAggregated_value> getListAggregatedValue3D(Context context, DTParamDash dash) {

		ArrayList<DMAggregated_value> listAggregated = new ArrayList<DMAggregated_value>();

		DMAggregated_value_3D[] l = null;

		String sistemaWebService = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(Usuario.GetUsuarioAppDB(context)),
				DTParamDash.toJSonString(dash), "getAggregated_Value_3D");
		DMAggregated_value_3D sistemaWebservice = new DMAggregated_value_3D();

		l = sistemaWebservice.toList(sistemaWebService);

		for (int i = 0; i < l.length; i++) {
			DMAggregated_value_3D aggreagtedBD = l[i];
			DMAggregated_value aggregatedCreate = new DMAggregated_value(aggreagtedBD.CD_EMPRESA, aggreagtedBD.ID,
					aggreagtedBD.NM_ANO, aggreagtedBD.NM_MES, aggreagtedBD.TYPE, aggreagtedBD.LABEL, aggreagtedBD.VALUE,
					aggreagtedBD.COLOR, aggreagtedBD.HIGHLIGHT);

			listAggregated.add(aggregatedCreate);
		}

		return listAggregated;
	}

	/**
	 * Same service call as getListAggregatedValue3D, but keeps the full rows: all eighteen fields,
	 * including each band's value, color and highlight, are copied into fresh objects.
	 */
	public static ArrayList<DMAggregated_value_3D> getListAggregatedValue3DFull(Context context, DTParamDash dash) {

		ArrayList<DMAggregated_value_3D> listAggregated = new ArrayList<DMAggregated_value_3D>();

		DMAggregated_value_3D[] l = null;

		String sistemaWebService = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(Usuario.GetUsuarioAppDB(context)),
				DTParamDash.toJSonString(dash), "getAggregated_Value_3D");
		DMAggregated_value_3D sistemaWebservice = new DMAggregated_value_3D();

		l = sistemaWebservice.toList(sistemaWebService);

		for (int i = 0; i < l.length; i++) {
			DMAggregated_value_3D aggreagtedBD = l[i];
			DMAggregated_value_3D aggregatedCreate = new DMAggregated_value_3D(aggreagtedBD.CD_EMPRESA, aggreagtedBD.ID,
					aggreagtedBD.NM_ANO, aggreagtedBD.NM_MES, aggreagtedBD.TYPE, aggreagtedBD.LABEL, aggreagtedBD.VALUE,
					aggreagtedBD.COLOR, aggreagtedBD.HIGHLIGHT, aggreagtedBD.ALTO, aggreagtedBD.MEDIO,
					aggreagtedBD.BAIXO,aggreagtedBD.ALTO_COLOR,aggreagtedBD.MEDIO_COLOR,aggreagtedBD.BAIXO_COLOR,
					aggreagtedBD.ALTO_HIGHLIGHT,aggreagtedBD.MEDIO_HIGHLIGHT,aggreagtedBD.BAIXO_HIGHLIGHT);

			listAggregated.add(aggregatedCreate);
		}

		return listAggregated;
	}

	/**
	 * Same flow against getAggregated_Value, whose rows are already DMAggregated_value; each row
	 * is rebuilt field by field into the returned list.
	 */
	public static ArrayList<DMAggregated_value> getListAggregatedValue(Context context, DTParamDash dash) {

		ArrayList<DMAggregated_value> listAggregated = new ArrayList<DMAggregated_value>();

		DMAggregated_value[] l = null;

		String sistemaWebService = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(Usuario.GetUsuarioAppDB(context)),
				DTParamDash.toJSonString(dash), "getAggregated_Value");
		DMAggregated_value sistemaWebservice = new DMAggregated_value();

		l = sistemaWebservice.toList(sistemaWebService);

		for (int i = 0; i < l.length; i++) {
			DMAggregated_value aggreagtedBD = l[i];
			DMAggregated_value aggregatedCreate = new DMAggregated_value(aggreagtedBD.CD_EMPRESA, aggreagtedBD.ID,
					aggreagtedBD.NM_ANO, aggreagtedBD.NM_MES, aggreagtedBD.TYPE, aggreagtedBD.LABEL, aggreagtedBD.VALUE,
					aggreagtedBD.COLOR, aggreagtedBD.HIGHLIGHT);

			listAggregated.add(aggregatedCreate);
		}

		return listAggregated;
	}

	/**
	 * Fetches getAggregated_Value_Grid rows and rebuilds each from its key fields and COL_0 to
	 * COL_5. The last four constructor arguments are passed as null, so the reply does not fill
	 * those columns.
	 */
	public static ArrayList<DMAggregated_value_grid> getListAggreagatedValueGrid(Context context, DTParamDash dash) {

		ArrayList<DMAggregated_value_grid> listGrid = new ArrayList<DMAggregated_value_grid>();

		DMAggregated_value_grid[] l = null;

		String sistemaWebService = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(Usuario.GetUsuarioAppDB(context)),
				DTParamDash.toJSonString(dash), "getAggregated_Value_Grid");
		DMAggregated_value_grid sistemaWebservice = new DMAggregated_value_grid();

		l = sistemaWebservice.toList(sistemaWebService);

		DMAggregated_value_grid grid;

		for (int i = 0; i < l.length; i++) {
			DMAggregated_value_grid gridAux = l[i];

			grid = new DMAggregated_value_grid(gridAux.CD_EMPRESA, gridAux.ID, gridAux.NM_ANO, gridAux.NM_MES, gridAux.TYPE,
					gridAux.COL_0, gridAux.COL_1, gridAux.COL_2, gridAux.COL_3, gridAux.COL_4, gridAux.COL_5, null, null,
					null, null);
			listGrid.add(grid);
		}

		return listGrid;
	}

	public static ArrayList<String> getListDC_DIMEN_1(Context context, DTParamDash dash, Usuario usuario) {
		ArrayList<String> listDimen_1 = new ArrayList<String>();

		DBController dbController = new DBController(context);

		// DISTINCT applies to the description and code pair, so a description stored with two
		// codes appears twice; only column 0, the description, is read.
		String sql = "SELECT DISTINCT DC_DIMEN_1, CD_DIMEN_1 FROM DIMENSION ORDER BY DC_DIMEN_1";

		SQLiteDatabase sqliteDB = dbController.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);

		listDimen_1.add(TODOS.toString());
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {

				listDimen_1.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}

		if (!dash.DC_DIMEN_1.toString().equals(TODOS)) {
			listDimen_1.add(TODOS.toString());
		}

		// Cursor, database and helper are closed in that order once the list is built.
		cursor.close();
		sqliteDB.close();
		dbController.close();

		return listDimen_1;
	}

	public static ArrayList<String> getListDC_DIMEN_2(Context context, DTParamDash dash, Usuario usuario) {
		ArrayList<String> listDimen_2 = new ArrayList<String>();

		DBController dbController = new DBController(context);

		String sql = "SELECT DISTINCT DC_DIMEN_2, CD_DIMEN_2 FROM DIMENSION WHERE DC_DIMEN_1=?  "
				+ " ORDER BY DC_DIMEN_2";

		SQLiteDatabase sqliteDB = dbController.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, new String[] { String.valueOf(dash.DC_DIMEN_1) });

		listDimen_2.add(TODOS.toString());

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {

				listDimen_2.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		
		if (!dash.DC_DIMEN_2.toString().equals(TODOS)) {
			listDimen_2.add(TODOS.toString());
		}
		
		cursor.close();
		sqliteDB.close();

		dbController.close();

		return listDimen_2;
	}

	public static ArrayList<String> getListDC_DIMEN_3(Context context, DTParamDash dash, Usuario usuario) {
		ArrayList<String> listDimen_3 = new ArrayList<String>();

		DBController dbController = new DBController(context);

		String sql = "SELECT DISTINCT DC_DIMEN_3, CD_DIMEN_3 FROM DIMENSION WHERE DC_DIMEN_2=?  "
				+ " ORDER BY DC_DIMEN_3";

		SQLiteDatabase sqliteDB = dbController.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, new String[] { String.valueOf(dash.DC_DIMEN_2) });

		listDimen_3.add(TODOS.toString());

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {

				listDimen_3.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		
		if (!dash.DC_DIMEN_3.toString().equals(TODOS)) {
			listDimen_3.add(TODOS.toString());
		}

		cursor.close();
		sqliteDB.close();
		dbController.close();

		return listDimen_3;
	}

	
	public static ArrayList<String> getListDC_DIMEN_4(Context context, DTParamDash dash, Usuario usuario) {
		ArrayList<String> listDimen_4 = new ArrayList<String>();

		DBController dbController = new DBController(context);

		String sql = "SELECT DISTINCT DC_DIMEN_4, CD_DIMEN_4 FROM DIMENSION WHERE DC_DIMEN_3=?  "
				+ " ORDER BY DC_DIMEN_4";

		SQLiteDatabase sqliteDB = dbController.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, new String[] { String.valueOf(dash.DC_DIMEN_3) });

		listDimen_4.add(TODOS.toString());

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {

				listDimen_4.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		
		if (!dash.DC_DIMEN_4.toString().equals(TODOS)) {
			listDimen_4.add(TODOS.toString());
		}

		cursor.close();
		sqliteDB.close();
		dbController.close();

		return listDimen_4;
	}

	
	public static ArrayList<String> getListDC_DIMEN_5(Context context, DTParamDash dash, Usuario usuario) {
		ArrayList<String> listDimen_5 = new ArrayList<String>();

		DBController dbController = new DBController(context);

		String sql = "SELECT DISTINCT DC_DIMEN_5, CD_DIMEN_5 FROM DIMENSION WHERE DC_DIMEN_4=?  "
				+ " ORDER BY DC_DIMEN_5";

		SQLiteDatabase sqliteDB = dbController.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, new String[] { String.valueOf(dash.DC_DIMEN_4) });

		listDimen_5.add(TODOS.toString());

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {

				listDimen_5.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		
		if (!dash.DC_DIMEN_5.toString().equals(TODOS)) {
			listDimen_5.add(TODOS.toString());
		}

		cursor.close();
		sqliteDB.close();
		dbController.close();

		return listDimen_5;
	}

	
	public static ArrayList<String> getListDC_DIMEN_6(Context context, DTParamDash dash, Usuario usuario) {
		ArrayList<String> listDimen_6 = new ArrayList<String>();

		DBController dbController = new DBController(context);

		String sql = "SELECT DISTINCT DC_DIMEN_6, CD_DIMEN_6 FROM DIMENSION WHERE DC_DIMEN_5=?  "
				+ " ORDER BY DC_DIMEN_6";

		SQLiteDatabase sqliteDB = dbController.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, new String[] { String.valueOf(dash.DC_DIMEN_5) });

		listDimen_6.add(TODOS.toString());

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {

				listDimen_6.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		
		if (!dash.DC_DIMEN_6.toString().equals(TODOS)) {
			listDimen_6.add(TODOS.toString());
		}

		cursor.close();
		sqliteDB.close();
		dbController.close();

		return listDimen_6;
	}

}
