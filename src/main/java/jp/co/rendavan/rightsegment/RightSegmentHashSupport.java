/*
 * Hashes the values that a # parameter text refers to, for use by setParam.
 */
package jp.co.rendavan.rightsegment;

import jp.co.rendavan.android.Hash;

public class RightSegmentHashSupport extends RightSegmentParameterSupport {
	
	protected static String getHashVal(String val) {
		String result = "";
		// #idfa+openudid のように先頭の # を除き + 区切りで指定したパラメータの値に
		// HASH_KEY を付けて連結し、SHA-1 でハッシュ化する
		
		String[] params = val.substring(1).split("\\+");
		for (String p : params) {
			// A missing parameter adds only HASH_KEY; for #x+y with x set to "1" and y unset, the
			// hashed text is "1", the key, then the key again.
			String add_str = (RightSegment.getParam(p)!=null ? RightSegment.getParam(p) : "") + RightSegment.HASH_KEY;
			result += add_str;
		}
		
		return Hash.sha1String(result);
	}
}
