/*
 * Provides static lookups for the SDK version string and for a registration id kept in the app's
 * private shared preferences.
 */
package jp.co.privonia.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivoniaInternalValues {

	/**
	 * SDKバージョン<br>
	 *
	 * @return SDKバージョン
	 */
	public static String getVersion(){
		  int plusVersion = 7;
	     // With plusVersion 7 this yields MA_1.0.7.
	     String version = "MA_1.0." + plusVersion;

        return version;
	}

	public static String getRegistrationId(Context context) {
		final String REGISTRATION_KEY = "registrationId";

		final SharedPreferences prefs = context.getSharedPreferences(
				"jp.co.privonia.sdk.messaging",Context.MODE_PRIVATE);

		// Returns an empty string when no id has been stored.
		return prefs.getString(REGISTRATION_KEY, "");
		}
}
