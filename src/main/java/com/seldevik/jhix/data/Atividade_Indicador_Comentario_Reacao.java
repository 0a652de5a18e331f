/*
 * Keeps reaction records in a local SQLite table and syncs them with a JSON web service. Each
 * instance is one table row, and every value is held as a String. Local reads map rows into
 * instances through ConvertCursortoClass, and writes delete, insert or soft-delete rows by key.
 * Each database method opens and closes its own DBController. Server fetches turn a JSON array
 * into instances through Gson. Server pushes send every local row that shares a comment key, so a
 * reaction must be saved locally before it is pushed. Numeric reaction ids from 1 to 6 are mapped
 * to icons, labels, colours and per-type counts.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seldevik.jhix.R;
import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Every field defaults to "0" except the update date, so a fresh instance also stands for "not
 * found" in Get.
 */
public class Atividade_Indicador_Comentario_Reacao  {

	public String CD_EMPRESA 	  = "0";
	public String CD_ATIVIDADE 	  = "0";
	public String UID_REACAO 	  = "0";
	public String UID_COMENTARIO  = "0";
	public String CD_CLASSE 	  = "0";
	public String CD_INDICADOR 	  = "0";
	public String CD_PESSOA 	  = "0";
	public String ID_REACAO 	  = "0";
	/**
	 * Set from the system date when the object is built, so a new reaction carries its creation
	 * time unless it is overwritten.
	 */
	public String DT_ATUALIZACAO  = DateUtil.getStrSysDate();
	/**
	 * "0" marks an active row. The Inativa methods set it to '1', and the counting and filtered
	 * queries keep only rows where it is 0.
	 */
	public String ID_EXCLUIDO 	  = "0";

	/**
	 * Gson uses the public field names as JSON keys, so renaming a field changes the JSON that is
	 * sent and also the mapping of server JSON in GetListFromServer.
	 */
	public static String    toJSonString(Atividade_Indicador_Comentario_Reacao c){
		Gson gson = new Gson();
		return gson.toJson(c);
	}

	public static String    toJSonString(ArrayList<Atividade_Indicador_Comentario_Reacao> c){
		Gson gson = new Gson();
		return gson.toJson(c);
	}

	/**
	 * Reads columns by position 0 to 9, so it depends on the table's column order matching the
	 * field order here, because every caller uses SELECT *. The cursor must already sit on a row,
	 * and this method does not move it.
	 */
	public static Atividade_Indicador_Comentario_Reacao	       ConvertCursortoClass(Cursor cursor) {
		Atividade_Indicador_Comentario_Reacao c = new Atividade_Indicador_Comentario_Reacao();
		c.CD_EMPRESA 	      = cursor.getString(0);
		c.CD_ATIVIDADE 	  	  = cursor.getString(1);
		c.UID_REACAO 	 	  = cursor.getString(2);
		c.UID_COMENTARIO 	  = cursor.getString(3);
		c.CD_CLASSE 	  	  = cursor.getString(4);
		c.CD_INDICADOR 	  	  = cursor.getString(5);
		c.CD_PESSOA 	  	  = cursor.getString(6);
		c.ID_REACAO 	  	  = cursor.getString(7);
		c.DT_ATUALIZACAO      = cursor.getString(8);
		c.ID_EXCLUIDO 	  	  = cursor.getString(9);
		return c;
	}

	/**
	 * When several rows match, the loop overwrites c each time, so the last row wins. When nothing
	 * matches, a default instance with all "0" values is returned instead of null.
	 */
	public static Atividade_Indicador_Comentario_Reacao	    Get(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String UID_REACAO ) {
		Atividade_Indicador_Comentario_Reacao c = new Atividade_Indicador_Comentario_Reacao();
		String selectQuery = "  SELECT  *                                          " +
							 "  FROM  Atividade_Indicador_Comentario_Reacao        " +
							 "  WHERE CD_EMPRESA   = ? " +
							 "  AND   CD_ATIVIDADE = ? " +
							 "  AND   UID_REACAO   = ?    ";

		DBController controller = new DBController(context);
		// A writable handle is opened even for reads. The database and the controller are closed
		// before returning, so every call pays for a fresh open.
		SQLiteDatabase db = controller.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { CD_EMPRESA, CD_ATIVIDADE, UID_REACAO });
		if (cursor.moveToFirst()) {
			do {
				c = ConvertCursortoClass(cursor);
			} while (cursor.moveToNext());
		}
		cursor.close();

