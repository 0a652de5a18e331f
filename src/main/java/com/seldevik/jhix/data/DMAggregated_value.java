/*
 * Holds one labeled aggregate value and builds lists of them for dashboard reports, either from
 * the local SQLite database or from a web service. GetAggregated_ValueList copies the DTParamDash
 * filter and widens its end by one month. It formats both bounds as year-month-00 strings and
 * picks one of four SQL queries by dto.TYPE. It then maps each result row's first nine columns, by
 * position, into a new instance. GetAggregated_ValueListOnline sends the unchanged filter as JSON
 * through SystemUtils.invokeJSONWSWithParam and turns the reply into instances with toList; both
 * methods return a new ArrayList.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.SystemUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every field is a String because rows are read with Cursor.getString and JSON is mapped by Gson,
 * so numeric results such as VALUE arrive as text. The field order CD_EMPRESA through HIGHLIGHT
 * matches cursor indexes 0 to 8, and every query aliases its columns in that order.
 */
public class DMAggregated_value {
	/*
	  CD_EMPRESA
	  ID
	  NM_ANO
	  NM_MES
	  TYPE
	  LABEL
	  VALUE
	  COLOR
	  HIGHLIGHT
	 */
	public String CD_EMPRESA;
	public String ID;
	public String NM_ANO;
	public String NM_MES;
	public String TYPE;
	public String LABEL;
	public String VALUE;
	public String COLOR;
	public String HIGHLIGHT;


	/**
	 * Used by the cursor loop below, which fills fields one by one; Gson also uses a no-argument
	 * constructor when one exists.
	 */
	public DMAggregated_value() {

	}


	/**
	 * Arguments follow the same order as the fields and column indexes.
	 */
	public DMAggregated_value(String cD_EMPRESA, String iD, String nM_ANO, String nM_MES, String tYPE, String lABEL, String vALUE, String cOLOR, String hIGHLIGHT
	) {
		CD_EMPRESA = cD_EMPRESA;
		ID = iD;
		NM_ANO = nM_ANO;
		NM_MES = nM_MES;
		TYPE = tYPE;
		LABEL = lABEL;
		VALUE = vALUE;
		COLOR = cOLOR;
		HIGHLIGHT = hIGHLIGHT;

	}

	// Deserialize to an array of objects.
	public static DMAggregated_value[] toList(String json) {
		// Gson matches JSON keys to field names exactly, so the service must send the uppercase
		// names. A key with no matching field is ignored, and a missing key leaves that field
		// null.
		Gson gson = new Gson();
		return gson.fromJson(json, DMAggregated_value[].class);
	}


