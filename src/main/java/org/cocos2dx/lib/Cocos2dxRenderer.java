/*
 * Paces a GL render thread to a target frame interval, and when a skip count is set it runs native
 * update steps without drawing so the game catches up after slow frames. Touch, key, text and
 * lifecycle events pass straight through to native code. The same class owns one static capturer
 * that records rendered frames to a fixed MP4 file, sized by device memory, and offers helpers to
 * find, share and play that file through intents. Capture runs in order: prepareCaptureVideo
 * builds the capturer, startCaptureVideo begins writing, stopCaptureVideo ends it, and sharing or
 * playing first waits for the stop. Interval, skip settings and viewport are static, set from
 * outside and read on the render thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.qualavia.movierecorder.Capturing;
import jp.co.qualavia.movierecorder.OutputLog;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
	private static final long NANOSECONDSPERSECOND = 1000000000L;
	private static final long NANOSECONDSPERMILLISECOND = 1000000L;
	/**
	 * Defaults to one sixtieth of a second, 16,666,666 ns; onDrawFrame compares against this same
	 * value to choose between the frame-skip path and the plain sleep path.
	 */
	private static long sAnimationInterval = (long) (1.0 / 60 * Cocos2dxRenderer.NANOSECONDSPERSECOND);
	static String YOUTUBE_APP_NAME = "com.google.android.youtube";

	/**
	 * Tick used only by the path for intervals longer than 1/60 s in onDrawFrame.
	 */
	private long mLastTickInNanoSeconds;
	/**
	 * Tick shared by the 60fps path and checkFrameSkip; handleOnResume resets it so time spent
	 * paused is not taken as frame lag.
	 */
	private long mLastTickInNanoSecondsFor60fps;
	/**
	 * Nanoseconds carried beyond whole frame intervals; checkFrameSkip adds each frame's elapsed
	 * time to it and spends it on skipped steps.
	 */
	private long mCheckFrameSkipRemainTime = 0;
	/**
	 * Most native steps without drawing allowed in one frame; zero turns skipping off and clears
	 * the carried time.
	 */
	private static int sFrameSkipCount = 0;
	/**
	 * While true, frames only sleep out their interval and the carried time is kept rather than
	 * spent.
	 */
	private static boolean sPauseFrameSkipFlag = false;

	private int mScreenWidth;
	private int mScreenHeight;
	/** 動画キャプチャ機能 */
	private Activity mActivity = null;
	/**
	 * Static, so one capturer is shared by every renderer instance and by the static
	 * beginCaptureFrame and endCaptureFrame calls.
	 */
	private static Capturing mCapturing = null;
	private static final String VIDEO_FILENAME = "jp_co_qualavia_mahouotome_video.mp4";
	/**
	 * setCaptureResolution overwrites these three on each surface creation, before
	 * initCaptureVideo reads them.
	 */
	private int mCaptureWidth = 720;
	private int mCaptureHeight = 1280;
	private int mCaptureFrameRate = 60;

	/** 新画面描画 */
	private static int mViewX;
	/**
	 * These viewport fields, with mViewX, reach the capturer only in initCaptureVideo;
	 * mOldScreenDisplay decides whether onDrawFrame wraps nativeRender with the capture calls
	 * itself.
	 */
	private static int mViewY;
	private static int mViewW;
	private static int mViewH;
	private static boolean mOldScreenDisplay;

	private native static void nativeTouchesBegin(final int i, final float pX,
			final float pY);

	private native static void nativeTouchesEnd(final int i, final float pX,
			final float pY);

	private native static void nativeTouchesMove(final int[] pIDs,
			final float[] pXs, final float[] pYs);

	private native static void nativeTouchesCancel(final int[] pIDs,
			final float[] pXs, final float[] pYs);

	private native static boolean nativeKeyDown(final int pKeyCode);

	private native static void nativeRender();

	private native static void nativeRenderSkipDraw();
	private native static void nativeOnPause();

	private native static void nativeOnResume();

	private native static void nativeInsertText(final String text);

	private native static void nativeDeleteBackward();

	private native static String nativeGetContentText();

	private native static void nativeInit(final int pWidth, final int pHeight);

	@Override
	public void onSurfaceCreated(GL10 pGL10, final EGLConfig pEGLConfig) {
		// Uses the size stored by setScreenWidthAndHeight; if that was never called both values
		// are zero.
		Cocos2dxRenderer.nativeInit(this.mScreenWidth, this.mScreenHeight);
		// Both ticks start here so the first frame measures its elapsed time from surface
		// creation.
		this.mLastTickInNanoSeconds = System.nanoTime();
		this.mLastTickInNanoSecondsFor60fps = System.nanoTime();

		/** 動画キャプチャ機能 */
		setCaptureResolution();
	}

	@Override
	public void onSurfaceChanged(GL10 pGL10, int pWidth, int pHeight) {
		// The new surface size goes only to an existing capturer; the stored screen size that
		// nativeInit used stays unchanged.
		OutputLog.Debug("Cocos2dxRenderer", "onSurfaceChanged. : mScreenWidth = " + mScreenWidth
				+ ", mScreenHeight = " + mScreenHeight + ", pWidth = " + pWidth
				+ ", pHeight = " + pHeight);
		/** 動画キャプチャ機能 */
		changeCaptureResolution(pWidth, pHeight);
	}

	public static void setAnimationInterval(double interval) {
		// Seconds become nanoseconds, e.g. 1/30 s gives 33,333,333 ns, which is above 1/60 s and
		// sends onDrawFrame down its second path.
		sAnimationInterval = (long) (interval * Cocos2dxRenderer.NANOSECONDSPERSECOND);

	}

	public static void pauseFrameSkip() {
		sPauseFrameSkipFlag = true;
	}

	public static void continueFrameSkip() {
		sPauseFrameSkipFlag = false;
	}

	public static void setFrameSkipCount(int frameSkipCount) {
		sFrameSkipCount = frameSkipCount;
	}

	public static int getFrameSkipCount() {
		return sFrameSkipCount;
	}

	/** 新画面用のビューポートを設定する */
	public static void setViewPortForAndroid( int x, int y, int w, int h, boolean oldscreen)
	{

		// Stored only; the capturer sees these values at the next initCaptureVideo.
		mViewX = x;
		mViewY = y;
		mViewW = w;
		mViewH = h;
		mOldScreenDisplay = oldscreen;
	}

	/** 新画面に動画キャプチャ用関数 */
	public static void beginCaptureFrame()
    {
		// Both capture calls do nothing until prepareCaptureVideo has created the capturer.
		if (mCapturing != null) {
			mCapturing.beginCaptureFrame();
		}
    }
    public static void endCaptureFrame()
    {
		if (mCapturing != null) {
			mCapturing.endCaptureFrame();
		}
    }

    @Override
	public void onDrawFrame(GL10 gl) {
		// Intervals at or below 1/60 s use mLastTickInNanoSecondsFor60fps and may skip frames;
		// longer intervals use mLastTickInNanoSeconds and only sleep.
		if (sAnimationInterval <= (long) (1.0 / 60 * Cocos2dxRenderer.NANOSECONDSPERSECOND)) {
			// Skipping runs only with a positive count and no pause; otherwise the frame just
			// sleeps out the rest of its interval.
			if (sFrameSkipCount > 0 && !sPauseFrameSkipFlag) {
				this.checkFrameSkip();
			} else {
				if (sFrameSkipCount == 0) {
					/** 60FPS以上はリセット */
					mCheckFrameSkipRemainTime = 0;
				}
				{
					// Time left in this interval, e.g. a 16.67 ms interval with 10 ms elapsed
					// leaves 6.67 ms, slept as 6 ms after integer division.
					long sleepTime = sAnimationInterval
							- (System.nanoTime() - mLastTickInNanoSecondsFor60fps);
					if (sleepTime > 0) {
						try {
							Thread.sleep(sleepTime
									/ Cocos2dxRenderer.NANOSECONDSPERMILLISECOND);
						} catch (final Exception e) {
						}
					}
				}
				// The tick is taken after sleeping, so the next frame's elapsed time includes this
				// frame's render.
				this.mLastTickInNanoSecondsFor60fps = System.nanoTime();
			}

			// Only when mOldScreenDisplay is set does this method bracket the render with capture
			// calls; otherwise they are left to the public static methods.
			if (mOldScreenDisplay) {
				beginCaptureFrame();
			}
			Cocos2dxRenderer.nativeRender();
			if (mOldScreenDisplay) {
				endCaptureFrame();
			}
		} else {
			final long now = System.nanoTime();
			final long interval = now - this.mLastTickInNanoSeconds;

			// should render a frame when onDrawFrame() is called or there is a
			// "ghost"
			if (interval < sAnimationInterval) {
				try {
					Thread.sleep((sAnimationInterval - interval)
							/ Cocos2dxRenderer.NANOSECONDSPERMILLISECOND);
				} catch (final Exception e) {
				}
			}
			/*
			 * Render time MUST be counted in, or the FPS will slower than
			 * appointed.
			 */
			this.mLastTickInNanoSeconds = System.nanoTime();
			if (mOldScreenDisplay) {
				beginCaptureFrame();
			}
			Cocos2dxRenderer.nativeRender();
			if (mOldScreenDisplay) {
				endCaptureFrame();
			}
		}
	}

	/**
	 * Holds the frame until at least one interval has accrued, then turns every further whole
	 * interval of carried time into a native update without drawing, up to sFrameSkipCount.
	 */
	private void checkFrameSkip() {
		long animationInterval = sAnimationInterval;
		long currentTimeInNanoSeconds = System.nanoTime();
		long frameTimeInNanoSeconds = currentTimeInNanoSeconds - mLastTickInNanoSecondsFor60fps;
		// Accrued time is this frame's elapsed time plus what earlier frames carried over.
		long remainTimeInNanoSeconds = mCheckFrameSkipRemainTime + frameTimeInNanoSeconds;

		// Each pass re-measures after sleeping, so waking early just sleeps again; below 1 ms the
		// sleep truncates to zero and the loop spins until the interval is reached.
		while( remainTimeInNanoSeconds < animationInterval)
		{
			long sleepTime = (animationInterval - remainTimeInNanoSeconds) / Cocos2dxRenderer.NANOSECONDSPERMILLISECOND;
			try {
				Thread.sleep(sleepTime);
				currentTimeInNanoSeconds = System.nanoTime();
				frameTimeInNanoSeconds = currentTimeInNanoSeconds - mLastTickInNanoSecondsFor60fps;
				remainTimeInNanoSeconds = mCheckFrameSkipRemainTime + frameTimeInNanoSeconds;
			} catch (final Exception e) {
			}
		}

		mLastTickInNanoSecondsFor60fps = currentTimeInNanoSeconds;
		/** 繰り越し時間を計算しておく */
		mCheckFrameSkipRemainTime = remainTimeInNanoSeconds - animationInterval;

		/** 一定の遅延を取り出すため、一時的には処理の発生しない場合もアリ */
		if( mCheckFrameSkipRemainTime < animationInterval)
		{
			return;
		}

		/** 処理の発生する場合だが、setFrameSkipCount()で指定された限界は守る */
		int skipCount = 0;
		// With 28.33 ms carried one step runs, leaving 11.67 ms; with 60 ms and a count of 2, two
		// steps run and the break leaves 26.67 ms.
		while(mCheckFrameSkipRemainTime >= animationInterval)
		{
			nativeRenderSkipDraw();
			mCheckFrameSkipRemainTime -= animationInterval;
			skipCount += 1;
			if( skipCount >= sFrameSkipCount) break;
		}
		// Drops any whole intervals left after the limit stopped the loop, so 26.67 ms becomes 10
		// ms and lag beyond the limit is discarded rather than carried.
		mCheckFrameSkipRemainTime %= animationInterval;
	}

	public void setScreenWidthAndHeight(final int surfaceWidth,
			final int surfaceHeight) {
		// Read by nativeInit and passed to the capturer constructor in initCaptureVideo.
		this.mScreenWidth = surfaceWidth;
		this.mScreenHeight = surfaceHeight;
	}

	/**
	 * Input handlers pass values to native code unchanged; move and cancel take parallel arrays of
	 * ids and coordinates.
	 */
	public void handleActionDown(final int id, final float x, final float y) {
		Cocos2dxRenderer.nativeTouchesBegin(id, x, y);
	}

	public void handleActionUp(final int id, final float x, final float y) {
		Cocos2dxRenderer.nativeTouchesEnd(id, x, y);
	}

	public void handleActionCancel(final int[] ids, final float[] xs,
			final float[] ys) {
		Cocos2dxRenderer.nativeTouchesCancel(ids, xs, ys);
	}

	public void handleActionMove(final int[] ids, final float[] xs,
			final float[] ys) {
		Cocos2dxRenderer.nativeTouchesMove(ids, xs, ys);
	}

	public void handleKeyDown(final int keyCode) {
		// The boolean result of the native key handler is discarded.
		Cocos2dxRenderer.nativeKeyDown(keyCode);
	}

	/**
	 * Recording stops before native code pauses, so a recording never survives a pause.
	 */
	public void handleOnPause() {
		/** 動画キャプチャ機能 */
		pauseCaptureVideo();

		Cocos2dxRenderer.nativeOnPause();
	}

	public void handleOnResume() {
		/** 動画キャプチャ機能 */
		resumeCaptureVideo();

		// Resets the 60fps tick so checkFrameSkip does not turn the paused time into skipped
		// frames.
		this.mLastTickInNanoSecondsFor60fps = System.nanoTime();
		Cocos2dxRenderer.nativeOnResume();
	}

	public void handleInsertText(final String insertText) {
		Cocos2dxRenderer.nativeInsertText(insertText);
	}

	public void handleDeleteBackward() {
		Cocos2dxRenderer.nativeDeleteBackward();
	}

	public String getContentText() {
		return Cocos2dxRenderer.nativeGetContentText();
	}

	/** 動画キャプチャ機能 */
	public enum ErrorCodeCaptureVideo {
		/**
		 * NULL means no error; each label is the text getErrorStringCaptureVideo returns.
		 */
		NULL("エラーはありません"), EXTERNAL_STRAGE("ストレージが使用できません"), CAPTURE("録画できません");

		private final String mErrorCode;

		ErrorCodeCaptureVideo(final String errorCode) {
			this.mErrorCode = errorCode;
		}

		public String getErrorCode() {
			return this.mErrorCode;
		}
	}

	private void pauseCaptureVideo() {
		stopCaptureVideo();
	}

	/** 画面設定変更時の戻し処理 */
	private void resumeCaptureVideo() {
	}

	private void changeCaptureResolution(int width, int height) {
		OutputLog.Debug("Cocos2dxRenderer", "changeCaptureResolution.");
		// Before prepareCaptureVideo there is no capturer and the size change is ignored.
		if (mCapturing != null) {
			mCapturing.changeResolution(width, height);
		}
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}


	private void setCaptureResolution() {
		// Defaults are restored on each call so a lower setting from an earlier call does not
		// stick.
		mCaptureWidth = 720;
		mCaptureHeight = 1280;
		mCaptureFrameRate = 60;

		// Needs setActivity to have been called before the surface is created.
		ActivityManager manager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// メモリ情報を取得
		manager.getMemoryInfo(info);
		final long totalMemory = info.totalMem;
		OutputLog.Debug("Cocos2dxRenderer", "setCaptureResolution : totalMemory = " + totalMemory);
		// 2G以下なら480pにする
		if(totalMemory / (1024 * 1024) <= 2048 ){
			OutputLog.Debug("Cocos2dxRenderer", "setCaptureResolution : set 480p.");
			mCaptureWidth = 480;
			mCaptureHeight = 720;
			mCaptureFrameRate = 30;
		}
	}

	private void initCaptureVideo() {
		OutputLog.Debug("Cocos2dxRenderer", "initCaptureVideo : mScreenWidth = " + mScreenWidth
				+ ", mScreenHeight = " + mScreenHeight);

		if (mCapturing == null) {
			// For 720x1280 at 60 fps this gives 921,600 × 60 × 0.15 / 1024 = 8100; for 480x720 at
			// 30 fps it gives 1518 after truncation.
			int bps = (int) (mCaptureWidth * mCaptureHeight * mCaptureFrameRate * 0.15f / 1024);
			// Built only when absent; prepareCaptureVideo clears the reference first so that a
			// fresh one is made each time.
			mCapturing = new Capturing(mActivity, mScreenWidth, mScreenHeight );
			mCapturing.initCapturing(mCaptureWidth, mCaptureHeight,
					mCaptureFrameRate, bps);
		}

		// The viewport is applied on every call, including when the capturer already existed.
		mCapturing.setViewPort( mViewX, mViewY, mViewW, mViewH );
	}

	public void prepareCaptureVideo(boolean DisplayBmp) {
		OutputLog.Debug("Cocos2dxRenderer", "prepareCaptureVideo.");

		// 動画キャプチャが残っていたら解放する
		if (mCapturing != null) {
			// The old capturer is released before its reference is dropped.
			mCapturing.release();
		}

		mCapturing = null;

		initCaptureVideo();

		// 動画キャプチャが有効ならステートを生成する
		if (mCapturing != null) {
			mCapturing.prepareCapturing( DisplayBmp );
		}
	}

	public void startCaptureVideo() {
		OutputLog.Debug("Cocos2dxRenderer", "startCaptureVideo.");
		// Without a capturer or mounted storage nothing happens; the storage case shows up through
		// getErrorCodeCaptureVideo.
		if ((mCapturing != null) && isEnabledExternalStorage()) {
			// フォルダを生成しておく
			String folderName = getCaptureVideoFolderPath();
			File folder = new File(folderName);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Every recording targets the same fixed file name in the version-dependent folder.
			mCapturing.startCapturing(getCaptureVideoFilePath());
		}
	}

	public void stopCaptureVideo() {
		OutputLog.Debug("Cocos2dxRenderer", "stopCaptureVideo.");
		if (mCapturing != null) {
			mCapturing.stopCapturing();
		}
	}

	/**
	 * Yields in a loop for up to 30 seconds, then returns whether or not capture has stopped;
	 * callers proceed either way.
	 */
	private void waitStopCaptureVideo() {
		if (!isStoppedCaptureVideo()) {
			OutputLog.Debug("Cocos2dxRenderer", "waitStopCaptureVideo : wait stop capture.");
			long startTime = System.currentTimeMillis();
			while (!isStoppedCaptureVideo()) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - startTime > 30000) {
					OutputLog.Debug("Cocos2dxRenderer", "waitStopCaptureVideo : wait stop capture time out.");
					return;
				}
				Thread.yield();
			}
			OutputLog.Debug("Cocos2dxRenderer", "waitStopCaptureVideo : wait stop capture ok.");
		}
	}

	/** 端末の外部ストレージが有効かどうかを判定する */
	public boolean isEnabledExternalStorage() {
		String strState = Environment.getExternalStorageState();
		// Only the fully mounted state counts; any other storage state reports false.
		if (Environment.MEDIA_MOUNTED.equals(strState)) {
			return true;
		}
		return false;
	}

	/**
	 * The external storage state is checked, then whether the capturer reported an error, such as
	 * a start that failed. NULL means no error.
	 */
	public ErrorCodeCaptureVideo getErrorCodeCaptureVideo() {
		if (!isEnabledExternalStorage()) {
			return ErrorCodeCaptureVideo.EXTERNAL_STRAGE;
		}
		if (mCapturing != null && mCapturing.isError()) {
			return ErrorCodeCaptureVideo.CAPTURE;
		}
		return ErrorCodeCaptureVideo.NULL;
	}

	public String getErrorStringCaptureVideo() {
		return getErrorCodeCaptureVideo().getErrorCode();
	}

	public boolean isErrorCaptureVideo() {
		// True for either a storage or a capture error.
		if (getErrorCodeCaptureVideo() != ErrorCodeCaptureVideo.NULL) {
			return true;
		}
		return false;
	}

	public boolean isCapturingVideo() {
		if (mCapturing != null && mCapturing.isRunning()) {
			return true;
		}
		return false;
	}

	public boolean isPreparedCaptureVideo() {
		// Prepared means a capturer exists, storage is mounted and the capturer reports stopped,
		// so this is false while recording.
		if (mCapturing != null && isEnabledExternalStorage()
				&& mCapturing.isStopped()) {
			// 初期化が完了しているかどうかを判定
			return true;
		}
		return false;
	}

	public boolean isStoppedCaptureVideo() {
		if (mCapturing != null) {
			return mCapturing.isStopped();
		}

		// No capturer counts as stopped, which lets waitStopCaptureVideo return at once.
		return true;
	}

	public String getCaptureVideoFolderPath() {
		// From API 29 the app-specific folder is used, served through the FileProvider branch of
		// getVideoContentUriFromFilePath; earlier levels use a subfolder of the public Movies
		// folder, found through the media store.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new File(mActivity.getExternalFilesDir(null), "movies").getPath();
		} else {
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
					+ File.separator + "jp.co.qualavia.mahouotome";
		}
	}

	public String getCaptureVideoFilePath() {
		return getCaptureVideoFolderPath() + File.separator + VIDEO_FILENAME;
	}

	public boolean existsCaptureVideoFile() {
		if (isEnabledExternalStorage()) {
			String videoPath = getCaptureVideoFilePath();
			File videoFile = new File(videoPath);
			return videoFile.exists();
		}

		return false;
	}

	public boolean deleteCaptureVideoFile() {
		OutputLog.Debug("Cocos2dxRenderer", "deleteCaptureVideoFile.");
		if (existsCaptureVideoFile()) {
			String videoPath = getCaptureVideoFilePath();
			File videoFile = new File(videoPath);
			// Returns the result of delete; a missing file counts as success.
			return videoFile.delete();
		}

		return true;
	}

	private static String getVideoContentUriFromFilePath(Context context, String videoPath){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// FileProvider needs this authority to match the one declared for the provider of this
			// package.
			final String authority = context.getPackageName() + ".fileprovider";
			final File file = new File(videoPath);
			final Uri fileUri = FileProvider.getUriForFile(context, authority, file);
			return fileUri.toString();
		} else {
			ContentResolver contentResolver = context.getContentResolver();
			String newPath = null;
			OutputLog.Debug("Cocos2dxRenderer", "Loading file = " + videoPath);
			// 動画データの検索
			Uri videosUri = MediaStore.Video.Media.getContentUri("external");
			String[] projection = {MediaStore.Video.Media._ID};
			// DATA is matched with LIKE on the full path. If neither the external nor the internal
			// query returns a row, reading the column below throws, after the cursor is closed. The
			// caller's catch then registers the file in the media store instead.
			Cursor videoCur = contentResolver.query(videosUri, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{videoPath}, null);

			// No row on the external volume falls back to the same query on the internal volume.
			if (videoCur.getCount() == 0) {
				videoCur.close();
				videosUri = MediaStore.Video.Media.getContentUri("internal");
				videoCur = contentResolver.query(videosUri, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{videoPath}, null);
			}
			OutputLog.Debug("Cocos2dxRenderer", "videosUri = " + videosUri.toString());
			videoCur.moveToFirst();

			// media database からメディアのIDを取得
			long videoId;
			try {
				videoId = videoCur.getLong(videoCur.getColumnIndex(projection[0]));
			} finally {
				videoCur.close();
			}
			OutputLog.Debug("Cocos2dxRenderer", "Video ID is " + videoId);

			// IDからContent URIを取得
			if (videoId != -1) {
				// The content URI is the volume URI the row was found on, plus "/" and the row ID.
				newPath = videosUri.toString() + "/" + videoId;
			}
			return newPath;
		}
	}

	/**
	 * Returns null when no capture file exists; if the URI lookup throws, the file is registered
	 * in the media store and the inserted URI is returned.
	 */
	public Uri getUploadCaptureVideoFileUri() {
		OutputLog.Debug("Cocos2dxRenderer", "getUploadCaptureVideoFileUri.");
		Uri uploadVideoFileUri = null;
		if (existsCaptureVideoFile()) {
			String videoFilePath = getCaptureVideoFilePath();
			try {
				String newPath = getVideoContentUriFromFilePath(mActivity, videoFilePath);
				uploadVideoFileUri = Uri.parse(newPath);
				OutputLog.Debug("Cocos2dxRenderer", "getUploadCaptureVideoFileUri : videoFilePath = "
						+ videoFilePath + ", newPath = " + newPath + ", uri = " + uploadVideoFileUri);
			} catch (Exception e) {
				// 取得できなければメディアストアに登録する
				File videoFile = new File(videoFilePath);
				ContentValues values = new ContentValues();
				// DATE_ADDED is stored in seconds, hence the division of the millisecond clock.
				values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
				ContentResolver contentResolver = mActivity.getContentResolver();
				uploadVideoFileUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				// Registration tries the external volume first and the internal one only when that
				// insert returns null.
				if (uploadVideoFileUri == null) {
					uploadVideoFileUri = contentResolver.insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, values);
				}
				OutputLog.Debug("Cocos2dxRenderer", "getUploadCaptureVideoFileUri : videoFile.getAbsolutePath() = "
						+ videoFile.getAbsolutePath() + ", uri = " + uploadVideoFileUri);
			}
		}
		return uploadVideoFileUri;
	}

	public boolean uploadCaptureVideoFile(String titleString, String subjectString, String textString) {
		OutputLog.Debug("Cocos2dxRenderer",
				"uploadCaptureVideoFile. titleString = " + titleString
						+ ", subjectString = " + subjectString
						+ ", textString = " + textString);
		// 動画の撮影の停止を待つ
		waitStopCaptureVideo();
		// Null here, when the file is missing or registration failed, ends the method with false.
		Uri uploadVideoFileUri = getUploadCaptureVideoFileUri();
		if (uploadVideoFileUri != null) {
			// From API 29 one share intent carrying all text extras goes to a plain chooser;
			// earlier levels build one targeted intent per app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/mp4");
				// アプリケーションを絞り込む
				PackageManager pm = mActivity.getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(
						shareIntent, 0);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uploadVideoFileUri);
				shareIntent.putExtra(Intent.EXTRA_TITLE, titleString);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
				shareIntent.putExtra(Intent.EXTRA_TEXT, textString);
				// With no app able to take a video/mp4 send, the store page of the package in
				// YOUTUBE_APP_NAME opens and false is returned.
				if (!activities.isEmpty()) {
					Intent chooserIntent = Intent.createChooser(shareIntent, "Share video :");
					mActivity.startActivity(chooserIntent);
				} else {
					String uri = "market://details?id=" + Cocos2dxRenderer.YOUTUBE_APP_NAME;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					mActivity.startActivity(intent);
					return false;
				}
			} else {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/mp4");

				// アプリケーションを絞り込む
				PackageManager pm = mActivity.getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(
						shareIntent, 0);

				// アプリケーション選択ダイアログが開いたときの画面のタイトル
				String title = "Share video :";

				if (!activities.isEmpty()) {
					List<Intent> targetShareIntents = new ArrayList<Intent>();
					for (ResolveInfo resInfo : activities) {
						// Each target gets its own clone so per-app extras do not leak into the
						// others.
						Intent targetShareIntent = (Intent) shareIntent.clone();
						ActivityInfo activity = resInfo.activityInfo;

						// Youtubeアプリにはタイトルと説明文をセットする
						if (activity.packageName.toLowerCase().equals(Cocos2dxRenderer.YOUTUBE_APP_NAME)) {
							targetShareIntent.putExtra(Intent.EXTRA_TITLE, titleString);
							targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
							targetShareIntent.putExtra(Intent.EXTRA_TEXT, textString);
						} else {
							targetShareIntent.putExtra(Intent.EXTRA_TEXT, subjectString);
						}

						// 対象のアプリケーションを特定する
						targetShareIntent.setClassName(activity.packageName, activity.name);

						targetShareIntent.putExtra(Intent.EXTRA_STREAM, uploadVideoFileUri);
						targetShareIntents.add(targetShareIntent);
					}

					if (!targetShareIntents.isEmpty()) {
						// The first targeted intent becomes the chooser's main intent and the rest
						// are added as initial intents, so each app keeps its own extras.
						Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), title);
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								targetShareIntents.toArray(new Parcelable[] {}));
						mActivity.startActivity(chooserIntent);

					} else {
						String uri = "market://details?id=" + Cocos2dxRenderer.YOUTUBE_APP_NAME;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						mActivity.startActivity(intent);
						return false;
					}
				} else {
					// Below API 29, finding no app returns false without opening the store page.
					return false;
				}
			}
		} else {
			return false;
		}

		// True means a chooser was started, not that the video was sent.
		return true;
	}

	public boolean playCaptureVideoFile() {
		OutputLog.Debug("Cocos2dxRenderer", "playCaptureVideoFile.");
		// 動画の撮影の停止を待つ
		waitStopCaptureVideo();
		if (existsCaptureVideoFile()) {
			Uri uploadVideoFileUri = getUploadCaptureVideoFileUri();
			if (uploadVideoFileUri != null) {
				Intent playIntent = new Intent(Intent.ACTION_VIEW,
						uploadVideoFileUri);
				playIntent.setDataAndType(uploadVideoFileUri, "video/mp4");
				playIntent.putExtra(Intent.EXTRA_STREAM, uploadVideoFileUri);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// From API 29 the URI comes from FileProvider, so the player needs a read
					// grant to open it.
					playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				// Without an activity that can play the URI, false is returned instead of starting
				// anything.
				if (playIntent.resolveActivity(mActivity.getPackageManager()) != null) {
					mActivity.startActivity(playIntent);
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public boolean showStrategyVideo(String urlString) {
		OutputLog.Debug("Cocos2dxRenderer", "showStrategyVideo.");

		try {
			// The query is URL-encoded as UTF-8; if encoding throws, the text is used unencoded.
			urlString = URLEncoder.encode(urlString, "UTF-8");
		} catch (Exception e) {
		}
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.youtube.com/results?search_query="
						+ urlString
						+ "&search_sort=video_date_uploaded&search_filter=0"));
		mActivity.startActivity(intent);
		// Returns true once the view intent has been started.
		return true;
	}
}
