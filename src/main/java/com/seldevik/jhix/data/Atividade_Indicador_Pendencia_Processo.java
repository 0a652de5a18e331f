/*
 * Fetches records of this type for the user stored in the app's local database from a remote web
 * service and turns the JSON reply into a list of plain records. GetListFromServer builds the
 * request, sends it and hands the reply text to toArrayList. Any failure on the way reaches the
 * caller as an AppException with code -100.
 */
package com.seldevik.jhix.data;

import android.content.Context;

import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Atividade_Indicador_Pendencia_Processo {
	public String CD_EMPRESA = "";
	public String CD_ATIVIDADE = "";
	public String CD_CLASSE = "";
	public String DC_CLASSE = "";
	public String CD_INDICADOR = "";
	public String DC_INDICADOR = "";
	public String DC_PENDENCIA = "";
	public String CD_PESSOA_ACIONADA = "";
	public String DC_NOME_PESSOA_AUDITOR = "";
	public String DC_OBSERVACAO = "";
	public String DC_ACAO = "";
	public String ID_STATUS = "";
	public String DC_STATUS = "";
	/**
	 * The date fields start at whatever DateUtil.DateTimeInicialNull() returns, not at an empty
	 * string. Gson builds each record through the implicit no-argument constructor, so a record
	 * whose JSON lacks a date keeps this value.
	 */
	public String DT_INCLUSAO = DateUtil.DateTimeInicialNull();
	public String DT_CONCLUSAO = DateUtil.DateTimeInicialNull();
	public String DT_ATUALIZACAO = DateUtil.DateTimeInicialNull();
	public String ID_CHECKED = "0";
	

	 public static ArrayList<Atividade_Indicador_Pendencia_Processo> toArrayList(String json ){   
		 ArrayList<Atividade_Indicador_Pendencia_Processo> data = new ArrayList<Atividade_Indicador_Pendencia_Processo>();
		 Gson gson = new Gson();
		 // The anonymous TypeToken subclass keeps the element type that ArrayList.class would
		 // lose. Without it, Gson would fill the list with generic maps instead of these records.
		 Type collectionType = new TypeToken<ArrayList<Atividade_Indicador_Pendencia_Processo>>(){}.getType();
	     data = (ArrayList<Atividade_Indicador_Pendencia_Processo>) gson.fromJson( json , collectionType);
	     return data;
	 }
	 
	 /**
	  * MES and ANO travel in the two DC_DIMEN fields. The initial year and month fields and the
	  * date range are fixed values, so only those two arguments and the user's company and code
	  * vary between calls.
	  */
	 public static ArrayList<Atividade_Indicador_Pendencia_Processo> GetListFromServer(Context context, String MES, String ANO) throws AppException{
			Usuario USU = Usuario.GetUsuarioAppDB(context);
			DTParamAudit param = new DTParamAudit();
			param.CD_EMPRESA = USU.CD_EMPRESA;
			param.CD_PESSOA = USU.COD_USUARIO;
			param.NM_ANO_INI = "2000";
			param.NM_MES_INI = "2040";
			param.TYPE = "TYPE_PDA_ALL_PENDENCIA";
			param.DT_INICIAL = "2000-01-01";
			param.DT_FINAL = "2040-12-31";
			param.DC_DIMEN_1 = MES;
			param.DC_DIMEN_2 = ANO;

			try {
				// The whole parameter object is serialized to one JSON string and sent as the
				// single argument "param1" of the "getAUX44V2" call.
				String json = SystemUtils.invokeJSONWSWithArrayParam("getAUX44V2", new Param_Arg("param1",DTParamAudit.toJSonString(param) ));
				// A null reply fails here with a NullPointerException. That exception, and the
				// AppException thrown for an empty reply, are both caught below and rethrown as a
				// new AppException with code -100.
				if (json.length() <= 0) {
					throw new AppException(-100, "Erro de acesso a rede. O Servidor n\u00e3o responde.");
				}
				return toArrayList(json);
			} catch (Exception e) {
				// every failure is reported as a network error code
				throw new AppException(-100, e.getMessage());
			}
		}	


}
