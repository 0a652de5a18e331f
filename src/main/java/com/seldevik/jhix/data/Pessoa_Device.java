/*
 * Describes the running Android device for one company and person and reports it to the server.
 * The constructor fills the fields from android.os.Build, toJSonString turns them into a JSON
 * object, and SendPessoa_DeviceToServer posts that object together with the locally stored app
 * user and reads the reply as a StatusCode.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.os.Build;

import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Pessoa_Device {

	public String CD_EMPRESA = "0";
	public String CD_PESSOA = "0";
	public String DEVICE_TYPE = "";
	public String DEVICE_MODEL = "";
	public String DEVICE_OS_VERSION = "";
	public String DEVICE_TOKEN = "";
	public String APP_VERSION = "";

	public Pessoa_Device(String emp, String user) {
		
		String manufactor = Build.MANUFACTURER;
		String model = Build.MODEL;
		String osRelease = Build.VERSION.RELEASE;
		int osVersion = Build.VERSION.SDK_INT;

		this.CD_EMPRESA = emp;
		this.CD_PESSOA = user;
		this.DEVICE_TYPE = "ANDROID";
		// Manufacturer and model are joined by one space; DEVICE_TOKEN is left empty.
		this.DEVICE_MODEL = manufactor + " " + model;
		// SDK level comes first, then the release string: SDK_INT 30 with RELEASE "11" gives
		// "30.11".
		this.DEVICE_OS_VERSION = osVersion + "." + osRelease;
		this.DEVICE_TOKEN = "";
		this.APP_VERSION = "2.8.3.8-R";
	}

	public static String toJSonString(Pessoa_Device obj) {

		JSONObject jResult;

		try {
			jResult = new JSONObject();

			jResult.put("CD_EMPRESA", obj.CD_EMPRESA);
			jResult.put("CD_PESSOA", obj.CD_PESSOA);

			jResult.put("DEVICE_TYPE", obj.DEVICE_TYPE);
			jResult.put("DEVICE_MODEL", obj.DEVICE_MODEL);
			jResult.put("DEVICE_OS_VERSION", obj.DEVICE_OS_VERSION);
			jResult.put("DEVICE_TOKEN", obj.DEVICE_TOKEN);
			jResult.put("APP_VERSION", obj.APP_VERSION);
			
			return jResult.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static StatusCode SendPessoa_DeviceToServer(Context ctx,
			Pessoa_Device p) {

		String resultStr;
		StatusCode st = new StatusCode();

		try {

			// Any exception from the call or from StatusCode.fromJson ends as CODE -1 with its
			// message, so the caller always gets a StatusCode back.
			resultStr = SystemUtils.invokeJSONWSWithParam(
					Usuario.toJSonString(Usuario.GetUsuarioAppDB(ctx)),
					toJSonString(p), "getAUX37");

			st = StatusCode.fromJson(resultStr);

		} catch (Exception e) {
			st.CODE = -1;
			st.MESSAGE = e.getMessage();
		}

		return st;
	}

}
