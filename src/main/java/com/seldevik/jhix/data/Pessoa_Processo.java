package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pessoa (auditor, auditado, participante) com o seu perfil, como vem do servidor e como fica
 * gravada na tabela local PESSOA_PROCESSO.
 */
public class Pessoa_Processo {

	/**
	 * Every field starts as "" (CD_EMPRESA as "0"), so callers can call equals or toLowerCase on an
	 * empty person. Gson keeps these defaults for keys missing from the JSON.
	 */
	public String CD_EMPRESA            ="0";
	public String CD_PESSOA             ="";
	public String DC_NOME               ="";
	public String DC_SOBRENOME          ="";
	public String DC_NOME_COMPLETO      ="";
	public String DC_EMAIL              ="";
	public String DC_SENHA              ="";
	public String ID_TIPO_FISCAL_PESSOA ="";
	public String DC_CPF_CNPJ           ="";
	public String DC_OBSERVACAO         ="";
	public String CD_PESSOA_ATUALIZACAO ="";
	public String DT_ULTIMA_ATUALIZACAO ="";
	public String DC_ENDERECO           ="";
	public String DC_NUMERO             ="";
	public String DC_BAIRRO             ="";
	public String DC_COMPLEMENTO        ="";
	public String DC_CIDADE             ="";
	public String DC_CEP                ="";
	public String DC_UF                 ="";
	public String DC_DDD_TELEFONE       ="";
	public String DC_TELEFONE           ="";
	public String DC_RG                 ="";
	public String ID_ISENTO_ICMS        ="";
	public String DC_INSC_ESTADUAL      ="";
	public String DC_INSC_MUNICIPAL     ="";
	public String DC_INSC_SUFRAMA       ="";
	public String DC_DOMINIO_EMPRESA    ="";
	public String DC_CAMINHO_IMG_SERVER ="";
	public String DC_URL_APP_WEB        ="";
	public String DC_ARQUIVO_LOGOMARCA  ="";
	public String DC_BANCO              ="";
	public String DC_AGENCIA            ="";
	public String DC_CONTA_CORRENTE     ="";
	public String CD_PERFIL             ="";
	public String DC_PERFIL             ="";
	public String DT_INICIAL            ="";
	public String DT_FINAL              ="";
	public String ID_STATUS             ="";
	public String DC_ID_STATUS          ="";
	public String DC_TELEFONE_FORMATADO ="";
	public String DC_LATITUDE           ="";
	public String DC_LONGITUDE          ="";

	public Pessoa_Processo() {
	}

	static public String toJSonString(Pessoa_Processo pessoa) {
		return new Gson().toJson(pessoa);
	}

	static public Pessoa_Processo fromJson(String jSon) {
		return new Gson().fromJson(jSon, Pessoa_Processo.class);
	}

	// Métodos de acesso à base local

	/**
	 * Reads columns by position, so the field order above must follow the PESSOA_PROCESSO table.
	 */
	private static Pessoa_Processo getFromCursor(Cursor cur) {
		Pessoa_Processo reg = new Pessoa_Processo();
		int r = 0;
		reg.CD_EMPRESA            = cur.getString(r++);
		reg.CD_PESSOA             = cur.getString(r++);
		reg.DC_NOME               = cur.getString(r++);
		reg.DC_SOBRENOME          = cur.getString(r++);
		reg.DC_NOME_COMPLETO      = cur.getString(r++);
		reg.DC_EMAIL              = cur.getString(r++);
		reg.DC_SENHA              = cur.getString(r++);
		reg.ID_TIPO_FISCAL_PESSOA = cur.getString(r++);
		reg.DC_CPF_CNPJ           = cur.getString(r++);
		reg.DC_OBSERVACAO         = cur.getString(r++);
		reg.CD_PESSOA_ATUALIZACAO = cur.getString(r++);
		reg.DT_ULTIMA_ATUALIZACAO = cur.getString(r++);
		reg.DC_ENDERECO           = cur.getString(r++);
		reg.DC_NUMERO             = cur.getString(r++);
		reg.DC_BAIRRO             = cur.getString(r++);
		reg.DC_COMPLEMENTO        = cur.getString(r++);
		reg.DC_CIDADE             = cur.getString(r++);
		reg.DC_CEP                = cur.getString(r++);
		reg.DC_UF                 = cur.getString(r++);
		reg.DC_DDD_TELEFONE       = cur.getString(r++);
		reg.DC_TELEFONE           = cur.getString(r++);
		reg.DC_RG                 = cur.getString(r++);
		reg.ID_ISENTO_ICMS        = cur.getString(r++);
		reg.DC_INSC_ESTADUAL      = cur.getString(r++);
		reg.DC_INSC_MUNICIPAL     = cur.getString(r++);
		reg.DC_INSC_SUFRAMA       = cur.getString(r++);
		reg.DC_DOMINIO_EMPRESA    = cur.getString(r++);
		reg.DC_CAMINHO_IMG_SERVER = cur.getString(r++);
		reg.DC_URL_APP_WEB        = cur.getString(r++);
		reg.DC_ARQUIVO_LOGOMARCA  = cur.getString(r++);
		reg.DC_BANCO              = cur.getString(r++);
		reg.DC_AGENCIA            = cur.getString(r++);
		reg.DC_CONTA_CORRENTE     = cur.getString(r++);
		reg.CD_PERFIL             = cur.getString(r++);
		reg.DC_PERFIL             = cur.getString(r++);
		reg.DT_INICIAL            = cur.getString(r++);
		reg.DT_FINAL              = cur.getString(r++);
		reg.ID_STATUS             = cur.getString(r++);
		reg.DC_ID_STATUS          = cur.getString(r++);
		reg.DC_TELEFONE_FORMATADO = cur.getString(r++);
		reg.DC_LATITUDE           = cur.getString(r++);
		reg.DC_LONGITUDE          = cur.getString(r++);
		return reg;
	}

