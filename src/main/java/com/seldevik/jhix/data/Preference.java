package com.seldevik.jhix.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Pequenos valores do aplicativo (menus escolhidos, datas de sincronismo, flags de alteração)
 * gravados em SharedPreferences, por chave.
 */
public class Preference {

	private final static String PREFERENCE_NAME = "com.seldevik.jhix.Preference";

	/**
	 * Returns "" when the key was never set or cannot be read, never null.
	 */
	public static String getString(Context context, String key) {
		try {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			return pref.getString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Written at once (commit), since some callers stop the app right after. A null value removes
	 * the key, so getString gives "" again.
	 */
	public static void setString(Context context, String key, String value) {
		try {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			pref.edit().putString(key, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
