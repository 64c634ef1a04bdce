/*
 * Shows the splash layout without a title bar, then after 2000 ms starts the main activity and
 * finishes itself so Back does not return to the splash.
 */
package jp.co.qualavia.CaveFlightAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import jp.co.qualavia.mahouotome.R;

public class CaveSplashActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// タイトルバーを隠す
		setContentView(R.layout.splash);
		// The no-argument Handler binds to the current thread's looper, so the delayed run happens
		// on the UI thread that called onCreate.
		final Handler handler = new Handler();
		handler.postDelayed(new splashHandler(), 2000);    // 2000ms遅延
	}
	class splashHandler implements Runnable {
		public void run() {
			Intent intent = new Intent(getApplication(),CaveFlightAndroid.class);
			startActivity(intent);
			CaveSplashActivity.this.finish();// スプラッシュ Activity を閉じる
		}
	}
}
