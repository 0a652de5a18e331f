/*
 * A name and value pair carried as JSON: toJSonString writes one pair with org.json, and toList
 * reads a JSON array of pairs back through Gson, which matches the keys PARAM_NAME and PARAM_VALUE
 * to the fields by name.
 */
package com.seldevik.jhix.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Param_Arg {

	public String PARAM_NAME;
	public String PARAM_VALUE;

	public Param_Arg() {
		PARAM_NAME = "";
		PARAM_VALUE = "";
	}

	public Param_Arg(String name, String value) {

		PARAM_NAME = name;
		PARAM_VALUE = value;
	}

	public static String toJSonString(Param_Arg obj) {

		JSONObject jResult;

		try {
			jResult = new JSONObject();

			jResult.put("PARAM_NAME", obj.PARAM_NAME);
			jResult.put("PARAM_VALUE", obj.PARAM_VALUE);

			return jResult.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Param_Arg[] toList(String jSon) {
		Gson gson = new Gson();
		Param_Arg[] program = gson.fromJson(jSon, Param_Arg[].class);

		return program;
	}

}
