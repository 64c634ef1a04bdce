/*
 * Key-level helpers over the shared preferences store inherited through the support chain:
 * checking whether a key exists or holds empty text, listing stored keys, and deleting one key or
 * all of them. Each operation calls initialize() first and only logs when the key is null or
 * isReady() is false.
 */
package jp.co.rendavan.android.pref;

import android.content.SharedPreferences;

import java.util.Map;

import jp.co.rendavan.android.HashMapEX;
import jp.co.rendavan.android.Logger;
import jp.co.rendavan.android.StringUtil;

public class PreferenceUtil extends PreferenceUtilHashMapSupport  {
	
	public static boolean empty(String key) {
		// A missing key counts as empty; otherwise the stored text is tested, so a key holding an
		// empty string is empty too.
		return ! has(key) ? true : StringUtil.empty(getString(key));
	}
	
	public static boolean has(String key){
		boolean result = false;

		initialize();
		if (key == null || ! isReady())
			Logger.error(PreferenceUtil.class, "has", "context or key is null.");
		else {
			Map<String, ?> preferences = sharedPreferences.getAll();
			if(preferences == null) {
				Logger.error(PreferenceUtil.class, "has", "fetch all preference keys failed.");
			} else {
				result = preferences.containsKey(key);
			}
		}
		return result;
	}
	
	/**
	 * No keys while not ready.
	 */
	public static String[] getKeys() {
		HashMapEX params = getHashMapEX();
		// Keys come from getHashMapEX, so a key it logs as failed is not listed, and removeAll
		// will not delete it.
		return params == null ? new String[0] : params.getKeys();
	}
	
	public static boolean removeAll() {
		String[] key_arr = getKeys();
		for (String pref_key : key_arr)
			remove(pref_key);
		
		// True is returned even when a single remove fails or when no keys were listed.
		return true;
	}
	
	public static boolean remove(String key){
		boolean result = false;

		initialize();
		if (key == null || ! isReady())
			Logger.error(PreferenceUtil.class, "remove", "context or key is null.");
		else {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(key);

			// commit() writes synchronously and its result is returned; false also covers a null
			// key or a store that is not ready.
			result = editor.commit();
		}

		return result;
	}
}