	public static ArrayList<DMAggregated_value> GetAggregated_ValueList(Context paramContext, DTParamDash dto) {


		// Works on a copy so the month and date rewriting below changes only tmpDTM and leaves the
		// caller's dto as it was.
		DTParamDash tmpDTM = new DTParamDash(
				dto.CD_EMPRESA
				, dto.NM_ANO_INI
				, dto.NM_MES_INI
				, dto.NM_ANO_FIM
				, dto.NM_MES_FIM
				, dto.DT_INICIAL
				, dto.DT_FINAL
				, dto.TYPE
				, dto.DC_DIMEN_1
				, dto.DC_DIMEN_2
				, dto.DC_DIMEN_3
				, dto.DC_DIMEN_4
				, dto.DC_DIMEN_5
				, dto.DC_DIMEN_6


		);

		// Move the end to the following month so the whole end month is included.
		tmpDTM.NM_MES_FIM = Integer.toString(Integer.parseInt(tmpDTM.NM_MES_FIM) + 1);
		// Carries a month past December into the next year: end month "12" becomes "13", which is
		// over 12, so the year goes up by one and the month becomes "01". End month "3" just
		// becomes "4"; a non-numeric month or year makes parseInt throw NumberFormatException.
		if (Integer.parseInt(tmpDTM.NM_MES_FIM) > 12) {
			tmpDTM.NM_ANO_FIM = Integer.toString(Integer.parseInt(tmpDTM.NM_ANO_FIM) + 1);
			tmpDTM.NM_MES_FIM = "01";
		}

		// Zero-padding keeps the bounds comparable as text. Without it "Y-9-00" would sort after
		// "Y-10-00", because the character '9' is greater than '1'.
		if (tmpDTM.NM_MES_INI.length() == 1) {
			tmpDTM.NM_MES_INI = "0" + tmpDTM.NM_MES_INI;
		}
		if (tmpDTM.NM_MES_FIM.length() == 1) {
			tmpDTM.NM_MES_FIM = "0" + tmpDTM.NM_MES_FIM;
		}

		// Day "00" sorts before every real day of its month, so DT_INICIAL starts at the first day
		// of the start month. DT_FINAL, being in the month after the end month, admits every day
		// of the end month. Example: months 3 to 5 give bounds "Y-03-00" and "Y-06-00", which hold
		// any DT_INCLUSAO text from "Y-03-01" to "Y-05-31".
		tmpDTM.DT_INICIAL = tmpDTM.NM_ANO_INI + "-" + tmpDTM.NM_MES_INI + "-" + "00";
		tmpDTM.DT_FINAL = tmpDTM.NM_ANO_FIM + "-" + tmpDTM.NM_MES_FIM + "-" + "00";

		// Each branch sets sql and args together; the number and order of args must match the
		// branch's ? placeholders exactly.
		String sql = "";
		String[] args = null;
		if ("EATV_TOPNOTA_DATA".equals(dto.TYPE)) {
			// For activities with ID_STATUS 3 of the company, included within the range, LABEL is
			// DC_NOME_AUDITADA. VALUE is the sum of VL_INDICADOR over its indicator values of type
			// L, D or M. Rows are ordered by DT_EXECUCAO, newest first, and capped at 20; the
			// other columns are constants so the nine-column mapping still lines up.
			sql = " " +
					"    SELECT " +
					"                                                                                                 0 AS CD_EMPRESA" +
					"                                                                  ,0 AS ID" +
					"                                                                          ,0 AS NM_ANO" +
					"                                                                      ,0 AS NM_MES" +
					"                                                                       ,'' AS TYPE" +
					"                                                                       ,A.DC_NOME_AUDITADA AS LABEL" +
					"                                                                      ,B.VALUE AS VALUE	" +
					"                                                               ,'' AS COLOR" +
					"                                                                      ,'' AS HIGHLIGHT" +
					"                                              FROM ATIVIDADE A" +
					"                                                                      ,(" +
					"                                                                                    SELECT	  A.CD_EMPRESA" +
					"                                                                     ,A.CD_ATIVIDADE" +
					"                                                                    ,SUM(D.VL_INDICADOR) AS VALUE" +
					"                                              FROM	ATIVIDADE_INDICADOR A , ATIVIDADE_INDICADOR_ID D" +
					"                                                     WHERE		ID_TIPO			IN ('L','D','M')" +
					"                                           AND   	 A.CD_EMPRESA  			= D.CD_EMPRESA" +
					"                                             AND   	 A.CD_ATIVIDADE 		= D.CD_ATIVIDADE" +
					"                                           AND   	 A.CD_CLASSE			= D.CD_CLASSE	" +
					"                                           AND   	 A.CD_INDICADOR			= D.CD_INDICADOR" +
					"                                           GROUP BY" +
					"                                                                                  A.CD_EMPRESA" +
					"                                                                      ,A.CD_ATIVIDADE" +
					"                                                       ) B" +
					"                                                                           WHERE   A.ID_STATUS            = 3" +
					"                                               AND   	 A.CD_EMPRESA			= ?" +

					"    AND     A.CD_EMPRESA  			    = B.CD_EMPRESA" +
					"                                     AND     A.CD_ATIVIDADE			= B.CD_ATIVIDADE " +
					"                                   and	 A.DT_INCLUSAO >= " +
					"                                                     ?" +
					"    and	 A.DT_INCLUSAO <= " +
					"                                                     ?" +
					"    ORDER BY A.DT_EXECUCAO DESC" +
					"                                         LIMIT 20";
			// Company, start bound and end bound, in the order of the three placeholders.
			args = new String[]{tmpDTM.CD_EMPRESA, tmpDTM.DT_INICIAL, tmpDTM.DT_FINAL};

		} else if ("EIND_DOMINIO_DATA".equals(dto.TYPE)) {
			// Counts, for indicator DC_DIMEN_1, how often each indicator item was recorded in
			// activities with ID_STATUS 3 and indicator rows with ID_STATUS 'C' in the range. The
			// UNION adds a zero-count row for every item defined for that indicator, so the outer
			// SUM also lists items never recorded. Example: an item recorded 3 times has rows 3
			// and 0, giving VALUE 3; an unused item gets 0. Results are ordered by count, highest
			// first, then by label.
			sql = "SELECT " +
					"                                         	 0 AS CD_EMPRESA " +
					"                                            	,0 ID" +
					"                                                   	,0 AS NM_ANO " +
					"                                                	,0 AS NM_MES " +
					"                                                	,'EIND_DOMINIO_DATA' AS TYPE " +
					"                                                	,X.DC_ID_INDICADOR AS LABEL " +
					"                                                	,SUM(X.QT_DOMINIO) AS VALUE " +
					"                                                	,'' AS COLOR" +
					"                                                	,'' AS HIGHLIGHT " +
					"                                            FROM (	" +
					"                                                	 SELECT " +
					"                                                     			 D.CD_ID_INDICADOR" +
					"                                                     			,D.DC_ID_INDICADOR" +
					"                                                     			,COUNT(*)          AS QT_DOMINIO" +
					"               		FROM	ATIVIDADE A, ATIVIDADE_INDICADOR B, INDICADOR_ID C, ATIVIDADE_INDICADOR_ID D " +
					"   		WHERE	A.CD_EMPRESA			= B.CD_EMPRESA " +
					"    		AND		A.CD_ATIVIDADE			= B.CD_ATIVIDADE " +
					"    		AND		B.CD_EMPRESA			= C.CD_EMPRESA " +
					"    		AND		B.CD_ID_INDICADOR		= C.CD_ID_INDICADOR " +
					"    		AND     C.CD_ID_INDICADOR_ITEM	= D.CD_ID_INDICADOR_ITEM " +
					"    		AND		B.ID_TIPO				IN('D','L','M') " +
					"    		AND     A.ID_STATUS				= 3 " +
					"    		AND     B.ID_STATUS				= 'C' " +
					"    		AND		A.CD_EMPRESA			= ? " +
					"    		AND		B.CD_INDICADOR          = ? " +
					"    		AND		A.DT_INCLUSAO 		   >= ?" +
					"    		AND		A.DT_INCLUSAO 		   <= ?" +
					"    		AND     B.CD_EMPRESA  			= D.CD_EMPRESA " +
					"    		AND     B.CD_ATIVIDADE 			= D.CD_ATIVIDADE " +
					"    		AND     B.CD_CLASSE				= D.CD_CLASSE	" +
					"    		AND     B.CD_INDICADOR			= D.CD_INDICADOR " +
					"    		GROUP BY" +
					"               				   D.CD_ID_INDICADOR, D.DC_ID_INDICADOR" +
					" 			union " +
					"       		SELECT	C.CD_ID_INDICADOR " +
					"                   ,C.DC_ID_INDICADOR" +
					"                   ,0  AS QT_DOMINIO	" +
					"	 		FROM	ATIVIDADE_INDICADOR A, INDICADOR_ID C " +
					"   		WHERE	A.CD_EMPRESA			= C.CD_EMPRESA " +
					"    		AND		A.CD_ID_INDICADOR		= C.CD_ID_INDICADOR " +
					"    		AND		A.ID_TIPO				IN('D','L','M') " +
					"    		AND     A.CD_EMPRESA			= ? " +
					"    		AND		A.CD_INDICADOR      	= ? " +
					"    		AND		A.CD_EMPRESA  			= C.CD_EMPRESA " +
					") X	" +
					"             " +
					"           GROUP BY " +
					"          X.CD_ID_INDICADOR " +
					"          ,X.DC_ID_INDICADOR " +
					"          ORDER BY VALUE	DESC, DC_ID_INDICADOR ASC ";
			// The first four values feed the counting subquery; the last two feed the zero-row
			// subquery.
			args = new String[]{tmpDTM.CD_EMPRESA, tmpDTM.DC_DIMEN_1, tmpDTM.DT_INICIAL, tmpDTM.DT_FINAL,
					tmpDTM.CD_EMPRESA, tmpDTM.DC_DIMEN_1};

		} else if ("EIPESSOA_DOMINIO_DATA".equals(dto.TYPE)) {
			// Groups activities with ID_STATUS 3 by the whole days from DT_INCLUSAO to the later
			// of DT_EXECUCAO and DT_REJEICAO. If DT_REJEICAO is null, the CASE comparison is null
			// and COALESCE falls back to DT_EXECUCAO. TOT is the count of all such activities in
			// range, and VALUE becomes each group's share of TOT as a percentage with one decimal.
			// The cast to DOUBLE avoids integer division. Example: 5 of 20 activities taking 2
			// days give LABEL "5  tarefas em 2 dias." and VALUE 25.0.
			sql = "" +

					"    SELECT " +
					"                                                         " +
					"                                           X.CD_EMPRESA " +

					"                                                            ,X.ID " +
					"                                                                                              " +
					"                                              ,X.NM_ANO " +
					"                                                                                          " +
					"               ,X.NM_MES " +
					"                                                                                          " +
					"               ,X.TYPE " +
					"                                                                                            " +
					"              ,X.VALUE  || '  tarefas em ' || X.LABEL || ' dias.'  as LABEL " +
					"                                                             " +
					",ROUND(((CAST(X.VALUE AS DOUBLE) * 100 ) / X.TOT),1) AS VALUE" +

					"                  ,X.COLOR " +
					"                                                                                              " +
					"                 ,X.HIGHLIGHT " +
					"                                                                                             " +
					" ,X.TOT " +
					"                                                                             " +
					" " +
					"                 FROM " +
					"                                                                    " +
					"                 ( " +
					"                                                                             " +
					"  SELECT" +
					"                                                                             " +
					"    A.CD_EMPRESA AS CD_EMPRESA" +
					"                                                              " +
					"      ,0 AS ID" +
					"                                                                            " +
					"           ,0 AS NM_ANO" +
					"                                                                         " +
					"      ,0 AS NM_MES" +
					"                                                                           " +
					"        ,'' AS TYPE" +
					"                                                                        ,((CASE " +
					"                                                                        WHEN CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER) > CAST(JulianDay(A.DT_REJEICAO) AS INTEGER) " +
					"                   THEN CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER) " +
					"               ELSE COALESCE(CAST(JulianDay(A.DT_REJEICAO) AS INTEGER), CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER)) " +
					"               END ) -  CAST(JulianDay(A.DT_INCLUSAO) AS INTEGER)) AS LABEL " +
					"                                         ,COUNT(*) AS VALUE " +
					"                                                                                 ,B.TOT " +
					"                                                                                   ,'' AS COLOR " +
					"                                                                                             ,'' AS HIGHLIGHT" +

					"                                                                  FROM	ATIVIDADE A  " +
					"                                               ,( " +
					"                                            SELECT  COUNT(*) AS TOT  " +
					"                                                      FROM	ATIVIDADE B " +
					"                                                       WHERE	B.ID_STATUS				= 3 " +
					"                                                            AND     B.CD_EMPRESA			= ? " +
					"                                                 AND     B.DT_INCLUSAO			>= ? " +
					"                                                AND     B.DT_INCLUSAO			<= ? " +
					"                             ) B " +
					"                                                                          WHERE	A.ID_STATUS				= 3" +
					"                                                      AND     A.CD_EMPRESA			= ? " +
					"                                              AND     A.DT_INCLUSAO			>= ? " +
					"                                                AND     A.DT_INCLUSAO			<= ? " +
					"                                             GROUP BY" +
					"                                                                                B.TOT" +
					"                                               ,A.CD_EMPRESA" +
					"                                                                               ,(CASE" +
					"                                                                              WHEN CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER) > CAST(JulianDay(A.DT_REJEICAO) AS INTEGER) " +
					"               THEN CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER) " +
					"               ELSE COALESCE(CAST(JulianDay(A.DT_REJEICAO) AS INTEGER), CAST(JulianDay(A.DT_EXECUCAO) AS INTEGER)) " +
					"               END ) -  CAST(JulianDay(A.DT_INCLUSAO) AS INTEGER)" +
					"               )X     " +
					"            ";
			// The first three values bind the TOT subquery and the last three bind the outer
			// WHERE; both must cover the same company and range so the percentages add up to 100.
			args = new String[]{tmpDTM.CD_EMPRESA, tmpDTM.DT_INICIAL, tmpDTM.DT_FINAL,
					tmpDTM.CD_EMPRESA, tmpDTM.DT_INICIAL, tmpDTM.DT_FINAL};
		} else if ("EATV_PRENCHIDOSVPENDENTES_DATA".equals(dto.TYPE)) {

			// For mandatory indicators of activities with ID_STATUS 3 in range, grouped by class,
			// TOT counts all of them and COLETADO counts those whose status is not 'P'. VALUE uses
			// integer division, so it truncates: TOT 8 and COLETADO 5 give LABEL "class.( 3
			// Pendentes)" and VALUE 62, not 62.5.
			sql = " " +
					"            SELECT " +
					"                                         	0 AS CD_EMPRESA " +
					"                                           ,0 AS ID " +
					"                                           	,0 AS NM_ANO " +
					"                                       	,0 AS NM_MES " +
					"                                           ,'' AS TYPE " +
					"                                         	,A.DC_CLASSE || '.( ' || (TOT - COLETADO) || ' Pendentes)'      AS LABEL " +
					"               ,((COLETADO * 100) / TOT) AS VALUE " +
					"                                          ,'' AS COLOR " +
					"                                         ,'' AS HIGHLIGHT " +
					"              FROM " +
					"                                               ( " +
					"                                              SELECT	B.DC_CLASSE AS DC_CLASSE " +
					"                      ,SUM(1) AS TOT " +
					"                                        ,SUM(CASE WHEN B.ID_STATUS = 'P' AND B.ID_OBRIGATORIO = 'S' THEN 0 ELSE 1 END) AS COLETADO " +
					"                        FROM	ATIVIDADE A, ATIVIDADE_INDICADOR B " +
					"               WHERE	A.CD_EMPRESA			= B.CD_EMPRESA " +
					"          AND		A.CD_ATIVIDADE			= B.CD_ATIVIDADE" +
					"    AND		A.ID_STATUS				= 3 " +
					"                                            AND     A.CD_EMPRESA			= ? " +
					"                   AND     A.DT_INCLUSAO			>= ? " +
					"                   AND     A.DT_INCLUSAO			<= ? " +
					"               AND B.ID_OBRIGATORIO = 'S'" +
					"                                          GROUP BY " +
					"              B.DC_CLASSE " +
					"                                       ) A " +
					"                           ";
			// Company, start bound and end bound for the three placeholders of the inner query.
			args = new String[]{tmpDTM.CD_EMPRESA, tmpDTM.DT_INICIAL, tmpDTM.DT_FINAL};
		}


		ArrayList<DMAggregated_value> DMAggregated_valueList = new ArrayList<DMAggregated_value>();

		DBController db = new DBController(paramContext);
		SQLiteDatabase database = db.getWritableDatabase();

		// rawQuery binds each args entry as a string to the ? placeholders in order.
		android.database.Cursor cursor = database.rawQuery(sql, args);
		if (cursor.moveToFirst()) {
			do {
				DMAggregated_value tmpDM = new DMAggregated_value();
				// Columns are read by position, so a query that reorders or inserts columns shifts
				// every field. The day-count query's extra tenth column, TOT, is never read.
				tmpDM.CD_EMPRESA = cursor.getString(0);
				tmpDM.ID = cursor.getString(1);
				tmpDM.NM_ANO = cursor.getString(2);
				tmpDM.NM_MES = cursor.getString(3);
				tmpDM.TYPE = cursor.getString(4);
				tmpDM.LABEL = cursor.getString(5);
				tmpDM.VALUE = cursor.getString(6);
				tmpDM.COLOR = cursor.getString(7);
				tmpDM.HIGHLIGHT = cursor.getString(8);

				DMAggregated_valueList.add(tmpDM);


			} while (cursor.moveToNext());
		}
		// Resources are released in order: the cursor, then the database, then the controller.
		cursor.close();
		database.close();
		db.close();

		return DMAggregated_valueList;
	}

	public static ArrayList<DMAggregated_value> GetAggregated_ValueListOnline(Context paramContext, DTParamDash dto) {
		// The filter is sent as given, without the end-month widening or date formatting that the
		// local query applies.
		String resultWebService = SystemUtils.invokeJSONWSWithParam("", DTParamDash.toJSonString(dto), "getAggregated_Value");
		DMAggregated_value tmpDMAggregated_value = new DMAggregated_value();
		DMAggregated_value[] tmpDMAggregated_value_list = tmpDMAggregated_value.toList(resultWebService);
		// Copies into a new ArrayList because Arrays.asList returns a fixed-size view that would
		// reject add or remove.
		return new ArrayList<DMAggregated_value>(Arrays.asList(tmpDMAggregated_value_list));
	}

}