	/**
	 * Never null: when the person is not in the local table, or the read fails, an empty person is
	 * returned.
	 */
	static public Pessoa_Processo getPessoa_Perfil(Context context, String CD_EMPRESA, String CD_PESSOA) {
		Pessoa_Processo reg = new Pessoa_Processo();
		try {
			DBController crud = new DBController(context);
			String sql = " SELECT * FROM PESSOA_PROCESSO WHERE CD_EMPRESA = ? AND CD_PESSOA = ? ";
			SQLiteDatabase db = crud.getWritableDatabase();
			Cursor cur = db.rawQuery(sql, new String[]{CD_EMPRESA, CD_PESSOA});
			if (cur.moveToFirst()) {
				reg = getFromCursor(cur);
			}
			cur.close();
			db.close();
			crud.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reg;
	}

	/**
	 * Local people whose CD_PERFIL is one of the comma-separated profiles, e.g. "2,3,7", in the
	 * order they were stored.
	 */
	static public ArrayList<Pessoa_Processo> getPessoa_Perfil_list(Context context, String perfis) {
		ArrayList<Pessoa_Processo> list = new ArrayList<Pessoa_Processo>();
		String[] args = perfis.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			args[i] = args[i].trim();
			marks.append(i == 0 ? "?" : ",?");
		}
		DBController crud = new DBController(context);
		String sql = " SELECT * FROM PESSOA_PROCESSO WHERE CD_PERFIL IN (" + marks + ") ";
		SQLiteDatabase db = crud.getWritableDatabase();
		Cursor cur = db.rawQuery(sql, args);
		if (cur.moveToFirst()) {
			do {
				list.add(getFromCursor(cur));
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();
		crud.close();
		return list;
	}

	// Métodos de acesso ao servidor

	/**
	 * Sends the filter as param1 and the type ("TYPE_AUDITOR", "TYPE_AUDITADO" or "TYPE_ANY") as
	 * param2. An empty reply or any other text that is not a list of people throws, so callers
	 * keep their local list.
	 */
	static public ArrayList<Pessoa_Processo> GetClienteListFromServer(Context context, PessoasParam param, String type) throws AppException {
		ArrayList<Pessoa_Processo> result = new ArrayList<Pessoa_Processo>();
		String retorno = SystemUtils.invokeJSONWSWithArrayParam("getAUX02",
				new Param_Arg("param1", PessoasParam.toJSonString(param)),
				new Param_Arg("param2", type));

		if (retorno.length() <= 0)
			throw new AppException(-100, "Erro de acesso a rede. O Servidor não responde.");

		result.addAll(Arrays.asList(new Gson().fromJson(retorno, Pessoa_Processo[].class)));
		return result;
	}

	/**
	 * Checks the new person on the server, which e-mails an access code. Never throws: the reply is
	 * [0] StatusCode JSON and [1] the numeric code; on any failure [0] carries the error.
	 */
	static public Param_Arg[] ValidacaoCompletaCreatePessoa(Pessoa_Processo pessoa, String perfis) {
		String retorno = "";
		try {
			retorno = SystemUtils.invokeJSONWSWithArrayParam("getAUX04",
					new Param_Arg("param1", toJSonString(pessoa)),
					new Param_Arg("param2", perfis));
		} catch (Exception e) {
			retorno = e.getMessage();
		}
		return getParamArgs(retorno, "");
	}

	/**
	 * Creates the company and its first user on the server. Never throws: the reply is [0]
	 * StatusCode JSON and [1] the person JSON with the new CD_EMPRESA, CD_PESSOA, DC_EMAIL and
	 * DC_SENHA; on any failure [0] carries the error and [1] the person sent. The int goes as its
	 * decimal text and the boolean as "true"/"false".
	 */
	static public Param_Arg[] CreateEmpresaMain(Pessoa_Processo pessoa, int param2, boolean param3) {
		String retorno = "";
		String jSonPessoa = "";
		try {
			jSonPessoa = toJSonString(pessoa);
			retorno = SystemUtils.invokeJSONWSWithArrayParam("getAUX05",
					new Param_Arg("param1", jSonPessoa),
					new Param_Arg("param2", Integer.toString(param2)),
					new Param_Arg("param3", Boolean.toString(param3)));
		} catch (Exception e) {
			retorno = e.getMessage();
		}
		return getParamArgs(retorno, jSonPessoa);
	}

	/**
	 * A reply that is not a Param_Arg list is read as a StatusCode, and otherwise kept as the
	 * error message.
	 */
	private static Param_Arg[] getParamArgs(String retorno, String param1) {
		try {
			Param_Arg[] args = Param_Arg.toList(retorno);
			if (args != null) return args;
		} catch (Exception ignored) {
		}
		StatusCode statusCode = null;
		try {
			statusCode = StatusCode.fromJson(retorno);
		} catch (Exception ignored) {
		}
		if (statusCode == null) {
			if (retorno == null || retorno.length() <= 0) retorno = "Erro de acesso a rede. O Servidor não responde.";
			statusCode = new StatusCode(-1, retorno);
		}
		return new Param_Arg[]{
				new Param_Arg("param0", new Gson().toJson(statusCode)),
				new Param_Arg("param1", param1)};
	}

}
