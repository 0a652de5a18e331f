/*
 * Filter object for a person search, sent as a JSON object whose keys equal the field names.
 * toJSonString writes it with org.json, and toPessoasParam reads it back with Gson from a JSON
 * array, keeping only the first element.
 */
package com.seldevik.jhix.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PessoasParam {

	public String CD_EMPRESA;
	public String CD_PESSOA_INICIAL;
	public String CD_PESSOA_FINAL;
	public String DC_NOME;
	public String DC_EMAIL;
	public String DC_CPF_CNPJ;
	public String DC_TELEFONE;
	public String ID_STATUS;
	public String DT_30_DIAS;
	public String DT_INICIAL;
	public String DT_FINAL;
	public String ARRAY_PERFIL;
 
	/**
	 * Every filter gets a non-null default, so toJSonString writes all twelve keys; the person
	 * code range spans "0" to "999999999" and the text filters start empty.
	 */
	public PessoasParam() {
        
		CD_EMPRESA = "0";
		CD_PESSOA_INICIAL = "0";
		CD_PESSOA_FINAL = "999999999";
		DC_NOME = "";
		DC_EMAIL = "";
		DC_CPF_CNPJ = "";
		DC_TELEFONE = "";
		ID_STATUS = "A";
		DT_30_DIAS = "2001-01-01";
		DT_INICIAL = "2001-01-01";
		DT_FINAL = "2020-12-31";
		ARRAY_PERFIL = "5";
	}

	/**
	 * Fields are assigned by position and all twelve must be given; a null argument makes org.json
	 * drop that key from toJSonString's output.
	 */
	public PessoasParam(String CD_EMPRESA, String CD_PESSOA_INICIAL,
			String CD_PESSOA_FINAL, String DC_NOME, String DC_EMAIL,
			String DC_CPF_CNPJ, String DC_TELEFONE, String ID_STATUS,
			String DT_30_DIAS, String DT_INICIAL, String DT_FINAL,
			String ARRAY_PERFIL) {
		super();
		this.CD_EMPRESA = CD_EMPRESA;
		this.CD_PESSOA_INICIAL = CD_PESSOA_INICIAL;
		this.CD_PESSOA_FINAL = CD_PESSOA_FINAL;
		this.DC_NOME = DC_NOME;
		this.DC_EMAIL = DC_EMAIL;
		this.DC_CPF_CNPJ = DC_CPF_CNPJ;
		this.DC_TELEFONE = DC_TELEFONE;
		this.ID_STATUS = ID_STATUS;
		this.DT_30_DIAS = DT_30_DIAS;
		this.DT_INICIAL = DT_INICIAL;
		this.DT_FINAL = DT_FINAL;
		this.ARRAY_PERFIL = ARRAY_PERFIL;
	}

	public static String toJSonString(PessoasParam obj) {

		JSONObject jResult;

		try {
			jResult = new JSONObject();

			jResult.put("CD_EMPRESA", obj.CD_EMPRESA);
			jResult.put("CD_PESSOA_INICIAL", obj.CD_PESSOA_INICIAL);
			jResult.put("CD_PESSOA_FINAL", obj.CD_PESSOA_FINAL);
			jResult.put("DC_NOME", obj.DC_NOME);
			jResult.put("DC_EMAIL", obj.DC_EMAIL);
			jResult.put("DC_CPF_CNPJ", obj.DC_CPF_CNPJ);
			jResult.put("DC_TELEFONE", obj.DC_TELEFONE);
			jResult.put("ID_STATUS", obj.ID_STATUS);
			jResult.put("DT_30_DIAS", obj.DT_30_DIAS);
			jResult.put("DT_INICIAL", obj.DT_INICIAL);
			jResult.put("DT_FINAL", obj.DT_FINAL);
			jResult.put("ARRAY_PERFIL", obj.ARRAY_PERFIL);

			return jResult.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Expects an array: an empty one makes program[0] throw ArrayIndexOutOfBoundsException, and
	 * for null or empty input Gson returns null, so the indexing throws NullPointerException.
	 */
	public static PessoasParam toPessoasParam(String jSon) {

		Gson gson = new Gson();

		PessoasParam[] program = gson.fromJson(jSon, PessoasParam[].class);

		return program[0];
	}

}
