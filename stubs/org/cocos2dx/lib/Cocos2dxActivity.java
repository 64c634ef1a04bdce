package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import java.util.regex.Pattern;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not here), with the members that
 * the game's activity calls. Its content is mFrameLayout holding the game's view, which drives
 * Cocos2dxRenderer; the exit dialog and the web view over the game are its own.
 */
public class Cocos2dxActivity extends ComponentActivity {
    protected FrameLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private WebView mWebView;
    private String[] mBrowserStartURLs = new String[0];
    private String mReturnToTopStartURL;
    private String mReturnToTopRegEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxRenderer renderer = new Cocos2dxRenderer();
        renderer.setActivity(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this, renderer);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }

    public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
        return mGLSurfaceView;
    }

    /** The positive button ends the game; the negative one closes the dialog. */
    public void showExitDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens a width x height web view over the game at url. Reaching backURL or closedURL closes
     * it; a browser-start URL opens in the external browser; a return-to-top URL loads url again.
     */
    public void showWebView(String url, String backURL, String closedURL, int width, int height) {
        runOnUiThread(() -> {
            closeWebView();
            mWebView = new WebView(this);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String next) {
                    if (startsWith(next, backURL) || startsWith(next, closedURL)) {
                        closeWebView();
                    } else if (isBrowserStartURL(next)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(next)));
                    } else if (startsWith(next, mReturnToTopStartURL)
                            && Pattern.compile(mReturnToTopRegEx).matcher(next).find()) {
                        view.loadUrl(url);
                    } else {
                        return false;
                    }
                    return true;
                }
            });
            mFrameLayout.addView(mWebView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
            mWebView.loadUrl(url);
        });
    }

    private static boolean startsWith(String url, String start) {
        return start != null && !start.isEmpty() && url.startsWith(start);
    }

    private boolean isBrowserStartURL(String url) {
        for (String start : mBrowserStartURLs) {
            if (startsWith(url, start)) {
                return true;
            }
        }
        return false;
    }

    private void closeWebView() {
        if (mWebView != null) {
            mFrameLayout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    /** 1 while a web view is open, else 0. */
    public int WebViewState() {
        return mWebView != null ? 1 : 0;
    }

    public void setCC2SetBrowserStartURLFromWebView(String[] urls) {
        mBrowserStartURLs = urls;
    }

    public void setCC2ReturnToTopWebViewURL(String browserStartURL, String returnToTopStartURL, String regEx) {
        mBrowserStartURLs = new String[] {browserStartURL};
        mReturnToTopStartURL = returnToTopStartURL;
        mReturnToTopRegEx = regEx;
    }
}
