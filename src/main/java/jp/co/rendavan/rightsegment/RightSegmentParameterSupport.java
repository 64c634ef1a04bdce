package jp.co.rendavan.rightsegment;

import java.util.HashMap;

import jp.co.rendavan.android.Config;
import jp.co.rendavan.android.HashMapEX;
import jp.co.rendavan.android.Logger;
import jp.co.rendavan.android.StringUtil;

/**
 * パラメーター関連のメソッドを提供します。
 * 
 */
public class RightSegmentParameterSupport extends RightSegmentBootCountSupport {
	
	protected static String CONFIG_KEY = "rs";
	protected static String HASH_KEY = "YOUR_HASH_KEY";
	
	/**
	 * パラメーターを追加します。
	 * 
	 * @param key	key
	 * @param val	val
	 */
	public static void setParam(String key, int val){
		setParam(key, String.valueOf(val));
	}
	
	/**
	 * パラメーターを追加します。
	 * 
	 * @param key	key
	 * @param val	val
	 */
	public static void setParam(String key, boolean val){
		setParam(key, (val) ? "1" : "0");
	}
	
	/**
	 * パラメーターを追加します。
	 * 
	 * @param key	key
	 * @param value	value
	 */
	public static synchronized void setParam(String key, String value){
		// null is stored as an empty string. A value starting with # is replaced by its hash, e.g.
		// "#uuid" stores SHA-1 of the uuid parameter plus HASH_KEY.
		if (value == null)
			value = "";
		// 値のはじめが#だった場合
		if (value.startsWith("#")) {
			// #idfa+openudidかんじでハッシュ化キーを＋区切りで追加してもOK
			value = RightSegmentHashSupport.getHashVal(value);
		}
		
		// Each call reads, changes and rewrites the whole map stored under CONFIG_KEY, under the
		// class lock that rmParam takes too, so no concurrent change is lost.
		HashMapEX params = new HashMapEX( Config.getHashMapEX(CONFIG_KEY, new HashMapEX()) );
		params.set(key, value);
		Config.set(CONFIG_KEY, params);
	}
	
	/**
	 * パラメーターを取得します。
	 * 
	 * @param key	key
	 * @return パラメーター
	 */
	public static String getParam(String key){
		HashMapEX params = new HashMapEX( Config.getHashMapEX(CONFIG_KEY, new HashMapEX()) );
		
		return params.getString(key);
	}
	
	/**
	 * パラメーターを取得します。
	 * 
	 * @return パラメーター
	 */
	public static HashMap<String, String> getAll() {
		
		// This tries to add advid first; on the main thread it stays unset.
		RightSegment.setAdvertisingId();
		
		Logger.vardump( Config.getHashMapEX(CONFIG_KEY, new HashMapEX()) );
		
		return Config.getHashMapEX(CONFIG_KEY, new HashMapEX());
	}
	
	/**
	 * パラメータを JSON文字列 で取得します。
	 * 
	 * @return JSON文字列
	 */
	public static String getJSON(){
		HashMapEX params = new HashMapEX(getAll());
		return params.getJSON();
	}
	
	/**
	 * パラメータを JSON文字列 で取得します。<br/>
	 * <br/>
	 * ※urlencodeして出力
	 * 
	 * @return urlencodeされた、JSON文字列
	 */
	public static String getJSONUrlEncoded(){
		// The JSON text is URL-encoded as a whole.
		return StringUtil.urlencode( getJSON() );
	}
	
	/**
	 * パラメーターを QUERY で取得します。
	 * 
	 * @return QUERY
	 */
	public static String getQuery() {
		HashMapEX params = new HashMapEX(getAll());
		return params.getQuery();
	}
	
	/**
	 * パラメータを QUERY で取得します。<br/>
	 * <br/>
	 * ※urlencodeして出力
	 * 
	 * @return urlencodeされた、QUERY
	 */
	public static String getQueryUrlEncoded(){
		// The whole query string, including its separators, is URL-encoded as one value.
		return StringUtil.urlencode( getQuery() );
	}
	
	/**
	 * パラメーターの存在を確認します。
	 * 
	 * @return true パラメーターが存在した
	 */
	public static boolean hasParam(String key){
		// This checks presence only, and a parameter set to null was stored as "" so it still
		// counts.
		return Config.getHashMapEX(CONFIG_KEY, new HashMapEX()).has(key);
	}
	
	/**
	 * パラメーターを削除します。
	 * 
	 * @param key	削除対象のパラメーターキー
	 */
	public static synchronized void rmParam(String key){
		// The map is rewritten even when the key was absent.
		HashMapEX params = new HashMapEX( Config.getHashMapEX(CONFIG_KEY, new HashMapEX()) );
		params.remove(key);
		
		Config.set(CONFIG_KEY, params);
	}
}
