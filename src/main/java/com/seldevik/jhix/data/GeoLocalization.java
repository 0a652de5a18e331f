/*
 * Carries an address and its coordinates as strings and sends it, with the stored user, to the
 * getAUX14 web service, which returns a completed address. Serialization uses org.json with keys
 * named after the fields; parsing uses Gson into an array. Every failure in GetCompletedAddress
 * surfaces as an AppException.
 */
package com.seldevik.jhix.data;

import android.content.Context;

import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocalization {

	public String LOGRADOURO;
	public String BAIRRO;
	public String CIDADE;
	public String UF;
	public String CEP;
	public String DC_LATITUDE;
	public String DC_LONGITUDE;
	public String NUMERO;
	public String COMPLEMENTO;
	
	/**
	 * Every field starts as "" rather than null, so toJSonString sends an empty value for anything
	 * unset instead of leaving out the key.
	 */
	public GeoLocalization()
	{
		LOGRADOURO = "";
		BAIRRO = "";
		CIDADE = "";
		UF = "";
		CEP = "";
		DC_LATITUDE = "";
		DC_LONGITUDE = "";
		NUMERO = "";
		COMPLEMENTO = "";
	}
	
	public GeoLocalization(String LOGRADOURO, String BAIRRO, String CIDADE, String UF, String CEP, String DC_LATITUDE, String DC_LONGITUDE, String NUMERO, String COMPLEMENTO)
	{
		this.LOGRADOURO = LOGRADOURO;
		this.BAIRRO = BAIRRO;
		this.CIDADE = CIDADE;
		this.UF = UF;
		this.CEP = CEP;
		this.DC_LATITUDE = DC_LATITUDE;
		this.DC_LONGITUDE = DC_LONGITUDE;
		this.NUMERO = NUMERO;
		this.COMPLEMENTO = COMPLEMENTO;
	}
	
	
	
	public static String toJSonString(GeoLocalization pGeoLocalization) {
		JSONObject jsonObj;
		String retorno = null;
		try {

			jsonObj = new JSONObject();
			jsonObj.put("LOGRADOURO", pGeoLocalization.LOGRADOURO);
			jsonObj.put("BAIRRO", pGeoLocalization.BAIRRO);
			jsonObj.put("CIDADE", pGeoLocalization.CIDADE);
			jsonObj.put("UF", pGeoLocalization.UF);
			jsonObj.put("CEP", pGeoLocalization.CEP);
			jsonObj.put("DC_LATITUDE", pGeoLocalization.DC_LATITUDE);
			jsonObj.put("DC_LONGITUDE", pGeoLocalization.DC_LONGITUDE);
			jsonObj.put("NUMERO", pGeoLocalization.NUMERO);
			jsonObj.put("COMPLEMENTO", pGeoLocalization.COMPLEMENTO);

			retorno = jsonObj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retorno;
	}
	
	/**
	 * Expects a JSON array and returns its first element. An empty array throws
	 * ArrayIndexOutOfBoundsException; null input makes Gson return null, and the indexing then
	 * throws NullPointerException.
	 */
	public static GeoLocalization toGeoLocalization(String jsonGeoLocalization){

		
		Gson gson = new Gson();
		GeoLocalization[] result = gson.fromJson(jsonGeoLocalization, GeoLocalization[].class);
		
			return result[0];		
	}
	
	public static GeoLocalization GetCompletedAddress(Context context, GeoLocalization pGeoLocalization) throws AppException
	{
			try {
			Usuario pUsuario = Usuario.GetUsuarioAppDB(context);
			
			String jsonUsusuario = Usuario.toJSonString(pUsuario);
			String jsonGeoLocalization = GeoLocalization.toJSonString(pGeoLocalization);
			
			String jsonRetorno = SystemUtils.invokeJSONWSWithParam(jsonUsusuario, jsonGeoLocalization, "getAUX14");
			
			
			try {
				
				GeoLocalization ap = null;

				// The reply is a single object, so wrapping it in brackets turns it into a
				// one-element array that toGeoLocalization can read.
				ap = GeoLocalization.toGeoLocalization("[" + jsonRetorno + "]");

				return ap;

			} catch (Exception e) {

				// A reply that isn't an address is read as a StatusCode and raised with its CODE
				// and MESSAGE. If that also fails, the raw reply becomes the message, with code
				// -100.
				try {
					StatusCode sc = StatusCode.fromJson(jsonRetorno);
					throw new AppException(sc.CODE, sc.MESSAGE);	
				}
				catch(AppException e3){
					throw e3;
				}
				catch(Exception e2){
					throw new AppException(-100, jsonRetorno);	
				}
				
				
			}
			
			
		} catch (AppException e) {
			// AppExceptions pass through unchanged; any other error, such as one from the service
			// call, becomes code -100 carrying its message.
			throw e;
		} catch (Exception e) {

			throw new AppException(-100, e.getMessage());
			
		}
			
	}	
	
	
}