		db.close();
		controller.close();

		return c;
	}

	/**
	 * Returns an empty list when the activity has no reactions, never null.
	 */
	public static ArrayList<Atividade_Indicador_Comentario_Reacao>	    GetList(Context context, String CD_EMPRESA, String CD_ATIVIDADE ) {
		ArrayList<Atividade_Indicador_Comentario_Reacao> result = new ArrayList<Atividade_Indicador_Comentario_Reacao>();
		String selectQuery = "  SELECT  *                                          " +
				"  FROM  Atividade_Indicador_Comentario_Reacao        " +
				"  WHERE CD_EMPRESA   = ? " +
				"  AND   CD_ATIVIDADE = ? " +
				"  ORDER BY   CD_CLASSE, CD_INDICADOR,DT_ATUALIZACAO       " ;


		DBController controller = new DBController(context);
		SQLiteDatabase db = controller.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { CD_EMPRESA, CD_ATIVIDADE });
		if (cursor.moveToFirst()) {
			do {
				result.add(ConvertCursortoClass(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		db.close();
		controller.close();

		return result;
	}

	/**
	 * Only rows whose DT_ATUALIZACAO is at or after the given value are returned. The argument
	 * must use the same format as the stored dates for this cutoff to select the intended rows.
	 */
	public static ArrayList<Atividade_Indicador_Comentario_Reacao>	    GetList(Context context, String CD_EMPRESA, String CD_ATIVIDADE,  String DT_ATUALIZACAO ) {
		ArrayList<Atividade_Indicador_Comentario_Reacao> result = new ArrayList<Atividade_Indicador_Comentario_Reacao>();
		String selectQuery = "  SELECT  *                                          " +
				"  FROM  Atividade_Indicador_Comentario_Reacao        " +
				"  WHERE CD_EMPRESA      = ? " +
				"  AND   CD_ATIVIDADE    = ? " +
				"  AND   DT_ATUALIZACAO >= ?  " +
				"  ORDER BY   CD_CLASSE, CD_INDICADOR,DT_ATUALIZACAO       " ;


		DBController controller = new DBController(context);
		SQLiteDatabase db = controller.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { CD_EMPRESA, CD_ATIVIDADE, DT_ATUALIZACAO });
		if (cursor.moveToFirst()) {
			do {
				result.add(ConvertCursortoClass(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		db.close();
		controller.close();

		return result;
	}

	/**
	 * This query has no ID_EXCLUIDO filter, so rows already marked as excluded are returned too.
	 * SetAtividade_Indicador_Comentario_ReacaoOnServer relies on this query to build its payload.
	 */
	public static ArrayList<Atividade_Indicador_Comentario_Reacao>	    GetList(Context context, String CD_EMPRESA, String CD_ATIVIDADE,   String CD_CLASSE, String CD_INDICADOR , String UID_COMENTARIO) {
		ArrayList<Atividade_Indicador_Comentario_Reacao> result = new ArrayList<Atividade_Indicador_Comentario_Reacao>();
		String selectQuery = "  SELECT  *                                          " +
				"  FROM  Atividade_Indicador_Comentario_Reacao        " +
				"  WHERE CD_EMPRESA      = ? " +
				"  AND   CD_ATIVIDADE    = ? " +
				"  AND   CD_CLASSE       = ? " +
				"  AND   CD_INDICADOR    = ? " +
				"  AND   UID_COMENTARIO  = ?  " +
				"  ORDER BY   CD_CLASSE, CD_INDICADOR,DT_ATUALIZACAO       " ;


		DBController controller = new DBController(context);
		SQLiteDatabase db = controller.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, UID_COMENTARIO });
		if (cursor.moveToFirst()) {
			do {
				result.add(ConvertCursortoClass(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		db.close();
		controller.close();

		return result;
	}

	/**
	 * Sends the logged-in user and an audit parameter object to the web service. The date range
	 * starts at DT_ALTERACAO and ends at a fixed far date, and the comment id goes in DC_DIMEN_1.
	 * The reply is parsed as a JSON array of reactions. Nothing is written to the local table
	 * here, so callers must store the result themselves, for example through the list overload of
	 * SetAtividade_Indicador_Comentario_Reacao.
	 */
	public static ArrayList<Atividade_Indicador_Comentario_Reacao>    GetListFromServer(Context context, String CD_EMPRESA, String CD_COMENTARIO, String DT_ALTERACAO   ) throws AppException {
		ArrayList<Atividade_Indicador_Comentario_Reacao> Result = new ArrayList<Atividade_Indicador_Comentario_Reacao>();
		// The local user supplies CD_PESSOA for the filter. The user is read again below to build
		// param1.
		Usuario usuario = Usuario.GetUsuarioAppDB(context);

		DTParamAudit t = new DTParamAudit();
		t.CD_EMPRESA    = CD_EMPRESA       ;
		t.CD_PESSOA     = usuario.COD_USUARIO    ;
		t.NM_ANO_INI    = "2000"           ;
		t.NM_MES_INI    = "01"             ;
		t.NM_ANO_FIM    = "2040"           ;
		t.NM_MES_FIM    = "12"             ;
		t.TYPE          = "TYPE_PDA_ALL_PESSOA";
		t.DT_INICIAL    = DT_ALTERACAO;
		t.DT_FINAL      = "2040-12-31"     ;
		t.DC_DIMEN_1    =  CD_COMENTARIO;

		try {
			String responseStr = "";
			try {
				responseStr =  SystemUtils.invokeJSONWSWithArrayParam(
						"getAUX57",
						new Param_Arg("param1", Usuario.toJSonString(Usuario.GetUsuarioAppDB(context))),
						new  Param_Arg("param2", DTParamAudit.toJSonString(t)           )
				);
				// An empty reply is treated as a network failure and not as an empty result.
				if (responseStr.length() > 0) {

					Gson gson = new Gson();
					Result = gson.fromJson(responseStr, new TypeToken<ArrayList<Atividade_Indicador_Comentario_Reacao>>() {}.getType());
				} else {
					throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");
				}
			} catch (Exception e) {
				// Any failure ends up as an AppException with code -100 carrying the original
				// message. This includes the empty-reply exception above and Gson parse errors,
				// and the outer catch wraps it once more.
				throw new AppException(-100, e.getMessage());
			}

		} catch (Exception ex2) {
			throw new AppException(-100, ex2.getMessage());
		}

		return Result;
	}

	/**
	 * Works as an upsert: the row with the same company, activity and reaction uid is deleted,
	 * then c is inserted. The insert runs whatever the delete returned. The returned status is the
	 * delete's status unless the insert throws.
	 */
	public static StatusCode SetAtividade_Indicador_Comentario_Reacao( Context context, Atividade_Indicador_Comentario_Reacao c ){
		StatusCode s = new StatusCode();

		// Excluir item local para ser atualizado  Ver posteriormente a atualização
		s = Atividade_Indicador_Comentario_Reacao.DeleteAtividade_Indicador_Comentario_Reacao(context, c.CD_EMPRESA, c.CD_ATIVIDADE, c.UID_REACAO);

		// Insert Atividade_Indicador_Comentario_Reacao to local database
		DBController db = new DBController(context);
		try {
			db.newAtividade_Indicador_Comentario_Reacao( c);
		} catch (Exception e) {
			s.CODE = -1;
			s.MESSAGE = e.getMessage();
		}
		db.close();
		return s;
	}

	/**
	 * Sends every local row with c's company, activity, class, indicator and comment uid, and not
	 * c alone. If c has not been stored locally first, it is missing from the payload. Both the
	 * user JSON and the list JSON are encrypted before the call, and any exception becomes CODE
	 * -1.
	 */
	public static StatusCode SetAtividade_Indicador_Comentario_ReacaoOnServer( Context context, Atividade_Indicador_Comentario_Reacao c ){
		StatusCode s = new StatusCode();
		String usuario = Usuario.toJSonString(Usuario.GetUsuarioAppDB(context));
		ArrayList<Atividade_Indicador_Comentario_Reacao> list = new ArrayList<Atividade_Indicador_Comentario_Reacao>();
		list = Atividade_Indicador_Comentario_Reacao.GetList(context, c.CD_EMPRESA, c.CD_ATIVIDADE, c.CD_CLASSE, c.CD_INDICADOR, c.UID_COMENTARIO );

		try {
			ArrayList<Param_Arg> param  = new ArrayList<Param_Arg>();
			param.add(new Param_Arg("param1", SystemUtils.encrypt(usuario )  ));
			param.add(new Param_Arg("param2", SystemUtils.encrypt(toJSonString(list) )  ));

			s = SystemUtils.serverCallWithParamArray( context, "didChangeAtividadePDA", "xpto1806.asmx","getAUX55", true, param );
		} catch (Exception e) {
			s.CODE    = -1;
			s.MESSAGE = e.getMessage();
		}

		return s;
	}

	/**
	 * Stops at the first item whose CODE is not 0 and returns that status. Earlier items stay
	 * saved because there is no enclosing transaction. An empty list returns a fresh StatusCode.
	 */
	public static StatusCode  SetAtividade_Indicador_Comentario_Reacao(Context context, ArrayList<Atividade_Indicador_Comentario_Reacao> l ){
		StatusCode s = new StatusCode();

		for (Atividade_Indicador_Comentario_Reacao c : l) {
			s = SetAtividade_Indicador_Comentario_Reacao(context,c );
			if (s.CODE != 0) break;
		}

		return s;
	}

	/**
	 * Removes every reaction of the activity, whatever its class, indicator or comment.
	 */
	public static StatusCode	      DeleteAtividade_Indicador_Comentario_Reacao(Context context, String CD_EMPRESA , String CD_ATIVIDADE  ) {
		StatusCode s = new StatusCode();
		DBController controller = new DBController(context);
		String sql = "  DELETE FROM ATIVIDADE_INDICADOR_COMENTARIO_REACAO " +
				"  WHERE  CD_EMPRESA        = ? " +
				" AND    CD_ATIVIDADE      = ? " ;
		try {
			SQLiteDatabase db = controller.getWritableDatabase();
			db.execSQL(sql, new Object[] { CD_EMPRESA, CD_ATIVIDADE });
			db.close();
		} catch (Exception e) {
			s.CODE = -1;
			s.MESSAGE = e.getMessage();
		}
		controller.close();
		return s;
	}

	/**
	 * Soft delete: the rows stay in the table with ID_EXCLUIDO '1'. The active-only queries and
	 * counts then skip them, while the unfiltered comment query still returns them for the server
	 * push.
	 */
	public static StatusCode	      Inativa_Reacao_post_all(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR, String CD_PESSOA, String UID_COMENTARIO ) {
		StatusCode s = new StatusCode();
		DBController controller = new DBController(context);
		String sql = "  UPDATE ATIVIDADE_INDICADOR_COMENTARIO_REACAO "  +
					" SET ID_EXCLUIDO = '1' "  +
					" WHERE  CD_EMPRESA        = ? " +
					" AND    CD_ATIVIDADE      = ? " +
					" AND    CD_CLASSE         = ? " +
					" AND    CD_INDICADOR      = ? " +
					" AND    CD_PESSOA         = ? " +
					" AND    UID_COMENTARIO    = ? " ;
		try {
			SQLiteDatabase db = controller.getWritableDatabase();
			db.execSQL(sql, new Object[] { CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, CD_PESSOA, UID_COMENTARIO });
			db.close();
		} catch (Exception e) {
			s.CODE = -1;
			s.MESSAGE = e.getMessage();
		}
		controller.close();
		return s;
	}

	/**
	 * Matches only rows that still hold the default UID_COMENTARIO '0', so reactions stored with a
	 * real comment uid are left alone.
	 */
	public static StatusCode	      Inativa_Reacao_item_plano(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR, String CD_PESSOA  ) {
		StatusCode s = new StatusCode();
		DBController controller = new DBController(context);
		String sql = "  UPDATE ATIVIDADE_INDICADOR_COMENTARIO_REACAO "  +
				" SET ID_EXCLUIDO = '1' "  +
				" WHERE  CD_EMPRESA        = ? " +
				" AND    CD_ATIVIDADE      = ? " +
				" AND    CD_CLASSE         = ? " +
				" AND    CD_INDICADOR      = ? " +
				" AND    CD_PESSOA         = ? " +
				" AND    UID_COMENTARIO    = '0' "  ;

		try {
			SQLiteDatabase db = controller.getWritableDatabase();
			db.execSQL(sql, new Object[] { CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, CD_PESSOA });
			db.close();
		} catch (Exception e) {
			s.CODE = -1;
			s.MESSAGE = e.getMessage();
		}
		controller.close();
		return s;
	}


	/**
	 * Hard delete of a single reaction by its uid. SetAtividade_Indicador_Comentario_Reacao calls
	 * it before reinserting.
	 */
	public static StatusCode	      DeleteAtividade_Indicador_Comentario_Reacao(Context context, String CD_EMPRESA, String CD_ATIVIDADE, String UID_REACAO  ) {
		StatusCode s = new StatusCode();

		DBController controller = new DBController(context);
		String sql = "  DELETE FROM ATIVIDADE_INDICADOR_COMENTARIO_REACAO " +
				"  WHERE  CD_EMPRESA        = ? " +
				" AND    CD_ATIVIDADE      = ? " +
				" AND   UID_REACAO         = ? ";
		try {
			SQLiteDatabase db = controller.getWritableDatabase();
			db.execSQL(sql, new Object[] { CD_EMPRESA, CD_ATIVIDADE, UID_REACAO });
			db.close();
		} catch (Exception e) {
			s.CODE = -1;
			s.MESSAGE = e.getMessage();
		}
		controller.close();

		return s;
	}

	/**
	 * Returns only active rows, ordered by reaction type, and returns an empty list when none
	 * match.
	 */
	public static ArrayList<Atividade_Indicador_Comentario_Reacao>	GetReacaoByAtividadeIndicador( Context context,String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR, String UID_COMENTARIO) {
		ArrayList<Atividade_Indicador_Comentario_Reacao> arr = new ArrayList<Atividade_Indicador_Comentario_Reacao>();
		DBController controller = new DBController(context);

		String selectQuery = " SELECT *  " +
				" FROM   ATIVIDADE_INDICADOR_COMENTARIO_REACAO  "+
				" WHERE  CD_ATIVIDADE        = ? "
				+ " AND    CD_EMPRESA          = ? "
				+ " AND    CD_CLASSE           = ? "
				+ " AND    CD_INDICADOR        = ? "
				+ " AND    ID_EXCLUIDO         = 0 "
				+ " AND    UID_COMENTARIO      = ? "
				+ " ORDER  BY ID_REACAO"    ;

		SQLiteDatabase db = controller.getWritableDatabase();

		// The bound values follow the placeholder order, with CD_ATIVIDADE before CD_EMPRESA,
		// which is the reverse of the other queries. Swapping them silently matches nothing.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { CD_ATIVIDADE, CD_EMPRESA, CD_CLASSE, CD_INDICADOR, UID_COMENTARIO });
		if (cursor.moveToFirst()) {
			do {
				Atividade_Indicador_Comentario_Reacao c = ConvertCursortoClass(cursor);
				arr.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		controller.close();
		return arr;
	}

	/**
	 * Groups the active rows by reaction type. CD_DIMEN_1 holds the ID_REACAO and DC_DIMEN_1 holds
	 * its count as text, with the highest id first. For example, active rows with ids 1, 1 and 2
	 * give ("2","1") and then ("1","2").
	 */
	public static ArrayList<DBDimension>	GetID_REACAO_CountGroupBy( Context context,String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR, String UID_COMENTARIO) {
		ArrayList<DBDimension> arr = new ArrayList<DBDimension>();
		DBController controller = new DBController(context);

		String selectQuery = " SELECT ID_REACAO         ,COUNT(*) AS RESULT  " +
				" FROM   ATIVIDADE_INDICADOR_COMENTARIO_REACAO  "+
				" WHERE  CD_ATIVIDADE        = ? "
				+ " AND    CD_EMPRESA          = ? "
				+ " AND    CD_CLASSE           = ? "
				+ " AND    CD_INDICADOR        = ? "
				+ " AND    ID_EXCLUIDO         = 0 "
				+ " AND    UID_COMENTARIO      = ? "
				+ " GROUP  BY ID_REACAO ORDER  BY ID_REACAO DESC"    ;

		SQLiteDatabase db = controller.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { CD_ATIVIDADE, CD_EMPRESA, CD_CLASSE, CD_INDICADOR, UID_COMENTARIO });
		if (cursor.moveToFirst()) {
			do {
				DBDimension c = new DBDimension();
				c.CD_DIMEN_1 =  cursor.getString(0);
				c.DC_DIMEN_1 =  cursor.getString(1);
				arr.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		controller.close();
		return arr;
	}

	public static String GenerateID(){
		return Utility.GenerateRandonString();
	}

	/**
	 * Decodes the resource picked by GetDrawableID, so any id outside 2 to 6 gets the like icon.
	 */
	public static Bitmap GetBitmap(Context context, int ID_REACAO  ){
		return BitmapFactory.decodeResource(context.getResources(),GetDrawableID(ID_REACAO));
	}

	/**
	 * Integer.parseInt throws NumberFormatException when ID_REACAO is not numeric. Cases 3 and 4
	 * fall through to 5 and share colorColor3. Ids 2 and 6 share colorColor4. Id 1 and any other
	 * value get colorColor1.
	 */
	public int GetColorID(Context context ){
		int iReacao = Integer.parseInt(this.ID_REACAO);
		switch ( iReacao ){
			case 2 :  return context.getResources().getColor(R.color.colorColor4); 	// Amei
			case 3 :                                                                // Haha
			case 4 :                                                                // Ohh
			case 5 :  return context.getResources().getColor(R.color.colorColor3); 	// Sad
			case 6 :  return context.getResources().getColor(R.color.colorColor4); 	// Grr
			default: return context.getResources().getColor(R.color.colorColor1); 	// Curti
		}
	}

	/**
	 * Counts rows whose ID_EXCLUIDO parses to 0. A non-numeric ID_EXCLUIDO throws
	 * NumberFormatException.
	 */
	public static int GetListReactionCount(ArrayList<Atividade_Indicador_Comentario_Reacao> arrReacao ) {
		int result = 0;
		for  ( Atividade_Indicador_Comentario_Reacao c : arrReacao ){
			if ( Integer.parseInt(c.ID_EXCLUIDO ) == 0){
				result++;
			}
		}

		return result;
	}

	/**
	 * Each slot counts one reaction type, at index ID_REACAO minus 1. For example, active rows
	 * with ids "1", "2" and "2" give [1,2,0,0,0,0].
	 */
	public static int[] GetArrayOfReaction(ArrayList<Atividade_Indicador_Comentario_Reacao> arrReacao ) {
		int[] result = {
				0,  // 1 - like / Curti  / Azul
				0,  // 2 - Love / Amei   / Vermelha
				0,  // 3 - Haha / Haha   / Amarela
				0,  // 4 - Wow  / Ohh    / Amarela
				0,  // 5 - Sad  / Triste may hue
				0   // 6 - Argry/ Grr    /Vermelha
		};

		for  ( Atividade_Indicador_Comentario_Reacao c : arrReacao ){
			// Rows with a non-numeric ID_REACAO are skipped, but ID_EXCLUIDO is parsed first and
			// must be numeric.
			if ( Integer.parseInt(c.ID_EXCLUIDO ) == 0 && Utility.isNumeric(c.ID_REACAO)){
				result[ Integer.parseInt(c.ID_REACAO )-1] = result[ Integer.parseInt(c.ID_REACAO )-1] + 1;
			}
		}
		return result;
	}

	/**
	 * Id 1 and any unlisted value fall to the default like icon.
	 */
	public static int  GetDrawableID(int reactionID){
		switch ( reactionID ){
			case 2:  return R.drawable.icn_love;   // Love / Amei   / Vermelha
			case 3:  return R.drawable.icn_laugh;  // Haha / Haha   / Amarela
			case 4:  return R.drawable.icn_wow;    // Wow  / Ohh    / Amarela
			case 5:  return R.drawable.icn_sad;    // Sad  / Triste may hue
			case 6:  return R.drawable.icn_angry;  // Argry/ Grr    /Vermelha
			default: return R.drawable.icn_like;   // like / Curti  / Azul
		}
	}

	/**
	 * Starts from "Curti", so id 1 and any value outside 2 to 6 keep that label.
	 */
	public static String GetLabel( int reactionType ){
		String result = "Curti";
		switch (reactionType){
			case 2 : result = "Amei"; break;
			case 3 : result = "Haha"; break;
			case 4 : result = "Ohh";  break;
			case 5 : result = "Triste"; break;
			case 6 : result = "Grr"; break;
		}
		return result;
	}

}
