/*
 * Holds one app user as string fields and moves it between JSON, the local database and UI
 * helpers. toJSonString writes the fields with org.json under the same key names that toUsuario
 * reads back with Gson. Updates go through DBController, and readers treat "0" in COD_USUARIO or
 * CD_EMPRESA as meaning no user. isLocked builds on GetUsuarioAppDB, and GetImageHeader picks a
 * custom header image or a bundled one.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.seldevik.jhix.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Usuario {
	
	/**
	 * Every field defaults to "0", and the checks in GetUsuarioAppDB and isLocked rely on that
	 * sentinel.
	 */
	public String  CD_EMPRESA			="0";
	public String  COD_USUARIO			="0";
	public String  NOME_USUARIO			="0";
	public String  SENHA_USUARIO		="0";
	public String  EMAIL				="0";
	public String  NIVEL_ACESSO			="0";
	public String  STATUS_ATIVO			="0";
	public String  NIVEL_1				="0";
	public String  NIVEL_2				="0";
	public String  NIVEL_3				="0";
	public String  SOBRENOME_USUARIO	="0";

	/**
	 * Looked up by file name in the app's external Pictures directory by GetImageHeader.
	 */
	public static String FILE_IMAGEM_EMPRESA="header.png";

	/**
	 * Keys equal the field names, so toUsuario can parse the output. Returns null if a
	 * JSONException is raised.
	 */
	public static String toJSonString(Usuario usuario)
	{
		String jsonString= null;
		  
		  try {
              JSONObject jsonOut = new JSONObject();

              jsonOut.put("CD_EMPRESA", usuario.CD_EMPRESA );
              jsonOut.put("COD_USUARIO", usuario.COD_USUARIO );
              jsonOut.put("NOME_USUARIO", usuario.NOME_USUARIO);
              jsonOut.put("SENHA_USUARIO", usuario.SENHA_USUARIO);
              jsonOut.put("EMAIL", usuario.EMAIL);
              jsonOut.put("NIVEL_ACESSO", usuario.NIVEL_ACESSO);
              jsonOut.put("STATUS_ATIVO", usuario.STATUS_ATIVO );
              jsonOut.put("NIVEL_1", usuario.NIVEL_1 );
              jsonOut.put("NIVEL_2", usuario.NIVEL_2 );
              jsonOut.put("NIVEL_3", usuario.NIVEL_3);
              jsonOut.put("SOBRENOME_USUARIO", usuario.SOBRENOME_USUARIO );

              

              jsonString = jsonOut.toString();
          } catch (JSONException e) {
              e.printStackTrace();
          }



		return jsonString;
	}
	
	/**
	 * Replaces the stored user with clearUsuario and newUsuario. The Setting is built only for its
	 * constructor's side effect: it reloads settings and writes defaults when the table is empty.
	 */
	public void updateUsuario(Context context,Usuario usuario)
	{
		DBController dbC = new DBController(context);
		dbC.clearUsuario();
		dbC.newUsuario(usuario);
		dbC.close();
		Setting setting=new Setting(context);
	}

	/**
	 * Uses clearUsuarioOnly and skips the Setting reload that updateUsuario performs.
	 */
	public void updateUsuarioAppDB(Context context,Usuario usuario)
	{
		DBController dbC = new DBController(context);
		dbC.clearUsuarioOnly();
		dbC.newUsuario(usuario);
		dbC.close();
	}

	
	
	/**
	 * When either id is "0", EMAIL and SENHA_USUARIO are blanked before the user is returned.
	 */
	public static Usuario GetUsuarioAppDB(Context context)
	{
		DBController dbC = new DBController(context);
		Usuario usuario=dbC.getUserDatabase();

		if (usuario.COD_USUARIO.equals("0"))
		{
			usuario.EMAIL="";
			usuario.SENHA_USUARIO="";
		}

		if (usuario.CD_EMPRESA.equals("0"))
		{
			usuario.EMAIL="";
			usuario.SENHA_USUARIO="";
		}

		dbC.close();
		
		return usuario;
		
	}
	
	/**
	 * Starts as locked and returns unlocked only when COD_USUARIO is non-empty and not "0",
	 * CD_EMPRESA is not "0", and STATUS_ATIVO is exactly "A". For example, "I" leaves it locked,
	 * and any exception also gives locked.
	 */
	public static boolean isLocked(Context context)
	{
		boolean res=true;
		try	{
		Usuario usuario=Usuario.GetUsuarioAppDB(context);
		if 	(TextUtils.isEmpty(usuario.COD_USUARIO)) return res;
		if (usuario.COD_USUARIO.equals("0")) return res;
		if (usuario.CD_EMPRESA.equals("0")) return res;
		res= (usuario.STATUS_ATIVO.equals("A")?false:true);}catch(Exception e){res=true;}
		return res;
	}


    /**
     * Wraps one JSON object in brackets so Gson parses a one-element array. For example,
     * {"COD_USUARIO":"7"} becomes [{...}] and element 0 is returned. Missing keys keep the "0"
     * defaults, because Gson uses the no-arg constructor.
     */
    public static Usuario toUsuario(String jsonArray)
	{
		Gson gson = new  Gson();
		jsonArray="[" + jsonArray + "]";
        Usuario[] activityArray = gson.fromJson(jsonArray, Usuario[].class);
		return activityArray[0];
	}

	/**
	 * Decodes the custom header file when it exists; otherwise it uses R.drawable.header. RGB_565
	 * applies only to the file decode. If no external directory is available, requireNonNull
	 * throws, and the catch falls back to the bundled image.
	 */
	public static Bitmap GetImageHeader(Context appContext)
	{	
		Bitmap bm;
		String imagePath;
		File imageFile;
			String file_path;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			try
			{
			    options.inJustDecodeBounds = false;
				
				file_path=Objects.requireNonNull(appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).toString();
				imagePath = file_path + "/" + Usuario.FILE_IMAGEM_EMPRESA;     
				imageFile = new File(imagePath);
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				if (imageFile.exists())
				  bm = BitmapFactory.decodeFile(imagePath, options);
				else
				  bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.header);
			} 

			catch(Exception e)
			{	
			bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.header);
			}

			return bm;
			
			}
			
}
