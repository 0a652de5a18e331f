/*
 * Holds one row of the SQLite table INDICADOR_ID as six public strings and moves rows between JSON
 * and the local database. Incoming JSON is an array read by Gson, whose keys must match the field
 * names exactly. Writes go through DBController.newIndicador_ID, either after clearing the whole
 * table or after deleting the row with the same company, indicator and item codes. Reads select by
 * CD_ID_INDICADOR and copy cursor columns 0 to 5 into the fields, so the table's column order must
 * match the field order.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.StatusCode;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Indicador_ID {

	public String CD_EMPRESA;
	public String CD_ID_INDICADOR;
	public String CD_ID_INDICADOR_ITEM;
	public String CD_ID_INDICADOR_ORDER;
	public String DC_ID_INDICADOR;
	public String VL_INDICADOR;

	/**
	 * Every field starts as an empty string rather than null, so a blank object serializes with
	 * all six keys (org.json drops a key put with a null value), and a failed lookup still returns
	 * readable values.
	 */
	public Indicador_ID() {
		CD_EMPRESA = "";
		CD_ID_INDICADOR = "";
		CD_ID_INDICADOR_ITEM = "";
		CD_ID_INDICADOR_ORDER = "";
		DC_ID_INDICADOR = "";
		VL_INDICADOR = "";
	}

	public Indicador_ID(String emp, String id, String idItem,
			String idOrder, String dcIndicador, String vlIndicador) {

		CD_EMPRESA = emp;
		CD_ID_INDICADOR = id;
		CD_ID_INDICADOR_ITEM = idItem;
		CD_ID_INDICADOR_ORDER = idOrder;
		DC_ID_INDICADOR = dcIndicador;
		VL_INDICADOR = vlIndicador;
	}

	public static String toJSonString(Indicador_ID obj) {

		JSONObject jResult;

		try {
			jResult = new JSONObject();

			// The keys are the bare field names that Gson reads back in toList.
			jResult.put("CD_EMPRESA", obj.CD_EMPRESA);
			jResult.put("CD_ID_INDICADOR", obj.CD_ID_INDICADOR);
			jResult.put("CD_ID_INDICADOR_ITEM", obj.CD_ID_INDICADOR_ITEM);
			jResult.put("CD_ID_INDICADOR_ORDER", obj.CD_ID_INDICADOR_ORDER);
			jResult.put("DC_ID_INDICADOR", obj.DC_ID_INDICADOR);
			jResult.put("VL_INDICADOR", obj.VL_INDICADOR);

			return jResult.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Expects a JSON array even for one row; Gson returns null for null or empty input, so callers
	 * get null rather than an empty array.
	 */
	public static Indicador_ID[] toList(String jSon) {
		Gson gson = new Gson();
		Indicador_ID[] program = gson.fromJson(jSon, Indicador_ID[].class);

		return program;
	}

	/**
	 * Inserts through a new DBController without removing a stored row with the same key; the
	 * receiver object is not used.
	 */
	public void updateIndicador_ID(Context ctx, Indicador_ID obj) {

		DBController dbc = new DBController(ctx);

		dbc.newIndicador_ID(obj);

	}

	/**
	 * Replaces the entire table: the table is cleared first, then each element is inserted in
	 * array order, so an empty array leaves the table empty.
	 */
	public void updateDBIndicador_ID(Context ctx, Indicador_ID[] objs) {

		DBController dbc = new DBController(ctx);

		dbc.clearIndicador_ID();

		Indicador_ID obj = new Indicador_ID();

		for (int i = 0; i < objs.length; i++) {
			obj = objs[i];
			dbc.newIndicador_ID(obj);
		}

		dbc.close();
	}

	/**
	 * Each row first deletes any stored row with the same CD_EMPRESA, CD_ID_INDICADOR and
	 * CD_ID_INDICADOR_ITEM and is then inserted, so sending a row twice keeps one copy. An
	 * exception stops the loop, keeps the rows already written and is reported as CODE -1 with its
	 * message.
	 */
	public static StatusCode updateIndicador_IDset(Context ctx,
			Indicador_ID[] objs) {
		StatusCode st = new StatusCode();

		DBController dbc = new DBController(ctx);

		Indicador_ID obj = new Indicador_ID();

		try {
			for (int i = 0; i < objs.length; i++) {
				obj = objs[i];
				dbc.getWritableDatabase().delete("INDICADOR_ID",
						"CD_EMPRESA = ?"
						+ " AND CD_ID_INDICADOR = ?"
						+ " AND CD_ID_INDICADOR_ITEM = ?",
						new String[] { obj.CD_EMPRESA, obj.CD_ID_INDICADOR,
								obj.CD_ID_INDICADOR_ITEM });
				dbc.newIndicador_ID(obj);
			}
		} catch (Exception e) {
			st.CODE = -1;
			st.MESSAGE = e.getMessage();
		}
		dbc.close();

		return st;

	}

	public static ArrayList<Indicador_ID> getDomainsByID(Context ctx, String id) {

		Indicador_ID obj = new Indicador_ID();
		ArrayList<Indicador_ID> arrayObj = new ArrayList<Indicador_ID>();

		DBController dbc = new DBController(ctx);

		// Casting to INTEGER sorts numerically: orders "2" and "10" come out 2 then 10, where a
		// text sort gives 10 first. Rows of every CD_EMPRESA are returned.
		String selectQuery = "SELECT * from INDICADOR_ID"
				+ " WHERE CD_ID_INDICADOR=?"
				+ " ORDER BY CAST(CD_ID_INDICADOR_ORDER AS INTEGER)";
		SQLiteDatabase db = dbc.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { id });

		// No matching row leaves the list empty rather than null.
		if (c.moveToFirst()) {

			do {
				obj = new Indicador_ID();
				obj.CD_EMPRESA = c.getString(0);
				obj.CD_ID_INDICADOR = c.getString(1);
				obj.CD_ID_INDICADOR_ITEM = c.getString(2);
				obj.CD_ID_INDICADOR_ORDER = c.getString(3);
				obj.DC_ID_INDICADOR = c.getString(4);
				obj.VL_INDICADOR = c.getString(5);

				arrayObj.add(obj);

			} while (c.moveToNext());
		}
		c.close();
		db.close();
		dbc.close();

		return arrayObj;
	}

	public static Indicador_ID getDomainsByIDSelected(Context ctx, String id,
			String idSelected) {

		// Starts blank, so when nothing matches the caller gets an object whose fields are all
		// empty strings, never null.
		Indicador_ID obj = new Indicador_ID();

		DBController dbc = new DBController(ctx);

		String selectQuery = "SELECT * from INDICADOR_ID"
				+ " WHERE CD_ID_INDICADOR=? AND CD_ID_INDICADOR_ITEM=?";
		SQLiteDatabase db = dbc.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { id, idSelected });

		if (c.moveToFirst()) {

			// the last matching row wins
			do {
				obj.CD_EMPRESA = c.getString(0);
				obj.CD_ID_INDICADOR = c.getString(1);
				obj.CD_ID_INDICADOR_ITEM = c.getString(2);
				obj.CD_ID_INDICADOR_ORDER = c.getString(3);
				obj.DC_ID_INDICADOR = c.getString(4);
				obj.VL_INDICADOR = c.getString(5);

			} while (c.moveToNext());
		}
		c.close();
		db.close();
		dbc.close();

		return obj;

	}

	public static String getStrLabelfromID(Context ctx, String id,
			String idSelected) {

		// Yields an empty string when the id and item pair is not stored.
		return getDomainsByIDSelected(ctx, id, idSelected).DC_ID_INDICADOR;

	}

	/**
	 * Produces a bare JSON object; toIndicador_ID and toList read arrays, so wrap this output in
	 * brackets before parsing it back.
	 */
	public static String Indicador_IDtoJson(Indicador_ID obj) {

		Gson gson = new Gson();

		return gson.toJson(obj);
	}

	public static Indicador_ID toIndicador_ID(String jSon) {

		Gson gson = new Gson();
		// Only the first element is kept; an empty array makes p[0] throw
		// ArrayIndexOutOfBoundsException.
		Indicador_ID[] p = gson.fromJson(jSon, Indicador_ID[].class);

		return p[0];
	}

}
