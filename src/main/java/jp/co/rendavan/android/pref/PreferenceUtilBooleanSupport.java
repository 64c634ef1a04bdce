/*
 * Boolean storage in shared preferences: a setter that commits at once, a getter that converts
 * values stored under other types, and a type test. It builds on the float support and calls
 * helpers such as isString, getInt and getFloat from the chain.
 */
package jp.co.rendavan.android.pref;

import android.content.SharedPreferences;

import jp.co.rendavan.android.Logger;

public class PreferenceUtilBooleanSupport extends PreferenceUtilFloatSupport  {
	
	public static boolean set(int key, boolean value){
		// An int key is stored under its decimal text, so set(5, true) writes the key "5".
		return set(String.format("%d", key), value);
	}
	
	public static boolean set(String key, boolean value){
		boolean result = false;

		initialize();
		if (key == null || ! isReady())
			Logger.error(PreferenceUtil.class, "setBoolean", "context or key is null.");
		else {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, value);

			result = editor.commit();
		}

		return result;
	}
	
	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean default_value) {
		boolean result = default_value;

		initialize();
		if (key == null || ! isReady())
			Logger.error(PreferenceUtil.class, "getBoolean", "context or key is null.");
		else {
			// A missing key keeps default_value without any read.
			if(PreferenceUtil.has(key)){
				try {
					result = sharedPreferences.getBoolean(key, default_value);
				} catch(Exception e) {
					// getBoolean threw because the value has another type, so it is converted:
					// text through Boolean.parseBoolean ("TRUE" gives true, "yes" gives false),
					// and numbers are true when non-zero (0.0f gives false, 2 gives true); a type
					// none of these match keeps default_value.
					if(isString(key)){
						result = Boolean.parseBoolean( getString(key) );
					} else if(isInt(key)) {
						result = (getInt(key) == 0) ? false : true;
					} else if(isLong(key)){
						result = (getLong(key) == 0) ? false : true;
					} else if(isFloat(key)) {
						result = (getFloat(key)==0) ? false : true;
					}
				}
			}
		}
		return result;
	}

	public static boolean isBoolean(String key) {
		boolean result = false;

		initialize();
		if (key == null || ! isReady())
			Logger.error(PreferenceUtil.class, "isBoolean", "context or key is null.");
		else {
			try {
				// Only the type is tested: getBoolean throws for a value of another type, but
				// returns the default for a missing key, so a missing key also counts as boolean.
				sharedPreferences.getBoolean(key, false);
				result = true;
			} catch(Exception e){}
		}

		return result;
	}
}
