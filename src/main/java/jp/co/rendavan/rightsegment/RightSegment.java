/*
 * Given a non-null context, fills the stored parameter map with device, app, locale and
 * launch-count values, then starts lifecycle tracking, launch counting and fetch scheduling. A
 * null context only logs an error.
 */
package jp.co.rendavan.rightsegment;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import jp.co.rendavan.android.DateUtil;
import jp.co.rendavan.android.Logger;
import jp.co.rendavan.android.PackageManagerUtil;
import jp.co.rendavan.android.Resource;
import jp.co.rendavan.android.URIUtil;
import jp.co.rendavan.android.Util;

public class RightSegment extends RightSegmentParameterSupport {
	
	public static void initialize(Context context) {
		if(context == null) {
			Logger.error(RightSegment.class, "initialize", "context is null.");
		} else {
			// Resource is set up before any of the values below are read.
			Resource.initialize(context);
			
			setParam("os", "Android");
			setParam("osver", Build.VERSION.RELEASE);
			// The model name is URL-encoded before storage; the other values are stored as given,
			// except that setParam hashes any value starting with #.
			setParam("model", URIUtil.urlencode(Build.MODEL));
			setParam("sdkver", "2.1.0");
			setParam("appid", PackageManagerUtil.getPackageName());
			setParam("appver", PackageManagerUtil.getVersionName());
			setParam("buildver", PackageManagerUtil.getVersionCode());
			setParam("lang", PackageManagerUtil.getLanguage());
			setParam("country", PackageManagerUtil.getCountry());
			setParam("uuid", Util.getUUID());
			setParam("iu", String.valueOf(Util.getIU()));
			setParam("tz", DateUtil.getTimeZoneRawOffset());
			setParam("jb", Util.isRooted() ? "1" : "0");
			// bootcnt holds the stored count from before startBootMonitoring can raise it.
			setParam("bootcnt", String.valueOf(getBootCount()));
			
			// ライフサイクル監視の開始
			startAppStateMonitoring((Application)context.getApplicationContext());
			
			// 起動回数監視の開始
			startBootMonitoring();
			
			// 通信スケジュール実行の開始
			startFetchScheduling(context);
		}
	}
	
}
