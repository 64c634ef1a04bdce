package jp.co.rendavan.android.pref;

import android.content.SharedPreferences;

import jp.co.rendavan.android.Logger;

public class PreferenceUtilLongSupport extends PreferenceUtilStringSupport  {

	public static long getLong(String key) {
		return getLong(key, 0L);
	}

	public static long getLong(String key, long default_value) {
		long result = default_value;

		initialize();
		if (key == null || ! isReady())
			Logger.error(PreferenceUtil.class, "getLong", "context or key is null.");
		else {
			try {
				// A value stored under another type falls back: a string is parsed as a number (text
				// that is no number keeps default_value), a float is truncated (2.9f gives 2), and a
				// boolean gives 1 or 0. Any other type keeps default_value.
				result = sharedPreferences.getLong(key, default_value);
			} catch(Exception e) {
				if(isString(key)){
					try {
						result = Long.parseLong( getString(key) );
					} catch(NumberFormatException nfe) {}
				} else if(PreferenceUtil.isFloat(key)){
					result = (int)PreferenceUtil.getFloat(key);
				} else if(PreferenceUtil.isBoolean(key)){
					result = PreferenceUtil.getBoolean(key) ? 1 : 0;
				}
			}
		}

		return result;
	}

	public static boolean isLong(String key) {
		boolean result = false;

		initialize();
		if (key == null || ! isReady())
			Logger.error(PreferenceUtil.class, "isInt", "context or key is null.");
		else {
			// An absent key also counts as long, because getLong returns the default without
			// throwing.
			try {
				sharedPreferences.getLong(key, 0L);
				result = true;
			} catch(Exception e){}
		}

		return result;
	}

	public static boolean set(int key, long value){
		// The int key is stored as its decimal text.
		return set(String.format("%d", key), value);
	}

	public static boolean set(String key, long value){
		boolean result = false;

		initialize();
		if (key == null || ! isReady())
			Logger.error(PreferenceUtil.class, "set", "context or key is null.");
		else {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, value);

			// Returns commit()'s result; it is false without writing when the key is null or not
			// ready.
			result = editor.commit();
		}

		return result;
	}

}
