/*
 * Stores HashMapEX maps in shared preferences as JSON text and reads them back, and also spreads a
 * map over separate keys or gathers the whole store into one map. Writes go through the string
 * setter of the support chain; reads use the type tests to pick a getter for each stored key.
 */
package jp.co.rendavan.android.pref;

import jp.co.rendavan.android.HashMapEX;
import jp.co.rendavan.android.Logger;
import jp.co.rendavan.android.StringUtil;

public class PreferenceUtilHashMapSupport extends PreferenceUtilBooleanSupport  {
	
	public static boolean set(String key, HashMapEX[] values){
		if (values == null) {
			values = new HashMapEX[0];
		}
		HashMapEX data = new HashMapEX();
		// Elements are stored under their index, so two maps become entries 0 and 1 of one map
		// saved as a single JSON string; a null array stores an empty map.
		for(int i=0; i<values.length; i++){
			data.set(i, values[i]);
		}
		
		return set(key, data);
	}
	
	public static boolean set(String key, HashMapEX values){
		if (values == null) {
			values = new HashMapEX();
		}
		
		// A null map is saved as the JSON of an empty map rather than skipped.
		return set(key, values.getJSON());
	}
	
	public static boolean set(HashMapEX params){
		boolean result = false;
		if(params == null){
			Logger.error(PreferenceUtil.class, "set", "params is null.");
		} else {
			// Each value is written as text under its own key; per-key results are ignored, and
			// true is returned for any non-null map.
			for(String key : params.getKeys()){
				set(key, params.getString(key));
			}
			result = true;
		}

		return result;
	}
	
	public static HashMapEX getHashMapEX() {
		HashMapEX params = null;

		initialize();
		// Not ready gives null, not an empty map.
		if (! isReady())
			Logger.error(PreferenceUtil.class, "HashtableEX", "context is null.");
		else {
			params = new HashMapEX();
			// Types are tried in the order string, int, long, boolean; a value matching none is
			// logged and left out of the result.
			for(String key : sharedPreferences.getAll().keySet()){
			    if(isString(key)) {
			        params.set(key, getString(key));
			    } else if(isInt(key)) {
			        params.set(key, getInt(key));
			    } else if(isLong(key)) {
			        params.set(key, getLong(key));
			    } else if(isBoolean(key)){
			        params.set(key, getBoolean(key));
			    } else {
					Logger.warn(PreferenceUtil.class, "getHashtableEX", "key '%s' failed.", key);
			    }
			}
		}

		return params;
	}
	
	public static HashMapEX getHashMapEX(String key) {
		return getHashMapEX(key, null);
	}
	
	public static HashMapEX getHashMapEX(String key, HashMapEX default_value) {
		HashMapEX params = null;
		
		String value = getString(key, null);
		// Empty or missing text gives default_value, which may be null; otherwise the stored JSON
		// is parsed into a new map.
		if( ! StringUtil.empty(value)){
			params = new HashMapEX(value);
		} else {
			params = default_value;
		}
		
		return params;
	}

}
